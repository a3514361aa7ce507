/*
 * Returns the single shared serializer instance for DeepResearchSampleData.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class DeepResearchSampleDataCompanion {
    public final KSerializer serializer() {
        return DeepResearchSampleDataSerializer.INSTANCE;
    }
}
