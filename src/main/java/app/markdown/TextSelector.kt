/*
 * Sets up a TextView to show markdown in one of two modes: not selectable, where long presses on
 * images are reported, or selectable, with a custom copy menu. copyEnabled picks the mode, but the
 * choice only takes effect when setUp runs. setUp runs at construction and each time the view is
 * attached to a window. Each instance builds its own Markwon renderer.
 */
package app.markdown

import android.view.GestureDetector
import android.view.View
import android.widget.TextView
import io.noties.markwon.Markwon
import io.noties.markwon.ext.tables.TableAwareMovementMethod

class TextSelector(textView: TextView) {
    /**
     * 所在View
     */
    val view: TextView
    
    /**
     * Markwon渲染器
     */
    val markwon: Markwon?

    /**
     * 是否开启复制
     */
    var copyEnabled: Boolean = false
    /**
     * Passes each event to the long-press gesture detector, then returns false so the TextView
     * still handles the touch itself.
     */
    val touchListener: View.OnTouchListener

    /**
     * 实例化选择器
     *
     * @param textView 所在View
     */
    init {
        this.view = textView
        val context = view.getContext()
        markwon = MarkwonFactory.createMarkwon(context)
        val gestureDetector = GestureDetector(
            (view).getContext(),
            TableLongPressListener(this)
        )
        touchListener = View.OnTouchListener { _, event -> gestureDetector.onTouchEvent(event); false }
        (view).setCustomSelectionActionModeCallback(TableSelectionCallback(this))
        (view).addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {
                this@TextSelector.setUp()
            }

            override fun onViewDetachedFromWindow(view: View) {}
        })
        // Runs once at construction; later attaches run it again through the listener above.
        setUp()
    }

    /**
     * 建立
     */
    fun setUp() {
        // Turning copying on removes the long-press image handling; turning it off restores that
        // handling together with the table-aware movement method.
        if (copyEnabled) {
            // enableSelection runs now and once more from the view's message queue. It switches
            // selectability off and then on, because TextView ignores a call that does not change
            // the value. It sets the movement method afterwards, because enabling selection
            // installs its own.
            enableSelection()
            (view).post { this.enableSelection() }
        } else {
            (view).setTextIsSelectable(false)
            (view).isLongClickable = false
            (view).movementMethod = TableAwareMovementMethod.create()
            (view).setOnTouchListener(touchListener)
        }
    }


    /**
     * 开启文字选择器
     */
    fun enableSelection() {
        (view).setOnTouchListener(null)
        (view).setTextIsSelectable(false)
        (view).setTextIsSelectable(true)
        (view).movementMethod = CombinedMovementMethod.lazyDefaultMovement.value
        (view).isLongClickable = true
        (view).setFocusable(true)
        (view).setFocusableInTouchMode(true)
    }
}
