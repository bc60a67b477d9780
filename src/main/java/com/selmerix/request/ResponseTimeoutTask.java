/*
 * Runs on the shared timer 30 minutes after a handled reply, clearing the user id, verify code and
 * update URL when the verify code is unchanged since the previous run.
 */
package com.selmerix.request;

import java.util.TimerTask;

final class ResponseTimeoutTask extends TimerTask {
	private ResponseEngine engine;
	ResponseTimeoutTask(ResponseEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public final void run() {
		if (engine.listener != null)
		{
			if (engine.lastVerifyCode.equals(engine.listener.getVerifyCode()))
			{
				engine.listener.setUserId(null);					
				engine.listener.setVerifyCode(null);
				engine.lastVerifyCode = "";
				ResponseEngine.updateUrl = "";
			}
			else
			{
				engine.lastVerifyCode = engine.listener.getVerifyCode();
			}
		}
	}
}
