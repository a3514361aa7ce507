package app.login;

public final class KSerializerProvider {
    public final u3.a_2 serializer() {
        // Always returns the shared VerifyCodeParamsSerializer.INSTANCE and never creates a new
        // one.
        return VerifyCodeParamsSerializer.INSTANCE;
    }
}
