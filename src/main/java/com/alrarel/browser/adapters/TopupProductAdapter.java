/*
 * Shows top-up products in a RecyclerView built on HFRecyclerViewAdapter, with no header, one card
 * per product, a loading placeholder card and a mascot footer. Each product card turns the
 * product's price into points and compares it with the user's current points from PointsManager.
 * While the user is short, the card shows a progress bar in tenths and the points still needed.
 * Once the product is affordable, a ViewSwitcher flips to a recharge button. The inherited
 * failureState flag chooses the footer's layout, text, image and which callback its button fires,
 * and the caller-supplied callbacks receive either the bound product or the tapped view.
 */
package com.alrarel.browser.adapters;

import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.alrarel.browser.R;
import com.alrarel.browser.adapters.viewholders.RecyclerFooterMascotCTAViewHolder;
import com.alrarel.browser.customviews.PointsTextView;
import com.alrarel.browser.customviews.segmentedprogressbar.SegmentedProgressBar;
import com.alrarel.browser.helpers.CurrencyHelper;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

import java.util.List;

import org.chromium.base.Callback;
import org.chromium.base.ContextUtils;

@SuppressWarnings("ConstantConditions")
public class TopupProductAdapter extends HFRecyclerViewAdapter<TopupProduct, RecyclerView.ViewHolder,
                                                               TopupProductAdapter.TopupProductViewHolderRedesign, RecyclerFooterMascotCTAViewHolder,
                                                               TopupProductAdapter.TopupProductLoadingViewHolderRedesign> {

    // Click callback
    private final Callback<TopupProduct> onRechargeClick;
    /**
     * Fired with the bound product for taps on the card body and its text and progress views, as
     * opposed to the recharge button.
     */
    private final Callback<TopupProduct> onRechargeDetailsClick;

    /**
     * Footer button callbacks: onEarnMore is used when the list loaded and onRetryClick when
     * failureState is set; both receive the tapped view.
     */
    private final Callback<View> onEarnMore;
    private final Callback<View> onRetryClick;

    /**
     * The list goes to the base adapter, while the callbacks are kept here and only invoked from
     * listeners set at bind time, so they must be non-null before any card or footer is tapped.
     */
    public TopupProductAdapter(List<TopupProduct> topupProducts,
                                    Callback<TopupProduct> onRechargeClick,
                                    Callback<TopupProduct> onRechargeDetailsClick, Callback<View> onEarnMore, Callback<View> onRetryClick) {
        super(topupProducts, false, true);
        this.onRechargeClick = onRechargeClick;
        this.onRechargeDetailsClick = onRechargeDetailsClick;
        this.onEarnMore = onEarnMore;
        this.onRetryClick = onRetryClick;
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup viewGroup) {
        // No header is shown, so no header holder is created.
        return null;
    }

    @Override
    protected TopupProductViewHolderRedesign getItemView(LayoutInflater inflater, ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.widget_topup_product_redesign, viewGroup, false);
        return new TopupProductViewHolderRedesign(v);
    }

    @Override
    protected RecyclerFooterMascotCTAViewHolder getFooterView(LayoutInflater inflater, ViewGroup viewGroup) {
        // failureState is read when the footer holder is created, so the layout stays fixed for
        // that holder's life, while its text and image are set again on every bind.
        View v = inflater.inflate(failureState ? R.layout.recycler_footer_mascot_top_cta : R.layout
                .recycler_footer_mascot_left_cta, viewGroup, false);
        return new RecyclerFooterMascotCTAViewHolder(v);
    }

    @Override
    protected TopupProductLoadingViewHolderRedesign getLoadingItemView(LayoutInflater inflater, ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.widget_topup_product_loading_redesign, viewGroup, false);
        return new TopupProductLoadingViewHolderRedesign(v);
    }

    @Override
    protected void onBindHeaderView(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    protected void onBindItemView(TopupProductViewHolderRedesign viewHolder, final TopupProduct topupProduct, int i) {
        // The recharge listener only reaches the button once the product is affordable (see
        // showAndSetupRechargeView); every other tappable part of the card opens the details.
        viewHolder.initUi(topupProduct, v -> onRechargeClick.onResult(topupProduct), v -> onRechargeDetailsClick
                .onResult(topupProduct));
        viewHolder.itemView.setOnClickListener(v -> onRechargeDetailsClick.onResult(topupProduct));
    }

    @Override
    protected void onBindFooterView(RecyclerFooterMascotCTAViewHolder footerViewHolder) {
        String description, buttonCta;
        int image;
        // Footer strings come from the application context rather than from the holder's view.
        Resources r = ContextUtils.getApplicationContext().getResources();

        if (failureState) {
            description = r.getString(R.string.topup_loading_failure_text);
            buttonCta = r.getString(R.string.retry);
            image = R.drawable.ic_bluboi_sad;
        } else {
            description = r.getString(R.string.earn_more_cta);
            buttonCta = r.getString(R.string.earn_more);
            image = R.drawable.ic_blu_talk_2_cropped;
        }

        footerViewHolder.initUI(image, description, buttonCta,
                v -> {
                    // The flag is checked at click time, so if the state changes between bind and
                    // tap, the callback for the current state runs.
                    if(failureState)
                        onRetryClick.onResult(v);
                    else
                        onEarnMore.onResult(v);
                });
    }

    @Override
    protected void onBindLoadingItemView(TopupProductLoadingViewHolderRedesign viewHolder) {
    }

    @Override
    protected int getItemDpHeight(Resources res) {
        return R.dimen.alrarel_recharge_fragment_topup_product_height;
    }

    /**
     * Holds one product card plus the values derived from it at bind time; initUi must run before
     * updateProgress, because updateProgress reads the point values and listeners that initUi
     * stores.
     */
    public static class TopupProductViewHolderRedesign extends RecyclerView.ViewHolder {

        private View rootView;

        // Views
        private TextView productType;
        private TextView productValidityLength;
        private ViewSwitcher progressViewSwitcher;
        private Button rechargeButton;
        private PointsTextView productCostRemaining;
        private TextView productCostRemainingText;
        private TextView productCost;
        private SegmentedProgressBar productProgressBar;
        private TextView productCostRemainingSpanishExclamation;
        private TextView productDataHeader;
        private TextView productDiscountNewPrice;
        private TextView productDiscountOldPointsCost;

        // Click listeners
        private View.OnClickListener onRechargeClick;
        private View.OnClickListener onRechargeDetailsClick;

        // State
        private TopupProduct topupProduct;
        /**
         * Price in points after the discount; both the progress bar and the recharge button text
         * use it as the target.
         */
        private int productPointsValue;
        private String productPointsValueFormatted;
        /**
         * Undiscounted price in points, shown struck through when the product has a discount.
         */
        private int productPointsValueWithoutDiscount;
        /**
         * Last points total passed to updateProgress.
         */
        private int viewHolderCurrentPoints;

        TopupProductViewHolderRedesign(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View view) {
            rootView = view;
            productType = (TextView) view.findViewById(R.id.product_type);
            productValidityLength = (TextView) view.findViewById(R.id.product_validity_length);
            progressViewSwitcher = (ViewSwitcher) view.findViewById(R.id.progress);
            rechargeButton = (Button) view.findViewById(R.id.recharge_button);
            productCostRemaining = (PointsTextView) view.findViewById(R.id.product_cost_remaining);
            productCostRemainingText = (TextView) view.findViewById(R.id.product_cost_remaining_text);
            productCost = (TextView) view.findViewById(R.id.product_cost);
            productProgressBar = (SegmentedProgressBar) view.findViewById(R.id.product_progress_bar);
            productCostRemainingSpanishExclamation = (TextView) view.findViewById(R.id.product_cost_remaining_text_spanish_exclamation);
            productDiscountNewPrice = (TextView) view.findViewById(R.id.product_discount_new_price);
            productDiscountOldPointsCost = (TextView) view.findViewById(R.id.product_discount_old_points_cost);
            productDataHeader = (TextView) view.findViewById(R.id.product_data_header);
        }

        private void initUi(TopupProduct topupProduct, View.OnClickListener onRechargeClick, View.OnClickListener
                onRechargeDetailsClick) {
            this.topupProduct = topupProduct;
            this.onRechargeClick = onRechargeClick;
            this.onRechargeDetailsClick = onRechargeDetailsClick;

            // The discount is subtracted in currency before conversion, so a value of 10 with a
            // discount of 2 yields the points for 8; the cast truncates any fraction.
            this.productPointsValue = (int) CurrencyHelper.getCurrencyAsPoints(topupProduct.getCurrency(), (topupProduct
                    .getValue() - topupProduct.getDiscount()));
            this.productPointsValueFormatted = StringUtils.formatPointsText(this.productPointsValue);

            this.productPointsValueWithoutDiscount = (int) CurrencyHelper.getCurrencyAsPoints
                    (topupProduct.getCurrency(), topupProduct.getValue());

            Resources res = itemView.getContext().getResources();

            // The listeners and point values above must be stored first, because these calls read
            // them from the fields.
            setDetailClickListener();
            setProductDetails(res);

            // The user's points are read once at bind time; later changes only appear through
            // another updateProgress call.
            int pointsOfUser = PointsManager.getPoints();
            this.updateProgress(pointsOfUser, res);
        }

        /**
         * Each text and progress view forwards to details, so a tap anywhere except the recharge
         * button opens the product details.
         */
        private void setDetailClickListener() {
            rootView.setOnClickListener(onRechargeDetailsClick);
            productType.setOnClickListener(onRechargeDetailsClick);
            productValidityLength.setOnClickListener(onRechargeDetailsClick);
            progressViewSwitcher.setOnClickListener(onRechargeDetailsClick);
            productCostRemaining.setOnClickListener(onRechargeDetailsClick);
            productCostRemainingText.setOnClickListener(onRechargeDetailsClick);
            productCost.setOnClickListener(onRechargeDetailsClick);
            productCostRemainingSpanishExclamation.setOnClickListener(onRechargeDetailsClick);
            productProgressBar.setOnClickListener(onRechargeDetailsClick);
        }

        private void setProductDetails(Resources res) {
            // The validity text is cleared when there is no positive duration, so a recycled card
            // doesn't keep another product's validity.
            if (topupProduct.getValidityMillis() > 0) {
                productValidityLength.setText(topupProduct.getValidityString(res));
            } else {
                productValidityLength.setText(null);
            }

            productType.setText( topupProduct.getPlanResource() ); //Contains the title of the product

            productDiscountNewPrice.setText(CurrencyHelper.formatCurrency(topupProduct.getValue(), topupProduct
                    .getCurrency(), topupProduct.getDiscount() > 0));
            productDiscountNewPrice.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.mb_black));

            // With a discount, the struck-through old points price and the data header replace the
            // product title; without one, the reverse. Each branch sets all three views, which
            // matters for recycled cards.
            if (topupProduct.getDiscount() > 0) {
                productDiscountOldPointsCost.setText(res.getString(R.string.product_sub_header_old_points,
                                                                    StringUtils.formatPointsText(productPointsValueWithoutDiscount)));
                // The flags are copied from the new-price view with the strike-through bit added.
                productDiscountOldPointsCost.setPaintFlags(productDiscountNewPrice.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);

                productDiscountOldPointsCost.setVisibility(View.VISIBLE);
                productDataHeader.setVisibility(View.VISIBLE);
                productType.setVisibility(View.GONE);
            } else {
                productType.setVisibility(View.VISIBLE);
                productDiscountOldPointsCost.setVisibility(View.GONE);
                productDataHeader.setVisibility(View.GONE);
            }
        }

        // Update view with the supplied local points
        public void updateProgress(int currentPoints, Resources res) {
            viewHolderCurrentPoints = currentPoints;

            // Example: a price of 1000 points with 350 owned leaves 650, so the progress view is
            // shown; owning 1000 or more leaves zero or less and switches to the recharge button.
            int pointsRemaining = productPointsValue - viewHolderCurrentPoints;

            if (pointsRemaining <= 0) {
                showAndSetupRechargeView(res);
            } else {
                showProgressView();

                // Update product cost
                productCost.setText(productPointsValueFormatted);

                // Update points remaining
                productCostRemaining.setPoints(pointsRemaining, false);
                productCostRemainingText.setText(res.getQuantityString(R.plurals.points_to_unlock,
                        pointsRemaining));

                // Fix for Spanish
                if (LocaleHelper.getLanguage().equals("es")) {
                    productCostRemainingSpanishExclamation.setVisibility(View.VISIBLE);
                }

                // Update progress bar
                int percent = viewHolderCurrentPoints * 10 / productPointsValue;
                if (percent == 0) {
                    productProgressBar.setCompletedSegments(1);
                } else {
                    productProgressBar.setCompletedSegments(percent);
                }
            }
        }

        /**
         * showNext is only called while the recharge button is the displayed child, so repeated
         * calls leave the progress view in place instead of flipping back.
         */
        private void showProgressView() {
            if (progressViewSwitcher.getCurrentView() == rechargeButton) {
                // Show progress
                progressViewSwitcher.showNext();
            }
        }

        /**
         * The mirror of showProgressView: the switcher flips only when the button isn't already
         * displayed, so rebinding an affordable card never hides it.
         */
        private void showAndSetupRechargeView(Resources res) {
            if (progressViewSwitcher.getCurrentView() != rechargeButton) {
                // Show recharge button
                progressViewSwitcher.showNext();
            }

            // Set recharge button text
            rechargeButton.setText(res.getQuantityString(R.plurals.recharge_for_x_points,
                    productPointsValue, productPointsValueFormatted));
            // The recharge listener is attached only here, so the button fires the recharge
            // callback only in the affordable state.
            rechargeButton.setOnClickListener(onRechargeClick);
        }
    }

    /**
     * Placeholder card with no data; onBindLoadingItemView leaves it exactly as inflated.
     */
    public static class TopupProductLoadingViewHolderRedesign extends RecyclerView.ViewHolder {
        TopupProductLoadingViewHolderRedesign(View v) {
            super(v);
        }
    }
}
