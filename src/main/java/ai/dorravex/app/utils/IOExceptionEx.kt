package ai.dorravex.app.utils

import api.BaseResponse
import java.io.IOException

/**
 * Lets a thrower attach a BaseResponse to an IOException. response stays null unless set after
 * construction.
 */
class IOExceptionEx : IOException {
    constructor() : super()
    constructor(message: String?) : super(message)

    var response: BaseResponse? = null
}
