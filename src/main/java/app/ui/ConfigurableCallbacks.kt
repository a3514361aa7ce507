package app.ui

import android.view.View
import android.view.ViewGroup

import androidx.drawerlayout.widget.DrawerLayout

import construction.InstanceFactory
import construction.LinkedNodeMap

import insets.InsetsListener
import insets.InsetsState

import io.noties.markwon.ext.latex.JLatexMathPlugin

import java.util.ArrayDeque
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

import nodes.Node
import nodes.NodeAction
import nodes.NodeHandler

import textfield.InputDelegate

/**
 * Shared implementation of several stateless callbacks; [switching_field] selects the behaviour.
 */
class ConfigurableCallbacks(
    val switching_field: Int
) : InsetsListener, NodeAction, JLatexMathPlugin.BuilderConfigure, InputDelegate, InstanceFactory {

    override fun applyInsets(view: View, insets: InsetsState): InsetsState {
        when (switching_field) {
            0 -> {
                val layout = view as DrawerLayout
                val impl = insets.impl
                val top = impl.systemInsets().top
                // Without a top inset or a background, the layout skips drawing.
                val z = top > 0
                layout.y = insets
                layout.z = z
                layout.setWillNotDraw(!z && layout.background == null)
                layout.requestLayout()
                // The insets are returned consumed, so child views do not receive them.
                return impl.consumed()
            }
            8 -> {
                val systemBars = insets.impl.insetsOf(519)
                // Only the top padding is replaced; the other three are kept.
                view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, view.paddingBottom)
                return insets
            }
            else -> {
                val systemBars = insets.impl.insetsOf(519)
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                // The bottom margin is set to the system-bar bottom inset, and setLayoutParams
                // applies the change.
                params.bottomMargin = systemBars.bottom
                view.setLayoutParams(params)
                return insets
            }
        }
    }

    override fun visit(handler: NodeHandler, node: Node) {
        when (switching_field) {
            // Selectors 1 to 4 map to handler steps; any other value, including 0, calls end.
            1 -> handler.enter(node)
            2 -> handler.process(node)
            3 -> handler.exit(node)
            4 -> handler.begin()
            else -> handler.end()
        }
    }

    override fun construct(): Any? {
        // Each call returns a new empty collection, so callers never share an instance.
        return when (switching_field) {
            12 -> LinkedHashMap<Any?, Any?>()
            13 -> TreeMap<Any?, Any?>()
            14 -> ConcurrentHashMap<Any, Any>()
            15 -> ConcurrentSkipListMap<Any, Any>()
            16 -> ArrayList<Any?>()
            17 -> LinkedHashSet<Any?>()
            18 -> TreeSet<Any?>()
            19 -> ArrayDeque<Any>()
            else -> LinkedNodeMap(true)
        }
    }

    override fun configureBuilder(builder: JLatexMathPlugin.Builder) {
        builder.inlinesEnabled(true)
    }
}
