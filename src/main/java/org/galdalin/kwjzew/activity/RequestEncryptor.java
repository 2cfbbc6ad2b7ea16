/*
 * Builds a small JSON report holding the manifest's APPID meta-data, encrypts it with AES under a
 * key taken from a fresh random letter string, and hands the result to RequestSender. reportAppId
 * drives the chain: randomLetters makes ten letters, pickKeyChars picks six of them, toAesKey pads
 * those to 16 bytes, and encryptParam encrypts the JSON and appends the same ten letters.
 * checkResult reads a status code from a reply string.
 */
package org.galdalin.kwjzew.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestEncryptor {

	private static String algorithm = "AES";

	/*
	 * 读取清单中的APPID，加密成请求参数后交给RequestSender发送
	 */
	public static void reportAppId(
			Context context) {
		try {
			// If the manifest has no meta-data bundle this throws, and the catch below drops the
			// whole report.
			String appId = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("APPID");
			String r = randomLetters(10);
			String keyString = pickKeyChars(r);
			String text = buildRequestJson(appId);
			String sign = encryptParam(keyString, text, r);

			RequestSender.getInstance(context).send(sign);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static int randomInRange(int min, int max) {
		double ran = Math.random();
		// With min 0 and max 2, ran * 3 truncates to 0, 1 or 2; any result below min is raised to
		// min.
		int maxDouble = (int)(ran * (max + 1));
		return maxDouble >= min ? maxDouble : min;
	}

	public static String randomLetters(int len) {
		byte[] bs = new byte[len];
		for (int i = 0; i < bs.length; i++) {
			int src = randomInRange(0, 2);
			// Two of the three outcomes give lowercase 97..122 and the third uppercase 65..90,
			// since randomUpTo(26) returns 1..26.
			if(src == 0 || src == 1){
				bs[i] = (byte)(96 + randomUpTo(26));
			}else{
				bs[i] = (byte)(64 + randomUpTo(26));
			}
		}

		return new String(bs);
	}

	/**
	 * Needs at least nine characters; for "abcdefghij" it returns "aceghi", from indices 0, 2, 4,
	 * 6, 7 and 8.
	 */
	public static String pickKeyChars(String array) {
		String temp_0 = array.charAt(0) + String.valueOf(array.charAt(2));
		String temp_1 = temp_0 + String.valueOf(array.charAt(4));
		String temp_2 = temp_1 + String.valueOf(array.charAt(6));
		String temp_3 = temp_2 + String.valueOf(array.charAt(7));
		String finalStr = temp_3 + String.valueOf(array.charAt(8));
		return finalStr;
	}

	private static String aesEncrypt(String encryptKey, String content) {
		String data = "";
		try {
			byte[] enCodeFormat = toAesKey(encryptKey);
			final SecretKeySpec secretKey = new SecretKeySpec(enCodeFormat,
					algorithm);
			final Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] encryptedData = cipher.doFinal(content.getBytes());
			// Without NO_WRAP the encoder breaks long output into lines, which encryptParam
			// strips; any failure above leaves an empty string.
			data = Base64.encodeToString(encryptedData, Base64.NO_PADDING);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return data;
	}

	public static String encryptParam(String keyString,String text,String r) {
		
		String signEnd = aesEncrypt(keyString,text) + r;
		// The ten random letters go at the end, and '+' becomes %2b so a query parser does not
		// read it as a space.
		return signEnd.replace("+", "%2b").replace("\n", "").replace("\r", "");
	}

	private static int randomUpTo(int len) {
		double ran = Math.random();
		int maxDouble = (int)((ran * len) + 1);
		return maxDouble;
	}
	
	private static String buildRequestJson(String appId){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appid", appId);
			jsonObject.put("adtype", 0);
			jsonObject.put("gysdkv", 46);
			jsonObject.put("time", System.currentTimeMillis());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/*
	 * 长度16
	 */
	public static byte[] toAesKey(String encryptKey) {
		int len = encryptKey.length();
		// "aceghi" gains ten '0' characters to reach 16 bytes, an AES-128 key; longer input is cut
		// to its first 16.
		if (len < 16) {
			for (int i = len; i < 16; i++) {
				StringBuffer sb = new StringBuffer();
				sb.append(encryptKey).append("0");
				encryptKey = sb.toString();
			}
		} else if (len > 16) {
			encryptKey = encryptKey.substring(0, 16);
		}

		return encryptKey.getBytes();
	}
	
	/**
	 * Returns -1 when the reply is empty, lacks "status" or parses to an empty object, otherwise
	 * the status value, and 0 when parsing or reading status throws.
	 */
	public static int checkResult(String result) {
		int checkStatus = 0;
		try {
			if (!TextUtils.isEmpty(result) && result.contains("status")) {
				
				JSONObject object = new JSONObject(result);
				if (object == null || object.length() <= 0) {
					checkStatus = -1;
				}else {
					checkStatus = object.getInt("status");
				}

			}else {
				checkStatus = -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return checkStatus;

	}

	/*
	 * 启动页的返回键：结束当前页面
	 */
	public static void handleBackPress(Activity activity) {
		activity.finish();
	}

}
