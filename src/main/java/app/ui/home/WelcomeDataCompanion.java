/*
 * Gets the WelcomeData serializer from that class's own companion object.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class WelcomeDataCompanion {
    public final KSerializer serializer() {
        return WelcomeData.Companion.serializer();
    }
}
