/*
 * Supplies the context, device id and data string used during app initialisation.
 */
package app.init;

import android.content.Context;

public interface DeviceInfoSource {

    Context getContext();

    String getDeviceId();

    String getData();
}
