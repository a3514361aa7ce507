package app.data.model

import A3.B_2
import A3.n_2
import serialization.descriptors.f_2
import x3.c_2
import app.raldenor.D_2
import app.raldenor.J_2
import app.raldenor.P_2
import app.raldenor.S_2
import app.raldenor.c0_2
import app.raldenor.x_2

/**
 * 应用公告信息类 DataSerializer
 */
object AppNoticeDataSerializer : x_2 {
    override fun a(): Array<u3.a_2> {
        return P_2.b
    }

    /**
     * Property order fixes the indices 0 to 4 used in b, c and d. Every field is flagged true
     * here, and the AppNoticeData seen constructor gives each one a default.
     */
    private val descriptor: f_2 = S_2("ai.dorravex.app.data.model.AppNoticeData", this, 5).apply {
        val properties = this
        properties.j("messageType", true)
        properties.j("name", true)
        properties.j("timeWindow", true)
        properties.j("chatId", true)
        properties.j("title", true)
    }

    override fun b(decoder: c_2): Any {
        val input = decoder.z(descriptor)
        // Field index i sets bit (1 shl i). Reading only messageType and title gives 1 or 16 = 17.
        var seen = 0
        var messageType: Int? = null
        var name: String? = null
        var timeWindow: Long? = null
        var chatId: Long? = null
        var title: String? = null
        var reading = true
        while (reading) {
            // -1 ends the loop. Any index outside 0 to 4 throws n_2.
            val index = input.l(descriptor)
            when {
                index != -1 -> {
                    when (index) {
                        0 -> {
                            messageType = input.g(descriptor, 0, D_2.a, messageType) as Int?
                            seen = seen or 1
                        }

                        1 -> {
                            name = input.g(descriptor, 1, c0_2.a, name) as String?
                            seen = seen or 2
                        }

                        2 -> {
                            timeWindow = input.g(descriptor, 2, J_2.a, timeWindow) as Long?
                            seen = seen or 4
                        }

                        3 -> {
                            chatId = input.g(descriptor, 3, J_2.a, chatId) as Long?
                            seen = seen or 8
                        }

                        4 -> {
                            title = input.g(descriptor, 4, c0_2.a, title) as String?
                            seen = seen or 16
                        }

                        else -> throw n_2(index)
                    }
                }

                else -> reading = false
            }
        }

        input.y(descriptor)
        return AppNoticeData(seen, messageType, name, timeWindow, chatId, title)
    }

    override fun c(): Array<u3.a_2> {
        return arrayOf<u3.a_2>(v3.a_2.b(D_2.a), v3.a_2.b(c0_2.a), v3.a_2.b(J_2.a), v3.a_2.b(J_2.a), v3.a_2.b(c0_2.a))
    }

    override fun d(encoder: B_2, value: Any) {
        val notice = value as AppNoticeData
        val output = encoder.a(descriptor)
        // messageType is left out only when it equals 0, the value the seen constructor gives a
        // missing messageType. Keep both rules in step.
        if (output.w(descriptor) || notice.messageType == null || notice.messageType != 0) {
            output.p(descriptor, 0, D_2.a, notice.messageType)
        }

        // name is left out only when null, which is its default when missing.
        if (output.w(descriptor) || notice.name != null) {
            output.p(descriptor, 1, c0_2.a, notice.name)
        }

        // timeWindow and chatId follow the same rule, with 0L as the default that is left out.
        if (output.w(descriptor) || notice.timeWindow == null || notice.timeWindow != 0L) {
            output.p(descriptor, 2, J_2.a, notice.timeWindow)
        }

        if (output.w(descriptor) || notice.chatId == null || notice.chatId != 0L) {
            output.p(descriptor, 3, J_2.a, notice.chatId)
        }

        if (output.w(descriptor) || notice.title != null) {
            output.p(descriptor, 4, c0_2.a, notice.title)
        }

        output.v(descriptor)
    }

    override fun e(): f_2 {
        return descriptor
    }
}
