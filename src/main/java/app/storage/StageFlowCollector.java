/*
 * Flow that collects an upstream flow through a collector chosen by variant, which wraps the
 * downstream collector and the BootstrapStore. Variants 0–14 and 18 use ClientKey. Variants 15–17,
 * 19–28 and every other value use SettingsReader. Each branch also passes a fixed int code.
 * collect passes on COROUTINE_SUSPENDED when the upstream suspends and otherwise returns Unit, so
 * callers see the usual suspend convention.
 */
package app.storage;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

// Collects the upstream flow through a mapping collector picked by the variant.
public final class StageFlowCollector implements Flow {
    /**
     * Selects both the collector class and its int code in collect. Values above 28, and negative
     * values, fall to the default branch.
     */
    public final int variant;
    /**
     * Collected again on every collect call; no values are cached here.
     */
    public final Flow upstream;
    /**
     * Handed to every collector built in collect, alongside the downstream collector.
     */
    public final BootstrapStore store;

    public StageFlowCollector(Flow flow, BootstrapStore bootstrapStore, int i) {
        this.variant = i;
        this.upstream = flow;
        this.store = bootstrapStore;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // A new collector is built on every collect call, wrapping that call's downstream
        // collector. To add a variant, add a case before default; otherwise the new value silently
        // gets SettingsReader with 27.
        switch (this.variant) {
            // Variants 0–7 pass ClientKey the odd codes 1 through 15, so code = 2 × variant + 1.
            // For example, variant 3 passes 7.
            case 0:
                Object result = this.upstream.collect(new ClientKey(collector, this.store, 1), continuation);
                // Only COROUTINE_SUSPENDED is passed through; any other upstream result is
                // replaced by Unit. Every branch below does the same.
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            case 1:
                Object result2 = this.upstream.collect(new ClientKey(collector, this.store, 3), continuation);
                return result2 == CoroutineSingletons.COROUTINE_SUSPENDED ? result2 : Unit.INSTANCE;
            case 2:
                Object result3 = this.upstream.collect(new ClientKey(collector, this.store, 5), continuation);
                return result3 == CoroutineSingletons.COROUTINE_SUSPENDED ? result3 : Unit.INSTANCE;
            case 3:
                Object result4 = this.upstream.collect(new ClientKey(collector, this.store, 7), continuation);
                return result4 == CoroutineSingletons.COROUTINE_SUSPENDED ? result4 : Unit.INSTANCE;
            case 4:
                Object result5 = this.upstream.collect(new ClientKey(collector, this.store, 9), continuation);
                return result5 == CoroutineSingletons.COROUTINE_SUSPENDED ? result5 : Unit.INSTANCE;
            case 5:
                Object result6 = this.upstream.collect(new ClientKey(collector, this.store, 11), continuation);
                return result6 == CoroutineSingletons.COROUTINE_SUSPENDED ? result6 : Unit.INSTANCE;
            case 6:
                Object result7 = this.upstream.collect(new ClientKey(collector, this.store, 13), continuation);
                return result7 == CoroutineSingletons.COROUTINE_SUSPENDED ? result7 : Unit.INSTANCE;
            case 7:
                Object result8 = this.upstream.collect(new ClientKey(collector, this.store, 15), continuation);
                return result8 == CoroutineSingletons.COROUTINE_SUSPENDED ? result8 : Unit.INSTANCE;
            // Variant 8 passes the even code 10 instead of the 17 that the formula above would
            // give.
            case 8:
                Object result9 = this.upstream.collect(new ClientKey(collector, this.store, 10), continuation);
                return result9 == CoroutineSingletons.COROUTINE_SUSPENDED ? result9 : Unit.INSTANCE;
            // Variants 9–14 pick the formula up again, passing 19 through 29. For example, variant
            // 12 gives 2 × 12 + 1 = 25.
            case 9:
                Object result10 = this.upstream.collect(new ClientKey(collector, this.store, 19), continuation);
                return result10 == CoroutineSingletons.COROUTINE_SUSPENDED ? result10 : Unit.INSTANCE;
            case 10:
                Object result11 = this.upstream.collect(new ClientKey(collector, this.store, 21), continuation);
                return result11 == CoroutineSingletons.COROUTINE_SUSPENDED ? result11 : Unit.INSTANCE;
            case 11:
                Object result12 = this.upstream.collect(new ClientKey(collector, this.store, 23), continuation);
                return result12 == CoroutineSingletons.COROUTINE_SUSPENDED ? result12 : Unit.INSTANCE;
            case 12:
                Object result13 = this.upstream.collect(new ClientKey(collector, this.store, 25), continuation);
                return result13 == CoroutineSingletons.COROUTINE_SUSPENDED ? result13 : Unit.INSTANCE;
            case 13:
                Object result14 = this.upstream.collect(new ClientKey(collector, this.store, 27), continuation);
                return result14 == CoroutineSingletons.COROUTINE_SUSPENDED ? result14 : Unit.INSTANCE;
            case 14:
                Object result15 = this.upstream.collect(new ClientKey(collector, this.store, 29), continuation);
                return result15 == CoroutineSingletons.COROUTINE_SUSPENDED ? result15 : Unit.INSTANCE;
            // From 15 on, the collector is SettingsReader, with its own code run starting again at
            // 1. Variants 15, 16 and 17 give 1, 3 and 5.
            case 15:
                Object result16 = this.upstream.collect(new SettingsReader(collector, this.store, 1), continuation);
                return result16 == CoroutineSingletons.COROUTINE_SUSPENDED ? result16 : Unit.INSTANCE;
            case 16:
                Object result17 = this.upstream.collect(new SettingsReader(collector, this.store, 3), continuation);
                return result17 == CoroutineSingletons.COROUTINE_SUSPENDED ? result17 : Unit.INSTANCE;
            case 17:
                Object result18 = this.upstream.collect(new SettingsReader(collector, this.store, 5), continuation);
                return result18 == CoroutineSingletons.COROUTINE_SUSPENDED ? result18 : Unit.INSTANCE;
            // Variant 18 goes back to ClientKey and passes 26.
            case 18:
                Object result19 = this.upstream.collect(new ClientKey(collector, this.store, 26), continuation);
                return result19 == CoroutineSingletons.COROUTINE_SUSPENDED ? result19 : Unit.INSTANCE;
            // Variants 19–26 pass SettingsReader the odd codes 9 through 23, with code = 2 ×
            // (variant − 15) + 1. For example, variant 22 passes 15.
            case 19:
                Object result20 = this.upstream.collect(new SettingsReader(collector, this.store, 9), continuation);
                return result20 == CoroutineSingletons.COROUTINE_SUSPENDED ? result20 : Unit.INSTANCE;
            case 20:
                Object result21 = this.upstream.collect(new SettingsReader(collector, this.store, 11), continuation);
                return result21 == CoroutineSingletons.COROUTINE_SUSPENDED ? result21 : Unit.INSTANCE;
            case 21:
                Object result22 = this.upstream.collect(new SettingsReader(collector, this.store, 13), continuation);
                return result22 == CoroutineSingletons.COROUTINE_SUSPENDED ? result22 : Unit.INSTANCE;
            case 22:
                Object result23 = this.upstream.collect(new SettingsReader(collector, this.store, 15), continuation);
                return result23 == CoroutineSingletons.COROUTINE_SUSPENDED ? result23 : Unit.INSTANCE;
            case 23:
                Object result24 = this.upstream.collect(new SettingsReader(collector, this.store, 17), continuation);
                return result24 == CoroutineSingletons.COROUTINE_SUSPENDED ? result24 : Unit.INSTANCE;
            case 24:
                Object result25 = this.upstream.collect(new SettingsReader(collector, this.store, 19), continuation);
                return result25 == CoroutineSingletons.COROUTINE_SUSPENDED ? result25 : Unit.INSTANCE;
            case 25:
                Object result26 = this.upstream.collect(new SettingsReader(collector, this.store, 21), continuation);
                return result26 == CoroutineSingletons.COROUTINE_SUSPENDED ? result26 : Unit.INSTANCE;
            case 26:
                Object result27 = this.upstream.collect(new SettingsReader(collector, this.store, 23), continuation);
                return result27 == CoroutineSingletons.COROUTINE_SUSPENDED ? result27 : Unit.INSTANCE;
            // Variant 27 passes the even code 18 to SettingsReader.
            case 27:
                Object result28 = this.upstream.collect(new SettingsReader(collector, this.store, 18), continuation);
                return result28 == CoroutineSingletons.COROUTINE_SUSPENDED ? result28 : Unit.INSTANCE;
            // Variant 28 passes 25, not the 27 that the 19–26 formula would give.
            case 28:
                Object result29 = this.upstream.collect(new SettingsReader(collector, this.store, 25), continuation);
                return result29 == CoroutineSingletons.COROUTINE_SUSPENDED ? result29 : Unit.INSTANCE;
            // Every value not listed above, including negatives and anything past 28, ends up here
            // with SettingsReader and 27.
            default:
                Object result30 = this.upstream.collect(new SettingsReader(collector, this.store, 27), continuation);
                return result30 == CoroutineSingletons.COROUTINE_SUSPENDED ? result30 : Unit.INSTANCE;
        }
    }
}
