/*
 * A generic one-argument function that takes a T and returns an R.
 */
package com.mirenix.zyousdk.core.interfaces.functions;

public interface Func1<T, R> {
    R call(T t);
}
