package app.ui.home

/**
 * Field indices must match the descriptor order: 0 is fileName, 1 is fileUrl.
 */
object FileItemSerializer : y3.x_2 {
    /**
     * Both elements are registered as not optional.
     */
    private val descriptor: w3.f_2 = app.raldenor.S_2("ai.dorravex.app.ui.home.FileItem", FileItemSerializer, 2).apply {
        j("fileName", false)
        j("fileUrl", false)
    }
    override fun d(encoder: A3.B_2, value: Any) {
        value as FileItem
        val composite = encoder.a(descriptor)
        composite.u(descriptor, 0, value.fileName)
        composite.u(descriptor, 1, value.fileUrl)
        composite.v(descriptor)
    }
    override fun b(decoder: x3.c_2): Any {
        // Records which fields were read: 1 for fileName, 2 for fileUrl. When both arrive the mask
        // is 3.
        var bitMask0 = 0
        var localfileName: String? = null
        var localfileUrl: String? = null
        val composite = decoder.z(descriptor)
        var decoding = true
        while (decoding) {
            when (val index = composite.l(descriptor)) {
                // -1 marks the end of the structure
                -1 -> decoding = false
                0 -> {
                    localfileName = composite.j(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    localfileUrl = composite.j(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }
                else -> throw A3.n_2(index)
            }
        }
        // The structure is ended only after the end marker is read.
        composite.y(descriptor)
        return FileItem(bitMask0, localfileName, localfileUrl)
    }
    override fun c(): Array<u3.a_2> = arrayOf(y3.c0_2.a, y3.c0_2.a)
    override fun a(): Array<u3.a_2> = app.raldenor.P_2.b
    override fun e(): w3.f_2 = descriptor
}
