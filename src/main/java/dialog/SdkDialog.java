/*
 * Only passes the context on to Dialog and adds no behaviour of its own.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of the SDK's own screens; utils.PayUtils.showDialog makes it modal.
 */
public class SdkDialog extends Dialog {

    public SdkDialog(Context context) {
        super(context);
    }
}
