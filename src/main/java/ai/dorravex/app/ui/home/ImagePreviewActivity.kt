/*
 * Full-screen pager for images whose URI strings arrive as intent extras, with a "current/total"
 * indicator and a close button that finishes the activity. Callers supply the list, start page and
 * zoom flag through the three EXTRA keys; the indicator is set once for the start page and then
 * updated on every page selection.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.R
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.auth.LocaleActivity
import app.ui.home.ImagePagerAdapter

class ImagePreviewActivity : LocaleActivity() {

    lateinit var viewPager: ViewPager2
    lateinit var tvIndicator: TextView
    lateinit var ivClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)

        viewPager = findViewById(R.id.viewPager)
        tvIndicator = findViewById(R.id.tvIndicator)
        ivClose = findViewById(R.id.ivClose)

        // Without the URI list, onCreate returns early and leaves the layout with no adapter and
        // no close handler.
        val imageUris = intent.getStringArrayListExtra(EXTRA_IMAGE_URIS) ?: return
        val startPosition = intent.getIntExtra(EXTRA_START_POSITION, 0)
        val enableZoom = intent.getBooleanExtra(EXTRA_ENABLE_ZOOM, true)

        viewPager.adapter = ImagePagerAdapter(imageUris, enableZoom)
        // false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(startPosition, false)
        updateIndicator(startPosition, imageUris.size)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateIndicator(position, imageUris.size)
            }
        })

        ivClose.setOnClickListener { finish() }
    }

    fun updateIndicator(position: Int, count: Int) {
        // Converts the zero-based position to one-based; position 0 of 5 images shows "1/5".
        tvIndicator.text = "${position + 1}/$count"
    }

    companion object {
        const val EXTRA_IMAGE_URIS = "extra_image_uris"
        const val EXTRA_START_POSITION = "extra_start_position"
        const val EXTRA_ENABLE_ZOOM = "extra_enable_zoom"
    }
}
