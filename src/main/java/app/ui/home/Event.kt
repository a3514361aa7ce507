package app.ui.home

/** A value for one observer: contentIfNotHandled gives it once, then null. */
class Event<out T>(private val content: T) {
    private var handled = false

    val contentIfNotHandled: T?
        get() = if (handled) null else {
            handled = true
            content
        }
}
