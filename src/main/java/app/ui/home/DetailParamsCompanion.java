/*
 * Returns the single shared serializer instance for DetailParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class DetailParamsCompanion {
    public final KSerializer serializer() {
        return DetailParamsSerializer.INSTANCE;
    }
}
