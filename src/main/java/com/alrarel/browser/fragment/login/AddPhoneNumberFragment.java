/*
 * Runs the phone-number entry step of a multi-step login: it shows the stored country's dialing
 * prefix and flag beside an input field, reformats what the user types for display, and returns
 * the full number as digits through getPhoneNumber. The base class inflates the layout and calls
 * findViews, then initViews, and its text watcher sends each edit to validateInputs and
 * postValidateInputs. A global-layout listener decides from the visible window height whether the
 * soft keyboard is open and shows or hides the activity's Next button to match. onResume re-reads
 * the country and starts with the keyboard and button hidden.
 */
package com.alrarel.browser.fragment.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrarel.browser.R;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.exceptions.UnsupportedCountry;
import com.alrarel.browser.helpers.CountryFlagHelper;
import com.alrarel.browser.helpers.ShowKeyboardHelper;
import com.alrarel.browser.utilities.LocaleHelper;
import com.alrarel.browser.utilities.StringUtils;

import java.util.Locale;

import org.chromium.chrome.browser.autofill.PhoneNumberUtil;

public class AddPhoneNumberFragment extends BaseLoginActivityFragment {

    protected TextView countryCode;
    protected EditText phoneNumberInput;
    private ImageView clearTextButton;
    private TextView noFlagText;
    private ImageView countryFlag;
    /**
     * Set through prepopulateNumber before the view is built; setUpPhoneNumberEntry copies it into
     * the input only when it is not blank.
     */
    private String prepopulateNumber = null;

    /**
     * True only while postValidateInputs rewrites the text, so the watcher callbacks fired by that
     * rewrite do not start another rewrite.
     */
    private boolean phoneNumberSelfChange;
    /**
     * Kept so onDestroyView can unregister it, and non-null means a listener is already registered
     * for the current view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public void prepopulateNumber(String prepopulateNumber) {
        this.prepopulateNumber = prepopulateNumber;
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.ENTER_NUMBER;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_add_number;
    }

    @Override
    public void validateInputs() {
        // Any non-blank text counts as valid, and the clear button and the Next button are toggled
        // together from that one result.
        if (isCurrentFragment()) {
            String phoneNum = getInputText(phoneNumberInput);

            boolean validInput = !StringUtils.isBlank(phoneNum);

            updateClearButton(validInput);
            enableNextButton(validInput);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void postValidateInputs(Editable s) {
        // Replacing the Editable fires the text watcher again, which calls this method; the flag
        // check stops that nested call from formatting the text a second time.
        if (!phoneNumberSelfChange && isCurrentFragment() && (s != null && s.length() > 0)) {

            String countryPrefix = countryCode.getText().toString();
            // With prefix "+1" and typed text "5551234", the whole string "+15551234" is
            // formatted. The first two characters of the result are then skipped, so the field
            // holds only the part after the prefix. This relies on the formatted string starting
            // with the same prefix characters.
            String newPhoneNumber = countryPrefix + s.toString();
            String formatForDisplay = PhoneNumberUtil.formatForDisplay(newPhoneNumber, null);

            phoneNumberSelfChange = true;
            s.replace(0, s.length(), formatForDisplay, countryPrefix.length(), formatForDisplay.length());
            phoneNumberSelfChange = false;
        }
    }

    @Override
    public void findViews(View root) {
        phoneNumberInput = (EditText) root.findViewById(R.id.login_phone_number_input);
        clearTextButton = (ImageView) root.findViewById(R.id.login_phone_number_clear);
        countryCode = (TextView) root.findViewById(R.id.login_phone_number_country_code);
        countryFlag = (ImageView) root.findViewById(R.id.country_flag);
        noFlagText = (TextView) root.findViewById(R.id.no_flag_text);

        // The listener captures this root view, so it is registered when a new view is bound.
        initKeyboardListener(root);
    }

    @Override
    public void updateStrings() {
    }

    @Override
    public void initViews() {
        setUpClearButton();
        setUpPhoneNumberEntry();
        initCountryCodeInput();
        // When no country is stored, the default locale's country is saved and a counter event is
        // recorded. onResume then refreshes the prefix and flag from it.
        if (StringUtils.isBlank(LocaleHelper.getCountry())) {
            CounterClient.countExact(TrackingStrings.EWALLET,
                                     TrackingStrings.COUNTRY_PICKER,
                                     TrackingStrings.DEFAULT_COUNTRY_CHOSEN);

            LocaleHelper.setCountry(LocaleHelper.getDefaultLocale().getCountry());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored country may differ from when the view was built, so the prefix, padding and
        // flag are recomputed. The Next button stays hidden until the layout listener detects the
        // keyboard.
        updateCountryCodeInput();
        hideSoftKeyboard();
        hideButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The listener is registered at most once per view and removed in onDestroyView, so a
     * recreated view registers it again when findViews runs.
     */
    private void initKeyboardListener(final View contentView) {
        final int MIN_KEYBOARD_HEIGHT_RATIO = 300;

        if (contentView != null && layoutListener == null) {
            layoutListener = () -> {
                if (isCurrentFragment()) {
                    Rect r = new Rect();
                    contentView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = contentView.getRootView().getHeight();
                    // The root view height minus the visible frame height is the space covered by
                    // the keyboard. For example, 1920 - 1100 = 820 pixels, which is above 300, so
                    // the button is shown.
                    int heightDiff = screenHeight - (r.bottom - r.top);

                    if (heightDiff > MIN_KEYBOARD_HEIGHT_RATIO) {
                        showButton();
                    } else {
                        hideButton();
                    }
                }
            };
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public int getButtonResource() {
        return R.string.verify_number;
    }

    private void updateClearButton(boolean update) {
        clearTextButton.setVisibility(update ? View.VISIBLE : View.GONE);
    }

    private void setUpClearButton() {
        clearTextButton.setVisibility(View.GONE);
        // Clearing the text fires the text watcher, which validates again; the explicit hide also
        // covers the case where the field was already empty.
        clearTextButton.setOnClickListener(v -> {
            phoneNumberInput.setText("");
            updateClearButton(false);
        });
    }

    private void setUpPhoneNumberEntry() {
        initSubmitOnEnter(phoneNumberInput);
        initValidateOnTextChange(phoneNumberInput);

        phoneNumberInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // The screen height is converted to density-independent units. At 1920 px and
                // density 3.0 this gives 640, so the window resizes for the keyboard. At 800 px
                // and density 3.0 it gives about 266.7, so the window pans instead.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                final float MIN_KEYBOARD_HEIGHT_RATIO_300 = (float)300.0;
                float screenHeight = dm.heightPixels / dm.density;
                boolean tallerThanMinKeyboardHeight = (screenHeight >= MIN_KEYBOARD_HEIGHT_RATIO_300);

                if (tallerThanMinKeyboardHeight) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    ShowKeyboardHelper.showSoftKeyboard(phoneNumberInput, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    ShowKeyboardHelper.showSoftKeyboard(phoneNumberInput, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });

        // A prefilled number skips the enable check here, but updateCountryCodeInput still runs it
        // right after, from initCountryCodeInput.
        if (StringUtils.isBlank(prepopulateNumber)) {
            updatePhoneNumberInput();
        } else {
            phoneNumberInput.setText(prepopulateNumber);
        }
    }

    public String getPhoneNumber() {
         // Returns null until findViews has bound the input.
         if (null != phoneNumberInput) {
             String number = getInputText(phoneNumberInput);
             String countryCode = null;

             try {
                 countryCode = LocaleHelper.getCountryCode(getContext());
             } catch (UnsupportedCountry ex) {
                 // This case is handled because countryCode could be null
             }

             // The country code lookup and the typed text are joined, then passed through
             // takeDigits, so spaces and separators added by the display formatting are not in the
             // result.
             return StringUtils.takeDigits(countryCode + number);
         }

         return null;
     }

    private void initCountryCodeInput() {
        updateCountryCodeInput();
        // The input and clear button state are computed once from the initial text, which may have
        // been prefilled.
        validateInputs();
    }

    private void updateCountryCodeInput() {
        Context context = getContext();
        String countryNumberPrefix = LocaleHelper.getCountryNumberPrefix(context);

        countryCode.setText(String.format(Locale.ENGLISH, "+%s", countryNumberPrefix));

        countryCode.setVisibility(View.VISIBLE);

        // Passing 0 for both specs measures with UNSPECIFIED limits, which gives the natural width
        // of the prefix text.
        countryCode.measure(0, 0);

        // The input's left padding becomes the prefix width plus a margin, so typed digits start
        // after the prefix and are not drawn under it.
        int newPadding = countryCode.getMeasuredWidth() +
                Math.round(getResources().getDimension(R.dimen.enter_number_country_code_margin));

        phoneNumberInput.setPadding(newPadding, phoneNumberInput.getPaddingTop(),
                phoneNumberInput.getPaddingRight(), phoneNumberInput.getPaddingBottom());

        updatePhoneNumberInput();

        Drawable flag = CountryFlagHelper.getCountryFlag(context);

        // When there is no flag drawable, the stored country value is shown as text in its place.
        if (flag != null) {
            countryFlag.setImageDrawable(flag);
            countryFlag.setVisibility(View.VISIBLE);
            noFlagText.setVisibility(View.GONE);
        } else {
            countryFlag.setVisibility(View.GONE);
            noFlagText.setText(LocaleHelper.getCountry());
            noFlagText.setVisibility(View.VISIBLE);
        }
    }

    private void updatePhoneNumberInput() {
        Context context = getContext();
        boolean disablePhoneNumberInput = false;
        String countryNumberPrefix = LocaleHelper.getCountryNumberPrefix(context);
        // The input is disabled whenever no dialing prefix is known for the current country, and
        // enabled again once one is.
        if (StringUtils.isBlank(countryNumberPrefix)) {
            disablePhoneNumberInput = true;
        }

        if (disablePhoneNumberInput) {
            phoneNumberInput.setEnabled(false);
        } else {
            phoneNumberInput.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        View root = getView();

        // Resets the field so that a view created later registers its own listener in
        // initKeyboardListener.
        if (layoutListener != null && root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Restores the activity's Next button, subject to showButton's added and current-fragment
        // checks.
        showButton();
        super.onDestroy();
    }
}
