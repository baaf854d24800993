package com.alrarel.browser.events;

/**
 * This event is broadcasted once experiment data has been updated.
 */
public class ExperimentDataUpdated {
    //Intentionally empty
    public ExperimentDataUpdated() {}
}
