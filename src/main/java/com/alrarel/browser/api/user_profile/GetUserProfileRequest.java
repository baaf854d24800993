/*
 * Loads the user's interests and profile fields as a signed request with no arguments.
 * `GetUserProfileResponse.parseExtra` requires both the "user_interests" list and the "profile"
 * map. If either is missing, the reply is marked unsuccessful and the profile is left null.
 * Otherwise it builds a `UserProfile` from the birthday, gender, email and given name.
 */
package com.alrarel.browser.api.user_profile;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.util.MapUtil;
import com.alrarel.browser.models.user_profile.UserProfile;

import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class GetUserProfileRequest extends SignedJanaApiRequest<GetUserProfileRequest.GetUserProfileResponse> {

    private static final String PROFILE = "profile";
    private static final String USER_INTERESTS = "user_interests";
    private static final String BIRTHDAY = "birthday";
    private static final String GENDER = "gender";
    private static final String EMAIL_ADDRESS = "email_address";
    private static final String GIVEN_NAME = "given_name";

    @Override
    protected String endpoint() {
        return "v2/user_profile/get";
    }

    @Override
    protected GetUserProfileResponse parseResponse(Response response) {
        return new GetUserProfileResponse(response);
    }

    public static class GetUserProfileResponse extends JanaApiResponse {
        private List<String> interests;
        private UserProfile profile;

        public GetUserProfileResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();

            // The list is read without checking its element types, so `interests` holds whatever
            // values the reply carried.
            interests = getResponseDataItem(List.class, USER_INTERESTS);

            // The profile map is read only after the interests are found, so a reply lacking
            // interests never populates `profile`, even if a profile map is present.
            if (interests == null) {
                setSuccessful(false);
            } else {
                Map profileRaw = getResponseDataItem(Map.class, PROFILE);
                if (profileRaw == null) {
                    setSuccessful(false);
                } else {
                    // A missing birthday defaults to -1, so the builder always receives a number;
                    // that -1 reaches `setDateOfBirth` as -1L.
                    Number birthday = MapUtil.getResponseDataItem(profileRaw, Number.class, BIRTHDAY, -1);
                    // Gender, email and given name are read with no default, so any of them may be
                    // passed to the builder as null.
                    String gender = MapUtil.getResponseDataItem(profileRaw, String.class, GENDER);
                    String emailAddress = MapUtil.getResponseDataItem(profileRaw, String.class, EMAIL_ADDRESS);
                    String givenName = MapUtil.getResponseDataItem(profileRaw, String.class, GIVEN_NAME);

                    profile = new UserProfile.Builder()
                            .setDateOfBirth(birthday.longValue())
                            .setGender(gender)
                            .setEmail(emailAddress)
                            .setName(givenName).build();
                }
            }
        }

        public List<String> getInterests() {
            return interests;
        }

        public UserProfile getProfile() {
            return profile;
        }
    }
}
