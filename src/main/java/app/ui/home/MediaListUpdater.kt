/*
 * Collects (index, MediaItem) pairs into the owner's media list, then refreshes that adapter row
 * and the send button. Indexes outside the list are dropped without effect.
 */
package app.ui.home

import kotlinx.coroutines.flow.FlowCollector

class MediaListUpdater(val owner: HomeFragment) : FlowCollector<Pair<Int, MediaItem>> {
   override suspend fun emit(value: Pair<Int, MediaItem>) {
      val mediaItems: ArrayList<MediaItem> = owner.mediaItems
      val index: Int = value.first
      val item: MediaItem = value.second
      if (index >= 0 && index < mediaItems.size) {
         mediaItems[index] = item
         owner.mediaAdapter.notifyItemChanged(index)
         owner.updateSendButton()
      }
   }
}
