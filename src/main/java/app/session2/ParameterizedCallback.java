/*
 * Deferred composable call with five variants chosen by $r8$classId. Each variant takes an Object
 * payload, a boolean and a Function0 plus the Composer. Ids 0 to 3 render a dedicated region row,
 * the home power button, a speed-test clickable list and speed-test results. Id 4, and any other
 * value, shows a SwitchPrompt. invoke casts this$0 to the type the selected variant needs, so the
 * payload must match the id.
 */
package app.session2;

import java.util.List;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.main.SpeedTestScreenKt;
import app.main.SwitchPrompt;
import app.model.DedicatedRegion;
import app.update.ConnectScreen;
import app.update.DedicatedNodeScreensKt;

public final class ParameterizedCallback implements Function2 {
    public final int $r8$classId;
    public final Function0 $onSelect;
    public final boolean $selected;
    public final Object this$0;

    /**
     * The caller's i2 picks the variant, so this$0 must have the type that variant casts to. The
     * int i is not stored.
     */
    public ParameterizedCallback(Object obj, boolean z, Function0 function0, int i, int i2) {
        this.$r8$classId = i2;
        this.this$0 = obj;
        this.$selected = z;
        this.$onSelect = function0;
    }

    /**
     * Fixes the id at 4. Here this$0 holds a second Function0, so SwitchPrompt.show gets function0
     * first, then function02, then the boolean.
     */
    public ParameterizedCallback(Function0 function0, Function0 function02, boolean z, int i) {
        this.$r8$classId = 4;
        this.$onSelect = function0;
        this.this$0 = function02;
        this.$selected = z;
    }

    /**
     * Fixes the id at 1, matching the HomeConnectionVisuals cast in the power-button branch.
     */
    public ParameterizedCallback(HomeConnectionVisuals homeConnectionVisuals, Function0 function0, boolean z, int i) {
        this.$r8$classId = 1;
        this.this$0 = homeConnectionVisuals;
        this.$onSelect = function0;
        this.$selected = z;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.$r8$classId;
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        switch (i) {
            case 0:
                Object obj3 = this.this$0;
                boolean z = this.$selected;
                DedicatedNodeScreensKt.RegionRow((DedicatedRegion) obj3, z, this.$onSelect, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 1:
                HomeConnectionVisuals homeConnectionVisuals = (HomeConnectionVisuals) this.this$0;
                Function0 function0 = this.$onSelect;
                ConnectScreen.PowerButton(homeConnectionVisuals, function0, this.$selected, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 2:
                // Id 2 expects a List payload, and id 3 expects SpeedTestUiState.
                SpeedTestScreenKt.showClickableList((List) this.this$0, this.$selected, this.$onSelect, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            case 3:
                SpeedTestScreenKt.showTestResults((SpeedTestUiState) this.this$0, this.$selected, this.$onSelect, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            // Every id outside 0 to 3 reaches this branch, which requires this$0 to be a
            // Function0.
            default:
                Function0 function02 = (Function0) this.this$0;
                SwitchPrompt.show(this.$onSelect, function02, this.$selected, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
