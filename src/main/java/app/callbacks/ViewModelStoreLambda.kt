/*
 * Resolves a lazily created ViewModelStoreOwner. For even codes 0 to 28 it returns the owner's
 * viewModelStore. For any other code it returns the owner's default CreationExtras, or
 * CreationExtras.Empty when the owner does not implement HasDefaultViewModelProviderFactory.
 * Reading lazyOwner.value creates the owner on first use.
 */
package app.callbacks

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

/**
 * 提供 ViewModelStore（偶数 type）或默认 CreationExtras（其他 type）
 */
class ViewModelStoreLambda(private val lazyOwner: Lazy<Any?>, private val type: Int) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any {
        when (type) {
            // Even codes above 28, such as 30, take the else branch and get CreationExtras.
            0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28 -> return (lazyOwner.value as ViewModelStoreOwner).viewModelStore
            else -> {
                val owner = lazyOwner.value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
            }
        }
    }
}
