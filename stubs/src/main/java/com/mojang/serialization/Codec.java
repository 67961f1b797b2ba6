// Stand-in for DataFixerUpper's Codec: reads and writes values as gson JsonElements.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
    DataResult<A> read(JsonElement json);

    DataResult<JsonElement> write(A value);

    /**
     * Fractional numbers are rejected here, while DataFixerUpper's INT reads them through
     * Number.intValue and drops the fraction.
     */
    Codec<Integer> INT = primitive("int", j -> j.isNumber() && j.getAsDouble() == Math.rint(j.getAsDouble()), JsonPrimitive::getAsInt, JsonPrimitive::new);
    Codec<Double> DOUBLE = primitive("double", JsonPrimitive::isNumber, JsonPrimitive::getAsDouble, JsonPrimitive::new);
    Codec<Boolean> BOOL = primitive("boolean", JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, JsonPrimitive::new);
    Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);

    private static <A> Codec<A> primitive(String name, Predicate<JsonPrimitive> accepts, Function<JsonPrimitive, A> get,
                                          Function<A, JsonElement> put) {
        return of(json -> json != null && json.isJsonPrimitive() && accepts.test(json.getAsJsonPrimitive())
                        ? DataResult.success(get.apply(json.getAsJsonPrimitive()))
                        : DataResult.error(() -> "Not a " + name + ": " + json),
                value -> DataResult.success(put.apply(value)));
    }

    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> reader, Function<A, DataResult<JsonElement>> writer) {
        return new Codec<>() {
            public DataResult<A> read(JsonElement json) { return reader.apply(json); }
            public DataResult<JsonElement> write(A value) { return writer.apply(value); }
        };
    }

    @SuppressWarnings("unchecked")
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return read((JsonElement) input); }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(json -> read(json).map(to), value -> write(from.apply(value)));
    }

    default <B> Codec<B> comapFlatMap(Function<? super A, DataResult<B>> to, Function<? super B, ? extends A> from) {
        return of(json -> read(json).flatMap(to), value -> write(from.apply(value)));
    }

    /** A JSON array; bad elements are dropped from the partial result and reported. */
    default Codec<List<A>> listOf() {
        return of(json -> {
            if (json == null || !json.isJsonArray()) return DataResult.error(() -> "Not a list: " + json);
            List<A> out = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                DataResult<A> one = read(element);
                one.resultOrPartial(errors::add).ifPresent(out::add);
            }
            return errors.isEmpty() ? DataResult.success(List.copyOf(out))
                    : DataResult.error(() -> String.join("; ", errors), List.copyOf(out));
        }, list -> {
            JsonArray array = new JsonArray();
            // An element that fails to write is dropped and the list still succeeds, while
            // DataFixerUpper returns an error for it.
            for (A value : list) write(value).result().ifPresent(array::add);
            return DataResult.success(array);
        });
    }

    /** A JSON object, one member an entry; the key codec writes each key as a string. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return of(json -> {
            if (json == null || !json.isJsonObject()) return DataResult.error(() -> "Not a map: " + json);
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                DataResult<K> key = keyCodec.read(new JsonPrimitive(entry.getKey()));
                DataResult<V> value = elementCodec.read(entry.getValue());
                if (!key.isSuccess() || !value.isSuccess()) return DataResult.error(() -> "Bad entry " + entry.getKey() + ": " + entry.getValue());
                out.put(key.getOrThrow(), value.getOrThrow());
            }
            return DataResult.success(out);
        }, map -> {
            JsonObject obj = new JsonObject();
            map.forEach((key, value) -> keyCodec.write(key).result().ifPresent(k -> elementCodec.write(value).result().ifPresent(v -> obj.add(k.getAsString(), v))));
            return DataResult.success(obj);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(obj -> {
            JsonElement json = obj.get(name);
            if (json == null) return DataResult.error(() -> "No key " + name + " in " + obj);
            DataResult<A> value = read(json);
            return value.isSuccess() ? value
                    : DataResult.error(() -> name + ": " + value.errorMessage().orElse(""), value.partialOrResult().orElse(null));
        }, (value, obj) -> write(value).result().ifPresent(j -> obj.add(name, j)));
    }

    /** Absent (or null) gives empty; a present but malformed value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(obj -> {
            JsonElement json = obj.get(name);
            if (json == null || json instanceof JsonNull) return DataResult.success(Optional.empty());
            DataResult<A> value = read(json);
            if (value.isSuccess()) return DataResult.success(Optional.of(value.getOrThrow()));
            return DataResult.error(() -> name + ": " + value.errorMessage().orElse(""), value.partialOrResult());
        }, (value, obj) -> value.ifPresent(v -> write(v).result().ifPresent(j -> obj.add(name, j))));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return MapCodec.of(obj -> optional.decode(obj).map(o -> o.orElse(defaultValue)),
                (value, obj) -> {
                    if (!Objects.equals(value, defaultValue)) optional.encode(Optional.ofNullable(value), obj);
                });
    }
}
