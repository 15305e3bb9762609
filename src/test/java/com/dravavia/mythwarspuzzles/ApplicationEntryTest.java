/*
 * Covers two ways the app's Application comes up: a plain Application whose host calls
 * KarmaSDK.applicationOnCreate itself, and the app's GameApplication in a process whose pid is not
 * the package's.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.StringTable;
import com.jaltevia.core.implement.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A host whose Application is its own starts the SDK through KarmaSDK.applicationOnCreate; the
 * app's Application outside the main process.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = Application.class)
public class ApplicationEntryTest {

    @Test
    public void applicationOnCreateInitialisesTheSdk() throws Exception {
        // Must precede getApplication, because the lazily created application is only made when
        // first asked for, and the pid has to be set by then.
        GameHost.enterMainProcess();
        Application app = RuntimeEnvironment.getApplication();
        KarmaSDK.getInstance().applicationOnCreate(app);
        assertTrue(StringTable.strings != null);
        assertTrue(KarmaSDK.getInstance().getGameImplement() != null);
    }

    /** In a process of the app other than the main one, the app's own Application has its context. */
    @Test
    @Config(application = GameApplication.class)
    public void otherProcessHasItsContext() {
        Application app = RuntimeEnvironment.getApplication();
        // Without enterMainProcess the pid is not the package's process, yet preferences still
        // open through the application's context.
        assertTrue(app.getSharedPreferences("settings", 0) != null);
    }
}
