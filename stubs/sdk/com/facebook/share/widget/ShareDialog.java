/*
 * Stand-in for the Facebook SDK (share): the share dialog. Nothing is shown: show keeps the last
 * content (read by a test with getLastContentForTest) and logs its link.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private static ShareContent lastContent;

    public ShareDialog(Activity activity) {
    }

    public void show(ShareContent content, Mode mode) {
        lastContent = content;
        Log.d("ShareDialog", "share " + content.getContentUrl() + " (" + mode + "), nothing shown");
    }

    /**
     * Test hook: the content of the last show, or null.
     */
    public static ShareContent getLastContentForTest() {
        return lastContent;
    }
}
