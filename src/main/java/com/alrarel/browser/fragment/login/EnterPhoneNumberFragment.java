/*
 * Runs the login step where the user types a phone number after a country dialling prefix.
 * findViews binds the views, and initViews (which needs them bound) sets up the tagline, the terms
 * links, optional Facebook login, the promo and referral code area, the number field and the
 * country picker. Each edit of the number goes through validateInputs, which checks the number
 * against the stored country, and postValidateInputs, which reformats it for display. The country
 * is read from LocaleHelper, so onResume reapplies prefix, padding and flag after
 * CountryPickerActivity returns. Promo code results arrive from a pre-registration check, from
 * EnterPromoCodeDialog, or as a sticky EventBus event that is only received between onStart and
 * onStop.
 */
package com.alrarel.browser.fragment.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvonix.ewallet.sdk.LoginMethod;
import com.alrarel.browser.R;
import com.alrarel.browser.activities.NonChromeWebViewActivity;
import com.alrarel.browser.activities.login.CountryPickerActivity;
import com.alrarel.browser.activities.login.LoginActivity;
import com.alrarel.browser.counter.CounterClient;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.BoldNoUnderlineClickableSpan;
import com.alrarel.browser.customviews.FacebookButton;
import com.alrarel.browser.customviews.snackbar.GotItSnackbar;
import com.alrarel.browser.dialogs.DialogManager;
import com.alrarel.browser.dialogs.EnterPromoCodeDialog;
import com.alrarel.browser.events.PromoCodeLinkCheckedEvent;
import com.alrarel.browser.exceptions.UnsupportedCountry;
import com.alrarel.browser.helpers.CountryFlagHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.ShowKeyboardHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PromoCodesManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.models.promo_codes.PromoCode;
import com.alrarel.browser.utilities.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.StringUtils;
import com.alrarel.browser.utilities.WalletWrapper;

import java.util.Locale;

import org.chromium.chrome.browser.IntentHandler;
import org.chromium.chrome.browser.autofill.PhoneNumberUtil;
import org.chromium.ui.text.SpanApplier;
import org.chromium.ui.widget.TextViewWithClickableSpans;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implementing the dialog listener lets codes entered in EnterPromoCodeDialog reach
 * onPromoCodeVerified, the same method used for codes checked at start-up and for EventBus
 * results.
 */
public class EnterPhoneNumberFragment extends BaseLoginActivityFragment implements EnterPromoCodeDialog.onPromoCodeVerifiedListener {
    public static final String TAG = EnterPhoneNumberFragment.class.getSimpleName();
    private EventBusHandler eventBusHandler = new EventBusHandler();
    /**
     * Read only by setUpPhoneNumberEntry; when null or blank the field starts empty and only its
     * enabled state is set.
     */
    private String prepopulateNumber = null;

    /**
     * Takes effect only if called before setUpPhoneNumberEntry runs, since nothing else copies
     * this value into the field.
     */
    public void prepopulateNumber(String number) {
        this.prepopulateNumber = number;
    }
    // --------------------------------------------------
    // BaseLoginActivityFragment methods
    // --------------------------------------------------

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.ENTER_NUMBER;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_enter_phone_number;
    }

    @Override
    public void validateInputs() {
        // A fragment that is not the current one leaves the clear and next buttons untouched.
        if (!isCurrentFragment()) {
            return;
        }

        // Only the typed part is checked, without the prefix, against the stored country.
        boolean isPhoneNumberValid = PhoneNumberUtil.isPossibleNumber(
                getInputText(phoneNumberInput),
                LocaleHelper.getCountry());
        // A number that is not yet possible gets no clear button and a disabled next button.
        updateClearButton(isPhoneNumberValid);
        enableNextButton(isPhoneNumberValid);
    }

    // Used to allow every keypress to trigger a number format, except for when the input was
    // previously self-modified to a formatted phone number. It blocks a cycle like:
    // X keypress -> input formatted -> input edited with formatted -> input formatted -> ...
    private boolean phoneNumberSelfChange;
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void postValidateInputs(Editable s) {
        // Skips empty text and text written by the replace below.
        if (!phoneNumberSelfChange && isCurrentFragment() && (s != null && s.length() > 0)) {
            String countryCodeText = countryCode.getText().toString();
            // The prefix is prepended so the formatter sees a full international number; the
            // replace then keeps only the characters after the prefix length. With countryCodeText
            // "+44" (3 characters), the first 3 characters of the formatted string are dropped and
            // the rest replaces the whole input, so this relies on the output starting with the
            // same prefix.
            String formattedNumber = PhoneNumberUtil.formatForDisplay((countryCodeText + s.toString()),
                    null);
            // The flag must be set before replace, because replacing an Editable notifies its text
            // watchers synchronously and would enter this method again; clearing it afterwards
            // lets the next keypress format again.
            phoneNumberSelfChange = true;
            s.replace(0, s.length(), formattedNumber, countryCodeText.length(), formattedNumber.length());
            phoneNumberSelfChange = false;
        }
    }

    @Override
    public void findViews(View parentView) {
        tosAndPrivacy = (TextViewWithClickableSpans) parentView.findViewById(R.id.tos_and_privacy);
        promoCodeButton = (Button) parentView.findViewById(R.id.promo_code_button);
        promoCodeAppliedText = (TextView) parentView.findViewById(R.id.promo_code_applied_text);
        promoViewSwitcher = (ViewSwitcher) parentView.findViewById(R.id.promo_code_view_switcher);
        headline = (TextView) parentView.findViewById(R.id.headline);
        phoneNumberInput = (EditText) parentView.findViewById(R.id.login_phone_number_input);
        clearTextButton = (ImageView) parentView.findViewById(R.id.login_phone_number_clear);
        countryCode = (TextView) parentView.findViewById(R.id.login_phone_number_country_code);
        countryFlag = (ImageView) parentView.findViewById(R.id.country_flag);
        countryPickerContainer = parentView.findViewById(R.id.country_picker);
        noFlagText = (TextView) parentView.findViewById(R.id.no_flag_text);
        downArrowIcon = parentView.findViewById(R.id.down_arrow_icon);
        // A new FacebookButton wraps the bound view each time the views are found.
        facebookButton = new FacebookButton(this, parentView.findViewById(R.id.facebook_button_ui));
        promoSnackBarContainer = (ViewGroup) parentView.findViewById(R.id.promo_snackbar_and_tos_container);
        initKeyboardListener(parentView);
    }

    /**
     * Adds at most one layout listener per fragment while the field is null. onDestroyView removes
     * it and clears the field.
     */
    private void initKeyboardListener(View parentView) {
        if(parentView != null && layoutListener == null) {
            // The lambda captures parentView, so it measures the view it was registered on.
            layoutListener = () -> {
                if (isCurrentFragment()) {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    parentView.getWindowVisibleDisplayFrame(r);
                    int screenHeight = parentView.getRootView().getHeight();

                    //r.bottom is the position above soft keypad or device button.
                    //if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - (r.bottom - r.top);

                    if (keypadHeight > 300) {
                        // keyboard is opened
                        showButton();
                        validateInputs();
                    }
                }
            };
            parentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onView() {
        super.onView();
        // The next button stays hidden until the layout listener sees the keyboard open.
        hideButton();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hideButton();
    }

    @Override
    public void initViews() {
        // Country defaulting below runs after initCountryCodeInput has already filled prefix and
        // flag; onResume calls updateCountryCodeInput again with the stored value.
        initTagline();
        initTosAndPrivacyUI();
        initLoginUI();
        initPromoUI();
        setUpClearButton();
        setUpPhoneNumberEntry();
        initCountryCodeInput();
        // With no stored country, the device default locale's country is counted and stored.
        if (StringUtils.isBlank(LocaleHelper.getCountry())) {
            CounterClient.countExact(TrackingStrings.EWALLET, TrackingStrings.COUNTRY_PICKER,
                    TrackingStrings.DEFAULT_COUNTRY_CHOSEN);
            LocaleHelper.setCountry(LocaleHelper.getDefaultLocale().getCountry());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes prefix, padding and flag, since the country may have changed in
        // CountryPickerActivity.
        this.updateCountryCodeInput();
        hideSoftKeyboard();
        // Together with hiding the keyboard, this leaves the button hidden until the keyboard
        // opens again.
        hideButton();
    }

    /**
     * At most one at a time; initKeyboardListener creates it and onDestroyView removes and clears
     * it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    @Override
    public void onDestroyView() {
        View parentView = getView();
        // Removed from the observer of the view being destroyed; clearing the field lets a new
        // view register a fresh listener.
        if (layoutListener != null && parentView != null) {
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Restores the button this fragment hides, so whatever shows next starts with it visible.
        showButton();
        super.onDestroy();
    }

    @Override
    public void updateStrings() { }

    // --------------------------------------------------
    // -- Setup / initialize
    // --------------------------------------------------

    private TextView headline;
    protected EditText phoneNumberInput;
    protected TextView countryCode;
    private ImageView countryFlag;
    private ImageView clearTextButton;
    private View countryPickerContainer;
    private TextView noFlagText;
    private View downArrowIcon;
    private FacebookButton facebookButton;
    private Button promoCodeButton;
    private TextView promoCodeAppliedText;
    private ViewSwitcher promoViewSwitcher;
    private TextViewWithClickableSpans tosAndPrivacy;
    private ViewGroup promoSnackBarContainer;

    private void initTagline() {
        Spanned text = StringUtils.fromHtmlCompat(getString(R.string.only_browser_free_recharge));
        headline.setText(text);
    }

    private void initLoginUI() {
        // Variant 0 hides the Facebook button; otherwise it is initialized and registered as the
        // OAuth handler of the hosting activity, which must be a LoginActivity for the cast to
        // succeed. The wallet login method is enabled only for a positive variant.
        int facebookLoginEnabled = ExperimentManager.getExperimentVariant("show_facebook_login_ff");
        WalletWrapper.getInstance().enableLoginMethod(LoginMethod.FACEBOOK, facebookLoginEnabled > 0);
        if(facebookLoginEnabled == 0) {
            facebookButton.hide();
        }else {
            facebookButton.initialize();
            ((LoginActivity) getActivity()).registerOAuthHandler(facebookButton);
        }
    }

    @Override
    public int getButtonResource() {
        return R.string.verify_number;
    }

    private void initPromoUI() {
        // The code area is shown only when promo codes or manual referrals are on.
        boolean promoCodesEnabled = ExperimentManager.getExperimentVariant("promo_codes_ff") > 0;
        boolean manualReferralCodesEnabled = ReferralManager.isManualReferralsEnabled();

        //No promo codes or referral codes are active.
        if(!promoCodesEnabled && !manualReferralCodesEnabled) {
            promoViewSwitcher.setVisibility(View.GONE);
        }else {
            //Attempt to get a promo code if they are enabled
            Optional<String> promoCode = promoCodesEnabled ? PromoCodesManager.getPromoCodeId() : Optional.empty();
            Optional<String> referralCode = manualReferralCodesEnabled ? ShareManager.getReferralCodeFromReferrer() : Optional.empty();

            // A code that is present but empty counts as no code.
            if((!promoCode.isPresent() || promoCode.get().isEmpty()) &&
                    (!referralCode.isPresent() || referralCode.get().isEmpty())) {
                //User did not click into the app with a referral link or did not pass a promo code
                showPromoCodeButton();
            }else {
                //User clicked into the app with a referral link or did pass a promo code
                //Check that the referral and promo code values are still active
                String codeToCheck;
                TrackingStrings type;
                // When both codes exist the promo code is checked; the referral code is checked
                // only when no promo code is present.
                if(promoCode.isPresent()) {
                    codeToCheck = promoCode.get();
                    type = TrackingStrings.PROMO_CODE;
                }else {
                    codeToCheck = referralCode.get();
                    type = TrackingStrings.REFERRAL;
                }
                // The check completes through the callback; an absent result means it could not be
                // checked.
                PromoCodesManager.checkPromoCodePreReg(codeToCheck, type, result -> {
                    if(!result.isPresent()) {
                        //The code could not be checked, so drop it
                        if(promoCode.isPresent())
                            PromoCodesManager.clearPromoCode();
                        else
                            ShareManager.clearReferralCodes();
                        showPromoCodeButton();
                    }else {
                        PromoCode promo = result.get();
                        // Only ACTIVE shows the applied text; every other status, including ones
                        // not listed, clears the code and shows the entry button.
                        switch (promo.getStatus()){
                            case ACTIVE:
                                onPromoCodeVerified(promo);
                                break;
                            case NONEXISTANT:
                            case EXPIRED:
                            default:
                                if(promoCode.isPresent())
                                    PromoCodesManager.clearPromoCode();
                                else
                                    ShareManager.clearReferralCodes();
                                showPromoCodeButton();
                        }
                    }
                });
            }
        }

    }

    /**
     * Makes the code area visible and sets the click handler on the promo button. Each click
     * counts the dialog, registers this fragment for the result, hides the next button while the
     * dialog is open and shows it again on dismiss.
     */
    private void showPromoCodeButton() {
        promoViewSwitcher.setVisibility(View.VISIBLE);
        promoCodeButton.setOnClickListener(v -> {
            CounterClient.count(TrackingStrings.PROMO_CODES, TrackingStrings.DIALOG_SHOWN);
            EnterPromoCodeDialog dialog = EnterPromoCodeDialog.newInstance();
            dialog.setOnPromoCodeAppliedListener(this);
            dialog.setOnDismissListener(dialog1 -> showButton());
            DialogManager.showDialog(getActivity(), dialog);
            hideButton();
        });
    }

    private void initTosAndPrivacyUI() {
        // Span clicks in the TextView only fire with LinkMovementMethod set.
        tosAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        final BoldNoUnderlineClickableSpan tosLinkSpan = new BoldNoUnderlineClickableSpan() {
            @Override
            public void onClick(View view) {
                // getString and getActivity need an attached fragment, so clicks after detaching
                // are ignored.
                if (isAdded()) {
                    onTosLinkClicked(R.string.chrome_terms_of_service_url_local);
                }
            }
        };
        final BoldNoUnderlineClickableSpan privacyLinkSpan = new BoldNoUnderlineClickableSpan() {
            @Override
            public void onClick(View view) {
                if (isAdded()) {
                    onTosLinkClicked(R.string.chrome_privacy_notice_url_local);
                }
            }
        };
        // Text between the LINK1 tags gets the terms span and text between the LINK2 tags gets the
        // privacy span.
        CharSequence styledText = SpanApplier.applySpans(getString(org.chromium.chrome.R.string.fre_tos_and_privacy),
                new SpanApplier.SpanInfo("<LINK1>", "</LINK1>", tosLinkSpan),
                new SpanApplier.SpanInfo("<LINK2>", "</LINK2>", privacyLinkSpan));
        tosAndPrivacy.setText(styledText);
    }

    /**
     * Counts the click with the URL and opens it in NonChromeWebViewActivity, limited to this
     * app's package and marked with trusted extras.
     */
    private void onTosLinkClicked(int linkResourceId) {
        String url = getString(linkResourceId);
        RegistrationHelper.countRegistrationFlow(TrackingStrings.TOS_CLICKED.value(), url);

        Context activity = getActivity();
        Intent intent = new Intent(activity, NonChromeWebViewActivity.class);
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("web_view_url", url);
        IntentHandler.addTrustedIntentExtras(intent);
        activity.startActivity(intent);
    }

    @Override
    public void onPromoCodeVerified(PromoCode promoCode) {
        final Context context = this.getContext();
        // Does nothing without a context or when both promo codes and manual referrals are off.
        if (context != null && (ExperimentManager.getExperimentVariant("promo_codes_ff") != 0 || ReferralManager.isManualReferralsEnabled())) {
            // The switcher's next child is the applied text only while the button is showing, so
            // showNext runs at most once and repeated calls don't flip back to the button.
            if(promoViewSwitcher.getNextView() == promoCodeAppliedText)
                promoViewSwitcher.showNext();
            promoViewSwitcher.setVisibility(View.VISIBLE);

            // A reward of zero or less uses the simple message. Both branches upper-case the ID
            // with Locale.US so that case mapping does not depend on the device language.
            if (promoCode.getPointsReward() <= 0) {
                promoCodeAppliedText.setText(
                        StringUtils.fromHtmlCompat(
                                context.getString(R.string.code_applied_simple,
                                        promoCode.getPromoCodeID().toUpperCase(Locale.US),
                                        promoCode.getPointsReward())));
            } else {
                promoCodeAppliedText.setText(
                        StringUtils.fromHtmlCompat(
                                context.getString(R.string.code_applied,
                                        promoCode.getPromoCodeID().toUpperCase(Locale.US),
                                        promoCode.getPointsReward())));
            }
        }
    }

    private void updateClearButton(boolean textIsValid) {
        clearTextButton.setVisibility(textIsValid ? View.VISIBLE : View.GONE);
    }

    private void setUpClearButton() {
        clearTextButton.setVisibility(View.GONE);
        // Clearing the text also hides the clear button directly, so it disappears at once.
        clearTextButton.setOnClickListener(v -> {
            phoneNumberInput.setText("");
            updateClearButton(false);
        });
    }

    private void setUpPhoneNumberEntry() {
        initSubmitOnEnter(phoneNumberInput);
        initValidateOnTextChange(phoneNumberInput);
        // Since we do not have a layout mode that satisfies the requirement of bottom aligned views
        // with our content needing to grow upwards, we cannot rely on the ScrollView within but
        // need to manage it ourself.
        phoneNumberInput.setOnFocusChangeListener((v, hasFocus) -> {
            Activity activity = getActivity();
            if (activity != null && hasFocus) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Screen height in dp decides the keyboard mode. 1280 px at density 2.0 is 640 dp,
                // at least 300, so the window resizes; 480 px at density 2.0 is 240 dp, so it
                // pans. The second argument to showSoftKeyboard switches between 16 and 32 by the
                // same threshold.
                float heightDp = metrics.heightPixels / metrics.density;
                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                | (heightDp >= 300 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                );
                ShowKeyboardHelper.showSoftKeyboard(phoneNumberInput,
                        heightDp >= 300 ? 16 : 32);
            }
        });

        // A prepopulated number is written into the field; otherwise only its enabled state is set
        // from the prefix.
        if (StringUtils.isBlank(prepopulateNumber)) {
            updatePhoneNumberInput();
        } else {
            phoneNumberInput.setText(prepopulateNumber);
        }
    }

    /**
     * Returns null until the input view is bound. Otherwise the country code and the typed text
     * are joined and passed through StringUtils.takeDigits; UnsupportedCountry sets the code to
     * null.
     */
    public String getPhoneNumber() {
        String phonenumber = null;
        if (phoneNumberInput != null) {
            String typedNumber = getInputText(phoneNumberInput);
            String code;
            try {
                code = LocaleHelper.getCountryCode(getContext());
            } catch (UnsupportedCountry ex) {
                code = null;
            }
            phonenumber = StringUtils.takeDigits(code + typedNumber);
        }
        return phonenumber;
    }

    // The country picker can only be opened while the user is not logged in
    private void initCountryCodeInput() {
        boolean isLoggedIn = WalletWrapper.getInstance().isLoggedIn();
        if (!isLoggedIn) {
            countryPickerContainer.setOnClickListener(v -> startActivity(new Intent(v.getContext(), CountryPickerActivity.class)));
            downArrowIcon.setVisibility(View.VISIBLE);
        } else {
            // Removing the click listener and hiding the arrow makes the country row read-only.
            countryPickerContainer.setOnClickListener(null);
            downArrowIcon.setVisibility(View.GONE);
        }
        // Prefix and enabled state are refreshed before validation, so the first check uses the
        // current country.
        updateCountryCodeInput();
        validateInputs();
    }

    private void updateCountryCodeInput() {
        final Context context = getContext();

        final String countryCodeString = LocaleHelper.getCountryNumberPrefix(context);
        // The prefix is shown with a leading plus sign.
        countryCode.setText(String.format(Locale.ENGLISH, "+%s", countryCodeString));
        // Use visibility instead of hiding the view to guarantee its measured and laid out
        // synchronously. Necessary to set phoneNumberInput's padding below.
        countryCode.setVisibility(View.VISIBLE);
        // Measure to get the width of countryCode, phoneNumberInput's padding must be set manually
        // since its click target starts at the left edge of the view but text is centered.
        countryCode.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The left padding is the prefix's measured width plus the margin, rounded. A 90 px prefix
        // with a 12.4 px margin gives 102 px, so the typed digits start after the prefix; the
        // other paddings are kept.
        phoneNumberInput.setPadding(countryCode.getMeasuredWidth() +
                        Math.round(getResources().getDimension(R.dimen.enter_number_country_code_margin)),
                phoneNumberInput.getPaddingTop(),
                phoneNumberInput.getPaddingRight(),
                phoneNumberInput.getPaddingBottom());
        // The prefix may have changed, so the field's enabled state is recomputed.
        updatePhoneNumberInput();

        final Drawable countryFlagDrawable = CountryFlagHelper.getCountryFlag(context);
        // Without a flag drawable, the stored country value is shown as text in its place.
        if (countryFlagDrawable != null) {
            countryFlag.setImageDrawable(countryFlagDrawable);
            countryFlag.setVisibility(View.VISIBLE);
            noFlagText.setVisibility(View.GONE);
        } else {
            countryFlag.setVisibility(View.GONE);
            noFlagText.setText(LocaleHelper.getCountry());
            noFlagText.setVisibility(View.VISIBLE);
        }
    }

    private void updatePhoneNumberInput() {
        final String code = LocaleHelper.getCountryNumberPrefix(getContext());
        // A blank prefix disables the field, so no number can be typed without a country prefix.
        if (StringUtils.isBlank(code)) {
            phoneNumberInput.setEnabled(false);
        } else {
            phoneNumberInput.setEnabled(true);
        }
    }

    // --------------------------------------------------
    // -- EventBus
    // --------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any sticky PromoCodeLinkCheckedEvent posted while the fragment
        // was stopped.
        eventBusHandler.register();
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBusHandler.unregister();
    }
    /**
     * A separate object is registered on the default bus; its subscriber calls back into the
     * fragment's methods.
     */
    private class EventBusHandler {
        void register() {
            EventBus.getDefault().register(this);
        }

        void unregister() {
            EventBus.getDefault().unregister(this);
        }

        /**
         * Runs on the main thread because it updates views; sticky means an event posted before
         * registration is still delivered.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
        public void handlePromoCodeLinkEventResponse(PromoCodeLinkCheckedEvent response) {
            PromoCode promoCode = response.getPromoCode();
            // EXPIRED and NONEXISTANT show a snackbar; other statuses change nothing in the UI.
            switch (promoCode.getStatus()) {
                case ACTIVE:
                    onPromoCodeVerified(promoCode);
                    break;
                case EXPIRED:
                    GotItSnackbar
                            .make(promoSnackBarContainer, getString(R.string.promo_expired, promoCode.getPromoCodeID()))
                            .show();
                    break;
                case NONEXISTANT:
                    GotItSnackbar
                            .make(promoSnackBarContainer, getString(R.string.promo_not_recognized))
                            .show();
                    break;
            }
            //The sticky event has been handled, so remove it
            EventBus.getDefault().removeStickyEvent(response);
        }
    }
}
