/*
 * Shared by points responses so callers can read PointsInfo uniformly.
 */
package com.alrarel.browser.api.points;

import com.alrarel.browser.models.points.PointsInfo;

public interface PointsResponse {
    PointsInfo getPointsInfo();
}
