package com.selmerix.task;

//┏─────────────────────────────────────────┓
//│          ☆    执 行 任 务 完 成 回 调 ☆        │
//└─────────────────────────────────────────┘
final class DirectHandler extends TaskHandler {
    @Override
    protected final void execute(Task task, int msgid) {
    	// Runs on the thread that built this executor, since the handler takes that thread's
    	// looper.
    	task.finish();
    }
}
