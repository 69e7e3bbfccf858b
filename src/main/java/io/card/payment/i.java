/*
 * Dialog click listener that ignores which button was pressed and always calls
 * CardIOActivity.access$2100 on its activity.
 */
package io.card.payment;

import android.content.DialogInterface;

final class i implements DialogInterface.OnClickListener {
   private CardIOActivity a;

   i(CardIOActivity activity) {
      this.a = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      CardIOActivity.access$2100(this.a);
   }
}
