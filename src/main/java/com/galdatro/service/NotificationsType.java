/*
 * Payload kinds, matched exactly by name against the t value.
 */
package com.galdatro.service;

public enum NotificationsType {
    Html,
    Other,
    Rate,
    Link,
    Message
}
