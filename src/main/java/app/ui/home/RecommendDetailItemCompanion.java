/*
 * Returns the single shared serializer instance for RecommendDetailItem.
 */
package app.ui.home;

import kotlinx.serialization.KSerializer;

public final class RecommendDetailItemCompanion {
    public final KSerializer serializer() {
        return RecommendDetailItemSerializer.INSTANCE;
    }
}
