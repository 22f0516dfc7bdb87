/*
 * Persists one purchase flag in the private BillingPref preferences file; it reads back as false
 * until it is first set.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class BillingPreferences {

  SharedPreferences prefs;
  SharedPreferences.Editor editor;
  int mode = Activity.MODE_PRIVATE;
  Context context;

  public BillingPreferences(Context context) {
    this.context = context;
    prefs = this.context.getSharedPreferences("BillingPref", mode);
    editor = prefs.edit();
  }

  public void setPurchased(boolean purchased) {
    editor.putBoolean("purchased", purchased);
    // commit writes synchronously, so the flag is stored before this method returns. The editor
    // created in the constructor is reused for every write.
    editor.commit();
  }

  public boolean isPurchased() {
    return prefs.getBoolean("purchased", false);
  }
}
