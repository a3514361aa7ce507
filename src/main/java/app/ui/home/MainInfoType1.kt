/*
 * Reference item with a title, two descriptions, a year and a grade. Equality, hashing and text
 * form use all five fields, so two items with matching strings count as the same.
 */
package app.ui.home

data class MainInfoType1(val title: String, val desc1: String, val desc2: String, val year: String, val grade: String) : ReferenceItem() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MainInfoType1) return false
        return title == other.title && desc1 == other.desc1 && desc2 == other.desc2 && year == other.year && grade == other.grade
    }

    override fun hashCode(): Int {
        // Fields are folded in declared order with factor 31, so equal items always hash alike.
        var result = title.hashCode()
        result = 31 * result + desc1.hashCode()
        result = 31 * result + desc2.hashCode()
        result = 31 * result + year.hashCode()
        result = 31 * result + grade.hashCode()
        return result
    }

    override fun toString(): String = "MainInfoType1(title=$title, desc1=$desc1, desc2=$desc2, year=$year, grade=$grade)"
}
