/*
 * Checks an invite code with a GET request, with the code appended to the URL path. The
 * Boolean-data Result is stored unchanged in inviteCodeResult.
 */
package app.login

import api.DataResponse
import kotlinx.serialization.builtins.serializer

internal class ValidateInviteCodeLambda(
    private val inviteCode: String,
    private val viewModel: AuthViewModel
) {
    suspend fun invoke() {
        var url = "https://api.service.example/app/inviteCode/validate/" + inviteCode
        val result = viewModel.repository.get<DataResponse<Boolean>>(
            url,
            DataResponse.Companion.serializer(Boolean.serializer())
        )
        viewModel.inviteCodeResult.value = result
    }
}
