/*
 * Returns the single shared serializer instance for GetContentByIdResponse.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class GetContentByIdResponseCompanion {
    public final KSerializer serializer() {
        return GetContentByIdResponseSerializer.INSTANCE;
    }
}
