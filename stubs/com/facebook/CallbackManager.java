// Stand-in for the Facebook SDK's com.facebook.CallbackManager.
// The stand-in's login, share and game request dialogs answer their callbacks directly (on the main looper),
// not through an activity result, so onActivityResult finds nothing to deliver and returns false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
