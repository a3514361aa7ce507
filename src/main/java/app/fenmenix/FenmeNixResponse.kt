package app.fenmenix

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.throwMissingFieldException

import api.BaseResponse

class FenmeNixResponse : BaseResponse {
    val data: FenmeNixData

    /**
     * requireData runs before the superclass constructor, so missing data reaches throwMissingFieldException first;
     * data!! then throws on a null value.
     */
    constructor(bits: Int, code: String?, msg: String?, data: FenmeNixData?) : super(if (requireData(bits) and 1 == 0) "0" else code, if (bits and 2 == 0) "" else msg) {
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
        fun serializer(): KSerializer<FenmeNixResponse> = FenmeNixResponseSerializer

        // "data" is a required field: report it as missing when it was not decoded
        @OptIn(InternalSerializationApi::class)
        private fun requireData(bits: Int): Int {
            if (4 != bits and 4) {
                throwMissingFieldException(bits, 4, FenmeNixResponseSerializer.descriptor)
            }
            return bits
        }
    }
}
