/*
 * Empty abstract subtype of a.b_2, the class tag for action id 2097152.
 */
package app.accessibility;

public abstract class SetTextAction extends a.b_2 {
}
