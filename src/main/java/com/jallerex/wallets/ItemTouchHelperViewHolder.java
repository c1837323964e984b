/*
 * Callback a dragged row receives when the drag on it ends.
 */
package com.jallerex.wallets;

public interface ItemTouchHelperViewHolder {

    void onItemClear();
}
