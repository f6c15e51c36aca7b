/*
 * Declares a final class with no members, holding no state or behaviour.
 */
package com.zennotia.mobile.service;

public final class EmptyHolder
{
}
