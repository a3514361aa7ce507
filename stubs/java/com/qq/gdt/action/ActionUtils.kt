// Stand-in for the GDT Action SDK's ActionUtils (Tencent ad conversion reporting; served by no registry): the
// register and login reports that the sign-in calls, doing nothing.
package com.qq.gdt.action

object ActionUtils {
    @JvmStatic
    fun onRegister(method: String, isSuccess: Boolean) {}

    @JvmStatic
    fun onLogin(method: String, isSuccess: Boolean) {}
}
