/*
 * Callback that uses the stored text view's context to open either the user agreement or the
 * privacy policy, with kind choosing which; it returns Unit in each case.
 */
package app.login;

import android.content.Context;
import android.widget.TextView;

import app.helpers.UiHelpers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ContextDialogAction implements Function0 {
    public final int kind;
    public final TextView view;

    public ContextDialogAction(TextView textView, int kind) {
        this.kind = kind;
        this.view = textView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 opens the user agreement and any other value opens the privacy policy. A view
        // with no context opens nothing but still returns Unit.
        switch (this.kind) {
            case 0:
                Context context = this.view.getContext();
                if (context != null) {
                    UiHelpers.openUserAgreement(context);
                }
                return Unit.INSTANCE;
            default:
                Context context2 = this.view.getContext();
                if (context2 != null) {
                    UiHelpers.openPrivacyPolicy(context2);
                }
                return Unit.INSTANCE;
        }
    }
}
