package app.ui.home

/**
 * Serializer for ServiceMsgTypeData with two optional elements: certStatus at index 0 and
 * alertType at index 1.
 */
object ServiceMsgTypeDataSerializer : y3.x_2 {
    private val descriptor: w3.f_2 = app.raldenor.S_2("ai.dorravex.app.ui.home.ServiceMsgTypeData", ServiceMsgTypeDataSerializer, 2).also {
        it.j("certStatus", true)
        it.j("alertType", true)
    }

    override fun b(decoder: x3.c_2): Any {
        val s = decoder.z(descriptor)
        // A missing certStatus decodes as 0 and a missing alertType as null. These are the same
        // values the encoder leaves out.
        var certStatus : Int = 0
        var alertType : String? = null
        var loop = true
        // Read elements until the decoder reports the end of the structure (-1)
        while(loop) {
            when(val i = s.l(descriptor)) {
                -1 -> loop = false
                0 -> certStatus = s.x(descriptor, i)
                1 -> alertType = s.g(descriptor, i, y3.c0_2.a, alertType) as String?
                else -> throw A3.n_2(i)
            }
        }
        s.y(descriptor)
        return ServiceMsgTypeData(certStatus, alertType)
    }

    override fun a(): Array<u3.a_2> = app.raldenor.P_2.b
    override fun c(): Array<u3.a_2> = arrayOf(
        app.raldenor.D_2.a,
        v3.a_2.b(y3.c0_2.a),
    )

    override fun d(encoder: A3.B_2, value: Any) {
        value as ServiceMsgTypeData
        val s = encoder.a(descriptor)
        // Default values are only written when defaults are encoded
        if (s.w(descriptor) || value.certStatus != 0) s.l(0, value.certStatus, descriptor)
        if (s.w(descriptor) || value.alertType != null) s.p(descriptor, 1, y3.c0_2.a, value.alertType)
        s.v(descriptor)
    }

    override fun e(): w3.f_2 = descriptor
}
