/*
 * Gets the ExperienceFeedbackParams serializer from that class's own companion object.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class ExperienceFeedbackParamsCompanion {
    public final KSerializer serializer() {
        return ExperienceFeedbackParams.Companion.serializer();
    }
}
