/*
 * A callback that receives one value of type T and returns nothing.
 */
package com.welvoto.support;

public interface DelegateData<T> {
    void execute(T data);
}
