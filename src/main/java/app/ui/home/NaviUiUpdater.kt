/*
 * A single callback whose label picks one of four UI updates for the navigation fragment. Label 0
 * turns a chat item into a ChatHistoryItem posted on EventBus and closes the drawer, label 1 loads
 * a chat list in the view model's scope, label 2 marks one bottom-nav tab selected, and any other
 * label refreshes the drawer list. Each branch casts value to the type it expects, so an instance
 * must only receive values of its label's kind.
 */
package app.ui.home

import ai.dorravex.app.R
import ai.dorravex.app.ui.home.NaviFragment
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.viewModelScope
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.launch

/**
 * 处理导航页抽屉菜单与底部导航栏相关的 UI 更新
 */
class NaviUiUpdater(
    val fragment: NaviFragment,
    val label: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (label) {
            0 -> {
                when (val item = value as DrawerMenuItem) {
                    is ChatHeader -> {}
                    is ChatItem -> {
                        // The card's isEnd takes the item's agent flag; the other fields are
                        // copied by name.
                        val card = ChatHistoryItem(
                            chatId = item.chatId,
                            msgTimestamp = item.msgTimestamp,
                            patientId = item.patientId,
                            patientName = item.patientName,
                            isEnd = item.agent
                        )
                        EventBus.getDefault().post(card)

                        fragment.binding!!.drawerLayout.close()
                    }
                }
            }
            1 -> {
                when (val item = value as DrawerMenuItem) {
                    is ChatHeader -> {}
                    is ChatItem -> {
                        val viewModel = fragment.viewModel
                        val chatId = item.chatListId
                        // Items without a chatListId are skipped, which also guarantees chatId is
                        // non-null for the !! below.
                        if (!TextUtils.isEmpty(chatId)) {
                            viewModel.viewModelScope.launch {
                                loadChatList(this, viewModel, chatId!!)
                            }
                        }
                    }
                }
            }
            2 -> {
                // All four icons are reset to unselected first; then id 0, 1, 2 or 3 selects navi,
                // health plan, health or medbox, and null or any other id leaves every tab
                // unselected.
                val id = value as Int?
                fragment.binding!!.bottomNav.menu.findItem(R.id.navigation_navi)
                    .setIcon(R.drawable.icon_navi_n)
                fragment.binding!!.bottomNav.menu.findItem(R.id.navigation_medbox)
                    .setIcon(R.drawable.icon_medbox_n)
                // The ?. calls let the health plan and health items be missing from the menu,
                // while navi and medbox are dereferenced directly.
                fragment.binding!!.bottomNav.menu.findItem(R.id.menu_health_plan)?.setIcon(R.drawable.icon_plan_n)
                fragment.binding!!.bottomNav.menu.findItem(R.id.menu_health)?.setIcon(R.drawable.icon_health_n)
                if (id != null && id == 0) {
                    fragment.binding!!.bottomNav.menu.findItem(R.id.navigation_navi)
                        .setIcon(R.drawable.icon_navi_s)
                } else if (id != null && id == 1) {
                    fragment.binding!!.bottomNav.menu.findItem(R.id.menu_health_plan)
                        ?.setIcon(R.drawable.icon_plan_s)
                } else if (id != null && id == 2) {
                    fragment.binding!!.bottomNav.menu.findItem(R.id.menu_health)
                        ?.setIcon(R.drawable.icon_health_s)
                } else if (id != null && id == 3) {
                    fragment.binding!!.bottomNav.menu.findItem(R.id.navigation_medbox)
                        .setIcon(R.drawable.icon_medbox_s)
                }
            }
            else -> {
                // A null list throws here; an empty list shows emptyView and hides contentView.
                val items = (value as List<DrawerMenuItem>?)!!
                val emptyView = fragment.binding!!.emptyView
                val contentView = fragment.binding!!.contentView
                if (items.isNotEmpty()) {
                    emptyView.visibility = View.GONE
                    contentView.visibility = View.VISIBLE
                    val recyclerView = fragment.binding!!.recyclerView
                    val adapter = recyclerView.adapter as? DrawerMenuAdapter
                    if (adapter == null) {
                        return
                    }
                    val currentData = adapter.items
                    // A size change replaces the adapter's list wholesale; with equal sizes only
                    // the first entry's chatId is compared, so three items with the same first
                    // header keep the old list.
                    if (items.size != currentData.size) {
                        currentData.clear()
                        currentData.addAll(items)
                        adapter.notifyDataSetChanged()
                        return
                    }
                    if (items.isEmpty() || currentData.isEmpty()) {
                        return
                    }
                    // 数量相同时，仅在首个 Header 变化时刷新
                    val newHeader = items[0] as ChatHeader
                    val oldHeader = currentData[0] as ChatHeader
                    if (newHeader.chatId == oldHeader.chatId) {
                        return
                    }
                    currentData.clear()
                    currentData.addAll(items)
                    adapter.notifyDataSetChanged()
                    return
                }
                emptyView.visibility = View.VISIBLE
                contentView.visibility = View.GONE
            }
        }
    }
}
