package com.selmerix.yms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class YmsService
{
  private YmsService()
  {
  }

  public static class FriendListUpdateReceiver extends BroadcastReceiver
  {
    private YmsClient service = null;

    public FriendListUpdateReceiver(YmsClient paramYmsClient)
    {
      this.service = paramYmsClient;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      // The receiver unregisters itself on the first update, so it handles only one broadcast per
      // registration.
      if (paramIntent.getAction().equals("com.selmerix.friendlist.update"))
      {
        try
        {
          this.service.context.unregisterReceiver(this);
        }
        catch (Exception localException)
        {
          // A failed unregister is ignored so the follow-up call still runs.
          localException.getMessage();
        }
        YmsClient.resendPendingPackets(this.service);
      }
    }
  }
}
