package com.alrarel.browser.activities.login;

import static com.alrarel.browser.StartJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrarel.browser.AppUnderTest;
import com.alrarel.browser.R;
import com.alrarel.browser.managers.PromoCodesManager;
import com.facebook.FacebookSdk;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** A promo or referral code entered on the number page before sign-up. */
@RunWith(RobolectricTestRunner.class)
public class EnterPromoCodeDialogTest {
    @Rule
    public final AppUnderTest test = AppUnderTest.forWallet();
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        FacebookSdk.sdkInitialize(test.app);
        test.server.setExperiment("promo_codes_ff", 2, 1, null);
        test.server.addPromoCode("SAVE20", 20, System.currentTimeMillis() + DAY);
        test.server.addPromoCode("OLD10", 10, System.currentTimeMillis() - DAY);
        AppUnderTest.startExperiments();
    }

    private LoginActivity open() throws InterruptedException {
        Intent intent = new Intent(test.app, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LoginActivity activity = test.open(LoginActivity.class, intent).get();
        idleUntil(() -> false);
        return activity;
    }

    /** Opens the code dialog from the number page, types the code and taps apply. */
    private Dialog apply(LoginActivity activity, String code) throws InterruptedException {
        activity.findViewById(R.id.promo_code_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.enter_promo_code)).setText(code);
        dialog.findViewById(R.id.apply_button).performClick();
        idleUntil(() -> !dialog.isShowing()
                || dialog.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** An active code is checked (v1/get_promo_code_status_pre_reg), kept and shown applied. */
    @Test
    public void activeCodeIsKeptAndShownApplied() throws Exception {
        LoginActivity activity = open();
        Dialog dialog = apply(activity, "save20");

        assertFalse(dialog.isShowing());
        assertEquals("SAVE20", PromoCodesManager.getPromoCodeId().get().toUpperCase());
        TextView applied = activity.findViewById(R.id.promo_code_applied_text);
        assertTrue(applied.getText().toString().contains("SAVE20"));
    }

    /** Unknown and expired codes keep the dialog open with their error; none is kept. */
    @Test
    public void unknownOrExpiredCodeShowsItsError() throws Exception {
        LoginActivity activity = open();
        Dialog dialog = apply(activity, "nocode");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.code_not_recognized),
                ((TextView) dialog.findViewById(R.id.error_text)).getText().toString());

        ((EditText) dialog.findViewById(R.id.enter_promo_code)).setText("old10");
        dialog.findViewById(R.id.apply_button).performClick();
        idleUntil(() -> activity.getString(R.string.code_expired).equals(
                ((TextView) dialog.findViewById(R.id.error_text)).getText().toString()));
        assertEquals(activity.getString(R.string.code_expired),
                ((TextView) dialog.findViewById(R.id.error_text)).getText().toString());
        assertFalse(PromoCodesManager.getPromoCodeId().isPresent());
    }

    /** A kept code is checked again when the number page opens: an expired one is dropped. */
    @Test
    public void keptCodeThatExpiredIsDroppedOnReopen() throws Exception {
        PromoCodesManager.setPromoCodeId("OLD10");
        LoginActivity activity = open();

        assertFalse(PromoCodesManager.getPromoCodeId().isPresent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promo_code_view_switcher).getVisibility());
        assertTrue(activity.findViewById(R.id.promo_code_button).isShown());
    }
}
