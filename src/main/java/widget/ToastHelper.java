/*
 * Shows messages through one Toast kept per helper, so a new message replaces the text of the
 * current toast instead of queueing another; nothing is shown once the activity is finishing.
 */
package widget;

import android.app.Activity;
import android.widget.Toast;

public class ToastHelper {
   public Toast toast;
   public Activity activity;

   public ToastHelper(Activity activity) {
      this.activity = activity;
   }

   /**
    * Does nothing before the first toast exists. After a cancel the same toast object is kept and
    * reused by the next show, and any exception from cancel is printed, not thrown.
    */
   public void cancelToast() {
      try {
         if(this.toast == null) {
            return;
         }

         this.toast.cancel();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void showToast(String string) {
      this.showToastWithDuration(string, false);
   }

   public void showToastWithDuration(String string, boolean longDuration) {
      // A finishing activity gets no toast, not even a text update to an existing one.
      if(this.activity.isFinishing()) {
         return;
      }

      if(this.toast == null) {
         // The duration is fixed when the toast is first made, and later calls only change the
         // text.
         this.toast = Toast.makeText(this.activity, string, longDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
      } else {
         this.toast.setText(string);
      }

      this.toast.show();
   }
}
