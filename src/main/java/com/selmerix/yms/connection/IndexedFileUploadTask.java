/*
 * Uploads a file into a group record identified by an int id. createTransfer stores the local
 * record through the settings store and updates the contact store's group entry with the record's
 * date, body and unread flag. buildPacket describes the file in a type 4001 request whose field
 * 5001 carries the id.
 */
package com.selmerix.yms.connection;

import android.content.Context;
import android.net.Uri;

import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.model.TransferFile;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.IntValue;
import com.selmerix.yms.packet.attr.StringValue;

public final class IndexedFileUploadTask extends FileTransferTask {
    private int mediaId;

    public IndexedFileUploadTask(YmsClient ymsclient, Context context,
                                 int i, Uri uri) {
        super(ymsclient, context, uri);
        mediaId = 0;
        mediaId = i;
    }

    @Override
    protected final FileTransferItem createTransfer(TransferFile transfer) {
        // A null transfer returns null, which FileTransferTask.run reports as result code 2.
        FileTransferItem message = null;
        if (transfer != null) {
            message = client.getSettingsStore().createGroupRecord(mediaId,
                    transfer.getName(), transfer.getId(),
                    transfer.getFileType());
            YmsClient.getInstance().getContactStore().updateGroupInfo(mediaId, message.getDate(),
                    message.getBody(), !message.isRead());
        }
        return message;
    }

    @Override
    public final PacketDecoder buildPacket() {
        PacketDecoder packet = new PacketDecoder((short) 4001);
        packet.addTimestamp();
        packet.putField(new IntValue((short) 5001, mediaId));
        packet.putField(new IntValue((short) 3001, (int) getTotalSize()));
        packet.putField(new StringValue((short) 300, getFileName()));
        // Field 4002 carries getFileType, which is the file's getMd5 value, and 4003 carries the
        // file length from execute.
        packet.putField(new StringValue((short) 4002, getFileType()));
        packet.putField(new IntValue((short) 4003, (int) execute()));
        return packet;
    }
}
