package com.google.b;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

public class b_2 extends Exception {
   /**
    * Leaves the detail message unset; the public constructors never allow that.
    */
   @Deprecated
   protected b_2() {
   }

   public b_2(@NonNull String detailMessage) {
      // An empty detail message is rejected here before Exception ever stores it.
      super(Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty"));
   }

   public b_2(@NonNull String detailMessage, Throwable throwable) {
      super(Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty"), throwable);
   }
}
