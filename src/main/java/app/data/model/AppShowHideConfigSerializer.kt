package app.data.model

import A3.B_2
import A3.n_2
import serialization.descriptors.f_2
import x3.c_2
import app.raldenor.P_2
import app.raldenor.S_2
import app.raldenor.g_2
import app.raldenor.x_2

/**
 * app 显示/隐藏控制类 DataSerializer
 */
object AppShowHideConfigSerializer : x_2 {
    override fun a(): Array<u3.a_2> {
        return P_2.b
    }

    /**
     * Index order here must match the cases in b, the array in c and the writes in d.
     */
    private val descriptor: f_2 = S_2("ai.dorravex.app.data.model.AppShowHideConfig", this, 3).apply {
        val properties = this
        properties.j("inviteCode", true)
        properties.j("certPage", true)
        properties.j("taskCenter", true)
    }

    override fun b(decoder: c_2): Any {
        val input = decoder.z(descriptor)
        // Each flag read sets its bit in seen. Flags that were not read stay false here, and seen
        // lets the constructor tell them apart from a false that was read.
        var seen = 0
        var inviteCode = false
        var certPage = false
        var taskCenter = false
        var reading = true
        while (reading) {
            val index = input.l(descriptor)
            when {
                index != -1 -> {
                    when (index) {
                        0 -> {
                            // Flags are read as plain booleans, so none of them can be null.
                            inviteCode = input.C(descriptor, 0)
                            seen = seen or 1
                        }

                        1 -> {
                            certPage = input.C(descriptor, 1)
                            seen = seen or 2
                        }

                        2 -> {
                            taskCenter = input.C(descriptor, 2)
                            seen = seen or 4
                        }

                        else -> throw n_2(index)
                    }
                }

                else -> reading = false
            }
        }

        input.y(descriptor)
        return AppShowHideConfig(seen, inviteCode, certPage, taskCenter)
    }

    override fun c(): Array<u3.a_2> {
        // These entries are not wrapped with v3.a_2.b, unlike the nullable fields in the other
        // serializers.
        return arrayOf<u3.a_2>(g_2.a, g_2.a, g_2.a)
    }

    override fun d(encoder: B_2, value: Any) {
        val config = value as AppShowHideConfig
        val output = encoder.a(descriptor)
        // A flag is written only when false or when w holds, so a true flag is left out of the
        // output.
        if (output.w(descriptor) || !config.inviteCode) {
            output.c(descriptor, 0, config.inviteCode)
        }

        if (output.w(descriptor) || !config.certPage) {
            output.c(descriptor, 1, config.certPage)
        }

        if (output.w(descriptor) || !config.taskCenter) {
            output.c(descriptor, 2, config.taskCenter)
        }

        output.v(descriptor)
    }

    override fun e(): f_2 {
        return descriptor
    }
}
