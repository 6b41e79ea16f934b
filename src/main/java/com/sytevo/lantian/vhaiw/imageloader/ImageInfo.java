/*
 * Immutable record of one image in the packed asset: its original file name, the name it is stored
 * under, its byte length, and the count of padding bytes before it.
 */
package com.sytevo.lantian.vhaiw.imageloader;

public class ImageInfo {
    private final String originName;
    private final String uuidName;
    private final int size;
    private final int preFixSize;

    ImageInfo(String originName, String uuidName, int size, int preFixSize) {
        this.originName = originName;
        this.uuidName = uuidName;
        this.size = size;
        this.preFixSize = preFixSize;
    }

    public String getOriginName() {
        return originName;
    }

    public String getUuidName() {
        return uuidName;
    }

    public int getPreFixSize() {
        return preFixSize;
    }

    public int getSize() {
        return size;
    }
}
