// Stand-in for Minecraft's Registry: a real id <-> value map with tags, filled by the host's registration.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Adds an entry; an id may be registered once. */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        // Registration stays open for as long as the program runs, whereas vanilla registries
        // freeze after bootstrap and then throw on any further register call.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /**
     * Returns null for an unknown id, whereas vanilla's item and block registries are defaulted
     * and return air instead.
     */
    public T get(ResourceLocation id) { return byId.get(id); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    /**
     * Gives null for an unregistered value, where the defaulted vanilla item and block registries
     * give the air id.
     */
    public ResourceLocation getKey(T value) { return byValue.get(value); }

    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }

    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Holder.direct(value) : new Holder.Reference<>(this, ResourceKey.create(key, id), value);
    }

    /** Adds values to a tag (the host's stand-in for tag data). */
    public void bindTag(TagKey<T> tag, Collection<? extends T> values) {
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(values);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }

    public Optional<List<Holder<T>>> getTag(TagKey<T> tag) {
        Set<T> members = tags.get(tag);
        if (members == null) return Optional.empty();
        List<Holder<T>> holders = new ArrayList<>();
        for (T value : members) holders.add(wrapAsHolder(value));
        return Optional.of(holders);
    }

    /** Reads and writes entries by id; an unknown id is an error. */
    public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> {
            T value = byId.get(id);
            return value == null ? DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id) : DataResult.success(value);
        }, this::getKey);
    }
}
