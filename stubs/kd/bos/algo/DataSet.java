// Stands in for the host platform's data set: rows read once, in order.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DataSet {

    private final List<Row> rows = new ArrayList<>();
    private int next;

    public DataSet(List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            this.rows.add(new Row(row));
        }
    }

    private DataSet(DataSet from) {
        rows.addAll(from.rows.subList(from.next, from.rows.size()));
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return rows.get(next++);
    }

    public void close() {
        rows.clear();
        next = 0;
    }

    /** The rows not read yet, in a data set of their own. */
    public DataSet copy() {
        return new DataSet(this);
    }

    /** Reads the rest of the rows and counts their values of the field that are not null. */
    public int count(String field, boolean distinct) {
        Collection<Object> values = distinct ? new HashSet<>() : new ArrayList<>();
        while (hasNext()) {
            Object value = next().get(field);
            if (value != null) {
                values.add(value);
            }
        }
        return values.size();
    }
}
