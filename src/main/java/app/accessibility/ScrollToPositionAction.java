/*
 * Empty abstract subtype of a.b_2, the class tag for ACTION_SCROLL_TO_POSITION.
 */
package app.accessibility;

public abstract class ScrollToPositionAction extends a.b_2 {
}
