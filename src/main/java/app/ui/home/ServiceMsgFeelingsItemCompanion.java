/*
 * Returns the single shared serializer instance for ServiceMsgFeelingsItem.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class ServiceMsgFeelingsItemCompanion {
    public final KSerializer serializer() {
        return ServiceMsgFeelingsItemSerializer.INSTANCE;
    }
}
