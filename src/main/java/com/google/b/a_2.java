package com.google.b;

import androidx.annotation.NonNull;

/**
 * Adds no state of its own; the message is checked non-empty by b_2.
 */
public class a_2 extends b_2 {
   public a_2(@NonNull String message) {
      super(message);
   }
}
