/*
 * Shows notification on/off switches backed by two server requests. onCreate hides every switch,
 * wires each one to updateNotifySetting, then calls loadNotifySettings. Its reply lands in
 * applyNotifySettings, which sets the stored values and reveals the rows. The shared
 * sendSwitchChanges flag lets applyNotifySettings set switches without each change posting an
 * update back. onNewIntent repeats the load when the activity receives a new intent.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.ToolbarHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class NtSetActivity extends BaseActivity {

	/**
	 * Gate read first by updateNotifySetting; while false, a switch change sends no request and
	 * opens no dialog.
	 */
	public boolean sendSwitchChanges = true;

	public ToolbarHelper titleBar;
	
	public SwitchCompat itemSwitch;
	public SwitchCompat newItemSwitch;
	public SwitchCompat itemPriceSwitch;
	public SwitchCompat advanceSwitch;
	public View advanceContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nt_set);

		titleBar = new ToolbarHelper(this).setTitle("通知設定");

		itemSwitch = findViewById(R.id.ntset_recom_item_switch);
		newItemSwitch = findViewById(R.id.ntset_new_item_switch);
		itemPriceSwitch = findViewById(R.id.ntset_item_price_switch);
		advanceSwitch = findViewById(R.id.ntset_advance_switch);
		advanceContainer = findViewById(R.id.ntset_advance_container);
		
		// Rows stay hidden until applyNotifySettings gets a status code of 0, so no switch is
		// shown before its stored value is set.
		itemSwitch.setVisibility(View.GONE);
		newItemSwitch.setVisibility(View.GONE);
		itemPriceSwitch.setVisibility(View.GONE);
		advanceContainer.setVisibility(View.GONE);
		((ViewGroup)advanceSwitch.getParent()).setVisibility(View.GONE);

		// Each listener passes a fixed func key with the new checked state to updateNotifySetting.
		itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateNotifySetting("item_recommend",isChecked);
			}
		});
		newItemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateNotifySetting("item_new",isChecked);
			}
		});
		itemPriceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateNotifySetting("item_price",isChecked);
			}
		});
		itemPriceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateNotifySetting("item_price",isChecked);
			}
		});
		
		advanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateNotifySetting("advance",isChecked);
			}
		});

		// The result arrives later through the request callback, which hands it to
		// applyNotifySettings.
		loadNotifySettings();
	}

	// 開關通知設定
	public void updateNotifySetting(String func, boolean isOpen) {
		// Returns before the loading dialog and the request, so a programmatic setChecked while
		// the flag is false costs nothing.
		if (!sendSwitchChanges) {
			return;
		}
		showDefaultLoadingDialog();
		Map<String, Object> params = new LinkedHashMap<String,Object>();
		params.put("func", func);
		params.put("isOpen", isOpen);
		// The same func and isOpen pair goes to RequestTask as state data. The success callback
		// reads it back from result.getStateData() to decide which switch to set.
		Map<String,Object> data = new LinkedHashMap<String,Object>();
		data.put("func", func);
		data.put("isOpen", isOpen);

		new RequestTask(new RequestTask.ContextCallback(this) {
			@Override
			public void onRequestFailed(ApiResult result) {
				showRequestError(result);
			}

			@Override
			public void onRequestSuccess(ApiResult result) {
				try {
					// An empty reply, a reply whose "result" is false, and any parse exception all
					// leave the switches untouched; the first two also show a toast.
					if (result.empty()) {
						logger.error("empty");

						// 顯示更新失敗
						showShortToast(getString(R.string.message_query_failed));
					} else {
						// 正常返回
						if (new JsonParser().parse(result.getJsonData()).getAsJsonObject().get("result").getAsBoolean()) {
							String func = (String) ((Map)result.getStateData()).get("func");
							Boolean isOpen = (Boolean) ((Map)result.getStateData()).get("isOpen");
							SwitchCompat selectedSw = null;

							// Maps the func key back to its switch; a key that matches no branch
							// leaves selectedSw null and nothing is set.
							if (func.equals("item")) {
								selectedSw = itemSwitch;
							}
							else if (func.equals("item_new")) {
								selectedSw = newItemSwitch;
							}
							else if (func.equals("item_price")) {
								selectedSw = itemPriceSwitch;
							}
							// 進階設定
							else if (func.equals("advance")) {
								selectedSw = advanceSwitch;
							}

							if (selectedSw != null) {
								selectedSw.setChecked(isOpen);
							}
						}
						// 返回失敗
						else {
							logger.error("failed");

							// 顯示更新失敗
							showShortToast(getString(R.string.message_query_failed));
						}
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
				} finally {
					// Closes the dialog opened above for every success-path outcome, including a
					// thrown exception.
					dismissLoadingDialog();
				}
			}
		}, "recom.notify.set.open", params, data).execute();
	}

	// 載入通知設定
	public void loadNotifySettings() {
		showDefaultLoadingDialog();
		// The list request carries no parameters.
		Map<String, Object> params = new HashMap<String,Object>();

		new RequestTask(new RequestTask.ContextCallback(this) {
			@Override
			public void onRequestFailed(ApiResult result) {
				showRequestError(result);
			}

			@Override
			public void onRequestSuccess(ApiResult result) {
				applyNotifySettings(result);
			}
		}, "recom.notify.get.list", params).execute();
	}

	/**
	 * Shared failure handler for both requests: it logs the server message and shows the
	 * connection error.
	 */
	public void showRequestError(ApiResult result) {
		logger.debug("onRequestFailed callback");

		// 記錄錯誤訊息
		logger.error(String.format("onErr: %s", result.getMessage()));
		showConnectionError();
	}

	// 套用通知設定
	public void applyNotifySettings(ApiResult result) {
		try {
			// Status code 0 is success; any other code only shows a toast and leaves every row
			// hidden.
			if (result.getStatusCode() == 0) {
				// 返回正常
				JSONObject json = new JSONObject(result.getJsonData());
				// "item", "newItem" and "itemPrice" are required: getBoolean throws when one is
				// missing, the catch only logs it, and the rows stay hidden. "advance" is optional
				// and defaults to false.
				boolean recommend = json.getBoolean("item");
				boolean newItem = json.getBoolean("newItem");
				boolean advance = json.has("advance") ? json.getBoolean("advance") : false;
				boolean priceItem = json.getBoolean("itemPrice");

				// sendSwitchChanges is false only while the stored values are being applied: setting them
				// sends no request.
				sendSwitchChanges = false;

				itemSwitch.setChecked(recommend);
				newItemSwitch.setChecked(newItem);
				itemPriceSwitch.setChecked(priceItem);
				
				sendSwitchChanges = true;
				
				itemSwitch.setVisibility(View.VISIBLE);
				newItemSwitch.setVisibility(View.VISIBLE);
				itemPriceSwitch.setVisibility(View.VISIBLE);
				
				// Unless isPublishingMember() is true, the advance row and its container stay hidden
				// as set in onCreate.
				if (isPublishingMember()) {
					((ViewGroup)advanceSwitch.getParent()).setVisibility(View.VISIBLE);
					advanceSwitch.setChecked(advance);
					advanceContainer.setVisibility(View.VISIBLE);
				}
			} else {
				// 顯示錯誤訊息
				showShortToast(getString(R.string.zennotia_connect_error_title));
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			// Closes the dialog opened by loadNotifySettings whether parsing succeeded or threw.
			dismissLoadingDialog();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		logger.debug("onNewIntent callback");
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent, then the reload refreshes
		// the switches from the server.
		setIntent(intent);
		loadNotifySettings();
	}
}
