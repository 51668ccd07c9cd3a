// Stands in for the host platform's id generator: random UUIDs, unique across runs.
package kd.bos.id;

import java.util.UUID;

public class ID {

    public static String[] genStringIds(int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = UUID.randomUUID().toString();
        }
        return ids;
    }
}
