/*
 * A platform progress dialog whose message is set once from the constructor argument.
 */
package ten.ecnaillagip.xidexm.guanggaolm.utils;

import android.app.ProgressDialog;
import android.content.Context;

//加载中对话框
public class CustomProgressDialog extends ProgressDialog {
    public CustomProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
