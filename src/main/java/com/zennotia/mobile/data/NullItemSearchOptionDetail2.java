package com.zennotia.mobile.data;

/**
 * Stands for "no choice" among the choices of a search option in the map filter.
 */
public class NullItemSearchOptionDetail2 extends ItemSearchOptionDetail2 {
}
