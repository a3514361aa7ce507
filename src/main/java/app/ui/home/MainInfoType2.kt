/*
 * Reference item with only a title and a year. Two items are equal exactly when both strings
 * match, and the hash is 31 times the title's hash plus the year's hash.
 */
package app.ui.home

data class MainInfoType2(val title: String, val year: String) : ReferenceItem() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MainInfoType2) return false
        return title == other.title && year == other.year
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + year.hashCode()
        return result
    }

    override fun toString(): String = "MainInfoType2(title=$title, year=$year)"
}
