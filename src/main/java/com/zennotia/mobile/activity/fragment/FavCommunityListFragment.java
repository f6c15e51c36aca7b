/*
 * Shows a list of favourite communities and, for each row it binds, fetches two counts in the
 * background: new listings and real-price records. The display text for each count is cached per
 * community eid. bindItemHolder registers the community with CommunityInfoCache.addItem, which
 * starts one request for each new eid, then reads the cached texts and hides a price row while its
 * value is pending or "-1". When a request started by addItem succeeds and every registered eid
 * has a finished up-sell entry, the adapter is refreshed so the rows bind again with the texts.
 * The cache is replaced when the adapter is created and when the data changes, while the expiry
 * time lives on the fragment and clears both text maps after five days.
 */
package com.zennotia.mobile.activity.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.synovel.SpannedTextFormatter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.activity.BaseActivity2;
import com.zennotia.mobile.data.FavCommunityItem;
import com.zennotia.mobile.data.FavItemBase;

import org.apache.commons.lang3.StringUtils;

import org.apache.commons.lang3.time.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavCommunityListFragment extends com.zennotia.mobile.activity.fragment.FavoriteListFragment {

    /**
     * Replaced by resetCache. Every row lookup goes through the current instance, so replacing it
     * drops all cached texts and registered eids.
     */
    public CommunityInfoCache cacheInfo;
    /**
     * Shared across cache instances because resetCache does not touch it, so a fresh cache keeps
     * the expiry time set by an earlier one. It stays null until the first checkExpiry call.
     */
    public Date cacheTime;
    /**
     * Set in createAdapter and kept so the request callbacks can call notifyDataSetChanged.
     */
    public FavItemAdapter adapter;
    /**
     * Holds the same "-1" the cache stores for a count that is missing or not above zero;
     * bindItemHolder compares against the literal.
     */
    public final String emptyMarker;

    public FavCommunityListFragment() {
        super();
        this.emptyMarker = "-1";
    }

    @Override
    public FavItemAdapter createAdapter() {
        // Each new adapter starts with an empty cache, so no texts or eids carry over from an
        // earlier one.
        this.resetCache();
        this.adapter = new CommunityAdapter();
        return this.adapter;
    }

    @Override
    public void onDataChanged() {
        // Any change to the favourites data empties the cache, so rows fetch their counts again on
        // the next bind.
        this.resetCache();
    }

    public final synchronized void resetCache() {
        // This lock is on the fragment, while the cache's own methods lock the cache instance.
        this.cacheInfo = new CommunityInfoCache();
    }

    public class CommunityAdapter extends com.zennotia.mobile.activity.fragment.FavoriteListFragment.FavItemAdapter<CommunityViewHolder> {
        public final String textColor = "#333333";

        @Override
        public CommunityViewHolder createItemHolder(View view) {
            return new CommunityViewHolder(view);
        }

        @Override
        public void onItemClick(FavItemBase item, CommunityViewHolder holder) {
            // Requires the item payload to be a FavCommunityItem and the host to be a
            // BaseActivity2, since both casts are unchecked; the host opens the community by
            // zipcode and name.
            FavCommunityItem community = (FavCommunityItem) item.getItem();
            ((BaseActivity2) FavCommunityListFragment.this.getActivity()).openCommunity(community.getZipcode(), community.getCommunityName());
        }

        @Override
        public void bindItemHolder(CommunityViewHolder holder, FavItemBase favItem, View.OnClickListener clickListener) {
            // A single separator formatter, a full-width bar in light gray, is reused between the
            // parts of both the location line and the details line.
            SpannedTextFormatter spaceFormatter = new SpannedTextFormatter("｜").setTextColor("#E0E0E0");
            FavCommunityItem community = (FavCommunityItem) favItem.getItem();
            String thumbnailUrl = community.getImage();
            // Without an image URL, the community name is shown over a fixed placeholder drawable.
            // With a URL, the name is cleared and hidden and the image is loaded into the
            // thumbnail.
            if (StringUtils.isEmpty(thumbnailUrl)) {
                holder.nameText.setText(community.getCommunityName());
                holder.nameText.setVisibility(View.VISIBLE);
                holder.thumbnailImage.setImageResource(2131231405);
            } else {
                holder.nameText.setText("");
                holder.nameText.setVisibility(View.GONE);
                FavCommunityListFragment.this.imageLoader.displayImage(thumbnailUrl, holder.thumbnailImage);
            }

            holder.titleText.setText(community.getCommunityName());
            // The location line is the bold area name, then the separator, then the road, with
            // both texts in textColor.
            holder.locationText.setText(new SpannedTextFormatter(community.getAreaName())
                    .setTextColor(this.textColor).bold()
                    .addChild(spaceFormatter)
                    .addChild(new SpannedTextFormatter(community.getRoad()).setTextColor(this.textColor))
                    .toSpanned());

            // Details join age, type code, household count and rooms in that order, skip the empty
            // ones and put the separator only between present parts. For example, age "10", no
            // type code, households "200" and no rooms give "10｜共200戶".
            SpannedTextFormatter detailsFormatter = null;
            String ageStr = community.getAge();
            if (!(StringUtils.isEmpty(ageStr)))
                detailsFormatter = new SpannedTextFormatter(ageStr);

            String typeCode = community.getTypecode();
            if (!(StringUtils.isEmpty(typeCode))) {
                if (detailsFormatter == null) {
                    detailsFormatter = new SpannedTextFormatter(typeCode);
                } else {
                    detailsFormatter = detailsFormatter.addChild(spaceFormatter).addChild(new SpannedTextFormatter(typeCode));
                }
            }

            String householdCount = community.getHouseholds();
            if (!(StringUtils.isEmpty(householdCount))) {
                householdCount = String.format("共%s戶", new Object[]{householdCount});
                if (detailsFormatter == null) {
                    detailsFormatter = new SpannedTextFormatter(householdCount);
                } else {
                    detailsFormatter = detailsFormatter.addChild(spaceFormatter).addChild(new SpannedTextFormatter(householdCount));
                }
            }

            String roomCount = community.getRooms();
            if (!(StringUtils.isEmpty(roomCount))) {
                if (detailsFormatter == null) {
                    detailsFormatter = new SpannedTextFormatter(roomCount);
                } else {
                    detailsFormatter = detailsFormatter.addChild(spaceFormatter).addChild(new SpannedTextFormatter(roomCount));
                }
            }

            // The community is registered first. For a new eid this starts the fetch and puts ""
            // placeholders in both maps, so the two lookups below return "" while the request is
            // pending and start no second request.
            FavCommunityListFragment.this.cacheInfo.addItem(community);
            String upSellText = FavCommunityListFragment.this.cacheInfo.getNewUpSellText(community, false);
            String realPriceText = FavCommunityListFragment.this.cacheInfo.getRealPriceText(community, false);
            // The row is hidden for null, for "" (request pending) and for "-1" (no positive
            // count), and shown only for a formatted count text.
            if (!(StringUtils.isEmpty(upSellText)) && !"-1".equals(upSellText)) {
                holder.priceAText.setText(upSellText);
                holder.priceAGroup.setVisibility(View.VISIBLE);
            } else {
                holder.priceAGroup.setVisibility(View.GONE);
            }

            if (!(StringUtils.isEmpty(realPriceText)) && !"-1".equals(realPriceText)) {
                holder.priceBText.setText(realPriceText);
                holder.priceBGroup.setVisibility(View.VISIBLE);
            } else {
                holder.priceBGroup.setVisibility(View.GONE);
            }

            // If all four parts are empty, detailsText keeps whatever text it already had.
            if (detailsFormatter != null)
                holder.detailsText.setText(detailsFormatter.toSpanned());

            holder.clickTarget.setOnClickListener(clickListener);
        }
    }

    /**
     * Resolves the row's views once per holder, so binding needs no view lookups.
     */
    public class CommunityViewHolder extends FavItemHolder {
        public View clickTarget;
        public TextView detailsText;
        public View footerDivider;
        public TextView locationText;
        public ImageView thumbnailImage;
        public TextView nameText;
        public View priceDivider;
        public View priceBGroup;
        public TextView priceBText;
        public View priceAGroup;
        public TextView priceAText;
        public View spacerView;
        public TextView titleText;
        public View actionContainer;

        public CommunityViewHolder(View view) {
            super(view);
            this.clickTarget = view.findViewById(2131362535);
            this.thumbnailImage = (ImageView)view.findViewById(2131362526);
            this.nameText = (TextView)view.findViewById(2131362128);
            this.titleText = (TextView)view.findViewById(2131362528);
            this.locationText = (TextView)view.findViewById(2131361879);
            this.detailsText = (TextView)view.findViewById(2131361886);
            this.priceDivider = view.findViewById(2131362985);
            this.priceBText = (TextView)view.findViewById(2131362985);
            this.priceBGroup = view.findViewById(2131362986);
            this.spacerView = view.findViewById(2131362780);
            this.priceAText = (TextView)view.findViewById(2131362778);
            this.priceAGroup = view.findViewById(2131362779);
            this.actionContainer = view.findViewById(2131361878);
            this.footerDivider = view.findViewById(2131361887);
        }
    }

    /**
     * A per-eid text store. Each map value is "" while a request is pending, "-1" when the server
     * gave no positive count, or the formatted sentence. eids lists the communities whose fetch
     * was started by addItem and has not failed.
     */
    public class CommunityInfoCache {
        public final int cacheDays;
        public Map<String, String> newUpSellCounts;
        public Map<String, String> realPriceCounts;
        public List<String> eids;

        public CommunityInfoCache() {
            this.cacheDays = 5;
            // The request callbacks change these collections outside the cache's synchronized
            // methods; the synchronized wrappers make each single call on them atomic.
            this.newUpSellCounts = Collections.synchronizedMap(new HashMap<>());
            this.realPriceCounts = Collections.synchronizedMap(new HashMap<>());
            this.eids = Collections.synchronizedList(new ArrayList<>());
        }

        // Clears the cached texts once the cache time has passed, then moves the cache time forward.
        public final void checkExpiry() {
            Date current = new Date();
            if (FavCommunityListFragment.this.cacheTime != null) {
                // A current time not after cacheTime means the cache is still fresh, so nothing is
                // cleared and cacheTime is not moved. Example: a window set on day 0 ends on day
                // 5; a call on day 3 returns here, while a call on day 6 clears both maps and sets
                // cacheTime to day 11.
                if (current.compareTo(FavCommunityListFragment.this.cacheTime) <= 0) {
                    FavoriteListFragment.LOG.debug(String.format("==>checkCacheTime: >>>%s<<<", new Object[]{"clear cache no"}));
                    return;
                }

                // eids is not cleared, so addItem will not fetch these communities again. The next
                // getNewUpSellText or getRealPriceText call finds no key and fetches with
                // forceRefresh false.
                this.realPriceCounts.clear();
                this.newUpSellCounts.clear();
                FavoriteListFragment.LOG.debug(String.format("==>checkCacheTime: >>>%s<<<", new Object[]{"clear cache yes"}));
            }

            // Reached on the first call, when cacheTime is null, and after a clear; both cases
            // start a new five-day window.
            FavCommunityListFragment.this.cacheTime = DateUtils.addDays(current, this.cacheDays);
        }

        public synchronized String getNewUpSellText(FavCommunityItem community, boolean forceRefresh) {
            // Returns the cached text when the key exists, including "" for a pending request;
            // otherwise it starts a fetch and returns null. The fetch fills both maps, so a miss
            // here also serves getRealPriceText.
            this.checkExpiry();
            String eid = community.getEid();
            if (this.newUpSellCounts.containsKey(eid))
                return this.newUpSellCounts.get(eid);

            this.fetchCommunityInfo(community, forceRefresh);
            return null;
        }

        public synchronized String getRealPriceText(FavCommunityItem community, boolean forceRefresh) {
            // Works like getNewUpSellText but on the real-price map; a miss starts the same
            // request, which fills both maps.
            this.checkExpiry();
            String eid = community.getEid();
            if (this.realPriceCounts.containsKey(eid))
                return this.realPriceCounts.get(eid);

            this.fetchCommunityInfo(community, forceRefresh);
            return null;
        }

        public synchronized void addItem(FavCommunityItem community) {
            // A null community is ignored. Only the first call for an eid triggers a fetch, with
            // forceRefresh true. That first lookup inserts "" into both maps, so the second lookup
            // is a hit and no second request is sent.
            if (community == null)
                return;

            String eid = community.getEid();
            if (!(this.eids.contains(eid))) {
                this.eids.add(eid);
                this.getNewUpSellText(community, true);
                this.getRealPriceText(community, true);
            }
        }

        public final synchronized void fetchCommunityInfo(final FavCommunityItem community, final boolean forceRefresh) {
            final String eid = community.getEid();
            // The "" placeholders go in before the request starts, so repeated lookups treat it as
            // pending. The request sends city, zipcode and community name.
            this.newUpSellCounts.put(eid, "");
            this.realPriceCounts.put(eid, "");
            Map<String, String> params = new HashMap<>();
            params.put("city", String.valueOf(community.getCity()));
            params.put("zipcode", community.getZipcode());
            params.put("communityName", community.getCommunityName());

            RequestTask infoRequest = new RequestTask(new RequestTask.RequestCallback() {
                @Override
                public Context getContext() {
                    return FavCommunityListFragment.this.getActivity();
                }

                @Override
                public void onRequestFailed(ApiResult result) {
                    // A failure forgets the eid entirely, so the next bind's addItem treats it as
                    // new and requests again.
                    CommunityInfoCache.this.eids.remove(eid);
                    CommunityInfoCache.this.newUpSellCounts.remove(eid);
                    CommunityInfoCache.this.realPriceCounts.remove(eid);
                }

                @Override
                public void onRequestSuccess(ApiResult result) {
                    // A response whose status is false is handled the same way as a failure.
                    if (!(result.getStatus())) {
                        this.onRequestFailed(result);
                        return;
                    }

                    JsonObject jsonObject = JsonParser.parseString(result.getJsonData()).getAsJsonObject();
                    int positiveCount;
                    JsonElement upSellElement;
                    // The count is used only when the key exists, the value is a primitive and its
                    // int value is above zero. For example, 3 becomes "有3筆新上架物件", and
                    // anything else becomes "-1".
                    if (jsonObject.has("newUpSellItemCount")
                            && (upSellElement = jsonObject.get("newUpSellItemCount")).isJsonPrimitive()
                            && (positiveCount = upSellElement.getAsInt()) > 0) {
                        CommunityInfoCache.this.newUpSellCounts.put(eid, String.format("有%s筆新上架物件", Integer.valueOf(positiveCount)));
                    } else {
                        CommunityInfoCache.this.newUpSellCounts.put(eid, "-1");
                    }

                    JsonElement priceElement;
                    if (jsonObject.has("realpriceCount")
                            && (priceElement = jsonObject.get("realpriceCount")).isJsonPrimitive()
                            && (positiveCount = priceElement.getAsInt()) > 0) {
                        CommunityInfoCache.this.realPriceCounts.put(eid, String.format("有%s筆實價登錄成交紀錄", Integer.valueOf(positiveCount)));
                    } else {
                        CommunityInfoCache.this.realPriceCounts.put(eid, "-1");
                    }

                    // Counts the up-sell entries that are no longer pending; "-1" counts as
                    // finished.
                    int completedCount = 0;
                    for(String value : CommunityInfoCache.this.newUpSellCounts.values())
                        if (!StringUtils.isEmpty(value))
                            completedCount += 1;

                    // Only a fetch started by addItem refreshes the adapter, and only once every
                    // registered eid has a finished up-sell entry. Example: with three favourites
                    // and two already answered, the third answer makes the count 3, equal to
                    // eids.size(), and the list binds again.
                    if (((forceRefresh) && (CommunityInfoCache.this.eids.size() == completedCount)))
                        FavCommunityListFragment.this.adapter.notifyDataSetChanged();

                }
            }, "favorite.list.detail.up.community.remind", params);
            infoRequest.start();
        }
    }

}
