/*
 * Styles ViewPager2 pages as overlapping cards. Pages fade, shrink and slide toward the centred
 * page as they move away from it, and sit lower in elevation the farther out they are.
 */
package pager

import android.content.res.Resources
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

class CardPageTransformer : ViewPager2.PageTransformer {
    var scaleFactor = 0f
    override fun transformPage(page: View, position: Float) {
        // Both conditions compare constants, so scaleFactor is 0.2 on every call.
        scaleFactor = when {
            0.85.toDouble() >= 0.8 -> 0.2f
            0.85.toDouble() >= 0.6 -> 0.3f
            else -> 0.4f
        }
        page.setElevation(-abs(position))

        // Calculate alpha based on position
        val alpha =
            max(1.0f - abs(position * 0.5f).toDouble(), 0.5f.toDouble()).toFloat()
        // At position 0.6 alpha is 1 - 0.3 = 0.7; it bottoms out at 0.5 once |position| reaches 1.
        page.alpha = alpha

        // Calculate the scale factor
        val scale = max((1.0f - abs(position * scaleFactor)).toDouble(), 0.85.toDouble())
            .toFloat()

        // Set the scale values
        page.scaleX = scale
        // At position 0.5 the scale is 1 - 0.1 = 0.9; it stops at 0.85 from |position| 0.75
        // outward.
        page.scaleY = scale

        // Calculate the margin to reduce between pages
        val verticalPadding =
            (0.0f.toInt() / 2f
                    * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

        // With a width of 1000 and a scale of 0.9 the margin is -100, so a page at position 0.5
        // moves 100 px left, toward the centre.
        val margin = (-page.width * (1 - scale))
        val translationX = margin * (if (position > 0) 1 else -1)
        // verticalPadding works out to (0 + 0.5).toInt() = 0, so the added term is zero.
        page.setTranslationX(translationX.toFloat() + verticalPadding *position)
    }


}
