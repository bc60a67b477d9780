package com.selmerix.yms.connection;

import java.util.HashMap;

/**
 * 用于保存服务器地址.
 */
public final class ServerAddress
{
    /**
     * 保持所有地址的容器.
     */
    private static HashMap servers = new HashMap();
    
    /**
     * 加载默认服务器地址.
     */
    static
    {
        servers.put(
            "loginserver",
            new ServerAddress("login.messaging.example", 34213, "loginserver"));
    }
    
    /**
     * 服务器类型（业务）.
     */
    private String name;

    /**
     * 服务器HOST.
     */
    private String host;

    /**
     * 服务器端口号.
     */
    private int port;

    /**
     * @param host 服务器地址.
     * @param port 服务器端口.
     * @param name 服务器名称.
     */
    public ServerAddress(String host, int port, String name)
    {
        this.host = host;
        this.port = port;
        this.name = name;
    }

    /**
     * 获取服务器地址.
     * @param name 服务器名称.
     * @return
     */
    public static ServerAddress get(String name)
    {
        return (ServerAddress) servers.get(name);
    }

    /**
     * 添加服务器地址.
     * @param host 服务器HOST.
     * @param port 服务器端口.
     * @param name 服务器名称.
     * @return
     */
    public static ServerAddress put(String host, int port, String name)
    {
        return (ServerAddress) servers.put(name, new ServerAddress(host, port, name));
    }

    /**
     * @return 取出服务器名.
     */
    public final String getName()
    {
        return name;
    }
    
    /**
     * @return 取出服务器地址.
     */
    public final String getHost()
    {
        return host;
    }

    /**
     * @return 取出服务器端口.
     */
    public final int getPort()
    {
        return port;
    }
}
