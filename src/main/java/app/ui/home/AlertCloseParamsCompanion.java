/*
 * Returns the single shared serializer instance for AlertCloseParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class AlertCloseParamsCompanion {
    public final KSerializer serializer() {
        return AlertCloseParamsSerializer.INSTANCE;
    }
}
