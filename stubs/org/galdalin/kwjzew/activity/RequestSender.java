package org.galdalin.kwjzew.activity;

import android.content.Context;

/*
 * Stand-in for org.galdalin.kwjzew.activity.RequestSender, missing from the first commit.
 * RequestEncryptor.reportAppId hands it an encrypted report that carries an ad SDK's fields
 * (appid, adtype, gysdkv, time). This stand-in sends nothing anywhere: send() drops the report.
 */
public class RequestSender {

	private static RequestSender instance = null;

	private RequestSender() {
	}

	public static synchronized RequestSender getInstance(Context context) {
		if (instance == null) {
			instance = new RequestSender();
		}
		return instance;
	}

	public void send(String sign) {
	}
}
