/*
 * Sends one two-argument invoke to one of three screen composables, chosen by the backgroundBrush
 * that each constructor fixes. Selector 0 leads to AccountComposables.accountContent, 1 to
 * NotificationsScreenKt.NotificationsScreen and 2 to ServerListUi.ServerPicker. The nine shared
 * fields hold different types depending on the constructor, and the matching branch casts them
 * back, so what a field means depends on the selector. The first invoke argument becomes the
 * composer and the second is ignored.
 */
package app.session2;

import java.util.List;

import app.bootstrap.BootstrapResolver;
import app.billing.SyncManager;
import app.main.NotificationsScreenKt;
import app.model.AccountSource;
import app.servers.ServerListUi;
import kotlin.jvm.functions.Function0;

public final class ScreenLambda2 implements J6.d_2 {

    public final int backgroundBrush;
    /**
     * Holds the Binding for selector 0, the SyncManager for 1 and the server list for 2.
     */
    public final Object loadState;
    public final Object save;
    /**
     * Holds the text for selector 0, the X6.j0_2 state for 1, and for 2 the text that ServerPicker
     * receives first.
     */
    public final Object action;
    /**
     * The only field typed J6.b_2 directly; every constructor puts its first callback here, and it
     * is passed on without a cast.
     */
    public final J6.b_2 system;
    public final Object messages;
    public final Object data;
    public final Object helpStrings;
    public final Object context;
    /**
     * Holds the last action for selector 0, the X6.U_2 flow for 1 and the modifier for 2; each
     * branch casts it back to that type.
     */
    public final Object service;

    public ScreenLambda2(Binding binding, AccountSource accountSource, String text, J6.b_2 callback, Function0 action, J6.b_2 callback2, Function0 action2, Function0 action3, Function0 action4, int changed) {
        this.backgroundBrush = 0;
        this.loadState = binding;
        this.save = accountSource;
        this.action = text;
        this.system = callback;
        this.messages = action;
        this.data = callback2;
        this.helpStrings = action2;
        this.context = action3;
        this.service = action4;
    }

    public ScreenLambda2(SyncManager syncManager, Function0 action, J6.b_2 callback, G0.o_2 modifier, X6.j0_2 state, BootstrapResolver bootstrapResolver, Function0 action2, Function0 action3, X6.U_2 flow, int changed) {
        this.backgroundBrush = 1;
        this.loadState = syncManager;
        this.messages = action;
        this.system = callback;
        this.save = modifier;
        this.action = state;
        this.data = bootstrapResolver;
        this.helpStrings = action2;
        this.context = action3;
        this.service = flow;
    }

    public ScreenLambda2(String text, List list, String text2, String text3, String text4, String text5, J6.b_2 callback, J6.b_2 callback2, G0.o_2 modifier, int changed) {
        this.backgroundBrush = 2;
        this.action = text;
        this.loadState = list;
        this.save = text2;
        this.messages = text3;
        this.helpStrings = text4;
        this.context = text5;
        this.system = callback;
        this.data = callback2;
        this.service = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any value other than 0 or 1 takes the ServerPicker branch, which only the third
        // constructor sets up; each branch passes its own u0.d_2.Z constant.
        switch (this.backgroundBrush) {
            case 0: {
                u0.o_2 composer = (u0.o_2) obj;
                int i = u0.d_2.Z(3073);
                Function0 context = (Function0) this.context;
                Function0 service = (Function0) this.service;
                AccountComposables.accountContent((Binding) this.loadState, (AccountSource) this.save, (String) this.action, this.system, (Function0) this.messages, (J6.b_2) this.data, (Function0) this.helpStrings, context, service, composer, i);
                return v6.D_2.a;
            }
            case 1: {
                u0.o_2 composer = (u0.o_2) obj;
                int i = u0.d_2.Z(265265);
                Function0 context = (Function0) this.context;
                X6.U_2 service = (X6.U_2) this.service;
                NotificationsScreenKt.NotificationsScreen((SyncManager) this.loadState, (Function0) this.messages, this.system, (G0.o_2) this.save, (X6.j0_2) this.action, (BootstrapResolver) this.data, (Function0) this.helpStrings, context, service, composer, i);
                return v6.D_2.a;
            }
            default: {
                u0.o_2 composer = (u0.o_2) obj;
                int i = u0.d_2.Z(1);
                String action = (String) this.action;
                List loadState = (List) this.loadState;
                J6.b_2 data = (J6.b_2) this.data;
                G0.o_2 service = (G0.o_2) this.service;
                ServerListUi.ServerPicker(action, loadState, (String) this.save, (String) this.messages, (String) this.helpStrings, (String) this.context, this.system, data, service, composer, i);
                return v6.D_2.a;
            }
        }
    }
}
