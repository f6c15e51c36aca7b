/*
 * Hosts one editing page of a listing. onCreate copies the "dat" map from the Intent into
 * formData, builds a header and a RentDetailPage, and wires the page's FormListener back to this
 * activity. When the page needs road or community lists, loadAreaByZipcode and loadCommunity show
 * a loading dialog and send a RequestTask, whose success callbacks pass the JSON to
 * handleAreaResponse or handleCommunityResponse. On submit, removePageKeys clears this page's
 * fields, putAll merges the page's map into formData, and openNextScreen picks the next activity
 * from listingType and the company field. readIntentData must run before isSale, hasHid or
 * buildHeader, because they all read formData or listingType.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util.AndroidUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.RentDetailPage;
import com.zennotia.mobile.ui.ToolbarHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import api.ApiUrls;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Post2Activity3 extends BaseActivity {


    // log
    public static final Logger log = LoggerFactory.getLogger(Post2Activity3.class);

    // member
    // --------------
    public ToolbarHelper header;
    /**
     * Built as a TreeMap in readIntentData and sent on as the "dat" extra; openNextScreen casts it
     * back to TreeMap, so it has to stay one.
     */
    public Map<String, Object> formData;
    /**
     * Set from the "objind" entry in readIntentData; isSale compares it with "S" to choose the
     * header wording and the next screen.
     */
    public String listingType;
    /**
     * Assigned at the end of onCreate; the response handlers and the alert dialog's button read
     * it.
     */
    public RentDetailPage formView;

    /**
     * Only an exact "S" counts as a sale; any other value takes the non-sale branches in
     * buildHeader and openNextScreen.
     */
    private boolean isSale() {
        return listingType.equals("S");
    }

    /**
     * Clears every field this page edits, so a value the user emptied does not survive the putAll
     * merge in onFormSubmit. Removing an absent key does nothing, so calling this on a fresh map is
     * fine.
     */
    public void removePageKeys() {

        // nullability checks
        if (formData == null)
            return;

        // remove keys
        formData.remove("road");
        formData.remove("lane");
        formData.remove("alley");
        formData.remove("addr_num");
        formData.remove("addr1");
        formData.remove("zipcode");
        formData.remove("floors_max");
        formData.remove("floors");
        formData.remove("surfloors");
        formData.remove("community");
        formData.remove("bedrooms");
        formData.remove("livingrooms");
        formData.remove("bathrooms");
        formData.remove("balcony");
        formData.remove("findate_months");
        formData.remove("findate");
        formData.remove("findateUnknow");
        formData.remove("totalsize");
        formData.remove("is_size_including_parkings");
        formData.remove("mainsize");
        formData.remove("reg_garagesize");
        formData.remove("basesize");
        formData.remove("listprice");
        formData.remove("is_price_including_parkings");
        formData.remove("parkings_price");
        formData.remove("basesize");
        formData.remove("subsize");
        formData.remove("sharesize");
        formData.remove("othersize");
        formData.remove("is_sharesize_including_parkings");
        formData.remove("single_price");
        formData.remove("parkings_kind");
        formData.remove("parkings");
        formData.remove("partitionDesc");
        formData.remove("partition");
        formData.remove("manage");
        formData.remove("securityfee");
        formData.remove("remark");
        formData.remove("rental");
        formData.remove("property_right");
        formData.remove("rental_include_etc");
        formData.remove("rental_include");
        formData.remove("deposit");
        formData.remove("deposit_m");
        formData.remove("store_rent_day");
        formData.remove("short_rent");
        formData.remove("immigrate_date");
        formData.remove("sex");
        formData.remove("pet");
        formData.remove("cook");
        formData.remove("landlord");
        formData.remove("identity");
        formData.remove("equipment");
        formData.remove("furniture");
        formData.remove("chamber");
        formData.remove("property_open_pattern");

    }

    /**
     * True when "hid" holds a non-empty string; buildHeader uses it to switch the title to the
     * edit wording.
     */
    public boolean hasHid() {

        String hid = (String) formData.get("hid");
        return hid != null && !hid.isEmpty();
    }

    /**
     * Needs both a non-empty hid and a company other than "RKA" or "RKP". For example, hid "123"
     * with company "ABC" gives true; the same hid with "RKA" or with no company gives false; no
     * hid gives false whatever the company is.
     */
    public boolean hasCompanyListing() {

        String hid = (String) formData.get("hid");
        boolean anonymous = hid == null || hid.isEmpty();
        if (anonymous) {
            return false;
        }

        String company = (String) formData.get("company");
        if (company == null) {
            return false;
        }

        return !"RKA".equals(company) && !"RKP".equals(company);
    }

    public void openNextScreen() {

        // Navigation is skipped while isRepeatedTap() reports true. Posting to the main looper
        // makes the Intent start after the current callback returns.
        if (isRepeatedTap()) {
            return;
        }

        new Handler(getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Default target: a sale goes to Post2Activity3S1Remark and anything else goes to
                // Post2Activity3S2Video. A company listing replaces either choice with
                // Post2Activity5.
                Intent i = new Intent(Post2Activity3.this,
                        isSale() ?
                                Post2Activity3S1Remark.class :
                                Post2Activity3S2Video.class);

                if (hasCompanyListing()) {

                    log.debug("company: " + formData.get("company"));

                    i = new Intent(Post2Activity3.this, Post2Activity5.class);
                }

                // The cast holds because readIntentData always builds formData as a TreeMap; the
                // next screen reads the whole map back from "dat".
                i.putExtra("dat", (TreeMap<String, Object>) formData);
                // onActivityResult checks request code 4, so an OK result from whichever screen
                // opens here is passed up and this screen closes.
                startActivityForResult(i, 4);
            }
        });
    }

    /**
     * showDefaultLoadingDialog runs before the request. A failure undoes it with showConnectionError and dismissLoadingDialog;
     * a success reaches handleAreaResponse, which clears the dialogs.
     */
    public void loadAreaByZipcode(String zipcode, final String road) {

        showDefaultLoadingDialog();

        // Only the zipcode is sent; road stays in the final parameter so the success callback can
        // choose between preselecting a road and showing the picker.
        Map<String, String> params = new HashMap<String, String>();
        params.put("zipcode", zipcode);
        RequestTask task = new RequestTask(
                new RequestTask.ContextCallback(this) {

                    @Override
                    public void onRequestFailed(ApiResult result) {

                        log.warn(String.format("statusCode: %s", result
                                .getStatusCode()));
                        // The finally clears the dialogs even when showConnectionError throws.
                        try {
                            showConnectionError();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onRequestSuccess(final ApiResult result) {
                        handleAreaResponse(result, road);
                    }
                }, ApiUrls.AREA_ROADS, params);
        task.execute();
    }

    /**
     * Parses the body as a JSON object. If it has no "roads" array, a retry toast is shown. With a
     * road given, the list goes to setRoads along with that road; without one, it goes to
     * showRoadDialog. The finally dismisses the loading dialog on every path, including a parse
     * exception, which is not caught here.
     */
    public void handleAreaResponse(ApiResult result, String road) {

        log.debug("onAreaLoaded callback");

        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser
                    .parse(result.getJsonData())
                    .getAsJsonObject();
            if (!jsonObject.has("roads")) {
                log.warn("there is no roads");
                showShortToast(getString(R.string.error_retry));
                return;
            }

            Gson gson = new Gson();
            List<String> roads = gson.fromJson(jsonObject.get("roads"),
                    new TypeToken<ArrayList<String>>() {
                    }.getType());

            if (road != null) {
                formView.setRoads(roads, road);
            } else if (formView != null) {
                formView.showRoadDialog(roads);
            }
        } finally {
            dismissLoadingDialog();
        }
    }

    /**
     * The address is added only when it is non-empty, so a null or empty address sends the zipcode
     * alone.
     */
    public void loadCommunity(String zipcode, final String address) {

        showDefaultLoadingDialog();

        Map<String, String> params = new HashMap<String, String>();

        params.put("zipcode", zipcode);
        if (!StringUtils.isEmpty(address)) {
            params.put("address", address);
        }

        final RequestTask task = new RequestTask(
                new RequestTask.ContextCallback(this) {

                    @Override
                    public void onRequestFailed(ApiResult result) {

                        log.warn(String.format("statusCode: %s", result
                                .getStatusCode()));
                        try {
                            showConnectionError();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onRequestSuccess(ApiResult result) {
                        handleCommunityResponse(result, address);
                    }
                }, ApiUrls.COMMUNITIES, params);
        task.execute();
    }

    /**
     * Unlike handleAreaResponse, this catches any exception from parsing or showing the dialog and
     * turns it into a retry toast; the finally still closes the loading dialog.
     */
    public void handleCommunityResponse(ApiResult result, String address) {

        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser
                    .parse(result.getJsonData())
                    .getAsJsonObject();
            if (jsonObject.has("result")) {
                List<String> comms = new Gson()
                        .fromJson(jsonObject.get("result"),
                                new TypeToken<ArrayList<String>>() {
                                }.getType());
                formView.showCommDialog(comms);
            } else {
                log.warn("there is no community");
                showShortToast(getString(R.string.error_retry));
            }
        } catch (Exception e) {
            log.warn(e.getMessage());
            showShortToast(getString(R.string.error_retry));
        } finally {
            dismissLoadingDialog();
        }
    }

    public void readIntentData() {

        Intent intent = getIntent();
        // The TreeMap copy sorts the keys and makes the later TreeMap cast valid. This must run
        // before anything reads formData or listingType.
        formData = new TreeMap<String, Object>(
                (Map<? extends String, ? extends Object>) intent
                        .getSerializableExtra("dat")
        );

        // listing type
        listingType = (String) formData.get("objind");

        // usecode && typecode
        Integer useCode = (Integer) formData.get("usecode");
        // usecode and typecode are only logged here.
        String typeCode = (String) formData.get("typecode");
        log.debug(String.format(
                "received to objind: %s, usecode: %s, typecode: %s",
                listingType, useCode, typeCode));
        log.debug("images: " + new ToStringBuilder(formData.get("images")));
        log.debug("layout_images: " + new ToStringBuilder(formData.get("layout_images")));
    }

    /**
     * The title comes from R.string.P201. For a non-sale listing the first "售" becomes "租", and
     * for a listing with a hid the first "刊登" becomes "編輯"; both swaps can apply at once. The
     * close button finishes this activity.
     */
    public void buildHeader(ViewGroup parent) {

        getLayoutInflater().inflate(R.layout.header_post3, parent);

        String headerTitle = getString(R.string.P201);
        if (!isSale()) {
            headerTitle = headerTitle.replaceFirst("售", "租");
        }
        if (hasHid()) {
            headerTitle = headerTitle.replaceFirst("刊登", "編輯");
        }

        header = new ToolbarHelper(parent)
                .setTitle(headerTitle)
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Returns false and shows nothing when normal is true or the message is empty. Otherwise it
     * shows the message in a styled dialog whose confirm button puts focus on the page's hname
     * field, and returns true. The listener in onCreate ignores the return value.
     */
    public final boolean alertIfMessage(boolean normal, String message) {

        if (normal || StringUtils.isEmpty(message)) {
            return false;
        }

        AlertDialog dlgMessage = AndroidUtils
                .createMessageDialog(getContext(), message)
                .setPositiveButton(
                        "確定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                formView.getHnameEdt().requestFocus();
                            }
                        }).create();
        AndroidUtils.styleDialog(getContext(), dlgMessage);
        dlgMessage.show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result is ignored. Only request code 4 forwards its data and finishes, so an
        // OK passes down the chain of opened screens and each one closes.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 4) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // base handler
    // --------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The status bar color is applied before super.onCreate.
        AndroidUtils.applyStatusBarColor(this, Color.BLACK);

        // invoke super method
        super.onCreate(savedInstanceState);

        // #1. read intent data
        readIntentData();

        // init layout
        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // set content view
        buildHeader(rootView);
        setContentView(rootView);

        // #2. create form view
        RentDetailPage formView = new RentDetailPage(this);
        rootView.addView(formView);

        // #3. show data
        log.debug(formData.toString());
        // The page receives this same formData object to fill its inputs.
        formView.setDat(formData);
        formView.setHan(new RentDetailPage.FormListener() {

            @Override
            public void notifyCheckChanged(boolean normal, String message) {
                alertIfMessage(normal, message);
            }

            @Override
            public void onCommunitiesNeeded(View view, final String zipcode, final String address) {
                log.debug(
                        "onComm - zipcode: " + zipcode + ", addr: " + address);
                loadCommunity(zipcode, address);
            }

            @Override
            public void onRoadsNeeded(View view,
                                  final String zipcode,
                                  final String area,
                                  final String road) {
                log.debug("onArea callback");
                log.debug(String.format("zipcode: %s, area: %s, road: %s", zipcode, area, road));

                // area is only logged; the zipcode and road are passed on.
                loadAreaByZipcode(zipcode, road);
            }

            @Override
            public void onFormSubmit(View view, Map<String, Object> map) {
                log.debug("onSubmit callback");
                log.debug(map.toString());

                // remove this page's keys
                removePageKeys();

                // merge updated values
                formData.putAll(map);
                log.debug("All: " + formData.toString());

                // The posted Runnable reads formData when it runs, so it sends the merged values.
                openNextScreen();
            }
        });
        this.formView = formView;
    }
}
