/*
 * Two-argument callback; MainActivity reads the first argument as an Action name and the second as
 * data.
 */
package com.galdatro.domain;

public interface IDorfak2 {
    void call(Object parentObject, Object object);
}
