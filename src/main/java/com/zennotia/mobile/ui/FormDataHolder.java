/*
 * Wraps one property listing's form data, a string-keyed map, in typed fields and turns those
 * fields into display text and back into maps for saving. The constructor reads the map once: it
 * uses direct casts for some keys and asInteger/asString for others, so integer and text values
 * can be mixed. It then calls fillFormTitles when objind is set. The text getters match codes
 * against CodeTables lists and decode bit-flag integers into slash-joined labels. The static
 * fromFormData reshapes raw form input into the key names and value types the constructor reads,
 * while toSaveMap and toSimpleMap copy `data` and rename, drop or nest keys for saving, overriding
 * some entries with field values.
 */
package com.zennotia.mobile.ui;

import android.content.Context;

import com.zennotia.mobile.mgr.SrchMgr;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public class FormDataHolder {

    /**
     * Shared static logger; the conversion helpers log a failed cast or parse here before falling
     * back to a default.
     */
    public static final Logger log = LoggerFactory.getLogger(FormDataHolder.class);

    /**
     * Held for CodeTables.init in fillFormTitles and getDepositText, and for the SrchMgr lookup in
     * getAddress.
     */
    public Context context;
    public String status;
    /**
     * Kept as text: fromFormData turns a numeric hid into its string form, and hasHid treats a
     * blank value as absent.
     */
    public String hid;
    /**
     * The isTypeTwo…isTypeTwelve checks unbox this into an int, so those checks and every getter
     * built on them need it to be non-null.
     */
    public Integer usecode;
    public String typecode;
    /**
     * Compared with "S" and "R" by isSaleType and isRentType. fillFormTitles runs only when it is
     * non-null, and most getters dereference it.
     */
    public String objind;
    public String hname; // 刊登名稱
    public String agetype; // 屋齡分類
    public String zipcode;
    public String city;
    public String area;
    // 路(街)
    public String road;
    // 巷
    public String lane;
    // 弄
    public String alley;
    // 號
    public String addrNum;

    public String addr1;
    /**
     * Read by isAddressEditable, where null or 1 means the address may be edited; fromFormData
     * writes 1 for every form it converts.
     */
    public Integer editAddr;

    public String propertyUsecode;
    public Integer industryType;

    /**
     * Kept as text so getFloorText can read the "0", "-n" and "+n" forms; floorsMax uses the same
     * "+n" form.
     */
    public String floors;
    public String floorsMax;
    public Integer surfloors;

    public Integer communityVerified; // 社區確認
    public String community; // 社區
    public Integer propertyOpenPattern; // 開放式空間

    public Integer bedrooms;
    public Integer livingrooms;
    public Double bathrooms;
    public Integer balcony;
    public Integer kitchen;
    public Integer chamber;
    /**
     * Age in years. In getDetailMap and toSaveMap a value of 0 means the age is carried in
     * findateMonths instead.
     */
    public Double findate;
    public Integer findateMonths;
    /**
     * The constructor turns a Boolean under "findateUnknow" into "1" or "0" and keeps a String
     * value as it is.
     */
    public String findateUnknown; // 不詳
    public Double totalsize;
    public String sizeIncludingParkings; // 車位(Y/N):建坪
    public Double mainsize;
    public Double regGaragesize;
    public Double basesize;
    public Double subsize;
    public Double sharesize;
    public Double othersize;
    public Double listprice;
    public String priceIncludingParkings; // 車位(Y/N):售價
    public String shareIncludingParkings; // 車位(Y/N):公設
    public Double singlePrice; // 單價
    public Double parkingsPrice; // 車位售價
    public Integer parkings; // 車位
    public Integer parkingsKind; // 車位類型
    public Integer manage; // 管理方式
    /**
     * Stored as text whether the map held a Long or a String.
     */
    public String securityfee; // 管理費
    public String remark; // 物件簡述
    public String otherRemark; // 其他事項
    public Long rental; // 月租金
    /**
     * Bit set: each CodeTables rent-include id is a flag, so the value 6 holds the items with ids
     * 2 and 4.
     */
    public Integer rentalInclude; // 月租金內含
    public String rentalIncludeEtc;
    public String propertyRight; // 產權登記
    /**
     * A value of 0 means the deposit is the fixed amount in deposit; any other value is matched
     * against the month options in getDepositText.
     */
    public Integer depositM; // 押金(月)
    public Long deposit; // 押金
    public String shortRent; // 短期租賃
    public String storeRentDay; // 短期租賃月份
    /**
     * Month count that is not one of the listed short-rent options; fromFormData stores it here
     * and sets store_rent_day to "-".
     */
    public Integer storeRentDayO; // 短期租賃月份(other)
    public String immigrateDate; // 可遷入日
    public Integer partition; // 隔間材質
    public String partitionDesc; // 隔間描述
    public String cook; // 開伙
    public String pet; // 養寵物
    public String sex; // 性別要求
    public Integer identity; // 身份要求
    public String landlord; // 房東同住
    /**
     * Like rentalInclude, furniture and equipment are bit sets decoded against CodeTables ids.
     */
    public Integer furniture; // 提供傢俱
    public Integer equipment; // 提供設備
    public List<String> layoutImages;
    public List<String> images;
    public List<String> fiveAgentImage;
    public List<String> dropLayoutImages;
    public List<String> dropImages;
    public List<String> dropFiveAgentImage;
    /**
     * toSaveMap writes the new uploaded image lists under images and layout_images, and
     * toSimpleMap writes newFiveAgentUploadedImages under fiveAgent_images.
     */
    public List<String> newLayoutImages;
    public List<String> newImages;
    public List<String> newLayoutUploadedImages;
    public List<String> newUploadedImages;
    public List<String> newFiveAgentImage;
    public List<String> newFiveAgentUploadedImages;

    /**
     * After reading, a missing or zero value is replaced with 80, 480 and 640 respectively; both
     * save maps drop these keys.
     */
    public Integer comQua;
    public Integer scaHei;
    public Integer scaWid;
    public Integer itemHidePhone;
    public Integer serviceFee;

    public List<String> customTags;
    public String formSubtitle;
    public String formTitle;

    public String youtube;
    public String video;
    public Map<String, Object> data;

    public String editTime;

    public Integer lifts; // 電梯

    public String contactName; // 聯絡人
    public String tel1;
    /**
     * 1 means hidden. When both tel1Hide and tel2Hide are 1, getTel1Text and getContactTel show
     * the member numbers memTel1 and memTel2 instead.
     */
    public Integer tel1Hide;
    public String tel2;
    public Integer tel2Hide;
    public String email;
    public Integer ident; // 身份
    public Integer ownerAgentDeclare;
    public Integer isPrtdphone;
    public String lineUrl; // line
    public String companyName; // 公司
    public String branch; // 店
    public String franchiseName; // 加盟品牌名稱
    public Integer franchiseType; // 加盟直營類型
    public Integer hasEmaVer; // Email 驗證
    public Integer hasSmsVer; // SMS 驗證
    public Integer hasAgtVer;
    public Integer hasSalVer;
    public Integer hidePhone;
    public String memTel1;
    public String memTel2;


    /**
     * Scans the rent cook options for an id equal to cook and returns the first match's title;
     * null or no match gives "".
     */
    public String getCookLabel(){
        if(cook == null)return "";
        for(CodeTables.CodeItem item : CodeTables.getRentCooksList()){
            if(item.getId().equals(cook)){
                return item.getTit();
            }
        }

        return "";
    }
    /**
     * A LinkedHashMap keeps the rows in insertion order for display. Cook, pet and sex rows appear
     * only for rental listings whose usecode is not 2, 6 or 11.
     */
    public Map<String,String> getRentalDetails(){
        Map<String, String> details = new LinkedHashMap<>();
        details.put("短期租賃", getShortRentText());
        details.put("可遷入日", getFormattedImmigrateDate());

        if(isRentalListing() && !(isTypeSix() || isTypeEleven() || isTypeTwo())){
            details.put("開伙", getCookLabel());
            details.put("養寵物", getPetText());
            details.put("性別要求", getSexText());
        }

        return details;
    }

    /**
     * The rental-include row appears for every listing. Identity and landlord rows need a rental
     * listing with usecode other than 2, 6 and 11, while equipment and furniture rows need only a
     * rental listing.
     */
    public Map<String,String> getIdentityDetails(){
        Map<String, String> details = new LinkedHashMap<>();

        if(isRentalListing() && !(isTypeSix() || isTypeEleven() || isTypeTwo())){
            details.put("身份要求", getIdentityText());
        }
        details.put("租金內含", getRentalIncludeText());

        if(isRentalListing()) {

            if(!(isTypeSix() || isTypeEleven() || isTypeTwo())) {
                details.put("房東同住", getLandlordText());
            }

            details.put("提供設備", getEquipmentText());
            details.put("提供傢俱", getFurnitureText());
        }

        return details;
    }

    /**
     * "N" means short rent is not allowed. Any other non-null value looks storeRentDay up in the
     * store-rent-day options and uses the matching title. When no option matches, the month count
     * is printed as is, so storeRentDay "5" outside the list gives "5個月".
     */
    public String getShortRentText(){

        if(shortRent==null)return "";

        if(shortRent.equals("N")){
            return "不可以";
        }

        List<CodeTables.StoreRentDayItem> shorts = CodeTables.getStoreRentDays();

        for(CodeTables.CodeItem item : shorts){
            if(item.getId().equals(storeRentDay)){
                return item.getTit();
            }

        }

        return String.format("%s個月", storeRentDay);
    }
    /**
     * Manage code 1 or a missing fee shows "-"; otherwise the fee text is printed unchanged.
     */
    public String getManageFeeText(){
        return (manage==1 || securityfee==null)?"-": String.format("%s", securityfee);
    }
    /**
     * For rentals, rental is unboxed into a long. Above 99999 it is divided by 10000 in long
     * arithmetic before formatting, so 125000 gives 12 and then "12萬", while 85000 prints as
     * "85,000元". Sale prices append 萬 to listprice formatted with grouping and at most one
     * decimal, so 1234.56 becomes "1,234.6萬".
     */
    public String getTotalPriceText(){

        String out = "";
        DecimalFormat formatter = new DecimalFormat("#,##0.#");

        if(objind.intern() == "R".intern()){
            long currencyValue = rental;
            if (currencyValue > 99999) {
                out = String.format("%s萬", formatter.format(currencyValue / 10000));
            } else {
                out = String.format("%s元", formatter.format(currencyValue));
            }
            return out;
        }

        out = String.format("%s萬", formatter.format(getListPriceValue()));
        return out;
    }

    /**
     * Keys read with a direct cast such as (Double) or (Long) throw ClassCastException if the map
     * holds another type; fromFormData's putAsDouble and putAsLong produce those types. Keys read
     * through asInteger or asString accept either Integer or String values.
     */
    public FormDataHolder(final Context context, Map<String, Object> data){
        this.context = context;
        this.data = data;

        this.status = (String) data.get("status");

        this.hid = (String) this.data.get("hid");
        this.usecode = (Integer) this.data.get("usecode");
        this.typecode = (String) this.data.get("typecode");

        this.objind = (String) this.data.get("objind");
        this.hname = (String) data.get("hname");
        this.agetype = (String) data.get("agetype");

        zipcode = (String) data.get("zipcode");
        city = (String) data.get("city");
        area = (String) data.get("area");
        road = (String) data.get("road");
        lane = (String) data.get("lane");
        alley = (String) data.get("alley");
        addrNum = (String) data.get("addr_num");
        addr1 = (String) data.get("addr1");
        editAddr = (Integer) data.get("edit_addr");

        Map<String, Object> property;

        // The nested "property" map is optional; without it propertyUsecode and industryType stay
        // null.
        property = (Map<String, Object>) data.get("property");
        if(!(property==null)) {
            propertyUsecode = (String) property.get("usecode");
            industryType = (Integer) property.get("industryType");
        }

        floors = asString(data.get("floors"));
        floorsMax = asString(data.get("floors_max"));
        surfloors = asInteger(data.get("surfloors"));

        communityVerified = asInteger(data.get("is_community_verified"));
        community = asString(data.get("community"));
        propertyOpenPattern = asInteger(data.get("property_open_pattern"));

        this.bedrooms = asInteger(data.get("bedrooms"));
        this.livingrooms = asInteger(data.get("livingrooms"));
        this.bathrooms = (Double) data.get("bathrooms");
        this.balcony = asInteger(data.get("balcony"));
        this.kitchen = asInteger(data.get("kitchen"));
        this.chamber = asInteger(data.get("chamber"));

        this.findate = (Double) data.get("findate");
        this.findateMonths = (Integer) data.get("findate_months");
        Object findateV = data.get("findateUnknow");
        // The key read here is "findateUnknow". A Boolean becomes "1" or "0", and any other value
        // is cast to String.
        this.findateUnknown = (findateV instanceof Boolean)? ((Boolean) findateV) ? "1":"0" :(String) findateV;
        this.totalsize = (Double) data.get("totalsize");
        this.sizeIncludingParkings = asString(data.get("is_size_including_parkings"));

        this.mainsize = (Double) data.get("mainsize");
        this.regGaragesize = (Double) data.get("reg_garagesize");
        this.basesize = (Double) data.get("basesize");
        this.subsize = (Double) data.get("subsize");
        this.sharesize = (Double) data.get("sharesize");
        this.othersize = (Double) data.get("othersize");

        this.listprice = (Double) data.get("listprice");
        this.priceIncludingParkings = asString(data.get("is_price_including_parkings"));
        this.shareIncludingParkings = asString(data.get("is_sharesize_including_parkings"));

        this.singlePrice = (Double) data.get("single_price");
        this.parkingsPrice = (Double) data.get("parkings_price");
        this.parkings = asInteger(data.get("parkings"));
        this.parkingsKind = asInteger(data.get("parkings_kind"));

        this.manage = asInteger(data.get("manage"));

        // securityfee may come as a Long or a String. It is kept as text either way, so
        // getManageFeeText prints it unchanged.
        this.securityfee = (data.get("securityfee") instanceof Long) ?
                String.valueOf(data.get("securityfee")) : (String) data.get("securityfee");

        this.remark = asString(data.get("remark"));
        this.otherRemark = asString(data.get("other_remark"));

        this.rental = (Long) data.get("rental");
        this.rentalInclude =  asInteger(data.get("rental_include"));
        this.rentalIncludeEtc = asString(data.get("rental_include_etc"));

        this.propertyRight = asString(data.get("property_right"));

        this.depositM = asInteger(data.get("deposit_m"));
        this.deposit = (Long) data.get("deposit");
        this.shortRent = asString(data.get("short_rent"));
        this.storeRentDay = asString(data.get("store_rent_day"));

        this.storeRentDayO = asInteger(data.get("store_rent_day_o"));

        this.immigrateDate = asString(data.get("immigrate_date"));

        this.partition = asInteger(data.get("partition"));
        this.partitionDesc = asString(data.get("partitionDesc"));

        this.cook = asString(data.get("cook"));
        this.pet = asString(data.get("pet"));
        this.sex = asString(data.get("sex"));

        this.identity = asInteger(data.get("identity"));
        this.landlord = asString(data.get("landlord"));

        this.furniture = asInteger(data.get("furniture"));
        this.equipment = asInteger(data.get("equipment"));

        // These lists are taken as stored and may be null when a key is absent.
        layoutImages = (List<String>) data.get("layout_images");
        images = (List<String>) data.get("images");
        fiveAgentImage = (List<String>) data.get("fiveAgent_image");
        dropLayoutImages = (List<String>) data.get("drop_layout_images");
        dropImages = (List<String>) data.get("drop_images");
        dropFiveAgentImage = (List<String>) data.get("drop_fiveAgent_image");
        newLayoutImages = (List<String>) data.get("new_layout_images");
        newImages = (List<String>) data.get("new_images");
        newLayoutUploadedImages = (List<String>) data.get("new_layout_uploaded_images");
        newUploadedImages = (List<String>) data.get("new_uploaded_images");
        newFiveAgentImage = (List<String>) data.get("new_fiveAgent_image");
        newFiveAgentUploadedImages = (List<String>) data.get("new_fiveAgent_uploaded_images");
        comQua = asInteger(data.get("com_qua"));
        scaHei = asInteger(data.get("sca_hei"));
        scaWid = asInteger(data.get("sca_wid"));
        // The defaults are applied after asInteger, which returns 0 for unparsable text, so bad
        // values also fall back to 80, 640 and 480.
        comQua = (comQua == null || comQua == 0)? 80:comQua;
        scaWid = (scaWid == null || scaWid == 0)? 640:scaWid;
        scaHei = (scaHei == null || scaHei == 0)? 480:scaHei;

        this.itemHidePhone =  asInteger(data.get("item_hide_phone"));
        this.serviceFee = asInteger(data.get("service_fee"));
        // A missing key gives null for customTags and "" for youtube, video and editTime. A key
        // present with a null value still gives null.
        this.customTags = data.keySet().contains("custom_tags")
                ? (List<String>) data.get("custom_tags")
                : null;
        this.youtube = data.keySet().contains("youtube") ? (String) data.get("youtube") : "";
        this.video = data.keySet().contains("video") ? (String) data.get("video") : "";
        this.editTime = data.keySet().contains("editTime") ? (String) data.get("editTime") : "";

        this.lifts = data.containsKey("lifts")?asInteger(data.get("lifts")):null;

        // The optional nested contact map fills the contact, verification and member-phone fields;
        // without it they all stay null.
        Map<String, Object> contact = (Map<String, Object>) data.get("contact");
        if (!(contact==null)) {
            contactName = asString(contact.get("name")); // 聯絡人姓名
            tel1 = asString(contact.get("tel1"));
            tel1Hide = asInteger(contact.get("tel1_hide"));
            tel2 = asString(contact.get("tel2"));
            tel2Hide = asInteger(contact.get("tel2_hide"));
            email = asString(contact.get("email"));
            ident = asInteger(contact.get("ident")); // 身份
            ownerAgentDeclare = asInteger(contact.get("owner_agent_declare"));
            isPrtdphone = asInteger(contact.get("is_prtdphone"));
            lineUrl = asString(contact.get("line_url"));
            companyName = asString(contact.get("company_name"));
            branch = asString(contact.get("branch"));
            franchiseName = asString(contact.get("franchise_name"));
            franchiseType = asInteger(contact.get("franchise_type"));
            hasEmaVer = asInteger(contact.get("has_ema_ver"));
            hasSmsVer = asInteger(contact.get("has_sms_ver"));
            hasAgtVer = asInteger(contact.get("has_agt_ver"));
            hasSalVer = asInteger(contact.get("has_sal_ver"));
            hidePhone = asInteger(contact.get("hide_phone"));
            memTel1 = asString(contact.get("mem_tel1"));
            memTel2 = asString(contact.get("mem_tel2"));
        }

        // This is the constructor's only path into CodeTables.init; a holder built with a null
        // objind gets no form titles.
        if(objind != null) {
            fillFormTitles();
        }
    }

    /**
     * Writes the text form of a Number under the same key, so Integer 123 becomes "123" and Double
     * 5.0 becomes "5.0". Any other value stays as it was copied.
     */
    public static void putNumberAsString(Map<String, Object> out, Map<String, Object> form, String key){
        Object value = form.get(key);
        if(value != null && value instanceof Number){
            out.put(key, ((Number) value).toString());
        }
    }

    /**
     * Interned strings compare equal exactly when their contents are equal, so this returns the
     * index of the first item whose id equals id, or -1. id must be non-null.
     */
    public static <T extends CodeTables.CodeItem> int indexOfId(T[] items, String id){
        String target = id.intern();
        for(int i = 0; i < items.length; i++){
            if(items[i].getId().intern() == target){
                return i;
            }
        }
        return -1;
    }

    /**
     * A numeric string is stored as a Double: "12" becomes 12.0 and "-3.5" becomes -3.5.
     * StringUtils.isNumeric accepts digits only, so signed or decimal text needs the regex. An
     * empty or non-matching string removes the key, an Integer is widened to Double, and other
     * types are left as copied.
     */
    public static void putAsDouble(Map<String, Object> out, Map<String, Object> form, String key){
        Object value = form.get(key);
        if(value instanceof String){
            String text = (String) value;
            if(!StringUtils.isEmpty(text) && (StringUtils.isNumeric(text) || text.matches("^-?\\d+(:?\\.\\d+)?$"))){
                out.put(key, Double.valueOf(text));
            }else{
                out.remove(key);
            }
        }else if(value instanceof Integer){
            out.put(key, Double.valueOf(((Integer) value).intValue()));
        }
    }

    /**
     * Only String values are converted; an Integer, Double or null stays as copied. A digit string
     * beyond the int range makes Integer.valueOf throw NumberFormatException.
     */
    public static void putAsInteger(Map<String, Object> out, Map<String, Object> form, String key){
        Object value = form.get(key);
        if(value instanceof String){
            String text = (String) value;
            if(!StringUtils.isEmpty(text) && StringUtils.isNumeric(text)){
                out.put(key, Integer.valueOf(text));
            }else{
                out.remove(key);
            }
        }
    }

    /**
     * Turns a single path or a list of paths into a list, swapping "_m" image urls for "_b" ones.
     */
    public static List<String> toImageList(Object value){
        List list;
        if(value instanceof String){
            String text = (String) value;
            list = new ArrayList<>();
            if(!StringUtils.isEmpty(text)){
                list.add(text);
            }
        }else{
            list = (List) value;
        }

        if(list == null){
            list = new ArrayList<>();
        }

        for(int i = 0; i < list.size(); i++){
            String url = (String) list.get(i);
            if(url.matches("https?://.+?_m\\..+$")){
                list.set(i, url.replaceAll("_m", "_b"));
            }
        }
        return list;
    }

    /**
     * Same rules as putAsInteger, except the result is a Long and an Integer value is widened to
     * Long.
     */
    public static void putAsLong(Map<String, Object> out, Map<String, Object> form, String key){
        Object value = form.get(key);
        if(value instanceof String){
            String text = (String) value;
            if(!StringUtils.isEmpty(text) && StringUtils.isNumeric(text)){
                out.put(key, Long.valueOf(text));
            }else{
                out.remove(key);
            }
        }else if(value instanceof Integer){
            out.put(key, Long.valueOf(((Integer) value).intValue()));
        }
    }

    /**
     * Output keys are sorted because out is a TreeMap. The form is copied first, form-only keys
     * are removed, and then normalized values are written back. That order matters: addr_num and
     * edit_addr are dropped and then set again further down.
     */
    public static Map<String, Object> fromFormData(Map<String, Object> form){
        Map out = new TreeMap<>();
        out.putAll(form);

        String[] dropped_keys = {"add_membercontact", "addr_alley", "addr_lane", "addr_num", "addr_road", "addr_show",
                "bathrooms_plus", "bedrooms_plus", "community_new", "elementary", "full_addr", "imgpath", "is_fcType",
                "itemHidePhone", "livingrooms_plus", "market", "mem_ident", "park", "property_usecode", "real_addr",
                "s_addr1", "sharerate", "shop_front_kind", "shop_front_type", "surface_image", "transport",
                "vital_function", "is_prtdphone", "property_usecode", "layout_image", "community_new", "contact_name",
                "isOwnerContact", "is_community", "layout_image_show", "surface_image_show", "garage", "st",
                "def_is_prtdphone", "has_garden", "has_windows", "ifcorner", "is_add", "edit_addr", "edit_community"};

        for(int i = 0; i < dropped_keys.length; i++){
            out.remove(dropped_keys[i]);
        }

        // s_addr1 stands in for addr1 when the form has no addr1.
        out.put("addr1", form.get("addr1"));
        if(form.get("addr1") == null){
            out.put("addr1", form.get("s_addr1"));
        }

        String road = (String) form.get("addr_road");
        // String.valueOf matches usecode whether it is stored as the Integer 5 or the text "5";
        // for that usecode, s_addr1 becomes the road.
        out.put("road", String.valueOf(form.get("usecode")).equals("5") ? (String) form.get("s_addr1") : road);
        out.put("lane", form.get("addr_lane"));
        out.put("alley", form.get("addr_alley"));
        out.put("addr_num", form.get("addr_num"));
        out.put("edit_addr", 1);

        if(form.containsKey("other_remark")){
            out.put("other_remark", form.get("other_remark"));
        }

        Object surfaceImage = form.get("surface_image");
        Object layoutImage = form.get("layout_image");
        Object agentImage = form.get("fiveAgent_image");
        // The form's surface_image, layout_image and fiveAgent_image values, single paths or
        // lists, become the lists stored under images, layout_images and fiveAgent_image.
        List<String> imageList = toImageList(surfaceImage);
        List<String> layoutList = toImageList(layoutImage);
        List<String> agentList = toImageList(agentImage);
        out.put("images", imageList);
        out.put("layout_images", layoutList);
        out.put("fiveAgent_image", agentList);

        putAsInteger(out, form, "usecode");
        putAsInteger(out, form, "surfloors");
        putAsDouble(out, form, "listprice");
        putAsDouble(out, form, "single_price");
        putNumberAsString(out, form, "hid");
        putNumberAsString(out, form, "city");
        putAsInteger(out, form, "bedrooms");
        putAsInteger(out, form, "livingrooms");
        putAsDouble(out, form, "bathrooms");
        putAsInteger(out, form, "balcony");
        putAsInteger(out, form, "kitchen");
        putAsDouble(out, form, "findate");
        putAsInteger(out, form, "findate_months");
        putAsDouble(out, form, "totalsize");
        putAsDouble(out, form, "mainsize");
        putAsDouble(out, form, "reg_garagesize");
        putAsDouble(out, form, "basesize");
        putAsDouble(out, form, "subsize");
        putAsDouble(out, form, "othersize");
        putAsDouble(out, form, "sharesize");

        // For usecode 3, a positive mainsize_parking replaces reg_garagesize: "8.5" is parsed to
        // 8.5 and copied over. The key is removed in every case afterwards.
        if(String.valueOf(form.get("usecode")).equals("3")){
            putAsDouble(out, form, "mainsize_parking");
            Double parkingSize = (Double) out.get("mainsize_parking");
            if(parkingSize != null && parkingSize > 0.0){
                out.put("reg_garagesize", out.get("mainsize_parking"));
            }
        }
        out.remove("mainsize_parking");

        putAsDouble(out, form, "parkings_price");
        putAsInteger(out, form, "parkings");
        putAsInteger(out, form, "parkings_kind");
        putAsInteger(out, form, "manage");
        putAsInteger(out, form, "service_fee");
        putAsInteger(out, form, "is_community_verified");

        Object securityfee = form.get("securityfee");
        // A Long fee is stored as text, matching the type the constructor expects.
        if(securityfee != null){
            out.put("securityfee",
                    securityfee instanceof Long ? String.valueOf(form.get("securityfee")) : (String) form.get("securityfee"));
        }

        // A non-empty "_plus" value overrides the base count, so bedrooms_plus "6" sets bedrooms
        // to 6. Non-numeric text makes Integer.valueOf throw.
        String bedroomsPlus = String.valueOf(form.get("bedrooms_plus"));
        if(form.get("bedrooms_plus") != null && !StringUtils.isEmpty(bedroomsPlus)){
            out.put("bedrooms", Integer.valueOf(bedroomsPlus));
        }

        String livingroomsPlus = String.valueOf(form.get("livingrooms_plus"));
        if(form.get("livingrooms_plus") != null && !StringUtils.isEmpty(livingroomsPlus)){
            out.put("livingrooms", Integer.valueOf(livingroomsPlus));
        }

        String bathroomsPlus = String.valueOf(form.get("bathrooms_plus"));
        if(form.get("bathrooms_plus") != null && !StringUtils.isEmpty(bathroomsPlus)){
            out.put("bathrooms", Double.valueOf(bathroomsPlus));
        }

        String balconyPlus = String.valueOf(form.get("balcony_plus"));
        if(form.get("balcony_plus") != null && !StringUtils.isEmpty(balconyPlus)){
            out.put("balcony", Integer.valueOf(balconyPlus));
        }

        String chamberPlus = String.valueOf(form.get("chamber_plus"));
        if(form.get("chamber_plus") != null && !StringUtils.isEmpty(chamberPlus)){
            out.put("chamber", Integer.valueOf(chamberPlus));
        }

        String kitchenPlus = String.valueOf(form.get("kitchen_plus"));
        if(form.get("kitchen_plus") != null && !StringUtils.isEmpty(kitchenPlus)){
            out.put("kitchen", Integer.valueOf(kitchenPlus));
        }

        log.debug("---- kitchen_plus: " + kitchenPlus);
        log.debug("---- kitchen_plus: " + out.get("kitchen"));

        String communityValue = String.valueOf(form.get("community"));
        if(!StringUtils.isEmpty(communityValue) && communityValue.trim().equals("0")){
            out.remove(communityValue);
        }

        // itemHidePhone: 1 hides tel1, 2 hides tel2, 3 hides both
        int hidePhoneValue;
        int tel1HideValue;
        int tel2HideValue;
        // itemHidePhone must be numeric text or a number. For example, 2 gives tel1_hide 0 and
        // tel2_hide 1, any value other than 1, 2 or 3 hides neither number, and a missing value
        // gives 0 for all three.
        if(form.get("itemHidePhone") != null){
            hidePhoneValue = Integer.valueOf(String.valueOf(form.get("itemHidePhone")));
            if(hidePhoneValue == 3){
                tel1HideValue = 1;
                tel2HideValue = 1;
            }else if(hidePhoneValue == 1){
                tel1HideValue = 1;
                tel2HideValue = 0;
            }else if(hidePhoneValue != 2){
                tel1HideValue = 0;
                tel2HideValue = 0;
            }else{
                tel1HideValue = 0;
                tel2HideValue = 1;
            }
        }else{
            hidePhoneValue = 0;
            tel1HideValue = 0;
            tel2HideValue = 0;
        }

        String tel = (String) form.get("tel1");
        String telPrefix = (String) form.get("tel1_pre");
        String line = (String) form.get("line_url");
        if(StringUtils.isEmpty(line)){
            line = "";
        }

        // A new contact map is built and replaces any contact copied from the form. tel1 is stored
        // only when both prefix and number exist, so "02" and "1234" give "02-1234".
        Map contact = new TreeMap<>();
        contact.put("name", form.get("contact_name"));
        if(tel != null && telPrefix != null){
            contact.put("tel1", String.format("%s-%s", telPrefix, tel));
        }
        contact.put("tel1_hide", tel1HideValue);
        contact.put("tel2", form.get("tel2"));
        contact.put("tel2_hide", tel2HideValue);
        contact.put("email", form.get("email"));
        // contact holds none of these keys yet, so a non-numeric mem_ident or owner_agent_declare
        // leaves it out of contact.
        putAsInteger(contact, form, "mem_ident");
        putAsInteger(contact, form, "owner_agent_declare");
        contact.put("hide_phone", hidePhoneValue);
        contact.put("line_url", line);
        out.put("contact", contact);

        // The new property map holds only usecode, while industryType is converted on out at the
        // top level.
        Map property = new TreeMap<>();
        property.put("usecode", form.get("property_usecode"));
        putAsInteger(out, form, "industryType");
        out.put("property", property);

        putAsInteger(out, form, "partition");
        putAsLong(out, form, "rental");
        putAsInteger(out, form, "deposit_m");
        putAsLong(out, form, "deposit");
        putAsInteger(out, form, "rental_include");
        putAsInteger(out, form, "equipment");
        putAsInteger(out, form, "furniture");
        putAsInteger(out, form, "identity");

        // a month count that is not one of the listed options goes to store_rent_day_o
        String rentDay = (String) out.get("store_rent_day");
        // Example: store_rent_day "5" that matches no option id becomes "-", with 5 stored under
        // store_rent_day_o. Non-numeric text here makes Integer.parseInt throw.
        if(!StringUtils.isEmpty(rentDay)
                && indexOfId(CodeTables.getStoreRentDays().toArray(new CodeTables.StoreRentDayItem[0]), rentDay) == -1){
            out.put("store_rent_day", "-");
            out.put("store_rent_day_o", Integer.parseInt(rentDay));
        }

        List emptyTags = new ArrayList<>();
        // remove changes the caller's form map. A comma list "a,b" becomes the fixed-size list [a,
        // b], and a missing or empty value becomes an empty list.
        String tags = (String) form.remove("custom_tags");
        out.put("custom_tags", !StringUtils.isEmpty(tags) ? Arrays.asList(tags.split(",")) : emptyTags);

        return out;
    }

    /**
     * Three-way result: null when lifts is unknown (null or -1), true for 1, false for any other
     * value.
     */
    public Boolean getElevator(){
        Boolean elevator = null;

        if(lifts != null && lifts != -1){
            elevator = lifts==1;
        }
        return elevator;
    }

    public Long getRental() {
        return rental;
    }

    public Integer getRentalIncludeId() {
        return rentalInclude;
    }

    public String getRentalIncludeEtc() {
        return rentalIncludeEtc;
    }

    /**
     * The agent check comes first, so ident 2 or 4 wins over objind. Any objind other than "S" or
     * "R" gets the plain owner label.
     */
    public String getOwnerType(){

        if(isAgentType()){
            return "專業代理人";
        }else if(objind.equals("S")){
            return "屋主自售";
        }else if(objind.equals("R")){
            return "屋主自租";
        }

        return "屋主";
    }
    public boolean isAgentType(){
        // ident is unboxed, so it must be non-null.
        return (this.ident == 2 || this.ident == 4);
    }

    /**
     * Returns the title of the first rent-sex option whose id equals sex, or "" when sex is null
     * or unmatched.
     */
    public String getSexText(){
        if(sex==null)return "";
        for(CodeTables.CodeItem item : CodeTables.getRentSexes()){
            if(item.getId().equals(sex))
                return item.getTit();
        }
        return "";
    }

    /**
     * Same lookup as getSexText, over the rent-pet options.
     */
    public String getPetText(){
        if(pet==null)return "";
        for(CodeTables.CodeItem item : CodeTables.getRentPets()){
            if(item.getId().equals(pet))
                return item.getTit();
        }
        return "";
    }

    /**
     * Only "Y" produces the label; null or any other value gives "".
     */
    public String getPriceIncludingParkingText(){
        return !(priceIncludingParkings==null) && priceIncludingParkings.equals("Y")?
                "含車位價":"";
    }

    /**
     * An unmatched code is returned raw, not replaced with "", and null gives "-".
     */
    public String getLandlordText(){

        if(landlord==null)return "-";

        for(CodeTables.CodeItem item : CodeTables.getRentLandlords()){
            if(item.getId().equals(landlord))
                return item.getTit();
        }
        return landlord;
    }
    /**
     * Each option id is a bit flag. Equipment 5 with options 1, 2 and 4 lists the titles for 1 and
     * 4 as "A/B", with the trailing slash stripped. An option with id 0 would match every value,
     * and no match gives "-".
     */
    public String getEquipmentText(){
        if(equipment==null)return "-";
        String text = "";
        for(CodeTables.RentEquipmentItem item : CodeTables.getRentEquipments()){
            int ieid = Integer.parseInt(item.getId());

            if((equipment & ieid) == ieid){
                text += String.format("%s/", item.getTit());
            }
        }
        text = text.replaceAll("/$","");
        return text.isEmpty()? "-" : text;
    }

    /**
     * Same bit-flag decoding as getEquipmentText, over the furniture options.
     */
    public String getFurnitureText(){
        if(furniture==null)return "-";
        String text = "";
        for(CodeTables.RentFurnitureItem item : CodeTables.getRentFurnitures()){
            int ifid = Integer.parseInt(item.getId());
            if((furniture & ifid) == ifid){
                text += String.format("%s/", item.getTit());
            }
        }
        text = text.replaceAll("/$","");

        return text.isEmpty()? "-" : text;
    }
    /**
     * The flag titles come first and the free text rentalIncludeEtc is appended after a slash.
     * When no flag matched, the leading slash is removed, so the result is only the free text;
     * with neither, the result is "-".
     */
    public String getRentalIncludeText(){
        if(rentalInclude==null)return "-";

        String text = "";

        for(CodeTables.RentIncludeItem item : CodeTables.getRentIncludes()){
            int ireid = Integer.parseInt(item.getId());

            if((rentalInclude & ireid) == ireid){
                text += String.format("%s/", item.getTit());
            }

        }

        text = text.trim().replaceAll("/$","");

        if(!StringUtils.isEmpty(rentalIncludeEtc)){
            text = String.format("%s/%s", text, rentalIncludeEtc)
                    .replaceAll("^/","");
        }

        return text.isEmpty()? "-": text;
    }
    /**
     * 0 is shown as the no-restriction label rather than decoded. A non-zero value matching no
     * flag returns "", not "-".
     */
    public String getIdentityText(){

        if(identity==null)return "-";
        if(identity==0)return "不限";

        String text="";
        List<CodeTables.RentIdentity2Item> identities = CodeTables.getRentIdentities2();

        for(CodeTables.RentIdentity2Item item : identities){

            int ireid = Integer.parseInt(item.getId());

            if((identity & ireid) == ireid){
                text+=String.format("%s/",item.getTit());
            }

        }

        return text.replaceAll("/$", "");
    }
    /**
     * Removes bracket tags from the remark. "[b]text[/b]" gives "text", because each match runs
     * from an optional "[", "/" or "!" through non-bracket characters to "]".
     */
    public String getOtherRemarkText() {
        if(otherRemark==null){
            return "";
        }
        return  otherRemark.replaceAll("[\\[\\/\\!]*?[^\\[\\]]*?]", "");
    }
    public String getRemarkText() {
        if(remark==null){
            return "";
        }
        return  remark.replaceAll("[\\[\\/\\!]*?[^\\[\\]]*?]", "");
    }
    /**
     * Builds a new list with the listing images first and the layout images after, skipping either
     * list when it is null.
     */
    public List<String> getAllImages() {
        List<String> load_images = getImages();
        List<String> layout_images = getLayoutImages();
        List<String> all_images = new ArrayList<>();

        if(load_images != null){
            all_images.addAll(load_images);
        }
        if(layout_images != null){
            all_images.addAll(layout_images);
        }

        return all_images;
    }
    /**
     * Rows depend on objind, usecode and the option labels CodeTables.findOptionLabels returns for
     * them. Sale listings other than usecode 5 get the land row, and all but usecode 3 also get
     * the building-size rows.
     */
    public Map<String,String> getDetailMap(){

        Map<String, String> out = new LinkedHashMap<>();
        List<String> supported_labels = CodeTables.findOptionLabels(objind, (String.valueOf(usecode)));

        if(isSaleType() && !isTypeFive()){

            if(!isTypeThree()) {

                out.put("建物登記", getTotalSizeText());
                out.put("主建物", getMainSizeText());
                out.put("附屬建物", getSubSizeText());
                out.put("公設", getShareSizeText());
                out.put("其他", getOthersizeText());
            }

            out.put("土地登記", getBasesizeText());
        }

        if(supported_labels.contains("flo")){
            out.put("樓層", getFloorText());
        }

        if(supported_labels.contains("findat")){
            // Null findate shows "-", 0 shows findateMonths as months, and 12.0 shows "12年"
            // through formatNumber.
            out.put("屋齡", findate==null?"-":findate==0?String.format("%s個月",findateMonths) :String.format("%s年",formatNumber(findate)));
        }

        out.put("用途", getPropertyUsecodeText());

        if(supported_labels.contains("agetyp")){
            out.put("分類", getAgeTypeText());
        }

        out.put("型式", getObjectTypeText());

        if(isTypeTwelve() || isTypeThree()){
            out.put("類型", getTypeText());
        }

        if(supported_labels.contains("com")){
            String comText = StringUtils.isEmpty(community)?"-":community;
            out.put("社區", comText);
        }

        if(supported_labels.contains("par")){

            // Sale listings show the parking kind and rentals the parking option. Any other objind
            // also falls back to the parking kind.
            out.put("車位類型", isSaleType() ? getParkingsKindText() :
                    (isRentType())?getParkingsText():getParkingsKindText());

            if(isSaleType() && !(isTypeThree() || isTypeFive())){
                out.put("車位價格", getParkingsPriceText());
                out.put("車位面積", getRegGaragesizeText());
            }

        }

        if(supported_labels.contains("mng")){
            out.put("管理方式", getManageMethodText());
            out.put("管理費", getManageFeeText());
        }


        if(supported_labels.contains("prtn")){
            out.put("隔間材質", getPartitionText());
        }

        if(isRentType()){
            out.put("產權登記", getPropertyRightText());
        }

        // The elevator row appears only when lifts is 1; a false or unknown elevator adds no row.
        if(getElevator() != null && lifts==1){
            out.put("電梯", "有");
        }

        return out;

    }

    /**
     * When both numbers are hidden, the member's second number is shown instead of tel2.
     */
    public String getContactTel(){
        if(tel1Hide!=null && tel1Hide==1 && tel2Hide!=null && tel2Hide==1){
            return memTel2;
        }
        return tel2;
    }

    /**
     * A layout row is added only for usecode 11, usecode 2 with typecode B1, B2 or B6, or usecode
     * 6 with B1 or B2, and then only when the labels include "pat".
     */
    public Map<String,String> getAddressInfoMap(){
        List<String> supported_labels = CodeTables.findOptionLabels(objind, (String.valueOf(usecode)));
        Map<String, String> out = new LinkedHashMap<>();

        out.put("地址", getAddress());

        if((isTypeEleven() || (isTypeTwo() && isB1B2B6Type()) || (isTypeSix() && isB1OrB2Type()))
                && supported_labels.contains("pat")){
            out.put("格局", getSpaceText());
        }
        return out;
    }

    /**
     * Both notes need the "parsiz" label and a usecode other than 3. A null garage size gives the
     * not-included note whatever the flag says. With the flag "Y" and 12.5, the result is
     * "含車位12.5坪".
     */
    public String getSizeNote(){
        List<String> supported_labels = CodeTables.findOptionLabels(objind,(String.valueOf(usecode)));
        if(regGaragesize == null && supported_labels.contains("parsiz") && !isTypeThree()){
            return "不含車位坪數";
        }

        if(supported_labels.contains("parsiz") && !isTypeThree() && isSizeParkingIncluded()){
            return !(regGaragesize == null) ? String.format("含車位%s坪", formatNumber(regGaragesize)) : "不含車位坪數";
        }

        return "";
    }

    /**
     * An open pattern overrides the room counts. bedrooms, livingrooms and bathrooms are unboxed,
     * so they must be non-null, and a zero count is skipped. Example: 3, 2, 1.5 and balcony 1 give
     * "3房2廳1.5衛-1陽台".
     */
    public String getSpaceText(){

        if(propertyOpenPattern!=null && propertyOpenPattern==1){
            return "開放式空間";
        }

        String space = "";

        if(!(bedrooms==0)){
            space += String.format("%s房",bedrooms);
        }

        if(!(livingrooms==0)){
            space += String.format("%s廳", livingrooms);
        }

        if(!(bathrooms==0)){
            space += String.format("%s衛", formatNumber(bathrooms));


        }

        // The second group is added only when balcony, kitchen or chamber is non-null and
        // non-zero, and the dash is added only when rooms came before it.
        if((!(balcony==null) || !(kitchen==null) || !(chamber==null)) &&
                ((!(balcony==null) && !(balcony==0)) || (!(kitchen==null) && !(kitchen==0)) || (!(chamber==null) && !(chamber==0)))){
            if(space.length() > 0){
                space+="-";
            }

            if(!(balcony==null) && !(balcony==0)){
                space+=String.format("%s陽台",balcony);
            }

            if(!(kitchen==null) && !(kitchen==0)){
                space+=String.format("%s廚房",kitchen);
            }
            if(!(chamber==null) && !(chamber==0)){
                space+=String.format("%s室",formatNumber(chamber));
            }


        }

        return space;
    }

    /**
     * Returns the title of the first type code whose id equals typecode, or "" when typecode is
     * null or unmatched.
     */
    public String getTypeText(){
        List<CodeTables.TypeCodeItem> types = CodeTables.getTypeCodes();

        if(typecode == null) return "";

        for(CodeTables.TypeCodeItem item : types){
            if(item.getId().equals(typecode))
                return item.getTit();
        }

        return "";
    }

    public String getAgeTypeText(){
        if(StringUtils.isEmpty(agetype))return "";

        // The first parenthesised part of the matched title is removed, so "xx(yy)" becomes "xx".
        for(CodeTables.AgeTypeItem item : CodeTables.getAgeTypes()){
            if(item.getId().equals(agetype)){
                String text = item.getTit();
                return text.replaceFirst("\\([^)]+\\)","");
            }
        }
        return "";
    }

    /**
     * The usecode checks unbox usecode, so a null usecode throws NullPointerException here and in
     * the checks below.
     */
    public boolean isTypeFive(){

        return usecode == 5;
    }

    public boolean isTypeThree(){
        return usecode == 3;
    }
    public boolean isTypeTwelve(){
        return usecode == 12;
    }

    public boolean isTypeSix(){
        return usecode == 6;
    }
    /**
     * binarySearch needs the sorted array. It compares each element with typecode, so typecode
     * must be non-null.
     */
    public boolean isB1OrB2Type(){
        String[] hash ={"B1","B2"};
        Arrays.sort(hash);

        return Arrays.binarySearch(hash, typecode) >= 0;
    }

    public String getFormTitle(){
        return formTitle;
    }
    public String getFormSubtitle(){
        return formSubtitle;
    }
    /**
     * Takes the first use option whose id equals usecode as the title, then searches that option's
     * type codes for typecode. The labelled break leaves both loops at the first subtitle match.
     * Without a match the scan goes on, and a later option with the same id would overwrite
     * formTitle. Nothing is set when no option matches.
     */
    public void fillFormTitles(){
        String usecodeText = String.valueOf(usecode);
        CodeTables.init(this.context);
        List<CodeTables.UseCodeItem> usageOptions = CodeTables.getUseCodes(objind);

        outer:
        for( CodeTables.UseCodeItem item : usageOptions){
            if(!item.getId().equals(usecodeText)){
                continue;
            }

            formTitle = item.getTit();

            for(CodeTables.TypeCodeItem titem : item.getTyc()){
                if(!titem.getId().equals(typecode))continue;
                formSubtitle = titem.getTit();
                break outer;
            }
        }
    }

    /**
     * Unlike the other size texts, 0 is printed as "0坪" here; only null gives the no-size label.
     */
    public String getMainSizeText(){
        Double t = getMainSize();
        if(t == null)return "無坪數";
        return String.format("%s坪", formatNumber(t));
    }

    public String getSubSizeText() {
        Double t = getSubSize();
        if (t == null || t==0)return "無坪數";
        return String.format("%s坪", formatNumber(t));
    }

    public String getRegGaragesizeText() {
        Double t = getRegGaragesize();
        if(t == null || t==0)return "無坪數";
        return String.format("%s坪", formatNumber(t));
    }

    public String getBasesizeText() {
        Double t = getBasesize();
        if(t == null || t==0)return "無坪數";
        return String.format("%s坪", formatNumber(t));
    }

    /**
     * The parking note in the parentheses follows shareIncludingParkings being "Y".
     */
    public String getShareSizeText() {
        Double t = getSharesize();
        if(t == null || t==0)return "無坪數";
        return String.format("%s坪 (%s)", formatNumber(t), isShareSizeParkingIncluded()?"含車位":"不含車位");
    }

    public String getOthersizeText() {
        Double t = getOthersize();
        if(t == null || t==0)return "無坪數";
        return String.format("%s坪", formatNumber(t));
    }

    /**
     * Whole values print without ".0", so 12.0 gives "12" and 12.5 gives "12.5". Values beyond the
     * long range saturate in the cast, fail the equality and print as a double.
     */
    public String formatNumber(double number){
        long v = (long) number;
        return number == v ? String.valueOf(v): String.valueOf(number);
    }

    public String getTotalSizeText(){

        // Sale usecode 3 shows the garage size and sale usecode 5 the land size, matching
        // toSaveMap, which stores those values under totalsize.
        Double t = isSaleType() && isTypeThree() ? regGaragesize :
                ((isSaleType() && isTypeFive()) ? basesize : totalsize);

        return (t == null)? "無坪數":
                String.format("%s坪", formatNumber(t));
    }

    /**
     * floors must be non-null. "0" gives the whole-building label, "-2" gives "B2", "+1" gives the
     * rooftop form, and "3" with floorsMax "5" and surfloors 12 gives "3樓~5樓/12樓".
     */
    public String getFloorText(){
        String floor;

        if(floors.equals("0")){
            floor = "整棟";
        }else if(floors.matches("-\\d+")){
            floor = String.format("B%s", floors.replace("-", ""));
        }else if(floors.matches("[+]\\d+")){
            floor = String.format("頂樓加蓋%s樓", floors.replace("+", ""));
        }else{
            floor = String.format("%s樓", floors);
        }


        if(!StringUtils.isEmpty(floorsMax)){

            floor += floorsMax.matches("[+]\\d+")?
                    String.format("~頂樓加蓋%s樓", floorsMax.replace("+", "")):
                    String.format("~%s樓", floorsMax);

        }

        floor += String.format("/%s樓", surfloors);

        return floor;
    }

    public String getAgeType(){
        return agetype;
    }
    public String getObjind(){
        return this.objind;
    }

    public boolean isSaleType(){
        // Comparing interned strings by reference is equal to comparing contents, so this is an
        // equality check on objind, which must be non-null.
        return objind.intern() == "S".intern();
    }
    public boolean isRentType(){
        return objind.intern() == "R".intern();
    }

    public boolean isSaleSubtype(){
        // Sale listings whose usecode is 1, 2, 4, 6 or 12.
        return isSaleType() && Arrays.asList("1", "2", "6", "12", "4").contains(String.valueOf(usecode));
    }

    public Double getListPriceValue(){
        return listprice;
    }

    /**
     * Null means the price is computed by the system and 0 shows the no-unit-price label.
     * Otherwise the price is formatted with up to two decimals, so 1234.5 gives "1,234.5萬/坪".
     */
    public String getUnitPriceText(){
        if(singlePrice == null){
            return "系統計算";
        }else if(singlePrice == 0){
            return "無單價";
        }

        return String.format("%s萬/坪", new DecimalFormat("#,###.##").format(singlePrice));
    }

    public Integer getPropertyOpenPattern() { return propertyOpenPattern; }
    public Integer getUsecode(){
        return this.usecode;
    }
    public String getAddress(){

        List<String> ret = null;
        // A new SrchMgr is built from the held context on each call.
        SrchMgr srch = new SrchMgr(this.context);

        ret = srch.findLocationNames(zipcode);

        // When the lookup returns a list, it must hold at least two names, which are put before
        // the road, lane, alley and number that the form stores.
        return ret == null? getFullAddress(): String.format("%s%s%s", ret.get(0), ret.get(1), getFullAddress());

    }

    public String getFloors(){
        return floors;
    }

    public String getFloorsMax() {
        return floorsMax;
    }

    public Integer getSurfloors() {
        return surfloors;
    }

    public String getRoadAddress(){
        return road;
    }

    public String getLane(){
        return lane;
    }

    public String getAlley(){
        return alley;
    }

    public String getAddrNum(){
        return addrNum;
    }
    /**
     * Parts that are null or empty are skipped. Road "R", lane "5" and number "10" give "R5巷10號".
     */
    public String getFullAddress(){

        String address = road==null? "": road;

        if(!(getLane() == null || getLane().isEmpty())){
            address += String.format("%s巷", getLane());
        }

        if(!(getAlley() == null || getAlley().isEmpty())){
            address += String.format("%s弄", getAlley());
        }

        if(!(getAddrNum() == null || getAddrNum().isEmpty())){
            address += String.format("%s號", getAddrNum());
        }

        return address;
    }

    public String getZipcode(){
        return zipcode;
    }

    public String getCommunity(){
        return community;
    }

    public Integer getCommunityVerified(){
        return communityVerified;
    }

    public Double getMainSize(){
        return mainsize;
    }

    public Double getSubSize() {
        return subsize;
    }

    public Double getTotalsize() {
        return totalsize;
    }

    public Double getRegGaragesize(){
        return regGaragesize;
    }

    public Double getBasesize() {
        return basesize;
    }

    public Double getSharesize() {
        return sharesize;
    }

    public String getLandlord() {
        return landlord;
    }

    public Double getOthersize() {
        return othersize;
    }
    public String getImmigrateDate() {
        return immigrateDate;
    }

    public Integer getBedrooms() {
        return bedrooms;
    }

    public boolean isTypeTwo(){
        return usecode == 2;
    }
    public boolean isTypeEleven(){
        return usecode == 11;
    }
    public Integer getLivingrooms() {
        return livingrooms;
    }

    public Integer getBalconyCount(){
        return balcony;
    }

    public Integer getKitchen(){
        return kitchen;
    }

    public Integer getChamber(){
        return chamber;
    }

    public Double getFindate(){
        return findate;
    }
    public Integer getFindateMonths() {
        return findateMonths;
    }

    public String getFindateUnknown(){
        return findateUnknown;
    }

    public Double getParkingsPrice() {
        return parkingsPrice;
    }

    public Integer getParkings(){
        return parkings;
    }

    public Integer getServiceFee() {
        return serviceFee;
    }

    public String getSecurityFeeText(){
        return securityfee;
    }

    public Integer getManage(){
        return manage;
    }

    public String getServiceFeeText(){
        // Each option id is parsed to an int and compared with the unboxed serviceFee; null gives
        // "".
        if(serviceFee == null)return "";

        for(CodeTables.ServiceFeeItem item : CodeTables.getServiceFees()){
            if(Integer.parseInt(item.getId()) == serviceFee){
                return item.getTit();
            }
        }

        return "";
    }

    public Double getBathrooms() {
        return bathrooms;
    }

    public Integer getIdentity(){
        return identity;
    }

    public String getPropertyRight(){
        return propertyRight;
    }

    public Integer getDepositMonths(){
        return depositM;
    }

    public Long getDeposit(){
        return deposit;
    }

    /**
     * Loads the tables first. depositM is unboxed, so it must be non-null. 0 prints the fixed
     * deposit amount, for example "20000元", another value prints the matching month option's
     * title, and no match gives "".
     */
    public String getDepositText(){
        CodeTables.init(this.context);
        List<CodeTables.RentDepositItem> deposits = CodeTables.getRentDeposits();
        int months = depositM;

        if(months == 0){
            return String.format("%s元", getDeposit());
        }

        for(CodeTables.RentDepositItem item : deposits){
            if(Integer.parseInt(item.getId()) == months){
                return item.getTit();
            }
        }

        return "";
    }

    public List<String> getLayoutImages(){
        return layoutImages;
    }

    public List<String> getImages(){
        return images;
    }

    public String getTel1(){
        return tel1;
    }
    public String getTel1Text(){

        // When both numbers are hidden, the member's first number is shown instead of tel1.
        if(!(tel1Hide==null) && tel1Hide==1 && !(tel2Hide==null) && tel2Hide==1){
            return memTel1;
        }

        return tel1;
    }
    public String getTel2(){ return tel2; }

    public Integer getTel1Hide() {
        return tel1Hide;
    }

    public Integer getTel2Hide() {
        return tel2Hide;
    }

    public String getCook(){
        return cook;
    }

    public String getPet(){
        return pet;
    }

    public String getSex(){
        return sex;
    }

    public String getShortRent(){
        return shortRent;
    }

    public String getStoreRentDay(){
        return storeRentDay;
    }

    public Integer getStoreRentDayO() {
        return storeRentDayO;
    }

    public Integer getPartition(){
        return partition;
    }
    /**
     * There is no break, so the last matching option wins. Option id 5 shows the free-text
     * partitionDesc, or "-" when it is empty.
     */
    public String getPartitionText(){
        if(partition==null)return "-";

        List<CodeTables.PartitionItem> items = CodeTables.getPartitions();
        CodeTables.PartitionItem target = null;

        for(CodeTables.PartitionItem p : items){

            if(Integer.parseInt(p.getId()) == partition){
                target = p;
            }

        }

        if(target==null)return "-";

        int pa_id = Integer.parseInt(target.getId());

        return (pa_id==5)?(StringUtils.isEmpty(partitionDesc)?"-":getPartitionDesc()): target.getTit();
    }
    public String getPartitionDesc() {
        return partitionDesc;
    }

    /**
     * SMS 1 with agent or sales verification 1 gives "簡訊已認證 / 職業認證已完成". Without SMS the text
     * starts with " / ".
     */
    public String getCertificationText(){
        String out = "";

        out += !(hasSmsVer==null) && hasSmsVer==1 ? "簡訊已認證":"";
        out+= !(hasAgtVer==null) && hasAgtVer==1
                ||  !(hasSalVer==null) && hasSalVer == 1 ?" / 職業認證已完成":"";
        return out;
    }

    /**
     * The pattern is "company/franchise name/branch", and "//" collapses to "/". Company "A" and
     * branch "B" with nothing between give "A/B". All empty gives "//", then "/", which the
     * anchored replace turns into "".
     */
    public String getCompanyText(){
        String franchise;
        if(franchiseType != null){
            if(franchiseType == 1){
                franchise = "[直營]";
            }else if(franchiseType == 2){
                franchise = "[加盟]";
            }else{
                franchise = "";
            }
        }else{
            franchise = "";
        }

        return String.format("%s/%s%s/%s",
                companyName == null ? "" : companyName,
                franchise,
                franchiseName == null ? "" : franchiseName,
                branch == null ? "" : branch)
                .replaceAll("//", "/").replaceAll("^/$", "");
    }

    /**
     * Franchise type 2 with name "X" gives "[加盟]X"; an unknown type adds no prefix.
     */
    public String getFranchiseText(){
        String franchise;
        if(franchiseType != null){
            if(franchiseType == 1){
                franchise = "[直營]";
            }else if(franchiseType == 2){
                franchise = "[加盟]";
            }else{
                franchise = "";
            }
        }else{
            franchise = "";
        }

        return String.format("%s%s", franchise, franchiseName != null ? franchiseName : "")
                .replaceAll("//", "/");
    }

    public String getCompanyName(){
        return companyName;
    }

    public String getBranch(){
        return branch;
    }

    public String getLineUrl(){
        return lineUrl;
    }

    public Integer getIsPrtdphone(){
        return isPrtdphone;
    }

    public Integer getIdent(){
        return ident;
    }

    public String getPropertyUsecode(){
        return propertyUsecode;
    }

    /**
     * A code missing from the options is returned raw, and null gives "".
     */
    public String getPropertyUsecodeText(){
        if(propertyUsecode == null) return "";

        for(CodeTables.PropUseCodeItem opt : CodeTables.getPropUseCodes()){
            if(opt.getId().equals(propertyUsecode)){
                return opt.getTit();
            }
        }

        return propertyUsecode;
    }

    /**
     * Option ids are parsed to int and compared with the unboxed usecode; no match gives "".
     */
    public String getObjectTypeText(){
        List<CodeTables.UseCodeItem> items = CodeTables.getUseCodes(objind);
        for(CodeTables.UseCodeItem item : items){
            if(Integer.parseInt(item.getId()) != usecode){
                continue;
            }

            return item.getTit();

        }

        return "";
    }
    /**
     * "yyyy-MM-dd" text is rewritten in the 年/月/日 pattern. When parsing fails, the error is logged
     * and the original text is returned.
     */
    public String getFormattedImmigrateDate(){
        if(immigrateDate == null)return "";
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");

        try {
            return sdf2.format(sdf1.parse(immigrateDate));
        } catch (ParseException e) {
            log.error("", e);
        }

        return immigrateDate;
    }

    public Integer getEquipmentId(){
        return equipment;
    }

    public Integer getFurnitureId(){
        return furniture;
    }

    /**
     * Code 1 shows "-" just like an unknown code, in the same way getManageFeeText hides the fee
     * for code 1.
     */
    public String getManageMethodText(){
        CodeTables.ManageItem target = null;

        for(CodeTables.ManageItem item : CodeTables.getManages()){
            if(Integer.parseInt(item.getId()) == manage){
                target = item;
            }
        }

        if(target == null){
            return "-";
        }

        return Integer.parseInt(target.getId()) != 1 ? target.getTit() : "-";
    }

    public String getHname() {
        return hname;
    }

    public Integer getOwnerAgentDeclare(){
        return ownerAgentDeclare;
    }
    public String getContactName(){
        return contactName;
    }

    public String getYoutube(){
        return youtube;
    }

    public String getVideo(){
        return video;
    }

    /**
     * Starts from a shallow copy of data, then renames, nests and drops keys in fixed steps. Sizes
     * are filled last so they see the final map.
     */
    public Map<String, Object> toSaveMap(){

        Map<String, Object> out = new TreeMap<>();
        out.putAll(data);

        // The nested property map is replaced by top-level property_usecode and industry_type
        // entries taken from the fields.
        out.remove("property");

        // remark is kept only when remarkDirtied is true, and other_remark is dropped in every
        // case.
        stripUnusedRemark(out);
        out.remove("other_remark");

        String pd = (String) out.get("partitionDesc");

        if(this.propertyUsecode != null){
            log.debug("switch property[usecode] to property_usecode");
            out.put("property_usecode", this.propertyUsecode);
        }

        if(this.industryType != null) {
            log.debug("switch property[industry_type] to industry_type");
            out.put("industry_type", this.industryType);
        }

        if(this.findate != null){
            log.debug("switch findate_years to findate");
            out.put("findate_years", this.findate);
            out.remove("findate");
        }


        List<String> supported_labels = CodeTables.findOptionLabels(objind, (String.valueOf(usecode)));

        String agetype = (String) out.get("agetype");

        // Without the "findat" label, agetype "P" forces findate_years to 0 and drops the months.
        if(!supported_labels.contains("findat") && !(agetype==null) && agetype.equals("P")){
            out.remove("findate_years");
            out.remove("findate_months");
            out.put("findate_years",0);
        }


        // For listings that are not sales, an age of zero or missing years and months drops every
        // age key.
        if(!isSaleType()){

            if(this.findate==null || this.findate==0){

                if(this.findateMonths==null || this.findateMonths==0){
                    out.remove("findate_years");
                    out.remove("findate_months");
                    out.remove("findate");
                }

            }

        }



        // putAll copies only references, so these removals also change the contact map inside
        // data.
        Map<String, Object> contact = (Map<String, Object>) out.get("contact");

        if(!(contact==null)){
            log.debug("remove contact[tel1_hide, tel2_hide]");


            contact.remove("has_ema_ver");
            contact.remove("has_sms_ver");
            contact.remove("has_agt_ver");
            contact.remove("has_sal_ver");

            contact.remove("tel1_hide");
            contact.remove("tel2_hide");
            contact.remove("company_name");
            contact.remove("branch");
            contact.remove("franchise_name");
            contact.remove("franchise_type");
            contact.remove("is_prtdphone");
            contact.remove("hide_phone");
        }

        // is_prtdphone moves from contact to the top level, and line_url is always written at the
        // top level, even as null.
        if(!(isPrtdphone==null)){
            log.debug("swtich contact[is_prtdphone] to is_prtdphone");
            out.put("is_prtdphone", isPrtdphone);
        }

        out.put("line_url", lineUrl);

        if(isSaleType() && !(listprice==null)){
            out.put("listprice", listprice);
        }

        log.debug("swtich road, lane, alley, num to address[...]" );
        String road = this.road;
        String alley = this.alley;
        String lane = this.lane;
        String num = this.addrNum;

        // Non-null address parts are nested under "address", and the flat keys are removed below.
        // For usecode 5, addr1 replaces the road.
        Map<String, String> address = new TreeMap<>();

        if(!(road==null)){
            address.put("road", road);
        }

        if(!(lane==null)){
            address.put("lane", lane);
        }

        if(!(alley==null)){
            address.put("alley", alley);
        }

        if(!(num==null)){
            address.put("num", num);
        }

        if(isTypeFive()){
            address.put("road", this.addr1);
        }

        out.put("address", address);

        out.remove("road");
        out.remove("lane");
        out.remove("alley");
        out.remove("num");
        out.remove("addr_num");
        out.remove("addr1");

        // Mirrors getTotalSizeText: for sales, usecode 3 saves the garage size and usecode 5 the
        // land size as totalsize.
        if(isSaleType()){

            if(isTypeThree()){
                log.debug("switch reg_garagesize to totalsize");
                out.put("totalsize", regGaragesize);
                out.remove("reg_garagesize");
            }

            if(isTypeFive()){
                log.debug("switch basesize to totalsize");
                out.put("totalsize", basesize);
                out.remove("basesize");
            }

        }

        out.remove("tel1_hide");
        out.remove("tel2_hide");

        // The lay and img keys are set to empty lists, and images and layout_images are replaced
        // by the newly uploaded lists, or empty lists when there are none.
        out.put("lay", new ArrayList<String>());
        out.put("img", new ArrayList<String>());

        out.remove("layout_images");
        out.remove("images");

        List<String> new_images = this.newLayoutUploadedImages;
        out.put("layout_images", new_images==null?new ArrayList<String>():new_images);

        List<String> new_photos = this.newUploadedImages;
        out.put("images", new_photos==null?new ArrayList<String>():new_photos);

        out.remove("new_layout_images");
        out.remove("new_images");

        out.remove("new_layout_uploaded_images");
        out.remove("new_uploaded_images");

        out.remove("sca_wid");
        out.remove("sca_hei");
        out.remove("com_qua");
        out.remove("is_community_verified");
        out.remove("edit_addr");


        // Sale tags are joined with commas, so [a, b] gives "a,b" and a missing list gives "".
        // This reverses the split in fromFormData.
        if(isSaleType()){

            List<String> new_tags = (List<String>) out.remove("custom_tags");
            String deliedTags = "";

            if(!(new_tags==null)) {
                for (String item : new_tags) {
                    deliedTags+=item+",";
                }

                if(!StringUtils.isEmpty(deliedTags)){
                    int delimIndex = deliedTags.lastIndexOf(",");
                    deliedTags = deliedTags.substring(0, delimIndex);
                }
            }
            out.put("custom_tags", deliedTags);

        }

        // The rental bit sets are saved as lists of matching ids, so rentalInclude 6 with options
        // 2 and 4 gives [2, 4]. store_rent_day is renamed store_rent_month.
        if(isRentType()){

            out.put("store_rent_month", storeRentDay);
            List<Integer> myRentlIncludes = getRentalIncludeList();

            if(!(myRentlIncludes==null)){

                log.debug("switch rental_include to array");

                out.put("rental_include", myRentlIncludes);

            }

            List<Integer> myIdentities = getIdentityList();

            if(!(myIdentities==null)){

                log.debug("switch identity to array");

                out.put("identity", myIdentities);

            }


            List<Integer> myEquipments = getEquipmentList();

            if(!(myEquipments==null)){

                log.debug("switch equipment to array");

                out.put("equipment", myEquipments);

            }

            List<Integer> myFurnitures = getFurnitureList();

            if(!(myFurnitures==null)){

                log.debug("switch furniture to array");

                out.put("furniture", myFurnitures);

            }
            out.remove("store_rent_day");

        }

        // For a sale with usecode 3, reg_garagesize was removed above but comes back as "" when
        // regGaragesize is null.
        fillMissingSizes(out);

        return out;
    }

    /**
     * Checks the fields, not out, and writes "" for each size that was never set.
     */
    public final void fillMissingSizes(Map<String, Object> out){
        if(this.getSubSize()==null){
            out.put("subsize", "");
        }

        if(this.getSharesize()==null){
            out.put("sharesize", "");
        }

        if(this.getOthersize()==null){
            out.put("othersize", "");
        }
        if(this.getBasesize()==null){
            out.put("basesize", "");
        }

        if(this.getRegGaragesize()==null){
            out.put("reg_garagesize", "");
        }
    }

    public void stripUnusedRemark(Map<String, Object> out) {

        // When present, remarkDirtied must be a Boolean, and the flag itself never reaches the
        // saved map.
        if(out.get("remarkDirtied")==null || !(Boolean)out.get("remarkDirtied") ) {

            out.remove("remark");
        }

        out.remove("remarkDirtied");

    }

    /**
     * Keeps only hid, objind, remark (when dirtied) and the five-agent image keys. The newly
     * uploaded five-agent images become fiveAgent_images, and fvagt_img is an empty list.
     */
    public Map<String, Object> toSimpleMap(){

        Map<String, Object> out = new TreeMap<>();
        out.putAll(data);

        stripUnusedRemark(out);

        out.put("fvagt_img", new ArrayList<String>());
        List<String> new_photos = this.newFiveAgentUploadedImages;
        out.put("fiveAgent_images", new_photos==null?new ArrayList<String>():new_photos);

        out.remove("new_fiveAgent_image");
        out.remove("new_fiveAgent_uploaded_images");
        out.remove("fiveAgent_image");

        out.remove("sca_wid");
        out.remove("sca_hei");
        out.remove("com_qua");


        String[] remaining_keys =
                new String[]{"hid","fiveAgent_images", "fvagt_img","fiveAgent_image_keep","remark","objind"};

        // binarySearch below needs the key list sorted.
        Arrays.sort(remaining_keys);

        // Removing keys is done over a copied key array, so out can change during the loop.
        String[] keys = out.keySet().toArray(new String[0]);

        for(int i = 0; i < keys.length; i++){

            if(!(Arrays.binarySearch(remaining_keys, keys[i]) > -1)){
                out.remove(keys[i]);
            }

        }

        return out;
    }

    public boolean isB1B2B6Type(){
        String[] hash ={"B1", "B2", "B6"};
        Arrays.sort(hash);

        return Arrays.binarySearch(hash, typecode) >= 0;
    }

    public boolean isShareSizeParkingIncluded(){
        return !(shareIncludingParkings==null) &&
                shareIncludingParkings.intern() == "Y".intern();
    }

    public boolean isSizeParkingIncluded(){
        return !(sizeIncludingParkings==null) &&
                sizeIncludingParkings.intern() == "Y".intern();
    }
    /**
     * A String is parsed and an Integer is returned unchanged, with null staying null. Unparsable
     * text or another type such as Long or Double is logged and gives 0, so "12" gives 12, "abc"
     * gives 0 and 12L gives 0.
     */
    public final Integer asInteger(Object obj){

        try{
            return (obj instanceof String) ? Integer.valueOf((String) obj) : (Integer) obj;
        }catch(Exception ex){
            log.error(ex.getMessage(), ex);
        }

        return 0;
    }
    /**
     * An Integer becomes its text, a String is returned unchanged, and null stays null. Any other
     * type, such as Long or Double, is logged and gives "".
     */
    public final String asString(Object obj){
        try{
            return (obj instanceof Integer) ? String.valueOf(obj) : (String) obj;
        }catch(Exception ex){
            log.error(ex.getMessage(), ex);
        }

        return "";
    }
    public String getSizeIncludingParkings(){
        return sizeIncludingParkings;
    }
    public String getPriceIncludingParkings() {
        return priceIncludingParkings;
    }

    public String getShareIncludingParkings(){
        return shareIncludingParkings;
    }

    public boolean isOtherRemarkChanged(String text) {

        // Compares the markup-stripped other remark with the trimmed input. text must be non-null.
        return !getOtherRemarkText().equals(text.trim());
    }

    public boolean isRemarkChanged(String text) {

        // Compares the markup-stripped remark with the trimmed input, so text must be non-null.
        return !getRemarkText().equals(text.trim());
    }

    public boolean isSpecialType(){
        // True for usecode 3, 5 and 12. isRentalListing leaves these out of the rental rows.
        String[] hash ={"3", "5", "12"};
        Arrays.sort(hash);

        return Arrays.binarySearch(hash, String.valueOf(usecode)) >= 0;
    }

    public boolean isRentalListing(){
        return  isRentType() && !isSpecialType();
    }

    /**
     * Returns the flag ids set in identity, for example 5 with options 1 and 4 gives [1, 4]. Null
     * returns null, so toSaveMap keeps the value copied from data.
     */
    public List<Integer> getIdentityList(){

        if(identity == null)return null;

        List<Integer> list = new ArrayList<>();

        List<CodeTables.RentIdentity2Item> identities = CodeTables.getRentIdentities2();


        for(CodeTables.RentIdentity2Item item : identities){
            int ireid = Integer.parseInt(item.getId());

            if((identity & ireid) == ireid){
                list.add(ireid);
            }

        }
        return list;
    }


    /**
     * Same flag decoding as getIdentityList, over the furniture options.
     */
    public List<Integer> getFurnitureList(){
        if(furniture == null)return null;
        List<Integer> list = new ArrayList<Integer>();

        List<CodeTables.RentFurnitureItem> furnitures = CodeTables.getRentFurnitures();


        for(CodeTables.RentFurnitureItem item : furnitures){
            int ieid = Integer.parseInt(item.getId());

            if((furniture & ieid) == ieid){
                list.add(ieid);
            }

        }


        return list;
    }

    /**
     * Same flag decoding, over the rent-include options; toSaveMap saves the list under
     * rental_include.
     */
    public List<Integer> getRentalIncludeList(){
        if(rentalInclude == null)return null;

        List<Integer> list = new ArrayList<Integer>();

        List<CodeTables.RentIncludeItem> rentalincludes = CodeTables.getRentIncludes();


        for(CodeTables.RentIncludeItem item : rentalincludes){
            int ieid = Integer.parseInt(item.getId());

            if((rentalInclude & ieid) == ieid){
                list.add(ieid);
            }

        }


        return list;
    }

    /**
     * Same flag decoding, over the equipment options.
     */
    public List<Integer> getEquipmentList(){
        if(equipment == null)return null;

        List<Integer> list = new ArrayList<Integer>();

        List<CodeTables.RentEquipmentItem> equipments = CodeTables.getRentEquipments();


        for(CodeTables.RentEquipmentItem item : equipments){
            int ieid = Integer.parseInt(item.getId());

            if((equipment & ieid) == ieid){
                list.add(ieid);
            }

        }


        return list;
    }

    public String getParkingsText(){

        // Rentals use the rental parking list, while sales and any other objind use the general
        // list. parkings is unboxed, so it must be non-null, and no match gives "".
        List<CodeTables.NameParkingItem> items = isSaleType() || !isSaleType() && !(isRentType()) ?
                CodeTables.getNameParkings() : CodeTables.getRentNameParkings();

        CodeTables.NameParkingItem found = null;

        for(CodeTables.NameParkingItem item : items){
            if(Integer.parseInt(item.getId()) != parkings)continue;
            found = item;
            break;
        }

        return !(found==null)?found.getTit():"";
    }

    public boolean isTel1Hidden(){
        // Requires both flags to be non-null. When both are 1, the member numbers are shown
        // instead, so neither counts as hidden: (1,0) gives true and (1,1) gives false.
        return (this.tel1Hide != null && this.tel2Hide != null) &&
                !(tel1Hide == 1 && tel2Hide == 1)
                && tel1Hide == 1;
    }

    public boolean isTel2Hidden(){
        return (this.tel1Hide != null && this.tel2Hide != null) &&
                !(tel1Hide == 1 && tel2Hide == 1)
                && tel2Hide == 1;
    }

    public boolean isAddressEditable(){
        // A missing editAddr counts as editable.
        return (this.editAddr == null)|| this.editAddr == 1;
    }

    public boolean hasHid(){
        return !(this.hid == null) && !this.hid.trim().isEmpty();
    }

    public Integer getParkingsKind(){
        return parkingsKind;
    }

    public Double getSinglePrice(){
        return singlePrice;
    }

    public String getPropertyRightText(){
        if(propertyRight==null)return "-";

        List<CodeTables.PropRightItem> items = CodeTables.getPropRights();
        CodeTables.PropRightItem target = null;

        for(CodeTables.PropRightItem p : items){

            if(p.getId().intern() == propertyRight.intern()){
                target = p;
                break;
            }

        }

        return (target==null)?"-":target.getTit();
    }

    public String getParkingsKindText(){
        // Null gives "-", but a code missing from the kinds list gives "".
        if(parkingsKind==null){
            return "-";
        }

        List<CodeTables.ParkingKindItem> items = CodeTables.getParkingKinds();
        CodeTables.ParkingKindItem foundOption = null;

        for(CodeTables.ParkingKindItem item : items){

            if(Integer.parseInt(item.getId()) != parkingsKind)continue;
            foundOption = item;
            break;
        }

        return !(foundOption==null) ? foundOption.getTit(): "";
    }

    /**
     * Null or 0 gives "-". A whole value drops the decimal, so 150.0 gives "150萬" while 150.5
     * gives "150.5萬".
     */
    public String getParkingsPriceText(){
        Double parkingsPrice = getParkingsPrice();
        if(parkingsPrice==null || (parkingsPrice==0)){
            return "-";
        }
        long wholeValue = (long) (double) parkingsPrice;

        return String.format("%s萬",(wholeValue==parkingsPrice)?String.valueOf(wholeValue):String.valueOf(parkingsPrice));

    }
}
