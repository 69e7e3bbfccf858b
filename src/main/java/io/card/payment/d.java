/*
 * Listens for device orientation changes and passes each reported orientation value straight to
 * the owning CardIOActivity through its access$1400 method.
 */
package io.card.payment;

import android.content.Context;
import android.view.OrientationEventListener;

final class d extends OrientationEventListener {
   private CardIOActivity a;

   d(CardIOActivity activity, Context context) {
      super(context, 2);
      this.a = activity;
   }

   @Override
   public final void onOrientationChanged(int orientation) {
      CardIOActivity.access$1400(this.a, orientation);
   }
}
