/*
 * Sends the user's date of birth, gender and interests to the server under the caller's session
 * token. The email and given-name fields are included with null values. The reply is wrapped in a
 * base response with no extra parsing.
 */
package com.alrarel.browser.api.user_profile;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;
import com.alrarel.browser.models.user_profile.UserProfile;

import java.util.Locale;
import java.util.Set;

import okhttp3.Response;

public class UpdateUserProfileRequest extends AuthenticatedApiRequest<JanaApiResponse> {
    private static final String DATE_OF_BIRTH = "date_of_birth";
    private static final String GENDER = "gender";
    private static final String EMAIL_ADDRESS = "email_address";
    private static final String GIVEN_NAME = "given_name";
    private static final String USER_INTERESTS = "user_interests";

    public UpdateUserProfileRequest(UserProfile profile, Set<String> interests) {
        super(AuthHelper.getSessionToken());

        // The stored date of birth is divided by 1000 using integer division, which truncates the
        // remainder; for example, 1500 is sent as 1.
        addArg(DATE_OF_BIRTH, profile.getDateOfBirth() / 1000);
        // The gender is sent as its enum constant name in lower case. US locale rules keep the
        // conversion the same on every device; for example, a constant named FEMALE is sent as
        // "female".
        addArg(GENDER, profile.getGender().name().toLowerCase(Locale.US));

        // email and name are always sent as null
        addArg(EMAIL_ADDRESS, null);
        addArg(GIVEN_NAME, null);
        // The interests set is passed exactly as given, without being copied.
        addArg(USER_INTERESTS, interests);
    }

    @Override
    protected String endpoint() {
        return "v2/user_profile/update";
    }

    @Override
    protected JanaApiResponse parseResponse(Response response) {
        return new JanaApiResponse(response) {};
    }
}
