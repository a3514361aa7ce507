/*
 * Supplies saved state as a Bundle in one of two modes chosen by the constructor: one tied to a
 * HostActivity that returns an empty bundle, and one that keeps its own set of class names and
 * registers itself with a MarkdownWebViewBinding under a fixed key.
 */
package app.ui2

import android.os.Bundle
import registry.MarkdownWebViewBinding
import state.StateProvider
import util.bundleOf

class ClassRestorer private constructor(
    val type: Int,
    val holder: Any
) : StateProvider {

    constructor(registry: MarkdownWebViewBinding) : this(1, LinkedHashSet<String>()) {
        registry.registerProvider(AUTO_RECREATE_KEY, this)
    }

    constructor(owner: HostActivity) : this(0, owner)

    override fun saveState(): Bundle {
        when (type) {
            0 -> {
                val bundle = Bundle()
                (holder as HostActivity).getDelegate()
                return bundle
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val classes = (holder as MutableSet<String?>).toList()
                val bundle = bundleOf(
                    *emptyMap<String, Any?>().toList().toTypedArray()
                )
                // The set is copied into a list, so the bundle keeps the names held at save time.
                bundle.putStringArrayList("classes_to_restore", ArrayList(classes))
                return bundle
            }
        }
    }

    companion object {
        private const val AUTO_RECREATE_KEY = "androidx.savedstate.Restarter"
    }
}
