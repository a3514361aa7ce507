/*
 * Navigation direction to the new-password screen, carrying the email under the key "email".
 */
package app.login

import android.os.Bundle

public data class ResetPasswordToNewPasswordAction(
  public val email: String,
) : androidx.navigation.NavDirections {
  public override val actionId: Int get() = 2131296333

  /**
   * A new Bundle is built on each access.
   */
  public override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("email", this.email)
      return result
    }

  public override fun toString(): String =
    "ActionResetPasswordFragmentToNewPasswordFragment(email=$email)"
}
