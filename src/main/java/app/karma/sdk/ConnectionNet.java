/*
 * Sends signed HTTP requests to paths under ChannelUtil.getUserUrl() and turns each outcome into
 * an SdkDispatcher callback. postRequest and getRequest build a JSON object of app and device
 * fields, gzip it and Base64-encode it, and pass it with a token to an open*Connection method.
 * That method puts the encoded text in the X-PT-BASE header beside a timestamp and a digest
 * signature. Each return from postRequest and getRequest comes from buildResult as a two-key
 * object. The five thread-starting methods each get the activity from PluginManager, run one
 * request on a new thread, add the device id and pass the result to a matching handle*Result
 * method. That method parses the body's status, message and data and notifies success or failure.
 */
package app.karma.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import app.sdk.PluginManager;
import app.sdk.SdkDispatcher;

import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.GzipUtils;
import com.jaltevia.core.DigestUtils;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and no fields exist; the only state that outlives a call is what
 * handleTokenResult writes to preferences.
 */
public class ConnectionNet {

	//任务名：post请求
	public static JSONObject postRequest(String url,String token , Object  paramsOri,Context context ) {
		// postRequest never returns null: the guard checks, the HTTP reply and any caught
		// exception all end in buildResult, so callers can read the code and text keys directly. A
		// 200 reply gives the raw body text, any other status gives that status with a fixed text,
		// and an exception gives 408 or 400.
		JSONObject jsonResult = null;
		HttpURLConnection connection = null;
		try {
			// The context is checked first because every device field below is read through it;
			// the result still records url, which may be null here.
			if(context==null){//必须的参数
				return jsonResult = buildResult(400, StringTable.strings[243], url,"","");
			}
			if(url==null){//url为空
				return jsonResult = buildResult(400, StringTable.strings[244], url,"","");
			}
			// These app and device fields travel compressed in the X-PT-BASE header, not in the
			// body; "idfa" and "idfv" are always sent as empty strings.
			JSONObject temp = new JSONObject();	
			temp.put(StringTable.strings[31], ChannelUtil.getAppId(context));
			temp.put(StringTable.strings[36], ChannelUtil.getChannelId(context));
			temp.put("bundleId", context.getPackageName());
			temp.put("packageVersion", ChannelUtil.getVersionName(context,false));
			temp.put(StringTable.strings[123], ChannelUtil.getSystemName());
			temp.put(StringTable.strings[107], ChannelUtil.getOsVersion(context));
			temp.put(StringTable.strings[67], ChannelUtil.getLanguage());
			temp.put("model", ChannelUtil.getDeviceModel(context));
			temp.put(StringTable.strings[122], ChannelUtil.getNetworkType(context));
			temp.put(StringTable.strings[45], ChannelUtil.getLaunchId());
			temp.put("adId", ChannelUtil.getStoredValue(context)); 
			temp.put("idfa", "");
			temp.put("idfv", "");
			temp.put("imsi", ChannelUtil.getNetworkOperator(context)); 
			
			temp.put("sdkVersion", ChannelUtil.getSdkVersionString());//"sdkVersion"
			temp.put("isSimulate", ChannelUtil.getSimulateFlag());//"是否是模拟环境"
			//base64压缩
			String tempBase64 =  String.valueOf(Base64.encodeToString(GzipUtils.compressGzip(temp.toString(),"UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", ""));
			
			//获取连接
			if(url.startsWith("https:"))
				connection = openAuthHttpsConnection(url, "POST",tempBase64,token,"application/json;charset=UTF-8");
			else
				connection = openAuthHttpConnection(url, "POST",tempBase64,token,"application/json;charset=UTF-8");

			connection.connect();
			// getOutputStream works only because the opener set doOutput for method "POST"; with
			// doOutput false HttpURLConnection throws here.
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// The body carries tokens, so only the address is logged.
			Log.d("Jaltevia", "接口上传结果："+url);
			// The body is the caller's object as UTF-8 JSON text. It is separate from the gzipped
			// device header. A null paramsOri throws here and is reported as 400.
			out.write(paramsOri.toString().getBytes("UTF-8"));
			out.flush();
			out.close();
			
			int respCode = 0;
			// getResponseCode waits for the reply, up to the opener's 60-second read timeout; only
			// exactly 200 counts as success, so a 201 or 204 is reported with the fixed failure
			// text.
			respCode = connection.getResponseCode();
			String result = "";
			if (respCode == 200) {
				InputStream in = connection.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(in);			
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int size;
				// The body is copied at most 1024 bytes per read until read returns -1, so a
				// 3000-byte body needs at least three reads.
				byte[] buffer = new byte[1024];
				while((size = bis.read(buffer))!=-1)
				{
					baos.write(buffer, 0, size);
				}
				in.close();
				bis.close();
				// ByteArrayOutputStream.toString() decodes with the platform default charset
				// rather than a named one.
				result = baos.toString();
				Log.d("Jaltevia", "接口返回结果："+respCode);
				return jsonResult = buildResult(200, result, url,"","");
			}else{
				// On a non-200 status the reply body is not read; callers get the status code and
				// StringTable.strings[245] as the text.
				return jsonResult = buildResult(respCode, StringTable.strings[245], url,"","");
			}
		} catch (Exception e) {
			// Timeouts are recognised by text: a SocketTimeoutException prints as
			// "java.net.SocketTimeoutException: ..." which contains "TimeoutException", so it
			// becomes 408 with a fixed text; any other exception, e.g. an UnknownHostException,
			// becomes 400 with its toString() as the text.
			String errorStr = e.toString();
			if(errorStr.contains("TimeoutException")){
				errorStr = StringTable.strings[23];
				return jsonResult = buildResult(408, errorStr, url,"","");
			}else{
				errorStr = e.toString();
				return jsonResult = buildResult(400, errorStr, url,"","");//请求完成，返回错误
			}	
		}finally{
			// This runs whenever an opener returned a connection, on the return paths inside try
			// as well; a failure in disconnect is only logged and does not change the returned
			// result.
			if (connection != null) {
	           try {
	        	   connection.disconnect();  
	           } catch (Exception e) {
				LogUtils.logError("ConnectionNet-connectService:url:"+url+",paramsOri=[],exception:"+e.toString());
			   }
			}
		}
	}
	
	//任务名：get请求
		public static JSONObject getRequest(String url,String token , Context context ) {
			// Same flow and result rules as postRequest, but nothing is written after connect(),
			// so the headers, including the compressed device fields and the token, are all the
			// server receives.
			JSONObject jsonResult = null;
			HttpURLConnection connection = null;
			try {
				if(context==null){//必须的参数
					return jsonResult = buildResult(400, StringTable.strings[243], url,"","");
				}
				if(url==null){//url为空
					return jsonResult = buildResult(400, StringTable.strings[244], url,"","");
				}
				JSONObject temp = new JSONObject();	
				temp.put(StringTable.strings[31], ChannelUtil.getAppId(context));
				temp.put(StringTable.strings[36], ChannelUtil.getChannelId(context));
				temp.put("bundleId", context.getPackageName());
				temp.put("packageVersion", ChannelUtil.getVersionName(context,false));
				temp.put(StringTable.strings[123], ChannelUtil.getSystemName());
				temp.put(StringTable.strings[107], ChannelUtil.getOsVersion(context));
				temp.put(StringTable.strings[67], ChannelUtil.getLanguage());
				temp.put("model", ChannelUtil.getDeviceModel(context));
				temp.put(StringTable.strings[122], ChannelUtil.getNetworkType(context));
				temp.put(StringTable.strings[45], ChannelUtil.getLaunchId());
				temp.put("adId", ChannelUtil.getStoredValue(context)); 
				temp.put("idfa", "");
				temp.put("idfv", "");
				temp.put("imsi", ChannelUtil.getNetworkOperator(context)); 
				temp.put("sdkVersion", ChannelUtil.getSdkVersionString());//"sdkVersion"
				temp.put("isSimulate", ChannelUtil.getSimulateFlag());//"是否是模拟环境"
				//base64压缩
				String tempBase64 = String.valueOf(Base64.encodeToString(GzipUtils.compressGzip(temp.toString(),"UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", ""));
				
				//获取连接
				if(url.startsWith("https:"))
					connection = openAuthHttpsConnection(url, "GET",tempBase64,token,"application/json;charset=UTF-8");
				else
					connection = openAuthHttpConnection(url, "GET",tempBase64,token,"application/json;charset=UTF-8");

				connection.connect();
				int respCode = 0;
				respCode = connection.getResponseCode();
				String result = "";
				if (respCode == 200) {
					InputStream in = connection.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(in);			
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int size;
					byte[] buffer = new byte[1024];
					while((size = bis.read(buffer))!=-1)
					{
						baos.write(buffer, 0, size);
					}
					in.close();
					bis.close();
					result = baos.toString();
					Log.d("Jaltevia", "接口返回结果："+baos.toString());
					return jsonResult = buildResult(200, result, url,"","");
				}else{
					return jsonResult = buildResult(respCode, StringTable.strings[245], url,"","");
				}
			} catch (Exception e) {
				String errorStr = e.toString();
				// Same mapping as in postRequest: any exception text containing "TimeoutException"
				// gives 408, everything else 400 with the exception text.
				if(errorStr.contains("TimeoutException")){
					errorStr = StringTable.strings[23];
					return jsonResult = buildResult(408, errorStr, url,"","");
				}else{
					errorStr = e.toString();
					return jsonResult = buildResult(400, errorStr, url,"","");//请求完成，返回错误
				}	
			}finally{
				if (connection != null) {
		           try {
		        	   connection.disconnect();  
		           } catch (Exception e) {
					LogUtils.logError("ConnectionNet-connectService:url:"+url+",paramsOri=[],exception:"+e.toString());
				   }
				}
			}
		}
		/**
		 * Callers read only two keys: the code under StringTable.strings[26] and the text under
		 * StringTable.strings[27]. The handlers below read the same keys, so both sides must
		 * change together. method and paramsOri go only into the log line.
		 */
		public static JSONObject buildResult(int code,String result,String url,String method, String paramsOri){
			JSONObject jsonResult = new JSONObject();
			try {
				// If a put throws, the catch only logs and the partly filled object is still
				// returned, so a handler would read optInt's default 0 and optString's default "".
				jsonResult.put(StringTable.strings[26], code);
				jsonResult.put(StringTable.strings[27], result);
				
			} catch (Exception e) {
				LogUtils.logError("ConnectionNet-getCodeInfor:"+e.toString());
			}
			//debug用:
			// A 200 result carries the account's tokens, so only its length is logged.
			LogUtils.logErrorWithTag("HttpUrlConnection -","url:"+url+",oriParams:"+paramsOri+",respCode:"+code+",result:"+(code == 200 ? result.length() + " chars" : result));
			
			
			return jsonResult;
		}
		/**
		 * CpToken
		 * @param token
		 */
		public static void requestCpToken(String token ){
				System.out.println("Karmasgame更新用户名称");
				// The request runs on a new thread, so this method returns at once and
				// handleGuestLoginResult is called on that worker thread, not on the caller's.
				new Thread() {
					
					@Override
					public void run() {
						try {
							Activity thisActivity = PluginManager.getInstance().getActivity();
							// With no activity there is no context for the device fields, so the
							// handler gets null and reports 400 with StringTable.strings[24].
							if(thisActivity == null){
								handleGuestLoginResult(null);
								return;
							}
							
							String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/cp/token"; 
							String deviceId = ChannelUtil.getLaunchId();

							// getRequest always returns an object, so the null check below only
							// guards the put of the device id.
							JSONObject jsonResult = getRequest( url, token, thisActivity); 	
							
							if(jsonResult != null){
								// The device id is stored beside the code and text, but the
								// handlers read only the code and text.
								jsonResult.put(StringTable.strings[13],deviceId);
							}
							Log.d("Jaltevia", jsonResult.toString());
							
							handleGuestLoginResult(jsonResult);
						} catch (JSONException e) {
							handleGuestLoginResult(null);
							LogUtils.logError("LoginUtils-TaskGuestLogin"+e.toString());
						}
					}
				}.start();
		}
		
		/**
		 * Builds an unconnected connection with the X-PT headers and no Authorization header; any
		 * exception, such as a malformed url in new URL, makes it log and return null.
		 */
		public static HttpURLConnection openHttpConnection(String url,String method,String baseStr,String contentType) {
			try {
				// 使用 URL 和 HttpURLConnection 进入连接地址
				HttpURLConnection connect = (HttpURLConnection) new URL(url).openConnection();
				// HttpURLConnection 的基本的配置，设置链接参数
				// 设置链接超时
				connect.setConnectTimeout(60 * 1000);
				connect.setReadTimeout(60 * 1000);
				connect.setRequestMethod(method);
				connect.setDoInput(true);
				if (method.equals("POST")) {
					// Setting whether to use an output stream starts writing data.
					// 如果只是发送 GET 方式请求，使用 setUseCaches 和setDoInput
					connect.setDoOutput(true);
				} else {
					connect.setDoOutput(false);
				}
				connect.setUseCaches(false);
				connect.setInstanceFollowRedirects(true);
				
			    // Content-Type is set only when contentType equals this exact string. Any other value
			    // sends no Content-Type header.
			    if(contentType.equals("application/json;charset=UTF-8")){
			    	connect.setRequestProperty("Content-Type", "application/json");
			    }
			    String timestamp = System.currentTimeMillis()+"";
			    Log.d("Jaltevia", "调用接口："+url);
			    connect.setRequestProperty("X-PT-DEVICE", ChannelUtil.getLaunchId());
		    	Log.d("Jaltevia", "deviceId："+ChannelUtil.getLaunchId());
			    connect.setRequestProperty("X-PT-BASE", baseStr);
		    	Log.d("Jaltevia", "baseStr："+baseStr);
			    connect.setRequestProperty("X-PT-TS", timestamp);
		    	// This log reads the clock a second time, so it can show a value a few
		    	// milliseconds past the X-PT-TS header.
		    	Log.d("Jaltevia", "System.currentTimeMillis："+System.currentTimeMillis());
			    // X-PT-SIGN is the hex digest of baseStr, the timestamp and ChannelUtil.getUserKey()
			    // joined by underscores, e.g. "QUJD", "1700000000000" and "k" give the input
			    // "QUJD_1700000000000_k". X-PT-BASE and X-PT-TS must carry the same two values, so
			    // the timestamp is read once into a local and reused.
			    connect.setRequestProperty("X-PT-SIGN", DigestUtils.hashHex(String.format(
			            "%s_%s_%s",
			            baseStr,
			            timestamp,
			            ChannelUtil.getUserKey()
			    )));
			    // The digest is computed again only for the log; it matches the X-PT-SIGN value as
			    // long as getUserKey returns the same key both times.
			    Log.d("Jaltevia", "MD5Util："+DigestUtils.hashHex(String.format(
			            "%s_%s_%s",
			            baseStr,
			            timestamp,
			            ChannelUtil.getUserKey()
			    )));
			    LogUtils.logErrorWithTag(url, "网络类型"+contentType);
				return connect;
			} catch (Exception e) {
				LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
				return null;
			}

		}
		
		/**
		 * Same setup as openHttpConnection plus an Authorization header; postRequest and
		 * getRequest use it for urls that do not start with "https:".
		 */
		public static HttpURLConnection openAuthHttpConnection(String url,String method,String baseStr,String token, String contentType) {
			try {
				// 使用 URL 和 HttpURLConnection 进入连接地址
				HttpURLConnection connect = (HttpURLConnection) new URL(url).openConnection();
				// HttpURLConnection 的基本的配置，设置链接参数
				// 设置链接超时
				connect.setConnectTimeout(60 * 1000);
				connect.setReadTimeout(60 * 1000);
				connect.setRequestMethod(method);
				connect.setDoInput(true);
				if (method.equals("POST")) {
					// Setting whether to use an output stream starts writing data.
					// 如果只是发送 GET 方式请求，使用 setUseCaches 和setDoInput
					connect.setDoOutput(true);
				} else {
					connect.setDoOutput(false);
				}
				connect.setUseCaches(false);
				connect.setInstanceFollowRedirects(true);
				
			    // The header is plain "application/json", without the charset part that the
			    // contentType argument contains.
			    if(contentType.equals("application/json;charset=UTF-8")){
			    	connect.setRequestProperty("Content-Type", "application/json");
			    }
			    String timestamp = System.currentTimeMillis()+"";
			    Log.d("Jaltevia", "调用接口："+url);
			    connect.setRequestProperty("X-PT-DEVICE", ChannelUtil.getLaunchId());
			    // The token goes into Authorization unchanged, with no scheme prefix added;
			    // refreshToken and fetchUiConfig pass a value named tokenHead here.
			    connect.setRequestProperty("Authorization", token);
		    	Log.d("Jaltevia", "deviceId："+ChannelUtil.getLaunchId());
			    connect.setRequestProperty("X-PT-BASE", baseStr);
		    	Log.d("Jaltevia", "baseStr："+baseStr);
			    connect.setRequestProperty("X-PT-TS", timestamp);
		    	Log.d("Jaltevia", "System.currentTimeMillis："+System.currentTimeMillis());
			    connect.setRequestProperty("X-PT-SIGN", DigestUtils.hashHex(String.format(
			            "%s_%s_%s",
			            baseStr,
			            timestamp,
			            ChannelUtil.getUserKey()
			    )));
			    Log.d("Jaltevia", "MD5Util："+DigestUtils.hashHex(String.format(
			            "%s_%s_%s",
			            baseStr,
			            timestamp,
			            ChannelUtil.getUserKey()
			    )));
			    LogUtils.logErrorWithTag(url, "网络类型"+contentType);
				return connect;
			} catch (Exception e) {
				LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
				return null;
			}

		}
		
		/**
		 * For an "http:" url the cast to HttpsURLConnection throws ClassCastException, which the
		 * catch turns into a null return.
		 */
		public static HttpsURLConnection openHttpsConnection(String url,String method,String baseStr,String contentType) {
			try {
				// 使用 URL 和 HttpURLConnection 进入连接地址
				HttpsURLConnection connect = (HttpsURLConnection) new URL(url).openConnection();
				// HttpURLConnection 的基本的配置，设置链接参数
				// 设置链接超时
				connect.setConnectTimeout(60 * 1000);
				connect.setReadTimeout(60 * 1000);
				connect.setRequestMethod(method);
				connect.setDoInput(true);
				if (method.equals("POST")) {
					// Setting whether to use an output stream starts writing data.
					// 如果只是发送 GET 方式请求，使用 setUseCaches 和setDoInput
					connect.setDoOutput(true);
				} else {
					connect.setDoOutput(false);
				}
				connect.setUseCaches(false);
				connect.setInstanceFollowRedirects(true);
				
			    if(contentType.equals("application/json;charset=UTF-8")){
			    	connect.setRequestProperty("Content-Type", "application/json");
			    }
			    // Apart from the final url line, this HTTPS variant writes none of its header
			    // values to the debug log.
			    String timestamp = System.currentTimeMillis()+"";
			    connect.setRequestProperty("X-PT-DEVICE", ChannelUtil.getLaunchId());
			    connect.setRequestProperty("X-PT-BASE", baseStr);
			    connect.setRequestProperty("X-PT-TS", timestamp);
			    connect.setRequestProperty("X-PT-SIGN",DigestUtils.hashHex(String.format(
			            "%s_%s_%s",
			            baseStr,
			            timestamp,
			            ChannelUtil.getUserKey()
			    )));
			    LogUtils.logErrorWithTag(url, "网络类型"+contentType);
				return connect;
			} catch (Exception e) {
				LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
				return null;
			}

		}
		
		/**
		 * HTTPS variant with the Authorization header, chosen by postRequest and getRequest for
		 * urls starting with "https:"; no custom socket factory or hostname verifier is set, so
		 * the platform defaults apply.
		 */
		public static HttpsURLConnection openAuthHttpsConnection(String url,String method,String baseStr,String token, String contentType) {
			try {
				// 使用 URL 和 HttpURLConnection 进入连接地址
				HttpsURLConnection connect = (HttpsURLConnection) new URL(url).openConnection();
				// HttpURLConnection 的基本的配置，设置链接参数
				// 设置链接超时
				connect.setConnectTimeout(60 * 1000);
				connect.setReadTimeout(60 * 1000);
				connect.setRequestMethod(method);
				connect.setDoInput(true);
				if (method.equals("POST")) {
					// Setting whether to use an output stream starts writing data.
					// 如果只是发送 GET 方式请求，使用 setUseCaches 和setDoInput
					connect.setDoOutput(true);
				} else {
					connect.setDoOutput(false);
				}
				connect.setUseCaches(false);
				connect.setInstanceFollowRedirects(true);
				
			    if(contentType.equals("application/json;charset=UTF-8")){
			    	connect.setRequestProperty("Content-Type", "application/json");
			    }
			    String timestamp = System.currentTimeMillis()+"";
			    connect.setRequestProperty("X-PT-DEVICE", ChannelUtil.getLaunchId());
			    connect.setRequestProperty("Authorization", token);
			    connect.setRequestProperty("X-PT-BASE", baseStr);
			    connect.setRequestProperty("X-PT-TS", timestamp);
			    connect.setRequestProperty("X-PT-SIGN",DigestUtils.hashHex(String.format(
			            "%s_%s_%s",
			            baseStr,
			            timestamp,
			            ChannelUtil.getUserKey()
			    )));
			    LogUtils.logErrorWithTag(url, "网络类型"+contentType);
				return connect;
			} catch (Exception e) {
				LogUtils.logError("ConnectionNet-getNewClient:" + e.toString());
				return null;
			}

		}
		
		public static void fetchUserInfo(String token){
			System.out.println("Karmasgame获取用户信息");
			// Same thread pattern as requestCpToken: a GET with the token as Authorization, with
			// the result passed to handleInfoResult on the worker thread.
			new Thread() {
				@Override
				public void run() {
					try {
						Activity thisActivity = PluginManager.getInstance().getActivity();
						if(thisActivity == null){
							handleInfoResult(null);
							return;
						}
						
						// The path is appended to getUserUrl() with no separator, so the base must
						// end with a slash for the two to join correctly.
						String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/info"; 
						String deviceId = ChannelUtil.getLaunchId();

						JSONObject jsonResult = getRequest( url, token, thisActivity); 	
						
						if(jsonResult != null){
							jsonResult.put(StringTable.strings[13],deviceId);
						}
						Log.d("Jaltevia", jsonResult.toString());
						
						handleInfoResult(jsonResult);
					} catch (JSONException e) {
						handleInfoResult(null);
						LogUtils.logError("LoginUtils-TaskGuestLogin"+e.toString());
					}
				}
			}.start();
		}
		
		
		/**
		 * The outcome is decided at three levels: a null object gives 400, a transport code other
		 * than 200 passes that code and text on, and otherwise the parsed body's status under
		 * StringTable.strings[213] decides. Success needs that status to be 200 and a non-empty
		 * "token", and it passes the raw data string, not the parsed object.
		 */
		public static void handleTokenResult(JSONObject jsonObject){
			if (jsonObject != null) {
				int code = jsonObject.optInt(StringTable.strings[26]);
				String result = jsonObject.optString(StringTable.strings[27]);
					if (code == 200) {
						try {
							// A reply body that is not a JSON object throws here and is reported
							// as a failure with transport code 200 and the raw body as the
							// message.
							JSONObject jRet = new JSONObject(result);
							int ret = jRet.optInt(StringTable.strings[213],0);
							String msg = jRet.optString(StringTable.strings[214],"");

							String data = jRet.optString(StringTable.strings[157],"");
							if(ret == 200){
								String cpToken = "";
								String token = "";
								String refreshToken = "";
								String tokenHead = "";
								String expiresIn = "";
								
								// When data is missing, optString gave "" and new JSONObject("")
								// throws, so a 200 status with no data ends in the catch as a
								// failure with code 200.
								JSONObject jData = new JSONObject(data); 
								token = jData.optString("token","");
								refreshToken = jData.optString("refreshToken","");
								tokenHead = jData.optString("tokenHead","");
								expiresIn = jData.optString("expiresIn","");
								cpToken = jData.optString("cpToken","");
								
								// All six values and the login time are stored before the
								// empty-token check, so a 200 reply with empty fields still
								// overwrites the stored ones with "". token is stored twice,
								// under "token" and under StringTable.strings[12].
								PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(),"cpToken"+StringTable.strings[4]+cpToken);
								PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(),"token"+StringTable.strings[4]+ token);
								PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(),"refreshToken"+StringTable.strings[4]+ refreshToken);
								PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(),"tokenHead"+StringTable.strings[4]+ tokenHead);
								// expiresIn is stored under "time", and the current millisecond
								// clock under "loginTime".
								PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(),"time"+StringTable.strings[4]+ expiresIn);
								PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(),"loginTime"+StringTable.strings[4]+ System.currentTimeMillis());
								PrefsUtil.putPrefValues(PluginManager.getInstance().getActivity(),StringTable.strings[12]+StringTable.strings[4]+ token);
								// ConfigReset.reset() runs after all the writes and before either
								// notification below.
								ConfigReset.reset();
								
								if(token.equals("")){
									SdkDispatcher.getInstance().notifyVerseLoginFail(ret,msg);
								}else{
									SdkDispatcher.getInstance().notifyVerseLoginSuccess(data);
								}
							}else if(ret == 401){
								SdkDispatcher.getInstance().notifyVerseLoginFail(ret,msg);
							}else {
								SdkDispatcher.getInstance().notifyVerseLoginFail(ret,msg);
							}
						} catch (JSONException e) {
							SdkDispatcher.getInstance().notifyVerseLoginFail(code,result);
							LogUtils.logError("LoginUtils-TaskGuestLogin"+e.toString());
						}
					} else {
						SdkDispatcher.getInstance().notifyVerseLoginFail(code,result);
					}
			} else {
				SdkDispatcher.getInstance().notifyVerseLoginFail(400,StringTable.strings[24]);
			}
		}
		
		
		/**
		 * Success needs status 200 and a non-empty data string; status 200 with empty data is
		 * reported as a failure carrying the server's message.
		 */
		public static void handleUiResult(JSONObject jsonObject){
			if (jsonObject != null) {
				int code = jsonObject.optInt(StringTable.strings[26]);
				String result = jsonObject.optString(StringTable.strings[27]);
					if (code == 200) {
						try {
							JSONObject jRet = new JSONObject(result);
							int ret = jRet.optInt(StringTable.strings[213],0);
							String msg = jRet.optString(StringTable.strings[214],"");
							String data = jRet.optString(StringTable.strings[157],"");
							if(ret == 200){
								if(data.equals("")){
									SdkDispatcher.getInstance().notifyRequestWebUrlFail(ret, msg);
								}else{
									SdkDispatcher.getInstance().notifyRequestWebUrlSuccess(data);
								}
							}else {
								SdkDispatcher.getInstance().notifyRequestWebUrlFail(ret, msg);
							}
						} catch (JSONException e) {
							SdkDispatcher.getInstance().notifyRequestWebUrlFail(code, result);
							LogUtils.logError("LoginUtils"+e.toString());
						}
					} else {
						SdkDispatcher.getInstance().notifyRequestWebUrlFail(code, result);
					}
			} else {
				SdkDispatcher.getInstance().notifyRequestWebUrlFail( 400,StringTable.strings[24]);
			}
		}
		
		/**
		 * Called by requestCpToken and reports through the CpToken callbacks; unlike the token and
		 * UI handlers, status 200 counts as success even when data is empty.
		 */
		public static void handleGuestLoginResult(JSONObject jsonObject){
			if (jsonObject != null) {
				int code = jsonObject.optInt(StringTable.strings[26]);
				String result = jsonObject.optString(StringTable.strings[27]);
					if (code == 200) {
						try {
							JSONObject jRet = new JSONObject(result);
							int ret = jRet.optInt(StringTable.strings[213],0);
							String msg = jRet.optString(StringTable.strings[214],"");
							String data = jRet.optString(StringTable.strings[157],"");
							if(ret == 200){
								SdkDispatcher.getInstance().notifyCpTokenSuccess(data);
							}else {
								SdkDispatcher.getInstance().notifyCpTokenFail(ret, msg);
							}
						} catch (JSONException e) {
							SdkDispatcher.getInstance().notifyCpTokenFail(code, result);
							LogUtils.logError("LoginUtils-TaskGuestLogin"+e.toString());
						}
					} else {
						SdkDispatcher.getInstance().notifyCpTokenFail(code, result);
					}
			} else {
				SdkDispatcher.getInstance().notifyCpTokenFail(400, StringTable.strings[24]);
			}
		}
		/**
		 * Called by updateUsername; status 200 passes the data string to notifySetUserNameSuccess,
		 * even when it is empty.
		 */
		public static void handleUsernameUpdateResult(JSONObject jsonObject){
			if (jsonObject != null) {
				int code = jsonObject.optInt(StringTable.strings[26]);
				String result = jsonObject.optString(StringTable.strings[27]);
					if (code == 200) {
						try {
							JSONObject jRet = new JSONObject(result);
							int ret = jRet.optInt(StringTable.strings[213],0);
							String msg = jRet.optString(StringTable.strings[214],"");
							String data = jRet.optString(StringTable.strings[157],"");
							if(ret == 200){
								SdkDispatcher.getInstance().notifySetUserNameSuccess(data);
							}else {
								SdkDispatcher.getInstance().notifySetUserNameFail(ret, msg);
							}
						} catch (JSONException e) {
							SdkDispatcher.getInstance().notifySetUserNameFail(code, result);
							LogUtils.logError("LoginUtils-TaskGuestLogin"+e.toString());
						}
					} else {
						SdkDispatcher.getInstance().notifySetUserNameFail(code, result);
					}
			} else {
				SdkDispatcher.getInstance().notifySetUserNameFail(400, StringTable.strings[24]);
			}
		}
		
		/**
		 * Called by fetchUserInfo; the same status rules as handleGuestLoginResult, reported
		 * through the user-info callbacks.
		 */
		public static void handleInfoResult(JSONObject jsonObject){
			if (jsonObject != null) {
				int code = jsonObject.optInt(StringTable.strings[26]);
				String result = jsonObject.optString(StringTable.strings[27]);
					if (code == 200) {
						try {
							JSONObject jRet = new JSONObject(result);
							int ret = jRet.optInt(StringTable.strings[213],0);
							String msg = jRet.optString(StringTable.strings[214],"");
							String data = jRet.optString(StringTable.strings[157],"");
							if(ret == 200){
								SdkDispatcher.getInstance().notifyUserInfoSuccess(data);
							}else {
								SdkDispatcher.getInstance().notifyUserInfoFail(ret, msg);
							}
						} catch (JSONException e) {
							SdkDispatcher.getInstance().notifyUserInfoFail(code, result);
							LogUtils.logError("LoginUtils-TaskGuestLogin"+e.toString());
						}
					} else {
						SdkDispatcher.getInstance().notifyUserInfoFail(code, result);
					}
			} else {
				SdkDispatcher.getInstance().notifyUserInfoFail(400, StringTable.strings[24]);
			}
		}
		
		public static void refreshToken(String tokenHead,String cpToken,String freshToken){
			System.out.println("JalteviaToken登录");
			// Posts the refresh request on a new thread with tokenHead as the Authorization value,
			// and passes the result to handleTokenResult, which stores the new tokens on success.
			new Thread() {
				
				@Override
				public void run() {
					try {
						Activity thisActivity = PluginManager.getInstance().getActivity();
						if(thisActivity == null){
							handleTokenResult(null);
							return;
						}
						
						String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/refresh/token"; 
						String deviceId = ChannelUtil.getLaunchId();
						
						JSONObject dataJson = new JSONObject();
						// The body key is "freshToken", and org.json's put with a null value
						// removes the key, so a null freshToken sends a body without it.
						dataJson.put("freshToken", freshToken);
						dataJson.put("cpToken", cpToken);
						

						JSONObject jsonResult = postRequest( url, tokenHead, dataJson , thisActivity); 	
						if(jsonResult != null){
							jsonResult.put(StringTable.strings[13],deviceId);
						}
						// Only the code is logged here, not the text that carries the new tokens.
						Log.d("Jaltevia", "refreshToken:" + jsonResult.optInt(StringTable.strings[26]));
						handleTokenResult(jsonResult);
					} catch (JSONException e) {
						handleTokenResult(null);
						LogUtils.logError("LoginUtils-TaskGuestLogin"+e.toString());
					}
				}
			}.start();
		}
		public static void fetchUiConfig(String tokenHead){
			// Uses getWithAuth from com.jaltevia.core.ConnectionNet instead of this class's
			// getRequest, then passes the result to handleUiResult on the worker thread.
			new Thread() {
				@Override
				public void run() {
					try {
						Activity thisActivity = PluginManager.getInstance().getActivity();
						if(thisActivity == null){
							handleUiResult(null);
							return;
						}
						
						String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/gen/ui"; 
						String deviceId = ChannelUtil.getLaunchId();

						// This is the class of the same simple name in com.jaltevia.core, not
						// this one, so the package must stay spelled out.
						JSONObject jsonResult = com.jaltevia.core.ConnectionNet.getWithAuth(url, tokenHead, thisActivity); 	
						if(jsonResult != null){
							jsonResult.put(StringTable.strings[13],deviceId);
						}
						Log.d("Jaltevia", jsonResult.toString());
						handleUiResult(jsonResult);
					} catch (JSONException e) {
						handleUiResult(null);
						LogUtils.logError("LoginUtils-TaskTokenLogin"+e.toString());
					}
				}
			}.start();
					
		}
		
		public static void updateUsername(String username,String token ){
			System.out.println("Karmasgame更新用户名称");
			// The body is the one-key object {"username": username}, e.g. "neo" gives
			// {"username":"neo"}, and token becomes the Authorization header.
			new Thread() {
				
				@Override
				public void run() {
					try {
						Activity thisActivity = PluginManager.getInstance().getActivity();
						if(thisActivity == null){
							handleUsernameUpdateResult(null);
							return;
						}
						
						String url = ChannelUtil.getUserUrl() + "nft-portal/sdk/api/v1/info/update/username"; 
						String deviceId = ChannelUtil.getLaunchId();
						
						JSONObject dataJson = new JSONObject();
						dataJson.put("username", username);
						

						JSONObject jsonResult = postRequest( url, token, dataJson , thisActivity); 	
						if(jsonResult != null){
							jsonResult.put(StringTable.strings[13],deviceId);
						}
						Log.d("Jaltevia", jsonResult.toString());
						
						handleUsernameUpdateResult(jsonResult);
					} catch (JSONException e) {
						handleUsernameUpdateResult(null);
						LogUtils.logError("LoginUtils-TaskGuestLogin"+e.toString());
					}
				}
			}.start();
		}
		
		
}
