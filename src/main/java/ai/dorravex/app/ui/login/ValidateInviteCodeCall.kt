/*
 * Checks an invite code with a GET to a URL that ErrorReporter.buildUrl builds from a fixed base
 * and the code. It expects a Boolean payload and stores the result in inviteCodeResult.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.ErrorReporter
import api.DataResponse

import kotlinx.serialization.builtins.serializer

class ValidateInviteCodeCall(
    private val inviteCode: String,
    private val viewModel: LoginViewModel
) {

    suspend operator fun invoke() {
        val baseUrl = "https://api.example/medseekcn/inviteCode/validate/"
        val url = ErrorReporter.buildUrl(baseUrl, inviteCode)
        val result = viewModel.apiClient.get(
            url,
            DataResponse.serializer(Boolean.serializer())
        )
        viewModel.inviteCodeResult.value = result
    }
}
