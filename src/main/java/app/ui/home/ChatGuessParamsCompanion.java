/*
 * Returns the single shared serializer instance for ChatGuessParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class ChatGuessParamsCompanion {
    public final KSerializer serializer() {
        return ChatGuessParamsSerializer.INSTANCE;
    }
}
