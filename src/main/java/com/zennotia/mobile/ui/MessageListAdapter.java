/*
 * Turns ChatMessage objects into conversation-list rows. Each row shows a time, a sender or
 * conversation name, a mute icon, an item thumbnail and a preview that is either an image or
 * tag-stripped text. Group rooms and private chats are laid out differently, decided per row from
 * the message's room type. After binding, the optional ItemActionListener receives the content
 * area and the action button. Every row reports header id 0, and the header view is empty.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.ChatListActivity2;
import com.zennotia.mobile.data.ChatMessage;
import com.zennotia.mobile.mgr.RmsgManager;

import app.synovel.TaggedMessageUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 聊天訊息列表的 ArrayAdapter
 */
public class MessageListAdapter<T> extends ArrayAdapter implements StickyListHeadersAdapter {

	public final Logger log = LoggerFactory.getLogger(MessageListAdapter.class);

	public Context context;
	/**
	 * The row layout inflated for new rows; it must contain every id looked up in getView.
	 */
	public int resourceId;
	public LayoutInflater inflater;

	public RmsgManager dataManager;

	public DisplayImageOptions imageOptions =
		new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public MessageListAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		this.context = context;
		this.resourceId = resource;
		this.inflater = LayoutInflater.from(context);
		this.dataManager = new RmsgManager(context);
	}

	/**
	 * All rows share id 0, so they fall under one header, which getHeaderView renders as an empty
	 * View.
	 */
	@Override
	public long getHeaderId(int pos) {
		return 0;
	}

	/**
	 * Pure view holder
	 */
	public class ItemViewHolder {
		public ImageView itemImage;
		public View itemImageContainer;
		public ImageView muteIcon;
		public TextView headerName;
		public View actionArea;
		public TextView messageText;
		public ImageView messageImage;
		public Button actionButton;
		public TextView timeText;
		public TextView senderName;
	}

	/**
	 * Interface for action callbacks
	 */
	public interface ItemActionListener {
		void onPrimaryAction(Object data, View view);
		void onSecondaryAction(Object data, Button button);
	}

	public ItemActionListener actionListener;

	public void setActionListener(ItemActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * 將日期轉換為字串：今天顯示 "HH:mm"，其他日期顯示 "yyyy/MM/dd"
	 */
	public String formatTime(Date date) {
		Calendar current = Calendar.getInstance();
		current.setTimeZone(TimeZone.getDefault());
		current.setTime(new Date());

		Calendar timeForFormat = Calendar.getInstance();
		timeForFormat.setTimeZone(TimeZone.getDefault());
		timeForFormat.setTime(date);

		// Both YEAR and DAY_OF_YEAR are compared, so the same day-of-year in a different year
		// still shows the full date.
		if (current.get(Calendar.YEAR) != timeForFormat.get(Calendar.YEAR)
			|| current.get(Calendar.DAY_OF_YEAR) != timeForFormat.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("yyyy/MM/dd").format(date);
		} else {
			// same year, same day = today
			return new SimpleDateFormat("HH:mm").format(date);
		}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View itemView;
		ItemViewHolder holder = new ItemViewHolder();

		// Reuse or inflate view
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the layout's own params and
			// leaves attaching to the list.
			itemView = inflater.inflate(resourceId, parent, false);

			// Find views once
			holder.itemImage = (ImageView) itemView.findViewById(R.id.cpm_item_image);
			holder.itemImageContainer = itemView.findViewById(R.id.lay_item_image);
			holder.muteIcon = (ImageView) itemView.findViewById(R.id.notification_mute_icon);
			holder.headerName = (TextView) itemView.findViewById(R.id.header_name);
			holder.actionArea = itemView.findViewById(R.id.custom_cpm_content_layout);

			holder.messageText = (TextView) itemView.findViewById(R.id.cpm_message);
			holder.messageImage = (ImageView) itemView.findViewById(R.id.cpm_image);
			holder.actionButton = (Button) itemView.findViewById(R.id.cpm_favorite_btn);
			holder.timeText = (TextView) itemView.findViewById(R.id.cpm_send_time);
			holder.senderName = (TextView) itemView.findViewById(R.id.cpm_sender_name);

			// The reuse branch reads this tag back, so every recycled view must have been created
			// by this method.
			itemView.setTag(holder);
		} else {
			itemView = convertView;
			holder = (ItemViewHolder) itemView.getTag();
		}

		// Get data
		ImageView itemImage = holder.itemImage;
		View itemImageContainer = holder.itemImageContainer;
		ImageView muteIcon = holder.muteIcon;
		TextView headerName = holder.headerName;
		View actionArea = holder.actionArea;
		TextView messageText = holder.messageText;
		ImageView messageImage = holder.messageImage;
		Button actionButton = holder.actionButton;
		TextView timeText = holder.timeText;
		TextView senderName = holder.senderName;

		ChatMessage chatMessage = (ChatMessage) getItem(pos);

		// Bind data
		boolean isGroupRoom = ChatListActivity2.isGroupRoom(chatMessage.getRoomType());

		// 設定時間
		timeText.setText(formatTime(new Date(chatMessage.getSendedAt())));

		// 設定發送者名稱
		String fromName = chatMessage.getFromName().trim();
		if (isGroupRoom) {
			// 群組訊息：在中間顯示，左上角隱藏
			senderName.setVisibility(View.GONE);
		} else {
			// 私訊：左上角顯示發送者名稱，中間不顯示
			senderName.setVisibility(View.VISIBLE);
			senderName.setText(fromName);
		}

		// 設定訊息內容：text 或 image
		bindMessageContent(chatMessage, messageText, messageImage);

		// 設定靜音圖示
		Boolean muteObj = chatMessage.getMute();
		// A null mute flag counts as not muted.
		muteIcon.setVisibility(((muteObj == null || muteObj == false) ? View.GONE : View.VISIBLE));

		// 設定對話名稱：群組顯示發送者名稱，私訊顯示對話名稱，限制 12 字超過顯示 ...
		String headerTitle = chatMessage.getHname() == null ? "" : chatMessage.getHname().trim();
		// For example, a 15-character name shows its first 12 characters plus "...", while a
		// 12-character name is kept whole.
		if (headerTitle.length() > 12) {
			headerTitle = headerTitle.substring(0, 12) + "...";
		}
		// Group rows show the sender's name here and hide senderName. Private rows show the
		// conversation name here and the sender in senderName.
		headerName.setText(isGroupRoom ? fromName : headerTitle);

		loadItemImage(chatMessage, itemImage, itemImageContainer);

		// 設定按鈕 tag
		actionButton.setTag(pos);

		// 委派事件處理給 listener
		if (actionListener != null) {
			// Called on every bind, recycled rows included, so the views passed in may still carry
			// handlers set for the row's previous message.
			actionListener.onPrimaryAction(chatMessage, actionArea);
			actionListener.onSecondaryAction(chatMessage, actionButton);
		}

		return itemView;
	}

	/**
	 * 載入商品圖片
	 * 群組：收起縮圖，顯示 chat_menu_group
	 * 私訊：正常顯示商品圖片
	 * @param message 聊天訊息
	 * @param itemImage 商品圖片 ImageView
	 * @param container 商品圖片容器
	 */
	public void loadItemImage(ChatMessage message, ImageView itemImage, View container) {
		String itemImgUrl = message.getItemImgUrl();
		boolean isGroupRoom = ChatListActivity2.isGroupRoom(message.getRoomType());

		// 如果是群組訊息，收起縮圖並顯示 chat_menu_group
		if (isGroupRoom) {
			// In group rooms the thumbnail container is hidden, although the group icon is still
			// set on the image inside it.
			container.setVisibility(View.GONE);

			// 顯示群組預設圖示
			itemImage.setImageResource(R.drawable.chat_menu_group);
			itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			return;
		}

		container.setVisibility(View.VISIBLE);
		// Cancels any load still pending for this recycled ImageView, so a slow earlier URL cannot
		// overwrite this row's image.
		ImageLoader.getInstance().cancelDisplayTask(itemImage);

		// A null URL is treated as "0", which shows the default drawable. Any other value of
		// length 0 or 1 shows the other placeholder, and only longer strings are loaded as URLs.
		if (itemImgUrl == null) {
			itemImgUrl = "0";
		}

		if ("0".equals(itemImgUrl)) {
			itemImage.setImageResource(R.drawable.moro_default);
		} else if (itemImgUrl.length() <= 1) {
			itemImage.setImageResource(R.drawable.moro);
		} else {
			ImageLoader.getInstance().displayImage(itemImgUrl, itemImage);
		}
	}

	/**
	 * 根據 messageType 綁定訊息內容
	 * @param message 聊天訊息
	 * @param messageText 文字訊息 TextView
	 * @param messageImage 圖片訊息 ImageView
	 */
	public void bindMessageContent(ChatMessage message, TextView messageText, ImageView messageImage) {
		String messageType = message.getMessageType();

		// 檢查是否為 image 類型
		if (messageType != null && messageType.equals("image")) {
			// 顯示圖片
			messageImage.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.GONE);
			// The message text is the image URI; imageOptions scales the image to the view and
			// decodes it as RGB_565.
			ImageLoader.getInstance().displayImage(message.getMessage(), messageImage, imageOptions);
		} else {
			// 顯示文字
			messageImage.setImageResource(0); // 清除圖片
			messageImage.setVisibility(View.GONE);
			messageText.setVisibility(View.VISIBLE);
			// Trimming after cleaning also removes whitespace left behind once the tag has been
			// stripped.
			messageText.setText(cleanText(message.getMessage()).trim());
		}
	}

	/**
	 * 清理文字，移除 rky tag
	 * @param text 原始文字
	 * @return 清理後的文字
	 */
	public final String cleanText(String text) {
		if (TaggedMessageUtils.matchesTag(text)) {
			// 是 rky tag，獲取 </rky> 後方的文字
			return TaggedMessageUtils.getTextAfterTag(text);
		}
		return text;
	}

	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		// A new empty View is returned on each call. Since all header ids are equal, it fills the
		// single header slot.
		return new View(parent.getContext());
	}
}
