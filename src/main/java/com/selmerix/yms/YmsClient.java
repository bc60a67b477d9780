/*
 * YmsClient is a process-wide singleton: getInstance returns null until init builds it. It holds
 * the application context, three managers (conversations, contacts, group messages), a map of
 * named ServerConnections, open session tasks, and a heartbeat thread with its handler. init
 * creates the instance once, registers a connectivity receiver and starts auto login.
 * startAutoLogin replaces NetHealthThread, waits for its handler, arms a delayed message 10088 on
 * it and calls LoginHelper.login, while onLoginSuccess cancels that message, starts heartbeat
 * checks and connects the managers to "appserver". On a heartbeat timeout, packets are kept in
 * timeoutSessions, the client logs out and logs in again if needAutoLogin is set, and
 * resendPendingPackets later sends the kept packets.
 */
package com.selmerix.yms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.selmerix.data.AccountPrefs;
import com.selmerix.data.PrefKey;
import com.selmerix.yms.connection.BaseSession;
import com.selmerix.yms.connection.ChannelOpenRequest;
import com.selmerix.yms.connection.SlideItem;
import com.selmerix.yms.connection.FileTransferTask;
import com.selmerix.yms.connection.IndexedFileUploadTask;
import com.selmerix.yms.connection.NamedFileUploadTask;
import com.selmerix.yms.connection.ServerAddress;
import com.selmerix.yms.connection.ServerConnection;
import com.selmerix.yms.connection.StatusListener;
import com.selmerix.yms.filter.ShortEqualsPredicate;
import com.selmerix.yms.model.ContactInfo;
import com.selmerix.yms.packet.Packet;
import com.selmerix.yms.packet.PacketDecoder;
import com.selmerix.yms.packet.attr.StringValue;
import com.selmerix.yms.provider.ContentHelper;
import com.selmerix.yms.social.ConversationManager;
import com.selmerix.yms.social.GroupMessageNotifier;
import com.selmerix.yms.social.LoginCallback;
import com.selmerix.yms.social.LoginHelper;
import com.selmerix.yms.social.SocialManager;
import com.selmerix.yms.social.YmsMessageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * YmsClient, 用户入口类.
 */
public final class YmsClient
{
    /**
     * 默认的心跳超时时间.
     * 单位为毫秒.
     */
    static int defaultTimeout = 15000;
    
    /**
     * 单例实现需要.
     */
    private static YmsClient instance = null;
    
    /**
     * 登录回调.
     */
    static LoginCallback listener = null;
    
    /**
     * 是否需要自动登录.
     */
    boolean needAutoLogin = false;

    /**
     * 心跳超时时间.
     */
    long timeoutMillis = defaultTimeout;
    
    /**
     * 服务器连接.
     */
    private HashMap connections = new HashMap();
    
    /**
     * Context.
     */
    Context context = null;
    
    /**
     * 会话管理.
     */
    ConversationManager settingsStore = null;
    
    /**
     * 好友管理.
     */
    SocialManager contactStore = null;
    
    /**
     * 群组管理.
     */
    YmsMessageManager groupStore = null;
    
    /**
     * 心跳超时时需要重发的消息.
     */
    ArrayList timeoutSessions = new ArrayList(1);

    /**
     * 网络连接状态监听.
     */
    private ConnectivityReceiver connectivityReceiver = null;
    
    /**
     * 处理心跳超时相关操作.
     */
    Handler handler = null;
    
    /**
     * 心跳线程.
     */
    NetHealthThread heartbeatThread = null;
    
    /**
     * 当前网络类型.
     */
    int networkType = -1;
    
    /**
     * 任务列表.
     */
    ArrayList tasks = new ArrayList(2);
    
    /**
     * @param context
     */
    private YmsClient(Context context)
    {
        // Stores the application context rather than the caller's, and receivers in init and
        // onLoginSuccess are registered on it; the managers below still receive the caller's
        // context.
        this.context = context.getApplicationContext();
        
        // 获取上次登陆的账号
        LoginHelper.loadLastAccount(context);

        settingsStore = new ConversationManager(context);
        
        contactStore = new SocialManager(context);
        
        groupStore = new YmsMessageManager(context);

        // The notifier gets a Handler bound to the main looper, so whatever it posts to that
        // handler runs on the UI thread.
        GroupMessageNotifier.getOrCreate(this.context, new Handler(Looper.getMainLooper()));
    }

    /**
     * 获取实例.
     * @return
     */
    public static YmsClient getInstance()
    {
        // Null until init has run; ServerConnection.disconnect calls this and uses the result
        // directly, so connections must only be torn down after init.
        return instance;
    }

    /**
     * 初始化YmsClient.
     * @param context Context.
     * @param callback 登录回调.
     */
    public static void init(Context context, LoginCallback callback)
    {
        // While a login is running, the callback already stored (not the one passed in) receives
        // onError(0, "") and the new callback is dropped without being stored.
        if (LoginHelper.isLoggingIn())
        {
            // 已经正在登陆，不需要再处理
            if (null != listener)
            {
                listener.onError(0, "");
            }
            return;
        }
        
        // Replaced before the instance check, so a repeated init swaps the callback even when the
        // client already exists.
        listener = callback;

        // 未启动时才初始化
        if (instance == null)
        {
            // Construction, receiver registration, clearing online state and loading threads
            // happen only on the first init; later calls only restart auto login.
            instance = new YmsClient(context);
            
            // 注册网络监听
            instance.connectivityReceiver = new ConnectivityReceiver(instance);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver listens for connectivity changes on the application context; it reports
            // to onNetworkChanged with this instance.
            instance.context.registerReceiver(instance.connectivityReceiver, intentFilter);

            // 清除在线状态
            SocialManager.clearOnlineState(instance.context);

            // 加载会话列表
            instance.settingsStore.loadThreads(instance);
        }
        
        // 整个自动登录过程的入口
        instance.needAutoLogin = true;
        // Each init resets the timeout to defaultTimeout (15000 ms) before startAutoLogin arms it.
        instance.timeoutMillis = defaultTimeout;
        instance.startAutoLogin();
    }

    // 下面是功能服务主接口

    /**
     * 设置是否自动登录.
     * @param context Context.
     * @param autoLogin 是否自动登录.
     */
    public static void setAutoLogin(Context context, boolean autoLogin)
    {
        // Persisted as "1" or "0" under "type_auto_login"; stopAutoLogin writes "0" here before
        // stopping the service.
        ContentHelper.setConfigValue(context, "type_auto_login", autoLogin ? "1" : "0");
    }

    /**
     * 网络状态变化时处理登录与登出.
     * @param client YmsClient.
     * @param type 网络类型.
     * @param connected 是否已连接.
     */
    static void onNetworkChanged(YmsClient client, int type, boolean connected)
    {
        // Only network types 0 and 1 are handled, and only while auto login is enabled; any other
        // event leaves networkType unchanged.
        if (LoginHelper.isAutoLoginEnabled(client.context) && (type == 1 || type == 0))
        {
            if (connected)
            {
                // Skips the login only for the first event (networkType still -1) while a login is
                // already running. Example: networkType 0, new type 1 connected gives logout then
                // login; networkType 1, type 1 again gives login without logout.
                if (client.networkType != -1 || !LoginHelper.isLoggingIn())
                {
                    if (client.networkType != type)
                    {
                        // A change of network type drops the old session before logging in again.
                        client.autoLogout();
                    }
                    client.startAutoLogin();
                }
            }
            else if (client.networkType == type)
            {
                // Losing a network logs out only when it is the type last recorded; losing the
                // other type is ignored.
                client.autoLogout();
            }
            // Recorded for both connect and disconnect events of types 0 and 1.
            client.networkType = type;
        }
    }
    
    /**
     * 添加服务器地址.
     * @param host
     * @param port
     * @param name
     */
    public static void addServerAddress(String host, int port, String name)
    {
        // Replaces any address already registered under the same name in the static ServerAddress
        // map.
        ServerAddress.put(host, port, name);
    }

    /**
     * 创建服务器连接.
     * @param name 服务器名称.
     * @return
     */
    public static ServerConnection getServerAddress(String name)
    {
        // Only the name is looked up; an unknown name returns null.
        ServerAddress address = ServerAddress.get(name);
        if (address == null)
        {
            return null;
        }
        
        // Each call returns a new, unconnected ServerConnection that is not put into the
        // connections map, so getConnection never returns it.
        return new ServerConnection(address.getHost(), address.getPort(), name);
    }

    /**
     * 重新发送心跳超时时保存的消息.
     * @param client YmsClient.
     */
    static void resendPendingPackets(YmsClient client)
    {
        // getConnection may create and cache the "appserver" entry here; send then connects it
        // through checkConnection.
        ServerConnection connection = client.getConnection("appserver");
        if (null != connection)
        {
            // A timestamped packet 3005 is sent ahead of the kept packets.
            PacketDecoder request = new PacketDecoder((short) 3005);
            request.addTimestamp();
            connection.send(request);
            // Locked on the same list notifyHeartBeatTimeout adds to, so no packet can be added
            // between sending and clearing.
            synchronized (client.timeoutSessions)
            {
                for (Packet packet : (ArrayList<Packet>) client.timeoutSessions)
                {
                    connection.send(packet);
                }
                // Cleared only after sending; with no "appserver" entry the kept packets stay for
                // a later call.
                client.timeoutSessions.clear();
            }
        }
    }

    /**
     * 关闭自动登录并停止服务.
     * @param client YmsClient.
     */
    static void stopAutoLogin(YmsClient client)
    {
        setAutoLogin(client.context, false);
        // stopService also clears needAutoLogin and online state before logging out.
        client.stopService();
    }

    /**
     * 登录成功后的处理.
     * @param client YmsClient.
     */
    static void onLoginSuccess(YmsClient client)
    {
        // Removes the pending 10088 message armed by startAutoLogin so it is not delivered after a
        // successful login.
        client.cancelHeartbeatTimeout();
        // Relies on heartbeatThread having been created by startAutoLogin; it is null after
        // autoLogout.
        client.heartbeatThread.startCheck();
        for (BaseSession task : (ArrayList<BaseSession>) client.tasks)
        {
            // Each open session task is asked to reconnect after the new login.
            task.reconnectIfNeeded();
        }
        // Each successful login registers a new FriendListUpdateReceiver for the friend list
        // update action.
        client.context.registerReceiver(new YmsService.FriendListUpdateReceiver(client),
                new IntentFilter("com.selmerix.friendlist.update"));
        // All three managers bind to the same "appserver" connection name.
        client.settingsStore.connect("appserver");
        client.contactStore.connect("appserver");
        client.groupStore.connect("appserver");
    }

    /**
     * 清除登录回调.
     * @return null.
     */
    static LoginCallback clearListener()
    {
        listener = null;
        // Returns null whatever the previous listener was.
        return null;
    }
    
    /**
     * 取消心跳超时设定定时器.
     */
    final void cancelHeartbeatTimeout()
    {
        // A no-op while handler is null, which is the case between autoLogout and the wait loop in
        // startAutoLogin.
        if (null != handler)
        {
            // 取出之前的
            handler.removeMessages(10088);
        }
    }

    /**
     * 开始自动登录过程.
     */
    final void startAutoLogin()
    {
        // 启动心跳线程
        if (null != heartbeatThread)
        {
            // The previous heartbeat thread is shut down before a new one is created, so only one
            // runs at a time.
            heartbeatThread.shutdown();
        }
        // the old thread's handler is dropped, so the wait below is for the new thread's
        handler = null;
        heartbeatThread = new NetHealthThread(this);
        // Started here; the new thread is expected to assign handler, which the loop below waits
        // for.
        heartbeatThread.start();

        // Polls every 20 ms on the calling thread until handler becomes non-null; there is no time
        // limit on this wait.
        do
        {
            // 等待心跳线程创建handler
            try
            {
                // Interruptions and other exceptions from sleep are ignored and polling continues.
                Thread.sleep(20);
            }
            catch (Exception exx)
            {
            }
        }
        while (null == handler);
        
        // 先登录
        String account = AccountPrefs.getFullPhone(context, "");
        // Account and password fall back to empty strings when nothing is stored.
        String passwd = AccountPrefs.getString(context, PrefKey.PASSWROD, "");
        String message = "autoLogin by " + account + " : " + passwd;
        // the login server may be set as "host:port" in the settings
        String loginServer = AccountPrefs.getString(context, PrefKey.YMS_LOGIN_SERVER, null);
        // Example: "host.example:5000" gives colon index 12, host "host.example" and port 5000,
        // replacing the registered "loginserver" address. lastIndexOf > 0 skips values with no
        // colon or only a leading one; a non-numeric port throws NumberFormatException out of this
        // method.
        if (loginServer != null && loginServer.lastIndexOf(':') > 0)
        {
            int colon = loginServer.lastIndexOf(':');
            addServerAddress(loginServer.substring(0, colon),
                Integer.parseInt(loginServer.substring(colon + 1)), "loginserver");
        }
        // Removing first keeps a single pending timeout; if login does not finish within
        // timeoutMillis, message 10088 reaches the heartbeat handler.
        if (handler != null)
        {
            handler.removeMessages(10088);
            handler.sendEmptyMessageDelayed(10088, timeoutMillis);
        }
        // Results come back through a CallbackForwarder instance.
        LoginHelper.login(this, account, passwd, new CallbackForwarder(), context);
    }
    
    /**
     * 自动登出.
     */
    final void autoLogout()
    {
        String message = "autoLogout. mNeedAutoLogin: " + needAutoLogin;

        // 销毁心跳发送线程
        if (null != heartbeatThread)
        {
            // Shut down and dropped; a later onLoginSuccess needs startAutoLogin to have created a
            // new one first.
            heartbeatThread.shutdown();
            heartbeatThread = null;
        }
        
        handler = null;
        
        // 取消心跳超时检查
        cancelHeartbeatTimeout();

        // 登出
        LoginHelper.logout(this);

        // Friends cached in the contact store are cleared after logging out.
        contactStore.clearAll();
    }

    /**
     * 获取服务器连接.
     * @param server 服务器名称.
     * @return
     */
    public final ServerConnection getConnection(String server)
    {
        // Connections are cached per name; on a miss one is built from the static ServerAddress
        // map, and an unregistered name returns null. A new entry is not connected until
        // ensureConnected or send is called.
        ServerConnection connection = (ServerConnection) connections.get(server);
        if (null == connection)
        {
            ServerAddress address = ServerAddress.get(server);
            if (null != address)
            {
                // 新建条目
                connection = new ServerConnection(address);
                String message = "add connection " + server;
                connections.put(server, connection);
            }
        }

        if (null == connection)
        {
            if (server.equals("appserver"))
            {
            }
        }

        return connection;
    }

    /**
     * 创建上传文件的请求.
     * @param msgType 消息类型.
     * @param uri 文件Uri.
     * @return 创建的传输任务.
     */
    public final FileTransferTask createUploadRequest(int msgType, Uri uri)
    {
        // Returns null when no "appserver" address is registered; otherwise the task is already
        // started when returned.
        FileTransferTask task = null;
        ServerConnection conn = getConnection("appserver");
        if (null == conn)
        {
            // 无法上传
        }
        else
        {
            task = new IndexedFileUploadTask(this, context, msgType, uri);
            task.start();
        }
        return task;
    }
    
    /**
     * 创建上传文件的请求.
     * @param email 账号.
     * @param uri 文件Uri.
     * @return 创建的传输任务.
     */
    public final FileTransferTask createContactRequest(String email, Uri uri)
    {
        // Same as createUploadRequest, but builds a NamedFileUploadTask for the given email.
        FileTransferTask task = null;
        ServerConnection conn = getConnection("appserver");
        if (null == conn)
        {
            // 无法上传
        }
        else
        {
            task = new NamedFileUploadTask(this, context, email, uri);
            task.start();
        }
        return task;
    }
    
    /**
     * 打开会话任务.
     * 
     * @param l 状态监听.
     * @param channelId 会话ID.
     * @return 插入的任务对象.
     */
    public final BaseSession createSessionTask(Context cxt, StatusListener l, int channelId)
    {
        // The task is tracked in tasks and its thread opened in the conversation manager;
        // removeTask reverses both.
        SlideItem task = new SlideItem(cxt, l, this, channelId);
        tasks.add(task);
        settingsStore.openThread(channelId);
        return task;
    }

    /**
     * 新建群聊.
     * @param cxt Context.
     * @param l 监听.
     * @param groupId 群聊号码.
     * @return 任务对象, 与自己时为null.
     */
    public final BaseSession createGroupTask(Context cxt, StatusListener l, String groupId)
    {
        BaseSession task = null;
        // A group id equal to the login token returns null and adds nothing to tasks.
        if (groupId.equals(LoginHelper.getToken()))
        {
            // 不与自己建立会话
        }
        else
        {
            task = new ChannelOpenRequest(cxt, l, this, groupId);
            tasks.add(task);
        }
        return task;
    }

    /**
     * 过滤联系人: 在线好友经即时通信发送.
     * @param contacts 联系号码列表.
     * @param message 短信内容.
     * @return 不在线的号码加上发送返回的结果.
     */
    public final ArrayList filterContacts(ArrayList contacts, String message)
    {
        // Example: contacts [a, b, c], a unknown, b offline with the SMS preference on (default
        // true), c online: filterList gets [a, b], onlineIDs [c]. With the preference off, an
        // offline friend goes to the online lists instead.
        ArrayList filterList = new ArrayList();
        ArrayList onlineIDs = new ArrayList();
        ArrayList onlineNames = new ArrayList();
        if ((settingsStore == null) || (contactStore == null))
        {
            // When either manager is missing, the input list object itself is returned.
            filterList = contacts;
        }
        else
        {
            for (String contactId : (ArrayList<String>) contacts)
            {
                ContactInfo ci = contactStore.findFriend(contactId);
                // An offline friend gets an SMS only when "send as SMS when offline" is on.
                if ((ci == null) || (!ci.isOnline()
                    && AccountPrefs.getBoolean(context, PrefKey.SEND_SMS_WHEN_YMS_OFFLINE, true)))
                {
                    filterList.add(contactId);
                    continue;
                }

                onlineIDs.add(contactId);
                onlineNames.add(ci.getUid());
            }
            // The full contacts list is passed along with the online ids and uids, and whatever
            // sendBatchSms returns is appended after the offline numbers.
            ArrayList result =
                settingsStore.sendBatchSms(contacts, onlineIDs, onlineNames, message);
            filterList.addAll(result);
        }

        return filterList;
    }

    /**
     * 保存当前网络状态.
     * @param type 网络类型.
     */
    public final void setNetworkType(int type)
    {
        // Only forwards the type to scheduleCheck; heartbeatThread must exist, so this fails after
        // autoLogout.
        heartbeatThread.scheduleCheck(type);
    }
    
    /**
     * 移除某个任务.
     * 
     * @param task 要移除的任务.
     */
    public final void removeTask(BaseSession task)
    {
        if(null != task)
        {
            // The task is disconnected before removal; for a SlideItem its conversation thread is
            // refreshed afterwards.
            task.disconnect();
            tasks.remove(task);
            if(task instanceof SlideItem)
            {
                int channelId =((SlideItem)task).getChannelId();
                settingsStore.refreshThread(channelId);
            }
        }
    }
    
    /**
     * 通知从心跳列表超时.
     * @param list 活动会话列表.
     */
    public final void notifyHeartBeatTimeout(ArrayList list)
    {
        String message = "notifyHeartBeatTimeout " + list.size();
        
        // 将会话保存
        synchronized (timeoutSessions)
        {
            // Added under the lock shared with resendPendingPackets, before the logout below.
            timeoutSessions.addAll(list);
        }
        
        // 自动登出
        autoLogout();

        // 需要自动登录时才重新尝试
        if (this.needAutoLogin)
        {
            // Restarted only while needAutoLogin is set; stopService clears it.
            startAutoLogin();
        }
    }
    
    /**
     * 处理会话列表.
     * @param threadlist 会话ID列表.
     * @param blocked 标志.
     */
    public final void setBlockedIds(long[] threadlist, boolean blocked)
    {
        settingsStore.deleteThreads(threadlist, blocked);
    }
    
    /**
     * 发送群消息.
     * @param groupId 群ID.
     * @param text 消息文字.
     * @return true：成功；false：错误.
     */
    public final boolean checkContactState(int groupId, String text)
    {
        // Sends the text as a group message through the conversation manager and returns its
        // result.
        return settingsStore.sendGroupMessage(groupId, text);
    }

    /**
     * 更新群成员.
     * @param threadId 群ID
     * @param addresses 地址列表
     * @return true：成功；false：错误.
     */
    public final boolean checkContacts(int threadId, ArrayList addresses)
    {
        // Forwards the member list to the contact manager and returns its result.
        return contactStore.updateGroupMembers(threadId, addresses);
    }

    /**
     * 创建群组.
     * @param peerName 名称.
     * @param peerIDs 账号列表.
     * @return true：成功；false：错误.
     */
    public final boolean checkContactList(String peerName, ArrayList peerIDs)
    {
        // Creates a group through the contact manager and returns its result.
        return contactStore.createGroup(peerName, peerIDs);
    }

    /**
     * 关闭内部与服务器之间的连接，例如，重新登录时.
     */
    public final void closeAllConnections()
    {
        // The loop runs under the map's lock; an exception from any close ends the loop, and the
        // map is cleared whether or not every close succeeded.
        synchronized (connections)
        {
            try
            {
                for (Iterator it = connections.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)it.next();
                    ((ServerConnection)entry.getValue()).closeWithContext(context);
                }
            }
            catch (Exception exx)
            {
                exx.getMessage();
            }

            connections.clear();
        }
    }
    
    /**
     * 从列表中移除连接.
     * @param serverName 服务器名称.
     */
    public final void removeConnection(String serverName)
    {
        String message = "!!!!! remove connection " + serverName;
        // Only removes the map entry; the connection itself is not closed here.
        // ServerConnection.disconnect calls this with its own name.
        connections.remove(serverName);
    }

    /**
     * 添加服务器连接.
     * @param server 服务器地址.
     * @param port 端口.
     * @param name 服务器名.
     */
    public final void addConnection(String server, int port, String name)
    {
        // 扔掉已经存在的连接
        ServerConnection connection = getConnection(name);
        // getConnection may first create the entry from the address map. An existing entry with
        // the same host (case-insensitive) and port is kept; otherwise it is closed and replaced.
        if ((null != connection) && (!connection.isSameServer(server, port)))
        {
            connection.closeWithContext(context);
            connection = null;
        }

        // 重新保存
        if (null == connection)
        {
            // The new connection is stored unconnected and connects on first use.
            connections.put(name, new ServerConnection(server, port, name));
        }
    }

    /**
     * 退出群组.
     * @param threadId 会话线程ID.
     * @return true：成功；false：错误.
     */
    public final boolean isSessionActive(int threadId)
    {
        // Quits the group through the contact manager and returns its result.
        return contactStore.quitGroup(threadId);
    }

    /**
     * 重命名群组.
     * @param sessionId 会话ID.
     * @param contactId 新名称.
     * @return true：成功；false：错误.
     */
    public final boolean isContactOnline(int sessionId, String contactId)
    {
        // Renames the group to the given string through the contact manager.
        return contactStore.renameGroup(sessionId, contactId);
    }

    /**
     * 重新加载联系人与会话列表.
     */
    public final void disconnect()
    {
        // Contacts are reloaded first, then the conversation list.
        contactStore.reload(false);
        settingsStore.loadThreads(this);
    }

    /**
     * 删除群组.
     * @param sessionId 会话ID.
     * @return true：成功；false：错误.
     */
    public final boolean isGroupActive(int sessionId)
    {
        // Deletes the group through the contact manager.
        return contactStore.deleteGroup(sessionId);
    }

    /**
     * 获取会话管理对象.
     * @return ConversationManager.
     */
    public final ConversationManager getSettingsStore()
    {
        return settingsStore;
    }

    /**
     * 获取联系人实体.
     * @param id 联系人ID.
     * @return 联系人实体.
     */
    public final ContactInfo getContactInfo(String id)
    {
        return contactStore.findFriend(id);
    }

    /**
     * 获取联系人信息.
     * @param email 联系人号码.
     * @return 获取到的联系人实体.
     */
    public final ContactInfo getContactInfoByName(String email)
    {
        return contactStore.findFriend(email);
    }

    /**
     * 设置群组权限为1.
     * @param sessionId 会话ID.
     * @return true：成功；false：错误.
     */
    public final boolean isContactVisible(int sessionId)
    {
        // Sets group permission 1; isContactHidden sets 0 for the same call.
        return contactStore.setGroupPermission(sessionId, 1);
    }

    /**
     * 获取联系人管理对象.
     * @return SocialManager.
     */
    public final SocialManager getContactStore()
    {
        return contactStore;
    }

    /**
     * 设置群组权限为0.
     * 
     * @param threadId 会话id.
     * @return true：成功；false：错误.
     */
    public final boolean isContactHidden(int threadId)
    {
        return contactStore.setGroupPermission(threadId, 0);
    }

    /**
     * 获取消息管理实例.
     * @return 消息管理实例.
     */
    public final YmsMessageManager getGroupStore()
    {
        return groupStore;
    }

    /**
     * 设置好友状态为1.
     * 
     * @param address 地址.
     * @return true：成功；false：错误.
     */
    public final boolean isContactBlocked(String address)
    {
        // Sets friend state 1; isContactUnblocked sets 0.
        return contactStore.setFriendState(address, 1);
    }

    /**
     * 刷新联系人信息.
     */
    public final void refreshContacts()
    {
        contactStore.resetCache();
    }

    /**
     * 设置好友状态为0.
     * @param address 地址.
     * @return true：成功；false：错误.
     */
    public final boolean isContactUnblocked(String address)
    {
        return contactStore.setFriendState(address, 0);
    }

    /**
     * 发起与服务器应用级的心跳请求.
     */
    public final void sendHeartbeat()
    {
        // Does nothing without a registered "appserver" address or when connecting fails;
        // ensureConnected connects on first use.
        ServerConnection connection = getConnection("appserver");
        if ((null != connection) && (connection.ensureConnected()))
        {   
            // 检查连接
            if (connection.checkConnection())
            {
                // 捕获强迫其他设备登出的'命令'
                connection.addPacketListener(
                    new ForceOfflineListener(this),
                    new ShortEqualsPredicate((short) 1011));
            }

            // 发出心跳
            PacketDecoder request = new PacketDecoder((short) 1003);
            // Packet 1003 carries the user id as string field 1006.
            request.putField(new StringValue((short) 1006, LoginHelper.getUserId()));
            // Each call registers a new listener for replies with code 1004, before sending so
            // that the reply can reach it.
            connection.addPacketListener(
                new LoginStateListener(this, connection),
                new ShortEqualsPredicate((short) 1004));

            // The packet is queued; send runs checkConnection first and may reconnect.
            connection.send(request);
        }
    }

    /**
     * 关闭服务.
     */
    public final void stopService()
    {
        // Cleared first so a heartbeat timeout during the logout does not start a new login.
        this.needAutoLogin = false;

        SocialManager.clearOnlineState(context);

        autoLogout();
    }

    /**
     * @return 取出用户组列表.
     */
    public final ArrayList getContactList()
    {
        // Returns the contact manager's sorted group list.
        return contactStore.getSortedGroups();
    }

    /**
     * Registers listener for the online state that the server pushes for the friends, number's
     * among them; removeStatusListener undoes it.
     */
    public final <T extends BroadcastReceiver> T addStatusListener(Context context, T listener, String number)
    {
        // Registered on the argument's application context for the friend list update action; the
        // same listener is returned.
        context.getApplicationContext().registerReceiver(listener, new IntentFilter("com.selmerix.friendlist.update"));
        return listener;
    }

    public final void removeStatusListener(BroadcastReceiver listener)
    {
        if (listener != null)
        {
            // Unregistered from this client's stored application context.
            this.context.unregisterReceiver(listener);
        }
    }
}
