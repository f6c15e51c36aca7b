package com.zennotia.mobile.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.balysv.materialmenu.MaterialMenu;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.matrixxun.starry.badgetextview.MaterialBadgeTextView;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity2;
import com.zennotia.mobile.activity.ChatListActivity2;
import com.zennotia.mobile.activity.IntelActivity;
import com.zennotia.mobile.activity.ItemMapSearchActivity;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.RentSearchActivity2;
import com.zennotia.mobile.activity.SellSearchActivity3;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.MapEventManager;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.NotifLogManager;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.BadgeIconView;
import com.zennotia.mobile.ui.SpinnerGlideLoader;

import app.core.EventNames;
import app.util.AndroidUtils;
import app.util.FlipAnimator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.request.RequestOptions;

public class MainMenuFragment extends ActivityBridgeFragment
{
    public static final Integer REQUEST_CODE_RESULT = 2;

    public final Logger log = LoggerFactory.getLogger(MainMenuFragment.class);

    public View contentView;

    public SlidingMenu leftSlidingMenu;
    public SlidingMenu rightSlidingMenu;

    public MaterialMenu menuDrawable;

    public BadgeIconView orderItem;
    public BadgeIconView chatItem ;
    public BadgeIconView matchItem;
    public BadgeIconView trackItem;

    public Context context;
    public LinearLayout contentLayout;
    public AlertDialog dialog;

    public boolean restPunEnabled = true;
    public boolean exitHandled;

    public View cachedView;
    public ImageView loginIcon;
    public ImageView bannerImage;
    public View shadowView;

    public FlipAnimator badgeHelper = new FlipAnimator();

    public boolean isAgentMode()
    {
        return new MemberManager(this.getActivity()).isPublishableMember();
    }

    public boolean isManagerMode()
    {
        return new MemberManager(this.getActivity()).isSalesIdentMember();
    }

    public boolean isGenericMember()
    {
        return new MemberManager(this.getActivity()).isGenericMember();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        com.zennotia.mobile.activity.fragment.MainMenuFragment.this.log.debug("requestCode: " + requestCode + ", resultCode: " + resultCode);

        // 3 is the request code passed to openMemberVerify
        if (resultCode == Activity.RESULT_OK && requestCode == 3)
        {
            openSalePublish();
        }
    }

    public boolean isSellSearchEnabled()
    {
        return new SrchMgr(this.getActivity()).hasSellOptions();
    }

    public void loadBanner()
    {
        final ImageView banner = this.bannerImage;
        final View shadow = this.shadowView;

        if (banner == null || shadow == null)
            return;

        loadAds(new MemberManager.AdCallback()
        {
            @Override
            public void onResult(Map params, String errorMsg)
            {
                boolean success = errorMsg == null;

                if (bannerImage == null || shadowView == null)
                    return;

                if (success)
                {
                    if (params == null)
                    {
                        bannerImage.setVisibility(View.GONE);
                        shadowView.setVisibility(View.GONE);
                    } else
                    {
                        bannerImage.setVisibility(View.VISIBLE);
                        shadowView.setVisibility(View.VISIBLE);

                        final String action = (String) params.get("action");
                        final String link = (String) params.get("link");
                        final String navBar = (String) params.get("nav_bar");
                        String imgUrl = (String) params.get("img");

                        bannerImage.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (!isHostLinkEmpty(link))
                                    openHostWebViewPage(action, link, "1".equals(navBar));
                            }
                        });

                        try
                        {
                            SpinnerGlideLoader.createSpinnerRequest(context)
                                    .load(imgUrl)
                                    .apply(RequestOptions.overrideOf(233))
                                    .into(bannerImage);
                        }
                        catch (Exception ex)
                        {
                            log.error(ex.getMessage());
                        }
                    }
                } else
                {
                    log.error(errorMsg);

                    showHostShortToast(errorMsg);

                    bannerImage.setVisibility(View.GONE);
                    shadowView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void updateUnreadBadges()
    {
        NotifLogManager.NotifStats ns = getHostNotifStats();

        this.log.debug(String.format(">>> unread: %s", ns.toString()));

        if (this.chatItem != null) {
            this.chatItem.setBadnum(ns.getChatUnread());
        }
        if (this.orderItem != null) {
            this.orderItem.setBadnum(ns.getReservationUnread() > 0 ? 1 : 0);
        }
        if (this.matchItem != null) {
            this.matchItem.setBadnum(ns.getIntelUnread() > 0 ? 1 : 0);
        }
        int hasBadnum = ns.getMenuUnread() > 0 ? 1 : 0;
        this.updateBadgeCount(hasBadnum);
        this.updateMainBadge(hasBadnum);
    }

    public void resetBadges()
    {
        if (this.chatItem != null) {
            this.chatItem.stopAnimation();
        }

        if (this.orderItem != null) {
            this.orderItem.stopAnimation();
        }

        if (this.matchItem != null) {
            this.matchItem.stopAnimation();
        }

        badgeHelper.cancel();

        resetMainState();
    }

    public final View.OnClickListener openLoginClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openHostLogin("menu");
            }
        };
    }

    public final View.OnClickListener reloginClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reloginViaHost();
            }
        };
    }

    public void openSalePublish()
    {
        Activity activity = this.getActivity();
        if (activity == null || activity.isFinishing())
        {
            this.log.debug("getActivity() return null, abort");
            return;
        }
        ((BaseActivity2) activity).openPublish(true);
    }

    public void checkPublishLogin()
    {
        final Activity activity = this.getActivity();
        if (activity == null || activity.isFinishing())
        {
            this.log.debug("getActivity() return null, abort");
            return;
        }

        Member member = getCurrentMember();

        if (member == null || member.isGeneric() && member.isSameIdents())
        {
            if (member == null)
            {
                String message = "\u6b32\u520a\u767b\u51fa\u552e\uff0f\u51fa\u79df\u7269\u4ef6\uff0c\u8acb\u767b\u5165\u60a8\u7684\u520a\u767b\u6703\u54e1\u5e33\u865f\uff0c\u6216\u7acb\u5373\u8a3b\u518a\u6210\u70ba\u6a02\u5c4b\u7db2\u520a\u767b\u6703\u54e1\u5594\uff01";
                showConfirmDialog(message, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openHostLogin("publishItem");
                    }
                });
            } else
            {
                String message = "\u60a8\u5c07\u767b\u51fa\u4e00\u822c\u6703\u54e1\uff0c\u6b32\u520a\u767b\u51fa\u552e\uff0f\u51fa\u79df\u7269\u4ef6\uff0c\u8acb\u91cd\u65b0\u767b\u5165\u60a8\u7684\u520a\u767b\u6703\u54e1\u5e33\u865f\uff0c\u6216\u7acb\u5373\u8a3b\u518a\u6210\u70ba\u6a02\u5c4b\u7db2\u520a\u767b\u6703\u54e1\u5594\uff01";
                showConfirmDialog(message, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openHostLogin("publishItem");
                    }
                });
            }
        } else
        {
            updateHostState();

            new MemberManager(activity).loadMember(new MemberManager.MemberCallback()
            {
                @Override
                public void onResult(Member paramMember, String paramString)
                {
                    boolean success = paramString == null;

                    try
                    {
                        if (success)
                        {
                            if (paramMember.hasVerifiedSms() && !paramMember.isLack())
                            {
                                openSalePublish();
                            } else
                            {
                                ((BaseActivity2) getActivity()).openMemberVerify(paramMember.getId(), 3);
                            }
                        } else
                        {
                            showHostShortToast(getString(R.string.base_failed));
                        }
                    } finally
                    {
                        hideHostLoading();
                    }
                }
            });
        }
    }

    public void restorePunState()
    {
        this.log.debug("restPunFunc callback");

        loginIcon.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.GONE);

        if (isAgentMode())
        {
            navButton.setVisibility(View.VISIBLE);
            loginIcon.setVisibility(View.GONE);
            menuButton.setVisibility(View.VISIBLE);
        }
    }

    public ImageView navButton;
    public ImageView menuButton;

    public void updateBadgeCount(int badgeCount)
    {
        ViewGroup wrapper = (ViewGroup) this.navButton.getParent();
        View badgeIcon = wrapper.findViewById(R.id.badge2);

        ((MaterialBadgeTextView) badgeIcon).setBadgeCount(badgeCount);
        int visibility = badgeCount == 0 ? View.GONE : View.VISIBLE;
        badgeIcon.setVisibility(visibility);

        if (visibility == View.VISIBLE)
        {
            badgeHelper.flipRandomly(wrapper);
        }
    }

    public void updateMainBadge(int unreadCount)
    {
        Activity activity = this.getActivity();
        MainPageActivity pageActivity = (MainPageActivity)activity;

        if (activity == null)
        {
            return;
        }

        pageActivity.setBadgeCount(unreadCount);
    }

    public void buildHeaderLayout(ViewGroup parentLayout)
    {
        // 功能選單區塊
        LinearLayout contentFrame = new LinearLayout(this.context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        contentFrame.setLayoutParams(contentParams);
        contentFrame.setOrientation(LinearLayout.VERTICAL);

        this.contentLayout = contentFrame;

        this.buildMenuGrid(contentFrame);

        // 廣告區塊
        ConstraintLayout constraintLayout = new ConstraintLayout(this.context);
        LinearLayout.LayoutParams restBannerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        constraintLayout.setLayoutParams(restBannerParams);
        parentLayout.addView(constraintLayout);

        final ConstraintLayout.LayoutParams resizeParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );

        ScrollView bannerFrame = new ScrollView(this.context);
        bannerFrame.setId(nextHostViewId());
        bannerFrame.setLayoutParams(resizeParams);
        bannerFrame.setVerticalScrollBarEnabled(false);
        bannerFrame.addView(contentFrame);

        constraintLayout.addView(bannerFrame);

        ConstraintLayout.LayoutParams bannerParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                toHostPixels(48f)
        );

        final ImageView adBannerView = new ImageView(this.context);
        adBannerView.setId(nextHostViewId());
        adBannerView.setLayoutParams(bannerParams);
        adBannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adBannerView.setVisibility(View.GONE);

        this.bannerImage = adBannerView;

        constraintLayout.addView(adBannerView);

        ConstraintLayout.LayoutParams shadowParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                toHostPixels(4f)
        );

        View shadowView = this.createShadowView(false);
        shadowView.setId(nextHostViewId());
        shadowView.setLayoutParams(shadowParams);
        shadowView.setVisibility(View.GONE);

        this.shadowView = shadowView;

        constraintLayout.addView(shadowView);

        ConstraintSet constrainRules = new ConstraintSet();
        constrainRules.clone(constraintLayout);

        constrainRules.connect(bannerFrame.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constrainRules.connect(bannerFrame.getId(), ConstraintSet.BOTTOM, adBannerView.getId(), ConstraintSet.TOP);
        constrainRules.connect(shadowView.getId(), ConstraintSet.BOTTOM, adBannerView.getId(), ConstraintSet.TOP);
        constrainRules.connect(adBannerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constrainRules.applyTo(constraintLayout);
    }

    public void buildMenuGrid(ViewGroup parentLayout)
    {
        List<View> menuItems = new ArrayList<>();

        TableLayout tableLayout = new TableLayout(this.context);

        tableLayout.setStretchAllColumns(true);
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        parentLayout.addView(tableLayout);

        boolean isAgent = this.isAgentMode();
        boolean isManager = this.isManagerMode();
        boolean isGeneric = this.isGenericMember();

        BadgeIconView buyItem = new BadgeIconView(this.context);
        buyItem.setTex("\u8cb7\u5c4b\u641c\u5c0b");
        buyItem.setIco(R.drawable.ic_store_bk);
        buyItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                if (!isHostTapAllowed(true))
                    return;

                if (isSellSearchEnabled()) {
                    startActivity(new Intent(getActivity(), SellSearchActivity3.class));
                } else {
                    showHostShortToast(getString(R.string.ac_act_ttls_buysrch_empty));
                }
            }
        });

        String imgUrl = null;
        MapEventManager mapEventManager = new MapEventManager(this.context);
        boolean loadByImg = false;

        if (mapEventManager.hasEvent()) {
            imgUrl = mapEventManager.getEventIconUrl();
            if (StringUtils.isNotEmpty(imgUrl)) {
                loadByImg = true;
            }
        }

        BadgeIconView mapItem = new BadgeIconView(context, null, loadByImg);
        mapItem.setTex("\u5730\u5716\u627e\u5c4b");
        if (loadByImg) {
            mapItem.loadIcon(imgUrl, R.drawable.ic_room_bk);
        } else {
            mapItem.setIco(R.drawable.ic_room_bk);
        }

        mapItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHostTapAllowed(true) || isHostBusy())
                    return;

                startActivity(ItemMapSearchActivity.buildDefaultIntent(getActivity(), true));
                createHostFavoriteTracker().sendGoMapSearch();
            }
        });

        BadgeIconView rentItem = new BadgeIconView(this.context);
        rentItem.setTex("\u79df\u5c4b\u641c\u5c0b");
        rentItem.setIco(R.drawable.ic_vpn_key_bk);
        rentItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                if (isHostBusy())
                    return;

                if (!isHostTapAllowed(true))
                    return;

                startActivity(new Intent(getActivity(), RentSearchActivity2.class));
            }
        });

        BadgeIconView careItem = new BadgeIconView(this.context);
        careItem.setTex(isAgent ? "\u9810\u7d04\u5ba2\u6236" : "\u6211\u7684\u9810\u7d04");
        careItem.setIco(isAgent ? R.drawable.ic_assignment_ind_bk : R.drawable.ic_event_bk);
        careItem.addBadge();
        careItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isHostTapAllowed(true))
                    return;

                trackHostEvent(EventNames.mainPageAdvanceCustomer);

                if (isHostMemberSmsVerified())
                {
                    openHostReservations();
                } else
                {
                    requireHostVerifiedPhone(null, null);
                }
            }
        });

        this.orderItem = careItem;

        BadgeIconView chatItem = new BadgeIconView(this.context);
        chatItem.setTex("\u4e92\u52d5\u8a0a\u606f");
        chatItem.setIco(R.drawable.ic_chat_bubble_bk);
        chatItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                if (!isHostTapAllowed(true))
                    return;

                trackHostEvent(EventNames.mainPageIndexChat);

                if (!isHostMemberSmsVerified())
                {
                    showHostVerifyPhoneDialog(getString(R.string.ac_act_ttls_chat_smsreq), getString(R.string.ac_act_ttls_chat_smsrpance));
                } else
                {
                    startActivity(new Intent(getActivity(), ChatListActivity2.class));
                }
            }
        });

        chatItem.addBadge();

        this.chatItem = chatItem;

        BadgeIconView matchItem = new BadgeIconView(this.context);
        matchItem.setTex("\u597d\u5c4b\u4f86\u627e\u4f60");
        matchItem.setIco(R.drawable.ic_headset_mic_bk);
        matchItem.addBadge();
        matchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!isHostTapAllowed(true))
                    return;

                openIntelPage();
            }
        });

        this.matchItem = matchItem;

        BadgeIconView trackItem = new BadgeIconView(this.context);
        trackItem.setTex("成效追蹤");
        trackItem.setIco(R.drawable.ic_graph_trend_bk);
        trackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHostTapAllowed(true))
                    return;

                trackHostEvent(EventNames.mainPageEffectReport);
                openHostItemEffect();
            }
        });
        this.trackItem = isAgent ? trackItem : null;

        BadgeIconView planItem = new BadgeIconView(this.context);
        planItem.setTex("客需配案"); // 客需配案
        planItem.setIco(R.drawable.ic_home_location_bk);
        planItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackHostEvent(EventNames.mainPageUserNeeds);

                if (!isHostTapAllowed(true))
                    return;

                openHostUserNeeds();
            }
        });

        BadgeIconView buildItem = new BadgeIconView(this.context);
        buildItem.setTex("戰情分析"); // 戰情分析
        buildItem.setIco(R.drawable.ic_chart_bk);
        buildItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHostTapAllowed(true))
                    return;

                trackHostEvent(EventNames.mainPageSellMarketAnalyze);
                openHostMarketAnalysis();
            }
        });

        BadgeIconView resultItem = new BadgeIconView(this.context);
        resultItem.setTex("\u5be6\u50f9\u767b\u9304");
        resultItem.setIco(R.drawable.ic_local_atm_bk);
        resultItem.addBadge();
        resultItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                if (!isHostTapAllowed(true))
                    return;

                trackHostEvent(EventNames.mainPageRealPrice);
                openHostRealprice();
            }
        });

        BadgeIconView agentItem = new BadgeIconView(this.context);
        agentItem.setTex("\u520a\u767b\u670d\u52d9");
        agentItem.setIco(R.drawable.ic_watch_bk);
        agentItem.addBadge();
        agentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHostTapAllowed(true))
                    return;

                checkPublishLogin();
            }
        });

        if (isGeneric) {
            BadgeIconView[] genericItems = {buyItem, mapItem, resultItem, rentItem, matchItem, careItem, chatItem, agentItem};
            menuItems.addAll(Arrays.asList(genericItems));
        } else if (isManager) {
            BadgeIconView[] managerItems = {buyItem, mapItem, careItem, rentItem, matchItem, chatItem, trackItem, planItem, buildItem, resultItem};
            menuItems.addAll(Arrays.asList(managerItems));
        } else {
            BadgeIconView[] generalItems = {buyItem, mapItem, careItem, rentItem, matchItem, chatItem, trackItem, buildItem, resultItem};
            menuItems.addAll(Arrays.asList(generalItems));
        }

        ViewGroup rowLayout = null;

        for (int i = 0, n = menuItems.size(); i < n; i++)
        {
            TableRow.LayoutParams tableParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);

            tableParams.column = i % 3;

            if (tableParams.column == 0) {
                TableRow row = new TableRow(this.context);
                row.setLayoutParams(new TableLayout.LayoutParams(
                            TableLayout.LayoutParams.MATCH_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT)
                {
                    {
                        setMargins(0, toHostPixels(12), 0, toHostPixels(12));
                    }
                });
                row.setWeightSum(3.0F);

                tableLayout.addView(row);
                rowLayout = row;
            }

            View menuItem = menuItems.get(i);
            menuItem.setLayoutParams(tableParams);

            rowLayout.addView(menuItem);
        }
    }

    public void showConfirmDialog(String message, final Runnable onConfirm)
    {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
            this.log.debug("getActivity() return null, abort");
            return;
        }
        if ((this.dialog != null) && (this.dialog.isShowing()))
        {
            this.dialog.dismiss();
        }
        this.dialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
                    {
                        onConfirm.run();
                    }
                })
                .setNegativeButton("\u53d6\u6d88", null).show();
    }

    public void resetMainState()
    {
        Activity activity = getActivity();

        if (activity == null)
        {
            return;
        }

        ((MainPageActivity)activity).refreshLeftMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        com.zennotia.mobile.activity.fragment.MainMenuFragment.this.log.debug(">>>>>>>>> onCreate callback ................ ");

        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (this.cachedView != null)
        {
            return this.cachedView;
        }

        View view = inflater.inflate(R.layout.fg_hs_main, container, false);

        this.contentView = view;
        this.cachedView = view;

        this.loginIcon = (ImageView) view.findViewById(R.id.head_navbar_account);

        initViewBinder(this.contentView);

        this.log.debug(">>>>>>>>>>> onCreateView callback...............");

        this.menuDrawable = new MaterialMenuDrawable(getActivity(), Color.WHITE, MaterialMenuDrawable.Stroke.REGULAR);
        this.navButton = (ImageView)this.contentView.findViewById(R.id.head_navbar_menu);
        this.navButton.setBackgroundDrawable((Drawable) this.menuDrawable);

        this.menuButton = (ImageView)this.contentView.findViewById(R.id.head_navbar_agent);

        if (this.restPunEnabled)
        {
            this.restorePunState();
        }

        this.leftSlidingMenu = ((MainPageActivity)this.getActivity()).getLeftMenu();
        this.navButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isHostTapAllowed(true))
                    return;

                ((MainPageActivity) getActivity()).toggleLeftMenu();
            }
        });

        this.rightSlidingMenu = ((MainPageActivity)this.getActivity()).getRightMenu();
        this.menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View paramView)
            {
                if (!isHostTapAllowed(true))
                    return;

                rightSlidingMenu.toggle();
            }
        });

        // 由此處建立主選單的內容
        this.buildHeaderLayout((LinearLayout)contentView);

        return contentView;
    }

    @Override
    public void onDestroy()
    {
        this.log.debug(">>>>>>>>> onDestory callback");
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        this.log.debug("onPause callback");
        super.onPause();
        this.resetBadges();
    }

    @Override
    public void onResume()
    {
        this.log.debug("onResume callback");
        super.onResume();
        this.updateUnreadBadges();
        this.loadBanner();
    }

    @Override
    public void onStart()
    {
        this.log.debug("onStart callback");
        super.onStart();

        try
        {
            if (this.getCurrentMember() == null)
            {
                this.loginIcon.setImageResource(R.drawable.ic_account_circle_white_36dp);
                this.loginIcon.setOnClickListener(openLoginClickListener());
            } else
            {
                this.loginIcon.setImageResource(R.drawable.ic_refresh_white_48dp);
                this.loginIcon.setOnClickListener(reloginClickListener());
            }
        } catch (Exception ex)
        {
            this.log.error(ex.getMessage());
        }
    }

    @Override
    public void trackHostScreen()
    {
        if (!this.exitHandled)
        {
            this.exitHandled = true;
            super.trackHostScreen();
        }
    }

    public View createShadowView(boolean reversed)
    {
        View view = new View(this.context);

        int[] colors;
        int[] left = { Color.parseColor("#00000000"), Color.parseColor("#32ACACAC") };

        colors = left;

        if (reversed) colors = new int[] { Color.parseColor("#32ACACAC"), Color.parseColor("#00000000") };

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        gd.setShape(GradientDrawable.RECTANGLE);

        AndroidUtils.setViewBackground(view, gd);

        return view;
    }

    @Override
    public void onVisibilityChanged(boolean open)
    {
        this.log.debug("onMenuStateUpdate open callback");

        if (this.menuDrawable == null)
            return;

        this.menuDrawable.animateIconState(open ? MaterialMenuDrawable.IconState.ARROW : MaterialMenuDrawable.IconState.BURGER);
    }

    @Override
    public void onStop()
    {
        log.debug("onStop callback");
        super.onStop();
    }

    @Override
    public void onIntentReceived(Intent intent)
    {
        this.updateUnreadBadges();
    }

    public void openIntelPage()
    {
        startActivity(new Intent(getActivity(), IntelActivity.class));
    }
}
