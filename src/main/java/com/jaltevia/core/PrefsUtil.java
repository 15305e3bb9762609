/*
 * Stores key/value strings in Android SharedPreferences, keeps records of scheduled push alerts
 * there, and sends analytics events through GSSDK. Writers take entries that hold a key and a
 * value joined by a separator, split each entry at the separator's first occurrence, and commit
 * each batch in one step; readers return "" when the context or key is missing. Once pushes and
 * repeat pushes keep parallel records under two prefixes: a flag per push id, the alert ids per
 * push id, and one delimited list of all push ids, which the cancel methods walk to clear alert
 * records and remove alarms. Pay reports are deduplicated by a payId and pkgId pair in KarmaSDK's
 * pay-call map. All synchronized methods here share the class lock, so push bookkeeping and
 * reports never interleave.
 */
package com.jaltevia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;

import distribute.GSSDK;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrefsUtil {

	
	
	/**
	 * Records one once push: a flag under the prefix plus pushId, its alert id under a second key
	 * (replacing any earlier value), and pushId in the joined id list if it is not there yet. Ids
	 * must not contain the separator or delimiter text, or keys and list entries split in the
	 * wrong place.
	 */
	public static synchronized void recordOncePush(Context context,String pushId,int alertId){
		PrefsUtil.putPrefValues(context, StringTable.strings[314]+pushId+StringTable.strings[4]+StringTable.strings[76]);
		PrefsUtil.putPrefValues(context, StringTable.strings[314]+StringTable.strings[305]+pushId+StringTable.strings[4]+alertId+StringTable.strings[291]);
		// Each id is stored with the delimiter after it, so appending joinedIds+pushId+delimiter
		// keeps that form; after recording a and then b, the list reads a, delimiter, b,
		// delimiter.
		String joinedIds = PrefsUtil.getPrefString(context, StringTable.strings[314]);
		boolean has = false;
		if(!TextUtils.isEmpty(joinedIds)){
			// split takes the delimiter as a regular expression, and equals needs an exact match,
			// so one id is never listed twice.
			String[] ids = joinedIds.split(StringTable.strings[291]);
			for(String id : ids){
				if(id.equals(pushId)){
					has = true;
					break;
				}
			}
			if(!has){
				PrefsUtil.putPrefValues(context, StringTable.strings[314]+StringTable.strings[4]+joinedIds+pushId+StringTable.strings[291]);
			}
		}else{
			PrefsUtil.putPrefValues(context, StringTable.strings[314]+StringTable.strings[4]+pushId+StringTable.strings[291]);
		}
	}
	
	
	
	/**
	 * Same bookkeeping as recordOncePush, under the repeat-push prefix; cancelAllRepeatPush walks
	 * the list built here.
	 */
	public static synchronized void recordRepeatPush(Context context,String pushId,int alertId){
		PrefsUtil.putPrefValues(context, StringTable.strings[297]+pushId+StringTable.strings[4]+StringTable.strings[76]);
		PrefsUtil.putPrefValues(context, StringTable.strings[297]+StringTable.strings[305]+pushId+StringTable.strings[4]+alertId+StringTable.strings[291]);
		String joinedIds = PrefsUtil.getPrefString(context, StringTable.strings[297]);
		boolean has = false;
		if(!TextUtils.isEmpty(joinedIds)){
			String[] ids = joinedIds.split(StringTable.strings[291]);
			for(String id : ids){
				if(id.equals(pushId)){
					has = true;
					break;
				}
			}
			if(!has){
				PrefsUtil.putPrefValues(context, StringTable.strings[297]+StringTable.strings[4]+joinedIds+pushId+StringTable.strings[291]);
			}
		}else{
			PrefsUtil.putPrefValues(context, StringTable.strings[297]+StringTable.strings[4]+pushId+StringTable.strings[291]);
		}
	}
	
	/**
	 * For every non-empty id in the repeat-push list, sets its flag to strings[75] in place of the
	 * strings[76] written on record, then cancels that id's alarms. The id list itself is left as
	 * stored.
	 */
	public static synchronized void cancelAllRepeatPush(Context context){
		String joinedIds = PrefsUtil.getPrefString(context, StringTable.strings[297]);
		if(!TextUtils.isEmpty(joinedIds)){
			String[] ids = joinedIds.split(StringTable.strings[291]);
			for(String id : ids){
				if(!TextUtils.isEmpty(id)){
					PrefsUtil.putPrefValues(context, StringTable.strings[297]+id+StringTable.strings[4]+StringTable.strings[75]);
					PrefsUtil.cancelRepeatPush(context, id);
				}
			}
		}
	}
	
	/**
	 * Once-push counterpart of cancelAllRepeatPush, driven by the list that recordOncePush builds.
	 */
	public static synchronized void cancelAllOncePush(Context context){
		String joinedIds = PrefsUtil.getPrefString(context, StringTable.strings[314]);
		if(!TextUtils.isEmpty(joinedIds)){
			String[] ids = joinedIds.split(StringTable.strings[291]);
			for(String id : ids){
				if(!TextUtils.isEmpty(id)){
					PrefsUtil.putPrefValues(context, StringTable.strings[314]+id+StringTable.strings[4]+StringTable.strings[75]);
					PrefsUtil.cancelOncePush(context, id);
				}
			}
		}
	}
	
	/**
	 * Reads the alert ids saved for pushId, blanks each alert's record and removes its alarm
	 * through LocalNotificationManager. A non-numeric alert id makes Integer.valueOf throw
	 * NumberFormatException, which leaves this method because it has no catch.
	 */
	public static synchronized void cancelRepeatPush(Context context,String pushId){
		String joinedIds = PrefsUtil.getPrefString(context, StringTable.strings[297]+StringTable.strings[305]+pushId);
		if(!TextUtils.isEmpty(joinedIds)){
			String[] ids = joinedIds.split(StringTable.strings[291]);
			for(int i=0;i<ids.length;i++){
				String alertId = ids[i];
				if(!TextUtils.isEmpty(alertId)){
					// The entry ends with the separator, so putPrefValues stores an empty value
					// under the alert's key.
					PrefsUtil.putPrefValues(context, StringTable.strings[288]+alertId+StringTable.strings[4]);
					LocalNotificationManager.getInstance().removeAlarmTime(Integer.valueOf(alertId), context);
				}
			}
		}
	}
	
	
	/**
	 * Works like cancelRepeatPush for once pushes, except that any exception, such as a
	 * non-numeric alert id, is logged and ends the loop there; alerts handled before it stay
	 * cleared.
	 */
	public static synchronized void cancelOncePush(Context context,String pushId){
		try{
			String joinedIds = PrefsUtil.getPrefString(context, StringTable.strings[314]+StringTable.strings[305]+pushId);
			if(!TextUtils.isEmpty(joinedIds)){
				String[] ids = joinedIds.split(StringTable.strings[291]);
				for(int i=0;i<ids.length;i++){
					String alertId = ids[i];
					if(!TextUtils.isEmpty(alertId)){
						PrefsUtil.putPrefValues(context, StringTable.strings[288]+alertId+StringTable.strings[4]);
						LocalNotificationManager.getInstance().removeAlarmTime(Integer.valueOf(alertId), context);
					}
				}
			}
		}catch (Exception e) {
			LogUtils.logError("GameUtils-cancelOncePush()"+e.toString());
		}
		
	}
	
	
	/**
	 * Returns null for null or empty text, and otherwise the same reference.
	 */
	public static String nullIfEmpty(String incomingMessage){
		if (incomingMessage==null||TextUtils.isEmpty(incomingMessage)) return null;
		return incomingMessage;
	}
	
	/**
	 * Loads and initializes a class by its fully qualified name, and logs and returns null when no
	 * such class exists. Errors such as a failing static initializer are not caught here.
	 */
	public static Class<?> loadClassByName(String name) {
    	Class<?> clazz = null;
    	try {
    		LogUtils.logErrorWithTag("GameUtils -", "getClazz\u7684 name:"+name);
    		clazz = Class.forName(name);
    	} catch (ClassNotFoundException e) {
    		LogUtils.logError("GameUtils-getClazz:"+e.toString());
		}
    	
    	return clazz;
    }
	
	/**
	 * Reads one meta-data entry from the application element of the manifest. It returns null when
	 * the name is absent, when there is no metadata, or when the lookup throws. The value keeps
	 * the type the Bundle holds, so callers must cast it themselves.
	 */
	public static Object getMetaDataValue(Context context,String name){
		Object metaDataValue = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
	                PackageManager.GET_META_DATA);
	    	Bundle metaData = null;
	        if (null != appInfo) {
	            metaData = appInfo.metaData;
	        }
	        if (null != metaData) {
	        	metaDataValue = metaData.get(name);
	        }
		} catch (Exception e) {
			LogUtils.logError("GameUtils-getMetaDataValue:"+e.toString());
		}
		return metaDataValue;
	}
	
	
	/**
	 * Reads from the shared default file and returns "" for a null context or an absent key, so
	 * callers test the result with TextUtils.isEmpty rather than against null.
	 */
	public static String getPrefString(Context context,String keyname) {
    	if (context==null) return "";
    	SharedPreferences sharedPreferences = context.getSharedPreferences(StringTable.strings[71], Context.MODE_PRIVATE);
    	return sharedPreferences.getString(keyname, "");
    }
    
    /**
     * Like getPrefString, but reads from the named file.
     */
    public static String getPrefStringFromFile(Context context,String fileName,String keyname) {
    	if (context==null) return "";
    	SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    	return sharedPreferences.getString(keyname, "");
    }
    
    /**
     * Behaves the same as getPrefStringFromFile.
     */
    public static String getPrefStringFromFileAlt(Context context,String fileName,String keyname) {
    	if (context==null) return "";
    	SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    	return sharedPreferences.getString(keyname, "");
    }
    
    
    /**
     * matches() needs the whole input to be 7 to 10 ASCII letters or digits: abc1234 passes, while
     * abc123 (six characters) and abc-1234 fail. A null input throws NullPointerException.
     */
    public static boolean isAlphanumericCode(String input){
    	Pattern pattern = Pattern.compile("[a-z0-9A-Z]{7,10}");
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }
    
    //判断是否上报了支付事件
    public static boolean isPayCalled(String payId,String eventItemId){
    	try{
    		// The key is payId, an underscore, then the item id, so p9 and 3 give p9_3;
    		// markPayCalled must build its key the same way.
    		String uniqueKey=payId+"_"+eventItemId;
            return KarmaSDK.getInstance().getPayCallMap().containsKey(uniqueKey);
    	}catch (Exception e) {
			LogUtils.logError("isPayCalled:"+e.toString());
			// Any exception counts as not yet reported, and the caller then goes on to report.
			return false;
		}
    }
    //记录上报了支付事件
    public static void markPayCalled(String payId,String eventItemId){
    	try{
    		String uniqueKey=payId+"_"+eventItemId;
    		// The stored value is always true; isPayCalled only checks whether the key is present.
    		KarmaSDK.getInstance().getPayCallMap().put(uniqueKey, true);
    		System.out.println("Jaltevia\u652f\u4ed8key\u603b\u6570\uff1a"+KarmaSDK.getInstance().getPayCallMap().size());
    	}catch (Exception e) {
			LogUtils.logError("payCalled:"+e.toString());
		}
    }
    
    /**
     * 去除list中的重复值
     * */
    public static void removeDuplicates(List list) {
        // Passes the list through a HashSet, so duplicates by equals/hashCode collapse but the
        // original order is lost: [b, a, b] becomes two elements in hash order. The list must
        // support clear and addAll.
        HashSet set = new HashSet(list);
        list.clear();
        list.addAll(set);
    }
    
    
    
    /**
     * 删除SP文件中的key
     * @param context  
     */
  public static void removePrefKey(Context context,String name){
	   // Removes the key from the default file only. The context must not be null because it is
	   // used without a check, and commit writes synchronously.
	   SharedPreferences sharedPreferences=context.getSharedPreferences(StringTable.strings[71], Context.MODE_PRIVATE);
	   SharedPreferences.Editor editor=sharedPreferences.edit();
	   editor.remove(name);
	   editor.commit();
   }
  
  
  

  /**
   * 数据包通知点url加头缀
   * @param order
   * @return
   */
  public static UserOrder  prefixNoticeUrl(UserOrder order){
	  // Adds the channel prefix unless the URL already starts with it, so repeated calls add it
	  // only once: prefix P and notice x give Px, and Px stays Px. The same order object is
	  // changed and returned, and a null notice URL throws.
	  String prefixUrl=ChannelUtil.getNoticePrefix();
	  String notice=order.getNoticeUrl();
	  if(notice.startsWith(prefixUrl)){
		  return order;
	  }
	  String afterUrl=prefixUrl+notice;
	  order.setNoticeUrl(afterUrl);
	  return order;
  }
    
  
  /***
   * 根据元数据开关日志输出：值为0时开启，否则关闭
   * */
  public static void setLogDebug(Context context) {
	   System.out.println("\u65e5\u5fd7\u5f00\u51731\uff1a"+StringTable.strings[192]);
	   // Only an Integer 0 turns logging on. A missing entry or any other number turns it off, and
	   // a value that is not an Integer fails the cast below, is caught, and also leaves logging
	   // off.
	   Object debug=PrefsUtil.getMetaDataValue(context, StringTable.strings[192]);
	   if(debug==null){
		   System.out.println("\u65e5\u5fd7\u5f00\u51731null");
		   KarmaSDK.isLog=false;
	   }else{
		   try{
			   if((Integer)debug==0){
				   System.out.println("\u65e5\u5fd7\u5f00\u51732t");
				   KarmaSDK.isLog=true;
			   }else{
				   System.out.println("\u65e5\u5fd7\u5f00\u51732f");
				   KarmaSDK.isLog=false;
			   }   
		   }catch (Exception e) {
			   LogUtils.logError("GameUtils-setLogDebug:"+e.toString());
			   System.out.println("\u65e5\u5fd7\u5f00\u5173e");
			   KarmaSDK.isLog=false;   
		   }    
	   }
  }
  
  /**
   * 存入一组键值
   */
 public static void putPrefValues(Context activity,String... value) {
 	if (activity==null) {return;}
 	try {
		String spName=StringTable.strings[71];
		SharedPreferences sharedPreferences = activity.getSharedPreferences(spName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for (int i = 0; i < value.length; i++) {
			String entry = value[i];
			String spTag=StringTable.strings[72];
			// The first separator strings[4] is swapped for the marker strings[72], and the entry
			// is split on that marker, so later separators stay inside the value; both arguments
			// are regular expressions. For example, k+separator+v gives key k and value v, while
			// k+separator, or an entry with no separator, stores "" under k because split drops
			// trailing empty parts.
			entry = entry.replaceFirst(StringTable.strings[4], spTag);
			String[] split = entry.split(spTag);
			String key = split[0];
			String entryValue = split.length==1? "" : split[1];
			editor.putString(key, entryValue);
			
		}
		// All entries go through one editor and one commit, so if any entry throws, the catch
		// skips the commit and nothing in the batch is saved.
		editor.commit(); 
	} catch (Exception e) {
		LogUtils.logError(e.toString());
	}
 }
 
 /**
  * 存入一组键值到任意SP文件中
  * @param activity
  * @param value
  */
  public static void putPrefValuesInFile(Context activity,String spName,String... value) {
  	// Parses entries and commits the same way as putPrefValues, but writes into the named file.
  	if (activity==null) {return;}
  	try {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(spName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for (int i = 0; i < value.length; i++) {
			String entry = value[i];
			String spTag=StringTable.strings[72];
			entry = entry.replaceFirst(StringTable.strings[4], spTag);
			String[] split = entry.split(spTag);
			String key = split[0];
			String entryValue = split.length==1? "" : split[1];
			editor.putString(key, entryValue);
		}
		editor.commit(); 
	} catch (Exception e) {
		LogUtils.logError(e.toString());
	}
  }

  /**
   * 保存H5传入的数据
   * @param activity
   * @param spName
   * @param value
   */
  public static void putWebPrefValuesInFile(Context activity,String spName,String... value) {
  	if (activity==null) {return;}
  	try {
		System.out.println("Jaltevia:web setValueforSPByFileByAlltime OK");
		SharedPreferences sharedPreferences = activity.getSharedPreferences(spName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sharedPreferences.edit();
		for (int i = 0; i < value.length; i++) {
			String entry = value[i];
			String spTag="HisokaIsABigGod";
			// Splits at the first hyphen only: level-3 gives key level and value 3, a-b-c gives
			// key a and value b-c, and text without a hyphen becomes a key with an empty value.
			entry = entry.replaceFirst("-", spTag);
			String[] split = entry.split(spTag);
			String key = split[0];
			String entryValue = split.length==1? "" : split[1];
			editor.putString(key, entryValue);
		}
		editor.commit(); 
	} catch (Exception e) {
		System.out.println("Jaltevia:web setValueforSPByFileByAlltime wrong");
		LogUtils.logError(e.toString());
	}
  }
  
  /**
   * 简单存入H5传入的数据
   * @param activity
   * @param spName
   * @param value
   */
  public static void putPrefValuesInFileSimple(Context activity,String spName,String... value) {
  	if (activity==null) {return;}
  	try {
  		SharedPreferences sharedPreferences = activity.getSharedPreferences(spName, Context.MODE_PRIVATE); 
  		SharedPreferences.Editor editor = sharedPreferences.edit();
  		for (int i = 0; i < value.length; i++) {
  			String entry = value[i];
  			String spTag="HisokaIsABigGod";
  			// No hyphen is swapped in, so each entry must already hold the fixed marker between
  			// key and value. Text after a second marker is dropped, since only split[1] is kept.
  			String[] split = entry.split(spTag);
  			String key = split[0];
  			String entryValue = split.length==1? "" : split[1];
  			editor.putString(key, entryValue);
  		}
  		editor.commit();
  	} catch (Exception e) {
  		LogUtils.logError(e.toString());
  	}
  }
  
  /***
   * 上报错误日志
   * */
  public synchronized static void reportErrorLog(Context mContext,String eventId,String eventItemId,String eventType,String errorLog){
	  if(mContext==null){
		  return;
	  }
	  try{
		  // eventItemId only appears in this local log line. The upload carries the event id, the
		  // type and the error text added to the SDK params; failures are printed, not rethrown.
		  LogUtils.logErrorWithTag("Jaltevia\u51c6\u5907\u4e0a\u62a5", errorLog+",\u6b65\u9aa4\uff1a"+eventItemId);
		  UploadDataBean user=new UploadDataBean(mContext);
		  user.setEventId(eventId);
		  user.setLogType(eventType);
		  JsonObject errorJSON=user.getSdkParam();
		  errorJSON.addProperty("errorLog", errorLog);
		  GSSDK.uploadData(mContext, user);  
	  }catch (Exception e) {
		e.printStackTrace();
	}
  }
  
  /***
   * 计费上报
   * */
  public synchronized static void reportPayEvent(Context mContext,String eventId,String pkgId,String logType,String payEvent){
	  if(mContext==null){
		  return;
	  }
	  try{
		  LogUtils.logErrorWithTag("Jaltevia\u51c6\u5907\u4e0a\u62a5", payEvent+",\u6b65\u9aa4\uff1a"+pkgId);
		  // Gson returns null for empty input and throws on malformed JSON; both cases end in the
		  // catch below.
		  PayEventBean peb=new Gson().fromJson(payEvent, PayEventBean.class);
		  if(peb!=null && !isPayCalled(peb.getPayId(),pkgId)){//第一次上报
			  // The pair is marked before the upload, so if that upload then fails, later calls
			  // still treat it as sent.
			  markPayCalled(peb.getPayId(), pkgId);
			  // New-style builds send the whole JSON as params. Old-style builds send a DataBean
			  // with pkgId as the item id and the raw JSON as its attribute.
			  if(KarmaSDK.getInstance().isNewGS()){//新包
				  UploadDataBean user=new UploadDataBean(mContext);
				  user.setEventId(eventId);
				  user.setLogType(logType);
				  user.setParam(new Gson().fromJson(payEvent, JsonObject.class));
				  GSSDK.uploadData(mContext, user);
			  }else{//老包
				  DataBean dBean=new DataBean();
				  dBean.setUserDefinedEventId(eventId);
				  dBean.setEventType(logType);
				  dBean.setEventItemId(pkgId);
				  if (!TextUtils.isEmpty(payEvent)) { 
					  dBean.setEventItemAttr(payEvent);//自定义item信息 
				  } 
				  GSSDK.userDefinedEvent(dBean, mContext);	  
			  }
		  }else{//已上报或无法解析
			  System.out.println("Jaltevia\u652f\u4ed8\u6b65\u9aa4\u5df2\u4e0a\u62a5\uff0c\u65e0\u9700\u91cd\u590d\u4e0a\u62a5\uff1a"+peb.getPayId()+","+pkgId);
		  }
	  }catch (Exception e) {
		e.printStackTrace();
	}
  }
  
  
  
  
  
  /***
   * 普通事件上报
   * */
  
  public synchronized static void  reportEvent(Context mContext,String eventId,String eventItemId,String logType,String eventItemAttr){
	  if(mContext==null){
		  return;
	  }
	  try{
		  // There is no duplicate check here, unlike reportPayEvent. On the new path eventItemAttr
		  // must parse as a JSON object and eventItemId is not sent; malformed text throws, the
		  // error is printed, and nothing is uploaded.
		  if(KarmaSDK.getInstance().isNewGS()){//新包
			  UploadDataBean user=new UploadDataBean(mContext);
			  user.setEventId(eventId);
			  user.setLogType(logType);
			  user.setParam(new Gson().fromJson(eventItemAttr, JsonObject.class));
			  GSSDK.uploadData(mContext, user); 
		  }else{//老包	
			  DataBean dBean=new DataBean();
			  dBean.setUserDefinedEventId(eventId);
			  dBean.setEventType(logType);
			  dBean.setEventItemId(eventItemId);
			  if (!TextUtils.isEmpty(eventItemAttr)) { 
				  dBean.setEventItemAttr(eventItemAttr);//自定义item信息 
			  } 
			  GSSDK.userDefinedEvent(dBean, mContext);
		  }
	  }catch (Exception e) {
		e.printStackTrace();
	  }
  }
 
  
}
