// Stand-in for DataFixerUpper's MapCodec: one field (or several) of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /**
     * Works only on gson JsonObjects, while DataFixerUpper's MapCodec decodes from any DynamicOps
     * format.
     */
    public abstract DataResult<A> decode(JsonObject obj);

    public abstract void encode(A value, JsonObject into);

    public static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> decoder, BiConsumer<A, JsonObject> encoder) {
        return new MapCodec<>() {
            public DataResult<A> decode(JsonObject obj) { return decoder.apply(obj); }
            public void encode(A value, JsonObject into) { encoder.accept(value, into); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        return Codec.of(json -> json != null && json.isJsonObject() ? decode(json.getAsJsonObject())
                        : DataResult.error(() -> "Not an object: " + json),
                value -> {
                    JsonObject obj = new JsonObject();
                    encode(value, obj);
                    return DataResult.<JsonElement>success(obj);
                });
    }
}
