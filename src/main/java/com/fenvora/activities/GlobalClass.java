package com.fenvora.activities;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Runs provider setup once per process, before any activity is created.
 */
public final class GlobalClass extends Application {
    public final void initSecurityProviders(Context mContext) {
        try {
            // The returned context is discarded. A missing TLSv1.2 is only logged.
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Updates the security provider through Google Play services.
        try {
            // Runs on the main thread. If Play services are missing or need repair, the error is
            // logged and startup continues with the existing provider.
            ProviderInstaller.installIfNeeded(mContext.getApplicationContext());
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSecurityProviders(this);
    }
}
