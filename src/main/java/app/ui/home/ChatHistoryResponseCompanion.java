/*
 * Returns the single shared serializer instance for ChatHistoryResponse.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class ChatHistoryResponseCompanion {
    public final KSerializer serializer() {
        return ChatHistoryResponseSerializer.INSTANCE;
    }
}
