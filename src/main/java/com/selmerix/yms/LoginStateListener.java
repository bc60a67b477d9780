/*
 * Serves as a one-shot listener for the login reply. On the first packet it resets the client's
 * timeout to YmsClient.defaultTimeout and unregisters itself from the connection. It reports
 * success only when the packet status is 0.
 */
package com.selmerix.yms;

import com.selmerix.yms.connection.PacketListener;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.packet.Packet;

final class LoginStateListener
  implements PacketListener
{
  private YmsClient service = null;
  private ServerConnection listener = null;

  LoginStateListener(YmsClient paramYmsClient, ServerConnection paramServerConnection)
  {
    this.service = paramYmsClient;
    this.listener = paramServerConnection;
  }

  @Override
  public final void onPacket(Packet paramPacket)
  {
    this.service.timeoutMillis = YmsClient.defaultTimeout;
    // Removing itself here means later packets on this connection never reach this listener.
    this.listener.removePacketListener(this);
    if (paramPacket.getStatus() == 0)
      YmsClient.onLoginSuccess(this.service);
  }
}
