// Stand-in for play-services-oss-licenses (com.google.android.gms.oss.licenses), which no registry serves here.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import androidx.appcompat.app.AppCompatActivity;

/** Lists the open-source libraries the app ships, each with its licence. */
public class OssLicensesMenuActivity extends AppCompatActivity {
    private static String activityTitle = "Open source licenses";

    /**
     * This stub shows a fixed list, unlike the library, which builds its rows from licence data
     * the oss-licenses Gradle plugin generates and opens each licence's text when tapped.
     */
    private static final String[][] LIBRARIES = {
            {"AndroidX, Material Components, Room", "Apache License 2.0"},
            {"Google Play services", "Android Software Development Kit License"},
            {"Firebase Android SDK", "Apache License 2.0"},
            {"Facebook SDK for Android", "Facebook Platform License"},
            {"Kotlin, kotlinx.coroutines, Anko", "Apache License 2.0"},
            {"Ion, AndroidAsync, OkHttp, Gson", "Apache License 2.0"},
            {"Picasso, Picasso Transformations, Butter Knife", "Apache License 2.0"},
            {"RxJava, RxAndroid, RxKotlin", "Apache License 2.0"},
            {"ChatKit, uCrop, PageIndicatorView, PlaceHolderView", "Apache License 2.0"},
            {"CircleImageView, RoundedImageView, MaterialRatingBar, Materialish Progress", "Apache License 2.0"},
            {"SlideToAct", "MIT License"},
    };

    /** The title shown on the licences screen; set it before starting the activity. */
    public static void setActivityTitle(String title) { activityTitle = title; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(activityTitle);
        String[] rows = new String[LIBRARIES.length];
        for (int i = 0; i < LIBRARIES.length; i++) rows[i] = LIBRARIES[i][0] + "\n" + LIBRARIES[i][1];
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
