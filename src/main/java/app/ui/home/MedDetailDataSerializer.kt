/*
 * Converts MedDetailData to and from a structured form with three nullable fields, dataType, link
 * and content. Decoding starts every field at null and fills in only the ones the input carries,
 * then builds the object. Encoding writes a field when it is non-null or when defaults are being
 * encoded. The descriptor built below is shared by both directions and fixes each field's index.
 */
package app.ui.home

object MedDetailDataSerializer : y3.x_2 {
    /**
     * The order of these calls sets the indices 0, 1 and 2 that the decode and encode branches
     * rely on.
     */
    private val descriptor: w3.f_2 = app.raldenor.S_2("ai.dorravex.app.ui.home.MedDetailData", MedDetailDataSerializer, 3).also {
        it.j("dataType", true)
        it.j("link", true)
        it.j("content", true)
    }

    override fun b(decoder: x3.c_2): Any {
        val s = decoder.z(descriptor)
        var dataType : String? = null
        var link : String? = null
        var content : String? = null
        var loop = true
        // Read elements until the decoder reports the end of the structure (-1)
        while(loop) {
            // An index outside 0 to 2 throws rather than being skipped.
            when(val i = s.l(descriptor)) {
                -1 -> loop = false
                0 -> dataType = s.g(descriptor, i, y3.c0_2.a, dataType) as String?
                1 -> link = s.g(descriptor, i, y3.c0_2.a, link) as String?
                2 -> content = s.g(descriptor, i, y3.c0_2.a, content) as String?
                else -> throw A3.n_2(i)
            }
        }
        s.y(descriptor)
        // Fields missing from the input stay null in the result.
        return MedDetailData(dataType, link, content)
    }

    override fun a(): Array<u3.a_2> = app.raldenor.P_2.b
    /**
     * One entry per element in index order; all three use the same serializer because all three
     * fields share one type.
     */
    override fun c(): Array<u3.a_2> = arrayOf(
        v3.a_2.b(y3.c0_2.a),
        v3.a_2.b(y3.c0_2.a),
        v3.a_2.b(y3.c0_2.a),
    )

    override fun d(encoder: A3.B_2, value: Any) {
        value as MedDetailData
        val s = encoder.a(descriptor)
        // Null fields are only written when defaults are encoded
        if (s.w(descriptor) || value.dataType != null) s.p(descriptor, 0, y3.c0_2.a, value.dataType)
        if (s.w(descriptor) || value.link != null) s.p(descriptor, 1, y3.c0_2.a, value.link)
        if (s.w(descriptor) || value.content != null) s.p(descriptor, 2, y3.c0_2.a, value.content)
        s.v(descriptor)
    }

    override fun e(): w3.f_2 = descriptor
}
