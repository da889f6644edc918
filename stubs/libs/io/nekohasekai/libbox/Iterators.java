// Stand-in for sing-box's libbox (io.nekohasekai.libbox), which no registry serves here;
// the stand-in's own iterators over fixed lists.
package io.nekohasekai.libbox;

import java.util.Iterator;
import java.util.List;

final class Iterators {
    private Iterators() {
    }

    static StringIterator strings(List<String> values) {
        Iterator<String> it = List.copyOf(values).iterator();
        return new StringIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public String next() {
                return it.next();
            }
        };
    }

    static RoutePrefixIterator routePrefixes(List<RoutePrefix> values) {
        Iterator<RoutePrefix> it = List.copyOf(values).iterator();
        return new RoutePrefixIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public RoutePrefix next() {
                return it.next();
            }
        };
    }

    static ConnectionIterator connections(List<Connection> values) {
        Iterator<Connection> it = List.copyOf(values).iterator();
        return new ConnectionIterator() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Connection next() {
                return it.next();
            }
        };
    }
}
