/*
 * Returns the shared serializer instance, typed to ChatHistoryParams for its callers.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class ChatHistoryParamsCompanion {
    public final KSerializer<ChatHistoryParams> serializer() {
        return ChatHistoryParamsSerializer.INSTANCE;
    }
}
