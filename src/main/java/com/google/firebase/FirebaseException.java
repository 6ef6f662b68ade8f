/*
 * A checked Exception whose public constructors each require a non-empty message, the second also
 * passing on a cause; FirebaseApiNotAvailableException builds on the one-argument form.
 */
package com.google.firebase;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

public class FirebaseException extends Exception {
   /**
    * Leaves the detail message unset; the public constructors never allow that.
    */
   @Deprecated
   protected FirebaseException() {
   }

   public FirebaseException(@NonNull String detailMessage) {
      // An empty detail message is rejected here before Exception ever stores it.
      super(Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty"));
   }

   /**
    * The cause is handed to Exception, so getCause and stack traces show it.
    */
   public FirebaseException(@NonNull String detailMessage, Throwable throwable) {
      super(Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty"), throwable);
   }
}
