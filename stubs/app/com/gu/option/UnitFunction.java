/*
 * Stand-in for com.gu:option, which no registry serves: the callback that Option.foreach takes.
 */
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
