/*
 * Callback that reacts to a send result for one list row. Success only shows a toast. Failure
 * marks the item unsubmitted, redraws its row at the stored position and shows a failure toast.
 */
package app.ui.home

import ai.dorravex.app.R
import app.helpers.UiHelpers

/**
 * 消息处理的结果回调
 */
class ResultToastCallback(
    private val holder:StatusViewHolder,
    private val pending:ServiceFeedbackItem,
    private val adapter:AIListAdapter,
    private val position:Int
):(Result<Unit>)->Unit {

    override fun invoke(p1: Result<Unit>) {
        if(p1.isSuccess){
            UiHelpers.showToast(holder.itemView.context,holder.itemView.context.getString(R.string.send_success))
        }
        if(p1.isFailure){
            // Clearing submitted before notifyItemChanged lets the rebound row show the item as
            // unsent again.
            pending.submitted  = false
            adapter.notifyItemChanged(position)
            UiHelpers.showToast(holder.itemView.context,holder.itemView.context.getString(R.string.send_fail))
        }
    }
}
