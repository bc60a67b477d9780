package com.selmerix.task;

//┏─────────────────────────────────────────┓
//│     ☆  此 类 维 护 分 配 任 务 行 为 ☆    │
//│       ☆    实 际 执 行 类  ☆        │
//└─────────────────────────────────────────┘
public final class TaskExecutor {
	final Object lock;
	
    TaskHandler handler;
    TaskHandler defaultHandler;
    
	//-------------------------------------------
	//  ☆ 初 始 化 ☆
    public TaskExecutor() {
    	// Finish callbacks run on the main thread, so any thread may build this.
    	defaultHandler = new DirectHandler();
    	lock = new Object();
    	new LooperThread(this, "ao").start();
    	synchronized (lock) {
    		// The check under the lock covers the worker setting handler before this wait starts;
    		// an interrupt leaves handler possibly null.
    		if (handler == null) {
        		try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    	}
    }

	public final void dispatch(Task task, int msgid) {
		// A pending task with the same msgid is dropped, so only the newest of each id runs; one
		// already running is not stopped.
		handler.removeMessages(msgid);
		handler.post(task, msgid);
	}
}
