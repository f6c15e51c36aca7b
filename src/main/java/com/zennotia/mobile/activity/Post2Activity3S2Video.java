/*
 * One wizard step that collects an optional direct video link and a YouTube link for the listing.
 * onCreate copies the "dat" map, wraps it in a FormDataHolder to prefill the fields, then builds
 * the views. Each edit to either field reruns updateState, which sets the button label, shows or
 * hides the error texts and sets valid. Next only proceeds while valid is true; it writes both
 * trimmed links into postData and starts Post2Activity4 with request code 4, whose RESULT_OK is
 * passed back up before this screen finishes.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.synovel.UrlUtils;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.FormDataHolder;
import com.zennotia.mobile.ui.ToolbarHelper;

import org.apache.commons.lang3.StringUtils;

import java.util.Map;
import java.util.TreeMap;

public class Post2Activity3S2Video extends BaseActivity2 {
  // Fields

  public FormDataHolder formData;

  /**
   * Starts true so Next works before any edit; updateState recomputes it on every change.
   */
  public boolean valid = true;

  /** The listing being posted, from the previous step's "dat". */
  public TreeMap<String, Object> postData;

  // View variables
  @BindView(R.id.txt_err_message_video)
  TextView mTxtErrMessageVideo;
  @BindView(R.id.txt_err_message_youtube)
  TextView mTxtErrMessageYoutube;
  @BindView(R.id.edit_txt_youtube)
  EditText mEditTxtYoutube;
  @BindView(R.id.edit_txt_video)
  EditText mEditTxtVideo;
  @BindView(R.id.btnNext)
  TextView mBtnNext;
  @BindView(R.id.blk_video)
  View mVideoBlock;

  // Entry

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    // Copies the extra into a new TreeMap, so the puts in goToNextStep go into this copy and not
    // into the map taken from the intent.
    postData = new TreeMap<>((Map<String, Object>) getIntent().getSerializableExtra("dat"));

    createFormData();
    initViews();
  }

  // Data controller

  private void createFormData() {
    formData = new FormDataHolder(this, postData);
  }

  // Layer controller

  private void initViews() {
    setContentView(R.layout.post2v2_3_page2_movie);
    ButterKnife.bind(this);
    new ToolbarHelper(this).setTitle("新增影片連結");

    // Next button
    mBtnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!valid) {
          return;
        }
        goToNextStep();
      }
    });

    // Watchers are added before the prefill below, so setText on either field already runs
    // updateState.
    mEditTxtVideo.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        updateState();
      }
    });

    mEditTxtYoutube.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        updateState();
      }
    });

    String youtubeData = formData.getYoutube();
    String videoData = formData.getVideo();
    boolean noLinkData = StringUtils.isEmpty(youtubeData)
        && StringUtils.isEmpty(videoData);

    // Prefills only when at least one stored link exists; otherwise the fields stay empty and
    // valid keeps its initial true.
    if (!noLinkData) {
      mEditTxtYoutube.setText(youtubeData);
      mEditTxtVideo.setText(videoData);
      updateState();
    }

    // 是否放入影片
    mVideoBlock.setVisibility(isVideoEnabled() ? View.VISIBLE : View.GONE);
  }

  /** The direct video field is kept for listings that already have a direct video link. */
  public boolean isVideoEnabled() {
    return !StringUtils.isEmpty(formData.getVideo());
  }

  public void updateState() {
    // 檢查內容是否有效。
    final String videoUrl = getTrimmedText(mEditTxtVideo);
    final String youtubeUrl = getTrimmedText(mEditTxtYoutube);

    boolean videoEmpty = StringUtils.isEmpty(videoUrl);
    boolean youtubeEmpty = StringUtils.isEmpty(youtubeUrl);
    String btnTextFmt = "%s並下一步";
    // The label takes its first word only when both fields are empty. For example, a blank video
    // field plus a YouTube link gives the second word.
    String btnText = String.format(btnTextFmt, videoEmpty && youtubeEmpty ? "略過" : "保存");
    mBtnNext.setText(btnText);

    // An empty field counts as valid, so leaving both blank lets the user skip this step.
    boolean isVideoFieldValid = videoEmpty ||
            isVideoFieldValid(videoUrl);
    boolean isYoutubeFieldValid = youtubeEmpty ||
            isYoutubeUrlValid(youtubeUrl);

    mTxtErrMessageVideo.setVisibility(isVideoFieldValid ? View.GONE:View.VISIBLE);
    mTxtErrMessageYoutube.setVisibility(isYoutubeFieldValid ? View.GONE:View.VISIBLE);
    // Example: a YouTube link typed into the direct video field fails isVideoFieldValid, so its
    // error shows, valid becomes false and Next does nothing.
    if (!isVideoFieldValid || !isYoutubeFieldValid) {
      valid = false;
      mBtnNext.setBackground(getResources().getDrawable(R.drawable.yellow_stadium_border));
      return;
    }

    valid = true;
    mBtnNext.setBackground(getResources().getDrawable(R.drawable.mud10_stadium_texthint_border));
  }

  public final boolean isVideoUrlValid(String url) {
    return UrlUtils.isUrl(url);
  }

  // A YouTube link does not count as a direct video link.
  public final boolean isVideoFieldValid(String url) {
    boolean vv = isVideoUrlValid(url);
    if (vv && isYoutubeUrlValid(url)) {
      vv = false;
    }
    return vv;
  }

  public final boolean isYoutubeUrlValid(String url)
  {
    return UrlUtils.isYoutubeUrl(url);
  }

  public void goToNextStep() {
    Intent intent = new Intent(this, Post2Activity4.class);

    // Blank fields are stored as empty strings, so both keys are always present in the map passed
    // on.
    postData.put("video", getTrimmedText(mEditTxtVideo));
    postData.put("youtube", getTrimmedText(mEditTxtYoutube));

    intent.putExtra("dat", postData);
    startActivityForResult(intent, 4);
  }

  /** A saved listing's result (request 4) goes back up the wizard. */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 4 && resultCode == RESULT_OK) {
      setResult(RESULT_OK, data);
      finish();
    }
  }

  // Helper method

  public final String getTrimmedText(EditText editText) {
    String text = editText.getText().toString();
    // Whitespace-only input also ends up as an empty string after the trim, so it is treated as
    // empty.
    return StringUtils.isEmpty(text) ? "" : text.trim();
  }
}
