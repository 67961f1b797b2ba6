// Stand-in for NeoForge's ModConfigSpec: a tree of named values holding their defaults, settable.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * Ignores the comment lines; NeoForge attaches them to the next value defined.
         */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            String full = path.isEmpty() ? name : String.join(".", path) + "." + name;
            if (values.putIfAbsent(full, value) != null) {
                throw new IllegalStateException("Config value " + full + " is defined twice");
            }
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            if (!validator.test(defaultValue)) {
                throw new IllegalArgumentException("Default of " + name + " fails its validator");
            }
            return add(name, new ConfigValue<>(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            checkRange(name, defaultValue, min, max);
            return add(name, new IntValue(defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            checkRange(name, defaultValue, min, max);
            return add(name, new DoubleValue(defaultValue));
        }

        private static void checkRange(String name, double value, double min, double max) {
            if (value < min || value > max) {
                throw new IllegalArgumentException("Default of " + name + " is outside [" + min + ", " + max + "]");
            }
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            // Delegates to defineListAllowEmpty, so an empty list passes; NeoForge's defineList
            // treats an empty list as invalid.
            return defineListAllowEmpty(name, defaultValue, newElement, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            if (!defaultValue.stream().allMatch(elementValidator)) {
                throw new IllegalArgumentException("Default of " + name + " has an invalid element");
            }
            return add(name, new ConfigValue<List<? extends T>>(List.copyOf(defaultValue)));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Unclosed push: " + path);
            }
            // Returns a spec holding none of the built values, so nothing is loaded from or saved
            // to a file.
            return new ModConfigSpec();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private T value;

        ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Returns the in-memory value, the default until set runs; NeoForge throws here before
            // the config is loaded.
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue) {
            super(defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue) {
            super(defaultValue);
        }
    }
}
