/*
 * Checks how the app picks its storage and REST server. The background task probes check files and
 * fills ApiConfig's static storage and fallback fields. Restarting OriginStorageManager after an
 * unknown language-country code settles it on en_US. A FullDataLoadTimer run and a Remote Config
 * value then change the domain. ApiConfig and PrefsManager hold state across tests, so each test
 * blanks what it asserts on first, and the @After clears the Remote Config key.
 */
package com.welmevan.animal.collections;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.service.OriginStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: server and storage selection. */
public class ServerSelectionTest extends AppTestBase {
    private static final String CONFIG_KEY = "com_welmevan_animal_collections_configs";
    private String base;

    @Before
    public void startedUp() {
        waitForStartUp();
        URI domain = URI.create(ApiConfig.defaultDomain);
        base = domain.getScheme() + "://" + domain.getAuthority();
    }

    @After
    public void noRemoteConfig() {
        // This overwrites the config JSON the second test sets, so it cannot reach later tests.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap(CONFIG_KEY, ""));
    }

    @Test
    public void reachableStorageAndServerAndTheOriginStorageAreChosen() {
        // Both fields are blanked so the wait below can only pass once the background task writes
        // a new server.
        ApiConfig.activeStorage = "";
        ApiConfig.restFallbackDomain = "";
        RingtoneUtils.startBackgroundTask();
        assertTrue(waitFor(() -> !ApiConfig.restFallbackDomain.isEmpty()));
        assertEquals(base + "/ringstorage/", ApiConfig.activeStorage);
        assertEquals(base + "/ringtoneprogz/rest/", ApiConfig.restFallbackDomain);
        // The probes go to check.txt under the retired paths, while the chosen URLs carry no
        // "/retired" segment.
        assertTrue(server.requests().contains("/retired/ringstorage/check.txt"));
        assertTrue(server.requests().contains("/retired/ringtonegz/check.txt"));

        // en_OT is set and the manager restarted so that its lookup replaces the code. The country
        // US must also be stored, and a known file must map to the app's own storage name.
        ApiConfig.getInstance().withLangCountry("en_OT");
        OriginStorageManager.getInstance().shutdown();
        OriginStorageManager.getInstance().restart();
        assertTrue(waitFor(() -> "en_US".equals(ApiConfig.getInstance().getLangCountry())));
        assertEquals("US", PrefsManager.getInstance().getCountry());
        assertEquals(ApiConfig.appName, ApiConfig.getInstance().getStorageFor("cat-meow.mp3"));
    }

    @Test
    public void fullDataTimerAndRemoteConfigSwitchTheServer() throws Exception {
        PrefsManager prefs = PrefsManager.getInstance();
        String minServer = base + "/min/ringtoneprogz/rest/";
        prefs.put("getfulldata", false).put("setting_server", minServer).clear();
        new FullDataLoadTimer(null, 900000, 300000, prefs, MainApplication.getInstance()).start();
        // The main looper is advanced 15 minutes so the timer runs out. Full data must then be on,
        // while the domain stays on the min server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(prefs.isFullData());
        assertEquals(minServer, ApiConfig.getInstance().getDomain());

        // Remote Config holds the server's config with another server; it is applied on the "min" server.
        String remoteServer = base + "/remote/ringtoneprogz/rest/";
        JsonObject config;
        // The server's own config is fetched from extraHost and only its commonInfo.server is
        // replaced, so the Remote Config value differs in that one field.
        try (InputStream in = new URL(ApiConfig.extraHost).openStream()) {
            config = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        config.getAsJsonObject("commonInfo").addProperty("server", remoteServer);
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap(CONFIG_KEY, config.toString()));
        // Starting StartActivity makes the app read the Remote Config; both the domain and the
        // stored server must then switch to the remote one.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(waitFor(() -> remoteServer.equals(ApiConfig.getInstance().getDomain())));
        assertEquals(remoteServer, prefs.getServer());
    }
}
