/*
 * Function0 whose result depends on kind: kind 0 reads the current value of the application
 * container's network monitor state flow, and every other kind builds a new AppContainer from the
 * same application.
 */
package app.session2;

import app.model.AccountSource;
import com.elteto.app.EltetoApplication;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ApplicationProvider implements Function0 {
    public final EltetoApplication application;
    public final int kind;

    public ApplicationProvider(EltetoApplication application, int i) {
        this.kind = i;
        this.application = application;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        EltetoApplication container = this.application;
        switch (i) {
            case 0:
                // The flow's current value is cast to AccountSource, so a non-null value of
                // another type throws ClassCastException, while a null value is returned as null.
                return (AccountSource) ((MutableStateFlow) container.getContainer().networkMonitor.networkOnline.flow).getValue();
            default:
                {
                    int stability = EltetoApplication.stability;
                    // Each call builds a fresh AppContainer, and nothing is cached here between
                    // calls.
                    return new AppContainer(container);
                }
        }
    }
}
