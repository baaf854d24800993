package com.alrarel.browser.ntp.cards.firsttimeuserexperience;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.events.FTUETutorialStepEvent;
import com.alrarel.browser.ntp.cards.AlraRelGapCardViewHolder;
import com.alrarel.browser.utilities.SharedPrefs;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.chrome.browser.ntp.ContextMenuManager;
import org.chromium.chrome.browser.ntp.cards.NewTabPageRecyclerView;
import org.chromium.chrome.browser.suggestions.SuggestionsUiDelegate;
import org.chromium.chrome.browser.widget.displaystyle.UiConfig;
import org.greenrobot.eventbus.EventBus;

/**
 * Holder for the welcome banner, the five-step tour and the collapsed entrance card. Steps are
 * indexed 0 to 4, and that range must match tutorialMessages, tutorialProgressDots, the mascot
 * chain in doTutorialStep and getCardTrackingStringForStep. Adding a step means updating all four.
 */
public class FirstTimeUserExperienceViewHolder extends AlraRelGapCardViewHolder{
    /** The index of the tutorial card seen in the tutorial sequence. */
    private int currentTutorialIndex = 0;
    // The tutorial card messages.
    private int[] tutorialMessages = {
        R.string.ftue_step_0,
        R.string.ftue_step_1,
        R.string.ftue_step_2,
        R.string.ftue_step_3,
        R.string.ftue_step_4
    };
    // The tutorial card progress state in the sequence.
    private View[] tutorialProgressDots = {
            itemView.findViewById(R.id.ftue_dot_step_0),
            itemView.findViewById(R.id.ftue_dot_step_1),
            itemView.findViewById(R.id.ftue_dot_step_2),
            itemView.findViewById(R.id.ftue_dot_step_3),
            itemView.findViewById(R.id.ftue_dot_step_4)
    };

    private View welcomeBanner;
    private View startTour;
    private View collapsedStartTour;
    private View tutorial;
    private View tutorialNavigator;
    private View ftueNext;
    private View ftueBack;
    private ImageView tutorialClose;
    private TextView doneText;
    private TextView nextText;

    public FirstTimeUserExperienceViewHolder(NewTabPageRecyclerView recyclerView, UiConfig uiConfig,
                                             SuggestionsUiDelegate uiDelegate, ContextMenuManager contextMenuManager) {
        // Field initializers, including the progress dot lookups, run only after this super call
        // returns. By then itemView has been inflated from the layout.
        super(R.layout.first_time_user_experience, recyclerView, uiConfig, contextMenuManager);
    }

    @Override
    public boolean isDismissable() {
        // The card is never dismissable. The close button only collapses the tutorial.
        return false;
    }

    @Override
    public void onBindViewHolder() {
        super.onBindViewHolder();

        welcomeBanner = itemView.findViewById(R.id.first_time_user_experience);
        startTour = itemView.findViewById(R.id.ftue_start_tour_layout);
        collapsedStartTour = itemView.findViewById(R.id.c_first_time_user_experience);
        tutorial = itemView.findViewById(R.id.tutorial_container);
        tutorialNavigator = itemView.findViewById(R.id.tutorial_navigator);
        ftueNext = itemView.findViewById(R.id.ftue_next);
        ftueBack = itemView.findViewById(R.id.ftue_back);
        tutorialClose = (ImageView) itemView.findViewById(R.id.tutorial_close);
        doneText = (TextView) itemView.findViewById(R.id.ftue_done_text);
        nextText = (TextView) itemView.findViewById(R.id.ftue_next_text);

        welcomeBanner.setVisibility(View.VISIBLE);
        startTour.setVisibility(View.VISIBLE);
        collapsedStartTour.setVisibility(View.GONE);
        tutorial.setVisibility(View.GONE);
        tutorialNavigator.setVisibility(View.GONE);
        doneText.setVisibility(View.GONE);
        nextText.setVisibility(View.VISIBLE);
        tutorialClose.setVisibility(View.VISIBLE);
        tutorialNavigator.findViewById(R.id.next_chevron_right).setVisibility(View.VISIBLE);

        setUpCloseButton();
        setUpStartTourButtons();
        setUpTutorialNavigatorButtons();

        /** If the user has closed or completed the tutorial, show the collapsed entrance card. */
        boolean hasClosed = SharedPrefs.getBoolean("closed_or_completed_tutorial", false);
        // The flag is only ever set to true, so once set, every later bind opens on the collapsed
        // card.
        if(hasClosed){
            welcomeBanner.setVisibility(View.GONE);
            startTour.setVisibility(View.GONE);
            collapsedStartTour.setVisibility(View.VISIBLE);
        }
        // Resets the text, dots and mascot to step 0 without posting to the event bus. A VIEW
        // count for card 0 is still recorded on every bind, even while the tutorial is hidden.
        doTutorialStep(0,false);
    }

    /**
     * Change the text of the tutorial card to the designated step's text and update the ui's progress
     * indicator with that of the current step by invoking doTutorialStep(stepIndex, true) and
     * indicating that the step count should be emitted to the event bus.
     * @param stepIndex Designating the index of the tutorial sequence that will be displayed.
     */
    private void doTutorialStep(int stepIndex){
        doTutorialStep(stepIndex, true);
    }


    /**
     * Change the text of the tutorial card to the designated step's text. An extra parameter is passed to indicate if the
     * tutorial card should emit a step count to any registered subscribers of the event bus.
     * @param stepIndex Designating the index of the tutorial sequence that will be displayed.
     * @param pushTutorialCountToEventBus Emit the step index to the event bus only if true.
     */
    private void doTutorialStep(int stepIndex, boolean pushTutorialCountToEventBus){
        Context applicationContext = ContextUtils.getApplicationContext();

        // stepIndex must be within 0 to 4. Any other value throws here, before the dots or the
        // counter are touched.
        String message = applicationContext.getString(tutorialMessages[stepIndex]);
        TextView tutorialText = ((TextView) tutorial.findViewById(R.id.tutorial_instruction_text));
        tutorialText.setText(message);

        // Update progress UI before currentTutorialIndex is reassigned
        tutorialProgressDots[currentTutorialIndex].setAlpha(0.5f);
        // The old dot is dimmed first, so when the step is unchanged (for example on a rebind at
        // step 0), the same dot ends up at full opacity.
        tutorialProgressDots[stepIndex].setAlpha(1.0f);
        currentTutorialIndex = stepIndex;
        ImageView mascotHolder = ((ImageView) tutorial.findViewById(R.id.tutorial_container_mascot));
        if(stepIndex == 0){
            mascotHolder.setImageResource(R.drawable.ic_bluboi_talk);
        }else if (stepIndex == 1){
            mascotHolder.setImageResource(R.drawable.ic_bluboi_talk_2);
        }else if (stepIndex == 2){
            mascotHolder.setImageResource(R.drawable.ic_bluboi_advise);
        }else if (stepIndex == 3){
            mascotHolder.setImageResource(R.drawable.ic_bluboi_phone);
        }else if (stepIndex == 4){
            mascotHolder.setImageResource(R.drawable.ic_bluboi_phone_2);
        }

        // Publish the tutorial step to the event bus.
        if(pushTutorialCountToEventBus){
            FTUETutorialStepEvent ftmtse = new FTUETutorialStepEvent(currentTutorialIndex);
            EventBus.getDefault().post(ftmtse);
        }

        // Counted once for each step shown, including the silent reset on bind.
        TrackingStrings cardString = getCardTrackingStringForStep(stepIndex);
        CounterClient.count(cardString, TrackingStrings.VIEW);
    }

    /**
     * Set listeners to the tutorial navigator, described as the back and next chevrons accompanied
     * with some corresponding text. Each click counts the interaction for the current card and moves
     * the tutorial one step back or forward, {@link FirstTimeUserExperienceViewHolder#doTutorialStep(int)},
     * leaving the tutorial at either end.
     */
    private void setUpTutorialNavigatorButtons() {
        final View chevronRight = tutorialNavigator.findViewById(R.id.next_chevron_right);
        final View ftueStartTour = itemView.findViewById(R.id.ftue_start_tour_layout);
        ftueBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counted against the card the user is leaving, not the one being shown next.
                TrackingStrings cardString = getCardTrackingStringForStep(currentTutorialIndex);
                CounterClient.count(cardString, TrackingStrings.BACK);

                /** Update state of the chevrons and text that show on the navigator from "done" to "next". */
                doneText.setVisibility(View.GONE);
                // Restores the "next" state, because reaching the last step hid the chevron, the
                // next text and the close button.
                chevronRight.setVisibility(View.VISIBLE);
                nextText.setVisibility(View.VISIBLE);
                tutorialClose.setVisibility(View.VISIBLE);

                /**
                 * Navigating to the previous card results in either transitioning to the previous tutorial
                 * step or going back to the start tour layout. When the back button is pressed on the first
                 * step of the tutorial, the flow should return back to the tutorial start card. When going
                 * back to the start card, the -1 event is pushed to the event bus as well.
                 */
                if(currentTutorialIndex == 0){
                    welcomeBanner.setVisibility(View.VISIBLE);
                    ftueStartTour.setVisibility(View.VISIBLE);
                    collapsedStartTour.setVisibility(View.GONE);
                    tutorial.setVisibility(View.GONE);
                    tutorialNavigator.setVisibility(View.GONE);
                    FTUETutorialStepEvent ftmtse = new FTUETutorialStepEvent(-1);
                    EventBus.getDefault().post(ftmtse);
                }else{
                    // Steps down by one. Index 0 is handled above, so this never goes below 0.
                    doTutorialStep(currentTutorialIndex-1);
                }
            }
        });

        ftueNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Count the next click for the current card.
                TrackingStrings cardString = getCardTrackingStringForStep(currentTutorialIndex);
                CounterClient.count(cardString, TrackingStrings.NEXT);
                // At the end of the tutorial flow, hide the tutorial and show the collapsed start card.
                if(currentTutorialIndex == tutorialMessages.length - 1){
                    tutorial.setVisibility(View.GONE);
                    tutorialNavigator.setVisibility(View.GONE);
                    collapsedStartTour.setVisibility(View.VISIBLE);
                    /** Hide the "done" text and show the chevrons for navigating the tutorial. */
                    doneText.setVisibility(View.GONE);
                    // The navigator is reset to "next" now, so that a restarted tour does not
                    // begin in the "done" state.
                    tutorialClose.setVisibility(View.VISIBLE);
                    chevronRight.setVisibility(View.VISIBLE);
                    nextText.setVisibility(View.VISIBLE);
                    // Persisted so that later binds open on the collapsed card.
                    SharedPrefs.putBoolean("closed_or_completed_tutorial",true);
                    /** Signal the reset state to the event bus. */
                    FTUETutorialStepEvent ftmtse = new FTUETutorialStepEvent(-1);
                    EventBus.getDefault().post(ftmtse);
                }else{
                    /** Before progressing to the last step in the tutorial, remove the chevrons from the navigator and show the "done" text for completing tutorial. */
                    if(currentTutorialIndex == (tutorialMessages.length - 2)){
                        nextText.setVisibility(View.GONE);
                        chevronRight.setVisibility(View.GONE);
                        doneText.setVisibility(View.VISIBLE);
                        tutorialClose.setVisibility(View.GONE);
                    }
                    doTutorialStep(currentTutorialIndex+1);
                }
            }
        });
    }

    /**
     * Set the ui to hide the start card and show the first tutorial step.
     * @param view The clicked start card view.
     */
    private void startTour(View view) {
        // Posts step 0 to the event bus and counts its view. Starting from the collapsed card also
        // restarts at step 0.
        doTutorialStep(0);
        welcomeBanner.setVisibility(View.GONE);
        startTour.setVisibility(View.GONE);
        collapsedStartTour.setVisibility(View.GONE);
        tutorial.setVisibility(View.VISIBLE);
        tutorialNavigator.setVisibility(View.VISIBLE);
        CounterClient.count(TrackingStrings.FTUE_WELCOME_CARD, TrackingStrings.START_TOUR);
    }

    /**
     * Set click listeners on the start tour card and the collapsed start card, both of which start
     * the tour.
     */
    private void setUpStartTourButtons() {
        // Same view as the startTour field. Both entry points lead to the same startTour handler.
        View ftueStartTour = itemView.findViewById(R.id.ftue_start_tour_layout);
        View collapsed = itemView.findViewById(R.id.c_first_time_user_experience);

        ftueStartTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTour(view);
            }
        });

        collapsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTour(view);
            }
        });
    }

    /**
     * Event handler for the close event of the tutorial card. Hides the tutorial, shows the collapsed
     * start card, remembers that the tutorial was closed and sends a -1 (none) status to the event bus.
     */
    private void setUpCloseButton() {
        // Close is hidden while the last step is shown, so DISMISSED can only be counted for steps
        // 0 to 3.
        tutorialClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorial.setVisibility(View.GONE);
                tutorialNavigator.setVisibility(View.GONE);
                collapsedStartTour.setVisibility(View.VISIBLE);
                /** Reset the navigator text from "done" to "next". */
                nextText.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.GONE);
                // Persisted so that later binds open on the collapsed card instead of the welcome
                // banner.
                SharedPrefs.putBoolean("closed_or_completed_tutorial",true);
                TrackingStrings cardString = getCardTrackingStringForStep(currentTutorialIndex);
                CounterClient.count(cardString, TrackingStrings.DISMISSED);
                Log.d(
                        "FTUE_TAG",
                        "reset animation - tutorial close"
                );
                FTUETutorialStepEvent ftmtse = new FTUETutorialStepEvent(-1);
                EventBus.getDefault().post(ftmtse);
            }
        });
    }

    /**
     * Yields the TrackingStrings associated with a certain FTUE card.
     * @param step The card number in the tutorial sequence, or -1 for the reset state.
     * @return TrackingStrings associated with this tutorial step.
     */
    private TrackingStrings getCardTrackingStringForStep(int step) {
        // Maps a step to its tracking key. Any value other than 0 to 4 or -1 throws
        // IllegalArgumentException, so this mapping must grow with tutorialMessages.
        TrackingStrings output;
        if(step == 0){
            output = TrackingStrings.FTUE_CARD_0;
        }else if(step == 1){
            output = TrackingStrings.FTUE_CARD_1;
        }else if(step == 2){
            output = TrackingStrings.FTUE_CARD_2;
        }else if(step == 3){
            output = TrackingStrings.FTUE_CARD_3;
        }else if(step == 4){
            output = TrackingStrings.FTUE_CARD_4;
        } else if(step == -1){
            output = TrackingStrings.FTUE_RESET_STATE;
        } else {
            throw new IllegalArgumentException("FTUE step does not exist.");
        }
        return output;
    }
}
