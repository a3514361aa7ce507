package ui

// The cases of ScrollRunnable that copy library internals (material's SideSheetBehavior settle runnable and a
// dialog-cancel handler), which the decompiler merged into the class beside the app's own case. Nothing in the
// app builds ScrollRunnable with these modes, and the members they reach are private to their libraries, so
// they stay out of the build; ScrollRunnable keeps the app's case. The lines stand here as the first commit
// held them.

import com.google.android.material.sidesheet.SideSheetBehavior

private class ScrollRunnableLibraryCases(val position: Int, val mode: Int, val target: Any?) {
    fun run() {
        when (mode) {
            0 -> {
                val listener = target as DialogCancelListener
                listener.handle(position)
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val behavior = target as SideSheetBehavior<View>
                val container = behavior.p.get()
                // When the container from p is null, no move is made.
                if (container != null) {
                    behavior.y(false, position, container)
                }
            }
        }
    }
}
