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
        FileTransferItem message = null;
        if (transfer != null) {
            message = client.getSettingsStore().createPublicFileMessage(mediaId,
                    transfer.getName(), transfer.getId(),
                    transfer.getFileType());
            YmsClient.getInstance().getContactStore().updateConversation(mediaId, message.getContent(),
                    message.getTime(), !message.isRead());
        }
        return message;
    }

    @Override
    public final PacketDecoder buildPacket() {
        PacketDecoder packet = new PacketDecoder((short) 4001);
        packet.markAsRequest();
        packet.addAttribute(new IntValue((short) 5001, mediaId));
        packet.addAttribute(new IntValue((short) 3001, (int) getSomeValue()));
        packet.addAttribute(new StringValue((short) 300, getFileName()));
        packet.addAttribute(new StringValue((short) 4002, getFileType()));
        packet.addAttribute(new IntValue((short) 4003, (int) execute()));
        return packet;
    }
}
