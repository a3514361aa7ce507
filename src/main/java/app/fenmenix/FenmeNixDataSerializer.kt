package app.fenmenix

import A3.B_2
import A3.n_2
import exceptions.a_2
import serialization.descriptors.f_2
import x3.c_2
import app.raldenor.D_2
import app.raldenor.J_2
import app.raldenor.P_2
import app.raldenor.S_2
import app.raldenor.c0_2
import app.raldenor.g_2
import app.raldenor.x_2

/**
 * Element indices 0..7 follow the order the names are registered in init.
 */
object FenmeNixDataSerializer : x_2 {
    private val descriptor: f_2

    init {
        val d = S_2("ai.dorravex.app.flow.FenmeNixStep.FenmeNixData", this, 8)
        d.j("enable", true)
        d.j("startTime", true)
        d.j("endTime", true)
        d.j("times", true)
        d.j("imageUrl", true)
        d.j("linkUrl", true)
        d.j("android", true)
        d.j("fullScreen", true)
        descriptor = d
    }

    override fun a(): Array<a_2> = P_2.b

    override fun b(decoder: c_2): Any {
        val d = descriptor
        val c = decoder.z(d)
        // Bit k set means element k was decoded; the FenmeNixData bits constructor keeps defaults
        // for the rest.
        var bits = 0
        var enable = false
        var times = 0
        var android = false
        var fullScreen = false
        var startTime = 0L
        var endTime = 0L
        var imageUrl = ""
        var linkUrl = ""
        var i = true
        while (i) {
            val fi = c.l(d)
            when (fi) {
                -1 -> i = false
                0 -> {
                    enable = app.auth2.C(d, 0)
                    bits = bits or 1
                }
                1 -> {
                    startTime = app.auth2.E(d, 1)
                    bits = bits or 2
                }
                2 -> {
                    endTime = app.auth2.E(d, 2)
                    bits = bits or 4
                }
                3 -> {
                    times = c.x(d, 3)
                    bits = bits or 8
                }
                4 -> {
                    imageUrl = c.j(d, 4)
                    bits = bits or 16
                }
                5 -> {
                    linkUrl = c.j(d, 5)
                    bits = bits or 32
                }
                6 -> {
                    android = app.auth2.C(d, 6)
                    bits = bits or 64
                }
                7 -> {
                    fullScreen = app.auth2.C(d, 7)
                    bits = bits or 128
                }
                else -> throw n_2(fi)
            }
        }
        c.y(d)
        return FenmeNixData(bits, enable, startTime, endTime, times, imageUrl, linkUrl, android, fullScreen)
    }

    /**
     * Serializers in element order; index i must match the i-th name registered in init.
     */
    override fun c(): Array<a_2?> {
        val arr = arrayOfNulls<a_2>(8)
        arr[0] = g_2.a
        arr[1] = J_2.a
        arr[2] = J_2.a
        arr[3] = D_2.a
        arr[4] = c0_2.a
        arr[5] = c0_2.a
        arr[6] = g_2.a
        arr[7] = g_2.a
        return arr
    }

    override fun d(encoder: B_2, value: Any) {
        val data = value as FenmeNixData
        val d = descriptor
        val c = encoder.a(d)
        // A field equal to its default is skipped unless c.w(d) asks for every field.
        if (c.w(d) || data.enable) {
            c.c(d, 0, data.enable)
        }
        if (c.w(d) || data.startTime != 0L) {
            c.n(d, 1, data.startTime)
        }
        if (c.w(d) || data.endTime != 0L) {
            c.n(d, 2, data.endTime)
        }
        if (c.w(d) || data.times != 0) {
            c.l(3, data.times, d)
        }
        if (c.w(d) || data.imageUrl != "") {
            c.u(d, 4, data.imageUrl)
        }
        if (c.w(d) || data.linkUrl != "") {
            c.u(d, 5, data.linkUrl)
        }
        // android defaults to true, so only false is written here.
        if (c.w(d) || !data.android) {
            c.c(d, 6, data.android)
        }
        if (c.w(d) || data.fullScreen) {
            c.c(d, 7, data.fullScreen)
        }
        c.v(d)
    }

    override fun e(): f_2 = descriptor
}
