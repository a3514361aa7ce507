/*
 * Click handler for PhoneInputFragment whose kind picks one of three actions: toggle the SMS view
 * model's loading flag, submit the form, or go back. The back path passes control to the hosting
 * activity when the navigation controller has no entry left.
 */
package app.login;

import ai.dorravex.app.ui.login.PhoneInputFragment;

import android.view.View;

public final class PhoneInputClickListener implements View.OnClickListener {
    public final int kind;
    public final PhoneInputFragment fragment;

    public PhoneInputClickListener(PhoneInputFragment phoneInputFragment, int kind) {
        this.kind = kind;
        this.fragment = phoneInputFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            // Sets loading to the opposite of its current value and treats an unset value as
            // false, so the first click on a new model posts true.
            case 0:
                PhoneInputFragment phoneInputFragment = this.fragment;
                ResetPasswordViewModel smsViewModel = phoneInputFragment.getSmsViewModel();
                Boolean bool = (Boolean) phoneInputFragment.getSmsViewModel().loading.d();
                smsViewModel.mutableLoading.i(Boolean.valueOf(!(bool != null ? bool.booleanValue() : false)));
                return;
            case 1:
                this.fragment.submit();
                return;
            default:
                // Any kind other than 0 or 1 takes this back path.
                H0.y_2 fragment = this.fragment;
                P0.u_2 navController = a.a_2.j(fragment);
                navController.b.f();
                navController.b.g();
                if (navController.b() == null) {
                    // Nothing left to pop: let the hosting activity handle back
                    E.p_2 activity = fragment.k();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                } else {
                    navController.e();
                }
                return;
        }
    }
}
