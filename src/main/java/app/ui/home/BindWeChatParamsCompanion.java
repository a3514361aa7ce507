/*
 * Returns the single shared serializer instance for BindWeChatParams.
 */
package app.ui.home;

import exceptions.KSerializer;

public final class BindWeChatParamsCompanion {
    public final KSerializer serializer() {
        return BindWeChatParamsSerializer.INSTANCE;
    }
}
