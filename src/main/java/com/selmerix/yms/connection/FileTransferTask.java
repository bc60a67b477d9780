/*
 * Uploads one file, picked by a Uri, on its own thread as a state machine driven by server
 * replies. run prepares the file, builds the transfer record through createTransfer and hands the
 * task to the group store. Reply handlers then call setState, which wakes run to act on retryCount
 * as a state: 3 opens a file-server connection and sends packet 4003, 4 sends the next chunk, 6
 * calls the group store's sendCancel, and 7 ends the loop and calls finish. heartbeatCount holds
 * the result code, 0 while nothing has failed, and lastActiveTime holds the byte position sent so
 * far.
 */
package com.selmerix.yms.connection;

import android.content.Context;
import android.net.Uri;

import com.selmerix.util.FileUtil;
import com.selmerix.util.AppUtils;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.filter.OrPredicate;
import com.selmerix.yms.filter.ShortEqualsPredicate;
import com.selmerix.yms.model.FileTransferItem;
import com.selmerix.yms.model.TransferFile;
import com.selmerix.yms.model.UriFileInfo;
import com.selmerix.yms.packet.Packet;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.BytesValue;
import com.selmerix.yms.packet.attr.IntValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileTransferTask extends RequestThread {
    private Context context = null;
    private Uri uri = null;
    private TransferFile transfer = null;
    private UriFileInfo fileInfo = null;
    /**
     * Guards the hand-off of retryCount and stateSet between the reply handlers' threads and the
     * run thread.
     */
    private Object lock = new Object();
    // Set by setState until the task thread takes the state; a reply may come before it waits.
    private boolean stateSet = false;
    private ServerConnection connection2 = null;
    private PacketListener listener2 = null;
    /**
     * Bytes still to skip before the next chunk read; onOffsetResponse sets it from the server's
     * position and sendChunk consumes it down to zero.
     */
    private long offset = 0L;

    public FileTransferTask(YmsClient ymsclient, Context context1, Uri uri1) {
        super(ymsclient, null, "upload file thread");
        context = context1;
        uri = uri1;
    }

    // Files of type 1 are first shrunk into a copy, which is then uploaded instead.
    private UriFileInfo prepareFile() {
        UriFileInfo urifileinfo;
        try {
            urifileinfo = new UriFileInfo(context, uri);
        } catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        try {
            if (urifileinfo.getType() != 1)
                return urifileinfo;
            // If compressToFile returns false, uri becomes null before the re-read below; if any
            // step here throws, the unshrunk info is returned.
            Uri source = uri;
            String s = urifileinfo.getName();
            FileUtil fileutil = new FileUtil(context, source);
            String s1 = AppUtils.getThumbDir(context) + s;
            uri = fileutil.compressToFile(1024, 1024, 819200, s1) ? Uri.fromFile(new File(s1)) : null;
        } catch (Exception exception) {
            exception.printStackTrace();
            return urifileinfo;
        }
        // The info is read again from the compressed copy, so the name, length and stream used
        // later all describe the copy.
        try {
            return new UriFileInfo(context, uri);
        } catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
            return null;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private boolean sendChunk() {
        boolean flag = false;
        try {
            InputStream inputstream = fileInfo.openStream();
            // skip may skip fewer bytes than asked, so the loop repeats until the whole offset is
            // consumed; offset ends at zero, so later chunks skip nothing.
            while (offset > 0L) {
                offset -= inputstream.skip(offset);
            }
            // Reads at most 10240 bytes; i, the count actually read, sets the payload length.
            byte abyte0[] = new byte[10240];
            int i = inputstream.read(abyte0);
            PacketDecoder packet = new PacketDecoder((short) 4005);
            packet.putField(new IntValue((short) 3005, connection.getServerMsgId()));
            // Field 4007 is this chunk's start, taken before lastActiveTime advances; e.g. at
            // position 20480 a full read sends 4007 = 20480 and leaves lastActiveTime at 30720.
            packet.putField(new IntValue((short) 4007, (int) lastActiveTime));
            packet.putField(new BytesValue((short) 4011, abyte0, i));
            lastActiveTime = i + lastActiveTime;
            flag = connection2.send(packet);
        } catch (IOException ioexception1) {
            // An I/O error leaves flag false, which run turns into result code 9 and state 7.
            ioexception1.getMessage();
        }
        return flag;
    }

    /**
     * Forces state 7, releases the stream and the file-server connection, and when a result code
     * is set, marks the record with box type 5 and saves the transfer before telling the listener.
     */
    private void finish() {
        retryCount = 7;
        if (fileInfo != null)
            fileInfo.closeStream();
        if (connection2 != null && listener2 != null) {
            connection2.removePacketListener(listener2);
            connection2.disconnect();
        }
        if (heartbeatCount != 0) {
            if (connection != null) {
                connection.setBoxType(5);
                connection.refresh();
            }
            if (transfer != null)
                transfer.update(context);
        }
        if (listener != null)
            listener.onFailure();
    }

    /**
     * run treats a null result as result code 2; otherwise the record becomes connection, whose
     * server message id and box type the reply handlers update.
     */
    protected abstract FileTransferItem createTransfer(TransferFile transferfile);

    public abstract PacketDecoder buildPacket();

    /**
     * The state and its flag are set under the lock before notify, so a reply that arrives before
     * run starts waiting is still seen; onOpen runs outside the lock on the caller's thread.
     */
    public final void setState(int i) {
        synchronized (lock) {
            retryCount = i;
            stateSet = true;
            lock.notify();
        }
        if (listener != null)
            listener.onOpen();
    }

    /**
     * With status 0, box type 4 is set; a nonzero field 4015 then records the whole file length as
     * the offset and goes to state 6, while a zero field goes to state 3 to start the file-server
     * transfer. A nonzero status sets box type 5 and result code 5 and also goes to state 6.
     */
    public final void onUploadResponse(Packet packet) {
        boolean flag = true;
        int state;
        int i = packet.getStatus();
        int transferId = packet.getIntField((short) 3005);
        if (packet.getShortField((short) 4015) == 0)
            flag = false;
        connection.setServerMsgId(transferId);
        connection.setBoxType(i == 0 ? 4 : 5);
        connection.refresh();
        if (i == 0) {
            if (flag) {
                transfer.setOffset(execute());
                state = 6;
            } else {
                state = 3;
            }
        } else {
            packet.getSessionId();
            heartbeatCount = 5;
            state = 6;
        }
        setState(state);
    }

    public final String getFileName() {
        return fileInfo.getName();
    }

    /**
     * Every call ends the task with state 7; with status 0 it first stores the id from field 3005,
     * box type 2 and the remote URLs from fields 4013 and 4009, otherwise it sets result code 5.
     */
    public final void onInitResponse(Packet packet) {
        int i = packet.getStatus();
        if (i == 0) {
            int transferId = packet.getIntField((short) 3005);
            String s = packet.getStringField((short) 4013);
            String s1 = packet.getStringField((short) 4009);
            connection.setServerMsgId(transferId);
            connection.setBoxType(i == 0 ? 2 : 5);
            connection.refresh();
            transfer.setRemoteThumbnailUrl(s);
            transfer.setRemoteUrl(s1);
            transfer.update(context);
        } else {
            packet.getSessionId();
            heartbeatCount = 5;
        }
        setState(7);
    }

    /**
     * Returns the file's getMd5 value, which subclasses put in field 4002.
     */
    public final String getFileType() {
        return fileInfo.getMd5();
    }

    /**
     * The server's field 4007 becomes both the sent position and the bytes to skip, so sending
     * resumes where the server stands; e.g. 20480 makes the next chunk start at byte 20480.
     */
    public final void onOffsetResponse(Packet packet) {
        int i;
        if (packet.getStatus() == 0) {
            lastActiveTime = packet.getIntField((short) 4007);
            offset = lastActiveTime;
            i = 4;
        } else {
            packet.getSessionId();
            heartbeatCount = 6;
            i = 7;
        }
        setState(i);
    }

    /**
     * Returns the file length, or 0 before prepareFile has produced info; onChunkResponse compares
     * the sent position against it.
     */
    @Override
    public final long execute() {
        long l = 0L;
        if (fileInfo != null)
            l = fileInfo.getLength();
        return l;
    }

    /**
     * With status 0, progress is saved and onOpen fires. Field 4008 then decides the next step: 1
     * goes to state 6; 0 sends another chunk while lastActiveTime is below the file length and
     * otherwise ends with code 11; any other value ends. A failed status ends with code 9.
     */
    public final void onChunkResponse(Packet packet) {
        int state;
        if (packet.getStatus() == 0) {
            transfer.setOffset(lastActiveTime);
            transfer.update(context);
            if (listener != null)
                listener.onOpen();
            int i = packet.getIntField((short) 4008);
            if (i == 1) {
                state = 6;
            } else if (i == 0) {
                if (lastActiveTime < execute()) {
                    state = 4;
                } else {
                    packet.getSessionId();
                    heartbeatCount = 11;
                    state = 7;
                }
            } else {
                state = 7;
            }
        } else {
            packet.getSessionId();
            heartbeatCount = 9;
            state = 7;
        }
        setState(state);
    }

    /**
     * Only records result code 3; it does not wake or stop the run loop, which ends at its next
     * state 7.
     */
    public final void cancel() {
        heartbeatCount = 3;
    }

    public final int getProgress() {
        return connection.getServerMsgId();
    }

    @Override
    public void run() {
        // Preparation, including any compression, runs on this task thread rather than on the
        // caller's.
        fileInfo = prepareFile();
        if (fileInfo == null) {
            heartbeatCount = 1;
            finish();
        } else {
            // An exception here leaves connection unassigned by this block, and the null check
            // below then reports code 2.
            try {
                transfer = new TransferFile(context, fileInfo);
                transfer.makeThumbnail(context);
                connection = createTransfer(transfer);
            } catch (Exception exception) {
                exception.getMessage();
            }
            if (connection == null) {
                heartbeatCount = 2;
                finish();
            } else if (!client.getGroupStore().sendRequest(this)) {
                // A nonzero code that is already set is kept; only a zero code becomes 4.
                if (heartbeatCount == 0)
                    heartbeatCount = 4;
                finish();
            } else {
                do {
                    synchronized (lock) {
                        try {
                            // Waits at most 15 s. On timeout stateSet stays false and retryCount
                            // is unchanged, so the switch repeats the current state's step; e.g.
                            // in state 4 it sends another chunk.
                            if (!stateSet)
                                lock.wait(15000L);
                            stateSet = false;
                        } catch (InterruptedException interruptedexception) {
                            interruptedexception.getMessage();
                            heartbeatCount = 8;
                            retryCount = 7;
                        }
                    }
                    // In a do-while, continue jumps to the condition, so every branch re-checks
                    // for state 7, which each failure below sets.
                    switch (retryCount) {
                        default:
                            continue;
                        // Any earlier file-server listener and connection are dropped before a
                        // fresh one opens, so only one ReplyRouter is registered at a time.
                        case 3:
                            if (connection2 != null && listener2 != null) {
                                connection2.removePacketListener(listener2);
                                connection2.disconnect();
                                listener2 = null;
                            }
                            connection2 = YmsClient.getServerAddress("fileserver");
                            boolean flag;
                            if (connection2 == null || !connection2.ensureConnected())
                                flag = false;
                            else {
                                // Only packets of types 4004 and 4006 reach the ReplyRouter;
                                // request 4003 carries the record's server message id in field
                                // 3005.
                                OrPredicate orpredicate = new OrPredicate();
                                orpredicate
                                        .add(new ShortEqualsPredicate((short) 4004));
                                orpredicate
                                        .add(new ShortEqualsPredicate((short) 4006));
                                listener2 = new ReplyRouter(this);
                                connection2.addPacketListener(listener2, orpredicate);
                                PacketDecoder packet = new PacketDecoder(
                                        (short) 4003);
                                packet.putField(new IntValue(
                                        (short) 3005,
                                        connection
                                                .getServerMsgId()));
                                flag = connection2
                                        .send(packet);
                            }
                            if (!flag) {
                                heartbeatCount = 7;
                                retryCount = 7;
                            }
                            continue;
                        case 4:
                            if (!sendChunk()) {
                                heartbeatCount = 9;
                                retryCount = 7;
                            }
                            continue;
                        case 6:
                            if (!client.getGroupStore().sendCancel(this)) {
                                heartbeatCount = 10;
                                retryCount = 7;
                            }
                            continue;
                    }
                } while (retryCount != 7);
                finish();
            }
        }
    }
}
