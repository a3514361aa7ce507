// Stand-in for Tencent's GDT Action SDK (ad conversion reporting; served by no registry): the member that the
// app calls after the consent, doing nothing.
package com.qq.gdt.action

object GDTAction {
    @JvmStatic
    fun start() {}
}
