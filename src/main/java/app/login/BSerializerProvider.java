/*
 * Returns the shared DeviceIdProvider.INSTANCE from every serializer() call.
 */
package app.login;

public final class BSerializerProvider {
    public final kotlinx.serialization.KSerializer serializer() {
        return DeviceIdProvider.INSTANCE;
    }
}
