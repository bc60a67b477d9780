package com.selmerix.yms.connection;

import com.selmerix.yms.YmsClient;
import com.selmerix.yms.model.FileTransferItem;

/**
 * 文件传输任务超类.
 */
public abstract class RequestThread extends Thread
{
    /**
     * 跳动计数.
     */
    protected int heartbeatCount = 0;
    
    /**
     * 重试次数.
     */
    protected int retryCount = 1;

    /**
     * 最后一次的活动时间.
     */
    protected long lastActiveTime = 0;

    /**
     * 这个任务调用的状态监听器.
     */
    protected TransferListener listener = null;
    
    /**
     * 任务的文件传输对象.
     */
    protected FileTransferItem connection = null;

    /**
     * Client.
     */
    protected YmsClient client;

    /**
     * Constructor.
     * @param client YmsClient.
     * @param listener The listener of the file transfer.
     * @param threadName The name of the thread.
     */
    public RequestThread(YmsClient client, TransferListener listener, String threadName)
    {
        super(threadName);
        this.client = client;
        this.listener = listener;
    }
    
    /**
     * 设置状态监听器.
     * @param listener TransferListener.
     */
    public final void setListener(TransferListener listener)
    {
        this.listener = listener;
    }

    /**
     * 执行任务.
     * @return 任务结果.
     */
    public abstract long execute();

    /**
     * 取出传输文件大小.
     * @return 传输文件大小.
     */
    public final long getTotalSize()
    {
        return connection.getTotalSize();
    }
    
    /**
     * 取出最后一次活动时间.
     * @return 最后一次活动时间.
     */
    public final long getLastActiveTime()
    {
        return lastActiveTime;
    }
}
