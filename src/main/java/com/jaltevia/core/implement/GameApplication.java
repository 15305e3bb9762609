/*
 * Application base that runs SDK setup only in the app's main process, found by comparing the name
 * read from /proc with the package name. Setup starts in attachBaseContext: JniInterface and
 * StringTable are prepared, then a launch id is either reused from prefs or made on a background
 * thread from the advertising id, with a random UUID as fallback. onCreate then starts the
 * Facebook SDK and calls KarmaSDK.initApplication. initGameApplication repeats the attach-time
 * steps and the KarmaSDK init for an Application that does not extend this class.
 */
package com.jaltevia.core.implement;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.LogUtils;
import com.jaltevia.core.StringTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class GameApplication extends MultiDexApplication {

    static {
        // Loaded once at class initialisation, which happens before attachBaseContext runs on any
        // instance.
        System.loadLibrary("karmagame-sdk");
    }

    /**
     * Filled in attachBaseContext, which Android calls before onCreate, so onCreate can compare
     * against it.
     */
    private String packageName = null;
    private String processName = "";

    //attachbasecontext方法
    @Override
    protected void attachBaseContext(Context base) {
        packageName = base.getPackageName();
        processName = getProcessName();
        // MultiDex.install runs before super.attachBaseContext and before any SDK class is used
        // below, so classes from secondary dex files can load.
        MultiDex.install(base);
        super.attachBaseContext(base);

        //仅在主进程中初始化
        if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            System.out.println("Jaltevia Application线程：" + Thread.currentThread().getId());
            // Tables must be loaded before strings[33] is read below; that entry is the prefs key
            // for the launch id, strings[4] is joined between key and value, and strings[34]
            // prefixes generated ids.
            try {
                KarmaSDK.getInstance().initSmallLanguageNumber();
                JniInterface.getInstance().hisoka(this);
                StringTable.loadTables();
                final String launchKey = StringTable.strings[33];
                // Skipped when the launch bean already has an id, so a second call in the same
                // process does nothing here.
                if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                    final String launchId = PrefsUtil.getPrefString(this, launchKey);
                    // Empty means no id was stored before; a stored id is reused synchronously in
                    // the else branch, so the id stays the same across launches.
                    if (TextUtils.isEmpty(launchId)) {
                        new Thread() {
                            @Override
                            public void run() {
                                //获取广告id失败时由finally生成随机id
                                try {
                                    // getAdvertisingIdInfo blocks and throws IllegalStateException
                                    // on the main thread, which is why this runs on a worker
                                    // thread.
                                    AdvertisingIdClient.Info adInfo =
                                            AdvertisingIdClient.getAdvertisingIdInfo(base);
                                    // When ad tracking is limited the advertising id is not used,
                                    // and a random id prefixed by StringTable.strings[34] is
                                    // stored instead.
                                    if (!adInfo.isLimitAdTrackingEnabled()) {
                                        String gpsId = adInfo.getId();
                                        // When the returned id equals this fixed string, it is
                                        // replaced by "EmptyGS" plus a random UUID and logged.
                                        if (null != gpsId && gpsId.equals("00000000-0000-0000-0000-000000000000")) {
                                            gpsId = "EmptyGS" + UUID.randomUUID().toString();
                                            LogUtils.logErrorWithTag("GameApplication", "setup random gpsId: " + gpsId);
                                        }

                                        // The key, StringTable.strings[4] and the id are joined
                                        // into the single argument that putPrefValues takes.
                                        PrefsUtil.putPrefValues(GameApplication.this, launchKey + StringTable.strings[4] + gpsId);
                                        ChannelUtil.setCustomData(gpsId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(gpsId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    } else {
                                        String uuId = StringTable.strings[34] + UUID.randomUUID().toString();
                                        PrefsUtil.putPrefValues(GameApplication.this, launchKey + StringTable.strings[4] + uuId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                } catch (IllegalStateException e) {
                                } catch (GooglePlayServicesRepairableException e) {
                                } catch (IOException e) {
                                } catch (GooglePlayServicesNotAvailableException e) {
                                } catch (Exception e) {
                                } finally {
                                    // Every catch is empty, so this finally block is the only
                                    // recovery: if no branch above marked the launch finished, a
                                    // random id is stored; after a success it does nothing.
                                    if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuId = StringTable.strings[34] + UUID.randomUUID().toString();
                                        PrefsUtil.putPrefValues(GameApplication.this, launchKey + StringTable.strings[4] + uuId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                }
                            }
                        }.start();
                    } else {
                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(launchId);
                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                    }
                }
                // Properties are loaded right after the id thread starts, without waiting for it.
                ChannelUtil.loadProperties(base);
            } catch (Exception e) {
                // Failures are only printed, and application start continues without the remaining
                // steps.
                e.printStackTrace();
            }
        }
    }

    /**
     * super.onCreate() is called only in the main process; other processes skip it along with the
     * Facebook and KarmaSDK setup.
     */
    @Override
    public void onCreate() {
        // The process name is read again here instead of reusing the value from attachBaseContext.
        processName = getProcessName();

        //仅在主进程中初始化
        if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            super.onCreate();
            FacebookSdk.sdkInitialize(this);
            System.out.println("Jaltevia KarmaApplication oncreate call");
            KarmaSDK.getInstance().initApplication(getApplicationContext(), this);
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline; the trailing NUL bytes are removed by trim(),
     * which strips every char up to U+0020. Any failure, including readLine returning null on an
     * empty file, yields "", and that fails every main-process check in this class.
     */
    public static String getProcessName() {
        try {
            int pid = android.os.Process.myPid();
            File cmdlineFile = new File("/proc/" + pid + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(cmdlineFile));
            String processName = reader.readLine().trim();
            reader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 在主进程中为传入的Application执行SDK初始化
     *
     * @param application
     */
    public static void initGameApplication(final Application application) {
        // Unlike the attachBaseContext path, this installs no MultiDex, does not start the
        // Facebook SDK, stores the advertising id as returned with no replacement of a fixed
        // value, and calls initApplication itself at the end.
        String packageName = application.getPackageName();
        String processName = getProcessName();
        //仅在主进程中初始化
        if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            System.out.println("Jaltevia Application线程：" + Thread.currentThread().getId());
            try {
                KarmaSDK.getInstance().initSmallLanguageNumber();
                JniInterface.getInstance().hisoka(application);
                StringTable.loadTables();
                final String launchKey = StringTable.strings[33];
                if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                    final String launchId = PrefsUtil.getPrefString(application, launchKey);
                    if (TextUtils.isEmpty(launchId)) {
                        new Thread() {
                            @Override
                            public void run() {
                                //获取广告id失败时由finally生成随机id
                                try {
                                    AdvertisingIdClient.Info adInfo =
                                            AdvertisingIdClient.getAdvertisingIdInfo(application);
                                    if (!adInfo.isLimitAdTrackingEnabled()) {
                                        String gpsId = adInfo.getId();
                                        PrefsUtil.putPrefValues(application, launchKey + StringTable.strings[4] + gpsId);
                                        ChannelUtil.setCustomData(gpsId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(gpsId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    } else {
                                        String uuId = StringTable.strings[34] + UUID.randomUUID().toString();
                                        PrefsUtil.putPrefValues(application, launchKey + StringTable.strings[4] + uuId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                } catch (IllegalStateException e) {
                                } catch (GooglePlayServicesRepairableException e) {
                                } catch (IOException e) {
                                } catch (GooglePlayServicesNotAvailableException e) {
                                } catch (Exception e) {
                                } finally {
                                    if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String uuId = StringTable.strings[34] + UUID.randomUUID().toString();
                                        PrefsUtil.putPrefValues(application, launchKey + StringTable.strings[4] + uuId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(uuId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                }
                            }
                        }.start();
                    } else {
                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(launchId);
                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                    }
                }
                ChannelUtil.loadProperties(application);
                // Runs on the calling thread without waiting for the launch id thread.
                KarmaSDK.getInstance().initApplication(application.getApplicationContext(), application);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
