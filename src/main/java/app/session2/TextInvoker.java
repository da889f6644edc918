/*
 * Renders either a plan option or a server row, chosen by which constructor built the object. The
 * icon constructor sets mode 0 and stores an f_2 and a Modifier; the server constructor sets mode
 * 1 and stores a ServerItemUiModel and a second Function0. invoke uses mode to cast target and
 * extra back and calls AccountComposables.PlanOption or ServerListUi.ServerRow.
 */
package app.session2;

import app.servers.ServerItemUiModel;
import app.servers.ServerListUi;
import G0.Modifier;
import J6.Function2;
import kotlin.jvm.functions.Function0;
import T0.f_2;
import u0.Composer;
import u0.d_2;
import v6.Unit;

public final class TextInvoker implements Function2 {

    /**
     * Final and set only by the two constructors, so it always agrees with the types held in
     * target and extra.
     */
    public final int mode;
    public final Object target;
    public final String label;
    public final String detail;
    public final boolean selected;
    public final Function0 onClick;
    public final Object extra;
    public final int defaultFlags;

    /**
     * Unlike the icon constructor, onClick comes second here and selected precedes label and
     * detail; ServerRow receives them in that same order.
     */
    public TextInvoker(ServerItemUiModel server, Function0 onClick, Function0 onSecondary, boolean selected, String label, String detail, int changedFlags, int defaultFlags) {
        this.mode = 1;
        this.target = server;
        this.onClick = onClick;
        this.extra = onSecondary;
        this.selected = selected;
        this.label = label;
        this.detail = detail;
        this.defaultFlags = defaultFlags;
    }

    public final Object invoke(Object obj, Object obj2) {
        int currentMode = this.mode;
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Any mode but 0 takes the default branch; both branches pass d_2.Z(1) and the stored
        // defaultFlags.
        switch (currentMode) {
            case 0:
                int planFlags = d_2.Z(1);
                String planDetail = this.detail;
                int planDefaults = this.defaultFlags;
                AccountComposables.PlanOption((f_2)this.target, this.label, planDetail, this.selected, this.onClick, (Modifier)this.extra, composer, planFlags, planDefaults);
                return Unit.INSTANCE;
            default:
                int rowFlags = d_2.Z(1);
                String rowDetail = this.detail;
                int rowDefaults = this.defaultFlags;
                ServerListUi.ServerRow((ServerItemUiModel)this.target, this.onClick, (Function0)this.extra, this.selected, this.label, rowDetail, composer, rowFlags, rowDefaults);
                return Unit.INSTANCE;
        }
    }

    public TextInvoker(f_2 icon, String label, String detail, boolean selected, Function0 onClick, Modifier modifier, int changedFlags, int defaultFlags) {
        this.mode = 0;
        this.target = icon;
        this.label = label;
        this.detail = detail;
        this.selected = selected;
        this.onClick = onClick;
        this.extra = modifier;
        this.defaultFlags = defaultFlags;
    }
}
