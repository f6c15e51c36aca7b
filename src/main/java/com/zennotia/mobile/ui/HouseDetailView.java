/*
 * Builds a read-only, scrollable detail page for one house listing from a map of field values.
 * setDat wraps the map in a FormDataHolder and builds the whole view tree once through
 * setupContent. The tree has an image strip section, then a gray-backed column of white sections
 * (main info, rental options for rent listings only, description and contact), then a save button
 * panel. Map entries become label/value rows, often packed two per row. The save button and the
 * phone query button forward their clicks to the DetailListener set through setHan, and clicks are
 * ignored while no listener is set.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennotia.mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;

public class HouseDetailView extends ScrollView {

    /**
     * Raw listing fields as passed to setDat. Only isExistingListing reads the map directly; every
     * other part of the page goes through houseData.
     */
    public Map<String, Object> data;

    /**
     * Shared by setupAvatar's image load. RGB_565 keeps two bytes per pixel instead of four. A
     * failed load shows the noimage drawable, and the image is stretched to the exact view size.
     */
    public DisplayImageOptions imageOptions
            = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(R.drawable.noimage)
                .build();

    /**
     * Pixel sizes computed in init from 16dp and 8dp. padding drives nearly every margin and
     * section inset on the page.
     */
    public int padding, smallGap;

    public Context context;
    /**
     * Built in setDat. Every setup method reads it, so none of them may run before setDat.
     */
    public FormDataHolder houseData;

    public ImageLoader imageLoader;
    public String caseId;

    /**
     * Logger for the debug traces in setupContent, the save click and setupPhone.
     */
    public static final Logger LOG = LoggerFactory.getLogger(RentDetailPage.class);

    /**
     * Callbacks for the two clickable controls. Both receive the clicked view.
     */
    public interface DetailListener {
        void onSaveClick(View view);
        /**
         * isPrtd is true only when the protected-phone flag equals 1. tel1 and tel2 are read from
         * houseData at the moment of the click.
         */
        void onPhoneClick(View view, boolean isPrtd, String tel1, String tel2);
    }

    /**
     * May stay null. Each click handler checks it at click time, so it can be set before or after
     * setDat.
     */
    public DetailListener listener;


    // views
    public TextView cityPhoneView, mobilePhoneView;
    /**
     * Assigned by setupPhone so the phone row and number views remain reachable after it returns.
     */
    public LinearLayout phoneBlock;

    /**
     * An existing listing means data holds a non-empty "hid". The value must be a String or the cast throws.
     */
    public boolean isExistingListing() {
        String hid = (String) data.get("hid");
        return !(hid == null || hid.isEmpty());
    }


    /**
     * create a layout and add title view into it
     */
    public void addSectionHeader(ViewGroup layout, String title) {
        // The bottom margin of padding separates the title from the divider that callers add right
        // after the header.
        MarginLayoutParams lp = ViewFactory.createMatchWidthWrapHeightParams();
        lp.setMargins(0, 0, 0, padding);

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setLayoutParams(lp);

        layout.addView(headerLayout);


        LinearLayout.LayoutParams titleLp = ViewFactory.createWrapContentParams();
        TextView titleView = ViewFactory.createOrangeLabel(context);
        titleView.setLayoutParams(titleLp);
        titleView.setGravity(Gravity.LEFT);
        titleView.setText(title);

        headerLayout.addView(titleView);
    }

    /**
     * Only prepares sizes and the image loader. No child views exist until setDat runs.
     */
    public HouseDetailView(Context context) {
        super(context);
        init(context);
    }

    public void setDat(Map<String, Object> data) {
        // data must be assigned before setupContent, because isExistingListing reads it while the save
        // button is built. FormDataHolder takes context, which the constructor has already set
        // through init.
        this.data = data;
        houseData = new FormDataHolder(context, data);
        // getObjind must not return null here, or intern throws a NullPointerException.
        caseId = houseData.getObjind().intern();
        // Adds the single content column as this ScrollView's child. ScrollView throws if a second
        // direct child is added, so setDat may run only once per instance.
        setupContent(this);
    }

    public void setHan(DetailListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before any builder method, because context, padding and imageLoader are all read
     * while building.
     */
    public void init(Context context) {
        this.context = context;
        smallGap = ViewFactory.dpToPx(context, 8f);
        padding = ViewFactory.dpToPx(context, 16f);

        // hide scrolling bar since its not required
        setVerticalScrollBarEnabled(false);
        // Used only by setupAvatar.
        imageLoader = ViewFactory.getImageLoader(this.context);
    }


    /**
     * set main window content
     */
    public void setupContent(ViewGroup layout) {
        // One vertical column holds the body frame and then the save panel. Because of that order,
        // the button ends up at the bottom of the scrolled content.
        LOG.debug("setup content");
        // main layout that contains the frame and buttons
        LinearLayout mainLayout = new LinearLayout(context);

        mainLayout.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());

        // assign as vert
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // assign it to content panel
        layout.addView(mainLayout);

        setupFrm(mainLayout);
        setupSav(mainLayout);

    }

    //! setup the save button panel
    public void setupSav(ViewGroup layout) {
        // White full-width panel that holds the single save button.
        LinearLayout.LayoutParams layoutParam = ViewFactory.createMatchWidthWrapHeightParams();
        LinearLayout buttonPanel = new LinearLayout(context);

        buttonPanel.setBackgroundColor(Color.WHITE);
        buttonPanel.setGravity(Gravity.CENTER_VERTICAL);
        buttonPanel.setLayoutParams(layoutParam);

        // The shift and add give three times padding. For example, with padding at 32 px this is
        // 64 + 32 = 96 px above the button, while the sides and bottom keep 32 px.
        int topPadding = (padding << 1) + padding;
        buttonPanel.setPadding(padding, topPadding, padding, padding);

        layout.addView(buttonPanel);

        {
            LinearLayout.LayoutParams buttonLayoutParam = ViewFactory.createMatchWidthWrapHeightParams();

            Button saveButton = ViewFactory.createOrangeButton(context);
            saveButton.setLayoutParams(buttonLayoutParam);
            saveButton.setGravity(Gravity.CENTER);

            // Replaces the background from createOrangeButton with a vertical gradient from the
            // deeper orange at the top to the lighter one at the bottom.
            int orange = Color.parseColor("#FF6100"), light = Color.parseColor("#FF9F00");
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {orange, light});
            AndroidUtils.setViewBackground(saveButton, gd);

            // Only the label depends on whether the listing already exists. Click handling is the same either way.
            if (isExistingListing()) {
                saveButton.setText("確定修改");
            }
            else {
                saveButton.setText("確定刊登");
            }

            // Reads the listener field when clicked, not when built, so a listener set after
            // setDat still receives clicks.
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOG.debug("onClick callback");
                    if (listener == null) {
                        return;
                    }
                    listener.onSaveClick(v);
                }
            });

            buttonPanel.addView(saveButton);
        }

    }


    //! setup the main panel body
    public void setupFrm(ViewGroup layout) {
        // frame layout will create in the vert mode
        LinearLayout frame = new LinearLayout(context);

        // The frame gets two children in order: the image section, then the gray column that holds
        // the info sections.
        frame.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());

        // assign as vert
        frame.setOrientation(LinearLayout.VERTICAL);

        // assign it to content panel
        layout.addView(frame);




        // start build frame
        do
        {
            {
                // Zero margins, and the zero padding below, override createSectionLayout's padding
                // so the image strip spans the full width.
                MarginLayoutParams layoutParam = ViewFactory.createMatchWidthWrapHeightParams();
                layoutParam.setMargins(0, 0, 0, 0); // bottom margin

                LinearLayout sectionLayout = createSectionLayout();
                sectionLayout.setLayoutParams(layoutParam);
                sectionLayout.setPadding(0, 0, 0, 0);

                // add into main panel
                frame.addView(sectionLayout);

                ViewFactory.applyDebugTint(sectionLayout, 1);
                // May hide sectionLayout entirely when the listing has no images.
                setupImg(sectionLayout);
            }

            {
                LinearLayout sectionLayout = new LinearLayout(context);
                sectionLayout.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
                sectionLayout.setOrientation(LinearLayout.VERTICAL);

                // The gray shows only through the gaps left by the bottom margins of the white
                // sections added below. The contact section has no bottom margin, so no gray shows
                // below it.
                sectionLayout.setBackgroundColor(Color.parseColor("#a7a7a7"));

                // add into main panel
                frame.addView(sectionLayout);


                setupMain(sectionLayout);
                // Only rent listings get the rental options and identity section, placed between
                // the main and description sections.
                if (houseData.isRentType()) {
                    setupRentopt(sectionLayout);
                }
                setupDesc(sectionLayout);

                setupContact(sectionLayout);
            }
        } while (false);
    }

    /**
     * main section: title, price panel and the detail rows
     */
    public void setupMain(ViewGroup layout) {
        // Holds the title, the price panel and the address and detail rows.
        MarginLayoutParams layoutParam = ViewFactory.createMatchWidthWrapHeightParams();
        layoutParam.setMargins(0, 0, 0, padding);

        LinearLayout sectionLayout = createSectionLayout();
        sectionLayout.setLayoutParams(layoutParam);

        layout.addView(sectionLayout);

        setupTitle(sectionLayout);
        setupListprice(sectionLayout);

        // one item per row, the address row gets an icon
        for (Map.Entry<String, String> entry : houseData.getAddressInfoMap().entrySet()) {
            // Both sides of the comparison below are interned, so == on references behaves like
            // equals for this key check.
            String keyString = entry.getKey().intern();
            // Only the entry whose key matches this literal gets an icon resource. Every other row
            // passes null and gets no icon.
            Integer icon = keyString.intern() == "地址".intern() ? Integer.valueOf(2131231344) : null;
            sectionLayout.addView(createInfoRow(keyString, entry.getValue(), icon));
            sectionLayout.addView(createDivider());
        }

        // two items per row
        Map<String, String> extraDetails = houseData.getDetailMap();
        // Buffer of alternating key, value. A size of 4 means two entries are waiting to share one
        // row.
        List<String> detailPair = new ArrayList<String>();
        int index = 0;
        // Rows follow the detail map's iteration order. For example, with 5 entries: indexes 1 and
        // 3 each flush a full row followed by a divider, and index 4 is last with only two
        // buffered items, so it becomes a half row with no divider. With 4 entries, index 3
        // flushes a full row and, being last, gets no divider. An empty map adds nothing.
        for (Map.Entry<String, String> entry : extraDetails.entrySet()) {
            detailPair.add(entry.getKey().intern());
            detailPair.add(entry.getValue());
            if (detailPair.size() == 4) {
                sectionLayout.addView(createDoubleInfoRow(detailPair.get(0), detailPair.get(1), detailPair.get(2), detailPair.get(3)));

                // divider for non last item
                if (index != extraDetails.size() - 1) {
                    sectionLayout.addView(createDivider());
                }
                detailPair.clear();
            }
            else if (index == extraDetails.size() - 1) {
                sectionLayout.addView(createDoubleInfoRow(detailPair.get(0), detailPair.get(1), "", ""));
                detailPair.clear();
            }
            ++index;
        }
    }

    /**
     * house detail description section
     */
    public void setupDesc(ViewGroup layout) {
        // A header, a divider, then the remark text left-aligned with a top gap of padding.
        MarginLayoutParams layoutParam = ViewFactory.createMatchWidthWrapHeightParams();
        layoutParam.setMargins(0, 0, 0, padding);

        LinearLayout sectionLayout = createSectionLayout();
        sectionLayout.setLayoutParams(layoutParam);

        layout.addView(sectionLayout);

        addSectionHeader(sectionLayout, "特色描述");

        {
            TextView divider = createDivider();
            sectionLayout.addView(divider);
        }

        // description content here
        {
            ViewGroup descriptionLayout = ViewFactory.createRowLayout(context);
            sectionLayout.addView(descriptionLayout);

            {
                MarginLayoutParams lp = ViewFactory.createMatchWidthWrapHeightParams();
                lp.setMargins(0, padding, 0, 0);

                TextView descriptionContent = createValueView();
                descriptionContent.setLayoutParams(lp);
                descriptionContent.setGravity(Gravity.LEFT);

                // The whole remark goes into a single TextView, which wraps as its width allows.
                descriptionContent.setText(houseData.getRemarkText());

                descriptionLayout.addView(descriptionContent);
            }
        }
    }




    /**
     * rental options section, followed by the identity details;
     * the trailing divider is removed when there are no identity details
     */
    public void setupRentopt(ViewGroup layout) {
        MarginLayoutParams layoutParam = ViewFactory.createMatchWidthWrapHeightParams();
        layoutParam.setMargins(0, 0, 0, padding);

        LinearLayout sectionLayout = createSectionLayout();
        sectionLayout.setLayoutParams(layoutParam);

        layout.addView(sectionLayout);
        // add header
        {
            addSectionHeader(sectionLayout, "更多資訊");
        }

        // draw seperator
        {
            TextView divider = createDivider();
            sectionLayout.addView(divider);
        }


        // rental options, two per row; the move-in date gets a row of its own
        View rentalDivider = null;
        do
        {

            // Entries are paired two per row in map order. The move-in date key breaks the
            // pairing: any pending entry is flushed alone, then the date gets its own row.
            Map<String, String> rentalOpt = houseData.getRentalDetails();
            List<String> rentalOptPair = new ArrayList<String>();
            int index = 0;
            for (Map.Entry<String, String> opt: rentalOpt.entrySet()) {
                // Interned so the == check against the literal works like equals.
                String keyString = opt.getKey().intern();

                rentalOptPair.add(keyString);
                rentalOptPair.add(opt.getValue());
                if (keyString.intern() == "可遷入日") {
                    // the pending option goes into a single row first
                    if (rentalOptPair.size() == 4) {
                        sectionLayout.addView(createInfoRow(rentalOptPair.get(0), rentalOptPair.get(1), null));
                        sectionLayout.addView(createDivider());
                    }

                    LinearLayout line = createInfoRow(keyString, opt.getValue(), null);
                    sectionLayout.addView(line);

                    // Only the divider after the date row is tracked. The divider after the
                    // flushed pending row is always followed by the date row.
                    rentalDivider = createDivider();
                    sectionLayout.addView(rentalDivider);

                    rentalOptPair.clear();
                }
                else if (rentalOptPair.size() == 4) {
                    LinearLayout line = createDoubleInfoRow(rentalOptPair.get(0), rentalOptPair.get(1), rentalOptPair.get(2), rentalOptPair.get(3));
                    sectionLayout.addView(line);

                    // draw segment
                    rentalDivider = createDivider();
                    sectionLayout.addView(rentalDivider);

                    // clear the stuff collected
                    rentalOptPair.clear();
                }
                else if (index == rentalOpt.size() - 1) {
                    LinearLayout line = createDoubleInfoRow(rentalOptPair.get(0), rentalOptPair.get(1), "", "");
                    sectionLayout.addView(line);
                    rentalOptPair.clear();

                    rentalDivider = createDivider();
                    sectionLayout.addView(rentalDivider);
                }

                // Every loop branch ends its rows with a divider, so after a non-empty loop the
                // section's last child is always rentalDivider.
                ++index;
            }
        } while (false);



        Map<String, String> identityDetails = houseData.getIdentityDetails();

        // With no identity rows following, the last rental divider would close the section, so it
        // is removed. Nothing is removed when the loop added no divider.
        if (identityDetails.isEmpty() && rentalDivider != null) {
            // The parent is sectionLayout, because the tracked divider was added there.
            ViewParent parent = rentalDivider.getParent();
            ViewGroup parentGroup = (ViewGroup)parent;
            parentGroup.removeView(rentalDivider);
        }
        int index = 0;
        // Identity details get one per row, with dividers only between rows, so the section never
        // ends on a divider here.
        for (Map.Entry<String, String> entry: identityDetails.entrySet()) {



            LinearLayout identityItemLayout =
                    createInfoRow(entry.getKey().intern(), entry.getValue(), null);

            sectionLayout.addView(identityItemLayout);


            // draw dir line for non last item
            if (index != identityDetails.size() - 1) {
                TextView divider = createDivider();
                sectionLayout.addView(divider);
            }
            ++index;

        }
    }


    //! white vertical section with padding on all sides
    public LinearLayout createSectionLayout() {
        // Padding of padding on all sides. The 200 minimum height is passed straight to
        // setMinimumHeight in pixels, not converted from dp like the padding is.
        LinearLayout sectionLayout = new LinearLayout(context);
        sectionLayout.setBackgroundColor(Color.WHITE);
        sectionLayout.setOrientation(LinearLayout.VERTICAL);
        sectionLayout.setPadding(padding, padding, padding, padding);
        sectionLayout.setMinimumHeight(200);
        return sectionLayout;
    }


    //! seperator between item field
    public TextView createDivider() {
        // Both casts expect createGrayDivider to return a TextView whose layout params are already
        // LinearLayout.LayoutParams. Zeroing the margins lets rows and dividers stack without
        // gaps.
        TextView divider = (TextView) ViewFactory.createGrayDivider(context);
        LinearLayout.LayoutParams dividerLp = (LinearLayout.LayoutParams) divider.getLayoutParams();
        dividerLp.setMargins(0, 0, 0, 0);
        return divider;
    }


    /**
     * Lighter gray used for labels. Text size is 14 in sp, the unit of setTextSize(float).
     */
    public TextView createLabelView() {
        TextView view = new TextView(context);
        view.setTextColor(Color.parseColor("#666666"));
        view.setTextSize(14f);
        return view;
    }

    /**
     * Darker gray used for values, at the same 14sp as labels, so only the color tells them apart.
     */
    public TextView createValueView() {
        TextView view = new TextView(context);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(14f);
        return view;
    }

    /**
     * Builds a row with the label "name：" followed by the value. drawable is a resource id or
     * null; when set, it is drawn to the right of the value with a 4dp gap.
     */
    public LinearLayout createInfoRow(String name, String value, Integer drawable) {
        LinearLayout layout = ViewFactory.createRowLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        // setup left part
        do
        {
            MarginLayoutParams lp = ViewFactory.createMatchWidthWrapHeightParams();

            // layout which contains title and value
            LinearLayout line = new LinearLayout(context);
            line.setLayoutParams(lp);

            layout.addView(line);

            // setup title
            do
            {
                LinearLayout.LayoutParams titleLp = ViewFactory.createWrapContentParams();


                TextView titleView = createLabelView();
                titleView.setLayoutParams(titleLp);
                // The colon is the full-width form used on every label. A null name shows as
                // "null：", because String.format prints null for %s.
                titleView.setText(String.format("%s：", name));

                line.addView(titleView);
            } while (false);

            // setup content
            do
            {
                LinearLayout.LayoutParams valueLp = ViewFactory.createWrapContentParams();

                TextView valueView = createValueView();
                valueView.setLayoutParams(valueLp);




                valueView.setText(value);


                if (drawable != null) {
                    valueView.setCompoundDrawablePadding(toPx(4));
                    // The drawable is shown at its intrinsic size, to the right of the value text.
                    valueView.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(drawable), null);
                }

                line.addView(valueView);
            } while (false);
        } while (false);

        return layout;
    }

    /**
     * Builds a row with weightSum 2 and two children of weight 1 each, so each pair takes half the
     * row.
     */
    public LinearLayout createDoubleInfoRow(String leftName, String leftValue, String rightName, String rightValue) {
        LinearLayout layout = ViewFactory.createRowLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setWeightSum(2f);

        // build left item up
        do
        {
            LinearLayout.LayoutParams lp = ViewFactory.createWeightHeightParams();
            lp.weight = 1;


            // layout for the left item
            LinearLayout line = new LinearLayout(context);
            line.setLayoutParams(lp);
            line.setGravity(Gravity.CENTER_VERTICAL);

            // The left half is always filled, even when its name or value is empty.
            layout.addView(line);


            LinearLayout leftlayout = new LinearLayout(context);
            leftlayout.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
            line.addView(leftlayout);


            // setup title
            do
            {
                LinearLayout.LayoutParams titleLp = ViewFactory.createWrapContentParams();


                TextView titleView = createLabelView();
                titleView.setLayoutParams(titleLp);
                titleView.setText(String.format("%s：", leftName));

                leftlayout.addView(titleView);
            } while (false);

            // setup content
            do
            {
                LinearLayout.LayoutParams valueLp = ViewFactory.createWrapContentParams();

                TextView valueView = createValueView();
                valueView.setLayoutParams(valueLp);
                valueView.setText(leftValue);
                leftlayout.addView(valueView);

            } while (false);
        } while (false);


        // build right item down
        do
        {
            LinearLayout.LayoutParams lp = ViewFactory.createWeightHeightParams();
            lp.weight = 1;


            // layout for the right item
            LinearLayout line = new LinearLayout(context);
            line.setLayoutParams(lp);
            line.setGravity(Gravity.CENTER_VERTICAL);

            // The right container is added before the name check, so an empty right half still
            // holds its weight and the left item stays at half width. StringUtils.isEmpty is true
            // for both null and "".
            layout.addView(line);

            // right part stays empty without a name
            if (StringUtils.isEmpty(rightName)) {
                // Exits only this do-while, skipping the right label and value but still returning
                // the row.
                break;
            }

            LinearLayout rightlayout = new LinearLayout(context);
            rightlayout.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
            line.addView(rightlayout);


            // setup title
            do
            {
                LinearLayout.LayoutParams titleLp = ViewFactory.createWrapContentParams();

                TextView titleView = createLabelView();
                titleView.setLayoutParams(titleLp);
                titleView.setText(String.format("%s：", rightName));

                rightlayout.addView(titleView);
            } while (false);

            // setup content
            do
            {
                LinearLayout.LayoutParams valueLp = ViewFactory.createWrapContentParams();

                TextView valueView = createValueView();
                valueView.setLayoutParams(valueLp);

                valueView.setText(rightValue);
                rightlayout.addView(valueView);
            } while (false);
        } while (false);


        return layout;
    }

    /**
     * Same label/value row as createInfoRow, without an icon, and optionally with a note appended
     * to the value. valueView is declared outside the blocks so the note step can replace its
     * text.
     */
    public LinearLayout createInfoRowWithNote(String name, String value, String note) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView valueView;

        // setup left part
        do
        {
            MarginLayoutParams lp = ViewFactory.createMatchWidthWrapHeightParams();

            // layout which contains title and value
            LinearLayout line = new LinearLayout(context);
            line.setLayoutParams(lp);

            layout.addView(line);

            // setup title
            do
            {
                LinearLayout.LayoutParams titleLp = ViewFactory.createWrapContentParams();


                TextView titleView = createLabelView();
                titleView.setLayoutParams(titleLp);
                titleView.setText(String.format("%s：", name));

                line.addView(titleView);
            } while (false);

            // setup content
            do
            {
                LinearLayout.LayoutParams valueLp = ViewFactory.createWrapContentParams();


                valueView = createValueView();
                valueView.setLayoutParams(valueLp);


                valueView.setText(value);

                line.addView(valueView);
            } while (false);
        } while (false);

        // setup note
        do
        {
            // skip if no note
            if (note == null) {
                break;
            } else if (note.length() <= 0) {
                break;
            }

            // For example, value "A" and note "fee" give "A - fee". noteIndex is 1 and the length
            // is 7, so the span [1, 7) covers " - fee". If the value itself contains " -", indexOf
            // finds that earlier position, and the smaller gray style starts inside the value. A
            // null value yields "null - fee".
            String noteString = value + String.format(" - %s", note);
            Spannable spannable = new SpannableString(noteString);


            // set color for note
            int color = 0xFF666666;
            int noteIndex = noteString.indexOf(" -");
            int noteStrLength = noteString.length();
            // The note part is drawn at 90% size in the label gray, so it reads as secondary to
            // the value.
            spannable.setSpan(new RelativeSizeSpan(0.9f), noteIndex, noteStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), noteIndex, noteStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            valueView.setText(spannable);
        } while (false);

        return layout;
    }


    /**
     * phoneLayout holds the two notices. The query button and the phone row are added to the outer
     * layout after it, not inside it.
     */
    public void setupPhone(ViewGroup layout) {
        LinearLayout phoneLayout = ViewFactory.createRowLayout(context);
        {
            // The cast expects createRowLayout to attach LinearLayout.LayoutParams to its row.
            MarginLayoutParams lp = (LinearLayout.LayoutParams) phoneLayout.getLayoutParams();
            lp.setMargins(0, padding, 0, 0);

            phoneLayout.setOrientation(LinearLayout.VERTICAL);
            phoneLayout.setPadding(0, 0, 0, 0);
            phoneLayout.setMinimumHeight(0);

            layout.addView(phoneLayout);
        }


        // current state
        Integer protectedPhoneFlag = houseData.getIsPrtdphone();
        // A missing flag, or any value other than 1, means the number is not protected.
        boolean isPrtd = (protectedPhoneFlag != null && protectedPhoneFlag.intValue() == 1);
        LOG.debug("isPrtd: " + isPrtd);

        // get phone
        String phone1 = houseData.getTel1Text();
        // The displayed numbers come from getTel1Text and getContactTel, while the click callback
        // passes getTel1 and getTel2.
        String phone2 = houseData.getContactTel();

        Integer ownerDeclareFlag = houseData.getOwnerAgentDeclare();
        boolean ownerDeclare = ownerDeclareFlag != null && ownerDeclareFlag.intValue() == 1;

        // The same params object is shared by both notices, so both get a bottom margin of
        // padding.
        MarginLayoutParams lp = ViewFactory.createWrapContentParams();
        lp.setMargins(0, 0, 0, padding);


        TextView prtdNotice = createLabelView();
        prtdNotice.setTextSize(12);
        prtdNotice.setText("好宅網為保護屋主的隱私安全，已預設為保護電話，請放心撥打");
        prtdNotice.setLayoutParams(lp);
        // GONE rather than INVISIBLE, so a hidden notice takes no space in the column.
        if (!isPrtd) {
            prtdNotice.setVisibility(View.GONE);
        }
        phoneLayout.addView(prtdNotice);

        TextView ownerDeclareNotice = createLabelView();
        ownerDeclareNotice.setTextSize(12);
        ownerDeclareNotice.setText("屋主聲明，請仲介勿擾！");
        ownerDeclareNotice.setLayoutParams(lp);
        if (!ownerDeclare) {
            ownerDeclareNotice.setVisibility(View.GONE);
        }
        phoneLayout.addView(ownerDeclareNotice);



        // query button, hidden by default
        LinearLayout.LayoutParams llp = ViewFactory.createMatchWidthWrapHeightParams();
        final Button queryButton = ViewFactory.createBlueButton(context);
        queryButton.setText("查看電話");
        queryButton.setLayoutParams(llp);
        // Starts GONE. Its click handler hides it again before notifying the listener.
        queryButton.setVisibility(View.GONE);
        layout.addView(queryButton);


        // add main phone view here
        LinearLayout phoneBlock = ViewFactory.createRowLayout(context);
        phoneBlock.setPadding(0, 0, 0, 0);
        phoneBlock.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(phoneBlock);


        // add phone icon into it
        {
            // Fixed 43dp square icon, with a gap of padding before the numbers.
            llp = ViewFactory.createSizedParams(toPx(43), toPx(43));
            llp.setMargins(0, 0, padding, 0);

            View phoneIcon = new ImageView(context);
            phoneIcon.setLayoutParams(llp);
            phoneIcon.setBackgroundResource(R.drawable.phone);

            phoneBlock.addView(phoneIcon);
        }

        // linear layout holding the phone numbers, vertically
        LinearLayout phoneValue = new LinearLayout(context);
        {
            // assign as vert
            phoneValue.setOrientation(LinearLayout.VERTICAL);
            phoneBlock.addView(phoneValue);
        }

        // add phone content into it
        {
            int phoneColor = Color.parseColor("#333333");

            String cphone = "市內電話";

            // A null number still shows its label with nothing after the colon.
            String phone1txt = (phone1 == null ? "" : phone1);
            String phone1str = String.format("%s：%s", cphone, phone1txt);
            TextView cityPhoneView = new TextView(context);
            {
                llp = ViewFactory.createWrapContentParams();
                cityPhoneView.setLayoutParams(llp);
                cityPhoneView.setText(phone1str);
                cityPhoneView.setTextColor(phoneColor);
                cityPhoneView.setTextSize(19f);
                phoneValue.addView(cityPhoneView);
            }

            this.cityPhoneView = cityPhoneView;
            // The text is set even when the number is hidden. The flag only controls visibility.
            if (houseData.isTel1Hidden()) {
                cityPhoneView.setVisibility(View.GONE);
            }

            // add another phone
            {
                String phone2txt = (phone2 == null ? "" : phone2);
                String phone2str = String.format("%s：%s", "行動電話", phone2txt);
                TextView mobileView = new TextView(context);
                {
                    llp = ViewFactory.createWrapContentParams();
                    mobileView.setLayoutParams(llp);
                    mobileView.setText(phone2str);
                    mobileView.setTextColor(phoneColor);
                    mobileView.setTextSize(19f);
                    phoneValue.addView(mobileView);
                }

                this.mobilePhoneView = mobileView;

                if (houseData.isTel2Hidden()) {
                    mobileView.setVisibility(View.GONE);
                }

            }
        }

        // Stored so the phone row stays reachable after setup returns.
        this.phoneBlock = phoneBlock;

        // click handler
        queryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide the button and notify the listener
                v.setVisibility(View.GONE);
                if (listener == null) {
                    return;
                }

                // isPrtd is captured when the page is built, while both numbers are read from
                // houseData when clicked.
                listener.onPhoneClick(v, isPrtd, houseData.getTel1(), houseData.getTel2());
            }
        });
    }

    /**
     * Integer dp to pixels, used for the icon, avatar and drawable-gap sizes.
     */
    public int toPx(int dp) {
        return ViewFactory.dpToPx(context, dp);
    }

    /**
     * setup contact panel
     */
    public void setupContact(ViewGroup layout) {
        // The last section in the column. It has no bottom margin, unlike the sections above it.
        LinearLayout.LayoutParams layoutParam = ViewFactory.createMatchWidthWrapHeightParams();

        LinearLayout sectionLayout = createSectionLayout();
        sectionLayout.setLayoutParams(layoutParam);

        layout.addView(sectionLayout);

        // Called before any child is added, so the setup applies to every child added to this
        // section.
        ViewFactory.enableLayoutTransition(sectionLayout);
        addSectionHeader(sectionLayout, "聯絡人資訊");

        {
            TextView divider = createDivider();
            sectionLayout.addView(divider);
        }

        // setup contact note
        {
            // The avatar and info block come before the phone area, matching the order the views
            // are added.
            setupAvatar(sectionLayout);
        }


        // build the phone numbers
        {
            setupPhone(sectionLayout);
        }
    }

    /**
     * Builds a row with a fixed 92dp image column on the left and a vertical info column of five
     * lines on the right.
     */
    public void setupAvatar(ViewGroup layout) {
        ViewGroup hostLayout = ViewFactory.createRowLayout(context);
        {
            MarginLayoutParams lp = (LinearLayout.LayoutParams) hostLayout.getLayoutParams();
            lp.setMargins(0, padding, 0, 0);

            layout.addView(hostLayout);
        }

        // create the left part
        LinearLayout.LayoutParams innerLp = ViewFactory.createWrapContentParams();
        innerLp.setMargins(0, 0, padding, 0);

        LinearLayout imageLayout = new LinearLayout(context);
        {
            imageLayout.setLayoutParams(innerLp);
            imageLayout.setOrientation(LinearLayout.VERTICAL);

            hostLayout.addView(imageLayout);
        }

        // the image imageview content, prepare image resource state
        String uri = String.format("drawable://%s", R.drawable.noimage);

        // set avatar here
        {
            int width = toPx(92), height = toPx(92);
            LinearLayout.LayoutParams imageLp = ViewFactory.createSizedParams(width, height);

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(imageLp);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The image loader fills the view asynchronously with the shared imageOptions, so the
            // image may appear after layout.
            imageLoader.displayImage(uri, imageView, imageOptions);

            imageLayout.addView(imageView);
        }

        // create the information panel




        String franchiseText = houseData.getFranchiseText();
        String branch = houseData.getBranch();
        String companyName = houseData.getCompanyName();
        String certification = houseData.getCertificationText();
        String ownerType = houseData.getOwnerType();
        String contactName = houseData.getContactName();

        // the last line
        String serviceFeeText = houseData.getServiceFeeText();

        // Match-width params let the info column take the width left after the image.
        innerLp = ViewFactory.createMatchWidthWrapHeightParams();
        LinearLayout infoLayout = new LinearLayout(context);
        {
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            // assign it to content panel
            // which left the image at the left most
            infoLayout.setLayoutParams(innerLp);
            hostLayout.addView(infoLayout);
        }

        // add other information, target 5 line


        // line 1 - - - - - - - - - - - - - - - - - - - - - - -
        // owner type and name, with the fee as note
        {
            // ownerType becomes the label and contactName the value, with the service fee as a
            // smaller gray note. A null ownerType shows as "null：".
            LinearLayout innerLayout = createInfoRowWithNote(ownerType, contactName, serviceFeeText);
            infoLayout.addView(innerLayout);
        }

        // line 2 - - - - - - - - - - - - - - - - - - - - - - -
        // certification
        {
            // The null note skips the note step, leaving the plain certification value.
            LinearLayout innerLayout = createInfoRowWithNote("安心認證", certification, null);
            infoLayout.addView(innerLayout);
        }


        // line 3 - - - - - - - - - - - - - - - - - - - - - - -
        // company brand
        innerLp = ViewFactory.createWrapContentParams();
        // just a placeholder if not exist
        {
            TextView companyView = createValueView();
            companyView.setLayoutParams(innerLp);

            // With a null company name the TextView is still added, so the line positions below
            // stay fixed.
            if (companyName != null) {
                companyView.setText(companyName);
            }

            infoLayout.addView(companyView);
        }

        // line 4 - - - - - - - - - - - - - - - - - - - - - - -
        innerLp = ViewFactory.createWrapContentParams();
        {
            TextView franchiseView = createValueView();
            franchiseView.setLayoutParams(innerLp);
            // Same placeholder rule as the company line.
            if (franchiseText != null) franchiseView.setText(franchiseText);
            infoLayout.addView(franchiseView);
        }

        // line 5 - - - - - - - - - - - - - - - - - - - - - - -
        {
            innerLp = ViewFactory.createWrapContentParams();

            // Uses label styling, so the branch line is lighter than the two lines above it.
            TextView branchView = createLabelView();
            branchView.setLayoutParams(innerLp);

            if (branch != null) {
                branchView.setText(branch);
            }

            infoLayout.addView(branchView);
        }
    }

    /**
     * Builds a full-width title from getHname, with a bottom margin of padding before the price
     * panel.
     */
    public void setupTitle(ViewGroup layout) {
        MarginLayoutParams lp = ViewFactory.createMatchWidthWrapHeightParams();
        lp.setMargins(0, 0, 0, padding);

        TextView titleLabel = ViewFactory.createLargeDarkTextView(context);
        titleLabel.setLayoutParams(lp);
        // gravity to left-align
        titleLabel.setGravity(Gravity.LEFT);

        // set the text title
        String title = houseData.getHname();
        titleLabel.setText(title);


        // assign to vertical scrollable region
        layout.addView(titleLabel);
    }

    public void setupImg(ViewGroup layout) {

        List<String> imageUrlList = houseData.getAllImages();
        // Converts the list to an array sized to it, since setImg takes an array.
        String[] imageUrlArray = imageUrlList.toArray(new String[0]);


        // add image panel
        ImageStripView imgGal = new ImageStripView(context);
        // The strip is added even when empty. The check below then hides the whole image section
        // instead.
        imgGal.setImg(imageUrlArray);
        imgGal.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        layout.addView(imgGal);

        // hide the whole section when no image is provided
        if (imageUrlArray.length == 0) {
            // layout is the image section built in setupFrm, so the page then starts directly with
            // the gray info column.
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * create a special price panel
     */
    public void setupListprice(ViewGroup layout) {
        // The cast requires a LinearLayout. setupMain passes its createSectionLayout result. The
        // panel is framed by a divider before and after it.
        LinearLayout section = (LinearLayout) layout;
        section.addView(createDivider());
        LinearLayout priceLayout = ViewFactory.createRowLayout(context);
        // Doubles whatever top and bottom padding createRowLayout gave the row and zeroes the
        // sides. For example, 8 px becomes 16 px.
        priceLayout.setPadding(0, (priceLayout.getPaddingTop() << 1), 0, (priceLayout.getPaddingBottom() << 1));
        // The three parts take weights 5, 6 and 7 out of 18, so the price, middle and size parts
        // get growing shares of the row.
        priceLayout.setWeightSum(18);
        section.addView(priceLayout);


        LinearLayout.LayoutParams lp = ViewFactory.createWeightHeightParams();
        lp.weight = 5;

        LinearLayout pricePart = new LinearLayout(context);
        pricePart.setLayoutParams(lp);
        priceLayout.addView(pricePart);

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - -

        String priceLabel, middleValue, middleLabel;
        // Checked in this order, so a listing that is both sale and rent type uses the sale
        // labels. A listing that is neither gets empty labels and an empty middle value.
        do
        {
            if (houseData.isSaleType()) {
                priceLabel = "售價";
                middleValue = houseData.getUnitPriceText();
                middleLabel = "單價";
                break;
            }


            if (houseData.isRentType()) {
                priceLabel = "租金";
                middleValue = houseData.getDepositText();
                middleLabel = "押金";
                break;
            }


            priceLabel = "";
            middleValue = "";
            middleLabel = "";
        } while (false);


        String parkingNote = houseData.getPriceIncludingParkingText();
        String priceValue = houseData.getTotalPriceText();

        // This is ViewFactory's own static createInfoRow, not this class's method. Only the price
        // part receives the parking note, and its final flag differs from the other two parts.
        View portion = ViewFactory.createInfoRow(context, priceLabel, priceValue, parkingNote, false);
        pricePart.addView(portion);

        // - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        lp = ViewFactory.createWeightHeightParams();
        lp.weight = 6;

        pricePart = new LinearLayout(context);
        pricePart.setLayoutParams(lp);
        priceLayout.addView(pricePart);

        // draw the middle part
        portion = ViewFactory.createInfoRow(context, middleLabel, middleValue, null, true);
        pricePart.addView(portion);



        // construct the last string
        // - - - - - - - - - - - - - - - - - - - - - - - - - - - -
        lp = ViewFactory.createWeightHeightParams();
        lp.weight = 7;

        pricePart = new LinearLayout(context);
        pricePart.setLayoutParams(lp);
        priceLayout.addView(pricePart);

        // draw the last part
        String sizeValue = houseData.getTotalSizeText();
        String sizeLabel = "坪數";

        do
        {
            // Marks the size label when the size includes parking. The label then reads the base
            // label followed by the parenthesized suffix.
            if (houseData.isSizeParkingIncluded()) {

                sizeLabel = String.format("%s (含車位)", sizeLabel);
            }
        } while (false);

        portion = ViewFactory.createInfoRow(context, sizeLabel, sizeValue, null, true);


        pricePart.addView(portion);

        section.addView(createDivider());
    }
}
