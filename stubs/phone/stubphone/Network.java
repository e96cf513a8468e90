/*
 * Stand-in for the phone's network state: Robolectric's networks carry no type names, which a
 * phone gives them. The test run installs this before each test.
 */
package stubphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.util.ReflectionHelpers;

public class Network {

  /** Names each network as a phone does: "WIFI" or "MOBILE". */
  public static void nameNetworks(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    for (NetworkInfo info : manager.getAllNetworkInfo()) {
      ReflectionHelpers.setField(info, "mTypeName",
          info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    }
  }
}
