/*
 * Returns the single shared serializer instance for PrePayParamsWithInvite.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class PrePayParamsWithInviteCompanion {
    public final KSerializer serializer() {
        return PrePayParamsWithInviteSerializer.INSTANCE;
    }
}
