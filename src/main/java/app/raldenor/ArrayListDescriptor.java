/*
 * Reports the Kotlin ArrayList name from a() and hands the element descriptor to its parent.
 */
package app.raldenor;

public final class ArrayListDescriptor extends NavDestination {
    public ArrayListDescriptor(w3.f_2 elementDescriptor) {
        super(elementDescriptor);
    }

    @Override
    public final String a() {
        return "kotlin.collections.ArrayList";
    }
}
