/*
 * Zero-argument callback that reports a retry for one attachment row by passing that row's view
 * holder to the adapter's onRetry handler.
 */
package app.ui.home;

import app.ui.home.AttachmentAdapter.ImageViewHolder;
import app.ui.home.AttachmentAdapter.TextViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RecyclerItemCallback implements Function0 {
    /**
     * The adapter is kept rather than its handler, so onRetry is read when the callback runs and a
     * later reassignment takes effect; kind picks the holder type expected below.
     */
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
        // ClassCastException. The adapter's callback gets the holder itself.
        switch (i) {
            case 0: {
                adapter.onRetry.invoke((TextViewHolder) viewHolder);
                // Unit is returned only to satisfy Function0; callers get no result.
                return Unit.INSTANCE;
            }
            default: {
                adapter.onRetry.invoke((ImageViewHolder) viewHolder);
                return Unit.INSTANCE;
            }
        }
    }
}
