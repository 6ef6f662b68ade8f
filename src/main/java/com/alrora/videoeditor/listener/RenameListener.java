/*
 * SaveVideoFragment implements all four: it starts the save on a usable name and shows a toast for
 * the two refusals.
 */
package com.alrora.videoeditor.listener;

/**
 * Answers of the rename dialog: a usable name, a cancel, an empty name or a name with a character
 * that a file name can't hold.
 */
public interface RenameListener {

    void onNameEntered(String fileName);

    void onDialogDismiss();

    void onNameEmpty();

    void onNameInvalid();
}
