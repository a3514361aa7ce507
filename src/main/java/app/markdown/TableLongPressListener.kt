package app.markdown

import android.text.Spanned
import android.view.GestureDetector
import android.view.MotionEvent
import org.greenrobot.eventbus.EventBus
import io.noties.markwon.image.AsyncDrawableSpan
import model.PicUrl

class TableLongPressListener(private val textSelector: TextSelector) :
    GestureDetector.SimpleOnGestureListener() {

    override fun onLongPress(e: MotionEvent) {
        val x = e.x
        val y = e.y
        val tv = textSelector.view
        // Offset of the character nearest the touch point, so a press next to the text still maps
        // to the closest character.
        val coord = tv.getOffsetForPosition(x, y)

        // Spanned text
        val text = tv.text
        if (text is Spanned) {
            // find our span
            val spans = text.getSpans(
                coord,
                coord,
                AsyncDrawableSpan::class.java
            )
            // A press that is not on an image span does nothing.
            if (spans.isEmpty()) {
                return
            }

            val destination = (spans[0].drawable).destination
            // 不处理本地图片
            if (!destination.startsWith("android.resource://")) {
                EventBus.getDefault().post(PicUrl(destination))
            }
        }
    }
}
