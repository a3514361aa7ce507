package app.fenmenix

import kotlinx.serialization.Serializable

import api.BaseResponse
import exceptions.a_2
import app.raldenor.P_2

@Serializable(with = FenmeNixResponseSerializer::class)
class FenmeNixResponse : BaseResponse {
    val data: FenmeNixData

    /**
     * requireData runs before the superclass constructor, so missing data reaches P_2.e first;
     * data!! then throws on a null value.
     */
    constructor(bits: Int, code: String?, msg: String?, data: FenmeNixData?) : super(requireData(bits), code, msg) {
        this.data = data!!
    }

    constructor(data: FenmeNixData) : super() {
        this.data = data
    }

    operator fun component1(): FenmeNixData = data

    fun copy(data: FenmeNixData): FenmeNixResponse = FenmeNixResponse(data)

    /**
     * Equality and hashCode use data only; code and msg are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is FenmeNixResponse) {
            return false
        }
        return data == other.data
    }

    override fun hashCode(): Int = data.hashCode()

    override fun toString(): String = "FenmeNixResponse(data=$data)"

    companion object {
        fun serializer(): a_2 = FenmeNixResponseSerializer

        // "data" is a required field: report it as missing when it was not decoded
        private fun requireData(bits: Int): Int {
            if (4 != bits and 4) {
                P_2.e(bits, 4, FenmeNixResponseSerializer.e())
            }
            return bits
        }
    }
}
