/*
 * The exception FirebaseExceptionMapper returns for every status except an internal error,
 * carrying that status's message.
 */
package com.google.firebase;

import androidx.annotation.NonNull;

/**
 * Adds no state of its own; the message is checked non-empty by FirebaseException.
 */
public class FirebaseApiNotAvailableException extends FirebaseException {
   public FirebaseApiNotAvailableException(@NonNull String message) {
      super(message);
   }
}
