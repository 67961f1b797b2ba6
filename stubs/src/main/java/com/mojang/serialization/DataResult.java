// Stand-in for DataFixerUpper's DataResult: a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    /**
     * The message supplier is called at once here, while DataFixerUpper keeps it and calls it only
     * when the message is read.
     */
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message.get()); }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, message.get()); }

    public boolean isSuccess() { return error == null; }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<R> partialOrResult() { return Optional.ofNullable(value); }

    public Optional<String> errorMessage() { return Optional.ofNullable(error); }

    /** On error, reports the message and returns the partial value if there is one. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error);
        return Optional.ofNullable(value);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return new DataResult<>(value == null ? null : f.apply(value), error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
        if (value == null) return new DataResult<>(null, error);
        DataResult<T> next = f.apply(value);
        if (error == null) return next;
        return new DataResult<>(next.value, next.error == null ? error : error + "; " + next.error);
    }
}
