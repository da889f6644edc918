/*
 * Orders two v6.s_2 values by their v fields, cast to Comparable, through F5_2.b; arguments of any
 * other type throw ClassCastException.
 */
package app.servers;

import java.util.Comparator;

import app.update.F5_2;

public final class ValueComparator implements Comparator
{
    @Override
    public final int compare(final Object t, final Object t2) {
        return F5_2.b((Comparable)((v6.s_2)t).v, (Comparable)((v6.s_2)t2).v);
    }
}
