package app.ui.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RecyclerItemCallback implements Function0 {
    public final AttachmentAdapter callback;
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
    public final int kind;

    public RecyclerItemCallback(AttachmentAdapter callback, androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        AttachmentAdapter adapter = this.callback;
        androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder = this.holder;
        // Kind 0 expects a TextViewHolder and any other kind an ImageViewHolder; a mismatch throws
        // ClassCastException. The position is read when invoked and can be -1 once unbound.
        switch (i) {
            case 0: {
                adapter.onRetry.invoke(Integer.valueOf(((TextViewHolder) viewHolder).getAdapterPosition()));
                return Unit.INSTANCE;
            }
            default: {
                adapter.onRetry.invoke(Integer.valueOf(((ImageViewHolder) viewHolder).getAdapterPosition()));
                return Unit.INSTANCE;
            }
        }
    }
}
