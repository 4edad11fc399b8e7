package com.fenvora;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.koushikdutta.ion.Ion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** GlobalClass reads server.url at start and sends the code's *.example hosts there, path kept. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest extends JobTest {
    @Test
    public void apiHostsReachTheServerWithTheirPath() throws Exception {
        JsonArray regions = Ion.with(RuntimeEnvironment.getApplication())
                .load("https://server.example/api/regions/").asJsonArray().get(20, TimeUnit.SECONDS);
        int seeded;
        synchronized (server.store()) {
            seeded = server.store().regions.size();
        }
        assertEquals(seeded, regions.size());
    }
}
