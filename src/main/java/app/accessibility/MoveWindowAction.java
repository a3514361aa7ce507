/*
 * Empty abstract subtype of a.b_2, the class tag for the move-window action.
 */
package app.accessibility;

public abstract class MoveWindowAction extends a.b_2 {
}
