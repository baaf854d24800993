package com.alrarel.browser.models.sponsored;

import com.cyratra.android.api.TBRecommendationItem;

/**
 * Placeholder recommendation item shown while sponsored items are loading.
 */
public class LoadingTaboolaItem extends TBRecommendationItem {
}
