/*
 * Builds integer tables in its static initializer for AccessTier, SelectionState, HomeNotice,
 * HealthCheckResult and ConnectionFailure. Each table turns an enum constant's ordinal, used as
 * the array index, into a 1-based case number. Every table is sized by values().length, so any
 * ordinal without an entry maps to 0. Each write sits in its own try that swallows
 * NoSuchFieldError, so a constant that cannot be resolved leaves only its own entry at 0 and does
 * not fail the whole class.
 */
package app.session2;

import app.model.AccessTier;

// Ordinal-to-case tables for enum switches; only the selection table is published.
public abstract class BindingChecker {
    public static final int[] $SwitchMap$app$model$AccessTier;

    static {
        // AccessTier does not follow ordinal order: ordinal 1 becomes case 1, ordinal 0 becomes
        // case 2 and ordinal 2 becomes case 3.
        int[] accessTierMap = new int[AccessTier.values().length];
        try {
            accessTierMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AccessTier.Companion companion = AccessTier.Companion;
            accessTierMap[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            AccessTier.Companion companion = AccessTier.Companion;
            accessTierMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        // SelectionState maps in plain order, so ordinals 0, 1 and 2 become cases 1, 2 and 3.
        int[] selectionMap = new int[SelectionState.values().length];
        try {
            selectionMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SelectionState selected = SelectionState.SELECTED;
            selectionMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SelectionState selected = SelectionState.SELECTED;
            selectionMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$model$AccessTier = selectionMap;
        // HomeNotice, and HealthCheckResult below, each map ordinals 0 and 1 to cases 1 and 2.
        int[] noticeMap = new int[HomeNotice.values().length];
        try {
            noticeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            HomeNotice notice = HomeNotice.HOME_LOW_TRAFFIC;
            noticeMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        int[] healthMap = new int[HealthCheckResult.values().length];
        try {
            healthMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            HealthCheckResult health = HealthCheckResult.HealthCheckFailed;
            healthMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        // Writes reach index 12, so ConnectionFailure needs at least 13 constants. An
        // ArrayIndexOutOfBoundsException is not among the caught errors and would abort class
        // initialization.
        int[] failureMap = new int[ConnectionFailure.values().length];
        try {
            failureMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[5] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[7] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[8] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[9] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[10] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[11] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            // Ordinal 6 is filled out of sequence with case 12, after ordinals 7 to 11 took cases
            // 7 to 11; ordinal 12 then gets case 13.
            failureMap[6] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionFailure failure = ConnectionFailure.TrafficExceeded;
            failureMap[12] = 13;
        } catch (NoSuchFieldError e) {}
    }
}
