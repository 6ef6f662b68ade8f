/*
 * A single method, so it can be given as a lambda.
 */
package com.alrora.videoeditor.listener;

/**
 * Told the position of a tapped gallery row.
 */
public interface OnGalleryFileSelectListener {

    void onGalleryFileSelectListener(int position);
}
