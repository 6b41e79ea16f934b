// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog.
// Every content can be shown. show() posts the content as a user who confirms the dialog: on the main looper
// the registered callback gets onSuccess with the post id "<user id>_<n>", where the user id is the current
// AccessToken's ("0" without one) and n is built from the content (a hash of the link, or of the photos' sizes).
// Test hook: ShareDialog.cancelNextShare() makes the next show() end in onCancel instead.
package com.facebook.share.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private static boolean cancelNext;

    private FacebookCallback<Sharer.Result> callback;

    public enum Mode {
        FEED
    }

    public ShareDialog(Activity activity) {
    }

    /** Test hook: the next share is cancelled by the user. */
    public static synchronized void cancelNextShare() {
        cancelNext = true;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        show(content, Mode.FEED);
    }

    public void show(ShareContent content, Mode mode) {
        final boolean cancelled;
        synchronized (ShareDialog.class) {
            cancelled = cancelNext;
            cancelNext = false;
        }
        final FacebookCallback<Sharer.Result> callback = this.callback;
        final String postId = postId(content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Sharer.Result(postId));
                }
            }
        });
    }

    private static String postId(ShareContent content) {
        StringBuilder key = new StringBuilder();
        if (content instanceof ShareLinkContent) {
            key.append(((ShareLinkContent) content).getContentUrl());
        } else if (content instanceof SharePhotoContent) {
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                Bitmap bitmap = photo.getBitmap();
                key.append(bitmap == null ? "-" : bitmap.getWidth() + "x" + bitmap.getHeight()).append(';');
            }
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        String owner = token == null ? "0" : token.getUserId();
        return owner + "_" + Integer.toUnsignedString(key.toString().hashCode());
    }
}
