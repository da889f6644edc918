/*
 * Deferred composable call that renders ConnectScreen.showTitle with a captured title and long
 * value. The leading int constructor argument is not stored.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.update.ConnectScreen;

public final class ValueCallback implements Function2 {
    public final String $title;
    public final long $value;

    public ValueCallback(int i, long j, String str) {
        this.$title = str;
        this.$value = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        ConnectScreen.showTitle(this.$title, this.$value, composer, RecomposeScopeImplKt.updateChangedFlags(1));
        return Unit.INSTANCE;
    }
}
