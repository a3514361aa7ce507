/*
 * A list item that wraps ServiceHighFreqData with an alert type defaulting to HIGH_FREQ. It writes
 * out data-class members by hand: destructuring, value equality on both fields and a matching
 * hash.
 */
package app.ui.home

class ServiceHighFreqItem(
    val data: ServiceHighFreqData,
    val alertType: String = "HIGH_FREQ"
) : ListItem() {
    operator fun component1() = data
    operator fun component2() = alertType

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServiceHighFreqItem) return false
        if (data != other.data) return false
        if (alertType != other.alertType) return false
        return true
    }

    override fun hashCode(): Int {
        var result = data.hashCode()
        // Both hashes are combined with the multiplier 31, so items that are equal under equals
        // also hash alike.
        result = 31 * result + alertType.hashCode()
        return result
    }

    override fun toString(): String = "ServiceHighFreqItem(data=$data, alertType=$alertType)"
}
