/*
 * Returns the single shared serializer instance for PrePayResponse.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class PrePayResponseCompanion {
    public final KSerializer serializer() {
        return PrePayResponseSerializer.INSTANCE;
    }
}
