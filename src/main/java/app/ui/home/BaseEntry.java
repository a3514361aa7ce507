/*
 * Abstract ListItem subclass that adds no members of its own.
 */
package app.ui.home;

public abstract class BaseEntry extends ListItem {
}
