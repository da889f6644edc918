/*
 * Fills, at class initialization, an int table sized to ScreenState's constant count that maps
 * positions 0 to 9 to case numbers 1 to 9.
 */
package app.session2;

/** Switch lookup table indexed by ScreenState ordinal. */
public abstract class ScreenStateMap {

    /**
     * Entries 0 to 9 hold 7, 6, 8, 9, 2, 3, 1, 0, 5, 4; e.g. position 6 gives case 1, and position
     * 7 stays 0, matching no case.
     */
    public static final int[] $SwitchMap$app$session2$ScreenState;

    static {
        // Writes reach index 9, so ScreenState needs at least ten constants; with fewer, the store
        // throws ArrayIndexOutOfBoundsException, which is not caught, and class initialization
        // fails.
        int[] map = new int[ScreenState.values().length];
        // A NoSuchFieldError skips only its own entry.
        try {
            ScreenState state = ScreenState.LOADING;
            map[6] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ScreenState state = ScreenState.LOADING;
            map[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ScreenState state = ScreenState.LOADING;
            map[5] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ScreenState state = ScreenState.LOADING;
            map[9] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ScreenState state = ScreenState.LOADING;
            map[8] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ScreenState state = ScreenState.LOADING;
            map[1] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ScreenState state = ScreenState.LOADING;
            map[0] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ScreenState state = ScreenState.LOADING;
            map[2] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            ScreenState state = ScreenState.LOADING;
            map[3] = 9;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$session2$ScreenState = map;
    }
}
