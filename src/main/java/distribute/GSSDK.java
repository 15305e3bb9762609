/*
 * Static facade that turns game events and Activity lifecycle calls into analytics reports handed
 * to one PluginManager. All methods share one mutable GSBean, gsBean: an entry point writes its
 * call-specific fields into it, merges it with a fresh base bean through GSBean.copyValue, and
 * rebuilds the commonInfo and source JSON from that base bean. The two builders then null the
 * per-event fields of gsBean, so a later report falls back to the cached values instead. init must
 * run first, because it creates gsBean and sets initialized, which the reporting paths check.
 * onResume opens a play-time interval that onPause, exit and logout close into totalPlayTime, and
 * every public method is static synchronized, so calls serialize on the class lock.
 */
package distribute;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.Hasher;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.gs.bean.GSBaseAttrBean;
import com.jaltevia.gs.bean.GSBean;
import com.jaltevia.gs.bean.GSBusinessAttrBean;
import com.jaltevia.gs.bean.GSCommonInfoBean;

import java.util.Map;

import events.EventDispatcher;

public class GSSDK {

	private static String TAG = "GSSDK :";
	public static String sdkVersion;
	public static String channelId;
	
	/**
	 * Single receiver of every finished report; the game-event methods give it a separate copy of
	 * gsBean, while the lifecycle callbacks give it gsBean itself.
	 */
	private static PluginManager reporter = new PluginManager();
	/**
	 * Seconds from ChannelUtil.getCurrentTimeSeconds, set by every onResume and moved forward each
	 * time onPause, exit or logout adds the elapsed time.
	 */
	public static long sessionStartTime;
	/**
	 * Running play time in seconds, reported as num by exit, logout and onPause; nothing in this
	 * class resets it.
	 */
	public static long totalPlayTime;
	/**
	 * Lets the first onResume record the start time without sending a report.
	 */
	public static boolean firstLaunch = true;
	public static boolean exited = false;
	public static boolean initialized = false;
	/**
	 * Shared state for every report, null until the first init; later inits reuse the same object.
	 */
	public static GSBean gsBean = null;
	/**
	 * Last non-null values seen by the builders, used when a bean carries null. Before any value
	 * arrives, castle level is sent as "-1" and human id as an empty string.
	 */
	public static JsonObject adDeviceIdCache = null;
	public static String userSourceCache = null;
	public static String castleLevelCache = "-1";
	public static String humanIdCache = "" ;
	public static JsonArray abTestCache = null;
	public static String pendingData = null;
	public static UploadDataBean uploadDataCache = null;

	/**
	 * Takes castle level, human id and A/B test from bean when they are non-null and refreshes the
	 * caches; otherwise it uses the cached values. It then clears those fields and the game
	 * version in gsBean, not in bean, so the next report reuses the caches unless a caller sets
	 * new values. On any exception it returns null, and callers store that null as the common
	 * info.
	 */
	private static synchronized JsonObject buildCommonInfo(Context context, GSBean bean) {
		try {
			GSCommonInfoBean commonInfoBean = new GSCommonInfoBean(context);
			if (bean.getCastleLevel() != null) {
				castleLevelCache = bean.getCastleLevel();
			}
			commonInfoBean.setCastleLevel(castleLevelCache);
			if (bean.getHumanId() != null) {
				humanIdCache = bean.getHumanId();
			}
			commonInfoBean.setHumanId(humanIdCache);
			commonInfoBean.setGameVer(KarmaSDK.getInstance().getGameVersion());
			if (bean.getAbTest() != null) {
				abTestCache = bean.getAbTest();
			}
			commonInfoBean.setAbTest(abTestCache);
			commonInfoBean.getOpenGLVersion();
			gsBean.setCastleLevel(null);
			gsBean.setHumanId(null);
			gsBean.setGameVersion(null);
			gsBean.setAbTest(null);
			// Serializing and re-parsing turns the bean into a JsonObject that uses Gson's field
			// naming.
			String json = new Gson().toJson(commonInfoBean);
			LogUtils.logErrorWithTag(TAG, "fuck commonInfo:" + json);
			return new Gson().fromJson(json, JsonObject.class);
		} catch (Exception e) {
			LogUtils.logError(TAG + "createCommonInfo()" + e.toString());
		}
		return null;
	}

	/**
	 * Builds the source object: base attributes under one key, plus the user-defined id and
	 * business attributes when systemGS is false. Ad device id and user source attribute fall back
	 * to their caches when bean has null. On an exception it logs and returns what was added so
	 * far, so the result is never null but may be empty.
	 */
	private static synchronized JsonObject buildSource(Context context, GSBean bean, boolean systemGS) {
		JsonObject source = new JsonObject();
		try {
			GSBaseAttrBean baseAttrBean = new GSBaseAttrBean(context);
			JsonObject adDeviceIdList = bean.getAdDeviceId();
			if (adDeviceIdList != null) {
				adDeviceIdCache = adDeviceIdList;
				baseAttrBean.setAdDeviceId(adDeviceIdList);
			} else
				baseAttrBean.setAdDeviceId(adDeviceIdCache);
			baseAttrBean.setGameVersion(KarmaSDK.getInstance().getGameVersion());
			String userSourceAttr = bean.getUserSourceAttr();
			if (userSourceAttr != null) {
				userSourceCache = userSourceAttr;
				baseAttrBean.setUserSourceAttr(userSourceAttr);
			} else
				baseAttrBean.setUserSourceAttr(userSourceCache);
			source.add(StringTable.strings[216], new Gson().fromJson(new Gson().toJson(baseAttrBean), JsonObject.class));
			// Only createRole, loginGame, sceneComplete and userDefinedEvent pass false; every
			// other caller builds a source without business attributes.
			if (!systemGS) {
				String userDefinedEventId = bean.getUserDefinedEventId();
				// An empty id is left out. sceneComplete relies on this by setting it to "".
				if (userDefinedEventId != null && !TextUtils.isEmpty(userDefinedEventId)) {
					source.addProperty(StringTable.strings[201], bean.getUserDefinedEventId());
				}
				GSBusinessAttrBean businessAttrBean = new GSBusinessAttrBean();
				businessAttrBean.setAction(bean.getEventAction());
				businessAttrBean.setItemId(bean.getEventItemId());
				businessAttrBean.setItemAttr(bean.getEventItemAttr());
				businessAttrBean.setEventType(bean.getEventType());
				businessAttrBean.setEventDesc(bean.getEventDesc());
				businessAttrBean.setPayChannel(bean.getEventPayChannel());
				source.add(StringTable.strings[217],
						new Gson().fromJson(new Gson().toJson(businessAttrBean), JsonObject.class));
			}
			// Runs for both systemGS values, so event data set for one report is not sent again
			// with the next. Clearing the ad device id also empties the list that
			// setAdDeviceIdList merges into.
			gsBean.setEventItemId(null);
			gsBean.setUserDefinedEventId(null);
			gsBean.setEventAction(null);
			gsBean.setEventItemAttr(null);
			gsBean.setEventType(null);
			gsBean.setEventDesc(null);
			gsBean.setEventPayChannel(null);
			gsBean.setGameVersion(null);
			gsBean.setUserSourceAttr(null);
			gsBean.setAdDeviceId(null);
		} catch (Exception e) {
			LogUtils.logError(e.toString());
		}
		return source;
	}

	/**
	 * Role-creation report, skipped before init or when the core SDK is in new-GS mode. The role
	 * id becomes both human id and event item id.
	 */
	public static synchronized void createRole(String roleId, String roleName, String userId, String serverId,
			Context ctx) {
		LogUtils.logErrorWithTag(TAG, "----------------------createRole()------------------------------");
		if (initialized && !KarmaSDK.getInstance().isNewGS()) {
			LogUtils.logErrorWithTag(TAG,
					"----------------------createRole()--roleid:" + roleId + ",userid:" + userId + ",roleName:" + roleName);
			// Taken before gsBean changes; it receives the finished gsBean only after the JSON has
			// been built.
			GSBean reportBean = GSBean.getBaseBean(ctx);
			gsBean.setRole(roleName);
			gsBean.setAccountId(userId);
			gsBean.setServerId(serverId);
			gsBean.setCastleLevel(StringTable.strings[76]);
			gsBean.setHumanId(roleId);
			gsBean.setEventItemId(roleId);
			GSBean baseBean = GSBean.getBaseBean(ctx);
			GSBean.copyValue(gsBean, baseBean);
			gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
			gsBean.setSource(buildSource(ctx, baseBean, false));
			// Set after the JSON is built, so these values reach the report fields but not
			// commonInfo or source. Level and vip also stay in gsBean for later reports.
			gsBean.setLevel(StringTable.strings[76]);
			gsBean.setVip(StringTable.strings[75]);
			gsBean.setTransId("");
			gsBean.setNum(StringTable.strings[75]);
			gsBean.setGoodsName("");
			GSBean.copyValue(gsBean, reportBean);
			reporter.createRole(ctx, reportBean);
		} else
			LogUtils.logErrorWithTag(TAG, "gssdk has not init or newGS");
	}

	/**
	 * Closes the current play interval and reports the total. Example: onResume at 1000 s and exit
	 * at 1300 s gives elapsed 300, total 0 to 300, and start 1300. Unlike the game-event methods
	 * it runs even in new-GS mode.
	 */
	public static synchronized void exit(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------exit()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		GSBean reportBean = GSBean.getBaseBean(ctx);
		long currentTimeSeconds = ChannelUtil.getCurrentTimeSeconds();
		LogUtils.logErrorWithTag(TAG, "挂起时间点：" + currentTimeSeconds);
		long elapsed = currentTimeSeconds - sessionStartTime;
		LogUtils.logErrorWithTag(TAG, "差值是：" + elapsed);
		totalPlayTime += elapsed;
		LogUtils.logErrorWithTag(TAG, "游戏时长：" + totalPlayTime);
		sessionStartTime = currentTimeSeconds;
		gsBean.setNum(String.valueOf(totalPlayTime));
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		GSBean.copyValue(gsBean, reportBean);
		reporter.exit(ctx, reportBean);
		// Set only after the report is sent; from then on onPause neither adds time nor reports.
		exited = true;
	}

	/**
	 * reportBean is fetched before gsBean may be created. A repeated init keeps the existing
	 * gsBean and flag but still rebuilds the JSON and calls initPlugins again.
	 */
	public static synchronized void init(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "gssdk init~~~~");
		GSBean reportBean = GSBean.getBaseBean(ctx);
		if (gsBean == null) {
			gsBean = GSBean.getBaseBean(ctx);
			initialized = true;
		}
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		GSBean.copyValue(gsBean, reportBean);
		reporter.initPlugins(ctx, reportBean);
	}


	/**
	 * The role level goes into both level and num. Castle level also passes through
	 * buildCommonInfo, which caches it.
	 */
	public static synchronized void levelUp(String roleLevel, Context ctx, String castleLevel) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------levelUp()----------------------------");
		if (initialized && !KarmaSDK.getInstance().isNewGS()) {
			GSBean reportBean = GSBean.getBaseBean(ctx);
			gsBean.setLevel(roleLevel);
			gsBean.setNum(roleLevel);
			gsBean.setCastleLevel(castleLevel);
			GSBean baseBean = GSBean.getBaseBean(ctx);
			GSBean.copyValue(gsBean, baseBean);
			gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
			gsBean.setSource(buildSource(ctx, baseBean, true));
			gsBean.setTransId("");
			gsBean.setGoodsName("");
			GSBean.copyValue(gsBean, reportBean);
			reporter.levelUp(ctx, reportBean);
		} else
			LogUtils.logErrorWithTag(TAG, "gssdk has not init or newGS");
	}

	/**
	 * Login report carrying account, server, vip, level, role and version; skipped before init or
	 * in new-GS mode.
	 */
	public static synchronized void loginGame(String userId, String serverId, String vip, String roleLevel,
			String roleId, String roleName, String gameVersion, Context ctx, String castleLevel) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------loginGame()----------------------------");
		if (initialized && !KarmaSDK.getInstance().isNewGS()) {
			LogUtils.logErrorWithTag(TAG, "----------------------loginGame()--roleid:" + roleId + ",userid:" + userId + ",roleName:"
					+ roleName + ",gameVersion:" + gameVersion);
			GSBean reportBean = GSBean.getBaseBean(ctx);
			gsBean.setAccountId(userId);
			gsBean.setServerId(serverId);
			gsBean.setVip(vip);
			gsBean.setLevel(roleLevel);
			gsBean.setRole(roleName);
			gsBean.setGameVersion(gameVersion);
			// Must come before buildCommonInfo, which reads the game version from the core
			// singleton, so this report already carries the new version.
			KarmaSDK.getInstance().setGameVersion(gameVersion);
			gsBean.setCastleLevel(castleLevel);
			gsBean.setHumanId(roleId);
			gsBean.setEventItemId(roleId);
			GSBean baseBean = GSBean.getBaseBean(ctx);
			GSBean.copyValue(gsBean, baseBean);
			gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
			gsBean.setSource(buildSource(ctx, baseBean, false));
			gsBean.setTransId("");
			gsBean.setNum(StringTable.strings[75]);
			gsBean.setGoodsName("");
			GSBean.copyValue(gsBean, reportBean);
			reporter.loginGame(ctx, reportBean);
		} else
			LogUtils.logErrorWithTag(TAG, "gssdk has not init or newGS");
	}

	/**
	 * Same time accounting as exit, but exited stays false, so later onPause calls keep adding
	 * time after a logout.
	 */
	public static synchronized void logout(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------logout()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		GSBean reportBean = GSBean.getBaseBean(ctx);
		long currentTimeSeconds = ChannelUtil.getCurrentTimeSeconds();
		LogUtils.logErrorWithTag(TAG, "挂起时间点：" + currentTimeSeconds);
		long elapsed = currentTimeSeconds - sessionStartTime;
		LogUtils.logErrorWithTag(TAG, "差值是：" + elapsed);
		totalPlayTime += elapsed;
		LogUtils.logErrorWithTag(TAG, "游戏时长：" + totalPlayTime);
		sessionStartTime = currentTimeSeconds;
		gsBean.setNum(String.valueOf(totalPlayTime));
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		GSBean.copyValue(gsBean, reportBean);
		reporter.logout(ctx, reportBean);
	}

	public static synchronized void moneyChange(String money, String type, String typeName, Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------moneyChange()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		GSBean reportBean = GSBean.getBaseBean(ctx);
		// Money goes in num, its type in level and the type name in goods name. Unlike pay, this
		// is not skipped under new GS.
		gsBean.setNum(money);
		gsBean.setLevel(type);
		gsBean.setGoodsName(typeName);
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		gsBean.setTransId("");
		GSBean.copyValue(gsBean, reportBean);
		reporter.moneyChange(ctx, reportBean);
	}


	/**
	 * Lifecycle callbacks like this one pass gsBean itself rather than a copy, so the reporter
	 * sees the shared instance.
	 */
	public static synchronized void onActivityResult(int requestCode, int resultCode, Intent data, Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------onActivityResult()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		reporter.onActivityResult(ctx, resultCode, data, gsBean);
	}

	public static synchronized void onCreate(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------onCreate()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		reporter.onCreate(ctx, gsBean);
	}

	public static synchronized void onDestroy(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------onDestroy()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		reporter.onDestroy(ctx, gsBean);
	}

	public static synchronized void onNewIntent(Intent intent, Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------onNewIntent()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		reporter.onNewIntent(ctx, gsBean);
	}

	/**
	 * Adds the time since the last onResume and reports the new total.
	 */
	public static synchronized void onPause(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------onPause()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		// After exit has reported the total, pauses no longer add time. Nothing in this class
		// clears exited again.
		if (exited) {
			LogUtils.logErrorWithTag(TAG, "已经退出游戏");
			return;
		}
		long currentTimeSeconds = ChannelUtil.getCurrentTimeSeconds();
		LogUtils.logErrorWithTag(TAG, "挂起时间点：" + currentTimeSeconds);
		// Same accounting as exit. This relies on onResume having set sessionStartTime. If it
		// never ran, the start is 0 and the whole clock value in seconds is added.
		long elapsed = currentTimeSeconds - sessionStartTime;
		LogUtils.logErrorWithTag(TAG, "差值是：" + elapsed);
		totalPlayTime += elapsed;
		LogUtils.logErrorWithTag(TAG, "游戏时长：" + totalPlayTime);
		sessionStartTime = currentTimeSeconds;
		gsBean.setNum(String.valueOf(totalPlayTime));
		// Cleared before the build here, while most other methods clear them after; either way
		// both are empty when the reporter receives gsBean.
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		reporter.onPause(ctx, gsBean);
	}

	public static synchronized void onRestart(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------onRestart()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		reporter.onRestart(ctx, gsBean);
	}

	/**
	 * Runs even before init: the start time is set on every call, and the first call only flips
	 * firstLaunch. If that first call comes before init, no later onResume is treated as first.
	 */
	public static synchronized void onResume(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------onResume()----------------------------");
		sessionStartTime = ChannelUtil.getCurrentTimeSeconds();
		LogUtils.logErrorWithTag(TAG, "激活时间点：" + sessionStartTime + firstLaunch);
		if (firstLaunch) {
			LogUtils.logErrorWithTag(TAG, "首次启动");
			firstLaunch = false;
		} else {
			if (!initialized) {
				LogUtils.logErrorWithTag(TAG, "gssdk has not init");
				return;
			}
			LogUtils.logErrorWithTag(TAG, "非首次启动");
			gsBean.setTransId("");
			gsBean.setGoodsName("");
			// Resets num so a play-time total left by onPause is not reported as this event's
			// value.
			gsBean.setNum(StringTable.strings[75]);
			GSBean baseBean = GSBean.getBaseBean(ctx);
			GSBean.copyValue(gsBean, baseBean);
			gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
			gsBean.setSource(buildSource(ctx, baseBean, true));
			reporter.onResume(ctx, gsBean);
		}
	}

	public static synchronized void onStart(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------onStart()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		reporter.onStart(ctx, gsBean);
	}

	public static synchronized void onStop(Context ctx) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------onStop()----------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		gsBean.setTransId("");
		gsBean.setGoodsName("");
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, true));
		reporter.onStop(ctx, gsBean);
	}

	/**
	 * Purchase report: productId goes into transId and priceInCent into num. Skipped before init
	 * or in new-GS mode.
	 */
	public static synchronized void pay(String productId, String priceInCent, String level, String productName,
			Context ctx, String castleLevel) {
		LogUtils.logErrorWithTag(TAG, "-----------------------------pay()----------------------------");
		if (initialized && !KarmaSDK.getInstance().isNewGS()) {
			GSBean reportBean = GSBean.getBaseBean(ctx);
			gsBean.setTransId(productId);
			gsBean.setNum(priceInCent);
			gsBean.setLevel(level);
			gsBean.setGoodsName(productName);
			gsBean.setCastleLevel(castleLevel);
			GSBean baseBean = GSBean.getBaseBean(ctx);
			GSBean.copyValue(gsBean, baseBean);
			gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
			gsBean.setSource(buildSource(ctx, baseBean, true));
			GSBean.copyValue(gsBean, reportBean);
			reporter.pay(ctx, reportBean);
		} else
			LogUtils.logErrorWithTag(TAG, "gssdk has not init or newGS");
	}

	/**
	 * Reports a finished scene as a business event: level goes into eventItemId and the action
	 * comes from the string table. Unlike pay or levelUp, it is not skipped in new-GS mode.
	 */
	public static synchronized void sceneComplete(String level, Context ctx) {
		LogUtils.logErrorWithTag(TAG, "----------------------sceneComplete()------------------------------");
		if (!initialized) {
			LogUtils.logErrorWithTag(TAG, "gssdk has not init");
			return;
		}
		LogUtils.logErrorWithTag(TAG, "----------------------sceneComplete()---" + level);
		GSBean reportBean = GSBean.getBaseBean(ctx);
		// An empty id keeps the user-defined id out of source while the business attributes are
		// still added.
		gsBean.setUserDefinedEventId("");
		gsBean.setEventItemId(level);
		gsBean.setEventAction(StringTable.strings[218]);
		gsBean.setEventItemAttr(null);
		GSBean baseBean = GSBean.getBaseBean(ctx);
		GSBean.copyValue(gsBean, baseBean);
		gsBean.setCommonInfo(buildCommonInfo(ctx, baseBean));
		gsBean.setSource(buildSource(ctx, baseBean, false));
		gsBean.setTransId("");
		gsBean.setNum(StringTable.strings[75]);
		gsBean.setGoodsName("");
		GSBean.copyValue(gsBean, reportBean);
		reporter.sceneComplete(ctx, reportBean);
	}

	/**
	 * Maps some event ids to dispatched events and forwards the bean to sendGameEvent, without
	 * touching gsBean. Before init it only logs. Two different ids lead to the same load-over
	 * event.
	 */
	public static synchronized void uploadEvent(Context context, UploadDataBean data) {
		LogUtils.logErrorWithTag(TAG, new Gson().toJson(data));
		if (initialized) {
			String eventId = data.getEventId();

			// Same id-to-event mapping as userDefinedEvent, but here it runs only after init.
			if (eventId.equals(StringTable.strings[220])) {
				EventBean eventBean = new EventBean("AdjustLoadOver", "");
				EventDispatcher.getInstance().dispatch(eventBean);
			} else if (eventId.equals("join_allaince")) {
				EventBean eventBean = new EventBean("AdjustJoinGroup", "");
				EventDispatcher.getInstance().dispatch(eventBean);
			} else if (eventId.equals("game_scene_success")) {
				EventBean eventBean = new EventBean("AdjustLoadOver", "");
				EventDispatcher.getInstance().dispatch(eventBean);
			}
			reporter.sendGameEvent(context, data);
		}
	}

	/**
	 * Passes the bean straight to sendSdkInnerEvent after init; gsBean and the caches are not
	 * used.
	 */
	public static synchronized void uploadData(Context context, UploadDataBean data) {
		LogUtils.logErrorWithTag(TAG, new Gson().toJson(data));
		if (initialized) {
			reporter.sendSdkInnerEvent(context, data);
		}
	}

	/**
	 * Merges one entry into gsBean's ad device id object. Example: {a:1} then {b:2} gives
	 * {a:1,b:2}. After a report, buildSource has cleared the list, so the next call starts a new
	 * object holding only its own entry.
	 */
	public static synchronized void setAdDeviceIdList(JsonObject value) {
		JsonObject list = gsBean.getAdDeviceId();
		try {
			if (list == null)
				list = new JsonObject();
			if (null != value) {
				// only the first entry of the given object is taken over
				Map.Entry<String, JsonElement> entry = value.entrySet().iterator().next();
				if (entry != null)
					list.add(entry.getKey(), entry.getValue());
			}
			gsBean.setAdDeviceId(list);
		} catch (Exception e) {
			LogUtils.logError(("GSSDK-setAdDeviceIdList:" + e.toString()));
		}
	}

	/**
	 * Writes the cache directly, so the value is used only by reports whose bean carries no castle
	 * level of its own. Passing null makes that fallback null.
	 */
	public static synchronized void setCastleLevel(String castleLevel) {
		castleLevelCache = castleLevel;
	}

	/**
	 * Custom event report. In new-GS mode it returns before doing anything. Otherwise the id-based
	 * dispatch runs even before init, and only the report itself needs init. The outer catch logs
	 * any exception, including one thrown by the id comparisons.
	 */
	public static synchronized void userDefinedEvent(DataBean dataBean, Context context) {
		try {
			LogUtils.logErrorWithTag(TAG, "----------------------userDefinedEvent()------------------------------");
			if (KarmaSDK.getInstance().isNewGS()) {
				LogUtils.logErrorWithTag(TAG, "oh no,dont call this function by new GS");
				return;
			}
			String eventId = dataBean.getUserDefinedEventId();

			if (eventId.equals(StringTable.strings[220])) {
				EventBean eventBean = new EventBean("AdjustLoadOver", "");
				EventDispatcher.getInstance().dispatch(eventBean);
			} else if (eventId.equals("join_allaince")) {
				EventBean eventBean = new EventBean("AdjustJoinGroup", "");
				EventDispatcher.getInstance().dispatch(eventBean);
			} else if (eventId.equals("game_scene_success")) {
				EventBean eventBean = new EventBean("AdjustLoadOver", "");
				EventDispatcher.getInstance().dispatch(eventBean);
			}
			if (!initialized) {
				LogUtils.logErrorWithTag(TAG, "gssdk has not init");
				return;
			}
			LogUtils.logErrorWithTag(TAG, "----------------------userDefinedEvent()--" + dataBean.getUserDefinedEventId());
			GSBean reportBean = GSBean.getBaseBean(context);
			gsBean.setUserDefinedEventId(eventId);
			gsBean.setEventItemId(dataBean.getEventItemId());
			gsBean.setEventAction(dataBean.getEventAction());
			try {
				// The item attribute arrives as a JSON string. If it does not parse as an object,
				// an object with one "exception" property holding Hasher.hash of the raw string is
				// stored instead.
				gsBean.setEventItemAttr(new Gson().fromJson(dataBean.getEventItemAttr(), JsonObject.class));
			} catch (Exception e) {
				JsonObject ex = new JsonObject();
				ex.addProperty("exception", Hasher.hash(dataBean.getEventItemAttr()));
				gsBean.setEventItemAttr(ex);
			}
			gsBean.setEventPayChannel(dataBean.getPayChannel());
			gsBean.setEventType(dataBean.getEventType());
			gsBean.setEventDesc(dataBean.getEventDesc());
			GSBean baseBean = GSBean.getBaseBean(context);
			GSBean.copyValue(gsBean, baseBean);
			gsBean.setCommonInfo(buildCommonInfo(context, baseBean));
			gsBean.setSource(buildSource(context, baseBean, false));
			// Set after the JSON is built, so they reach the report bean directly and do not
			// affect source.
			gsBean.setTransId("");
			gsBean.setNum(StringTable.strings[75]);
			gsBean.setGoodsName("");
			GSBean.copyValue(gsBean, reportBean);
			reporter.userDefinedEvent(context, reportBean);
		} catch (Exception e) {
			LogUtils.logError(e.toString());
		}
	}
}
