package com.alrarel.browser.api.profiling;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.alrarel.browser.api.AuthenticatedApiRequest;
import com.alrarel.browser.helpers.AuthHelper;

import okhttp3.Response;

/**
 * Reports the device's location fix and the place it was geocoded to. The place fields are null
 * when geocoding failed.
 */
public class ReportUserLocationRequest extends AuthenticatedApiRequest<JanaApiResponse> {
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ACCURACY = "accuracy";
    private static final String COUNTRY_CODE = "country_code";
    private static final String ADMIN_AREA = "admin_area";
    private static final String LOCALITY = "locality";
    private static final String POSTAL_CODE = "postal_code";

    public ReportUserLocationRequest(double latitude, double longitude, float accuracy,
                                     String countryCode, String adminArea, String locality,
                                     String postalCode) {
        super(AuthHelper.getSessionToken());
        addArg(LATITUDE, latitude);
        addArg(LONGITUDE, longitude);
        addArg(ACCURACY, accuracy);
        addArg(COUNTRY_CODE, countryCode);
        addArg(ADMIN_AREA, adminArea);
        addArg(LOCALITY, locality);
        addArg(POSTAL_CODE, postalCode);
    }

    @Override
    protected String endpoint() {
        return "v1/report_user_location";
    }

    @Override
    protected JanaApiResponse parseResponse(Response response) {
        return new JanaApiResponse(response) {};
    }
}
