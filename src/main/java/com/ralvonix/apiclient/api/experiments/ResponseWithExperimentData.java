/*
 * Contract for responses that parse and expose experiment data from their payload.
 */
package com.ralvonix.apiclient.api.experiments;

import com.ralvonix.apiclient.models.experiments.ExperimentData;

public interface ResponseWithExperimentData {

    void parseExperimentData();
    ExperimentData getExperimentData();

}
