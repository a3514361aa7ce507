/*
 * Returns the single shared serializer instance for StopChatParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class StopChatParamsCompanion {
    public final KSerializer serializer() {
        return StopChatParamsSerializer.INSTANCE;
    }
}
