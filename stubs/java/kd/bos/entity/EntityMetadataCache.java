// Stand-in for the host platform's metadata cache: reads metadata/<number>.json from the classpath.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /** The entity's metadata, or null when no file describes it. */
    public static MainEntityType getDataEntityType(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + number + ".json")) {
                if (in == null) {
                    return null;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> meta = new ObjectMapper().readValue(in, LinkedHashMap.class);
                type = new MainEntityType(number, meta);
                TYPES.put(number, type);
            } catch (IOException e) {
                throw new IllegalStateException("Bad metadata of " + number, e);
            }
        }
        return type;
    }
}
