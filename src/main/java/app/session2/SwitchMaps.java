/*
 * Builds int tables, once at class initialization, that map enum ordinals to small case numbers
 * for switches over Lifecycle.Event, AuthStep, DisplayMode and MainTab.
 */
package app.session2;

import androidx.lifecycle.Lifecycle;

// Ordinal lookup tables for switches over enums; only the lifecycle table is kept in a field.
public abstract class SwitchMaps {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        // ON_PAUSE's ordinal maps to 1 and ON_RESUME's to 2, and every other event stays 0; for
        // example, a switch on ON_RESUME reads its ordinal slot and gets 2.
        int[] lifecycleEvents = new int[Lifecycle.Event.values().length];
        // Each try catches NoSuchFieldError, so a constant missing at run time leaves its slot at
        // 0 instead of failing class initialization.
        try {
            lifecycleEvents[Lifecycle.Event.ON_PAUSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            lifecycleEvents[Lifecycle.Event.ON_RESUME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = lifecycleEvents;
        // AuthStep slots 0, 1, 3 and 2 get 1, 2, 3 and 4; the indexes are literal, so AuthStep
        // needs at least four constants.
        int[] authSteps = new int[AuthStep.values().length];
        try {
            authSteps[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            AuthStep step = AuthStep.CONFIRM_EMAIL;
            authSteps[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            AuthStep step = AuthStep.CONFIRM_EMAIL;
            authSteps[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            AuthStep step = AuthStep.CONFIRM_EMAIL;
            authSteps[2] = 4;
        } catch (NoSuchFieldError e) {}
        // DisplayMode slots 3, 1, 2, 0, 5 and 4 get 1 to 6 in that order, so at least six
        // constants are needed.
        int[] displayModes = new int[DisplayMode.values().length];
        try {
            displayModes[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayMode mode = DisplayMode.DEFAULT;
            displayModes[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayMode mode = DisplayMode.DEFAULT;
            displayModes[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayMode mode = DisplayMode.DEFAULT;
            displayModes[0] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayMode mode = DisplayMode.DEFAULT;
            displayModes[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayMode mode = DisplayMode.DEFAULT;
            displayModes[4] = 6;
        } catch (NoSuchFieldError e) {}
        // MainTab slots 0 to 3 get 1 to 4; only NoSuchFieldError is caught, so fewer than four
        // constants would throw during initialization.
        int[] mainTabs = new int[MainTab.values().length];
        try {
            mainTabs[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MainTab tab = MainTab.HOME;
            mainTabs[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            MainTab tab = MainTab.HOME;
            mainTabs[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            MainTab tab = MainTab.HOME;
            mainTabs[3] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
