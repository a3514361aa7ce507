// Stand-in for BannerViewPager (com.github.zhpanvip:bannerviewpager, served by JitPack only): a ViewPager2 that shows
// the given adapter's pages, with the setters the dashboard calls. Styling and indicator settings are kept, not drawn.
package com.zhpan.bannerview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class BannerViewPager<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), DefaultLifecycleObserver {
    private val pager = ViewPager2(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    var adapter: RecyclerView.Adapter<*>? = null
    private var lifecycle: Lifecycle? = null
    private var interval = 3000
    private var canLoop = true
    private var autoPlay = true

    fun setLifecycleRegistry(lifecycle: Lifecycle) = apply { this.lifecycle = lifecycle }
    fun setAdapter(adapter: RecyclerView.Adapter<*>) = apply { this.adapter = adapter }
    fun setPageStyle(style: Int) = this
    fun setRevealWidth(width: Int) = this
    fun setPageMargin(margin: Int) = this
    fun setIndicatorStyle(style: Int) = this
    fun setIndicatorSliderWidth(normal: Int, checked: Int) = this
    fun setIndicatorHeight(height: Int) = this
    fun setIndicatorSliderGap(gap: Int) = this
    fun setIndicatorSliderColor(normal: Int, checked: Int) = this
    fun setIndicatorSlideMode(mode: Int) = this
    fun setInterval(interval: Int) = apply { this.interval = interval }
    fun setCanLoop(canLoop: Boolean) = apply { this.canLoop = canLoop }
    fun setAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }
    fun removeMarginPageTransformer() = this

    /** Hands the pages to the adapter (a list-holding one, such as app.ui.list.MediaAdapter) and shows them. */
    fun create(data: List<T>) {
        (adapter as? DataAdapter<T>)?.setDatas(data)
        pager.adapter = adapter
    }

    /** What the adapter must offer for create(data). */
    interface DataAdapter<T> {
        fun setDatas(data: List<T>)
    }
}
