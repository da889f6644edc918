/*
 * Deferred composable call that renders one of two DedicatedNodeScreensKt screens with the
 * captured DedicatedUiState and PromoConnectionController. The $r8$classId field chooses the
 * screen: 0 renders RegionPicker, and any other value renders ConfirmScreen. Each call passes
 * updateChangedFlags(1) as the changed mask and returns Unit.
 */
package app.session2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.update.DedicatedNodeScreensKt;

public final class ActionCallback implements Function2 {
    public final int $r8$classId;
    public final DedicatedUiState $session;
    public final PromoConnectionController $viewModel;

    /**
     * The third int argument is not stored. Only the fourth, i2, becomes the selector.
     */
    public ActionCallback(DedicatedUiState dedicatedUiState, PromoConnectionController promoConnectionController, int i, int i2) {
        this.$r8$classId = i2;
        this.$session = dedicatedUiState;
        this.$viewModel = promoConnectionController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.$r8$classId;
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        switch (i) {
            case 0:
                DedicatedUiState dedicatedUiState = this.$session;
                PromoConnectionController promoConnectionController = this.$viewModel;
                DedicatedNodeScreensKt.RegionPicker(dedicatedUiState, promoConnectionController, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
            default:
                DedicatedUiState dedicatedUiState2 = this.$session;
                PromoConnectionController promoConnectionController2 = this.$viewModel;
                DedicatedNodeScreensKt.ConfirmScreen(dedicatedUiState2, promoConnectionController2, composer, RecomposeScopeImplKt.updateChangedFlags(1));
                return Unit.INSTANCE;
        }
    }
}
