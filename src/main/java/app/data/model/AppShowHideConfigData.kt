package app.data.model

import kotlinx.serialization.Serializable

/** The show/hide switches (json.example/prd/DorraVexAppShowHide); a switch the server leaves out is on. */
@Serializable(with = AppShowHideConfigSerializer::class)
data class AppShowHideConfigData(val inviteCode: Boolean = true, val certPage: Boolean = true, val taskCenter: Boolean = true) {
    /** The serializer's constructor: a switch whose bit in [seen] is clear keeps its default. */
    constructor(seen: Int, inviteCode: Boolean, certPage: Boolean, taskCenter: Boolean) :
        this(seen and 1 == 0 || inviteCode, seen and 2 == 0 || certPage, seen and 4 == 0 || taskCenter)

    companion object
}
