/*
 * Signed API request to the v1/experiments endpoint, with no request arguments. parseResponse
 * wraps the raw HTTP response in a type that exposes experiment data through the
 * ResponseWithExperimentData contract.
 */
package com.ralvonix.apiclient.api.experiments;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class ExperimentDataRequest extends SignedJanaApiRequest<ExperimentDataRequest.ExperimentDataResponse>
{
    @Override
    protected String endpoint() {
        return "v1/experiments";
    }

    @Override
    public ExperimentDataResponse parseResponse(Response response) {
        return new ExperimentDataResponse(response);
    }

    public static class ExperimentDataResponse extends JanaApiResponse implements ResponseWithExperimentData {

        public ExperimentDataResponse(Response response) {
            super(response);
        }

    }

}
