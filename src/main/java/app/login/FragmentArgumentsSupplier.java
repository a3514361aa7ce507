/*
 * Supplies the arguments Bundle of one of several login and settings fragments, with kind choosing
 * which fragment type the stored fragment must be. The fragment is cast to that type and its
 * arguments are read. A missing Bundle fails at once instead of being returned as null, so callers
 * can use the result directly.
 */
package app.login;

import ai.dorravex.app.ui.login.NewPasswordFragment;
import ai.dorravex.app.ui.login.ResetPasswordFragment;
import ai.dorravex.app.ui.login.VerificationCodeFragment;
import ai.dorravex.app.ui.login.VerifyEmailFragment;
import ai.dorravex.app.ui.settings.ContactUsFragment;
import ai.dorravex.app.ui.settings.LanguagesFragment;
import ai.dorravex.app.ui.settings.SettingsFragment;

import android.os.Bundle;

import kotlin.jvm.functions.Function0;

public final class FragmentArgumentsSupplier implements Function0 {
    public final int kind;
    public final androidx.fragment.app.Fragment fragment;

    public FragmentArgumentsSupplier(androidx.fragment.app.Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        androidx.fragment.app.Fragment target;
        // Kinds 0 to 5 each select a fixed fragment class, and any other value means
        // SettingsFragment. A fragment whose class differs from the one its kind names throws
        // ClassCastException here, for example kind 1 with a LanguagesFragment.
        switch (this.kind) {
            case 0:
                target = (NewPasswordFragment) this.fragment;
                break;
            case 1:
                target = (ResetPasswordFragment) this.fragment;
                break;
            case 2:
                target = (VerificationCodeFragment) this.fragment;
                break;
            case 3:
                target = (VerifyEmailFragment) this.fragment;
                break;
            case 4:
                target = (ContactUsFragment) this.fragment;
                break;
            case 5:
                target = (LanguagesFragment) this.fragment;
                break;
            default:
                target = (SettingsFragment) this.fragment;
                break;
        }
        Bundle arguments = target.getArguments();
        // A fragment created without arguments fails with an IllegalStateException that names the
        // fragment, so this method never returns null.
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + target + " has null arguments");
        }
        return arguments;
    }
}
