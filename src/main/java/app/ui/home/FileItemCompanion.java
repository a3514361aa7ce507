/*
 * Returns the single shared serializer instance for FileItem.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class FileItemCompanion {
    public final KSerializer serializer() {
        return FileItemSerializer.INSTANCE;
    }
}
