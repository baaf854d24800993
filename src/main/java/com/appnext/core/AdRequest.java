package com.appnext.core;

/**
 * Base of the request settings an ad is loaded with; each ad format's request adds its own
 * fields (see appnextsdk.API.AppnextAdRequest).
 */
public class AdRequest {
}
