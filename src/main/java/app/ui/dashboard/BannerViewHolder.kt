/*
 * Holds the banner pager found in the inflated banner row layout, ready for DashboardAdapter to
 * configure.
 */
package app.ui.dashboard

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ai.dorravex.app.R
import com.zhpan.bannerview.BannerViewPager

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val bannerView: BannerViewPager<BannerItem> = itemView.findViewById(R.id.banner_view)
}
