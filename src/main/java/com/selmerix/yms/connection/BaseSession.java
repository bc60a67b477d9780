/*
 * Keeps a subclass-defined subscription alive on the "appserver" connection: subclasses supply the
 * request packet and the filter, and this class registers itself as listener and turns each
 * reply's status field into a message for a handler on the main looper. disconnect acts only after
 * connect; it cancels pending messages 1404 and 1405, sends op 0 if a request is out, and
 * unregisters.
 */
package com.selmerix.yms.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selmerix.yms.YmsClient;
import com.selmerix.yms.filter.Predicate;
import com.selmerix.yms.packet.Packet;
import com.selmerix.yms.packet.PacketDecoder;

public abstract class BaseSession implements PacketListener {
	Handler handler;
	// 是否连接中
	private boolean connected = false;
	// 是否在接收推送
	boolean receiving = false;
	// 是否已发出查询
	private boolean requested = false;
	private YmsClient manager;
	private Predicate filter;

	public BaseSession(Context contxt, StatusListener callback, YmsClient m) {
		manager = m;
		handler = new ControlMessageHandler(this, contxt.getMainLooper(),
				callback);
	}

	final void sendRequest(short subid) {
		receiving = true;
		ServerConnection con = manager.getConnection("appserver");
		if (con != null) {
			PacketDecoder pkt = buildRequest(subid);
			con.send(pkt);
		}
	}

	protected abstract PacketDecoder buildRequest(short subid);

	protected abstract Predicate buildFilter();

	public final void connect() {
		if (filter == null) {
			filter = buildFilter();
		}
		connected = true;
		ServerConnection con = manager.getConnection("appserver");
		if (con != null) {
			con.addPacketListener(this, filter);
			if (!receiving) {
				handler.removeMessages(1404);
				handler.sendEmptyMessageDelayed(1404,
						1000 * 3);
			}
		}
	}

	public final void disconnect() {
		if (connected) {
			connected = false;
			handler.removeMessages(1404);
			handler.removeMessages(1405);
			ServerConnection con = manager.getConnection("appserver");
			if (con != null) {
				if (receiving) {
					sendRequest((short) 0);
					receiving = false;
				}
				con.removePacketListener(this);
			}
		}
	}

	@Override
	public final void onPacket(Packet arg0) {
		String sid = arg0.getStringField((short) 200);
		short sc = arg0.getShortField((short) 3007);
		// Status 0 clears requested and posts 1401, status 1 posts 1402 and sends op 1 only until
		// a status 0 resets it, status 2 posts 1403, and anything else posts 1401. Example:
		// statuses 1, 1, 0, 1 send op 1 twice.
		int wh = 1401;
		switch (sc) {
		case 0:
            requested = false;
            wh = 1401;
			break;
		case 1:
            wh = 1402;
            if (!requested) {
            	requested = true;
            	sendRequest((short) 1);
            }
			break;
		case 2:
            wh = 1403;
			break;
		default:
           wh = 1401;
           break;
		}
		
		// Nothing is posted after disconnect, and an older queued message with the same code is
		// dropped, so only the latest sid is delivered.
		if (connected) {
			handler.removeMessages(wh);
			Message msg = handler.obtainMessage(wh, sid);
			handler.sendMessage(msg);
		}
	}

	public final void scheduleRequest() {
		// While message 1405 is pending, calls send nothing, so op 2 goes out at most once per
		// three seconds.
		if (!handler.hasMessages(1405)) {
			sendRequest((short) 2);
			handler.sendEmptyMessageDelayed(1405,
					1000 * 3);
		}
	}

	public final void reconnectIfNeeded() {
		if (connected && !receiving) {
			connect();
		}
	}
}
