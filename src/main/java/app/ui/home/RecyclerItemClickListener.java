package app.ui.home;

import android.view.View;

public final class RecyclerItemClickListener implements View.OnClickListener {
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
        // ClassCastException. The position is read at click time and can be -1 once the holder is
        // unbound.
        switch (i) {
            case 0: {
                adapter.onDelete.invoke(Integer.valueOf(((TextViewHolder) viewHolder).getAdapterPosition()));
                return;
            }
            default: {
                adapter.onDelete.invoke(Integer.valueOf(((ImageViewHolder) viewHolder).getAdapterPosition()));
                return;
            }
        }
    }
}
