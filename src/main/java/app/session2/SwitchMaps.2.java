/*
 * Builds, once at class load, tables that turn enum ordinals into 1-based case numbers for switch
 * statements; a slot left at 0 matches no case. Five tables are filled in turn, for
 * TransitionState, ConnectionCommand, ModePreset, LoadState and StateKind. Each table is sized by
 * values().length and written at fixed ordinal indexes.
 */
package app.session2;

import app.model.StateKind;
import app.model.StateKindCompanion;

public abstract class SwitchMaps {
    /**
     * Switches on ModePreset index this table by ordinal to get the case number; for example,
     * ordinal 5 gives 2 and ordinal 4 gives 3.
     */
    public static final int[] $SwitchMap$app$session2$ModePreset;

    static {
        // Only the ModePreset ordinal map is kept; the other maps are built and dropped.
        int[] transitionMap = new int[TransitionState.values().length];
        // Each store is wrapped so that a NoSuchFieldError skips only that entry. An index past
        // the array's end is not caught and would fail class initialization. TransitionState
        // therefore needs at least three constants.
        try {
            transitionMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TransitionState transition = TransitionState.TRANSITION;
            transitionMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TransitionState transition = TransitionState.TRANSITION;
            transitionMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        // Needs at least five ConnectionCommand constants; ordinals 0 to 4 map to cases 1 to 5.
        int[] commandMap = new int[ConnectionCommand.values().length];
        try {
            commandMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionCommand command = ConnectionCommand.DISCONNECT;
            commandMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionCommand command = ConnectionCommand.DISCONNECT;
            commandMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionCommand command = ConnectionCommand.DISCONNECT;
            commandMap[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ConnectionCommand command = ConnectionCommand.DISCONNECT;
            commandMap[4] = 5;
        } catch (NoSuchFieldError e) {}
        // Needs at least six ModePreset constants, since indexes 0 to 5 are written; ordinal 0
        // maps to case 1.
        int[] presetMap = new int[ModePreset.values().length];
        try {
            presetMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ModePreset preset = ModePreset.DEFAULT;
            presetMap[5] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ModePreset preset = ModePreset.DEFAULT;
            presetMap[4] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ModePreset preset = ModePreset.DEFAULT;
            // Ordinals 1, 2 and 3 follow as cases 4, 5 and 6, so the case numbers do not follow
            // ordinal order.
            presetMap[1] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ModePreset preset = ModePreset.DEFAULT;
            presetMap[2] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ModePreset preset = ModePreset.DEFAULT;
            presetMap[3] = 6;
        } catch (NoSuchFieldError e) {}
        // Assigned only after all six entries are written; any ordinal not listed stays 0.
        $SwitchMap$app$session2$ModePreset = presetMap;
        // Needs at least eleven LoadState constants because index 10 is written. For example,
        // ordinal 1 gives case 1 and ordinal 0 gives case 10.
        int[] loadStateMap = new int[LoadState.values().length];
        try {
            loadStateMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[7] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[10] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[8] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[3] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[0] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            LoadState loadState = LoadState.LOADING;
            loadStateMap[9] = 11;
        } catch (NoSuchFieldError e) {}
        // Needs at least three StateKind constants; ordinals 0 to 2 map to cases 1 to 3.
        int[] stateKindMap = new int[StateKind.values().length];
        try {
            stateKindMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            StateKindCompanion companion = StateKind.Companion;
            stateKindMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            StateKindCompanion companion = StateKind.Companion;
            stateKindMap[2] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
