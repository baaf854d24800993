/*
 * Shows one product ad picked by AdRetargetingManager, with its name, formatted price, a shop-now
 * button and an image. Tapping the button or the card logs an event and opens the product URL.
 * Each bind looks up the views and populates them, and a product-ad-updated event repopulates
 * them. The image comes from the manager's cached bitmap when one exists. Otherwise Picasso
 * fetches it on the network thread, caches it in the manager and posts it back in a
 * ProductAdCardImageLoadedEvent, which sets the image and hides the spinner on the main thread.
 */
package com.alrarel.browser.ntp.cards.productad;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.WalletSDK;
import com.alrarel.browser.R;
import com.alrarel.browser.events.ProductAdCardImageLoadedEvent;
import com.alrarel.browser.events.ProductAdUpdatedEvent;
import com.alrarel.browser.helpers.EventBusHandler;
import com.alrarel.browser.helpers.FabricHelper;
import com.alrarel.browser.managers.AdRetargetingManager;
import com.alrarel.browser.managers.ThreadManager;
import com.alrarel.browser.managers.profiling.AdEventsManager;
import com.alrarel.browser.models.ads.ProductAd;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.math.BigDecimal;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductAdCardViewHolder extends AlraRelGapCardViewHolder {

    private static final String TAG = ProductAdCardViewHolder.class.getSimpleName();

    private final SuggestionsUiDelegate uiDelegate;

    // View items
    private ProgressBar progressSpinner;
    private ImageView productImage;
    private TextView productName;
    private Button productCta;
    private TextView productPrice;
    /**
     * The whole card area, made clickable with the same listener as the button.
     */
    private LinearLayout container;

    private Activity activity;

    public ProductAdCardViewHolder(NewTabPageRecyclerView recyclerView,
                                   UiConfig uiConfig, SuggestionsUiDelegate uiDelegate, ContextMenuManager contextMenuManager,
                                   Activity activity) {
        super(R.layout.new_tab_page_product_ad, recyclerView, uiConfig, contextMenuManager);
        this.uiDelegate = uiDelegate;
        this.activity = activity;
        // Subscribes this holder to ad updates and image loads as soon as it is constructed,
        // before any bind.
        new MyEventBus(this);
    }

    /**
     * Must run before populateView and onImageLoaded, because both write to these fields.
     */
    private void findViews(View view) {
        productImage = (ImageView) view.findViewById(R.id.product_ad_image);
        productName = (TextView) view.findViewById(R.id.product_ad_product_name);
        productCta = (Button) view.findViewById(R.id.product_ad_cta);
        productPrice = (TextView) view.findViewById(R.id.product_ad_product_price);
        progressSpinner = (ProgressBar) view.findViewById(R.id.product_ad_progress_spinner);
        container = (LinearLayout) view.findViewById(R.id.product_ad_container);
    }

    private void populateView() {
        // When chooseAd returns null, the views keep whatever they showed before, and no
        // impression event is logged.
        ProductAd productAd = AdRetargetingManager.getInstance().chooseAd();
        if (productAd != null) {
            // An impression event is logged every time the view is populated, so rebinds and ad
            // updates each add one.
            AdEventsManager.getInstance().addEvent(ContextUtils.getApplicationContext(),
                    1,
                    ProductAd.getSource(productAd),
                    4,
                    2,
                    productAd.getProductId(), "");
            // One listener is shared by the button and the container, so both taps log the same
            // event and open the same URL.
            onPurchaseClick purchaseClick = new onPurchaseClick(productAd, uiDelegate);
            String currency = amountInLocalCurrency(productAd);

            productName.setText(productAd.getProductName());
            productPrice.setText(currency);
            productCta.setText(R.string.product_ad_shop_now);

            productCta.setOnClickListener(purchaseClick);
            container.setOnClickListener(purchaseClick);

            // A cached bitmap is reused on later binds, so the image is downloaded only while the
            // cache is empty.
            Bitmap bm = AdRetargetingManager.getInstance().getBitmap();
            if (bm == null) {
                progressSpinner.setVisibility(View.VISIBLE);
                // The spinner stays visible until onImageLoaded hides it, on success or failure.
                loadImage(productAd);
            } else {
                productImage.setImageBitmap(bm);
            }
        }
    }

    private String amountInLocalCurrency(ProductAd productAd) {
        // The raw amount is wrapped in a BigDecimal and formatted by WalletSDK together with the
        // ad's currency.
        BigDecimal amount = new BigDecimal(productAd.getAmount());
        return WalletSDK.Strings.formatCurrency(amount, productAd.getCurrency());
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();
        View view = itemView;
        findViews(view);
        populateView();
    }

    public static Uri getImageUrl(ProductAd productAd) {
        // Uses the system display width in pixels, not the card's width: a 720 px screen gets the
        // small image and a 1080 px screen the medium one.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        return screenWidth >= 800 ?
                productAd.getMediumImage() : productAd.getSmallImage();
    }

    private void loadImage(final ProductAd productAd) {
        // Picasso's get() blocks until the download finishes, so it runs on the network thread
        // rather than the UI thread.
        ThreadManager.runOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = Picasso.with(ContextUtils.getApplicationContext())
                            .load(getImageUrl(productAd))
                            .get();
                    // The bitmap is cached before the event is posted, so a bind that happens
                    // afterwards takes it straight from the manager.
                    AdRetargetingManager.getInstance().setBitmap(bitmap);
                    EventBus.getDefault().post(
                            new ProductAdCardImageLoadedEvent(bitmap));
                } catch (IOException e){
                    // On failure nothing is cached; an empty result is posted so the spinner hides.
                    FabricHelper.logException(e);
                    EventBus.getDefault().post(
                            new ProductAdCardImageLoadedEvent(null));
                }
            }
        });
    }

    /**
     * A null bitmap from a failed load clears the image view and still hides the spinner.
     */
    private void onImageLoaded(Bitmap bitmap) {
        productImage.setImageBitmap(bitmap);
        progressSpinner.setVisibility(View.GONE);
    }

    private static class onPurchaseClick implements View.OnClickListener {

        private final ProductAd productAd;
        private final SuggestionsUiDelegate uiDelegate;

        public onPurchaseClick(ProductAd productAd, SuggestionsUiDelegate uiDelegate) {
            this.productAd = productAd;
            this.uiDelegate = uiDelegate;
        }

        @Override
        public void onClick(View v) {
            // A click event with the same source and product id as the impression is logged before
            // navigating.
            AdEventsManager.getInstance().addEvent(ContextUtils.getApplicationContext(),
                    2,
                    ProductAd.getSource(productAd),
                    4,
                    2,
                    productAd.getProductId(), "");
                LoadUrlParams loadUrlParams = new LoadUrlParams(productAd.getProductUrl().toString(), 0);
                uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);
        }
    }

    private static class MyEventBus extends EventBusHandler<ProductAdCardViewHolder> {
        MyEventBus(ProductAdCardViewHolder holder) {
            super(holder);
        }

        /**
         * Main-thread delivery is required because populateView writes to views.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProductAdUpdated(ProductAdUpdatedEvent ev) {
            Optional<ProductAdCardViewHolder> holderOptional = getViewHolder();
            if (holderOptional.isPresent()) {
                holderOptional.get().populateView();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProductAdCardImageLoaded(ProductAdCardImageLoadedEvent ev) {
            Optional<ProductAdCardViewHolder> holderOptional = getViewHolder();
            if (holderOptional.isPresent()) {
                holderOptional.get().onImageLoaded(ev.getBitmap());
            }
        }
    }
}
