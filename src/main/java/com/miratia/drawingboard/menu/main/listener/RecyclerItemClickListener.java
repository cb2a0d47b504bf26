/*
 * Reports taps and long presses on a list item by its position.
 */
package com.miratia.drawingboard.menu.main.listener;

public interface RecyclerItemClickListener {
    void onItemClick(int position);
    void onItemLongClick(int position);
}
