/*
 * Composable callback that redraws UpdateInstallScreen.UpdateStateContent with a captured screen
 * event, two action references, a deferred confirm action and a retry task; both id branches make
 * the same call with flags from the constant 1.
 */
package app.session2;

import adapters.DeferredAction;
import app.replay.TaskLambda;
import app.update.UpdateInstallScreen;
import core.Unit;
import functions.Function2;
import runtime.Composer;
import runtime.EffectsHelper;

public final class UpdateStateScope implements Function2 {
    public final int $r8$classId;
    public final ScreenEvent $state;
    public final ActionReference $onInstall;
    public final DeferredAction $confirmAction;
    public final ActionReference $onConfirm;
    public final TaskLambda $onRetry;

    /**
     * Arguments are stored out of name order: the second one, actionRef, goes to $onInstall, and
     * the fourth one, install, goes to $onConfirm; changed is not stored.
     */
    public UpdateStateScope(ScreenEvent state, ActionReference actionRef, DeferredAction confirm, ActionReference install, TaskLambda retryTask, int changed, int classId) {
        this.$r8$classId = classId;
        this.$state = state;
        this.$onInstall = actionRef;
        this.$confirmAction = confirm;
        this.$onConfirm = install;
        this.$onRetry = retryTask;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // Values are passed as state, $onInstall, $confirmAction, $onConfirm and $onRetry,
                // so swapping the constructor's second and fourth arguments swaps what the screen
                // receives.
                UpdateInstallScreen.UpdateStateContent(this.$state, this.$onInstall, this.$confirmAction, this.$onConfirm, this.$onRetry, composer, EffectsHelper.updateChangedFlags(1));
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                UpdateInstallScreen.UpdateStateContent(this.$state, this.$onInstall, this.$confirmAction, this.$onConfirm, this.$onRetry, composer, EffectsHelper.updateChangedFlags(1));
                return Unit.INSTANCE;
            }
        }
    }
}
