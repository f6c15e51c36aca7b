package app.init;

/**
 * Receives InitialHelper results. A failure from any request arrives through onError.
 */
public interface InitialListener {

    /**
     * 运作错误
     */
    void onError(String message, int code);

    /**
     * 提供数据版本
     */
    void onDataVersion(String version);

    /**
     * 提供服务器 URL
     */
    void onServiceUrl(String url);

    /**
     * 提供 app 版本
     */
    void onAppVersion(String version);

    /**
     * 提供设备唯一标识
     */
    void onDeviceId(String deviceId);
}
