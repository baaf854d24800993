package com.alrarel.browser.activities;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.TopupProductAdapter;
import com.alrarel.browser.api.topup.RequestTopupRequest;
import com.alrarel.browser.database.topup.TopupDatabase;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PointBoostManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.StringUtils;
import com.ralvonix.ewallet.sdk.BrowserUserTestSupport;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.database.store.DatabaseHelper;
import com.ralvonix.ewallet.sdk.service.DailyJobService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * The wallet's tabs, its packs and their purchase, and the wallet SDK's daily job, for a
 * registered user whose number has its operator (Jio, 100 points buy the cheapest pack) and who
 * holds the points of a redeemed promo code.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.forWallet();
    private static final String NUMBER = "919800000050";
    private ActivityController<MyAccountActivity> account;

    @Before
    public void setUp() throws Exception {
        test.server.addPromoCode("TOPUP", 150, 0);
        test.logIntoWallet(NUMBER);
        AtomicBoolean set = new AtomicBoolean();
        WalletSDK.Logins.setOperatorRequest(test.app, NUMBER, "jio", "mh", true, r -> set.set(true), () -> { });
        idleUntil(set::get);
        BrowserUserTestSupport.registerWithBrowser("TOPUP");
        ApiClient.setInstance(null);
    }

    /** Redeems the promo code's boost (v1/bonus_points/activate): 50 + 150 points. */
    private void redeemPromoBoost() throws Exception {
        PointBoostManager.syncPointBoostsBlocking();
        AtomicBoolean done = new AtomicBoolean();
        PointBoostManager.getBoostForType("promo_code", boost -> PointBoostManager.activateBoost(boost, () -> done.set(true)));
        idleUntil(() -> done.get() && PointsManager.getPoints() >= 150);
    }

    /** Opens the wallet as the app does (startMyAccount), on the given tab. */
    private MyAccountActivity openAccount(MyAccountActivity.MyAccountTarget target) throws Exception {
        MyAccountActivity.startMyAccount(target);
        Intent intent = shadowOf(test.app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        account = test.open(MyAccountActivity.class, intent);
        idleUntil(() -> false);
        return account.get();
    }

    private RecyclerView productsShown(MyAccountActivity activity) throws InterruptedException {
        RecyclerView products = activity.findViewById(R.id.topup_products);
        idleUntil(() -> ((TopupProductAdapter) products.getAdapter()).dataSize() > 0
                && products.getAdapter().getItemViewType(0) == TopupProductAdapter.TYPE_ITEM);
        products.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        products.layout(0, 0, 480, 4000);
        return products;
    }

    /** The wallet opens on the asked tab, among Recharge, Earn and Activity. */
    @Test
    public void walletOpensOnTheAskedTab() throws Exception {
        MyAccountActivity activity = openAccount(MyAccountActivity.MyAccountTarget.ACTIVITY_LOG);

        TabLayout tabs = activity.findViewById(R.id.home_view_pager_tab_strip);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.recharge).toUpperCase(), tabs.getTabAt(0).getText().toString());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.activity_main_view_pager)).getCurrentItem());
    }

    /** The Recharge tab lists the operator's packs (v1/topup/get_products); a pack opens its details. */
    @Test
    public void rechargeTabListsPacksAndOpensDetails() throws Exception {
        MyAccountActivity activity = openAccount(MyAccountActivity.MyAccountTarget.RECHARGE);
        RecyclerView products = productsShown(activity);

        TopupProductAdapter adapter = (TopupProductAdapter) products.getAdapter();
        assertEquals("jio_tt_10", adapter.getData().get(0).getProductId());
        products.getChildAt(0).performClick();

        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TopupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(NUMBER, details.getStringExtra("phone_number"));
        assertEquals("jio_tt_10", ((TopupProduct) details.getParcelableExtra("topup_product")).getProductId());
    }

    /**
     * The Earn tab lists the boosts still to redeem (v1/bonus_points/list), each with its points on
     * a coin; once drawn, the coin sets its amount's margins from its size, and a later draw asks
     * for no new layout.
     */
    @Test
    public void earnTabListsBoostsOnCoins() throws Exception {
        test.server.setExperiment("browser_redesign_available_bonus_section", 2, 1, null);
        assertTrue(ExperimentManager.updateExperimentVariantsBlocking());
        MyAccountActivity activity = openAccount(MyAccountActivity.MyAccountTarget.EARN);
        RecyclerView boosts = activity.findViewById(R.id.my_account_fragment_task_earn_more_boosts);
        idleUntil(() -> boosts.findViewById(R.id.bonus_points_coin) != null);
        View coin = boosts.findViewById(R.id.bonus_points_coin);
        TextView amount = coin.findViewById(R.id.coin_amount);
        assertEquals("150", amount.getText().toString());

        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        boosts.draw(canvas);
        assertEquals(coin.findViewById(R.id.coin_icon).getHeight() / 3,
                ((ViewGroup.MarginLayoutParams) amount.getLayoutParams()).topMargin);
        idleUntil(() -> !amount.isLayoutRequested());
        boosts.draw(canvas);
        assertFalse(amount.isLayoutRequested());
    }

    /** With the points, the details' button and the confirmation buy the pack (v1/topup/request). */
    @Test
    public void topupIsBoughtWithPoints() throws Exception {
        redeemPromoBoost();
        int before = PointsManager.getPoints();
        TopupDetailsActivity details = openDetails(0);

        details.findViewById(R.id.activity_topup_details_cta_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_topup_confirmation_ok).performClick();
        idleUntil(() -> confirm.findViewById(R.id.dialog_topup_confirmation_success).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, confirm.findViewById(R.id.dialog_topup_confirmation_success).getVisibility());
        idleUntil(() -> PointsManager.getPoints() == before - 100);
        assertEquals(before - 100, PointsManager.getPoints());
    }

    /**
     * Without the points, the details show what is missing instead of the recharge button; points
     * that come while they are shown bring the button back.
     */
    @Test
    public void topupWithoutPointsShowsWhatIsMissingUntilTheyCome() throws Exception {
        TopupDetailsActivity details = openDetails(0);

        assertEquals(View.VISIBLE, details.findViewById(R.id.activity_topup_details_cta_disabled).getVisibility());
        assertFalse(details.findViewById(R.id.activity_topup_details_cta_button).isShown());
        int missing = 100 - PointsManager.getPoints();
        assertEquals(details.getString(R.string.d_points_to_unlock, StringUtils.formatPointsText(missing)),
                ((TextView) details.findViewById(R.id.activity_topup_details_cta_disabled_text)).getText().toString());

        redeemPromoBoost();
        View button = details.findViewById(R.id.activity_topup_details_cta_button);
        idleUntil(button::isShown);
        assertTrue(button.isShown());
    }

    /**
     * The wallet SDK's daily job, scheduled at the SDK's start, stores a gift received
     * (history/gifting_history), the top-ups bought (v1/topup/history) and the number's packs
     * (v1/topup/get_products), then finishes.
     */
    @Test
    public void dailyJobStoresGiftsTopupsAndPacks() throws Exception {
        redeemPromoBoost();
        ApiClient.getInstance().doRequest(new RequestTopupRequest(NUMBER, "jio_tt_10", "key-1"));
        test.server.sendGift("919800000099", NUMBER, "5", "Happy birthday");

        assertTrue(new FirebaseJobDispatcher(new GooglePlayDriver(test.app))
                .runJob("com.ralvonix.ewallet.sdk.DailyJobService"));
        Intent started = shadowOf(test.app).getNextStartedService();
        DailyJobService job = Robolectric.buildService(DailyJobService.class, started).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(job).isStoppedBySelf());

        assertEquals("jio_tt_10", TopupDatabase.getInstance().getTopupsBlocking().get(0).getProductCode());
        assertTrue(TopupDatabase.getInstance().getTopupsBlocking().get(0).isTalktime());
        assertFalse(TopupDatabase.getInstance().getProductsForBrandBlocking("Jio").isEmpty());
        try (Cursor gifts = new DatabaseHelper(test.app).getReadableDatabase()
                .rawQuery("SELECT sender_phone, amount FROM airtime_gifts", null)) {
            assertTrue(gifts.moveToFirst());
            assertEquals("919800000099 5", gifts.getString(0) + " " + gifts.getString(1));
        }
    }

    /** The details of the pack at the given row, opened as the Recharge tab opens them. */
    private TopupDetailsActivity openDetails(int row) throws Exception {
        MyAccountActivity activity = openAccount(MyAccountActivity.MyAccountTarget.RECHARGE);
        productsShown(activity).getChildAt(row).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<TopupDetailsActivity> c = test.open(TopupDetailsActivity.class, intent);
        account.pause().stop().destroy();
        return c.get();
    }
}
