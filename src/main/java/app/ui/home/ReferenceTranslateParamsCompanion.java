/*
 * Returns the single shared serializer instance for ReferenceTranslateParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class ReferenceTranslateParamsCompanion {
    public final KSerializer serializer() {
        return ReferenceTranslateParamsSerializer.INSTANCE;
    }
}
