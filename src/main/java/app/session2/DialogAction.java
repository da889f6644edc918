/*
 * Carries the arguments of one of two dialog composables so that Compose can call them again.
 * Variant 0, set by the List constructor, renders AccountComposables.ListDialog; variant 1, set by
 * the G0.o_2 constructor, renders MessageDialog. The shared Object fields content, secondary and
 * tertiary change meaning with the constructor, and invoke casts them back to match.
 */
package app.session2;

import java.util.List;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DialogAction implements Function2 {
    public final int variant;
    public final Object content;
    public final String title;
    public final String message;
    public final Object secondary;
    public final Object tertiary;
    public final boolean primaryFlag;
    public final boolean secondaryFlag;
    public final Function0 action;

    public DialogAction(List items, String title, boolean primaryFlag, String message, boolean secondaryFlag, Function0 action, Function1 onSelect, Function0 onConfirm, int changed) {
        variant = 0;
        content = items;
        this.title = title;
        this.primaryFlag = primaryFlag;
        this.message = message;
        this.secondaryFlag = secondaryFlag;
        this.action = action;
        // In variant 0, tertiary holds the selection callback and secondary holds the confirm
        // action; invoke reads them back in the same roles.
        tertiary = onSelect;
        secondary = onConfirm;
    }

    public DialogAction(G0.o_2 modifier, String title, String message, String label, String detail, boolean primaryFlag, boolean secondaryFlag, Function0 action, int changed) {
        variant = 1;
        content = modifier;
        this.title = title;
        this.message = message;
        // In variant 1 the same two fields hold the label and detail strings instead.
        secondary = label;
        tertiary = detail;
        this.primaryFlag = primaryFlag;
        this.secondaryFlag = secondaryFlag;
        this.action = action;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int changed;
        switch (variant) {
            case 0:
                Composer composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                // Each branch derives its own flags for the callee, 196609 here and 1 in the other
                // branch; the incoming changed value is only cast.
                changed = RecomposeScopeImplKt.updateChangedFlags(196609);
                Function1 onSelect = (Function1) tertiary;
                Function0 onConfirm = (Function0) secondary;
                AccountComposables.ListDialog((List) content, title, primaryFlag, message, secondaryFlag, action, onSelect, onConfirm, composer, changed);
                return Unit.INSTANCE;
            // Any variant other than 0 lands here, and only the second constructor sets such a
            // variant.
            default:
                Composer composer2 = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                changed = RecomposeScopeImplKt.updateChangedFlags(1);
                String label = (String) secondary;
                boolean flag = secondaryFlag;
                Function0 onAction = action;
                AccountComposables.MessageDialog((G0.o_2) content, title, message, label, (String) tertiary, primaryFlag, flag, onAction, composer2, changed);
                return Unit.INSTANCE;
        }
    }
}
