package distribute;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;
import com.jaltevia.gs.bean.GSBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fans each game event out to every plugin loaded by initPlugins, in the order the plugins appear
 * in the configured JSON array.
 */
public class PluginManager {

	public List<SdkPlugin> plugins = new ArrayList<SdkPlugin>();

	/**
	 * Returns the configured implementation string, or null when it is null, empty or reading it
	 * throws; the context is not used.
	 */
	private String readChannelConfig(Context context) {
		Properties prop = new Properties();
		try {
			String impl = ChannelUtil.getGsImplName();
			if (impl == null)
				return null;
			if (impl.isEmpty())
				return null;
			return impl;

		} catch (Exception e) {
			LogUtils.logError("GSDistribute-initChannelImpl:" + e.toString());
		}

		return null;
	}

	public void initPlugins(Context context, GSBean gsBean) {
		// Clearing first means a repeat call replaces the plugin list instead of appending
		// duplicate plugins.
		plugins.clear();
		try {
			String implName = readChannelConfig(context);
			if (implName != null) {
				// The string must be a JSON array of objects; if it cannot be parsed, the catch
				// logs it and no plugin is loaded.
				JSONArray jarray = new JSONArray(implName);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject job = jarray.getJSONObject(i);
					String packageName = job.getString(StringTable.strings[178]);
					// Each named class must extend SdkPlugin and have a public no-argument
					// constructor, or this step throws.
					SdkPlugin plugin =(SdkPlugin)Class.forName(packageName).newInstance();
					// The plugin is added before initSDK runs, so one whose init throws stays in
					// the list; the catch then skips every later entry.
					plugins.add(plugin);
					plugin.initSDK(context, gsBean);
				}
			}

		} catch (Exception e) {
			LogUtils.logError("GSDistribute-GsInit:" + e.toString());
		}
	}
	
	
	/**
	 * Here and in every dispatcher below there is no per-plugin catch: an exception from one
	 * plugin skips the remaining plugins and reaches the caller. With no plugins loaded, these
	 * calls do nothing.
	 */
	public void sceneComplete(Context mContext, GSBean bean) {
		LogUtils.logErrorWithTag("gsdistribute :gssize:",plugins.size());
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).sceneComplete(mContext, bean);
		}
	}

	public void loginGame(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).loginGame(mContext, bean);
		}
	}

	public void userDefinedEvent(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).userDefinedEvent(mContext, bean);
		}
	}

	public void createRole(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).createRole(mContext, bean);
		}
	}

	public void levelUp(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).levelUp(mContext, bean);
		}
	}

	public void moneyChange(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).moneyChange(mContext, bean);
		}
	}

	public void pay(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).pay(mContext, bean);
		}
	}

	public void logout(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).logout(mContext, bean);
		}
	}

	public void exit(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).exit(mContext, bean);
		}
	}

	public void onCreate(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).onCreate(mContext, bean);
		}
	}

	public void onStop(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).onStop(mContext, bean);
		}
	}

	public void onResume(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).onResume(mContext, bean);
		}
	}

	public void onPause(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).onPause(mContext, bean);
		}
	}

	public void onRestart(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).onRestart(mContext, bean);
		}
	}

	public void onStart(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).onStart(mContext, bean);
		}
	}

	public void onNewIntent(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).onNewIntent(mContext, bean);
		}
	}

	public void onActivityResult(Context mContext, int requestCode,
			Intent data, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i)
					.onActivityResult(mContext, requestCode, data, bean);
		}
	}

	public void onDestroy(Context mContext, GSBean bean) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).onDestroy(mContext, bean);
		}
	}

	public void sendGameEvent(Context mContext, UploadDataBean data) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).sendGameEvent(mContext, data);
		}
	}

	public void sendSdkInnerEvent(Context mContext, UploadDataBean data) {
		for (int i = 0; i < plugins.size(); i++) {
			plugins.get(i).sendSdkInnerEvent(mContext, data);
		}
	}

}
