/*
 * Routes help and feedback to the support site instead of the inherited help flow. Both show
 * overloads ignore their help context, profile and URL, and call launchAlrarelSupportUri, which
 * sends a view intent for the support page to this app's own package.
 * launchFeedbackIntentWithParams builds the support email form URL with fields prefilled from the
 * device accounts, the wallet's stored phone and country, and a string resource, then opens it in
 * a new tab next to the given parent tab.
 */
package com.alrarel.browser.help;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.util.Patterns;

import com.alrarel.browser.R;
import com.alrarel.browser.utilities.WalletWrapper;

import java.util.regex.Pattern;

import org.chromium.base.ContextUtils;
import org.chromium.chrome.browser.feedback.FeedbackCollector;
import org.chromium.chrome.browser.help.HelpAndFeedback;
import org.chromium.chrome.browser.profiles.Profile;
import org.chromium.chrome.browser.tab.Tab;
import org.chromium.chrome.browser.tabmodel.ChromeTabCreator;
import org.chromium.chrome.browser.tabmodel.TabModel;
import org.chromium.content_public.browser.LoadUrlParams;
import org.chromium.ui.base.PageTransition;

public class AlraRelBrowserHelpAndFeedback extends HelpAndFeedback {
    protected static final String ALRAREL_SUPPORT_URL = "http://support.app.example/";
    public static final String ALRAREL_SUPPORT_EMAIL_URL = "http://support.app.example/customer/portal/emails/new";

    /**
     * These are the query parameter keys for the fields that are prefilled on the support email
     * form.
     */
    private static final String INTERACTION_NAME = "interaction[name]";
    private static final String INTERACTION_EMAIL = "interaction[email]";
    private static final String INTERACTION_PHONE = "interaction[phone]";
    private static final String TICKET_CUSTOM5 = "ticket[custom5]";
    private static final String EMAIL_SUBJECT = "email[subject]";

    @Override
    protected void show(Activity activity, String helpContextId, FeedbackCollector feedback) {
        launchAlrarelSupportUri(activity);
    }

    @Override
    public void show(Activity activity, String helpContextId, Profile profile, String url) {
        launchAlrarelSupportUri(activity);
    }

    protected static void launchAlrarelSupportUri(final Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AlraRelBrowserHelpAndFeedback.ALRAREL_SUPPORT_URL));
        // Setting the package restricts the intent to this app, so the support URL opens here
        // rather than in another installed browser. The application id extra carries this app's
        // package name.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        intent.putExtra("create_new_tab", true);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public static void launchFeedbackIntentWithParams(ChromeTabCreator chromeTabCreator, Tab parentTab) {
        // Uri.Builder percent-encodes every key and value it appends, so the brackets in the keys
        // and any spaces or symbols in the values stay valid in the URL.
        Uri.Builder uriBuilder = Uri.parse(ALRAREL_SUPPORT_EMAIL_URL).buildUpon();
        uriBuilder.appendQueryParameter(INTERACTION_NAME, getName());
        uriBuilder.appendQueryParameter(INTERACTION_EMAIL, getEmail());
        uriBuilder.appendQueryParameter(INTERACTION_PHONE, getPhone());
        uriBuilder.appendQueryParameter(TICKET_CUSTOM5, getCountry());
        uriBuilder.appendQueryParameter(EMAIL_SUBJECT, getSubject());

        // PageTransition.LINK and TabLaunchType.FROM_LINK make the form open as though a link in
        // parentTab had been followed.
        LoadUrlParams loadUrlParams = new LoadUrlParams(uriBuilder.build().toString(), PageTransition.LINK);
        chromeTabCreator.createNewTab(loadUrlParams, TabModel.TabLaunchType.FROM_LINK, parentTab);
    }

    /**
     * Returns the first account name that matches the email pattern. If no account matches, or no
     * accounts are visible, it returns an empty string, so the parameter is sent empty.
     */
    private static String getEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(ContextUtils.getApplicationContext()).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return "";
    }

    private static String getPhone() {
        return WalletWrapper.getInstance().getLastLoginPhoneNumber();
    }

    private static String getName() {
        return "";
    }

    private static String getCountry() {
        return WalletWrapper.getInstance().getUserCountry();
    }

    private static String getSubject() {
        return ContextUtils.getApplicationContext().getString(R.string.alrarel_browser_feedback);
    }

}
