package app.ui.dashboard

import app.ui.list.MediaAdapter
import com.zhpan.bannerview.BannerViewPager

/** The dashboard banner's pages: the banner carousel adapter over a BannerItem list. */
class BannerPageData : MediaAdapter(), BannerViewPager.DataAdapter<BannerItem> {
    override fun setDatas(data: List<BannerItem>) {
        items = ArrayList<BannerItem?>(data)
        notifyDataSetChanged()
    }
}
