/*
 * Empty abstract subtype of a.b_2, the class tag for ids 256 and 512.
 */
package app.accessibility;

public abstract class MoveAtGranularityAction extends a.b_2 {
}
