/*
 * Declares an empty final class that has no declared fields or methods.
 */
package com.zennotia.mobile.activity;

public final class ResourceHolder {
}
