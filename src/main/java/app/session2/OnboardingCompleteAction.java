/*
 * Records the user's acceptance when invoked. Mode 0 marks privacy as accepted; any other mode
 * marks onboarding complete and sets a pending onboarding paywall. Both paths write booleans to
 * bootstrapPrefs, stamp timestampState with System.nanoTime, set consentState to ACCEPTED and hand
 * a follow-up coroutine body to U6.E_2.x on scope.
 */
package app.session2;

import android.content.SharedPreferences;
import app.storage.BootstrapStore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import u0.V_2;

public final class OnboardingCompleteAction implements Function0 {
    public final AppContainer appContainer;
    public final CoroutineScope scope;
    public final V_2 timestampState;
    public final V_2 consentState;

    public OnboardingCompleteAction(AppContainer appContainer, CoroutineScope scope, V_2 timestampState, V_2 consentState, int mode) {
        this.mode = mode;
        this.appContainer = appContainer;
        this.scope = scope;
        this.timestampState = timestampState;
        this.consentState = consentState;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                AppContainer container = appContainer;
                SharedPreferences prefs = container.appPreferences.bootstrapPrefs;
                SharedPreferences.Editor editor = prefs.edit();
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so later reads see the flag even before it is saved.
                editor.putBoolean("privacy_accepted", true).apply();
                // nanoTime is a monotonic reading, not wall-clock time, so the stored value is
                // only meaningful against other nanoTime readings in the same process.
                long now = System.nanoTime();
                timestampState.setValue(Long.valueOf(now));
                consentState.setValue(ConsentValue.ACCEPTED);
                PrivacyAcceptSaver saver = new PrivacyAcceptSaver(container, null);
                U6.E_2.x(scope, null, null, saver, 3);
                return Unit.INSTANCE;
            }
            default: {
                AppContainer container = appContainer;
                BootstrapStore store = container.appPreferences;
                SharedPreferences prefs = store.bootstrapPrefs;
                SharedPreferences.Editor editor = prefs.edit();
                // The two flags go through separate editors and separate apply() calls.
                editor.putBoolean("onboarding_completed", true).apply();
                SharedPreferences prefs2 = store.bootstrapPrefs;
                SharedPreferences.Editor editor2 = prefs2.edit();
                editor2.putBoolean("pending_onboarding_paywall", true).apply();
                long now = System.nanoTime();
                timestampState.setValue(Long.valueOf(now));
                consentState.setValue(ConsentValue.ACCEPTED);
                CompleteOnboardingContinuation continuation = new CompleteOnboardingContinuation(container, null);
                U6.E_2.x(scope, null, null, continuation, 3);
                return Unit.INSTANCE;
            }
        }
    }

    public final int mode;
}
