package com.google.b;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

@KeepForSdk
public class c_2 implements StatusExceptionMapper {
   @Override
   public Exception getException(Status status) {
      // Only status code 8 maps to b_2; every other code maps to a_2.
      return status.getStatusCode() == 8 ? new b_2(status.zzg()) : new a_2(status.zzg());
   }
}
