/*
 * Returns the single shared serializer instance for HistoryRecord.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class HistoryRecordCompanion {
    public final KSerializer serializer() {
        return HistoryRecordSerializer.INSTANCE;
    }
}
