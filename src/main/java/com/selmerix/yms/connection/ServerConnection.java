/*
 * ServerConnection wraps one named server address and, once connected, a socket plus a
 * PacketWriter for queued sends and a PacketReader for incoming packets, each with its own
 * PacketDispatcher. Constructors never connect: ensureConnected connects on first use, and
 * checkConnection closes a socket that is closed or half shut and connects again. disconnect
 * removes the connection from YmsClient's map by name, shuts the socket down, stops both threads,
 * waits 150 ms and closes the socket. The class also hosts createMediaModel, which turns a SMIL
 * media element and an MMS PDU body into an MmsPartBase with begin time, duration and layout.
 */
package com.selmerix.yms.connection;

import android.content.Context;

import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.selmerix.mms.AppInitializer;
import com.selmerix.common.exception.DataException;
import com.selmerix.mms.model.DrmContent;
import com.selmerix.mms.model.MmsAudioPart;
import com.selmerix.mms.model.MmsImagePart;
import com.selmerix.mms.model.MmsPartBase;
import com.selmerix.mms.model.MmsVideoPart;
import com.selmerix.mms.model.Region;
import com.selmerix.mms.model.RegionMap;
import com.selmerix.mms.model.TextPart;
import com.selmerix.yms.YmsClient;
import com.selmerix.yms.filter.Predicate;
import com.selmerix.yms.packet.Packet;
import com.selmerix.yms.packet.attr.HttpSender;
import com.selmerix.yms.provider.ContentHelper;

import smil.dom.core.element.SmilMediaElement;
import smil.dom.core.element.SmilRegionElement;
import smil.dom.core.element.SmilRegionMediaElement;
import smil.dom.core.element.SmilTime;
import smil.dom.core.element.SmilTimeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * 服务器连接.
 */
public final class ServerConnection
{
    /**
     * 服务器地址.
     */
    private ServerAddress address;

    /**
     * Copied from address by connect, so it stays null until the first connect attempt.
     */
    private String serverName;
    
    /**
     * 服务器地址.
     */
    private String host;

    /**
     * 服务器端口.
     */
    private int port;

    /**
     * 发送消息的对象.
     */
    private PacketWriter readerThread = null;
    
    /**
     * 发送端的监听分发器.
     */
    private PacketDispatcher readQueue;

    /**
     * 接收消息的对象.
     */
    private PacketReader writerThread = null;

    /**
     * 接收端的监听分发器.
     */
    private PacketDispatcher writeQueue;
    
    /**
     * 连接状态.
     */
    private boolean connected = false;
    
    /**
     * Socket.
     */
    private Socket socket;

    /**
     * Leaves address and both dispatchers null; connect reads address outside its try block, so
     * this instance needs an address before it can connect.
     */
    public ServerConnection()
    {
    }

    /**
     * @param address ServerAddress.
     */
    public ServerConnection(ServerAddress address)
    {
        // The dispatchers are created once per object and handed to each new writer and reader
        // that connect builds, so they outlive reconnects.
        this.readQueue = new PacketDispatcher();
        this.writeQueue = new PacketDispatcher();
        this.address = address;
    }

    /**
     * @param host 服务器地址.
     * @param port 服务器端口.
     * @param name 服务器名称.
     */
    public ServerConnection(String host, int port, String name)
    {
        this.readQueue = new PacketDispatcher();
        this.writeQueue = new PacketDispatcher();
        // Builds its own ServerAddress, which is not added to the static address map.
        this.address = new ServerAddress(host, port, name);
    }

    /**
     * 由SmilMediaElement创建MmsPartBase.
     * @param context Context
     * @param regionElement SmilMediaElement
     * @param layout RegionMap
     * @param body PduBody
     * @return MmsPartBase
     */
    static public MmsPartBase createMediaModel(
        Context context,
        SmilMediaElement regionElement,
        RegionMap layout, PduBody body)
    {
        // 获取元素名称，如：'ref'.
        String elementName = regionElement.getTagName();

        // 获取片段定位
        String location = regionElement.getSrc();

        // 获取片段
        PduPart part = null;
        // Entities are unescaped with &amp; last, so "&amp;lt;" becomes "&lt;" rather than "<".
        // The unescaped value is used for lookups, while the raw location is passed on to the
        // model.
        if (location != null)
        {
            String clocation = location;
            clocation = clocation.replaceAll("&lt;", "<");
            clocation = clocation.replaceAll("&gt;", ">");
            clocation = clocation.replaceAll("&quot;", "\"");
            clocation = clocation.replaceAll("&apos;", "'");
            clocation = clocation.replaceAll("&amp;", "&");

            // Example: "cid:img1" is looked up as content id "<img1>".
            if (clocation.startsWith("cid:"))
            {
                // "cid:xxx" --> "<xxx>"
                String cid = "<" + clocation.substring("cid:".length()) + ">";
                part = body.getPartByContentId(cid);
            }
            else
            {
                // Without a cid prefix the part is searched by name, then file name, then content
                // location, stopping at the first match.
                part = body.getPartByName(clocation);
                if (part == null)
                {
                    part = body.getPartByFileName(clocation);
                    if (part == null)
                    {
                        part = body.getPartByContentLocation(clocation);
                    }
                }
            }
        }

        // A null src or no matching part throws before any layout is considered.
        if (part == null)
        {
            throw new IllegalArgumentException("No part found for the model.");
        }

        // Elements with a region use the layout entry with the region's id; without a region,
        // "text" elements use "Text" and all others use "Image".
        if (regionElement instanceof SmilRegionMediaElement)
        {
            SmilRegionMediaElement mediaElement = (SmilRegionMediaElement) regionElement;
            SmilRegionElement region = mediaElement.getRegion();
            if (region != null)
            {
                // 按区域ID查找布局
                Region layoutInfo = layout.get(region.getId());
                if (layoutInfo != null)
                {
                    return createModelForPart(context,
                                              elementName, location, mediaElement, part, layoutInfo);
                }
            }
            else
            {
                // 未指定区域时使用默认布局
                String layoutName = elementName.equals("text") ? "Text" : "Image";
                Region layoutInfo = layout.get(layoutName);
                if (layoutInfo != null)
                {
                    return createModelForPart(context,
                                              elementName, location, mediaElement, part, layoutInfo);
                }
            }
            // Reached when the region id or the default name has no entry in the layout.
            throw new IllegalArgumentException("Region not found or bad region ID.");
        }
        else
        {
            // Media elements without regions get a null layout.
            return createModelForPart(context, elementName, location, regionElement, part, null);
        }
    }

    /**
     * Create a new MmsPartBase from given element. If the given part
     * contains the data in drm type, the media object wraps a DrmContent.
     * @param context Context.
     * @param elementName Element tag name.
     * @param location Part location.
     * @param timing SmilMediaElement.
     * @param part PduPart.
     * @param layoutInfo Region.
     * @return MmsPartBase.
     */
    private static MmsPartBase createModelForPart(
        Context context, String elementName,
        String location, SmilMediaElement timing, PduPart part, Region layoutInfo)
    {
        byte[] contentTypeData = part.getContentType();
        if (contentTypeData == null)
        {
            throw new IllegalArgumentException("Content-Type of the part may not be null.");
        }

        // The content type bytes are decoded with the platform default charset.
        String contentType = new String(contentTypeData);
        MmsPartBase media = null;

        // 判断是否DRM模式
        if (ContentType.isDrmType(contentType))
        {
            // For DRM content every model wraps the DrmContent; "ref" picks the model from the
            // original content type inside the DRM wrapper.
            DrmContent drmObj = new DrmContent(contentType, part.getDataUri(), part.getData());
            if (elementName.equals("text"))
            {
                // 文本
                media = new TextPart(context, contentType, location, part.getCharset(), drmObj);
            }
            else if (elementName.equals("img"))
            {
                // 图片
                media = new MmsImagePart(context, contentType, location, drmObj);
            }
            else if (elementName.equals("video"))
            {
                // 视频
                media = new MmsVideoPart(context, contentType, location, drmObj);
            }
            else if (elementName.equals("audio"))
            {
                // 音频
                media = new MmsAudioPart(context, contentType, location, drmObj);
            }
            else if (elementName.equals("ref"))
            {
                String oContentType = drmObj.getOriginalContentType();
                if (ContentType.isTextType(oContentType))
                {
                    media = new TextPart(context, contentType, location,
                                         part.getCharset(), drmObj);
                }
                else if (ContentType.isImageType(oContentType))
                {
                    media = new MmsImagePart(context, contentType, location, drmObj);
                }
                else if (ContentType.isVideoType(oContentType))
                {
                    media = new MmsVideoPart(context, contentType, location, drmObj);
                }
                else if (ContentType.isAudioType(oContentType))
                {
                    media = new MmsAudioPart(context, contentType, location, drmObj);
                }
                else
                {
                    // A "ref" whose wrapped type is not text, image, video or audio throws
                    // DataException.
                    throw new DataException("Unsupported Content-Type: " + oContentType);
                }
            }
            else
            {
                // Tags other than text, img, video, audio and ref are rejected.
                throw new IllegalArgumentException("Unsupported TAG: " + elementName);
            }
        }
        else
        {
            // Without DRM, text models receive the raw bytes and image, video and audio models
            // receive the part's data URI.
            if (elementName.equals("text"))
            {
                media = new TextPart(context, contentType, location,
                                     part.getCharset(), part.getData());
            }
            else if (elementName.equals("img"))
            {
                media = new MmsImagePart(context, contentType, location, part.getDataUri());
            }
            else if (elementName.equals("video"))
            {
                media = new MmsVideoPart(context, contentType, location, part.getDataUri());
            }
            else if (elementName.equals("audio"))
            {
                media = new MmsAudioPart(context, contentType, location, part.getDataUri());
            }
            else if (elementName.equals("ref"))
            {
                // Here "ref" picks the model from the part's own content type.
                if (ContentType.isTextType(contentType))
                {
                    media = new TextPart(context, contentType, location,
                                         part.getCharset(), part.getData());
                }
                else if (ContentType.isImageType(contentType))
                {
                    media = new MmsImagePart(context, contentType, location, part.getDataUri());
                }
                else if (ContentType.isVideoType(contentType))
                {
                    media = new MmsVideoPart(context, contentType, location, part.getDataUri());
                }
                else if (ContentType.isAudioType(contentType))
                {
                    media = new MmsAudioPart(context, contentType, location, part.getDataUri());
                }
                else
                {
                    throw new DataException("Unsupported Content-Type: " + contentType);
                }
            }
            else
            {
                throw new IllegalArgumentException("Unsupported TAG: " + elementName);
            }
        }

        // 开始时间
        int left = 0;

        // Only the first begin value is used, converted from seconds to milliseconds: an offset of
        // 1.5 gives 1500.
        SmilTimeList clipBegin = timing.getBegin();
        if ((clipBegin != null) && (clipBegin.getLength() > 0))
        {
            // 只取第一个开始时间
            left = (int) (clipBegin.item(0).getOffset() * 1000.0);
        }
        media.setBegin(left);

        // Duration comes from dur in milliseconds; a zero or negative value falls back to the
        // first end time.
        int duration = (int) (timing.getDur() * 1000.0f);
        if (duration <= 0)
        {
            SmilTimeList clipEnd = timing.getEnd();
            if ((clipEnd != null) && (clipEnd.getLength() > 0))
            {
                SmilTime clipEndItem = clipEnd.item(0);
                // An end time of type 0 is skipped, leaving the duration at its computed value.
                if (clipEndItem.getTimeType() != 0)
                {
                    // 只取第一个结束时间
                    duration = (int) (clipEndItem.getOffset() * 1000.0) - left;
                    // Example: begin 2 s and end 5 s give 5000 − 2000 = 3000 ms; an end equal to
                    // the begin gives 0, which audio and video replace with the default duration.
                    if ((duration == 0) &&
                        ((media instanceof MmsAudioPart) || (media instanceof MmsVideoPart)))
                    {
                        duration = AppInitializer.getDefaultDuration();
                        String message = "[MediaModelFactory] compute new duration for "
                            + elementName + ", duration=" + duration;
                    }
                }
            }
        }
        media.setDuration(duration);

        timing.getFill();
        // Called after begin and duration are set on the model.
        media.prepare();

        return media;
    }
    
    /**
     * @param ruleChecked 是否为重新连接
     * @return true：成功；false：错误.
     */
    private boolean connect(boolean ruleChecked)
    {
        // Host, port and name are re-read from address on every attempt, including reconnects from
        // checkConnection.
        host = address.getHost();
        port = address.getPort();
        serverName = address.getName();
        try
        {
            socket = new Socket(host, port);
            if (null != socket)
            {
                // The PacketWriter is stored in readerThread with readQueue, and the PacketReader
                // in writerThread with writeQueue.
                readerThread = new PacketWriter(this, readQueue);
                writerThread = new PacketReader(this, writeQueue);
                
                // 启动发送
                readerThread.start();

                // 启动接收
                writerThread.startReading();

                connected = true;

                // Loggers are attached only on a first connect from ensureConnected (false), not
                // on reconnects from checkConnection (true).
                if (!ruleChecked)
                {
                    HttpSender.attachLoggers(this);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as an unknown host or a refused connection, marks the connection
            // down, runs disconnect and returns false.
            connected = false;
            String message = "Could not connect to " + host + ":" + port + ".";
            
            // 关闭连接
            disconnect();
        }
        return connected;
    }

    /**
     * 关闭连接.
     */
    public final void disconnect()
    {
        // Removes itself from YmsClient's map first, so a later getConnection for this name builds
        // a fresh connection from the address map.
        YmsClient ymsClient = YmsClient.getInstance();
        ymsClient.removeConnection(serverName);
        
        try
        {
            // Each shutdown has its own try, so a null or already closed socket does not stop the
            // remaining steps.
            socket.shutdownInput();
        }
        catch (Exception ix)
        {
            ix.getMessage();
        }

        try
        {
            socket.shutdownOutput();
        }
        catch (Exception ox)
        {
            ox.getMessage();
        }

        if (null != readerThread)
        {
            try
            {
                // The writer is closed and the reader stopped, each separately, with errors
                // ignored.
                readerThread.close();
            }
            catch (Throwable tthr)
            {
            }
        }

        if (null != writerThread)
        {
            try
            {
                writerThread.stop();
            }
            catch (Exception jertt)
            {
                jertt.getMessage();
            }
        }
        
        try
        {
            // Waits 150 ms after stopping the threads before closing the socket.
            Thread.sleep(150);
        }
        catch (Exception ie)
        {
        }

        if (null != socket)
        {
            try
            {
                socket.close();
            }
            catch (Exception ii)
            {
            }
            socket = null;
        }
        // The connected flag is cleared even if some earlier step failed.
        connected = false;

        if (null != readerThread)
        {
            // Dispatchers are cleared only when their thread existed, before the references are
            // dropped.
            readQueue.clear();
            readerThread = null;
        }
        
        if (null != writerThread)
        {
            writeQueue.clear();
            writerThread = null;
        }
    }
    
    /**
     * 关闭连接.
     * @param cxt Context.
     */
    public final void closeWithContext(Context cxt)
    {
        // For "appserver", online status is cleared in the content store before disconnecting.
        if ("appserver".equals(serverName))
        {
            ContentHelper.clearOnlineStatus(cxt);
        }

        // 断开连接
        disconnect();
    }

    /**
     * 注册接收监听.
     * @param listener PacketListener
     * @param filter Predicate
     */
    public final void addPacketListener(PacketListener listener, Predicate filter)
    {
        // Without a reader, for example before connecting, the listener is not registered and
        // nothing reports it.
        if (null != writerThread)
        {
            PacketDispatcher dispatcher =
                writerThread.getDispatcher();
            
            if (null != dispatcher)
            {
                dispatcher.addListener(listener, filter);
            }
        }
    }

    /**
     * 移除接收监听.
     * @param listener PacketListener.
     */
    public final void removePacketListener(PacketListener listener)
    {
        if (null != writerThread)
        {
            PacketDispatcher dispatcher =
                writerThread.getDispatcher();

            if (null != dispatcher)
            {
                dispatcher.removeListener(listener);
            }
        }
    }

    /**
     * 注册发送监听.
     * @param listener PacketListener.
     */
    public final void addSendListener(PacketListener listener)
    {
        // Send listeners use the writer's dispatcher with a null filter.
        if (null != readerThread)
        {
            PacketDispatcher dispatcher =
                readerThread.getListener();
            
            if (null != dispatcher)
            {
                dispatcher.addListener(listener, null);
            }
        }
    }

    /**
     * 移除发送监听.
     * @param listener PacketListener.
     */
    public final void removeSendListener(PacketListener listener)
    {
        if (null != readerThread)
        {
            PacketDispatcher dispatcher =
                readerThread.getListener();
            
            if (null != dispatcher)
            {
                dispatcher.removeListener(listener);
            }
        }
    }
    
    /**
     * 发送消息.
     * @param packet Packet
     * @return true：成功；false：错误.
     */    
    public final boolean send(Packet packet)
    {
        // A null packet returns true without sending anything.
        if (null == packet)
        {
            return true;
        }
        
        // checkConnection may tear down and reconnect; false means no usable connection even after
        // that attempt.
        if (!checkConnection())
        {
            return false;
        }

        if (packet == null)
        {
            throw new NullPointerException("Packet is null.");
        }

        // put the packet in the queue to be sent.
        readerThread.enqueue(packet);

        // True only means the packet was queued on the writer, not that it was delivered.
        return true;
    }

    /**
     * 判断是否相同服务器.
     * @param server 待检测服务器.
     * @param port 待检测端口号.
     * @return true：相同；false：不同.
     */
    public final boolean isSameServer(String server, int port)
    {
        // Hosts compare case-insensitively and ports exactly; any exception, such as a null host,
        // gives false.
        try
        {
            String originHost = address.getHost();
            int originPort = address.getPort();

            if (originHost.equalsIgnoreCase(server)
                && originPort == port)
            {
                return true;
            }
        }
        catch (Exception exx)
        {
        }
        return false;   
    }

    /**
     * 确保连接.
     * @return true：成功；false：错误.
     */
    public final boolean ensureConnected()
    {
        if (connected)
        {
            return true;
        }
        // Only connects when not connected; an established connection is not checked here.
        return connect(false);
    }

    /**
     * 获取服务器名称.
     * @return 服务器名称.
     */
    public final String getServerName()
    {
        return serverName;
    }

    /**
     * 检查连接状态, 不可用时重新连接.
     * @return true：连接可用；false：连接不可用.
     */
    public final boolean checkConnection()
    {
        // Usable requires the connected flag, an open connected socket and, checked next, neither
        // direction shut down.
        boolean usable = connected && (null != socket)
            && socket.isConnected() && !socket.isClosed();

        if (usable)
        {
            usable = !socket.isInputShutdown() && !socket.isOutputShutdown();
        }

        // 重新连接
        if (!usable)
        {
            // Unlike disconnect, this teardown keeps the map entry and the dispatchers and then
            // reconnects with loggers skipped.
            if (null != socket)
            {
                try
                {
                    socket.close();
                }
                catch (Exception ii)
                {
                }
                socket = null;
            }
            connected = false;
            
            // 发送消息的对象
            if (null != readerThread)
            {
                try
                {
                    readerThread.close();
                    // Set to null only when close did not throw.
                    readerThread = null;
                }
                catch (Throwable tthr)
                {
                }
            }
            
            // 接收消息的对象
            if (null != writerThread)
            {
                try
                {
                    writerThread.stop();
                    writerThread = null;
                }
                catch (Throwable tthr)
                {
                }
            }

            try
            {
                // Same 150 ms pause as disconnect before reconnecting.
                Thread.sleep(150);
            }
            catch (Exception ie)
            {
            }

            // 尝试重新连接
            usable = connect(true);
        }

        return usable;
    }

    /**
     * @return 取出输入流.
     */
    public final InputStream getInputStream()
    {
        // Returns null when there is no socket or the stream cannot be obtained.
        InputStream in = null;
        try
        {
            if (null != socket)
            {
                in = socket.getInputStream();
            }
        }
        catch (IOException exx)
        {
            exx.getMessage();
        }
        return in;
    }

    /**
     * @return OutputStream
     */
    public final OutputStream getOutputStream()
    {
        // Returns null when there is no socket or the stream cannot be obtained.
        OutputStream out = null;

        try
        {
            if (null != socket)
            {
                out = socket.getOutputStream();
            }
        }
        catch (IOException exx)
        {
            exx.getMessage();
        }

        return out;
    }

    /**
     * 取出发送队列中的消息.
     * @return 消息列表.
     */
    public final ArrayList takeUnsentPackets()
    {
        // Null when there is no writer; otherwise the writer's snapshot of its queue.
        if (null == readerThread)
        {
            return null;
        }

        return readerThread.snapshotQueue();
    }
}
