/*
 * Returns the single shared serializer instance for OssTokenResponse.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class OssTokenResponseCompanion {
    public final KSerializer serializer() {
        return OssTokenResponseSerializer.INSTANCE;
    }
}
