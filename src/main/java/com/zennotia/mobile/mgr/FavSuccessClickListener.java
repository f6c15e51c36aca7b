/*
 * Positive-button listener for the simple favorite-success alert: it dismisses the dialog, runs
 * the owner's optional runnable, then tells the owner's hub that hid is now favorited.
 */
package com.zennotia.mobile.mgr;

import android.content.DialogInterface;

public class FavSuccessClickListener implements DialogInterface.OnClickListener {
	public final long hid;
	public final FavToggleHandler owner;

	public FavSuccessClickListener(FavToggleHandler owner, long hid) {
		this.owner = owner;
		this.hid = hid;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (owner.runnable != null) owner.runnable.run();
		owner.localHub.sendFavMessage(hid, true, owner.item.getObjind());
	}
}
