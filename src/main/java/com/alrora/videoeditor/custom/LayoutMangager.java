/*
 * A LinearLayoutManager that catches IndexOutOfBoundsException from a layout pass, logs its
 * message and returns.
 */
package com.alrora.videoeditor.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrora.videoeditor.util.Logger;

/**
 * The studio refills its list on a background thread, so a layout pass can meet a list that
 * changed under it; that pass is dropped and the notify that follows lays the rows out again.
 */
public class LayoutMangager extends LinearLayoutManager {

    public LayoutMangager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Any other exception still propagates to the caller.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.log("layout skipped: " + e.getMessage());
        }
    }
}
