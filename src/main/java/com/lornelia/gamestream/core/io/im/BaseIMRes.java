package com.lornelia.gamestream.core.io.im;

/**
 * A message pushed through the IM channel: its type and the typed data it carries.
 */
public class BaseIMRes<T> {
    private String type;
    private T data;

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
