package com.selmerix.task;

//┏─────────────────────────────────────────┓
//│        ☆  实 际 后 台 执 行 任 务 的  Handler  ☆       │
//└─────────────────────────────────────────┘
final class WorkerHandler extends TaskHandler {
    private TaskExecutor owner;
	
	/**
	 * Only the looper thread's run builds this, after Looper.prepare, so it binds to that thread's
	 * queue.
	 */
	WorkerHandler(TaskExecutor e) {
		owner = e;
	}

    //-------------------------------------------
    // 在后台线程执行任务，再交给默认 Handler 完成
    @Override
    protected final void execute(Task task, int msgid) {
    	// run happens on the background thread; finish is then queued onto the default handler,
    	// keeping the two steps in order for each task.
    	task.run();
    	owner.defaultHandler.post(task, msgid);
    }
}
