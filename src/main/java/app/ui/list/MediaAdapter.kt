/*
 * Feeds image banners to a RecyclerView, optionally as an endless loop. When looping with more
 * than one banner, it reports 1000 positions and maps each one back to a real entry by modulo, so
 * the list can scroll well past its real length. Each created item view sends its clicks through
 * ClickDispatcher kind 0, while the bound image view gets its own listener built from the banner.
 */
package app.ui.list

import ai.dorravex.app.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ActionClickListener
import app.ui.dashboard.BannerItem
import com.bumptech.glide.Glide

// 图片轮播适配器基类
abstract class MediaAdapter : RecyclerView.Adapter<ImageViewHolder>() {

    var items = ArrayList<BannerItem?>()

    /**
     * 是否循环轮播
     */
    var looping: Boolean = false

    /**
     * 获取总条目数。
     * 若启用了循环模式（looping == true）且条目多于 1 个，则返回固定的 1000，
     * 以便实现循环轮播。
     *
     * @return 实际条目数或用于循环滚动的虚拟条目数
     */
    override fun getItemCount(): Int {
        return if (looping && items.size > 1) {
            1000
        } else {
            items.size
        }
    }

    /**
     * 返回指定位置项的视图类型，统一使用类型 0
     */
    override fun getItemViewType(position: Int): Int {
        val size = items.size
        if (size == 0) {
            return 0
        }
        val dataPos = (position + size) % size
        return 0
    }

    /**
     * 创建ViewHolder，并设置点击监听
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.media_item_banner_promotion, parent, false)
        
        val holder = ImageViewHolder(view)
        val dispatcher = ClickDispatcher(
            kind = 0,
            target = this,
            payload = holder
        )
        view.setOnClickListener(dispatcher)
        return holder
    }

    /**
     * 绑定数据到View。
     * 在循环模式下，通过实际位置取真实数据位置，超出后自动循环。
     */
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val size = items.size
        // The position is folded onto the data by modulo: with 3 banners, position 7 gives (7 + 3)
        // % 3 = 1. With no banners the item count is 0, so binding does not get here.
        val dataPos = if (size == 0) 0 else (position + size) % size
        val item = items[dataPos]

        val itemsSize = items.size
        
        // 先从 ViewHolder 的缓存中取视图，没有再查找并放入缓存
        val cache = holder.viewCache
        var view: View? = cache.get(R.id.mediaIv)
        if (view == null) {
            view = holder.itemView.findViewById(R.id.mediaIv)
            cache.put(R.id.mediaIv, view)
        }
        val imageView = view as ImageView

        if (item != null) {
            // 加载banner图片
            if (item.img.isNotEmpty()) {
                Glide.with(imageView)
                    .load(item.img)
                    .into(imageView)
            }
            
            // 设置点击事件
            val clickListener = ActionClickListener(item, imageView, item, 1)
            imageView.setOnClickListener(clickListener)
        }
    }
}
