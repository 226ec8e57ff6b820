/*
 * Calls RingtoneRepository's fetchers after start-up and compares the results with what the test
 * server holds. assertRequested checks the exact URL each call sent, including the device and
 * installation ids. Before each test, HttpLoader's cache is cleared so every fetch reaches the
 * server and is recorded. The file also covers concurrent use of HttpLoader.loadCached and
 * measureDownloadTime's timeout.
 */
package com.welmevan.animal.collections;

import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.HttpLoader;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.model.App;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.Notify;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.RingtoneUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * RingtoneRepository's calls against the stand-in server, once the app's start-up has applied the
 * server's config (the server answers "US" for the English locale, so the app asks as en_US).
 */
public class RingtoneRepositoryTest extends AppTestBase {

    @Before
    public void startedAndUncached() {
        // Start-up runs first and the cache is cleared after it, so loads made during start-up
        // cannot answer these calls.
        waitForStartUp();
        HttpLoader.clearCache();
    }

    @Test
    public void ringtoneListsAndSearchPages() {
        List<Ringtone> topNew = RingtoneRepository.getTopNewRingtones();
        assertEquals(Arrays.asList("Wolf Howl", "Pig Oink", "Lion Roar"), names(topNew).subList(0, 3));
        // This name appears in the worldwide download list below but not in the top new list.
        assertFalse(names(topNew).contains("Elephant Trumpet"));
        assertRequested("top?order=new&lang=en_US&");

        List<Ringtone> topDownloads = RingtoneRepository.getTopDownRingtones();
        assertEquals("Bird Chirp", topDownloads.get(0).getName());
        // Ordered by download count, highest first.
        assertByCount(topDownloads);
        assertRequested("top?order=downloads&lang=en_US&");

        List<Ringtone> downWorldwide = RingtoneRepository.getDownWorldwide(1);
        // Page 1 asks for 50 from offset 0 and gets 45, all the server has.
        assertEquals(45, downWorldwide.size());
        assertByCount(downWorldwide);
        assertTrue(names(downWorldwide).contains("Elephant Trumpet"));
        assertRequested("list?type=ringtones&q=downworldwide&lang=en_US&offset=0&size=50&");
        assertEquals("Wolf Howl", RingtoneRepository.getNewWorldwide(1).get(0).getName());

        // Search pages request 40 items, starting at offset 0 for page 1.
        assertEquals(Collections.singletonList("Dog Bark"), names(RingtoneRepository.downloadRingtones("dog", 1)));
        assertRequested("list?type=ringtones&q=dog&lang=en_US&offset=0&size=40&");
        List<String> page1 = names(RingtoneRepository.downloadRingtones("animal", 1));
        List<String> page2 = names(RingtoneRepository.downloadRingtones("animal", 2));
        // Page n starts at offset (n-1)×40: page 1 is full with 40, and page 2, from offset 40,
        // holds the last 5 of 45.
        assertEquals(40, page1.size());
        assertEquals(Arrays.asList("Camel Groan", "Hyena Laugh", "Parrot Talk", "Peacock Call", "Toucan Call"), page2);
        assertTrue(Collections.disjoint(page1, page2));
        assertRequested("list?type=ringtones&q=animal&lang=en_US&offset=40&size=40&");

        assertEquals(Arrays.asList("Dog Bark", "Dolphin Click", "Donkey Bray"), names(RingtoneRepository.getSuggestions("do", 5)));
        assertRequested("list?type=suggestion&q=do&lang=en_US&offset=0&size=5&");

        // A non-empty tag queries by tag; an empty tag with an id queries by id.
        assertEquals(Arrays.asList("Wolf Howl", "Owl Hoot", "Frog Croak", "Cricket Chirp"),
                names(RingtoneRepository.getRingtonesByBucket("night", "")));
        assertRequested("bucket?by=tag&value=night&lang=en_US&");
        assertEquals(Arrays.asList("Bird Chirp", "Rooster Crow", "Owl Hoot", "Duck Quack"),
                names(RingtoneRepository.getRingtonesByBucket("", "104")));
        assertRequested("bucket?by=id&value=104&lang=en_US&");
    }

    @Test
    public void collectionsKeywordsAppsNotifiesAndStorage() {
        List<String> collections = new ArrayList<>();
        for (Collection collection : RingtoneRepository.refreshCollections()) {
            collections.add(collection.getName() + "#" + collection.getHashtag());
        }
        assertEquals(Arrays.asList("Pets#pets", "Farm#farm", "Wild#wild", "Birds#birds", "Night#night", "Bugs#bugs"), collections);
        // getCollections then returns the same six that refreshCollections loaded.
        assertEquals(6, RingtoneRepository.getCollections().size());
        assertRequested("collections?stats=true&lang=en_US&");

        assertEquals(Arrays.asList("wolf", "horse", "dog"), RingtoneRepository.getKeywords().subList(0, 3));
        assertRequested("keywords?lang=en_US&");

        List<String> apps = new ArrayList<>();
        for (App app : RingtoneRepository.getMoreApps()) {
            apps.add(app.getName());
        }
        assertEquals(Arrays.asList("Bird Songs", "Farm Alarm", "Jungle Sounds"), apps);
        // The app count is set to the number of apps loaded.
        assertEquals(3, RingtoneUtils.moreAppCount);
        assertRequested("apps?lang=en_US&");

        // Notifies for the US that are not "open" ones (302 is for VN and IN only), hidden ids left out.
        assertEquals(Arrays.asList("301", "303", "304", "306"), ids(RingtoneRepository.getNotifiesNone()));
        // Hidden ids are sent with the request and left out of the answer: 301 and 306 drop from
        // 301, 303, 304, 306.
        assertEquals(Arrays.asList("303", "304"), ids(RingtoneRepository.getNotifiesFor("none", Set.of("301", "306"))));
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("&sort=none&hidden=") && r.contains("306")));
        assertEquals(Collections.singletonList("305"), ids(RingtoneRepository.getNotifiesFor("open", Set.of())));

        assertEquals(ApiConfig.appName, RingtoneRepository.getOriginStorage().getStorageOrigin());
        assertEquals("en_US", RingtoneRepository.getOriginStorage().getLang());
        // This request carries only the language and installation id, so assertRequested's URL
        // would not match it.
        assertTrue(server.requests().contains("/ringtoneprogz/rest/originstorage?lang=en_US&iid="
                + RingtoneUtils.getInstallationId(RuntimeEnvironment.getApplication())));
    }

    /** Threads loading through the shared cache at once leave it whole (these local URLs are not requested). */
    @Test
    public void cachedLoadsFromSeveralThreads() throws Exception {
        // Four threads, each loading 50000 URLs from its own range starting at t×100000, so no two
        // threads load the same URL.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> runs = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            int first = t * 100000;
            runs.add(pool.submit(() -> IntStream.range(first, first + 50000).forEach(i -> HttpLoader.loadCached("http://localhost/" + i))));
        }
        for (Future<?> run : runs) {
            // get rethrows any failure from a thread, wrapped in ExecutionException, which fails
            // the test.
            run.get();
        }
        pool.shutdown();
    }

    /** A storage that answers after 2.5 s counts as failing: the measure reads with its 1 s timeout. */
    @Test
    public void slowStorageFailsTheMeasure() throws Exception {
        // Port 0 picks any free port. Closing the socket at the end of the try makes accept throw,
        // and the thread returns.
        try (ServerSocket slow = new ServerSocket(0)) {
            new Thread(() -> {
                while (true) {
                    try (Socket s = slow.accept()) {
                        // 2500 ms is longer than the measure's 1 s read timeout, so the measure
                        // returns -1.
                        Thread.sleep(2500);
                        s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nok".getBytes());
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            assertEquals(-1L, RingtoneRepository.measureDownloadTime("http://localhost:" + slow.getLocalPort() + "/ringstorage/check.txt"));
        }
    }

    /** The server received the request the app built: path and query up to the device and installation ids. */
    private static void assertRequested(String request) {
        // Every request string ends in "&", so the ids follow as further parameters, e.g.
        // keywords?lang=en_US& becomes /ringtoneprogz/rest/keywords?lang=en_US&mobileid=…&iid=….
        String url = "/ringtoneprogz/rest/" + request + "mobileid=" + MainApplication.deviceId
                + "&iid=" + RingtoneUtils.getInstallationId(RuntimeEnvironment.getApplication());
        // The expected URL is the failure message.
        assertTrue(url, server.requests().contains(url));
    }

    private static void assertByCount(List<Ringtone> ringtones) {
        for (int i = 1; i < ringtones.size(); i++) {
            // Counts are strings parsed as ints; a list of zero or one element passes.
            assertTrue(Integer.parseInt(ringtones.get(i - 1).getCount()) >= Integer.parseInt(ringtones.get(i).getCount()));
        }
    }

    private static List<String> names(List<Ringtone> ringtones) {
        return ringtones.stream().map(Ringtone::getName).collect(Collectors.toList());
    }

    private static List<String> ids(List<Notify> notifies) {
        return notifies.stream().map(Notify::getId).collect(Collectors.toList());
    }
}
