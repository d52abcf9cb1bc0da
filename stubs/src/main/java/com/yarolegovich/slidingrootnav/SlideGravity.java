// Stand-in for the unserved library SlidingRootNav (com.yarolegovich:sliding-root-nav).
// The side the menu opens from.
package com.yarolegovich.slidingrootnav;

public enum SlideGravity {
    LEFT,
    RIGHT
}
