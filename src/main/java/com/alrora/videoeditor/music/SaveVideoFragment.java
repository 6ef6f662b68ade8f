/*
 * Adds the save step that the subclasses share. setupActionBar ties the save item to askName, and
 * askName opens a RenameDialog with a time-stamped default name. The dialog answers through the
 * RenameListener methods. On a usable name, onNameEntered makes the folder, stops if the .mp4
 * already exists, and otherwise starts ConvertService with the subclass's command and duration.
 */
package com.alrora.videoeditor.music;

import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.listener.RenameListener;
import com.alrora.videoeditor.music.dialog.RenameDialog;
import com.alrora.videoeditor.service.ConvertService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The save step of the speed, merge and add-music screens, as the cutter has it: Save asks for a
 * name, a name already in the screen's folder under BVideoEditor is refused, and ConvertService
 * runs the screen's ffmpeg command that writes the new .mp4.
 */
public abstract class SaveVideoFragment extends BaseFragment implements RenameListener {

    /**
     * Year, month and day, an underscore, then hour, minute and second, using the US locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private RenameDialog saveDialog;

    /**
     * The screen's folder under BVideoEditor, e.g. "Speed".
     */
    protected abstract String getFolder();

    /**
     * The ffmpeg arguments that write the new video to outputPath.
     */
    protected abstract String[] buildCommand(String outputPath);

    /**
     * The new video's length in milliseconds.
     */
    protected abstract long getOutputDuration();

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        // Relies on super having inflated the save menu first, or findItem returns null.
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> askName());
    }

    protected boolean askName() {
        // Folder name plus time stamp, so saves made in different seconds get different default
        // names.
        String title = getFolder() + "_" + dateFormat.format(System.currentTimeMillis());
        saveDialog = new RenameDialog(getContext(), this, title, getString(R.string.save));
        saveDialog.show();
        return true;
    }

    @Override
    public void onNameEntered(String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/" + getFolder());
        // Creates BVideoEditor and the screen's folder as needed.
        folder.mkdirs();
        File output = new File(folder, fileName + ".mp4");
        // An existing name keeps the dialog open so another can be entered.
        if (output.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        long duration = getOutputDuration();
        // The duration goes in milliseconds and also, truncated, in whole seconds: 65500 gives 65.
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_start_convert")
                .putExtra("extra_command_execute", buildCommand(output.getAbsolutePath()))
                .putExtra("extra_video_title", fileName)
                .putExtra("extra_new_video_path", output.getAbsolutePath())
                .putExtra("extra_video_duration", duration)
                .putExtra("extra_duration_destination_file", (int) (duration / 1000)));
        // Closed only after the service has been asked to start.
        saveDialog.dismiss();
    }

    @Override
    public void onDialogDismiss() {
        saveDialog.dismiss();
    }

    @Override
    public void onNameEmpty() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameInvalid() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }
}
