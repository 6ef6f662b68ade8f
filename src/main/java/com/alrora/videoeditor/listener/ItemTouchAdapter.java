/*
 * Called with row positions when a row is dragged between places or swiped off.
 */
package com.alrora.videoeditor.listener;

/**
 * An adapter whose rows can be dragged to another place or swiped away.
 */
public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
