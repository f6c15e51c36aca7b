/*
 * Shows the signed-in member's profile (account, points, avatar and a list of amount descriptions)
 * and lets the member replace or delete the avatar. onResume fetches the profile through
 * profileCallback, and the avatar tap opens a chooser once media permissions are held. The chooser
 * either starts ExplorerActivity, whose result comes back in onActivityResult, or clears the
 * avatar locally. The shared fields avatarUri, removeAvatar and avatarChangePending record that
 * choice until submit posts it and uploadCallback reports back. skipProfileLoad keeps the profile
 * reload after the picker from replacing the picked preview.
 */
package com.zennotia.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.ui.ToolbarHelper;
import app.util.AndroidUtils;
import api.ApiUrls;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyZennotiaActivity extends BaseActivity {

    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.userPoint)
    TextView userPoint;
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.intro)
    EditText intro;
    @BindView(R.id.containerProds)
    LinearLayout containerProds;
    @BindView(R.id.btn)
    Button btn;
    @BindView(R.id.avatarEditView)
    TextView avatarEditView;

    /**
     * Set by either chooser option and cleared by every upload outcome; while false, submit just
     * closes the screen.
     */
    public boolean avatarChangePending;

    /**
     * Dialog rows in order; the index clicked is the switch value in setAvator, and the third row
     * has no case, so picking it only closes the dialog.
     */
    public final String[] avatarOptions = new String[] { "手機相簿", "刪除目前使用照片", "取消" };
    public ArrayAdapter<String> dialogAdapter;
    /**
     * Character cap enforced by the TextWatcher installed in onCreate.
     */
    public int maxIntroLength = 300;
    /**
     * Image picked through ExplorerActivity; set to null again when the delete option is chosen.
     */
    public Uri avatarUri;
    public boolean removeAvatar;

    /**
     * Set just before the picker starts so the onResume that follows its return skips the profile
     * fetch, then reset by that same onResume.
     */
    public boolean skipProfileLoad = false;

    @OnClick(R.id.btn)
    public void submit() {

        // With nothing chosen in the avatar dialog, the button only closes the screen and no
        // request is made.
        if (!avatarChangePending) { finish(); return; }

        showLoadingDialog("資料上傳中，請稍候");

        // Only avatar fields are sent; the intro text is not part of params.
        HashMap<String, Object> params = new HashMap<>();
        try {

            if (avatarUri != null) {
                params.put("avatar", readAvatarBase64(avatarUri));
            }

            // A picked image wins over an earlier delete: pick, delete, then pick again leaves
            // removeAvatar true but avatarUri set, so remove is false and the image is uploaded.
            boolean remove = removeAvatar && avatarUri == null;

            params.put("removeAvatar", remove ? "1" : "0");

            // State data travels with the request so uploadCallback can tell a delete from an
            // upload when choosing its toast.
            Map<String, Object> data = new HashMap<>();
            data.put("removeAvatar", remove);
            new RequestTask(uploadCallback, ApiUrls.uploadAvatar, params, data).execute();

        } catch (Exception ex) {
            // Any failure while building the request lands here, including one from
            // readAvatarBase64; a FileNotFoundException cause gets its own toast, anything else
            // the generic string resource.
            logger.warn(ex.getMessage());
            Throwable cause = ex.getCause();
            if (cause != null && cause instanceof FileNotFoundException) {
                showShortToast("無法存取圖片");
            } else {
                showShortToast(getString(2131951851));
            }
        }
    }

    /**
     * Builds one row for the amount list: at least 20dp tall, 16sp, dark grey text.
     */
    public TextView createTextView() {
        TextView textView = new TextView(this);
        textView.setMinHeight(dpToPx(20));
        textView.setTextSize(16);
        textView.setTextColor(Color.parseColor("#333333"));
        return textView;
    }

    /**
     * Every outcome clears dialogs and the avatarChangePending flag, including a non-ok status
     * that returns early inside the try. The screen closes only when the JSON holds result true.
     */
    public RequestTask.ContextCallback uploadCallback = new RequestTask.ContextCallback(this) {
        @Override
        public void onRequestFailed(ApiResult apiResult) {
            dismissLoadingDialog();
            avatarChangePending = false;
            showShortToast("上傳失敗，請稍後再試");
        }

        @Override
        public void onRequestSuccess(ApiResult result) {
            try {
                // Returning here still runs the finally block, so the dialog is dismissed and the
                // pending flag cleared.
                if (!result.scOk()) return;

                Map<String, Object> data = (Map) result.getStateData();

                // Reads the flag submit stored in the request state data.
                boolean remove = (Boolean) data.get("removeAvatar");

                String jsonText = result.getJsonData();

                Gson gson = new Gson();

                final Type type = new TypeToken<Map<String, Object>>() {
                }.getType();

                Map<String, Object> resp = gson.fromJson(jsonText, type);

                Object rspVal = resp.get("result");

                // A missing result key, or false, shows the failure text and keeps the screen
                // open.
                if (rspVal != null && ((Boolean) rspVal)) {
                    String msg = remove ? "刪除成功" : "上傳成功";
                    showShortToast(msg);
                    finish();
                } else {
                    showShortToast(getString(2131952136));
                }

            } finally {
                dismissLoadingDialog();
                avatarChangePending = false;
            }
        }
    };

    /**
     * Fills the header and rebuilds the amount list from the myprofile response; requested from
     * onResume.
     */
    public RequestTask.ContextCallback profileCallback = new RequestTask.ContextCallback(this) {

        @Override
        public void onRequestFailed(ApiResult aResult) {
            dismissLoadingDialog();
        }

        @Override
        public void onRequestSuccess(ApiResult aResult) {

            // Cleared first so each resume rebuilds the rows instead of appending duplicates.
            containerProds.removeAllViews();

            try {
                JsonElement resultObj = new JsonParser().parse(aResult.getJsonData());

                JsonObject json = resultObj.getAsJsonObject();
                JsonObject myprofile = json.get("myprofile").getAsJsonObject();

                // The email field shows the account of the locally held member, not a value from
                // the response.
                String accmail = getMember().getAccount();
                String uPoint = myprofile.get("userPoint").getAsString();
                String img = myprofile.get("image").getAsString();

                email.setText(accmail);
                userPoint.setText(uPoint);

                // bust cache
                if (!img.matches(".+?\\?.+?")) {
                    // For example "a.jpg" becomes "a.jpg?ts=" plus the current milliseconds, while
                    // "a.jpg?v=2" already has text on both sides of a '?' and is left as is.
                    img += String.format("?ts=%d", new Date().getTime());
                }

                ImageLoader.getInstance().displayImage(img, avatar);

                int mrt = 8;

                int marginTop = dpToPx(mrt);

                // Each string in amountInfoDesc becomes one full-width row with an 8dp bottom
                // margin, added in response order.
                JsonArray amtsum = json.get("amountInfoDesc").getAsJsonArray();

                for (int i = 0; i < amtsum.size(); i++) {
                    String desc = amtsum.get(i).getAsString();
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(0, 0, 0, marginTop);
                    TextView child = createTextView();
                    child.setLayoutParams(llp);
                    child.setText(desc);
                    containerProds.addView(child, containerProds.getChildCount());
                }

            } catch (Exception e) {
                // A missing key or wrong type stops parsing here; rows already added and text
                // already set stay on screen.
                e.printStackTrace();
            } finally {
                dismissLoadingDialog();
            }
        }
    };

    @Override
    public void onMediaPermissionResult(boolean hasFocus) {

        if (hasFocus) {
            // The avatar chooser opens once the camera and picture permissions are granted, subject
            // to the checks in setAvator.
            setAvator();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks leave the current avatar and avatarUri unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 1:
                // Request code 1 matches the startActivityForResult call in setAvator; only the
                // first returned Uri is used, and it is shown as a local preview until submit
                // uploads it.
                List<Uri> uris = ExplorerActivity.getUrisFromIntent(data);
                if (uris != null && !uris.isEmpty()) {
                    avatarUri = uris.get(0);
                    ImageLoader.getInstance().displayImage(avatarUri.toString(), avatar);
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aty_my_zennotia);

        AndroidUtils.focusRootView(this);

        // Must follow setContentView, because binding looks the annotated views up in the inflated
        // layout.
        ButterKnife.bind(this);

        ToolbarHelper tbHelper = new ToolbarHelper(this);

        tbHelper.setTitle("我的樂屋").setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Backs the chooser dialog in setAvator with the avatarOptions rows.
        dialogAdapter  = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, avatarOptions);

        // keeps the intro within maxIntroLength characters
        intro.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int editStart ;
            private int editEnd ;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = intro.getSelectionStart();
                editEnd = intro.getSelectionEnd();
                // temp holds the whole text from onTextChanged; past the cap, the character just
                // before the cursor is removed and the cursor is put back at the old selection
                // end.
                if (temp.length() > maxIntroLength) {
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editEnd;
                    intro.setText(s);
                    intro.setSelection(tempSelection);
                }
            }
        });

        // Members with API identification get a read-only screen: the edit hint and submit button
        // are hidden, and setAvator also refuses to open.
        if (isApiIdentified()) {
            avatarEditView.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
        }

    }

    /**
     * False when no member is held.
     */
    public boolean isApiIdentified() {
        Member member = getMember();
        return member != null && member.isApiIdent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first after onCreate, unless the picker was just
        // opened.
        if (!skipProfileLoad) {
            Map<String, Object> env = new HashMap<>();
            showLoadingDialog("下載資料中，請稍後");
            RequestTask loadProfile = new RequestTask(profileCallback, ApiUrls.myProfile, env);
            loadProfile.execute();
        }

        // Reset unconditionally so only the single resume after the picker is skipped.
        skipProfileLoad = false;
    }

    @OnClick(R.id.avatar)
    public void setAvator() {

        if (isApiIdentified()) {
            logger.debug("is api ident, drop");
            return;
        }

        // When hasMediaPermissions is false, requestMediaPermissions runs instead and no dialog is shown.
        if (!hasMediaPermissions()) {
            requestMediaPermissions();
            return;
        }

        new AlertDialog.Builder(
                new ContextThemeWrapper(
                        this,
                        android.R.style.Theme_Dialog
                )
        )
        .setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                switch (i) {
                    case 0:
                        // Keeps the onResume after the picker from reloading the server avatar
                        // over the preview set in onActivityResult.
                        skipProfileLoad = true;
                        avatarChangePending = true;
                        startActivityForResult(
                                ExplorerActivity.createIntentWithUris(
                                        MyZennotiaActivity.this,
                                        1, null
                                ), 1
                        );


                        break;
                    case 1:
                        // Deletion is local until submit: the preview is cleared and any picked
                        // image is dropped so submit sends removeAvatar as "1".
                        avatar.setImageDrawable(null);
                        removeAvatar = true;
                        avatarUri = null;
                        avatarChangePending = true;
                        break;
                }
            }
        })
        .show();
    }
}
