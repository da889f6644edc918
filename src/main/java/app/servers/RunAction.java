/*
 * Passes the whole stored ServerItemUiModel to the callback when invoked. Variants 0, 1, 2 and any
 * other value all make the same single call, so the variant does not affect behaviour. The
 * callback receives the item object itself, not its id.
 */
package app.servers;

import kotlin.jvm.functions.Function0;

public final class RunAction implements Function0
{
    public final int variant;
    public final J6.b_2 callback;
    public final ServerItemUiModel item;
    
    public RunAction(final J6.b_2 callback, final ServerItemUiModel item, final int variant) {
        this.variant = variant;
        this.callback = callback;
        this.item = item;
    }
    
    @Override
    public final Object invoke() {
        switch (this.variant) {
            default: {
                this.callback.invoke(this.item);
                return v6.D_2.a;
            }
            case 2: {
                this.callback.invoke(this.item);
                return v6.D_2.a;
            }
            case 0: {
                this.callback.invoke(this.item);
                return v6.D_2.a;
            }
            case 1: {
                this.callback.invoke(this.item);
                return v6.D_2.a;
            }
        }
    }
}
