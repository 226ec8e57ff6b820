/*
 * Exercises the data layer directly once the app's start-up has finished, with no screens
 * involved. It covers favourites toggled through RingtoneUtils, ringtone files downloaded from the
 * test server into the public folder for each kind, bundled lists that depend on the country
 * preference, and the full-data timer switching the API domain. It also covers Collection hashing
 * and the unpaged PagedList. Several tests change shared singletons (PrefsManager, ApiConfig,
 * RingtoneUtils.pageSize) and set them back afterwards.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.Gson;
import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.Notify;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.LocalDataManager;
import com.welmevan.animal.collections.network.PagedList;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;
import com.welmevan.animal.collections.types.CollectionKind;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, saved files and the bundled data as the data layer keeps them, after the app's start-up. */
public class DataLayerTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void started() {
        // Every test depends on the country, server and collections that start-up stores, so each
        // waits for it first.
        waitForStartUp();
    }

    @Test
    public void favouriteToggledOnAndOffAndReadBack() {
        Ringtone dog = Ringtone.newRingtone("1002", "Dog Bark", "dog-bark.mp3");
        // toggleFavorite returns the new state, so true means the ringtone was added. Cat is added
        // second but is read back first in the order asserted below.
        assertTrue(RingtoneUtils.toggleFavorite(app, dog));
        assertTrue(RingtoneUtils.toggleFavorite(app, Ringtone.newRingtone("1001", "Cat Meow", "cat-meow.mp3")));
        assertEquals(Arrays.asList("Cat Meow", "Dog Bark"), names(RingtoneUtils.getFavorites(app)));
        // A fresh object with the same id, name and url is found, so the check matches stored
        // entries, not object identity.
        assertTrue(RingtoneUtils.checkFavorite(app, Ringtone.newRingtone("1002", "Dog Bark", "dog-bark.mp3")));

        // A second toggle removes the entry, returns false and also clears the flag on the object
        // passed in.
        assertFalse(RingtoneUtils.toggleFavorite(app, dog));
        assertFalse(dog.favorite());
        assertEquals(Collections.singletonList("Cat Meow"), names(RingtoneUtils.getFavorites(app)));
        List<Ringtone> shown = Arrays.asList(Ringtone.newRingtone("1002", "Dog Bark", "dog-bark.mp3"),
                Ringtone.newRingtone("1001", "Cat Meow", "cat-meow.mp3"));
        // prepareRingtones marks new objects from the stored favourites: Dog was removed above and
        // Cat is still stored, hence false then true.
        RingtoneUtils.prepareRingtones(shown);
        assertFalse(shown.get(0).favorite());
        assertTrue(shown.get(1).favorite());
    }

    @Test
    public void downloadedIntoItsKindsFolder() throws Exception {
        // Each search term with a page number of 1 yields server results; the first match is
        // taken.
        Ringtone owl = RingtoneRepository.downloadRingtones("hoot", 1).get(0);
        Ringtone wolf = RingtoneRepository.downloadRingtones("wolf", 1).get(0);

        // The kind picks the public folder: NOTIFICATION goes to Notifications and ALARM to
        // Alarms, each under AnimalRingtones with the ringtone's name as the file name.
        File owlFile = RingtoneUtils.saveRingtoneFile(app, owl, CollectionKind.NOTIFICATION);
        File wolfFile = RingtoneUtils.saveRingtoneFile(app, wolf, CollectionKind.ALARM);

        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "AnimalRingtones/Owl Hoot.mp3"), owlFile);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "AnimalRingtones/Wolf Howl.mp3"), wolfFile);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/mp3/owl-hoot.mp3")), Files.readAllBytes(owlFile.toPath()));
        // Proves that the bytes came from the server's storage path and not from a local copy.
        assertTrue(server.requests().contains("/ringstorage/owl-hoot.mp3"));
        // The downloaded list entry is DetailActivity's (SetRingtoneTask), see DetailActionsTest.
    }

    @Test
    public void bundledListsForTheCountryElseOt() {
        // With VN the bundled top-new list starts Pig Oink, Rooster Crow, and notifications hold
        // only id 404. FR gives Pig Oink, Lion Roar and ids 401, 402, so the country stored at
        // call time selects the bundle.
        PrefsManager.getInstance().put("setting_country", "VN");
        assertEquals(Arrays.asList("Pig Oink", "Rooster Crow"), names(LocalDataManager.getTopNewRingtones()).subList(0, 2));
        assertEquals("rooster", LocalDataManager.getStatistics().get(0));
        assertEquals(Collections.singletonList("404"), LocalDataManager.getNotifications(app).stream().map(Notify::getId).collect(Collectors.toList()));
        assertEquals("ABC sounds for your phone", LocalDataManager.getCollectionNotify(app).getDescription());

        PrefsManager.getInstance().put("setting_country", "FR");
        assertEquals(Arrays.asList("Pig Oink", "Lion Roar"), names(LocalDataManager.getTopNewRingtones()).subList(0, 2));
        assertEquals(Arrays.asList("Bird Chirp", "Dog Bark"), names(LocalDataManager.getTopDownRingtones()).subList(0, 2));
        assertEquals("animal", LocalDataManager.getStatistics().get(0));
        assertEquals(Arrays.asList("401", "402"), LocalDataManager.getNotifications(app).stream().map(Notify::getId).collect(Collectors.toList()));
        assertEquals("Listen to the ABC ringtones", LocalDataManager.getCollectionNotify(app).getDescription());
    }

    /** The start-up keeps the country the server detected, and the full-data timer switches to the stored server. */
    @Test
    public void detectedCountryKeptAndFullDataSwitchesServer() {
        // Start-up stored the country the server detected.
        assertEquals("US", PrefsManager.getInstance().getString("setting_country", ""));

        PrefsManager prefs = PrefsManager.getInstance();
        prefs.put("getfulldata", false).clear();
        String stored = ApiConfig.defaultDomain + "v2/";
        prefs.put("setting_server", stored);
        // Storing a new server alone does not change getServer, which still returns the default
        // domain until the timer runs.
        assertEquals(ApiConfig.defaultDomain, prefs.getServer());
        String before = ApiConfig.getInstance().getDomain();
        try {
            // 900000 ms is 15 minutes with a 300000 ms (5 minute) interval. Idling the looper for
            // 15 minutes below lets the timer run to its end and apply the stored server.
            new FullDataLoadTimer(null, 900000, 300000, prefs, (MainApplication) app).start();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            assertEquals(stored, prefs.getServer());
            assertEquals(stored, ApiConfig.getInstance().getDomain());
        } finally {
            // Restores the domain so later tests keep requesting the default server.
            ApiConfig.getInstance().setDomain(before);
        }
    }

    /** Collections equal to one another hash alike, so a hash set finds an equal one. */
    @Test
    public void equalCollectionsHashAlike() {
        Collection pets = new Gson().fromJson("{\"id\":\"101\",\"hashtag\":\"pets\"}", Collection.class);
        Collection cats = new Gson().fromJson("{\"id\":\"101\",\"hashtag\":\"cats\"}", Collection.class);
        // The assertion holds either way: if the two collections, which share an id and differ
        // only in hashtag, are equal, the set must find one through the other, and if they are not
        // equal it must not.
        assertEquals(pets.equals(cats), new HashSet<>(Collections.singleton(pets)).contains(cats));
    }

    /** A page size of 0 turns paging off: the list comes whole. */
    @Test
    public void unpagedListWithPageSizeZero() {
        // With 0 the first loadNextPage returns the whole list, here [a, b]. The size is set back
        // to 10 afterwards because pageSize is static.
        RingtoneUtils.pageSize = 0;
        assertEquals(Arrays.asList("a", "b"), new PagedList<>(Arrays.asList("a", "b")).loadNextPage());
        RingtoneUtils.pageSize = 10;
    }

    private static List<String> names(List<Ringtone> ringtones) {
        return ringtones.stream().map(Ringtone::getName).collect(Collectors.toList());
    }
}
