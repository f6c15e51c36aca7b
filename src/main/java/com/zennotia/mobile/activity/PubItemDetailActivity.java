/*
 * Detail screen for one published item. hid and objind come from the launching intent, and
 * fetchDetail posts them with the member id to the sale or rent endpoint through RequestTask. The
 * result goes to whatever callback createApiCallback supplies. onActivityResult hides the photo
 * grid, shows a loading message and fetches again after an edit (request 4) or a successful
 * request 5 or 6.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.ui.ExpandableHeightGridView;

import java.util.HashMap;

import api.ApiUrls;

public class PubItemDetailActivity extends PubItemActivity {
	public boolean isEdited;
	@BindView(R.id.photo_grid) protected ExpandableHeightGridView expandableHeightGridView;

	@Override
	public Long getHid() {
		// Returns 0 when the intent has no "hid" extra.
		return getIntent().getLongExtra("hid", 0);
	}   // end getHid

	@Override
	public String getObjind() {
		return getIntent().getStringExtra("objind");
	}   // end getObjind
	
	public RequestTask.RequestCallback createApiCallback() {
		return null;
	}   // end createApiCallback
	
	public Long getMemberId() {
		Long id = 0L;

		Member mem = getMember();
		// Falls back to 0 when no member is available.
		if (mem == null)
			return id;

		return mem.getId();
	}   // getMemberId
	
	public void fetchDetail() {
		HashMap params = new HashMap<>();
		params.put("hid", getHid().toString());
		params.put("uid", getMemberId().toString());
		// getTypeParam is null unless a subclass overrides it; HashMap accepts a null value.
		params.put("type", getTypeParam());

    String objind = getObjind();
    // Interned strings compare equal by content, so exactly "S" picks the sale URL and any other
    // value the rent URL; objind must be non-null.
    String url = objind.intern() == "S".intern() ?
            ApiUrls.PUBLIC_SALE_URL : ApiUrls.PUBLIC_RENT_URL;

		new RequestTask(createApiCallback(), url, params)
		.execute();
	}   // end fetchDetail

	@Override
	public void onActivityResult(
		int requestCode, int resultCode, Intent data
	) {
		super.onActivityResult(requestCode, resultCode, data);

		logger.debug("retcod: " + resultCode + ", " + (resultCode == RESULT_OK));
		logger.debug("reqcod: " + requestCode + ", " + (requestCode == 4));

		if (requestCode == 4) {
			// Request 4 reloads only when data is present and carries edited=true; the flag is
			// kept in isEdited.
			if (data == null) {
				return;
			}

			isEdited = data.getBooleanExtra("edited", false);
			if (!isEdited)
				return;

			showLoadingDialog("資料下載中請稍候");

			final View photoGrid = findViewById(R.id.photo_grid);
			photoGrid.setVisibility(View.GONE);

			// reload the detail
			fetchDetail();
		} else if (requestCode == 5 ||
				requestCode == 6) {
            if (data == null) {
                return;
            }

            // Requests 5 and 6 reload only when the "succ" extra is true.
            boolean isFetchSuccess = data.getBooleanExtra("succ", false);
            if (!isFetchSuccess) {
                return;
            }

            showLoadingDialog("資料下載中請稍候");

            final View photoGrid = findViewById(R.id.photo_grid);
            photoGrid.setVisibility(View.GONE);

            // reload the detail
            fetchDetail();
        }
	}   // end onActivityResult
}   // end class
