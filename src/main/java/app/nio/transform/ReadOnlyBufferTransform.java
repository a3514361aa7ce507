/*
 * Either passes a recyclable through unchanged or, for any nonzero kind, copies the encoded bytes
 * behind an animated drawable's decoder into an array and wraps them in a new loading item. The
 * shared instance uses kind 0, the pass-through.
 */
package app.nio.transform;

import java.nio.ByteBuffer;

import app.animation.AnimatedDrawable;
import app.animation.FrameLoader;
import app.bytes.LoadingItem;
import app.engine.Recyclable;
import app.options.LoadOptions;
import app.util.ArraySlice;
import app.util.BufferUtils;

public final class ReadOnlyBufferTransform implements BufferTransform {
    public final int kind;
    public static final ReadOnlyBufferTransform instance = new ReadOnlyBufferTransform(0);

    public ReadOnlyBufferTransform(int i) {
        this.kind = i;
    }

    @Override // app.nio.transform.BufferTransform
    public final Recyclable transform(Recyclable inputTransform, LoadOptions inputOptions) {
        switch (this.kind) {
            case 0:
                return inputTransform;
            default:
                // The input must wrap an AnimatedDrawable whose frame loader is a FrameLoader, or
                // a ClassCastException is thrown; the read-only view has its own position and
                // limit, so the decoder's buffer is not moved.
                ByteBuffer buffer = ((FrameLoader) ((AnimatedDrawable) inputTransform.get()).state.frameLoader).decoder.data.asReadOnlyBuffer();
                int bufferSize = BufferUtils.bufferSize;
                byte[] bytes = null;
                ArraySlice slice = (buffer.isReadOnly() || !buffer.hasArray()) ? null : new ArraySlice(buffer.array(), buffer.arrayOffset(), buffer.limit());
                // The backing array is used directly only when it covers exactly the buffer's content
                if (slice != null && slice.offset == 0 && slice.limit == ((byte[]) slice.data).length) {
                    bytes = buffer.array();
                } else {
                    ByteBuffer copy = buffer.asReadOnlyBuffer();
                    bytes = new byte[copy.limit()];
                    // The view starts at the source's position, so rewinding to 0 makes get copy
                    // the whole content: a limit of 10 fills a new 10-byte array with bytes 0
                    // through 9.
                    copy.position(0);
                    copy.get(bytes);
                }
                return new LoadingItem(bytes);
        }
    }
}
