/*
 * Base for request classes that fetch one value of type T and hand it to a listener.
 */
package com.zalsavan.libaddison.data;

public abstract class BaseData<T> {

    protected GetDataResponse<T> listener;

    protected BaseData(GetDataResponse<T> listener) {
        this.listener = listener;
    }

    public abstract void getData();
}
