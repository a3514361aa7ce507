/*
 * Adapts the platform AccessibilityNodeProvider callbacks to bridge and unwraps each
 * AccessibilityNodeCompat it returns into the platform info object. Node creation, focus lookup
 * and actions are passed on to bridge, while extra data and text search are not.
 */
package app.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public final class AccessibilityNodeProviderBridge extends AccessibilityNodeProvider {
    public final e0.a_2 bridge;

    public AccessibilityNodeProviderBridge(e0.a_2 provider) {
        this.bridge = provider;
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo accessibilityNodeInfo, String key, Bundle bundle) {
        // Adds no extra data; the call only dereferences bridge.
        this.bridge.getClass();
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // A null node from t means the id has no node, and null is returned to the platform as
        // well.
        AccessibilityNodeCompat node = this.bridge.t(virtualViewId);
        if (node == null) {
            return null;
        }
        return node.info;
    }

    @Override
    public final List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Text search yields null rather than an empty list.
        this.bridge.getClass();
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        AccessibilityNodeCompat node = this.bridge.v(focus);
        if (node == null) {
            return null;
        }
        return node.info;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle bundle) {
        // The result from x is returned to the platform as is, so it decides whether the action
        // counts as handled.
        return this.bridge.x(virtualViewId, action, bundle);
    }
}
