/*
 * Explains a referral bonus worth the integer extra "reward_value" (0 when the extra is absent)
 * and invites the user to share a referral link. onCreate fills the header texts from that value,
 * builds a fixed list of three steps whose last text embeds the value, and renders them with
 * updateSteps. A confirm click starts the share flow and records a tracking event. Three seconds
 * later it marks the first step complete and re-renders the whole list. The steps list is the
 * state shared by creation, clicks and the delayed callback, all posted on the main thread.
 */
package com.alrarel.browser.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.models.boostedrewards.BoostedRewardStep;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

import java.util.List;

import org.chromium.base.CollectionUtil;

/**
 * Displays detailed explanation of referral boosted rewards including required tasks and bonus.
 */
public class ReferralRewardExplanationActivity extends BaseAlraRelActivity implements View.OnClickListener {
    /**
     * Labels for step rows by position; updateSteps indexes this array with the step index, so a
     * list longer than four steps would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] stepNumberResIds = new int[] { R.string.step_1, R.string.step_2, R.string.step_3, R.string.step_4 };

    private TextView value;
    private TextView valueDescription;
    private TextView description;
    private LinearLayout stepsListView;
    private Button confirmButton;

    /**
     * Elements are replaced rather than changed in place: completing a step swaps in a new
     * BoostedRewardStep that carries the same text.
     */
    private List<BoostedRewardStep> steps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_reward_explanation);

        setupToolbar();
        findViews();

        Resources resources = getResources();

        Intent intent = getIntent();
        int rewardValue = intent.getIntExtra("reward_value", 0);

        setTextViews(resources, rewardValue);

        // Both the plural form and the number in the third step come from rewardValue: the
        // quantity picks the locale's plural form and the same value is formatted into it, so 25
        // gives the form for 25 with "25" inserted.
        steps = CollectionUtil.newArrayList(
                new BoostedRewardStep(getString(R.string.referral_step_1)),
                new BoostedRewardStep(getString(R.string.referrals_on_registration_step_2)),
                new BoostedRewardStep(
                        resources.getQuantityString(
                                R.plurals.referrals_step_4_points_bonus_points,
                                rewardValue,
                                rewardValue
                        )
                )
        );

        updateSteps();

        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        value = (TextView) findViewById(R.id.boost_value);
        valueDescription = (TextView) findViewById(R.id.boost_value_description);
        description = (TextView) findViewById(R.id.boosted_reward_description);
        stepsListView = (LinearLayout) findViewById(R.id.steps_list);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.boosted_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setElevation(0.0F);
        actionBar.setTitle("");
    }

    private void setTextViews(Resources resources, int rewardValue) {
        // With rewardValue 50 this shows "+50", formatted with the locale from LocaleHelper.
        value.setText(String.format(LocaleHelper.getDefaultLocale(), "+%1$d", rewardValue));
        // The value is passed only as the quantity, so this label is just the plural word; the
        // number itself appears in the value view above.
        valueDescription.setText(resources.getQuantityString(R.plurals.points, rewardValue));
        // The description resource is treated as HTML markup and converted to styled text before
        // display.
        description.setText(StringUtils.fromHtmlCompat(
                resources.getQuantityString(
                        R.plurals.bonus_points_referral_activity_description_points,
                        rewardValue,
                        rewardValue
                )
        ));
    }

    private void updateSteps() {
        // Clears earlier rows so that a second call, such as the one after the delayed completion,
        // rebuilds the list instead of appending duplicates.
        this.stepsListView.removeAllViews();

        for (int i = 0; i < steps.size(); i++) {
            BoostedRewardStep step = steps.get(i);

            LayoutInflater inflater = getLayoutInflater();

            // Inflated against the list for its layout params but with attachToRoot false, so the
            // row is added explicitly at the end of the loop after it is filled.
            LinearLayout stepView = (LinearLayout) inflater.inflate(
                    R.layout.boosted_reward_step,
                    stepsListView,
                    false
            );

            TextView stepText = (TextView) stepView.findViewById(R.id.boosted_reward_step_text);
            TextView stepNumber = (TextView) stepView.findViewById(R.id.boosted_reward_step_step_number);
            ViewSwitcher stepStatus = (ViewSwitcher) stepView.findViewById(R.id.boosted_reward_step_status);

            stepText.setText(StringUtils.fromHtmlCompat(step.getText()));
            stepNumber.setText(stepNumberResIds[i]);

            // The switcher alternates between the step number and a second status child. Complete
            // steps must show the other child and incomplete ones the number. Checking the current
            // view first matters because showNext toggles, and calling it unconditionally would
            // show the wrong child half the time.
            if (step.isComplete()) {
                if (stepStatus.getCurrentView() == stepNumber) {
                    stepStatus.showNext();
                }
            } else {
                if (stepStatus.getCurrentView() != stepNumber) {
                    stepStatus.showNext();
                }
            }

            this.stepsListView.addView(stepView);
        }
    }

    @Override
    public void onClick(View view) {
        ReferralManager.launchReferralShare(this);
        CounterClient.count(TrackingStrings.REFERRAL, TrackingStrings.SHARE_REFERRAL_LINK, TrackingStrings.CLICK);

        // Fake a delay for the client-side UI to signify that the step is complete
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the first step with its own text and the completed flag, then redraws
                // every row. Each click schedules its own callback, so repeated clicks mark the
                // same step again.
                steps.set(0, new BoostedRewardStep(steps.get(0).getText(), true));
                updateSteps();
            }
        }, 3000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
