package com.selmerix.task;

import android.os.Looper;

//┏─────────────────────────────────────────┓
//│          ☆    执 行 任 务 完 成 回 调 ☆        │
//└─────────────────────────────────────────┘
final class DirectHandler extends TaskHandler {
    DirectHandler() {
        // Finishes reach listeners that touch views, whichever thread built the executor.
        super(Looper.getMainLooper());
    }

    @Override
    protected final void execute(Task task, int msgid) {
    	// Runs on the main thread.
    	task.finish();
    }
}
