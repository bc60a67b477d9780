/*
 * Reacts only to message 10088, and only while the client needs auto-login. It then doubles the
 * client's timeout, fetches the appserver connection, logs out and starts auto-login again, in
 * that order.
 */
package com.selmerix.yms;

import android.os.Handler;
import android.os.Message;

final class HealthCheckHandler extends Handler
{
  private NetHealthThread thread = null;

  HealthCheckHandler(NetHealthThread paramNetHealthThread)
  {
    this.thread = paramNetHealthThread;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      return;
    case 10088:
    }
    String str = "handle message MSG_CHECK_CONNECTION " + this.thread.service.timeoutMillis;
    if (this.thread.service.needAutoLogin)
    {
      // Grows on each such check, e.g. 30000 ms becomes 60000; LoginStateListener resets it to the
      // default on the next login reply.
      this.thread.service.timeoutMillis *= 2L;
      this.thread.service.getConnection("appserver");
      this.thread.service.autoLogout();
      this.thread.service.startAutoLogin();
    }
  }
}
