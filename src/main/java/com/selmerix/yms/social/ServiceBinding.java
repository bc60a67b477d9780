/*
 * Base for classes that attach one packet listener and filter to a named server connection through
 * YmsClient. The constructor calls initialize and then registerListeners, and connect registers
 * listener with filter only when the looked-up connection differs from the one already used, then
 * always calls onConnected.
 */
package com.selmerix.yms.social;

import android.content.Context;

import com.selmerix.util.Iks;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.connection.PacketListener;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.filter.Predicate;
import com.selmerix.yms.packet.Packet;
import com.selmerix.yms.packet.attr.TreeValue;

public abstract class ServiceBinding {
	protected Context context = null;
	private ServerConnection currentConnection = null;
	private String serverName = "";
	protected Predicate filter = null;
	protected PacketListener listener = null;

	/**
	 * These hooks run before a subclass's own field initializers and constructor body, so they
	 * cannot rely on values set there.
	 */
	public ServiceBinding(Context ctx) {
		context = ctx;
		initialize();
		registerListeners();
	}

	protected static Iks readIksField(Packet packet, short field) {
		TreeValue value = (TreeValue) packet
				.getField(field);
		return value != null ? value.getTree()
				: null;
	}

	protected abstract void initialize();

	public final void connect(String site) {
		ServerConnection connection = YmsClient
				.getInstance().getConnection(site);
		serverName = site;
		if (connection != currentConnection) {
			currentConnection = connection;
			currentConnection.addPacketListener(listener, filter);
		}
		onConnected();
	}
	
	protected void onConnected() {
		
	}
	
	protected abstract void registerListeners();
	
	protected final ServerConnection getConnection() {
		return YmsClient.getInstance().getConnection(serverName);
	}
}
