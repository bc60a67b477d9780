package com.selmerix.task;

import android.os.Looper;

//┏─────────────────────────────────────────┓
//│        ☆ 后 台 顺 序 执 行 任 务 的 线 程 ☆       │
//└─────────────────────────────────────────┘
final class LooperThread extends Thread {
	private TaskExecutor owner;

    LooperThread(TaskExecutor e, String name) {
    	super(name);
    	owner = e;
    }

	@Override
	public final void run() {
		// prepare must come before the handler is built, or the Handler constructor has no looper
		// to bind to.
		Looper.prepare();
		synchronized (owner.lock) {
			owner.handler = new WorkerHandler(owner);
			// Wakes the constructor of TaskExecutor, which blocks until handler is set.
			owner.lock.notifyAll();
		}
		// Blocks for the life of the thread, handling queued tasks one by one.
		Looper.loop();
	}
}
