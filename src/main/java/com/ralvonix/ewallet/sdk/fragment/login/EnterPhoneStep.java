/*
 * Login step where the user types a phone number beside a country code prefix. The base class
 * drives the flow: bindViews finds the views, then setupViews wires the clear button, text
 * watcher, enter action and country picker, then refreshViews runs. validateInput shows the clear
 * button and enables the activity's next button whenever the input is non-blank, but only while
 * this step is the current one. The country code comes from LocaleHelper and is read again in
 * onResume, so a country chosen in the picker activity appears on return. getFullPhoneNumber joins
 * that code with the typed text.
 */
package com.ralvonix.ewallet.sdk.fragment.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.constant.UiEvent;
import com.ralvonix.ewallet.sdk.helper.Counter;
import com.ralvonix.ewallet.sdk.helper.InputHelper;
import com.ralvonix.ewallet.sdk.helper.LocaleHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;
import com.ralvonix.ewallet.sdk.view.LoginEditText;

import java.util.Locale;

public class EnterPhoneStep extends BaseLoginStep {
    private static final String TAG = EnterPhoneStep.class.getSimpleName();

    protected LoginEditText phoneInput;
    protected TextView countryCodeView;
    private TextView noFlagText;
    private ImageView clearButton;
    private ImageView flagView;
    private View countryPickerView;
    private View downArrow;
    /**
     * Number pushed in by setPhoneNumber, possibly before the views exist; setupInputs copies it
     * into the field once they are bound.
     */
    private String phoneNumber = null;
    /**
     * Default description under the headline; setDescriptionResId can replace it, and any negative
     * value makes the base getDescriptionText return null, which hides the description.
     */
    int descriptionResId = R.string.confirm_youre_real;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void validateInput() {
        // Skipped when another step is current, so a page that is not showing cannot toggle the
        // activity's shared next button.
        if(canHandleStep()) {
            String phone = getTextOrEmpty(phoneInput);
            boolean gotText = !FormatUtil.isBlank(phone);
            setClearVisible(gotText);
            setProgressVisible(gotText);
        }
    }

    @Override
    public void bindViews(View rootView) {
        this.phoneInput = (LoginEditText) rootView.findViewById(R.id.login_phone_number_input);
        this.clearButton = (ImageView) rootView.findViewById(R.id.login_phone_number_clear);
        this.countryCodeView = (TextView) rootView.findViewById(R.id.login_phone_number_country_code);
        this.flagView = (ImageView) rootView.findViewById(R.id.country_flag);
        this.countryPickerView = rootView.findViewById(R.id.country_picker);
        this.noFlagText = (TextView) rootView.findViewById(R.id.no_flag_text);
        this.downArrow = rootView.findViewById(R.id.down_arrow_icon);
    }

    @Override public void setupViews() {
        setupClearButton();
        setupInputs();
        setupCountryPicker();
        // When no country is stored yet, the default country is saved and the choice is counted as
        // a UI event. This runs after setupCountryPicker, and onResume later calls
        // refreshCountryCode again.
        Context ctx = getContext();
        if (FormatUtil.isBlank(LocaleHelper.getCountry(ctx))) {
            Counter.count(ctx, UiEvent.COUNTRY_PICKER,
                    UiEvent.DEFAULT_COUNTRY_CHOSEN);
            LocaleHelper.setCountry(ctx, LocaleHelper.getDefaultCountry());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen height in dp, e.g. 1920 px at density 3.0 gives 640 dp, so the window resizes
        // around the keyboard; below 500 dp it pans instead.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float heightDp = displayMetrics.heightPixels / displayMetrics.density;
        // STATE_VISIBLE is OR-ed into the adjust mode so the soft keyboard opens when the step
        // resumes.
        getActivity().getWindow().setSoftInputMode(
                (heightDp >= 500 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE :
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );

        // The same resize-or-pan choice is also passed to InputHelper for the phone input itself.
        InputHelper.setSoftInputMode(phoneInput,
                heightDp >= 500 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE :
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Read the country again on every resume so a choice made in the picker activity shows in
        // the prefix and flag.
        refreshCountryCode();
    }

    @Override
    public int getTitleResId() {
        return R.string.whats_your_number;
    }

    public void setDescriptionResId(int resId){
        this.descriptionResId = resId;
    }

    @Override public int getDescriptionResId() {
        return descriptionResId;
    }

    @Override public int getLayoutResId() {
        return R.layout.ewallet_fragment_enter_phone_number;
    }

    public int getSubmitButtonText() {
        return R.string.verify_number;
    }

    @Override public Step getStep() {
        return Step.ENTER_NUMBER;
    }

    /**
     * Package-private so ClearClickListener can hide the button after it empties the field.
     */
    void setClearVisible(boolean visible) {
        clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupClearButton() {
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new ClearClickListener(this));
    }

    /**
     * Safe to call before bindViews; the number is then only stored, and setupInputs writes it
     * into the field later.
     */
    public void setPhoneNumber(String number) {
        this.phoneNumber = number;
        if(this.phoneInput != null) {
            this.phoneInput.setText(phoneNumber);
        }
    }

    private void setupInputs() {
        applyBottomPadding(phoneInput);
        setEnterActionListener(phoneInput);
        watchText(phoneInput);
        // With no preset number, the field is enabled only if a country code is known. A preset
        // number is written into the field instead, and the text watcher added just above sees
        // that change.
        if(FormatUtil.isBlank(phoneNumber))
            updateInputEnabled();
        else {
            this.phoneInput.setText(phoneNumber);
        }
    }

    /**
     * @return the full phone number, i.e. the result of concatenating the
     * "country code" field with the actual user input, or null if the input
     * view is not bound yet
     */
    public String getFullPhoneNumber() {
        String fullNumber;
        // Returns null before bindViews has run. Otherwise the country code and the typed text are
        // concatenated, e.g. "44" and "7700 900123", and the result is passed through
        // FormatUtil.takeDigits.
        if (phoneInput == null) {
            fullNumber = null;
        } else {
            String phonePart = getTextOrEmpty(phoneInput);
            fullNumber = FormatUtil.takeDigits(
                    LocaleHelper.getCountryCode(getContext()) + phonePart);
        }
        return fullNumber;
    }

    /**
     * Set up the country code region of the UI.
     */
    private void setupCountryPicker() {
        // Once the session has a country set, the picker no longer responds and its down arrow is
        // hidden; otherwise a tap opens the picker activity.
        boolean isCountrySet = SessionHelper.isCountrySet(getContext());
        if(!isCountrySet) {
            countryPickerView.setOnClickListener(new CountryPickerClickListener(this));
            downArrow.setVisibility(View.VISIBLE);
        } else {
            countryPickerView.setOnClickListener(null);
            downArrow.setVisibility(View.GONE);
        }

        refreshCountryCode();
        // Runs after setupInputs, so the clear and next buttons already reflect a preset number
        // written into the field.
        validateInput();
    }

    /**
     * Sync the country code region of the UI with the current country.
     */
    private void refreshCountryCode() {
        Context context = getContext();
        String countryCode = LocaleHelper.getCountryCode(context);
        // The label is the code with a leading plus, e.g. "44" is shown as "+44".
        countryCodeView.setText(String.format(Locale.ENGLISH, "+%s", countryCode));
        countryCodeView.setVisibility(View.VISIBLE);
        // Measuring with UNSPECIFIED gives the label's natural width immediately, before any
        // layout pass, so the padding below can use it.
        countryCodeView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);

        // Left padding is the measured label width plus the margin dimension, e.g. 90 px + 16 px =
        // 106 px, so the typed text starts that far in from the left edge.
        phoneInput.setPadding(countryCodeView.getMeasuredWidth()
                        + Math.round(getResources().getDimension(R.dimen.enter_number_country_code_margin)),
                phoneInput.getPaddingTop(),
                phoneInput.getPaddingRight(),
                phoneInput.getPaddingBottom());

        // Only enables the field. A blank code leaves the current state unchanged, which
        // updateInputEnabled may have set to disabled.
        if (!FormatUtil.isBlank(countryCode)) {
            phoneInput.setEnabled(true);
        }

        // When there is no flag drawable, the stored country value is shown as text in place of
        // the flag.
        Drawable flagDrawable = LocaleHelper.getCurrentFlag(context);
        if(flagDrawable != null) {
            flagView.setImageDrawable(flagDrawable);
            flagView.setVisibility(View.VISIBLE);
            noFlagText.setVisibility(View.GONE);
        } else {
            flagView.setVisibility(View.GONE);
            noFlagText.setText(LocaleHelper.getCountry(context));
            noFlagText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enable or disable input for the phone number field, based on whether a
     * country code is known yet.
     */
    private void updateInputEnabled() {
        if (FormatUtil.isBlank(LocaleHelper.getCountryCode(getContext()))) {
            phoneInput.setEnabled(false);
        } else {
            phoneInput.setEnabled(true);
        }
    }
}
