// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record codec from named fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<JsonObject, DataResult<F>> decoder;
    private final BiConsumer<O, JsonObject> encoder;

    private RecordCodecBuilder(Function<JsonObject, DataResult<F>> decoder, BiConsumer<O, JsonObject> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        return new RecordCodecBuilder<>(field::decode, (o, obj) -> field.encode(getter.apply(o), obj));
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return MapCodec.of(built.decoder, built.encoder::accept).codec();
    }

    /** Decodes every field; all errors are joined, and the record is built only when every field has a value. */
    @SuppressWarnings("unchecked")
    static <O> RecordCodecBuilder<O, O> combine(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> ctor) {
        return new RecordCodecBuilder<>(obj -> {
            Object[] values = new Object[fields.size()];
            List<String> errors = new ArrayList<>();
            boolean complete = true;
            for (int i = 0; i < values.length; i++) {
                DataResult<?> r = fields.get(i).decoder.apply(obj);
                r.errorMessage().ifPresent(errors::add);
                values[i] = r.partialOrResult().orElse(null);
                complete &= r.partialOrResult().isPresent();
            }
            O built = complete ? ctor.apply(values) : null;
            return errors.isEmpty() ? DataResult.success(built) : DataResult.error(() -> String.join("; ", errors), built);
        }, (o, obj) -> fields.forEach(f -> f.encoder.accept(o, obj)));
    }

    public static final class Instance<O> {
        /**
         * Only groups of 2, 3, 4, 7, 8 and 9 fields exist here, while DataFixerUpper's
         * Instance.group takes 1 to 16 fields.
         */
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) { return new P2<>(List.of(a, b)); }
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) { return new P3<>(List.of(a, b, c)); }
        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) { return new P4<>(List.of(a, b, c, d)); }
        public <A, B, C, D, E, F, G> P7<O, A, B, C, D, E, F, G> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g) { return new P7<>(List.of(a, b, c, d, e, f, g)); }
        public <A, B, C, D, E, F, G, H> P8<O, A, B, C, D, E, F, G, H> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h) { return new P8<>(List.of(a, b, c, d, e, f, g, h)); }
        public <A, B, C, D, E, F, G, H, I> P9<O, A, B, C, D, E, F, G, H, I> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i) { return new P9<>(List.of(a, b, c, d, e, f, g, h, i)); }
    }

    public interface F2<A, B, R> { R apply(A a, B b); }

    public record P2<O, A, B>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F2<A, B, O> f) { return combine(fields, v -> f.apply((A) v[0], (B) v[1])); }
    }

    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }

    public record P3<O, A, B, C>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F3<A, B, C, O> f) { return combine(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2])); }
    }

    public interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }

    public record P4<O, A, B, C, D>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F4<A, B, C, D, O> f) { return combine(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3])); }
    }

    public interface F7<A, B, C, D, E, F, G, R> { R apply(A a, B b, C c, D d, E e, F f, G g); }

    public record P7<O, A, B, C, D, E, F, G>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F7<A, B, C, D, E, F, G, O> f) { return combine(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6])); }
    }

    public interface F8<A, B, C, D, E, F, G, H, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h); }

    public record P8<O, A, B, C, D, E, F, G, H>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F8<A, B, C, D, E, F, G, H, O> f) { return combine(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7])); }
    }

    public interface F9<A, B, C, D, E, F, G, H, I, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i); }

    public record P9<O, A, B, C, D, E, F, G, H, I>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F9<A, B, C, D, E, F, G, H, I, O> f) { return combine(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8])); }
    }
}
