/*
 * Mutable holder of optional display strings and a grade, plus an open mode that defaults to
 * empty.
 */
package app.ui.home

data class AppExt(
    var template: String? = null,
    var contentLabel: String? = null,
    var mainTitle: String? = null,
    var middle: String? = null,
    var bottomLeft: String? = null,
    var bottomRight: String? = null,
    var grade: String? = null,
    var openMode: String = "",
)
