package app.data.model

import A3.B_2
import A3.n_2
import serialization.descriptors.f_2
import x3.c_2
import app.raldenor.D_2
import app.raldenor.P_2
import app.raldenor.S_2
import app.raldenor.c0_2
import app.raldenor.x_2

/**
 * 个人信息实体 DataSerializer
 */
object PatientInfoDataSerializer : x_2 {
    override fun a(): Array<u3.a_2> {
        return P_2.b
    }

    /**
     * name, sex, age and diseaseName are flagged false and isDelete true. This matches the mask 15
     * checked in the PatientInfoData seen constructor.
     */
    private val descriptor: f_2 = S_2("ai.dorravex.app.data.model.PatientInfoData", this, 5).apply {
        val properties = this
        properties.j("name", false)
        properties.j("sex", false)
        properties.j("age", false)
        properties.j("diseaseName", false)
        properties.j("isDelete", true)
    }

    override fun b(decoder: c_2): Any {
        val input = decoder.z(descriptor)
        // Field index i sets bit (1 shl i). All five fields present gives 1 + 2 + 4 + 8 + 16 = 31.
        var seen = 0
        var name: String? = null
        var sex: Int? = null
        var age: Int? = null
        var diseaseName: String? = null
        var isDelete: Int? = null
        var reading = true
        while (reading) {
            // -1 ends the loop. Any index above 4 throws n_2.
            val index = input.l(descriptor)
            when {
                index != -1 -> {
                    when (index) {
                        0 -> {
                            name = input.g(descriptor, 0, c0_2.a, name) as String?
                            seen = seen or 1
                        }

                        1 -> {
                            sex = input.g(descriptor, 1, D_2.a, sex) as Int?
                            seen = seen or 2
                        }

                        2 -> {
                            age = input.g(descriptor, 2, D_2.a, age) as Int?
                            seen = seen or 4
                        }

                        3 -> {
                            diseaseName = input.g(descriptor, 3, c0_2.a, diseaseName) as String?
                            seen = seen or 8
                        }

                        4 -> {
                            isDelete = input.g(descriptor, 4, D_2.a, isDelete) as Int?
                            seen = seen or 16
                        }

                        else -> throw n_2(index)
                    }
                }

                else -> reading = false
            }
        }

        input.y(descriptor)
        return PatientInfoData(seen, name, sex, age, diseaseName, isDelete)
    }

    override fun c(): Array<u3.a_2> {
        return arrayOf<u3.a_2>(v3.a_2.b(c0_2.a), v3.a_2.b(D_2.a), v3.a_2.b(D_2.a), v3.a_2.b(c0_2.a), v3.a_2.b(D_2.a))
    }

    override fun d(encoder: B_2, value: Any) {
        val info = value as PatientInfoData
        val output = encoder.a(descriptor)
        // The first four fields are written even when null, because decoding needs them to be
        // present.
        output.p(descriptor, 0, c0_2.a, info.name)
        output.p(descriptor, 1, D_2.a, info.sex)
        output.p(descriptor, 2, D_2.a, info.age)
        output.p(descriptor, 3, c0_2.a, info.diseaseName)
        // isDelete is left out only when it equals 0, the default the seen constructor supplies.
        // Changing that default means changing this check too.
        if (output.w(descriptor) || info.isDelete == null || info.isDelete != 0) {
            output.p(descriptor, 4, D_2.a, info.isDelete)
        }

        output.v(descriptor)
    }

    override fun e(): f_2 {
        return descriptor
    }
}
