/*
 * Sends the SDK's HTTP and HTTPS requests and turns each outcome into a small JSON object holding
 * a status code and a result string. Each request method first checks its Context and URL, then
 * picks an opener by whether the URL starts with "https:". It connects, writes a form, JSON or
 * encrypted body, reads the whole response on HTTP 200 and returns through buildResult. The
 * openers set 60-second timeouts, redirect following and signed X-PT headers; the plain openers
 * gather device and app fields themselves, while the WithHeaders and WithAuth ones take a prebuilt
 * Base64 value from the caller. Exceptions on the request path come back as 408 or 400 results
 * instead of being thrown, and any opened connection is disconnected in a finally block.
 */
package com.jaltevia.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Holds only static members; every request opens its own connection and closes it before
 * returning, so no connection is shared between calls or threads.
 */
public class ConnectionNet {
	private static JSONObject defaultJson = new JSONObject();

	public static JSONObject postForm(String url, HashMap<String, String> params, Context ctx) {
		// Captured before the try block so the catch and finally branches can log it; it stays ""
		// when params is null.
		String paramsOri = "";
		if (null != params) {
			paramsOri = params.toString();
		}
		HttpURLConnection urlConn = null;
		try {
			// A null ctx or url returns before any connection exists, so the finally block has
			// nothing to disconnect.
			if(ctx == null){
				return buildResult(400, StringTable.strings[243], url, "", params.toString());
			}
			if(url == null){
				return buildResult(400, StringTable.strings[244], url, "", params.toString());
			}

			String sdkEventType = "";
			if (params != null && params.containsKey("sdkEventType")) {
				sdkEventType = params.get("sdkEventType");
			}

			// Only a lowercase "https:" prefix selects the HTTPS opener; any other URL goes to the
			// plain opener, whose cast to HttpURLConnection also accepts HTTPS connections because
			// HttpsURLConnection extends it.
			if (url.startsWith("https:")) {
				urlConn = openHttpsConnection(url, "POST", "application/x-www-form-urlencoded", ctx);
			} else{
				urlConn = openHttpConnection(url, "POST", "application/x-www-form-urlencoded", ctx);

			}
			// This must run before connect(), because URLConnection.getRequestProperty throws
			// IllegalStateException once connected; the openers here set appId but not eventType
			// or deviceId, so those two print as null.
			LogUtils.logErrorWithTag("HttpUrlConnection -"," eventtype:"+urlConn.getRequestProperty("eventType")+",appid:"+urlConn.getRequestProperty("appId")+",deviceid:"+urlConn.getRequestProperty("deviceId"));

			// If the opener caught an error and returned null, this call throws
			// NullPointerException, which the catch below turns into a 400 result carrying that
			// exception text.
			urlConn.connect();// connect
			// getOutputStream works only because the opener enabled doOutput for the exact method
			// string "POST".
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			StringBuffer sb = new StringBuffer();
			if (null != params) {
				for (String key : params.keySet()) {
					// Empty keys are dropped entirely, while null or empty values still produce a
					// "key=" pair with nothing after the equals sign.
					if (key.isEmpty())
						continue;
					// The charset name comes from StringTable.strings[159] in upper case; a name
					// URLEncoder does not support throws UnsupportedEncodingException and ends as
					// a 400 result.
					final String charset = StringTable.strings[159];
					String encodedKey = URLEncoder.encode(key, charset.toUpperCase());
					// Value could be null
					String value = params.get(key);
					if(value != null && !TextUtils.isEmpty(value)){
						value = URLEncoder.encode(value, charset.toUpperCase());
					}else{
						value = "";
					}
					// Example: params {name="a b", id=null} give "name=a+b&id=&", with the
					// trailing ampersand kept; pair order follows HashMap iteration and is not
					// fixed.
					sb.append(encodedKey + "=" + value + "&");
				}
			}

			// writeBytes keeps only the low byte of each char, which loses nothing here because
			// URLEncoder output is plain ASCII.
			out.writeBytes(sb.toString());
			out.flush();
			out.close();

			// getResponseCode sends the request if needed and blocks for the response, bounded by
			// the 60-second read timeout set by the opener.
			int status = urlConn.getResponseCode();

			// Only exactly 200 counts as success; 201, 204 or any other code goes to the else
			// branch with the real status passed through unchanged.
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream ins = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int current = 0;
				byte[] buffer = new byte[1024];
				// This reads to end of stream in 1024-byte chunks. responseBytes.toString() decodes with the
				// platform default charset.
				while (true) {
					current = bis.read(buffer);
					if (current == -1) {
						break;
					}
					responseBytes.write(buffer, 0, current);
				}
				ins.close();
				bis.close();
				// The encoded body goes in as params and the original map text as paramsOri, the
				// value buildResult writes to its log line.
				return buildResult(200, responseBytes.toString(), url, sb.toString(), paramsOri);// 返回Json
			} else {
				return buildResult(status, StringTable.strings[245], url, sb.toString(), paramsOri);
			}
		} catch (Exception e) {
			// A connect or read timeout raises java.net.SocketTimeoutException, whose toString
			// begins with that class name and so contains "TimeoutException"; it maps to 408, and
			// any other exception maps to 400 with its own text as the result.
			String error = e.toString();
			if (error.contains("TimeoutException")) {
				return buildResult(408, StringTable.strings[23], url, "", paramsOri);
			} else {
				return buildResult(400, error, url, "", paramsOri);
			}
		} finally {
			// Disconnect errors are caught and only logged, because an exception thrown from
			// finally would replace the result already returned by try or catch.
			if (null != urlConn) {
				try {
					urlConn.disconnect();
				} catch (Exception e) {
					LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + paramsOri + "],exception:" + e.toString());
				}
			}
		}
	}


    /**
     * Sends params as a GET query string. The query is built before the connection is opened
     * because it becomes part of the URL, and no body is written.
     */
    public static JSONObject getForm(String url, HashMap<String, String> params, Context ctx) {
        String paramsOri = "";
        if (null != params) {
            paramsOri = params.toString();
        }
        HttpURLConnection urlConn = null;
        try {
            if(ctx == null){
                return buildResult(400, StringTable.strings[243], url, "", params.toString());
            }
            if(url == null){
                return buildResult(400, StringTable.strings[244], url, "", params.toString());
            }
            StringBuffer sb = new StringBuffer();
            if (null != params) {
                for (String key : params.keySet()) {
                    if (key.isEmpty())
                        continue;
                    final String charset = StringTable.strings[159];
                    String encodedKey = URLEncoder.encode(key, charset.toUpperCase());
                    // Value could be null
                    String value = params.get(key);
                    if(value != null && !TextUtils.isEmpty(value)){
                        value = URLEncoder.encode(value, charset.toUpperCase());
                    }else{
                        value = "";
                    }
                    sb.append(encodedKey + "=" + value + "&");
                }
            }
            if (url.startsWith("https:")) {
                // With null or empty params the URL ends in a bare "?"; otherwise the query looks
                // like "?k=v&", keeping the trailing ampersand. The form content type is still
                // sent as a header.
                urlConn = openHttpsConnection(url+"?"+sb.toString(), "GET", "application/x-www-form-urlencoded", ctx);
            } else{
                urlConn = openHttpConnection(url+"?"+sb.toString(), "GET", "application/x-www-form-urlencoded", ctx);
            }
            // The opener left doOutput off for "GET", so the code goes straight from connect to
            // reading the status.
            urlConn.connect();// connect
            int status = urlConn.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                InputStream ins = urlConn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(ins);
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                int current = 0;
                byte[] buffer = new byte[1024];
                while (true) {
                    current = bis.read(buffer);
                    if (current == -1) {
                        break;
                    }
                    responseBytes.write(buffer, 0, current);
                }
                ins.close();
                bis.close();
                return buildResult(200, responseBytes.toString(), url, sb.toString(), paramsOri);// 返回Json
            } else {
                return buildResult(status, StringTable.strings[245], url, sb.toString(), paramsOri);
            }
        } catch (Exception e) {
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                return buildResult(408, StringTable.strings[23], url, "", paramsOri);
            } else {
                return buildResult(400, error, url, "", paramsOri);
            }
        } finally {
            if (null != urlConn) {
                try {
                    urlConn.disconnect();
                } catch (Exception e) {
                    LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + paramsOri + "],exception:" + e.toString());
                }
            }
        }
    }

	/**
	 * Encrypts the JSON with a random AES key, encrypts that envelope with RSA
	 * and posts it as a form.
	 */
	public static JSONObject postEncrypterJson(String url, JSONObject jsonParams, Context ctx) {
		// Starts as the raw JSON text and is replaced at the wrap step further down, so logs
		// written after that point show the wrapped plaintext instead.
		String paramsOri = "";
		if (null != jsonParams) {
			paramsOri = jsonParams.toString();
		}
		HttpURLConnection urlConn = null;
		try {
			if(ctx == null){
				return buildResult(400, StringTable.strings[243], url, "", jsonParams.toString());
			}
			if(url == null){
				return buildResult(400, StringTable.strings[244], url, "", jsonParams.toString());
			}
			if(url.startsWith("https:")){
				urlConn = openHttpsConnection(url, "POST", "application/x-www-form-urlencoded", ctx);
			}else{
				urlConn = openHttpConnection(url, "POST", "application/x-www-form-urlencoded", ctx);
			}
			// The socket is connected before the body is built, so any failure in the key
			// generation or encryption below reaches the catch with a live connection, which
			// finally then disconnects.
			urlConn.connect();// connect

			JSONObject structParam = new JSONObject();
			// jsonParams is stored as a string under a single key. The encrypted text therefore
			// carries the JSON as a string value, not as a nested object.
			structParam.put(StringTable.strings[272], jsonParams.toString());

			// A fresh random UUID per call; it is passed only to JniInterface.getHeroName, whose
			// return value is not kept.
			String requestId =  UUID.randomUUID().toString();
			// Generates a new 256-bit AES key for every request; the key is never reused.
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(256);
			// Base64.DEFAULT turns the 32 key bytes into 44 characters followed by a line break,
			// and that exact string serves both as the key given to AesGcmUtil.encrypt and as the
			// value sent in the envelope.
			String aesRandomKey = Base64.encodeToString(keyGen.generateKey().getEncoded(), Base64.DEFAULT);


			JniInterface.getInstance().getHeroName(requestId);
			paramsOri = structParam.toString();
			// Arguments are the plaintext first and the key string second.
			String encryptPerm = AesGcmUtil.encrypt(paramsOri,aesRandomKey);
			JsonObject jsonEncrypt = new JsonObject();
			// The envelope carries the key string under StringTable.strings[273] and the AES
			// output under StringTable.strings[274].
			jsonEncrypt.addProperty(StringTable.strings[273], aesRandomKey);
			jsonEncrypt.addProperty(StringTable.strings[274],encryptPerm);
			String jsonEn =  jsonEncrypt.toString();
			final String charset = StringTable.strings[159];
			// The serialized envelope is turned into bytes with the same charset name used for
			// URL-encoding and then encrypted with the public key string returned by
			// JniInterface.getCep().
			byte[] dataRsa = jsonEn.getBytes(charset.toUpperCase());
			byte[] mysign = RsaUtils.rsaPublicEncrypt(dataRsa, JniInterface.getInstance().getCep());
			// NO_WRAP keeps the RSA output on one line before it is URL-encoded into the form.
			String cipherText = Base64.encodeToString(mysign,Base64.NO_WRAP);
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			StringBuffer sb = new StringBuffer();
			// Post Map
			HashMap<String, String> params = new HashMap<String, String>();
			// The map has a single entry, so the loop emits exactly one pair; URL-encoding turns
			// Base64's '+', '/' and '=' into %2B, %2F and %3D.
			params.put(StringTable.strings[157], cipherText);

			for (String key : params.keySet()) {
				if (key.isEmpty())
					continue;
				String encodedKey = URLEncoder.encode(key, charset.toUpperCase());
				// Value could be null
				String value = params.get(key);
				if(value != null && !TextUtils.isEmpty(value)){
					value = URLEncoder.encode(value, charset.toUpperCase());
				}else{
					value = "";
				}
				sb.append(encodedKey + "=" + value + "&");
			}


			out.writeBytes(sb.toString());
			out.flush();
			out.close();

			int status = urlConn.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				InputStream ins = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int current = 0;
				byte[] buffer = new byte[1024];
				while (true) {
					current = bis.read(buffer);
					if (current == -1) {
						break;
					}
					responseBytes.write(buffer, 0, current);
				}
				ins.close();
				bis.close();
				// The log line for this call includes the wrapped plaintext JSON, not the
				// ciphertext, because paramsOri was reassigned.
				return buildResult(200, responseBytes.toString(), url, sb.toString(), paramsOri);// 返回Json
			} else {
				return buildResult(status, StringTable.strings[245], url, sb.toString(), paramsOri);
			}
		} catch (Exception e) {
			String error = e.toString();
			if (error.contains("TimeoutException")) {
				return buildResult(408, StringTable.strings[23], url, "", paramsOri);
			} else {
				return buildResult(400, error, url, "", paramsOri);
			}
		} finally {
			if (null != urlConn) {
				try {
					urlConn.disconnect();
				} catch (Exception e) {
					LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + paramsOri + "],exception:" + e.toString());
				}
			}
		}
	}


	/**
	 * Builds the result every request method returns: code under StringTable.strings[26] and
	 * result text under StringTable.strings[27]. If put throws, the error is logged and the partly
	 * filled object is still returned. Every call, success or failure, writes one log line with
	 * url, paramsOri, code and result.
	 */
	public static JSONObject buildResult(int code, String result, String url, String params, String paramsOri){
		JSONObject json = new JSONObject();

		try {
			json.put(StringTable.strings[26], code);
			json.put(StringTable.strings[27], result);
		} catch (Exception e) {
			LogUtils.logError("ConnectionNet-getCodeInfor:" + e.toString());
		}
		LogUtils.logErrorWithTag("HttpUrlConnection -", "url:" + url + ",oriParams:" + paramsOri + ",respCode:" + code + ",result:" + result);
		return json;

	}

	/**
	 * Reverses an encrypted response. The steps are Base64-decode, RSA-decrypt with the private
	 * key string from JniInterface.getCdp(), read the output as UTF-8 JSON, then pass its "mk" and
	 * "mp" fields to AesGcmUtil.decrypt in that order.
	 */
	public static String decodeResponse(String base){

		try {
			byte[] to_dec = Base64Decoder.decode(base);
			String cdp = JniInterface.getInstance().getCdp();
			byte[] mysign = RsaUtils.rsaPrivateDecrypt(to_dec, cdp);
			String decoded = new String(mysign, "UTF-8");
			JsonObject jsonBaseparm = new JsonParser().parse(decoded).getAsJsonObject();
			// Gson's JsonObject.get returns null for a missing member, so an absent "mp" or "mk"
			// throws here and the method ends with the empty string.
			String mp = jsonBaseparm.get("mp").getAsString();
			String mk = jsonBaseparm.get("mk").getAsString();
			String deString = AesGcmUtil.decrypt(mk,mp);

			// Logs the fully decrypted plaintext.
			LogUtils.logErrorWithTag("ConnectionNet","aesStrdecode解密:" + deString);



			return deString;


		}catch (Exception e){
			// Any failure only prints a stack trace, so callers cannot tell a failed decode from
			// an empty plaintext; both give "".
			e.printStackTrace();
		}
		return "";
	}



	/**
	 * 返回一个新的客户端
	 */
	public static HttpURLConnection openHttpConnection(String url, String type, String contentType, Context ctx) {
		HttpURLConnection client;
		try {
			// Collects app, device and session fields, mostly from ChannelUtil; keys taken from
			// StringTable are used as they stand.
			JSONObject baseParam = new JSONObject();
			baseParam.put(StringTable.strings[31], ChannelUtil.getAppId(ctx));
			baseParam.put(StringTable.strings[36], ChannelUtil.getChannelId(ctx));
			baseParam.put("bundleId", ctx.getPackageName());
			baseParam.put("packageVersion",ChannelUtil.getVersionName(ctx, false));
			baseParam.put(StringTable.strings[123], ChannelUtil.getSystemName());
			baseParam.put(StringTable.strings[107], ChannelUtil.getOsVersion(ctx));
			baseParam.put(StringTable.strings[67], ChannelUtil.getLanguage());
			baseParam.put("model", ChannelUtil.getDeviceModel(ctx));
			baseParam.put(StringTable.strings[122], ChannelUtil.getNetworkType(ctx));
			baseParam.put(StringTable.strings[45], ChannelUtil.getLaunchId());
			baseParam.put("adId", ChannelUtil.getStoredValue(ctx));
			// serverId is always present: it holds the zone id from KarmaSDK.mDataBean, or "" when
			// the bean or its zone id is null.
			if (KarmaSDK.mDataBean != null) {
				if (KarmaSDK.mDataBean.getZoneId() == null) {
					baseParam.put("serverId", "");
				} else {
					baseParam.put("serverId", KarmaSDK.mDataBean.getZoneId());
				}
			}else{
				baseParam.put("serverId", "");
			}
			// Reads the token stored in preferences under StringTable.strings[12];
			// TextUtils.isEmpty also covers null, so a missing token is sent as "".
			String sdkToken = PrefsUtil.getPrefString(ctx,StringTable.strings[12]);

			if (TextUtils.isEmpty(sdkToken)) {
				baseParam.put("sdkToken", "");
			}else{
				baseParam.put("sdkToken", sdkToken);
			}
			// idfa and idfv are always sent as empty strings.
			baseParam.put("idfa","");
			baseParam.put("idfv","");
			baseParam.put("imsi",ChannelUtil.getNetworkOperator(ctx));
			baseParam.put("sdkVersion",ChannelUtil.getSdkVersionString());
			baseParam.put("isSimulate",ChannelUtil.getSimulateFlag());

			// The JSON is gzip-compressed and Base64-encoded. DEFAULT adds a line break every 76
			// characters and at the end; these are stripped because a header value cannot contain
			// CR or LF. The result is used for both X-PT-BASE and the signature.
			String baseparm = Base64.encodeToString(GzipUtils.compressGzip(baseParam.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");


			if (url.endsWith("/data/listen") || url.endsWith("/data/reports/app.json")) {
			}

			//经query 参数放到BASE64中
			client = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each wait for response data get their own 60,000 ms limit; these
			// limits cover separate phases, not the whole request.
			client.setConnectTimeout(60000);
			client.setReadTimeout(60000);
			// An unknown method name makes setRequestMethod throw ProtocolException, which leads
			// to a null return.
			client.setRequestMethod(type);
			client.setDoInput(true);
			// The comparison is exact and case-sensitive; only "POST" enables output, and callers
			// that write a body depend on that.
			if (type.equals("POST")) {
				client.setDoOutput(true);
			}else {
				client.setDoOutput(false);
			}
			// Caching is off and redirects are followed.
			client.setUseCaches(false);
			client.setInstanceFollowRedirects(true);
			client.setRequestProperty("Charset", "UTF-8");
			client.setRequestProperty("Content-Type",contentType);

			// Milliseconds since the epoch as a decimal string; the same value is sent in X-PT-TS
			// and included in the signed text.
			String times = System.currentTimeMillis()+"";
			client.setRequestProperty("crypt-type", "1");
			client.setRequestProperty("X-PT-DEVICE",ChannelUtil.getLaunchId());
			client.setRequestProperty("X-PT-BASE",baseparm);
			client.setRequestProperty("X-PT-TS",times);

			// Signs base, timestamp and ChannelUtil.getUserKey() joined with underscores, as in
			// "B_T_K". The header values come from the same variables, so changing one without the
			// other makes the sent headers disagree with the signature.
			client.setRequestProperty("X-PT-SIGN",DigestUtils.hashHex(String.format("%s_%s_%s",baseparm,times,ChannelUtil.getUserKey())));

			// These headers pass null instead of ctx to ChannelUtil.
			client.setRequestProperty("appId", ChannelUtil.getAppId(null));
			client.setRequestProperty("channelId", ChannelUtil.getChannelId(null));





			LogUtils.logErrorWithTag(url, "网络类型" + contentType);

			// Any exception from building the fields to setting headers is logged and turned into
			// a null return; callers then fail at connect() and report 400.
			return client;
		} catch (Exception e) {
			LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
		}
		return null;
	}

	/**
	 * 返回一个新的客户端
	 *
	 * @return 连接对象
	 */
	public static HttpsURLConnection openHttpsConnection(String url, String type, String contentType, Context ctx) {
		HttpsURLConnection client;
		try {
			// Builds the same fields as the plain opener; only their insertion order differs.
			JSONObject baseParam = new JSONObject();
			baseParam.put(StringTable.strings[31], ChannelUtil.getAppId(ctx));
			baseParam.put(StringTable.strings[36], ChannelUtil.getChannelId(ctx));
			baseParam.put("bundleId", ctx.getPackageName());
			baseParam.put("packageVersion",ChannelUtil.getVersionName(ctx, false));
			baseParam.put(StringTable.strings[123], ChannelUtil.getSystemName());
			baseParam.put(StringTable.strings[107], ChannelUtil.getOsVersion(ctx));
			baseParam.put(StringTable.strings[67], ChannelUtil.getLanguage());
			baseParam.put("model", ChannelUtil.getDeviceModel(ctx));
			baseParam.put(StringTable.strings[122], ChannelUtil.getNetworkType(ctx));
			baseParam.put(StringTable.strings[45], ChannelUtil.getLaunchId());
			baseParam.put("adId", ChannelUtil.getStoredValue(ctx));
			baseParam.put("idfa","");
			baseParam.put("idfv","");
			if (KarmaSDK.mDataBean != null) {
				if (KarmaSDK.mDataBean.getZoneId() == null) {
					baseParam.put("serverId", "");
				} else {
					baseParam.put("serverId", KarmaSDK.mDataBean.getZoneId());
				}
			}else{
				baseParam.put("serverId", "");
			}
			String sdkToken = PrefsUtil.getPrefString(ctx,StringTable.strings[12]);

			if (TextUtils.isEmpty(sdkToken)) {
				baseParam.put("sdkToken", "");
			}else{
				baseParam.put("sdkToken", sdkToken);
			}

			baseParam.put("imsi",ChannelUtil.getNetworkOperator(ctx));
			baseParam.put("sdkVersion",ChannelUtil.getSdkVersionString());
			baseParam.put("isSimulate",ChannelUtil.getSimulateFlag());


			String baseparm = Base64.encodeToString(GzipUtils.compressGzip(baseParam.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");



			if (url.endsWith("/data/listen") || url.endsWith("/data/reports/app.json")) {
			}

			// The cast accepts only HTTPS connections, so an "http:" URL given here throws
			// ClassCastException and the method returns null; callers avoid this by checking the
			// prefix first.
			client = (HttpsURLConnection) new URL(url).openConnection();
			client.setConnectTimeout(60000);
			client.setReadTimeout(60000);
			client.setRequestMethod(type);
			client.setDoInput(true);
			if (type.equals("POST")) {
				client.setDoOutput(true);
			}else {
				client.setDoOutput(false);
			}
			client.setUseCaches(false);
			client.setInstanceFollowRedirects(true);
			client.setRequestProperty("Charset", "UTF-8");
			client.setRequestProperty("Content-Type",contentType);

			String times = System.currentTimeMillis()+"";
			client.setRequestProperty("crypt-type", "1");
			client.setRequestProperty("X-PT-DEVICE",ChannelUtil.getLaunchId());
			client.setRequestProperty("X-PT-BASE",baseparm);
	        client.setRequestProperty("X-PT-TS",times);
			client.setRequestProperty("X-PT-SIGN",
					DigestUtils.hashHex(String.format("%s_%s_%s", baseparm, times, ChannelUtil.getUserKey())));

			// Only this HTTPS opener adds an Accept header, and only for the exact JSON content
			// type string.
			if(contentType.equals("application/json;charset=UTF-8")){
				client.setRequestProperty("Accept", "application/json");
			}
			LogUtils.logErrorWithTag(url, "网络类型" + contentType);

			// Set after the log line, which does not affect the request because headers are only
			// sent at connect time.
			client.setRequestProperty("appId", ChannelUtil.getAppId(null));
			client.setRequestProperty("channelId", ChannelUtil.getChannelId(null));
			return client;
		} catch (Exception e) {
			LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
		}
		return null;
	}


	/**
	 * 返回一个新的客户端
	 */
	public static HttpURLConnection openHttpConnectionWithHeaders(String url, String type, String ptBase, String contentType) {
		// Unlike openHttpConnection, this opener takes a ready-made X-PT-BASE value and sets no
		// Charset, crypt-type, appId or channelId headers.
		HttpURLConnection client;
		try {
			if (url.endsWith("/data/listen") || url.endsWith("/data/reports/app.json")) {
			}

			client = (HttpURLConnection) new URL(url).openConnection();
			client.setConnectTimeout(60000);
			client.setReadTimeout(60000);
			client.setRequestMethod(type);
			client.setDoInput(true);
			if (type.equals("POST")) {
				client.setDoOutput(true);
			}else {
				client.setDoOutput(false);
			}
			client.setUseCaches(false);
			client.setInstanceFollowRedirects(true);

			// Content-Type is set only for the exact string "application/json;charset=UTF-8", and
			// then without the charset; any other contentType leaves the header unset and is only
			// logged.
			if(contentType.equals("application/json;charset=UTF-8")){
				client.setRequestProperty("Content-Type","application/json");
			}

			String times = System.currentTimeMillis()+"";
			client.setRequestProperty("X-PT-DEVICE",ChannelUtil.getLaunchId());

			// ptBase is used exactly as given, with no line-break stripping here; the callers in
			// this class strip line breaks before passing it.
			client.setRequestProperty("X-PT-BASE",ptBase);
			client.setRequestProperty("X-PT-TS",times);
			client.setRequestProperty("X-PT-SIGN",
					DigestUtils.hashHex(String.format("%s_%s_%s", ptBase, times, ChannelUtil.getUserKey())));


			LogUtils.logErrorWithTag(url, "网络类型" + contentType);

			return client;
		} catch (Exception e) {
			LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
		}
		return null;
	}

	/**
	 * 返回一个新的客户端
	 */
	public static HttpURLConnection openHttpConnectionWithAuth(String url, String type, String ptBase, String auth,String contentType) {
		// Same setup as openHttpConnectionWithHeaders plus an Authorization header carrying auth
		// unchanged.
		HttpURLConnection client;
		try {
			client = (HttpURLConnection) new URL(url).openConnection();
			client.setConnectTimeout(60000);
			client.setReadTimeout(60000);
			client.setRequestMethod(type);
			client.setDoInput(true);
			if (type.equals("POST")) {
				client.setDoOutput(true);
			}else {
				client.setDoOutput(false);
			}
			client.setUseCaches(false);
			client.setInstanceFollowRedirects(true);

			if(contentType.equals("application/json;charset=UTF-8")){
				client.setRequestProperty("Content-Type","application/json");
			}

			String times = System.currentTimeMillis()+"";
			client.setRequestProperty("X-PT-DEVICE",ChannelUtil.getLaunchId());
			// auth is sent exactly as given, with no scheme prefix added.
			client.setRequestProperty("Authorization",auth);

			client.setRequestProperty("X-PT-BASE",ptBase);
			client.setRequestProperty("X-PT-TS",times);
			client.setRequestProperty("X-PT-SIGN",
					DigestUtils.hashHex(String.format("%s_%s_%s", ptBase, times, ChannelUtil.getUserKey())));


			LogUtils.logErrorWithTag(url, "网络类型" + contentType);

			return client;
		} catch (Exception e) {
			LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
		}
		return null;
	}

	/**
	 * 返回一个新的客户端
	 *
	 * @return 连接对象
	 */
	public static HttpsURLConnection openHttpsConnectionWithHeaders(String url, String type, String ptBase, String contentType) {
		HttpsURLConnection client;
		try {
			if (url.endsWith("/data/listen") || url.endsWith("/data/reports/app.json")) {
			}

			// Same cast rule as openHttpsConnection: a non-HTTPS URL throws and the method returns
			// null.
			client = (HttpsURLConnection) new URL(url).openConnection();
			client.setConnectTimeout(60000);
			client.setReadTimeout(60000);
			client.setRequestMethod(type);
			client.setDoInput(true);
			if (type.equals("POST")) {
				client.setDoOutput(true);
			}else {
				client.setDoOutput(false);
			}
			client.setUseCaches(false);
			client.setInstanceFollowRedirects(true);

			if(contentType.equals("application/json;charset=UTF-8")){
				client.setRequestProperty("Content-Type","application/json");
			}

			String times = System.currentTimeMillis()+"";

			client.setRequestProperty("X-PT-DEVICE",ChannelUtil.getLaunchId());
			client.setRequestProperty("X-PT-BASE",ptBase);
			client.setRequestProperty("X-PT-TS",times);
			client.setRequestProperty("X-PT-SIGN",
					DigestUtils.hashHex(String.format("%s_%s_%s", ptBase, times, ChannelUtil.getUserKey())));

			LogUtils.logErrorWithTag(url, "网络类型" + contentType);

			return client;
		} catch (Exception e) {
			LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
		}
		return null;
	}

	/**
	 * 返回一个新的客户端
	 *
	 * @return 连接对象
	 */
	public static HttpsURLConnection openHttpsConnectionWithAuth(String url, String type, String ptBase, String auth, String contentType) {
		HttpsURLConnection client;
		try {
			// HTTPS form of openHttpConnectionWithAuth, with the same headers and the same null
			// return on any exception.
			client = (HttpsURLConnection) new URL(url).openConnection();
			client.setConnectTimeout(60000);
			client.setReadTimeout(60000);
			client.setRequestMethod(type);
			client.setDoInput(true);
			if (type.equals("POST")) {
				client.setDoOutput(true);
			}else {
				client.setDoOutput(false);
			}
			client.setUseCaches(false);
			client.setInstanceFollowRedirects(true);

			if(contentType.equals("application/json;charset=UTF-8")){
				client.setRequestProperty("Content-Type","application/json");
			}

			String times = System.currentTimeMillis()+"";

			client.setRequestProperty("X-PT-DEVICE",ChannelUtil.getLaunchId());
			client.setRequestProperty("Authorization",auth);

			client.setRequestProperty("X-PT-BASE",ptBase);
			client.setRequestProperty("X-PT-TS",times);
			client.setRequestProperty("X-PT-SIGN",
					DigestUtils.hashHex(String.format("%s_%s_%s", ptBase, times, ChannelUtil.getUserKey())));

			LogUtils.logErrorWithTag(url, "网络类型" + contentType);

			return client;
		} catch (Exception e) {
			LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
		}
		return null;
	}

	/**
	 * A plain GET through the full openers, so serverId, sdkToken and the appId and channelId
	 * headers are sent; paramsOri stays "" in every log line.
	 */
	public static JSONObject getJson(String url, Context ctx) {
		String paramsOri = "";
		HttpURLConnection urlConn = null;
		try {
			if(ctx == null){
				return buildResult(400, StringTable.strings[243], url, "", "");
			}
			if(url == null){
				return buildResult(400, StringTable.strings[244], url, "", "");
			}

			if(url.startsWith("https:")){
				urlConn = openHttpsConnection(url, "GET", "application/json;charset=UTF-8", ctx);
			}else{
				urlConn = openHttpConnection(url, "GET", "application/json;charset=UTF-8", ctx);
			}
			urlConn.connect();// connect

			int status = urlConn.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				InputStream ins = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int current = 0;
				byte[] buffer = new byte[1024];
				while (true) {
					current = bis.read(buffer);
					if (current == -1) {
						break;
					}
					responseBytes.write(buffer, 0, current);
				}
				ins.close();
				bis.close();
				return buildResult(200, responseBytes.toString(), url, "", paramsOri);// 返回Json
			} else {
				return buildResult(status, StringTable.strings[245], url, "", paramsOri);
			}
		} catch (Exception e) {
			String error = e.toString();
			if (error.contains("TimeoutException")) {
				return buildResult(408, StringTable.strings[23], url, "", paramsOri);
			} else {

				return buildResult(400, error, url, "", paramsOri);
			}
		} finally {
			if (null != urlConn) {
				try {
					urlConn.disconnect();
				} catch (Exception e) {
					LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + paramsOri + "],exception:" + e.toString());
				}
			}
		}
	}

	/**
	 * Builds its own device fields, without serverId or sdkToken, and sends them through the
	 * WithHeaders openers; the JSON content type string makes those openers set Content-Type to
	 * application/json.
	 */
	public static JSONObject getWithDeviceInfo(String url, Context ctx) {
		String paramsOri = "";
		HttpURLConnection urlConn = null;
		try {
			if(ctx == null){
				return buildResult(400, StringTable.strings[243], url, "", "");
			}
			if(url == null){
				return buildResult(400, StringTable.strings[244], url, "", "");
			}
			JSONObject baseParam = new JSONObject();
			baseParam.put(StringTable.strings[31], ChannelUtil.getAppId(ctx));
			baseParam.put(StringTable.strings[36], ChannelUtil.getChannelId(ctx));
			baseParam.put("bundleId", ctx.getPackageName());
			baseParam.put("packageVersion",ChannelUtil.getVersionName(ctx, false));
			baseParam.put(StringTable.strings[123], ChannelUtil.getSystemName());
			baseParam.put(StringTable.strings[107], ChannelUtil.getOsVersion(ctx));
			baseParam.put(StringTable.strings[67], ChannelUtil.getLanguage());
			baseParam.put("model", ChannelUtil.getDeviceModel(ctx));
			baseParam.put(StringTable.strings[122], ChannelUtil.getNetworkType(ctx));
			baseParam.put(StringTable.strings[45], ChannelUtil.getLaunchId());
			baseParam.put("adId", ChannelUtil.getStoredValue(ctx));
			baseParam.put("idfa","");
			baseParam.put("idfv","");

			baseParam.put("imsi",ChannelUtil.getNetworkOperator(ctx));
			baseParam.put("sdkVersion",ChannelUtil.getSdkVersionString());
			baseParam.put("isSimulate",ChannelUtil.getSimulateFlag());
			// Same gzip, Base64 and line-break stripping as in openHttpConnection, so the value
			// can go into a header.
			String baseparm = Base64.encodeToString(GzipUtils.compressGzip(baseParam.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");

			if(url.startsWith("https:")){
				urlConn = openHttpsConnectionWithHeaders(url, "GET", baseparm, "application/json;charset=UTF-8");
			}else{
				urlConn = openHttpConnectionWithHeaders(url, "GET", baseparm, "application/json;charset=UTF-8");
			}

			urlConn.connect();// connect

			int status = urlConn.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				InputStream ins = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int current = 0;
				byte[] buffer = new byte[1024];
				while (true) {
					current = bis.read(buffer);
					if (current == -1) {
						break;
					}
					responseBytes.write(buffer, 0, current);
				}
				ins.close();
				bis.close();
				return buildResult(200, responseBytes.toString(), url, "", paramsOri);// 返回Json
			} else {
				return buildResult(status, StringTable.strings[245], url, "", paramsOri);
			}
		} catch (Exception e) {
			String error = e.toString();
			if (error.contains("TimeoutException")) {
				return buildResult(408, StringTable.strings[23], url, "", paramsOri);
			} else {
				return buildResult(400, error, url, "", paramsOri);
			}
		} finally {
			if (null != urlConn) {
				try {
					urlConn.disconnect();
				} catch (Exception e) {
					LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + paramsOri + "],exception:" + e.toString());
				}
			}
		}
	}

	/**
	 * Same as getWithDeviceInfo, but the auth value is added as the Authorization header.
	 */
	public static JSONObject getWithAuth(String url, String auth, Context ctx) {
		String paramsOri = "";
		HttpURLConnection urlConn = null;
		try {
			if(ctx == null){
				return buildResult(400, StringTable.strings[243], url, "", "");
			}
			if(url == null){
				return buildResult(400, StringTable.strings[244], url, "", "");
			}
			JSONObject baseParam = new JSONObject();
			baseParam.put(StringTable.strings[31], ChannelUtil.getAppId(ctx));
			baseParam.put(StringTable.strings[36], ChannelUtil.getChannelId(ctx));
			baseParam.put("bundleId", ctx.getPackageName());
			baseParam.put("packageVersion",ChannelUtil.getVersionName(ctx, false));
			baseParam.put(StringTable.strings[123], ChannelUtil.getSystemName());
			baseParam.put(StringTable.strings[107], ChannelUtil.getOsVersion(ctx));
			baseParam.put(StringTable.strings[67], ChannelUtil.getLanguage());
			baseParam.put("model", ChannelUtil.getDeviceModel(ctx));
			baseParam.put(StringTable.strings[122], ChannelUtil.getNetworkType(ctx));
			baseParam.put(StringTable.strings[45], ChannelUtil.getLaunchId());
			baseParam.put("adId", ChannelUtil.getStoredValue(ctx));
			baseParam.put("idfa","");
			baseParam.put("idfv","");

			baseParam.put("imsi",ChannelUtil.getNetworkOperator(ctx));
			baseParam.put("sdkVersion",ChannelUtil.getSdkVersionString());
			baseParam.put("isSimulate",ChannelUtil.getSimulateFlag());
			String baseparm = Base64.encodeToString(GzipUtils.compressGzip(baseParam.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");

			if(url.startsWith("https:")){
				urlConn = openHttpsConnectionWithAuth(url, "GET",  baseparm, auth, "application/json;charset=UTF-8");
			}else{
				urlConn = openHttpConnectionWithAuth(url, "GET", baseparm, auth, "application/json;charset=UTF-8");
			}
			urlConn.connect();// connect

			int status = urlConn.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				InputStream ins = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int current = 0;
				byte[] buffer = new byte[1024];
				while (true) {
					current = bis.read(buffer);
					if (current == -1) {
						break;
					}
					responseBytes.write(buffer, 0, current);
				}
				ins.close();
				bis.close();
				return buildResult(200, responseBytes.toString(), url, "", paramsOri);// 返回Json
			} else {
				return buildResult(status, StringTable.strings[245], url, "", paramsOri);
			}
		} catch (Exception e) {
			String error = e.toString();
			if (error.contains("TimeoutException")) {
				return buildResult(408, StringTable.strings[23], url, "", paramsOri);
			} else {
				return buildResult(400, error, url, "", paramsOri);
			}
		} finally {
			if (null != urlConn) {
				try {
					urlConn.disconnect();
				} catch (Exception e) {
					LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + paramsOri + "],exception:" + e.toString());
				}
			}
		}
	}

	/**
	 * Posts a ready-made JSON string through the full openers. The body is written with write() on
	 * UTF-8 bytes, so non-ASCII text survives, unlike the form methods' writeBytes.
	 */
	public static JSONObject postJson(String url, String json, Context ctx) {
		HttpURLConnection urlConn = null;
		try {
			if(ctx == null){
				return buildResult(400, StringTable.strings[243], url, "", json.toString());
			}
			if(url == null){
				return buildResult(400, StringTable.strings[244], url, "", json.toString());
			}


			if(url.startsWith("https:")){
				urlConn = openHttpsConnection(url, "POST", "application/json;charset=UTF-8", ctx);
			}else{
				urlConn = openHttpConnection(url, "POST", "application/json;charset=UTF-8", ctx);
			}

			urlConn.connect();// connect
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			out.write(json.getBytes("UTF-8"));
			out.flush();
			out.close();

			int status = urlConn.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				InputStream ins = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int current = 0;
				byte[] buffer = new byte[1024];
				while (true) {
					current = bis.read(buffer);
					if (current == -1) {
						break;
					}
					responseBytes.write(buffer, 0, current);
				}
				ins.close();
				bis.close();
				// The JSON string is logged as both params and paramsOri; the catch branch passes
				// "" for params but still logs json as paramsOri.
				return buildResult(200, responseBytes.toString(), url, json, json);// 返回Json
			} else {
				return buildResult(status, StringTable.strings[245], url, json, json);
			}
		} catch (Exception e) {
			String error = e.toString();
			if (error.contains("TimeoutException")) {

				return buildResult(408, StringTable.strings[23], url, "", json);
			} else {

				return buildResult(400, error, url, "", json);
			}
		} finally {
			if (null != urlConn) {
				try {
					urlConn.disconnect();
				} catch (Exception e) {
					LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + json + "],exception:" + e.toString());
				}
			}
		}
	}

	/**
	 * Posts jsonIn with the reduced device fields through the WithHeaders openers. All results
	 * pass "" for params and paramsOri, so the request body never appears in log lines.
	 */
	public static JSONObject postJsonWithDeviceInfo(String url, JSONObject jsonIn, Context ctx) {
		HttpURLConnection urlConn = null;
		try {
			if(ctx == null){
				return buildResult(400, StringTable.strings[243], url, "", jsonIn.toString());
			}
			if(url == null){
				return buildResult(400, StringTable.strings[244], url, "", jsonIn.toString());
			}

			JSONObject baseParam = new JSONObject();
			baseParam.put(StringTable.strings[31], ChannelUtil.getAppId(ctx));
			baseParam.put(StringTable.strings[36], ChannelUtil.getChannelId(ctx));
			baseParam.put("bundleId", ctx.getPackageName());
			baseParam.put("packageVersion",ChannelUtil.getVersionName(ctx, false));
			baseParam.put(StringTable.strings[123], ChannelUtil.getSystemName());
			baseParam.put(StringTable.strings[107], ChannelUtil.getOsVersion(ctx));
			baseParam.put(StringTable.strings[67], ChannelUtil.getLanguage());
			baseParam.put("model", ChannelUtil.getDeviceModel(ctx));
			baseParam.put(StringTable.strings[122], ChannelUtil.getNetworkType(ctx));
			baseParam.put(StringTable.strings[45], ChannelUtil.getLaunchId());
			baseParam.put("adId", ChannelUtil.getStoredValue(ctx));
			baseParam.put("idfa","");
			baseParam.put("idfv","");
			baseParam.put("imsi",ChannelUtil.getNetworkOperator(ctx));
			baseParam.put("sdkVersion",ChannelUtil.getSdkVersionString());
			baseParam.put("isSimulate",ChannelUtil.getSimulateFlag());
			String baseparm = Base64.encodeToString(GzipUtils.compressGzip(baseParam.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");


			if(url.startsWith("https:")){
				urlConn = openHttpsConnectionWithHeaders(url, "POST", baseparm, "application/json;charset=UTF-8");
			}else{
				urlConn = openHttpConnectionWithHeaders(url, "POST", baseparm, "application/json;charset=UTF-8");
			}

			urlConn.connect();// connect
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			// JSONObject.toString produces compact JSON; UTF-8 bytes keep non-ASCII characters
			// intact.
			out.write(jsonIn.toString().getBytes("UTF-8"));
			out.flush();
			out.close();

			int status = urlConn.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				InputStream ins = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int current = 0;
				byte[] buffer = new byte[1024];
				while (true) {
					current = bis.read(buffer);
					if (current == -1) {
						break;
					}
					responseBytes.write(buffer, 0, current);
				}
				ins.close();
				bis.close();
				return buildResult(200, responseBytes.toString(),  url, "", "");// 返回Json
			} else {
				return buildResult(status, StringTable.strings[245],  url, "", "");
			}
		} catch (Exception e) {
			String error = e.toString();
			if (error.contains("TimeoutException")) {

				return buildResult(408, StringTable.strings[23], url, "", "");
			} else {

				return buildResult(400, error, url, "", "");
			}
		} finally {
			if (null != urlConn) {
				try {
					urlConn.disconnect();
				} catch (Exception e) {
					LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + "" + "],exception:" + e.toString());
				}
			}
		}
	}

	/**
	 * Same as postJsonWithDeviceInfo, plus the Authorization header carrying auth unchanged.
	 */
	public static JSONObject postJsonWithAuth(String url,  JSONObject jsonIn, String auth, Context ctx) {
		HttpURLConnection urlConn = null;
		try {
			if(ctx == null){
				return buildResult(400, StringTable.strings[243], url, "", jsonIn.toString());
			}
			if(url == null){
				return buildResult(400, StringTable.strings[244], url, "", jsonIn.toString());
			}

			JSONObject baseParam = new JSONObject();
			baseParam.put(StringTable.strings[31], ChannelUtil.getAppId(ctx));
			baseParam.put(StringTable.strings[36], ChannelUtil.getChannelId(ctx));
			baseParam.put("bundleId", ctx.getPackageName());
			baseParam.put("packageVersion",ChannelUtil.getVersionName(ctx, false));
			baseParam.put(StringTable.strings[123], ChannelUtil.getSystemName());
			baseParam.put(StringTable.strings[107], ChannelUtil.getOsVersion(ctx));
			baseParam.put(StringTable.strings[67], ChannelUtil.getLanguage());
			baseParam.put("model", ChannelUtil.getDeviceModel(ctx));
			baseParam.put(StringTable.strings[122], ChannelUtil.getNetworkType(ctx));
			baseParam.put(StringTable.strings[45], ChannelUtil.getLaunchId());
			baseParam.put("adId", ChannelUtil.getStoredValue(ctx));
			baseParam.put("idfa","");
			baseParam.put("idfv","");
			baseParam.put("imsi",ChannelUtil.getNetworkOperator(ctx));
			baseParam.put("sdkVersion",ChannelUtil.getSdkVersionString());
			baseParam.put("isSimulate",ChannelUtil.getSimulateFlag());
			String baseparm = Base64.encodeToString(GzipUtils.compressGzip(baseParam.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");


			if(url.startsWith("https:")){
				urlConn = openHttpsConnectionWithAuth(url, "POST", baseparm, auth, "application/json;charset=UTF-8");
			}else{
				urlConn = openHttpConnectionWithAuth(url, "POST", baseparm, auth, "application/json;charset=UTF-8");
			}

			urlConn.connect();// connect
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			// The body is written only after connect(), while the output stream is still open;
			// getResponseCode then completes the exchange.
			out.write(jsonIn.toString().getBytes("UTF-8"));
			out.flush();
			out.close();

			int status = urlConn.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				InputStream ins = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int current = 0;
				byte[] buffer = new byte[1024];
				while (true) {
					current = bis.read(buffer);
					if (current == -1) {
						break;
					}
					responseBytes.write(buffer, 0, current);
				}
				ins.close();
				bis.close();
				return buildResult(200, responseBytes.toString(), url, "", "");// 返回Json
			} else {
				return buildResult(status, StringTable.strings[245], url, "", "");
			}
		} catch (Exception e) {
			String error = e.toString();
			if (error.contains("TimeoutException")) {

				return buildResult(408, StringTable.strings[23], url, "", "");
			} else {

				return buildResult(400, error, url, "", "");
			}
		} finally {
			if (null != urlConn) {
				try {
					urlConn.disconnect();
				} catch (Exception e) {
					LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + "" + "],exception:" + e.toString());
				}
			}
		}
	}

	/**
	 * Same request as postForm. In addition, null arguments and exceptions are reported through
	 * PrefsUtil.reportErrorLog under "SdkPayFunnel".
	 */
	public static JSONObject postFormTracked(String url, HashMap<String, String> params, Context ctx) {
		String paramsOri = "";
		if (null != params) {
			paramsOri = params.toString();
		}
		HttpURLConnection urlConn = null;
		try {
			urlConn = null;
			if(ctx == null){
				// Reports through the SDK's own context because ctx is null in this branch; the
				// report is made before the 400 result is returned.
				PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(), "ContextNull", "330020", "SdkPayFunnel", "Context为空");
				return buildResult(400, StringTable.strings[243], url, "", params.toString());

			}
			if(url == null){
				PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(), "UrlNull", "330020", "SdkPayFunnel", "Url为空");
				return buildResult(400, StringTable.strings[244], url, "", params.toString());

			}

			String sdkEventType = "";
			if (params != null && params.containsKey("sdkEventType")) {
				sdkEventType = params.get("sdkEventType");
			}

			if (url.startsWith("https:")) {
				urlConn = openHttpsConnection(url, "POST", "application/x-www-form-urlencoded", ctx);
			} else{
				urlConn = openHttpConnection(url, "POST", "application/x-www-form-urlencoded", ctx);

			}
			// Same order rule as in postForm: the request properties are read before connect(),
			// while that is still allowed.
			LogUtils.logErrorWithTag("HttpUrlConnection -"," eventtype:"+urlConn.getRequestProperty("eventType")+",appid:"+urlConn.getRequestProperty("appId")+",deviceid:"+urlConn.getRequestProperty("deviceId"));

			urlConn.connect();// connect
			DataOutputStream out = new DataOutputStream(urlConn.getOutputStream());
			StringBuffer sb = new StringBuffer();
			if (null != params) {
				for (String key : params.keySet()) {
					if (key.isEmpty())
						continue;
					final String charset = StringTable.strings[159];
					String encodedKey = URLEncoder.encode(key, charset.toUpperCase());
					// Value could be null
					String value = params.get(key);
					if(value != null && !TextUtils.isEmpty(value)){
						value = URLEncoder.encode(value, charset.toUpperCase());
					}else{
						value = "";
					}
					sb.append(encodedKey + "=" + value + "&");
				}
			}

			out.writeBytes(sb.toString());
			out.flush();
			out.close();

			int status = urlConn.getResponseCode();

			if (status == HttpURLConnection.HTTP_OK) {
				InputStream ins = urlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(ins);
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
				int current = 0;
				byte[] buffer = new byte[1024];
				while (true) {
					current = bis.read(buffer);
					if (current == -1) {
						break;
					}
					responseBytes.write(buffer, 0, current);
				}
				ins.close();
				bis.close();
				return buildResult(200, responseBytes.toString(), url, sb.toString(), paramsOri);// 返回Json
			} else {
				return buildResult(status, StringTable.strings[245], url, sb.toString(), paramsOri);
			}
		} catch (Exception e) {
			String error = e.toString();
			// Every caught exception is reported before the timeout check, so timeouts are
			// reported too, not only the 400 cases.
			PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(), "connectServiceException", "330020", "SdkPayFunnel", error);
			if (error.contains("TimeoutException")) {
				return buildResult(408, StringTable.strings[23], url, "", paramsOri);
			} else {
				return buildResult(400, error, url, "", paramsOri);
			}
		} finally {
			if (null != urlConn) {
				try {
					urlConn.disconnect();
				} catch (Exception e) {
					// A failed disconnect is both reported, with its own code, and logged; neither
					// can replace the value already being returned.
					PrefsUtil.reportErrorLog(KarmaSDK.getInstance().getContext(), "connectServiceException1", "330030", "SdkPayFunnel", e.toString());
					LogUtils.logError("ConnectionNet-connectService:url:" + url + ",parmasOri=[" + paramsOri + "],exception:" + e.toString());
				}
			}
		}
	}


}
