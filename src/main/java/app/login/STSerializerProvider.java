package app.login;

public final class STSerializerProvider {
    /**
     * Always returns the shared ResultSerializer.INSTANCE and never creates a new one.
     */
    public final u3.a_2 serializer() {
        return ResultSerializer.INSTANCE;
    }
}
