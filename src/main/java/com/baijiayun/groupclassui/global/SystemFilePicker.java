/*
 * Lets the user pick any file with the system's content picker, turns the pick into a local path
 * and posts it on the router: the animated-courseware key for type 1, the static one for any other
 * type. pick registers a one-shot result callback and launches it. path returns file URIs as they
 * are and copies any other URI's content into a fresh cache folder. Any failure while reading or
 * copying is posted as an error reminder instead of a path.
 */
package com.baijiayun.groupclassui.global;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * OpenSystemFile: the user picks a file with the system's picker (ACTION_GET_CONTENT, any type);
 * its path, a content file copied to the cache under its own name first, goes out as
 * UploadStaticPPTPath (0) or UploadAnimPPTPath (1).
 */
class SystemFilePicker {

    static void pick(GroupClassActivity activity, int type) {
        // A one-element array lets the callback refer to the launcher that is still being
        // assigned, so it can unregister itself after the one result.
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        // A random key per call keeps repeated picks from sharing a registry entry.
        launcher[0] = activity.getActivityResultRegistry().register("system-file-" + UUID.randomUUID(), new ActivityResultContracts.GetContent(), uri -> {
            launcher[0].unregister();
            // GetContent gives null when the user cancels, so nothing is posted.
            if (uri == null) return;
            try {
                activity.getRouter().getSubjectByKey(type == 1 ? EventKey.UploadAnimPPTPath : EventKey.UploadStaticPPTPath).onNext(path(activity, uri));
            } catch (Exception e) {
                activity.getRouter().getSubjectByKey(EventKey.ReminderErrorMessage).onNext("文件读取失败");
            }
        });
        launcher[0].launch("*/*");
    }

    private static String path(GroupClassActivity activity, Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // The last path segment is the fallback name when the resolver returns no row.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        // Each copy gets its own random folder, so two picks with the same display name never
        // overwrite each other while the file keeps its name.
        File file = new File(new File(activity.getCacheDir(), UUID.randomUUID().toString()), name);
        file.getParentFile().mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file.getPath();
    }
}
