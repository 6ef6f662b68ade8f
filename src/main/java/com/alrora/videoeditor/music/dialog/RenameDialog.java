/*
 * Shows an edit box filled with the current name, with the cursor at its end, and checks the
 * trimmed text on the button press before handing it to the listener. Cancel only tells the
 * listener, which decides whether to dismiss.
 */
package com.alrora.videoeditor.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alrora.video.muses.edit.R;
import com.alrora.videoeditor.listener.RenameListener;

/**
 * Asks for a file name, starting from the given one. The listener hears the answer and closes the
 * dialog when it takes the name.
 */
public class RenameDialog extends Dialog {

    /**
     * Characters that a file name can't hold.
     */
    private static final String INVALID_CHARACTERS = "\\/:*?\"<>|";

    public RenameDialog(Context context, RenameListener listener, String name, String buttonText) {
        super(context);
        // The title bar has to be dropped before setContentView, as Android refuses window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rename);
        EditText nameEdit = findViewById(R.id.edt_name);
        nameEdit.setText(name);
        nameEdit.setSelection(name.length());
        Button okButton = findViewById(R.id.btn_ok);
        okButton.setText(buttonText);
        okButton.setOnClickListener(view -> confirm(listener, nameEdit.getText().toString().trim()));
        findViewById(R.id.btn_cancel).setOnClickListener(view -> listener.onDialogDismiss());
    }

    /**
     * Checks run in order. A blank name goes to onNameEmpty; "   " trims to "" and counts as
     * blank. Then any listed character, as in "a/b", goes to onNameInvalid. Only a name passing
     * both reaches onNameEntered.
     */
    private void confirm(RenameListener listener, String name) {
        if (name.isEmpty()) {
            listener.onNameEmpty();
            return;
        }
        for (char c : name.toCharArray()) {
            if (INVALID_CHARACTERS.indexOf(c) >= 0) {
                listener.onNameInvalid();
                return;
            }
        }
        listener.onNameEntered(name);
    }
}
