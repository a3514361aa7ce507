package app.ui.home;

import exceptions.KSerializer;

public final class RecordCompanion {
    /**
     * Returns the static Record serializer instance; nothing new is created.
     */
    public final KSerializer serializer() {
        return RecordSerializer.instance;
    }
}
