// Stand-in for Chromium's org.chromium.base.DiscardableReferencePool (Chromium is the browser host
// this app is built on and is not in the tree): the app only passes it along.
package org.chromium.base;

public class DiscardableReferencePool {
}
