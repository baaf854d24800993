/*
 * Shows the user's place in a waitlist as counts of people ahead and behind, or a no-position
 * panel when neither count is positive. Each onResume first renders counts cached in SharedPrefs,
 * then requests fresh numbers for the current country. A successful reply overwrites the cache and
 * the fields, re-renders, and may open a dialog saying the user can register. Tracking events
 * record each view, which panel is shown and the position itself. numAhead and numBehind are
 * shared state that updateTextViews reads, so they must be set before it runs.
 */
package com.alrarel.browser.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.R;
import com.alrarel.browser.api.waitlist.WaitlistPositionRequest;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.WaitlistDialog;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.UIHelper;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;

public class WaitlistPositionActivity extends BaseAlraRelActivity {

    TextView numAheadView;
    TextView numBehindView;
    TextView peopleAheadOfYou;
    TextView peopleBehindYou;
    ProgressBar progressBar;
    ImageView infoIcon;
    RelativeLayout noWaitlistPositionContainer;
    RelativeLayout waitlistPositionContainer;

    /**
     * Last known counts, taken from the cache on resume or from the latest successful response.
     */
    private int numAhead;
    private int numBehind;

    /**
     * Held so the dialog button handlers can dismiss the most recently shown instance; each stays
     * null until its dialog is first opened.
     */
    private WaitlistDialog waitlistPositionInfoDialog;
    private WaitlistDialog invitedToRegisterDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitlist_position);

        findViews();
    }

    private void findViews() {
        // Besides binding views, this sets the top area's drawable background through UIHelper.
        UIHelper.setDrawableBackground(this, R.id.waitlist_postion_top, R.drawable.ic_icons_bg);
        numAheadView = (TextView) findViewById(R.id.num_ahead);
        numBehindView = (TextView) findViewById(R.id.num_behind);
        peopleAheadOfYou = (TextView) findViewById(R.id.people_ahead_of_you);
        peopleBehindYou = (TextView) findViewById(R.id.people_behind_you);
        infoIcon = (ImageView) findViewById(R.id.status_info_icon);
        progressBar = (ProgressBar) findViewById(R.id.spinner);
        waitlistPositionContainer = (RelativeLayout) findViewById(R.id.waitlist_position_container);
        noWaitlistPositionContainer = (RelativeLayout) findViewById(R.id.waitlist_no_position_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the cache first lets the screen show a position at once while the network
        // request is in flight.
        numAhead = SharedPrefs.getInt("waitlist_num_ahead");
        numBehind = SharedPrefs.getInt("waitlist_num_behind");

        if (!isValidPosition(numAhead, numBehind)) {
            showNoPosition();
       } else {
            updateTextViews();
            countPositionInLine(numAhead, numBehind);
            showPositions();
        }
        // Runs whether or not a cached position exists, so every resume refreshes the numbers.
        handleWaitlistPositionRequest();
        CounterClient.count(TrackingStrings.WAITLIST_POSITION, TrackingStrings.VIEW);
    }

    private boolean isValidPosition(int numAhead, int numBehind){
        // One positive count is enough: 0 ahead and 3 behind is a valid position, while 0 and 0
        // counts as no position. Negative values are not rejected here.
        return numAhead > 0 || numBehind > 0;
    }
    private void handleWaitlistPositionRequest() {
        String country = LocaleHelper.getCountry();
        ApiClient.doRequestPreRegistration(
                new WaitlistPositionRequest(country),
                new JanaApiResponse.Callback() {
                    @Override
                    public void onResponse(final JanaApiResponse janaApiResponse) {
                        // A null response is ignored, leaving the cached display and the spinner
                        // unchanged. The view updates are posted with runOnUiThread so they run on
                        // the main thread whatever thread delivers the callback.
                        if (janaApiResponse != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assumes the response is the type built for
                                    // WaitlistPositionRequest; any other type would throw
                                    // ClassCastException.
                                    final WaitlistPositionRequest.WaitlistPositionResponse waitlistPositionResponse = (WaitlistPositionRequest.WaitlistPositionResponse) janaApiResponse;
                                    handleResponse(waitlistPositionResponse);
                                }
                            });
                        }
                    }
                });
    }

    private void handleResponse(WaitlistPositionRequest.WaitlistPositionResponse waitlistPositionResponse) {
        boolean success = waitlistPositionResponse.isSuccessful();

        // An unsuccessful reply changes nothing: the cache, the fields and the spinner stay as
        // they are.
        if (success) {
            numAhead = waitlistPositionResponse.getPositionInLine();
            numBehind = waitlistPositionResponse.getNumBehind();

            // Cached so the next onResume can show these counts before its own request completes.
            SharedPrefs.putInt("waitlist_num_ahead", numAhead);
            SharedPrefs.putInt("waitlist_num_behind", numBehind);

            progressBar.setVisibility(View.GONE);
            if (!isValidPosition(numAhead, numBehind)) {
                showNoPosition();
            } else {
                updateTextViews();
                showPositions();
                countPositionInLine(numAhead, numBehind);
            }

            if (waitlistPositionResponse.isEligibleToRegister()) {
                // Skips the dialog when the activity is finishing or destroyed. isDestroyed exists
                // only from API 17 (JELLY_BEAN_MR1), so older devices check isFinishing alone.
                if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                    invitedToRegisterDialog = WaitlistDialog.newInstance(R.layout.dialog_invited_to_register);
                    DialogManager.showDialog(this, invitedToRegisterDialog);
                }
            }
        }
    }
    private void updateTextViews() {
        numAheadView.setText(String.valueOf(numAhead));
        // Each count is used only to pick the plural wording, for example singular for 1 and
        // plural for 12; the number itself goes in its own view.
        peopleAheadOfYou.setText(getResources().getQuantityString(R.plurals.people_ahead_of_you, numAhead));
        numBehindView.setText(String.valueOf(numBehind));
        peopleBehindYou.setText(getResources().getQuantityString(R.plurals.people_behind_you, numBehind));

    }

    public void onInfoIconDialogButtonClicked(View v){
        if(waitlistPositionInfoDialog != null){
            waitlistPositionInfoDialog.dismiss();
        }
    }

    public void onGoodNewsDialogButtonClicked(View v){
        if(invitedToRegisterDialog != null){
            invitedToRegisterDialog.dismiss();
        }
        // The event is keyed by the eligibility constant's string value, with the current time in
        // milliseconds as its second field.
        CounterClient.count(TrackingStrings.ELIGIBLE_TO_REGISTER.value(), String.valueOf(System.currentTimeMillis()));
        // Records the new registration status, then closes this screen.
        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.ELIGIBLE_TO_REGISTER);
        finish();
    }

    public void countPositionInLine(int numAhead, int numBehind) {
        // Skips the event when either count is negative, so 5 ahead and -1 behind passes
        // isValidPosition and is displayed but is not tracked.
        if(numAhead < 0 || numBehind < 0){
            return;
        }
        CounterClient.count(
                TrackingStrings.WAITLIST_POSITION.value(),
                String.valueOf(numAhead),
                String.valueOf(numBehind)
        );
    }

    private void showPositions() {
        CounterClient.count(TrackingStrings.WAITLIST_POSITION, TrackingStrings.USER_POSITION, TrackingStrings.SHOWN);
        noWaitlistPositionContainer.setVisibility(View.GONE);
        waitlistPositionContainer.setVisibility(View.VISIBLE);
        // The listener is set again on each call; each tap builds a new info dialog and stores it
        // so onInfoIconDialogButtonClicked dismisses that one.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waitlistPositionInfoDialog = WaitlistDialog.newInstance(R.layout.dialog_waitlist_position_info);
                DialogManager.showDialog(WaitlistPositionActivity.this, waitlistPositionInfoDialog);
            }
        });
        infoIcon.setVisibility(View.VISIBLE);
    }

    private void showNoPosition(){
        CounterClient.count(TrackingStrings.WAITLIST_POSITION, TrackingStrings.USER_POSITION, TrackingStrings.HIDDEN);

        waitlistPositionContainer.setVisibility(View.GONE);
        noWaitlistPositionContainer.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the icon's space in the layout while hiding it.
        infoIcon.setVisibility(View.INVISIBLE);
    }
}
