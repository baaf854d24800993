/*
 * Shows the wallet screen, a tabbed pager of three account fragments under one of two headers. An
 * experiment variant picks the header: a collapsing header with an animated points total, or a
 * compact points toolbar. onCreate picks the layout, finds its views, builds the pager, sets up
 * the chosen header and then jumps to any tab requested by the launching intent's "target" extra.
 * Event-bus handlers refresh the points total and show referral or bonus snackbars, with
 * registration tied to onResume and onPause. The shared fragments array fixes tab order, so both
 * enum targets and fragment classes resolve to pager positions through it.
 */
package com.alrarel.browser.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.AlrarelPointsToolbar;
import com.alrarel.browser.customviews.PointsCollapsingToolbarLayout;
import com.alrarel.browser.customviews.snackbar.BonusReceivedSnackbar;
import com.alrarel.browser.dialogs.ChunkyDialog;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.events.PointsBoostsRedeemedUpdatedEvent;
import com.alrarel.browser.events.PointsUpdatedEvent;
import com.alrarel.browser.events.ReferralCompleteEvent;
import com.alrarel.browser.fragment.myaccount.AccountActivityFragment;
import com.alrarel.browser.fragment.myaccount.EarnMoreFragment;
import com.alrarel.browser.fragment.myaccount.MyAccountFragment;
import com.alrarel.browser.fragment.myaccount.RechargeFragment;
import com.alrarel.browser.helpers.FTUEHelper;
import com.alrarel.browser.helpers.PermissionsHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.point_boost.PointBoost;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.util.Locale;
import java.util.regex.Pattern;

import org.chromium.base.ContextUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAccountActivity extends BaseAlraRelActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = MyAccountActivity.class.getSimpleName();

    public enum MyAccountTarget {
        RECHARGE,
        EARN,
        ACTIVITY_LOG,
    }

    /**
     * Matches an mcent or mcents scheme followed by ://account and an optional trailing slash,
     * with nothing before or after; group 1 captures only mcent, without the optional s.
     */
    public static final Pattern ALRAREL_ACCOUNT_PATTERN = Pattern.compile("^(mcent)s?://account/?$");

    private Toolbar toolbar;
    private ViewPager tabPager;
    private TabLayout pagerTabStrip;
    private AppBarLayout appBarLayout;
    private PointsCollapsingToolbarLayout collapsingToolbarLayout;

    private AlrarelPointsToolbar pointsToolbar;
    /**
     * Set once in onCreate from the experiment variant; every later choice between the collapsing
     * header and the compact points toolbar reads it.
     */
    private boolean isInSmallHeader;

    private TaskPagerAdapter pagerAdapter;
    /**
     * Created lazily by getFragments and shared with the pager adapter, so array index equals tab
     * position: 0 recharge, 1 earn, 2 activity log.
     */
    private MyAccountFragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any variant above 0 selects the compact header; 0 or a negative value keeps the
        // collapsing one.
        isInSmallHeader = ExperimentManager.getExperimentVariant("redesign_small_wallet_header") > 0;
        setContentView(isInSmallHeader ? R.layout.activity_my_account_v2 :R.layout.activity_my_account);

        // Must run after the layout is set and after isInSmallHeader is known, because it looks up
        // different view ids for each layout.
        findViews();

        setUpTabs();
        if(!isInSmallHeader) {
            setupHeader();
            // A null event makes updatePoints read the stored total and set it without animation.
            updatePoints(null);
        } else {
            setupSmallHeader();
        }
        // Runs last so the adapter built in setUpTabs exists when the target is turned into a tab
        // index.
        handleIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default EventBus, which delivers to the @Subscribe handlers below, is registered
        // only with the collapsing header, so with the compact header those handlers get nothing
        // from it; onPause must undo exactly the same registrations.
        BusHelper.getBus().register(this);
        if(!isInSmallHeader) {
            EventBus.getDefault().register(this);
        }
        handleChunkyOnboarding();
    }

    public void handleChunkyOnboarding() {
        // Checked on every resume, but the flag is cleared before the dialog is shown, so the
        // dialog and its counter fire once until something sets the flag again.
        if (FTUEHelper.shouldShowChunkyDialog()) {
            FTUEHelper.setShouldShowChunkyDialog(false);
            DialogManager.showDialog(this, ChunkyDialog.getInstance(this));
            CounterClient.count(TrackingStrings.CHUNKY_DIALOG, TrackingStrings.SHOWN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusHelper.getBus().unregister(this);
        if(!isInSmallHeader) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void handleIntentExtras() {
        Intent myIntent = getIntent();
        if (myIntent != null) {
            Bundle extras = myIntent.getExtras();
            if (extras != null) {
                // The extra is cast straight to the enum; a missing key gives null, which
                // handleFragmentTarget ignores.
                MyAccountTarget target = (MyAccountTarget) extras.get("target");
                handleFragmentTarget(target);
            }
        }
    }

    private void handleFragmentTarget(MyAccountTarget target) {
        if (target != null) {
            // Stays -1 for an unmatched case; indexForFragmentType also returns -1 when the class
            // is not among the fragments.
            int tabPosition = -1;
            switch (target) {
                case RECHARGE:
                    tabPosition = pagerAdapter.indexForFragmentType(RechargeFragment.class);
                    break;

                case EARN:
                    tabPosition = pagerAdapter.indexForFragmentType(EarnMoreFragment.class);
                    break;

                case ACTIVITY_LOG:
                    tabPosition = pagerAdapter.indexForFragmentType(AccountActivityFragment.class);
                    break;

                default:
                    Log.w(TAG, "Unexpected wallet target: " + target);
                    break;
            }

            // Only a positive index moves the pager, so a result of 0 or -1 leaves the current tab
            // as it is.
            if (tabPosition > 0) {
                tabPager.setCurrentItem(tabPosition);
            }
        }
    }

    private void setupHeader() {
        setSupportActionBar(toolbar);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        toolbar.setTitle("");


        // false sets the initial total without the scrolling animation used for live updates.
        collapsingToolbarLayout.setPoints(PointsManager.getPoints() , false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_rounded);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom behavior is installed only when an action bar exists; its drag callback
            // returns false, so touches on the app bar itself cannot drag it open or closed.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
            params.setBehavior(behavior);
        }
    }

    private void setupSmallHeader() {
        setSupportActionBar(pointsToolbar);
        pointsToolbar.setUpToolbar(this,true );

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_rounded);
            actionBar.setDisplayShowTitleEnabled(false);
            pointsToolbar.setTitle(getString(R.string.my_points) + " ");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // An IllegalStateException from onBackPressed is swallowed, and the home item is
                // still reported as handled.
                try {
                    onBackPressed();
                } catch (IllegalStateException e) {
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    private void findViews() {
        pagerTabStrip = ((TabLayout) findViewById(R.id.home_view_pager_tab_strip));
        tabPager = ((ViewPager) findViewById(R.id.activity_main_view_pager));
        appBarLayout = findViewById(R.id.appBarLayout);
        // Only the views of the chosen layout are looked up and the other header's fields stay
        // null, so code touching either header must sit behind the same isInSmallHeader check.
        if(!isInSmallHeader) {
            collapsingToolbarLayout = findViewById(R.id.activity_account_collpasing_toolbar);
            toolbar = findViewById(R.id.activity_main_toolbar);
        } else {
            pointsToolbar = findViewById(R.id.alrarel_points_toolbar);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePoints(PointsUpdatedEvent event) {
        // With the compact header there is no collapsing layout to update, so the call does
        // nothing.
        if(!isInSmallHeader) {
            int points;
            boolean smoothsScroll;
            // Called with null from onCreate and with a real event from the EventBus; null reads
            // PointsManager and sets the value instantly, while an event uses its own total and
            // animates, so an event carrying 1200 scrolls the header to 1200.
            if (event == null) {
                points = PointsManager.getPoints();
                smoothsScroll = false;
            } else {
                points = event.getPoints();
                smoothsScroll = true;
            }
            collapsingToolbarLayout.setPoints(points, smoothsScroll);
        }
    }

    public static void startMyAccount(MyAccountTarget target) {
        // Started from the application context rather than an Activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is added; target must be non-null because its toString feeds the
        // view counter below.
        Intent intent = new Intent(ContextUtils.getApplicationContext(), MyAccountActivity.class);
        intent.putExtra("target", target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextUtils.getApplicationContext().startActivity(intent);

        // Log view of accounts page
        CounterClient.countExact(TrackingStrings.MY_ACCOUNT.value(), TrackingStrings.VIEW.value(), target.toString());
    }

    private static class TaskPagerAdapter extends FragmentStatePagerAdapter {
        protected Context context;
        protected MyAccountFragment[] fragments;

        public TaskPagerAdapter(Context context, FragmentManager fragmentManager, MyAccountFragment[] fragments) {
            super(fragmentManager);
            this.context = context;
            this.fragments = fragments;
        }

        public int indexForFragmentType(Class<? extends MyAccountFragment> clazz) {
            for (int i = 0; i < fragments.length; ++i) {
                // Compares the exact runtime class, so a subclass of the requested type is not
                // found; the first match wins and -1 means none.
                if (clazz.equals(fragments[i].getClass())) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the shared instance rather than a new fragment, so each page is the same
            // object held in the activity's array.
            return (position > fragments.length) ? null : fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from each fragment's string resource, upper-cased in the device's
            // default locale.
            return (position > fragments.length) ? super.getPageTitle(position)
                    : context.getString(fragments[position].getTitleResource()).toUpperCase(Locale.getDefault());
        }
    }

    private MyAccountFragment[] getFragments() {
        // Lazy creation keeps one array per activity instance, so the adapter, onPageSelected and
        // the target lookups all index the same fragments.
        if (fragments == null) {
            initFragments();
        }

        return fragments;
    }

    private void initFragments() {
        fragments = new MyAccountFragment[]{
                new RechargeFragment(),
                new EarnMoreFragment(),
                new AccountActivityFragment()
        };
    }

    private void setUpTabs() {
        pagerAdapter = new TaskPagerAdapter(this, getSupportFragmentManager(), getFragments());

        tabPager.setAdapter(pagerAdapter);
        pagerTabStrip.setupWithViewPager(tabPager);
        tabPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The length check keeps position inside the array before the tab's counter resource is
        // read, and the soft keyboard is hidden on each accepted tab change.
        if (getFragments().length > position) {
            CounterClient.countExact(TrackingStrings.EWALLET, TrackingStrings.UI_TABS, getFragments()[position].getCounterResource());
            hideSoftKeyboard();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to pass, and the keyboard is left alone.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded unchanged to PermissionsHelper.
        PermissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void selectPage(Class<? extends MyAccountFragment> fragmentType) {
        int index = pagerAdapter.indexForFragmentType(fragmentType);
        // Resolves the page by exact fragment class through the adapter, unlike
        // handleFragmentTarget, which starts from an enum and ignores positions below 1.
        tabPager.setCurrentItem(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 105 with RESULT_OK is handled, and its target extra goes through the
        // same tab lookup as the launching intent.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            if (data.hasExtra("target")) {
                MyAccountTarget target = (MyAccountTarget) data.getExtras().get("target");
                handleFragmentTarget(target);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReferralRewardComplete(ReferralCompleteEvent referralComplete) {
        // clear pending snackbar
        ReferralManager.clearPendingReferralSnackbar();

        // check if referrals are enabled
        if(!ReferralManager.areReferralsEnabled()) { return; }

        // Reached only with referrals enabled, but the pending snackbar was already cleared before
        // that check, so it is dropped either way; this snackbar attaches to bottom_container and
        // uses the long duration.
        CounterClient.count(TrackingStrings.BONUS_POINTS, TrackingStrings.SNACKBAR_HANDLER, TrackingStrings.REFERRAL);

        BonusReceivedSnackbar
                .makeForReferral((ViewGroup) findViewById(R.id.bottom_container), Snackbar.LENGTH_LONG)
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBonusRedeemed(PointsBoostsRedeemedUpdatedEvent event) {
        Optional<PointBoost> optionalBoost = event.getPointBoost();

        // A redeemed event without a boost is counted as missing data and shows nothing.
        if(!optionalBoost.isPresent()) {
            CounterClient.count(TrackingStrings.BONUS_POINTS, TrackingStrings.SNACKBAR_HANDLER, TrackingStrings.MISSING_DATA);
            return;
        }

        PointBoost pointBoost = optionalBoost.get();
        // Each boost is counted by type before filtering and again with POST_FILTERING once it
        // passes, so the two counts differ by how many of each type were filtered out.
        CounterClient.count(
                TrackingStrings.BONUS_POINTS.value(),
                TrackingStrings.SNACKBAR_HANDLER.value(),
                pointBoost.getType());
        if(!BonusReceivedSnackbar.shouldShowForBoost(pointBoost)) {
            return;
        }

        CounterClient.count(
                TrackingStrings.BONUS_POINTS.value(),
                TrackingStrings.SNACKBAR_HANDLER.value(),
                pointBoost.getType(),
                TrackingStrings.POST_FILTERING.value());
        // LENGTH_INDEFINITE keeps the bonus snackbar up until it is dismissed or replaced, unlike
        // the long-duration referral one.
        BonusReceivedSnackbar
                .makeForBonus((ViewGroup) findViewById(R.id.bottom_container), Snackbar.LENGTH_INDEFINITE, pointBoost)
                .show();
    }
}
