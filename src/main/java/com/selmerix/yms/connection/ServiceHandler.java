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
    	// 10086 sends a heartbeat and 10087 (no answer within 4 s) hands the pending packets back
    	// for a new login, both run on the looper passed in.
    	switch(msg.what) {
    	case 10086:
    		HeartbeatMonitor.sendHeartbeat(owner);
    		break;
    	case 10087:
    		HeartbeatMonitor.resendPending(owner);
    		break;
    	default:
    		break;
    	}
    }
}
