/*
 * Returns the single shared serializer instance for PrePayParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class PrePayParamsCompanion {
    public final KSerializer serializer() {
        return PrePayParamsSerializer.INSTANCE;
    }
}
