package com.selmerix.data;

import android.accounts.Account;
import android.database.Cursor;
import android.text.TextUtils;

import com.selmerix.util.CommonUtils;

//┏─────────────────────────────────────────┓
//│           ☆ 同 步 任 务 ☆            │
//└─────────────────────────────────────────┘
public final class SyncTask {
	private StringBuilder members;
	
	public static final String PROJECTION[] = {
		"_id", // 数据行id
		"itemid", // 实体ID
		"version", // 版本号
		"task_type", // 任务类型
		"status", // 状态
		"member", // 成员IDs
	};
    public long rowId;
    //item id
	public long itemId; 
	//版本号
	public int version; 
	//任务类型标识
	public int taskType; 
	//状态
	public int status;  
	
	public Account account;
	
	public static SyncTask fromCursor(Cursor c) {
		SyncTask task = new SyncTask();
		task.rowId = c.getLong(0);
		task.itemId = c.getLong(1);
		task.version = c.getInt(2);
		task.taskType = c.getInt(3);
		task.status = c.getInt(4);
		// members is always null on a new task, so this starts fresh; a null column leaves it
		// empty.
		if (task.members == null) {
			task.members = new StringBuilder();
		}
		if (!c.isNull(5)) {
			task.members.append(c.getString(5));
		}
		return task;
	}

	/** 获得成员ID(以,分隔)*/
	public final String getMembers() {
		return members != null ? members.toString() : "";
	}
	
	public final void appendMember(long id) {
		if (members == null) {
			members = new StringBuilder();
		}
		members.append(id);
		// Every id gets a trailing comma, e.g. ids 3 and 7 give "3,7,".
		members.append(",");
	}
	
	public final void setMembers(String names) {
		members = new StringBuilder(names);
	}
	
	public final String getMemberNames() {
		String member = getMembers();
		// An empty member list yields "" instead of the hash of an empty string.
		return TextUtils.isEmpty(member) ? "" : CommonUtils.md5Hex(member);
	}
}
