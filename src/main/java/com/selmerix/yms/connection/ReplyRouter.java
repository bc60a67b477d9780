/*
 * Forwards chunk-transfer replies to one FileTransferTask: command 4004 goes to onOffsetResponse,
 * 4006 to onChunkResponse, and others are ignored.
 */
package com.selmerix.yms.connection;

import com.selmerix.yms.packet.Packet;

/**
 * 路由服务器传来的分块回复
 */
final class ReplyRouter implements PacketListener {
	private FileTransferTask handler;

	ReplyRouter(FileTransferTask tr) {
		handler = tr;
	}

	@Override
	public final void onPacket(Packet pkt) {
		switch (pkt.getCommand()) {
		case 4004:
			handler.onOffsetResponse(pkt);
			break;
		case 4006:
			handler.onChunkResponse(pkt);
			break;
		default:
			break;
		}
	}
}
