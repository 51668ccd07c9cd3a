// Stands in for the host platform's save service: keeps copies of saved objects in memory by entity and id.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Map<Long, DynamicObject> saved = STORE.computeIfAbsent(object.getEntityName(), k -> new TreeMap<>());
            synchronized (saved) {
                saved.put(object.getLong("id"), object.copy());
            }
        }
    }

    /** Copies of the saved objects of an entity, by id. */
    public static List<DynamicObject> loadAll(String entityName) {
        List<DynamicObject> copies = new ArrayList<>();
        Map<Long, DynamicObject> saved = STORE.getOrDefault(entityName, new TreeMap<>());
        synchronized (saved) {
            saved.values().forEach(object -> copies.add(object.copy()));
        }
        return copies;
    }
}
