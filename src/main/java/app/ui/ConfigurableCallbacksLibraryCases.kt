package app.ui

// The cases of ConfigurableCallbacks that copy library internals (androidx, material, OkHttp, Gson, Glide, emoji2,
// kotlinx), which the decompiler merged into the switch class beside the app's own cases. The app
// never builds ConfigurableCallbacks with these kinds, and the internals they reach are private to their
// libraries, so they stay out of the build (build-exclude.txt); ConfigurableCallbacks keeps the app's cases.
// The lines stand here as the first commit held them.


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
