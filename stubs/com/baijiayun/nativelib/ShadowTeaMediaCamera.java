package com.baijiayun.nativelib;

import com.baijiayun.teamedialive.TeaMediaCamera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for TeaMediaCamera's native image functions: a Robolectric shadow that converts NV21
 * to YUV420P and scales YUV 4:2:0 planes (nearest pixel) with plain loops; the beauty filter
 * copies its input.
 */
@Implements(TeaMediaCamera.class)
public class ShadowTeaMediaCamera {

    @Implementation
    protected static void NV21_YUV420P(byte[] nv21, byte[] yuv420p, int width, int height) {
        int ySize = width * height;
        System.arraycopy(nv21, 0, yuv420p, 0, ySize);
        for (int i = 0; i < ySize / 4; i++) {
            yuv420p[ySize + i] = nv21[ySize + 2 * i + 1];
            yuv420p[ySize + ySize / 4 + i] = nv21[ySize + 2 * i];
        }
    }

    @Implementation
    protected static void ScaleYV12(byte[] src, byte[] dst, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        scalePlane(src, 0, srcWidth, srcHeight, dst, 0, dstWidth, dstHeight);
        int srcY = srcWidth * srcHeight, dstY = dstWidth * dstHeight;
        scalePlane(src, srcY, srcWidth / 2, srcHeight / 2, dst, dstY, dstWidth / 2, dstHeight / 2);
        scalePlane(src, srcY + srcY / 4, srcWidth / 2, srcHeight / 2, dst, dstY + dstY / 4, dstWidth / 2, dstHeight / 2);
    }

    private static void scalePlane(byte[] src, int srcOff, int srcW, int srcH, byte[] dst, int dstOff, int dstW, int dstH) {
        for (int y = 0; y < dstH; y++)
            for (int x = 0; x < dstW; x++)
                dst[dstOff + y * dstW + x] = src[srcOff + (y * srcH / dstH) * srcW + x * srcW / dstW];
    }

    @Implementation
    protected static void Beauty_Full_Image(byte[] src, byte[] dst, int width, int height, float sigma) {
        System.arraycopy(src, 0, dst, 0, width * height * 3 / 2);
    }
}
