package app.data.model

import A3.B_2
import A3.n_2
import serialization.descriptors.f_2
import x3.c_2
import app.raldenor.P_2
import app.raldenor.S_2
import app.raldenor.c0_2
import app.raldenor.x_2

/**
 * 应用公告信息返回实体 DataSerializer
 */
object AppNoticeResponseSerializer : x_2 {
    override fun a(): Array<u3.a_2> {
        return P_2.b
    }

    /**
     * code and msg are flagged false and data true. This matches the mask 5 that the
     * AppNoticeResponse seen constructor checks.
     */
    private val descriptor: f_2 = S_2("ai.dorravex.app.data.model.AppNoticeResponse", this, 3).apply {
        val properties = this
        properties.j("code", false)
        properties.j("data", true)
        properties.j("msg", false)
    }

    override fun b(decoder: c_2): Any {
        val input = decoder.z(descriptor)
        // Only index 1 has an entry; slots 0 and 2 are null, so only childSerializers[1] may be
        // dereferenced.
        val childSerializers = AppNoticeResponse.childSerializers
        var seen = 0
        var msg: String? = null
        var code: String? = null
        var data: List<AppNoticeData>? = null
        var reading = true
        while (reading) {
            val index = input.l(descriptor)
            when {
                index != -1 -> {
                    when (index) {
                        0 -> {
                            code = input.g(descriptor, 0, c0_2.a, code) as String?
                            seen = seen or 1
                        }

                        1 -> {
                            // The list serializer comes from an array of u3.a_2, so its element
                            // type is not checked.
                            @Suppress("UNCHECKED_CAST")
                            data = input.g(descriptor, 1, childSerializers[1]!!.value, data) as List<AppNoticeData>?
                            seen = seen or 2
                        }

                        2 -> {
                            msg = input.g(descriptor, 2, c0_2.a, msg) as String?
                            seen = seen or 4
                        }

                        else -> throw n_2(index)
                    }
                }

                else -> reading = false
            }
        }

        input.y(descriptor)
        // Arguments follow the secondary constructor's order (data, code, msg, seen), not the
        // property order.
        return AppNoticeResponse(data, code, msg, seen)
    }

    override fun c(): Array<u3.a_2> {
        val childSerializers = AppNoticeResponse.childSerializers
        return arrayOf<u3.a_2>(v3.a_2.b(c0_2.a), v3.a_2.b(childSerializers[1]!!.value), v3.a_2.b(c0_2.a))
    }

    override fun d(encoder: B_2, value: Any) {
        val response = value as AppNoticeResponse
        val childSerializers = AppNoticeResponse.childSerializers
        val output = encoder.a(descriptor)
        val code = response.code
        val data = response.data
        // code and msg are always written. data is written only when non-null or when w holds.
        output.p(descriptor, 0, c0_2.a, code)
        if (output.w(descriptor) || data != null) {
            output.p(descriptor, 1, childSerializers[1]!!.value, data)
        }

        output.p(descriptor, 2, c0_2.a, response.msg)
        output.v(descriptor)
    }

    override fun e(): f_2 {
        return descriptor
    }
}
