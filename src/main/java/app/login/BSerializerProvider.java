package app.login;

public final class BSerializerProvider {
    /**
     * Always returns the shared DeviceIdProvider.INSTANCE and never creates a new one.
     */
    public final u3.a_2 serializer() {
        return DeviceIdProvider.INSTANCE;
    }
}
