/*
 * Fills in the profile-prompt card layout each time it is bound: it sets the header image and
 * wires the button to record a click and open the demo-data activity. The card cannot be
 * dismissed. After the parent computes its layout params, the card's bottom margin is set to the
 * card-gap dimension.
 */
package com.alrarel.browser.ntp.cards.userprofile;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alrarel.browser.R;
import com.alrarel.browser.activities.AlraRelDemoDataActivity;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;

import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;

public class ProfileDataPromptCardViewHolder extends AlraRelGapCardViewHolder {
    /**
     * Set on each bind and read by the button's click listener when a click happens, so it holds
     * the context of the most recent bind.
     */
    private Context context;

    public ProfileDataPromptCardViewHolder(NewTabPageRecyclerView newTabPageRecyclerView, UiConfig config,
                                           ContextMenuManager contextMenuManager) {
        super(R.layout.ntp_card_profile_prompt, newTabPageRecyclerView, config, contextMenuManager);
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public void updateLayoutParams() {
        super.updateLayoutParams();
        // Runs after super so this bottom margin replaces any bottom margin the parent set.
        getParams().bottomMargin =
                getRecyclerView().getResources().getDimensionPixelSize(R.dimen.alrarel_card_gap);
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();
        // Cached before initButton because the listener reads this field when clicked, not when it
        // is created.
        context = itemView.getContext();
        initButton();
        loadVectorAssets();
    }

    private void loadVectorAssets() {
        ImageView leaderImage = (ImageView) itemView.findViewById(R.id.ntp_card_profile_prompt_image);
        leaderImage.setImageResource(R.drawable.ic_user_profile_prompt_header);
    }

    private void initButton() {
        Button launchSettingsButton =
                (Button) itemView.findViewById(R.id.ntp_card_profile_prompt_button);
        // setOnClickListener replaces any previous listener, so rebinding the same holder does not
        // stack handlers.
        launchSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CounterClient.count(TrackingStrings.DEMO_DATA, TrackingStrings.HOMEPAGE_CARD, TrackingStrings.CLICK);
                context.startActivity(new Intent(context, AlraRelDemoDataActivity.class));
            }
        });
    }
}
