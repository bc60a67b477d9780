/*
 * Reacts to connectivity-change broadcasts by reading the NetworkInfo extra and passing its
 * network type and connected flag to YmsClient.onNetworkChanged for the owning client.
 */
package com.selmerix.yms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver
{
  private YmsClient service = null;

  ConnectivityReceiver(YmsClient paramYmsClient)
  {
    this.service = paramYmsClient;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
    {
      NetworkInfo localNetworkInfo = (NetworkInfo)paramIntent.getParcelableExtra("networkInfo");
      // Intents without the networkInfo extra are ignored, as are all other actions.
      if (localNetworkInfo != null)
      {
        String str = "Handle DATA_STATE_CHANGED event: " + localNetworkInfo.getType() + ", " + localNetworkInfo.getTypeName() + localNetworkInfo.getState() + " connected: " + localNetworkInfo.isConnected();
        YmsClient.onNetworkChanged(this.service, localNetworkInfo.getType(), localNetworkInfo.isConnected());
      }
    }
  }
}
