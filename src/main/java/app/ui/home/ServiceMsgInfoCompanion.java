/*
 * Returns the single shared serializer instance for ServiceMsgInfo.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class ServiceMsgInfoCompanion {
    public final KSerializer serializer() {
        return ServiceMsgInfoSerializer.INSTANCE;
    }
}
