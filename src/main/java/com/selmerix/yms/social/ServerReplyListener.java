/*
 * Dispatches server pushes to static ConversationManager handlers by command; the two send-result
 * handlers also receive the status code so they see failures, and unknown commands are dropped.
 */
package com.selmerix.yms.social;

import com.selmerix.yms.connection.PacketListener;
import com.selmerix.yms.packet.Packet;

/**
 * 推送消息解析
 */
final class ServerReplyListener implements PacketListener {
    private ConversationManager owner;
    
    ServerReplyListener(ConversationManager mgr) {
    	owner = mgr;
    }

	@Override
	public final void onPacket(Packet arg0) {
		// A non-zero status does not stop dispatch; the packet still goes to its handler.
		int sc = arg0.getStatus();
		short op = arg0.getCommand();
		if (sc != 0) {
			String diag = "command " + op + " failed. code = " + sc
					+ ", desc = " + arg0.getSessionId();
		}
		// 3001 is an incoming private message, 3002 its send result, 5015 an incoming group message
		// and 5016 its send result.
		switch (op) {
		case 3001:
			ConversationManager.onPrivateMessageReceived(owner, arg0);
			break;
		case 3002:
			ConversationManager.onPrivateMessageAck(owner, sc, arg0);
			break;
		case 5015:
			ConversationManager.onGroupMessageReceived(owner, arg0);
			break;
		case 5016:
			ConversationManager.onGroupMessageAck(owner, sc, arg0);
			break;
		default:
			break;
		}
	}
}
