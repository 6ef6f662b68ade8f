/*
 * MergeFragment implements it and keeps the given list as the order its merge command follows.
 */
package com.alrora.videoeditor.listener;

import com.alrora.videoeditor.model.VideoModel;

import java.util.List;

/**
 * Told the new order of the videos after each move or removal.
 */
public interface OnListChangedListener {

    void onListChanged(List<VideoModel> videos);
}
