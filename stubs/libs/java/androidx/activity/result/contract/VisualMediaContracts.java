/*
 * Stand-in for the photo-picker contracts that androidx.activity 1.6+ adds to
 * ActivityResultContracts (PickVisualMedia, PickMultipleVisualMedia); the build keeps activity
 * 1.3.1, which Debian's aapt links. Written from the app's calls: they start the system photo
 * picker (MediaStore.ACTION_PICK_IMAGES) and read the picked images from its result.
 */
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.PickVisualMediaRequest;

import java.util.ArrayList;
import java.util.List;

public final class VisualMediaContracts {

    private VisualMediaContracts() {
    }

    /** One image; null when the picker is left without a choice. */
    public static class PickVisualMedia extends ActivityResultContract<PickVisualMediaRequest, Uri> {

        public interface VisualMediaType {
            String mimeType();
        }

        public static final class ImageOnly implements VisualMediaType {
            public static final ImageOnly INSTANCE = new ImageOnly();

            private ImageOnly() {
            }

            @Override
            public String mimeType() {
                return "image/*";
            }
        }

        @Override
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            // Always asks for the system photo picker; androidx falls back to a document picker on
            // devices that lack one.
            return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(input.getMediaType().mimeType());
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            List<Uri> uris = picked(resultCode, intent);
            return uris.isEmpty() ? null : uris.get(0);
        }
    }

    /** Up to maxItems images; an empty list when the picker is left without a choice. */
    public static class PickMultipleVisualMedia extends ActivityResultContract<PickVisualMediaRequest, List<Uri>> {
        private final int maxItems;

        public PickMultipleVisualMedia() {
            this(MediaStore.getPickImagesMaxLimit());
        }

        public PickMultipleVisualMedia(int maxItems) {
            if (maxItems <= 1) {
                throw new IllegalArgumentException("Max items must be higher than 1");
            }
            this.maxItems = maxItems;
        }

        @Override
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            // Like the single picker, this always sends ACTION_PICK_IMAGES with the limit, without
            // androidx's fallback where the system photo picker is missing.
            return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(input.getMediaType().mimeType())
                    .putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems);
        }

        @Override
        public List<Uri> parseResult(int resultCode, Intent intent) {
            return picked(resultCode, intent);
        }
    }

    /** The images of a picker result: its data and its clip items, each once. */
    static List<Uri> picked(int resultCode, Intent intent) {
        List<Uri> uris = new ArrayList<>();
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return uris;
        }
        if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        ClipData clip = intent.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            Uri uri = clip.getItemAt(i).getUri();
            if (uri != null && !uris.contains(uri)) {
                uris.add(uri);
            }
        }
        return uris;
    }
}
