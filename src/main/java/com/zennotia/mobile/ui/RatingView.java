/*
 * Builds a rating prompt entirely in code and reports which of its three buttons was tapped. The
 * constructor calls buildViews once: a scroll view holds a banner, laid out by setupBanner, above
 * a white column with a title, a description, a gradient main button and a row of two half-width
 * buttons under an orange top line. Each button passes its own code to
 * OptionClickListener.onOptionSelected, and does nothing if no listener was given. The drawable
 * helpers supply the circle, gradient and line backgrounds.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Rating prompt view
 */
@SuppressLint("ViewConstructor")
public class RatingView extends RelativeLayout {
  /**
   * Static counter shared by all instances; each new view takes the next value as its banner id,
   * so starting from 1 the first view gets 1 and the second 2.
   */
  public static int sequence = 1;

  /**
   * Field initializers run after super(context), so getResources is available here; both fields
   * are set before the constructor body calls buildViews.
   */
  public int strokeWidth = dp(2);
  public int bannerId = sequence++;
  public OptionClickListener listener;

  public RatingView(Context context, OptionClickListener listener) {
    super(context);
    this.listener = listener;
    buildViews();
  }

  /**
   * Converts dp to pixels, rounding half up: at density 2.75, dp(33) is 90.75 + 0.5 = 91.25,
   * giving 91 px.
   */
  public int dp(float v) {
    return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
  }

  public void buildViews() {
    Context context = getContext();
    int innerPadding = dp(20);

    // The scroll view lets the whole prompt scroll on short screens; its scrollbar is hidden.
    ScrollView scrollView = new ScrollView(context);
    LayoutParams scrollViewLp = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    scrollView.setLayoutParams(scrollViewLp);
    scrollView.setVerticalScrollBarEnabled(false);
    addView(scrollView);

    RelativeLayout rootLayout = new RelativeLayout(context);
    // ScrollView is a FrameLayout, so its child takes FrameLayout params.
    FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    rootLayout.setLayoutParams(rootLp);
    scrollView.addView(rootLayout);

    // The banner goes into rootLayout so the content's BELOW rule, which names bannerId, finds it
    // as a sibling.
    setupBanner(rootLayout);

    LayoutParams contentLp = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    contentLp.addRule(RelativeLayout.BELOW, bannerId);
    LinearLayout contentLayout = new LinearLayout(context);
    contentLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setGravity(Gravity.CENTER);
    contentLayout.setLayoutParams(contentLp);
    contentLayout.setBackgroundColor(Color.WHITE);
    rootLayout.addView(contentLayout);

    // 第 1 行說明
    LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    titleLp.setMargins(innerPadding, 0, 0, 0);
    TextView titleView = new TextView(context);
    titleView.setLayoutParams(titleLp);
    titleView.setTextColor(Color.parseColor("#E06C00"));
    titleView.setTextSize(23);
    titleView.setText("滿意安居站的找屋體驗嗎？");
    contentLayout.addView(titleView);

    // 第 1 行說明
    LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    // Top margin is half the padding, 10 dp, and bottom the full 20 dp; the right gap comes from
    // the view's own padding rather than a margin.
    descLp.setMargins(innerPadding, innerPadding / 2, 0, innerPadding);
    TextView descView = new TextView(context);
    descView.setLayoutParams(descLp);
    descView.setPadding(0, 0, innerPadding, 0);
    descView.setTextColor(Color.parseColor("#999999"));
    descView.setTextSize(13);
    descView.setText("請在 Google Play Store 中留下評論，推薦其他人使用「安居站」！");
    contentLayout.addView(descView);

    // 第 2 行按鈕
    LinearLayout.LayoutParams optBtnLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    // The main button is inset 20 dp left and right and is at least 60 dp tall.
    optBtnLp.setMargins(innerPadding, innerPadding / 2, innerPadding, innerPadding);
    TextView optBtn = new TextView(context);
    optBtn.setLayoutParams(optBtnLp);
    optBtn.setGravity(Gravity.CENTER);
    optBtn.setTextColor(Color.WHITE);
    optBtn.setTextSize(18);
    optBtn.setText("還不錯，立即評分！");
    optBtn.setBackgroundDrawable(createButtonBackground());
    optBtn.setMinHeight(dp(60));
    optBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(listener==null)
          return;
        // Code 1 is sent for the main button.
        listener.onOptionSelected(v, 1);
      }
    });
    contentLayout.addView(optBtn);

    // 第 3 行按鈕
    LinearLayout.LayoutParams bottomBtnLayoutLp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    bottomBtnLayoutLp.setMargins(0, innerPadding, 0, 0);
    LinearLayout bottomBtnLayout = new LinearLayout(context);
    bottomBtnLayout.setLayoutParams(bottomBtnLayoutLp);
    bottomBtnLayout.setGravity(Gravity.CENTER);
    // With a weight sum of 1 and zero widths, each 0.5-weight button takes exactly half of the
    // row.
    bottomBtnLayout.setWeightSum(1);
    // This background draws only the row's top line, as worked out in createDividerBackground.
    bottomBtnLayout.setBackgroundDrawable(createDividerBackground());

    // 第 3 行 -- 按鈕 1
    int btnPadding = dp(8);
    LinearLayout.LayoutParams btn1Lp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
    btn1Lp.weight = 0.5f;
    TextView btn1 = new TextView(context);
    btn1.setLayoutParams(btn1Lp);
    btn1.setGravity(Gravity.CENTER);
    btn1.setTextSize(14);
    btn1.setText("關閉，下回再說");
    btn1.setTextColor(Color.parseColor("#646464"));
    btn1.setBackgroundColor(Color.TRANSPARENT);
    btn1.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
    btn1.setMinHeight(dp(58));
    btn1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(listener==null)
          return;
        // Code 0 is sent for the close button.
        listener.onOptionSelected(v, 0);
      }
    });
    bottomBtnLayout.addView(btn1);

    // 第 3 行 -- 按鈕 2
    LinearLayout.LayoutParams btn2Lp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
    btn2Lp.weight = 0.5f;
    TextView btn2 = new TextView(context);
    btn2.setLayoutParams(btn2Lp);
    btn2.setGravity(Gravity.CENTER);
    btn2.setTextColor(Color.parseColor("#007ACF"));
    btn2.setBackgroundColor(Color.TRANSPARENT);
    btn2.setTextSize(14);
    btn2.setText("我要提供意見");
    btn2.setMinHeight(dp(58));
    btn2.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
    btn2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(listener==null)
          return;
        // Code 2 is sent for the feedback button.
        listener.onOptionSelected(v, 2);
      }
    });
    bottomBtnLayout.addView(btn2);

    contentLayout.addView(bottomBtnLayout);
  }

  /**
   * 建立圓形背景 drawable
   */
  public Drawable createCircleBackground() {
    // The RectShape is replaced by an OvalShape at once, so the white fill is an oval filling the
    // view's bounds, which is a circle on the square 100 dp view of the banner.
    ShapeDrawable circleDrawable = new ShapeDrawable(new RectShape());
    circleDrawable.setShape(new OvalShape());
    circleDrawable.getPaint().setColor(Color.WHITE);
    return circleDrawable;
  }

  /**
   * 建立按鈕背景 drawable
   */
  public Drawable createButtonBackground() {
    // Runs from #FF6100 at the top to #FF9F00 at the bottom.
    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
        Color.parseColor("#FF6100"),
        Color.parseColor("#FF9F00")
    });
    gd.setShape(GradientDrawable.RECTANGLE);
    return gd;
  }

  /**
   * 建立框線背景
   */
  public LayerDrawable createDividerBackground() {
    // A stroked rectangle whose inset is negative on the left, right and bottom, pushing those
    // three edges one stroke width past the view's bounds; since a stroke is centred on its edge,
    // those strokes fall outside and only the top edge shows, about half its width inside.
    int width = strokeWidth;
    ShapeDrawable rc = new ShapeDrawable(new RectShape());
    Paint paint = rc.getPaint();
    paint.setColor(Color.parseColor("#EC6C00"));
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(width);

    InsetDrawable outerDrawable = new InsetDrawable(rc, -width, 0, -width, -width);
    // Wrapped in a one-layer LayerDrawable to match the return type.
    LayerDrawable ld = new LayerDrawable(new Drawable[]{outerDrawable});
    return ld;
  }

  /**
   * 建立上方區塊
   */
  public void setupBanner(ViewGroup containerLayout) {
    Context context = getContext();
    LayoutParams bannerLp = new LayoutParams(MATCH_PARENT, dp(130));
    RelativeLayout bannerLayout = new RelativeLayout(context);
    // This id from the sequence counter is what the content's BELOW rule refers to.
    bannerLayout.setId(bannerId);
    bannerLayout.setLayoutParams(bannerLp);
    bannerLayout.setBackgroundColor(Color.parseColor("#FFDBA1"));
    containerLayout.addView(bannerLayout);

    LayoutParams whiteLayoutLp = new LayoutParams(MATCH_PARENT, dp(33));
    whiteLayoutLp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    View bottomRecView = new View(context);
    bottomRecView.setLayoutParams(whiteLayoutLp);
    bottomRecView.setBackgroundColor(Color.WHITE);
    bannerLayout.addView(bottomRecView);

    int w = dp(100);
    LayoutParams circleViewLp = new LayoutParams(w, w);
    circleViewLp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
    circleViewLp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    ImageView circleView = new ImageView(context);
    circleView.setLayoutParams(circleViewLp);
    circleView.setImageResource(2131231555);
    circleView.setBackgroundDrawable(createCircleBackground());
    // CENTER draws the image at its own size in the middle of the circle, without scaling.
    circleView.setScaleType(ImageView.ScaleType.CENTER);
    bannerLayout.addView(circleView);
  }

  public interface OptionClickListener {
    /**
     * 0: 不評分
     * 1: 馬上評分
     * 2: 提供意見
     */
    void onOptionSelected(View v, int option);
  }
}
