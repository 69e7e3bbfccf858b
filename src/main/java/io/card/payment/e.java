/*
 * Runnable that hands off to DataEntryActivity: it changes two window flags, refreshes the shared
 * static CardIOActivity.a from the activity's f, attaches any result held in i, and starts the
 * entry screen for a result.
 */
package io.card.payment;

import android.content.Intent;

final class e implements Runnable {
   private CardIOActivity a;

   e(CardIOActivity activity) {
      this.a = activity;
   }

   @Override
   public final void run() {
      this.a.getWindow().clearFlags(1024);
      this.a.getWindow().addFlags(512);
      Intent intent = new Intent(this.a, DataEntryActivity.class);
      if(this.a.f != null) {
         this.a.f.b();
         // The old shared value is recycled before it is replaced, and the isRecycled check keeps
         // it from being recycled twice.
         if(CardIOActivity.a != null && !CardIOActivity.a.isRecycled()) {
            CardIOActivity.a.recycle();
         }

         CardIOActivity.a = this.a.f.a();
      }

      if(this.a.i != null) {
         intent.putExtra("io.card.payment.scanResult", this.a.i);
         CardIOActivity.access$1600(this.a);
      }

      // Copied after the scan result, so the caller's extras travel on to DataEntryActivity, and a
      // caller extra with the same key would overwrite the result.
      intent.putExtras(this.a.getIntent());
      intent.addFlags(1082195968);
      this.a.startActivityForResult(intent, CardIOActivity.access$1700());
   }
}
