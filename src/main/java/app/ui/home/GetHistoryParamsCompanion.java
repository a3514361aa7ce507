/*
 * Returns the single shared serializer instance for GetHistoryParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class GetHistoryParamsCompanion {
    public final KSerializer serializer() {
        return GetHistoryParamsSerializer.INSTANCE;
    }
}
