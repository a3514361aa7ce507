/*
 * Click listener that passes one attachment row's view holder to the adapter's onDelete handler;
 * the clicked view itself is ignored.
 */
package app.ui.home;

import android.view.View;

import app.ui.home.AttachmentAdapter.ImageViewHolder;
import app.ui.home.AttachmentAdapter.TextViewHolder;

public final class RecyclerItemClickListener implements View.OnClickListener {
    /**
     * The adapter is kept rather than its handler, so onDelete is read at click time and a later
     * reassignment takes effect; holder and kind are fixed at construction.
     */
    public final AttachmentAdapter callback;
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
    public final int kind;

    public RecyclerItemClickListener(AttachmentAdapter callback, androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        AttachmentAdapter adapter = this.callback;
        androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder = this.holder;
        // Kind 0 expects a TextViewHolder and any other kind an ImageViewHolder; a mismatch throws
        // ClassCastException. The adapter's callback gets the holder itself.
        switch (i) {
            case 0: {
                adapter.onDelete.invoke((TextViewHolder) viewHolder);
                return;
            }
            default: {
                adapter.onDelete.invoke((ImageViewHolder) viewHolder);
                return;
            }
        }
    }
}
