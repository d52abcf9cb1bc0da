// Stand-in for the unserved library SlidingRootNav (com.yarolegovich:sliding-root-nav).
// inject() inflates the menu layout into the activity's content view, so the menu's views exist
// and can be found by id. There is no sliding animation: the menu view is shown while the menu is
// open and hidden while it is closed.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingRootNavBuilder {
    private final Activity activity;
    private int menuLayoutRes;
    private View menuView;
    private SlideGravity gravity = SlideGravity.LEFT;
    private int dragDistance = 180;
    private boolean isMenuOpened;
    private boolean isMenuLocked;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutResource) {
        menuLayoutRes = layoutResource;
        return this;
    }

    public SlidingRootNavBuilder withMenuView(View view) {
        menuView = view;
        return this;
    }

    public SlidingRootNavBuilder withGravity(SlideGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Width of the menu in dp. */
    public SlidingRootNavBuilder withDragDistance(int dp) {
        dragDistance = dp;
        return this;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        isMenuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withMenuLocked(boolean locked) {
        isMenuLocked = locked;
        return this;
    }

    public SlidingRootNav inject() {
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View menu = menuView;
        if (menu == null) {
            menu = LayoutInflater.from(activity).inflate(menuLayoutRes, contentView, false);
        }
        // Uses the drag distance as the menu's width in pixels, so 180 dp at density 2 gives 360
        // px; the library instead slides the content by this distance.
        int width = (int) (dragDistance * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, ViewGroup.LayoutParams.MATCH_PARENT,
                gravity == SlideGravity.RIGHT ? Gravity.END : Gravity.START);
        contentView.addView(menu, params);
        MenuNav nav = new MenuNav(contentView, menu, isMenuLocked);
        if (isMenuOpened) nav.openMenu(); else nav.closeMenu();
        return nav;
    }

    private static final class MenuNav implements SlidingRootNav {
        private final ViewGroup layout;
        private final View menu;
        private boolean opened;
        private boolean locked;

        MenuNav(ViewGroup layout, View menu, boolean locked) {
            this.layout = layout;
            this.menu = menu;
            this.locked = locked;
        }

        @Override public boolean isMenuClosed() { return !opened; }

        @Override public boolean isMenuOpened() { return opened; }

        @Override public boolean isMenuLocked() { return locked; }

        @Override public void setMenuLocked(boolean locked) { this.locked = locked; }

        @Override public void closeMenu() { closeMenu(true); }

        /**
         * The animated flag is ignored and the menu just becomes GONE, while the library animates
         * the slide when the flag is true.
         */
        @Override public void closeMenu(boolean animated) {
            opened = false;
            menu.setVisibility(View.GONE);
        }

        @Override public void openMenu() { openMenu(true); }

        @Override public void openMenu(boolean animated) {
            if (locked) return;
            opened = true;
            menu.setVisibility(View.VISIBLE);
            menu.bringToFront();
        }

        @Override public ViewGroup getLayout() { return layout; }
    }
}
