/*
 * Click actions a push event can carry; PushEvent exposes them through ordinal, so reordering
 * constants changes those numbers.
 */
package com.melrerel.internal.api.model;

/*
 * Click Action Type
 */
public enum ClickActionType {
    LAUNCH_APP,
    OPEN_LANDING_PAGE,
    OPEN_DEEP_LINK,
    OPEN_STORE,
    DIAL_NUMBER,
    DISMISS
}
