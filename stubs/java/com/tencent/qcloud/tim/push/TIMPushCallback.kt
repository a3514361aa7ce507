// Stand-in for TIMPush's result callback (com.tencent.timpush, no registry serves it here).
package com.tencent.qcloud.tim.push

interface TIMPushCallback<T> {
    fun onSuccess(data: T)
    fun onError(errCode: Int, errMsg: String?, data: T?) {}
}
