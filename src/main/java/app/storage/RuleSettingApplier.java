/*
 * Preferences edit block that stores the routing mode's enum name under routingModeKey. When the
 * mode is RULES and no usable configuration name is set, it also writes a default name. create
 * binds a copy to the MutablePreferences receiver, and invoke runs the body at once.
 */
package app.storage;

import androidx.datastore.preferences.core.MutablePreferences;

import app.update.X4_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import app.model.RoutingMode;

public final class RuleSettingApplier extends SuspendLambda implements Function2 {
    public final BootstrapStore context;

    public final RoutingMode setting;

    public Object scope;

    public RuleSettingApplier(BootstrapStore store, RoutingMode routingMode, Continuation continuation) {
        super(2, continuation);
        this.context = store;
        this.setting = routingMode;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        RuleSettingApplier applier = new RuleSettingApplier(this.context, this.setting, continuation);
        applier.scope = obj;
        return applier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RuleSettingApplier applier = (RuleSettingApplier) create((MutablePreferences) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        applier.invokeSuspend(unit);
        // The body never suspends, so invoke discards its result and returns Unit.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        X4_2.c(obj);
        MutablePreferences editor = (MutablePreferences) this.scope;
        // The constant's name() is what gets stored, so renaming a RoutingMode constant changes
        // the written text.
        editor.set(this.context.modeState.routingModeKey, this.setting.name());
        if (this.setting == RoutingMode.RULES) {
            // Reads through the same editor, so a name set earlier in this edit block is already
            // visible here.
            CharSequence mode = (CharSequence) editor.get(this.context.modeState.configNameKey);
            // For example, RULES with a stored name "custom" keeps it, while RULES with no name or
            // only spaces writes "bypass-cn". Other modes leave the name untouched.
            if (mode == null || StringsKt.isBlank(mode)) {
                editor.set(this.context.modeState.configNameKey, "bypass-cn");
            }
        }
        return Unit.INSTANCE;
    }
}
