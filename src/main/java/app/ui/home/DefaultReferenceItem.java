/*
 * Exposes one shared DEFAULT instance of a ReferenceItem subclass adding nothing.
 */
package app.ui.home;

public final class DefaultReferenceItem extends ReferenceItem {
    public static final DefaultReferenceItem DEFAULT = new DefaultReferenceItem();
}
