/*
 * When invoked, forwards one DirectCheckoutOfferRow to a two-argument handler: the row's planId,
 * plus its option.wireValue wrapped in a new DirectCheckoutVariant.
 */
package app.session2;

import app.model.DirectCheckoutVariant;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ForwardEventAction implements Function0 {
    public final Function2 handler;
    public final DirectCheckoutOfferRow event;

    public ForwardEventAction(Function2 handler, DirectCheckoutOfferRow event, int index) {
        this.index = index;
        this.handler = handler;
        this.event = event;
    }

    @Override
    public final Object invoke() {
        // Only a default branch exists, so every index takes this path. The row fields are read at
        // call time, and the handler's return value is dropped in favor of Unit.
        switch (index) {
            default: {
                DirectCheckoutOfferRow eventData = event;
                String eventName = eventData.planId;
                String eventType = eventData.option.wireValue;
                DirectCheckoutVariant subscriptionType = new DirectCheckoutVariant(eventType);
                handler.invoke(eventName, subscriptionType);
                Unit result = Unit.INSTANCE;
                return result;
            }
        }
    }

    public final int index;
}
