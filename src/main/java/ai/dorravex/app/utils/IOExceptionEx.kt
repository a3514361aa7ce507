package ai.dorravex.app.utils

import ai.dorravex.app.net.ChatListResponse
import java.io.IOException

/**
 * Lets a thrower attach a ChatListResponse to an IOException. response stays null unless set after
 * construction.
 */
class IOExceptionEx : IOException {
    constructor() : super()
    constructor(message: String?) : super(message)

    var response: ChatListResponse? = null
}
