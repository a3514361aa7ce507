/*
 * Drives a RecyclerView of DashboardListItem entries, giving each of the three kinds its own
 * layout, view holder and binding. Callers fill the public items list; getItemViewType maps each
 * entry to a type constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the holder back and fills it. Content rows get title, abstract, date, labels and journal;
 * header rows get a formatted label; the banner row configures and starts an auto-playing
 * carousel. Header and item holders receive the adapter itself when created.
 */
package app.ui.dashboard

import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import ai.dorravex.app.R
import app.helpers.AppUtils

class DashboardAdapter(val onItemClick: (Long) -> Unit,
                       val onFixedHeaderClick: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backs every position; nothing here notifies RecyclerView, so whoever changes this list must
     * do so.
     */
    val items = ArrayList<DashboardListItem>()

    /**
     * BannerHeader rows map to TYPE_CHAT, header rows to TYPE_HEADER, content rows to TYPE_ITEM.
     */
    companion object {
        const val TYPE_CHAT = 0
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
    }

    override fun getItemCount(): Int = items.size

    /**
     * A position outside 0 until items.size throws from the list lookup.
     */
    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is BannerHeader -> TYPE_CHAT
        is HeaderListItem -> TYPE_HEADER
        is ContentItem -> TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is ContentItem -> {
                holder as ItemViewHolder
                val data = item.data
                // A null title becomes empty text; any HTML markup in the title is rendered with
                // the legacy mode.
                holder.titleView.text = Html.fromHtml(data.title ?: "", Html.FROM_HTML_MODE_LEGACY)
                holder.abstractView.text = data.abstractFull
                holder.dateView.text = data.date
                holder.firstLabelView.text = data.firstLabel
                // Null or empty second label uses GONE, so the row collapses that space.
                if (TextUtils.isEmpty(data.secondLabel)) {
                    holder.secondLabelView.text = data.secondLabel
                    holder.secondLabelView.visibility = View.GONE
                } else {
                    holder.secondLabelView.text = data.secondLabel
                    holder.secondLabelView.visibility = View.VISIBLE
                }

                val journalName = data.journalName
                // A missing journal uses INVISIBLE, keeping its space, and clears the text so a
                // recycled row shows no earlier journal.
                if (journalName != null) {
                    holder.journalView.text = journalName
                    holder.journalView.visibility = View.VISIBLE
                } else {
                    holder.journalView.text = null
                    holder.journalView.visibility = View.INVISIBLE
                }
            }
            is HeaderListItem -> {
                holder as HeaderViewHolder
                // Fills the chat_for string resource with the header's title.
                holder.label.text = holder.itemView.context.getString(R.string.chat_for, item.title)
            }
            is BannerHeader -> {
                holder as BannerViewHolder
                // Only when the context is a LifecycleOwner does the pager observe a lifecycle;
                // otherwise none is attached.
                holder.bannerView.run {
                    (holder.itemView.context as? LifecycleOwner)?.lifecycle?.let { lifecycle ->
                        lifecycle.addObserver(this)
                        setLifecycleRegistry(lifecycle)
                    }

                    // A fresh, empty page adapter is created on every bind, and all settings below
                    // are reapplied each time.
                    this.adapter = BannerPageData().apply { setDatas(ArrayList<BannerItem>()) }
                    setPageStyle(8)
                    setRevealWidth(AppUtils.dpToPx(0f))
                    setPageMargin(AppUtils.dpToPx(12f))
                    setIndicatorStyle(4)
                    setIndicatorSliderWidth(AppUtils.dpToPx(4f), AppUtils.dpToPx(7f))
                    setIndicatorHeight(AppUtils.dpToPx(4f))
                    setIndicatorSliderGap(AppUtils.dpToPx(4f))
                    setIndicatorSliderColor(
                            Color.parseColor("#801A8EFF"),
                            Color.parseColor("#1A8EFF")
                    )
                    setIndicatorSlideMode(2)
                    // Pages advance every 3000 ms, looping past the last one.
                    setInterval(3000)
                    setCanLoop(true)
                    setAutoPlay(true)

                    // The banner items are handed over only after every setting above has been
                    // applied.
                    create(item.bannerItems)
                    removeMarginPageTransformer()
                }
            }
        }
    }

    /**
     * Pairs each view type with a layout and a holder constructor; any unrecognised type falls
     * back to the content layout. Inflating with attachToRoot false leaves attaching to
     * RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            run { LayoutInflater.from(parent.context) }.let { inflater ->
                when (viewType) {
                    TYPE_CHAT -> R.layout.banner_item_header to ::BannerViewHolder
                    // Header and item holders take this adapter so their click listeners can be
                    // built with it.
                    TYPE_HEADER -> R.layout.chat_item_header to { view: View -> HeaderViewHolder(this, view) }
                    else -> R.layout.item_list_item to { view: View -> ItemViewHolder(this, view) }
                }.let { (layout, creator) ->
                    creator(inflater.inflate(layout, parent, false))
                }
            }
}
