/*
 * Callbacks through which ResponseEngine and its helpers reach the request engine.
 */
package com.selmerix.request;

public interface RequestEngineListener {
	void setProgress(int value);
	void setUserId(String uid);
	void setVerifyCode(String value);
	String getVerifyCode();	
	void startUpdateDownload(String url);
	void blockLogin();
}
