/*
 * Shows a profile form for name, email, gender, birth date and interest chips, prefilled from
 * UserProfileManager, and sends the edited values back to that manager on save. onCreate wires the
 * inputs, and the gender and date dialogs report back through the two listener methods this
 * activity implements. Every edit path calls enableSubmitButton. The chosen gender, birth date and
 * interest names live in fields that onSaveClicked reads to build a UserProfile. A loading overlay
 * replaces the button until the success or failure callback restores it or closes the activity,
 * and usage events are counted through CounterClient along the way.
 */
package com.alrarel.browser.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvonix.apiclient.util.Clock;
import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.FlowLayout;
import com.alrarel.browser.customviews.FlowLayoutItem;
import com.alrarel.browser.dialogs.GenderSelectDialog;
import com.alrarel.browser.dialogs.AlraRelDatePickerDialog;
import com.alrarel.browser.helpers.InterestsContentHelper;
import com.alrarel.browser.managers.UserProfileManager;
import com.alrarel.browser.models.Interest;
import com.alrarel.browser.models.user_profile.Gender;
import com.alrarel.browser.models.user_profile.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.chromium.base.ContextUtils;

public class AlraRelDemoDataActivity extends AppCompatActivity implements
        GenderSelectDialog.GenderSelectionListener, AlraRelDatePickerDialog.DatePickerFragmentListener {
    private static final String TAG = AlraRelDemoDataActivity.class.getSimpleName();

    /**
     * Anchor for the success and failure snackbars shown after a save attempt.
     */
    ViewGroup snackbarCoordinatorView;
    private FlowLayout interestsFlowLayout;
    /**
     * Clicks on this view, not on the gender spinner, open the gender dialog; the spinner only
     * displays the current value through its one-entry adapter.
     */
    private View genderInputTouchInterceptor;
    private Spinner genderInput;
    private Spinner birthdayInput;
    /**
     * Same role as the gender interceptor, but opens the birth date picker.
     */
    private View birthdayInputTouchInterceptor;
    private Button submitButton;
    private EditText nameInput;
    private EditText emailInput;
    private GenderSpinnerAdapter genderSpinnerAdapter;
    private BirthdaySpinnerAdapter birthdaySpinnerAdapter;
    private View loadingOverlay;

    /**
     * Rebuilt from scratch by populateInterests; it holds the chip views handed to the FlowLayout.
     */
    private List<FlowLayoutItem> interestFlowLayoutViews = new ArrayList<>();
    /**
     * Holds Interest.getName values, not display strings, and is the collection passed to
     * UserProfileManager on save; being a set, toggling a chip on twice cannot add a name twice.
     */
    private Set<String> currentlySelectedInterestNames = new HashSet<>();
    /**
     * Created lazily by showDatePicker and then reused, so it is still null while onCreate runs.
     */
    private AlraRelDatePickerDialog datePickerDialog = null;
    /**
     * -1 (or 0) means no birth date; the adapter then shows the placeholder.
     */
    private long selectedBirthDate = -1;
    private Gender selectedGender = Gender.NOT_SPECIFIED;
    /**
     * Set at the end of onCreate; onSaveClicked reports the elapsed time with the save event, e.g.
     * created at 10000 ms and saved at 25000 ms sends "15000".
     */
    private long activityCreatedTime = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews, and whichever layout is chosen must define
        // every id findViews looks up, since the later init steps call methods on those views
        // without null checks.
        setContentView(getContentView());
        findViews();
        populateInterests();
        initActionBar();
        initDatePicker();
        initGenderPicker();
        initTextFields();
        initSaveButton();

        // Taken after all setup, so the save timing excludes the time spent building the form.
        activityCreatedTime = Clock.getInstance().getTime();
    }

    /**
     * Variant 2 selects the full layout; any other variant value falls through to the condensed
     * one.
     */
    private int getContentView() {
        switch (UserProfileManager.getDemoDataExperimentVariant()) {
            case 2:
                return R.layout.activity_alrarel_demo_data;
            default:
                return R.layout.activity_alrarel_demo_data_condensed;
        }
    }

    private void findViews() {
        submitButton = (Button) findViewById(R.id.activity_alrarel_demo_data_submit);
        nameInput = (EditText) findViewById(R.id.activity_alrarel_demo_data_name);
        genderInput = (Spinner) findViewById(R.id.activity_alrarel_demo_data_gender);
        emailInput = (EditText) findViewById(R.id.activity_alrarel_demo_data_email);
        birthdayInput = (Spinner) findViewById(R.id.activity_alrarel_demo_data_age);
        interestsFlowLayout = (FlowLayout) findViewById(R.id.activity_alrarel_demo_data_interests);
        genderInputTouchInterceptor = findViewById(R.id.activity_alrarel_demo_data_gender_touch_intercept);
        birthdayInputTouchInterceptor = findViewById(R.id.activity_alrarel_demo_data_age_touch_intercept);
        loadingOverlay = findViewById(R.id.activity_alrarel_demo_data_loading_overlay);
        snackbarCoordinatorView = (ViewGroup) findViewById(R.id.activity_alrarel_demo_data_coordindator);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns to the parent activity declared for this screen rather than just
                // finishing.
                NavUtils.navigateUpFromSameTask(this);

                result = true;

                break;
            default:
                result = super.onOptionsItemSelected(item);

                break;
        }

        return result;
    }

    private void initTextFields() {
        // Prefilling happens before the watchers are attached, so these programmatic setText calls
        // neither count as edits nor enable the submit button.
        nameInput.setText(UserProfileManager.getName());
        emailInput.setText(UserProfileManager.getEmail());

        nameInput.addTextChangedListener(makeTextWatcherForField(TrackingStrings.NAME));
        emailInput.addTextChangedListener(makeTextWatcherForField(TrackingStrings.EMAIL));

        // Shared by both text fields. When one gains focus while the button is already enabled,
        // the button becomes "Done" and only hides the keyboard; any other focus change restores
        // "Save". While the button is still disabled, focusing a field leaves the label alone, and
        // the text watcher switches it to "Done" on the first edit instead.
        final OnFocusChangeListener textSelectionListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean focussed) {
                if (focussed && submitButton.isEnabled()
                        && (view == nameInput || view == emailInput)) {
                    submitButton.setText(R.string.done);

                    submitButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissKeyboard();
                        }
                    });
                } else {
                    // set the submit button back to "Save";
                    submitButton.setText(R.string.save);

                    submitButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onSaveClicked();
                        }
                    });
                }
            }
        };

        nameInput.setOnFocusChangeListener(textSelectionListener);
        emailInput.setOnFocusChangeListener(textSelectionListener);
    }

    /**
     * Each change produces a CLICK event before it and a COMPLETE event after it, both tagged with
     * the given field key, so a single keystroke records two events.
     */
    private TextWatcher makeTextWatcherForField(final TrackingStrings key) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                CounterClient.count(TrackingStrings.DEMO_DATA, key, TrackingStrings.CLICK);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Acts only on the first edit while the button is disabled; once the button is
                // enabled, the focus listener and dismissKeyboard manage its label and action.
                if (!submitButton.isEnabled()) {
                    enableSubmitButton();
                    submitButton.setText(R.string.done);

                    submitButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissKeyboard();
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CounterClient.count(TrackingStrings.DEMO_DATA, key, TrackingStrings.COMPLETE);
            }
        };
    }

    /**
     * Clearing both collections first lets this method rebuild the chips without duplicates. The
     * selection is seeded from the saved interest names, and each chip starts selected when its
     * name is in that set.
     */
    private void populateInterests() {
        interestFlowLayoutViews.clear();
        currentlySelectedInterestNames.clear();
        currentlySelectedInterestNames.addAll(InterestsContentHelper.getUserSelectedInterestNames());

        for (final Interest category : Interest.getAllInterestsForView(this)) {
            final FlowLayoutItem categoryItemView = createFlowLayoutItemForCategory(category);
            categoryItemView.setSelected(currentlySelectedInterestNames.contains(category.getName()));
            interestFlowLayoutViews.add(categoryItemView);
        }

        interestsFlowLayout.setChildViews(interestFlowLayoutViews);
    }

    private FlowLayoutItem createFlowLayoutItemForCategory(final Interest category) {
        // Inflated without a parent because the chips are attached later through setChildViews on
        // the FlowLayout.
        final FlowLayoutItem item =
                (FlowLayoutItem)getLayoutInflater().inflate(R.layout.news_feed_category_item, null);

        TextView categoryTitle = (TextView) item.findViewById(R.id.category_name);
        categoryTitle.setText(category.getViewString(this));

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view state is flipped first and its new value is then reported, so the saved
                // name set always follows what the chip shows.
                item.setSelected(!item.isSelected());

                onInterestSelectionToggled(category, item.isSelected());
            }
        });

        return item;
    }

    /**
     * Deselecting also enables the submit button, since removing an interest is a change worth
     * saving.
     */
    private void onInterestSelectionToggled(Interest interest, boolean selected) {
        if (selected) {
            currentlySelectedInterestNames.add(interest.getName());
        } else {
            currentlySelectedInterestNames.remove(interest.getName());
        }

        CounterClient.count(TrackingStrings.DEMO_DATA, TrackingStrings.FAVOURITE_CATEGORIES,
                TrackingStrings.CLICK);

        enableSubmitButton();
    }

    private void enableSubmitButton() {
        submitButton.setEnabled(true);
    }

    private void initDatePicker() {
        // get the current birthday from the UserProfileManager.
        selectedBirthDate = UserProfileManager.getDateOfBirth();

        // Initialize the adapter.
        birthdaySpinnerAdapter = new BirthdaySpinnerAdapter(this);
        birthdayInput.setAdapter(birthdaySpinnerAdapter);
        birthdayInput.setPromptId(R.string.birthdate);

        // Set the initial value of the spinner.
        birthdaySpinnerAdapter.setBirthday(selectedBirthDate);

        // A tap first records a DOB click and then opens the picker dialog.
        birthdayInputTouchInterceptor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CounterClient.count(TrackingStrings.DEMO_DATA, TrackingStrings.DOB, TrackingStrings.CLICK);
                showDatePicker();
            }
        });

        // set the initial date on the date picker dialog if it already exists.
        if( selectedBirthDate != 0 && selectedBirthDate != -1 && null != datePickerDialog ){
            // Because initDatePicker runs only from onCreate, before the dialog is created, this
            // branch does not run in that path; showDatePicker passes the date when the dialog is
            // first shown.
            datePickerDialog.setDate(selectedBirthDate);
        }
    }

    private void initGenderPicker() {
        // get the current gender from the UserProfileManager.
        selectedGender = UserProfileManager.getGender();

        // Initialize the adapter.
        genderSpinnerAdapter = new GenderSpinnerAdapter(this);
        genderInput.setAdapter(genderSpinnerAdapter);
        genderInput.setPromptId(R.string.gender);

        // Set the initial value of the gender picker.
        genderSpinnerAdapter.setGender(selectedGender);

        genderInputTouchInterceptor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CounterClient.count(TrackingStrings.DEMO_DATA, TrackingStrings.GENDER, TrackingStrings.CLICK);
                showGenderPicker();
            }
        });
    }

    /**
     * A new dialog is created on every tap, seeded with the current gender; the choice comes back
     * through onGenderSelected.
     */
    private void showGenderPicker() {
        // initialize the dialog with the current selected gender.
        final GenderSelectDialog dialog = GenderSelectDialog.newInstance(selectedGender);
        dialog.show(getSupportFragmentManager(), "gender_picker");
    }

    // implements GenderSelectionListener
    @Override
    public void onGenderSelected(Gender gender) {
        // Updating both the field and the adapter keeps the value that will be saved in step with
        // the label the spinner shows.
        selectedGender = gender;
        genderSpinnerAdapter.setGender(gender);

        CounterClient.count(TrackingStrings.DEMO_DATA, TrackingStrings.GENDER, TrackingStrings.COMPLETE);
        enableSubmitButton();
    }

    /**
     * One dialog instance is reused. The isAdded check stops a second show, for example on a
     * double tap, while it is already attached. Both the initial date and setDate receive
     * selectedBirthDate, which is -1 or 0 when no date has been chosen yet.
     */
    private void showDatePicker(){
        if(null == datePickerDialog) {
            datePickerDialog = AlraRelDatePickerDialog.newInstance(selectedBirthDate);
        }

        if( !datePickerDialog.isAdded() ) {
            AlraRelDatePickerDialog.setInitialDate(datePickerDialog, selectedBirthDate);
            datePickerDialog.show(getSupportFragmentManager(), "datePicker");
            datePickerDialog.setDate(selectedBirthDate);
        }
    }

    // implements DatePickerFragmentListener
    @Override
    public void onDateSet (int year, int month, int day){
        // Calendar.getInstance starts at the current time in the default zone, and set changes
        // only the year, month and day. The month is Calendar's zero-based month, so
        // onDateSet(1990, 0, 15) called at 14:30 stores 15 January 1990 14:30 local time in
        // milliseconds.
        Calendar c = Calendar.getInstance();
        c.set(year,month,day);
        selectedBirthDate = c.getTimeInMillis();
        birthdaySpinnerAdapter.setBirthday(selectedBirthDate);

        enableSubmitButton();

        CounterClient.count(TrackingStrings.DEMO_DATA, TrackingStrings.DOB, TrackingStrings.COMPLETE);
    }

    private void initSaveButton() {
        // This is the button's initial action; the focus listener, the text watcher and
        // dismissKeyboard later swap it between save and keyboard dismissal.
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });
    }

    private void dismissKeyboard() {
        // The email field's window token hides the keyboard for either text field, since both
        // share the activity window. Only when the service is available does the button go back to
        // "Save".
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hide soft keyboard
        if (null != imm) {
            imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);

            submitButton.setText(R.string.save);

            submitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSaveClicked();
                }
            });
        }
    }

    private void onSaveClicked() {
        // The button is disabled and hidden before the overlay appears, so it cannot start a
        // second save while an update is in flight.
        submitButton.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);

        CounterClient.count(TrackingStrings.DEMO_DATA.value(),
                TrackingStrings.SAVE.value(),
                TrackingStrings.CLICK.value(),
                String.valueOf(Clock.getInstance().getTime() - activityCreatedTime));

        // Null text falls back to an empty string, so the builder always receives a non-null name
        // and email.
        Editable name = nameInput.getText();
        Editable email = emailInput.getText();

        UserProfile userProfile = new UserProfile.Builder()
                .setName(name != null ? name.toString() : "")
                .setEmail(email != null ? email.toString() : "")
                .setDateOfBirth(selectedBirthDate)
                .setGender(selectedGender)
                .build();

        // The live interest set is passed along with two callbacks; UserProfileManager runs one of
        // them to report success or failure.
        UserProfileManager.updateProfileData(userProfile, currentlySelectedInterestNames,
                new Runnable() {
                    @Override
                    public void run() {
                        onSubmitSuccess();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        onSubmitFailed();
                    }
                });
    }

    /**
     * With a complete profile, the activity sets the flag for the completion dialog and finishes,
     * leaving the overlay up. Otherwise the button reappears but stays disabled until the next
     * edit re-enables it.
     */
    private void onSubmitSuccess() {
        if (UserProfileManager.hasCompleteProfile()) {
            UserProfileManager.setShouldShowProfileCompleteDialog(true);
            finish();
        } else {
            hideLoadingState();

            Snackbar updateSuccessfulSnackbar = Snackbar.make(snackbarCoordinatorView, R.string.profile_saved, Snackbar.LENGTH_LONG);

            updateSuccessfulSnackbar.show();
        }
    }

    /**
     * Unlike success, failure re-enables the button so the user can retry right away.
     */
    private void onSubmitFailed() {
        hideLoadingState();

        Snackbar updateFailedSnackbar = Snackbar.make(snackbarCoordinatorView, R.string.failed_to_save_profile, Snackbar.LENGTH_LONG);

        updateFailedSnackbar.show();

        enableSubmitButton();
    }

    /**
     * Changes visibility only; each caller decides whether the button should also be enabled.
     */
    private void hideLoadingState() {
        submitButton.setVisibility(View.VISIBLE);
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Always holds exactly one entry: either the label of the current gender or the placeholder.
     * The stored gender lets getView mute the placeholder's color.
     */
    private static class GenderSpinnerAdapter extends ArrayAdapter<String> {
        private Gender gender;

        public GenderSpinnerAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item);

            this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        public void setGender(Gender gender) {
            // Clearing before adding keeps the adapter at a single entry however often it is
            // called.
            clear();

            this.gender = gender;
            if (gender == Gender.NOT_SPECIFIED) {
                this.add(getContext().getString(R.string.gender));
            } else {
                this.add(getContext().getString(gender.getGenderRes()));
            }
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup
                parent) {
            // Only the collapsed spinner view is recolored; drop-down rows come from
            // getDropDownView, which is not overridden. The cast holds because
            // simple_spinner_item's root is a TextView.
            final View view = super.getView(position, convertView, parent);

            final TextView label = (TextView) view;
            if (gender == Gender.NOT_SPECIFIED) {
                //show it in a seperate/muted color
                label.setTextColor(ContextCompat.getColor(ContextUtils.getApplicationContext(),
                        R.color.mb_gray_medium));
            } else {
                label.setTextColor(ContextCompat.getColor(ContextUtils.getApplicationContext(), R.color
                        .mb_text));
            }

            return view;
        }
    }

    /**
     * Works like the gender adapter: a single entry holding either the formatted birth date or the
     * placeholder, with the stored value deciding the text color.
     */
    private static class BirthdaySpinnerAdapter extends ArrayAdapter<String> {
        private long birthday;

        public BirthdaySpinnerAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item);

            this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        public void setBirthday(long birthday) {
            clear();

            this.birthday = birthday;
            // Dates other than 0 or -1, including those before 1970, are formatted with the
            // default locale's date style. A value of 0 or -1 shows the placeholder instead.
            if (birthday != 0 && birthday != -1) {
                this.add(SimpleDateFormat.getDateInstance().format(new Date(birthday)));
            } else {
                this.add(getContext().getString(R.string.birthdate));
            }
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup
                parent) {
            // As in the gender adapter, only the collapsed view is recolored, and the cast relies
            // on simple_spinner_item being a TextView.
            final View view = super.getView(position, convertView, parent);

            final TextView label = (TextView) view;
            // This must match the test in setBirthday so that the placeholder is the only
            // entry drawn muted.
            if (birthday == 0 || birthday == -1) {
                //show it in a seperate/muted color
                label.setTextColor(ContextCompat.getColor(ContextUtils.getApplicationContext(),
                        R.color.mb_gray_medium));
            } else {
                label.setTextColor(ContextCompat.getColor(ContextUtils.getApplicationContext(), R.color
                        .mb_text));
            }

            return view;
        }
    }
}
