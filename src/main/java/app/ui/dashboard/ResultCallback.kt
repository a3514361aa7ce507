/*
 * Applies the result of one dashboard load to the RecyclerView's DashboardAdapter and to the
 * fragment's refresh layout. The mode fixed at construction picks which load this is: a banner
 * result adds, replaces or removes the BannerHeader row; a patient count result rewrites the
 * HeaderListItem; a first-page result rebuilds the whole list and may start a patient count load;
 * a later page is appended. Adapter items are edited in place and each edit is followed by the
 * matching notify call, so row positions stay in step. Failures are logged, and the two list modes
 * also end the refresh or load-more state as unsuccessful.
 */
package app.ui.dashboard

import ai.dorravex.app.ui.dashboard.LiteReadFragment
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import api.DataResponse
import app.helpers.AppUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import ai.dorravex.app.utils.AppLogger
import kotlin.math.max

class ResultCallback : (Result<Any?>) -> Unit {

        private val fragment: LiteReadFragment
        private val recyclerView: RecyclerView
        private val mode: Int

        /**
         * The two-argument form always handles the first page of the list, which is mode 2.
         */
        constructor(fragment: LiteReadFragment, recyclerView: RecyclerView) {
            this.fragment = fragment
            this.recyclerView = recyclerView
            this.mode = 2
        }

        /**
         * This form takes the RecyclerView first, so its signature differs from the two-argument
         * form, and it stores the mode unchanged.
         */
        constructor(recyclerView: RecyclerView, fragment: LiteReadFragment, mode: Int) {
            this.recyclerView = recyclerView
            this.fragment = fragment
            this.mode = mode
        }

        // Modes: 0 banner, 1 patient count, 2 first page of the list, otherwise the next page.
        override fun invoke(result: Result<Any?>) {
            when (mode) {
                0 -> {
                    if (result.isSuccess) {
                        // A successful result is cast to a DataResponse whose data is a
                        // BannerListResponse, while a failed result skips straight to logging.
                        val dataResponse = result.getOrNull() as DataResponse<*>
                        // If the adapter is missing or is not a DashboardAdapter, the banner
                        // update is dropped.
                        val adapter = recyclerView.adapter as? DashboardAdapter
                        if (adapter != null) {
                            val newBannerItems = (dataResponse.data as BannerListResponse).list
                            val items = adapter.items
                            // Example: rows [BannerHeader, C1, C2] with an empty banner list
                            // become [C1, C2]. A non-empty list instead replaces row 0. Rows [C1,
                            // C2] with a non-empty list get a header inserted at 0, which moves
                            // both content rows down by one.
                            if (newBannerItems.isEmpty()) {
                                if (items.isNotEmpty() && items.get(0) is BannerHeader) {
                                    items.removeAt(0)
                                    adapter.notifyItemRemoved(0)
                                }
                            } else if (items.isNotEmpty() && items.get(0) is BannerHeader) {
                                items[0] = BannerHeader(newBannerItems)
                                adapter.notifyItemChanged(0)
                            } else {
                                items.add(0, BannerHeader(newBannerItems))
                                adapter.notifyItemInserted(0)
                            }
                        }
                    }
                    val e = result.exceptionOrNull()
                    if (e != null) {
                        AppLogger.error(fragment, "Error fetching banner: " + e.message)
                    }
                }
                1 -> {
                    if (result.isSuccess) {
                        val dataResponse = result.getOrNull() as DataResponse<*>
                        val adapter = recyclerView.adapter as? DashboardAdapter
                        if (adapter != null) {
                            // The count can arrive as any Number and is truncated to Int, so 12.0
                            // becomes 12.
                            val count = (dataResponse.data as Number).toInt()
                            val items = adapter.items
                            // Only the first HeaderListItem is replaced, with a new instance at
                            // the same position. If the list has none, the count is dropped.
                            val index = items.indexOfFirst { it is HeaderListItem }
                            if (index != -1) {
                                items[index] = HeaderListItem().apply { this.count = count }
                                adapter.notifyItemChanged(index)
                            }
                        }
                    }
                    val e = result.exceptionOrNull()
                    if (e != null) {
                        AppLogger.error(fragment, "Error fetching patient count: " + e.message)
                    }
                }
                2 -> {
                    // The progress bar is hidden before the success check, so it also disappears
                    // on failure.
                    val binding = fragment.binding!!
                    (binding.progressBar as ProgressBar).visibility = View.GONE
                    if (result.isSuccess) {
                        val dataResponse = result.getOrNull() as DataResponse<*>
                        val responseText = dataResponse.toString()
                        val data = dataResponse.data
                        AppLogger.debug(fragment, responseText)
                        val list = ArrayList<DashboardListItem>()
                        // The banner comes from the view model's last banner result, if there is
                        // one. A missing, failed or empty result leaves the rebuilt list without a
                        // BannerHeader.
                        val bannerItems = (fragment.viewModel.bannerLiveData.value as Result<*>?)
                            ?.getOrNull()
                            ?.let { (it as DataResponse<*>).data as BannerListResponse? }
                            ?.list

                        if (!bannerItems.isNullOrEmpty()) {
                            list.add(BannerHeader(bannerItems))
                        }

                        val response = data as LiteReadResponse
                        val liteReads = response.list
                        val contentItems = ArrayList<DashboardListItem>(liteReads.size)
                        for (item in liteReads) {
                            contentItems.add(ContentItem(item))
                        }
                        list.addAll(contentItems)

                        // The adapter's list is cleared and refilled in place, so earlier pages
                        // and any HeaderListItem are dropped and every row is redrawn.
                        val adapter = recyclerView.adapter as DashboardAdapter
                        adapter.items.clear()
                        adapter.items.addAll(list)
                        adapter.notifyDataSetChanged()

                        // The patient count is requested only for logged-in users.
                        if (AppUtils.isLoggedIn()) {
                            fragment.viewModel.loadPatientCount()
                        }
                        // Success: the refresh animation closes at least 300 ms after it opened.
                        val refreshLayout = binding.refreshLayout as SmartRefreshLayout
                        // A first page with fewer than 20 items, say 15, sets no more data so
                        // load-more stops. A full page of 20 leaves load-more available.
                        refreshLayout.finishRefresh(true)
                        (binding.refreshLayout as SmartRefreshLayout).setNoMoreData(liteReads.size < 20)
                    }
                    // On failure the refresh closes at once, with a delay of 0, and is marked
                    // unsuccessful.
                    val e = result.exceptionOrNull()
                    if (e != null) {
                        AppLogger.error(fragment, "Error creating post: " + e.message)
                        (binding.refreshLayout as SmartRefreshLayout).finishRefresh(0, false, null)
                    }
                }
                else -> {
                    // Later pages are added after the current rows without touching the banner or
                    // header rows.
                    val success = result.isSuccess
                    if (success) {
                        val dataResponse = result.getOrNull() as DataResponse<*>
                        val data = dataResponse.data
                        val response = data as LiteReadResponse
                        val liteReads = response.list
                        val list = ArrayList<DashboardListItem>(liteReads.size)
                        for (item in liteReads) {
                            list.add(ContentItem(item))
                        }

                        val adapter = recyclerView.adapter as DashboardAdapter
                        val items = adapter.items
                        // The old size is read before addAll, so it is the first inserted
                        // position. For example, 25 rows plus a page of 20 notifies positions 25
                        // through 44.
                        val size = items.size
                        items.addAll(list)
                        adapter.notifyItemRangeInserted(size, list.size)
                        val binding = fragment.binding!!
                        // Fewer than 20 items in this page ends loading with no more data. A full
                        // page finishes this load.
                        if (response.list.size < 20) {
                            (binding.refreshLayout as SmartRefreshLayout).finishLoadMoreWithNoMoreData()
                        } else {
                            (binding.refreshLayout as SmartRefreshLayout).finishLoadMore(true)
                        }
                    }
                    // A failed page leaves the adapter rows unchanged and ends load-more as
                    // unsuccessful.
                    val e = result.exceptionOrNull()
                    if (e != null) {
                        AppLogger.error(fragment, "Error creating post: " + e.message)
                        (fragment.binding!!.refreshLayout as SmartRefreshLayout).finishLoadMore(false)
                    }
                }
            }
        }
    }
