/*
 * Empty abstract subtype of a.b_2, the class tag for the set-progress action.
 */
package app.accessibility;

public abstract class SetProgressAction extends a.b_2 {
}
