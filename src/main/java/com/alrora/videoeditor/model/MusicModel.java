/*
 * An immutable record of a song's display name, file path and length. All three are set once in
 * the constructor and only read afterwards.
 */
package com.alrora.videoeditor.model;

/**
 * A song on the device, as the music chooser lists it. The duration is in milliseconds.
 */
public class MusicModel {

    private final String name;
    private final String path;
    private final long duration;

    public MusicModel(String name, String path, long duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
