/*
 * Returns the single shared serializer instance for ReferenceTranslateData.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class ReferenceTranslateDataCompanion {
    public final KSerializer serializer() {
        return ReferenceTranslateDataSerializer.INSTANCE;
    }
}
