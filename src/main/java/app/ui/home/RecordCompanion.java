/*
 * Returns the single shared serializer instance for Record.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class RecordCompanion {
    public final KSerializer serializer() {
        return RecordSerializer.INSTANCE;
    }
}
