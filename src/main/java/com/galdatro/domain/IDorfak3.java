/*
 * Callback that receives three untyped Object arguments, the first one named as a parent.
 */
package com.galdatro.domain;

public interface IDorfak3 {
    void call(Object parentObject, Object object, Object object2);
}
