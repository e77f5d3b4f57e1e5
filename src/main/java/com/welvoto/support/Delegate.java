/*
 * A callback with no arguments and no result, such as a completion signal.
 */
package com.welvoto.support;

public interface Delegate {
    void execute();
}
