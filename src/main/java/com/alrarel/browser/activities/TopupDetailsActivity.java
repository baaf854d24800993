/*
 * Shows one top-up product and lets the user redeem it with points. getIntentForProduct packs the
 * product, phone number, operator and nickname as extras, and loadPackDetails unpacks them in
 * onCreate or finishes the activity if key data is missing. displayPack renders the price header,
 * the call-to-action and the details from the product and the current point balance. While
 * resumed, the activity listens on EventBus so that each PointsUpdatedEvent redraws the pack
 * against the new balance. A button click either opens a confirmation dialog or returns a result
 * that asks the caller to show the earn target.
 */
package com.alrarel.browser.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.alrarel.browser.R;
import com.alrarel.browser.customviews.AlrarelPointsToolbar;
import com.alrarel.browser.customviews.segmentedprogressbar.SegmentedProgressBar;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.myaccount.TopupConfirmationDialog;
import com.alrarel.browser.events.PointsUpdatedEvent;
import com.alrarel.browser.helpers.CurrencyHelper;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.StringUtils;

import org.chromium.base.Log;
import org.chromium.ui.widget.Toast;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopupDetailsActivity extends BaseAlraRelActivity {

    private static final String TAG = TopupDetailsActivity.class.getSimpleName();

    private AlrarelPointsToolbar toolbar;
    private TextView headerDiscountMsrp;
    private TextView headerDiscountEffective;
    private TextView headerDiscountPercent;

    private TextView detailsType;
    private TextView detailsMsrp;
    private TextView detailsValidity;
    private View detailsValidityHolder;
    private TextView detailsExtra;
    private View detailsExtraHolder;

    private View ctaHolderDisabled;
    private View ctaHolderEnabled;
    private TextView ctaDisabledText;
    private TextView ctaDisabledPoints;
    private SegmentedProgressBar ctaDisabledProgress;
    private Button ctaButton;

    /**
     * These four fields are filled only by loadPackDetails. displayPack and the click handler
     * dereference product, so it must be set before either of them runs.
     */
    private TopupProduct product;
    private String phoneNumber;
    private String operator;
    private String nickname;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_details);
        findViews();
        initToolbar();
        loadPackDetails();
        // finish() inside loadPackDetails does not stop onCreate, so this check keeps displayPack
        // from running with a null product.
        if (!isFinishing()) displayPack();
    }

    private void initToolbar() {
        toolbar.setUpToolbar(this, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) @Keep
    public void onPointsUpdated(PointsUpdatedEvent event) {
        displayPack();
    }

    @Override protected void onResume() {
        super.onResume();
        // Registration runs only between onResume and onPause, which pairs each register with one
        // unregister. Point updates that arrive while paused are therefore not shown until the
        // next event.
        EventBus.getDefault().register(this);
    }

    @Override protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void findViews() {
        toolbar = findViewById(R.id.activity_topup_details_toolbar);
        headerDiscountMsrp = findViewById(R.id.activity_topup_details_header_discount_msrp);
        headerDiscountEffective = findViewById(R.id.activity_topup_details_header_discount_effective);
        headerDiscountPercent = findViewById(R.id.activity_topup_details_header_discount_percent);
        detailsType = findViewById(R.id.activity_topup_details_type);
        detailsMsrp = findViewById(R.id.activity_topup_details_msrp);
        detailsValidity = findViewById(R.id.activity_topup_details_validity);
        detailsValidityHolder = findViewById(R.id.activity_topup_details_validity_holder);
        detailsExtra = findViewById(R.id.activity_topup_details_extra);
        detailsExtraHolder = findViewById(R.id.activity_topup_details_extra_holder);
        ctaHolderDisabled = findViewById(R.id.activity_topup_details_cta_disabled);
        ctaHolderEnabled = findViewById(R.id.activity_topup_details_cta_enabled);
        ctaDisabledText = findViewById(R.id.activity_topup_details_cta_disabled_text);
        ctaDisabledPoints = findViewById(R.id.activity_topup_details_cta_disabled_points);
        ctaDisabledProgress = findViewById(R.id.activity_topup_details_cta_disabled_progress);
        ctaButton = findViewById(R.id.activity_topup_details_cta_button);
    }

    private void makeErrorToast() {
        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
    }

    /**
     * The extra keys here must match the ones read in loadPackDetails. The product goes in as a
     * Parcelable.
     */
    public static Intent getIntentForProduct(Context context, TopupProduct product, String phoneNumber, String operator, String nickname) {
        final Intent intent = new Intent(context, TopupDetailsActivity.class);
        intent.putExtra("topup_product", product);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("operator", operator);
        intent.putExtra("nickname", nickname);
        return intent;
    }

    /**
     * Each failure path logs, shows a toast and finishes. The nickname is not validated and may be
     * null.
     */
    private void loadPackDetails() {
        final Intent intent = getIntent();
        if (intent == null) {
            Log.w(TAG, "Missing intent");
            makeErrorToast();
            finish();
            return;
        }

        final Bundle args = intent.getExtras();
        if (args == null) {
            Log.w(TAG, "Missing intent extras");
            makeErrorToast();
            finish();
            return;
        }

        product = args.getParcelable("topup_product");
        phoneNumber = args.getString("phone_number");
        operator = args.getString("operator");
        nickname = args.getString("nickname");

        // The phone number and operator must be non-empty. No return is needed after finish
        // because this is the last statement.
        if ((product == null) ||
            (TextUtils.isEmpty(phoneNumber)) || (TextUtils.isEmpty(operator))) {
            Log.w(TAG, "Missing key argument of product (" + product + "), phone number (" + phoneNumber + "), operator (" + operator + ")");
            makeErrorToast();
            finish();
        }
    }

    private void displayPack() {
        final String productMsrp = CurrencyHelper.formatCurrency(
                product.getValue(), product.getCurrency(), product.getDiscount() > 0.0D);
        // The points price is worked out from the discounted value. The long result is narrowed to
        // int here, while onButtonClicked keeps it as a long.
        int productPoints = (int) CurrencyHelper.getCurrencyAsPoints(
                product.getCurrency(), product.getValue() - product.getDiscount());

        // Header
        if (product.getDiscount() <= 0.0D) {
            // No discount
            headerDiscountEffective.setVisibility(View.GONE);
            headerDiscountPercent.setVisibility(View.GONE);
            headerDiscountMsrp.setText(productMsrp);
            // The strike-through flag is cleared explicitly because the header is only ever
            // updated in place. Leaving the flag unchanged could keep a stale strike-through on
            // the full price.
            headerDiscountMsrp.setPaintFlags(headerDiscountMsrp.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            headerDiscountMsrp.setTextColor(ContextCompat.getColor(this, R.color.mb_white));
        } else {
            // Discount
            headerDiscountEffective.setVisibility(View.VISIBLE);
            headerDiscountPercent.setVisibility(View.VISIBLE);
            headerDiscountMsrp.setText(productMsrp);
            headerDiscountMsrp.setPaintFlags(headerDiscountMsrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            headerDiscountMsrp.setTextColor(ContextCompat.getColor(this, R.color.mb_light_red));

            final String priceAfterDiscount = CurrencyHelper.formatCurrency(
                    product.getValue() - product.getDiscount(), product.getCurrency(), product.getDiscount() > 0D);
            headerDiscountEffective.setText(priceAfterDiscount);

            // The integer cast truncates the percentage. For example, value 200 with discount 30
            // gives 15, and value 300 with discount 50 gives 16.66, shown as 16.
            final int percent = (int) (product.getDiscount() * 100D / product.getValue());
            headerDiscountPercent.setText(getString(R.string.percent_off, percent));
        }

        // CTA
        final boolean disabledCta = PointsManager.getPoints() < productPoints;
        setCtaViewsEnabled(!disabledCta);
        if (!disabledCta) {
            ctaButton.setVisibility(View.VISIBLE);
            ctaButton.setText(getString(R.string.recharge_for_d_points, productPoints));
            ctaButton.setBackgroundResource(R.drawable.mb_button_primary_pill_bg);
            ctaButton.setTextColor(getResources().getColor(R.color.mb_button_primary_text));
        } else {
            ctaButton.setVisibility(View.GONE);

            // The remaining points are wrapped in bold tags, and Html.fromHtml then renders those
            // tags in the disabled message.
            final String pointsToGoBold = "<b>" + StringUtils.formatPointsText(productPoints - PointsManager.getPoints()) + "</b>";
            final String unlockPointsText = getString(R.string.d_points_to_unlock, pointsToGoBold);

            ctaDisabledText.setText(Html.fromHtml(unlockPointsText));
            ctaDisabledPoints.setText(StringUtils.formatPointsText(productPoints));

            // Progress is measured in tenths of the price using integer division. For example, a
            // balance of 350 against a price of 1000 fills 3 segments. In this branch the balance
            // is below the price, so the result is at most 9. A result of 0 is raised to 1 so that
            // some progress always shows.
            final int segments = PointsManager.getPoints() * 10 / productPoints;
            if (segments == 0) {
                // Minimum of 1 segment as progress
                ctaDisabledProgress.setCompletedSegments(1);
            } else {
                ctaDisabledProgress.setCompletedSegments(segments);
            }
        }

        // Details
        detailsType.setText(product.getPlanResource());
        detailsMsrp.setText(CurrencyHelper.formatCurrency(product.getValue(), product.getCurrency(), false));

        // A positive validity is shown as text, talktime with no validity is shown as unlimited,
        // and otherwise the row is hidden.
        if (product.getValidityMillis() > 0L) {
            detailsValidityHolder.setVisibility(View.VISIBLE);
            String validityString = product.getValidityString(this);
            detailsValidity.setText(validityString);
        } else if (product.isTalktime()) {
            detailsValidityHolder.setVisibility(View.VISIBLE);
            detailsValidity.setText(getString(R.string.unlimited));
        } else {
            detailsValidityHolder.setVisibility(View.GONE);
        }

        // The product's own details are used first, talktime falls back to a fixed description,
        // and otherwise the row is hidden.
        if (!TextUtils.isEmpty(product.getProductDetails())) {
            detailsExtraHolder.setVisibility(View.VISIBLE);
            detailsExtra.setText(product.getProductDetails());
        } else if (product.isTalktime()) {
            detailsExtraHolder.setVisibility(View.VISIBLE);
            detailsExtra.setText(getString(R.string.talktime_desc));
        } else {
            detailsExtraHolder.setVisibility(View.GONE);
        }

        // The listener is set again on every redraw, and each call replaces the previous one.
        ctaButton.setOnClickListener(this::onButtonClicked);
    }

    private void onButtonClicked(View view) {
      // The price and balance are read again at click time, so the choice uses the current balance
      // even if no update event arrived. The same rule applies: a balance below the price sends
      // the user to earn.
      final long productPoints = CurrencyHelper.getCurrencyAsPoints(
        product.getCurrency(), product.getValue() - product.getDiscount());
      final boolean disabledCta = PointsManager.getPoints() < productPoints;

        if (!disabledCta) {
            showTopupConfirmationDialog(product);
        } else {
            // Head to earn
            final Intent intent = new Intent();
            // The caller reads this extra from the result to open the earn section. The activity
            // finishes right after so that the caller receives the result.
            intent.putExtra("target", MyAccountActivity.MyAccountTarget.EARN);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Exactly one of the two CTA holders is visible at a time.
     */
    private void setCtaViewsEnabled(boolean enabled) {
        ctaHolderDisabled.setVisibility(enabled ? View.GONE : View.VISIBLE);
        ctaHolderEnabled.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    onBackPressed();
                } catch (IllegalStateException ex) {
                    // Ignored
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* Dialogs */

    TopupConfirmationDialog confirmationDialog;

    /**
     * A new dialog is created only when none exists or the previous one is not attached. This
     * stops repeated taps from stacking confirmation dialogs.
     */
    private void showTopupConfirmationDialog(TopupProduct product) {
        if (confirmationDialog == null || !confirmationDialog.isAdded()) {
            confirmationDialog = TopupConfirmationDialog.getInstance(product, phoneNumber, operator, nickname);
            DialogManager.showDialog(this, confirmationDialog);
        }
    }
}
