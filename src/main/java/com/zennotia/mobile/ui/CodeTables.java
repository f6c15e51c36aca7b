/*
 * Holds the app's lookup tables of code items in one shared INSTANCE, filled once from the
 * posenu.xml asset and then read through static getters. init stores the Context and runs
 * loadFromXml. loadFromXml uses XPath to take the text of each section under /enu and Gson to
 * parse that text as a JSON array into the matching list field. After the use codes, type codes
 * and options are parsed, resolveTypesForAll links each use code to its type codes. Until init
 * runs, every list field is null and the SrchMgr-backed methods pass a null Context.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.zennotia.mobile.mgr.SrchMgr;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import com.google.gson.reflect.TypeToken;

public class CodeTables {

	public static final Logger LOG = LoggerFactory.getLogger(CodeTables.class);

	/**
	 * The single shared instance read by every static method; the non-static inner item classes
	 * built in static code need it as their enclosing instance.
	 */
	public static final CodeTables INSTANCE = new CodeTables();

	/**
	 * Set once by init. A non-null value makes later init calls return early; it is also handed to
	 * each SrchMgr and used to open the asset.
	 */
	public Context context;

	public List<UseCodeItem> sUseCodes;
	public List<UseCodeItem> rUseCodes;
	/**
	 * Type codes referenced by id from each use code's tcm string; resolveTypes searches this
	 * list, so it must be parsed before the use codes are resolved.
	 */
	public List<TypeCodeItem> typeCodes;
	public List<PropUseCodeItem> propUseCodes;
	public List<AgeTypeItem> ageTypes;
	public List<BedroomItem> bedrooms;
	public List<LivingRoomItem> livingRooms;
	public List<BathroomItem> bathrooms;
	public List<BalconyItem> balconies;
	public List<KitchenItem> kitchens;
	public List<ChamberItem> chambers;
	public List<ManageItem> manages;
	public List<PartitionItem> partitions;
	public List<PropRightItem> propRights;
	public List<RentIncludeItem> rentIncludes;
	public List<RentDepositItem> rentDeposits;
	public List<StoreRentDayItem> storeRentDays;
	public List<RentEquipmentItem> rentEquipments;
	public List<RentFurnitureItem> rentFurnitures;
	public List<RentCookItem> rentCooks;
	public List<RentPetItem> rentPets;
	public List<RentSexItem> rentSexes;
	public List<RentIdentityItem> rentIdentities;
	public List<RentIdentity2Item> rentIdentities2;
	public List<RentLandlordItem> rentLandlords;
	public List<TelAreaItem> telAreaCodes;
	public List<HidePhoneItem> hidePhones;
	public List<ServiceFeeItem> serviceFees;
	public List<FindDateMonthItem> findDateMonths;
	public List<ParkingKindItem> parkingKinds;
	/**
	 * Option mappings for obj "S" and "R", parsed from /enu/opt; getOptions picks between them and
	 * findOptionLabels searches them.
	 */
	public List<OptionMapping> sOptions;
	public List<OptionMapping> rOptions;
	/**
	 * Parsed with element type Object, so Gson yields untyped values (maps, lists, strings,
	 * numbers) instead of item objects; directions and protectedPhones are loaded the same way.
	 */
	public List<Object> industryTypes;
	public List<Object> directions;
	public List<NameParkingItem> nameParkings;
	public List<Object> protectedPhones;
	/**
	 * Uses the same item class as nameParkings but is parsed from the separate
	 * /enu/rentnameparking section.
	 */
	public List<NameParkingItem> rentNameParkings;

	/**
	 * Builds a selection list whose first row is a placeholder with id "-1". A null zipcode
	 * returns only that row. Otherwise each entry of SrchMgr.getZipcodeNames follows, key as id
	 * and value as tit, in the map's iteration order; a map of two entries gives three rows.
	 */
	public static List<SelectableChildItem> getChildOptions(String zipcode) {
		List<SelectableChildItem> list = new ArrayList<SelectableChildItem>();
		{
			// SelectableChildItem is a non-static inner class, so it has to be created with
			// INSTANCE as its enclosing instance.
			SelectableChildItem item = INSTANCE.new SelectableChildItem();
			item.id = "-1";
			item.tit = "請選擇";
			list.add(item);
		}
		if (zipcode == null)
			return list;

		// Relies on init having set INSTANCE.context.
		SrchMgr srch = new SrchMgr(INSTANCE.context);
		Map<String, String> locations = srch.getZipcodeNames(zipcode);
		for (String id : locations.keySet()) {
			SelectableChildItem i = INSTANCE.new SelectableChildItem();
			i.id = id;
			i.tit = locations.get(id);
			list.add(i);
		}

		return list;
	}

	/**
	 * Same shape as getChildOptions but over SrchMgr.getCityNames: a "-1" placeholder row first,
	 * then one row per city key in map iteration order, with no null case to short-circuit.
	 */
	public static List<SelectableRegionItem> getRegionItems() {
		SrchMgr srch = new SrchMgr(INSTANCE.context);
		Map<String, String> locations = srch.getCityNames();

		List<SelectableRegionItem> list = new ArrayList<SelectableRegionItem>();
		SelectableRegionItem empty = INSTANCE.new SelectableRegionItem();
		empty.id = "-1";
		empty.tit = "請選擇";
		list.add(empty);
		for (String city : locations.keySet()) {
			SelectableRegionItem item = INSTANCE.new SelectableRegionItem();
			item.id = city;
			item.tit = locations.get(city);
			list.add(item);
		}

		return list;
	}

	/**
	 * Returns null, not an empty array, when findLocationNames returns null, so callers must check
	 * for null.
	 */
	public static String[] searchKeywords(String keyword) {
		SrchMgr srch = new SrchMgr(INSTANCE.context);
		List<String> items = srch.findLocationNames(keyword);
		return items == null ? null : items.toArray(new String[0]);
	}

	/**
	 * Like every table getter here, returns the shared list itself, so a caller that changes it
	 * changes it for all later readers; the result is null before init.
	 */
	public static List<RentCookItem> getRentCooksList() {
		return INSTANCE.rentCooks;
	}

	public static List<RentDepositItem> getRentDeposits() {
		return INSTANCE.rentDeposits;
	}

	public static List<RentEquipmentItem> getRentEquipments() {
		return INSTANCE.rentEquipments;
	}

	public static List<FindDateMonthItem> getFindDateMonths() {
		return INSTANCE.findDateMonths;
	}

	public static List<RentSexItem> getRentSexes() {
		return INSTANCE.rentSexes;
	}

	public static List<RentIdentityItem> getRentIdentities() {
		return INSTANCE.rentIdentities;
	}

	public static List<RentIdentity2Item> getRentIdentities2() {
		return INSTANCE.rentIdentities2;
	}

	public static List<RentLandlordItem> getRentLandlords() {
		return INSTANCE.rentLandlords;
	}

	public static List<TelAreaItem> getTelAreaCodes() {
		return INSTANCE.telAreaCodes;
	}

	public static List<HidePhoneItem> getHidePhones() {
		return INSTANCE.hidePhones;
	}

	public static List<ServiceFeeItem> getServiceFees() {
		return INSTANCE.serviceFees;
	}

	/**
	 * Each item subclass returns tit from toString so it can be shown directly as label text. The
	 * base CodeItem and TypeCodeItem keep the ReflectionToStringBuilder form instead.
	 */
	public class SelectableChildItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class SelectableRegionItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class FindDateMonthItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class ServiceFeeItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class HidePhoneItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class TelAreaItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentLandlordItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentIdentity2Item extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentIdentityItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentPetItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentSexItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentCookItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentEquipmentItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentFurnitureItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentIncludeItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class RentDepositItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class StoreRentDayItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class PropRightItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class PartitionItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class ManageItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class NameParkingItem extends CodeItem {
		public String toString() {
			return this.tit;
		}
	}

	public class ChamberItem extends CodeItem {

		@Override
		public String toString() {
			return this.tit;
		}
	}

	public class KitchenItem extends CodeItem {

		@Override
		public String toString() {
			return this.tit;
		}
	}

	public class BalconyItem extends CodeItem {

		@Override
		public String toString() {
			return this.tit;
		}
	}

	public class BathroomItem extends CodeItem {

		@Override
		public String toString() {
			return this.tit;
		}
	}

	public class LivingRoomItem extends CodeItem {

		@Override
		public String toString() {
			return this.tit;
		}
	}

	public class BedroomItem extends CodeItem {

		@Override
		public String toString() {
			return this.tit;
		}
	}

	public class AgeTypeItem extends CodeItem {

		@Override
		public String toString() {
			return this.tit;
		}
	}

	public class ParkingKindItem extends CodeItem {

		public String toString() {
			return this.tit;
		}
	}

	public class PropUseCodeItem extends CodeItem {

		public String toString() {
			return this.tit;
		}

	}

	/**
	 * Not a CodeItem: besides id and tit it carries ico, the comma-separated tcm string and tyc,
	 * the TypeCodeItem objects resolved from tcm.
	 */
	public class UseCodeItem {

		String id;
		String tit;
		String ico;
		// comma separated type code ids
		String tcm;
		/**
		 * resolveTypes replaces this with a fresh list built from tcm, so any value Gson parsed
		 * into it is discarded.
		 */
		List<TypeCodeItem> tyc;

		public String getIco() {
			return ico;
		}

		public String getId() {
			return id;
		}

		public String getTcm() {
			return tcm;
		}

		public String getTit() {
			return tit;
		}

		public List<TypeCodeItem> getTyc() {
			return tyc;
		}

		@Override
		public String toString() {
			// Lists every field, including tyc, through reflection rather than returning tit.
			return new ReflectionToStringBuilder(this).toString();
		}
	}

	/**
	 * Matched by id against the entries of a use code's tcm in resolveTypes.
	 */
	public class TypeCodeItem extends CodeItem {
	}

	/**
	 * Maps one option label, opt, to the use code ids in ucm; findOptionLabels returns opt for
	 * each mapping whose ucm holds a given use code.
	 */
	public class OptionMapping {

		String opt;
		// comma separated use code ids
		String ucm;

		public String getOpt() {
			return opt;
		}

		public String getUcm() {
			return ucm;
		}

		@Override
		public String toString() {
			return new ReflectionToStringBuilder(this).toString();
		}
	}

	/**
	 * Base for most tables. Gson fills tit and id from JSON keys of the same names, and the
	 * subclasses only change toString.
	 */
	public class CodeItem {

		String tit;
		String id;

		public String getId() {
			return id;
		}

		public String getTit() {
			return tit;
		}

		@Override
		public String toString() {
			return new ReflectionToStringBuilder(this).toString();
		}
	}

	/**
	 * Interning both sides makes == compare by content: "S" selects sUseCodes, "R" selects
	 * rUseCodes, and any other value falls through; a null obj throws NullPointerException.
	 */
	public static List<UseCodeItem> getUseCodes(String obj) {
		if (obj.intern() == "S".intern())
			return INSTANCE.sUseCodes;
		else if (obj.intern() == "R".intern())
			return INSTANCE.rUseCodes;
		// The fallback is a new empty list on each call and is not stored.
		return new ArrayList<UseCodeItem>();
	}

	// Links each use code to the type codes listed in its tcm field.
	public void resolveTypes(UseCodeItem item) {
		// Starting tyc afresh means a repeat call rebuilds the links instead of appending
		// duplicates.
		item.tyc = new ArrayList<TypeCodeItem>();

		// tcm must be non-null and typeCodes loaded. Ids are split on commas without trimming;
		// e.g. tcm "1,3" adds every type code with id "1", then every one with id "3", and an id
		// listed twice is added twice.
		String[] ids = item.getTcm().split(",");
		for (String id : ids) {
			for (TypeCodeItem t : typeCodes) {
				// Interning both ids turns == into a content comparison.
				if (id.intern() == t.getId().intern())
					item.tyc.add(t);
			}
		}
	}

	/**
	 * Walks sUseCodes, then rUseCodes. loadFromXml calls it only after parsing both lists and
	 * typeCodes, because resolveTypes reads all three.
	 */
	public void resolveTypesForAll() {
		for (List<UseCodeItem> items : new List[] { sUseCodes, rUseCodes }) {
			for (UseCodeItem item : items) {
				resolveTypes(item);
			}
		}
	}

	public static List<TypeCodeItem> getTypeCodes() {
		return INSTANCE.typeCodes;
	}

	public static List<PropUseCodeItem> getPropUseCodes() {
		return INSTANCE.propUseCodes;
	}

	public static List<AgeTypeItem> getAgeTypes() {
		return INSTANCE.ageTypes;
	}

	public static List<BedroomItem> getBedrooms() {
		return INSTANCE.bedrooms;
	}

	public static List<LivingRoomItem> getLivingRooms() {
		return INSTANCE.livingRooms;
	}

	public static List<BathroomItem> getBathrooms() {
		return INSTANCE.bathrooms;
	}

	public static List<BalconyItem> getBalconies() {
		return INSTANCE.balconies;
	}

	public static List<KitchenItem> getKitchens() {
		return INSTANCE.kitchens;
	}

	public static List<ChamberItem> getChambers() {
		return INSTANCE.chambers;
	}

	public static List<NameParkingItem> getNameParkings() {
		return INSTANCE.nameParkings;
	}

	public static List<NameParkingItem> getRentNameParkings() {
		return INSTANCE.rentNameParkings;
	}

	public static List<ParkingKindItem> getParkingKinds() {
		return INSTANCE.parkingKinds;
	}

	public static List<ManageItem> getManages() {
		return INSTANCE.manages;
	}

	public static List<PartitionItem> getPartitions() {
		return INSTANCE.partitions;
	}

	public static List<PropRightItem> getPropRights() {
		return INSTANCE.propRights;
	}

	public static List<RentIncludeItem> getRentIncludes() {
		return INSTANCE.rentIncludes;
	}

	public static List<StoreRentDayItem> getStoreRentDays() {
		return INSTANCE.storeRentDays;
	}

	public static List<RentFurnitureItem> getRentFurnitures() {
		return INSTANCE.rentFurnitures;
	}

	public static List<RentPetItem> getRentPets() {
		return INSTANCE.rentPets;
	}

	/**
	 * For obj "S" or "R", returns opt of each mapping whose ucm contains useCode as a whole entry,
	 * in mapping order; any other obj gives an empty list. E.g. ucm "5,12,3" sorts as strings to
	 * [12, 3, 5], and useCode "3" is found at index 1, so that opt is added.
	 */
	public static List<String> findOptionLabels(String obj, String useCode) {
		List<String> strs = new ArrayList<String>();
		List<OptionMapping> opts = getOptions(obj);
		// getOptions yields null when the matching list was never filled, such as before init.
		if (opts == null)
			return strs;

		for (OptionMapping o : opts) {
			String[] ids = o.getUcm().split(",");
			// binarySearch needs a sorted array, so each mapping's ids are split and sorted again
			// on every call.
			Arrays.sort(ids);
			if (Arrays.binarySearch(ids, useCode) >= 0) {
				strs.add(o.getOpt());
			}
		}

		return strs;
	}

	/**
	 * Same interned comparison and empty-list fallback as getUseCodes, but over the option
	 * mappings.
	 */
	public static List<OptionMapping> getOptions(String obj) {
		if (obj.intern() == "S".intern())
			return INSTANCE.sOptions;
		else if (obj.intern() == "R".intern())
			return INSTANCE.rOptions;
		return new ArrayList<OptionMapping>();
	}

	/**
	 * Only the first call loads. Once context is set, later calls return at once, even with a
	 * different Context. context is set before loading, so if loadFromXml throws, a later init
	 * does not retry.
	 */
	public static void init(Context context) {
		if (INSTANCE.context != null)
			return;
		INSTANCE.context = context;
		INSTANCE.loadFromXml();
	}

	// Each section of posenu.xml holds a JSON array of code items.
	public void loadFromXml() {
		try {

			AssetManager assets = INSTANCE.context.getAssets();
			InputStream istr = assets.open("posenu.xml");
			InputSource input = new InputSource(istr);

			XPath xpath = XPathFactory.newInstance().newXPath();
			// Evaluating "/" parses the stream once into a DOM node; every later query runs
			// against this node, because the InputSource stream can be read only once.
			Node root = (org.w3c.dom.Node) xpath.evaluate("/", input,
					XPathConstants.NODE);
			// A STRING result is the text content of the first matching element, or an empty
			// string when none matches; trim drops the whitespace around the JSON array before
			// Gson parses it.
			String xml = ((String) xpath.evaluate(
					"/enu/usecode[@obj='S']", root, XPathConstants.STRING))
					.trim();

			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// UseCodeItem objects rather than untyped maps.
			Type listType = new TypeToken<List<UseCodeItem>>() {
			}.getType();
			sUseCodes = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/usecode[@obj='R']", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<UseCodeItem>>() {
			}.getType();
			rUseCodes = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/typecode", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<TypeCodeItem>>() {
			}.getType();
			typeCodes = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/industrytype", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<Object>>() {
			}.getType();
			industryTypes = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/opt[@obj='S']", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<OptionMapping>>() {
			}.getType();
			sOptions = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/opt[@obj='R']", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<OptionMapping>>() {
			}.getType();
			rOptions = gson.fromJson(xml, listType);

			// Must come after the S and R use codes and typeCodes are parsed, since resolveTypes
			// walks both use code lists and searches typeCodes.
			resolveTypesForAll();

			xml = ((String) xpath.evaluate("/enu/propusecode", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<PropUseCodeItem>>() {
			}.getType();
			propUseCodes = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/agetype", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<AgeTypeItem>>() {
			}.getType();
			ageTypes = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/bedroom", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<BedroomItem>>() {
			}.getType();
			bedrooms = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/livingroom", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<LivingRoomItem>>() {
			}.getType();
			livingRooms = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/bathroom", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<BathroomItem>>() {
			}.getType();
			bathrooms = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/balcony", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<BalconyItem>>() {
			}.getType();
			balconies = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/kitchen", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<KitchenItem>>() {
			}.getType();
			kitchens = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/chamber", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<ChamberItem>>() {
			}.getType();
			chambers = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/nameparking", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<NameParkingItem>>() {
			}.getType();
			nameParkings = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/parkingkind", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<ParkingKindItem>>() {
			}.getType();
			parkingKinds = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/manage", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<ManageItem>>() {
			}.getType();
			manages = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/direction", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<Object>>() {
			}.getType();
			directions = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/partition", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<PartitionItem>>() {
			}.getType();
			partitions = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/propright", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<PropRightItem>>() {
			}.getType();
			propRights = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentnameparking", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<NameParkingItem>>() {
			}.getType();
			rentNameParkings = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentinclude", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentIncludeItem>>() {
			}.getType();
			rentIncludes = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentdepositm", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentDepositItem>>() {
			}.getType();
			rentDeposits = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/storerentday", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<StoreRentDayItem>>() {
			}.getType();
			storeRentDays = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentequipments", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentEquipmentItem>>() {
			}.getType();
			rentEquipments = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentfurniture", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentFurnitureItem>>() {
			}.getType();
			rentFurnitures = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentcook", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentCookItem>>() {
			}.getType();
			rentCooks = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentpet", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentPetItem>>() {
			}.getType();
			rentPets = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentsex", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentSexItem>>() {
			}.getType();
			rentSexes = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentidentity", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentIdentityItem>>() {
			}.getType();
			rentIdentities = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentidentity2", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentIdentity2Item>>() {
			}.getType();
			rentIdentities2 = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/rentlandlord", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<RentLandlordItem>>() {
			}.getType();
			rentLandlords = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/tel1areano", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<TelAreaItem>>() {
			}.getType();
			telAreaCodes = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/hidephone", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<HidePhoneItem>>() {
			}.getType();
			hidePhones = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/prtdphone", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<Object>>() {
			}.getType();
			protectedPhones = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/servicefee", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<ServiceFeeItem>>() {
			}.getType();
			serviceFees = gson.fromJson(xml, listType);

			xml = ((String) xpath.evaluate("/enu/findatemonths", root,
					XPathConstants.STRING)).trim();
			listType = new TypeToken<List<FindDateMonthItem>>() {
			}.getType();
			findDateMonths = gson.fromJson(xml, listType);

			// Reached only when every section has parsed.
			istr.close();
		} catch (Exception e) {
			// Any failure, such as a missing asset, an XPath error or bad JSON, is rethrown
			// unchecked and stops loading at that section; fields after it keep their earlier
			// values.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		// Dumps every table field of the singleton through reflection.
		return new ReflectionToStringBuilder(this).toString();
	}
}
