/*
 * onCreate reads objType and itemId from the dat extra or from plain extras, and registers a
 * LocalMessageHub whose FavHandler relays follow changes between this page and other screens.
 * loadItemDetail sends the detail request and remembers it so retryRequest can repeat it. The
 * setup methods wire photos, the reservation form, and the contact, report and publisher controls
 * to views the subclass layout must provide, while the abstract hooks let each subclass react to
 * follows and sent reports. Member-only actions, such as a protected call or a chat, fall back to
 * a login prompt when no member is logged in.
 */
package com.zennotia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.AppFunc;
import com.zennotia.mobile.data.AppLinkData;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemCommunityInfo;
import com.zennotia.mobile.data.ItemContact;
import com.zennotia.mobile.data.ItemDetailRealPrice;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.SortTime;
import com.zennotia.mobile.mgr.AppLinkRouter;
import com.zennotia.mobile.mgr.ChatRoomItemDetailAppLinkHandler;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.AdavanceForm;
import com.zennotia.mobile.ui.ReportFormView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import api.ApiUrls;
import app.core.EventNames;

import org.apache.commons.lang3.StringUtils;

/**
 * The listing detail screen shared by sale and rent: it loads the listing with its contact card,
 * shows its photos, and carries what a buyer does on it (follow, call, chat, LINE, share, report,
 * reserve a visit).
 */
public abstract class ItemDetailActivity extends AdapterActivity implements IActivityInfoProvider {
    /**
     * Entries of the dat intent extra copied into a sorted map; onCreate reads objind and hid from
     * it when it has any entry.
     */
    public TreeMap<String, Object> data;
    /**
     * objType and itemId come from dat when it is non-empty, and otherwise from the intent's own
     * objind and hid extras.
     */
    public String objType;
    public String itemId;
    public Context context;

    // The listing on screen and what came with it: its owner's contact card, its community and real
    // prices, and the nearby listings (images).
    public String hid;
    /**
     * objind and hid are separate from objType and itemId: they feed isSaleItem, the page info and
     * the prompts, and in this class only openItemByHid writes hid.
     */
    public String objind;
    /**
     * isPublMode looks for a publ key here; null means not publisher mode.
     */
    public Bundle extras;
    /**
     * A non-empty referer makes isAdvRecom true and is handed to the reservation form as its
     * referer.
     */
    public String referer;
    public Item item;
    public ItemContact contact;
    public ItemCommunityInfo communityInfo;
    public ItemDetailRealPrice realPrice;
    public List images;
    public SortTime sortTime;
    public boolean contactViewable;
    /**
     * When true, callPhoneOrLogin asks a guest to log in instead of dialling.
     */
    public boolean phoneProtected;
    /**
     * Sent with every call that callPhoneOrLogin makes; set through setContactMemo.
     */
    public String contactMemo;
    /**
     * Set once any follow toggle succeeds on this page and never cleared in this class.
     */
    public boolean favoriteChanged;
    /** Passed as isMap when an already followed listing is tracked again. */
    public Boolean advanceUser = Boolean.FALSE;
    /**
     * Starts COLLAPSED; initSlidingPanel sets EXPANDED and anchorPanel ANCHORED.
     */
    public SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
    /**
     * The reservation button of the bottom bar, disabled after a reservation returns without an
     * error.
     */
    public Button actionButton;
    public AdavanceForm advanceForm;
    /**
     * Kept so that both the form's cancel and a successful report reply can dismiss the same
     * dialog.
     */
    public AlertDialog reportDialog;
    /**
     * lastTask and lastParams record the latest detail request, so retryRequest can send it again
     * unchanged.
     */
    public String lastTask;
    public Map<String, Object> lastParams;

    /**
     * Registered in onCreate with favHandler and unregistered in onDestroy; it carries follow
     * changes between screens.
     */
    public LocalMessageHub localHub;
    public final ActionHelper actionHelper = new ActionHelper();
    public final AppLink appLink = new AppLink();
    public final FavHandler favHandler = new FavHandler();
    /**
     * The same object as favHandler, not a second handler.
     */
    public final FavHandler rentFavHandler = favHandler;
    public final BottomToolbar bottomToolbar = new BottomToolbar();

    /**
     * Hands the loan calculator the listing's eHid, price, this page's feature key and its source
     * type.
     */
    public final View.OnClickListener loanCalcClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Item item = getDetailItem();
            openLoanCalc(item.geteHid(), item.getPrice(), getFeatureFrom(), item.getFromType());
        }
    };

    /** The address row: the listing on the map with what is near it. */
    public final View.OnClickListener addressClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openNearbyMap();
        }
    };

    /** The report form in a dialog; it sends item.inform.add, whose answer onReportResult shows. */
    public final View.OnClickListener reportClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listing is captured when the dialog opens, so a submit reports that listing even
            // if the page later binds another.
            final Item item = getDetailItem();
            ReportFormView form = new ReportFormView(ItemDetailActivity.this, new ReportFormView.ReportCallback() {
                @Override
                public void onCancel() {
                    // reportDialog is assigned before the dialog is shown, so it is set by the
                    // time cancel can be pressed.
                    reportDialog.dismiss();
                }

                @Override
                public void onLinkClick(String url) {
                    openPageWithRefresh(null, url, true, true);
                }

                @Override
                public boolean isLogin() {
                    // Logged in means getMember returns a member; then the form can prefill the
                    // name and phone below.
                    return getMember() != null;
                }

                @Override
                public String getUserName() {
                    Member member = getMember();
                    return member == null ? null : member.getFullname();
                }

                @Override
                public String getUserPhone() {
                    Member member = getMember();
                    // The form's phone is the member's tel2.
                    return member == null ? null : member.getTel2();
                }

                @Override
                public Map<String, String> getReasons() {
                    // Reason ids are 1-based positions in report_reasons, kept in array order, so
                    // the third text gets id "3".
                    Map<String, String> reasons = new LinkedHashMap<>();
                    String[] texts = getResources().getStringArray(R.array.report_reasons);
                    for (int i = 0; i < texts.length; i++) {
                        reasons.put(String.valueOf(i + 1), texts[i]);
                    }
                    return reasons;
                }

                @Override
                public void onSubmit(String reasonId, String reasonExtra, String name, String phoneNo) {
                    Map<String, Object> params = new TreeMap<>();
                    params.put("hid", item.getHid());
                    params.put("reason", reasonId);
                    params.put("content", reasonExtra);
                    params.put("name", name);
                    params.put("mobile", phoneNo);
                    // The listing's source goes along too, each key only when non-empty.
                    putFromInfo(params, item.getFromType(), item.getFromId());
                    // The loading dialog stays up until onReportResult dismisses it.
                    showDefaultLoadingDialog();
                    new RequestTask(ItemDetailActivity.this, "item.inform.add", params).execute();
                }
            });
            reportDialog = new AlertDialog.Builder(ItemDetailActivity.this).setView(form).create();
            reportDialog.show();
        }
    };

    public boolean hasItemId() {
        return !StringUtils.isEmpty(itemId);
    }

    public boolean isSell() {
        // Compares objType, while isSaleItem compares objind.
        return "S".equals(objType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 4 is the editor opened by showPublMenu: its result, data included, is passed
            // back to this screen's caller and the screen closes.
            case 4:
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new TreeMap<String, Object>();
        // dat is expected as a HashMap or a TreeMap; either is copied into the sorted data map.
        Object obj = getIntent().getSerializableExtra("dat");
        if (obj != null) {
            data.putAll(obj instanceof HashMap ? (HashMap<String, Object>) obj : (TreeMap<String, Object>) obj);
        }

        context = getContext();
        // An empty dat, or none at all, falls back to the plain intent extras.
        if (data.size() > 0) {
            objType = (String) data.get("objind");
            itemId = (String) data.get("hid");
        } else {
            objType = getIntent().getStringExtra("objind");
            itemId = getIntent().getStringExtra("hid");
        }
        // Registering here and releasing in onDestroy means follow messages reach favHandler for
        // the whole life of the screen.
        localHub = new LocalMessageHub(this).addHandler(favHandler).registerReceivers();
    }

    @Override
    public void onDestroy() {
        localHub.unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds ButterKnife views right after any layout is set, so subclasses get bound fields
        // just by calling setContentView.
        ButterKnife.bind(this);
    }

    /**
     * Subclasses decide how the page reacts to its own follow toggles, to follow changes from
     * other screens, and to a sent report.
     */
    public abstract void onFavoriteSuccess();

    public abstract void onFavoriteRemoved();

    public abstract void onFavoriteStateChanged(long hidValue, boolean favorite);

    public abstract void refreshAdvanceForm();

    public abstract void onReportSent();

    /**
     * The key passed to the loan calculator and used as the reservation form's page key.
     */
    public abstract String getFeatureFrom();

    public abstract void onReportClicked(View buttonView);

    @Override
    public ActivityPageInfo getPageInfo() {
        // Built from objind and hid, not from objType and itemId.
        return new ItemDetailActivityPageInfo(objind, hid);
    }

    /**
     * In this class only bindItem sets item, so this returns null until then, and the click
     * listeners that read it need a bound listing.
     */
    public Item getDetailItem() {
        return item;
    }

    public void bindItem(Item item) {
        this.item = item;
    }

    public boolean isSaleItem() {
        return "S".equals(objind);
    }

    public boolean hasDataUri() {
        return getIntent().getData() != null;
    }

    public boolean isPublMode() {
        // True when extras is set and holds a publ key, whatever its value.
        return extras != null && extras.containsKey("publ");
    }

    /** Opened from the listings recommended after a reservation, which pass its advanceNo. */
    public boolean isAdvRecom() {
        return StringUtils.isNotEmpty(referer);
    }

    public boolean isFinishing2() {
        return isFinishing();
    }

    public void finishWithoutNotify() {
        finishAndNotify(false);
    }

    public String decryptHid(String ehid) {
        return ActivityAdapter.toHid(ehid);
    }

    public boolean isOwnItem() {
        Member member = getMember();
        // Compares the contact card's user id with the member's id by value; without a member, a
        // card or a user id the result is false.
        return member != null && contact != null && contact.getUserId() != null
                && contact.getUserId().longValue() == member.getId().longValue();
    }

    /** Without a member, or a member waiting to finish a login elsewhere, a follow needs the quick login. */
    public boolean isAdvanceUserBlocked() {
        return getMember() == null && new MemberManager(this).newWaitLoginStore().loadWaitLoginMember() == null;
    }

    public boolean canViewContact(ItemContact contact) {
        return !contact.isPrtdphone() || getMember() != null;
    }

    public void loadItemDetail(String hid, String task, String fromId, String fromType) {
        Map<String, Object> params = new TreeMap<>();
        params.put("hid", hid);
        putFromInfo(params, fromType, fromId);
        // An empty or null task means the default detail task; reloadItem passes the publisher's
        // own task instead.
        lastTask = StringUtils.isEmpty(task) ? ApiUrls.DETAIL_TASK : task;
        lastParams = params;
        new RequestTask(this, lastTask, params).execute();
    }

    public void retryRequest() {
        // Resends with the same map object, so changes made to lastParams since then are sent too;
        // before any loadItemDetail both fields are null.
        new RequestTask(this, lastTask, lastParams).execute();
    }

    public void openItemByHid(Long hid) {
        // hid is stored as a string before the load, so the page info and prompts follow the new
        // listing.
        this.hid = String.valueOf(hid);
        loadItemDetail(this.hid, null, null, null);
    }

    /** The publisher's own listing, also when it is not live. */
    public void reloadItem(String hid) {
        loadItemDetail(hid, "itemCache.listDetail2", null, null);
    }

    public void putFromInfo(Map<String, Object> params, String fromType, String fromId) {
        // Each key is added only when non-empty, so a null fromId leaves no fromId key at all.
        if (StringUtils.isNotEmpty(fromId)) {
            params.put("fromId", fromId);
        }
        if (StringUtils.isNotEmpty(fromType)) {
            params.put("fromType", fromType);
        }
    }

    /** A reservation made from this listing's recommendations counts as coming from it. */
    public void putFromInfoWithType(Map<String, Object> data, String fromType) {
        putFromInfo(data, fromType, hid);
    }

    public Map<String, Object> getResvFormData() {
        return new MemberManager(this).getResvFormData();
    }

    /** Keeps the buyer's name and phone for the next form. */
    public void keepResvFormData(Map<String, Object> data) {
        new MemberManager(this).saveResvFormData(data);
    }

    /** Asks for a login before a member-only action; the listing stays open behind it. */
    public void showLoginPrompt(String title, String message, String objind, String hid, Boolean keep) {
        showLoginPrompt(title, message, null, null, Boolean.TRUE, keep);
    }

    public void showLoginPromptWithExtra(String title, String message, String objind, String hid, Object extra,
            Boolean keep) {
        showLoginPrompt(title, message, objind, hid, keep);
    }

    public void shareItemFrom(ActivityAdapter.ShareFrom from) {
        // Shares a one-element list holding the current listing.
        shareItems(Arrays.asList(getDetailItem()), from);
    }

    /** Follows or unfollows the listing, then marks the page. */
    public void toggleFavoriteItem() {
        final Item item = getDetailItem();
        FavMgr mgr = new FavMgr(this);
        // FavSucDlgType.none is passed, so no success dialog is asked for.
        final FavMgr.ToggleFavHandler handler = mgr.createToggleHandler(this, item, localHub,
                FavMgr.ToggleFavHandler.FavSucDlgType.none, null);
        // The wrapper first lets the FavMgr handler do its success or failure work, then after a
        // toggle adds favHandler's notice so this page and other screens learn the new state.
        mgr.toggleFavorite(item, new FavMgr.ToggleFavHandler() {
            @Override
            public void onFailed(ApiResult res) {
                handler.onFailed(res);
            }

            @Override
            public void onToggled(long hid, boolean isFavAfterToggle) {
                handler.onToggled(hid, isFavAfterToggle);
                favHandler.notifyFavoriteChanged(hid, isFavAfterToggle);
            }
        });
    }

    public void setContactMemo(String memo) {
        contactMemo = memo;
    }

    /** A protected number is dialled only for a member. */
    public void callPhoneOrLogin() {
        // A guest is stopped only when the number is protected; otherwise anyone can call.
        if (phoneProtected && getMember() == null) {
            showLoginPrompt(getString(R.string.tip_call_member_title), getString(R.string.tip_call_member_message),
                    objind, hid, Boolean.TRUE);
            return;
        }
        Item item = getDetailItem();
        showDefaultLoadingDialog();
        // The numbers come from the contact card, so contact must be loaded before this runs.
        callContactWithCallback(contact.getPhoneNums(), item.getObjind(), item.getHid(), item.getFromType(), item.getFromId(),
                contactMemo, null);
    }

    public void startChat() {
        if (!hasLoggedInMember()) { // a guest's chat link: the chat button's login prompt
            showLoginPromptWithExtra(getString(R.string.tip_chat_member_title), getString(R.string.tip_chat_member_message),
                    objind, hid, null, Boolean.TRUE);
            return;
        }
        Item item = getDetailItem();
        Map<String, Object> params = new TreeMap<>();
        params.put("hid", item.getHid());
        params.put("objind", item.getObjind());
        putFromInfo(params, item.getFromType(), item.getFromId());
        showDefaultLoadingDialog();
        new RequestTask(this, "interactive.chat.init", params).execute();
    }

    /** The room of interactive.chat.init ({result: {chatroomId, …}}); a new room's greeting names the listing. */
    public void onChatroomCreated(ApiResult result) {
        dismissLoadingDialog();
        JsonElement data = result.empty() ? null : JsonParser.parseString(result.getJsonData());
        JsonElement room = data != null && data.isJsonObject() ? data.getAsJsonObject().get("result") : null;
        // An empty reply, a body that is not an object, or a result without chatroomId all end in
        // the network error toast.
        if (room == null || !room.isJsonObject() || !room.getAsJsonObject().has("chatroomId")) {
            showShortToast(getString(R.string.network_error_message));
            return;
        }
        Member member = getMember();
        Item item = getDetailItem();
        // findLocationNames on the zipcode gives the city at index 0 and the area at index 1; a
        // null list sends empty strings for both.
        List<String> place = new SrchMgr(this).findLocationNames(item.getZipcode());
        // toId is the member's id, or 0 for a guest.
        startActivity(new Intent(this, ChatActivity2.class)
                .putExtra("chatroomId", room.getAsJsonObject().get("chatroomId").getAsString())
                .putExtra("toId", member == null ? 0L : member.getId().longValue())
                .putExtra("hid", String.valueOf(item.getHid())).putExtra("objind", item.getObjind()).putExtra("hname", item.getHname())
                .putExtra("itemCity", place == null ? "" : place.get(0))
                .putExtra("itemArea", place == null ? "" : place.get(1))
                .putExtra("fromId", item.getFromId()).putExtra("fromType", item.getFromType())
                .putExtra("fromItemDetail", true));
    }

    public void onReportResult(ApiResult result) {
        dismissLoadingDialog();
        JsonElement data = result.empty() ? null : JsonParser.parseString(result.getJsonData());
        // Success needs a body object whose result is true; a missing result or false keeps the
        // dialog open for another try.
        boolean done = data != null && data.isJsonObject() && data.getAsJsonObject().has("result")
                && data.getAsJsonObject().get("result").getAsBoolean();
        if (!done) {
            showShortToast(getString(R.string.report_failed_message));
            return;
        }
        // The dialog closes only on success, and onReportSent runs last.
        if (reportDialog != null) {
            reportDialog.dismiss();
        }
        showShortToast(getString(R.string.report_done_message));
        onReportSent();
    }

    public void openExternalLink(String title, String url, BaseActivity activity) {
        // Opens in the given activity, which need not be this one.
        activity.openPageWithRefresh(title, url, true, true);
    }

    public void openInfoPage(Object anchor, String url, boolean isOptional, String title) {
        openPageWithRefresh(title, url, isOptional, true);
    }

    public void openNearbyMap() {
        Item item = getDetailItem();
        // The URI is geo:lat,lng?q= followed by the encoded address, e.g. geo:1.5,2.5?q= plus the
        // address, for a map app to show.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("geo:%s,%s?q=%s", item.getLat(), item.getLng(), Uri.encode(item.getAddress())))));
    }

    public void openRecommendItem(View view, Item item) {
        // Opens another listing in SellItemDetailActivity3, built for its objind, with its hid and
        // its source type and id.
        startActivityWithInfo(SellItemDetailActivity3.builder(this, item.getObjind())
                .setHid(String.valueOf(item.getHid()))
                .setFromTypeAndId(item.getFromType(), item.getFromId()).build(), null);
    }

    public List<String> buildImageList() {
        List<String> photos = new ArrayList<>();
        // Uses the image list first, then a non-empty cover alone, else nothing; an empty but
        // non-null images array still wins over the cover.
        String[] itemImages = getDetailItem().getImages();
        if (itemImages != null) {
            photos.addAll(Arrays.asList(itemImages));
        } else if (StringUtils.isNotEmpty(getDetailItem().getCover())) {
            photos.add(getDetailItem().getCover());
        }
        return photos;
    }

    /** The photos on top of the page; a tap opens them full screen. */
    public void setupImageViewPager(final List<String> photos) {
        ViewPager pager = (ViewPager) findViewById(R.id.item_photo_pager);
        final TextView countText = (TextView) findViewById(R.id.item_photo_count);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the ImageViews themselves, so each view is its own key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page builds a fresh centre-cropped ImageView and lets ImageLoader fill it
                // from the photo's URL.
                android.widget.ImageView image = new android.widget.ImageView(ItemDetailActivity.this);
                image.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(photos.get(position), image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets a copy of the list as an ArrayList, which is
                        // Serializable and so fits the Intent extra.
                        startActivity(new Intent(ItemDetailActivity.this, PhotoViewerActivity.class)
                                .putExtra("photos", new ArrayList<>(photos))
                                .putExtra("title", getDetailItem().getHname()));
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view pairs with addView in instantiateItem.
                container.removeView((View) object);
            }
        });
        // With three photos the count reads 1/3 at first and 3/3 on the last page.
        countText.setText(String.format("1/%d", photos.size()));
        // a listing without photos shows no count
        countText.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is 0-based, hence the + 1.
                countText.setText(String.format("%d/%d", position + 1, photos.size()));
            }
        });
    }

    public AdavanceForm getAdvanceForm() {
        return advanceForm;
    }

    /** The reservation form under the contact card. */
    public void setupAdvanceForm() {
        // The form is tied to the itemDetailReserveForm view; its callbacks give it this page's
        // listing, referer and page key.
        advanceForm = new AdavanceForm(findViewById(R.id.itemDetailReserveForm), new AdavanceForm.AdvanceFormCallback() {
            @Override
            public String getReferer() {
                return referer;
            }

            @Override
            public void onClose(View view) {
            }

            @Override
            public void onSubmit(Map<String, Object> data) {
                Item item = getDetailItem();
                // Adds the listing's source keys to the submitted map in place.
                putFromInfo(data, item.getFromType(), item.getFromId());
            }

            @Override
            public void onResult(String hid, String ehid, Boolean isLoggedIn, String errorMessage) {
                // A result with no error message disables actionButton; an error leaves it usable.
                if (StringUtils.isEmpty(errorMessage)) {
                    actionButton.setEnabled(false);
                }
            }

            @Override
            public String getPageKey() {
                return getFeatureFrom();
            }

            @Override
            public boolean isSaleMode() {
                return isSaleItem();
            }

            @Override
            public Item getItem() {
                return getDetailItem();
            }

            @Override
            public int getIndex() {
                return -1;
            }
        }, this);
    }

    /** The bottom bar: the reservation button goes to the form. */
    public void setupContactButtons() {
        actionButton = (Button) findViewById(R.id.btnCallerAction);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to the form's anchor, then records the panel as anchored.
                smoothScrollToView((ScrollView) findViewById(R.id.scroll_view_contnet), findViewById(R.id.advance_form_anchor));
                anchorPanel();
            }
        });
    }

    public void setupPhoneButton() {
        // Enabled only when a contact card is loaded and it has a phone number.
        findViewById(R.id.btnCallerInfo).setEnabled(contact != null && contact.hasTel());
    }

    public void setupReportView() {
        findViewById(R.id.btnReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onReportClicked(view);
            }
        });
    }

    /** The publisher sees the listing without the buyer's bar. */
    public void toggleFuncbarLayout() {
        // GONE in publisher mode; isFuncbarHidden reads the same visibility back.
        findViewById(R.id.layout_advance_bottom_bar).setVisibility(isPublMode() ? View.GONE : View.VISIBLE);
    }

    public boolean isFuncbarHidden() {
        return findViewById(R.id.layout_advance_bottom_bar).getVisibility() != View.VISIBLE;
    }

    public void setupFuncbarTouch() {
        // A clickable bar takes taps on its empty areas, so they do not pass to views behind it.
        findViewById(R.id.layout_advance_bottom_bar).setClickable(true);
    }

    public void setupPublBar() {
        toggleFuncbarLayout();
    }

    /**
     * The publisher's menu: edit the listing in the app's editor (PostApi2Activity for one fed
     * through the API, src 1), whose result of request 4 onActivityResult hands back to the list.
     */
    public void showPublMenu() {
        // src "1" picks PostApi2Activity, and anything else, null included, picks Post2Activity.
        Intent intent = new Intent(this, "1".equals(getDetailItem().getSrc()) ? PostApi2Activity.class : Post2Activity.class);
        // getMember() must return a member here, since its id is read without a check.
        intent.putExtra("objind", isSaleItem() ? "S" : "R").putExtra("uid", String.valueOf(getMember().getId())).putExtra("hid", hid);
        startActivityForResult(intent, 4);
    }

    public void initSlidingPanel() {
        panelState = SlidingUpPanelLayout.PanelState.EXPANDED;
        // bind must come before setTabsEnabled, which dereferences every tab.
        bottomToolbar.bind(findViewById(R.id.detail_tab_header));
        bottomToolbar.setTabsEnabled(false);
    }

    public void anchorPanel() {
        panelState = SlidingUpPanelLayout.PanelState.ANCHORED;
    }

    public int getViewOffset(ScrollView scrollView, View view) {
        int offset = 0;
        // Adds each ancestor's top up to the scroll view, giving the offset in the scroll content:
        // a view at top 40 inside a child at top 300 gives 340.
        for (View v = view; v != null && v != scrollView; v = (View) v.getParent()) {
            offset += v.getTop();
        }
        return offset;
    }

    public void smoothScrollToView(ScrollView scrollView, View view) {
        scrollView.smoothScrollTo(0, getViewOffset(scrollView, view));
    }

    /** What the buyer taps that is only counted: chat and LINE. */
    public class ActionHelper {
        /**
         * Each tap only sends the event pair for this listing's objind with the chat or LINE event
         * name.
         */
        public void onChatClicked() {
            sendEventPair(objind, EventNames.itemChat);
        }

        public void onLineClicked() {
            sendEventPair(objind, EventNames.itemLine);
        }
    }

    /** The listing's follow state, told to this page and to the other screens. */
    public class FavHandler extends LocalMessageHub.FavHandler {
        public void notifyFavoriteChanged(long hidValue, boolean favorite) {
            // favoriteChanged is set first, then the subclass hook runs, then the message goes to
            // other screens tagged with objind.
            favoriteChanged = true;
            if (favorite) {
                onFavoriteSuccess();
            } else {
                onFavoriteRemoved();
            }
            localHub.sendFavMessage(hidValue, favorite, objind);
        }

        @Override
        public void onFavChanged(long hidValue, boolean favorite, String objind) {
            onFavoriteStateChanged(hidValue, favorite);
        }

        /** A login has just been made: the member is read again. */
        public void reset() {
            clearPendingFunc();
        }
    }

    /** The tabs over the page that jump to its sections. */
    public class BottomToolbar {
        public View headerView;
        public Tab detailTab;
        public Tab specialTab;
        public Tab nearbyTab;
        public Tab communityTab;
        public Tab realpriceTab;

        public void bind(View header) {
            // Each tab wraps one view found under the header; a missing id gives a Tab with a null
            // button.
            headerView = header;
            detailTab = new Tab(header.findViewById(R.id.tab_detail));
            specialTab = new Tab(header.findViewById(R.id.tab_special));
            nearbyTab = new Tab(header.findViewById(R.id.tab_nearby));
            communityTab = new Tab(header.findViewById(R.id.tab_community));
            realpriceTab = new Tab(header.findViewById(R.id.tab_realprice));
        }

        public void setTabsEnabled(boolean enabled) {
            for (Tab tab : Arrays.asList(detailTab, specialTab, nearbyTab, communityTab, realpriceTab)) {
                tab.button.setEnabled(enabled);
            }
        }
    }

    public class Tab {
        public final View button;

        public Tab(View button) {
            this.button = button;
        }

        public void setVisible(boolean visible) {
            // A hidden tab is GONE, so it takes no space in the header.
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setSelected(boolean selected) {
            button.setSelected(selected);
        }
    }

    /** App links: the link that opened this screen, and the site's pages opened by key. */
    public class AppLink {
        public AppLinkData getLinkData(Intent intent, AppFunc func) {
            final Uri uri = intent.getData();
            // An intent not opened from a link gives null here, as hasDataUri would show.
            if (uri == null) {
                return null;
            }
            return new ChatRoomItemDetailAppLinkHandler(new AppLinkRouter.UriProvider(uri), func).getData();
        }

        public Route route(String key) {
            return new Route(key);
        }
    }

    public class Route {
        public final ActivityAdapter.PageEvent event;

        /**
         * The event comes from the activity's adapter for the key; withLogin and withParams set it
         * up and return the same Route for chaining, and open starts it.
         */
        public Route(String key) {
            event = adapter.newEvent(key);
        }

        public Route withLogin(boolean login) {
            event.setOption(login);
            return this;
        }

        public Route withParams(Map params) {
            event.setParams(params);
            return this;
        }

        public void open() {
            event.start();
        }
    }
}
