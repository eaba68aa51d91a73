/*
 * A callback that takes no argument and returns an untyped Object.
 */
package com.mirenix.zyousdk.core.interfaces.functions;

public interface Func0 {
    Object call();
}
