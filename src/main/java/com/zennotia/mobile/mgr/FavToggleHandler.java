/*
 * Turns the outcome of FavMgr.toggleFavorite into UI feedback. A failure shows a long toast. An
 * unfavorite shows a short toast and broadcasts false through the LocalMessageHub. A favorite
 * shows a short toast, then follows dlgType: the activity's advanced dialog, a simple
 * non-cancelable alert whose button listener finishes the work, or nothing more. Fields are public
 * and final so that FavSuccessClickListener can read runnable, localHub and item.
 */
package com.zennotia.mobile.mgr;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import app.util.AndroidUtils;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.BaseActivity;
import com.zennotia.mobile.activity.LocalMessageHub;
import com.zennotia.mobile.data.Item;

public class FavToggleHandler implements FavMgr.ToggleFavHandler {
	public final FavMgr mgr;
	public final BaseActivity activity;
	public final Context context;
	public final FavMgr.ToggleFavHandler.FavSucDlgType dlgType;
	public final Item item;
	public final LocalMessageHub localHub;
	public final Runnable runnable;

	public FavToggleHandler(FavMgr mgr, BaseActivity activity, Context context,
							FavSucDlgType dlgType, Item item, Runnable runnable,
							LocalMessageHub localHub) {
		this.mgr = mgr;
		this.activity = activity;
		this.context = context;
		this.dlgType = dlgType;
		this.item = item;
		this.runnable = runnable;
		this.localHub = localHub;
	}

	@Override
	public void onFailed(ApiResult res) {
		// The ApiResult is ignored; every failure shows the same fixed message.
		Toast.makeText(context,
				context.getString(R.string.i_zennotia_geterror_fav),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * @param hid              所toggle的item的hid
	 * @param isFavAfterToggle 執行後的狀態，true = 已收藏
	 */
	@Override
	public void onToggled(long hid, boolean isFavAfterToggle) {
		if (isFavAfterToggle) {
			activity.showShortToast(context.getString(R.string.g_favored));
			// The runnable and hub go to the activity, which takes over the follow-up for this
			// dialog type.
			if (dlgType == FavMgr.ToggleFavHandler.FavSucDlgType.advance) {
				activity.showFavoriteAddedDialog(String.valueOf(hid), item.getFromId(), item.getFromType(), runnable, localHub);
			} else if (dlgType == FavMgr.ToggleFavHandler.FavSucDlgType.simple) {
				String title = "成功加入追蹤";
				String msg = "現在可以將你的物件分類囉～到追蹤清單新增分類吧！";
				// Not cancelable, so the dialog only closes through the button, whose listener
				// runs the runnable and sends the favorite broadcast. With dlgType none, this
				// handler sends no favorite broadcast.
				AlertDialog dlg = AndroidUtils.createTitledMessageDialog(context, title, msg)
						.setPositiveButton("確定", new FavSuccessClickListener(this, hid))
						.setCancelable(false)
						.create();
				// Styles every part of the dialog with one fixed accent color.
				AndroidUtils.styleDialogAll(context, dlg, Color.parseColor("#FF7D0A"), null, null, null, false);
				dlg.show();
			}
		} else {
			activity.showShortToast(context.getString(R.string.g_unfav));
			// The unfavorite broadcast goes out at once, since no dialog is shown on this path.
			localHub.sendFavMessage(hid, false, item.getObjind());
		}
	}
}
