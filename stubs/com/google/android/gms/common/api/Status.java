// Stand-in for Google Play services' com.google.android.gms.common.api.Status: a status code (0 is success)
// and its message.
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    /**
     * Only 0 succeeds here, while Play services also counts negative codes as success.
     */
    public boolean isSuccess() {
        return statusCode == 0;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
