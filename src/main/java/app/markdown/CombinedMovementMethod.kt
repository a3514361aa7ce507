/*
 * Combines a table-aware movement method with a fallback so that one TextView gets both
 * behaviours. Touch events go to the table handler first, and the fallback sees an event only when
 * the table handler declines it. Initialization reaches both delegates. Key, focus, trackball and
 * generic motion callbacks go only to the fallback. The companion holds a lazily built shared
 * instance that uses ArrowKeyMovementMethod as its fallback.
 */
package app.markdown

import android.text.Spannable
import android.text.method.MovementMethod
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.TextView
import io.noties.markwon.ext.tables.TableAwareMovementMethod
import android.text.method.ArrowKeyMovementMethod

class CombinedMovementMethod(
    private val tableMovement: TableAwareMovementMethod,
    private val fallbackMovement: MovementMethod
) : MovementMethod {

    /**
     * Both delegates are initialized because both can receive touch events later.
     */
    override fun initialize(widget: TextView, text: Spannable) {
        tableMovement.initialize(
            widget,
            text
        )
        fallbackMovement.initialize(
            widget,
            text
        )
    }

    /**
     * Only the fallback decides arbitrary selection, so the table handler has no say here.
     */
    override fun canSelectArbitrarily(): Boolean {
        return fallbackMovement.canSelectArbitrarily()
    }

    override fun onKeyDown(
        widget: TextView,
        text: Spannable,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        return fallbackMovement.onKeyDown(
            widget,
            text,
            keyCode,
            event
        )
    }

    override fun onKeyUp(
        widget: TextView,
        text: Spannable,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        return fallbackMovement.onKeyUp(
            widget,
            text,
            keyCode,
            event
        )
    }

    override fun onKeyOther(view: TextView, text: Spannable, event: KeyEvent): Boolean {
        return fallbackMovement.onKeyOther(view, text, event)
    }

    override fun onTakeFocus(widget: TextView, text: Spannable, direction: Int) {
        fallbackMovement.onTakeFocus(widget, text, direction)
    }

    override fun onTrackballEvent(
        widget: TextView,
        text: Spannable,
        event: MotionEvent
    ): Boolean {
        return fallbackMovement.onTrackballEvent(
            widget,
            text,
            event
        )
    }

    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        // The || short-circuits, so when the table handler returns true the fallback never sees
        // that event.
        return tableMovement.onTouchEvent(widget, buffer, event) ||
            fallbackMovement.onTouchEvent(widget, buffer, event)
    }

    override fun onGenericMotionEvent(
        widget: TextView,
        text: Spannable,
        event: MotionEvent
    ): Boolean {
        return fallbackMovement.onGenericMotionEvent(
            widget,
            text,
            event
        )
    }

    companion object {
        /**
         * Kotlin's default lazy creates the instance once in a thread-safe way, and every caller
         * of .value shares it.
         */
        val lazyDefaultMovement = lazy { CombinedMovementMethod(TableAwareMovementMethod.create(), ArrowKeyMovementMethod.getInstance()) }
    }
}
