/*
 * Hosts a subclass's content view inside a base layout and swaps it against an offline layout and
 * a blocked layout. Subclasses inflate their content, hand it to setViewActivity and add it to
 * base_container_layout after super.onCreate. While resumed, one receiver turns connectivity
 * broadcasts into showConnected or showDisconnected, and another turns the blocked action into a
 * blocked screen. The shared ConnectionState and BlockedState singletons carry both flags across
 * activities, so each resume and each back press reads state that another screen may have set.
 */
package com.fenvora.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvora.R;
import com.fenvora.ResourceIds;
import com.fenvora.network.NetworkType;
import com.fenvora.state.BlockedState;
import com.fenvora.state.ConnectionState;

import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.Logging;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity implements AnkoLogger {

    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    private final UserBlockedReceiver userBlockedReceiver = new UserBlockedReceiver();

    private HashMap viewCache;

    protected View viewActivity;

    /**
     * Each id is resolved once and kept in viewCache. A null lookup result is also stored, but get
     * then returns null again, so that id is looked up anew on every call.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    protected final void setViewActivity(View view) {
        this.viewActivity = view;
    }

    @Override
    public String getLoggerTag() {
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    @Override
    public void onBackPressed() {
        // Without a connection the app is sent to the background instead of leaving the screen.
        if (ConnectionState.INSTANCE.isConnected()) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The later lookups cast base_container_layout to FrameLayout and both status layouts to
        // LinearLayout. That only works once this layout is set, so subclasses must call
        // super.onCreate before adding their content.
        setContentView(R.layout.activity_base);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume so each receiver is registered exactly once per
        // resume. Unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(this.connectivityReceiver);
        unregisterReceiver(this.userBlockedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.connectivityReceiver, filter);
        // Only the app's own broadcasts may reach the blocked receiver: not exported from Android 13
        // on, and before that only from senders holding the app's signature permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.userBlockedReceiver, new IntentFilter("com.fenvora.action.USER_BLOCKED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.userBlockedReceiver, new IntentFilter("com.fenvora.action.USER_BLOCKED"), "com.fenvora.permission.USER_BLOCKED", null);
        }
        // The flag may have been set by a broadcast received in another activity. Here the content
        // view is removed from the container rather than only hidden, and the blocked layout is
        // shown.
        if (BlockedState.INSTANCE.isBlocked()) {
            FrameLayout frameLayout = (FrameLayout) findCachedViewById(ResourceIds.base_container_layout);
            View view = this.viewActivity;
            frameLayout.removeView(view);
            LinearLayout linearLayout = (LinearLayout) findCachedViewById(ResourceIds.user_blocked_layout);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Up navigation follows the same offline rule as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    protected final View getViewActivity() {
        return this.viewActivity;
    }

    /**
     * The shared flag is set before recreate. When the new instance registers its receiver and is
     * told it is connected again, isConnected is already true, so recreate is not called a second
     * time.
     */
    public final void showConnected() {
        Logging.info(this, "Connected", null);
        LinearLayout linearLayout = (LinearLayout) findCachedViewById(ResourceIds.no_connection_layout);
        linearLayout.setVisibility(View.GONE);
        View view = this.viewActivity;
        view.setVisibility(View.VISIBLE);
        if (!ConnectionState.INSTANCE.isConnected()) {
            ConnectionState.INSTANCE.setConnected(true);
            recreate();
        }
    }

    public final void showDisconnected() {
        Logging.info(this, "Disconnected", null);
        // Clearing the flag first makes back presses move the task to the background and makes the
        // next showConnected recreate the activity.
        ConnectionState.INSTANCE.setConnected(false);
        View view = this.viewActivity;
        view.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) findCachedViewById(ResourceIds.no_connection_layout);
        linearLayout.setVisibility(View.VISIBLE);
    }

    public final void sendUserBlockedBroadcast() {
        // The action carries no target, so it reaches every receiver registered for it, including
        // this activity's own receiver while it is resumed.
        sendBroadcast(new Intent("com.fenvora.action.USER_BLOCKED"));
    }

    /**
     * Unlike onResume, this receiver only hides the content view instead of removing it. The flag
     * it sets makes later resumes show the blocked layout.
     */
    public final class UserBlockedReceiver extends BroadcastReceiver implements AnkoLogger {
        @Override
        public String getLoggerTag() {
            return AnkoLogger.DefaultImpls.getLoggerTag(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                throw new NullPointerException();
            }
            if ("com.fenvora.action.USER_BLOCKED".equals(intent.getAction())) {
                BlockedState.INSTANCE.setBlocked(true);
                BaseActivity.this.getViewActivity().setVisibility(View.GONE);
                LinearLayout linearLayout = (LinearLayout) BaseActivity.this.findCachedViewById(ResourceIds.user_blocked_layout);
                linearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final class ConnectivityReceiver extends BroadcastReceiver implements AnkoLogger {
        @Override
        public String getLoggerTag() {
            return AnkoLogger.DefaultImpls.getLoggerTag(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                throw new NullPointerException();
            }
            // Any type other than the detector's unknown value counts as connected. The type is
            // read before the action is checked, but it is only used for CONNECTIVITY_ACTION.
            int connectionType = NetworkType.detector.getConnectionType(context);
            if (intent == null) {
                throw new NullPointerException();
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (connectionType == NetworkType.detector.getTypeUnknown()) {
                    BaseActivity.this.showDisconnected();
                } else {
                    BaseActivity.this.showConnected();
                }
            }
        }
    }
}
