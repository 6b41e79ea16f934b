// Stand-in for the help-chat SDK's net.garrimex.ui.listener.OnGarriMexInitializedCallback.
package net.garrimex.ui.listener;

public interface OnGarriMexInitializedCallback {
    void onGarriMexInitialized();
}
