/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.zennotia.mobile.ui;

public final class UiHolder {}
