/*
 * First-run page that shows a headline and terms and privacy links, then decides where the user
 * goes next. The decision runs on each resume, but only after native initialization; a resume that
 * comes first sets a flag that onNativeInitialized acts on. A registered user finishes first run,
 * a wallet-registered user gets a browser registration request, an eligible user stays here, a
 * cancelled user has the activity closed, and anyone else is sent to login. Registration results
 * are saved and posted as RegisterBrowserUserEvent on the default EventBus, which the inner
 * handler turns into accepting the terms or an error toast.
 */
package com.alrarel.browser.firstrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.LoginMethod;
import com.alrarel.browser.R;
import com.alrarel.browser.activities.NonChromeWebViewActivity;
import com.alrarel.browser.activities.UpgradeActivity;
import com.alrarel.browser.activities.login.LoginActivity;
import com.alrarel.browser.api.registration.RegisterBrowserUserRequest;
import com.alrarel.browser.constants.APIExceptions;
import com.alrarel.browser.counter.TrackingStrings;
import com.alrarel.browser.customviews.BoldNoUnderlineClickableSpan;
import com.alrarel.browser.events.AppVersionTooLowEvent;
import com.alrarel.browser.events.RegisterBrowserUserEvent;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.helpers.UserIdHelper;
import com.alrarel.browser.managers.ExperimentManager;
import com.alrarel.browser.managers.PointsManager;
import com.alrarel.browser.managers.PreferencesManager;
import com.alrarel.browser.managers.PromoCodesManager;
import com.alrarel.browser.managers.ReferralManager;
import com.alrarel.browser.managers.share.ShareManager;
import com.alrarel.browser.models.install_referrer.InstallReferrerAttributes;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.LocaleHelper;
import com.ralvonix.ewallet.sdk.utility.Optional;
import com.alrarel.browser.utilities.SharedPrefs;
import com.alrarel.browser.utilities.StringUtils;
import com.alrarel.browser.utilities.ToastMessage;
import com.alrarel.browser.utilities.WalletWrapper;

import org.chromium.base.ContextUtils;
import org.chromium.base.Log;
import org.chromium.chrome.browser.IntentHandler;
import org.chromium.chrome.browser.firstrun.FirstRunPage;
import org.chromium.chrome.browser.firstrun.FirstRunStatus;
import org.chromium.ui.text.SpanApplier;
import org.chromium.ui.widget.TextViewWithClickableSpans;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * First run page that starts the registration flow.
 */
public class GetStartedFragment extends FirstRunPage {
    public static final String TAG = GetStartedFragment.class.getSimpleName();

    private TextView headline;
    private TextViewWithClickableSpans tosAndPrivacy;
    /**
     * Becomes true once in onNativeInitialized; registration checks wait for it.
     */
    private boolean nativeInitialized;
    /**
     * Records that a check was asked for before native was ready, so onNativeInitialized can run
     * it later.
     */
    private boolean triggerCheckRegistrationStatus = false;
    /**
     * Created with the fragment and reused across every start and stop.
     */
    private EventBusHandler eventBusHandler = new EventBusHandler();

    /**
     * Subscriber registered on the default EventBus only between onStart and onStop, so events
     * posted while the page is stopped are not delivered to it. Both handlers run on the main
     * thread.
     */
    private class EventBusHandler {
       @Subscribe(threadMode = ThreadMode.MAIN)
        public void onRegisterBrowserUserEvent(RegisterBrowserUserEvent event) {
            handleRegisterEvent(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onAppVersionTooLowDetected(AppVersionTooLowEvent appVersionTooLowEvent) {
            showAppVersionTooLowActivity();
        }

        void register() {
            EventBus.getDefault().register(this);
        }

        void unregister() {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Opens the upgrade screen as the root of a new task, clearing the old one, then finishes this
     * activity; does nothing when the fragment is detached.
     */
    private void showAppVersionTooLowActivity() {
        Activity activity = getActivity();

        if (activity != null) {
            Intent intent = new Intent(activity, UpgradeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Opens the login screen in a new task that replaces the current one; unlike the upgrade path
     * it does not finish the activity itself, and does nothing when detached.
     */
    private void launchLoginActivity() {
        Activity activity = getActivity();

        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fre_get_started, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rotation is locked while this page is in front and released again in onPause.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Checks the registration status now if native is initialized, otherwise defers
        // the check until it is
        checkRegistrationStatusIfInitialized();
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the handler is never registered twice.
        eventBusHandler.register();
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBusHandler.unregister();
    }

    @Override
    protected void onNativeInitialized() {
        // Native initialization is expected to be reported only once per fragment.
        assert !nativeInitialized;
        nativeInitialized = true;

        // If a check for the registration status was previously requested and skipped because
        // the chromium native components had not been initialized, trigger the flow now.
        if (triggerCheckRegistrationStatus) {
            checkRegistrationStatusIfInitialized();
        }

        // Country tracking and the welcome-view count run once per native initialization, after
        // any deferred check.
        LocaleHelper.trackCountryData();

        RegistrationHelper.countRegistrationFlow(TrackingStrings.WELCOME_VIEW);

    }

    /**
     * A success moves first run on by accepting the terms with crash upload off. A failure without
     * an error object shows nothing here; handleRegistrationResponse has already opened login for
     * it.
     */
    private void handleRegisterEvent(RegisterBrowserUserEvent event) {

        Log.d(TAG, "handleRegisterEvent()...");

        if (event.isSuccessful()) {
            // continue to next first run screen
            getPageDelegate().acceptTermsOfService(false);
        } else {
            Optional<JanaApiError> apiError = event.getError();

            if (apiError.isPresent()) {
                handleAPIError(apiError);
            }
        }
    }

    /**
     * Starts from the generic client error text and replaces it with the error's own message id
     * when one is present. A toast appears only for a positive id, so an error carrying 0 or a
     * negative id stays silent.
     */
    private void handleAPIError(Optional<JanaApiError> apiError) {
        int messageId = R.string.api_client_error;
        if (apiError.isPresent()) {
            APIExceptions.fromJanaApiError(apiError.get());
        }

        if (apiError.isPresent()) {
            messageId = apiError.get().getMessageId();
        }

        if (messageId > 0) {
            Context context = ContextUtils.getApplicationContext();
            ToastMessage.show(context, context.getString(messageId), Toast.LENGTH_LONG);
        }
    }

    /**
     * The views must be looked up before the tagline and link setup that write into them.
     */
    private void initUI(View view) {

        tosAndPrivacy = (TextViewWithClickableSpans) view.findViewById(R.id.tos_and_privacy);
        headline = (TextView) view.findViewById(R.id.headline);
        initTagline();
        initTosAndPrivacyUI();

    }

    private void initTagline() {
        // The headline string is parsed as HTML, so markup in it is rendered rather than shown as
        // text.
        headline.setText(StringUtils.fromHtmlCompat(getString(R.string.only_browser_free_recharge)));

    }

    /**
     * LinkMovementMethod lets the clickable spans receive taps. SpanApplier replaces the LINK1
     * markers in the string with the terms span and the LINK2 markers with the privacy span.
     */
    private void initTosAndPrivacyUI() {
        tosAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        final BoldNoUnderlineClickableSpan termsSpan = new BoldNoUnderlineClickableSpan() {
            @Override
            public void onClick(View view) {
                // A tap can arrive after the fragment is detached, when getString and getActivity
                // are no longer usable; the isAdded check drops it.
                if (GetStartedFragment.this.isAdded()) {
                    onTosLinkClicked(R.string.chrome_terms_of_service_url_local);
                }
            }
        };
        final BoldNoUnderlineClickableSpan privacySpan = new BoldNoUnderlineClickableSpan() {
            @Override
            public void onClick(View view) {
                if (GetStartedFragment.this.isAdded()) {
                    onTosLinkClicked(R.string.chrome_privacy_notice_url_local);
                }
            }
        };
        tosAndPrivacy.setText(SpanApplier.applySpans(
                getString(org.chromium.chrome.R.string.fre_tos_and_privacy),
                new SpanApplier.SpanInfo("<LINK1>", "</LINK1>", termsSpan),
                new SpanApplier.SpanInfo("<LINK2>", "</LINK2>", privacySpan)));


    }

    /**
     * Counts the click with its URL, then opens the page in the app's own web view activity under
     * the web_view_url extra. setPackage keeps the intent inside this app, and the trusted extras
     * let IntentHandler treat it as sent by the app.
     */
    private void onTosLinkClicked(int resId){
        String url = getString(resId);
        RegistrationHelper.countRegistrationFlow(TrackingStrings.TOS_CLICKED.value(), url);

        Context context = getActivity();
        Intent intent = new Intent(context, NonChromeWebViewActivity.class);
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("web_view_url", url);

        IntentHandler.addTrustedIntentExtras(intent);
        context.startActivity(intent);
    }

    @Override
    public boolean shouldSkipPageOnCreate(Context context) {
        // The page is skipped when Chromium's first-run status says the welcome page should be
        // skipped.
        return FirstRunStatus.shouldSkipWelcomePage();
    }

    @Override
    public boolean shouldRecreatePageOnDataChange() {
        // The page is kept as it is rather than rebuilt when first-run data changes.
        return false;
    }

    /**
     * Runs the check right away when native is ready; otherwise sets a flag for
     * onNativeInitialized. The flag is cleared whenever the check actually runs, so it never fires
     * twice for one request.
     */
    private void checkRegistrationStatusIfInitialized() {
        if (!nativeInitialized) {
            triggerCheckRegistrationStatus = true;
        } else {
            triggerCheckRegistrationStatus = false;
            checkRegistrationStatus();
        }
    }

    /**
     * Returns true when it has already acted and the caller must stop. Example: registered false
     * and walletLoggedIn true raises the status to WALLET_REGISTERED, the next test then passes,
     * registerForBrowser starts, and true is returned. With both true, first run is finished
     * instead. False means nothing was started.
     */
    private boolean userAlreadyRegistered() {

        final boolean registered = RegistrationHelper.isRegistered();
        final boolean walletLoggedIn = RegistrationHelper.isWalletLoggedIn();

        if (registered && walletLoggedIn) {

            finishFirstRunActivity();
            return true;

        } else {

            if (walletLoggedIn) {
                RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.WALLET_REGISTERED);
            }

            if (RegistrationHelper.isWalletRegistered()) {
                final LoginMethod loginMethod = WalletWrapper.getInstance().getLastLoginMethod();
                // A null last login method falls back to the default one.
                registerForBrowser(loginMethod == null ? LoginMethod.getDefault() : loginMethod);
                return true;
            }

            return false;
        }
    }


    /**
     * The order matters: existing or wallet registration is handled first; an eligible user stays
     * on this page; a CANCELLED status is reset to UNREGISTERED and the activity closes; any other
     * status is reset to UNREGISTERED and login opens.
     */
    private void checkRegistrationStatus() {

        Log.d(TAG, "checkRegistrationStatus...");

        if (userAlreadyRegistered()) {
            return;
        }

        if (RegistrationHelper.isEligibleToRegister()) {
            Log.d(TAG, "checkRegistrationStatus: isEligibleToRegister");
            return;
        }

        if (RegistrationHelper.getCurrentStatus() == RegistrationHelper.Status.CANCELLED) {
            RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.UNREGISTERED);
            getActivity().finish();
            return;
        }

        RegistrationHelper.setRegistrationStatus(RegistrationHelper.Status.UNREGISTERED);
        launchLoginActivity();
    }

    /**
     * Builds the request from the wallet country and user id, the referrer attributes and the
     * promo code, sending an empty string when no code is stored. Only the PHONE login method adds
     * the last login phone number.
     */
    private RegisterBrowserUserRequest buildRegisterRequest(LoginMethod loginMethod) {
        final InstallReferrerAttributes referrerAttributes = ShareManager.getReferrerAttributes();
        final Optional<String> promoCodeId = PromoCodesManager.getPromoCodeId();
        final String promoCode = promoCodeId.isPresent()
                ? promoCodeId.get() : "";
        final RegisterBrowserUserRequest request
                = new RegisterBrowserUserRequest(
                WalletWrapper.getInstance().getUserCountry(),
                WalletWrapper.getInstance().getUserId(),
                referrerAttributes,
                promoCode);

        if (LoginMethod.PHONE.equals(loginMethod)) {
            request.setPhoneNumber(WalletWrapper.getInstance().getLastLoginPhoneNumber());
        }

        return request;
    }

    /**
     * A null response stands for the failure callback of registerForBrowser. On failure, a failure
     * event carrying the error, or null, is posted, the error name or UNKNOWN is counted, and
     * login opens. On success the flow is counted as a login for a returning user, or as a
     * registration otherwise.
     */
    private void handleRegistrationResponse(JanaApiResponse response, LoginMethod loginMethod) {

        if (response == null || !response.isSuccessful()) {
            final JanaApiError error = response == null ? null : response.getError();
            final RegisterBrowserUserEvent event = new RegisterBrowserUserEvent(false, error);
            EventBus.getDefault().post(event);

            RegistrationHelper.countRegistrationFlow(TrackingStrings.ERROR.value(),
                    error == null ? TrackingStrings.UNKNOWN.value() : error.getName(),
                    loginMethod == null ? TrackingStrings.UNKNOWN.value() : loginMethod.value());
            launchLoginActivity();
        } else {
            RegistrationHelper.countRegistrationFlow(RegistrationHelper.isReturningUser() ? TrackingStrings.USER_LOGIN.value() : TrackingStrings.USER_REGISTERED.value(),
                    loginMethod == null ? TrackingStrings.UNKNOWN.value() : loginMethod.value());

            RegisterBrowserUserRequest.RegisterBrowserUserResponse registerBrowserUserResponse
                    = (RegisterBrowserUserRequest.RegisterBrowserUserResponse) response;

            // Every value from the response is saved before the success event is posted, so the
            // terms are accepted only after the ids, session token, points, referral and promo
            // data are stored.
            UserIdHelper.setUserId(registerBrowserUserResponse.getBrowserId());
            ExperimentManager.storeExperimentData(response.getExperimentData());
            PointsManager.updatePointsInfo(registerBrowserUserResponse.getPointsInfo());
            AuthHelper.setSessionToken(registerBrowserUserResponse.getSessionToken());
            ShareManager.saveReferralCode(registerBrowserUserResponse.getReferralCode());
            // The API client country comes from LocaleHelper, not from the wallet country sent in
            // the request.
            ApiClient.setCountry(LocaleHelper.getCountry());
            SharedPrefs.putString("created_on", registerBrowserUserResponse.getCreatedOn());
            ReferralManager.updateReferralLinksInfo(registerBrowserUserResponse.getReferralLinks(), registerBrowserUserResponse.getReferralLinksRefreshThreshold());
            PromoCodesManager.setPromoCodeStatus(registerBrowserUserResponse.getPromoCodeStatus());

            final RegisterBrowserUserEvent event = new RegisterBrowserUserEvent(true);
            EventBus.getDefault().post(event);
        }

    }

    /**
     * Counts whether a returning or a new wallet user reached this step, then sends the
     * registration request without authentication.
     */
    private void registerForBrowser(LoginMethod loginMethod) {

        RegistrationHelper.countRegistrationFlow(RegistrationHelper.isReturningUser() ?
                        TrackingStrings.IN_WALLET_NOT_LOGGED_IN.value() : TrackingStrings.IN_WALLET_NOT_REGISTERED.value(),
                loginMethod == null ? TrackingStrings.UNKNOWN.value() : loginMethod.value());

        ApiClient.doUnauthenticatedRequest(
                buildRegisterRequest(loginMethod),
                response -> {
                    // The wallet user id is saved for every delivered response, successful or not,
                    // before the response is handled.
                    PreferencesManager.setUserId(WalletWrapper.getInstance().getUserId());
                    handleRegistrationResponse(response, loginMethod);
                },
                () -> handleRegistrationResponse(null, loginMethod)
        );

    }

    /**
     * Indicates that the user has accepted the terms of service.
     */
    private void finishFirstRunActivity() {
        // Makes the same delegate call as a successful registration event, with crash upload off.
        getPageDelegate().acceptTermsOfService(false);
    }


}
