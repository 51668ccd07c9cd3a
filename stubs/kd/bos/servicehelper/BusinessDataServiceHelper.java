// Stands in for the host platform's data loader: copies of the saved objects that pass the filters.
package kd.bos.servicehelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

    /** Every property of the objects is loaded, whatever selectProperties names. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        Set<Object> ids = new HashSet<>();
        for (Map<String, Object> row : QueryServiceHelper.rows(entityName, "id", filters)) {
            ids.add(row.get("id"));
        }
        return SaveServiceHelper.loadAll(entityName).stream().filter(object -> ids.contains(object.get("id")))
                .toArray(DynamicObject[]::new);
    }
}
