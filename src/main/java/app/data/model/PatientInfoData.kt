package app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * 个人信息实体
 */
@Serializable(with = PatientInfoDataSerializer::class)
data class PatientInfoData (
    /**
     * 姓名
     */
    val name: String?,
    /**
     * 性别
     */
    val sex: Int?,
    /**
     * 年龄
     */
    val age: Int?,
    /**
     * 诊断类型
     */
    val diseaseName: String?,
    /**
     * 是否已删除
     */
    val isDelete: Int? = 0
) {
    /**
     * 反序列化使用的构造函数，前四个字段必须出现，isDelete 缺省为 0
     */
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, name: String?, sex: Int?, age: Int?, diseaseName: String?, isDelete: Int?) : this(
        kotlin.run {
            // 15 covers bits 1, 2, 4 and 8 (name, sex, age, diseaseName). If age is missing, seen
            // = 27 and 27 and 15 = 11, so throwMissingFieldException is called.
            if (15 != (seen and 15)) {
                throwMissingFieldException(seen, 15, PatientInfoDataSerializer.descriptor)
            }
            name
        },
        sex,
        age,
        diseaseName,
        if ((seen and 16) == 0) 0 else isDelete
    )
}
