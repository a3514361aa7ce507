/*
 * Reference item holding snippet text, its index and an original citation number.
 */
package app.ui.home

data class Snippet(val snippet: String, val index: Int, val originCitationNum: Int) : ReferenceItem()
