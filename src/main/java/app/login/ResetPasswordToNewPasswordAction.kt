package app.login

import android.os.Bundle

public data class ResetPasswordToNewPasswordAction(
  public val email: String,
) : P0.H_2 {
  /**
   * Fixed destination id. getArguments carries only the email.
   */
  public override fun a(): Int = 2131296333

  public override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("email", this.email)
      return result
    }

  public override fun toString(): String =
    "ActionResetPasswordFragmentToNewPasswordFragment(email=$email)"
}
