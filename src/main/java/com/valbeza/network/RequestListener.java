package com.valbeza.network;

/**
 * Answer of a ReqManager call, delivered on the main thread. Written in Java so that Kotlin
 * callers may take the response as nullable or not.
 */
public interface RequestListener<T> {
    void success(T response);

    void error(String error);
}
