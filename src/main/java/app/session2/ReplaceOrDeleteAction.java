/*
 * No-argument action bound to a PromoConnectionController. Id 0 calls updateSubmitting with
 * REPLACE_IP, any other id calls it with DELETE, and both return Unit.
 */
package app.session2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReplaceOrDeleteAction implements Function0 {
    public final int $r8$classId;
    public final PromoConnectionController f$0;

    public ReplaceOrDeleteAction(PromoConnectionController promoConnectionController, int i) {
        this.$r8$classId = i;
        this.f$0 = promoConnectionController;
    }

    @Override
    public final Object invoke() {
        switch (this.$r8$classId) {
            case 0:
                this.f$0.updateSubmitting(ServerAction.REPLACE_IP);
                return Unit.INSTANCE;
            default:
                this.f$0.updateSubmitting(ServerAction.DELETE);
                return Unit.INSTANCE;
        }
    }
}
