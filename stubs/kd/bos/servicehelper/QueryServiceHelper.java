// Stands in for the host platform's query service: flat rows over the objects that SaveServiceHelper keeps.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> row : rows(entityName, selectFields, filters)) {
            DynamicObject object = new DynamicObject(entityName);
            row.forEach(object::set);
            result.add(object);
        }
        return result;
    }

    /** Rows come in order of id, whatever orderBy says. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return new DataSet(rows(entityName, selectFields, filters));
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !rows(entityName, "id", filters).isEmpty();
    }

    /**
     * Rows under the select list's names and aliases: one per entry row that passes the filters where a
     * selected or filtered property is an entry's ("entryentity.qty"), else one per object.
     */
    static List<Map<String, Object>> rows(String entityName, String selectFields, QFilter[] filters) {
        List<String> properties = new ArrayList<>(Arrays.asList(selectFields.split(",")));
        for (QFilter filter : filters) {
            properties.addAll(filter.getProperties());
        }
        String entry = null;
        for (String property : properties) {
            if (property.contains(".")) {
                entry = property.trim().split("\\.")[0];
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject object : SaveServiceHelper.loadAll(entityName)) {
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null)
                    : object.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                Function<String, Object> reader = property -> property.contains(".")
                        ? entryRow.get(property.substring(property.indexOf('.') + 1)) : object.get(property);
                boolean passes = true;
                for (QFilter filter : filters) {
                    // Each filter is tested in memory against every saved object or entry row,
                    // whereas the platform applies filters inside the database query.
                    passes &= filter.test(reader);
                }
                if (passes) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String field : selectFields.split(",")) {
                        String[] nameAndAlias = field.trim().split("\\s+");
                        row.put(nameAndAlias[nameAndAlias.length - 1], reader.apply(nameAndAlias[0]));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }
}
