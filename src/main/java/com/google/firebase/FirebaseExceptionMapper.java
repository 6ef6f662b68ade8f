/*
 * Maps a Status to an exception by its status code, with the status's zzg() text as the message.
 * Both constructors check that text, so an empty one makes getException throw instead of
 * returning.
 */
package com.google.firebase;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

@KeepForSdk
public class FirebaseExceptionMapper implements StatusExceptionMapper {
   @Override
   public Exception getException(Status status) {
      // Only an internal error (status code 8) maps to FirebaseException; every other code maps to FirebaseApiNotAvailableException.
      return status.getStatusCode() == CommonStatusCodes.INTERNAL_ERROR ? new FirebaseException(status.zzg()) : new FirebaseApiNotAvailableException(status.zzg());
   }
}
