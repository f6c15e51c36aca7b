/*
 * Builds a property listing's detail page entirely in code as a vertical LinearLayout. bindItem
 * stores the listing, contact, recommendations, community data and real-price data in fields, then
 * runs the setup methods in a fixed order. Most of them append a section to this view. The
 * function bar, recommendations and rental notice instead go into a container reached through this
 * view's grandparent, so the view must already be attached. The host passes an ItemDetailCallback
 * to setHandle before bindItem, because building the page already queries it for the member, the
 * screen width and call settings. Click handlers report back through the same callback, and
 * InquiryDialog validates a name and phone, then posts the inquiry with RequestTask.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.lifecycle.ViewTreeLifecycleOwner;

import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;
import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.activity.RecommendListBaseActivity;
import com.zennotia.mobile.data.CommunityRankType;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemCommunityInfo;
import com.zennotia.mobile.data.ItemContact;
import com.zennotia.mobile.data.ItemDetailRealPrice;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.RentItem;
import com.zennotia.mobile.data.SellItem;
import com.zhpan.bannerview.BannerViewPager;
import androidx.core.content.ContextCompat;
import databinding.InquiryDialogBinding;
import widget.ExpandablePanel;
import app.html.HtmlTextView;
import app.html.OnATagClickListener;
import app.synovel.HtmlSpanBuilder;
import app.synovel.SpannedTextFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import popup.PopupUtil;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Fields are public and filled during bindItem. Each view field stays null until the setup method
 * that creates it has run, and the getters below return that null as it is.
 */
public class ItemDetailView extends LinearLayout {
    /**
     * Nearby real-price data from bindItem; when null, setupNonCommunityRealpriceInfo returns at
     * once and nonCommunityRealpriceBlock stays null.
     */
    public ItemDetailRealPrice realPrice;
    public LinearLayout noteLayout;              // 提醒物件
    public LinearLayout recommendLayout;         // 推薦物件
    /**
     * Created only by setupCompareStyleResv, which setupRcmd calls for sell items that have
     * recommendations; for other items it stays null, which updateRecommendFilter checks for.
     */
    public ResvView resvView;
    /**
     * traceText and traceIcon are not created directly: setupFunc finds them by walking the
     * children of traceButton. highlightTrace and resetTraceState do nothing while either is null.
     */
    public TextView traceText;
    public ImageView traceIcon;
    public RelativeLayout traceButton;
    public LinearLayout miscLayout;
    public LinearLayout mapLayout;               // 地圖
    public TextView detailTitleText;
    public TextView specialTagTitleText;
    public TextView specialDescTitleText;
    public TextView nearbyTitleText;
    public View communityInfoBlock;
    public View nonCommunityRealpriceBlock;
    /**
     * Start position in item.getQuestion() of the next batch of four questions. The shuffle
     * listener in setupQuestion reads and advances it on each click, and nothing here resets it.
     */
    public int questionIndex;
    public ItemContact contact;
    public Item item;
    /**
     * When true, setupFunc hides the whole function bar, setupCommunity hides the loan button,
     * setupRcmd hides the recommendation wrapper and bindItem skips the keyword tag section;
     * together with simOpen it also skips the question section.
     */
    public boolean hideDetail;
    /**
     * When true, setupFunc hides the interactive message button; bindItem skips the question
     * section only when this and hideDetail are both true.
     */
    public boolean simOpen;
    /**
     * Set to 20dp in bindItem and used as the left and right margin of each section column;
     * setupQuestion and setupTag subtract it twice from the screen width to get the usable width.
     */
    public int sideMargin;
    public TextView titleText;
    public ItemDetailCallback callback;
    public List<Item> recommendItems;
    public ItemCommunityInfo communityInfo;
    public final Logger logger = LoggerFactory.getLogger(ItemDetailView.class);
    public final int primaryTextColor = Color.parseColor("#333333");
    public final int dividerColor = Color.parseColor("#a7a7a7");
    /**
     * Counter for the ids that createExpandableText gives its collapsed text, so the expand
     * button's BELOW rule can point at it. It starts at 1 and rises by one per call, and its ids
     * are unique only among the ids it hands out.
     */
    public int nextViewId = 1;
    /**
     * Saved state passed to MapLocationView through getSavedState in setupMap; the constructor
     * stores whatever it receives, including null.
     */
    public Bundle mapState;

    /**
     * Only sets orientation and keeps the map state; no child views exist until bindItem runs.
     */
    public ItemDetailView(Context context, Bundle mapState) {
        super(context);
        this.setOrientation(VERTICAL);

        this.mapState = mapState;
    }

    /**
     * Adds the nearby real-price block as a direct child of parent. With samples it shows the
     * sample table through bindRealpriceBlock. Without samples it shows a one-line summary of
     * road, type code and count that opens the data URL, or it hides the whole block when the URL
     * is empty or the count is null. bindItem calls this after setupCommunityinfo, so this block
     * sits below the community block.
     */
    private void setupNonCommunityRealpriceInfo(ViewGroup parent) {
        if (realPrice == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        String countText = null;

        // Inflated with a null root, so the layout root's own layout attributes are not applied
        // and addView uses the parent's default params. The block is stored before any early
        // return, so the getter returns it even when it is hidden afterwards.
        View realpriceWrapper = inflater.inflate(2131558651, null);
        this.nonCommunityRealpriceBlock = realpriceWrapper;
        parent.addView(realpriceWrapper);

        View sampleBlock = realpriceWrapper.findViewById(2131362976);
        View viewMoreIcon = realpriceWrapper.findViewById(2131362395);
        View noSampleLayout = realpriceWrapper.findViewById(2131362980);
        TextView roadText = realpriceWrapper.findViewById(2131362982);
        TextView totalText = realpriceWrapper.findViewById(2131362983);

        List<ItemDetailRealPrice.Sample> samples = this.realPrice.getSamples();
        // The hint is bound before the branches, so its visibility follows showRealpriceNearby and
        // the samples whichever branch runs.
        this.bindRealpriceHint(this.realPrice, realpriceWrapper);
        if (samples != null && !samples.isEmpty()) {
            this.bindRealpriceBlock(sampleBlock, this.realPrice, false);

            // 打开周遭实價列表
            if (this.recommendItems != null && !this.recommendItems.isEmpty()) {
                // The listener reads resvView when clicked, not now. setupRcmd runs later in
                // bindItem and creates resvView only for sell items, so for other items
                // onCommunityClick receives null.
                viewMoreIcon.setVisibility(View.VISIBLE);
                viewMoreIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemDetailView.this.callback.onCommunityClick(ItemDetailView.this.resvView);
                    }
                });
            }
        } else {
            // 無社区實價
            sampleBlock.setVisibility(View.GONE);

            Integer total = this.realPrice.getTotal();
            String road = this.realPrice.getRoad();
            String typecode = this.realPrice.getTypecode();
            // countText is filled only from a non-null total; when the total is null, the method
            // returns below before countText is used.
            if (total != null) {
                countText = String.valueOf(total.intValue());
            }
            final String url = this.realPrice.getUrl();

            // 無連結或無筆數的話，則連整個實價block都不顯示
            if (StringUtils.isEmpty(url) || total == null) {
                this.nonCommunityRealpriceBlock.setVisibility(View.GONE);
                return;
            }

            // Example: road A, type code B and total 12 give roadText "A  B", with two spaces, and
            // totalText "12".
            roadText.setText(String.format("%s  %s", road, typecode));
            totalText.setText(countText);

            // The whole summary row is the click target; url is final, so the listener keeps the
            // value read here.
            noSampleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemDetailView.this.callback.onWebLinkClick(url);
                }
            });

            noSampleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a card with four question slots and a shuffle button. Each shuffle click shows the next
     * four entries of item.getQuestion(), wrapping to the start when fewer than four remain. The
     * setup ends by firing one click so the first batch appears. bindItem calls this only when the
     * list is non-null and non-empty.
     */
    private void setupQuestion(ViewGroup parent) {
        final int margin = this.dpToPx(8f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp.topMargin = margin;

        LinearLayout questionBack = new LinearLayout(this.getContext());
        questionBack.setLayoutParams(llp);
        questionBack.setOrientation(LinearLayout.VERTICAL);
        parent.addView(questionBack);

        // The inflated layout must contain the four question ids and the shuffle id;
        // setupQuestionText attaches an inquiry-dialog click to each question view.
        final View wrap = LayoutInflater.from(this.getContext()).inflate(2131558614, null);
        final View shuffleButton = wrap.findViewById(2131362946);

        // An anonymous ArrayList subclass whose initializer adds the four views in slot order;
        // entry i of each shown batch goes to slot i.
        final List<TextView> questionTexts = new ArrayList<TextView>() {
            {
                this.add(ItemDetailView.this.setupQuestionText(2131362942, wrap));
                this.add(ItemDetailView.this.setupQuestionText(2131362943, wrap));
                this.add(ItemDetailView.this.setupQuestionText(2131362944, wrap));
                this.add(ItemDetailView.this.setupQuestionText(2131362945, wrap));
            }
        };

        questionBack.addView(wrap);

        // 每次點擊輪替顯示四個問題
        final List<String> allQuestions = this.item.getQuestion();
        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is read on each click, so the count reflects the list as it is at that
                // moment.
                int questionCnt = allQuestions.size();
                int start = ItemDetailView.this.questionIndex;

                // A stored index past the last question restarts from 0. This happens after a
                // batch ended exactly at the end of the list, for example the second batch of an
                // eight-question list.
                if (start > questionCnt - 1) {
                    start = 0;
                }

                int end = Math.min(start + 4, questionCnt);
                List<String> questions = new ArrayList<>();
                questions.addAll(allQuestions.subList(start, end));

                // 不足四個時從頭開始填補
                int shownCount = questions.size();
                // Trace with 10 questions: the clicks show 0-3 (index 4), then 4-7 (index 8), then
                // 8, 9 followed by 0, 1 with index 2. With 3 questions: 0, 1, 2 followed by 0,
                // with index 1. Math.min keeps the wrap-around slice inside a list shorter than
                // four.
                if (shownCount < 4) {
                    ItemDetailView.this.questionIndex = Math.min(4 - shownCount, questionCnt);
                    questions.addAll(allQuestions.subList(0, ItemDetailView.this.questionIndex));
                } else {
                    ItemDetailView.this.questionIndex = end;
                }

                int screenWidth = ItemDetailView.this.callback.getScreenWidth();
                // Only as many slots are updated as strings were collected. With one question just
                // two strings are collected, and the other two slots keep their earlier text.
                for (int i = 0; i < questions.size(); ++i) {
                    TextView tv = questionTexts.get(i);

                    ViewGroup.LayoutParams lp = tv.getLayoutParams();
                    // Half of the width left after both side margins and a 10dp gap. Example at
                    // density 3 on a 1080px screen: (1080 - 60*2 - 30) / 2 = 465px.
                    lp.width = (screenWidth - ItemDetailView.this.sideMargin * 2 - ItemDetailView.this.dpToPx(10f)) / 2;
                    tv.setText(questions.get(i));
                }
            }
        });

        // Fills the first batch immediately and advances questionIndex, so the user's first tap
        // already shows the second batch.
        shuffleButton.performClick();
    }

    /**
     * Target of the method reference set in bindRealpriceHint; it ignores the clicked view and
     * asks the host to open its real-price query.
     */
    public final void onSamplesClick(View view) {
        this.callback.onRealpriceQueryClick();
    }

    /**
     * Collects nearby-facility entries for setupMisc. A LinkedHashMap keeps insertion order, so
     * the rows always appear in this fixed order. Each entry is added only when its item value is
     * non-empty, and the keys are the displayed labels.
     */
    public Map<String, String> getNearbyFacilities() {
        Map<String, String> map = new LinkedHashMap<>();
        if (!StringUtils.isEmpty(this.item.getNearMrt())) {
            map.put("\u6377 \u904b \u7ad9", this.item.getNearMrt());
        }
        if (!StringUtils.isEmpty(this.item.getNearPark())) {
            map.put("\u516c\u5712\u7da0\u5730", this.item.getNearPark());
        }
        if (!StringUtils.isEmpty(this.item.getNearSports())) {
            map.put("\u904b\u52d5\u4e2d\u5fc3", this.item.getNearSports());
        }
        if (!StringUtils.isEmpty(this.item.getNearMarket())) {
            map.put("\u5e02\u5834\u91cf\u8ca9", this.item.getNearMarket());
        }
        if (!StringUtils.isEmpty(this.item.getNearSchool())) {
            map.put("\u5404\u7d1a\u5b78\u6821", this.item.getNearSchool());
        }
        if (!StringUtils.isEmpty(this.item.getTransport())) {
            map.put("\u4ea4\u901a\u8a2d\u65bd", this.item.getTransport());
        }
        if (!StringUtils.isEmpty(this.item.getNearMotor())) {
            map.put("\u96fb\u52d5\u8eca\u670d\u52d9", this.item.getNearMotor());
        }
        if (!StringUtils.isEmpty(this.item.getNearOther())) {
            map.put("\u5176\u4ed6\u6a5f\u80fd", this.item.getNearOther());
        }
        return map;
    }

    /**
     * Pill-shaped fill used by setupMoreInfo's button. The stroke uses the fill colour, so no
     * border shows, and the 135px radius rounds the short sides of buttons of typical height. Each
     * call makes a new drawable, so views never share drawable state.
     */
    public Drawable createGrayBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#F2F2F2"));
        gd.setStroke(6, Color.parseColor("#F2F2F2"));
        gd.setCornerRadius(135f);
        return gd;
    }

    /**
     * Same pill shape in light orange, used behind the expand button in createExpandableText.
     */
    public Drawable createLightOrangeBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#FFF5EC"));
        gd.setStroke(6, Color.parseColor("#FFF5EC"));
        gd.setCornerRadius(135f);
        return gd;
    }

    /**
     * Same pill shape in solid orange, used behind the loan calculation button in setupCommunity.
     */
    public Drawable createOrangeBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#FFAE4E"));
        gd.setStroke(6, Color.parseColor("#FFAE4E"));
        gd.setCornerRadius(135f);
        return gd;
    }

    /**
     * Base style for most styled text here: dark grey text, the size the caller picks, not bold.
     * Callers chain addChild to append more styled pieces to it.
     */
    public final HtmlSpanBuilder newTextBuilder(String text, int size) {
        return new HtmlSpanBuilder(text)
            .setColor("#333333")
            .setSize(size)
            .setBold(false);
    }

    /**
     * Same as newTextBuilder but bold; the builder is returned so more children can be appended.
     */
    public final HtmlSpanBuilder newBoldTextBuilder(String text, int size) {
        return this.newTextBuilder(text, size).setBold(true);
    }

    /**
     * Passes hid on to the recommendation list; does nothing unless setupCompareStyleResv has
     * created resvView.
     */
    public void updateRecommendFilter(String hid) {
        ResvView view = this.resvView;
        if (view == null) {
            return;
        }
        view.refreshAdapter(hid);
    }

    /**
     * Detaches the recommendation wrapper and the rental notice, each only if its setup method
     * ran.
     */
    public void removeOptionalLayouts() {
        this.removeRecommendLayout();
        this.removeNoteLayout();
    }

    /**
     * Transparent pill with a 3px pink outline, used behind the rental notice title.
     */
    public Drawable createPinkOutlineBackground() {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.TRANSPARENT);
        gd.setStroke(3, Color.parseColor("#FF75B8"));
        gd.setCornerRadius(135f);
        return gd;
    }

    /**
     * Sends the name, sex code and phone to the host through submitInquiry, with email always an
     * empty string. InquiryDialog calls this for non-members just before posting the inquiry; it
     * passes "0" when the male radio is checked and "1" otherwise. Nothing is sent while callback
     * is null.
     */
    public void submitContactInfo(String name, String sex, String tel) {
        if (this.callback == null) {
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("sex", sex);
        param.put("email", "");
        param.put("tel", tel);

        this.callback.submitInquiry(param);
    }

    /**
     * Builds the whole page for one listing. Before calling, setHandle must have run, and this
     * view must sit where its grandparent contains the looked-up id, because the function bar,
     * recommendations and rental notice are added to that view's parent. Each call only appends
     * sections and removes nothing, so a second call duplicates the page.
     */
    public void bindItem(
        Item item, ItemContact contact, List<Item> recommendItems,
        ItemCommunityInfo communityInfo, ItemDetailRealPrice realPrice,
        boolean hideDetail, boolean simOpen) {

        this.item = item;
        this.contact = contact;
        // processRecommendItems may add a hideParking flag to every recommended item's otherData
        // before the list is stored; a null list stays null.
        this.recommendItems = processRecommendItems(recommendItems);
        this.communityInfo = communityInfo;
        this.realPrice = realPrice;
        this.hideDetail = hideDetail;
        this.simOpen = simOpen;
        // A 20dp side margin, which is 60px at density 3.
        int margin = this.dpToPx(20f);
        this.sideMargin = margin;

        // This one LayoutParams instance is shared by every section column created below, so
        // changing its margins later would move all of them together.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp.leftMargin = margin;
        llp.rightMargin = margin;

        LinearLayout base = new LinearLayout(this.getContext());
        base.setOrientation(LinearLayout.VERTICAL);
        base.setLayoutParams(llp);
        this.addView(base);

        // The top panel, the three summary columns, the optional favourite card and the details
        // list go into the margin column base, in this order.
        this.setupTopPanel(base);
        this.setupColumns(base);
        this.setupFavIdx(base);
        this.setupMiddlePanel(base);

        // Rental rules and landlord equipment each get a separator and a column of their own. This
        // happens only for rent items, and only when getRentRules or getRentEquipment finds
        // something.
        if (this.item instanceof RentItem) {
            // 有租屋守則才設置
            if (!this.getRentRules().isEmpty()) {
                this.setupSep(this);
                LinearLayout ruleBase = new LinearLayout(this.getContext());
                ruleBase.setOrientation(LinearLayout.VERTICAL);
                ruleBase.setLayoutParams(llp);
                this.addView(ruleBase);
                this.setupRentRule(ruleBase);
            }

            // 有房東提供的設備才設置
            if (!this.getRentEquipment().isEmpty()) {
                this.setupSep(this);
                LinearLayout offerBase = new LinearLayout(this.getContext());
                offerBase.setOrientation(LinearLayout.VERTICAL);
                offerBase.setLayoutParams(llp);
                this.addView(offerBase);
                this.setupRentOffer(offerBase);
            }
        }

        // getCurrentMember may return null for a guest. A member whose ident equals "4" never gets
        // the question section.
        Member member = this.callback.getCurrentMember();
        boolean isAgent = member != null && "4".equals(member.getIdent());

        List<String> questions = item.getQuestion();
        // Questions appear when the list is non-empty, unless simOpen and hideDetail are both set.
        // setupQuestion reads the list again through the item, so it must still be non-null then.
        if (!isAgent && questions != null && !questions.isEmpty() && (!this.simOpen || !this.hideDetail)) {
            this.setupSep(this);
            LinearLayout questionBack = new LinearLayout(this.getContext());
            questionBack.setOrientation(LinearLayout.VERTICAL);
            questionBack.setLayoutParams(llp);
            this.addView(questionBack);
            this.setupQuestion(questionBack);
        }

        // Keyword tags appear only for sell items with details shown. getKeywordTagList must be
        // non-null here, since isEmpty is called on it directly.
        if (item instanceof SellItem && !hideDetail && !item.getKeywordTagList().isEmpty()) {
            this.setupSep(this);
            LinearLayout tagBack = new LinearLayout(this.getContext());
            tagBack.setOrientation(LinearLayout.VERTICAL);
            tagBack.setLayoutParams(llp);
            this.addView(tagBack);
            this.setupTag(tagBack);
        }

        // The description and nearby-facility sections are always added, each after a separator,
        // even when their content is empty; their setup methods hide or shorten them instead.
        this.setupSep(this);
        LinearLayout descBack = new LinearLayout(this.getContext());
        descBack.setOrientation(LinearLayout.VERTICAL);
        descBack.setLayoutParams(llp);
        this.addView(descBack);
        this.setupDesc(descBack);

        this.setupSep(this);
        LinearLayout miscShell = new LinearLayout(this.getContext());
        // Kept in miscLayout so the host can reach the nearby-facility section through
        // getMiscLayout.
        this.miscLayout = miscShell;
        miscShell.setOrientation(LinearLayout.VERTICAL);
        miscShell.setLayoutParams(llp);
        this.addView(miscShell);
        this.setupMisc(miscShell);

        // The map, the community block and the nearby real-price block are added straight to this
        // view, not to a margin column, so they span the full width. Both info blocks add nothing
        // when their data is missing.
        this.setupMap(this);

        this.setupCommunityinfo(this);
        this.setupNonCommunityRealpriceInfo(this);

        // The function bar goes into the parent of the view with this id, looked up from this
        // view's grandparent. It therefore lands outside this view, after whatever that container
        // already holds.
        this.setupFunc((LinearLayout) ((ViewGroup) this.getParent().getParent()).findViewById(2131362511).getParent());

        // The same lookup again, used for the recommendation section and the rental notice, which
        // are appended after the function bar in that container.
        ViewGroup parentLinearLayout = (LinearLayout) ((ViewGroup) this.getParent().getParent()).findViewById(2131362511).getParent();
        // Uses the processed list, so a null or empty list skips the section and leaves
        // recommendLayout null.
        if (this.recommendItems != null && this.recommendItems.size() > 0) {
            this.setupSep(parentLinearLayout);
            LinearLayout recommendContainerBack = new LinearLayout(this.getContext());
            recommendContainerBack.setOrientation(LinearLayout.VERTICAL);
            recommendContainerBack.setLayoutParams(llp);
            parentLinearLayout.addView(recommendContainerBack);
            this.setupRcmd(recommendContainerBack);
        }

        // The rental notice gets a full-width light grey host without side margins and is appended
        // last.
        if (this.item instanceof RentItem) {
            LinearLayout rentNoteHostBackground = new LinearLayout(this.getContext());
            rentNoteHostBackground.setOrientation(LinearLayout.VERTICAL);
            rentNoteHostBackground.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            rentNoteHostBackground.setBackgroundColor(Color.parseColor("#F5F5F5"));
            parentLinearLayout.addView(rentNoteHostBackground);
            this.setupRentNote(rentNoteHostBackground);
        }
    }

    /**
     * Badge texts for the top panel, up to three, in a fixed order; setupTopPanel gives the badge
     * whose text equals the first literal a different colour from the others.
     */
    public List<String> getTagLabels() {
        List<String> labels = new ArrayList<>();
        if (this.item.isNew()) {
            labels.add("\u65b0\u4e0a\u67b6");
        }
        if (this.item.isLowerPrice()) {
            labels.add("\u964d\u50f9");
        }
        if (this.item.isHotSell()) {
            labels.add("\u71b1\u92b7");
        }
        return labels;
    }

    /**
     * Ordered label-to-value map for the details list in setupMiddlePanel; empty values are
     * skipped. Floor, usage, direction, lift, parking and management fields apply to both listing
     * kinds, while the size fields depend on the kind. House age is added here only for rent
     * items, because setupColumns shows house age in its third column for every other item.
     */
    public Map<String, String> getDetailSpecs() {
        Map<String, String> infoMap = new LinkedHashMap<String, String>();

        // 樓層欄位
        if (!StringUtils.isEmpty(this.item.getFloor())) {
            infoMap.put("\u6a13\u5c64/\u6a13\u9ad8", this.item.getFloor());
        }

        // 屋齡欄位
        if (this.item instanceof RentItem && !StringUtils.isEmpty(this.item.getHouseAge())) {
            infoMap.put("\u5c4b \u9f61", this.item.getHouseAge());
        }

        // 法定用途欄位
        if (!StringUtils.isEmpty(this.item.getPropertyUsecode())) {
            infoMap.put("\u6cd5\u5b9a\u7528\u9014", this.item.getPropertyUsecode());
        }

        // 朝向欄位
        if (!StringUtils.isEmpty(this.item.getDirection())) {
            infoMap.put("\u671d \u5411", this.item.getDirection());
        }

        // 電梯欄位
        if (!StringUtils.isEmpty(this.item.getLift())) {
            infoMap.put("\u96fb \u68af", this.item.getLift());
        }

        if (this.item instanceof SellItem) {
            // For sell items the registered total size is left out for land; every other size
            // entry is added when present.
            if (!this.item.isLand() && !StringUtils.isEmpty(this.item.getTotalSize())) {
                infoMap.put("\u5efa\u7269\u767b\u8a18", this.item.getTotalSize());
            }
            if (!StringUtils.isEmpty(this.item.getMainSize())) {
                infoMap.put("\u4e3b \u5efa \u7269", this.item.getMainSize());
            }
            if (!StringUtils.isEmpty(this.item.getSubSize())) {
                infoMap.put("\u9644\u5c6c\u5efa\u7269", this.item.getSubSize());
            }
            if (!StringUtils.isEmpty(this.item.getShareSize())) {
                infoMap.put("\u516c\u7528\u8a2d\u65bd", this.item.getShareSize());
            }
            if (!StringUtils.isEmpty(this.item.getBaseSize())) {
                infoMap.put("\u571f\u5730\u767b\u8a18", this.item.getBaseSize());
            }
            if (!StringUtils.isEmpty(this.item.getOtherSize())) {
                infoMap.put("\u5176\u4ed6\u576a\u6578", this.item.getOtherSize());
            }
        } else if (this.item instanceof RentItem) {
            if (!StringUtils.isEmpty(this.item.getMainSize())) {
                infoMap.put("\u576a\u6578", this.item.getMainSize());
            }
            // When the partition equals the literal compared here and a partition description
            // exists, the description is shown in its place; otherwise the partition itself is
            // shown.
            if (!StringUtils.isEmpty(((RentItem) this.item).getPartition())) {
                infoMap.put("\u9694\u9593\u6750\u8cea", ((RentItem) this.item).getPartition().equals("\u5176\u4ed6")
                    && !StringUtils.isEmpty(((RentItem) this.item).getPartitionDesc()) ?
                    ((RentItem) this.item).getPartitionDesc() : ((RentItem) this.item).getPartition()
                );
            }
            if (!StringUtils.isEmpty(this.item.getPropertyRight())) {
                infoMap.put("\u7522\u6b0a\u767b\u8a18", this.item.getPropertyRight());
            }
            if (!StringUtils.isEmpty(((RentItem) this.item).getEnvironment())) {
                infoMap.put("\u7269\u4ef6\u74b0\u5883", ((RentItem) this.item).getEnvironment());
            }
        }

        // 車位欄位
        if (!StringUtils.isEmpty(this.item.getParking())) {
            infoMap.put("\u8eca \u4f4d", this.item.getParking());
        }

        // 車位價格
        if (!StringUtils.isEmpty(this.item.getParkingsPrice())) {
            infoMap.put("\u8eca\u4f4d\u50f9\u683c", this.item.getParkingsPrice());
        }

        // 車位類型
        if (!StringUtils.isEmpty(this.item.getParkingsKind())) {
            infoMap.put("\u8eca\u4f4d\u985e\u578b", this.item.getParkingsKind());
        }

        // 車位坪數
        if (!StringUtils.isEmpty(this.item.getRegGarageSize())) {
            infoMap.put("\u8eca\u4f4d\u576a\u6578", this.item.getRegGarageSize());
        }

        // 車位租金
        if (!StringUtils.isEmpty(this.item.getParkingsRental())) {
            infoMap.put("\u8eca\u4f4d\u79df\u91d1", this.item.getParkingsRental());
        }

        // 車位描述欄位
        if (!StringUtils.isEmpty(this.item.getGarage())) {
            infoMap.put("\u8eca\u4f4d\u63cf\u8ff0", this.item.getGarage());
        }

        // 管理方式欄位
        if (!StringUtils.isEmpty(this.item.getManagement())) {
            infoMap.put("\u7ba1\u7406\u65b9\u5f0f", this.item.getManagement());
        }

        // 管理費用欄位
        if (!StringUtils.isEmpty(this.item.getSecurityFee())) {
            infoMap.put("\u7ba1\u7406\u8cbb\u7528", this.item.getSecurityFee());
        }

        // 管理說明欄位
        if (!StringUtils.isEmpty(this.item.getManageDesc())) {
            infoMap.put("\u7ba1\u7406\u8aaa\u660e", this.item.getManageDesc());
        }

        return infoMap;
    }

    /**
     * Ordered map for setupMoreInfo. It holds the size breakdown for sell items, with total size
     * left out for land, and the deposit, included items and size for rent items. The garage
     * description follows for either kind. Empty values are skipped, so an item of neither kind
     * gets at most the garage entry.
     */
    public Map<String, String> getMoreInfo() {
        Map<String, String> infoMap = new LinkedHashMap<String, String>();
        if (this.item instanceof SellItem) {
            if (!this.item.isLand() && !StringUtils.isEmpty(this.item.getTotalSize())) {
                infoMap.put("\u5efa\u7269\u767b\u8a18", this.item.getTotalSize());
            }
            if (!StringUtils.isEmpty(this.item.getMainSize())) {
                infoMap.put("\u4e3b\u5efa\u7269", this.item.getMainSize());
            }
            if (!StringUtils.isEmpty(this.item.getSubSize())) {
                infoMap.put("\u9644\u5c6c\u5efa\u7269", this.item.getSubSize());
            }
            if (!StringUtils.isEmpty(this.item.getShareSize())) {
                infoMap.put("\u516c\u7528\u8a2d\u65bd", this.item.getShareSize());
            }
            if (!StringUtils.isEmpty(this.item.getBaseSize())) {
                infoMap.put("\u571f\u5730\u767b\u8a18", this.item.getBaseSize());
            }
        }
        if (this.item instanceof RentItem) {
            if (!StringUtils.isEmpty(((RentItem) this.item).getDeposit())) {
                infoMap.put("\u62bc\u91d1", ((RentItem) this.item).getDeposit());
            }
            if (!StringUtils.isEmpty(((RentItem) this.item).getRentIncluded())) {
                infoMap.put("\u62bc\u91d1\u5167\u542b", ((RentItem) this.item).getRentIncluded());
            }
            if (!StringUtils.isEmpty(this.item.getMainSize())) {
                infoMap.put("\u576a\u6578", this.item.getMainSize());
            }
        }
        if (!StringUtils.isEmpty(this.item.getGarage())) {
            infoMap.put("\u8eca\u4f4d\u63cf\u8ff0", this.item.getGarage());
        }
        return infoMap;
    }

    /**
     * Landlord equipment and furniture for rent items; any other item gets an empty map, which
     * bindItem uses to skip the section.
     */
    public Map<String, String> getRentEquipment() {
        Map<String, String> equipMap = new LinkedHashMap<String, String>();
        if (!(this.item instanceof RentItem)) {
            return equipMap;
        }

        RentItem rentItem = (RentItem) this.item;
        if (!StringUtils.isEmpty(rentItem.getEquipment())) {
            equipMap.put("\u8a2d \u5099", rentItem.getEquipment());
        }
        if (!StringUtils.isEmpty(rentItem.getFurniture())) {
            equipMap.put("\u50a2 \u4ff1", rentItem.getFurniture());
        }

        return equipMap;
    }

    /**
     * Rental rules in display order for rent items; any other kind gets an empty map. The move-in
     * date key is the one addPairedInfoRows singles out by identity, so that literal must stay
     * exactly as written here. Some keys end in a space, and the space becomes part of the shown
     * label.
     */
    public Map<String, String> getRentRules() {
        Map<String, String> rulesMap = new LinkedHashMap<String, String>();
        if (!(this.item instanceof RentItem)) {
            return rulesMap;
        }

        RentItem rentItem = (RentItem) this.item;
        if (!StringUtils.isEmpty(rentItem.getRentIncluded())) {
            rulesMap.put("\u79df\u91d1\u5167\u542b", rentItem.getRentIncluded());
        }

        if (!StringUtils.isEmpty(rentItem.getDeposit())) {
            rulesMap.put("\u62bc \u91d1", rentItem.getDeposit());
        }

        if (!StringUtils.isEmpty(rentItem.getAllowShortRent())) {
            rulesMap.put("\u77ed\u671f\u79df\u8cc3", rentItem.getAllowShortRent());
        }

        if (!StringUtils.isEmpty(rentItem.getImmigrateDate())) {
            rulesMap.put("\u53ef\u9077\u5165\u65e5", rentItem.getImmigrateDate());
        }

        if (!StringUtils.isEmpty(rentItem.getAllowCook())) {
            rulesMap.put("\u958b \u4f19", rentItem.getAllowCook());
        }

        if (!StringUtils.isEmpty(rentItem.getAllowPet())) {
            rulesMap.put("\u98fc\u990a\u5bf5\u7269 ", rentItem.getAllowPet());
        }

        if (!StringUtils.isEmpty(rentItem.getSex())) {
            rulesMap.put("\u6027\u5225\u8981\u6c42 ", rentItem.getSex());
        }

        if (!StringUtils.isEmpty(rentItem.getIdentity())) {
            rulesMap.put("\u8eab\u4efd\u8981\u6c42 ", rentItem.getIdentity());
        }

        if (!StringUtils.isEmpty(rentItem.getLandlord())) {
            rulesMap.put("\u623f\u6771\u540c\u4f4f ", rentItem.getLandlord());
        }
        return rulesMap;
    }

    /**
     * Undoes highlightTrace. It restores a colour state list in which pressed or selected text is
     * pink and the default is blue, and it clears the icon's pressed state. highlightTrace sets a
     * single colour with no states, so the text stays pink until this runs.
     */
    public void resetTraceState() {
        if (this.traceText != null && this.traceIcon != null) {
            int[][] states = new int[][] {
                    new int[]{android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_selected},
                    new int[]{}
            };
            int[] colors = new int[]{
                    Color.parseColor("#FF82AB"),
                    Color.parseColor("#FF82AB"),
                    Color.parseColor("#007ACF")
            };
            ColorStateList csl = new ColorStateList(states, colors);
            this.traceText.setTextColor(csl);
            this.traceIcon.setPressed(false);
        }
    }

    /**
     * 推薦物件皆無車位資訊時, 標記 hideParking.
     */
    public final List<Item> processRecommendItems(List<Item> items) {
        // Marks every recommended item with hideParking when none of them has parking information,
        // and returns the same list, changed in place. Nothing is marked when the list is null or
        // empty, when the first item is land or a factory, or when the first item's otherData has
        // a true isOnlyParking flag. An exception while checking the first item is only logged,
        // and the scan below still runs.
        if (items == null) {
            return items;
        }

        boolean hasParking = false;
        try {
            if (items.isEmpty()) {
                return items;
            }
            Item first = items.get(0);
            JsonObject otherData = first.getOtherData();
            if (otherData == null) {
                // A missing otherData is replaced by an empty object only for these checks; it is
                // not stored back on the first item.
                otherData = new JsonObject();
            }
            if (first.isLand() || first.isFactory()) {
                return items;
            }
            // isOnlyParking counts only when it is present, not JSON null, and true; a value that
            // Gson cannot read as a boolean throws and is caught below.
            if (otherData.has("isOnlyParking") && !otherData.get("isOnlyParking").isJsonNull()
                    && otherData.get("isOnlyParking").getAsBoolean()) {
                return items;
            }
        } catch (Exception e) {
            logger.debug(String.format("error : %s", e.getMessage()));
        }

        // A value counts as parking when it is non-empty and not the placeholder "-". Example:
        // parking values "", "-" and null leave hasParking false, so all three items get
        // hideParking.
        for (Item recommendItem : items) {
            if (hasParking) {
                break;
            }
            if (!StringUtils.isEmpty(recommendItem.getParking()) && !"-".equals(recommendItem.getParking())) {
                hasParking = true;
            }
        }

        if (!hasParking) {
            for (Item recommendItem : items) {
                JsonObject otherData = recommendItem.getOtherData();
                if (otherData == null) {
                    otherData = new JsonObject();
                }
                // Items without otherData get a new object holding only hideParking; existing
                // objects keep their other properties.
                otherData.addProperty("hideParking", Boolean.TRUE);
                recommendItem.setOtherData(otherData);
            }
        }
        return items;
    }

    public void removeRecommendLayout() {
        // Detaches the recommendation wrapper from whichever parent holds it; does nothing if
        // setupRcmd never created it.
        View view = this.recommendLayout;
        if (view == null) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(this.recommendLayout);
    }

    public void removeNoteLayout() {
        View view = this.noteLayout;
        if (view == null) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(this.noteLayout);
    }

    public LinearLayout getMiscLayout() {
        return this.miscLayout;
    }

    /**
     * Null until setupCommunityinfo has run with community info whose community title is
     * non-empty.
     */
    public View getCommunityInfoBlock() {
        return this.communityInfoBlock;
    }

    public TextView getDetailTitleText() {
        return this.detailTitleText;
    }

    public TextView getNearbyTitleText() {
        return this.nearbyTitleText;
    }

    public View getMapLayout() {
        return this.mapLayout;
    }

    public TextView getSpecialDescTitleText() {
        return this.specialDescTitleText;
    }

    /**
     * Null unless bindItem built the keyword tag section, which happens for sell items with
     * details shown and at least one keyword tag.
     */
    public TextView getSpecialTagTitleText() {
        return this.specialTagTitleText;
    }

    /**
     * Null when realPrice was null; otherwise it is set, even when the block was hidden
     * afterwards.
     */
    public View getNonCommunityRealpriceBlock() {
        return this.nonCommunityRealpriceBlock;
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before
     * truncation. Example: 4dp at density 2.625 is 10.5, plus 0.5 is 11.0, so 11px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * this.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adds one named row per entry in map iteration order; every caller passes a LinkedHashMap, so
     * the rows follow insertion order.
     */
    public void addInfoRows(LinearLayout parent, Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            parent.addView(this.createNamedRow(e.getKey().intern(), e.getValue(), null, null));
        }
    }

    /**
     * label [ | label]
     */
    public void addPairedInfoRows(LinearLayout parent, Map<String, String> map) {
        // slots holds pending key and value strings, two per entry, and two pending entries are
        // emitted as one dual row. The move-in date key, compared by identity, which works because
        // both it and string literals are interned, always gets a full-width row; a pending entry
        // before it is first flushed as a full-width row. A lone entry at the end gets a dual row
        // with an empty right side. Example: A, B, move-in, C gives dual(A, B), single(move-in),
        // dual(C, empty).
        List<String> slots = new ArrayList<>();
        int idx = 0;
        for (Map.Entry<String, String> e : map.entrySet()) {
            String k = e.getKey().intern();
            slots.add(k);
            slots.add(e.getValue());

            if (k.intern() == "\u53ef\u9077\u5165\u65e5") {
                // 可遷入日獨佔一行
                if (slots.size() == 4) {
                    parent.addView(this.createLabelValueRow(slots.get(0), slots.get(1), null, null));
                }
                parent.addView(this.createLabelValueRow(k, e.getValue(), null, null));
                slots.clear();
            } else if (slots.size() == 4) {
                parent.addView(this.createDualLabelRow(slots.get(0), slots.get(1), slots.get(2), slots.get(3)));
                slots.clear();
            } else if (idx == map.size() - 1) {
                parent.addView(this.createDualLabelRow(slots.get(0), slots.get(1), "", ""));
                slots.clear();
            }

            ++idx;
        }
    }

    /**
     * Shows the traced state with fixed pink text and a pressed icon. setupFunc calls it when the
     * item is already a favourite; it does nothing while either trace view is missing.
     */
    public void highlightTrace() {
        TextView text = this.traceText;
        if (text != null && this.traceIcon != null) {
            text.setTextColor(Color.parseColor("#FF82AB"));
            this.traceIcon.setPressed(true);
        }
    }

    /**
     * Binds the hint inside contentView, which must contain the hint id. The hint becomes visible
     * only when showRealpriceNearby is true and there is at least one sample; tapping it reaches
     * onRealpriceQueryClick through onSamplesClick.
     */
    public final void bindRealpriceHint(ItemDetailRealPrice realprice, View contentView) {
        TextView hintText = contentView.findViewById(2131362984);
        Boolean showRealpriceNearby = realprice.getShowRealpriceNearby();
        hintText.setVisibility(showRealpriceNearby != null && showRealpriceNearby.booleanValue() ?
            View.VISIBLE : View.GONE);

        // 有sample, hint才可見, 其餘反之.
        List<ItemDetailRealPrice.Sample> realpriceSamples = realprice.getSamples();
        if (realpriceSamples != null && !realpriceSamples.isEmpty()) {
            if (hintText.getVisibility() == View.VISIBLE) {
                hintText.setText(new SpannedTextFormatter("\u627e\u5c4b\u7ba1\u5bb6")
                    .setTextColor("#FF7D0A")
                    .bold()
                    .addChild(
                        new SpannedTextFormatter("\u70ba\u60a8\u5206\u6790\u6b64\u7269\u4ef6\u9130\u8fd1\u5be6\u50f9\u4ea4\u6613\uff0c\u7acb\u5373\u7d22\u53d6 >").bold()
                    ).toSpanned());
                hintText.setOnClickListener(this::onSamplesClick);
            }
        } else {
            hintText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a real-price block with a "view all" link and a table of sample transactions.
     * fromCommunity is true for the block inside the community section and false for the nearby
     * block. A community block with a null or non-positive total is hidden and left unbound. Rows
     * are appended to the sample table without clearing it, so binding the same wrapper twice
     * duplicates them.
     */
    public final void bindRealpriceBlock(
            final View wrapper, final ItemDetailRealPrice realprice, boolean fromCommunity) {

        Integer total = realprice.getTotal();
        boolean toShow = !(fromCommunity && (total == null || total.intValue() <= 0));

        wrapper.setVisibility(toShow ? View.VISIBLE : View.GONE);

        final String realpriceLink = realprice.getUrl();
        if (!toShow) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // 見更多
        wrapper.findViewById(2131362989).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is checked at tap time, so with an empty URL the tap does nothing.
                if (StringUtils.isNotEmpty(realpriceLink)) {
                    ItemDetailView.this.callback.onWebLinkClick(realpriceLink);
                }
            }
        });

        final TextView viewAllText = wrapper.findViewById(2131362977);
        TableLayout sampleTable = wrapper.findViewById(2131362979);

        // The count text is set only when both a link and a total exist; otherwise the layout's
        // own text stays. A nearby block with total 0 gets the plain literal without a count. A
        // positive total shows the number between the two literals, and any community total that
        // reaches this point is positive.
        if (StringUtils.isNotEmpty(realpriceLink) && total != null) {
            int totalValue = total;
            if (!fromCommunity && totalValue <= 0) {
                viewAllText.setText("\u770b\u66f4\u591a >");
            } else {
                viewAllText.setText(new HtmlSpanBuilder("\u5171")
                    .addChild(new HtmlSpanBuilder(String.valueOf(total.intValue())))
                    .addChild(new HtmlSpanBuilder("\u7b46 >"))
                    .toSpanned());
            }
        }

        // 非社區時, 添加附近實價敘述
        if (!fromCommunity) {
            final TextView roadText = wrapper.findViewById(2131362988);
            // Posting runs the sizing later on the UI thread, after the pending layout pass has
            // measured viewAllText; before any measure pass, getMeasuredWidth returns 0. The road
            // text gets what is left of the screen width after the wrapper's padding and the link.
            // Example: screen 1080, padding 30 on each side and link 200 give 1080 - 60 - 200 =
            // 820px.
            viewAllText.post(new Runnable() {
                @Override
                public void run() {
                    int validTextViewWidth = ItemDetailView.this.callback.getScreenWidth()
                        - wrapper.getPaddingLeft() - wrapper.getPaddingRight();
                    ((LinearLayout.LayoutParams) roadText.getLayoutParams()).width =
                        validTextViewWidth - viewAllText.getMeasuredWidth();
                    viewAllText.setGravity(Gravity.RIGHT);

                    roadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    roadText.setTypeface(null, Typeface.NORMAL);

                    String roadStr = realprice.getRoad() + " " + realprice.getTypecode();
                    roadText.setText(
                        new HtmlSpanBuilder("\u9130\u8fd1")
                            .addChild(new HtmlSpanBuilder(roadStr).bold())
                            .addChild(new HtmlSpanBuilder("\u5be6\u50f9\u767b\u9304")).toSpanned());
                }
            });
        }

        // Parking-type pricing applies only to the nearby block. It drops the per-area unit and
        // the bold styling from the unit price column below.
        boolean parkingPrice = !fromCommunity &&
            realprice.getParkingType() != null && realprice.getParkingType();
        // Binds the hint inside this wrapper, separately from the call on the outer block in
        // setupNonCommunityRealpriceInfo.
        this.bindRealpriceHint(realprice, wrapper);
        // 動態構建各種實價情報方塊
        List<ItemDetailRealPrice.Sample> samples = realprice.getSamples();
        if (samples != null && !samples.isEmpty()) {
            for (ItemDetailRealPrice.Sample sample : samples) {
                // Each sample inflates three table rows: a top row with date and address, a middle
                // row with five data columns, and a third row that is only added to the table.
                TableRow topRow = (TableRow) inflater.inflate(2131558649, null);
                TableRow middleRow = (TableRow) inflater.inflate(2131558648, null);

                for (TableRow tr : Arrays.asList(topRow, middleRow, (TableRow) inflater.inflate(2131558647, null))) {
                    sampleTable.addView(tr);
                }

                TextView dateText = topRow.findViewById(2131363346);
                TextView addressText = topRow.findViewById(2131363340);

                TextView col1 = middleRow.findViewById(2131363341);
                TextView col2 = middleRow.findViewById(2131363342);
                TextView col3 = middleRow.findViewById(2131363343);
                TextView col4 = middleRow.findViewById(2131363344);
                TextView col5 = middleRow.findViewById(2131363345);

                dateText.setText(sample.getCloseDate());
                // Addresses appear only in the nearby block, and only when non-empty.
                if (!fromCommunity) {
                    String address = sample.getAddr();
                    if (StringUtils.isNotEmpty(address)) {
                        addressText.setText(address);
                        addressText.setVisibility(View.VISIBLE);
                        topRow.requestLayout();
                    }
                }

                // Data entries map to the five columns by position. Entries past the fifth are
                // ignored, and a shorter list leaves the later columns with the layout's text.
                // getDatas must be non-null.
                List<ItemDetailRealPrice.Sample.Data> sampleDatas = sample.getDatas();
                for (int i = 0; i < sampleDatas.size(); ++i) {
                    ItemDetailRealPrice.Sample.Data sampleData = sampleDatas.get(i);

                    String content = sampleData.getData();
                    Boolean includeGarage = sampleData.getIncludeGarage();
                    if (!fromCommunity) {
                        for (TextView tv : Arrays.asList(col2, col3, col4)) {
                            tv.setGravity(Gravity.CENTER);
                        }
                    }
                    switch (i) {
                        case 0:
                            col1.setText(content);
                            break;
                        case 1:
                            col2.setText(content);
                            if (!fromCommunity) {
                                col2.setGravity(Gravity.CENTER);
                            }
                            break;
                        // Size column: the value plus the area unit. The grey garage note is added
                        // only when includeGarage is true; null adds nothing.
                        case 2:
                            col3.setText(
                                this.newTextBuilder(content, 13)
                                    .addChild(this.newTextBuilder("\u576a", 13))
                                    .addChild(includeGarage != null && includeGarage ?
                                        this.newTextBuilder("<br>\u542b\u8eca\u4f4d", 13).setColor("#828282")
                                        : null)
                                    .toSpanned());
                            break;
                        // Unit price column: bold with the per-area unit, unless parking pricing
                        // applies, in which case it is plain with an empty unit. Its grey note
                        // covers the opposite case and shows only when includeGarage is false, not
                        // when it is null.
                        case 3:
                            col4.setText(
                                (parkingPrice ? this.newTextBuilder(content, 13) : this.newBoldTextBuilder(content, 13))
                                    .addChild(this.newTextBuilder(parkingPrice ? "" : "\u842c/\u576a", 13))
                                    .addChild(includeGarage != null && !includeGarage ?
                                        this.newTextBuilder("<br>\u6263\u9664\u8eca\u4f4d", 13).setColor("#828282")
                                        : null)
                                    .toSpanned());
                            break;
                        // Total column: the value in bold with its unit. When the garage is
                        // included, the grey note also carries the garage price plus its unit, for
                        // the nearby block only. Example: a garage price of 150 appends "150" and
                        // the unit to the note.
                        case 4:
                            String garagePrice = "";
                            if (!fromCommunity && StringUtils.isNotEmpty(sample.getGaragePrice())) {
                                garagePrice = sample.getGaragePrice() + "\u842c";
                            }

                            col5.setText(
                                new HtmlSpanBuilder(content)
                                    .bold()
                                    .addChild(new HtmlSpanBuilder("\u842c"))
                                    .addChild(includeGarage != null && includeGarage ?
                                        this.newTextBuilder("<br>\u542b\u8eca\u4f4d" + garagePrice, 13)
                                            .setColor("#828282") : null)
                                    .toSpanned());
                            break;
                    }
                }
            }
        }
    }

    /**
     * Finds one question view and makes it open an InquiryDialog on click, passing the question
     * text as the dialog's itemName; an empty slot does nothing. The view is returned so
     * setupQuestion can fill and size it.
     */
    public final TextView setupQuestionText(int viewId, View parentView) {
        final TextView questionText = parentView.findViewById(viewId);
        questionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = questionText.getText().toString();
                if (StringUtils.isEmpty(str)) {
                    return;
                }
                Dialog inquiryDialog = new InquiryDialog(ItemDetailView.this.getContext(), str);
                WindowManager.LayoutParams params = inquiryDialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // horizontalMargin is a fraction of the screen width, so 22dp is divided by the
                // screen width in pixels. Example at density 3: 66 / 1080, about 0.061.
                params.horizontalMargin = (float) ItemDetailView.this.dpToPx(22f) / ItemDetailView.this.callback.getScreenWidth();
                inquiryDialog.getWindow().setAttributes(params);
                inquiryDialog.show();
            }
        });
        return questionText;
    }

    /**
     * The value at size 16 and its unit at size 15, both dark grey; this overload leaves the value
     * not bold.
     */
    public final Spanned buildValueWithUnit(String value, String unit) {
        return this.buildValueWithUnit(value, unit, false);
    }

    /**
     * setupCommunityinfo uses this for age, households, share ratio and minimum price, and asks
     * for bold only on the price.
     */
    public final Spanned buildValueWithUnit(String value, String unit, boolean boldValue) {
        return newTextBuilder(value, 16)
            .setBold(boldValue)
            .addChild(
                new HtmlSpanBuilder(unit)
                    .setColor("#333333")
                    .setSize(15)
            )
            .toSpanned();
    }

    /**
     * Builds a collapsible HTML text. A copy capped at four lines carries an expand button, and
     * the full text sits inside an ExpandablePanel. Expanding is one-way; nothing collapses it
     * again.
     */
    public RelativeLayout createExpandableText(String html) {
        RelativeLayout rl = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        final ExpandablePanel panel = new ExpandablePanel(this.getContext());
        panel.setLayoutParams(rllp);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setDuration(533);
        panel.setClosePosition(200);
        rl.addView(panel);

        // Shared by both text views; it returns true for every anchor click and does nothing else.
        final OnATagClickListener listener = new OnATagClickListener() {
            @Override
            public boolean onClick(View widget, String spannedText, String href) {
                return true;
            }
        };

        // 展開後顯示的完整內容
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        final HtmlTextView hiddenContentText = new HtmlTextView(this.getContext());
        hiddenContentText.setLayoutParams(llp);
        hiddenContentText.setTextSize(14f);
        hiddenContentText.setHtml(html);
        hiddenContentText.setOnClickATagListener(listener);
        // The full copy starts INVISIBLE and becomes visible only in the expand click.
        hiddenContentText.setVisibility(View.INVISIBLE);
        panel.addView(hiddenContentText);

        // 展開按钮
        final Button expandButton = new Button(this.getContext());

        // 收合時顯示的內容
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        final HtmlTextView htmlTextView = new HtmlTextView(this.getContext());
        // The id lets the button's BELOW rule point at this view, and nextViewId gives each call a
        // fresh id.
        htmlTextView.setId(this.nextViewId++);
        htmlTextView.setLayoutParams(rlp);
        htmlTextView.setTextSize(14f);
        htmlTextView.setHtml(html);
        htmlTextView.setEllipsize(TextUtils.TruncateAt.END);
        htmlTextView.setOnClickATagListener(listener);
        rl.addView(htmlTextView);

        // 不超過四行時不需要顯示展開按钮
        htmlTextView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout. lineCount is read while no line cap is set yet, then the copy
                // is capped at four lines. Fewer than five lines means nothing is cut off, so the
                // button is removed. Example: 7 lines keep the button and 4 lines remove it. If
                // the layout is still null when this runs, neither the cap nor the hiding happens.
                Layout layout = htmlTextView.getLayout();
                if (layout == null) {
                    return;
                }
                int lineCount = layout.getLineCount();

                htmlTextView.setMaxLines(4);

                if (lineCount < 5) {
                    expandButton.setVisibility(View.GONE);
                }
            }
        });

        int marginSize = this.dpToPx(8f);
        RelativeLayout.LayoutParams rlButtonParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rlButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlButtonParams.addRule(RelativeLayout.BELOW, htmlTextView.getId());
        rlButtonParams.topMargin = this.dpToPx(8f);
        rlButtonParams.bottomMargin = this.dpToPx(8f);
        // Half of 8dp across and a quarter of it vertically, which is 4dp and 2dp.
        expandButton.setPadding(marginSize >> 1, marginSize >> 2, marginSize >> 1, marginSize >> 2);
        expandButton.setLayoutParams(rlButtonParams);
        expandButton.setText("\u9ede\u64ca\u5c55\u958b");
        expandButton.setTextColor(Color.parseColor("#FE9100"));
        AndroidUtils.setViewBackground(expandButton, createLightOrangeBackground());
        rl.addView(expandButton);

        expandButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the full copy, opens the panel, and removes both the button and the capped
                // copy, so the full text takes the place of the capped one.
                hiddenContentText.setVisibility(View.VISIBLE);
                panel.toggle();
                v.setVisibility(View.GONE);
                htmlTextView.setVisibility(View.GONE);
            }
        });

        return rl;
    }

    /**
     * A grey label followed by its value on one line. The label gets a full-width colon appended
     * and is hidden when empty, so setupTopPanel's address row shows only the value. An optional
     * icon is drawn at the end of the value, and the optional click listener is set on the value
     * alone.
     */
    public LinearLayout createLabelValueRow(
            String title, String content, Integer icon, OnClickListener contentClick) {

        int marginSize = dpToPx(4f);
        LinearLayout infoBlock = new LinearLayout(this.getContext());
        infoBlock.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        infoBlock.setMinimumHeight(this.dpToPx(24f));
        infoBlock.setPadding(0, marginSize, 0, marginSize);
        infoBlock.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout layoutBack1 = new LinearLayout(this.getContext());
        layoutBack1.setLayoutParams(layoutLLP);
        infoBlock.addView(layoutBack1);

        LinearLayout.LayoutParams leftLLText = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView titleView = new TextView(this.getContext());
        titleView.setTextColor(Color.parseColor("#666666"));
        titleView.setTextSize(14f);
        titleView.setLayoutParams(leftLLText);
        titleView.setText(String.format("%s\uff1a", title));
        layoutBack1.addView(titleView);
        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams contentLLParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView contentText = new TextView(this.getContext());
        contentText.setTextColor(Color.parseColor("#333333"));
        contentText.setTextSize(14f);
        contentText.setLayoutParams(contentLLParams);
        contentText.setText(content);

        if (icon != null) {
            contentText.setCompoundDrawablePadding(this.dpToPx(4f));
            contentText.setCompoundDrawablesWithIntrinsicBounds(
                null, null, this.getContext().getResources().getDrawable(icon.intValue()), null
            );
        }

        if (contentClick != null) {
            contentText.setOnClickListener(contentClick);
        }
        layoutBack1.addView(contentText);

        return infoBlock;
    }

    /**
     * A row split into two half-width columns, each a grey label with a colon and a value. When
     * rightTitle is empty, the right column stays empty but keeps its 0.5 weight, so the left pair
     * still takes only half the width.
     */
    public LinearLayout createDualLabelRow(
            String leftTitle, String leftContent, String rightTitle, String rightContent) {

        int marginSize = dpToPx(4f);
        LinearLayout infoBlock = new LinearLayout(this.getContext());
        infoBlock.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        infoBlock.setMinimumHeight(this.dpToPx(24f));
        infoBlock.setPadding(0, marginSize, 0, marginSize);
        infoBlock.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutLLP = new LinearLayout.LayoutParams(0, MATCH_PARENT, 0.5f);
        LinearLayout layoutBack1 = new LinearLayout(this.getContext());
        layoutBack1.setLayoutParams(layoutLLP);
        layoutBack1.setGravity(Gravity.CENTER_VERTICAL);
        infoBlock.addView(layoutBack1);

        // 左邊
        LinearLayout.LayoutParams leftLLParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout infoColumnBack = new LinearLayout(this.getContext());
        infoColumnBack.setLayoutParams(leftLLParams);
        layoutBack1.addView(infoColumnBack);

        LinearLayout.LayoutParams leftLLText = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView titleView = new TextView(this.getContext());
        titleView.setTextColor(Color.parseColor("#666666"));
        titleView.setTextSize(14f);
        titleView.setLayoutParams(leftLLText);
        titleView.setText(String.format("%s\uff1a", leftTitle));
        infoColumnBack.addView(titleView);

        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView contentText = new TextView(this.getContext());
        contentText.setTextColor(Color.parseColor("#333333"));
        contentText.setTextSize(14f);
        contentText.setLayoutParams(llp2);
        contentText.setText(leftContent);
        infoColumnBack.addView(contentText);

        LinearLayout.LayoutParams layoutLLP2 = new LinearLayout.LayoutParams(0, MATCH_PARENT, 0.5f);
        LinearLayout layoutBack2 = new LinearLayout(this.getContext());
        layoutBack2.setLayoutParams(layoutLLP2);
        layoutBack2.setGravity(Gravity.CENTER_VERTICAL);
        infoBlock.addView(layoutBack2);

        if (!StringUtils.isEmpty(rightTitle)) {
            // 右邊
            LinearLayout.LayoutParams columnLLP2 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            LinearLayout columnBack2 = new LinearLayout(this.getContext());
            columnBack2.setLayoutParams(columnLLP2);
            layoutBack2.addView(columnBack2);

            LinearLayout.LayoutParams leftLLText2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            TextView rightTitleView = new TextView(this.getContext());
            rightTitleView.setTextColor(Color.parseColor("#666666"));
            rightTitleView.setTextSize(14f);
            rightTitleView.setLayoutParams(leftLLText2);
            rightTitleView.setText(String.format("%s\uff1a", rightTitle));
            columnBack2.addView(rightTitleView);

            LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            TextView rightContentView = new TextView(this.getContext());
            rightContentView.setTextColor(Color.parseColor("#333333"));
            rightContentView.setTextSize(14f);
            rightContentView.setLayoutParams(llp3);
            rightContentView.setText(rightContent);
            columnBack2.addView(rightContentView);
        }

        return infoBlock;
    }

    /**
     * Must be called before bindItem. Building the page already calls the callback, and many click
     * handlers read it when they fire.
     */
    public void setHandle(ItemDetailCallback callback) {
        this.callback = callback;
    }

    /**
     * 格局, 坪數, 型式/屋齡
     */
    public void setupColumns(ViewGroup parent) {
        // Three weighted columns (0.34, 0.33 and 0.33) between two horizontal lines: layout, size
        // and a third value. Empty values show "-". paddingSize is 8dp doubled, so there are 16dp
        // above the block and 16dp inside it at top and bottom.
        int paddingSize = this.dpToPx(8f) << 1;

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp.topMargin = paddingSize;
        LinearLayout topBack = new LinearLayout(this.getContext());
        topBack.setLayoutParams(llp);
        topBack.setOrientation(LinearLayout.VERTICAL);
        parent.addView(topBack);

        topBack.addView(this.createHorizontalDivider());

        LinearLayout columnsBlock = new LinearLayout(this.getContext());
        columnsBlock.setOrientation(LinearLayout.HORIZONTAL);
        columnsBlock.setPadding(0, paddingSize, 0, paddingSize);

        // 格局
        LinearLayout.LayoutParams columnLLP = new LinearLayout.LayoutParams(0, MATCH_PARENT, .34f);
        LinearLayout columnBack = new LinearLayout(this.getContext());
        columnBack.setLayoutParams(columnLLP);
        columnBack.setOrientation(LinearLayout.VERTICAL);
        String shortLayout = this.item.getShortLayout();
        columnBack.addView(this.createSquadBlock(
                "\u683c\u5c40", StringUtils.isEmpty(shortLayout) ? "-" : shortLayout, null, false));
        columnsBlock.addView(columnBack);

        // 坪數
        boolean isRent = this.item instanceof RentItem;
        String content = this.item.getTotalSize();
        String title = "\u576a\u6578";
        // When a size that includes parking is present, it replaces the plain size, and the title
        // gains the suffix built from the same literal.
        if (!StringUtils.isEmpty(this.item.getTotalSizeAndParking())) {
            // 含車位
            title = String.format("%s(\u542b\u8eca\u4f4d)", "\u576a\u6578");
            content = this.item.getTotalSizeAndParking();
        }
        String sizeText = StringUtils.isEmpty(content) ? "-" : content;

        LinearLayout.LayoutParams columnLLP2 = new LinearLayout.LayoutParams(0, MATCH_PARENT, .33f);
        LinearLayout columnBack2 = new LinearLayout(this.getContext());
        columnBack2.setLayoutParams(columnLLP2);
        columnBack2.setOrientation(LinearLayout.VERTICAL);
        // Only sell items supply the small note under the size; for other items it is null and
        // createSquadBlock adds no third line.
        String include = this.item instanceof SellItem ?
                ((SellItem) this.item).getItemSizeIncludeParkings() : null;
        columnBack2.addView(this.createSquadBlock(title, sizeText, include, true));
        columnsBlock.addView(columnBack2);

        // 型式或屋齡
        String third = isRent ? this.item.getUsecodeName() : this.item.getHouseAge();
        String thirdText = !StringUtils.isEmpty(third) ? third : "-";

        LinearLayout.LayoutParams columnLLP3 = new LinearLayout.LayoutParams(0, MATCH_PARENT, .33f);
        LinearLayout columnBack3 = new LinearLayout(this.getContext());
        columnBack3.setLayoutParams(columnLLP3);
        columnBack3.setOrientation(LinearLayout.VERTICAL);
        columnBack3.addView(this.createSquadBlock(
                isRent ? "\u578b\u5f0f" : "\u5c4b\u9f61", thirdText, null, true));
        columnsBlock.addView(columnBack3);

        topBack.addView(columnsBlock);
        topBack.addView(this.createHorizontalDivider());
    }

    /**
     * The right-hand part of the price row, weight 0.45 beside setupPrice's 0.55, holding the unit
     * price text and a loan calculation button. The unit price is hidden when empty, and the
     * button shows only for sell items with details not hidden.
     */
    public void setupCommunity(ViewGroup parent) {
        int marginSize = dpToPx(4f);

        LinearLayout.LayoutParams communityBlockLLP = new LinearLayout.LayoutParams(0, WRAP_CONTENT, .45f);
        communityBlockLLP.leftMargin = marginSize;
        LinearLayout communityBlock = new LinearLayout(this.getContext());
        communityBlock.setLayoutParams(communityBlockLLP);
        communityBlock.setOrientation(LinearLayout.VERTICAL);
        parent.addView(communityBlock);

        LinearLayout.LayoutParams unitPriceLLP = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView unitPriceText = new TextView(this.getContext());
        unitPriceText.setPadding(marginSize, marginSize >> 1, marginSize, marginSize >> 1);
        unitPriceText.setLayoutParams(unitPriceLLP);
        unitPriceText.setText(this.item.getUnitPrice());
        unitPriceText.setTextColor(this.primaryTextColor);
        communityBlock.addView(unitPriceText);

        if (StringUtils.isEmpty(this.item.getUnitPrice())) {
            unitPriceText.setVisibility(GONE);
        }

        LinearLayout.LayoutParams btnCalPriceLLP = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        btnCalPriceLLP.leftMargin = marginSize >> 1;
        btnCalPriceLLP.topMargin = marginSize;

        TextView calBtn = new TextView(this.getContext());
        calBtn.setLayoutParams(btnCalPriceLLP);
        calBtn.setTextColor(Color.WHITE);
        calBtn.setText("\u623f\u8cb8\u8a66\u7b97  \u203a");
        calBtn.setPadding(marginSize << 1, marginSize >> 1, marginSize << 1, marginSize >> 1);
        calBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDetailCallback handle = ItemDetailView.this.callback;
                if (handle == null) {
                    return;
                }
                // callback is read at click time, so a handle set after setup is still used.
                handle.onLoanCalcClick(v, ItemDetailView.this.item.getLoanCalcUrl());
            }
        });
        AndroidUtils.setViewBackground(calBtn, this.createOrangeBackground());
        communityBlock.addView(calBtn);

        calBtn.setVisibility(this.hideDetail ? GONE : VISIBLE);
        // 只有出售物件顯示房貸試算
        if (!(this.item instanceof SellItem)) {
            calBtn.setVisibility(GONE);
        }
    }

    /**
     * Adds the community block when the community info has a community with a non-empty title. It
     * fills name, address, image and four stats, adds an info bubble for the nearby-community
     * title, builds a stats banner and a row of room-type cards from the samples, and binds the
     * community real-price block. getSamples and its market must be non-null, since they are used
     * without checks.
     */
    public void setupCommunityinfo(ViewGroup parent) {
        ItemCommunityInfo info = this.communityInfo;
        if (info == null || info.getCommunity() == null ||
                StringUtils.isEmpty(this.communityInfo.getCommunity().getTitle())) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this.getContext());

        View wrapper = LayoutInflater.from(this.getContext()).inflate(2131558605, null);
        ViewGroup.MarginLayoutParams mlpWrapper = new LinearLayoutCompat.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The 16dp top margin separates this block from the map that bindItem adds just before it.
        mlpWrapper.setMargins(0, dpToPx(16f), 0, 0);
        wrapper.setLayoutParams(mlpWrapper);
        parent.addView(wrapper);
        this.communityInfoBlock = wrapper;

        TextView communityGroupLabel = wrapper.findViewById(2131362131);
        View communityGroupInfoHint = wrapper.findViewById(2131362773);
        TextView communityName = wrapper.findViewById(2131362130);
        View itemCommunityFamiliarClick = wrapper.findViewById(2131362146);
        TextView communityAddress = wrapper.findViewById(2131362129);
        ImageView communityImage = wrapper.findViewById(2131362127);
        TextView communityImageAlt = wrapper.findViewById(2131362128);
        TextView communityAge = wrapper.findViewById(2131362114);
        TextView communityHouseholds = wrapper.findViewById(2131362124);
        TextView communityShareRatio = wrapper.findViewById(2131362141);
        TextView communityPrice = wrapper.findViewById(2131362134);
        View communityAgeIcon = wrapper.findViewById(2131362115);
        View communityHouseholdsIcon = wrapper.findViewById(2131362125);
        View communityShareRatioIcon = wrapper.findViewById(2131362142);
        View communityPriceIcon = wrapper.findViewById(2131362135);
        View communityExpertHint = wrapper.findViewById(2131362122);
        View communityPlanHint = wrapper.findViewById(2131362140);
        TextView communityNearName = wrapper.findViewById(2131362138);
        TextView communityNearName2 = wrapper.findViewById(2131362139);

        final ItemCommunityInfo.Community community = this.communityInfo.getCommunity();
        String communityTitle = community.getTitle();
        communityGroupLabel.setText(communityTitle);

        // Only a title equal to this literal shows the info icon and gets a popup bubble.
        boolean nearbyArea = "\u9130\u8fd1\u793e\u5340".equals(communityTitle);
        communityGroupInfoHint.setVisibility(nearbyArea ? VISIBLE : GONE);
        if (nearbyArea) {
            // 鄰近社區的說明泡泡
            final BubbleLayout bubble = (BubbleLayout) inflater.inflate(2131558646, null);
            ((TextView) bubble.findViewById(2131362006))
                .setText(Html.fromHtml("\u986f\u793a\u4e4b\u9130\u8fd1\u793e\u5340\u540d\u7a31\uff0c\u70ba\u7a0b\u5f0f\u6bd4<br>\u5c0d\u63a8\u4f30\u7684\u793e\u5340\u8cc7\u8a0a(\u540d\u7a31)\uff0c\u53ef\u80fd<br>\u6703\u8207\u5be6\u969b\u4e0a\u7269\u4ef6\u6240\u5c6c\u793e\u5340\u8cc7\u8a0a<br>(\u540d\u7a31)\u4e0d\u4e00\u81f4\uff0c\u8acb\u659f\u914c\u53c3\u8003\u53ca\u81ea<br>\u884c\u78ba\u8a8d\u3002"));
            final PopupWindow popupWindow = PopupUtil.createPopup(this.getContext(), bubble);

            communityGroupInfoHint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The side is chosen at click time. If the bubble's measured height plus the
                    // icon's y position in the window exceeds the screen height, the bubble goes
                    // above, with its arrow at the bottom. Otherwise it goes below the icon, with
                    // its arrow at the top. Example: screen 2000, y 1800 and bubble 300 give 2100
                    // > 2000, so the bubble shows at y 1500.
                    int screenHeight = ItemDetailView.this.callback.getScreenHeight();
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    // 下方空間不足時改為顯示在上方
                    boolean showAbove = bubble.getMeasuredHeight() + location[1] > screenHeight;
                    bubble.setArrowDirection(showAbove ? ArrowDirection.BOTTOM : ArrowDirection.TOP);
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
                        showAbove ? location[1] - bubble.getMeasuredHeight() : v.getHeight() + location[1]);
                }
            });
        }

        communityName.setText(community.getName());

        // 索取該社區資訊
        View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDetailView.this.callback.onCommunityDetailClick(
                    community.getCommunityDetailUrl(), ItemDetailView.this.item.getZipcode(), community.getName());
            }
        };

        // The same listener serves the familiar-community row and the image; it sends the detail
        // URL, the item's zip code and the community name.
        itemCommunityFamiliarClick.setOnClickListener(detailListener);
        communityImage.setOnClickListener(detailListener);

        communityAddress.setText(community.getAddress());

        String img = community.getImage();
        communityImageAlt.setVisibility(GONE);
        // A missing image or this one placeholder path falls back to a local drawable with the
        // community name shown over it; any other path is loaded with ImageLoader.
        if (!"/static/img/bg_community.webp".equals(img) && !StringUtils.isEmpty(img)) {
            ImageLoader.getInstance().displayImage(community.getImage(), communityImage);
        } else {
            communityImage.setImageResource(2131231405);
            communityImageAlt.setText(community.getName());
            communityImageAlt.setVisibility(VISIBLE);
        }

        float age = community.getAge();
        int shareRatio = community.getShareRatio();
        String households = community.getHouseholds();
        String totalPriceMin = community.getTotalPriceMin();

        // Age keeps one decimal when its first decimal digit is non-zero and is otherwise shown as
        // a whole number. Example: 12.5 gives (int) 125 % 10 = 5 and shows 12.5. 12.04 gives (int)
        // 120.4 % 10 = 0, and the "#" format shows 12.
        communityAge.setText(buildValueWithUnit(String.valueOf((int) (age * 10f) % 10 > 0 ?
            (Object) Float.valueOf(age) : (Object) new DecimalFormat("#").format(age)), "\u5e74"));
        communityHouseholds.setText(buildValueWithUnit(String.valueOf(households), "\u6236"));
        communityShareRatio.setText(buildValueWithUnit(String.valueOf(shareRatio), "\uff05"));
        communityPrice.setText(buildValueWithUnit(totalPriceMin, "\u842c\u8d77", true));

        // Each stat's icon shows only for a positive number or non-empty text; the stat text
        // itself is always set.
        communityAgeIcon.setVisibility(age > 0f ? VISIBLE : GONE);
        communityHouseholdsIcon.setVisibility(StringUtils.isNotEmpty(households) ? VISIBLE : GONE);
        communityShareRatioIcon.setVisibility(shareRatio > 0 ? VISIBLE : GONE);
        communityPriceIcon.setVisibility(StringUtils.isNotEmpty(totalPriceMin) ? VISIBLE : GONE);
        communityExpertHint.setVisibility(community.isExpert() ? VISIBLE : GONE);
        communityPlanHint.setVisibility(community.isPlanImage() ? VISIBLE : GONE);

        String nearPoiName = community.getNearPoiName();
        int nearPoiDistance = community.getNearPoiDistance();
        communityNearName.setVisibility(GONE);
        communityNearName2.setVisibility(GONE);
        // Both near-POI views get the same text, but only the second is made visible; the first
        // stays hidden.
        if (StringUtils.isNotEmpty(nearPoiName)) {
            HtmlSpanBuilder builder = this.newTextBuilder("\u8fd1", 13);
            // 有距離且非規劃中/施工中才顯示距離
            boolean hasDistanceInfo = nearPoiDistance > 0 && nearPoiName.indexOf("\u898f\u5283\u4e2d") == -1
                && nearPoiName.indexOf("\u65bd\u5de5\u4e2d") == -1;
            // Example: a POI at distance 350 whose name contains neither literal shows the prefix,
            // the bold name, 350 at size 15 and the distance unit. At distance 0 only the prefix
            // and the plain name show.
            builder.addChild(hasDistanceInfo ?
                this.newBoldTextBuilder(nearPoiName, 13) : this.newTextBuilder(nearPoiName, 13));

            if (hasDistanceInfo) {
                builder.addChild(this.newBoldTextBuilder(String.valueOf(nearPoiDistance), 15))
                        .addChild(this.newTextBuilder("\u516c\u5c3a", 13));
            }

            Spanned nearNameText = builder.toSpanned();
            communityNearName.setText(nearNameText);
            communityNearName2.setText(nearNameText);
            communityNearName2.setVisibility(VISIBLE);
        }

        communityExpertHint.setVisibility(community.isExpert() ? VISIBLE : GONE);
        communityPlanHint.setVisibility(community.isPlanImage() ? VISIBLE : GONE);

        final ItemCommunityInfo.SellInfo samplesInfo = this.communityInfo.getSamples();
        LinearLayout roomContainer = wrapper.findViewById(2131363064);
        // A positive total shows the count between two literals, and zero shows a fixed fallback
        // label; the clickable view set up below sends the total search condition either way.
        int sampleCount = samplesInfo.getTotal();
        boolean hasSample = sampleCount > 0;
        TextView sampleCountText = wrapper.findViewById(2131363128);
        View bannerBlock = (RelativeLayout) wrapper.findViewById(2131363062);
        wrapper.findViewById(2131363129).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDetailView.this.callback.onConditionClick(samplesInfo.getTotalCondition());
            }
        });

        sampleCountText.setText(hasSample ?
            new HtmlSpanBuilder("\u5171").addChild(new HtmlSpanBuilder(String.valueOf(sampleCount)))
                .addChild(new HtmlSpanBuilder("\u7b46 >")).toSpanned() :
            new HtmlSpanBuilder("\u9130\u8fd1\u793e\u5340\u63a8\u85a6 >").toSpanned());

        ItemCommunityInfo.SellInfo.Market market = samplesInfo.getMarket();
        int priceDown = market.getPriceDown();
        int browse = market.getBrowse();
        int rank = market.getRank();
        CommunityRankType rankType = CommunityRankType.getByName(market.getRankType());

        bannerBlock.setVisibility(VISIBLE);

        // 皆無資料時隱藏社區推薦區塊
        boolean showBrowse = browse > 0;
        boolean showRank = rank > 0 && rankType != null;
        boolean showPriceDown = priceDown > 0;
        // A banner page is added only for a positive value; rank also needs a rank type that
        // CommunityRankType recognises. With no pages, the banner block is hidden.
        boolean showBanner = showBrowse || showRank || showPriceDown;
        bannerBlock.setVisibility(showBanner ? VISIBLE : GONE);

        if (showBanner) {
            BannerViewPager banner = wrapper.findViewById(2131361926);
            banner.setOrientation(LinearLayout.VERTICAL);
            // The banner follows the lifecycle owner registered on this view's tree.
            // ViewTreeLifecycleOwner.get returns null when none is set, so one is required here.
            banner.setLifecycleRegistry(ViewTreeLifecycleOwner.get(this).getLifecycle());
            banner.setAdapter(new CommunityBannerAdapter());
            banner.setIndicatorVisibility(View.GONE);

            List<CommunityBannerItem> bannerItems = new ArrayList<>();
            // Pages are added in a fixed order: rank, browse count, price drop.
            if (showRank) {
                bannerItems.add(new CommunityBannerItem(rank, rankType));
            }

            if (showBrowse) {
                bannerItems.add(new CommunityBannerItem(browse, Type.browse));
            }

            if (showPriceDown) {
                bannerItems.add(new CommunityBannerItem(priceDown, Type.priceDown));
            }

            banner.create(bannerItems);
        }

        // 各房型實價案件
        List<ItemCommunityInfo.SellInfo.RoomInfo> roomList = samplesInfo.getRoomList();
        boolean hasRoom = roomList != null && !roomList.isEmpty();
        roomContainer.setVisibility(hasRoom ? VISIBLE : GONE);

        if (hasRoom) {
            int minItemWidth = this.dpToPx(106f);
            // Card width is 40% of the screen width left after a 20dp margin and two 10dp gaps,
            // computed in integers, with a 106dp minimum. Example at density 3 on 1080px: (1080 -
            // 60 - 60) * 10 / 25 = 384 > 318, so cards are 384px wide. On 900px: 780 * 10 / 25 =
            // 312 < 318, so cards use MATCH_PARENT.
            int fitWidth = Math.round((this.callback.getScreenWidth() - this.dpToPx(20f) - this.dpToPx(10f) * 2) * 10 / 25);
            boolean useFitWidth = fitWidth > minItemWidth;
            int itemWidth = useFitWidth ? fitWidth : minItemWidth;
            for (int i = 0; i < roomList.size(); ++i) {
                final ItemCommunityInfo.SellInfo.RoomInfo roomInfo = roomList.get(i);

                View roomItem = (LinearLayout) inflater.inflate(2131558650, null);
                roomItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ItemDetailView.this.callback.onConditionClick(roomInfo.getCondition());
                    }
                });

                LinearLayout.LayoutParams roomItemLLP = new LinearLayoutCompat.LayoutParams(useFitWidth ? itemWidth : MATCH_PARENT, MATCH_PARENT);
                // 5dp on both sides, except that the first card has no left margin and the last
                // card has 20dp on the right.
                roomItemLLP.leftMargin = roomItemLLP.rightMargin = this.dpToPx(5f);

                if (i == 0) {
                    roomItemLLP.leftMargin = 0;
                }

                if (i == roomList.size() - 1) {
                    roomItemLLP.rightMargin = this.dpToPx(20f);
                }

                roomItem.setLayoutParams(roomItemLLP);
                roomContainer.addView(roomItem);

                TextView roomText = roomItem.findViewById(2131363050);
                TextView roomCountText = roomItem.findViewById(2131363049);
                TextView roomSizeText = roomItem.findViewById(2131363146);
                TextView roomPriceText = roomItem.findViewById(2131362909);

                int roomVal = roomInfo.getRoom();
                HtmlSpanBuilder roomBuilder;
                // A room count of 0 shows a fixed label instead of a number.
                if (roomVal == 0) {
                    roomBuilder = this.newBoldTextBuilder("\u5176\u4ed6", 15);
                } else {
                    roomBuilder = this.newBoldTextBuilder(String.valueOf(roomVal), 15)
                        .addChild(this.newBoldTextBuilder("\u623f", 15));
                }
                roomText.setText(roomBuilder.toSpanned());

                roomCountText.setText(this.newBoldTextBuilder(String.valueOf(roomInfo.getCount()), 13)
                    .addChild(this.newTextBuilder("\u7b46 >", 11))
                    .toSpanned());

                roomSizeText.setText(this.newBoldTextBuilder(
                        String.format("%s\uff5e%s", roomInfo.getMinSize(), roomInfo.getMaxSize()), 13)
                    .addChild(this.newTextBuilder("\u576a", 13))
                    .toSpanned());

                roomPriceText.setText(this.newBoldTextBuilder(
                        String.format("%s\uff5e%s", roomInfo.getMinPrice(), roomInfo.getMaxPrice()), 15)
                    .setColor("#DE2635")
                    .addChild(this.newTextBuilder("\u842c", 13))
                    .toSpanned());
            }
        }

        // The community real-price block is bound with fromCommunity true, so it is hidden when
        // the community total is missing or not positive.
        this.bindRealpriceBlock(wrapper.findViewById(2131362976), this.communityInfo.getRealprice(), true);
    }

    /**
     * Creates the compare-style recommendation list and adds it to parent. Its callback forwards
     * card, button and image events to the host. data() returns the live recommendItems field, so
     * the list always reads the field's current value. refreshList loads the list immediately.
     */
    public void setupCompareStyleResv(ViewGroup parent) {
        ResvView.ResvCallback resvCallback = new ResvView.ResvCallback() {
            @Override
            public void onReserve(Item item, View imageView, int idx) {
                ItemDetailView.this.callback.onItemCardClick(item, idx);
            }

            @Override
            public void onReserveButton(Item item, Button btn, View baseView) {
                ItemDetailView.this.callback.onCompareButtonClick(item, btn, baseView);
            }

            @Override
            public void onCard(Item item) {
                ItemDetailView.this.logger.debug(String.format("==>onCard: %s", "do nothing"));
            }

            // Image taps reach onRecommendItemClick with a null view, unlike the scroll cards in
            // setupRcmd, which pass the tapped card.
            @Override
            public void onImage(Item item, int idx) {
                ItemDetailView.this.callback.onRecommendItemClick(null, item, idx);
            }

            @Override
            public List<Item> data() {
                return ItemDetailView.this.recommendItems;
            }

            @Override
            public void onChangeClick(View buttonView) {
            }
        };

        logger.debug("setupList callback");

        this.resvView = new ResvView(this.getContext(), resvCallback, RecommendListBaseActivity.RecomType.itemDetailRecom);
        this.resvView.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        parent.addView(this.resvView);
        this.resvView.refreshList();
    }

    /**
     * Adds the description section: a title, the remark as collapsible HTML, an optional second
     * remark after a 1dp line, and a fixed disclaimer. The title hides when both remarks are
     * empty, and the first collapsible text hides when the remark is empty; the disclaimer always
     * shows.
     */
    public void setupDesc(ViewGroup parent) {
        int margin = this.dpToPx(8f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp.topMargin = margin;

        LinearLayout descBack = new LinearLayout(this.getContext());
        descBack.setLayoutParams(llp);
        descBack.setOrientation(LinearLayout.VERTICAL);
        parent.addView(descBack);

        LinearLayout.LayoutParams specLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        TextView titleRowText = new TextView(this.getContext());
        this.specialDescTitleText = titleRowText;
        titleRowText.setLayoutParams(specLLP);
        titleRowText.setTextSize(19f);
        titleRowText.setTextColor(Color.parseColor("#333333"));
        titleRowText.setText(this.item.getHname());
        titleRowText.setEllipsize(TextUtils.TruncateAt.END);
        titleRowText.setSingleLine(true);
        titleRowText.setGravity(Gravity.LEFT);
        titleRowText.setText("\u7279\u8272\u63cf\u8ff0 ");
        descBack.addView(titleRowText);

        if (StringUtils.isEmpty(this.item.getRemark())
                && StringUtils.isEmpty(this.item.getOtherRemark())) {
            titleRowText.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp2.topMargin = margin;
        int doubleMargin = margin << 1;
        llp2.bottomMargin = doubleMargin;
        // Built even for an empty remark and then hidden, so the section always contains it.
        View expandElement = this.createExpandableText(this.item.getRemark());
        expandElement.setLayoutParams(llp2);
        descBack.addView(expandElement);

        if (StringUtils.isEmpty(this.item.getRemark())) {
            expandElement.setVisibility(View.GONE);
        }

        // 其他特色描述與分隔線
        if (!StringUtils.isEmpty(this.item.getOtherRemark())) {
            LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(MATCH_PARENT, this.dpToPx(1f));
            llp3.bottomMargin = doubleMargin;
            View v = new View(this.getContext());
            v.setLayoutParams(llp3);
            v.setBackgroundColor(Color.parseColor("#999999"));
            descBack.addView(v);

            LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            llp4.bottomMargin = doubleMargin;

            View otherRemarkElement = this.createExpandableText(this.item.getOtherRemark());
            otherRemarkElement.setLayoutParams(llp4);
            descBack.addView(otherRemarkElement);
        }

        // 聲明
        LinearLayout.LayoutParams llp5 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp5.topMargin = margin;
        llp5.bottomMargin = doubleMargin;
        TextView footNoteText = new TextView(this.getContext());
        footNoteText.setTextColor(Color.parseColor("#929292"));
        footNoteText.setTextSize(11f);
        footNoteText.setText("\u7269\u4ef6\u8cc7\u8a0a\u5167\u5bb9\u4ee5\u767b\u8a18\u7c3f\u8b04\u672c\u6216\u9810\u552e\u5c4b\u8cb7\u8ce3\u5951\u7d04\u70ba\u6e96\uff0c\u82e5\u6709\u7591\u554f\u8acb\u6d3d\u627f\u8fa6\u4eba\u54e1\u3002");
        descBack.addView(footNoteText);
    }

    public void setupFavIdx(ViewGroup parent) {
        // The favourite card appears only when the item has a favour exponent map. ExpandableCard
        // pulls its rows and header from the item through the provider, and expand changes go to
        // onFavoriteChanged when a callback exists.
        if (this.item.getFavorExponent() == null) {
            return;
        }

        int margin = this.dpToPx(8f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp.topMargin = margin;

        View card = new ExpandableCard(this.getContext(), new ExpandableCard.CardDataProvider() {
            @Override
            public List getItems() {
                return ItemDetailView.this.item.getFavorPersonalize();
            }

            @Override
            public void onExpandChanged(View v, boolean expanded) {
                ItemDetailCallback handle = ItemDetailView.this.callback;
                if (handle == null) {
                    return;
                }
                handle.onFavoriteChanged(v, expanded);
            }

            @Override
            public Map getHeaderInfo() {
                return ItemDetailView.this.item.getFavorExponent();
            }
        });
        card.setLayoutParams(llp);
        parent.addView(card);
    }

    /**
     * Builds the contact and action bar in parent: a row with the interactive message button and
     * the inquiry panel, then the trace, share and report buttons. The containers are tagged
     * "func" and "im" so they can be found by tag. The whole bar is hidden when hideDetail is
     * true, and contact must be non-null.
     */
    public void setupFunc(ViewGroup parent) {
        int paddingSize = dpToPx(8f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout layoutBack = new LinearLayout(this.getContext());
        layoutBack.setTag("func");
        layoutBack.setLayoutParams(llp);
        layoutBack.setOrientation(LinearLayout.VERTICAL);
        parent.addView(layoutBack);

        // 同一個 LayoutParams 也用於按鈕列
        llp.leftMargin = llp.rightMargin = this.dpToPx(8f);
        // llp was already given to layoutBack, so these margins also apply to the outer container:
        // 8dp left, right and bottom.
        llp.bottomMargin = paddingSize;
        LinearLayout buttonPanelBack = new LinearLayout(this.getContext());
        buttonPanelBack.setTag("im");
        buttonPanelBack.setLayoutParams(llp);
        buttonPanelBack.setOrientation(LinearLayout.HORIZONTAL);
        // The message button needs simOpen off and the contact's interactive chat flag equal to 1.
        boolean showIm = !this.simOpen && this.contact.getIsInteractiveChat() == 1;

        boolean isCallEnabled = this.callback.isCallEnabled();

        LinearLayout.LayoutParams buttonLLP = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        buttonLLP.weight = 1f;
        int marginSize = this.dpToPx(7f);
        // The message button gets a 7dp right margin only when the inquiry panel shows, and the
        // panel gets a 7dp left margin only when the message button shows. With both visible, the
        // gap between them is 14dp.
        buttonLLP.setMargins(0, 0, isCallEnabled ? marginSize : 0, 0);

        final Button interactiveMessage = new Button(this.getContext());
        interactiveMessage.setText("\u4e92\u52d5\u8a0a\u606f");
        interactiveMessage.setMinHeight(this.dpToPx(40f));
        interactiveMessage.setTextSize(15f);
        AndroidUtils.setViewBackground(interactiveMessage, this.createInteractiveButtonBackground());
        interactiveMessage.setTextColor(Color.parseColor("#FF772D"));
        interactiveMessage.setLayoutParams(buttonLLP);
        interactiveMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDetailCallback handle = ItemDetailView.this.callback;
                if (handle == null) {
                    return;
                }
                handle.onInteractiveMessageClick(v);
            }
        });

        interactiveMessage.setVisibility(showIm ? VISIBLE : GONE);
        buttonPanelBack.addView(interactiveMessage);

        // The inquiry panel is inflated from a layout and shown only when the host reports calls
        // as enabled.
        final View sendMessage = View.inflate(this.getContext(), 2131558662, null);
        LinearLayout.LayoutParams inquiryPanelLLP = new LinearLayout.LayoutParams(0, MATCH_PARENT);
        inquiryPanelLLP.weight = 1f;
        inquiryPanelLLP.setMargins(!showIm ? 0 : marginSize, 0, 0, 0);
        sendMessage.setLayoutParams(inquiryPanelLLP);
        sendMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDetailView.this.callback.onAskButtonClick();
            }
        });
        sendMessage.setVisibility(isCallEnabled ? VISIBLE : GONE);
        sendMessage.setMinimumHeight(this.dpToPx(40f));
        buttonPanelBack.addView(sendMessage);
        layoutBack.addView(buttonPanelBack);

        LinearLayout actionBack = new LinearLayout(this.getContext());
        actionBack.setOrientation(LinearLayout.HORIZONTAL);
        actionBack.setPadding(0, 0, 0, paddingSize);

        // 追蹤按钮
        LinearLayout.LayoutParams traceBackLLP = new LinearLayout.LayoutParams(0, MATCH_PARENT, .34f);
        LinearLayout traceBack = new LinearLayout(this.getContext());
        traceBack.setLayoutParams(traceBackLLP);
        traceBack.setOrientation(LinearLayout.VERTICAL);
        // traceButton is assigned as it is added, so the scan below can use it.
        traceBack.addView(this.traceButton = this.createActionButton(
                2131231363, "#FF82AB", "\u8ffd\u8e64", false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDetailView.this.logger.debug("trace callback");
                ItemDetailCallback handle = ItemDetailView.this.callback;
                if (handle == null) {
                    return;
                }
                handle.onTraceClick(null);
            }
        }));
        actionBack.addView(traceBack);

        // 抓出追蹤文字和追蹤Icon.
        ViewGroup traceItems = (ViewGroup) ((ViewGroup) this.traceButton.getChildAt(0)).getChildAt(0);
        // Relies on createActionButton's nesting: a RelativeLayout, then a LinearLayout, then the
        // inner LinearLayout that holds the icon and the label. The ImageView is checked first,
        // and the label is the TextView.
        for (int i = 0; i < traceItems.getChildCount(); ++i) {
            View v = traceItems.getChildAt(i);
            if (v instanceof ImageView) {
                this.traceIcon = (ImageView) v;
            } else if (v instanceof TextView) {
                this.traceText = (TextView) v;
            }
        }

        // A favourite item starts out highlighted.
        if (this.item.isFavorite()) {
            this.highlightTrace();
        }

        // 分享按钮
        LinearLayout.LayoutParams shareBackLLP = new LinearLayout.LayoutParams(0, MATCH_PARENT, .33f);
        LinearLayout shareBack = new LinearLayout(this.getContext());
        shareBack.setLayoutParams(shareBackLLP);
        shareBack.setOrientation(LinearLayout.VERTICAL);
        shareBack.addView(this.createActionButton(
                2131231352, "#5DBBFC", "\u5206\u4eab", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDetailView.this.logger.debug("share callback");
                ItemDetailCallback handle = ItemDetailView.this.callback;
                if (handle == null) {
                    return;
                }
                handle.onShareClick(null);
            }
        }));
        actionBack.addView(shareBack);

        // 檢舉按钮
        LinearLayout.LayoutParams reportBackLLP = new LinearLayout.LayoutParams(0, MATCH_PARENT, .33f);
        LinearLayout reportBack = new LinearLayout(this.getContext());
        reportBack.setLayoutParams(reportBackLLP);
        reportBack.setOrientation(LinearLayout.VERTICAL);
        reportBack.addView(this.createActionButton(
                2131231341, "#5DBBFC", "\u6aa2\u8209", true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemDetailView.this.logger.debug("inform callback");
                ItemDetailCallback handle = ItemDetailView.this.callback;
                if (handle == null) {
                    return;
                }
                handle.onReportClick(null);
            }
        }));
        actionBack.addView(reportBack);

        layoutBack.addView(actionBack);

        layoutBack.setVisibility(this.hideDetail ? GONE : VISIBLE);
    }

    /**
     * Adds a 220dp-high map of the item's position and keeps it in mapLayout. The map restores
     * from mapState and starts at the item's latitude and longitude. A selected location only
     * forwards the view to onMapClick; the coordinates are not passed on.
     */
    public void setupMap(ViewGroup parent) {
        int marginSize = dpToPx(8f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp.topMargin = marginSize;

        LinearLayout mapBack = new LinearLayout(this.getContext());
        this.mapLayout = mapBack;
        mapBack.setLayoutParams(llp);
        mapBack.setOrientation(LinearLayout.VERTICAL);
        parent.addView(mapBack);

        // One LayoutParams serves both the holder and the map view, so both are full width and
        // 220dp high.
        final LinearLayout.LayoutParams mapMainLLP = new LinearLayout.LayoutParams(MATCH_PARENT, this.dpToPx(220f));
        LinearLayout mapHolder = new LinearLayout(this.getContext());
        mapHolder.setOrientation(LinearLayout.HORIZONTAL);
        mapHolder.setLayoutParams(mapMainLLP);
        mapBack.addView(mapHolder);

        View mapView = new MapLocationView(this.getContext(), new MapLocationView.MapCallback() {
            @Override
            public Bundle getSavedState() {
                return ItemDetailView.this.mapState;
            }

            @Override
            public LatLng getDefaultPosition() {
                return new LatLng(
                        ItemDetailView.this.item.getLat(),
                        ItemDetailView.this.item.getLng()
                );
            }

            @Override
            public void onLocationSelected(View view, double lat, double lng) {
                ItemDetailCallback handle = ItemDetailView.this.callback;
                if (handle == null) {
                    return;
                }
                handle.onMapClick(view);
            }
        });
        mapView.setLayoutParams(mapMainLLP);
        mapHolder.addView(mapView);
    }

    /**
     * Adds the details section: the title, then rows for category, community, type, layout and
     * added layout when present, then every entry from getDetailSpecs.
     */
    public void setupMiddlePanel(ViewGroup parent) {
        int marginSize = dpToPx(8f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp.topMargin = marginSize;

        LinearLayout parentBack = new LinearLayout(this.getContext());
        parentBack.setLayoutParams(llp);
        parentBack.setOrientation(LinearLayout.VERTICAL);
        parent.addView(parentBack);

        LinearLayout.LayoutParams titleLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        titleLLP.bottomMargin = marginSize;
        TextView titleRowText = new TextView(this.getContext());
        this.detailTitleText = titleRowText;
        titleRowText.setLayoutParams(titleLLP);
        titleRowText.setTextSize(19f);
        titleRowText.setTextColor(Color.parseColor("#333333"));
        titleRowText.setText(this.item.getHname());
        titleRowText.setEllipsize(TextUtils.TruncateAt.END);
        titleRowText.setSingleLine(true);
        titleRowText.setGravity(Gravity.LEFT);
        titleRowText.setText("\u7269\u4ef6\u8a73\u60c5");
        parentBack.addView(titleRowText);

        if (!StringUtils.isEmpty(this.item.getAgetypeName())) {
            parentBack.addView(this.createNamedRow("\u5206 \u985e", this.item.getAgetypeName(), null, null));
        }

        if (!StringUtils.isEmpty(this.item.getCommunity())) {
            parentBack.addView(this.createNamedRow("\u793e \u5340", this.item.getCommunity(), null, null));
        }

        // 類型欄位
        if (!StringUtils.isEmpty(this.item.getUsecodeName())) {
            // Type shows the usage and type-code names joined by a slash when the type code is
            // present, for example A/B, and otherwise just the usage name.
            String usecodeName = this.item.getUsecodeName();
            String typecodeName = this.item.getTypecodeName();
            parentBack.addView(this.createNamedRow("\u985e \u578b",
                !StringUtils.isEmpty(typecodeName) ? String.format("%s/%s", usecodeName, typecodeName) : usecodeName,
                null, null));
        }

        // 格局欄位
        if (!StringUtils.isEmpty(this.item.getLayout())) {
            parentBack.addView(this.createNamedRow("\u683c \u5c40", this.item.getLayout(), null, null));
        }

        // 加蓋格局欄位
        if (!StringUtils.isEmpty(this.item.getLayoutAdditionDesc())) {
            parentBack.addView(this.createNamedRow("\u52a0\u84cb\u683c\u5c40", this.item.getLayoutAdditionDesc(), null, null));
        }

        Map<String, String> infoMap = this.getDetailSpecs();
        if (!infoMap.isEmpty()) {
            this.addInfoRows(parentBack, infoMap);
        }
    }

    /**
     * 显示周遭一些重要設施
     */
    public void setupMisc(ViewGroup parent) {
        // Adds the nearby-facility section. Its title is added before the emptiness check, so an
        // item with no facility data still shows the title with no rows.
        int marginSize = dpToPx(8f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp.topMargin = marginSize;

        LinearLayout miscBack = new LinearLayout(this.getContext());
        miscBack.setLayoutParams(llp);
        miscBack.setOrientation(LinearLayout.VERTICAL);
        parent.addView(miscBack);

        LinearLayout.LayoutParams topLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        topLLP.bottomMargin = marginSize;
        TextView titleRowText = new TextView(this.getContext());
        this.nearbyTitleText = titleRowText;
        titleRowText.setLayoutParams(topLLP);
        titleRowText.setTextSize(19f);
        titleRowText.setTextColor(Color.parseColor("#333333"));
        titleRowText.setText(this.item.getHname());
        titleRowText.setEllipsize(TextUtils.TruncateAt.END);
        titleRowText.setSingleLine(true);
        titleRowText.setGravity(Gravity.LEFT);
        titleRowText.setText("\u9130\u8fd1\u6a5f\u80fd");
        miscBack.addView(titleRowText);

        final Map<String, String> info = this.getNearbyFacilities();
        if (info.isEmpty()) {
            return;
        }

        this.addInfoRows(miscBack, info);
    }

    /**
     * Adds a toggle button and an ExpandablePanel of paired rows; nothing is added when there is
     * no info.
     */
    public void setupMoreInfo(ViewGroup parent) {
        Map<String, String> infoMap = this.getMoreInfo();
        if (infoMap.isEmpty()) {
            return;
        }

        int margin = this.dpToPx(8f);
        LinearLayout.LayoutParams buttonLLP = new LinearLayout.LayoutParams(MATCH_PARENT, this.dpToPx(36f));
        buttonLLP.topMargin = margin;
        buttonLLP.bottomMargin = margin;
        Button moreButton = new Button(this.getContext());
        moreButton.setPadding(margin >> 1, margin >> 2, margin >> 1, margin >> 2);
        moreButton.setLayoutParams(buttonLLP);
        moreButton.setText("\u66f4\u591a\u8a73\u7d30\u8cc7\u8a0a");
        moreButton.setTextColor(Color.parseColor("#FE9100"));
        AndroidUtils.setViewBackground(moreButton, this.createGrayBackground());
        parent.addView(moreButton);

        LinearLayout.LayoutParams expandLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        final ExpandablePanel expandable = new ExpandablePanel(this.getContext());
        expandable.setLayoutParams(expandLLP);
        expandable.setOrientation(LinearLayout.VERTICAL);
        parent.addView(expandable);

        // The new label is picked from the state before toggle runs, so a collapsed panel shows
        // the hide label as it opens.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Button) v).setText(expandable.isExpanded() ?
                    "\u66f4\u591a\u8a73\u7d30\u8cc7\u8a0a" : "\u96b1\u85cf\u8a73\u7d30\u8cc7\u8a0a");
                expandable.toggle();
            }
        });

        this.addPairedInfoRows(expandable, infoMap);
    }

    /**
     * The left part of the price row, weight 0.55. It holds the price with its unit shrunk, an
     * optional parking-price line and, for price-dropped items, the struck-through original price
     * with a triangle icon.
     */
    public void setupPrice(ViewGroup parent) {
        // 價格和提示的外框
        int marginSize = dpToPx(4f);
        LinearLayout.LayoutParams llpPriceBack = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 0.55f);
        LinearLayout layoutPriceBack = new LinearLayout(this.getContext());
        layoutPriceBack.setLayoutParams(llpPriceBack);
        layoutPriceBack.setOrientation(LinearLayout.VERTICAL);
        parent.addView(layoutPriceBack);

        String price = this.item.getPrice();
        // 抓出總價中的非數字文字
        Pattern p = Pattern.compile("([^\\d,]*)$");
        Matcher m = p.matcher(this.item.getPrice());
        int startIndex = -1;
        if (m.find()) {
            // The pattern matches the trailing run of characters that are neither digits nor
            // commas. indexOf finds its first occurrence, and only the first character there is
            // shrunk to 60%. Example: "1,280X" matches X at index 5.
            startIndex = price.indexOf(m.group());
        }
        Spannable wordToSpan = new SpannableString(price);
        // 把非數字文字變小
        if (startIndex > -1) {
            wordToSpan.setSpan(new RelativeSizeSpan(0.6f), startIndex, startIndex + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        LinearLayout.LayoutParams llpPriceBlock = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout priceBlockBack = new LinearLayout(this.getContext());
        priceBlockBack.setOrientation(LinearLayout.HORIZONTAL);
        priceBlockBack.setGravity(Gravity.CENTER);
        priceBlockBack.setLayoutParams(llpPriceBlock);
        priceBlockBack.setBackgroundColor(Color.parseColor("#F2F2F2"));
        priceBlockBack.setPadding(marginSize, marginSize, marginSize, marginSize);
        layoutPriceBack.addView(priceBlockBack);

        // 價格
        LinearLayout.LayoutParams llpPriceText = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        TextView priceText = new TextView(this.getContext());
        priceText.setGravity(Gravity.CENTER);
        priceText.setLayoutParams(llpPriceText);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f);
        priceText.setTextColor(Color.parseColor("#F63757"));
        priceText.setText(wordToSpan);
        priceBlockBack.addView(priceText);

        // 車位價格容器
        LinearLayout.LayoutParams llpParkingPriceBack = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout layoutParkingPriceBack = new LinearLayout(this.getContext());
        layoutParkingPriceBack.setOrientation(LinearLayout.HORIZONTAL);
        layoutParkingPriceBack.setLayoutParams(llpParkingPriceBack);
        layoutParkingPriceBack.setPadding(marginSize, marginSize, marginSize, marginSize);
        layoutParkingPriceBack.setBackgroundColor(Color.parseColor("#E4E4E4"));
        layoutPriceBack.addView(layoutParkingPriceBack);

        String parkingsPriceIncluded = this.item.getParkingsPriceIncluded();
        TextView parkingPriceText = new TextView(this.getContext());
        parkingPriceText.setGravity(Gravity.CENTER);
        parkingPriceText.setLayoutParams(llpParkingPriceBack);
        parkingPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        parkingPriceText.setTextColor(Color.parseColor("#646464"));
        parkingPriceText.setText(parkingsPriceIncluded);
        layoutParkingPriceBack.addView(parkingPriceText);

        // The parking-price line is hidden when empty.
        if (StringUtils.isEmpty(parkingsPriceIncluded)) {
            layoutParkingPriceBack.setVisibility(GONE);
        }

        // The original price appears only for items flagged as price-dropped.
        if (!this.item.isLowerPrice()) {
            return;
        }

        Spannable originalSpan = new SpannableString("");
        // 原價
        String originalPrice = String.format("\u539f\u50f9\uff1a  %1$10s", this.item.getMaxPrice());
        // %1$10s pads the original price with leading spaces to at least 10 characters. The second
        // pattern's whole match, taken with group() and not group(1), covers the entire max price,
        // so the strike covers that text where indexOf finds it. Example: "1,500X" gets four
        // leading spaces and is struck through in full. An empty max price has no match and leaves
        // an empty span.
        Matcher maxPriceMatcher = Pattern.compile(".+?(\\d*.*)$").matcher(this.item.getMaxPrice());
        if (maxPriceMatcher.find()) {
            String matchText = maxPriceMatcher.group();
            int matchIndex = originalPrice.indexOf(matchText);
            originalSpan = new SpannableString(originalPrice);
            originalSpan.setSpan(new StrikethroughSpan(), matchIndex, matchText.length() + matchIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 原價容器
        LinearLayout.LayoutParams llpPriceTailBack = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout layoutPriceTailBack = new LinearLayout(this.getContext());
        layoutPriceTailBack.setOrientation(LinearLayout.HORIZONTAL);
        layoutPriceTailBack.setLayoutParams(llpPriceTailBack);
        layoutPriceTailBack.setGravity(Gravity.CENTER);
        layoutPriceTailBack.setBackgroundColor(Color.parseColor("#E4E4E4"));
        layoutPriceTailBack.setPadding(marginSize, marginSize, marginSize, marginSize);
        layoutPriceBack.addView(layoutPriceTailBack);

        // 原價文字
        LinearLayout.LayoutParams llpPriceTailText = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView priceTailText = new TextView(this.getContext());
        priceTailText.setLayoutParams(llpPriceTailText);
        priceTailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        priceTailText.setTextColor(Color.parseColor("#646464"));
        priceTailText.setText(originalSpan);
        layoutPriceTailBack.addView(priceTailText);

        // 降價圖示
        LinearLayout.LayoutParams llpTriangleBack = new LinearLayout.LayoutParams(this.dpToPx(16f), this.dpToPx(16f));
        llpTriangleBack.topMargin = marginSize;
        llpTriangleBack.leftMargin = marginSize << 1;
        View triangleView = new View(this.getContext());
        triangleView.setLayoutParams(llpTriangleBack);
        triangleView.setBackgroundResource(2131231559);
        layoutPriceTailBack.addView(triangleView);
    }

    /**
     * Adds the recommendation section and keeps it in recommendLayout so it can be removed. Sell
     * items get the compare-style list from setupCompareStyleResv; other items get a 200dp-high
     * horizontal scroll of ProductItemView cards with 8dp between them. The section is hidden when
     * hideDetail is true.
     */
    public void setupRcmd(ViewGroup parent) {
        int margin = this.dpToPx(8f);
        LinearLayout.LayoutParams llpParent = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llpParent.topMargin = margin;
        LinearLayout wrapper = new LinearLayout(this.getContext());
        wrapper.setLayoutParams(llpParent);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        this.recommendLayout = wrapper;
        parent.addView(wrapper);

        LinearLayout.LayoutParams llpTitle = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llpTitle.bottomMargin = margin;

        TextView titleRowText = new TextView(this.getContext());
        titleRowText.setLayoutParams(llpTitle);
        titleRowText.setTextSize(19f);
        titleRowText.setTextColor(Color.parseColor("#333333"));
        titleRowText.setText(this.item.getHname());
        titleRowText.setEllipsize(TextUtils.TruncateAt.END);
        titleRowText.setSingleLine(true);
        titleRowText.setGravity(Gravity.LEFT);
        titleRowText.setText("\u63a8\u85a6\u7269\u4ef6 ");
        wrapper.addView(titleRowText);

        // Sell items return here, so the scroll cards below are built only for other kinds.
        if (this.item instanceof SellItem) {
            this.setupCompareStyleResv(wrapper);
            wrapper.setVisibility(!this.hideDetail ? VISIBLE : GONE);
            return;
        }

        LinearLayout.LayoutParams recomItemParent = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        final HorizontalScrollView scroll = new HorizontalScrollView(this.getContext());
        scroll.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, this.dpToPx(200f)));
        wrapper.addView(scroll);

        LinearLayout.LayoutParams recomItemWrapper = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        LinearLayout recomItemWrapperBack = new LinearLayout(this.getContext());
        recomItemWrapperBack.setLayoutParams(recomItemWrapper);
        scroll.addView(recomItemWrapperBack);

        for (int i = 0; i < this.recommendItems.size(); ++i) {
            final Item recommendItem = this.recommendItems.get(i);

            LinearLayout.LayoutParams projectItemLLP = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            projectItemLLP.rightMargin = margin;

            // The card's second line: type code and total size, separated by a space.
            String line2 = String.format("%s %s", recommendItem.getTypecode(), recommendItem.getTotalsize());
            ProductItemView projectItem = new ProductItemView(getContext());
            projectItem.setLayoutParams(projectItemLLP);
            projectItem.bind(recommendItem.getImage(), line2, recommendItem.getPrice(), recommendItem.getAddress());
            recomItemWrapperBack.addView(projectItem);

            // index is copied into a final local, so each listener reports its own position.
            final int index = i;
            projectItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemDetailCallback handle = ItemDetailView.this.callback;
                    if (handle == null) {
                        return;
                    }
                    handle.onRecommendItemClick(v, recommendItem, index);
                }
            });
        }

        wrapper.setVisibility(!this.hideDetail ? VISIBLE : GONE);
    }

    /**
     * Adds the rental notice: a pink outlined title and a pink notice paragraph. quadMargin is 8dp
     * shifted left twice, 32dp, and serves as the top margin and the horizontal text padding.
     * doubleMargin, 16dp, is the vertical padding.
     */
    public void setupRentNote(ViewGroup parent) {
        int marginSize = dpToPx(8f);
        LinearLayout.LayoutParams rentNoteBackLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        int quadMargin = marginSize << 2;
        rentNoteBackLLP.topMargin = quadMargin;

        LinearLayout rentNoteHost = new LinearLayout(this.getContext());
        rentNoteHost.setTag("note");
        rentNoteHost.setLayoutParams(rentNoteBackLLP);
        rentNoteHost.setOrientation(LinearLayout.VERTICAL);
        this.noteLayout = rentNoteHost;
        parent.addView(rentNoteHost);

        // 標題
        LinearLayout.LayoutParams noteTitleLLP = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        noteTitleLLP.gravity = Gravity.CENTER_HORIZONTAL;
        TextView noteTitleText = new TextView(this.getContext());
        noteTitleText.setLayoutParams(noteTitleLLP);
        noteTitleText.setTextSize(14f);
        noteTitleText.setEllipsize(TextUtils.TruncateAt.END);
        noteTitleText.setSingleLine(true);
        noteTitleText.setGravity(Gravity.CENTER);
        noteTitleText.setText("\u51fa\u79df\u4eba\u53ca\u627f\u79df\u4eba\u8acb\u6ce8\u610f ");
        noteTitleText.setTextColor(Color.parseColor("#FF75B8"));
        noteTitleText.setPadding(marginSize, marginSize >> 2, marginSize, marginSize >> 2);
        AndroidUtils.setViewBackground(noteTitleText, this.createPinkOutlineBackground());
        rentNoteHost.addView(noteTitleText);

        // 內容
        LinearLayout.LayoutParams detailLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        detailLLP.topMargin = marginSize;
        int doubleMargin = marginSize << 1;
        detailLLP.bottomMargin = doubleMargin;
        TextView detailNoteText = new TextView(this.getContext());
        detailNoteText.setPadding(quadMargin, doubleMargin, quadMargin, doubleMargin);
        detailNoteText.setTextColor(Color.parseColor("#FF75B8"));
        detailNoteText.setTextSize(11f);
        detailNoteText.setLayoutParams(detailLLP);
        detailNoteText.setText("\u5167\u653f\u90e8\u516c\u544a\u4e4b\u300c\u623f\u5c4b\u79df\u8cc3\u5b9a\u578b\u5316\u5951\u7d04\u61c9\u8a18\u8f09\u53ca\u4e0d\u5f97\u8a18\u8f09\u4e8b\u9805\u300d\u65bc106\u5e741\u67081\u65e5\u751f\u6548\uff0c\u5018\u79df\u8cc3\u623f\u5c4b\u4f5c\u4f4f\u5b85\u4f7f\u7528\uff0c\u8acb\u51fa\u3001\u627f\u79df\u96d9\u65b9\u4f7f\u7528\u7b26\u5408\u300c\u623f\u5c4b\u79df\u8cc3\u5b9a\u578b\u5316\u5951\u7d04\u61c9\u8a18\u8f09\u53ca\u4e0d\u5f97\u8a18\u8f09\u4e8b\u9805\u300d\u4e4b\u623f\u5c4b\u79df\u8cc3\u5951\u7d04\uff0c\u4ee5\u4fdd\u969c\u96d9\u65b9\u6b0a\u76ca\u3002");
        rentNoteHost.addView(detailNoteText);
    }

    /**
     * 房東提供的設備.
     */
    public void setupRentOffer(ViewGroup parent) {
        // Adds the landlord-provided section and hides it when getRentEquipment is empty, although
        // bindItem calls this only when that map has entries.
        int paddingSize = dpToPx(8f);
        LinearLayout.LayoutParams rentOfferHostLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rentOfferHostLLP.topMargin = paddingSize;

        LinearLayout rentOfferHost = new LinearLayout(this.getContext());
        rentOfferHost.setLayoutParams(rentOfferHostLLP);
        rentOfferHost.setOrientation(LinearLayout.VERTICAL);
        parent.addView(rentOfferHost);

        LinearLayout.LayoutParams titleLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        titleLLP.bottomMargin = paddingSize;
        TextView rowTextTitle = new TextView(this.getContext());
        rowTextTitle.setLayoutParams(titleLLP);
        rowTextTitle.setTextSize(19f);
        rowTextTitle.setTextColor(Color.parseColor("#333333"));
        rowTextTitle.setText(this.item.getHname());
        rowTextTitle.setEllipsize(TextUtils.TruncateAt.END);
        rowTextTitle.setSingleLine(true);
        rowTextTitle.setGravity(Gravity.LEFT);
        rowTextTitle.setText("\u623f\u6771\u63d0\u4f9b");
        rentOfferHost.addView(rowTextTitle);

        Map<String, String> equips = this.getRentEquipment();
        if (!equips.isEmpty()) {
            this.addInfoRows(rentOfferHost, equips);
        } else {
            rentOfferHost.setVisibility(View.GONE);
        }
    }

    /**
     * 租屋守則, 僅用於出租物件.
     */
    public void setupRentRule(ViewGroup parent) {
        // Adds the rental rules section; with no rules it holds only the title.
        int paddingSize = dpToPx(8f);
        LinearLayout.LayoutParams rentRuleHostLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rentRuleHostLLP.topMargin = paddingSize;

        LinearLayout rentRuleHost = new LinearLayout(this.getContext());
        rentRuleHost.setLayoutParams(rentRuleHostLLP);
        rentRuleHost.setOrientation(LinearLayout.VERTICAL);
        parent.addView(rentRuleHost);

        LinearLayout.LayoutParams titleLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        titleLLP.bottomMargin = paddingSize;
        TextView rowTextTitle = new TextView(this.getContext());
        rowTextTitle.setLayoutParams(titleLLP);
        rowTextTitle.setTextSize(19f);
        rowTextTitle.setTextColor(Color.parseColor("#333333"));
        rowTextTitle.setText(this.item.getHname());
        rowTextTitle.setEllipsize(TextUtils.TruncateAt.END);
        rowTextTitle.setSingleLine(true);
        rowTextTitle.setGravity(Gravity.LEFT);
        rowTextTitle.setText("\u79df\u5c4b\u5b88\u5247");
        rentRuleHost.addView(rowTextTitle);

        Map<String, String> rulesMap = this.getRentRules();
        if (!rulesMap.isEmpty()) {
            this.addInfoRows(rentRuleHost, rulesMap);
        }
    }

    /**
     * 區塊之間的分隔線.
     */
    public void setupSep(ViewGroup parent) {
        // An 8dp light grey band with 8dp above and below it, 24dp of vertical space in all.
        int height = this.dpToPx(8f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, height);
        llp.topMargin = height;
        llp.bottomMargin = height;
        View divider = new View(this.getContext());
        divider.setLayoutParams(llp);
        divider.setBackgroundColor(Color.parseColor("#F5F5F5"));
        parent.addView(divider);
    }

    public void setupTag(ViewGroup parent) {
        // Adds the keyword tag section: a title, a hint, and chips that wrap into rows by width.
        // The chip rows are added to parent after tagHost, not inside it.
        int margin = dpToPx(8f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llp.topMargin = margin;
        LinearLayout tagHost = new LinearLayout(this.getContext());
        tagHost.setLayoutParams(llp);
        tagHost.setOrientation(LinearLayout.VERTICAL);
        parent.addView(tagHost);

        LinearLayout.LayoutParams titleTextLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        TextView tagTitleText = new TextView(this.getContext());
        this.specialTagTitleText = tagTitleText;
        tagTitleText.setLayoutParams(titleTextLLP);
        tagTitleText.setTextSize(19f);
        tagTitleText.setTextColor(Color.parseColor("#333333"));
        tagTitleText.setEllipsize(TextUtils.TruncateAt.END);
        tagTitleText.setSingleLine(true);
        tagTitleText.setGravity(Gravity.LEFT);
        tagTitleText.setText("\u7279\u8272\u6a19\u7c64 ");
        tagHost.addView(tagTitleText);

        LinearLayout.LayoutParams tagHintLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        tagHintLLP.topMargin = margin;
        tagHintLLP.bottomMargin = margin;

        TextView tagHintText = new TextView(this.getContext());
        tagHintText.setLayoutParams(tagHintLLP);
        tagHintText.setTextSize(14f);
        tagHintText.setTextColor(Color.parseColor("#666666"));
        tagHintText.setGravity(Gravity.LEFT);
        tagHintText.setText("\u9ede\u9078\u4e0b\u5217\u6a19\u7c64\uff0c\u8f15\u9b06\u5f97\u5230\u7b26\u5408\u7279\u8272\u7684\u597d\u7269\u4ef6\uff01");
        tagHost.addView(tagHintText);

        List<Map<String, String>> keywordList = this.item.getKeywordTagList();

        // 依可用寬度自動換列
        int layoutWidth = this.callback.getScreenWidth() - this.sideMargin * 2;
        LinearLayout filterContainer = null;
        LinearLayout.LayoutParams rowLLP = null;
        int i = 0;
        // width sums the chip widths in the current row, measured against the screen width less
        // both side margins; the 6dp gaps between chips are not counted.
        int width = 0;
        while (i < keywordList.size()) {
            final Map<String, String> keyword = keywordList.get(i);

            LinearLayout.LayoutParams btnLLP = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            // A new row starts for the first chip, or once width has passed the limit. Starting a
            // row lowers the previous row's bottom margin from 8dp to 6dp, so only the last row
            // keeps 8dp.
            if (i != 0 && width <= layoutWidth) {
                btnLLP.leftMargin = this.dpToPx(6f);
            } else {
                if (filterContainer != null) {
                    rowLLP.bottomMargin = this.dpToPx(6f);
                    filterContainer.setLayoutParams(rowLLP);
                }
                rowLLP = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                rowLLP.topMargin = this.dpToPx(6f);
                rowLLP.bottomMargin = this.dpToPx(8f);
                filterContainer = new LinearLayout(this.getContext());
                filterContainer.setLayoutParams(rowLLP);
                filterContainer.setClipChildren(true);
                parent.addView(filterContainer);
                width = 0;
            }

            TextView filterBtn = this.createKeywordChip(keyword.get("keyword"), Color.parseColor("#0C87DD"));
            filterBtn.setEllipsize(TextUtils.TruncateAt.END);
            filterBtn.setSingleLine(true);
            filterBtn.setLayoutParams(btnLLP);
            filterBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemDetailCallback handle = ItemDetailView.this.callback;
                    if (handle == null) {
                        return;
                    }
                    handle.onKeywordClick(v, keyword);
                }
            });
            filterContainer.addView(filterBtn);

            // measure(0, 0) uses UNSPECIFIED specs, which gives the chip's natural single-line
            // width.
            filterBtn.measure(0, 0);
            int currentWidth = filterBtn.getMeasuredWidth();
            // 單一標籤就超過寬度時獨佔一列
            if (width == 0 && currentWidth > layoutWidth) {
                // The chip stays alone in its row; setting width to its oversize width makes the
                // next chip start a new row.
                i++;
                width = currentWidth;
                continue;
            }

            width += currentWidth;
            // The chip is removed and i stays the same. width is now over the limit, so the next
            // pass starts a new row and builds this keyword again there. Example with a limit of
            // 960 and chips of 400, 400 and 300: the first two share a row at 800; the third would
            // make 1100, so it moves to a new row.
            if (width > layoutWidth) {
                // 放不下, 移到下一列重試
                filterContainer.removeView(filterBtn);
                continue;
            }
            i++;
        }
    }

    /**
     * 標題, 地址, 標籤, 價格與社區
     */
    public void setupTopPanel(ViewGroup parent) {
        // Adds the title, the tappable address with its icon, the listing badges, then the price
        // row split between setupPrice and setupCommunity.
        int paddingSize = dpToPx(8f);
        LinearLayout.LayoutParams llpTopPanelBack = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        llpTopPanelBack.bottomMargin = paddingSize;

        LinearLayout topPanelBack = new LinearLayout(this.getContext());
        topPanelBack.setLayoutParams(llpTopPanelBack);
        topPanelBack.setOrientation(LinearLayout.HORIZONTAL);
        topPanelBack.setGravity(Gravity.CENTER_VERTICAL);
        parent.addView(topPanelBack);

        // title
        LinearLayout.LayoutParams llpTitleText = new LinearLayout.LayoutParams(1, WRAP_CONTENT);
        // Width 1 with weight 1 lets the title take all the space left in the row.
        llpTitleText.weight = 1f;
        TextView hnameText = new TextView(this.getContext());
        hnameText.setLayoutParams(llpTitleText);
        hnameText.setTextSize(19f);
        hnameText.setTextColor(Color.parseColor("#333333"));
        hnameText.setText(this.item.getHname());
        hnameText.setGravity(Gravity.LEFT);
        topPanelBack.addView(hnameText);
        this.titleText = hnameText;

        // 地址
        parent.addView(this.createLabelValueRow(
                "", this.item.getAddress(), Integer.valueOf(2131231343), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The empty title hides the label, so only the address and its icon show.
                        // Taps reach onAddressClick only when a callback exists.
                        ItemDetailCallback handle = ItemDetailView.this.callback;
                        if (handle == null) {
                            return;
                        }
                        handle.onAddressClick(v);
                    }
                }
        ));

        // 物件上架相關標籤
        LinearLayout.LayoutParams addiInfoBackLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        addiInfoBackLLP.bottomMargin = paddingSize;
        LinearLayout addiInfoBack = new LinearLayout(this.getContext());
        addiInfoBack.setLayoutParams(addiInfoBackLLP);
        addiInfoBack.setOrientation(LinearLayout.HORIZONTAL);
        addiInfoBack.setPadding(0, paddingSize, 0, paddingSize);
        parent.addView(addiInfoBack);

        List<String> tagList = this.getTagLabels();
        for (int i = 0; i < tagList.size(); i++) {
            LinearLayout.LayoutParams llpAddiInfo = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            if (i != 0) {
                llpAddiInfo.leftMargin = this.dpToPx(6f);
            }
            String tagLabel = tagList.get(i);
            View addiInfoText = this.createBadge(tagLabel,
                    Color.parseColor(tagLabel.equals("\u65b0\u4e0a\u67b6") ? "#FF3400" : "#FF7D0A"));
            addiInfoText.setLayoutParams(llpAddiInfo);
            addiInfoBack.addView(addiInfoText);
        }

        LinearLayout.LayoutParams priceBackLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout priceBack = new LinearLayout(this.getContext());
        priceBack.setLayoutParams(priceBackLLP);
        priceBack.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(priceBack);

        // 價格栏
        this.setupPrice(priceBack);
        // 社區
        this.setupCommunity(priceBack);
    }

    /**
     * A detail row: a single-line grey field label at least 70dp wide with centred text, a
     * separate full-width colon, then the value 4dp to the right. The minimum width makes values
     * after labels narrower than 70dp start at the same place. Every caller here passes non-empty
     * values, since their maps and checks skip empty ones.
     */
    public LinearLayout createNamedRow(String field, String content, Integer icon, OnClickListener contentClick) {
        int marginSize = dpToPx(4f);
        LinearLayout infoBlock = new LinearLayout(this.getContext());
        infoBlock.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        infoBlock.setMinimumHeight(this.dpToPx(24f));
        infoBlock.setPadding(0, marginSize, 0, marginSize);
        infoBlock.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutLLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout layoutBack1 = new LinearLayout(this.getContext());
        layoutBack1.setLayoutParams(layoutLLP);
        infoBlock.addView(layoutBack1);

        LinearLayout.LayoutParams titleLLParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView fieldText = new TextView(this.getContext());
        fieldText.setMinWidth(this.dpToPx(70f));
        fieldText.setTextColor(Color.parseColor("#666666"));
        fieldText.setGravity(Gravity.CENTER);
        fieldText.setTextSize(14f);
        fieldText.setLayoutParams(titleLLParams);
        fieldText.setText(String.format("%s", field));
        fieldText.setSingleLine(true);
        layoutBack1.addView(fieldText);

        LinearLayout.LayoutParams colonLLText = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView colonText = new TextView(this.getContext());
        colonText.setTextColor(Color.parseColor("#666666"));
        colonText.setTextSize(14f);
        colonText.setLayoutParams(colonLLText);
        colonText.setText("\uff1a");
        layoutBack1.addView(colonText);

        LinearLayout.LayoutParams contentLLParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        contentLLParams.leftMargin = marginSize;

        TextView contentText = new TextView(this.getContext());
        contentText.setTextColor(Color.parseColor("#333333"));
        contentText.setTextSize(14f);
        contentText.setLayoutParams(contentLLParams);
        contentText.setText(String.format("%s", content));

        if (icon != null) {
            contentText.setCompoundDrawablePadding(this.dpToPx(4f));
            contentText.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, this.getContext().getResources().getDrawable(icon.intValue()), null
            );
        }

        if (contentClick != null) {
            contentText.setOnClickListener(contentClick);
        }
        layoutBack1.addView(contentText);

        return infoBlock;
    }

    /**
     * A 1dp-high, full-width TextView filled with dividerColor, used as a horizontal line.
     */
    public TextView createHorizontalDivider() {
        TextView v = new TextView(this.getContext());
        v.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, this.dpToPx(1f)));
        v.setBackgroundColor(this.dividerColor);
        return v;
    }

    /**
     * showDivide: 是否顯示左邊的分隔線.
     */
    public RelativeLayout createActionButton(
            int icon, String color, String title, boolean showDivide, OnClickListener listener) {
        // Builds one action button: an outer RelativeLayout holding a vertical LinearLayout,
        // inside which another LinearLayout holds the icon and the label. setupFunc depends on
        // this nesting to find the trace views. The listener sits on the innermost layout, so only
        // the icon and label area responds to taps. The label uses the given colour when pressed
        // or selected and blue otherwise. showDivide adds a 1dp line on the left edge, inset 12dp
        // at top and bottom.
        int marginSize = dpToPx(8f);
        RelativeLayout relativeLayoutParent = new RelativeLayout(this.getContext());
        relativeLayoutParent.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        RelativeLayout.LayoutParams rlpParentContainer = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout vlParentContainer = new LinearLayout(this.getContext());
        vlParentContainer.setGravity(Gravity.CENTER);
        vlParentContainer.setLayoutParams(rlpParentContainer);
        vlParentContainer.setOrientation(LinearLayout.VERTICAL);
        int halfMargin = marginSize >> 1;
        vlParentContainer.setPadding(0, halfMargin, 0, halfMargin);
        relativeLayoutParent.addView(vlParentContainer);

        LinearLayout llChild = new LinearLayout(this.getContext());
        llChild.setGravity(Gravity.CENTER);
        llChild.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        llChild.setOrientation(LinearLayout.VERTICAL);
        llChild.setPadding(marginSize, halfMargin, 0, halfMargin);
        vlParentContainer.addView(llChild);
        llChild.setOnClickListener(listener);

        ImageView iconImage = new ImageView(this.getContext());
        iconImage.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        iconImage.setImageResource(icon);
        llChild.addView(iconImage);

        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        Color.parseColor(color),
                        Color.parseColor(color),
                        Color.parseColor("#007ACF")
                });
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        llp3.topMargin = this.dpToPx(4f);
        TextView iconText = new TextView(this.getContext());
        iconText.setLayoutParams(llp3);
        iconText.setText(title);
        iconText.setTextSize(12f);
        iconText.setTextColor(csl);
        llChild.addView(iconText);

        if (showDivide) {
            RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(dpToPx(1f), MATCH_PARENT);
            llp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            llp2.topMargin = llp2.bottomMargin = dpToPx(12f);
            View v = new TextView(this.getContext());
            v.setLayoutParams(llp2);
            v.setBackgroundColor(this.dividerColor);
            relativeLayoutParent.addView(v);
        }

        return relativeLayoutParent;
    }

    public StateListDrawable createInteractiveButtonBackground() {
        // The same rounded drawable, with a 3dp radius, is registered for the pressed and default
        // states, so the button looks the same when pressed.
        GradientDrawable gdNormal = new GradientDrawable();
        gdNormal.setColor(Color.parseColor("#FFE7CA"));
        gdNormal.setShape(GradientDrawable.RECTANGLE);
        gdNormal.setCornerRadius(AndroidUtils.dpToPxSize(this.getContext(), 3f));

        StateListDrawable stateful = new StateListDrawable();
        stateful.addState(new int[]{android.R.attr.state_pressed}, gdNormal);
        stateful.addState(new int[]{}, gdNormal);

        return stateful;
    }

    /**
     * A column cell for setupColumns: a grey title, an orange body, and a smaller grey line when
     * remaining is non-empty. showDivide adds a 1dp line along the left edge, which setupColumns
     * turns on for the second and third columns.
     */
    public RelativeLayout createSquadBlock(String title, String body, String remaining, boolean showDivide) {
        int padding = dpToPx(8f);
        RelativeLayout columnBlock = new RelativeLayout(this.getContext());
        columnBlock.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        RelativeLayout.LayoutParams llpColumnDetail = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        LinearLayout columnDetailBack = new LinearLayout(this.getContext());
        columnDetailBack.setLayoutParams(llpColumnDetail);
        columnDetailBack.setOrientation(LinearLayout.VERTICAL);
        columnDetailBack.setPadding(padding, padding >> 1, 0, padding >> 1);
        columnBlock.addView(columnDetailBack);

        LinearLayout.LayoutParams columnTextLLP = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView columnTextTitle = new TextView(this.getContext());
        columnTextTitle.setLayoutParams(columnTextLLP);
        columnTextTitle.setText(title);
        columnTextTitle.setTextSize(14f);
        columnTextTitle.setTextColor(Color.parseColor("#999999"));
        columnDetailBack.addView(columnTextTitle);

        TextView columnTextContent = new TextView(this.getContext());
        columnTextContent.setLayoutParams(columnTextLLP);
        columnTextContent.setTextSize(14f);
        columnTextContent.setText(body);
        columnTextContent.setTextColor(Color.parseColor("#FE5300"));
        columnDetailBack.addView(columnTextContent);

        if (remaining != null && !remaining.isEmpty()) {
            TextView remainText = new TextView(this.getContext());
            remainText.setLayoutParams(columnTextLLP);
            remainText.setTextSize(12f);
            remainText.setText(String.format("%s", remaining));
            remainText.setTextColor(Color.parseColor("#999999"));
            columnDetailBack.addView(remainText);
        }

        if (showDivide) {
            RelativeLayout.LayoutParams llpDivide = new RelativeLayout.LayoutParams(dpToPx(1f), MATCH_PARENT);
            llpDivide.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            View v = new TextView(this.getContext());
            v.setLayoutParams(llpDivide);
            v.setBackgroundColor(this.dividerColor);
            columnBlock.addView(v);
        }

        return columnBlock;
    }

    /**
     * An outlined badge with a 4px stroke and text in the same colour, no fill set, and padding of
     * 4dp across and 2dp down.
     */
    public TextView createBadge(String text, int colorValue) {
        int marginSize = dpToPx(2f);
        int doubleMargin = marginSize << 1;
        TextView tagText = new TextView(this.getContext());
        tagText.setTextSize(12f);
        tagText.setTextColor(colorValue);
        tagText.setText(text);
        tagText.setPadding(doubleMargin, marginSize, doubleMargin, marginSize);

        GradientDrawable gdNormal = new GradientDrawable();
        gdNormal.setStroke(4, colorValue);
        AndroidUtils.setViewBackground(tagText, gdNormal);

        return tagText;
    }

    /**
     * A keyword chip whose text and background both change while pressed, fading between states
     * over 130ms; the default text colour is colorValue.
     */
    public TextView createKeywordChip(String text, int colorValue) {
        int marginSize = dpToPx(2f);
        int doubleMargin = marginSize << 1;
        TextView tagText = new TextView(this.getContext());
        tagText.setTextSize(12f);
        tagText.setText(text);
        tagText.setPadding(doubleMargin, marginSize, doubleMargin, marginSize);

        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        Color.parseColor("#FE9100"),
                        colorValue
                });
        tagText.setTextColor(csl);

        GradientDrawable gdNormal = new GradientDrawable();
        GradientDrawable gdFocus = new GradientDrawable();
        gdNormal.setColor(Color.parseColor("#F0F7FF"));
        gdFocus.setColor(Color.parseColor("#FFF5EC"));

        StateListDrawable stateful = new StateListDrawable();
        stateful.addState(new int[]{android.R.attr.state_pressed}, gdFocus);
        stateful.addState(new int[]{}, gdNormal);
        stateful.setExitFadeDuration(130);
        stateful.setEnterFadeDuration(130);
        AndroidUtils.setViewBackground(tagText, stateful);

        return tagText;
    }

    /**
     * Host-side hooks used by this view and by InquiryDialog. The screen size queries drive width
     * calculations, getCurrentMember and getInquiryDraft prefill the inquiry form, and
     * isCallEnabled decides whether the inquiry panel shows. The remaining methods receive taps
     * and inquiry results.
     */
    public interface ItemDetailCallback {
        void onItemCardClick(Item item, int index);

        void showLoading();

        void onTraceClick(View view);

        void onCompareButtonClick(Item item, Button button, View baseView);

        void onFavoriteChanged(View view, boolean expanded);

        void onReportClick(View view);

        Map<String, Object> getInquiryDraft();

        int getScreenHeight();

        void onAddressClick(View view);

        Member getCurrentMember();

        void submitInquiry(Map<String, Object> param);

        void onInteractiveMessageClick(View view);

        void onLoanCalcClick(View view, String loanCalcUrl);

        void onAskButtonClick();

        void onKeywordClick(View view, Map<String, String> keyword);

        void onSiteAgreementClick();

        void hideLoading();

        boolean isCallEnabled();

        void onInquiryShown();

        void onInquirySuccess(String flowNo, String tel);

        void onMapClick(View view);

        int getScreenWidth();

        void onWebLinkClick(String url);

        void onShareClick(View view);

        void onConditionClick(HashMap<String, Set<String>> condition);

        void onCommunityClick(View view);

        void onRecommendItemClick(View view, Item item, int index);

        void onCommunityDetailClick(String url, String zipCode, String communityName);

        void onInquiryFailed();

        void onRealpriceQueryClick();
    }

    /**
     * Binds each banner page. Rank pages use the rank type's icon and text; browse and price-drop
     * pages use the enum's icon and text built with this view's builders. It is an inner class so
     * it can reach those builders.
     */
    public class CommunityBannerAdapter extends BaseBannerAdapter<CommunityBannerItem> {
        @Override
        public int getLayoutId(int viewType) {
            return 2131558604;
        }

        @Override
        public void bindData(BaseViewHolder<CommunityBannerItem> holder, CommunityBannerItem data, int position, int pageSize) {
            Type type = data.type;
            // Rank pages take their icon from rankType; items of other types never have rankType
            // set.
            holder.setImageResource(2131361924, type == Type.rank ? data.rankType.getIconRes() : type.imgResId);
            Spanned bannerText;
            switch (data.type) {
                case rank:
                    bannerText = data.rankType.getSellItemdetailCommunityBannerTxt(data.count);
                    break;
                case browse:
                    bannerText = ItemDetailView.this.newBoldTextBuilder(String.valueOf(data.count), 15)
                            .addChild(ItemDetailView.this.newTextBuilder("\u4eba\u5df2\u700f\u89bd", 13)).toSpanned();
                    break;
                // Any type not matched above, which among the three constants is only priceDown,
                // gets the price-drop text.
                default:
                    bannerText = ItemDetailView.this.newTextBuilder("\u964d\u50f9", 13)
                            .addChild(ItemDetailView.this.newBoldTextBuilder(String.valueOf(data.count), 15))
                            .addChild(ItemDetailView.this.newTextBuilder("\u842c", 13)).toSpanned();
                    break;
            }
            holder.setText(2131361925, bannerText);
        }
    }

    /**
     * One banner page: a count plus its type. The rank constructor also stores the rank type, and
     * the other constructor leaves it null.
     */
    public class CommunityBannerItem {
        public int count;
        public Type type;
        public CommunityRankType rankType;

        public CommunityBannerItem(int count, CommunityRankType rankType) {
            this.count = count;
            this.type = Type.rank;
            this.rankType = rankType;
        }

        public CommunityBannerItem(int count, Type type) {
            this.count = count;
            this.type = type;
        }
    }

    /**
     * Banner page kinds, each with its icon resource; for rank pages bindData uses the rank type's
     * icon instead.
     */
    public enum Type {
        browse(2131231135),
        rank(2131231128),
        priceDown(2131231091);

        int imgResId;

        Type(int imgResId) {
            this.imgResId = imgResId;
        }
    }

    /**
     * Inquiry form for the item's contact. It shows the contact's details, prefills the form from
     * the member or an earlier draft, validates name and phone on every edit, and posts the
     * inquiry. Submission runs only when both fields are ok.
     */
    public class InquiryDialog extends Dialog {
        public InquiryDialogBinding binding;
        /**
         * Set on the first edit of name or phone, so onInquiryShown is reported only once; a
         * success also reports it if no edit happened.
         */
        public boolean shownReported;
        /**
         * Both statuses start at ini, which shows no message; the submit button needs both to be
         * ok.
         */
        public InputStatus nameStatus = InputStatus.ini;
        public InputStatus phoneStatus = InputStatus.ini;
        public String itemName;

        public InquiryDialog(Context context, String itemName) {
            super(context);
            this.itemName = itemName;

            this.setupContent();
        }

        /**
         * 依欄位狀態顯示或隱藏警告文字, 並切換欄位背景.
         */
        public final void applyStatus(View v, InputStatus status, EditText editText) {
            // Shows or hides the field's error text and swaps v's background between two
            // drawables. For the empty status the message is shown as it is; for other errors the
            // field's label literal is put in front of it.
            boolean correct = status == InputStatus.ok;
            boolean isEmpty = status == InputStatus.empty;

            boolean isNameField = editText == this.binding.nameInput;
            boolean isPhoneField = editText == this.binding.phoneInput;

            int background;
            if (!correct) {
                String str = status.errMsgPattern;

                if (isNameField) {
                    if (StringUtils.isNotEmpty(str)) {
                        this.binding.nameErrorText.setText(!isEmpty ? String.format("\u7a31\u547c%s", str) : str);
                    }
                    this.binding.nameErrorText.setVisibility(View.VISIBLE);
                } else if (isPhoneField) {
                    if (StringUtils.isNotEmpty(str)) {
                        this.binding.phoneErrorText.setText(!isEmpty ? String.format("\u624b\u6a5f\u865f\u78bc%s", str) : str);
                    }
                    this.binding.phoneErrorText.setVisibility(View.VISIBLE);
                }
                background = 2131231612;
            } else {
                if (isNameField) {
                    this.binding.nameErrorText.setVisibility(View.GONE);
                } else if (isPhoneField) {
                    this.binding.phoneErrorText.setVisibility(View.GONE);
                }
                background = 2131231611;
            }

            AndroidUtils.setViewBackground(v, ContextCompat.getDrawable(this.getContext(), background));
        }

        /**
         * 驗證姓名(非空)與手機(格式), 兩者皆正確才可送出.
         */
        public final void validateInput(EditText editText) {
            // Updates only the status of the edited field, then recomputes the submit button's
            // look from both statuses. The phone must match the whole pattern: 09 followed by at
            // least eight digits. Example: 0912345678 is ok, 091234567 is a format error, and an
            // empty input is empty.
            EditText nameInput = this.binding.nameInput;
            if (editText == nameInput) {
                this.nameStatus = StringUtils.isEmpty(nameInput.getText().toString()) ?
                    InputStatus.empty : InputStatus.ok;
                this.applyStatus(this.binding.nameField, this.nameStatus, this.binding.nameInput);
            }

            EditText phoneInput = this.binding.phoneInput;
            if (editText == phoneInput) {
                String input = phoneInput.getText().toString();

                this.phoneStatus = StringUtils.isNotEmpty(input) ?
                    (input.matches("09\\d{8,}") ? InputStatus.ok : InputStatus.formateErr) :
                    InputStatus.empty;

                this.applyStatus(this.binding.phoneInput, this.phoneStatus, this.binding.phoneInput);
            }

            boolean enabled = this.nameStatus == InputStatus.ok && this.phoneStatus == InputStatus.ok;
            // Only the alpha changes; the submit listener checks the statuses again before
            // sending.
            this.binding.submitButton.setAlpha(enabled ? 1f : 0.1f);
        }

        /**
         * Clears focus from all three inputs and hides the keyboard for the dialog's window.
         */
        public final void clearFocusAndHide() {
            this.binding.nameInput.clearFocus();
            this.binding.phoneInput.clearFocus();
            this.binding.messageInput.clearFocus();

            InputMethodManager imm = (InputMethodManager) this.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.binding.getRoot().getWindowToken(), 0);
        }

        /**
         * Inflates the form and fills it: the contact card, a message template containing
         * itemName, the agreement link, the prefilled name, phone and sex, and then the listeners.
         * Prefill happens before the text watchers are added, so it neither reports onInquiryShown
         * nor validates beyond the explicit runs below.
         */
        public final void setupContent() {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            this.binding = InquiryDialogBinding.inflate(inflater);
            this.setContentView(this.binding.getRoot());

            binding.messageTitleText.setText(new SpannedTextFormatter("\u7559\u8a00\u63d0\u554f  ")
                .addChild(new SpannedTextFormatter("\u53ef\u8f38\u5165\u60a8\u60f3\u88dc\u5145\u8aee\u8a62\u7684\u5167\u5bb9\uff08\u965050\u5b57\uff09")
                    .setTextColor("#999999"))
                .toSpanned());
            binding.nameErrorText.setVisibility(View.GONE);
            binding.phoneErrorText.setVisibility(View.GONE);
            binding.messageInput.setText(String.format("\u300c%s\u300d\u6211\u5c0d\u9019\u500b\u7269\u4ef6\u6709\u8208\u8da3\uff0c\u8acb\u64a5\u7a7a\u56de\u96fb\u8aaa\u660e\uff01", this.itemName));
            binding.contactIdentText.setText(String.format("\u5c07\u7531\u8a72\u4f4d%s\u70ba\u60a8\u63d0\u4f9b\u670d\u52d9", ItemDetailView.this.contact.getIdent()));

            ImageLoader.getInstance().displayImage(ItemDetailView.this.contact.getImage(), binding.contactImage);
            binding.contactNameText.setText(ItemDetailView.this.contact.getName());

            Boolean licenseVerify = ItemDetailView.this.contact.getLicenseVerify();
            // Badges show only for Boolean.TRUE; null hides them just as false does.
            binding.licenseVerifyBadge.setVisibility(licenseVerify != null && licenseVerify ? View.VISIBLE : View.GONE);

            Boolean highResponse = ItemDetailView.this.contact.getHighResponse();
            binding.highResponseBadge.setVisibility(highResponse != null && highResponse ? View.VISIBLE : View.GONE);

            Boolean hasCommunity = !StringUtils.isEmpty(ItemDetailView.this.contact.getCommunity());
            binding.communityText.setVisibility(hasCommunity ? View.VISIBLE : View.GONE);
            if (hasCommunity) {
                binding.communityText.setText(new SpannedTextFormatter("\u719f\u6089\u793e\u5340\uff1a\n")
                    .addChild(new SpannedTextFormatter(ItemDetailView.this.contact.getCommunity()))
                    .toSpanned());
            }

            String companyName = ItemDetailView.this.contact.getCompanyName();
            companyName = StringUtils.isNotEmpty(companyName) ? companyName : "";
            String franchiseType = ItemDetailView.this.contact.getFranchiseType();
            franchiseType = StringUtils.isNotEmpty(franchiseType) ? franchiseType : "";
            String branchName = ItemDetailView.this.contact.getBranchName();
            branchName = StringUtils.isNotEmpty(branchName) ? branchName : "";
            // Joins the company name, a dash, the franchise type and the branch name, with missing
            // parts as empty strings. Example: A, empty and B give A-B; when all are empty only
            // "-" remains, which hides the line.
            String companyText = String.format("%s%s%s%s", companyName, "-", franchiseType, branchName);
            if ("-".equals(companyText)) {
                binding.companyText.setVisibility(View.GONE);
            } else {
                binding.companyText.setVisibility(View.VISIBLE);
                binding.companyText.setText(companyText);
            }

            String franchiseName = ItemDetailView.this.contact.getFranchiseName();
            if (StringUtils.isEmpty(franchiseName)) {
                binding.franchiseNameText.setVisibility(View.GONE);
            } else {
                binding.franchiseNameText.setVisibility(View.VISIBLE);
                binding.franchiseNameText.setText(franchiseName);
            }

            binding.agreementText.setText(new SpannedTextFormatter("\u9001\u51fa\u63d0\u554f\u4ee3\u8868\u540c\u610f")
                .addChild(new SpannedTextFormatter("\u7bc4\u4f8b\u623f\u8a0a\u76f8\u95dc\u689d\u6b3e").setTextColor("#2A75E8")
                    .setClickListener(new Runnable() {
                        @Override
                        public void run() {
                            ItemDetailView.this.callback.onSiteAgreementClick();
                        }
                    }, binding.agreementText)
                )
                .addChild(new SpannedTextFormatter("\uff0c\u4e26\u5141\u8a31\u8ce3\u5bb6\u8207\u60a8\u806f\u7e6b"))
                .toSpanned());

            final Runnable updateWordsCount = new Runnable() {
                @Override
                public void run() {
                    String v = binding.messageInput.getText().toString();
                    // Shows the message length over 50, for example 12/50; the count is only
                    // displayed.
                    binding.wordCountText.setText(String.format("%s/50", v.length()));
                }
            };

            final Runnable onNameTextChanged = new Runnable() {
                @Override
                public void run() {
                    validateInput(binding.nameInput);
                }
            };

            final Runnable onPhoneTextChanged = new Runnable() {
                @Override
                public void run() {
                    validateInput(binding.phoneInput);
                }
            };

            // Runs on every edit of name or phone but reports onInquiryShown only the first time.
            final Runnable reportShownOnce = new Runnable() {
                @Override
                public void run() {
                    if (InquiryDialog.this.shownReported) {
                        return;
                    }
                    InquiryDialog.this.shownReported = true;
                    ItemDetailView.this.callback.onInquiryShown();
                }
            };

            // Fills the counter for the prefilled message before any edit.
            updateWordsCount.run();

            // 以會員資料或先前填寫的資料作為預設值
            Map<String, Object> formerDraft = ItemDetailView.this.callback.getInquiryDraft();
            Member member = ItemDetailView.this.callback.getCurrentMember();
            boolean isMember = member != null;
            boolean hasFormerDraft = formerDraft != null;
            boolean isMale = true;
            String name = null;
            String phone = null;
            // A member's data wins over a saved draft. For a member, sex 0 means male. For a draft
            // only "1" means female, so a missing sex stays male.
            if (isMember) {
                isMale = member.getSex().shortValue() == 0;
                name = member.getFullname();
                phone = member.getTel2();
            } else if (hasFormerDraft) {
                name = formerDraft.containsKey("name") ?
                    (String) formerDraft.get("name") : null;
                String sex = formerDraft.containsKey("sex") ?
                    (String) formerDraft.get("sex") : null;
                if (formerDraft.containsKey("tel")) {
                    phone = (String) formerDraft.get("tel");
                }

                isMale = !"1".equals(sex);
            }

            if (isMale) {
                binding.maleRadio.setChecked(true);
            } else {
                binding.femaleRadio.setChecked(true);
            }

            // Validation runs only for prefilled values, so an empty field stays at ini and shows
            // no error until it is edited.
            if (StringUtils.isNotEmpty(name)) {
                binding.nameInput.setText(name);
                onNameTextChanged.run();
            } else {
                binding.nameInput.setText("");
            }

            if (StringUtils.isNotEmpty(phone)) {
                binding.phoneInput.setText(phone);
                onPhoneTextChanged.run();
            } else {
                binding.phoneInput.setText("");
            }

            // 點擊空白處收起鍵盤
            final View.OnClickListener clearFocusListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFocusAndHide();
                }
            };
            // Taps on the root or on its first child clear focus and close the keyboard.
            binding.getRoot().setOnClickListener(clearFocusListener);
            binding.getRoot().getChildAt(0).setOnClickListener(clearFocusListener);

            // 關閉動作
            binding.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InquiryDialog.this.dismiss();
                }
            });

            binding.nameInput.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onNameTextChanged.run();
                    reportShownOnce.run();
                }
            });

            binding.phoneInput.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onPhoneTextChanged.run();
                    reportShownOnce.run();
                }
            });

            binding.messageInput.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateWordsCount.run();
                }
            });

            binding.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(nameStatus == InputStatus.ok && phoneStatus == InputStatus.ok)) {
                        return;
                    }

                    String inputName = binding.nameInput.getText().toString();
                    final String inputPhone = binding.phoneInput.getText().toString();
                    String message = binding.messageInput.getText().toString();
                    String salutation = binding.maleRadio.isChecked() ? "0" : "1";

                    // Only non-members also send name, salutation and phone through
                    // submitContactInfo.
                    if (!isMember) {
                        ItemDetailView.this.submitContactInfo(inputName, salutation, inputPhone);
                    }

                    // Request body: the item's ehid as a string, the name, the salutation code (0
                    // for the male radio, 1 otherwise), the phone and the message.
                    Map<String, Object> params = new HashMap<>();
                    params.put("ehid", String.valueOf(ItemDetailView.this.item.geteHid()));
                    params.put("name", inputName);
                    params.put("salutation", salutation);
                    params.put("tel", inputPhone);
                    params.put("message", message);

                    ItemDetailView.this.callback.showLoading();

                    new RequestTask(new RequestTask.RequestCallback() {
                        @Override
                        public Context getContext() {
                            return ItemDetailView.this.getContext();
                        }

                        @Override
                        public void onRequestFailed(ApiResult apiResult) {
                            ItemDetailView.this.callback.hideLoading();
                            ItemDetailView.this.callback.onInquiryFailed();
                        }

                        @Override
                        public void onRequestSuccess(ApiResult apiResult) {
                            ItemDetailView.this.callback.hideLoading();

                            // Each check below goes to onRequestFailed: no result, a status that
                            // is not true, no JSON, JSON that is not an object, or a result field
                            // that is missing or not true.
                            if (apiResult == null) {
                                this.onRequestFailed(apiResult);
                                return;
                            }

                            Boolean status = apiResult.getStatus();
                            if (status == null || !status) {
                                this.onRequestFailed(apiResult);
                                return;
                            }

                            String jsonData = apiResult.getJsonData();
                            if (jsonData == null) {
                                this.onRequestFailed(apiResult);
                                return;
                            }

                            JsonElement element = JsonParser.parseString(jsonData);
                            if (element == null || !element.isJsonObject()) {
                                this.onRequestFailed(apiResult);
                                return;
                            }

                            JsonObject objData = element.getAsJsonObject();
                            if (objData == null || !objData.has("result")) {
                                this.onRequestFailed(apiResult);
                                return;
                            }

                            Boolean success = objData.get("result").getAsBoolean();
                            if (success == null || !success) {
                                this.onRequestFailed(apiResult);
                                return;
                            }

                            // On success the form closes and a separate success dialog opens,
                            // which its button closes.
                            InquiryDialog.this.dismiss();
                            final Dialog dialog = new Dialog(this.getContext());
                            View successView = LayoutInflater
                                .from(this.getContext())
                                .inflate(2131558616, null);

                            successView.findViewById(2131362095)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                            dialog.getWindow().setBackgroundDrawableResource(2131231599);
                            dialog.setContentView(successView);
                            dialog.show();

                            // Reports onInquiryShown here as well when the user never edited name
                            // or phone, so a successful inquiry is always reported as shown.
                            if (!InquiryDialog.this.shownReported) {
                                ItemDetailView.this.callback.onInquiryShown();
                            }
                            // flowNo must be present in the response; the typed phone is passed
                            // along with it.
                            ItemDetailView.this.callback.onInquirySuccess(
                                    objData.get("flowNo").getAsString(), inputPhone);
                        }
                    }, "item.advance.question", params).start();
                }
            });
        }

        /**
         * Empty before and after callbacks, so the watchers above implement only onTextChanged.
         */
        public abstract class TextWatcherAdapter implements TextWatcher {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        }
    }

    /**
     * Field states for the inquiry form. ini and ok carry no message, while empty and formateErr
     * carry the text that applyStatus shows.
     */
    public enum InputStatus {
        ini(null),
        empty("\u8acb\u586b\u5beb\u6b04\u4f4d"),
        formateErr("\u683c\u5f0f\u932f\u8aa4"),
        ok(null);

        String errMsgPattern;

        InputStatus(String errMsgPattern) {
            this.errMsgPattern = errMsgPattern;
        }
    }
}
