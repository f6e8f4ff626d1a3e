// Stand-in for NeoForge's ModConfigSpec: only what Tensura Minesura calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A built config. Its values (made by the Builder) hold their default until set; no file is read. */
public class ModConfigSpec {
    private boolean loaded;

    private ModConfigSpec() {
    }

    /** True once the spec was registered through ModContainer.registerConfig. */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();

        /** Comments only document the file, which is not written. */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without push()");
            path.remove(path.size() - 1);
            return this;
        }

        private String fullPath(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return String.join(".", p);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return new ConfigValue<>(fullPath(name), defaultValue);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(fullPath(name), defaultValue);
        }

        /**
         * min and max are ignored, so nothing is clamped or rejected; NeoForge corrects
         * out-of-range values when the config loads.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return new IntValue(fullPath(name), defaultValue);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return new DoubleValue(fullPath(name), defaultValue);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name,
                Supplier<List<? extends T>> defaultSupplier, Supplier<T> newElementSupplier,
                Predicate<Object> elementValidator) {
            // newElementSupplier is ignored, and elements are checked only when set() is called;
            // NeoForge uses the supplier when editing the list in its config screen.
            return new ConfigValue<List<? extends T>>(fullPath(name), () -> List.copyOf(defaultSupplier.get())) {
                @Override
                public void set(List<? extends T> value) {
                    for (Object o : value) {
                        if (!elementValidator.test(o)) throw new IllegalArgumentException("Invalid element for " + getPath() + ": " + o);
                    }
                    super.set(List.copyOf(value));
                }
            };
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Missing pop() for " + path);
            return new ModConfigSpec();
        }
    }

    /** One config entry: its dotted path, default and current value. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final Supplier<T> defaultSupplier;
        private T value;
        private boolean set;

        ConfigValue(String path, T defaultValue) {
            this(path, () -> defaultValue);
        }

        /** The default is asked for when the value is first read, as when a config file is loaded. */
        ConfigValue(String path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        public String getPath() {
            return path;
        }

        @Override
        public T get() {
            // An unset value gives its default even before the spec is loaded; NeoForge throws if
            // a value is read before its config is loaded.
            return set ? value : defaultSupplier.get();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T value) {
            this.value = value;
            this.set = true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue) {
            super(path, defaultValue);
        }
    }
}
