/*
 * Zero-argument action that clears a text state and launches a job in the captured scope: id 0
 * launches a SyncContinuation for the account dependencies, and any other id launches a
 * SubmitRequestJob with the text the state held.
 */
package app.session2;

import kotlin.jvm.functions.Function0;
import runtime.ComposeState;
import scope.CoroutineScope;
import scope.Coroutines;
import core.Unit;

public final class SubmitAction implements Function0 {
    public final int $r8$classId;
    public final CoroutineScope $scope;
    public final ComposeState $state;
    public final AccountDependencies $hub;

    public SubmitAction(CoroutineScope scope, ComposeState state, AccountDependencies hub, int i) {
        this.$r8$classId = i;
        this.$scope = scope;
        this.$state = state;
        this.$hub = hub;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0: {
                this.$state.setValue("");
                Coroutines.launch(this.$scope, null, null, new SyncContinuation(this.$hub, null), 3);
                return Unit.INSTANCE;
            }
            default: {
                // The code is read before the state is cleared; reversing the two steps would
                // always submit an empty string.
                String code = (String) this.$state.getValue();
                this.$state.setValue("");
                Coroutines.launch(this.$scope, null, null, new SubmitRequestJob(this.$hub, code), 3);
                return Unit.INSTANCE;
            }
        }
    }
}
