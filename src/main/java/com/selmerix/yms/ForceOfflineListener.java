/*
 * Watches incoming packets and, for command 1011 only, stops automatic login on the owning client
 * through YmsClient.stopAutoLogin; every other packet is ignored.
 */
package com.selmerix.yms;

import com.selmerix.yms.connection.PacketListener;
import com.selmerix.yms.packet.Packet;

final class ForceOfflineListener
  implements PacketListener
{
  private YmsClient service = null;

  ForceOfflineListener(YmsClient paramYmsClient)
  {
    this.service = paramYmsClient;
  }

  @Override
  public final void onPacket(Packet paramPacket)
  {
    if (paramPacket.getCommand() == 1011)
    {
      String str = "FORCE_OFFLINE: " + paramPacket.getSessionId();
      YmsClient.stopAutoLogin(this.service);
    }
  }
}
