/*
 * Reads the bundled offline data. unzipDataFile extracts the raw data archive into the files
 * folder of the cache dir, and the loaders then read line-based files from there and pick the
 * entry for the user's country. Ringtone and statistic files use lines prefixed by a country code
 * and a colon, with OT as the global fallback. Notification and collection files hold one JSON
 * object per line, matched by a quoted country code, with fallback first to the country group and
 * then to OT. A read failure yields an empty list rather than an exception.
 */
package com.welmevan.animal.collections.network;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.model.Notify;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LocalDataManager {

	private static String tag = "DefaultDataManager";
	private static int bufferSize = 2048;

	/**
	 * Maps a group code to the countries that share its data, written with leading and trailing
	 * commas. findCountryGroup searches these strings, so BE resolves to NL and MX to ES.
	 */
	private static Map<String, String> countryGroups = new HashMap<>();
	static {
		countryGroups.put("TW", ",CN,HK,");
		countryGroups.put("TP", ",BR,AO,");
		countryGroups.put("ES", ",AR,CO,CR,MX,PA,UY,EC,");
		countryGroups.put("NL", ",BE,");
	}

	/**
	 * Load statistics data based on the current country.
	 *
	 * @return List of statistics for this country.
	 */
	public static List<String> getStatistics() {
		return getStatisticsFor(null);
	}

	/**
	 * Read the lines of a data file from the cache dir.
	 * @param context context used to locate the cache dir.
	 */
	private static List<String> readDataLines(Context context, String file) {
		// A null context falls back to the application context. Any failure, such as a missing
		// file, is logged and an empty list is returned, so callers see no data rather than an
		// error.
		try {
			if (context == null)
				context = MainApplication.getInstance().getApplicationContext();
			File dataDir = RingtoneUtils.ensureDirectory(context.getCacheDir(), "files");
			// Files.readAllLines needs API 26; older devices read through readLines, which closes
			// the stream it is given.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return Files.readAllLines(new File(dataDir, file).toPath(), Charset.defaultCharset());
			}
			return readLines(new FileInputStream(new File(dataDir, file)));
		} catch (Exception e) {
			RingtoneUtils.logError(e, tag, "loadDefaultData Error: " + file);
			return new ArrayList<>();
		}
	}

	/**
	 * Returns an empty list for a null stream; on an IOException partway through, it returns the
	 * lines read so far. The stream is closed in every case.
	 */
	public static List<String> readLines(InputStream is) {
		if (is == null) {
			return new ArrayList<>();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		List<String> lines = new ArrayList<>();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			RingtoneUtils.logError(e);
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
				RingtoneUtils.logError(ex);
			}
		}
		return lines;
	}


	/**
	 * Load ringtones from string data.
	 * @param ringtonesDataString data string
	 * @return list of ringtones
	 */
	private static List<Ringtone> parseRingtones(String ringtonesDataString) {
		// Entries are separated by semicolons and the fields inside an entry by pipes; after each
		// pipe becomes a semicolon, an entry must split into exactly three fields. For example,
		// a|b|c;d|e yields one ringtone from a, b and c, and d|e is dropped.
		List<Ringtone> ringtones = new ArrayList<>();
		String[] ringtonesDataStringArr = ringtonesDataString.split(";");
		for(String rDataString : ringtonesDataStringArr) {
			rDataString = rDataString.replace("|", ";");
			String[] rDataStringArr = rDataString.split(";");
			// Remove invalid data
			if (rDataStringArr.length != 3) {
				continue;
			}
			ringtones.add(Ringtone.newRingtone(rDataStringArr[0], rDataStringArr[1], rDataStringArr[2]));
		}
		return ringtones;
	}

	/**
	 * Split string into list after prefix.
	 * @param data original data
	 * @param prefix prefix to remove
	 * @return  ["1", "2", "4", "7", "11"]
	 */
	public static List<String> splitAfterPrefix(String data, String prefix) {
		// Removes every prefix-plus-colon occurrence, splits on commas and trims each value, so
		// prefix US with US:1, 2,4 gives 1, 2 and 4. An empty data string gives a list holding one
		// empty string.
		List<String> statisticsValuesList = new ArrayList<>();
		data = data.replace(prefix + ":","");
		String[] statisticsValuesArr = data.split(",");
		// Add to list
		for(String value : statisticsValuesArr) {
			statisticsValuesList.add(value.trim());
		}
		return statisticsValuesList;
	}

	/**
	 * Find all notify items that match the given country.
	 * @param countryCode country code
	 * @return list of notify items
	 */
	private static List<Notify> findNotifies(String countryCode, List<String> collectionLines) {
		// A line matches when it contains the code in double quotes, so the code must appear as a
		// quoted JSON string. Each matching line is parsed whole by a new Gson instance.
		List<Notify> notifies = new ArrayList<>();
		for (String line : collectionLines) {
			if (line.contains("\"" + countryCode + "\"")) {
				notifies.add(new Gson().fromJson(line, Notify.getFlType()));
			}
		}
		return notifies;
	}

	/**
	 * Unzip default data file from resources.
	 * @param context context used to unzip files into cache dir.
	 */
	public static void ensureDataExtracted(Context context) {
		// topnew.d is the marker for the whole extraction: if it exists nothing is unzipped, even
		// when other data files are absent.
		File file = RingtoneUtils.ensureDirectory(context.getCacheDir(), "files");
		File dat = new File(file, "topnew.d");
		if (!dat.exists()) {
			unzipDataFile(context);
		}
	}

	/**
	 * Lookup order is the exact country, then its group, then OT. The first match is returned, or
	 * null when none of the three has an entry.
	 */
	public static Notify getCollectionNotify(Context context) {
		// Get country code
		String userCountry = PrefsManager.getInstance().getCountry().toUpperCase();
		// Map the country group if necessary
		String userCountryGroup = findCountryGroup(userCountry);
		// Load the collection default data
		List<String> collectionLines = readDataLines(context, "collection.d");
		// Default null collection
		Notify defaultNotify = null;
		// Find collection data for the user's country
		List<Notify> notifies = findNotifies(userCountry, collectionLines);
		if (notifies.isEmpty() && !userCountryGroup.equals(userCountry)) {
			notifies = findNotifies(userCountryGroup, collectionLines);
		}
		// Use OT (other) country if no match
		if (notifies.isEmpty()){
			notifies = findNotifies("OT", collectionLines);
		}
		// Return first collection
		if (!notifies.isEmpty()){
			defaultNotify = notifies.get(0);
		}
		return defaultNotify;
	}

	/**
	 * Returns the group key whose member string contains the code, or the code itself when no
	 * group lists it; for example CN gives TW and US stays US.
	 */
	private static String findCountryGroup(String userCountry) {
		for(Map.Entry<String, String> entry : countryGroups.entrySet()) {
			if (entry.getValue().contains(userCountry)) {
				userCountry = entry.getKey();
				break;
			}
		}
		return userCountry;
	}

	/**
	 * Get top down ringtones.
	 * @return list of ringtones
	 */
	public static List<Ringtone> getTopDownRingtones() {
		return loadTopDown(null);
	}

	/**
	 * An OT line, if present, is parsed as the fallback and the loop keeps going, while a line
	 * starting with the user's country returns its ringtones at once. If the country line comes
	 * before the OT line, OT is never parsed; with neither line, the list is empty.
	 */
	private static List<Ringtone> readRingtones(Context context, String file) {
		// Get country code
		String userCountry = PrefsManager.getInstance().getCountry().toUpperCase();
		// Load the data lines
		List<String> lines = readDataLines(context,file);
		List<Ringtone> ringtones = new ArrayList<>();
		String globalRingtones;
		for(String line : lines) {
			// Get global ringtones
			if (line.startsWith("OT:")) {
				globalRingtones = line.replace("OT:", "");
				ringtones = parseRingtones(globalRingtones);
			}
			// Get country top new ringtones
			if (line.startsWith(userCountry)) {
				String top_download = line.replace(userCountry + ":", "");
				return parseRingtones(top_download);
			}
		}
		return ringtones;
	}

	/**
	 * Get top new ringtones.
	 * @return list of ringtones
	 */
	public static List<Ringtone> getTopNewRingtones() {
		return loadTopNew(null);
	}

	/**
	 * Load statistics data based on the current country.
	 *
	 * @param context used to locate file storage.
	 * @return List of statistics for this country.
	 */
	public static List<String> getStatisticsFor(Context context) {
		// Get country code
		String userCountry = PrefsManager.getInstance().getCountry().toUpperCase();
		// Get data lines
		List<String> statisticsDataLines = readDataLines(context, "statistic.d");
		// Stays empty when the file has no OT line, in which case the result is a single empty
		// string.
		String statisticsGlobal = "";
		for(String line : statisticsDataLines) {
			// Get global statistics
			if (line.startsWith("OT:")) {
				statisticsGlobal = line.replace("OT:", "");
			}
			// Get top downloads
			if (line.startsWith(userCountry)) {
				// The country line wins as soon as it is found; any OT line seen before it is
				// ignored.
				return splitAfterPrefix(line,userCountry);
			}
		}
		return splitAfterPrefix(statisticsGlobal, "OT");
	}

	/**
	 * Get notifications for the current country.
	 * @return list of notifications
	 */
	public static List<Notify> getNotifications(Context context) {
		// Get country code
		String userCountry = PrefsManager.getInstance().getCountry().toUpperCase();
		// Uses the same country, group, then OT fallback as getCollectionNotify, but returns every
		// match instead of the first.
		String userCountryGroup = findCountryGroup(userCountry);
		List<String> notificationLines = readDataLines(context, "notification.d");
		// Find notifications
		List<Notify> notifies = findNotifies(userCountry, notificationLines);
		if (notifies.isEmpty() && !userCountryGroup.equals(userCountry)) {
			notifies = findNotifies(userCountryGroup, notificationLines);
		}
		// Use OT (other) country if no match
		if (notifies.isEmpty()){
			notifies = findNotifies("OT", notificationLines);
		}
		return notifies;
	}

	/**
	 * Load top down ringtones based on the current country.
	 *
	 * @param context used to locate file storage.
	 * @return List of ringtones.
	 */
	public static List<Ringtone> loadTopDown(Context context) {
		return readRingtones(context, "topdown.d");
	}

	/**
	 * Load top new ringtones based on the current country.
	 *
	 * @param context used to locate file storage.
	 * @return list of ringtones.
	 */
	public static List<Ringtone> loadTopNew(Context context) {
		return readRingtones(context, "topnew.d");
	}

	/**
	 * Writes each archive entry into the data folder and overwrites existing files. If an entry
	 * resolves outside that folder, the SecurityException ends the extraction and is logged; files
	 * written before it stay in place.
	 */
	public static void unzipDataFile(Context context) {
		InputStream rawZipResource = null;
		try {
			File cacheDir = context.getCacheDir();
			File dataDir = RingtoneUtils.ensureDirectory(cacheDir, "files");
			rawZipResource = context.getResources().openRawResource(R.raw.data);
			BufferedOutputStream bufferedOutputStream;
			String dataDirCanonicalPath = dataDir.getCanonicalPath();
			ZipInputStream zipInputStream = new ZipInputStream(rawZipResource);
			while (true) {
				ZipEntry zipEntry = zipInputStream.getNextEntry();
				if (zipEntry == null) {
					break;
				}

				// Check path traversal
				String fileName = zipEntry.getName();
				File curFile = new File(dataDirCanonicalPath, fileName);
				// Comparing canonical paths rejects entry names, such as ones containing .., that
				// resolve outside the data folder.
				if (!curFile.getCanonicalPath().startsWith(dataDirCanonicalPath)) {
					throw new SecurityException("FileZip Invalid");
				}

				if (!curFile.exists()) {
					curFile.createNewFile();
				}
				// Not to forget to close both the streams
				FileOutputStream fileOutputStream = new FileOutputStream(curFile);
				bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				byte[] bytesIn = new byte[bufferSize];
				int read;
				// Copies the entry in chunks of bufferSize bytes until the entry ends.
				while ((read = zipInputStream.read(bytesIn, 0, bufferSize)) != -1) {
					bufferedOutputStream.write(bytesIn, 0, read);
				}
				zipInputStream.closeEntry();
				bufferedOutputStream.close();
				fileOutputStream.flush();
				fileOutputStream.close();
			}
			// Closing the zip stream also closes the raw resource on success; the resource is
			// closed separately only on the error path.
			zipInputStream.close();
		} catch (Exception e) {
			RingtoneUtils.logError(e, tag, "unzipDataFile Error");
			try {
				if (rawZipResource != null) {
					rawZipResource.close();
				}
			} catch (Exception ie) {
				RingtoneUtils.logError(ie, tag, "unzipDataFile Error");
			}
		}
	}
}
