/*
 * Host stand-in for Google Play's install-referrer service (the store, package com.android.vending),
 * which the served client com.android.installreferrer binds to; written from the client's calls.
 * A run records the referrer the store kept for an app's install (none unless a run records one):
 * that puts the store on Robolectric's device, and its service answers that app (and no other)
 * with it.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public final class PlayStore {
    static final String PACKAGE = "com.android.vending";
    static final ComponentName SERVICE = new ComponentName(PACKAGE,
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private PlayStore() {
    }

    /** The store installed the app of this process from a link whose referrer was referrer. */
    public static void recordInstall(final Application app, final String referrer) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = PACKAGE;
        service.name = SERVICE.getClassName();
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = PACKAGE;
        PackageInfo store = new PackageInfo();
        store.packageName = PACKAGE;
        store.versionCode = 80837300; // the first store version with the service
        store.applicationInfo = service.applicationInfo;
        store.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                // The bundle carries only install_referrer, unlike Google Play's service, which
                // also returns the click and install-begin timestamps and the instant-app flag;
                // the client reads those missing keys as zero or false.
                Bundle details = new Bundle();
                if (app.getPackageName().equals(request.getString("package_name"))) {
                    details.putString("install_referrer", referrer);
                }
                return details;
            }
        });
    }
}
