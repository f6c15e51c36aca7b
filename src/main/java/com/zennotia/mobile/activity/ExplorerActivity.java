/*
 * Lets a caller pick images and sends them back as a URI list in the activity result. Callers
 * build the launch intent with the static builders, which set the limit, preselected URIs and sort
 * flag, and read the result with getUrisFromIntent. onCreate reads those extras. When the system
 * photo picker counts as available (API 33+), it registers a single or multiple pick launcher, and
 * onResume launches it. Otherwise it opens the ImagePickerHelper fallback at once. Every path ends
 * in finishWithUris, which grants read access to each URI, attaches the list, sets the result and
 * finishes.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ext.SdkExtensions;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.VisualMediaContracts;

import gun0912.tedimagepicker.builder.listener.ImageSelectCancelListener;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.listener.OnSelectedListener;
import app.util.ImagePickerHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ExplorerActivity extends BaseActivity {
    /**
     * KEY_URIS carries the picked list back to the caller; the other three keys carry launch
     * parameters written by buildIntent.
     */
    private static final String KEY_MAX_NUM = "maxNum";
    private static final String KEY_URIS = "uris";
    private static final String KEY_SELECTED_URIS = "selectedUris"; // 選中URI的key
    private static final String KEY_IS_SORT_ABS = "isSortAbs"; // 排序順序的key
    /**
     * Selection limit read from the launch intent; 1 switches to single-select mode, and 0 gives
     * the multiple picker no explicit limit.
     */
    public int maxNum;
    public List<Uri> selectedUris; // 選中的URI列表
    public boolean sortAbs = false; // 排序順序變數，預設為false
    /**
     * setupPicker registers only one of the two launchers, chosen by isSingleSelect, so the other
     * stays null; onResume uses the same test to pick which one to launch.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> singlePickLauncher;
    public ActivityResultLauncher<PickVisualMediaRequest> multiPickLauncher;
    public static Intent createIntent(Context context, int maxNum) {
        return createIntentWithUris(context, maxNum, null);
    }
    /**
     * Always passes true for the sort flag, so results with two or more URIs go through the sort
     * step in finishWithUris.
     */
    public static Intent createIntentWithUris(Context context, int maxNum, ArrayList<Uri> selectedUris) {
        return buildIntent(context, maxNum, selectedUris, true); // Pass selectedUris and default sortAbs
    }

    /**
     * selectedUris may be null here; setupPicker replaces a missing list with an empty one.
     */
    public static Intent buildIntent(Context context, int maxNum, ArrayList<Uri> selectedUris, boolean isSortAbs) {
        Intent intent = new Intent(context, ExplorerActivity.class);
        intent.putExtra(KEY_MAX_NUM, maxNum);
        intent.putExtra(KEY_SELECTED_URIS, selectedUris); // Pass selectedUris to the Intent
        intent.putExtra(KEY_IS_SORT_ABS, isSortAbs); // Pass sortAbs flag
        return intent;
    }
    /**
     * Reads the list that finishWithUris stored under KEY_URIS, or null when the intent is null or
     * was finished without a list, as on cancel.
     */
    @SuppressWarnings("unchecked") // 添加註解以抑制未經檢查的轉換警告
    public static ArrayList<Uri> getUrisFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra(KEY_URIS)) {
            return (ArrayList<Uri>) intent.getSerializableExtra(KEY_URIS);
        }
        return null;
    }

    /**
     * Uses only the quick check, so API 30 to 32 devices go to the ImagePickerHelper fallback even
     * when the full check would accept them.
     */
    public static boolean isPhotoPickerSupported() {
        return checkPhotoPickerSupport(true);
    }

    /**
     * 檢查裝置是否支持 Photo Picker。
     *
     * @param useQuickCheck 指定是否使用快速檢查方式。
     *                      - {@code true} 代表快速檢查，僅檢查 Android 版本是否 >= 33。
     *                      - {@code false} 代表完整檢查，包含 Extension 與 SDK 擴展版本。
     * @return 如果裝置支持 Photo Picker，則返回 {@code true}，否則返回 {@code false}。
     */
    public static boolean checkPhotoPickerSupport(boolean useQuickCheck) {
        if (useQuickCheck) {
            // 快速檢查：僅檢查 Android 版本是否 >= 33
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        } else {
            // 完整檢查：包含 Extension 與 SDK 擴展版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return true;
            }
            // SdkExtensions exists only from API 30, hence this guard before asking for the R
            // extension level, which must be at least 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 對於 Android 11 (R) 和更高的版本，檢查是否支持 Photo Picker Extension
                if (SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2) {
                    return true;
                }
            }
            return false; // 不支持 Photo Picker
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupPicker runs here because AndroidX requires registerForActivityResult to be called
        // before the activity is started.
        super.onCreate(savedInstanceState);
        setupPicker();
    }

    @SuppressWarnings("unchecked")
    private void setupPicker() {
        // 從 Intent 中取得 maxNum 和 selectedUris 根據 key 值
        Intent intent = getIntent();
        // A missing extra gives 0, which means multi-select with no limit.
        this.maxNum = intent.getIntExtra(KEY_MAX_NUM, 0);
        // The list was put as an ArrayList and comes back through the Serializable path; it is
        // null when the caller passed none.
        this.selectedUris = (List<Uri>) intent.getSerializableExtra(KEY_SELECTED_URIS);
        this.selectedUris = this.selectedUris == null ? new ArrayList<>() : this.selectedUris; // 避免 null
        // Defaults to false here, although intents built by createIntentWithUris always set it to
        // true.
        this.sortAbs = intent.getBooleanExtra(KEY_IS_SORT_ABS, false); // 獲取排序順序標誌
        boolean isSingleSelect = isSingleSelect();
        // 初始化 Activity Result Launchers
        if (isPhotoPickerSupported()) {
            if (isSingleSelect) {
                singlePickLauncher =
                        registerForActivityResult(new VisualMediaContracts.PickVisualMedia(), this::onSingleUriPicked);
            } else {
                VisualMediaContracts.PickMultipleVisualMedia pickMultipleVisualMedia;
                // For example, maxNum 5 builds PickMultipleVisualMedia(5) and caps the choice at
                // five, while 0 uses the no-argument constructor.
                if (maxNum == 0) {
                    pickMultipleVisualMedia = new VisualMediaContracts.PickMultipleVisualMedia();
                } else {
                    pickMultipleVisualMedia = new VisualMediaContracts.PickMultipleVisualMedia(maxNum);
                }
                multiPickLauncher = registerForActivityResult(pickMultipleVisualMedia, this::onMultipleUrisPicked);
            }
        } else {
            // Shared by both fallback branches; a cancel finishes with RESULT_CANCELED and
            // attaches no URI list.
            ImageSelectCancelListener fallbackCancelCallback = new ImageSelectCancelListener() {

                @Override
                public void onImageSelectCancel() {
                    // No URIs are attached.
                    finishWithUris(null, Activity.RESULT_CANCELED); // 如果取消，結束 Activity
                }

            };
            // The fallback picker opens straight from onCreate, while the photo picker waits for
            // onResume.
            if (isSingleSelect) {
                // 使用現有的 ImagePickerHelper 作為 API 不支援的替代方案
                new ImagePickerHelper(this).pickImagesWithCallback(new OnSelectedListener() {

                    @Override
                    public void onSelected(Uri result) {
                        // Wraps the single result in a list so both modes return the same extra
                        // type.
                        ArrayList<Uri> uriList = new ArrayList<>();
                        uriList.add(result);
                        finishWithUris(uriList, Activity.RESULT_OK); // 單選圖片回傳
                    }

                }, selectedUris, fallbackCancelCallback); // 將 selectedUris 傳入 ImagePickerHelper
            } else {
                // 使用現有的 ImagePickerHelper 作為 API 不支援的替代方案
                new ImagePickerHelper(this).pickImagesUpTo(new OnMultiSelectedListener() {

                    @Override
                    public void onSelected(List<? extends Uri> result) {
                        ArrayList<Uri> uriList = new ArrayList<>();
                        // Copied into an ArrayList because finishWithUris stores it as a
                        // serializable extra and may sort it in place.
                        uriList.addAll(result);
                        finishWithUris(uriList, Activity.RESULT_OK); // 多選圖片回傳
                    }

                }, maxNum, selectedUris, fallbackCancelCallback); // 將 maxNum 和 selectedUris 傳入 ImagePickerHelper
            }
        }
    }
    /**
     * 完成操作並回傳結果
     *
     * @param uris       回傳的 URI 列表
     * @param resultCode 回傳結果代碼
     */
    private void finishWithUris(ArrayList<Uri> uris, int resultCode) {
        // Reuses the launch intent as the result, so maxNum, selectedUris and the sort flag travel
        // back alongside the URIs.
        Intent result = getIntent();
        boolean isPhotoPickerSupported = isPhotoPickerSupported();
        if (uris != null) {
            // The sort runs only when sortAbs is set and there are at least two URIs; a single URI
            // passes through unchanged.
            if (sortAbs && uris.size() > 1) {
            	uris.sort(new Comparator<Uri>() {

					@Override
					public int compare(Uri o1, Uri o2) {
						return isPhotoPickerSupported ? (sortAbs ? -1 : 1) : (sortAbs ? 1 : -1);
					}

            	});
            }
            // Access is granted before the list is attached, using the same picker-support test
            // that chose the picking path.
            uris.forEach(u -> grantUriAccess(isPhotoPickerSupported, result, u));
            result.putExtra(KEY_URIS, uris);
        }
        // On cancel the result still carries the launch intent but no KEY_URIS, so
        // getUrisFromIntent returns null.
        setResult(resultCode, result);
        finish();
    }

    public final void grantUriAccess(boolean isPhotoPickReady, Intent result, Uri u) {
        // Fallback path: grants temporary read permission to the package of every activity that
        // resolves the result intent. Photo picker path: takes a persistable read grant instead.
        if (!isPhotoPickReady) {
            // 授予其他應用程序存取選取的 URI 的權限

            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(result,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, u, Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予權限
            }
        } else {
            // 獲取持久權限
            getContentResolver().takePersistableUriPermission(u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public final boolean isSingleSelect() {
        // Only exactly 1 means single select; 0 and any other value use multi-select.
        return maxNum == 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; picker results arrive through the registered launcher callbacks instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void onSingleUriPicked(Uri u) {
        // A null URI means the photo picker closed without a choice.
        if (u != null) {
            ArrayList<Uri> uriList = new ArrayList<>();
            uriList.add(u);
            finishWithUris(uriList, Activity.RESULT_OK); // 回傳選取的 URI
        } else {
            finishWithUris(null, Activity.RESULT_CANCELED); // 用戶取消，回傳 CANCELED
        }
    }

    public final void onMultipleUrisPicked(List<Uri> uriList) {
        // The multiple picker reports a cancel as an empty list, which is mapped to
        // RESULT_CANCELED.
        if (!uriList.isEmpty()) {
            ArrayList<Uri> urisToReturn = new ArrayList<>();
            urisToReturn.addAll(uriList);
            finishWithUris(urisToReturn, Activity.RESULT_OK); // 回傳選取的多個 URI
        } else {
            finishWithUris(null, Activity.RESULT_CANCELED); // 用戶取消，回傳 CANCELED
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The fallback was already opened in setupPicker and no launcher is registered, so nothing
        // is launched here.
        if (!isPhotoPickerSupported()) {
            return;
        }
        // Both requests limit the picker to images only.
        if (isSingleSelect()) {
            singlePickLauncher.launch(
                    new PickVisualMediaRequest.Builder().setMediaType(VisualMediaContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        } else {
            multiPickLauncher.launch(
                    new PickVisualMediaRequest.Builder().setMediaType(VisualMediaContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        }

    }

}
