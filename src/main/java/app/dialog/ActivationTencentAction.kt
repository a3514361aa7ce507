/*
 * Invokable wrapper that sends the one-time activation event for an OAID MD5 under a fixed source
 * label.
 */
package app.dialog

class ActivationTencentAction(private val oaidMd5: String) {
    suspend operator fun invoke() {
        ClickBackManager.sendActivation(oaidMd5, "tencent")
    }
}
