package com.fenvora;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.fenvora.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.koushikdutta.ion.Ion;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** GlobalClass reads server.url at start and sends the code's *.example hosts there, path kept. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("server.url");
        server.stop();
    }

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
