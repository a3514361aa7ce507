/*
 * Empty abstract subtype of a.b_2, the class tag for ids 1024 and 2048.
 */
package app.accessibility;

public abstract class MoveHtmlElementAction extends a.b_2 {
}
