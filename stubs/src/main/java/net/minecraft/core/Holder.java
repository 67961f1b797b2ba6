// Stand-in for Minecraft's Holder: a value, with its registry key and tags when it comes from a registry.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(TagKey<T> tag);

    default boolean is(ResourceLocation id) {
        return unwrapKey().map(k -> k.location().equals(id)).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        return new Holder<>() {
            public T value() { return value; }
            public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
            public boolean is(TagKey<T> tag) { return false; }
        };
    }

    /** A registered value; tag membership is asked of its registry. */
    record Reference<T>(Registry<T> registry, ResourceKey<T> key, T value) implements Holder<T> {
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        public boolean is(TagKey<T> tag) { return registry.isInTag(tag, value); }
    }
}
