package com.lzy.okgo.model;

/**
 * Stand-in for okgo's Response (okgo is not served): the body of an answer, or its failure.
 */
public class Response<T> {
    private final T body;
    private final Throwable exception;

    private Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body) {
        return new Response<>(body, null);
    }

    public static <T> Response<T> error(T body, Throwable exception) {
        return new Response<>(body, exception);
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
