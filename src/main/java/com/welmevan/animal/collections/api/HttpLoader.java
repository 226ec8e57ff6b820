/*
 * Fetches API text and audio streams over OkHttp, retrying a failed request once, and keeps a
 * small shared cache of text responses. fetchText and downloadMp3 first reject empty or local-host
 * URLs, offline state and a failed package check, then call openStream, which returns a
 * WInputStream, gzip-decoded when the server says so, or null after the retry also fails.
 * Network-level exceptions are fed to ErrorThrottle, which posts a NetworkCheckTask on the main
 * thread after ten of them within two minutes; other failures may be reported to Crashlytics.
 * cachedFetch sits in front of fetchText, and the first suitable response also sets the server
 * clock offset.
 */
package com.welmevan.animal.collections.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welmevan.animal.collections.CountryException;
import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.model.WInputStream;
import com.welmevan.animal.collections.network.NetworkUtils;
import com.welmevan.animal.collections.network.RingtoneUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class HttpLoader {

    /**
     * Text responses keyed by the hash of a URL trimmed of its device part and domain; every use
     * synchronizes on the array itself.
     */
    private static final SparseArray<String> cache;

    static {
        cache = new SparseArray<>();
    }

    public static String userAgentPrefix;
    private static String userAgentHeader;
    private static String acceptEncodingHeader;
    private static String contentEncodingHeader;
    private static String acceptEncodingValue;
    private static String gzipValue;

    static {
        HttpURLConnection.setFollowRedirects(true);
        userAgentPrefix = "TPcom/3.0 ";
        userAgentHeader = "User-Agent";
        acceptEncodingHeader = "Accept-Encoding";
        contentEncodingHeader = "Content-Encoding";
        // Because the Accept-Encoding header is set by hand, OkHttp does not decompress the body
        // itself, so openStream wraps gzip bodies in a GZIPInputStream.
        acceptEncodingValue = "zip, deflate, sdch";
        gzipValue = "gzip";
    }

    /**
     * fallback allows one retry; the recursive calls pass false, so a request is tried at most
     * twice.
     */
    private static WInputStream openStream(String url, int timeoutMs, boolean fallback) throws Exception {
        long startTime = System.currentTimeMillis();

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.followRedirects(true);
        clientBuilder.followSslRedirects(true);
        clientBuilder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader(userAgentHeader, userAgentPrefix + System.getProperty("http.agent"));
        requestBuilder.addHeader(acceptEncodingHeader, acceptEncodingValue);
        requestBuilder.url(url);

        Response response = client.newCall(requestBuilder.build()).execute();
        int statusCode = response.code();

        // Any status below 400 except 203 counts as success. The response stays open inside the
        // WInputStream, so the caller must close that stream.
        if (statusCode < 400 && statusCode != 203) {
            InputStream rawStream = response.body().byteStream();
            updateTimeDelta(response, url);
            RingtoneUtils.logErrorMessage("sendGetInputStream " + url + " " + (System.currentTimeMillis() - startTime) + "ms");

            if (gzipValue.equalsIgnoreCase(response.header(contentEncodingHeader))) {
                return new WInputStream(new GZIPInputStream(rawStream), response);
            } else {
                return new WInputStream(rawStream, response);
            }
        }

        // Releases the failed response, also before a retry. A failure while closing must not block
        // the retry.
        try { response.close(); } catch (Exception ignored) {}

        // A single retry: 203 retries with the default sender id, other errors with a fallback host
        if (fallback) {
            // A 203 is retried only when the configured sender id equals the default one,
            // appending it as a gcm_id parameter; otherwise null is returned.
            if (statusCode == 203) {
                Context context = MainApplication.getInstance().getApplicationContext();
                boolean isDefault = context.getString(R.string.gcm_id).equalsIgnoreCase(context.getString(R.string.gcm_defaultSenderId));
                if (isDefault) {
                    return openStream(url + "&gcm_id=" + context.getString(R.string.gcm_defaultSenderId), timeoutMs, false);
                }
            } else {
                // Other failures retry on the URL from buildFallbackUrl; an empty one means no
                // retry.
                String fallbackUrl = buildFallbackUrl(url);
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    return openStream(fallbackUrl, timeoutMs, false);
                }
            }
        }

        return null;
    }

    public static String loadCached(String url) {
        return cachedFetch(url);
    }

    /**
     * Counts network errors in a 120 second window, shared as a lazily created singleton; its
     * methods are synchronized so the count stays consistent across threads.
     */
    static class ErrorThrottle {
        private static ErrorThrottle instance = null;
        long windowStart = 0;
        int errorCount = 0;

        private ErrorThrottle() {
            windowStart = System.currentTimeMillis();
            errorCount = 0;
        }

        public static synchronized ErrorThrottle getInstance() {
            if (instance == null) {
                instance = new ErrorThrottle();
            }
            return instance;
        }

        public synchronized void recordError() {
            // A window older than 120 seconds starts over, so errors spread out more than that
            // never reach the threshold. The tenth error within a window resets count and window
            // and posts one NetworkCheckTask on the main looper.
            if (System.currentTimeMillis() - windowStart > 120 * 1000) {
                windowStart = System.currentTimeMillis();
                errorCount = 0;
            }
            errorCount++;
            if (errorCount == 10) {
                windowStart = System.currentTimeMillis();
                errorCount = 0;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new NetworkCheckTask(this));
            }
        }
    }

    /**
     * Returns "" for an empty or local-host URL, when offline, when openStream yields null and
     * after non-network exceptions; returns null when the package check fails or on a socket or
     * unreachable-network error. With reportErrors false those other exceptions are only logged.
     */
    public static String fetchText(String url, boolean reportErrors) {
        if (TextUtils.isEmpty(url) || url.contains("/localhost") || url.contains("/127.0.0.1")) {
            return "";
        }

        if (!NetworkUtils.isConnected(MainApplication.getInstance().getApplicationContext())) {
            return "";
        }

        try {
            if (!RingtoneUtils.isPackageMatch(MainApplication.getInstance())) {
                return null;
            }

            WInputStream stream = openStream(url, 15000, true);
            if (stream != null) {
                try {
                    return RingtoneUtils.readStream(stream.getInputStream());
                } finally {
                    // Runs even when reading throws; that exception then lands in the catch below.
                    stream.close();
                }
            }
        } catch (Exception e) {
            RingtoneUtils.logError(e, "Load data from API error:" + url);
            String msg = String.valueOf(e.getMessage());

            if ((e instanceof SocketException) || msg.contains("Network is unreachable")) {
                ErrorThrottle.getInstance().recordError();
                return null;
            } else if (reportErrors) {
                com.crashlytics.android.Crashlytics.logException(new CountryException("Load data from API error: " + url + " | \n", e));
            }
        }
        return "";
    }

    /**
     * Empties the text cache under its lock, resets RingtoneRepository and asks the VM for a
     * collection.
     */
    public static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
        RingtoneRepository.reset();
        System.gc();
    }

    // Stores the offset between device clock and the server's Date header; 1 marks an offset within tolerance
    private static void updateTimeDelta(Response response, String url) {
        try {
            // Runs only while the offset is still 0 and skips audio and image URLs, so once a
            // value is stored it does nothing. A missing Date header throws inside the try and is
            // only logged. For example a device clock 200 seconds ahead stores 200000 ms, while
            // 100 seconds ahead stores 1; the difference is truncated to whole seconds first.
            if (RingtoneUtils.serverTimeOffset == 0 && !url.contains(".mp3") && !url.contains(".jpg")) {
                Calendar serverDate = Calendar.getInstance();
                serverDate.setTime(response.headers().getDate("Date"));

                long serverTime = serverDate.getTimeInMillis();
                // Dates at or below this fixed cut-off leave the offset untouched.
                if (serverTime > 1560333889000L) {
                    long diff = (System.currentTimeMillis() - serverTime) / 1000L;
                    if (diff > 150L || diff < -150L) {
                        RingtoneUtils.serverTimeOffset = diff * 1000L;
                    } else {
                        RingtoneUtils.serverTimeOffset = 1L;
                    }
                }
            }
        } catch (Exception e) {
            RingtoneUtils.logValues("updateDeltaToken ", e);
        }
    }

    /**
     * Uses a 60 second connect timeout against 15 seconds for text; the returned WInputStream is
     * the caller's to close. Every exception ends in null: network errors only count toward
     * ErrorThrottle, a "No address associated" message is counted and reported, other errors are
     * reported.
     */
    public static WInputStream downloadMp3(String url) throws Exception {
        if (TextUtils.isEmpty(url) || url.contains("/localhost") || url.contains("/127.0.0.1")) {
            return null;
        }

        if (!NetworkUtils.isConnected(MainApplication.getInstance().getApplicationContext())) {
            return null;
        }

        try {
            if (!RingtoneUtils.isPackageMatch(MainApplication.getInstance())) {
                return null;
            }
            return openStream(url, 60000, true);
        } catch (Exception e) {
            RingtoneUtils.logError(e, "Download mp3 error: " + url);
            String msg = String.valueOf(e.getMessage());

            if ((e instanceof SocketException) || msg.contains("Network is unreachable")) {
                ErrorThrottle.getInstance().recordError();
            } else {
                if (msg.contains("No address associated")) {
                    ErrorThrottle.getInstance().recordError();
                }
                com.crashlytics.android.Crashlytics.logException(new CountryException("Download mp3 error: " + url + " | \n", e));
            }
            return null;
        }
    }

    public static String fetchTextRetry(String url) {
        return fetchText(url, true);
    }

    private static String cachedFetch(String url) {
        String key = url.indexOf("mobileid=") > 0 ? url.substring(0, url.indexOf("mobileid=")) : url;
        key = key.replace(ApiConfig.getInstance().getDomain(), "");
        Integer cacheKey = key.hashCode();

        // The cache is shared by the calling threads, so each use of it holds its lock; the fetch
        // itself runs outside it.
        synchronized (cache) {
            // A hit returns at once; while a fetch is in flight its key holds "", so concurrent
            // callers for the same key get "" rather than fetching again.
            if (cache.indexOfKey(cacheKey) >= 0) {
                return cache.get(cacheKey);
            }

            // SparseArray keeps keys sorted, so removing the first ten drops the ten smallest hash
            // keys, not the oldest entries; removeAtRange needs API 19, so older devices clear
            // everything.
            if (cache.size() > 20) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    cache.removeAtRange(0, 10);
                } else {
                    cache.clear();
                }
            }

            cache.put(cacheKey, "");
        }
        String result = fetchTextRetry(url);

        synchronized (cache) {
            // An empty or null result removes the placeholder, so failures are not cached and the
            // next call fetches again.
            if (!TextUtils.isEmpty(result)) {
                cache.put(cacheKey, result);
            } else {
                cache.remove(cacheKey);
            }
        }
        return result;
    }

    private static String buildFallbackUrl(String url) {
        if (url.contains("mp3")) {
            if (url.contains(ApiConfig.activeStorage)) {
                ApiConfig.activeStorage = ApiConfig.activeStorage.equalsIgnoreCase(ApiConfig.primaryStorageHost)
                        ? ApiConfig.secondaryStorageHost : ApiConfig.primaryStorageHost;
            }
            url = url.replace("/ringtonestorage/", "/ringstorage/");
            // The greedy pattern matches up to the last occurrence, and activeStorage is used as a
            // regex replacement string.
            return url.replaceFirst("(http.*)/ringstorage/", ApiConfig.activeStorage);
        }

        if (url.contains("/rest/")) {
            return url.replaceFirst("(http.*)/rest/", ApiConfig.restFallbackDomain) + "&error=true";
        }

        return "";
    }
}
