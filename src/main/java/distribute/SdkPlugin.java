package distribute;

import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.gs.bean.GSBean;

/**
 * Base class for plugins that PluginManager creates by reflection, so subclasses need a public
 * no-argument constructor. Each callback gets the caller's context and bean as passed to
 * PluginManager.
 */
public abstract class SdkPlugin {

	public abstract void initSDK(Context context, GSBean gsBean);
	
	public abstract void loginGame(Context context, GSBean gsBean);
	
	public abstract void sceneComplete(Context context, GSBean gsBean);
	
	public abstract void userDefinedEvent(Context mContext, GSBean gsBean);

	public abstract void createRole(Context mContext, GSBean gsBean);

	public abstract void levelUp(Context mContext, GSBean gsBean);

	public abstract void moneyChange(Context sContext, GSBean gsBean);

	public abstract void pay(Context mContext, GSBean gsBean);

	public abstract void logout(Context mContext, GSBean gsBean);

	public abstract void exit(Context mContext, GSBean gsBean);

	public abstract void onCreate(Context mContext, GSBean gsBean);

	public abstract void onStop(Context mContext, GSBean gsBean);

	public abstract void onResume(Context mContext, GSBean gsBean);

	public abstract void onPause(Context mContext, GSBean gsBean);

	/**
	 * Optional: the default does nothing, so plugins that ignore game events need not override it.
	 */
	public void sendGameEvent(Context mContext, UploadDataBean data) {
	};

	/**
	 * Also a no-op unless a subclass overrides it.
	 */
	public void sendSdkInnerEvent(Context mContext, UploadDataBean data) {
	}

	public abstract void onRestart(Context mContext, GSBean gsBean);

	public abstract void onStart(Context mContext, GSBean gsBean);

	public abstract void onNewIntent(Context mContext, GSBean gsBean);

	public abstract void onActivityResult(Context mContext, int requestCode,
			Intent data, GSBean gsBean);

	public abstract void onDestroy(Context mContext, GSBean gsBean);

	public abstract void registAccount(Context mContext, GSBean gsBean);
}
