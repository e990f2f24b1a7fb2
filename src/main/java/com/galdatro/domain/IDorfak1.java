/*
 * Single-method callback that receives one untyped Object argument.
 */
package com.galdatro.domain;

public interface IDorfak1 {
    void call(Object object);
}
