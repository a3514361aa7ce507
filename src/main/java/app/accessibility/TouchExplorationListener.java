/*
 * Reacts to touch exploration being turned on or off by changing whether the dropdown holder's
 * view d is reported to accessibility services. Equality and hashing follow the wrapped delegate,
 * so two listeners around equal delegates count as the same listener.
 */
package app.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.AutoCompleteTextView;

import java.util.WeakHashMap;

import s0.O_2;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final A0.b_2 dropdownDelegate;

    public TouchExplorationListener(A0.b_2 dropdownDelegate) {
        this.dropdownDelegate = dropdownDelegate;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TouchExplorationListener)) {
            return false;
        }
        return this.dropdownDelegate.equals(((TouchExplorationListener) o).dropdownDelegate);
    }

    @Override
    public final int hashCode() {
        return this.dropdownDelegate.hashCode();
    }

    @Override // android.view.accessibility.AccessibilityManager.TouchExplorationStateChangeListener
    public final void onTouchExplorationStateChanged(boolean enabled) {
        // The holder is read from the delegate's b field on every call and must be a q2.h_2, or
        // the cast throws.
        q2.h_2 dropdownViewHolder = (q2.h_2) this.dropdownDelegate.b;
        AutoCompleteTextView autoCompleteTextView = dropdownViewHolder.h;
        // Nothing changes when the holder has no text view yet, or when X2.c_2.l returns true for
        // it.
        if (autoCompleteTextView == null || X2.c_2.l(autoCompleteTextView)) {
            return;
        }
        View view = dropdownViewHolder.d;
        // Uses the View importance constants: 2 is IMPORTANT_FOR_ACCESSIBILITY_NO while touch
        // exploration is on, and 1 is IMPORTANT_FOR_ACCESSIBILITY_YES when it is off.
        int importance = enabled ? 2 : 1;
        WeakHashMap weakHashMap = O_2.a;
        view.setImportantForAccessibility(importance);
    }
}
