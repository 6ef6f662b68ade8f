/*
 * Holds one fixed folder on external storage and a delete helper that returns File.delete's
 * result.
 */
package com.alrora.videoeditor.common;

import android.os.Environment;

import java.io.File;

/**
 * Where the chosen part of a song is cut to before it goes on a video.
 */
public class StorageUtil {

    public static final File audioDir = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Audio");

    public static boolean delete(File file) {
        return file.delete();
    }
}
