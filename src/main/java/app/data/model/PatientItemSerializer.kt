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
 * 患者类 Patient DataSerializer
 */
object PatientItemSerializer : x_2 {
    override fun a(): Array<u3.a_2> {
        return P_2.b
    }

    /**
     * Only isDelete is flagged true. The other five fields are flagged false, and the order fixes
     * indices 0 to 5 for b, c and d.
     */
    private val descriptor: f_2 = S_2("ai.dorravex.app.data.model.PatientItem", this, 6).apply {
        val properties = this
        properties.j("patientId", false)
        properties.j("userName", false)
        properties.j("sex", false)
        properties.j("age", false)
        properties.j("diseaseName", false)
        properties.j("isDelete", true)
    }

    override fun b(decoder: c_2): Any {
        val input = decoder.z(descriptor)
        // Field index i sets bit (1 shl i), so isDelete is 32. All six fields present gives 63.
        var seen = 0
        var patientId: String? = null
        var userName: String? = null
        var sex: Int? = null
        var age: Int? = null
        var diseaseName: String? = null
        var isDelete: Int? = null
        var reading = true
        while (reading) {
            val index = input.l(descriptor)
            // -1 ends the loop. Any index above 5 throws n_2.
            when (index) {
                -1 -> reading = false
                else -> {
                    when (index) {
                        0 -> {
                            patientId = input.g(descriptor, 0, c0_2.a, patientId) as String?
                            seen = seen or 1
                        }
                        1 -> {
                            userName = input.g(descriptor, 1, c0_2.a, userName) as String?
                            seen = seen or 2
                        }
                        2 -> {
                            sex = input.g(descriptor, 2, D_2.a, sex) as Int?
                            seen = seen or 4
                        }
                        3 -> {
                            age = input.g(descriptor, 3, D_2.a, age) as Int?
                            seen = seen or 8
                        }
                        4 -> {
                            diseaseName = input.g(descriptor, 4, c0_2.a, diseaseName) as String?
                            seen = seen or 16
                        }
                        5 -> {
                            isDelete = input.g(descriptor, 5, D_2.a, isDelete) as Int?
                            seen = seen or 32
                        }
                        else -> throw n_2(index)
                    }
                }
            }
        }
        input.y(descriptor)
        // seen is passed with the raw values, and PatientItem's seen constructor receives both.
        return PatientItem(seen, patientId, userName, sex, age, diseaseName, isDelete)
    }

    override fun c(): Array<u3.a_2> {
        return arrayOf<u3.a_2>(v3.a_2.b(c0_2.a), v3.a_2.b(c0_2.a), v3.a_2.b(D_2.a), v3.a_2.b(D_2.a), v3.a_2.b(c0_2.a), v3.a_2.b(D_2.a))
    }

    override fun d(encoder: B_2, value: Any) {
        val item = value as PatientItem
        val output = encoder.a(descriptor)
        // Fields 0 to 4 are always written, including nulls, since they are flagged false in the
        // descriptor.
        output.p(descriptor, 0, c0_2.a, item.patientId)
        output.p(descriptor, 1, c0_2.a, item.userName)
        output.p(descriptor, 2, D_2.a, item.sex)
        output.p(descriptor, 3, D_2.a, item.age)
        output.p(descriptor, 4, c0_2.a, item.diseaseName)
        // isDelete is left out only when it equals 0. A null or any other value is written.
        if (output.w(descriptor) || item.isDelete == null || item.isDelete != 0) {
            output.p(descriptor, 5, D_2.a, item.isDelete)
        }
        output.v(descriptor)
    }

    override fun e(): f_2 {
        return descriptor
    }
}
