/*
 * Subclasses call initWindow or initPage early in onCreate. initPage also hands the screen to
 * SdkDispatcher. closePage ends the screen unconditionally, while finishPage tolerates a screen
 * that is already closing.
 */
package base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import app.sdk.SdkDispatcher;

/**
 * Base of the SDK's own screens (the Google and Facebook login screens, the pay screen). They have
 * no layout: a window without title whose background lets the game show through.
 */
public class BaseActivity extends Activity {

    /**
     * Call after super.onCreate and before any content is set.
     */
    public void initWindow() {
        // This must run before any content is set, because Android throws when a window feature is
        // requested after the decor exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * A pay screen: set up as above and kept by SdkDispatcher, which closes it when the pay result
     * arrives.
     */
    public void initPage() {
        initWindow();
        SdkDispatcher.getInstance().addActivity(this);
    }

    public void closePage() {
        finish();
    }

    /**
     * The pay result may already have closed this screen.
     */
    public void finishPage() {
        if (!isFinishing()) {
            finish();
        }
    }
}
