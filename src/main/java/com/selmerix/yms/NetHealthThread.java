/*
 * Runs a background thread that holds a partial wake lock and prepares its own Looper. It stores
 * that looper and a new HeartbeatMonitor on the client's heartbeatThread and installs a
 * HealthCheckHandler as the client's handler, then loops. scheduleCheck and startCheck forward to
 * the monitor and do nothing until it exists. shutdown releases the wake lock, stops the monitor
 * and quits the looper, which ends run.
 */
package com.selmerix.yms;

import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import com.selmerix.yms.connection.HeartbeatMonitor;

final class NetHealthThread extends Thread
{
  final YmsClient service;
  private HeartbeatMonitor connection = null;
  private Looper looper = null;
  private PowerManager.WakeLock wakeLock = null;

  public NetHealthThread(YmsClient paramYmsClient)
  {
    super("NetHealth Check Thread");
    this.service = paramYmsClient;
  }

  public final void shutdown()
  {
    if (this.wakeLock != null)
    {
      this.wakeLock.release();
      this.wakeLock = null;
    }
    if (this.connection != null)
      this.connection.stop();
    if (this.looper != null)
      this.looper.quit();
  }

  public final void scheduleCheck(int paramInt)
  {
    if (this.connection != null)
      this.connection.setHeartbeatInterval(paramInt);
  }

  public final void startCheck()
  {
    if (this.connection != null)
      this.connection.start();
  }

  @Override
  public final void run()
  {
    // A partial wake lock keeps the CPU running while the screen is off; it is released only in
    // shutdown.
    this.wakeLock = ((PowerManager)this.service.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetHealth Check Wavelock");
    this.wakeLock.acquire();
    Looper.prepare();
    this.service.heartbeatThread.looper = Looper.myLooper();
    this.service.heartbeatThread.connection = new HeartbeatMonitor(this.service, this.looper);
    // Created after Looper.prepare, so the handler is bound to this thread's looper and its
    // messages run here.
    this.service.handler = new HealthCheckHandler(this);
    // Blocks here processing messages until shutdown quits the looper.
    Looper.loop();
  }
}
