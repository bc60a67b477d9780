/*
 * Queues a Task under a message id and, when the message is handled, passes both to execute, which
 * subclasses override. Exceptions thrown from execute are printed and not propagated. The
 * no-argument constructor binds to the looper of the thread that creates the handler.
 */
package com.selmerix.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selmerix.contacts.DataEvent;

//┏─────────────────────────────────────────┓
//│     ☆  新 增 单 个 把 任 务 排 队  ☆    │
//└─────────────────────────────────────────┘
class TaskHandler extends Handler {
    TaskHandler() {
    }

    TaskHandler(Looper looper) {
        super(looper);
    }

    public final void post(Task task, int msgid) {
    	DataEvent[] ds = DataEvent.copyValues();
    	String msg = null;
    	if (msgid >= 0 && msgid < ds.length) {
    		msg = getClass().getSimpleName() + ", " + "add " + ds[msgid].toString();
    	} else {
    		msg = getClass().getSimpleName() + ", " + "add " + "Unknown";
    	}
    	
        // msgid becomes the message's what, so removeMessages(msgid) can drop earlier pending
        // tasks that share the same id.
        Message message = obtainMessage(msgid, task);
        this.sendMessage(message);
    }

	protected void execute(Task task, int msgid) {
	}

	//-------------------------------------------
	// Handler.
	@Override
    public void handleMessage(Message msg) {
		Task t = (Task)msg.obj;
		try {
			execute(t, msg.what);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
