/*
 * Returns the single shared serializer instance for LikeParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class LikeParamsCompanion {
    public final KSerializer serializer() {
        return LikeParamsSerializer.INSTANCE;
    }
}
