/*
 * Shows a discovery-bonus card that lets the user collect points and reflects the model's
 * collection state. Each bind looks up the child views and fills the button label and the
 * earned-points text from the model's point value. It then picks one of three visibility layouts,
 * for NEW, INPROGRESS or REDEEMED. In the NEW layout, a button tap asks the model to make its
 * request and at once slides a collected background in from the left with a spinner, without
 * waiting for the request's result.
 */
package com.alrarel.browser.contentfeed.view;

import android.content.res.Resources;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.contentfeed.model.DiscoveryBonusCardModel;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.suggestions.SuggestionsRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class DiscoveryBonusViewHolder extends ContentCardViewHolder<DiscoveryBonusCardModel> {

    private LinearLayout collectedBG;

    private RelativeLayout collectedContainer;

    private TextView collectedText;

    private LinearLayout collectButtonContainer;

    private ProgressBar progress;

    private Button collectButton;

    private final int ANIMATION_DURATION_MILLIS = 333;


    public DiscoveryBonusViewHolder(
            SuggestionsRecyclerView parent, SuggestionsUiDelegate contentfeed_uiDelegate,
            UiConfig uiConfig, ContextMenuManager contextMenuManager) {
        super(R.layout.content_card_discovery_bonus,
                parent, contentfeed_uiDelegate, uiConfig, contextMenuManager);
    }

    @Override
    public void bindViews(DiscoveryBonusCardModel model) {
        collectedBG = itemView.findViewById(R.id.content_card_discovery_bonus_redeemed_bg);
        collectedContainer = itemView.findViewById(
                R.id.content_card_discovery_bonus_redeemed_container);
        collectedText = itemView.findViewById(
                R.id.content_card_discovery_bonus_collected_amount);
        progress = itemView.findViewById(R.id.content_card_discovery_bonus_loading);
        collectButtonContainer = itemView.findViewById(
                R.id.content_card_discovery_bonus_button_container);
        collectButton = itemView.findViewById(R.id.content_card_discovery_bonus_button);

        Resources res = getRecyclerView().getResources();

        String buttonText = res
                .getString(R.string.welcome_modal_cta, model.getPointValue());
        collectButton.setText(buttonText);

        // getQuantityString picks the plural form from the second argument and formats the text
        // with the third. In English, a point value of 1 selects the "one" form and 50 selects the
        // "other" form.
        collectedText.setText(res
                .getQuantityString(R.plurals.x_points_earned, model.getPointValue(),
                        model.getPointValue()));

        switch (model.getState()) {
            case NEW :
                setForNew(model);
                break;
            case INPROGRESS:
                setForInProgress();
                break;
            case REDEEMED:
                setForRedeemed();
                break;
            // Any other state leaves the views as a previous bind of this recycled holder left
            // them.
            default:
                break;
        }
    }

    private void setForNew(DiscoveryBonusCardModel model) {
        collectedBG.setVisibility(View.GONE);
        collectedContainer.setVisibility(View.GONE);
        collectButtonContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        // The listener is set only in the NEW state. In the other states the button container is
        // hidden, so any listener left from an earlier bind cannot be reached.
        collectButton.setOnClickListener(view -> {
            model.makeRequest();
            animateOnClick(model);
        });
    }

    private void setForInProgress() {
        collectButtonContainer.setVisibility(View.GONE);
        collectedBG.setVisibility(View.VISIBLE);
        collectedContainer.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    private void setForRedeemed() {
        collectButtonContainer.setVisibility(View.GONE);
        collectedBG.setVisibility(View.VISIBLE);
        collectedContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    private void animateOnClick(DiscoveryBonusCardModel model) {
        collectedBG.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        // Animate the collected background to slide in from the left
        TranslateAnimation slideFromLeft = new TranslateAnimation(-itemView.getWidth(), 0, 0, 0);

        // The slide starts at minus the card width, fully off the left edge; on a 1080px-wide card
        // the X offset runs from -1080 to 0 over 333 ms. setFillAfter keeps the background at its
        // end position once the animation finishes.
        slideFromLeft.setDuration(ANIMATION_DURATION_MILLIS);
        slideFromLeft.setInterpolator(new FastOutSlowInInterpolator());
        slideFromLeft.setFillAfter(true);
        collectedBG.startAnimation(slideFromLeft);

        // Setting GONE removes the button from layout and from touch handling, so a second tap
        // cannot send another request.
        collectButtonContainer.setVisibility(View.GONE);
    }
}
