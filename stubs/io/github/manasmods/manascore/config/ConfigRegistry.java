// Stand-in for ManasCore's ConfigRegistry: only what Tensura Minesura calls.
package io.github.manasmods.manascore.config;

import java.util.HashMap;
import java.util.Map;

/** Keeps one instance per config class, made with its no-argument constructor (field defaults). */
public class ConfigRegistry {
    private static final Map<Class<?>, Object> CONFIGS = new HashMap<>();

    public static synchronized <T> T getConfig(Class<T> type) {
        Object config = CONFIGS.get(type);
        if (config == null) {
            try {
                config = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create config " + type.getName(), e);
            }
            CONFIGS.put(type, config);
        }
        return type.cast(config);
    }

    public static synchronized <T> void registerConfig(T config) {
        CONFIGS.put(config.getClass(), config);
    }
}
