package com.selmerix.yms.social;

import com.selmerix.yms.connection.PacketListener;
import com.selmerix.yms.packet.Packet;

/**
 * 监听主题消息推送
 */
final class ThreadEventListener implements PacketListener {
    private YmsMessageManager owner;
    
    ThreadEventListener(YmsMessageManager mgr) {
    	owner = mgr;
    }

	@Override
	public final void onPacket(Packet arg0) {
		// 4002 is an incoming message, 4007 a mark-read reply and 4010 a typing reply.
		switch (arg0.getCommand()) {
		case 4002:
			owner.onReceiveMessage(arg0);
			break;
		case 4007:
			owner.onMarkReadReply(arg0);
			break;
		case 4010:
			owner.onTypingReply(arg0);
			break;
		default:
			break;
		}
	}
}
