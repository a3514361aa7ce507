/*
 * Final class with no fields, methods or supertype beyond Object.
 */
package app.ui.home;

public final class EmptyToken {
}
