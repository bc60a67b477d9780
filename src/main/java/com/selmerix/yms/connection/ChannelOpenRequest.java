/*
 * Builds the request and reply match that a BaseSession uses to open one channel, identified by
 * the string given at construction. buildRequest makes a type 3007 packet carrying that id, and
 * buildFilter accepts only replies that match 3007 and also contain the id, so a reply naming a
 * different channel is not taken.
 */
package com.selmerix.yms.connection;

import android.content.Context;

import com.selmerix.yms.YmsClient;
import com.selmerix.yms.filter.AndPredicate;
import com.selmerix.yms.filter.Predicate;
import com.selmerix.yms.filter.ShortEqualsPredicate;
import com.selmerix.yms.filter.TextContainsPredicate;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.ShortValue;
import com.selmerix.yms.packet.attr.StringValue;

public final class ChannelOpenRequest extends BaseSession {
    private String channelId;

    public ChannelOpenRequest(Context context, StatusListener statuslistener,
                              YmsClient ymsclient, String s) {
        super(context, statuslistener, ymsclient);
        channelId = null;
        channelId = s;
    }

    @Override
    protected final PacketDecoder buildRequest(short word0) {
        PacketDecoder packet = new PacketDecoder((short) 3007);
        packet.addTimestamp();
        packet.putField(new StringValue((short) 201, channelId));
        // Field 3007 carries the caller's word0 as it stands, next to the channel id in field 201.
        packet.putField(new ShortValue((short) 3007, word0));
        return packet;
    }

    @Override
    protected final Predicate buildFilter() {
        AndPredicate andpredicate = new AndPredicate();
        andpredicate.add(new ShortEqualsPredicate((short) 3007));
        andpredicate.add(new TextContainsPredicate(channelId));
        return andpredicate;
    }
}
