/*
 * Holds a one-element array with a single fixed resource identifier.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int[] resourceIds = {2130969045};
}
