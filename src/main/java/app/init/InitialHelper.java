/*
 * Serves as the ApiConfig for its own API requests, answering device id, client id and version
 * queries, and sends initialisation requests whose results go back to an InitialListener. The
 * constructor fills each role field from a single object by type. Each request method builds its
 * parameters, starts an ApiRequest with this as config, and its callback forwards data or an error
 * to the listener. reportDeviceId is the exception: it computes the id locally and calls the
 * listener at once, with no request.
 */
package app.init;

import api.ApiCallback;
import api.ApiConfig;
import api.ApiEvent;
import api.ApiRequest;
import api.ApiResult;
import api.AppVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * App 初始化
 */
public class InitialHelper implements ApiConfig {

    public String tag = "InitialHelper";
    public String projectNumber = "YOUR_PROJECT_NUMBER";

    public DeviceInfoSource source;
    public InitialListener listener;
    public AppHost appHost;
    public ServiceHost serviceHost;

    /**
     * An object implementing several interfaces fills several fields. Roles it lacks stay null,
     * which is why the request methods check source or listener first.
     */
    public InitialHelper(Object object) {
        if (object instanceof DeviceInfoSource) source = (DeviceInfoSource) object;
        if (object instanceof InitialListener) listener = (InitialListener) object;
        if (object instanceof AppHost) appHost = (AppHost) object;
        if (object instanceof ServiceHost) serviceHost = (ServiceHost) object;
    }

    /**
     * The key argument is ignored, and the id comes straight from the source; with no source set
     * this throws.
     */
    @Override
    public String getDeviceId(String key) {
        return source.getDeviceId();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getClientId() {
        // Same derivation as reportDeviceId, so the client id sent with requests matches the id
        // reported to the listener.
        return app.util.UniqueIdHelper.getUniqueId(source.getContext());
    }

    @Override
    public void onEvent(ApiEvent event) {

    }

    @Override
    public void setToken(String token) {

    }

    @Override
    public String[] getKeys() {
        return new String[]{"", ""};
    }

    @Override
    public String getVersion() {
        return AppVersion.get();
    }

    /**
     * 请求数据版本
     */
    public void requestDataVersion() {
        // Without a source nothing is sent and the listener hears nothing, not even an error.
        if (source == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("data", source.getData());
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(ApiResult _result) {
                // The listener field is read when the response arrives, so clearing it after start
                // drops the result.
                if (listener == null) return;
                listener.onDataVersion(_result.getData());
            }

            @Override
            public void onFailure(ApiResult _result) {
                if (listener == null) return;
                listener.onError(_result.getMessage(), _result.getCode());
            }
        };
        // Passing this as the config means the request's device id, client id and version come
        // from the methods above.
        ApiRequest adapter = new ApiRequest(this, callback,"appDataVersion.index", params);
        adapter.start(new Void[0]);
    }

    /**
     * 请求服务 URL
     */
    public void requestServiceUrl() {
        // This request needs no source data, so it is skipped only when nobody would receive the
        // answer.
        if (listener == null) return;
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(ApiResult _result) {
                if (listener == null) return;
                listener.onServiceUrl(_result.getData());
            }

            @Override
            public void onFailure(ApiResult _result) {
                if (listener == null) return;
                listener.onError(_result.getMessage(), _result.getCode());
            }
        };
        // The request is started with a bare Object in place of a parameter map.
        ApiRequest adapter = new ApiRequest(this, callback, "appService.url", new Object());
        adapter.start(new Void[0]);
    }

    /**
     * 请求 App 版本
     */
    public void requestAppVersion() {
        if (source == null) return;
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(ApiResult _result) {
                if (listener == null) return;
                listener.onAppVersion(_result.getData());
            }

            @Override
            public void onFailure(ApiResult _result) {
                if (listener == null) return;
                listener.onError(_result.getMessage(), _result.getCode());
            }
        };
        Map<String, Object> params = new HashMap<>();
        // The literal 3.0 is autoboxed into a Double, not an Integer.
        params.put("deviceType", 3.0);
        // The same value that getVersion returns to the request.
        params.put("verNumber", AppVersion.get());
        ApiRequest adapter = new ApiRequest(this, callback, "appService.appVersion", params);
        adapter.start(new Void[0]);
    }

    /**
     * 回报设备唯一标识
     */
    public void reportDeviceId() {
        // Needs the source's context to compute the id; returns silently without it.
        if (source == null) return;
        String deviceId = app.util.UniqueIdHelper.getUniqueId(source.getContext());
        if (listener != null) {
            listener.onDeviceId(deviceId);
        }
    }

    /**
     * 刷新设备唯一标识
     */
    public void refreshDeviceId() {
        // Delegates to reportDeviceId, so the id is recomputed and delivered to the listener
        // again.
        reportDeviceId();
    }
}
