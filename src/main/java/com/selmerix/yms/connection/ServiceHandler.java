package com.selmerix.yms.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 服务器管理消息处理
 */
final class ServiceHandler extends Handler {
	private HeartbeatMonitor owner;
	
    ServiceHandler(HeartbeatMonitor srv,Looper lp) {
       super(lp);
       owner = srv;
    }

    @Override
    public final void handleMessage(Message msg) {
    	// 10086 triggers a connection check and 10087 sends a heartbeat, both run on the looper
    	// passed in.
    	switch(msg.what) {
    	case 10086:
    		owner.checkConnection();
    		break;
    	case 10087:
    		owner.sendHeartbeat();
    		break;
    	default:
    		break;
    	}
    }
}
