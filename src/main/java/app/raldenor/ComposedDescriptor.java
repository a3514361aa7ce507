package app.raldenor;

/**
 * Contract that adds parameter and element serializer arrays to its parent interface.
 */
public interface ComposedDescriptor extends u3.a_2 {
    u3.a_2[] parameterSerializers();

    u3.a_2[] elementSerializers();
}
