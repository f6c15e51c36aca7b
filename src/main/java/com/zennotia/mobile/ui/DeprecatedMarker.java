/*
 * Declares an empty deprecated interface with no members to implement.
 */
package com.zennotia.mobile.ui;

@Deprecated
public interface DeprecatedMarker {
}
