// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: an error code (0 is success)
// and its message.
package com.google.android.gms.common;

public final class ConnectionResult {
    private int errorCode;
    private String errorMessage;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
