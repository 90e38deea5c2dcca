// A replacement of the esafirm image picker (com.esafirm.imagepicker), written from the app's
// calls: start() opens the system's picker (ACTION_GET_CONTENT for images) for a result on the
// fragment; the picked content is copied into the app's cache dir and returned as a file path.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePicker {

    /** The request code of the library (IpCons.RC_IMAGE_PICKER). */
    private static final int RC_IMAGE_PICKER = 553;

    /** The application context of the last start(), used to read the picked content. */
    private static Context appContext;

    private final Fragment fragment;
    private boolean single;
    private boolean includeAnimation = true;
    private boolean includeVideo = true;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    public ImagePicker single() {
        single = true;
        return this;
    }

    public ImagePicker includeAnimation(boolean include) {
        includeAnimation = include;
        return this;
    }

    public ImagePicker includeVideo(boolean include) {
        includeVideo = include;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        appContext = fragment.requireContext().getApplicationContext();
        List<String> types = new ArrayList<>(Arrays.asList(
                "image/jpeg", "image/png", "image/webp", "image/bmp", "image/heif", "image/heic"));
        if (includeAnimation) types.add("image/gif");
        if (includeVideo) types.add("video/*");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(includeVideo ? "*/*" : "image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        // Unlike the library, which shows its own picker screen, the choice goes to whichever app
        // answers ACTION_GET_CONTENT.
        fragment.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked image as a file path: a file uri's own path, or a copy of the content. */
    public static Image getFirstImageOrNull(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return null;
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new Image(uri.getPath());
        }
        if (appContext == null) return null;
        ContentResolver resolver = appContext.getContentResolver();
        String type;
        try {
            type = resolver.getType(uri);
        } catch (IllegalStateException e) {
            // No provider answers for the uri's type (Robolectric's resolver throws for unknown uris).
            type = null;
        }
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = new File(appContext.getCacheDir(),
                "picked_" + System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) return null;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            Log.e("ImagePicker", "Could not read the picked image " + uri, e);
            file.delete();
            return null;
        }
        return new Image(file.getAbsolutePath());
    }
}
