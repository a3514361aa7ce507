/*
 * Returns the single shared serializer instance for Payload.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class PayloadCompanion {
    public final KSerializer serializer() {
        return PayloadSerializer.INSTANCE;
    }
}
