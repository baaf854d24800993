/*
 * Carries the name of the experiment whose metadata was updated; the name may be null.
 */
package com.alrarel.browser.events;

public class ExperimentMetaDataUpdated {

    private String experimentName;

    public ExperimentMetaDataUpdated(String experimentName) {
        this.experimentName = experimentName;
    }

    public String getExperimentName() {
        return experimentName;
    }
}
