/*
 * Watches layout passes of the home fragment to keep its keyboard-visible flag current.
 */
package app.ui.home;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import ai.dorravex.app.ui.home.HomeFragment;
import databinding.FragmentHomeBinding;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HomeFragment owner;

    public KeyboardVisibilityListener(HomeFragment owner) {
        this.owner = owner;
    }

    // The keyboard counts as shown when it covers more than 15% of the root height;
    // the input loses focus once the keyboard hides.
    @Override
    public final void onGlobalLayout() {
        HomeFragment homeFragment = owner;
        FragmentHomeBinding binding = homeFragment.getBindingOrNull();
        // With no binding the pass does nothing and the stored flag stays unchanged.
        if (binding != null) {
            View et = binding.getEtAskQuestion();
            View v = binding.getRoot();
            Rect r = new Rect();
            v.getWindowVisibleDisplayFrame(r);
            int screenHeight = v.getRootView().getHeight();
            // The strip of the root below the visible frame is taken as the keyboard; e.g. root
            // height 2000 and visible bottom 1200 give 800, above 300, so it counts as shown.
            int keypadHeight = screenHeight - r.bottom;
            boolean isKeyboardShow = false;
            if (keypadHeight > screenHeight * 0.15) {
                isKeyboardShow = true;
            }

            // The old flag is read before being overwritten, so focus is cleared only on the
            // change from shown to hidden.
            if (homeFragment.isKeyboardVisible() && !isKeyboardShow) {
                if (et.hasFocus()) {
                    et.clearFocus();
                }
            }
            homeFragment.setKeyboardVisible(isKeyboardShow);
        }
    }
}
