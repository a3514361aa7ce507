/*
 * Returns the single shared serializer instance for ServiceMsgTypeData.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class ServiceMsgTypeDataCompanion {
    public final KSerializer serializer() {
        return ServiceMsgTypeDataSerializer.INSTANCE;
    }
}
