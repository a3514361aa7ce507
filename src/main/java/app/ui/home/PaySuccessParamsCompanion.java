/*
 * Returns the single shared serializer instance for PaySuccessParams.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class PaySuccessParamsCompanion {
    public final KSerializer serializer() {
        return PaySuccessParamsSerializer.INSTANCE;
    }
}
