/*
 * Returns the shared ResultSerializer.INSTANCE from every serializer() call.
 */
package app.login;

public final class STSerializerProvider {
    public final kotlinx.serialization.KSerializer serializer() {
        return ResultSerializer.INSTANCE;
    }
}
