package com.ixtavan.baijiashilian.liveplayer.camera;

/** The camera formats the capturer works with. */
public class CameraEnumerationAndroid {

    /** A frame size the camera delivers. */
    public static class CaptureFormat {
        public final int width;
        public final int height;

        /**
         * Both values are stored as given; nothing here checks or swaps them.
         */
        public CaptureFormat(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
