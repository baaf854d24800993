/*
 * Keeps the user's email, name, date of birth and gender in shared preferences and in step with
 * the server. updateProfileData sends a profile plus interests asynchronously and writes the local
 * copy only after the server reports success. fetchProfileFromServerBlocking pulls the profile and
 * interests when the user is logged in. Both post a UserProfileUpdatedBusEvent after writing. An
 * experiment variant combined with profile completeness decides whether the prompt card is shown
 * and whether demo data is collected.
 */
package com.alrarel.browser.managers;

import android.text.TextUtils;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.user_profile.GetUserProfileRequest;
import com.alrarel.browser.api.user_profile.UpdateUserProfileRequest;
import com.alrarel.browser.events.UserProfileUpdatedBusEvent;
import com.alrarel.browser.helpers.InterestsContentHelper;
import com.alrarel.browser.helpers.RegistrationHelper;
import com.alrarel.browser.models.user_profile.Gender;
import com.alrarel.browser.models.user_profile.UserProfile;
import com.alrarel.browser.utilities.ApiClient;
import com.alrarel.browser.utilities.SharedPrefs;

import java.util.List;
import java.util.Set;

import org.chromium.base.Log;
import org.greenrobot.eventbus.EventBus;

public class UserProfileManager {

    private static final String TAG = UserProfileManager.class.getSimpleName();
    /**
     * All four fields are required. A date of birth of 0 or -1 counts as missing.
     */
    public static boolean hasCompleteProfile() {
        // Example: with email and name set, gender chosen and a date of birth of -1, the result is
        // false.
        return !TextUtils.isEmpty(getEmail()) &&
                !TextUtils.isEmpty(getName()) &&
                getDateOfBirth() != 0 && getDateOfBirth() != -1 &&
                getGender() != Gender.NOT_SPECIFIED;
    }

    public static Gender getGender() {
        return Gender.fromString(SharedPrefs.getString("user_profile_gender"));
    }

    public static String getEmail() {
        return SharedPrefs.getString("user_profile_email");
    }

    public static String getName() {
        return SharedPrefs.getString("user_profile_name");
    }

    public static long getDateOfBirth() {
        return SharedPrefs.getLong("user_profile_date_of_birth");
    }

    private static void setGender(Gender gender) {
        SharedPrefs.putString("user_profile_gender", gender.toString());
    }

    private static void setEmail(String email) {
        SharedPrefs.putString("user_profile_email", email);
    }

    private static void setName(String name) {
        SharedPrefs.putString("user_profile_name", name);
    }

    private static void setDateOfBirth(long dateOfBirth) {
        SharedPrefs.putLong("user_profile_date_of_birth", dateOfBirth);
    }

    /**
     * Sends the profile with the interests the user has already chosen.
     */
    public static void updateProfileData(final UserProfile profile, final Runnable onSuccess, final Runnable onFailure) {
        updateProfileData(profile, InterestsContentHelper.getUserSelectedInterestNames(), onSuccess, onFailure);
    }

    /**
     * The request is asynchronous. Both an unsuccessful response and a transport failure lead to
     * onFailure on the UI thread, and either callback may be null.
     */
    public static void updateProfileData(final UserProfile profile, final Set<String> interests, final Runnable onSuccess, final Runnable onFailure) {
        ApiClient.doRequest(new UpdateUserProfileRequest(profile, interests),
                new JanaApiResponse.Callback() {

                    @Override
                    public void onResponse(JanaApiResponse response) {
                        if (!response.isSuccessful()) {
                            Log.w(TAG, "Failed to update profile");
                            if (onFailure != null) {
                                ThreadManager.runOnUiThread(onFailure);
                            }
                            return;
                        }

                        // Local fields are written only on success, so a failed update leaves the
                        // previously stored profile as it was.
                        setEmail(profile.getEmail());
                        setName(profile.getName());
                        setDateOfBirth(profile.getDateOfBirth());
                        setGender(profile.getGender());

                        // Interests are stored alongside the profile so that later reads match
                        // what the server accepted.
                        InterestsContentHelper.setUserSelectedInterestNames(interests);

                        if (onSuccess != null) {
                            ThreadManager.runOnUiThread(onSuccess);
                        }
                        EventBus.getDefault().post(new UserProfileUpdatedBusEvent());
                    }
                },
                new JanaApiResponse.FailureCallback() {

                    @Override
                    public void onFailure() {
                        Log.w(TAG, "Failed to update profile");
                        if (onFailure != null) {
                            ThreadManager.runOnUiThread(onFailure);
                        }
                    }
                }
        );
    }

    /**
     * Performs the request synchronously, so it must not be called where blocking is unacceptable.
     * It does nothing unless the user is logged in, and a failed response only logs and leaves
     * stored values unchanged.
     */
    public static void fetchProfileFromServerBlocking() {
        if (RegistrationHelper.isLoggedIn()) {
            GetUserProfileRequest request = ApiClient.getInstance().doRequest(new GetUserProfileRequest());
            GetUserProfileRequest.GetUserProfileResponse response = request.getResponse();

            if (!response.isSuccessful()) {
                Log.w(TAG, "Failed to update user profile from server");
            } else {
                List<String> interestContentTags = response.getInterests();
                // Interests are written before the profile fields, and the bus event is posted
                // only after all of them, so listeners see a fully updated state.
                InterestsContentHelper.setUserSelectedInterestNames(interestContentTags);

                UserProfile userProfile = response.getProfile();

                setGender(userProfile.getGender());
                setEmail(userProfile.getEmail());
                setName(userProfile.getName());
                setDateOfBirth(userProfile.getDateOfBirth());

                EventBus.getDefault().post(new UserProfileUpdatedBusEvent());
            }
        }
    }

    public static int getDemoDataExperimentVariant() {
        return ExperimentManager.getExperimentVariant("browser_collect_demo_data_v2");
    }

    public static boolean shouldDisplayProfilePromptCard() {
        // A variant of 0 or less hides the card regardless of the profile; a positive variant
        // shows it while any of the four fields counts as missing.
        return getDemoDataExperimentVariant() > 0 && !hasCompleteProfile();
    }

    /**
     * Demo data (the survey) is asked for under the same rule as the profile prompt.
     */
    public static boolean shouldCollectDemoData() {
        return shouldDisplayProfilePromptCard();
    }

    /**
     * The stored flag defaults to false when it has never been set, as the getter below shows.
     */
    public static void setShouldShowProfileCompleteDialog(boolean shouldShowProfileCompleteDialog) {
        SharedPrefs.putBoolean("user_profile_complete_dialog_pending_show", shouldShowProfileCompleteDialog);
    }

    public static boolean shouldShowProfileCompleteDialog() {
        return SharedPrefs.getBoolean("user_profile_complete_dialog_pending_show", false);
    }
}
