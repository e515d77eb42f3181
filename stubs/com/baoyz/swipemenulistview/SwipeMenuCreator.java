// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry here serves:
// only what this app calls, written from its callers.
package com.baoyz.swipemenulistview;

/**
 * Builds the menu of a row: SwipeMenuListView calls it once for each row it makes.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
