/*
 * Builds a vertical form in this scroll view when setDat runs, taking the starting values from a
 * FormDataHolder and the visible rows from the use code's option labels. The area, road and
 * community rows are pickers. The area picker opens a two-level city and area dialog, while the
 * road and community pickers ask the FormListener, whose answers return through setRoads,
 * showRoadDialog or showCommDialog. Fields for rows the use code lacks are still created but never
 * attached, so check and submit read them without null checks. setHan must come before any tap,
 * since listener is called directly, and the next button collects values only when check passes.
 */
package com.zennotia.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The listing's main page of the posting wizard (Post2Activity3): its title, place (city and area,
 * road with lane, alley and number, community), floor, layout, age, size and price, or monthly
 * rent, deposit and remark for a rental; the rows follow the use code's option labels. The roads and
 * communities of the chosen area come from the server through the FormListener. The button checks
 * the required fields, reports the check, and hands the values on under the listing's keys.
 */
public class RentDetailPage extends ScrollView {

    public interface FormListener {
        /** The area changed (road: the one typed so far) or the road row was tapped (road null). */
        void onRoadsNeeded(View view, String zipcode, String area, String road);

        /** The community row was tapped: the communities of the area near the address. */
        void onCommunitiesNeeded(View view, String zipcode, String address);

        /** The outcome of the check: normal, or the message of the first missing field. */
        void notifyCheckChanged(boolean normal, String message);

        /**
         * Gets the values under listing field names, sorted by key because submit fills a TreeMap;
         * empty optional fields are absent rather than null.
         */
        void onFormSubmit(View view, Map<String, Object> values);
    }

    public Context context;
    public FormListener listener;
    public FormDataHolder holder;
    public int padding;

    /**
     * These start from the holder and change only when an area is picked in showCityDialog. An
     * empty zipcode blocks the road and community pickers and fails check.
     */
    public String city, area, zipcode;
    /**
     * Replaced by setRoads and showRoadDialog with the list the listener supplied.
     */
    public List<String> roads = new ArrayList<>();
    /** The form rows that the listing's use code has (CodeTables' option labels). */
    public List<String> labels;

    /**
     * All of these exist after setDat, even for rows that are not shown.
     */
    public EditText hnameEdt, laneEdt, alleyEdt, numEdt, floorsEdt, surfloorsEdt, bedroomsEdt, livingroomsEdt,
            bathroomsEdt, findateEdt, totalsizeEdt, mainsizeEdt, priceEdt, depositEdt, remarkEdt;
    public TextView areaView, roadView, commView;

    public RentDetailPage(Context context) {
        super(context);
        this.context = context;
        // CodeTables is initialised here because setDat and showCityDialog read its labels and
        // region lists.
        padding = ViewFactory.dpToPx(context, 16f);
        CodeTables.init(context);
    }

    public EditText getHnameEdt() {
        return hnameEdt;
    }

    public void setHan(FormListener listener) {
        this.listener = listener;
    }

    /**
     * Call only once: a ScrollView takes a single direct child, and each call adds a new form.
     */
    public void setDat(Map<String, Object> dat) {
        holder = new FormDataHolder(context, dat);
        city = holder.city;
        area = holder.area;
        zipcode = holder.getZipcode();
        labels = CodeTables.findOptionLabels(holder.getObjind(), String.valueOf(holder.getUsecode()));

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);
        form.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        addView(form);

        hnameEdt = addField(form, "刊登名稱", holder.getHname(), InputType.TYPE_CLASS_TEXT);
        areaView = addPicker(form, "地區", areaText(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityDialog();
            }
        });
        roadView = addPicker(form, "路名", holder.getRoadAddress(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no area chosen yet, tapping the road row opens the city dialog instead.
                if (StringUtils.isEmpty(zipcode)) {
                    showCityDialog();
                    return;
                }
                listener.onRoadsNeeded(v, zipcode, area, null);
            }
        });
        laneEdt = addField(form, "巷", holder.getLane(), InputType.TYPE_CLASS_NUMBER);
        alleyEdt = addField(form, "弄", holder.getAlley(), InputType.TYPE_CLASS_NUMBER);
        numEdt = addField(form, "號", holder.getAddrNum(), InputType.TYPE_CLASS_TEXT);
        // The community row is shown only when the labels contain "com"; the picker is still
        // created either way.
        commView = addPicker(labels.contains("com") ? form : null, "社區", holder.getCommunity(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a zipcode the tap does nothing; the road text is sent as the address.
                if (!StringUtils.isEmpty(zipcode)) {
                    listener.onCommunitiesNeeded(v, zipcode, roadView.getText().toString());
                }
            }
        });
        // One shared parent decides for both floor fields, and likewise rooms does for the three
        // layout fields.
        ViewGroup floors = labels.contains("flo") ? form : null;
        floorsEdt = addField(floors, "樓層", holder.getFloors(), InputType.TYPE_CLASS_NUMBER);
        surfloorsEdt = addField(floors, "總樓層", text(holder.getSurfloors()), InputType.TYPE_CLASS_NUMBER);
        ViewGroup rooms = labels.contains("pat") ? form : null;
        bedroomsEdt = addField(rooms, "房", text(holder.getBedrooms()), InputType.TYPE_CLASS_NUMBER);
        livingroomsEdt = addField(rooms, "廳", text(holder.getLivingrooms()), InputType.TYPE_CLASS_NUMBER);
        // Bathrooms accept decimals, unlike bedrooms and living rooms, and submit parses them as
        // Double.
        bathroomsEdt = addField(rooms, "衛", text(holder.getBathrooms()), decimal());
        findateEdt = addField(labels.contains("findat") ? form : null, "屋齡(年)", text(holder.getFindate()), decimal());
        totalsizeEdt = addField(form, "坪數", text(holder.getTotalsize()), decimal());
        mainsizeEdt = addField(form, "主建物(坪)", text(holder.getMainSize()), decimal());
        // A sale gets a decimal price in 萬, saved as listprice; a rental gets a whole-number
        // monthly rent.
        priceEdt = holder.isSaleType()
                ? addField(form, "售價(萬)", text(holder.getListPriceValue()), decimal())
                : addField(form, "月租金(元)", text(holder.getRental()), InputType.TYPE_CLASS_NUMBER);
        depositEdt = addField(holder.isSaleType() ? null : form, "押金(月)", text(holder.getDepositMonths()),
                InputType.TYPE_CLASS_NUMBER);

        // a sale's remark has a step of its own (Post2Activity3S1Remark); a rental's is written here
        remarkEdt = addField(holder.isSaleType() ? null : form, "特色描述", holder.getRemarkText(),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Made multi-line even for a sale, where the field is never attached.
        remarkEdt.setSingleLine(false);

        Button next = ViewFactory.createOrangeButton(context);
        next.setText("下一步");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
        form.addView(next);
    }

    /** Road names of the area; the road typed so far stays only if the area has it. */
    public void setRoads(List<String> roads, String road) {
        // For example, roads [A, B] with a typed road "C" clears the road text.
        this.roads = roads;
        roadView.setText(roads.contains(road) ? road : "");
    }

    public void showRoadDialog(List<String> roads) {
        this.roads = roads;
        showList("路名", roads, roadView);
    }

    public void showCommDialog(List<String> comms) {
        showList("社區", comms, commView);
    }

    /**
     * The tapped index maps back into names because the array is built from the same list in the
     * same order.
     */
    public void showList(String title, final List<String> names, final TextView target) {
        new AlertDialog.Builder(context).setTitle(title)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.setText(names.get(which));
                    }
                }).show();
    }

    /** The city, then its area; the area's roads are loaded for the road typed so far. */
    public void showCityDialog() {
        final List<CodeTables.SelectableRegionItem> cities = CodeTables.getRegionItems();
        // The first entry is dropped before the titles are built, so which indexes the shortened
        // list the dialog shows; the area list below is treated the same way.
        cities.remove(0);
        new AlertDialog.Builder(context).setTitle("縣市").setItems(titles(cities), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final CodeTables.SelectableRegionItem picked = cities.get(which);
                final List<CodeTables.SelectableChildItem> areas = CodeTables.getChildOptions(picked.getId());
                areas.remove(0);
                new AlertDialog.Builder(context).setTitle(picked.getTit()).setItems(titles(areas),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // City, area and zipcode change only when an area is picked;
                                // cancelling either dialog keeps the old values.
                                city = picked.getId();
                                area = areas.get(which).getTit();
                                zipcode = areas.get(which).getId();
                                areaView.setText(areaText());
                                // The typed road is passed along so that setRoads can keep it if
                                // the new area has it.
                                listener.onRoadsNeeded(areaView, zipcode, area, roadView.getText().toString());
                            }
                        }).show();
            }
        }).show();
    }

    /** The first missing required field's message, or null. */
    public String check() {
        // The first failing rule wins; for example, an empty name with no area reports only the
        // name.
        if (isEmpty(hnameEdt)) {
            return "請填寫刊登名稱";
        }
        if (StringUtils.isEmpty(zipcode)) {
            return "請選擇地區";
        }
        if (StringUtils.isEmpty(roadView.getText())) {
            return "請選擇路名";
        }
        // The floor and layout rules apply only when their rows are shown; lane, alley, number,
        // community, age and main size stay optional.
        if (labels.contains("flo") && (isEmpty(floorsEdt) || isEmpty(surfloorsEdt))) {
            return "請填寫樓層";
        }
        if (labels.contains("pat") && (isEmpty(bedroomsEdt) || isEmpty(livingroomsEdt) || isEmpty(bathroomsEdt))) {
            return "請填寫格局";
        }
        if (isEmpty(totalsizeEdt)) {
            return "請填寫坪數";
        }
        if (isEmpty(priceEdt)) {
            return holder.isSaleType() ? "請填寫售價" : "請填寫月租金";
        }
        // The deposit is required only for a rental, because a sale never shows it.
        if (!holder.isSaleType() && isEmpty(depositEdt)) {
            return "請填寫押金";
        }
        return null;
    }

    public void submit(View v) {
        String message = check();
        // The listener hears the outcome of every press, passing or failing.
        listener.notifyCheckChanged(message == null, message);
        if (message != null) {
            return;
        }
        Map<String, Object> values = new TreeMap<>();
        values.put("hname", hnameEdt.getText().toString().trim());
        values.put("city", city);
        values.put("area", area);
        values.put("zipcode", zipcode);
        values.put("road", roadView.getText().toString());
        putText(values, "lane", laneEdt);
        putText(values, "alley", alleyEdt);
        putText(values, "addr_num", numEdt);
        putText(values, "community", commView);
        putText(values, "floors", floorsEdt);
        // Whole-number fields left blank are omitted, not stored as null.
        if (!isEmpty(surfloorsEdt)) {
            values.put("surfloors", Integer.valueOf(surfloorsEdt.getText().toString()));
        }
        if (!isEmpty(bedroomsEdt)) {
            values.put("bedrooms", Integer.valueOf(bedroomsEdt.getText().toString()));
        }
        if (!isEmpty(livingroomsEdt)) {
            values.put("livingrooms", Integer.valueOf(livingroomsEdt.getText().toString()));
        }
        putDouble(values, "bathrooms", bathroomsEdt);
        putDouble(values, "findate", findateEdt);
        putDouble(values, "totalsize", totalsizeEdt);
        putDouble(values, "mainsize", mainsizeEdt);
        putText(values, "remark", remarkEdt);
        // For a rental, check has already required rent and deposit, so both are parsed here
        // without a blank test.
        if (holder.isSaleType()) {
            putDouble(values, "listprice", priceEdt);
        } else {
            values.put("rental", Long.valueOf(priceEdt.getText().toString()));
            values.put("deposit_m", Integer.valueOf(depositEdt.getText().toString()));
            // the remark is saved only when flagged, as the sale's remark step flags it
            values.put("remarkDirtied", holder.isRemarkChanged(remarkEdt.getText().toString()));
        }
        listener.onFormSubmit(v, values);
    }

    /**
     * Always returns a working field, even when form is null and the row stays unattached.
     */
    public EditText addField(ViewGroup form, String label, String value, int inputType) {
        LinearLayout row = addRow(form, label);
        EditText edit = ViewFactory.createEditText(context);
        edit.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        edit.setSingleLine(true);
        edit.setInputType(inputType);
        edit.setText(value);
        row.addView(edit);
        return edit;
    }

    public TextView addPicker(ViewGroup form, String label, String value, OnClickListener onClick) {
        LinearLayout row = addRow(form, label);
        TextView view = ViewFactory.createTextView(context);
        view.setLayoutParams(ViewFactory.createMatchWidthWrapHeightParams());
        view.setHint("請選擇");
        view.setText(value);
        view.setOnClickListener(onClick);
        row.addView(view);
        return view;
    }

    /** A labelled row; with no form (a row the use code lacks) the row stays out of sight. */
    public LinearLayout addRow(ViewGroup form, String label) {
        LinearLayout row = ViewFactory.createRowLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (form != null) {
            form.addView(row);
        }
        TextView labelView = ViewFactory.createTextView(context);
        LinearLayout.LayoutParams lp = ViewFactory.createWrapContentParams();
        // Leaves half the form padding between the label and its field.
        lp.rightMargin = padding / 2;
        labelView.setLayoutParams(lp);
        labelView.setText(label);
        row.addView(labelView);
        return row;
    }

    /**
     * Empty while no zipcode is set, even if an area name is held.
     */
    public String areaText() {
        if (StringUtils.isEmpty(zipcode)) {
            return "";
        }
        return StringUtils.defaultString(area);
    }

    /**
     * Titles keep the list order, so a dialog index matches the list index.
     */
    public static String[] titles(List<? extends CodeTables.CodeItem> items) {
        String[] out = new String[items.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = items.get(i).getTit();
        }
        return out;
    }

    public static int decimal() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    /** A whole number without its ".0", so 3.0 shows as 3. */
    public static String text(Number n) {
        if (n == null) {
            return "";
        }
        // For example, 2.5 stays "2.5", and null gives "".
        return n.doubleValue() == Math.rint(n.doubleValue()) ? String.valueOf(n.longValue()) : String.valueOf(n);
    }

    /**
     * Text made only of spaces counts as empty.
     */
    public static boolean isEmpty(TextView view) {
        return StringUtils.isBlank(view.getText());
    }

    /**
     * Stores the trimmed text and skips blank fields.
     */
    public static void putText(Map<String, Object> values, String key, TextView view) {
        if (!isEmpty(view)) {
            values.put(key, view.getText().toString().trim());
        }
    }

    /**
     * Parses the untrimmed text and skips blank fields.
     */
    public static void putDouble(Map<String, Object> values, String key, TextView view) {
        if (!isEmpty(view)) {
            values.put(key, Double.valueOf(view.getText().toString()));
        }
    }
}
