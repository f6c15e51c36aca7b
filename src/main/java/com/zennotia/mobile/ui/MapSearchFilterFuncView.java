/*
 * Shows one search filter as a grid of selectable option cells, with an optional min/max input
 * row, and keeps the chosen option values in a string set that, after setup, wraps the caller's
 * own set. Setup starts at injectOptions, or for the size function at injectSizeData, which builds
 * two tab titles over two sets in an ItemSearchCondition and reruns setupFilter whenever a tab is
 * chosen. Cell clicks, typed ranges and detail changes all pass through rebuildSelection,
 * collectSelectedOptions and propagateSelection. These refresh the adapter, report through
 * FilterCallback and push the first chosen option to a linked view's selectDetail, so that view
 * narrows its options to that group. The value "0" marks the none option, and custom ranges are
 * held as "min,max" and matched against option values written "min~max". The adapter's getView
 * both draws cells and, at the last cell, reconciles a custom range with the inputs.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.google.gson.Gson;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchOptionDetail2;
import com.zennotia.mobile.data.NullItemSearchOptionDetail2;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterFunc;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterMenuFuncBlock;
import com.zennotia.mobile.ui.MapSearchFilterView.FilterMenuFuncBlock.FilterMenuFunc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import androidx.core.content.ContextCompat;
import com.google.gson.reflect.TypeToken;

public class MapSearchFilterFuncView extends LinearLayout {

    private final Logger log = LoggerFactory.getLogger(MapSearchFilterFuncView.class);

    /**
     * Text colors for chosen and unchosen cells and for the range inputs, taken from
     * MapSearchFilterView so both views draw them alike.
     */
    private final int selectedTextColor = MapSearchFilterView.COLOR_SELECTED;
    private final int normalTextColor = MapSearchFilterView.COLOR_NORMAL;

    private Context context;

    private RelativeLayout containerLayout;
    private TextView titleText;
    private TextView clearButton;
    private View inputRow;
    private FormEditText minInput;
    private FormEditText maxInput;
    private TextView minLabel;
    private TextView maxLabel;

    private GridView gridView;

    private FilterOptionAdapter adapter;

    /**
     * Menu entry whose func decides the column count, the none option, custom input and multiple
     * choice; setupFilter or injectSizeData must set it before any drawing or click handling reads
     * it.
     */
    private FilterMenuFuncBlock.FilterMenuFunc filterBlock;

    /**
     * Value of the none option; rebuildSelection puts it back when nothing else is chosen, and a
     * selection that holds only this value counts as empty.
     */
    private final String noneValue = "0";

    /**
     * Tab definitions parsed from the size option's JSON value: in each map, the single key is a
     * condition key in the ItemSearchCondition and the value is the tab title.
     */
    private List<Map<String, String>> rangeOptions;

    /**
     * Optional extra text for each option value, shown in brackets after the option name in its
     * cell.
     */
    private Map<String, String> valueLabels;

    private boolean hasLabels = false;

    /**
     * True while either range input has focus; the focus listener writes it under lock, and both
     * text watchers and getView read it to tell typing apart from setText calls made in code.
     */
    boolean inputFocused;

    /**
     * Set by selectDetail and reset when getView draws the last cell, where a saved custom range
     * is restored; isCustomInputSelected also returns false unless it is set.
     */
    boolean detailChanged;


    /**
     * Options shown in the grid right now, either allOptions or the group subset chosen by
     * selectDetail; the adapter reads this list directly.
     */
    private List<ItemSearchOptionDetail2> options;
    private List<ItemSearchOptionDetail2> allOptions;

    /**
     * Chosen option values, the none value or a custom range string; after setupFilter this wraps
     * the caller's set, so every change made here also changes that set.
     */
    private Set<String> selectedValues;

    /**
     * Holds a custom range that rebuildSelection saves across a detail change, so drawing can
     * later match it to an option or restore it to the inputs.
     */
    private Set<String> customValues;

    /**
     * Option objects whose values are in selectedValues and that appear in the shown options; its
     * first element is what propagateSelection pushes to linked views.
     */
    private List<ItemSearchOptionDetail2> selectedOptions;

    /**
     * Set by injectSizeData once two tabs exist; it keeps the plain title hidden and lets
     * injectOptions accept the size function.
     */
    private boolean hasTwoParts;

    /**
     * Tab titles made by injectSizeData for the first and second range keys; the one drawn in the
     * selected color is the active tab.
     */
    private TextView titleView;

    private TextView titleBuy;

    private MapSearchFilterFuncView rootView;

    /**
     * Linked view whose options are grouped by this view's first chosen option; may be null.
     */
    private MapSearchFilterFuncView parentFilterView;

    /**
     * Whether any cell drawn since the last notifyDataSetChanged was chosen; getView ORs each cell
     * into it and the adapter's notifyDataSetChanged clears it.
     */
    private boolean anySelected;

    /**
     * Last detail passed to selectDetail, compared by reference so that repeats are skipped.
     */
    private ItemSearchOptionDetail2 selectedDetail;

    private FilterCallback callback;

    /**
     * Receives selection events from this view, and supplies the host activity and, for the city
     * function, the view that follows the chosen city.
     */
    public interface FilterCallback {
        /**
         * Called after changes to the chosen values, including text typed into the range inputs.
         */
        void onSelectionUpdated();
        
        /**
         * Called after selectDetail has swapped in a new group of options.
         */
        void onDetailChanged();

        /**
         * Called after every cell click, even one that changes nothing.
         */
        void onFilterChanged();

        /**
         * View that receives the first chosen city through selectDetail; propagateSelection skips
         * a null result.
         */
        MapSearchFilterFuncView getFilterView();

        /**
         * Activity used by the touch listener that hides the keyboard.
         */
        Activity getActivity();
    }

    /**
     * Base class that ignores onFilterChanged and returns no follow-up view; subclasses still
     * implement the other callbacks.
     */
    public static abstract class FilterCallbackAdapter implements FilterCallback {
        @Override
        public void onFilterChanged() {
        }

        @Override
        public MapSearchFilterFuncView getFilterView() {
            return null;
        }

    }

    public MapSearchFilterFuncView(final Context context) {
        this(context, null);
    }

    public MapSearchFilterFuncView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapSearchFilterFuncView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here. It creates empty working collections and inflates the layout;
     * setupFilter later replaces the selection set.
     */
    public MapSearchFilterFuncView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.options = new ArrayList<>();
        this.allOptions = new ArrayList<>();
        this.selectedValues = Collections.synchronizedSet(new HashSet<>());
        this.customValues = Collections.synchronizedSet(new HashSet<>());
        this.selectedOptions = Collections.synchronizedList(new ArrayList<>());

        this.initViews();
    }


    /**
     * Inflates the layout into this view and keeps its widgets; the adapter is attached here but
     * shows zero cells until setupFilter fills options and filterBlock.
     */
    private void initViews() {
        this.context = this.getContext();
        this.rootView = this;
        // inflate 佈局
        LayoutInflater.from(this.context).inflate(R.layout.f_filter_func, this);

        this.containerLayout = (RelativeLayout) this.findViewById(R.id.containerLayout);
        this.titleText = (TextView) this.findViewById(R.id.titleText);
        this.clearButton = (TextView) this.findViewById(R.id.clearButton);

        this.inputRow = this.findViewById(R.id.inputRow);
        this.minInput = (FormEditText) this.findViewById(R.id.minInput);
        this.maxInput = (FormEditText) this.findViewById(R.id.maxInput);
        this.minLabel = (TextView) this.findViewById(R.id.minLabel);
        this.maxLabel = (TextView) this.findViewById(R.id.maxLabel);

        this.gridView = (GridView) this.findViewById(R.id.gridView);

        // 建立自訂的 BaseAdapter
        this.adapter = new FilterOptionAdapter(this.context);
        this.gridView.setAdapter(this.adapter);
    }


    /**
     * Sets up the title, clear button and range row from filterBlock. The row is shown only when
     * the menu entry has labels, and only then do the inputs get text watchers and focus tracking.
     */
    private void bindFilterView() {
        final FilterFunc filterFunc = this.filterBlock.func;

        final FilterMenuFunc.FilterMenuFuncLabels filterLabels = this.filterBlock.labels;

        this.inputRow.setVisibility(filterLabels == null ? View.GONE : View.VISIBLE);

        this.clearButton.setVisibility(filterFunc.hasClearButton ? View.VISIBLE : View.GONE);

        // The clear button empties the inputs and puts the none option back through
        // resetAndRefresh(true).
        this.clearButton.setOnClickListener(v -> {
            this.onClearClick(v);
        });

        if (filterLabels != null) {
            final TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }

                // Text set in code while neither input has focus only reports the change. Typed
                // text first clears the selection, then stores "min,max" as the single chosen
                // value; when both inputs are empty it restores the none option through
                // updateSelection(true) instead.
                @Override
                public void afterTextChanged(Editable text) {
                    if (!MapSearchFilterFuncView.this.inputFocused) {
                        MapSearchFilterFuncView.this.callback.onSelectionUpdated();
                        return;
                    }

                    // Clears both selection collections without adding the none value back, so the
                    // typed range becomes the only entry.
                    MapSearchFilterFuncView.this.updateSelection(false);

                    final String value = MapSearchFilterFuncView.this.readCusInput();

                    if (StringUtils.isEmpty(value)) {
                        MapSearchFilterFuncView.this.updateSelection(true);
                        return;
                    }

                    MapSearchFilterFuncView.this.selectedValues.add(value);

                    MapSearchFilterFuncView.this.adapter.notifyDataSetChanged();

                    MapSearchFilterFuncView.this.callback.onSelectionUpdated();
                }
            };

            this.minInput.setHint(String.format("%s", filterLabels.minHint));
            this.maxInput.setHint(String.format("%s", filterLabels.maxHint, filterLabels.label));
            this.minLabel.setText(filterLabels.label);
            this.maxLabel.setText(filterLabels.label);

            this.minInput.addTextChangedListener(textWatcher);
            this.maxInput.addTextChangedListener(textWatcher);

            // One listener serves both inputs, so inputFocused follows whichever input last gained
            // or lost focus.
            final OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    synchronized (MapSearchFilterFuncView.this.lock) {
                        MapSearchFilterFuncView.this.inputFocused = hasFocus;
                    }
                }
            };

            this.minInput.setOnFocusChangeListener(onFocusChangeListener);
            this.maxInput.setOnFocusChangeListener(onFocusChangeListener);
        }

        final String title = filterFunc.funcTitle;

        // With two tabs, the tab row takes the place of the plain title, so the title stays
        // hidden.
        if (title == null || this.hasTwoParts) {
            this.titleText.setVisibility(View.GONE);
        } else {
            this.titleText.setText(title);
            this.titleText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Joins the inputs as "min,max" and leaves a side blank when it is empty, so min 10 with an
     * empty max gives "10,"; returns null only when both are empty.
     */
    private String readCusInput() {
        final String minValue = this.minInput.getText().toString();
        final String maxValue = this.maxInput.getText().toString();

        if (StringUtils.isEmpty(minValue) && StringUtils.isEmpty(maxValue)) {
            return null;
        }

        return String.format("%s,%s", minValue, maxValue);
    }


    /**
     * One flag controls both whether the rebuild puts the none value back and whether the adapter
     * and callback are told.
     */
    private void updateSelection(final boolean inputChanged) {
        this.applySelectionState(inputChanged, inputChanged);
    }


    /**
     * Rebuilds the selection, then pushes the first chosen option to linked views, notifying only
     * when asked.
     */
    private void applySelectionState(boolean inputChanged, boolean rebuildSelection) {
        final boolean inputSelected = (this.selectedValues != null) && !this.selectedValues.isEmpty();

        // When the none value is the only choice there is nothing to restore, so a refresh request
        // stops here.
        if (inputChanged && inputSelected && 1 == this.selectedValues.size() && this.selectedValues.contains(this.noneValue)) {
            return;
        }

        boolean hasOptionChange = inputSelected;
        if (!hasOptionChange) {
            hasOptionChange = (this.selectedOptions != null) && !this.selectedOptions.isEmpty();
        }

        // inputChanged alone adds 1, so the trigger below is true exactly when inputChanged is
        // true; inputChanged false with options chosen gives 1 but no trigger.
        int totalChanges = (inputChanged ? 1 : 0) + (hasOptionChange ? 1 : 0);

        this.rebuildSelection(rebuildSelection);
        
        {
            final boolean triggerSelectionUpdate = inputChanged && totalChanges > 0;
            this.propagateSelection(triggerSelectionUpdate);
        }
    }

    
    /**
     * Empties the range inputs, then rebuilds. Passing true also restores the none value and
     * notifies; passing false leaves the selection empty for a following addSelection.
     */
    private void resetAndRefresh(boolean refresh) {
        this.resetInputs(false);
        
        this.updateSelection(refresh);
    }


    /**
     * Clears both selection collections and may restore a default. If a detail change left a
     * single-choice custom range chosen, that value is saved in customValues first and, when
     * restoring, is put back in place of the none value. A saved value written "a~b" that matches
     * no option is rewritten as "a,b", so "10~20" becomes "10,20".
     */
    private void rebuildSelection(final boolean rebuildSelected) {
        final boolean isSingleInputFunc = this.filterBlock.func.hasCustomInput;
        final boolean isNotFirstCustomItem = this.isCustomInputSelected();

        if (isNotFirstCustomItem) {
            this.customValues.add(this.selectedValues.iterator().next());
        }

        this.selectedValues.clear();
        this.selectedOptions.clear();

        // A default is put back only when the shown options include a none option; otherwise the
        // selection ends empty.
        if (this.hasNoneOptionSelectable() && rebuildSelected) {
            if (isNotFirstCustomItem) {
                this.selectedValues.add(this.customValues.iterator().next());
            } else {
                this.selectedValues.add(this.noneValue);
            }
        }

        this.collectSelectedOptions();

        if (this.selectedOptions.isEmpty() && this.hasNoneOptionSelectable() && rebuildSelected && isNotFirstCustomItem && !this.selectedValues.isEmpty()) {
            final String value = this.selectedValues.iterator().next();
            if (-1 != value.indexOf("~")) {
                this.selectedValues.clear();
                this.selectedValues.add(value.replaceAll("~", ","));
            }
        }

    }


    /**
     * Acts only while the input row is shown. Clearing the text fires the watchers, and then focus
     * is dropped and the keyboard hidden.
     */
    private void resetInputs(final boolean forceReset) {
        final int visibility = this.inputRow.getVisibility();

        if (View.VISIBLE != visibility) {
            return;
        }

        this.minInput.setText("");
        this.maxInput.setText("");

        this.clearInputFocus();
    }


    /**
     * Replaces the chosen city or zipcode with the given one and propagates it. Returns true only
     * when the selection changed; other functions, or an empty current selection, return false and
     * change nothing.
     */
    public boolean selectLocation(final String city, final String zipcode) {
        final FilterFunc filterFunc = this.filterBlock.func;

        if (filterFunc != FilterFunc.city && filterFunc != FilterFunc.zipcode) {
            return false;
        }

        if ((null == this.selectedValues) || this.selectedValues.isEmpty()) {
            return false;
        }

        final FilterFunc currentFunc = this.filterBlock.func;

        if (currentFunc == FilterFunc.city) {
            final String selectedCity = this.selectedValues.iterator().next();
            // Only the first city value is compared, so if it already equals the given city
            // nothing changes.
            if (selectedCity.equals(city)) {
                return false;
            }
            this.selectedValues.clear();
            this.selectedValues.add(city);
        } else if (currentFunc == FilterFunc.zipcode) {
            // For zipcode, a selection with more than one value is always replaced, even when it
            // contains the given zipcode.
            if ((1 == this.selectedValues.size()) && this.selectedValues.iterator().next().equals(zipcode)) {
                return false;
            }
            this.selectedValues.clear();
            this.selectedValues.add(zipcode);
        }

        this.selectedOptions.clear();
        this.collectSelectedOptions();
        this.adapter.notifyDataSetChanged();
        this.onSelectionChanged();
        return true;
    }


    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }


    /**
     * Drops focus from both inputs, so the focus listener sets inputFocused false and later
     * setText calls count as made in code.
     */
    public void clearInputFocus() {
        for (FormEditText e : new FormEditText[]{this.minInput, this.maxInput}) {
            e.clearFocus();
            this.hideKeyboard();
        }
    }


    public void onLayoutChanged() {
        this.updateGridHeight();
    }


    /**
     * Narrows options to those whose groupId equals the detail's value, then refreshes the grid,
     * its height and the callback. A null detail or the same instance is ignored, so clearing a
     * parent's choice keeps this view's group. Passing true for rebuildSelected resets the
     * selection for the new group; injectOptions passes false so that initial values survive.
     */
    public void selectDetail(final ItemSearchOptionDetail2 detail, final boolean rebuildSelected) {
        if ((null == detail) || (this.selectedDetail == detail)) {
            return;
        }

        this.detailChanged = true;

        this.selectedDetail = detail;

        this.options = this.filterByGroup(this.selectedDetail);

        if (rebuildSelected) {
            this.rebuildSelection(true);
        }

        this.adapter.notifyDataSetChanged();

        this.updateGridHeight();

        this.callback.onDetailChanged();

    }


    /**
     * Returns the live synchronized list itself, so later selection changes show through it.
     */
    public List<ItemSearchOptionDetail2> getCurrentOptionSelected() {
        return this.selectedOptions;
    }


    /**
     * Binds a menu entry, its options and the caller's set of chosen values. filterBlock is
     * assigned first because the column count and prepareOptions read it. An empty set gets the
     * none value when the function has a none option. The set is wrapped, not copied, so choices
     * are written back into it. The method ends by binding widgets, redrawing and calling
     * onSelectionUpdated.
     */
    private void setupFilter(final FilterMenuFunc filterMenuFunc, final List<ItemSearchOptionDetail2> options, final Set<String> selectedIds, final MapSearchFilterFuncView firstDetailFilterView, final FilterCallback results) {
        this.filterBlock = filterMenuFunc;

        this.gridView.setNumColumns(this.getGridViewNumColumns());

        this.callback = results;

        // Removes format-spec and range-JSON options, and may set up the inputs along the way.
        final List<ItemSearchOptionDetail2> list = this.prepareOptions(options);

        if (selectedIds.isEmpty() && filterMenuFunc.func.hasNoneOption) {
            selectedIds.add("0");
        }

        this.selectedValues = Collections.synchronizedSet(selectedIds);

        this.allOptions = list;

        this.options = list;

        this.parentFilterView = firstDetailFilterView;

        this.collectSelectedOptions();

        this.bindFilterView();

        this.adapter.notifyDataSetChanged();

        this.callback.onSelectionUpdated();

    }


    /**
     * Setup for the size function only. With fewer than two range entries, or none at all, the
     * view hides itself. Each of the first two entries names a condition key, whose set is created
     * in outputCondition when missing, and gets a tab. Choosing a tab moves all values from the
     * other key's set into its own and binds the filter to it again.
     */
    public void injectSizeData(final FilterMenuFunc filterMenuFunc, final List<ItemSearchOptionDetail2> allOptions, final ItemSearchCondition outputCondition, final MapSearchFilterFuncView firstDetailFilterView, final FilterCallback results) {
        if (filterMenuFunc.func != FilterFunc.size) {
            throw new RuntimeException("只限坪數功能呼叫, 其他請呼叫 {@link #injectData(MapSearchFilterView.FilterMenuFuncBlock.FilterMenuFunc, List, Set, MapSearchFilterFuncView, Handler)}");
        }

        this.filterBlock = filterMenuFunc;

        final List<Map<String, String>> rangeValues = this.extractRangeOptions(allOptions);

        if ((null == rangeValues) || (rangeValues.size() < 2)) {
            this.setVisibility(View.GONE);
            return;
        }

        this.hasTwoParts = true;

        final String valString1;
        final String nameString1;
        final String valString2;
        final String nameString2;
        {
            final Map<String, String> map1 = rangeValues.get(0);
            final Map<String, String> map2 = rangeValues.get(1);

            valString1 = map1.keySet().iterator().next();
            nameString1 = map1.values().iterator().next();

            valString2 = map2.keySet().iterator().next();
            nameString2 = map2.values().iterator().next();
        }

        for (String setKey : new String[]{valString1, valString2}) {
            // A key that is missing or maps to null gets a new synchronized set, so both lookups
            // below find a set.
            if (!outputCondition.getCondition().containsKey(setKey) || (null == outputCondition.getCondition().get(setKey))) {
                outputCondition.getCondition().put(setKey, Collections.synchronizedSet(new HashSet<>()));
            }
        }

        final Set<String> valuesRent = (Set<String>) outputCondition.getCondition().get(valString1);
        final Set<String> valuesBuy = (Set<String>) outputCondition.getCondition().get(valString2);

        final boolean hasRentValue = !valuesRent.isEmpty();
        final boolean hasBuyValue = !valuesBuy.isEmpty();

        // 動態生成 titleView 和 titleBuy
        final LinearLayout containerLayout;
        {
            // 建立一個容器 LinearLayout 來水平排列
            containerLayout = new LinearLayout(this.context);
            containerLayout.setOrientation(LinearLayout.HORIZONTAL);
            
            // 設定 containerLayout 的 LayoutParams (寬度和高度)
            containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            // 隱藏原來的 titleText
            this.titleText.setVisibility(View.GONE);

            // 設定 titleView
            this.titleView = new TextView(this.context);
            titleBuy = new TextView(this.context);

            // 5 dp in pixels, used as the bottom padding of the tabs and, doubled, as the left
            // margin.
            final int fontSize = AndroidUtils.dpToPxSize(this.context, 5);

            // 設定 LinearLayout.LayoutParams，用來設置 margin
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            this.titleView.setLayoutParams(params);
            this.titleView.setText(nameString1);
            this.titleView.setPadding(0, 0, 0, fontSize);
            this.titleView.setTypeface(null, Typeface.BOLD);  // 設定粗體

            // 設定 margin 來分隔 title 和 titleBuy
            params.leftMargin = (fontSize << 1); // 在左邊留出間距

            titleBuy.setLayoutParams(params);
            titleBuy.setText(nameString2);
            titleBuy.setPadding(0, 0, 0, fontSize);
            titleBuy.setTypeface(null, Typeface.BOLD);  // 設定粗體

            // 將兩個 TextView 加入到容器中
            containerLayout.addView(this.titleView);
            containerLayout.addView(titleBuy);

            // 將容器新增到 containerLayout
            this.containerLayout.addView(containerLayout);
        }

        final int selectedColor = this.selectedTextColor;
        final int grayColor = Color.parseColor("#919191");

        final Drawable background = ContextCompat.getDrawable(this.context, R.drawable.bg_black3);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab already drawn in the selected color is the active one, so clicking it
                // again does nothing.
                if (selectedColor == titleView.getCurrentTextColor()) {
                    return;
                }

                titleView.setTextColor(selectedColor);
                AndroidUtils.setViewBackground(titleView, background);
                AndroidUtils.setViewBackground(titleBuy, null);
                titleBuy.setTextColor(grayColor);

                // Moves the other tab's values into this tab's set so chosen ranges carry over,
                // then binds the grid again with this set as the selection and no linked view.
                valuesRent.addAll(valuesBuy);

                valuesBuy.clear();

                MapSearchFilterFuncView.this.setupFilter(filterMenuFunc, allOptions, valuesRent, null, results);

                MapSearchFilterFuncView.this.callback.onSelectionUpdated();
            }});

        titleBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedColor == titleBuy.getCurrentTextColor()) {
                    return;
                }

                titleBuy.setTextColor(selectedColor);
                AndroidUtils.setViewBackground(titleBuy, background);
                AndroidUtils.setViewBackground(titleView, null);
                titleView.setTextColor(grayColor);

                valuesBuy.addAll(valuesRent);

                valuesRent.clear();

                MapSearchFilterFuncView.this.rootView.selectedValues.clear();

                MapSearchFilterFuncView.this.setupFilter(filterMenuFunc, allOptions, valuesBuy, null, results);
            }});

        // The second tab opens first only when it alone has stored values; otherwise the first
        // does. performClick runs the handlers above, so setup and callbacks happen inside this
        // call.
        if (!hasRentValue && hasBuyValue) {
            titleBuy.performClick();
        } else {
            titleView.performClick();
        }
    }


    /**
     * Setup for every function except size, which is accepted only after injectSizeData has made
     * the tabs. After setupFilter it installs a touch listener that hides the keyboard. It then
     * pushes the first initially chosen option to the linked view and, for city, to the callback's
     * view, without rebuilding their selections.
     */
    public void injectOptions(final FilterMenuFunc filterMenuFunc, final List<ItemSearchOptionDetail2> options, final Set<String> selectedIds, final MapSearchFilterFuncView firstDetailFilterView, final FilterCallback results) {
        if (!this.hasTwoParts && (filterMenuFunc.func == FilterFunc.size)) {
            throw new RuntimeException("坪數功能請呼叫 {@link #injectData(MapSearchFilterView.FilterMenuFuncBlock.FilterMenuFunc, List, ItemSearchCondition, MapSearchFilterFuncView, Handler)}");
        }

        this.setupFilter(filterMenuFunc, options, selectedIds, firstDetailFilterView, results);

        this.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(this.callback.getActivity()));

        ItemSearchOptionDetail2 detail = null;

        if ((firstDetailFilterView != null) && !this.selectedOptions.isEmpty()) {
            detail = this.selectedOptions.iterator().next();

            firstDetailFilterView.selectDetail(detail, false);
        }

        if ((filterMenuFunc.func == FilterFunc.city) && (detail != null)) {
            this.callback.getFilterView().selectDetail(detail, false);
        }
    }


    /**
     * Appends each shown option whose value is chosen and that is not already listed. Values with
     * no matching option, such as a custom range, stay only in selectedValues, so callers clear
     * selectedOptions first when it must mirror the values exactly.
     */
    private void collectSelectedOptions() {
        for (ItemSearchOptionDetail2 option : this.options) {
            final String optionValue = option.getValue();

            if (this.selectedValues.contains(optionValue) && !this.containsValue(optionValue)) {
                this.selectedOptions.add(option);
            }
        }
    }


    private boolean containsValue(final String value) {
        for (ItemSearchOptionDetail2 option : this.selectedOptions) {
            if (option.getValue().equals(value)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Scales the grid height when the density bucket is more than 20 above the average physical
     * dpi: the bucket is divided by that average rounded up to a multiple of 20. For densityDpi
     * 480 and xdpi = ydpi = 400, the gap is 80 > 20, ceil(400 / 20) * 20 = 400, and the scale is
     * 1.2; otherwise it is 1.
     */
    private float getDensityScale() {
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();

        final float avgDpi = (metrics.xdpi + metrics.ydpi) / 2;
        final float currentDpi = metrics.densityDpi;

        final int diff = 20;

        if (diff < (currentDpi - avgDpi)) {
            return (currentDpi / (int) (diff * (Math.ceil(avgDpi / diff))));
        } else {
            return 1;
        }
    }


    /**
     * 每列顯示的選項數量
     */
    private int getGridViewNumColumns() {
        // price gets 2 columns, the functions listed below get 3, and every other function gets 4.
        final FilterFunc filterFunc = this.filterBlock.func;

        if (filterFunc == FilterFunc.price) {
            return 2;
        }

        final List<FilterFunc> options = Arrays.asList(
                FilterFunc.room, 
                FilterFunc.size, 
                FilterFunc.age, 
                FilterFunc.floor, 
                FilterFunc.agetype, 
                FilterFunc.parking, 
                FilterFunc.direction, 
                FilterFunc.provider,
                FilterFunc.feature);

        return (options.contains(this.filterBlock.func)) ? 3 : 4;
    }


    /**
     * 重新算出高度 (gridView高度)
     */
    private void updateGridHeight() {
        // There is nothing to size before options are set, and an empty list keeps the old height.
        if ((null == this.gridView) || (null == this.options) || this.options.isEmpty() || (null == this.adapter)) {
            return;
        }

        final int gridViewNumColumns = this.getGridViewNumColumns();

        // Row height is 21 dp plus the height of 12 sp text, the cell text size set in getView.
        final int lineHeight = (int) Math.ceil(AndroidUtils.dpToPxSize(this.context, 21.0F) + this.measureTextHeight(12.0F));

        final int verticalSpacing = this.gridView.getVerticalSpacing();

        final int itemCount = this.options.size();

        // Ceiling division: 10 options in 4 columns give 2 + 1 = 3 rows.
        final int lineCount = itemCount / gridViewNumColumns + ((itemCount % gridViewNumColumns > 0) ? 1 : 0);

        final float densityScale = this.getDensityScale();

        // Rows plus the gaps between them, scaled; 3 rows of 100 px with 10 px spacing give 300 +
        // 20 = 320 px at scale 1. The direction placeholder counts as an item here.
        this.gridView.getLayoutParams().height = (int) Math.ceil((lineHeight * lineCount + (lineCount - 1) * verticalSpacing) * densityScale);
    }


    /**
     * Stops at the first option that parseRangeJson accepts and returns the rangeOptions field,
     * which stays null when no option qualifies.
     */
    private List<Map<String, String>> extractRangeOptions(final List<ItemSearchOptionDetail2> options) {
        for (ItemSearchOptionDetail2 option : options) {
            if (this.parseRangeJson(option)) {
                break;
            }
        }

        return this.rangeOptions;
    }


    /**
     * A null range shows every option; otherwise only options whose groupId equals the range's
     * value are kept, in their original order.
     */
    private List<ItemSearchOptionDetail2> filterByGroup(final ItemSearchOptionDetail2 range) {
        if (null == range) {
            return this.allOptions;
        }

        final String groupValue = range.getValue();

        final List<ItemSearchOptionDetail2> filteredSubset = new ArrayList<>();

        for (ItemSearchOptionDetail2 option : this.allOptions) {
            if (option.getGroupId().equals(groupValue)) {
                filteredSubset.add(option);
            }
        }

        return filteredSubset;
    }


    /**
     * Converts sp to pixels with the display's scaledDensity, so the user's font scale is
     * included.
     */
    private float toScaledPixels(final float sp) {
        return sp * this.getResources().getDisplayMetrics().scaledDensity;
    }


    /**
     * Full line height from the top to the bottom font metric in the default typeface, rounded up;
     * 12 sp measures against 24 px text at scaledDensity 2.
     */
    public int measureTextHeight(final float spSize) {
        final float size = this.toScaledPixels(spSize);

        // 創建 Paint 物件來測量文字
        Paint paint = new Paint();
        paint.setTextSize(size);

        // 使用 Paint.getFontMetrics 來測量文字高
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        return (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
    }


    /**
     * Adds the option to whichever collection lacks it, and propagates with notification only if
     * either grew, so adding an existing choice again does nothing.
     */
    private void addSelection(final ItemSearchOptionDetail2 detail) {
        int totalAdditions = 0;

        if (!this.selectedOptions.contains(detail)) {
            this.selectedOptions.add(detail);
            totalAdditions++;
        }

        if (!this.selectedValues.contains(detail.getValue())) {
            this.selectedValues.add(detail.getValue());
            totalAdditions++;
        }

        if (totalAdditions > 0) {
            this.onSelectionChanged();
        }
    }


    private void onSelectionChanged() {
        this.propagateSelection(true);
    }


    /**
     * Sends the first chosen option, or null when there is none, to the linked view with rebuild
     * on; because selectDetail ignores null, clearing every choice keeps the linked view's group.
     * For city the callback's view gets the same option. notifyParent controls the redraw and
     * onSelectionUpdated.
     */
    private void propagateSelection(final boolean notifyParent) {
        final ItemSearchOptionDetail2 selectOption = ((this.selectedOptions != null) && !this.selectedOptions.isEmpty()) ? this.selectedOptions.iterator().next() : null;

        if (this.parentFilterView != null) {
            this.parentFilterView.selectDetail(selectOption, true);
        }

        if (this.filterBlock.func == FilterFunc.city) {
            final MapSearchFilterFuncView cityDetailFilterView = this.callback.getFilterView();

            if (cityDetailFilterView != null) {
                cityDetailFilterView.selectDetail(selectOption, true);
            }
        }

        if (notifyParent) {
            this.adapter.notifyDataSetChanged();
            this.callback.onSelectionUpdated();
        }
    }


    /**
     * Treats an option whose value contains "%" as an input format, not a cell, such as "%3d,%4d".
     * Each comma-separated segment that matches %<digits><letter> gives a length limit and, for
     * the letter d, numeric input. Only the first such option sets up the inputs, though later
     * ones are still reported as used. For size, the inputs also get a decimal filter and decimal
     * keyboards.
     */
    private boolean configureRangeInputs(final ItemSearchOptionDetail2 detail) {
        if (!detail.getValue().contains("%")) {
            return false;
        }

        if (this.inputsConfigured) {
            return true;
        }

        this.inputsConfigured = true;

        final boolean advanced = this.filterBlock.func == FilterFunc.size;

        final String val = detail.getValue().trim();

        final String[] range = val.split(",");
        {
            final int normalTextColor = this.normalTextColor;

            final int hintTextColor = Color.parseColor("#BABABA");

            // Defaults for segments that are absent or do not match the pattern.
            final int[] maxLengths = {3, 3};
            
            final boolean[] decimalFormats = {false, false};

            // 創建正則表達式來匹配 %2d 或 %2s 等格式
            Pattern pattern = Pattern.compile("^%(\\d+)([a-z])$");

            for (int i = 0 ; i < range.length ; i++) {
                final String segVal = range[i];

                // 使用正則表達式檢查格式並提取字元的數字和後綴字母
                Matcher matcher = pattern.matcher(segVal);

                // "%4d" gives length 4 with numeric input, while "%4s" gives length 4 and leaves
                // the input type unchanged.
                if (matcher.find()) {
                    maxLengths[i] = Integer.parseInt(matcher.group(1));
                    decimalFormats[i] = matcher.group(2).equals("d");
                }
            }

            final FormEditText minInput = this.minInput;
            final FormEditText maxInput = this.maxInput;

            final int maxInputId = maxInput.getId();

            // 設置 minInput 的屬性
            minInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            minInput.setGravity(Gravity.CENTER);
            minInput.setHintTextColor(hintTextColor);
            minInput.setTextColor(normalTextColor);
            minInput.setFilters(advanced ?
                    new InputFilter[]{new InputFilter.LengthFilter(maxLengths[1]), new AndroidUtils.DecimalInputFilter(2, true)} :
                    new InputFilter[]{new InputFilter.LengthFilter(maxLengths[1])});
            minInput.setInputType(5);
            minInput.setNextFocusDownId(maxInputId);

            if (decimalFormats[0]) {
                minInput.setInputType(advanced ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);
            }

            // 設置 maxInput 的屬性
            maxInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            maxInput.setGravity(Gravity.CENTER);
            maxInput.setHintTextColor(hintTextColor);
            maxInput.setTextColor(normalTextColor);
            maxInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            maxInput.setFilters(advanced ? new InputFilter[]{new InputFilter.LengthFilter(maxLengths[1]), new AndroidUtils.DecimalInputFilter(2, true)} : new InputFilter[]{new InputFilter.LengthFilter(maxLengths[1])});

            if (decimalFormats[1]) {
                maxInput.setInputType(advanced ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);
            }

            final TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    log.debug("afterTextChanged: " + s.toString());

                    final String[] nums = {minInput.getText().toString(), maxInput.getText().toString()};

                    // The do/while(false) block lets break skip the comparison when the two
                    // segments are not both numeric.
                    do {
                        if (!decimalFormats[0] || (decimalFormats[0] ^ decimalFormats[1])) {
                            break;
                        }

                        try {
                            final float startWeight = Float.valueOf(nums[0]);
                            final float endWeight = Float.valueOf(nums[1]);

                            if (endWeight < startWeight) {
                                if (maxInput.isFocused()) {
                                    final String hintText = minInput.getHint().toString();

                                    final String errorMsg = String.format("不可低於%s", StringUtils.isEmpty(hintText) ? "左方" : hintText);

                                    maxInput.setError(errorMsg);
                                    maxInput.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            maxInput.setError(null);
                                        }
                                    }, 2300);
                                } else if (minInput.isFocused()) {
                                    final String hintText = maxInput.getHint().toString();

                                    final String errorMsg = String.format("不可高於%s", StringUtils.isEmpty(hintText) ? "右方" : hintText);

                                    minInput.setError(errorMsg);
                                    minInput.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            minInput.setError(null);
                                        }
                                    }, 2300);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            log.error(e.getMessage());
                        }
                    } while (false);
                }
            };

            minInput.addTextChangedListener(textWatcher);

            maxInput.addTextChangedListener(textWatcher);
        }

        return true;
    }


    /**
     * Same as the none option: empties the inputs and restores the default selection with
     * notification.
     */
    private void onClearClick(final View v) {
        this.resetAndRefresh(true);
    }


    /**
     * Resets the inputs and selection, then for the size view goes back to the first tab, whose
     * handler does nothing if that tab is already active.
     */
    public void onResetClick() {
        this.resetAndRefresh(true);

        if (this.hasTwoParts && (null != this.titleView)) {
            this.titleView.performClick();
        }
    }


    /**
     * Acts only for the size function and the option whose name equals the label compared below.
     * Gson parses its value into rangeOptions as a list of single-entry maps, and true tells
     * callers the option is used up. Malformed JSON makes Gson throw.
     */
    private boolean parseRangeJson(final ItemSearchOptionDetail2 option) {
        if ((this.filterBlock.func != FilterFunc.size) || !option.getName().equals("坪數")) {
            return false;
        }

        final Gson gson = new Gson();

        this.rangeOptions = gson.fromJson(option.getValue(), new TypeToken<List<Map<String, String>>>() {
        }.getType());

        return true;
    }


    /**
     * Removes format-spec and range-JSON options from the cells. For direction, when there are
     * more than four options, a placeholder follows the fourth, which getView draws hidden.
     */
    private List<ItemSearchOptionDetail2> prepareOptions(List<ItemSearchOptionDetail2> optionList) {
        final List<ItemSearchOptionDetail2> itemSearchOptionDetails = new ArrayList<>();

        for (ItemSearchOptionDetail2 option : optionList) {
            final boolean configured = this.configureRangeInputs(option);

            final boolean parsed = this.parseRangeJson(option);

            if (configured || parsed) {
                continue;
            }

            itemSearchOptionDetails.add(option);
        }

        if (this.filterBlock.func != FilterFunc.direction) {
            return itemSearchOptionDetails;
        }

        final int originalSize = itemSearchOptionDetails.size();

        final List<ItemSearchOptionDetail2> adjustedList = new ArrayList<>();

        if (originalSize >= 4) {
            for (int index = 0; index < 4; index++) {
                adjustedList.add(itemSearchOptionDetails.get(index));
            }
        }

        if (originalSize > 4) {
            // 在第 4 格後添加空白格
            adjustedList.add(new NullItemSearchOptionDetail2());

            for (int index = 4; index < itemSearchOptionDetails.size(); index++) {
                adjustedList.add(itemSearchOptionDetails.get(index));
            }
        }

        return adjustedList;
    }


    /**
     * True when the last draw matched no cell, something other than the none value is chosen, and
     * the function allows custom input; getView then treats the chosen value as a range for the
     * inputs.
     */
    private boolean hasCustomInputValue() {
        final boolean result = !this.anySelected && !this.selectedValues.isEmpty() && !this.selectedValues.contains(this.noneValue) && this.filterBlock.func.hasCustomInput;

        log.debug(String.format("\t\t\t==>hasCusInputVal: %s, >>>func: %s, isAnyOneOptionSelected: %s, selectedDatas.isEmpty(): %s, selectedDatas.contains(EMPTY_DEFAULT_VALUE): %s, selectedDatas: %s<<<", result, this.filterBlock.func, this.anySelected, this.selectedValues.isEmpty(), this.selectedValues.contains(this.noneValue), result ? this.selectedValues : "false"));

        return result;
    }


    /**
     * True only right after a detail change, for a single-choice function with custom input whose
     * first chosen value is not the none value; rebuildSelection then keeps that value in
     * customValues.
     */
    private boolean isCustomInputSelected() {
        if (!this.detailChanged) {
            return false;
        }

        final FilterFunc filterFunc = this.filterBlock.func;

        if (filterFunc.hasCustomInput && !filterFunc.multiple && !this.selectedValues.isEmpty() && !this.noneValue.equals(this.selectedValues.iterator().next())) {
            return true;
        }

        return false;
    }


    /**
     * True when the shown options include one whose value is the none value; an empty or null list
     * gives false.
     */
    private boolean hasNoneOptionSelectable() {
        if ((this.options == null) || this.options.isEmpty()) {
            return false;
        }

        for (ItemSearchOptionDetail2 option : this.options) {
            final String optionValue = option.getValue();

            if (this.noneValue.equals(optionValue)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Removes the none value and its option object together; does nothing if the none value was
     * not chosen.
     */
    private void removeNoneOption() {
        if (!this.selectedValues.remove(this.noneValue)) {
            return;
        }

        ItemSearchOptionDetail2 targetDetail = null;

        for (ItemSearchOptionDetail2 currentDetail : this.selectedOptions) {
            if (this.noneValue.equals(currentDetail.getValue())) {
                targetDetail = currentDetail;
                break;
            }
        }

        if (targetDetail != null) {
            this.selectedOptions.remove(targetDetail);
        }
    }


    /**
     * Removing the last chosen option falls back to the none option when the shown options have
     * one, and propagates even if nothing was removed; otherwise it propagates only when a
     * collection shrank.
     */
    private void removeOption(final ItemSearchOptionDetail2 detail) {
        int totalRemovals = 0;
        if (this.selectedOptions.remove(detail)) {
            totalRemovals++;
        }

        if (this.selectedValues.remove(detail.getValue())) {
            totalRemovals++;
        }

        if (this.selectedOptions.isEmpty()) {
            if (this.hasNoneOptionSelectable()) {
                this.selectedValues.add(this.noneValue);

                this.collectSelectedOptions();
            }
            this.onSelectionChanged();
        } else if (totalRemovals > 0) {
            this.onSelectionChanged();
        }
    }


    /**
     * A null or empty map still sets hasLabels but keeps any earlier labels and skips the redraw.
     */
    public void setValueLabels(final Map<String, String> valueLabels) {
        this.hasLabels = true;

        if ((null == valueLabels) || valueLabels.isEmpty()) {
            return;
        }

        this.valueLabels = valueLabels;

        this.adapter.notifyDataSetChanged();
    }

    /**
     * Makes configureRangeInputs apply its settings and watcher only once per view.
     */
    private boolean inputsConfigured;

    /**
     * Guards writes to inputFocused from the focus listener.
     */
    private final Object lock = new Object();


    /**
     * Draws options as text cells and also changes selection state while binding, so a redraw
     * through notifyDataSetChanged can change selectedValues and fire callbacks.
     */
    private class FilterOptionAdapter extends BaseAdapter {

        private Context context;

        final int defaultTextSize = 12;

        FilterOptionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count reads options live, so selectDetail only needs to swap the list and
            // notify.
            return MapSearchFilterFuncView.this.options.size();
        }

        @Override
        public Object getItem(int position) {
            return MapSearchFilterFuncView.this.options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;

            // New cells get 12 sp centered text and 9 dp padding above and below, which the height
            // estimate in updateGridHeight assumes.
            if (convertView == null) {
                textView = new TextView(MapSearchFilterFuncView.this.context);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.defaultTextSize);

                textView.setGravity(Gravity.CENTER);

                final int padding = AndroidUtils.dpToPxSize(MapSearchFilterFuncView.this.context, 9);

                textView.setPadding(0, padding, 0, padding);

                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                textView = (TextView) convertView;
            }

            final Object itemObject = getItem(position);

            // The direction placeholder takes a grid slot but is hidden and cannot be clicked.
            if (itemObject instanceof NullItemSearchOptionDetail2) {
                textView.setClickable(false);
                textView.setVisibility(View.GONE);
                return textView;
            }

            final ItemSearchOptionDetail2 optionDetail = (ItemSearchOptionDetail2) itemObject;

            final String optionValue = optionDetail.getValue();

            // With a label for this value the cell shows "name  (label)", otherwise only the name.
            if ((null == MapSearchFilterFuncView.this.valueLabels) || !MapSearchFilterFuncView.this.valueLabels.keySet().contains(optionValue)) {
                textView.setText(optionDetail.getName());
            } else {
                textView.setText(String.format("%s  (%s)", optionDetail.getName(), MapSearchFilterFuncView.this.valueLabels.get(optionValue)));
            }

            boolean isAnyOneOptionSelected = MapSearchFilterFuncView.this.selectedValues.contains(optionValue);

            // An unchosen cell can still match a saved custom range: "10,20" matches an option
            // with the value "10~20". On a match, the range becomes a normal choice of that
            // option: the saved range and inputs are cleared, the none value is removed, and
            // onSelectionUpdated fires.
            if (!isAnyOneOptionSelected) {
                final String selValue = ((MapSearchFilterFuncView.this.customValues != null) && !MapSearchFilterFuncView.this.customValues.isEmpty()) ? MapSearchFilterFuncView.this.customValues.iterator().next() : null;

                if (!StringUtils.isEmpty(selValue) && (-1 != selValue.indexOf(","))) {
                    isAnyOneOptionSelected = optionValue.equals(selValue.replaceAll(",", "~"));

                    if (isAnyOneOptionSelected) {
                        MapSearchFilterFuncView.this.customValues.clear();

                        MapSearchFilterFuncView.this.resetInputs(false);

                        MapSearchFilterFuncView.this.removeNoneOption();

                        MapSearchFilterFuncView.this.selectedValues.remove(selValue);
                        MapSearchFilterFuncView.this.selectedValues.add(optionValue);
                        MapSearchFilterFuncView.this.selectedOptions.add(optionDetail);

                        MapSearchFilterFuncView.this.callback.onSelectionUpdated();
                    }
                }
            }

            final boolean isSelected = isAnyOneOptionSelected;

            // Once any drawn cell is chosen the flag stays true until the next
            // notifyDataSetChanged.
            MapSearchFilterFuncView.this.anySelected = MapSearchFilterFuncView.this.anySelected ? MapSearchFilterFuncView.this.anySelected : isSelected;

            textView.setSelected(isSelected);

            textView.setTextColor(isSelected ? MapSearchFilterFuncView.this.selectedTextColor : MapSearchFilterFuncView.this.normalTextColor);

            AndroidUtils.setViewBackground(textView, ContextCompat.getDrawable(MapSearchFilterFuncView.this.context, isSelected ? R.drawable.bg_gray2_dash_border_white : R.drawable.bg_gray2_dash_border_black2));

            if (MapSearchFilterFuncView.this.filterBlock != null && MapSearchFilterFuncView.this.filterBlock.func != null && MapSearchFilterFuncView.this.filterBlock.func != FilterFunc.none) {

                final FilterFunc filterFunc = MapSearchFilterFuncView.this.filterBlock.func;

                // Clicking a chosen cell removes it, unless it is the none option or a city, which
                // stay chosen. Clicking the unchosen none option resets to it. Otherwise,
                // multi-choice functions clear the range inputs, single-choice functions first
                // empty the selection, and the none value is dropped before the option is added.
                // The finally block fires onFilterChanged and hides the keyboard on every path,
                // including early returns.
                textView.setOnClickListener(v -> {
                    /*
                     * 更新選項開始點:
                     * 點選所有選項除了第一個選項 -> 屏蔽輸入框資料
                     * 點選第一個選項       -> 移出所有資料
                     * 點選其他選項 反選     -> 移出特定選項
                     */
                    try {
                        final boolean isCityFilter = MapSearchFilterFuncView.this.filterBlock.func == FilterFunc.city;
                        // For city, the none value is an ordinary choice and not a clear action.
                        final boolean isClearOpt = !isCityFilter && MapSearchFilterFuncView.this.noneValue.equals(optionValue);

                        if (isSelected) {
                            if (isClearOpt || isCityFilter) {
                                return;
                            }

                            MapSearchFilterFuncView.this.removeOption(optionDetail);
                            return;
                        }

                        if (isClearOpt) {
                            MapSearchFilterFuncView.this.resetAndRefresh(true);
                            return;
                        }

                        final boolean multiSelect = filterFunc.multiple;

                        if (multiSelect) {
                            MapSearchFilterFuncView.this.resetInputs(false);
                        }

                        // resetAndRefresh(false) empties both collections without restoring the
                        // none value, so the clicked option becomes the only choice.
                        if (!multiSelect && (!MapSearchFilterFuncView.this.selectedValues.isEmpty() || !MapSearchFilterFuncView.this.selectedOptions.isEmpty())) {
                            MapSearchFilterFuncView.this.resetAndRefresh(false);
                        }

                        if (!isClearOpt && MapSearchFilterFuncView.this.hasNoneOptionSelectable()) {
                            MapSearchFilterFuncView.this.removeNoneOption();
                        }

                        MapSearchFilterFuncView.this.addSelection(optionDetail);
                    } finally {
                        MapSearchFilterFuncView.this.callback.onFilterChanged();

                        MapSearchFilterFuncView.this.hideKeyboard();
                    }
                });
            }

            final boolean isLastElement = position == MapSearchFilterFuncView.this.options.size() - 1;

            // The last cell runs a pass over the whole selection, using anySelected as gathered
            // from the cells drawn so far.
            if (isLastElement) {
                // After a detail change with no cell matched, a saved custom value without a comma
                // is rebuilt from its "~" form, so "10~20" becomes "10,20" and "10" becomes "10,";
                // a saved value that has a comma is only removed from customValues.
                if (MapSearchFilterFuncView.this.detailChanged) {
                    MapSearchFilterFuncView.this.detailChanged = false;

                    if (!MapSearchFilterFuncView.this.customValues.isEmpty() && !MapSearchFilterFuncView.this.anySelected) {
                        final String cusSelVal = MapSearchFilterFuncView.this.customValues.iterator().next();

                        MapSearchFilterFuncView.this.customValues.clear();

                        if (cusSelVal.indexOf(",") == -1) {
                            MapSearchFilterFuncView.this.selectedValues.clear();

                            final String[] ss = cusSelVal.split("~");

                            final String s;
                            {
                                final String val = (ss.length == 1) ? String.format("%s,", ss[0]) : ((ss.length > 1) ? String.format("%s,%s", ss[0], ss[1]) : "");

                                s = val;
                            }

                            if (!StringUtils.isEmpty(s)) {
                                MapSearchFilterFuncView.this.selectedValues.add(s);
                            }
                        }
                    }
                }

                final boolean isCustomInputSelected = MapSearchFilterFuncView.this.hasCustomInputValue();

                MapSearchFilterFuncView.this.log.debug(String.format("\t==>func: %s, isAnyOneOptionSelected: >>>%s<<<, hasCusInputVal: %s, selectedDatas: %s, finally", MapSearchFilterFuncView.this.filterBlock.func, MapSearchFilterFuncView.this.anySelected, isCustomInputSelected, isCustomInputSelected ? MapSearchFilterFuncView.this.selectedValues : "false"));

                // With no cell chosen and a custom range selected, unfocused inputs are filled
                // from "a,b" or "a~b", split into at most two parts. The chosen value is then
                // replaced by the inputs joined again, so "10~20" ends as "10,20". Each setText
                // fires the unfocused watcher, which only calls onSelectionUpdated.
                if (!MapSearchFilterFuncView.this.anySelected && isCustomInputSelected) {
                    MapSearchFilterFuncView.this.log.debug(String.format("==>selectedDatas: >>>%s<<<", MapSearchFilterFuncView.this.selectedValues));

                    if (!MapSearchFilterFuncView.this.inputFocused) {
                        final String value = MapSearchFilterFuncView.this.selectedValues.iterator().next();

                        final String[] nums = value.split(",|~", 2);

                        final int tokenCount = nums.length;

                        if (tokenCount > 0) {
                            MapSearchFilterFuncView.this.minInput.setText(nums[0]);
                        }

                        if (tokenCount > 1) {
                            MapSearchFilterFuncView.this.maxInput.setText(nums[1]);
                        }

                        MapSearchFilterFuncView.this.selectedValues.remove(value);
                        MapSearchFilterFuncView.this.selectedValues.add(MapSearchFilterFuncView.this.readCusInput());
                    }
                }
            }

            return textView;
        }

        /**
         * 每次刷新前重置 anySelected
         */
        @Override
        public void notifyDataSetChanged() {
            // Without this reset, one draw with a chosen cell would keep anySelected true through
            // every later draw.
            MapSearchFilterFuncView.this.anySelected = false;

            super.notifyDataSetChanged();
        }

    }


}
