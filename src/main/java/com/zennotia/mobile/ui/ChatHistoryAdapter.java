/*
 * Adapts a list of ChatMessage objects for a sticky-header list. Messages from the same calendar
 * day share one header id and one date header. Each row is a recycled container holding both the
 * incoming and the outgoing layout, and only one of them is made visible per message. getView
 * picks the side, then bindMessage fills in text or an image, and tapping an image opens a
 * full-screen popup that can save it. Finally the optional MessageActionListener can adjust the
 * text, the avatar and the bubble width. Items are cast to ChatMessage, so the backing list must
 * hold only that type.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ChatMessage;

import app.synovel.DateTimeUtils;
import app.util.AndroidUtils;
import app.util.MediaSaver;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The adapter is raw, so getItem returns Object and each use here casts it to ChatMessage.
 */
public class ChatHistoryAdapter<T> extends ArrayAdapter implements StickyListHeadersAdapter {

	public final Logger log = LoggerFactory.getLogger(ChatHistoryAdapter.class);

	public LayoutInflater inflater;

	/**
	 * Shared by every image message. EXACTLY scales the decoded bitmap to the target view size.
	 * RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory but
	 * gives up transparency.
	 */
	public DisplayImageOptions imageOptions =
		new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public ChatHistoryAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stored as the row's tag. Its fields are reassigned on every getView, because the same
	 * recycled row can switch between the incoming and the outgoing layout.
	 */
	public class MessageViewHolder {
		public TextView messageText;
		public TextView timeText;
		public TextView nameText;
		public ImageView messageImage;
	}

	public class DateViewHolder {
		public TextView dateText;
	}

	/**
	 * Truncates both now and the message date to local midnight and compares the millisecond
	 * values. Equal values give the today label, and a value exactly 86,400,000 ms earlier gives
	 * the yesterday label. Anything else gives a month/day pattern with a weekday character, and
	 * the year is prepended only when it differs from the current year.
	 */
	public String formatDateHeader(Date date) {
		Calendar current = Calendar.getInstance();
		current.setTimeZone(TimeZone.getDefault());
		current.setTime(new Date());
		current.set(Calendar.HOUR_OF_DAY, 0);
		current.set(Calendar.MINUTE, 0);
		current.set(Calendar.SECOND, 0);
		current.set(Calendar.MILLISECOND, 0);
		long todayStart = current.getTime().getTime();
		long currentYear = current.get(Calendar.YEAR);

		Calendar timeForFormat = Calendar.getInstance();
		timeForFormat.setTime(date);
		timeForFormat.set(Calendar.HOUR_OF_DAY, 0);
		timeForFormat.set(Calendar.MINUTE, 0);
		timeForFormat.set(Calendar.SECOND, 0);
		timeForFormat.set(Calendar.MILLISECOND, 0);
		long timeForFormatYear = timeForFormat.get(Calendar.YEAR);
		long timeForFormatTime = timeForFormat.getTime().getTime();

		if (todayStart == timeForFormatTime) {
			return "今天";
		} else {
			long yesterdayStart = todayStart - (1000 * 60 * 60 * 24);
			if (yesterdayStart == timeForFormatTime) {
				return "昨天";
			} else {
				String weekStrs[] = new String[] {"日", "一", "二", "三", "四", "五", "六"};
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 maps Sunday
				// to index 0 and Saturday to index 6 of weekStrs.
				String weekStr = weekStrs[timeForFormat.get(Calendar.DAY_OF_WEEK) - 1];
				String format;
				if (currentYear == timeForFormatYear) {
					format = "M/d 週%s";
				} else {
					format = "yyyy/M/d 週%s";
				}
				// The weekday character is substituted into the pattern before SimpleDateFormat
				// parses it, so it appears as literal text next to the formatted date fields.
				format = String.format(format, weekStr);
				return new SimpleDateFormat(format).format(date);
			}
		}
	}

	// 以當天零時計算 header id，同一天的訊息共用同一個日期 header
	public long dayKey(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Dividing by 10,000 still keeps keys unique per day: consecutive local midnights are
		// 86,400,000 ms apart, so their keys differ by 8,640.
		return (c.getTime().getTime() / 10000);
	}

	@Override
	public long getHeaderId(int position) {
		// The sticky list shows one header over neighbouring rows with equal ids, so each day gets
		// a single header only when messages are ordered by creation time.
		ChatMessage cm = (ChatMessage) getItem(position);
		Date date = cm.getCreatedAt();
		return dayKey(date);
	}

	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		DateViewHolder holder;
		View itemView;

		if (convertView == null) {
			holder = new DateViewHolder();
			// Inflated with a null parent, so layout params declared on the XML root are not
			// applied.
			itemView = inflater.inflate(R.layout.chat_date_header_view, null);

			// Find views once
			holder.dateText = itemView.findViewById(R.id.item_date);
			holder.dateText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
			itemView.setTag(holder);
			// The 20 of top padding is raw pixels, not dp, and separates the header from the
			// previous day's rows.
			itemView.setPadding(0, 20, 0, 0);
		} else {
			itemView = convertView;
			holder = (DateViewHolder) itemView.getTag();
		}

		ChatMessage chatMessage = (ChatMessage) getItem(position);
		// The label uses createdAt, the same field getHeaderId groups on, so the header text
		// matches its group.
		holder.dateText.setText(formatDateHeader(chatMessage.getCreatedAt()));

		return itemView;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 6 dp at density
	 * 2.75 gives 16.5 + 0.5 = 17 px.
	 */
	public int dpToPx(float dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density + .5f);
	}

	/**
	 * Switches the views to image mode only when messageType equals "image"; in that mode the
	 * message text is the image URI. The thumbnail loads asynchronously, and a new click listener
	 * is attached on each bind. That listener replaces the one from the view's previous message,
	 * so a recycled view opens the right image. position is not read.
	 */
	public void bindMessage(ChatMessage message, TextView messageText, ImageView messageImage, int position) {
		String messageType = message.getMessageType();

		// 檢查是否為 image 類型
		if (StringUtils.isEmpty(messageType) == false && messageType.equals("image")) {
			messageImage.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(message.getMessage(), messageImage, imageOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingStarted(String s, View view) {

				}
			});

			messageImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Builds the popup tree in code: a root RelativeLayout with a full-size dark
					// layer underneath, and on top a vertical column holding the large image and a
					// right-aligned row of actions.
					RelativeLayout popupOverlay = new RelativeLayout(getContext());

					RelativeLayout popupOverlayBg = new RelativeLayout(getContext());
					popupOverlayBg.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
					));
					// #E0000000 is black with alpha 0xE0 (224 of 255), so the chat stays faintly
					// visible behind the picture.
					popupOverlayBg.setBackgroundColor(Color.parseColor("#E0000000"));
					popupOverlay.addView(popupOverlayBg);

					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					LinearLayout contentContainer = new LinearLayout(getContext());
					contentContainer.setOrientation(LinearLayout.VERTICAL);
					contentContainer.setLayoutParams(params1);
					popupOverlay.addView(contentContainer);

					// A height of 0 with weight 1 makes the image take all the vertical space the
					// actions row leaves. The top margin keeps it below the status bar.
					LinearLayout.LayoutParams largePicLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
					largePicLayoutParam.topMargin = AndroidUtils.measureStatusBarHeight(getContext(), true);
					largePicLayoutParam.weight = 1;
					final ImageView largePicView = new ImageView(getContext());
					largePicView.setLayoutParams(largePicLayoutParam);
					contentContainer.addView(largePicView);

					LinearLayout.LayoutParams actionsLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					LinearLayout actionsContainer = new LinearLayout(getContext());
					actionsContainer.setLayoutParams(actionsLayoutParam);
					actionsContainer.setGravity(Gravity.RIGHT);
					contentContainer.addView(actionsContainer);

					LinearLayout.LayoutParams actionButtonLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					actionButtonLayoutParam.rightMargin = dpToPx(6);
					ImageButton actionButton = new ImageButton(getContext());
					actionButton.setBackgroundResource(android.R.drawable.ic_menu_save);
					actionButton.setLayoutParams(actionButtonLayoutParam);
					// One listener instance exists per popup, so isSaved and currentToast last as
					// long as that popup. The first click after the bitmap has loaded saves it.
					// Later clicks only show the saved toast again and do not write another file.
					actionButton.setOnClickListener(new View.OnClickListener() {
						boolean isSaved = false;
						Toast currentToast;

						@Override
						public void onClick(View v) {
							if (isSaved) {
								// Cancelling the previous toast keeps repeated taps from queueing
								// a series of toasts.
								if (currentToast != null) currentToast.cancel();
								currentToast = Toast.makeText(getContext(), R.string.label_image_saved, Toast.LENGTH_SHORT);
								currentToast.show();
							} else {
								// Does nothing until the large picture has finished loading into
								// a BitmapDrawable.
								if (!(largePicView.getDrawable() instanceof BitmapDrawable)) return;
								Bitmap bm = ((BitmapDrawable) largePicView.getDrawable()).getBitmap();
								String rawTitle = message.getMessage();
								String title = rawTitle.replaceAll(".+?/([^/\\.]+?\\..+)$", "");
								String savedFile = MediaSaver.saveImageWithContext(getContext(), bm, title);
								log.debug("stored url: " + savedFile);
								currentToast = Toast.makeText(getContext(), R.string.label_image_saved, Toast.LENGTH_SHORT);
								currentToast.show();
								isSaved = true;
							}
						}
					});
					actionsContainer.addView(actionButton);

					// The request fills largePicView asynchronously. The save button reads that
					// view's drawable, so saving works only after this load finishes. If building
					// the request throws, the error is logged and the popup still opens with just
					// the background and the button.
					try {
						SpinnerGlideLoader.createSpinnerRequest(getContext()).load(message.getMessage()).into(largePicView);
					} catch (Exception e) {
						log.error(e.getMessage());
					}

					// Passing focusable true lets the popup receive touches and the back key.
					PopupWindow popupWindow = new PopupWindow(popupOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					AndroidUtils.showPopupAtLocation(popupWindow, popupOverlay, Gravity.CENTER, 0, 0);
				}
			});
		} else {
			// 顯示文字
			messageImage.setImageResource(0); // 清除圖片
			messageImage.setVisibility(View.GONE);
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message.getMessage());
		}
	}

	/**
	 * Optional: when it is null, rows show only what this adapter binds itself.
	 */
	public MessageActionListener actionListener;

	public void setActionListener(MessageActionListener listener) {
		this.actionListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup view) {
		ChatMessage chatMessage = (ChatMessage) getItem(position);

		MessageViewHolder holder;
		View itemView;
		// A new row is a RelativeLayout that stacks both the incoming and the outgoing layout at
		// full width. Each bind hides one of them, so any recycled row can show either direction
		// without inflating again.
		if (convertView == null) {
			RelativeLayout rl = new RelativeLayout(getContext());
			itemView = rl;
			itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			rl.addView(inflater.inflate(R.layout.chat_history_item_comming, null), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			rl.addView(inflater.inflate(R.layout.chat_history_item_going, null), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			holder = new MessageViewHolder();
			// The holder starts empty; the branches below fill its fields on every bind.
			itemView.setTag(holder);

		} else {
			itemView = convertView;
			holder = (MessageViewHolder) itemView.getTag();
		}

		LinearLayout currentItemGoing = itemView.findViewById(R.id.chat_history_item_going_data);
		LinearLayout currentItemComming = itemView.findViewById(R.id.chat_history_item_comming_data);

		TextView nameTv = null;
		TextView timeTv = null;
		ImageView avatarImg = null;
		TextView messageTv = null;
		ImageView messageImg = null;

		if (chatMessage.isComming()) {
			currentItemComming.setVisibility(View.VISIBLE);
			currentItemGoing.setVisibility(View.GONE);

			messageTv = itemView.findViewById(R.id.chat_history_item_comming_message);
			timeTv = itemView.findViewById(R.id.chat_history_item_comming_time);
			messageImg = itemView.findViewById(R.id.chat_history_item_comming_image);
			avatarImg = itemView.findViewById(R.id.chat_history_item_comming_image_avatar);

			holder.messageImage = messageImg;
			holder.messageText = messageTv;
			holder.timeText = timeTv;
		} else {
			currentItemComming.setVisibility(View.GONE);
			currentItemGoing.setVisibility(View.VISIBLE);

			messageTv = itemView.findViewById(R.id.chat_history_item_going_message);
			timeTv = itemView.findViewById(R.id.chat_history_item_going_time);
			nameTv = itemView.findViewById(R.id.chat_history_item_going_name);
			// For outgoing messages, the view with the going image-avatar id serves as the message
			// image. avatarImg stays null, so bindAvatar below runs only for incoming rows. nameTv
			// is looked up and stored but not given text here.
			messageImg = holder.messageImage = itemView.findViewById(R.id.chat_history_item_going_image_avatar);

			holder.messageText = messageTv;
			holder.timeText = timeTv;
			holder.nameText = nameTv;
		}

		// Binding happens before the listener runs, so bindMessageText can override the text set
		// here.
		bindMessage(chatMessage, messageTv, messageImg, position);

		Calendar timeForFormat = Calendar.getInstance(TimeZone.getDefault());
		// The row time comes from sendedAt in epoch milliseconds, while the header groups on
		// createdAt.
		timeForFormat.setTimeInMillis(chatMessage.getSendedAt());
		timeTv.setText(DateTimeUtils.formatHourMinute(timeForFormat.getTime()));

		if (actionListener != null) {
			actionListener.bindMessageText(chatMessage, messageTv);
			if (avatarImg != null) {
				actionListener.bindAvatar(chatMessage, avatarImg);
			}
			// A width of zero or less leaves the TextView's current maximum width unchanged.
			int maxWidth = actionListener.getMaxBubbleWidth();
			if (maxWidth > 0) {
				messageTv.setMaxWidth(maxWidth);
			}
		}

		return itemView;
	}

	/**
	 * Each callback receives the ChatMessage typed as Object.
	 */
	public interface MessageActionListener {
		void bindAvatar(Object data, ImageView avatarView);
		void bindMessageText(Object data, TextView messageView);
		int getMaxBubbleWidth();
	}
}
