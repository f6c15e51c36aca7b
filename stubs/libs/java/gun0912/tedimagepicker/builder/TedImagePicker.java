/*
 * Stand-in for TedImagePicker (gun0912.tedimagepicker), whose served build brings its own picker
 * screen, data binding and permission libraries; written from the app's calls. Opens the system's image picker (ACTION_GET_CONTENT for
 * image/*, several at once for startMultiImage) from a headless fragment of the calling activity,
 * which must be a FragmentActivity, and hands the result to the listener: more than max images keep
 * the first max and show the max message; fewer than min show the min message and open the picker
 * again; backing out calls the cancel listener. The look options (title aside, which titles the
 * chooser) belong to the library's own screen and change nothing here; nor can the system picker
 * show the already selected images.
 */
package gun0912.tedimagepicker.builder;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import gun0912.tedimagepicker.builder.listener.ImageSelectCancelListener;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;
import gun0912.tedimagepicker.builder.type.ButtonGravity;

import java.util.ArrayList;
import java.util.List;

public final class TedImagePicker {

    private TedImagePicker() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private String title;
        private int max = Integer.MAX_VALUE;
        private String maxMessage;
        private int min;
        private String minMessage;
        private ImageSelectCancelListener cancelListener;

        Builder(Context context) {
            this.context = context;
        }

        /** Images are all this picker picks. */
        public Builder image() {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder imageCountTextFormat(String format) {
            return this;
        }

        public Builder selectedUri(List<? extends Uri> selected) {
            return this;
        }

        public Builder savedDirectoryName(String name) {
            // The name is dropped. The library uses it for photos taken from its own screen, which
            // this stub never shows.
            return this;
        }

        public Builder buttonText(String text) {
            return this;
        }

        public Builder buttonGravity(ButtonGravity gravity) {
            return this;
        }

        public Builder cancelListener(ImageSelectCancelListener listener) {
            cancelListener = listener;
            return this;
        }

        public Builder max(int max, String message) {
            this.max = max;
            maxMessage = message;
            return this;
        }

        public Builder min(int min, String message) {
            this.min = min;
            minMessage = message;
            return this;
        }

        public void start(final OnSelectedListener listener) {
            launch(false, new PickerFragment.Result() {
                @Override
                public boolean onPicked(List<Uri> uris) {
                    listener.onSelected(uris.get(0));
                    return true;
                }
            });
        }

        public void startMultiImage(final OnMultiSelectedListener listener) {
            launch(true, new PickerFragment.Result() {
                @Override
                public boolean onPicked(List<Uri> uris) {
                    if (uris.size() < min) {
                        if (minMessage != null) Toast.makeText(context, minMessage, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (uris.size() > max) {
                        if (maxMessage != null) Toast.makeText(context, maxMessage, Toast.LENGTH_SHORT).show();
                        uris = uris.subList(0, max);
                    }
                    listener.onSelected(new ArrayList<>(uris));
                    return true;
                }
            });
        }

        private void launch(boolean multiple, PickerFragment.Result result) {
            if (!(context instanceof FragmentActivity)) {
                throw new IllegalArgumentException("TedImagePicker needs a FragmentActivity");
            }
            PickerFragment fragment = new PickerFragment();
            fragment.multiple = multiple;
            fragment.title = title;
            fragment.result = result;
            fragment.cancelListener = cancelListener;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "tedimagepicker").commitNow();
        }
    }

    /** Starts the system picker for its activity and takes the result. */
    public static final class PickerFragment extends Fragment {
        interface Result {
            /** False asks for another pick. */
            boolean onPicked(List<Uri> uris);
        }

        private static final int REQUEST_PICK = 0x7ed;

        boolean multiple;
        String title;
        Result result;
        ImageSelectCancelListener cancelListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (result == null) {
                // made again after the activity was; its listeners are gone
                getParentFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            pick();
        }

        @SuppressWarnings("deprecation")
        private void pick() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            startActivityForResult(Intent.createChooser(intent, title), REQUEST_PICK);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) return;
            List<Uri> uris = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            if (uris.isEmpty()) {
                done();
                if (cancelListener != null) cancelListener.onImageSelectCancel();
            } else if (result.onPicked(uris)) {
                done();
            } else {
                // The system picker opens afresh and the short pick is thrown away. The library's
                // own screen instead stays open, with the chosen images kept, until at least min
                // are picked.
                pick();
            }
        }

        private void done() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
