/*
 * Base activity for a login flow that runs as steps. Each step is a fragment in a pager that can't
 * be swiped, and all steps share one Next button and a processing overlay. onCreate sets things up
 * in a fixed order: views, toolbar, the subclass's fragments, the pager, then the button, so
 * getFragments() must be filled before the pager adapter copies it. Selecting a page updates the
 * button and runs the step's onView. A Next tap disables the button, shows the overlay and hands
 * the step to handledSubmitStep. Views, submits and back presses are counted under the flow key
 * and a per-step key.
 */
package com.alrarel.browser.activities.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.ralvonix.ewallet.sdk.view.NonSwipeableViewPager;
import com.alrarel.browser.fragment.login.BaseLoginActivityFragment;
import com.alrarel.browser.managers.ThreadManager;

import java.util.List;

/**
 * Subclasses supply the tracking keys, the toolbar, the fragment list, step submission, the Next
 * button rule for each page and back handling.
 */
public abstract class MultiStepActivity extends AppCompatActivity {

    protected View processingView;
    protected NonSwipeableViewPager viewPager;
    protected Button nextButton;
    protected Toolbar toolbar;
    /**
     * The click listener reads this flag rather than View.isEnabled(). The button stays tappable
     * but does nothing until enableNextButton(true) is called, and the colours are the only
     * visible sign of the state.
     */
    private boolean nextButtonEnabled = false;

    protected String getTag() {
        return getClass().getSimpleName();
    }

    protected int getLayoutId() {
        return R.layout.activity_multi_step;
    }

    @Override
    public void onBackPressed() {
        // The back press is counted for the current step before anything else, so it is counted
        // even when the subclass consumes it.
        countBackPressed(viewPager.getCurrentItem());
        // A true result means the subclass handled the back press itself. Otherwise the default
        // back runs, and an IllegalStateException from it is logged instead of crashing the
        // activity.
        if (!handleBackPressed()) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException ex) {
                Log.e(getTag(), ex.getMessage(), ex);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the view fields must be found before the toolbar and pager use them.
        // The fragments must exist before initViewPager builds the adapter and calls
        // onStepView(0).
        setContentView(getLayoutId());
        findCommonViews();
        setupToolbar();
        initFragments();
        initViewPager();
        initNextButton();
    }

    protected abstract TrackingStrings getFlowKey();

    protected abstract TrackingStrings counterKeyForStep(int position);

    protected void countStepView(int position) {
        countStepAction(position, getFlowKey(), TrackingStrings.VIEW);
    }

    protected void countStepSubmit(int position) {
        countStepAction(position, getFlowKey(), TrackingStrings.SUBMIT);
    }

    public void countBackPressed(int currentItem) {
        countStepAction(currentItem, getFlowKey(), TrackingStrings.BACK_PRESSED);
    }

    /**
     * Every event is counted under four keys: EWALLET, the flow, the step key and the action. For
     * example, a back press on page 1 uses counterKeyForStep(1) with BACK_PRESSED.
     */
    protected void countStepAction(int position, TrackingStrings flow, TrackingStrings action) {
        CounterClient.countExact(TrackingStrings.EWALLET.value(), flow.value(),
            counterKeyForStep(position).value(), action.value());
    }

    private void findCommonViews() {
        toolbar = (Toolbar) findViewById(R.id.multi_step_toolbar);
        processingView = findViewById(R.id.processing_view);
        nextButton = (Button) findViewById(R.id.next_button);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.view_pager);
    }

    protected abstract void setupToolbar();

    protected abstract void initFragments();

    protected abstract List<BaseLoginActivityFragment> getFragments();

    /**
     * Builds a new array from getFragments() on each call. getCurrentFragment relies on this per
     * lookup.
     */
    protected BaseLoginActivityFragment[] getFragmentsArray() {
        List<BaseLoginActivityFragment> fragments = getFragments();
        return fragments.toArray(new BaseLoginActivityFragment[fragments.size()]);
    }

    /**
     * Hiding the overlay makes the current fragment run validateInputs again, so the step's state
     * is checked once processing ends.
     */
    protected void setProcessingViewVisible(boolean visible) {
        processingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) validateCurrentFragment();
    }

    protected void initViewPager() {
        // The adapter clones the array, so fragments added to getFragments() later are not seen by
        // the pager.
        viewPager.setAdapter(new MultiStepPagerAdapter(getSupportFragmentManager(), getFragmentsArray()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                updateNextButton(position);
                onStepView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // The listener only fires on later page changes, so the first step's button state and view
        // tracking are set up here by hand.
        updateNextButton(0);
        onStepView(0);
    }

    protected void initNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNextEnabled()) {
                    // Disabling before the submit stops a second tap from submitting the same step
                    // again, and leaves a state the submit sets (a new step, a re-enable) in place.
                    enableNextButton(false);
                    onNextClicked();
                }
            }
        });
    }

    protected void onNextClicked() {
        // The position is read before the submit, so the submit is counted against the step that
        // was on screen.
        int currentItem = viewPager.getCurrentItem();
        setProcessingViewVisible(true);
        hideSoftInput();
        countStepSubmit(currentItem);
        // A false result is only logged. Nothing here hides the overlay or re-enables Next
        // afterwards.
        if (!handledSubmitStep()) {
            Log.e(getTag(), "viewpager has paged impossibly (item #" + currentItem + ")");
        }
    }

    /**
     * Logic to track and display UI for a new step
     * @param newIndex index of the step being viewed.
     */
    protected void onStepView(int newIndex) {
        countStepView(newIndex);
        // The view is counted before this check, so a position outside the list is still tracked,
        // then logged instead of calling onView.
        if (getFragments().size() > newIndex) {
            getFragments().get(newIndex).onView();
        } else {
            Log.e(getTag(), "viewpager has paged impossibly (item #" + newIndex + ")");
        }
    }

    protected abstract boolean handledSubmitStep();

    protected abstract void updateNextButton(int position);

    public boolean isNextEnabled() {
        return nextButtonEnabled;
    }

    public void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
    }

    public void hideNextButton() {
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Only the flag and the colours change; the view's own enabled state is left as it is.
     */
    public void enableNextButton(boolean enabled) {
        nextButtonEnabled = enabled;
        nextButton.setBackgroundColor(
                ContextCompat.getColor(this,
                        enabled ? R.color.mb_button_primary_blue : R.color.mb_gray_background));
        nextButton.setTextColor(ContextCompat.getColor(this, enabled ? R.color.white : R.color.mb_light_gray));
    }

    public void hideSoftInput() {
        hideSoftInput(getCurrentFocus());
    }

    /**
     * Does nothing when no view has focus or the input service is unavailable.
     */
    public void hideSoftInput(View fromView) {
        if (fromView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(fromView.getWindowToken(), 0);
            }
        }
    }

    /**
     * When called off the UI thread, it posts itself to the UI thread and shows the toast from
     * there.
     */
    public void showError(final int errorResource) {
        if (ThreadManager.runningOnUiThread()) {
            Toast.makeText(this, getString(errorResource), Toast.LENGTH_LONG).show();
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showError(errorResource);
                }
            });
        }
    }

    protected void validateCurrentFragment() {
        BaseLoginActivityFragment current = getCurrentFragment();
        if (current != null) current.validateInputs();
    }

    /**
     * Returns null before the pager is assigned, or when the pager's position is past the end of
     * the fragment list.
     */
    public BaseLoginActivityFragment getCurrentFragment() {
        BaseLoginActivityFragment fragment = null;
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            if (position < getFragments().size()) fragment = getFragmentsArray()[position];
        }

        return fragment;
    }

    /**
     * The argument must not be null; a null current fragment simply compares as not equal.
     */
    public boolean isCurrentFragment(BaseLoginActivityFragment fragment) {
        return fragment.equals(getCurrentFragment());
    }

    public abstract boolean handleBackPressed();

    /**
     * The toolbar's home arrow goes through onBackPressed, so it is counted and handled like the
     * hardware back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A state pager adapter built on a private copy of the fragment array made when the pager is
     * initialised.
     */
    private class MultiStepPagerAdapter extends FragmentStatePagerAdapter {

        private BaseLoginActivityFragment[] fragments;

        private MultiStepPagerAdapter(FragmentManager fragmentManager, BaseLoginActivityFragment[] fragments) {
            super(fragmentManager);
            this.fragments = fragments.clone();
        }

        @Override
        public Fragment getItem(int position) {
            return position > fragments.length ? null : fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page returns the app name as its title.
            return getString(R.string.app_name);
        }
    }
}
