/*
 * Supplies a window-insets listener and a LaTeX plugin builder setup from one class, with
 * switching_field choosing how insets are applied. For 8 the view's top padding is set to the
 * system-bar top inset; for any other value its bottom margin is set to the system-bar bottom
 * inset.
 */
package app.ui

import android.view.View
import android.view.ViewGroup

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import io.noties.markwon.ext.latex.JLatexMathPlugin

/**
 * Shared implementation of several stateless callbacks; [switching_field] selects the behaviour.
 */
class ConfigurableCallbacks(
    val switching_field: Int
) : OnApplyWindowInsetsListener, JLatexMathPlugin.BuilderConfigure {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (switching_field) {
            8 -> {
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, view.paddingBottom)
                return insets
            }
            else -> {
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // This cast throws ClassCastException unless the view's parent gives it margin
                // layout params.
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = systemBars.bottom
                view.setLayoutParams(params)
                return insets
            }
        }
    }

    override fun configureBuilder(builder: JLatexMathPlugin.Builder) {
        // Turns on inline formulas; switching_field has no effect here.
        builder.inlinesEnabled(true)
    }
}
