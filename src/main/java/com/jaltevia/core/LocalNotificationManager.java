/*
 * Schedules local notifications through AlarmManager and persists their fire times so they can be
 * restored later. addPush and updateAlarm build LocalNotifyBean objects and pass them to
 * addNotifyBean, which runs an AlarmTask on the thread pool to either post at once or register an
 * exact alarm, and records the time of scheduled beans in a comma-separated preference. Cancelling
 * rebuilds the same broadcast Intent and derives the request code from the database index of the
 * bean's once or daily push id. expireAlarms reloads the stored times, cancels each alarm, drops
 * those more than a second overdue and re-registers the rest.
 */
package com.jaltevia.core;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jaltevia.bean.LocalNotifyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalNotificationManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static LocalNotificationManager instance = new LocalNotificationManager();
	/**
	 * Shared by all callers; the copy-on-write list lets removeBean delete while iterating without
	 * a ConcurrentModificationException.
	 */
	private static CopyOnWriteArrayList<LocalNotifyBean> notifyBeans = new CopyOnWriteArrayList<LocalNotifyBean>();
	String logTag = "LocalNotificationManager-";



	public static LocalNotificationManager getInstance() {
		return instance;
	}



	/**
	 * Cancels a PendingIntent built with request code 0, then calls removeAlarmTime, which drops
	 * the stored time and cancels again through cancelAlarm with the database-derived request
	 * code.
	 */
	public void stopAlarm(int pushId, Context context,boolean isNeedRemovePrefKey)
	{
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction(StringTable.strings[290]);
		intent.putExtra(StringTable.strings[201], pushId);
		if(isNeedRemovePrefKey) {
			PrefsUtil.removePrefKey(context, StringTable.strings[288] + pushId);
		}
		PendingIntent pi;
		// Android 12 and later require every PendingIntent to state its mutability, so
		// FLAG_IMMUTABLE is used there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pi=PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_IMMUTABLE);
		}else{
			pi=PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_ONE_SHOT);
		}

		am.cancel(pi);
		removeAlarmTime(pushId, context);
	}



	/**
	 * A blank everyDayId marks a one-off push and a zero alarmTimeSeconds marks an immediate one;
	 * each of the four cases builds a bean and hands it to addNotifyBean.
	 */
	public void addPush(Context context, int pushId,String channelId,String pushTitle,String pushText,long alarmTimeSeconds,String everyDayId,String oncePushId)
	{
		if(TextUtils.isEmpty(everyDayId))//一次性推送
		{
			if(alarmTimeSeconds == 0)//立即推送
			{
				LogUtils.logErrorWithTag(logTag, "开始添加通知--单次实时推送");
				LocalNotifyBean bean = new LocalNotifyBean(pushId,true, 0, channelId, pushTitle, pushText,everyDayId,oncePushId);
				addNotifyBean(bean);
			}
			else
			{
				long cTime = ChannelUtil.getCurrentTimeMillis();
				// Turns a relative delay into an absolute wall-clock time, for example 60 seconds
				// at 1,000,000 ms gives 1,060,000 ms.
				long Time = cTime + alarmTimeSeconds * 1000;//秒转为毫秒,加上当前时间
				LogUtils.logErrorWithTag(logTag, "开始添加通知--单次定时推送"+Time);
				LocalNotifyBean bean = new LocalNotifyBean(pushId,false, Time, channelId, pushTitle, pushText,everyDayId,oncePushId);
				addNotifyBean(bean);
			}
		}else {
			if(alarmTimeSeconds == 0)//立即推送
			{
				LogUtils.logErrorWithTag(logTag, "开始添加通知--每日实时推送");
				LocalNotifyBean bean = new LocalNotifyBean(pushId,true, 0, channelId, pushTitle, pushText,everyDayId,oncePushId);
				addNotifyBean(bean);
			}
			else
			{
				LogUtils.logErrorWithTag(logTag, "开始添加通知--每日定时推送");
				// Unlike the one-off branch, the daily scheduled branch passes alarmTimeSeconds to
				// the bean unchanged, without adding the current time.
				LocalNotifyBean bean = new LocalNotifyBean(pushId,false, alarmTimeSeconds, channelId, pushTitle, pushText,everyDayId,oncePushId);
				addNotifyBean(bean);
			}
		}
	}

	/**
	 * @Description: 更新本地通知
	 */
	public synchronized void updateAlarm(int pushId,long alarmTime,Context context)
	{
		   // The stored info is keyed by a table prefix plus pushId, the same key stopAlarm can
		   // remove and cancelAlarm reads.
		   String localPushInfo = PrefsUtil.getPrefString(context,StringTable.strings[288] + pushId);
		   String everyDayId = "";
		   String oncePushId = "";
		   if(localPushInfo.isEmpty())
		   {
			   LogUtils.logErrorWithTag("LocalNotificationManager-UpdateAlarmNotification-", "localPushInfo is null");
		   }
		   else
		   {
			   LogUtils.logErrorWithTag("LocalNotificationManager-UpdateAlarmNotification-localPushInfo:",localPushInfo);
			   String[] params = localPushInfo.split(StringTable.strings[291]);
				// Exactly seven fields are required: 0 is the channel, 1 the title, 2 the text, 3
				// the daily id and 6 the once id, while fields 4 and 5 are not read here; any
				// other count leaves the alarm unrestored.
				if(params.length == 7)
				{
					String channelId = params[0];
					String title = params[1];
					String text = params[2];
					everyDayId = params[3];
					oncePushId = params[6];
					LogUtils.logErrorWithTag("LocalNotificationManager-UpdateAlarmNotification-","fuck everyDayId:"+everyDayId+",onceId:"+oncePushId);
					LocalNotifyBean bean = new LocalNotifyBean(pushId,false, alarmTime, channelId, title, text,everyDayId,oncePushId);
					addNotifyBean(bean);
				}
				else
				{
					LogUtils.logErrorWithTag("LocalNotificationManager-UpdateAlarmNotification-", "localPushInfo havenot seven param:"+params.length);
				}
		   }

	}

	//保存
	public void saveAlarmTime(int pushId,long time,Context context)
	{
		// Loads the whole map, replaces one entry and rewrites everything, so an existing time for
		// the same pushId is overwritten.
		Map<Integer, String> map = loadAlarmTimes(context);
		map.put(pushId, time+"");
		saveAlarmTimes(map,context);
	}

	/**
	 * Scheduling runs on the thread pool, so the alarm may be registered after this method
	 * returns, while the time is saved synchronously.
	 */
	public synchronized void addNotifyBean(LocalNotifyBean bean)
	{
		LogUtils.logErrorWithTag(logTag, "添加通知："+bean.getPushId());
		AlarmTask task = new AlarmTask(bean);
		ThreadPoolManager.execute(task);

		// Immediate beans carry time 0 and are never persisted, so expireAlarms cannot restore
		// them.
		if(!bean.isJustNowPush()) { //非实时
			saveAlarmTime(bean.getPushId(), bean.getAlarmTimeSeconds(), KarmaSDK.getInstance().getContext());
		}
		
	}

	/**
	 * The Intent must match the one registered in AlarmTask, action and request code alike, for
	 * AlarmManager.cancel to find the alarm; extras are not part of that match.
	 */
	public void cancelAlarm(Context context,int pushId){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction(StringTable.strings[290]);
		intent.putExtra(StringTable.strings[201], pushId);
		PendingIntent pi = null;

		String localPushInfo = PrefsUtil.getPrefString(context,StringTable.strings[288] + pushId);
		String everyDayId = "";
		String oncePushId = "";
		if(localPushInfo.isEmpty())
		{
			LogUtils.logErrorWithTag("cancelAlarm-", "localPushInfo is null");
			return;
		}
		else
		{
			String[] params = localPushInfo.split(StringTable.strings[291]);
			if(params.length == 7)
			{
				everyDayId = params[3];
				oncePushId = params[6];
			}else{
				LogUtils.logErrorWithTag("cancelAlarm-", "localPushInfo havenot param:"+params.length);
				return;
			}
		}


		// The literal text "null" is treated like an empty id, as AlarmTask does.
		if(TextUtils.isEmpty(everyDayId)||everyDayId.equals("null")){
			everyDayId = "";
		}
		if(TextUtils.isEmpty(oncePushId)||oncePushId.equals("null")){
			// The once id takes precedence over the daily id, the same order AlarmTask uses to
			// pick its id.
			oncePushId = everyDayId;
		}
		if(TextUtils.isEmpty(oncePushId)){
			return;
		}

		// The false argument is passed where AlarmTask passes true for the same id when
		// registering.
		int requestCode =  KarmaSDK.getInstance().getDatabase(context).parseGamePushIndex(oncePushId,false);
		LogUtils.logErrorWithTag("cancelAlarm ",requestCode +" success");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pi= PendingIntent.getBroadcast(context,requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		}else{
			pi= PendingIntent.getBroadcast(context,requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

		}

		am.cancel(pi);
	}
	
	/**
	 * @Description: 从通知本地列表中移除
	 */
	public void removeBean(LocalNotifyBean bean)
	{
		LogUtils.logErrorWithTag(logTag, "删除通知："+bean.getPushId());
		// Removes only the first bean whose pushId matches.
		for (LocalNotifyBean temp : notifyBeans) {
			if(temp.getPushId() == bean.getPushId())
			{
				notifyBeans.remove(temp);
				break;
			}
		}
	}
	

	/**
	 * Parses entries of the form id_time separated by commas, for example "5_120000,7_300000"
	 * gives {5="120000", 7="300000"}; an empty preference gives an empty map.
	 */
	public synchronized Map<Integer,String> loadAlarmTimes(Context context){
		Map<Integer,String> alarmTimeMap = new HashMap<Integer,String>();
		String alarmTimesData = PrefsUtil.getPrefString(context,StringTable.strings[292]);
		if(!alarmTimesData.isEmpty())
		{
			String[] Data = alarmTimesData.split(",");
			
			for(int i=0;i<Data.length;i++){
				String[] strs = Data[i].split("_");
				// Entries without exactly one underscore are skipped silently.
				if (strs.length == 2) {
					// A non-numeric id throws NumberFormatException out of this method.
					int pushId = Integer.parseInt(strs[0]);
					String alarmTime = strs[1];
					alarmTimeMap.put(pushId, alarmTime);
				}
			}
		}
		
		LogUtils.logErrorWithTag(logTag, "getLocalNofyTimeData-本地个数："+alarmTimeMap.size());
		return alarmTimeMap;
	}


	public CopyOnWriteArrayList<LocalNotifyBean> getNotifyBeans() {
		return notifyBeans;
	}
	 
	public void removeAlarmTime(int pushId,Context context){
		Map<Integer, String> map = loadAlarmTimes(context);
		if(map.containsKey(pushId))
		{
			map.remove(pushId);
		}
		saveAlarmTimes(map,context);
		cancelAlarm(context,pushId);
	}
	
	/**
	 * Serialises the map back into the id_time list that loadAlarmTimes reads; entry order follows
	 * HashMap iteration and is not stable.
	 */
	public synchronized void saveAlarmTimes(Map<Integer, String> alarmTimes,Context context){
		LogUtils.logErrorWithTag(logTag, "resaveLocalNofyTimeData-本地个数："+alarmTimes.size());
    	Iterator<Map.Entry<Integer, String>> set = alarmTimes.entrySet().iterator();
		StringBuilder strNotifiInfo=new StringBuilder();
		int i = 0;
		while(set.hasNext())
		{
			Map.Entry<Integer, String> entry = set.next();
			Integer pushId = entry.getKey();
			String alarmTime = entry.getValue();
			// The comma goes before every entry except the first, so the string never starts or
			// ends with one.
			if(i>0)
			{
				strNotifiInfo.append(String.format(",%d_%s",pushId,alarmTime));
			}
			else
			{
				strNotifiInfo.append(String.format("%d_%s",pushId,alarmTime));
			}
			i++;
		}
		// An empty map is written too, so removed entries are not loaded again.
		PrefsUtil.putPrefValues(context,StringTable.strings[292]+StringTable.strings[4]+strNotifiInfo.toString());
	}
	
	/**
	 * @Description: 初始化上次未发送通知
	 */
	public void expireAlarms(Context context)
	{
		// Works on a snapshot taken before the loop, so the stored times that stopAlarm rewrites
		// do not change what is iterated here.
		Map<Integer, String> maps = loadAlarmTimes(context);
		Iterator<Map.Entry<Integer, String>> iterator = maps.entrySet().iterator();
		long nowTime = ChannelUtil.getCurrentTimeMillis();
		List<Integer> keys = new ArrayList<Integer>();
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> entry = iterator.next();
			Integer key = entry.getKey();
			// A non-numeric stored time throws NumberFormatException and stops the whole pass.
			long time = Long.parseLong(entry.getValue());
			// Passing false keeps the stored push info, which updateAlarm needs just below to
			// rebuild the bean.
			stopAlarm(key,context,false);
			// With now at 10,000 ms, a time of 8,500 is 1,500 ms late and expires, while 9,500 or
			// a future 12,000 is re-added.
			if(nowTime - time > 1000)//超时一秒就过期，不设置这条通知了
			{
				keys.add(key);
			}
			else
			{
				//未过期的定时推送重新添加
				updateAlarm(key,time,context);
			}
		}

		LogUtils.logErrorWithTag(logTag, "当前时间 is "+ nowTime);
		// Storage is rewritten only when something expired; otherwise the times saved by
		// updateAlarm stand.
		if(keys.size()>0)
		{
			for (int i = 0; i < keys.size(); i++) 
			{
				maps.remove(keys.get(i));
				LogUtils.logErrorWithTag(logTag, "过期key is "+ keys.get(i));
			}
			
			saveAlarmTimes(maps,context);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	class AlarmTask implements Runnable
	{
		/**
		 * Owns one bean for a single run; the task is not reused.
		 */
		LocalNotifyBean bean = null;
		public AlarmTask(LocalNotifyBean bean)
		{
			this.bean = bean;
		}
		
		@Override
		public void run() 
		{
			try
			{
				// With no context yet available, the task does nothing and the bean is neither
				// posted nor scheduled.
				Context context = KarmaSDK.getInstance().getContext();

				if(context != null) 
				{
					if(bean.isJustNowPush())//实时
					{
						// A zero alarm time passes false to localPushNotify, and any other value
						// passes true.
						if(bean.getAlarmTimeSeconds()==0) {
							ChannelUtil.localPushNotify(context, bean.getPushId(), bean.getPushChannelId(),
									bean.getPushTitle(), bean.getPushText(), false,bean.getEveryDayPushId());
						}
						else
						{
							ChannelUtil.localPushNotify(context, bean.getPushId(), bean.getPushChannelId(),
									bean.getPushTitle(), bean.getPushText(), true,bean.getEveryDayPushId());
						}
					}
					else
					{//注册闹钟
						AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						Intent intent = new Intent();
						intent.setAction(StringTable.strings[290]);
						intent.putExtra(StringTable.strings[201], bean.getPushId());
						// The once id overrides the daily id when both are set, and the literal
						// "null" counts as absent.
						String gameId = "";
						String everyDayId = bean.getEveryDayPushId();
						if(!TextUtils.isEmpty(everyDayId)&&!everyDayId.equals("null")) {
							gameId = everyDayId;
						}


						String oncePushId = bean.getOncePushId();
						if(!TextUtils.isEmpty(oncePushId)&&!oncePushId.equals("null")) {
							gameId = oncePushId;
						}
						LogUtils.logErrorWithTag(logTag,"添加闹钟-"+bean.getAlarmTimeSeconds()+",onceId:"+bean.getOncePushId()+",everyDayId:"+bean.getEveryDayPushId()+",gameID:"+gameId);
						// Without any usable id no request code can be derived, so the alarm is
						// silently not registered.
						if(!TextUtils.isEmpty(gameId)) {
							int requestCode =  KarmaSDK.getInstance().getDatabase(context).parseGamePushIndex(gameId,true);
							LogUtils.logErrorWithTag(logTag, "添加闹钟索引："+requestCode);
							PendingIntent pi = PendingIntent.getBroadcast(context,requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
							{
								pi = PendingIntent.getBroadcast(context,requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
							}else{
								pi = PendingIntent.getBroadcast(context,requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
							}

							// RTC_WAKEUP reads the value as absolute epoch milliseconds and wakes
							// the device to deliver the broadcast at that exact time.
							am.setExact(AlarmManager.RTC_WAKEUP, bean.getAlarmTimeSeconds(), pi);
						}


					}
				}
			}
			catch (Exception e)
			{
				// Any failure is only logged, so one bad bean does not throw out of the pool
				// thread or affect other tasks.
				LogUtils.logError(e.toString());
			}
		}
		
	}

}
