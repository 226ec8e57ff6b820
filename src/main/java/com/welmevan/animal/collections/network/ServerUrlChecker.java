/*
 * Runs in the background to pick the quickest storage host and REST server from the lists in
 * RingtoneUtils.commonInfo, filtered for the user's country by splitUrls. Each candidate is timed
 * by downloading a check file, and the winners are written into static ApiConfig fields. A field
 * is left unchanged when no candidate succeeds.
 */
package com.welmevan.animal.collections.network;

import java.util.List;

import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.preferences.PrefsManager;

/**
 * Checks and sets the fastest reachable server and storage URLs
 * based on configured values and download latency.
 */
final class ServerUrlChecker implements Runnable {

    @Override
    public void run() {
        // Skip if no common info is available
        if (RingtoneUtils.commonInfo == null) {
            // Nothing is probed until common info has been loaded.
            return;
        }

        // Get the user's country from preferences
        String country = PrefsManager.getInstance().getCountry().toUpperCase();

        // ---------------------------------------------------------
        // Case 1: Check storage URLs
        // ---------------------------------------------------------
        List<String> storageUrls = RingtoneUtils.splitUrls(country, RingtoneUtils.commonInfo.getCheckStorage());
        long start = System.currentTimeMillis();

        String bestStorageUrl = "";

        // A single candidate is taken without probing. An empty list leaves bestStorageUrl blank,
        // so the storage host is not changed.
        if (storageUrls.size() == 1) {
            // Only one option => use it directly
            bestStorageUrl = storageUrls.get(0);

        } else if (storageUrls.size() > 1) {
            // Multiple options => measure download time to select the fastest
            long minTime = 100000L;
            String errorUrls = "";

            // measureDownloadTime returns -1 on failure, and such URLs are logged and skipped. The
            // starting limit of 100000 ms means slower responses are never chosen. For example,
            // times of 800, -1 and 450 ms pick the third URL.
            for (String url : storageUrls) {
                long time = RingtoneRepository.measureDownloadTime(url.concat("/ringstorage/check.txt"));

                if (time == -1) {
                    errorUrls += "," + url; // Failed to reach
                    continue;
                }

                if (time < minTime) {
                    minTime = time;
                    bestStorageUrl = url;
                }
            }

            RingtoneUtils.logErrorMessage("errorUrl: " + errorUrls);
            RingtoneUtils.logErrorMessage("All time: " + (System.currentTimeMillis() - start) + "ms");
        }

        // If a valid best storage URL is found, update the storage host
        if (!RingtoneUtils.isBlank(bestStorageUrl)) {
            // Both the primary and the active storage host point to the winner with /ringstorage/
            // appended.
            ApiConfig.primaryStorageHost = bestStorageUrl.concat("/ringstorage/");
            ApiConfig.activeStorage = ApiConfig.primaryStorageHost;
            RingtoneUtils.logErrorMessage("Best Url: " + ApiConfig.activeStorage);
        }

        // ---------------------------------------------------------
        // Case 2: Check server URLs
        // ---------------------------------------------------------
        // Without any server URL the best storage URL is kept
        String bestServerUrl = bestStorageUrl;

        // Server candidates come from the same country filter but a separate list, and they are
        // probed on their own path.
        List<String> serverUrls = RingtoneUtils.splitUrls(country, RingtoneUtils.commonInfo.getCheckServer());

        if (serverUrls.size() == 1) {
            bestServerUrl = serverUrls.get(0);

        } else if (serverUrls.size() > 1) {
            start = System.currentTimeMillis();
            // With several candidates the storage winner is discarded, so if all of them fail, the
            // REST domain stays as it was.
            bestServerUrl = "";
            long minServerTime = 100000L;
            String errorSV = "";

            for (String url : serverUrls) {
                long time = RingtoneRepository.measureDownloadTime(url.concat("/ringtonegz/check.txt"));

                if (time == -1) {
                    errorSV += "," + url;
                    continue;
                }

                if (time < minServerTime) {
                    minServerTime = time;
                    bestServerUrl = url;
                }
            }

            RingtoneUtils.logErrorMessage("errorSV: " + errorSV);
            RingtoneUtils.logErrorMessage("All time SV: " + (System.currentTimeMillis() - start) + "ms");
        }

        // If a valid fastest server is found, update fallback domain
        if (!RingtoneUtils.isBlank(bestServerUrl)) {
            // Probing used /ringtonegz/check.txt on each host, while the stored domain gets
            // /ringtoneprogz/rest/ appended to the chosen host.
            ApiConfig.restFallbackDomain = bestServerUrl + "/ringtoneprogz/rest/";
            RingtoneUtils.logErrorMessage("Best SV: " + ApiConfig.restFallbackDomain);
        }
    }
}
