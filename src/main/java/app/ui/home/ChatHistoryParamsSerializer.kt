package app.ui.home

/**
 * 生成式序列化类参考
 */
object ChatHistoryParamsSerializer : y3.x_2<ChatHistoryParams> {
    private val descriptor: w3.f_2

    /**
     * Reads fields in any order until index -1. Each field read sets one bit in seenMask: 1 for
     * pageNum, 2 for size, 4 for assistantId. An unknown index throws.
     */
    override fun b(decoder: x3.c_2): ChatHistoryParams {
        val composite = decoder.z(descriptor)
        var reading = true
        var seenMask = 0
        var pageNum = 0
        var size = 0
        var assistantId = 0
        do {
            val index = composite.l(descriptor)
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            throw A3.n_2(index)
                        }

                        assistantId = composite.x(descriptor, 2)
                        seenMask = seenMask or 4
                    } else {
                        size = composite.x(descriptor, 1)
                        seenMask = seenMask or 2
                    }
                } else {
                    pageNum = composite.x(descriptor, 0)
                    seenMask = seenMask or 1
                }
            } else {
                reading = false
            }
        } while (reading)

        composite.y(descriptor)
        // pageNum and size are required
        if (3 != (seenMask and 3)) {
            app.raldenor.P_2.e(seenMask, 3, descriptor)
        }

        val params = ChatHistoryParams()
        params.pageNum = pageNum
        params.size = size
        // Bit 4 unset means assistantId was absent, so it becomes -1. For example, input with only
        // pageNum and size gives seenMask 3 and assistantId -1.
        if (seenMask and 4 == 0) {
            params.assistantId = -1
        } else {
            params.assistantId = assistantId
        }

        return params
    }

    override fun d(encoder: A3.B_2, value: ChatHistoryParams) {
        val composite = encoder.a(descriptor)
        val assistantId = value.assistantId
        composite.l(0, value.pageNum, descriptor)
        composite.l(1, value.size, descriptor)
        // assistantId is only written when it differs from its default of -1
        if (composite.w(descriptor) || assistantId != -1) {
            composite.l(2, assistantId, descriptor)
        }

        composite.v(descriptor)
    }

    override fun a(): Array<u3.a_2<*>> {
        return app.raldenor.P_2.b
    }

    override fun e(): w3.f_2 {
        return descriptor
    }

    override fun c(): Array<u3.a_2<*>> {
        // One serializer per field, in the same index order as the descriptor.
        val intSerializer = app.raldenor.D_2.a
        return arrayOf<u3.a_2<*>>(intSerializer, intSerializer, intSerializer)
    }

    init {
        // The order here fixes the indices 0, 1 and 2 used in b and d. Only assistantId is marked
        // true, matching its -1 fallback on decode.
        descriptor = app.raldenor.S_2("ai.dorravex.app.ui.home.ChatHistoryParams", this, 3)
            .apply {
                j("pageNum", false)
                j("size", false)
                j("assistantId", true)
            }
    }
}
