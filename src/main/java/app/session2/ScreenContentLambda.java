/*
 * Calls DiagnosticsDialogKt.DiagnosticsDialog with the captured EventMarker and three Function0
 * callbacks, using the first invoke argument as the composer along with u0.d_2.Z(1). Both switch
 * branches make the same call, so backgroundBrush does not change the outcome, and the second
 * invoke argument is never read.
 */
package app.session2;

import app.update.DiagnosticsDialogKt;
import kotlin.jvm.functions.Function0;

public final class ScreenContentLambda implements J6.d_2 {

    public final int backgroundBrush;
    /**
     * Passed as the dialog's first argument; it accepts any EventMarker implementation, such as
     * ConfirmEvent.
     */
    public final EventMarker viewModel;
    public final Function0 onConfirm;
    public final Function0 onDismiss;
    public final Function0 onCancel;

    public ScreenContentLambda(EventMarker viewModel, Function0 onConfirm, Function0 onDismiss, Function0 onCancel, int changed, int backgroundBrush) {
        this.backgroundBrush = backgroundBrush;

        this.viewModel = viewModel;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.onCancel = onCancel;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (backgroundBrush) {
            case 0: {
                u0.o_2 composer = (u0.o_2) obj;
                int i = u0.d_2.Z(1);
                Function0 onDismiss = this.onDismiss;
                Function0 onCancel = this.onCancel;
                DiagnosticsDialogKt.DiagnosticsDialog(viewModel, onConfirm, onDismiss, onCancel, composer, i);
                return v6.D_2.a;
            }
            default: {
                u0.o_2 composer2 = (u0.o_2) obj;
                int i3 = u0.d_2.Z(1);
                Function0 onDismiss2 = this.onDismiss;
                Function0 onCancel2 = this.onCancel;
                DiagnosticsDialogKt.DiagnosticsDialog(viewModel, onConfirm, onDismiss2, onCancel2, composer2, i3);
                return v6.D_2.a;
            }
        }
    }
}
