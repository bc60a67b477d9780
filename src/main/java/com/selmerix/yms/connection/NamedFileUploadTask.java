/*
 * Uploads a file to a peer identified by a string channel id. The local record is built from that
 * peer's ContactInfo through the settings store, and the type 4001 request carries the id in field
 * 201 where IndexedFileUploadTask uses an int in 5001. The contact store is not updated here.
 */
package com.selmerix.yms.connection;

import android.content.Context;
import android.net.Uri;

import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.model.PrivateMessage;
import com.selmerix.yms.model.TransferFile;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.StringValue;

public final class NamedFileUploadTask extends FileTransferTask {
    private String channelId;

    public NamedFileUploadTask(YmsClient client, Context context, String channelId, Uri uri) {
        super(client, context, uri);
        this.channelId = channelId;
    }

    @Override
    protected final FileTransferItem createTransfer(TransferFile transfer) {
        // A null transfer returns null, which run turns into result code 2.
        PrivateMessage message = null;
        if (transfer != null) {
            ContactInfo contact = client.getContactInfo(channelId);
            message = client.getSettingsStore().createSmsFromContact(contact, transfer.getName(),
                    transfer.getId(), transfer.getFileType());
        }
        return message;
    }

    @Override
    public final PacketDecoder buildPacket() {
        PacketDecoder packet = new PacketDecoder((short) 4001);
        packet.addTimestamp();
        packet.putField(new StringValue((short) 201, channelId));
        packet.putField(new IntValue((short) 3001, (int) getTotalSize()));
        packet.putField(new StringValue((short) 300, getFileName()));
        packet.putField(new StringValue((short) 4002, getFileType()));
        packet.putField(new IntValue((short) 4003, (int) execute()));
        return packet;
    }
}
