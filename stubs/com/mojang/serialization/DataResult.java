// Stand-in for Mojang's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(java.util.function.Supplier<String> message) {
        // Runs the supplier at once; DataFixerUpper keeps it until the message is read.
        return new DataResult<>(null, message.get());
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<String> errorMessage() {
        return Optional.ofNullable(error);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (error != null) throw exceptionSupplier.apply(error);
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> fn) {
        // Errors carry no partial result here, unlike DataFixerUpper's.
        return error == null ? success(fn.apply(value)) : new DataResult<>(null, error);
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error + "]";
    }
}
