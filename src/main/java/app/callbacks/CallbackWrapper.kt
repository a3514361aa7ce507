/*
 * Adapts a Kotlin function into an Observer that forwards each onChanged value to it. equals and
 * hashCode follow the wrapped function, so wrappers of the same function compare equal and hash
 * alike.
 */
package app.callbacks

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/** 把函数包装成 Observer */
class CallbackWrapper(private val type: Int, private val f: Function1<Any?, *>) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(p0: Any?) {
        f(p0)
    }

    override fun equals(p0: Any?): Boolean {
        // Matches any Observer that is also a FunctionAdapter delegating to the same function,
        // whatever its type value.
        return (p0 is Observer<*> && p0 is FunctionAdapter)
                && f == p0.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*> {
            return f
        }

    override fun hashCode(): Int {
        return f.hashCode()
    }
}
