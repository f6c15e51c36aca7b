/*
 * Stand-in for BubbleLayout (com.daasuu.bl), which no registry serves; written from the app's calls.
 * The edge of the bubble its arrow sticks out of.
 */
package com.daasuu.bl;

public enum ArrowDirection {
    TOP,
    BOTTOM
}
