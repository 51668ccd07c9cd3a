// Stands in for the host platform's save service: keeps copies of saved objects in memory by entity and id.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            STORE.computeIfAbsent(object.getEntityName(), k -> new ConcurrentSkipListMap<>())
                    .put(object.getLong("id"), object.copy());
        }
    }

    /** Copies of the saved objects of an entity, in order of id. */
    public static List<DynamicObject> loadAll(String entityName) {
        List<DynamicObject> copies = new ArrayList<>();
        STORE.getOrDefault(entityName, new ConcurrentSkipListMap<>()).values().forEach(o -> copies.add(o.copy()));
        return copies;
    }
}
