// Stand-in for Chromium's org.chromium.components.navigation_interception.NavigationParams (Chromium
// is the browser host this app is built on and is not in the tree): the navigation the host asks
// the app about.
package org.chromium.components.navigation_interception;

public class NavigationParams {
    public final String url;

    public NavigationParams(String url) {
        this.url = url;
    }
}
