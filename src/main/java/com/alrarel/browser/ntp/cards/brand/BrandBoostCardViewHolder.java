/*
 * Shows the brand boost card on the new tab page. Each bind looks up the card's views, fills them
 * with the title, description and two bitmaps held by the shared BrandBoostManager, and counts a
 * view event. A tap counts a click event and opens the manager's app package string through the
 * navigation delegate. The manager is the only source of content, so the card shows whatever it
 * holds at bind time. BrandBoostHomePageCard keeps the card hidden until a BrandedCardReadyEvent
 * arrives.
 */
package com.alrarel.browser.ntp.cards.brand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.BrandBoostManager;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.CardViewHolder;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.chromium.content_public.browser.LoadUrlParams;

public class BrandBoostCardViewHolder extends CardViewHolder {

    private SuggestionsUiDelegate uiDelegate;
    private BrandBoostManager brandManager;

    private TextView brandBoostTitle, brandBoostMessage;
    private ImageView cardBackground, brandIcon;

    private static final String TAG = BrandBoostCardViewHolder.class.getSimpleName();

    @Override
    public void updateLayoutParams() {
        // The base call runs first so these margins overwrite whatever it set. Zero side margins
        // let the card run edge to edge, and the bottom margin keeps the points card gap below it.
        super.updateLayoutParams();

        RecyclerView.LayoutParams lp = getParams();
        lp.bottomMargin = getRecyclerView().getResources().getDimensionPixelSize(R.dimen.points_card_gap);
        lp.leftMargin = 0;
        lp.rightMargin = 0;
    }

    @Override
    protected void onCardTapped() {
        CounterClient.count(
            TrackingStrings.BEACON_BRAND,
            TrackingStrings.CLICK,
            TrackingStrings.HOMEPAGE
        );

        String appPackage = brandManager.getAppPackage();
        // The package string is passed as the URL to load, with a transition value of 0.
        LoadUrlParams loadUrlParams = new LoadUrlParams(appPackage, 0);

        this.uiDelegate.getNavigationDelegate().openUrl(1, loadUrlParams);
    }

    public BrandBoostCardViewHolder(NewTabPageRecyclerView parent, UiConfig uiConfig,
                                    SuggestionsUiDelegate uiDelegate, ContextMenuManager contextMenuManager, Activity activity) {
        super(R.layout.new_tab_page_brand_points, parent, uiConfig, contextMenuManager);
        this.uiDelegate = uiDelegate;
        // Taken from getInstance(), so every holder shares one manager and its content.
        this.brandManager = BrandBoostManager.getInstance();
    }

    private void findViews(View container){
        cardBackground = (ImageView) container.findViewById(R.id.brand_thumbnail_background);
        brandBoostTitle = (TextView) container.findViewById(R.id.brand_boost_message);
        brandBoostMessage = (TextView) container.findViewById(R.id.brand_video_message);
        brandIcon = (ImageView) container.findViewById(R.id.brand_icon);
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();

        // Views are looked up again on every bind rather than once in the constructor; itemView is
        // the same object for the holder's whole life, so each lookup finds the same views.
        findViews(itemView);
        setupView();
    }

    private void setupView() {

        loadImages();

        brandBoostTitle.setText(brandManager.getCardTitle());
        brandBoostMessage.setText(brandManager.getCardDesc());

        // Sent on every bind, so a card that is rebound after scrolling counts another view.
        CounterClient.count(
            TrackingStrings.BEACON_BRAND,
            TrackingStrings.VIEW,
            TrackingStrings.HOMEPAGE
        );
    }

    private void loadImages() {

        // The bitmaps come straight from the manager with no loading or decoding here, so they
        // must already be in memory when the card binds.
        Bitmap background = brandManager.getCardBackground();
        Bitmap icon = brandManager.getBrandIcon();

        cardBackground.setImageBitmap(background);
        brandIcon.setImageBitmap(icon);

    }
}
