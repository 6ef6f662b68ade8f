/*
 * Carries a video's file details between screens as a Parcelable, so lists of them fit in fragment
 * arguments such as MergeFragment's "list_video". Path and name have setters; the other file
 * details are final. The selected flag is list state that the studio's adapter sets, and it
 * travels through the parcel too.
 */
package com.alrora.videoeditor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video file. The duration is a string of whole milliseconds, as the screens parse it, and the
 * date added is in milliseconds.
 */
public class VideoModel implements Parcelable {

    private String path;
    private String name;
    private final String title;
    private final String artist;
    private final long size;
    private final String duration;
    private final long dateAdded;
    /**
     * Not a constructor argument, so a new model starts unselected; only the parcel constructor
     * restores it.
     */
    private boolean selected;

    public VideoModel(String path, String name, String title, String artist, long size, String duration, long dateAdded) {
        this.path = path;
        this.name = name;
        this.title = title;
        this.artist = artist;
        this.size = size;
        this.duration = duration;
        this.dateAdded = dateAdded;
    }

    /**
     * Reads in the exact order writeToParcel writes: path, name, title, artist, size, duration,
     * dateAdded, then the selected byte. Changing one side without the other shifts every later
     * field.
     */
    protected VideoModel(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readString(), in.readLong());
        selected = in.readByte() != 0;
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeLong(size);
        dest.writeString(duration);
        dest.writeLong(dateAdded);
        // One byte, 1 for selected and 0 otherwise; any non-zero byte reads back as selected.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
