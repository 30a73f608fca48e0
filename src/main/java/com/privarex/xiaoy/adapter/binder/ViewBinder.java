/*
 * Marker interface with no methods, parameterized by a type T.
 */
package com.privarex.xiaoy.adapter.binder;

public interface ViewBinder<T> {
}
