/*
 * Empty abstract subtype of a.b_2, the class tag for action id 131072.
 */
package app.accessibility;

public abstract class SetSelectionAction extends a.b_2 {
}
