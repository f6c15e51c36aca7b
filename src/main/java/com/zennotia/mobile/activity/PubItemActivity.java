/*
 * Base activity for published-item screens that keeps the shared sort state and the data-source
 * choice. sortParams holds a {field, direction} pair. The sortBy methods toggle it on the SORT_
 * constants, mark the tapped button with an arrow after clearing every view tagged "sortButton",
 * show a loading message and call the onSortChanged hook that subclasses use to reload.
 * switchDownloadSource sets src, accType and title, saves them through MemberManager and reloads
 * the same way; the right sliding menu built lazily by initRightMenu calls it when an item type is
 * picked.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.ui.NavigationMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PubItemActivity extends BaseActivity {
	
	// util methods for the sort buttons of the title bar
	
	// recursively collects the views under root whose tag equals the given tag
	public static ArrayList<View> findViewsByTag(ViewGroup root, String tag) {
		ArrayList<View> result = new ArrayList<View>();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			
			// Descends into each child group before testing the child itself, so matches come out
			// depth-first with descendants ahead of their parent; the root's own tag is never
			// tested.
			if (child instanceof ViewGroup) {
				result.addAll(findViewsByTag((ViewGroup)child, tag));
			}

			final Object tagObj = child.getTag();
			// Compared with equals, so the tag must be an equal String, not merely the same text
			// held in another type.
			if (tagObj != null && tagObj.equals(tag)) {
				result.add(child);
			}
			
		}
		
		return result;
	}
	
	/**
	 * Every view tagged "sortButton" under the content view loses all its compound drawables; each
	 * such view must be a TextView or the cast fails.
	 */
	public void clearSortDrawables() {
		View base = findViewById(android.R.id.content);
		ArrayList<View> result = findViewsByTag((ViewGroup)base, "sortButton");
		for(View v : result) {
			((TextView)v).setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					null,
					null
				);
		}
	}
	
	/**
	 * These pairs are compared by content with Arrays.equals, so the toggles work whether
	 * sortParams holds these arrays or equal copies.
	 */
	public static final String[] SORT_MODTIME_ASC         = new String[] { "modtime", "asc" };
	public static final String[] SORT_MODTIME_DESC        = new String[] { "modtime", "desc" };
	
	public static final String[] SORT_SORTTIME_ASC        = new String[] { "sorttime", "asc" };
	public static final String[] SORT_SORTTIME_DESC       = new String[] { "sorttime", "desc" };

	public static final String[] SORT_LISTPRICE_ASC       = new String[] { "listprice", "asc" };
	public static final String[] SORT_LISTPRICE_DESC      = new String[] { "listprice", "desc" };

	public String title = "";
	public String baseTitle = "";
	public String listType;
	
	public SlidingMenu slidingMenu;

	public static enum RightMenuFuncData {
		func0(2, 1, 0, "自刊物件"),
		func1(1, 1, 1, "轉拋物件"),
		func2(2, 2, 2, "子帳號自刊物件"),
		func3(1, 2, 3, "子帳號轉拋物件");

		int src;
		int accType;
		int funcType;
		String screenName;
		RightMenuFuncData(int _src, int _accType, int _funcType, String _screenName) {
			src = _src;
			accType = _accType;
			funcType = _funcType;
			screenName = _screenName;
		}

		public static RightMenuFuncData[] getAll() {
			RightMenuFuncData[] fiAll = {
					func0, func1, func2, func3
			};

			return fiAll;
		}

		/**
		 * Instance method: it returns the first constant whose src and accType both match, or null
		 * when none does.
		 */
		public RightMenuFuncData find(int _src, int _accType) {
			RightMenuFuncData[] fiAll = values();
			for (RightMenuFuncData fi : fiAll)
				if (fi.src == _src && fi.accType == _accType)
					return fi;

			return null;
		}
	}

	/**
	 * Both stay 3 until switchDownloadSource sets them to 1 or 2.
	 */
	public Integer accType = 3;
	public Integer src = 3;

	public int selectedPosition = -1;
	
	public ArrayList<Object> pendingObjects = new ArrayList<Object>();

	// 取得排序後的參數
	public String[] sortParams = new String[0];

	/**
	 * Null defaults here; the in-stock list and detail screens override some of these getters.
	 */
	public Integer getListType() {
		return null;
	}

	public String getObjind() {
		return null;
	}

	/**
	 * Returns a fresh list, so callers cannot alter sortParams through it. Null or empty gives an
	 * empty list; otherwise sortParams must hold at least two entries, e.g. {"listprice","asc"}
	 * gives ["listprice","asc"].
	 */
	public List<String> getSortParams() {
		if (sortParams == null || sortParams.length == 0)
			return new ArrayList<String>();

		List<String> params = new ArrayList<String>();
		params.add(sortParams[0]);
		params.add(sortParams[1]);

		return params;
	}   // end getSortParams

	public Integer getAccType() {
		return accType;
	}

	public Integer getSrc() {
		return src;
	}

	public Long getHid() {
		return null;
	}   // end getHid

	public Integer getTypeParam() {
		return null;
	}

	/**
	 * Cases 0 to 3 each show a loading message and set src, accType and title; case 2, for
	 * example, gives src 2 and accType 2. Any other value leaves them unchanged but still saves
	 * the current values and reloads.
	 */
	public void switchDownloadSource(int sourceType) {
		switch (sourceType) {
		case 0:
			showLoadingDialog("下載自刊物件清單");
			src = 1;
			accType = 2;
			title = "自刊物件";
			break;

		case 1:
			showLoadingDialog("下載轉拋物件清單");
			src = 1;
			accType = 1;
			title = "轉拋物件";
			break;

		case 2:
			showLoadingDialog("下載子帳號自刊物件清單");
			src = 2;
			accType = 2;
			title = "子帳號自刊物件";
			break;

		case 3:
			showLoadingDialog("下載子帳號轉拋物件清單");
			src = 2;
			accType = 1;
			title = "子帳號轉拋物件";
			break;
		}

		// Saving comes after the switch so the stored choice is the one just set, keyed by the
		// concrete class and listType.
		MemberManager mgr = new MemberManager(this);

		mgr.saveFuncData(getClass(), listType, accType, src);

		onSortChanged();
	}   // end switchDownloadSource

  public void showStatus(String gaScreen, String gaCode) {
    // Forwards only gaCode to sendKeyIndexEvent, with the fixed value 6.
    sendKeyIndexEvent(gaCode, 6);
  }

	/**
	 * Called after the sort order or the data source changes;
	 * subclasses reload their list here.
	 */
	public void onSortChanged() {
		// nothing
	}   // end onSortChanged

	/* marks the given sort button with the arrow icon after clearing the others */
	public void setSortButtonIcon(View local, Integer iconResId) {
		// Clearing first keeps at most one arrow among the tagged buttons; the target must be a
		// TextView and gets white text with the icon on its right.
		clearSortDrawables();
		((TextView)local).setTextColor(getResources().getColor(R.color.clr_white));
		((TextView) local).setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				getResources().getDrawable(iconResId),
				null
		);
	}

	/**
	 * Sets up the right-hand sliding menu
	 */
	public void showRightMenu() {
		initRightMenu();
	}

	public void initRightMenu() {
		// The early return means the menu is built at most once per activity.
		if (slidingMenu != null)
			return;

		slidingMenu = new NavigationMenu(this,
				new NavigationMenu.ItemTypeActionListener() {
					// The member is read once when the listener is built, and both capability
					// checks use that snapshot.
					public Member member = getMember();

					@Override
					public boolean hasSubAccounts() {
						return member.hasAddonIdent();
					}

					@Override
					public void selectItemType(int action) {
						// The picked menu entry passes straight through as the sourceType that
						// switchDownloadSource handles in cases 0 to 3.
						switchDownloadSource(action);
					}

					@Override
					public boolean hasTransferItems() {
						return member.isSalesIdent();
					}
				}
		);
	}

	/*
	 * Finish with result
	 */
	public void finishWithResult() {
		setResult(RESULT_OK);
		finish();

		// finish() does not stop this method, so rebuildScreen still runs after the result is set.
		rebuildScreen(false);
	}   // end finishWithResult

	/*
	 * 切換目前庫存物件的排序。此方法是針對租/售金額切換的機制
	 */
	public void sortByListprice(View view) {
		// Ascending flips to descending; anything else, including a sort on a different field,
		// starts ascending.
		boolean isAsc = Arrays.equals(sortParams, SORT_LISTPRICE_ASC);
		// listType must be non-null here: "R" selects the rent wording and any other value selects
		// the sale wording.
		String priceType = listType.equals("R") ? "租金" : "售價";

		if (isAsc) {
			sortParams = SORT_LISTPRICE_DESC;
			setSortButtonIcon(
					view.findViewWithTag("sortButton"),
					R.drawable.ic_arrow_down_white_24dp);
			showLoadingDialog(String.format("%s由高到低排序", priceType));
		} else {
			sortParams = SORT_LISTPRICE_ASC;
			setSortButtonIcon(
					view.findViewWithTag("sortButton"),
					R.drawable.ic_arrow_up_white_24dp);
			showLoadingDialog(String.format("%s由低到高排序", priceType));
		}

		onSortChanged();
	}

	/* toggles the modification time sort order */
	public void sortByModTime(View view) {
		clearSortDrawables();

		logger.debug(">>> sort select: " + sortParams);

		// check first before modifying
		boolean isDesc = Arrays.equals(sortParams, SORT_MODTIME_DESC);
		if (isDesc) {
			sortParams = SORT_MODTIME_ASC;
			setSortButtonIcon(
					view.findViewWithTag("sortButton"),
					R.drawable.ic_arrow_up_white_24dp);
		} else {
			sortParams = SORT_MODTIME_DESC;
			setSortButtonIcon(
					view.findViewWithTag("sortButton"),
					R.drawable.ic_arrow_down_white_24dp);
		}

		String type = "修改";
		// Only the exact class ActiveItemListActivity, not its subclasses, gets the alternate
		// wording.
		if (getClass() == ActiveItemListActivity.class) {
			type = "上架";
		}

		if(isDesc) {
			showLoadingDialog(String.format("%s時間由舊到新排序", type));
		} else {
			showLoadingDialog(String.format("%s時間由新到舊排序", type));
		}

		onSortChanged();
	}

	/* toggles the update time sort order */
	public void sortBySortTime(View view) {
		// Descending flips to ascending; anything else starts descending.
		if (Arrays.equals(sortParams, SORT_SORTTIME_DESC)) {
			sortParams = SORT_SORTTIME_ASC;
			setSortButtonIcon(
					view.findViewWithTag("sortButton"),
					R.drawable.ic_arrow_up_white_24dp);
			showLoadingDialog("更新時間由舊到新排序");
		} else {
			sortParams = SORT_SORTTIME_DESC;
			setSortButtonIcon(
					view.findViewWithTag("sortButton"),
					R.drawable.ic_arrow_down_white_24dp);
			showLoadingDialog("更新時間由新到舊排序");
		}
		onSortChanged();
	}   // end sortBySortTime
}   // end class
