/*
 * Runs one API task off the main thread with AsyncTask and hands the outcome to a RequestCallback.
 * doInBackground creates a proxied client through ApiClient.create, serializes data with Gson and
 * calls execute with url as the task name. onPostExecute then calls onRequestSuccess when status
 * is exactly TRUE and onRequestFailed otherwise, unless the context is gone or the Activity is
 * finishing. Timeouts must be set before start, since doInBackground reads them.
 */
package com.zennotia.acmn.net;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestTask extends AsyncTask<Void, Void, ApiResult> {
  public static final Logger log = LoggerFactory.getLogger(RequestTask.class);

  public interface RequestCallback {
    Context getContext();

    void onRequestSuccess(ApiResult result);

    void onRequestFailed(ApiResult result);
  }

  /**
   * Forwards both outcomes to the context when it implements RequestCallback itself, and drops
   * them otherwise.
   */
  public static class ContextCallback implements RequestCallback {
    Context mCtx;

    public ContextCallback(Context mCtx) {
      this.mCtx = mCtx;
    }

    @Override
    public Context getContext() {
      return this.mCtx;
    }

    @Override
    public void onRequestFailed(ApiResult result) {
      Context ctx = this.mCtx;
      if (ctx instanceof RequestCallback) {
        ((RequestCallback) ctx).onRequestFailed(result);
      }

    }

    @Override
    public void onRequestSuccess(ApiResult result) {
      Context ctx = this.mCtx;
      if (ctx instanceof RequestCallback) {
        ((RequestCallback) ctx).onRequestSuccess(result);
      }

    }
  }

  public RequestCallback callback;
  /**
   * Passed to execute as the task name; the base URL comes from the client's config.
   */
  public String url;
  public volatile Object data;
  public Object stateData;

  /**
   * Null keeps the client's default read timeout of 15000 ms.
   */
  public Integer timeout;

  public RequestTask(RequestCallback callback, String url, Object data) {
    this.callback = callback;
    this.url = url;
    this.data = data;
  }

  public RequestTask(RequestCallback callback, String url, Object data, Object stateData) {
    this(callback, url, data);
    this.stateData = stateData;
  }


  @Override
  public ApiResult doInBackground(Void... params) {
    Context context = this.callback.getContext();
    // Activities and services are replaced by the application context, so the client created below
    // does not hold the component itself.
    if (context instanceof Service || context instanceof Activity) {
      context = context.getApplicationContext();
    }

    ApiCall call = ApiClient.create(context, this.timeout);
    if (call != null && this.url != null) {
      try {
        Object body = this.data;
        if (body == null) {
          // Same "{}" fallback as ApiClient.request, so a null payload still sends a JSON body.
          body = "{}";
        } else {
          Gson gson = new Gson();
          body = gson.toJson(body);
        }

        ApiResult result = call.execute(this.url, (String) body);
        // Copies stateData onto the result, where the callback reads it back with getStateData.
        result.setStateData(this.stateData);

        return result;
      } catch (Exception err) {
        try {
          log.error(err.getMessage());
        } catch (Exception ignored) {
        }

        ApiResult result = new ApiResult();
        result.setStatus(false);
        result.setMessage(err.getMessage());
        return result;
      }
    } else {
      // With no url the result has message "empty" and a null status, which onPostExecute reports
      // as a failure.
      return new ApiResult() {
        {
          this.setMessage("empty");
        }
      };
    }
  }

  public AsyncTask start(Void... params) {
    // Uses the shared thread pool so several requests can run at once instead of queuing on
    // AsyncTask's serial default executor.
    return this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }

  public RequestTask withLongTimeout() {
    // Read timeout of 75000 ms.
    this.timeout = 75000;
    return this;
  }

  @Override
  public void onPostExecute(ApiResult result) {
    Context context = this.callback.getContext();

    try {
      // Results are dropped when the context is null or an Activity is finishing; any other
      // context, including non-Activity ones, gets the result.
      if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
        // Boolean.TRUE.equals treats a null status as failure without unboxing it.
        if (Boolean.TRUE.equals(result.getStatus())) {
          this.callback.onRequestSuccess(result);
          return;
        }

        this.callback.onRequestFailed(result);
        return;
      }

      log.debug("context is null or activity is finishing, drop");
      return;
    } catch (Exception err) {
      // Exceptions thrown by the callback are logged here instead of propagating on the main
      // thread.
      log.error("onPostExecute err: ", err);
    }
  }

  public RequestTask withTimeout(int val) {
    this.timeout = val;
    return this;
  }
}
