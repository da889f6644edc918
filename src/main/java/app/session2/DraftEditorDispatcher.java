/*
 * Holds a draft, a controller and a callback so that Compose can run
 * DedicatedNodeScreensKt.DraftEditor with them again. Both switch branches do the same work: cast
 * the arguments, take flags from updateChangedFlags(1) and call DraftEditor with the stored
 * values. The variant chosen at construction therefore does not change what is drawn.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.update.DedicatedNodeScreensKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DraftEditorDispatcher implements Function2 {
    public final int variant;
    public final DedicatedDraft draft;
    public final DedicatedController controller;
    public final Function1 callback;

    public DraftEditorDispatcher(DedicatedDraft draft, DedicatedController controller, Function1 callback, int changed, int variant) {
        this.variant = variant;
        this.draft = draft;
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer;
        DedicatedController currentController;
        int changed;
        Function1 action;
        switch (variant) {
            case 0:
                // changedArg must be an Integer, or the cast throws before anything is drawn; its
                // value is not passed on.
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                changed = RecomposeScopeImplKt.updateChangedFlags(1);
                currentController = controller;
                action = callback;
                DedicatedNodeScreensKt.DraftEditor(draft, currentController, action, composer, changed);
                return Unit.INSTANCE;
            default:
                composer = (Composer) composerArg;
                ((Integer) changedArg).intValue();
                changed = RecomposeScopeImplKt.updateChangedFlags(1);
                currentController = controller;
                action = callback;
                DedicatedNodeScreensKt.DraftEditor(draft, currentController, action, composer, changed);
                return Unit.INSTANCE;
        }
    }
}
