/*
 * Profile data decoded from the user-info response. Every field is optional and falls back to
 * null, or to 0 for certStatus, when absent.
 */
package settings

import kotlinx.serialization.Serializable

/**
 * Example of the mask constructor: seenMask 0b000101 keeps avatar and nickName, sets email, mobile
 * and userId to null, and sets certStatus to 0, whatever values were passed in.
 */
@Serializable(with = UserInfoSerializer::class)
data class UserInfo(
    val avatar: String? = null,
    val email: String? = null,
    val nickName: String? = null,
    val mobile: String? = null,
    val userId: String? = null,
    val certStatus: Int = 0,
) {
    // Used by UserInfoSerializer: a field whose bit is not set in seenMask keeps its default.
    constructor(
        seenMask: Int,
        avatar: String?,
        email: String?,
        nickName: String?,
        mobile: String?,
        userId: String?,
        certStatus: Int,
    ) : this(
        if (seenMask and 0x1 == 0) null else avatar,
        if (seenMask and 0x2 == 0) null else email,
        if (seenMask and 0x4 == 0) null else nickName,
        if (seenMask and 0x8 == 0) null else mobile,
        if (seenMask and 0x10 == 0) null else userId,
        if (seenMask and 0x20 == 0) 0 else certStatus,
    )
}
