/*
 * Deferred composable call that renders an icon with two strings and a long, chosen by
 * $r8$classId. Id 0 calls ConnectScreen.IconLabelRow, and any other id calls
 * ConnectScreen.IconWithTitles. Both receive the modifier, icon, $label, $tag and the long
 * $flagCenter in that order, plus updateChangedFlags(1).
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.update.ConnectScreen;

public final class StatusCallback implements Function2 {
    public final int $r8$classId;
    public final Modifier $modifier;
    public final ImageVector $icon;
    public final String $label;
    public final String $tag;
    /**
     * A long value passed fifth to either composable.
     */
    public final long $flagCenter;

    /**
     * The int i is not stored, and i2 becomes the selector.
     */
    public StatusCallback(Modifier modifier, ImageVector imageVector, String str, String str2, long j, int i, int i2) {
        this.$r8$classId = i2;
        this.$modifier = modifier;
        this.$icon = imageVector;
        this.$label = str;
        this.$tag = str2;
        this.$flagCenter = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.$r8$classId;
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        switch (i) {
            case 0:
                Modifier modifier = this.$modifier;
                ImageVector imageVector = this.$icon;
                String str = this.$label;
                long j = this.$flagCenter;
                ConnectScreen.IconLabelRow(modifier, imageVector, str, this.$tag, j, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                Modifier modifier2 = this.$modifier;
                ImageVector imageVector2 = this.$icon;
                String str2 = this.$label;
                String str3 = this.$tag;
                long j2 = this.$flagCenter;
                ConnectScreen.IconWithTitles(modifier2, imageVector2, str2, str3, j2, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
