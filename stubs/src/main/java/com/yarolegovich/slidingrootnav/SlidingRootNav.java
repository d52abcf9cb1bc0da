// Stand-in for the unserved library SlidingRootNav (com.yarolegovich:sliding-root-nav).
// The injected menu: open/close show or hide the menu view and track its state.
package com.yarolegovich.slidingrootnav;

import android.view.ViewGroup;

public interface SlidingRootNav {
    boolean isMenuClosed();

    boolean isMenuOpened();

    boolean isMenuLocked();

    void setMenuLocked(boolean locked);

    void closeMenu();

    void closeMenu(boolean animated);

    void openMenu();

    void openMenu(boolean animated);

    ViewGroup getLayout();
}
