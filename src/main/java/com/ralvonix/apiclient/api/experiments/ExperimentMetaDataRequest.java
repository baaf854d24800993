/*
 * Signed request to v1/experiment_meta_data for one experiment, named by the experiment_name
 * argument. Its response exposes the experiment_meta_data map from the returned data.
 */
package com.ralvonix.apiclient.api.experiments;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.Map;

import okhttp3.Response;

public class ExperimentMetaDataRequest extends SignedJanaApiRequest<ExperimentMetaDataRequest.ExperimentMetaDataResponse>
{
    @Override
    protected String endpoint() {
        return "v1/experiment_meta_data";
    }

    public ExperimentMetaDataRequest(String experimentName) {
        this.addArg("experiment_name", experimentName);
    }

    @Override
    public ExperimentMetaDataResponse parseResponse(Response response) {
        return new ExperimentMetaDataResponse(response);
    }

    public static class ExperimentMetaDataResponse extends JanaApiResponse {

        Map metaData;

        public ExperimentMetaDataResponse(Response response) {
            super(response);
        }

        /**
         * Overrides the base response's parsing hook to keep the experiment_meta_data entry as a
         * raw Map.
         */
        @Override
        protected void parseExtra() {
            metaData = (Map)this.getResponseDataItem(Map.class, "experiment_meta_data");
        }

        public Map getMetaData() {
            return metaData;
        }

    }

}
