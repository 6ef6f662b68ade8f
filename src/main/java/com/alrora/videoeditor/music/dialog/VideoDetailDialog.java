/*
 * Wraps a title-less Dialog around the inflated detail layout and shows it from the constructor,
 * so callers fill the views from getContentView while the dialog is already on screen.
 */
package com.alrora.videoeditor.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.alrora.video.muses.edit.R;

/**
 * The details of a file. It shows as soon as it is built; the caller fills its texts.
 */
public class VideoDetailDialog {

    private final Dialog dialog;
    private final View contentView;

    public VideoDetailDialog(Context context) {
        // Inflated with no parent, so the layout root's layout_ attributes are not applied.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_video_detail, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.show();
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The close button doesn't dismiss by itself; the given listener has to call dismissDialog.
     */
    public void setOnCloseListener(View.OnClickListener listener) {
        contentView.findViewById(R.id.btn_close).setOnClickListener(listener);
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
