/*
 * Declares the DataStore preference keys shared by the storage code: five Boolean flags and one
 * String key for the app language.
 */
package app.storage;

import androidx.datastore.preferences.core.Preferences;

public abstract class PrefKeys {
    public static final Preferences.Key<Boolean> privacyAccepted = app.main.ServerNameKt.toServerName("privacy_accepted");
    public static final Preferences.Key<Boolean> onboardingCompleted = app.main.ServerNameKt.toServerName("onboarding_completed");
    public static final Preferences.Key<Boolean> pendingOnboardingPaywall = app.main.ServerNameKt.toServerName("pending_onboarding_paywall");
    /**
     * The only String key here. It is built with toRegionName, while all the Boolean keys come
     * from toServerName.
     */
    public static final Preferences.Key<String> appLanguage = app.main.ServerNameKt.toRegionName("app_language");
    public static final Preferences.Key<Boolean> pushPermissionRequested = app.main.ServerNameKt.toServerName("push_permission_requested");
    public static final Preferences.Key<Boolean> debugFileLoggingEnabled = app.main.ServerNameKt.toServerName("debug_file_logging_enabled");
}
