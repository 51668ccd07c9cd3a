// Stands in for the host platform's query filter: conditions joined by and, tested in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[] {property, cp, value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The properties the conditions read. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        conditions.forEach(condition -> properties.add((String) condition[0]));
        return properties;
    }

    /** Whether every condition holds for the values that the reader gives per property. */
    public boolean test(Function<String, Object> reader) {
        for (Object[] condition : conditions) {
            Object actual = reader.apply((String) condition[0]);
            Collection<?> expected = "in".equals(condition[1]) ? (Collection<?>) condition[2]
                    : Collections.singleton(condition[2]);
            if (!expected.stream().anyMatch(value -> compare(actual, value, (String) condition[1]))) {
                return false;
            }
        }
        return true;
    }

    /** Numbers of different boxed types compare by value. */
    private static boolean compare(Object actual, Object value, String cp) {
        if (!(actual instanceof Number && value instanceof Number)) {
            return !">".equals(cp) && Objects.equals(actual, value);
        }
        int order = new BigDecimal(actual.toString()).compareTo(new BigDecimal(value.toString()));
        return ">".equals(cp) ? order > 0 : order == 0;
    }
}
