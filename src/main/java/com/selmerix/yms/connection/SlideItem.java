/*
 * Subscribes to slideshow pushes for one channel by giving BaseSession a command-3007 request and
 * a matching filter.
 */
package com.selmerix.yms.connection;

import android.content.Context;

import com.selmerix.yms.YmsClient;
import com.selmerix.yms.filter.AndPredicate;
import com.selmerix.yms.filter.IntEqualsPredicate;
import com.selmerix.yms.filter.Predicate;
import com.selmerix.yms.filter.ShortEqualsPredicate;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.ShortValue;

/**
 * 图片轮播
 */
public final class SlideItem extends BaseSession {
	private int channelId = 0;
	
	public SlideItem(Context host, StatusListener callback, YmsClient m, int cid) {
		super(host, callback,m);
		channelId = cid;
	}
	
	@Override
	protected final PacketDecoder buildRequest(short op) {
		final PacketDecoder s = new PacketDecoder((short) 3007);
		s.addTimestamp();
		s.putField(new IntValue((short) 5001, channelId));
		s.putField(new ShortValue((short) 3007, op));
		return s;
	}

	@Override
	protected final Predicate buildFilter() {
		// Both conditions must hold, so only packets for this channel reach onPacket.
		final AndPredicate ap = new AndPredicate();
		ap.add(new ShortEqualsPredicate((short) 3007));
		ap.add(new IntEqualsPredicate(channelId));
		return ap;
	}
	
	public final int getChannelId() {
		return channelId;
	}
}
