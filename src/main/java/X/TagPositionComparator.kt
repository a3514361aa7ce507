package X

import html.HtmlTag

/** The comparator its callers build by kind: 6 orders HTML tags by their start in the text. */
class TagPositionComparator(private val kind: Int) : Comparator<HtmlTag> {
    override fun compare(a: HtmlTag, b: HtmlTag): Int = a.start.compareTo(b.start)
}
