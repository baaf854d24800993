package com.appnext.core.callbacks;

/**
 * Receives an ad's expected revenue per thousand impressions, or the reason it is unknown.
 */
public interface OnECPMLoaded {
    void ecpm(float ecpm);

    void error(String error);
}
