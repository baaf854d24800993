/*
 * Collects a phone number and an optional email, validates them, sends a pre-registration request
 * and routes on the reply. The phone field always starts with a fixed "(code) " prefix built from
 * the device country code. addToWaitlist strips that prefix, and parsePhoneNumber reduces the rest
 * to digits and prepends the bare code. The button shows a loading state before the request, and
 * the callback clears it, toasts errors through a weak reference, or stores the queue position and
 * shows a dialog. The activity is registered with EventBus between onCreate and onDestroy, and an
 * AppVersionTooLowEvent replaces the whole task with UpgradeActivity.
 */
package com.alrarel.browser.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.R;
import com.alrarel.browser.api.waitlist.AddToWaitlistRequest;
import com.alrarel.browser.constants.APIExceptions;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.WaitlistDialog;
import com.alrarel.browser.events.AppVersionTooLowEvent;
import com.alrarel.browser.exceptions.UnsupportedCountry;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.UIHelper;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;
import com.alrarel.browser.utilities.ToastMessage;

import java.lang.ref.WeakReference;

import org.chromium.net.NetworkChangeNotifier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JoinWaitlistActivity extends BaseAlraRelActivity {

    /**
     * Bare country code from LocaleHelper, or empty when the country is unsupported. It is an
     * instance field set in onCreate before any listener reads it.
     */
    private String COUNTRY_CODE;
    /**
     * Alpha values for the button background: 255 when idle and 180 while a request is pending.
     */
    private static final int FULLY_OPAQUE = 255;
    private static final int SEMI_TRANSPARENT = 180;
    /**
     * Prefix kept in the phone field. For code "91" it is "(91) ", five characters.
     */
    private String COUNTRY_CODE_VIEW;
    EditText phoneNumberView;
    EditText emailView;
    Button joinWaitlistButton;
    ImageView phoneNumberInfo;
    ImageView emailInfo;
    ProgressBar spinner;
    /**
     * All three dialogs are built once in setUpDialogs and reused on every show. They are null
     * until onCreate reaches that call.
     */
    private WaitlistDialog addedToWaitlistDialog;
    private WaitlistDialog emailInfoDialog;
    private WaitlistDialog phoneNumberInfoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. Without the pairing, EventBus would keep
        // referencing and delivering events to a destroyed activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_join_waitlist);
        findViews();
        // The window pans instead of resizing when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must run before setUpEnterPhoneNumber, because the prefill and the text watcher both
        // read COUNTRY_CODE_VIEW.
        COUNTRY_CODE = getCountryCode();
        COUNTRY_CODE_VIEW = "(" + COUNTRY_CODE + ") ";
        setUpEnterPhoneNumber();
        setUpEnterEmail();
        setUpPhoneNumberInfo();
        setUpEmailInfo();
        setUpDialogs();
        joinWaitlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToWaitlist(v);
            }
        });
        // Logs the view, using the current time in milliseconds as the value.
        CounterClient.count(TrackingStrings.JOIN_WAITLIST.value(), TrackingStrings.VIEW.value(),
                String.valueOf(System.currentTimeMillis()));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called when an event reports that the app version is too low.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppVersionTooLowDetected(AppVersionTooLowEvent ignored) {
        showAppVersionTooLowActivity();
    }

    /**
     * NEW_TASK with CLEAR_TASK discards the existing task, so Back cannot return here. finish ends
     * this instance explicitly as well.
     */
    private void showAppVersionTooLowActivity() {
        Intent intent = new Intent(this, UpgradeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    private void findViews() {
        UIHelper.setDrawableBackground(this, R.id.waitlist_join_top, R.drawable.ic_icons_bg);
        phoneNumberView = (EditText) findViewById(R.id.waitlist_phone_number_entry);
        emailView = (EditText) findViewById(R.id.waitlist_email_entry);
        joinWaitlistButton = (Button) findViewById(R.id.join_waitlist_button);
        phoneNumberInfo = (ImageView) findViewById(R.id.phone_number_info_icon);
        emailInfo = (ImageView) findViewById(R.id.email_info_icon);
        spinner = (ProgressBar) findViewById(R.id.spinner);
    }

    private void setUpDialogs() {
        addedToWaitlistDialog = WaitlistDialog.newInstance(R.layout.dialog_added_to_waitlist);
        emailInfoDialog = WaitlistDialog.newInstance(R.layout.dialog_email_info_icon);
        phoneNumberInfoDialog = WaitlistDialog.newInstance(R.layout.dialog_phone_number_info_icon);
    }

    /**
     * An unsupported country yields an empty code. The field then shows "() " and request numbers
     * carry no code.
     */
    private String getCountryCode() {
        String countryCode = "";
        try {
            countryCode = LocaleHelper.getCountryCode(this);
        } catch (UnsupportedCountry e) {
            // do nothing
        }
        return countryCode;
    }

    /** Sets change listener for phone number entry, prohibits user from editing the
     * country code and changes text color based on if a phone number has been entered
     */
    private void setUpEnterPhoneNumber() {

        // Prefilled with the prefix and the cursor placed at the end, so typing starts after the
        // code.
        phoneNumberView.setText(COUNTRY_CODE_VIEW);

        Selection.setSelection(phoneNumberView.getText(), phoneNumberView.getText().length());
        phoneNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // Any edit tints the underline green, overriding the red tint addToWaitlist sets
                 // on invalid input.
                 phoneNumberView.getBackground().mutate().setColorFilter(ContextCompat.getColor(JoinWaitlistActivity.this,
                        R.color.mb_green), PorterDuff.Mode.SRC_ATOP);
                 // An edit that cuts into the prefix resets the whole field to the prefix,
                 // dropping the typed digits. That setText re-enters this watcher, but the new
                 // text passes the check, so the reset happens only once.
                 if (!s.toString().startsWith(COUNTRY_CODE_VIEW)) {
                     phoneNumberView.setText(COUNTRY_CODE_VIEW);
                     Selection.setSelection(phoneNumberView.getText(), phoneNumberView.getText().length());
                 }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length test runs first so substring never gets an index past the end. With
                // code "91", "(91) " or "(91)   " makes the button text gray, while "(91) 9" makes
                // it white.
                if (s.length() <= COUNTRY_CODE_VIEW.length()
                        || StringUtils.isBlank(s.toString().substring(COUNTRY_CODE_VIEW.length()))) {
                    joinWaitlistButton.setTextColor(ContextCompat.getColor(JoinWaitlistActivity.this,
                            R.color.mb_gray_dark));
                } else {
                    joinWaitlistButton.setTextColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * Changes color of underline when the user edits the email entry view.
     */
    private void setUpEnterEmail() {
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailView.getBackground().mutate().setColorFilter(ContextCompat.getColor(JoinWaitlistActivity.this,
                        R.color.mb_green), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Sets up the info icon to display an instance of the dialog box
     */
    private void setUpPhoneNumberInfo() {
        phoneNumberInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showDialog(JoinWaitlistActivity.this, phoneNumberInfoDialog);
            }
        });
    }

    private void setUpEmailInfo() {
        emailInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.showDialog(JoinWaitlistActivity.this, emailInfoDialog);
            }
        });
    }

    private String parsePhoneNumber(String inputPhoneNumber) {
        // Keeps only digits and dots. Example: "98765-43210" becomes "9876543210", and with code
        // "91" the result is "919876543210". The typed part follows the fixed code prefix, so it
        // is always prefixed, also when its own digits begin like the code.
        String phoneNumber = inputPhoneNumber.replaceAll("[^\\d.]", "");
        return COUNTRY_CODE + phoneNumber;
    }

    /**
     * Used to confirm if the email entered is a valid email address
     */
    public static boolean validEmail(CharSequence email) {
        // Null counts as invalid. Otherwise the whole text must match the platform EMAIL_ADDRESS
        // pattern.
        return !(email == null) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void showLoadingState() {
        // Disabling the button prevents a second request while one is pending.
        joinWaitlistButton.setEnabled(false);
        joinWaitlistButton.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.mb_gray_dark),
                PorterDuff.Mode.SRC_ATOP);
        joinWaitlistButton.getBackground().mutate().setAlpha(SEMI_TRANSPARENT);
        spinner.setVisibility(View.VISIBLE);
    }

    private void hideLoadingState() {
        // Posted to the UI thread so the response callback can call it directly. It restores the
        // enabled state, clears the tint and sets alpha back to 255.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                joinWaitlistButton.setEnabled(true);
                joinWaitlistButton.getBackground().mutate().clearColorFilter();
                joinWaitlistButton.getBackground().mutate().setAlpha(FULLY_OPAQUE);
                spinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fires when 'Join Waitlist' button is pressed, handles edge cases like entering
     * nothing into the phone number field. Sends the phone number, the country and
     * the email in an add to waitlist request.
     */
    public void addToWaitlist(View v) {
        String email = emailView.getText().toString();
        // This relies on the watcher keeping the prefix in place. Text shorter than the prefix
        // would make substring throw.
        String phoneNumber = phoneNumberView.getText().toString().substring(COUNTRY_CODE_VIEW.length());

        // The typed part is rejected when blank or not longer than the prefix length. With code
        // "91" the prefix has length 5, so "98765" is rejected and "987654" passes.
        if (StringUtils.isBlank(phoneNumber) || phoneNumber.length() <= COUNTRY_CODE_VIEW.length()) {
            // If an email was also entered and is invalid, both fields turn red with a combined
            // message. Otherwise only the phone field is flagged.
            if (!StringUtils.isBlank(email) && !validEmail(email)) {
                phoneNumberView.requestFocus();
                phoneNumberView.getBackground().mutate().setColorFilter(ContextCompat.getColor(this,
                        R.color.mb_accent_red), PorterDuff.Mode.SRC_ATOP);
                emailView.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.mb_accent_red),
                        PorterDuff.Mode.SRC_ATOP);
                ToastMessage.show(JoinWaitlistActivity.this, getString(R.string.both_phone_and_email_invalid));
            } else {
                phoneNumberView.requestFocus();
                phoneNumberView.getBackground().mutate().setColorFilter(ContextCompat.getColor(this,
                        R.color.mb_accent_red), PorterDuff.Mode.SRC_ATOP);
                ToastMessage.show(JoinWaitlistActivity.this, getString(R.string.please_enter_a_valid_phone_number));
            }
        } else if (StringUtils.isBlank(email) || validEmail(email)) {
            if (!StringUtils.isBlank(email)) {
                CounterClient.count(TrackingStrings.EMAIL_PROVIDED.value(), email);
            }
            final String requestPhoneNumber = parsePhoneNumber(phoneNumber);
            final String requestCountry = LocaleHelper.getCountry();
            // The raw typed part, including any spaces or dashes, is what gets saved on success.
            // The request itself uses the digits-only number with the code.
            final String preregisterPhoneNumber = phoneNumber;
            showLoadingState();
            // The weak reference lets the pending callback avoid keeping the activity alive. Each
            // use below checks it for null.
            final WeakReference<JoinWaitlistActivity> activityRef = new WeakReference<>(this);
            ApiClient.doRequestPreRegistration(new AddToWaitlistRequest(requestCountry,
                            requestPhoneNumber, email), new JanaApiResponse.Callback() {
                @Override
                public void onResponse(JanaApiResponse response) {
                    // The loading state is cleared first, on every outcome.
                    hideLoadingState();
                    Activity activity = activityRef.get();
                    // A null response means no reply. The error then depends on whether
                    // NetworkChangeNotifier reports the device as offline.
                    if (response == null) {
                        if (!NetworkChangeNotifier.isOnline()) {
                            showErrorMessage(activityRef, R.string.check_connection_try_again);
                        } else {
                            showErrorMessage(activityRef, R.string.api_client_error);
                        }
                    } else if (!response.isSuccessful()) {
                        // Only errors with a non-blank name are mapped to APIExceptions. Unnamed
                        // errors and unmapped cases fall back to the generic error message.
                        if (response.getError() != null && !StringUtils.isBlank(response.getError().getName())) {
                            APIExceptions apiErrors = APIExceptions.fromJanaApiError(response.getError());
                            switch (apiErrors) {
                                case INVALID_PHONE_NUMBER:
                                    showErrorMessage(activityRef, R.string.invalid_phone_number);
                                    break;
                                case ALREADY_IN_QUEUE:
                                    // Changes registration status and leaves the screen only while
                                    // the activity is still reachable.
                                    if (activity != null) {
                                        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.IN_WAITLIST);
                                        RegistrationHelper.showWaitlistActivity(activity);
                                        activity.finish();
                                    }
                                    break;
                                case ALREADY_ELIGIBLE_TO_REGISTER:
                                    if (activity != null) {
                                        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.ELIGIBLE_TO_REGISTER);
                                        finish();
                                    }
                                    break;
                                case PHONE_NUMBER_ALREADY_REGISTERED:
                                    if (activity != null) {
                                        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.ELIGIBLE_TO_REGISTER);
                                        finish();
                                    }
                                    break;
                                default:
                                    showErrorMessage(activityRef, R.string.api_client_error);
                                    break;
                            }
                        } else {
                            showErrorMessage(activityRef, R.string.api_client_error);
                        }
                    } else {
                        // A successful response is cast to AddToWaitlistResponse. The position is
                        // stored before the dialog appears, and that dialog's click handler leads
                        // to the waitlist screen.
                        AddToWaitlistRequest.AddToWaitlistResponse waitlistResponse =
                                (AddToWaitlistRequest.AddToWaitlistResponse) response;
                        SharedPrefs.putString("waitlist_phone_number", preregisterPhoneNumber);
                        CounterClient.count(TrackingStrings.ADDED_TO_WAITLIST);
                        savePosition(waitlistResponse.getPositionInLine(), waitlistResponse.getNumBehind());
                        DialogManager.showDialog(JoinWaitlistActivity.this, addedToWaitlistDialog);

                    }
                }
            });
        } else {
                ToastMessage.show(JoinWaitlistActivity.this, getString(R.string.check_email_address));
            }
    }

    /**
     * The position in line arrives as numAhead and is stored under "waitlist_num_ahead".
     */
    private void savePosition(int numAhead, int numBehind) {
        SharedPrefs.putInt("waitlist_num_behind", numBehind);
        SharedPrefs.putInt("waitlist_num_ahead", numAhead);
    }

    /**
     * Shows an error message on UI thread.
     */
    private void showErrorMessage(final WeakReference<JoinWaitlistActivity> activityRef,
                                  final int textId) {
        // The reference is checked twice, before posting and again when the runnable runs, because
        // the activity may be gone in between.
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = activityRef.get();
                    if (activity != null) {
                        Toast.makeText(activity, activity.getString(textId), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Dismisses the added to waitlist dialog, marks the user as being in the
     * waitlist and shows the waitlist screen.
     */
    public void addedToWaitlistDialogClick(View v) {
        // The null check covers a click arriving before setUpDialogs ran. The status is set to
        // IN_WAITLIST before the waitlist screen opens.
        if (addedToWaitlistDialog != null) {
            addedToWaitlistDialog.dismiss();
        }
        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.IN_WAITLIST);
        RegistrationHelper.showWaitlistActivity(this);
        finish();
    }

    /**
     * Clicking info button will dismiss dialog box.
     */
    public void phoneInfoButtonClick(View v) {
        if (phoneNumberInfoDialog != null) {
            phoneNumberInfoDialog.dismiss();
        }
    }

    public void emailInfoButtonClick(View v) {
        if (emailInfoDialog != null) {
            emailInfoDialog.dismiss();
        }
    }
}
