/*
 * Returns the shared VerifyCodeParamsSerializer.INSTANCE from every serializer() call.
 */
package app.login;

public final class KSerializerProvider {
    public final kotlinx.serialization.KSerializer serializer() {
        return VerifyCodeParamsSerializer.INSTANCE;
    }
}
