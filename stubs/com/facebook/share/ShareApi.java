// Stand-in for the Facebook SDK's com.facebook.share.ShareApi: shares without a dialog, which needs the
// "publish_actions" permission on the current AccessToken. Without it the callback gets onError (on the main
// looper); with it the content is posted the way the stand-in ShareDialog posts it.
package com.facebook.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

public final class ShareApi {

    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired() || !token.getPermissions().contains("publish_actions")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new FacebookException("Sharing needs the publish_actions permission"));
                }
            });
            return;
        }
        ShareDialog dialog = new ShareDialog((Activity) null);
        dialog.registerCallback(null, callback);
        dialog.show(content);
    }
}
