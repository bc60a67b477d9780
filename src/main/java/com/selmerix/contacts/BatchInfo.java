/*
 * Summarizes a list of messages as its size, its last element, and that element's date and thread
 * id. The thread id keeps the value of SmsNotifyManager.currentState unless every message shares
 * one thread.
 */
package com.selmerix.contacts;

import com.selmerix.data.BaseMessage;
import com.selmerix.sms.SmsNotifyManager;

import java.util.ArrayList;

public final class BatchInfo {

	private int count;
	private long threadId;
	private long date;

	private BaseMessage last;


	public BatchInfo() {
		this.count = 0;
		this.threadId = SmsNotifyManager.currentState;
		this.date = 0;
		this.last = null;
	}


	public BatchInfo(ArrayList messages) {
		this.count = messages.size();
		this.threadId = SmsNotifyManager.currentState;
		this.date = 0;
		this.last = null;

		if (this.count > 0)
		{
			// The list is taken in order, so its last element supplies the date and the candidate
			// thread id.
			this.last = (BaseMessage)
					messages.get(this.count - 1);

			this.threadId = this.last.getThreadId();
			this.date = this.last.getDate();

			// A single message from another thread resets the id and ends the scan; for example,
			// threads 5, 5, 7 give currentState.
			for (BaseMessage message : (ArrayList<BaseMessage>) messages)
			{
				if (message.getThreadId() != this.threadId)
				{
					this.threadId =
						SmsNotifyManager.currentState;
					break;
				}
			}
		}
	}

	
	public final int getCount() {
		return this.count;
	}


	public final long getThreadId() {
		return this.threadId;
	}


	public final long getDate() {
		return this.date;
	}


	public final BaseMessage getLast() {
		return this.last;
	}


	/**
	 * Collapses the batch to its last message: a count of 3 becomes 1 and the thread id is taken
	 * from last again. An empty batch is left unchanged.
	 */
	public final void trimToLast() {
		if (this.count > 1)
			this.count = 1;

		if (this.count == 1)
			this.threadId = last.getThreadId();
	}
}
