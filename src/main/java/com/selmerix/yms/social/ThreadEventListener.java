/*
 * Routes file-transfer packets to static YmsMessageManager handlers by command and ignores all
 * other commands.
 */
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

	/**
	 * Each packet goes to at most one handler, chosen by its command.
	 */
	@Override
	public final void onPacket(Packet arg0) {
		// 4002 answers an upload request, 4007 pushes an incoming file and 4010 ends an upload.
		switch (arg0.getCommand()) {
		case 4002:
			YmsMessageManager.onTransferProgress(owner, arg0);
			break;
		case 4007:
			YmsMessageManager.onFileMessageReceived(owner, arg0);
			break;
		case 4010:
			YmsMessageManager.onTransferFinished(owner, arg0);
			break;
		default:
			break;
		}
	}
}
