/*
 * Stores a list and two J6.b_2 callbacks and, when invoked, hands them to one of two ServerListUi
 * section functions. Variants 0 and 1 both call FavoritesSection, and any other variant calls
 * ServerSectionList, so the two explicit cases behave the same. Every branch casts the first
 * invoke argument to u0.o_2, ignores the second, and passes a flags value from u0.d_2.Z(1).
 */
package app.servers;

import java.util.List;

public final class BatchAction implements J6.d_2
{
    public final int variant;
    /**
     * The list is passed through by reference with no copy, so changes made to it after
     * construction are visible to the next invoke.
     */
    public final List items;
    public final J6.b_2 onFirst;
    public final J6.b_2 onSecond;
    
    public BatchAction(final List items, final J6.b_2 onFirst, final J6.b_2 onSecond, final int n, final int variant) {
        this.variant = variant;
        this.items = items;
        this.onFirst = onFirst;
        this.onSecond = onSecond;
    }
    
    @Override
    public final Object invoke(final Object p0, final Object obj) {
        switch (this.variant) {
            default: {
                final u0.o_2 composer = (u0.o_2)p0;
                final int updateChangedFlags = u0.d_2.Z(1);
                final List items = this.items;
                final J6.b_2 onFirst = this.onFirst;
                final J6.b_2 onSecond = this.onSecond;
                ServerListUi.ServerSectionList(items, onFirst, onSecond, composer, updateChangedFlags);
                return v6.D_2.a;
            }
            case 1: {
                final u0.o_2 composer2 = (u0.o_2)p0;
                final int updateChangedFlags2 = u0.d_2.Z(1);
                final List items2 = this.items;
                final J6.b_2 onFirst2 = this.onFirst;
                final J6.b_2 onSecond2 = this.onSecond;
                ServerListUi.FavoritesSection(items2, onFirst2, onSecond2, composer2, updateChangedFlags2);
                return v6.D_2.a;
            }
            case 0: {
                final u0.o_2 composer3 = (u0.o_2)p0;
                final int updateChangedFlags3 = u0.d_2.Z(1);
                final List items3 = this.items;
                final J6.b_2 onFirst3 = this.onFirst;
                final J6.b_2 onSecond3 = this.onSecond;
                ServerListUi.FavoritesSection(items3, onFirst3, onSecond3, composer3, updateChangedFlags3);
                return v6.D_2.a;
            }
        }
    }
}
