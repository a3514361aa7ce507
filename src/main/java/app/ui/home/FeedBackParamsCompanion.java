/*
 * Returns the single shared serializer instance for FeedBackParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class FeedBackParamsCompanion {
    public final KSerializer serializer() {
        return FeedBackParamsSerializer.INSTANCE;
    }
}
