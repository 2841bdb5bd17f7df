/*
 * Callbacks for dragging a list row: start, each move with x and y, stop, and the final drop.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.view.View;

/** Drag events of SortListView; onDrop gets adapter positions. */
public interface DragDropListener {
    void onDragStart(View view);

    void onDragMove(int x, int y, View view);

    void onDragStop(View view);

    void onDrop(int from, int to);
}
