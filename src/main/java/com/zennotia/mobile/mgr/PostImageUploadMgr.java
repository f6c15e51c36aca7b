/*
 * Uploads the local images listed in grid adapters, running one background task per image under a
 * key of the form "<imageKey>-k-<itemId>". startUploads creates the shared pendingTasks map and
 * queues every item flagged as pending. Each UploadTask starts as soon as it is built: it marks
 * its item uploading, scales it to JPEG, and posts it as multipart data. When the upload finishes,
 * the task sets the item's uploaded URL or failed flag and removes its own map entry. Cancelling
 * removes the entry and marks the local item failed, and summarize classifies all local items by
 * their failed flag.
 */
package com.zennotia.mobile.mgr;

import android.content.ContextWrapper;
import android.widget.Toast;

import app.util.ImageUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.os.AsyncTask;
import com.zennotia.mobile.activity.Post2Activity2;
import com.zennotia.mobile.ui.PostImgView.ImageGridAdapter;
import com.zennotia.mobile.ui.PostImgView.PostImageItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostImageUploadMgr {
	
	public static final Logger logger = LoggerFactory.getLogger(PostImageUploadMgr.class);
	
	/**
	 * Width, height and quality bounds are passed straight to ImageUtils.scaledJpegBytes before
	 * each upload.
	 */
	public ContextWrapper context;
	/**
	 * Read once from the data source in the constructor; later changes at the source are not seen.
	 */
	public String uploadUrl;
	public int maxWidth;
	public int maxHeight;
	public int quality;
	public UploadDataSource dataSource;
	/**
	 * Null until startUploads runs, so addUploadTask and retryUpload need startUploads to have
	 * been called first. Entries leave the map on success, failure or cancel.
	 */
	public HashMap<String, UploadTask> pendingTasks;
	
	public static enum ImageUploadStatusSummary {
		allCancel, allFailed, allDoneOrNone, someSuccessAndSomeFail;
		public static ImageUploadStatusSummary[] allValues() {
			ImageUploadStatusSummary[] ary = {allCancel, allFailed, allDoneOrNone, someSuccessAndSomeFail};
			return ary;
		}
	}
	
	public interface UploadDataSource {
		ImageGridAdapter findImageList(String imgTaskKey);
		PostImageItem getItemAt(ImageGridAdapter list, int pos);
		String getImageKey(ImageGridAdapter imgAdapter);
		String getUploadUrl();
	}
	
	public PostImageUploadMgr(ContextWrapper context, UploadDataSource dataSource,
	                          int maxWidth, int maxHeight, int quality) {
		this.context = context;
		this.dataSource = dataSource;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.quality = quality;
		this.uploadUrl = dataSource.getUploadUrl();
	}
	
	/**
	 * Example: image key "grid1" and item id 7 give "grid1-k-7". refreshItem splits on "-" and
	 * expects three parts, so image keys must not contain "-".
	 */
	public String genTaskKey(ImageGridAdapter imgAdapter, int itemId) {
		return String.format("%s-k-%s", dataSource.getImageKey(imgAdapter), itemId);
	}
	
	public String getTaskKey(ImageGridAdapter imgAdapter, int itemId) {
		return genTaskKey(imgAdapter, itemId);
	}

	public String getKeyFor(ImageGridAdapter imgAdapter, int itemId) {
		return genTaskKey(imgAdapter, itemId);
	}

	public boolean hasPendingTasks() {
		return pendingTasks != null && !pendingTasks.isEmpty();
	}

	/**
	 * An entry under the same key is dropped from the map before the new one is stored. Building
	 * the UploadTask starts the upload immediately.
	 */
	public void addUploadTask(PostImageItem item, ImageGridAdapter adapter) {
		String taskKey = genTaskKey(adapter, item.getItemId2());
		if (pendingTasks.keySet().contains(taskKey))
			pendingTasks.remove(taskKey);
		pendingTasks.put(taskKey, new UploadTask(item.getItemId2(), adapter));
	}
	
	public void retryUpload(PostImageItem item, ImageGridAdapter adapter) {
		addUploadTask(item, adapter);
	}

	public void startUploads(List<ImageGridAdapter> adapterList) {
		if (pendingTasks == null)
			Collections.synchronizedMap(pendingTasks = new HashMap<String, UploadTask>());
		
		//start uploading
		for (ImageGridAdapter adapter : adapterList) {
			for (int i=0; i < adapter.getCount(); i++) {
				PostImageItem item = (PostImageItem) adapter.getItem(i);
				// Only items flagged as pending are queued; the others are left as they are.
				if (item.isPendingUpload())
					addUploadTask(item, adapter);
			}
		}
	}
	
	/**
	 * Example: "grid1-k-7" splits into ["grid1","k","7"], and 7 is passed on as the position.
	 */
	public void refreshItem(String taskKey) {
		if (taskKey == null) return;
		String[] tuple = taskKey.split("-");
		if (tuple.length != 3)
			throw new RuntimeException("請檢查#genTaskKey規則是否已更動");
		int pos = Integer.parseInt(tuple[2]);
		ImageGridAdapter list = dataSource.findImageList(taskKey);
		cancelUpload(taskKey, list, pos);
		list.notifyDataSetChanged();
	}
	
	/**
	 * The item at position is marked failed even when no task was found, unless its URI is remote,
	 * that is, already hosted.
	 */
	public void cancelUpload(String taskKey, ImageGridAdapter imgAdapter, int position) {
		UploadTask task = pendingTasks == null ? null : pendingTasks.get(taskKey);
		if (task != null)
			task.cancel();
		
		PostImageItem item = dataSource.getItemAt(imgAdapter, position);
		if (item != null && !Post2Activity2.isRemoteUri(item.getUri()))
			item.setUploadFailed(true);
	}

	public void cancelTask(String taskKey, ImageGridAdapter imgAdapter, int position) {
		cancelUpload(taskKey, imgAdapter, position);
	}

	/**
	 * Keys are copied first because each refreshItem cancel removes entries from pendingTasks, and
	 * removing entries while iterating the live key set would throw.
	 */
	public ImageUploadStatusSummary cancelPendingAndSummarize(ImageGridAdapter[] fromImgAdapters) {
		if (hasPendingTasks()) {
			Set<String> oldKeys = new HashSet<String>();
			oldKeys.addAll(pendingTasks.keySet());
			for (String s : oldKeys) {
				refreshItem(s);
			}
		}

		return summarize(fromImgAdapters);
	}

	/**
	 * Counts only items with local URIs; an item that is not flagged failed counts as ok.
	 * Examples: [failed, ok] gives someSuccessAndSomeFail, [failed, failed] gives allFailed, and
	 * no local items gives allDoneOrNone.
	 */
	public ImageUploadStatusSummary summarize(ImageGridAdapter[] fromImgAdapters) {
		ImageUploadStatusSummary summary = ImageUploadStatusSummary.allDoneOrNone;
		int failed = 0;
		int ok = 0;

		for (ImageGridAdapter adapter : fromImgAdapters) {
			for (int i=0; i < adapter.getCount(); i++) {
				PostImageItem item = (PostImageItem) adapter.getItem(i);
				android.net.Uri imgUri = item.getUri();
				if (Post2Activity2.isRemoteUri(imgUri)) continue;
				failed += item.isUploadFailed() ? 1 : 0;
				ok += !item.isUploadFailed() ? 1 : 0;

				if (failed != 0 && ok != 0) {
					summary = ImageUploadStatusSummary.someSuccessAndSomeFail;
					break;
				}
			}
		}

		if (failed > 0 && ok == 0)
			summary = ImageUploadStatusSummary.allFailed;

		return summary;
	}
	
	/**
	 * One upload for one grid item. The constructor launches the AsyncTask, and the result methods
	 * update the item only while this key is still in pendingTasks.
	 */
	public class UploadTask {
		public PostImageItem item;
		public AsyncTask uploadTask;
		public ImageGridAdapter adapter;
		public String key;
		
		public UploadTask(int position, ImageGridAdapter adapter) {
			this.adapter = adapter;
			this.item = dataSource.getItemAt(adapter, position);
			this.key = genTaskKey(adapter, item.getItemId2());

			// The item is marked uploading and the grid redrawn before the background work begins.
			item.setUploading(true);
			adapter.notifyDataSetChanged();
			
			uploadTask = new AsyncTask<Void, Void, JsonObject>() {
				@Override
				public JsonObject doInBackground(Void... params) {
					try {
						return uploadImage(PostImageUploadMgr.this.uploadUrl, 
								"image", "image.jpg",
								ImageUtils.scaledJpegBytes(context, item.getUri(), 
								maxWidth, 
								maxHeight, 
								quality));
					} catch (Exception ex) {
						return null;
					}
				}
				
				@Override
				public void onPostExecute(JsonObject result) {
					
					// Success needs "status" true and an "imageUrl" string in the response.
					if (result != null && result.get("status").getAsBoolean()) {
						onUploadSucceeded(result.get("imageUrl").getAsString());
					} else {
						// uploadImage turns its own exceptions into an "errMsg" holding the URL
						// and error text, so those are shown to the user here.
						if (result != null && result.has("errMsg")) {
							Toast.makeText(context, result.get("errMsg").getAsString(), Toast.LENGTH_SHORT).show();
						}
						onUploadFailed();
					}
					
				}
			}.execute();
		}
		
		/**
		 *
		 * @param urlString     服务器端地址
		 * @param fieldName     表单字段名
		 * @param fileName      文件名
		 * @param data          文件内容
		 */
		public final JsonObject uploadImage(String urlString, 
							   String fieldName, 
							   String fileName, 
							   byte[] data) {
			// Writes a single-part multipart body holding the raw bytes and parses the JSON reply.
			// For any exception it returns {"status":false} with an errMsg.
			JsonObject retObj = null;
			
			String BOUNDARY = java.lang.Long.toHexString(System.currentTimeMillis()); // 以当前时间生成分隔线
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			
			try {
				URL url = new URL(urlString);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connect and read timeouts are both 60 s (1000 * 60 * 1 ms).
				conn.setConnectTimeout(1000 * 60 * 1);
				conn.setReadTimeout(1000 * 60 * 1);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", CONTENT_TYPE
						+ "; boundary=" + BOUNDARY);
				
				OutputStream outputSteam = null;
				PrintWriter writer = null;
				
				try {
					outputSteam = conn.getOutputStream();
					// The PrintWriter auto-flushes on println, so each header line reaches the
					// stream before the raw bytes are written directly after them.
					writer = new PrintWriter(new OutputStreamWriter(outputSteam, "utf-8"), true);
					
					writer.println("--" + BOUNDARY);
					writer.println("Content-Disposition: form-data; name=\"" + 
							fieldName + "\"; filename=\"" + fileName + "\"");
					// For "image.jpg" the name-based guess is image/jpeg.
					writer.println("Content-Type: " + URLConnection.guessContentTypeFromName(fileName));
					writer.println("Content-Transfer-Encoding: binary");
					writer.println();
					// The bytes bypass the writer, so no character encoding is applied to them.
					outputSteam.write(data, 0, data.length);
					outputSteam.flush();
					writer.println();
					
					// A boundary followed by "--" closes the multipart body.
					writer.println("--" + BOUNDARY + "--");
					
				} catch (Exception writeEx) {
					throw writeEx;
				} finally {
					if (writer != null) writer.close();
					if (outputSteam != null) outputSteam.close();
				}
				
				// Reading the response code completes the request. The code is not checked, but
				// getInputStream throws for error statuses, which the outer catch then handles.
				conn.getResponseCode();
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields()
						.entrySet()) {
				}
				
				BufferedReader reader = null;
				StringBuffer sb = new StringBuffer();
				
				try {
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
				} catch (Exception readEx) {
					throw readEx;
				}
				
				JsonParser jsonParser = new JsonParser();
				// A reply that is not a JSON object throws and lands in the fallback below.
				retObj = jsonParser.parse(sb.toString()).getAsJsonObject();
				
			} catch (Exception ex) {
				logger.error("==>Problem", ex);
				String errMsg = String.format("url: %s, err: %s", PostImageUploadMgr.this.uploadUrl, ex.getMessage());

				retObj = new JsonParser().parse("{\"status\":false}").getAsJsonObject();
				retObj.addProperty("errMsg", errMsg);
			}
			
			return retObj;
		}
		
		/**
		 * Removing the key first makes onUploadFailed and onUploadSucceeded ignore this task.
		 * cancel(true) interrupts the background thread, and AsyncTask then skips onPostExecute.
		 */
		public boolean cancel() {
			if (pendingTasks == null) return false;
			pendingTasks.remove(key);
			return uploadTask.cancel(true);
		}
		
		public final void onUploadFailed() {
			// The map lookup makes each result apply at most once, and not at all after a cancel.
			UploadTask task = pendingTasks.get(key);
			if (task == null) return;
			pendingTasks.remove(key);
			item.setUploadFailed(true);
			adapter.notifyDataSetChanged();
		}
		
		public final void onUploadSucceeded(String imgUrl) {
			UploadTask task = pendingTasks.get(key);
			if (task == null) return;
			pendingTasks.remove(key);
			item.setUploadedUrl(imgUrl);
			adapter.notifyDataSetChanged();
		}
	}
	
}
