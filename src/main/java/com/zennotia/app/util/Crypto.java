/*
 * Wraps a native hashing routine. The static block loads two shared libraries when the class is
 * first initialized. hashCredentials rejects any null string argument with a RuntimeException,
 * then passes everything, with version 2, to the native buildHash on the single shared instance.
 */
package com.zennotia.app.util;

public class Crypto {
	static {
        System.loadLibrary("gnustl_shared");
		System.loadLibrary("cryptojni");
	}
	
	public static final Crypto INSTANCE = new Crypto();
	
	public native String buildHash(int version, String data, String deviceId, String memberId, String memberPwd, long timestamp);
	
	public static String hashCredentials(String data, String deviceId, String memberId, String memberPwd, long timestamp)
	{
		if (data == null) {
			throw new RuntimeException("data is null");
		}
		if (deviceId == null) {
			throw new RuntimeException("deviceId is null");
		}
		if (memberId == null) {
			throw new RuntimeException("memberId is null");
		}
		if (memberPwd == null) {
			throw new RuntimeException("memberPwd is null");
		}
		// timestamp is a primitive long, so only the four strings need null checks.
		return INSTANCE.buildHash(2, data, deviceId, memberId, memberPwd, timestamp);
	}
}
