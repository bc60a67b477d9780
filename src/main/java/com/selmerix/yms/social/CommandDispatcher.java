/*
 * Receives server packets and passes each one whose status is zero to the SocialManager handler
 * picked by its command code. A packet with any other status reaches no handler.
 */
package com.selmerix.yms.social;

import com.selmerix.yms.connection.PacketListener;
import com.selmerix.yms.packet.Packet;

final class CommandDispatcher implements PacketListener {
	/**
	 * The SocialManager given at construction; every handled packet is passed to it.
	 */
	private SocialManager manager;

	CommandDispatcher(SocialManager socialmanager) {
		manager = socialmanager;
	}

	@Override
	public final void onPacket(Packet packet) {
		int i = packet.getStatus();
		int j = packet.getCommand();
		if (i != 0) {
			(new StringBuilder("command ")).append(j).append(" failed. code = ")
					.append(i).append(", desc = ").append(packet.getSessionId())
					.toString();
		} else {
			// Command codes not listed here are ignored; 2018 and 2014 both go to
			// handleFriendList, passing true and false respectively.
			switch (j) {
			case 1006:
				manager.handleFriendState(packet);
				break;

			case 5006:
				manager.handleGroupDeleted(packet);
				break;

			case 5007:
				manager.handleGroupMembers(packet);
				break;

			case 5050:
				manager.handleGroupInfo(packet);
				break;

			case 5012:
				manager.handleMemberChange(packet);
				break;

			case 2005:
				manager.handleOnlineStatus(packet);
				break;

			case 2018:
				manager.handleFriendList(packet, true);
				break;

			case 2014:
				manager.handleFriendList(packet, false);
				break;
			}
		}
	}
}
