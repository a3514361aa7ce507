package app.login;

public final class NSerializerProvider {
    /**
     * Always returns the shared PayloadSerializer.INSTANCE and never creates a new one.
     */
    public final u3.a_2 serializer() {
        return PayloadSerializer.INSTANCE;
    }
}
