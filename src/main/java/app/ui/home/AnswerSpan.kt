/*
 * Bundles an answer id with two integer positions, start and end.
 */
package app.ui.home

class AnswerSpan (
    val answerId: String, val start: Int,
    val end: Int)
