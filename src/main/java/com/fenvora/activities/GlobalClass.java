package com.fenvora.activities;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;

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
        pointAtServer(System.getProperty("server.url"));
    }

    /**
     * The setting "server.url" (a Java system property, e.g. http://127.0.0.1:8080 for the stand-in
     * server of stubs/server) sends Ion's requests for the code's *.example API hosts there, path
     * kept. Unset, the code's own URLs stand.
     */
    private void pointAtServer(String serverUrl) {
        if (serverUrl == null || serverUrl.isEmpty()) return;
        final Uri server = Uri.parse(serverUrl);
        Ion.getDefault(this).configure().setAsyncHttpRequestFactory((uri, method, headers) -> {
            if (uri.getHost() != null && uri.getHost().endsWith(".example")) {
                uri = uri.buildUpon().scheme(server.getScheme()).encodedAuthority(server.getEncodedAuthority()).build();
            }
            return new AsyncHttpRequest(uri, method, headers);
        });
    }
}
