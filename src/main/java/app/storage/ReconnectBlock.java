/*
 * Wraps an upstream Flow so that collecting it passes each item through a collector built for one
 * BootstrapStore read. The variant chosen at construction picks both the collector class and the
 * integer mode given to it: variants 0 to 13 use ClientKey, and 14 onward use SettingsReader.
 * collect wraps the downstream FlowCollector in that collector, collects the upstream into it, and
 * returns either the suspension marker or Unit. One class thus serves many derived flows that
 * differ only by variant.
 */
package app.storage;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ReconnectBlock implements Flow {
    /* Selects which collector and which collector mode wrap the upstream flow. */
    public final int variant;
    /**
     * The upstream flow that every variant collects from; it is final and is never replaced.
     */
    public final Flow $this_unsafeFlow;
    /**
     * The store handed to every collector that collect builds.
     */
    public final BootstrapStore this$0;

    /**
     * Any int is accepted. Values outside 0 to 26, negatives included, reach the default branch.
     */
    public ReconnectBlock(Flow flow, BootstrapStore bootstrapStore, int variant) {
        this.variant = variant;
        this.$this_unsafeFlow = flow;
        this.this$0 = bootstrapStore;
    }

    /**
     * Every branch returns the suspension marker if the upstream collect suspended, and Unit
     * otherwise. Exceptions from the upstream or the collector propagate unchanged.
     */
    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector flowCollector,
                                Continuation continuation) {
        // Cases differ only in the collector built. For example, variant 3 collects through
        // ClientKey mode 8, and variant 16 through SettingsReader mode 4.
        switch (this.variant) {
            case 0: {
                // A new collector is made on every collect call, so separate collections of the
                // same ReconnectBlock share no collector state.
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 2), continuation);
                // Passing COROUTINE_SUSPENDED through makes the caller suspend too; any other
                // completion of the upstream collect is reported as Unit.
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 1: {
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 4), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 2: {
                // Variants 0 to 3 give modes 2, 4, 6 and 8, that is, twice the variant plus two.
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 6), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 3: {
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 8), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 4: {
                // Variant 4 passes mode 0 rather than 10. The twice-plus-two sequence picks up
                // again at variant 5 with 12.
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 0), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 5: {
                // Variants 5 to 11 give ClientKey modes 12 to 24, again twice the variant plus
                // two.
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 12), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 6: {
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 14), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 7: {
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 16), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 8: {
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 18), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 9: {
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 20), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 10: {
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 22), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 11: {
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 24), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 12: {
                // Variant 12 passes the odd mode 17, while variant 13 passes 28.
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 17), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 13: {
                Object collect = this.$this_unsafeFlow.collect(new ClientKey(flowCollector, this.this$0, 28), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 14: {
                // From here the collector is SettingsReader, and its modes start again at 0.
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 0), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 15: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 2), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 16: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 4), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 17: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 6), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 18: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 8), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 19: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 10), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 20: {
                // Variants 14 to 22 give SettingsReader modes 0 to 16, twice the variant minus 28;
                // for example, 20 gives 12.
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 12), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 21: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 14), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 22: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 16), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 23: {
                // Variant 23 passes mode 7, between the 16 of variant 22 and the 20 of variant 24.
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 7), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 24: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 20), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 25: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 22), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            case 26: {
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 24), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
            default: {
                // The default covers variant 27 and every unmatched value, using mode 26, which
                // fits twice-minus-28 for 27.
                Object collect = this.$this_unsafeFlow.collect(new SettingsReader(flowCollector, this.this$0, 26), continuation);
                return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
            }
        }
    }
}
