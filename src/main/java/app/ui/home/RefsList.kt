/*
 * Pairs a list of items with a separate count; toString labels it RefsListWithCount.
 */
package app.ui.home

data class RefsList(
    val items: ArrayList<ListItem>,
    val refsItemCount: Int
) {
    override fun toString(): String = "RefsListWithCount(items=$items, refsItemCount=$refsItemCount)"
}
