package app.utils

import app.ui.home.RefsItem

/** The answer-copy order of references (kind 7): by their number in the answer, so each type's group keeps that order too. */
class TagPositionComparator(private val kind: Int) : Comparator<RefsItem> {
    override fun compare(a: RefsItem, b: RefsItem): Int = a.newIndex.compareTo(b.newIndex)
}
