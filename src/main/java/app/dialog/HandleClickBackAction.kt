/*
 * Invokable wrapper that runs the full click-back flow for one OAID MD5.
 */
package app.dialog

class HandleClickBackAction(private val oaidMd5: String) {
    suspend operator fun invoke() {
        ClickBackManager.handleClickBack(oaidMd5)
    }
}
