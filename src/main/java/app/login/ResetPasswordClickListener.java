/*
 * Click handler for ResetPasswordFragment that either goes up one screen or starts email
 * validation, depending on kind.
 */
package app.login;

import ai.dorravex.app.ui.login.ResetPasswordFragment;

import android.view.View;

public final class ResetPasswordClickListener implements View.OnClickListener {
    public final int kind;
    public final ResetPasswordFragment fragment;

    public ResetPasswordClickListener(ResetPasswordFragment resetPasswordFragment, int kind) {
        this.kind = kind;
        this.fragment = resetPasswordFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // kind 0 navigates up. Any other value validates the email with
        // SwitchFunction0(15), which goes on to the new-password screen.
        switch (this.kind) {
            case 0:
                // findNavController throws IllegalStateException when no navigation controller can
                // be found for the fragment.
                androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).navigateUp();
                return;
            default:
                ResetPasswordFragment resetPasswordFragment = this.fragment;
                // The same fragment instance both runs the validation and is handed to the
                // callback.
                resetPasswordFragment.validateEmail((kotlin.jvm.functions.Function0) new app.lambdas.SwitchFunction0(15, resetPasswordFragment));
                return;
        }
    }
}
