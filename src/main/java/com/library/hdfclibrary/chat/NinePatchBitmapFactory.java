package com.library.hdfclibrary.chat;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes a stretchable chat bubble from a plain bitmap: the cap insets mark the borders that keep
 * their size, the part between them stretches.
 */
public class NinePatchBitmapFactory {

    // a region of the nine-patch with no single colour
    private static final int NO_COLOR = 0x00000001;

    private NinePatchBitmapFactory() {
    }

    public static NinePatchDrawable createNinePathWithCapInsets(Bitmap bitmap, int top, int left,
            int bottom, int right, String srcName) {
        byte[] chunk = createChunk(bitmap.getWidth(), bitmap.getHeight(), top, left, bottom, right);
        Rect padding = new Rect(left, top, right, bottom);
        return new NinePatchDrawable(bitmap, chunk, padding, srcName);
    }

    /**
     * The chunk as the platform reads it: a header, the padding, one stretch span per axis and
     * the nine region colours.
     */
    private static byte[] createChunk(int width, int height, int top, int left, int bottom,
            int right) {
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
        buffer.put((byte) 0x01); // deserialized
        buffer.put((byte) 2);    // x divs
        buffer.put((byte) 2);    // y divs
        buffer.put((byte) 9);    // colours
        buffer.putInt(0);        // x divs offset, set by the platform
        buffer.putInt(0);        // y divs offset, set by the platform
        buffer.putInt(left);
        buffer.putInt(right);
        buffer.putInt(top);
        buffer.putInt(bottom);
        buffer.putInt(0);        // colours offset, set by the platform
        buffer.putInt(left);
        buffer.putInt(width - right);
        buffer.putInt(top);
        buffer.putInt(height - bottom);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
