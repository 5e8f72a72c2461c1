package com.baijiahulian.common.cropperv2;

import android.content.Context;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Stand-in for the cropperv2 image picker and cropper (outside code no registry serves): the user
 * picks one image with the system's picker (ACTION_GET_CONTENT, image/*); nothing is cropped. The
 * picker's result comes back through the activity's ActivityResultRegistry, and the image's file
 * path (a content image is copied to the cache first) goes to the callback.
 */
public class BJCommonImageCropHelper {

    public enum PhotoCropType {Free}

    public interface OnHandlerResultCallback {
        void onHandlerSuccess(String path);

        void onHandlerFailure(String errorMessage);
    }

    public static void openImageSingleAblum(Context context, PhotoCropType cropType, ThemeConfig themeConfig, OnHandlerResultCallback callback) {
        ComponentActivity activity = (ComponentActivity) context;
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("cropperv2-" + UUID.randomUUID(), new ActivityResultContracts.GetContent(), uri -> {
            launcher[0].unregister();
            if (uri == null) return;
            try {
                callback.onHandlerSuccess(path(activity, uri));
            } catch (Exception e) {
                callback.onHandlerFailure("图片读取失败");
            }
        });
        launcher[0].launch("image/*");
    }

    private static String path(Context context, Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File file = new File(context.getCacheDir(), "picked-" + UUID.randomUUID());
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getPath();
    }
}
