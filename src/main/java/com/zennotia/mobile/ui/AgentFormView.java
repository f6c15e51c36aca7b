/*
 * Builds a scrollable form for a profile's contact details, with a save bar fixed at the bottom,
 * and turns the user's input into a map for a listener. The constructor runs initView, which sets
 * the context and paddings. setDat then wraps the supplied map in a FormDataHolder, copies its
 * values into fields and calls setupContent, which builds every section. As each row is built, it
 * stores its widget in a field, and the save button's handler reads the widget state back from
 * those fields, validates it and passes a TreeMap to FormListener.onSubmit. setDat must run before
 * setLineCodelink, and setHan should run before the user can tap the picker or help links, because
 * those handlers call the listener without a null check.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.andreabaccega.widget.FormEditText;
import com.zennotia.mobile.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;
import com.andreabaccega.formedittextvalidator.AndValidator;
import com.andreabaccega.formedittextvalidator.RegexpValidator;
import com.andreabaccega.formedittextvalidator.EmptyValidator;

import java.util.Map;
import java.util.TreeMap;

/**
 * A RelativeLayout whose direct children are the scroll view and the save bar, both added by
 * setupContent. All form rows live inside the scroll view.
 */
public class AgentFormView extends RelativeLayout {

    public static final Logger LOG = LoggerFactory.getLogger(AgentFormView.class);

    /**
     * These hold 8dp and 16dp converted to pixels. initView sets them from the constructor, so
     * they are ready before setupContent builds rows. smallPadding separates labels from fields,
     * and largePadding insets the containers and the save bar.
     */
    public int smallPadding;
    public int largePadding;

    /**
     * The built views call these as follows. onSubmit comes from the save button with the
     * collected map. onLinkPickClick comes from the file picker. onHelpClick comes from the blue
     * upload help text. onInfoClick comes from the help label beside the protected-phone switch.
     */
    public interface FormListener {
        void onSubmit(View view, Map<String,Object> result);
        void onHelpClick(View view);
        void onLinkPickClick(View view);
        void onInfoClick(View view);
    }

    /**
     * Set through setHan. Only the submit and info handlers check it for null. The file picker and
     * upload help handlers call it directly, so it must be set before the user can tap either of
     * them.
     */
    public FormListener listener;

    public Context context;

    /**
     * Built by setDat from the supplied map and null until then. setupFrm asks it whether the
     * profile is an agent to choose which rows to build.
     */
    public FormDataHolder profileData;

    /**
     * Together with the fields below, this holds an initial value copied from profileData in
     * setDat and read while the rows are built. The Integer fields can be null, and the row
     * builders check for null before unboxing, except setupFrm, which unboxes agentType directly.
     */
    public Integer    agentType;
    public String     agentName;
    public String     companyName;
    /**
     * Expected in the form digits, a dash and the number, optionally followed by a #-suffix.
     * setupTel1 splits it into the spinner's area-code id and the field text.
     */
    public String     tel1Number;     /* tel1 */
    /**
     * A value of 1 means hidden. setupHph folds this and tel1Hidden into one display-mode choice.
     */
    public Integer    tel2Hidden;     /* tel2_hide */
    /**
     * The TextWatcher on lineCodeEdit keeps this field in step with the edit text, and submit
     * sends this field as line_url rather than reading the edit text.
     */
    public String     lineCodeLink;
    public String     mobileNumber;   /* tel2 */
    public Integer    tel1Hidden;     /* tel1_hide */
    public Integer    serviceFeeId;   /* service_fee */
    /**
     * A value of 1 starts the protected-phone switch on. Any other value, or null, starts it off.
     * dndFlag drives the do-not-disturb switch in the same way.
     */
    public Integer    protectedPhone; /* is_prtdphone */
    public Integer    dndFlag;        /* owner_agent_declare */

    /**
     * Generated in setupContent before any rule uses it. The scroll view's ABOVE rule and the save
     * container's id must share this value so that the scroll area ends at the top of the save
     * bar.
     */
    public int saveButtonId;

    /**
     * Reserves two consecutive ids from the static counter for this instance, then runs initView.
     */
    public AgentFormView(Context context) {
        super(context);
        generalMargin = 5;

        // Example: the first instance takes instanceId 1 and nextId 2 and leaves the counter at 3.
        // The next instance takes 3 and 4.
        final int currentId = instanceCounter;
        instanceId = currentId;
        instanceCounter = instanceId + 2;
        nextId = currentId + 1;

        // initView must run here so that context and the paddings exist before setDat builds any
        // rows.
        initView(context);
    }

    /**
     * Call this once after construction. It builds the holder, copies the values, and then builds
     * the whole view tree. Every widget field, lineCodeEdit included, stays null until it returns.
     */
    public void setDat(Map<String,Object> item) {
        profileData = new FormDataHolder(context, item);
        
        agentType       = profileData.getIdent();

        agentName       = profileData.getContactName();

        companyName     = profileData.getCompanyText();

        tel1Number      = profileData.getTel1();
        tel2Hidden      = profileData.getTel2Hide();
        mobileNumber    = profileData.getTel2();
        tel1Hidden      = profileData.getTel1Hide();

        serviceFeeId    = profileData.getServiceFee();

        protectedPhone  = profileData.getIsPrtdphone();
        dndFlag         = profileData.getOwnerAgentDeclare();
        
        lineCodeLink    = profileData.getLineUrl();

        // setupContent reads the fields assigned just above, so those copies must come first.
        setupContent(this);
    }

    public void setHan(FormListener l) {
        listener = l;
    }

    /**
     * Map the provided link datum to the corresponding view element.
     *
     * @param lineUrl - the datum
     */
    public void setLineCodelink(String lineUrl) {
        // Precondition: lineCodeEdit exists only after setDat. setText fires the TextWatcher added
        // in setupLineCodeLinkViewBlock, which replaces lineCodeLink with the trimmed text, so
        // setLineCodelink(" abc ") ends up storing "abc". On the first call, from
        // setupLineCodeLinkViewBlock, the watcher is not yet attached, so the value stays as
        // given.
        lineCodeLink = lineUrl;
        lineCodeEdit.setText(lineCodeLink);
    }

    /**
     * Every row builder calls this first except the two name rows, setupAgc and setupCtt. So
     * dividers sit between rows and none sits above the first row.
     */
    public final void addDivider(ViewGroup container) {
        final View view = ViewFactory.createDividerView(context);
        container.addView(view);
    }

    /**
     * Kept so the save handler can read the widget state. The tel1 prefix and phone-display
     * spinners and the protected-phone switch are built for every profile. serviceFeeSpinner and
     * dndSwitch are built only in some cases and stay null otherwise, which is why the handler
     * checks those two.
     */
    public Spinner tel1PrefixSpinner, serviceFeeSpinner, phoneDisplaySpinner;
    public SwitchCompat protectedPhoneSwitch, dndSwitch;
    public final int generalMargin;

    /**
     * Returns the position of the entry whose getId equals id. Interning both sides makes equal
     * strings the same reference, so == here acts as equals. When nothing matches, or the table is
     * empty, it returns 0, which selects the first option. Example: with ids "0","1","2","3", id
     * "2" gives 2 and id "9" gives 0. id must not be null.
     */
    public <T extends CodeTables.CodeItem> int indexOfId (T[] codeTable, String id) {
        final String dictId = id.intern();
        int index;
        for (index = 0; index < codeTable.length; ++index) {
            String codeId = codeTable[index].getId();
            if (codeId.intern() == dictId) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Builds a padding-free row holding one label with a small right margin. createDescRow has the
     * same shape but smaller grey text.
     */
    public LinearLayout createLabelRow(final String labelText) {
        final LinearLayout row = createRowLayout();
        row.setPadding(0, 0, 0, 0);

        final LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        labelParams.setMargins(0, 0, smallPadding, 0);
        final TextView item = ViewFactory.createTextView(context);
        item.setLayoutParams(labelParams);
        item.setText(labelText);
        ViewFactory.applyDebugTint(item, 1);
        row.addView(item);

        return row;
    }

    public LinearLayout createDescRow(final String descText) {
        final LinearLayout row = createRowLayout();
        row.setPadding(0, 0, 0, 0);

        final LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        labelParams.setMargins(0, 0, smallPadding, 0);
        final TextView item = ViewFactory.createTextView(context);
        item.setLayoutParams(labelParams);
        // Description rows differ from label rows only in this 13sp size and the grey color.
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        item.setText(descText);
        item.setTextColor(Color.parseColor("#606166"));
        ViewFactory.applyDebugTint(item, 1);
        row.addView(item);

        return row;
    }

    public LinearLayout createRowLayout() {
        // This is the shared row base: ViewFactory's row plus animated layout changes and
        // vertically centered children.
        final LinearLayout wrapper = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(wrapper, 0);
        ViewFactory.enableLayoutTransition(wrapper);
        wrapper.setGravity(Gravity.CENTER_VERTICAL);
        return wrapper;
    }

    /**
     * Adds getLeft/getTop at each step up the parent chain, stopping at this view, which gives the
     * view's offset inside this form. view must be a descendant of this view, since the walk ends
     * only on reaching it. Scroll offsets are not subtracted, so for rows inside the scroll view y
     * is a content position, which is what smoothScrollTo takes.
     */
    public final void accumulateOffset (View view, Point point) {
        if (view == this) {
            return;
        }

        point.x += view.getLeft();
        point.y += view.getTop();

        accumulateOffset((View)view.getParent(), point);
    }

    /**
     * The context must be an Activity, because the touch listener casts it to one to find the
     * focused view.
     */
    public void initView(Context ctx) {
        context = ctx;

        smallPadding = ViewFactory.dpToPx(ctx, 8);
        largePadding = ViewFactory.dpToPx(ctx, 16);

        ViewFactory.enableLayoutTransition(this);
        // Only ACTION_DOWN acts. The listener returns false, so the touch is not consumed, and it
        // sees only touches that reach this layout without being handled by a child.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // hide the soft keyboard when a touch starts outside of it
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final Activity activity = (Activity)context;
                    final View selfView = activity.getCurrentFocus();
                    if (selfView != null && selfView instanceof EditText) {
                        final InputMethodManager imm =
                                (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(selfView.getWindowToken(), 0);
                    }
                }

                return false;
            }
        });
    }

    /**
     * Pad string with enough room to make all labels have the same width.
     *
     * @param labelStr - source string
     * @return padded string
     */
    public final String padLabel (String labelStr) {
        // Uses the full-width space U+3000. Labels shorter than five characters are padded at the
        // end up to five, and every label gets one more space in front. Example: "公司" (2
        // characters) gains 3 trailing spaces and 1 leading space, so it becomes 6 characters.
        // "是否設為保護電話" (8 characters) gains only the leading space and becomes 9.
        final int len = labelStr.length(), padCount = 5;
        if (len >= padCount) {
            labelStr = "\u3000" + labelStr;
        } else {
            for (int i = 0; i < padCount - len; ++i) {
                labelStr += "\u3000";
            }
            labelStr = "\u3000" + labelStr;
        }
        return labelStr;
    }

    /**
     * Scroll down the window to display the error and then display a toast message.
     *
     * @param targetView - semantic error location
     * @param messageStr - message string
     */
    public void showErrorAt (View targetView, final String messageStr) {
        Point point = new Point();
        // point starts at (0,0) and collects targetView's offset within this form.
        accumulateOffset(targetView, point);

        Rect rect = new Rect();
        getDrawingRect(rect);
        // The drawing rect's bottom is scrollY plus height, so bottom here equals this layout's
        // own vertical scroll, not the scroll view's. The scroll view moves only when the target's
        // y is below that value. The toast is shown in every case.
        final int bottom = rect.bottom - getHeight();
        if (point.y < bottom) {
            scrollView.smoothScrollTo(0, point.y);
        }

        Toast.makeText(context, messageStr, Toast.LENGTH_LONG).show();
    }

    /**
     * Created by setupContent. It holds the single content column, and showErrorAt scrolls it.
     */
    public ScrollView scrollView;

    /**
     * Static, so all instances draw from it. Each constructor advances it by 2.
     */
    public static int instanceCounter = 1;
    public final int instanceId, nextId;
    public EditText lineCodeEdit;
    /**
     * The most recent protected-phone confirmation. It is kept so that another switch change while
     * this dialog is showing opens no second dialog.
     */
    public AlertDialog confirmDialog;

    /**
     * setupTel1 and setupTel2 set tel1Field and tel2Field on every build. nameField comes from
     * setupAgc or setupCtt, whichever setupFrm chose.
     */
    public FormEditText tel1Field, tel2Field, nameField;

    public void addSectionTitle (ViewGroup parent, final String title) {
        // Same header with no trailing view.
        addSectionHeader(parent,title,null);
    }

    public void addSectionHeader (ViewGroup parent, final String title, View child) {
        // A horizontal frame with a bold title and an optional trailing child. The frame joins
        // parent before it is filled.
        final LinearLayout frame = new LinearLayout(context);
        frame.setGravity(Gravity.CENTER_VERTICAL);
        frame.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        parent.addView(frame);

        LinearLayout.LayoutParams lp = ViewFactory.createWrapContentParams();
        lp.topMargin = lp.bottomMargin = ViewFactory.dpToPx(context, 4);
        final TextView text = ViewFactory.createDarkLabel(context);
        text.setLayoutParams(lp);
        text.setGravity(Gravity.LEFT);
        text.setText(title);
        text.setTypeface(null, Typeface.BOLD);
        frame.addView(text);

        if (child != null) {
            // Any layout params the child had are replaced with wrap-content so that it sits
            // beside the title.
            child.setLayoutParams(ViewFactory.createWrapContentParams());
            frame.addView(child);
        }
    }

    /**
     * Builds the link section: a header with an inflated trailing view, a description, a bordered
     * box with the inflated link field and file picker, a clickable help line, and a divider.
     */
    private void setupLineCodeLinkViewBlock(final ViewGroup superParent) {
        // parent for line code link section
        final LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        parent.setOrientation(LinearLayout.VERTICAL);
        addSectionHeader(parent,"Line連結",LayoutInflater.from(context).inflate(R.layout.layout_mainpage_notification_frag,null));
        superParent.addView(parent);

        // description row
        parent.addView(createDescRow("範例平台會將您的圖片直接轉譯為網址"));

        // line code link container
        final LinearLayout linkContainer = new LinearLayout(context);
        linkContainer.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        linkContainer.setOrientation(LinearLayout.VERTICAL);
        AndroidUtils.setViewBackground(linkContainer, getResources().getDrawable(R.drawable.background_field_border));
        parent.addView(linkContainer);

        // inflate XML layout
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with linkContainer as the root attaches the content to it. That is why
        // findViewById on linkContainer finds linkHref and filePicker.
        inflater.inflate(R.layout.layout_mainpage_line_code_content, linkContainer);

        // initialize line QR code field
        lineCodeEdit = linkContainer.findViewById(R.id.linkHref);
        // Fills the field before the watcher is attached, so this first setText leaves
        // lineCodeLink untouched.
        setLineCodelink(lineCodeLink);
        lineCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims on every change, so the value stored for submit never has surrounding
                // whitespace.
                lineCodeLink = s.toString().trim();
            }
        });

        // file picker handler
        final View filePicker = linkContainer.findViewById(R.id.filePicker);
        filePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so setHan must have run before this tap.
                listener.onLinkPickClick(v);
            }
        });

        // clickable help text
        final LinearLayout.LayoutParams helpParams = ViewFactory.createMatchWidthWrapHeightParams();
        final int paddingV = ViewFactory.dpToPx(context, 8);
        final TextView helpText = new TextView(context);
        helpText.setPadding(0, paddingV, 0, paddingV);
        helpText.setLayoutParams(helpParams);
        helpText.setText(R.string.uploading_notify_string);
        helpText.setTextColor(Color.BLUE);
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHelpClick(v);
            }
        });
        parent.addView(helpText);

        final View divider = inflater.inflate(R.layout.draw_mainpage_delimeter,null);
        // The divider reuses helpParams, which are match-width and wrap-height.
        divider.setLayoutParams(helpParams);
        parent.addView(divider);
    }

    /**
     * Builds the agent name row. Unlike setupCtt, it adds no validator, hint or single-line
     * setting. The text is capped at 20 characters by the LengthFilter, alongside ViewFactory's
     * own filter.
     */
    public void setupAgc (ViewGroup parent) {
        final LinearLayout frame = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(frame, 0);
        parent.addView(frame);

        // label (w/ padding)
        frame.setGravity(Gravity.CENTER_VERTICAL);
        final LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        labelParams.setMargins(0, 0, smallPadding, 0);
        final TextView label = ViewFactory.createTextView(context);
        label.setLayoutParams(labelParams);
        label.setText(padLabel("專業代理人"));
        ViewFactory.applyDebugTint(label, 1);
        frame.addView(label);

        // field
        final LinearLayout.LayoutParams viewParams = ViewFactory.createMatchWidthWrapHeightParams();
        final FormEditText field = ViewFactory.createBorderlessEditText(context);
        field.setLayoutParams(viewParams);
        field.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(20),
                ViewFactory.createInputFilter()
        });
        if (agentName != null) {
            field.setText(agentName);
        }
        ViewFactory.applyDebugTint(field, 2);
        frame.addView(field);
        // Assigned here so the save handler validates this field and submits it as "name".
        nameField = field;
    }

    /**
     * Builds the company row. The name is shown in a plain TextView nested as frame, then a
     * vertical inner layout, then a cell, so it is display-only and never put into the submit map.
     */
    public void setupComp (ViewGroup parent) {
        addDivider(parent);

        LinearLayout frame = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(frame, 0);
        parent.addView(frame);

        LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        final View label = createLabelRow(padLabel("公司"));
        label.setLayoutParams(labelParams);
        frame.addView(label);

        LinearLayout.LayoutParams viewParams = ViewFactory.createMatchWidthWrapHeightParams();
        LinearLayout inner = ViewFactory.createRowLayout(context);
        inner.setPadding(0, 0, 0, 0);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setLayoutParams(viewParams);
        frame.addView(inner);

        LinearLayout.LayoutParams innerParams = ViewFactory.createMatchWidthWrapHeightParams();
        LinearLayout cell = createRowLayout();
        cell.setPadding(0, 0, 0, 0);
        cell.setLayoutParams(innerParams);
        inner.addView(cell);

        // label
        labelParams = ViewFactory.createMatchWidthWrapHeightParams();
        final TextView field = ViewFactory.createTextView(context);
        field.setLayoutParams(labelParams);
        if (companyName != null) {
            field.setText(companyName);
        }
        ViewFactory.applyDebugTint(field, 2);
        cell.addView(field);
    }

    public void setupContent(ViewGroup parent) {
        // Order of steps: the scroll view, then the content column with its two containers, then
        // the form and link sections inside it, then the save bar.
        LOG.debug("setup content");

        // scrolling area above the save button
        scrollView = new ScrollView(context);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The id must exist before the ABOVE rule below and before setupSav assigns it to the save
        // container.
        saveButtonId = AndroidUtils.generateUniqueViewId();
        lp.addRule(RelativeLayout.ABOVE, saveButtonId);
        scrollView.setLayoutParams(lp);
        parent.addView(scrollView);

        // outer parent
        final LinearLayout contentBlock = new LinearLayout(context);
        contentBlock.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        contentBlock.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentBlock);

        // top-level container
        final LinearLayout priContainer = new LinearLayout(context);
        priContainer.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        priContainer.setOrientation(LinearLayout.VERTICAL);
        // The primary container is padded on all sides. The secondary one below is padded only
        // horizontally, so the link section lines up with the form without extra vertical gap.
        priContainer.setPadding(largePadding, largePadding, largePadding, largePadding);
        contentBlock.addView(priContainer);

        // top-level container
        final LinearLayout secContainer = new LinearLayout(context);
        secContainer.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        secContainer.setOrientation(LinearLayout.VERTICAL);
        secContainer.setPadding(largePadding, 0, largePadding, 0);
        contentBlock.addView(secContainer);

        setupFrm(priContainer);
        setupLineCodeLinkViewBlock(secContainer);

        // The save bar is added to parent rather than the scroll view, so ALIGN_PARENT_BOTTOM
        // keeps it fixed under the scrolling area.
        setupSav(parent);
    }

    /**
     * Builds the contact-name row used for non-agent profiles. Its label is not passed through
     * padLabel.
     */
    public void setupCtt (ViewGroup parent) {
        final LinearLayout frame = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(frame, 0);
        parent.addView(frame);

        // label
        LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        final View label = createLabelRow("聯絡人");
        label.setLayoutParams(labelParams);
        frame.addView(label);

        final LinearLayout cell = createRowLayout();
        cell.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        frame.addView(cell);

        // field
        final LinearLayout.LayoutParams viewParams = ViewFactory.createMatchWidthWrapHeightParams();
        final FormEditText field = ViewFactory.createBorderlessEditText(context);
        field.setLayoutParams(viewParams);
        field.setSingleLine(true);
        field.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(20),
                ViewFactory.createInputFilter()
        });
        field.setHint("聯絡人名稱");
        if (agentName != null) {
            field.setText(agentName);
        }
        // The EmptyValidator makes an empty name fail at submit, and the save handler then focuses
        // this field.
        field.addValidator(new EmptyValidator(null));
        ViewFactory.applyDebugTint(field, 2);
        cell.addView(field);
        nameField = field;
    }

    /**
     * Built only when agentType is 1. The switch listener only logs. The state is read at submit
     * as owner_agent_declare.
     */
    public void setupDnd (final ViewGroup parent) {
        addDivider(parent);

        // item row
        final LinearLayout row = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(row, 0);
        parent.addView(row);

        final LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        final View label = createLabelRow(padLabel("屋主聲明，仲介勿擾"));
        label.setLayoutParams(labelParams);
        row.addView(label);

        final LinearLayout.LayoutParams innerParams = ViewFactory.createMatchWidthWrapHeightParams();
        final LinearLayout inner = createRowLayout();
        inner.setLayoutParams(innerParams);
        row.addView(inner);

        // hidden help label (weighted)
        final LinearLayout.LayoutParams emptyParams = ViewFactory.createWeightWidthParams();
        // INVISIBLE keeps the label's space. With weight 1 it fills the free width, which pushes
        // the no/switch/yes group to the right edge.
        emptyParams.weight = 1;
        final TextView empty = ViewFactory.createTextView(context);
        empty.setLayoutParams(emptyParams);
        empty.setText("說明");
        empty.setTextColor(Color.parseColor("#1271d4"));
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the label is hidden and has no action
            }
        });
        empty.setVisibility(View.INVISIBLE);
        inner.addView(empty);

        // label (no)
        final LinearLayout.LayoutParams labelParams2 = ViewFactory.createWrapContentParams();
        final TextView label2 = ViewFactory.createTextView(context);
        label2.setLayoutParams(labelParams2);
        label2.setText("否");
        inner.addView(label2);

        // toggle switch
        final boolean isChecked = (dndFlag != null) && dndFlag == 1;
        final SwitchCompat toggle = new SwitchCompat(context);
        toggle.setChecked(isChecked);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                              @Override
                                              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                  LOG.debug(String.format("don't disturb: %s", String.valueOf(isChecked)));
                                              }
                                          }
        );
        inner.addView(toggle);
        dndSwitch = toggle;

        // label (yes)
        final LinearLayout.LayoutParams labelParams3 = ViewFactory.createWrapContentParams();
        labelParams3.rightMargin = smallPadding;
        final TextView label3 = ViewFactory.createTextView(context);
        label3.setLayoutParams(labelParams3);
        label3.setText("是");
        inner.addView(label3);
    }

    /**
     * Form View (主 form 區塊在這)
     *
     * @param parent - upper view
     */
    public void setupFrm (ViewGroup parent) {
        // parent for contact information section
        final LinearLayout cttContainer = new LinearLayout(context);
        cttContainer.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        cttContainer.setOrientation(LinearLayout.VERTICAL);
        addSectionTitle(cttContainer,"聯絡方式");
        parent.addView(cttContainer);

        // form fields container
        final LinearLayout fieldsContainer = new LinearLayout(context);
        fieldsContainer.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        fieldsContainer.setOrientation(LinearLayout.VERTICAL);
        AndroidUtils.setViewBackground(fieldsContainer, getResources().getDrawable(R.drawable.background_field_border));
        cttContainer.addView(fieldsContainer);

        // The order of these calls is the on-screen row order. It is the name row (plus company
        // for agents), mobile, landline, display mode and protected phone, then do-not-disturb for
        // agentType 1 and service fee for agents.
        if (profileData.isAgentType()) {
            setupAgc(fieldsContainer);
            setupComp(fieldsContainer);
        }
        else {
            setupCtt(fieldsContainer);
        }
        setupTel2(fieldsContainer);
        setupTel1(fieldsContainer);
        setupHph(fieldsContainer);
        setupPph(fieldsContainer);
        // agentType is unboxed here without a null check, so it must be non-null when setupFrm
        // runs.
        if (agentType.intValue() == 1) {
            setupDnd(fieldsContainer);
        }
        if (profileData.isAgentType()) {
            setupSvcfee(fieldsContainer);
        }
    }

    /**
     * Builds the phone-display row: one spinner that encodes both hide flags as a single code id.
     */
    public void setupHph (ViewGroup parent) {
        addDivider(parent);

        // item row
        final LinearLayout row = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(row, 0);
        parent.addView(row);

        final LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        final View label = createLabelRow(padLabel("電話顯示方式"));
        label.setLayoutParams(labelParams);
        row.addView(label);

        final LinearLayout.LayoutParams innerParams = ViewFactory.createMatchWidthWrapHeightParams();
        final LinearLayout inner = createRowLayout();
        inner.setLayoutParams(innerParams);
        row.addView(inner);

        // spinner
        final LinearLayout.LayoutParams viewParams = ViewFactory.createWrapContentParams();
        final Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(viewParams);
        final CodeTables.HidePhoneItem[] codeTable = CodeTables.getHidePhones().toArray(new CodeTables.HidePhoneItem[0]);
        spinner.setAdapter(ViewFactory.createSpinnerAdapter(context,codeTable));
        ViewFactory.applyDebugTint(spinner, 2);

        // property data adapter
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final CodeTables.HidePhoneItem nameItem = (CodeTables.HidePhoneItem)parent.getItemAtPosition(position);
                LOG.debug(String.format("tel1 & tel2 hide: %s", nameItem.getId()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {}
        });
        // default value
        int index = 0;
        // Worked mapping: if either flag is null the result is 0. Both flags set to 1 give 3, only
        // tel1Hidden=1 gives 1, only tel2Hidden=1 gives 2, and anything else gives 0. Example:
        // tel1Hidden=0 and tel2Hidden=1 select id "2".
        if ((tel1Hidden == null) || (tel2Hidden == null)) {
            index = 0;
        }
        else if ((tel1Hidden == 1) && (tel2Hidden == 1)) {
            index = 3;
        }
        else if (tel1Hidden == 1) {
            index = 1;
        }
        else if (tel2Hidden == 1) {
            index = 2;
        }
        // The computed index is used as a code id and looked up, so the spinner position need not
        // equal it. An id missing from the table falls back to the first entry.
        spinner.setSelection(indexOfId(codeTable, String.valueOf(index)));

        inner.addView(spinner);
        phoneDisplaySpinner = spinner;
    }

    /**
     * Is Protected Phone
     *
     * @param parent - upper DOM view
     */
    public void setupPph (ViewGroup parent) {
        // Builds the protected-phone row: "no" label, switch, "yes" label, then a blue help label.
        addDivider(parent);

        LinearLayout row = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(row, 0);
        parent.addView(row);

        final LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        final View label = createLabelRow(padLabel("是否設為保護電話"));
        label.setLayoutParams(labelParams);
        row.addView(label);

        // inner row
        final LinearLayout.LayoutParams innerParams = ViewFactory.createMatchWidthWrapHeightParams();
        final LinearLayout inner = createRowLayout();
        inner.setLayoutParams(innerParams);
        row.addView(inner);

        // label (no)
        final LinearLayout.LayoutParams labelParams2 = ViewFactory.createWrapContentParams();
        final TextView label2 = ViewFactory.createTextView(context);
        label2.setLayoutParams(labelParams2);
        label2.setText("否");
        inner.addView(label2);

        // Starts checked only when protectedPhone is exactly 1.
        final boolean isChecked = (protectedPhone != null) && protectedPhone == 1;

        // toggle switch
        final SwitchCompat toggle = new SwitchCompat(context);
        toggle.setChecked(isChecked);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                LOG.debug(String.format("is_prtdphone: %s", String.valueOf(isChecked)));
                // Every switch change asks for confirmation, unless a dialog from this switch is
                // already showing.
                if (confirmDialog == null || !confirmDialog.isShowing()) {
                    confirmDialog = new AlertDialog.Builder(context)
                            .setMessage("將套用在所有物件上")
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A toast appears only when the switch was turned on.
                                    // Confirming a switch-off is silent. Closing the dialog any
                                    // other way leaves the new state in place.
                                    if (isChecked) {
                                        Toast.makeText(context, "全部物件電話將設成保護電話", Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Setting the opposite state fires this listener again.
                                    // AlertDialog runs the button handler before dismissing, so
                                    // confirmDialog is still showing and the check above stops a
                                    // second dialog from opening.
                                    protectedPhoneSwitch.setChecked(!isChecked);
                                }
                            })
                            .create();
                    confirmDialog.show();
                }
            }
        });
        inner.addView(toggle);
        protectedPhoneSwitch = toggle;

        // label (yes)
        final LinearLayout.LayoutParams labelParams3 = ViewFactory.createWrapContentParams();
        labelParams3.rightMargin = smallPadding;
        final TextView label3 = ViewFactory.createTextView(context);
        label3.setLayoutParams(labelParams3);
        label3.setText("是");
        inner.addView(label3);

        // help label (weighted)
        labelParams3.weight = 1;
        final TextView label4 = ViewFactory.createTextView(context);
        label4.setLayoutParams(labelParams3);
        final int paddingH = AndroidUtils.dpToPxSize(context,15);
        label4.setPadding(paddingH, 0, paddingH, 0);
        label4.setText("說明");
        label4.setTextColor(Color.parseColor("#1271d4"));
        label4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the link and upload help handlers, this one tolerates a missing listener.
                if (listener == null) {
                    return;
                }
                listener.onInfoClick(v);
            }
        });
        inner.addView(label4);
    }

    /**
     * Service Fee - only shown for agents
     *
     * @param parent - upper DOM view
     */
    public void setupSvcfee (ViewGroup parent) {
        // setupFrm calls this only for agent profiles.
        addDivider(parent);

        // item row
        final LinearLayout row = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(row, 0);
        parent.addView(row);

        final LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        final View label = createLabelRow(padLabel("服務費"));
        label.setLayoutParams(labelParams);
        row.addView(label);

        final LinearLayout.LayoutParams innerParams = ViewFactory.createMatchWidthWrapHeightParams();
        final LinearLayout inner = createRowLayout();
        inner.setLayoutParams(innerParams);
        row.addView(inner);

        // spinner
        final LinearLayout.LayoutParams viewParams = ViewFactory.createWrapContentParams();
        final Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(viewParams);
        CodeTables.ServiceFeeItem[] codeTable = CodeTables.getServiceFees().toArray(new CodeTables.ServiceFeeItem[0]);
        spinner.setAdapter(ViewFactory.createSpinnerAdapter(context,codeTable));
        ViewFactory.applyDebugTint(spinner, 2);

        // property data adapter
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final CodeTables.ServiceFeeItem nameItem = (CodeTables.ServiceFeeItem)parent.getItemAtPosition(position);
                LOG.debug(String.format("service_fee: %s", nameItem.getId()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // A known fee id selects its entry, falling back to the first entry if the id is not in
        // the table. Without a fee id, agentType 2 selects the first entry explicitly. Otherwise
        // the spinner keeps its default position.
        if (serviceFeeId != null) {
            spinner.setSelection(indexOfId(codeTable, String.valueOf(serviceFeeId)));
        }
        else if (agentType != null && agentType == 2) {
            // default value
            spinner.setSelection(0);
        }

        inner.addView(spinner);
        serviceFeeSpinner = spinner;
    }

    /**
     * Set Submit(下一步) Button
     *
     * @param parent - upper view
     */
    public void setupSav (ViewGroup parent) {
        // The save bar gets saveButtonId so the scroll view's ABOVE rule can find it. The button's
        // handler gathers everything into the submit map.
        final LinearLayout container = new LinearLayout(context);
        container.setId(saveButtonId);
        container.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.setLayoutParams(lp);
        container.setPadding(largePadding, largePadding, largePadding, largePadding);
        parent.addView(container);

        final TextView button = new TextView(context);
        button.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        button.setGravity(Gravity.CENTER);
        final int paddingV = AndroidUtils.dpToPxSize(context,10);
        button.setPadding(0, paddingV, 0, paddingV);
        button.setText("保存並下一步");
        button.setTextColor(getResources().getColor(R.color.colorWhite));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        AndroidUtils.setViewBackground(button, getResources().getDrawable(R.drawable.filter_button_color));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("onClick callback");

                // basic information
                CodeTables.TelAreaItem prefixItem = (CodeTables.TelAreaItem) tel1PrefixSpinner.getSelectedItem();
                CodeTables.HidePhoneItem displayItem = (CodeTables.HidePhoneItem)phoneDisplaySpinner.getSelectedItem();

                // Interned so the != and == checks against "-1".intern() below compare by
                // reference correctly.
                String dictId = prefixItem.getId().intern();  // interned so it can be compared by reference

                // value to be submitted
                Integer isPrtdPhone   = protectedPhoneSwitch.isChecked() ? 1 : 0;
                Integer tel1Hidden, tel2Hidden;
                final int displayId   = Integer.parseInt(displayItem.getId());

                // This reverses setupHph's mapping. Display id 3 sets both flags, 1 sets only
                // tel1_hide and 2 sets only tel2_hide. Any other id leaves both at 0. Example: id
                // 1 gives tel1_hide=1 and tel2_hide=0.
                tel1Hidden = tel2Hidden = 0;
                if (displayId == 3) {
                    tel1Hidden = tel2Hidden = 1;
                }
                else if (displayId == 1) {
                    tel1Hidden = 1;
                }
                else if (displayId == 2) {
                    tel2Hidden = 1;
                }

                // text fields validation
                boolean isValid = true;
                // Fields are checked in this order: name, mobile, then landline. The first failure
                // focuses its field and stops. The landline is checked only when an area code
                // other than "-1" is chosen, so with "-1" an empty landline passes.
                if (nameField != null && !nameField.testValidity()) {
                    isValid = false;
                    nameField.requestFocus();
                }
                else if (!tel2Field.testValidity()) {
                    isValid = false;
                    tel2Field.requestFocus();
                }
                else if ((dictId != "-1".intern()) && !tel1Field.testValidity()) {
                    isValid = false;
                    tel1Field.requestFocus();
                }
                if (!isValid) {
                    return;
                }

                // The TreeMap keeps keys sorted, so the logged map lists them alphabetically.
                Map<String,Object> result = new TreeMap<String,Object>();
                result.put("is_prtdphone", isPrtdPhone);
                result.put("tel1_hide", tel1Hidden);
                result.put("tel2_hide", tel2Hidden);
                result.put("item_hide_phone", displayId);
                result.put("tel2", tel2Field.getText().toString().trim());
                result.put("line_url", lineCodeLink);

                // This key is present only when the do-not-disturb row was built.
                if (dndSwitch != null) {
                    result.put("owner_agent_declare", dndSwitch.isChecked() ? 1 : 0);
                }

                String tel1;
                if (!StringUtils.isEmpty(tel1Field.getText().toString())) {
                    // Typing a landline without choosing an area code scrolls toward the spinner,
                    // shows a toast and submits nothing.
                    if (dictId == "-1".intern()) {
                        showErrorAt(tel1PrefixSpinner, "請選擇市內電話");
                        return;
                    }

                    // Example: area code "02" with text "12345678" gives "02-12345678". An empty
                    // field sends "".
                    tel1 = String.format("%s-%s", dictId, tel1Field.getText().toString().trim());
                }
                else {
                    tel1 = "";
                }
                result.put("tel1", tel1);

                if (nameField != null) {
                    result.put("name", nameField.getText().toString().trim());
                }

                if (serviceFeeSpinner != null) {
                    final CodeTables.ServiceFeeItem feeItem = (CodeTables.ServiceFeeItem)
                            serviceFeeSpinner.getSelectedItem();
                    // The fee id must be numeric, or Integer.valueOf throws NumberFormatException.
                    result.put("service_fee", Integer.valueOf(feeItem.getId()));
                }

                LOG.debug(result.toString());

                // Without a listener the validated map is only logged.
                if (listener == null) {
                    return;
                }
                listener.onSubmit(v, result);
            }
        });
        container.addView(button);
    }

    /**
     * Builds the landline row: area-code spinner, a "-" separator and the number field. All three
     * share viewParams.
     */
    public void setupTel1 (ViewGroup parent) {
        addDivider(parent);

        final LinearLayout container = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(container, 0);
        parent.addView(container);

        // label
        container.setGravity(Gravity.CENTER_VERTICAL);
        final LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        labelParams.setMargins(0, 0, smallPadding, 0);
        final TextView label = ViewFactory.createTextView(context);
        label.setLayoutParams(labelParams);
        label.setText(padLabel("市內電話"));
        ViewFactory.applyDebugTint(label, 1);
        container.addView(label);

        // inner row
        final LinearLayout.LayoutParams layoutParams = ViewFactory.createWrapContentParams();
        final LinearLayout row = createRowLayout();
        row.setLayoutParams(layoutParams);
        container.addView(row);

        // spinner
        final LinearLayout.LayoutParams viewParams = ViewFactory.createWrapContentParams();
        final Spinner spinner = new Spinner(context);
        spinner.setLayoutParams(viewParams);
        CodeTables.TelAreaItem[] codeTable = CodeTables.getTelAreaCodes().toArray(new CodeTables.TelAreaItem[0]);
        spinner.setAdapter(ViewFactory.createSpinnerAdapter(context,codeTable));
        ViewFactory.applyDebugTint(spinner, 2);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final CodeTables.TelAreaItem nameItem = (CodeTables.TelAreaItem)parent.getItemAtPosition(position);
                LOG.debug(String.format("tel1 prefix: %s", nameItem.getId()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        if (!StringUtils.isEmpty(tel1Number)) {
            // Removing every "-segment" leaves the leading area code. Example: "02-12345678" gives
            // "02". A value without a dash is used whole as the id and falls back to the first
            // entry if it is unknown.
            spinner.setSelection(indexOfId(codeTable, tel1Number.replaceAll("-[^-]+", "")));
        }

        row.addView(spinner);
        tel1PrefixSpinner = spinner;

        // separator (-)
        final TextView separator = ViewFactory.createTextView(context);
        separator.setLayoutParams(viewParams);
        separator.setText("-");
        ViewFactory.applyDebugTint(separator, 3);
        row.addView(separator);

        // field
        final FormEditText field = ViewFactory.createBorderlessEditText(context);
        field.setLayoutParams(viewParams);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setHint("請輸入市內電話");
        // The number is required and must be 5 to 8 digits. The length filter stops typing past 8.
        // This only matters at submit when the area code is not "-1".
        field.addValidator(new AndValidator(
                new EmptyValidator(null),
                new RegexpValidator("市內電話輸入不正確，請重新輸入", "^\\d{5,8}$")
        ));
        field.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(8)
        });
        // Prefills only values with digits, exactly one dash, and more after it. The area code and
        // any trailing #-suffix are removed. Example: "02-1234567#89" shows "1234567".
        if ((tel1Number != null) && tel1Number.matches("^\\d+?-[^-]+$")) {
            field.setText(tel1Number.replaceAll("^\\d+?-", "").replaceAll("#[^#]+$", ""));
        }
        ViewFactory.applyDebugTint(field, 2);
        row.addView(field);
        tel1Field = field;
    }

    /**
     * Builds the mobile row. The number is required and must be exactly 10 digits, and the length
     * filter caps typing at 10. It is prefilled from mobileNumber and submitted trimmed as tel2.
     */
    public void setupTel2 (ViewGroup parent) {
        addDivider(parent);

        // mobile number
        LinearLayout container = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(container, 0);
        parent.addView(container);

        // label
        LinearLayout.LayoutParams labelParams = ViewFactory.createWrapContentParams();
        final View labelCell = createLabelRow(padLabel("行動電話"));
        labelCell.setLayoutParams(labelParams);
        container.addView(labelCell);

        final LinearLayout row = createRowLayout();
        row.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        container.addView(row);

        // field
        final LinearLayout.LayoutParams viewParams = ViewFactory.createMatchWidthWrapHeightParams();
        final FormEditText field = ViewFactory.createBorderlessEditText(context);
        field.setLayoutParams(viewParams);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(10)
        });
        field.setHint("請輸入手機號碼");
        if (mobileNumber != null) {
            field.setText(mobileNumber);
        }

        field.addValidator(new AndValidator(
                new EmptyValidator(null),
                new RegexpValidator("手機號碼輸入不正確，請重新輸入", "^\\d{10}$")
        ));
        ViewFactory.applyDebugTint(field, 2);
        row.addView(field);
        tel2Field = field;
    }
}
