/*
 * Returns the single shared serializer instance for MedDetailData.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class MedDetailDataCompanion {
    public final KSerializer serializer() {
        return MedDetailDataSerializer.INSTANCE;
    }
}
