package app.fenmenix

import A3.B_2
import A3.n_2
import api.BaseResponse
import exceptions.a_2
import serialization.descriptors.f_2
import x3.c_2
import app.raldenor.P_2
import app.raldenor.S_2
import app.raldenor.c0_2
import app.raldenor.x_2

object FenmeNixResponseSerializer : x_2 {
    private val descriptor: f_2

    init {
        val d = S_2("ai.dorravex.app.flow.FenmeNixStep.FenmeNixResponse", this, 3)
        d.j("code", true)
        d.j("msg", true)
        // Only data is required; code and msg may be absent.
        d.j("data", false)
        descriptor = d
    }

    override fun a(): Array<a_2> = P_2.b

    override fun b(decoder: c_2): Any {
        val d = descriptor
        val c = decoder.z(d)
        // Bit 1 is code, bit 2 msg and bit 4 data; FenmeNixResponse checks bit 4.
        var fi = 0
        var reading = true
        var code: String? = null
        var msg: String? = null
        var data: FenmeNixData? = null
        while (reading) {
            val i = c.l(d)
            when (i) {
                -1 -> reading = false
                0 -> {
                    code = c.g(d, 0, c0_2.a, code) as String?
                    fi = fi or 1
                }
                1 -> {
                    msg = c.g(d, 1, c0_2.a, msg) as String?
                    fi = fi or 2
                }
                2 -> {
                    data = c.a(d, 2, FenmeNixDataSerializer, data) as FenmeNixData?
                    fi = fi or 4
                }
                else -> throw n_2(i)
            }
        }
        c.y(d)
        return FenmeNixResponse(fi, code, msg, data)
    }

    override fun c(): Array<a_2> {
        val a = c0_2.a
        // The order must match the descriptor: code, msg, data.
        return arrayOf<a_2>(v3.a_2.b(a), v3.a_2.b(a), FenmeNixDataSerializer)
    }

    override fun d(encoder: B_2, value: Any) {
        val response = value as FenmeNixResponse
        val d = descriptor
        val c = encoder.a(d)
        // BaseResponse.write handles code and msg; data is always written afterwards at index 2.
        BaseResponse.write(response, c, d)
        c.q(d, 2, FenmeNixDataSerializer, response.data)
        c.v(d)
    }

    override fun e(): f_2 = descriptor
}
