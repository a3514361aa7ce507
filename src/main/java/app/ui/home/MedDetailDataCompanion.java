package app.ui.home;

import exceptions.KSerializer;

public final class MedDetailDataCompanion {
    /**
     * Returns the static MedDetailData serializer instance; nothing new is created.
     */
    public final KSerializer serializer() {
        return MedDetailDataSerializer.instance;
    }
}
