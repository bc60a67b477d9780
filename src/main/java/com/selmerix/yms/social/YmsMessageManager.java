/*
 * Tracks file transfers in progress and handles incoming file messages. Each RequestThread is kept
 * in messages under the value of its getTotalSize(), with all access synchronized on the map, and
 * server packets find their task by comparing field 3001 with that key. sendRequest registers a
 * task before sending, onTransferProgress passes packets to it while it stays registered, and
 * onTransferFinished or removeMessage takes it out. Incoming file messages become private or group
 * records linked to a stored TransferFile, are acknowledged and, when a location is given,
 * downloaded.
 */
package com.selmerix.yms.social;

import android.content.Context;
import android.text.TextUtils;

import com.selmerix.yms.YmsClient;
import com.selmerix.yms.connection.OriginalImageDownloader;
import com.selmerix.yms.connection.FileTransferTask;
import com.selmerix.yms.connection.RequestThread;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.filter.OrPredicate;
import com.selmerix.yms.filter.ShortEqualsPredicate;
import com.selmerix.yms.model.TransferFile;
import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.packet.Packet;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.IntValue;

import java.util.TreeMap;

public final class YmsMessageManager extends ServiceBinding {
    /**
     * Registered RequestThreads by key; addMessage refuses duplicates.
     */
    TreeMap messages = new TreeMap();

    public YmsMessageManager(Context ctx) {
        super(ctx);
    }

    /**
     * Passes the packet to the task's onUploadResponse without unregistering it, so later packets
     * for the same id still reach it. Ids with no FileTransferTask, and any exception, are
     * ignored.
     */
    static void onTransferProgress(YmsMessageManager manager, Packet packet) {
        try {
            long id = packet.getIntField((short)3001);
            FileTransferTask task;
            synchronized(manager.messages) {
                RequestThread request = (RequestThread)manager.messages.get(id);
                if(request instanceof FileTransferTask) {
                    task = (FileTransferTask)request;
                } else {
                    task = null;
                }
            }
            if(task != null) {
                task.onUploadResponse(packet);
            }
        } catch(Exception e) {
            e.getMessage();
        }
    }

    /**
     * Unregisters the task, then passes the packet to onInitResponse outside the lock; later
     * packets with this id find nothing.
     */
    static void onTransferFinished(YmsMessageManager manager, Packet packet) {
        long id = packet.getIntField((short)3001);
        FileTransferTask task;
        synchronized(manager.messages) {
            RequestThread request = (RequestThread)manager.messages.remove(Long.valueOf(id));
            if(request != null && request instanceof FileTransferTask) {
                task = (FileTransferTask)request;
            } else {
                task = null;
            }
        }
        if(task != null) {
            task.onInitResponse(packet);
        }
    }

    /**
     * Group id 0 makes a private message and any other value a group message, both with box type
     * 8. The TransferFile is inserted first so its id can be set as the record's file reference.
     * It takes its size from field 4003, remote URL from 4009, thumbnail URL from 4013, type from
     * 4014 and name from the message body. The 4008 acknowledgement carrying the server message id
     * is sent only while connected.
     */
    static void onFileMessageReceived(YmsMessageManager manager, Packet packet) {
        int fileId = packet.getIntField((short)4003);
        int groupId = packet.getIntField((short)5001);
        String fileName = packet.getStringField((short)4009);
        String url = packet.getStringField((short)4013);
        int fileType = packet.getIntField((short)4014);
        ConversationManager conversations = YmsClient.getInstance().getSettingsStore();
        FileTransferItem item;
        if(groupId == 0) {
            item = conversations.createSmsFromPacket(packet, 8);
        } else {
            item = conversations.parseGroupMessage(packet, 8);
        }
        if(item != null) {
            String body = item.getBody();
            TransferFile info = new TransferFile();
            info.setSize((long)fileId);
            info.setRemoteUrl(fileName);
            info.setRemoteThumbnailUrl(url);
            info.setName(body);
            info.setFileType(fileType);
            info.insert(manager.context);
            item.setFileRefId(info.getId());
            item.setPreviewFlag(fileType);
            conversations.onRecordSaved(item);
            item.getSize();
            int serverId = item.getServerMsgId();
            PacketDecoder ack = new PacketDecoder((short)4008);
            ack.putField(new IntValue((short)100, 0));
            ack.putField(new IntValue((short)3001, serverId));
            ServerConnection serverconnection = manager.getConnection();
            if(serverconnection != null) {
                serverconnection.send(ack);
            }
            // the file is only downloaded when the server sent a location for it
            if(!TextUtils.isEmpty(url)) {
                new OriginalImageDownloader(manager.context, info, item, null).start();
            }
        }
    }

    public final RequestThread getMessage(long value) {
        synchronized(messages) {
            return (RequestThread)messages.get(value);
        }
    }

    @Override
    protected final void initialize() {
        OrPredicate orpredicate = new OrPredicate();
        orpredicate.add(new ShortEqualsPredicate((short)4002));
        orpredicate.add(new ShortEqualsPredicate((short)4010));
        orpredicate.add(new ShortEqualsPredicate((short)4007));
        filter = orpredicate;
    }

    /**
     * Removes the entry stored under this thread's own key, whether or not that entry is this
     * thread.
     */
    public final void removeMessage(RequestThread requestthread) {
        synchronized(messages) {
            messages.remove(Long.valueOf(requestthread.getTotalSize()));
        }
    }

    /**
     * Returns false without a connection, and then nothing is registered. If the key is already
     * registered, the new task is cancelled and false is returned. Otherwise the task is
     * registered and set to state 2 before the packet goes out, and it stays registered whatever
     * send returns.
     */
    public final boolean sendRequest(FileTransferTask filetransfertask) {
        boolean flag = false;
        ServerConnection serverconnection = getConnection();
        if(serverconnection == null) {
        	
        } else if(addMessage(filetransfertask)) {
            filetransfertask.cancel();
        } else {
            PacketDecoder packetdecoder = filetransfertask.buildPacket();
            filetransfertask.setState(2);
            flag = serverconnection.send(packetdecoder);
        }
        return flag;
    }

    @Override
    protected final void registerListeners() {
        listener = new ThreadEventListener(this);
    }
    
    /**
     * Returns true when the key is already taken, storing nothing, and false after storing the
     * thread.
     */
    public final boolean addMessage(RequestThread thread) {
        boolean flag = false;
        synchronized(messages) {
            if(messages.get(thread.getTotalSize()) != null) {
                flag = true;
            } else {
                messages.put(thread.getTotalSize(), thread);
            }
        }
        return flag;
    }

    /**
     * Sends packet 4009 with field 3005 set to the task's getProgress(); the task stays in
     * messages.
     */
    public final boolean sendCancel(FileTransferTask filetransfertask) {
        boolean flag = false;
        ServerConnection serverconnection = getConnection();
        if(serverconnection == null) {
        	
        } else {
            PacketDecoder packetdecoder = new PacketDecoder((short)4009);
            packetdecoder.putField(new IntValue((short)3005, filetransfertask.getProgress()));
            flag = serverconnection.send(packetdecoder);
        }
        return flag;
    }
}
