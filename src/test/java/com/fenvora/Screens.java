package com.fenvora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Test helper: runs screens the way the app joins them, idling the main looper (Ion's answers arrive there). */
public final class Screens {
    private Screens() {
    }

    /** Android creates the manifest's content providers at start; Robolectric doesn't, so the host does it here. */
    public static void startProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenvora.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenvora.FacebookInitProvider");
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the home tab has shown what each of its four loads brings (banner, categories, my events,
     * all events), so that leaving it doesn't leave an answer on its way to views that are gone.
     */
    public static void homeLoaded(Activity a) {
        if (!waitFor(() -> {
            TextView banner = a.findViewById(R.id.textViewBannerTitle);
            RecyclerView categories = a.findViewById(R.id.recyclerViewCategories), mine = a.findViewById(R.id.recyclerViewMyEvents),
                    all = a.findViewById(R.id.recyclerViewAllEvents);
            return banner != null && banner.length() > 0 && categories.getAdapter() != null && mine.getAdapter() != null
                    && (all.getAdapter().getItemCount() > 0 || a.findViewById(R.id.linearLayoutAllEvents).getVisibility() == View.GONE);
        }, 60000)) throw new AssertionError("the home tab's lists did not load");
    }

    /** The next activity intent the app started (with a component), or null within the time. */
    public static Intent nextStarted(long millis) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        }, millis);
        return next[0];
    }

    /** Starts the intent's activity and then each activity it starts in turn; returns the last. */
    public static Activity follow(Intent intent, long millis) {
        Activity current = start(intent);
        for (Intent next = nextStarted(millis); next != null; next = nextStarted(millis)) {
            current = start(next);
        }
        return current;
    }

    /**
     * One press of the device's back key on the activity's window: its key down, then, once the main looper has
     * run what the key down started (as between a finger's down and up), its key up.
     */
    public static void pressBackKey(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> false, 200);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> false, 200);
    }

    /** Counts the fragments of the type that the activity creates from now on. */
    public static AtomicInteger created(FragmentActivity activity, Class<? extends Fragment> type) {
        AtomicInteger count = new AtomicInteger();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (type.isInstance(f)) count.incrementAndGet();
            }
        }, false);
        return count;
    }

    /** Binds holder (a new one of the list's own adapter when null) to position, as the list does; returns it. */
    @SuppressWarnings("unchecked")
    public static RecyclerView.ViewHolder bound(RecyclerView list, RecyclerView.ViewHolder holder, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        if (holder == null) holder = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(holder, position);
        return holder;
    }

    /** The row bound to position from and then, as scrolling recycles rows, to position to. */
    public static View recycled(RecyclerView list, int from, int to) {
        return bound(list, bound(list, null, from), to).itemView;
    }

    /** The first position whose newly bound row shows text. */
    public static int positionOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (texts(bound(list, null, i).itemView).contains(text)) return i;
        throw new AssertionError(text);
    }

    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    public static void savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
