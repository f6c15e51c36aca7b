/*
 * Receives Firebase Cloud Messaging pushes, turns each into a PushMessage, records some message
 * types in a local notification log, and posts a system notification whose tap target depends on
 * the numeric message type. onMessageReceived runs parseMessage, then saveNotifLog, then
 * showNotification, and saveNotifLog throws for password-change or chat messages addressed to
 * someone other than the signed-in user, so those are never shown. PushMessage gives each message
 * a tag taken from its type, a request code from a process-wide counter and a notification ID that
 * cycles within a fixed window for some types, so a newer post replaces an older one with the same
 * tag and ID. After posting, showNotification may send badge, view-state or password-change
 * broadcasts, and new tokens are passed to FcmTokenManager.
 */
package com.zennotia.mobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.ChatActivity2;
import com.zennotia.mobile.activity.IntelActivity;
import com.zennotia.mobile.activity.ItemAdvPushActivity;
import com.zennotia.mobile.activity.ItemMapSearchActivity;
import com.zennotia.mobile.activity.ItemRecActivity;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.MemLoginActivity;
import com.zennotia.mobile.activity.NewsActivity;
import com.zennotia.mobile.activity.PrsnlNewsActivity;
import com.zennotia.mobile.activity.PubInStockItemListActivity;
import com.zennotia.mobile.activity.QuotActivity;
import com.zennotia.mobile.activity.RentItemDetailActivity3;
import com.zennotia.mobile.activity.SellItemDetailActivity3;
import com.zennotia.mobile.activity.SellItemListActivity3;
import com.zennotia.mobile.activity.SellMktAnalyzeActivity;
import com.zennotia.mobile.activity.SellMktAnalyzeIntroActivity;
import com.zennotia.mobile.activity.WvActivity;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.NotifLog;
import com.zennotia.mobile.mgr.FcmTokenManager;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.NotifLogManager;
import com.zennotia.mobile.mgr.RmsgManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import channel.NotificationChannelFactory;

/**
 * The member, identity and chat helpers below each build a fresh manager on every call, so they
 * read whatever state that manager holds at the moment the push is handled.
 */
public class FcmMsgService extends FirebaseMessagingService {
    public static final Logger logger = LoggerFactory.getLogger(FcmMsgService.class);
    /**
     * Extra key used by addMessageExtras to put the message ID on every intent built through
     * createIntent or createIntentWithType.
     */
    public final String msgIdKey = "nmsg_id";
    /**
     * Per-instance guard, so channels are set up at most once for each service instance, not once
     * per process.
     */
    public boolean channelsCreated = false;

    /**
     * Used by saveNotifLog for type 2, where the message value carries the uid the password change
     * is meant for.
     */
    public boolean isUidMatch(Long uid) {
        return new MemberManager(this).isMemberId(uid);
    }

    public int getSmallIconRes() {
        return R.drawable.icon_notify_web;
    }

    public Member getLoginMember() {
        return new MemberManager(this).getMember();
    }

    /**
     * Gates types 12, 18, 19, 22, 23, 24 and sorted-item type 3 in showNotification; when it is
     * false those messages are dropped without posting.
     */
    public boolean isIdentPublishable() {
        return new MemberManager(this).isPublishableMember();
    }

    /**
     * Chooses between the market-analysis intro page and the result page for type 23.
     */
    public boolean isMktAnalyzeIntroRequired() {
        return new MemberManager(this).shouldShowIntro(false);
    }

    /**
     * Checked twice for type 2: saveNotifLog skips logging when the flag is already set, and
     * showNotification only posts when it is set.
     */
    public boolean hasPwdChangeFlag() {
        return new MemberManager(this).hasPasswordChangeFlag();
    }

    /**
     * True when MemberManager returns a member; types 21, 6 and 7 are dropped while this is false.
     */
    public boolean isLoggedIn() {
        return (getLoginMember() == null) == false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        logger.info("onNewToken callback");
        // A null token is ignored by registerFcmToken, and FcmTokenManager only sends it on when
        // it differs from the stored one.
        registerFcmToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Order matters: saveNotifLog can throw for a mismatched uid or chat recipient, and
            // that skips showNotification, so a foreign user's password or chat push is never
            // displayed.
            PushMessage message = parseMessage(remoteMessage);
            logger.info("target: " + message.toString());

            // save notification log
            saveNotifLog(message);

            showNotification(message);
        } catch (Exception e) {
            // Any failure, including a null result from parseMessage or a bad numeric meta value,
            // ends here and the message is dropped after logging only the exception message.
            logger.error(e.getMessage());
        }
    }

    /**
     * Blocks until Glide has downloaded and decoded the image; FirebaseMessagingService delivers
     * messages off the main thread, which Glide's blocking get requires.
     */
    public Bitmap loadBitmap(String imUrl) {
        try {
            return com.bumptech.glide.Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(imUrl)
                    .submit()
                    .get();
        } catch (Exception err) {
            logger.warn(err.getMessage());
        }

        // On failure the notification still posts, with a null big picture.
        return null;
    }

    public void createNotificationChannels() {
        // Channels exist only on API 26 and up, so older devices skip this and the builder's
        // channel ID is ignored there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || this.channelsCreated) {
            return;
        }

        this.channelsCreated = true;

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // delete old channel
        nm.deleteNotificationChannel("default_channel_id");

        // Every ID created here must match a value returned by channelIdFor, because on API 26 and
        // up a notification posted to a channel that does not exist is not shown.
        nm.createNotificationChannel(NotificationChannelFactory.create(
                "default", "預設", NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(NotificationChannelFactory.create(
                "recomitem", "推薦好屋", NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(NotificationChannelFactory.create(
                "recomnewitem", "新屋快報", NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(NotificationChannelFactory.create(
                "news", "官方快訊", NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(NotificationChannelFactory.create(
                "recompricecut", "降價物件", NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(NotificationChannelFactory.create(
                "other", "其他", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Maps a message type to one of the channels created above; for example 5 gives news, 17 gives
     * recompricecut, 8 and 19 to 23 give other, and any unlisted type such as 2, 9 or 25 stays on
     * default.
     */
    public String channelIdFor(Integer msgType) {
        // mapping channel IDs
        String channelId = "default";

        if (msgType.intValue() ==  5) {
            channelId = "news";
        } else if (msgType.intValue() == 15) {
            channelId = "recomitem";
        } else if (msgType.intValue() == 16) {
            channelId = "recomnewitem";
        } else if (msgType.intValue() == 8) {
            channelId = "other";
        } else if (msgType.intValue() == 17) {
            channelId = "recompricecut";
        } else if (msgType.intValue() == 21
                || msgType.intValue() == 20
                || msgType.intValue() == 19
                || msgType.intValue() == 22
                || msgType.intValue() == 23) {
            channelId = "other";
        }

        return channelId;
    }

    public static boolean isCommunityFavoriteItemNotify(String title) {
        return "communityFavoriteItemNotify".equals(title);
    }

    /**
     * Posts with a null tag, so the notification is keyed by ID alone and stays separate from
     * tagged posts that reuse the same ID.
     */
    public void notifyById(int id, Notification notification) {
        notifyWithTag(null, id, notification);
    }

    public void notifyWithTag(String tag, int id, Notification notification) {
        NotificationManagerCompat nm = NotificationManagerCompat.from(this);
        // Removes any notification already shown under the same tag and ID, so the new one is
        // posted fresh in its place rather than as an update to it.
        nm.cancel(tag, id);
        nm.notify(tag, id, notification);
    }

    /**
     * Picks the channel, builds a common notification, then uses the message type to choose the
     * activity opened on tap, the tag or ID used to post, and any follow-up broadcasts. Branches
     * are tested in order, so type 3 only reaches the sorted-item branch, and a type with no
     * branch, such as plain type 3 or 10, builds a notification but never posts it. The gated
     * branches return early before posting or broadcasting.
     */
    public void showNotification(PushMessage message) {
        Integer msgType = message.getMessageType();
        String msg = message.getMessage();
        Object msgValue = message.getMessageValue();
        String msgId = message.getMessageId();
        Integer reqCode = message.getReqCode();
        String tag = message.getNotifTag();
        Integer notifId = message.getNotifId();

        String chId = channelIdFor(msgType);
        String imgUrl = message.getImgUrl();
        String title = message.getMessageTitle();

        // Assumes both type and request code are set; parseMessage always fills the request code
        // through generateMessageIdentityData.
        logger.info(String.format("msgType: %d, notifId: %d, reqCode: %d", msgType.intValue(), notifId, reqCode.intValue()));
        logger.info(String.format("msg: %s", msg));

        // With an img meta value the expanded view shows the image with the text as its summary;
        // otherwise it shows the full text. The title falls back to a fixed default when the title
        // meta value is empty, and auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, chId)
                .setSmallIcon(getSmallIconRes())
                .setContentText(msg)
                .setStyle(imgUrl != null ?
                                new NotificationCompat.BigPictureStyle().bigPicture(
                                        this.loadBitmap(imgUrl)).setBigContentTitle(title).setSummaryText(msg) :
                                new NotificationCompat.BigTextStyle().bigText(msg).setBigContentTitle(title))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        // goBackToArea adds a view-state broadcast and markBadged a badge broadcast after the
        // branch has posted; an early return skips both.
        boolean goBackToArea = false;
        boolean markBadged = false;

        // 建立推播頻道
        this.createNotificationChannels();

        // Password change is shown only while the flag is set; each branch passes its own request
        // code, so FLAG_CANCEL_CURRENT replaces only a pending intent with the same code and never
        // the intent of an earlier notification.
        if (msgType == 2) { // 密碼變更
            if (hasPwdChangeFlag()) {
                Intent intent = createIntent(MemLoginActivity.class, msgId);

                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        reqCode,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                notBuilder.setContentIntent(pendingIntent);
                // Posted untagged under ID 2, since genNotifId keeps the type as the ID for type
                // 2.
                notifyById(notifId, notBuilder.build());

                // Lets running screens react to the password change right after the notification
                // is posted.
                sendPwdChangeBroadcast();
            } else {
                logger.info("not found pwd ch flag, drop");

                return;
            }
        } else if (msgType == 8) {
            // Link and title come from the message value map; the title extra falls back to an
            // empty string so the activity always gets one.
            String link = message.getMetaAsString("href");
            String titleHref = message.getMetaAsString("title");

            logger.info(String.format("href: %s, title: %s", link, titleHref));

            Intent intent = createIntent(ItemRecActivity.class, msgId);
            intent.putExtra("loc", link);
            intent.putExtra("tit", titleHref != null ? titleHref : "");

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            // Type 8 cycles its ID between 0 and 1 under tag "8", so at most two of these can be
            // shown at once and a third replaces the first.
            notifyWithTag(tag, notifId, notBuilder.build());
        } else if (msgType == 28) {
            // Starts from the map-search activity's own default intent and only adds the message
            // ID and type extras.
            Intent intent = addMessageExtras(
                    ItemMapSearchActivity.buildDefaultIntent(this, true),
                    msgId,
                    msgType);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            notifyWithTag(tag, notifId, notBuilder.build());
        } else if (msgType.intValue() == 21) {
            // Favourite-list pushes need a signed-in member; otherwise nothing is posted.
            if (isLoggedIn() == false) {
                logger.info("currently unloggedin, drop");

                return;
            }

            String act = message.getMetaAsString("action");
            String close = message.getMetaAsString("close");

            Intent intent = createIntent(MainPageActivity.class, msgId);
            // CLEAR_TOP with SINGLE_TOP brings back an existing main page instance and delivers
            // the intent to it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // params carries the raw action meta value and an ext map that holds close only when
            // it is non-empty, so an absent close gives an empty ext map.
            Map extMap = new HashMap<>();

            if (StringUtils.isEmpty(close) == false) {
                extMap.put("close", close);
            }

            HashMap paramsMap = new HashMap<>();
            paramsMap.put("act", act);
            paramsMap.put("ext", extMap);

            intent.putExtra("act", "favls");
            intent.putExtra("params", paramsMap);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            // Untagged with the type as ID, so a new type-21 push replaces the previous one.
            notifyById(notifId, notBuilder.build());
        } else if (msgType == 12) {
            if (isIdentPublishable() == false) {
                logger.info("currently ident isn't publishable, drop");

                return;
            }

            // Personal news opens its list page; goBackToArea then broadcasts the view-state
            // action.
            Intent intent = createIntent(PrsnlNewsActivity.class, msgId);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            notifyById(notifId, notBuilder.build());

            goBackToArea = true;
        }
        else if (msgType.intValue() == 5) {
            // 開啟瀏覽連結頁面
            Intent intent = null;

            String href = message.getMetaAsString("href");

            // Without an href the news list opens; with one, the web view loads it under the title
            // from the string resource.
            if (StringUtils.isEmpty(href)) {
                intent = createIntent(NewsActivity.class, msgId);
            } else {
                intent = createIntent(WvActivity.class, msgId);
                intent.putExtra("loc", href);
                intent.putExtra("tit", this.getString(R.string.ageOffic));
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            // Type 5 cycles its ID from 0 to 9 under tag "5", so the eleventh such push replaces
            // the first.
            notifyWithTag(tag, notifId, notBuilder.build());

            goBackToArea = true;
        } else if (msgType == 18
                || msgType == 19
                || msgType == 22) {
            if (isIdentPublishable() == false) {
                logger.info("currently ident isn't publishable, drop");

                return;
            }

            // 開啟瀏覽連結頁面
            String act = message.getMetaAsString("action");

            // Type 22 opens the quotation screen and 18 and 19 open the web view, all with the
            // action meta value and the whole message value as ext.
            Intent intent = createIntent(
                    msgType == 22 ?
                            QuotActivity.class : WvActivity.class,
                    msgId);
            intent.putExtra("act", act);
            // The cast needs the message value to be Serializable; a HashMap or a Boolean from
            // parseMessage is.
            intent.putExtra("ext", (Serializable) msgValue);
            intent.putExtra("nav", false);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            notifyWithTag(tag, notifId, notBuilder.build());

            // Only type 22 tells listeners which type arrived and updates the badge; 18 and 19
            // send no broadcast.
            if (msgType == 22) {
                sendViewStateExtra("type", msgType);
                markBadged = true;
            }
        }
        else if (message.isInnerSortedItemType()) {
            if (isIdentPublishable() == false) {
                logger.info("currently ident isn't publishable, drop");

                return;
            }

            // Resets the style to plain big text, so an image loaded earlier is not shown for this
            // type.
            notBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);

            // No content intent is set, so tapping opens nothing; the ID cycles from 0 to 9 like
            // other type-3 posts.
            notifyById(notifId, notBuilder.build());
        }
        else if (msgType == 26) {
            // Community-favourite pushes open the sell list filtered to one community, using the
            // community name, zipcode and city meta values.
            String communityName = message.getMetaAsString("communityName");
            String zipcode = message.getMetaAsString("zipcode");
            String city = message.getMetaAsString("city");

            // The same set is stored as the sort condition and joined with an underscore for the
            // sort extra, in the set's own iteration order.
            Set<String> sortValue = new HashSet<String>(Arrays.asList("communityFavoriteItemNotify", "desc"));

            Intent intent = createIntentWithType(SellItemListActivity3.class, msgId, msgType);

            // Each condition is a set, so Gson writes it as a JSON array; with city Taipei and
            // community Alpha the landmark entry becomes ["community:Taipei:Alpha:"].
            Map m = new LinkedHashMap();
            m.put("city", new HashSet<String>(Arrays.asList(city)));
            m.put("zipcode", new HashSet<String>(Arrays.asList(zipcode)));
            m.put("keyword", new HashSet<String>(Arrays.asList(communityName)));
            m.put("landmark", new LinkedHashSet<String>(
                    Arrays.asList(String.format("community:%s:%s:", city, communityName))
            ));
            m.put("sort", sortValue);

            // The list screen receives the whole filter as one JSON string plus the S object
            // indicator.
            intent.putExtra("cond", new Gson().toJson(m));
            intent.putExtra("objind", "S");
            intent.putExtra("sort", StringUtils.join(sortValue, "_"));

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            notifyWithTag(tag, notifId, notBuilder.build());
        } else if (msgType == 25) {
            // The detail page is located by the ehid meta value and marked with the
            // community-favourite source.
            String ehid = message.getMetaAsString("ehid");

            Intent intent = SellItemDetailActivity3.intentBuilder(this, "S")
                    .setEhid(ehid)
                    .setSource("communityFavoriteNotify")
                    .build();

            // apply additional parameters to intents
            intent = addMessageExtras(intent, msgId, msgType);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            // Types 25, 26 and 27 cycle IDs from 0 to 299 under their own tag, so up to 300 of
            // each can be shown before the oldest is replaced.
            notifyWithTag(tag, notifId, notBuilder.build());
        } else if (msgType == 6 || msgType == 7) {
            // Mobile ad pushes need a signed-in member.
            if (isLoggedIn() == false) {
                logger.info("un-loggined, drop");

                return;
            }

            // 開啟行動廣告
            String act = message.getMetaAsString("href");

            logger.info(String.format(">>> href: %s", act));
            Intent intent = createIntent(ItemAdvPushActivity.class, msgId);
            // SINGLE_TOP lets an ad screen already on top receive this intent instead of opening a
            // second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("act", act);
            // Type 6 maps to the adv_cus function key and type 7 to adv_cus_call; both cycle their
            // IDs from 0 to 9.
            intent.putExtra("funcK", msgType == 6 ? "adv_cus" : "adv_cus_call");

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            // Posted untagged, so type 6 and 7 IDs share the untagged space with other untagged
            // posts; they then trigger both view-state and badge broadcasts.
            notifyById(notifId, notBuilder.build());

            goBackToArea = true;
            markBadged = true;
        } else if (msgType.intValue() == 17) {
            // get hid value
            String hid = message.getMetaAsString("hid");
            // Price-cut pushes open the sell detail page for the hid with the source type and ID,
            // plus a fixed task name.
            String fromType = message.getMetaAsString("fromType");
            String fromId = message.getMetaAsString("fromId");

            // build explicit intent
            Intent intent = createIntent(SellItemDetailActivity3.class, msgId);
            intent.putExtra("hid", hid);
            intent.putExtra("objind", "S");
            intent.putExtra("fromType", fromType);
            intent.putExtra("fromId", fromId);
            intent.putExtra("task", "itemCache.listDetail3");

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            // Untagged with ID 17, so only the latest price-cut notification stays shown;
            // listeners then get the type and a badge update.
            notifyById(notifId, notBuilder.build());

            sendViewStateExtra("type", msgType);
            markBadged = true;
        } else if (msgType == 20) {
            // get hid value
            String hid = message.getMetaAsString("hid");
            String fromType = message.getMetaAsString("fromType");
            String fromId = message.getMetaAsString("fromId");
            // The objind meta value must be present: S opens the sell detail page and any other
            // value opens the rent detail page.
            String objInd = message.getMetaAsString("objind");

            // build explicit intent
            Intent intent = createIntent(
                    objInd.equals("S") ? SellItemDetailActivity3.class : RentItemDetailActivity3.class,
                    msgId);
            intent.putExtra("hid", hid);
            intent.putExtra("objind", objInd);

            // Source type and ID are added only when non-empty, so the detail page gets no extra
            // at all rather than an empty one.
            if (StringUtils.isEmpty(fromType) == false) {
                intent.putExtra("fromType", fromType);
            }

            if (StringUtils.isEmpty(fromId) == false) {
                intent.putExtra("fromId", fromId);
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            notifyById(notifId, notBuilder.build());
        } else if (msgType == 23) {
            if (isIdentPublishable() == false) {
                logger.info("currently ident isn't publishable, drop");

                return;
            }

            // jump to MktAnal intro or result page
            Class aclass = this.isMktAnalyzeIntroRequired() ?
                    SellMktAnalyzeIntroActivity.class :
                    SellMktAnalyzeActivity.class;

            // Both target activities receive from set to notice, whichever one was chosen.
            Intent intent = createIntent(aclass, msgId);
            intent.putExtra("from", "notice");

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            notifyById(notifId, notBuilder.build());

        } else if (msgType == 24) {
            if (isIdentPublishable() == false) {
                logger.info("currently ident isn't publishable, drop");

                return;
            }

            // Opens the sell in-stock list, gated by the publishable-identity check like type 23.
            Intent intent = createIntent(PubInStockItemListActivity.class, msgId);
            intent.putExtra("objind", "S");
            intent.putExtra("from", "notice");

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.setContentIntent(pendingIntent);
            notifyById(notifId, notBuilder.build());
        } else if (msgType == 27) {
            // The url meta value is loaded in the web view, and same_web_title asks it to use the
            // page's own title.
            String href = message.getMetaAsString("url");

            Intent intent = createIntentWithType(WvActivity.class, msgId, msgType);
            intent.putExtra("loc", href);
            intent.putExtra("same_web_title", true);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notBuilder.getExtras().putBoolean("android.support.useSideChannel", false);
            notBuilder.setContentIntent(pendingIntent);

            // Tagged "27" with an ID cycling from 0 to 299.
            notifyWithTag(tag, notifId, notBuilder.build());
        } else if (msgType.intValue() ==  15 || msgType.intValue() == 16) {
            // Both intel types open the same activity and pass the type so it can pick the
            // content; they share no ID because each keeps its own type as ID.
            Intent intent = createIntent(IntelActivity.class,msgId);
            intent.putExtra("type", msgType);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notBuilder.setContentIntent(pendingIntent);

            // After posting, listeners get the type through a view-state broadcast and a badge
            // update.
            notifyById(notifId, notBuilder.build());

            sendViewStateExtra("type", msgType);
            markBadged = true;
        } else if (msgType.intValue() == 9) {
            // get roomId, IDs
            String chatId = message.getMetaAsString("chatroomId");
            String toMsgId = message.getMetaAsString("msgId");
            String toId = message.getMetaAsString("toId");
            // isBot must be a numeric string, with "1" meaning a bot; a missing or non-numeric
            // value throws and the message is dropped in onMessageReceived.
            boolean isBot = 
                    Integer.valueOf(message.getMetaAsString("isBot")).intValue() == 1;

            logger.info(String.format("chatroomId: %s, msgId: %s, toId: %s", chatId, toMsgId, toId));

            // jump to chat area with chatroom ID and msg ID
            Intent intent = createIntent(ChatActivity2.class, msgId);
            // The chat screen gets the recipient, room and message IDs so it can open the room at
            // that message.
            intent.putExtra("toId", toId);
            intent.putExtra("chatroomId", chatId);
            intent.putExtra("msgId", toMsgId);
            intent.putExtra("isBot", isBot);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    reqCode.intValue(),
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notBuilder.setContentIntent(pendingIntent);
            // Untagged with ID 9, so a newer chat push replaces the previous one; the view-state
            // broadcast here carries no extras.
            notifyById(notifId, notBuilder.build());

            sendViewStateBroadcast();
            markBadged = true;
        }

        // Sent after posting, so receivers that refresh on these actions see the new state.
        if (goBackToArea) {
            sendViewStateBroadcast();
        }

        if (markBadged) {
            sendBadgeBroadcast();
        }
    }

    /**
     * Each of these three sends an action-only broadcast with no extras; the action strings are
     * what receivers match on.
     */
    public void sendBadgeBroadcast() {
        sendBroadcastAction("com.zennotia.mobile.service.brdcst.badge");
    }

    public void sendPwdChangeBroadcast() {
        sendBroadcastAction("com.zennotia.mobile.service.brdcst.pwdch");
    }

    public void sendViewStateBroadcast() {
        sendBroadcastAction("com.zennotia.mobile.service.brdcst.viewstate");
    }

    /**
     * Accepts two payload shapes: a target key holding the whole message as JSON, or separate keys
     * for each field. Returns null when there is no target and the data map is empty, and
     * otherwise always fills tag, request code and notification ID last.
     */
    public PushMessage parseMessage(RemoteMessage message) {
        PushMessage rmsg;

        String val = message.getData().get("target");

        if (StringUtils.isNotEmpty(val)) {
            Gson gson = new Gson();
            // Gson fills PushMessage by field name, so the JSON keys must match the underscore
            // field names such as message_type and message_value; a nested object in message_value
            // becomes a map.
            rmsg = gson.fromJson(val, PushMessage.class);
        } else {
            Map<String, String> data = message.getData();

            // Returning null here makes onMessageReceived fail and drop the message.
            if (data == null || data.isEmpty()) {
                return null;
            }

            rmsg = new PushMessage();

            // A type that is not an integer is ignored, leaving the type null.
            if (data.containsKey("message_type_rky")) {
                try {
                    Integer _val = new Integer(data.get("message_type_rky"));
                    rmsg.setMessage_type(_val);
                } catch (Exception ign) {
                }
            }

            if (data.containsKey("message_id")) {
                rmsg.setMessage_id(data.get("message_id"));
            }

            if (data.containsKey("message")) {
                rmsg.setMessage(data.get("message"));
            }

            // The value is parsed as a JSON object when possible; otherwise the text true or an
            // empty string becomes a Boolean, and anything else, such as a uid like 12345, stays a
            // String.
            if (data.containsKey("message_value")) {
                String strVal = data.get("message_value");
                Object objVal = strVal;

                try {
                    Gson gson = new Gson();
                    objVal = gson.fromJson(strVal, HashMap.class);
                } catch (Exception err) {
                    if ("true".equalsIgnoreCase(strVal) || "".equalsIgnoreCase(strVal)) {
                        objVal = Boolean.parseBoolean(strVal);
                    }
                }

                rmsg.setMessage_value(objVal);
            }

            if (data.containsKey("created_at")) {
                // A non-numeric created_at throws out of parseMessage and the message is dropped.
                rmsg.setCreated_at(Long.parseLong(data.get("created_at")));
            }
        }

        // Must run after the type is set, because the tag and notification ID are both derived
        // from it.
        rmsg.generateMessageIdentityData();

        return rmsg;
    }

    /**
     * Writes a NotifLog row only for types 2, 6, 7, 9, 15, 16, 17 and 22; for other types it
     * returns without writing, and showNotification still runs. It throws to block display when a
     * type 2 or type 9 push does not belong to the current user.
     */
    public void saveNotifLog(PushMessage message) {
        Integer msgType = message.getMessageType();
        String msg = message.getMessage();
        Object msgValue = message.getMessageValue();
        String msgId = message.getMessageId();
        Long createdAt = message.getCreatedAt();
        Integer notifId = message.getNotifId();
        String tag = message.getNotifTag();

        // The log keeps the same ID and tag used to post, so a logged entry can be matched to its
        // shown notification.
        NotifLog notificationLog = new NotifLog(msgType, createdAt);
        notificationLog.setNotifyId(notifId);
        notificationLog.setNotifyTag(tag);

        if (msgId != null) {
            notificationLog.setMessageId(msgId);
        }

        notificationLog.setMessage(msg);

        // These types are stored with status 0; type 22 and type 9 below do the same.
        if (msgType.equals(6)
                || msgType.equals(7)
                || msgType.equals(15)
                || msgType.equals(16)
                || msgType.equals(17)) {
            notificationLog.setStatus(0);
        } else if (msgType.equals(22)) {
            notificationLog.setStatus(0);
        } else if (msgType.equals(2)) {
            // For type 2 the message value must be the uid as a String; a map or Boolean value
            // would fail the cast and drop the message.
            String vUid = (String) msgValue;

            // Throwing here stops onMessageReceived before showNotification, so another member's
            // password notice is neither logged nor shown.
            if (isUidMatch(Long.valueOf(vUid)) == false) {
                throw new RuntimeException(String.format("uid: %s is not match, drop", vUid));
            }

            // Only the first password-change push is logged while the flag is set; later ones are
            // not logged but are still shown.
            if (hasPwdChangeFlag()) {
                logger.info("there is already a pwd changed flag, drop");

                return;
            }

            notificationLog.setMessageValue(vUid);
        } else if (msgType.equals(9)) {
            // The chat push must name the current chat user as its recipient; a null current ID or
            // any mismatch throws and the push is not shown.
            String toId = message.getMetaAsString("toId");

            String rmsgId = getCurrentUserId();

            if (rmsgId == null || rmsgId.equals(toId) == false) {
                throw new RuntimeException(String.format("rmsgId: %s isn't match with toId: %s, drop", rmsgId, toId));
            }

            // Room and message IDs must be numeric strings; otherwise Long.valueOf throws and the
            // message is dropped.
            notificationLog.setRmsgMsgGrpId(Long.valueOf(message.getMetaAsString("chatroomId")));
            notificationLog.setRmsgMsgId(Long.valueOf(message.getMetaAsString("msgId")));
            notificationLog.setStatus(0);
        } else {
            logger.info("not persist log");

            return;
        }

        logger.info(">>>> nlog: " + notificationLog.toString());

        // A new manager is created for each insert, so no state from earlier messages is carried
        // over.
        NotifLogManager slogProvider = new NotifLogManager(this);
        slogProvider.insert(notificationLog);
    }

    public String getCurrentUserId() {
        return new RmsgManager(this).getRmsgId();
    }

    public void registerFcmToken(String token) {
        if (token == null) {
            return;
        }

        FcmTokenManager tm = new FcmTokenManager(this);
        // The callback only logs an error; a failed send is not retried here.
        tm.sendTokenIfChanged(token, new FcmTokenManager.TokenCallback() {
            @Override
            public void onResult(String t, String err) {
                if (err != null) {
                    logger.warn(err);
                }
            }
        });
    }

    // util method for broadcasting an explicit action and extra data
    public void sendBroadcastWithExtras(String action, Map<String, Object> extras) {
        // The intent is built from the action string alone, with no target component.
        Intent intent = new Intent(action);

        // pass extra params
        if (extras != null && extras.isEmpty() == false) {
            // Only boxed Integer, Long, Float, Double, Short, Byte and String values are copied;
            // any other type, such as Boolean or a map, is left out silently. For example an
            // Integer type of 22 becomes an int extra of 22.
            for (String k : extras.keySet()) {
                Object v = extras.get(k);

                // try to put extra data automatically
                if (v instanceof Integer) {
                    intent.putExtra(k, ((Integer) v).intValue());
                } else if (v instanceof Long) {
                    intent.putExtra(k, ((Long) v).longValue());
                } else if (v instanceof Float) {
                    intent.putExtra(k, ((Float) v).floatValue());
                } else if (v instanceof Double) {
                    intent.putExtra(k, ((Double) v).doubleValue());
                } else if (v instanceof Short) {
                    intent.putExtra(k, ((Short) v).shortValue());
                } else if (v instanceof Byte) {
                    intent.putExtra(k, ((Byte) v).byteValue());
                } else if (v instanceof String) {
                    intent.putExtra(k, (String) v);
                }
            }
        }

        sendBroadcast(intent);
    }

    // util method for broadcasting an empty data with an explicit action
    public void sendBroadcastAction(String action) {
        sendBroadcastWithExtras(action, null);
    }

    // util method for broadcasting the view state action with a single extra
    public void sendViewStateExtra(String key, Object val) {
        // Wraps a single key and value into a map for sendBroadcastWithExtras on the view-state
        // action; a value type it does not copy gives a broadcast with no extras.
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put(key, val);

        sendBroadcastWithExtras("com.zennotia.mobile.service.brdcst.viewstate", extras);
    }

    // util method for constructing an explicit intent, and append message ID
    public Intent createIntent(Class aclass, String msgId) {
        // Adds only the message ID; the type extra is left out.
        return createIntentWithType(aclass, msgId, null);
    }

    // util method for constructing an explicit intent, and append message ID and message type
    public Intent createIntentWithType(Class aclass, String msgId, Integer msgType) {
        // The intent targets the given activity class inside this app.
        Intent intent = new Intent(this, aclass);

        return addMessageExtras(intent, msgId, msgType);
    }

    /**
     * Null ID or type are skipped, so the extra is absent rather than null; for example ID abc
     * with type 26 adds nmsg_id abc and nmsg_type 26.
     */
    public final Intent addMessageExtras(Intent intent, String msgId, Integer msgType) {
        if (msgId != null) {
            intent.putExtra(msgIdKey, msgId);
        }

        if (msgType != null) {
            intent.putExtra("nmsg_type", msgType);
        }

        return intent;
    }

    /**
     * One push payload plus the posting identity derived from it; the static counters are shared
     * by every message in the process.
     */
    public static class PushMessage {
        /**
         * Request codes start from a value taken from the current time and increase by one per
         * message, so each notification gets its own PendingIntent and FLAG_CANCEL_CURRENT does
         * not disturb earlier ones.
         */
        static final AtomicInteger sReqCode =
                new AtomicInteger((int) (new Date().getTime()) / 1000);
        /**
         * One counter per message type for the types whose IDs cycle, created the first time that
         * type arrives.
         */
        static final Map<Integer, AtomicInteger> sNotifId =
                new ConcurrentHashMap<>();

        /**
         * Assigned by generateMessageIdentityData, which overwrites any values Gson read from the
         * target JSON.
         */
        private Integer mReqCode;
        private Integer mNotifId;
        private String mNotifTag;

        /**
         * Field names match the payload keys because Gson binds the target JSON by field name.
         */
        Long created_at;
        String message;
        String message_id;
        Integer message_type;
        Object message_value;


        private Integer genReqCode() {
            return sReqCode.getAndIncrement();
        }

        /**
         * Returns the type itself as the ID, except for types with a counter, which return the
         * counter modulo a window: 10 for types 3, 5, 6 and 7, 300 for types 25 to 27, and 2 for
         * type 8. For example the 13th type-5 message gets 12 % 10 = 2 and replaces the third one
         * posted with tag "5".
         */
        private Integer genNotifId() {
            Integer rstVal = message_type;
            AtomicInteger notifCounter = sNotifId.get(message_type);

            // rotating notification IDs are only kept for these message types
            switch (message_type) {
                case 3:
                case 6:
                case 7:
                case 5:
                    if (notifCounter == null) {
                        sNotifId.put(message_type, (notifCounter = new AtomicInteger()));
                    }
                    rstVal = Integer.valueOf(notifCounter.getAndIncrement() % 10);
                    break;

                case 25:
                case 26:
                case 27:
                    if (notifCounter == null) {
                        sNotifId.put(message_type, (notifCounter = new AtomicInteger()));
                    }
                    rstVal = notifCounter.getAndIncrement() % 300;
                    break;

                case 8:
                    if (notifCounter == null) {
                        sNotifId.put(message_type, (notifCounter = new AtomicInteger()));
                    }
                    rstVal = Integer.valueOf(notifCounter.getAndIncrement() % 2);
                    break;
            }

            return rstVal;
        }

        /**
         * The tag is the type as text, so tagged posts of different types never replace each other
         * even when their IDs match.
         */
        private String genNotifTag() {
            return String.valueOf(this.message_type);
        }

        /**
         * Tag, request code and ID must be generated together after parsing, and each call
         * advances the shared counters.
         */
        public void generateMessageIdentityData() {
            mNotifTag = genNotifTag();
            mReqCode = genReqCode();
            mNotifId = genNotifId();
        }

        public Long getCreatedAt() {
            return this.created_at;
        }

        public void setCreated_at(Long created_at) {
            this.created_at = created_at;
        }

        /**
         * The image URL is the img entry of the message value map, or null when it is missing.
         */
        public String getImgUrl() {
            return getMetaAsString("img");
        }

        /**
         * URL-decodes as UTF-8, so a%20b+c becomes a b c; on a decoding error the input comes back
         * unchanged after a warning.
         */
        public static String dec(String encodedStr) {
            if (encodedStr == null) {
                return null;
            }

            try {
                return URLDecoder.decode(encodedStr, "utf-8");
            } catch (Exception err) {
                logger.warn(String.format("dec err: %s, enc str: %s", err.getMessage(), encodedStr));
                return encodedStr;
            }
        }

        /**
         * For sorted-item messages the text is built from data.sortedNums, which must be a String
         * inside a data map, so sortedNums 12 reports 12 items updated. Otherwise the stored text
         * is URL-decoded.
         */
        public String getMessage() {
            if (isInnerSortedItemType()) {
                Map m = (Map) this.getMessageValue();
                Map data = (Map) m.get("data");

                return String.format("已成功更新%s個物件", (String) data.get("sortedNums"));
            }

            String tval = message;

            if (tval != null) {
                tval = dec(tval);
            }

            return tval;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessageId() {
            return dec(message_id);
        }

        public void setMessage_id(String message_id) {
            this.message_id = message_id;
        }

        /**
         * Falls back to a fixed app title when the title meta value is null or empty.
         */
        public String getMessageTitle() {
            String t = this.getMetaAsString("title");

            return StringUtils.isEmpty(t) ? "好宅通" : dec(t);
        }

        public Integer getMessageType() {
            return message_type;
        }

        public void setMessage_type(Integer message_type) {
            this.message_type = message_type;
        }

        public Object getMessageValue() {
            return message_value;
        }

        public void setMessage_value(Object message_value) {
            this.message_value = message_value;
        }

        /**
         * Returns null when the message value is not a map, is null, or holds a non-String under
         * the key; for example Gson turns a JSON number into a Double, which fails the cast, so
         * IDs must be sent as strings.
         */
        public String getMetaAsString(String key) {
            String r = null;

            try {
                Map m = (Map) message_value;
                r = (String) m.get(key);
            } catch (Exception ign) {
                logger.warn(String.format("getMetaAsString err: %s", ign.getMessage()));
            }

            return r;
        }

        public Integer getReqCode() {
            return mReqCode;
        }

        /**
         * True only for type 3 whose type meta value is exactly sorted_item.
         */
        public boolean isInnerSortedItemType() {
            boolean r = false;

            if (message_type.intValue() == 3) {
                String type = getMetaAsString("type");

                if (type != null && type.equals("sorted_item")) {
                    r = true;
                }
            }

            return r;
        }

        public void setmReqCode(Integer reqCode) {
            this.mReqCode = reqCode;
        }

        public Integer getNotifId() {
            return mNotifId;
        }

        public void setmNotifId(Integer notId) {
            this.mNotifId = notId;
        }

        public void setmNotifTag(String tag) {
            this.mNotifTag = tag;
        }

        public String getNotifTag() {
            return mNotifTag;
        }

        /**
         * Reflection includes every instance field, including the generated tag, request code and
         * ID, which is what onMessageReceived logs.
         */
        @Override
        public String toString() {
            return new ReflectionToStringBuilder(this).toString();
        }
    }
}
