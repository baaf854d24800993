/*
 * Lists the referral tiers supplied by ReferralManager in a vertical RecyclerView and offers an
 * invite button that records a tracking event and opens the referral share flow. onCreate binds
 * the views first, because filling the tier list, wiring the button and configuring the toolbar
 * all rely on the found views. The toolbar's up arrow finishes the activity.
 */
package com.alrarel.browser.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.alrarel.browser.R;
import com.alrarel.browser.adapters.ReferralTierAdapter;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.ReferralTier;

import java.util.ArrayList;

public class TieredReferralExplanationActivity extends BaseAlraRelActivity {

    RecyclerView tierSteps;
    Button inviteNowButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiered_referral_explanation);
        findViews();
        initializeTiers();
        initializeButton();
        setupToolbar();
    }

    private void findViews() {
        tierSteps = (RecyclerView) findViewById(R.id.referral_tier_steps);
        inviteNowButton = (Button) findViewById(R.id.invite_now_button);
    }

    private void initializeButton() {
        // Captured as a final local so the anonymous listener can pass the activity, not the
        // listener itself, to launchReferralShare.
        final Activity activity = this;
        inviteNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CounterClient.count(TrackingStrings.TIERED_REFERRALS, TrackingStrings.INVITE_CLICK);
                ReferralManager.launchReferralShare(activity);
            }
        });
    }

    private void initializeTiers() {
        ArrayList<ReferralTier> tiers = ReferralManager.getReferralTiers();
        ReferralTierAdapter referralTierAdapter = new ReferralTierAdapter(tiers);
        // Vertical and not reversed, so tiers appear top to bottom in the order getReferralTiers
        // returns them.
        RecyclerView.LayoutManager recyclerViewLayout = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        tierSteps.setLayoutManager(recyclerViewLayout);
        tierSteps.setAdapter(referralTierAdapter);
    }

    private void setupToolbar() {
        // The toolbar is found under the id back_button; its title is set empty so no title text
        // appears beside the up arrow.
        Toolbar toolbar = (Toolbar) findViewById(R.id.back_button);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setElevation(0.0F);
        actionBar.setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen instead of falling through to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
