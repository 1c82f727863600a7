/*
 * Supplies the raw-typed ViewPagerHolder that builds and binds pager pages.
 */
package com.app.funsnap.viewpager;

public interface ViewPagerHolderCreator {
    ViewPagerHolder createViewHolder();
}
