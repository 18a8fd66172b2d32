package com.onegravity.sudoku.grabandplay.ocr.result;

import java.util.ArrayList;

/**
 * Labelled image produced by blob detection, kept together with the blobs found in it.
 */
public class Blobs {

    // label buffer of the image: each pixel holds the label of the blob it belongs to
    private final short[] blobBuffer;

    // width of the buffer
    private final int width;

    // height of the buffer
    private final int height;

    // all blobs retrieved from the image
    private final ArrayList<Blob> blobs;

    public Blobs(final short[] blobBuffer, final int width, final int height, final ArrayList<Blob> blobs) {
        // Keeps the caller's array and list as they are, so later changes on either side are
        // visible through the getters.
        this.blobBuffer = blobBuffer;
        this.width = width;
        this.height = height;
        this.blobs = blobs;
    }

    //
    // GET-methods
    //

    public short[] getBlobBuffer() {
        return blobBuffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ArrayList<Blob> getBlobs() {
        return blobs;
    }

}
