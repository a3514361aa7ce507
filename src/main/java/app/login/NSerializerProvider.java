/*
 * Returns the shared PayloadSerializer.INSTANCE from every serializer() call.
 */
package app.login;

public final class NSerializerProvider {
    public final kotlinx.serialization.KSerializer serializer() {
        return PayloadSerializer.INSTANCE;
    }
}
