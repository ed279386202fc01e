package org.pridefen.red;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.View;

public class FormActivity extends Activity {

    public static SurfaceHolder mSurfaceHolder;

    //alert text of a message id (RED_AlertsMessage.xml), with the regional text when a regional language is on
    public static String getalertMsg(int msgId, String extra) {
        String msg = ClsDeclaration.itemArrayMsg_eng.get(msgId);
        if (!ClsCapiupdate.mTempLangSel.equalsIgnoreCase("English") && ClsDeclaration.itemArrayMsg_reg.get(msgId) != null)
            msg = msg + "\n" + ClsDeclaration.itemArrayMsg_reg.get(msgId);
        return msg + extra;
    }

    //interview length in whole minutes
    public static String InterviewTimeTaken(long difference) {
        return "" + (difference / 60000);
    }

    //long press on the screen captures it and offers to send it (called on a bare instance: uses only ctx)
    public void sendCaptureScreenshot(final Context ctx, final boolean prependRespId, final String screenName) {
        ((Activity) ctx).findViewById(android.R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new ClsFunction().onScreenClick(ctx, screenName, prependRespId);
                return true;
            }
        });
    }
}
