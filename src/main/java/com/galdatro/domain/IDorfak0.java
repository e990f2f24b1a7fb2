/*
 * Single-method callback that takes no arguments.
 */
package com.galdatro.domain;

public interface IDorfak0 {
    void call();
}
