/*
 * Gets the BriefHistoryParams serializer from that class's own companion object.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class BriefHistoryParamsCompanion {
    public final KSerializer serializer() {
        return BriefHistoryParams.Companion.serializer();
    }
}
