/*
 * Plans notification jobs on JobScheduler from two PrefsManager stores. The first,
 * storageCollectionNotifies, is a ';'-joined string of entries
 * "id,#hashtag,name,title,time,countries"; the second, storageNotifies, is a set of notify JSON
 * strings. buildOfflineNotification and addNotification fill them, and getNextNotify turns each
 * entry's time code into minutes from the last open time and picks the soonest. scheduleDailyJob
 * plants job 60001 just after next midnight and, when notifications are on, the next notify job
 * and the online fetch job 0. After a notify job runs, processAfterSent removes the sent entry or
 * records welcome and weekend state; for other types, on M and later, it calls scheduleDailyJob
 * again, so the chain keeps itself going.
 */
package com.welmevan.animal.collections.notify;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.welmevan.animal.collections.analytics2.Analytics;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.Notify;
import com.welmevan.animal.collections.network.LocalDataManager;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class NotificationScheduler {


    /**
     * Adds 0 to 3 hours at random, so 17 becomes a value from 17 to 20.
     */
    private static int addRandomJitter(int hour) {
        int rand = new Random().nextInt(4);
        return (hour + rand);
    }

    /**
     * Whole minutes from now to timeStamp; division truncates toward zero, so 90 seconds ahead
     * gives 1 and any past time gives 0 or less.
     */
    private static long minutesUntil(long timeStamp) {
        long diff = timeStamp - System.currentTimeMillis();
        return diff / (60 * 1000);
    }

    /**
     * Calculate the delay to send. Delay is total time in minute from now.
     *
     * @param startTime reference time in millis
     * @param time      m = minutes, h = hours, d = days, w = weeks, atN = at hour N, su, mo, tu, we, th, fr, sa = on that weekday
     * @return delay in minutes, 0 if it should not be sent
     */
    private static long calculateDelayMinutes(long startTime, String time) {
        // Weekday codes are tried first; a match yields a delay only on that same weekday,
        // otherwise 0.
        if (("su,mo,tu,we,th,fr,sa").contains(time.toLowerCase())) {
            Calendar currentTime = Calendar.getInstance();
            int weekday = currentTime.get(Calendar.DAY_OF_WEEK);
            // indexOf gives 0 for su through 6 for sa, so "mo" is 1 and matches DAY_OF_WEEK 2.
            List<String> weekdays = Arrays.asList("su,mo,tu,we,th,fr,sa".split(","));
            // DAY_OF_WEEK starts at 1 for sunday
            if (weekday == weekdays.indexOf(time.toLowerCase()) + 1) {
                int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startTime);
                // The target hour is the hour of startTime, the last open time. Last opened at 14
                // and now 10 gives (14-10)*60+5 = 245. Last opened at 2 and now 4 gives (6-4)*60+5
                // = 125. Past that, the delay is 5 while the hour is below 22, and 0 from 22 on.
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                if (hour >= currentHour) return ((hour - currentHour) * 60 + 5);
                // too early, send at 6
                if (currentHour < 6) return ((6 - currentHour) * 60 + 5);
                // available time, send now
                if (currentHour < 22) return 5;
            }
            // do not send
            return 0;
        }

        // Unit codes: each check overwrites delay, so "30m" gives 30, "5h" 300, "2d" 2880 and "1w"
        // 10080 minutes.
        long delay = 0;
        if (time.contains("m"))
            delay = Long.valueOf(time.replace("m", ""));
        if (time.contains("h"))
            delay = Long.valueOf(time.replace("h", "")) * 60;
        if (time.contains("d"))
            delay = Long.valueOf(time.replace("d", "")) * 60 * 24;
        if (time.contains("w"))
            delay = Long.valueOf(time.replace("w", "")) * 60 * 24 * 7;
        if (time.contains("at")) {
            // atN aims at hour N today, or tomorrow once the current hour is past N; minutes and
            // seconds stay as now. At 10:40, "at9" targets 09:40 the next day, about 1380 minutes;
            // at 9:xx it targets now and gives 0.
            int hour = Integer.valueOf(time.replace("at", ""));
            Calendar cal = Calendar.getInstance();
            int hourNow = cal.get(Calendar.HOUR_OF_DAY);
            if (hourNow > hour) cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, hour);

            delay = minutesUntil(cal.getTimeInMillis());
        } else {
            // Relative codes count from startTime, so "5h" after a last open 3 hours ago leaves
            // about 120 minutes; a moment already past returns 0, meaning do not send.
            delay = minutesUntil(startTime + delay * 60 * 1000);
            if (delay <= 0) {
                return 0;
            }
        }
        return delay;
    }

    /**
     * Returns the soonest sendable notify, with time set to minutes from now and timeOrigin to the
     * raw time code, or null when nothing qualifies. Collection entries are rebuilt as notifies
     * and stored JSON notifies are reparsed; the weekend notify is a fallback used only when both
     * give nothing.
     */
    public static Notify getNextNotify(Context c) {
        PrefsManager prefs = PrefsManager.getInstance();
        // With no recorded open time the current time is used, so relative codes count from now.
        long lastOpenTime = prefs.getLong("LastOpenTime", System.currentTimeMillis());
        String collectionNotifies = prefs.getStringOrEmpty("storageCollectionNotifies");
        List<Notify> notifies = new ArrayList<>();
        if (!collectionNotifies.isEmpty()) {
            // A reference collection notify, when present, supplies the name and description
            // templates for every entry.
            Notify refItem = LocalDataManager.getCollectionNotify(c);
            if (refItem != null) {
                for (String item : collectionNotifies.split(";")) {
                    String[] contentItem = item.split(",");
                    // Fields are [0] id, [1] #hashtag, [2] name, [3] title, [4] time code and [5]
                    // countries; shorter entries are skipped.
                    if (contentItem.length >= 6) {
                        String countries = contentItem[5];
                        // countries is either "all" or text that must contain the lowercased user
                        // country.
                        if (countries.equals("all") || countries.contains(prefs.getCountry().toLowerCase())) {
                            String timeOrigin = contentItem[4];
                            long delay = calculateDelayMinutes(lastOpenTime, timeOrigin);
                            if (delay > 0) {
                                Notify notify = new Notify(refItem);
                                String title = contentItem[3];
                                if (TextUtils.isEmpty(title)) {
                                    title = refItem.getName();
                                }
                                // Each collection notify gets the fixed id "123456", so all share
                                // one job id. The description replaces "ABC" in the template with
                                // the collection name, and objectId becomes "keysearch:#hashtag",
                                // which storeLastCollection later strips.
                                notify.setId("123456")
                                        .setTime(String.valueOf(delay))
                                        .setTimeOrigin(timeOrigin)
                                        .setName(title)
                                        .setCountries(prefs.getCountry().toUpperCase())
                                        .setDescription(refItem.getDescription().replace("ABC", contentItem[2]))
                                        .setType("collection")
                                        .setObjectId("keysearch:" + contentItem[1]);
                                notifies.add(notify);
                            }
                        }
                    }
                }
            } else {
                for (String item : collectionNotifies.split(";")) {
                    String[] contentItem = item.split(",");
                    if (contentItem.length >= 6) {
                        String countries = contentItem[5];
                        if (countries.equals("all") || countries.contains(prefs.getCountry().toLowerCase())) {
                            String timeOrigin = contentItem[4];
                            long delay = calculateDelayMinutes(lastOpenTime, timeOrigin);
                            if (delay > 0) {
                                // Without a reference notify the title field serves as both name
                                // and description.
                                Notify notify = new Notify();
                                notify.setId("123456")
                                        .setTime(String.valueOf(delay))
                                        .setTimeOrigin(timeOrigin)
                                        .setName(contentItem[3])
                                        .setCountries(prefs.getCountry().toUpperCase())
                                        .setDescription(contentItem[3])
                                        .setType("collection")
                                        .setObjectId("keysearch:" + contentItem[1]);
                                notifies.add(notify);
                            }
                        }
                    }
                }
            }
        }

        Set<String> storedString = prefs.getStringSetOrEmpty("storageNotifies");
        if (!storedString.isEmpty()) {
            for (String ele : storedString) {
                // Each stored JSON notify keeps its time code in time. The code is moved to
                // timeOrigin and replaced by the minute delay, so all candidates compare on the
                // same scale.
                Notify notify = new Gson().fromJson(ele, Notify.getFlType());
                long delay = calculateDelayMinutes(lastOpenTime, notify.getTime());
                if (delay > 0) {
                    notify.setTimeOrigin(notify.getTime());
                    notify.setTime(String.valueOf(delay));
                    notifies.add(notify);
                }
            }
        }

        RingtoneUtils.logErrorMessage("notifies " + notifies);

        if (!notifies.isEmpty()) {
            // Sorting is ascending by delay, so the first element is the soonest; the comparator
            // needs numeric times, which the setTime calls above ensure.
            Collections.sort(notifies, new NotifyTimeComparator(true));
            return notifies.get(0);
        } else {
            // check if not in list notify list; not sent this week => send this weekend
            List<Notify> local = LocalDataManager.getNotifications(c);
            // Only the first weekend notify is looked at: the break after the check ends the loop
            // whether or not it was sent this week.
            for (Notify n : local) {
                if ("weekend".equals(n.getType())) {
                    // check if not sent
                    String sentIds = prefs.getStringOrEmpty("weekendSentIds");
                    // weekendSentIds is a comma-joined list of week keys, tested as a whole entry.
                    if (!(sentIds + ",").contains("," + currentWeekKey() + ",")) {
                        n.setType("weekend");
                        // schedule this friday
                        Calendar cal = Calendar.getInstance();
                        // The target is between 17:00 and 20:xx in the
                        // current calendar week, with minutes unchanged.
                        cal.set(Calendar.HOUR_OF_DAY, addRandomJitter(17));
                        cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        // timeOrigin records the week number of the Friday target, which
                        // scheduleNotifyJob puts in its scheduleJob analytics event.
                        n.setTimeOrigin("Week" + cal.get(Calendar.WEEK_OF_YEAR));
                        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
                            // if passed convert to saturday
                            cal = Calendar.getInstance();
                            cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            // Saturday uses 06:00 to 09:xx; if that has passed too, nothing is
                            // sent this week.
                            cal.set(Calendar.HOUR_OF_DAY, addRandomJitter(6));
                            if (cal.getTimeInMillis() <= System.currentTimeMillis())
                                return null;
                        }
                        // time holds minutes until the chosen Friday or Saturday moment, the form
                        // scheduleNotifyJob expects.
                        n.setTime(String.valueOf(minutesUntil(cal.getTimeInMillis())));
                        return n;
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Get year and week of the year string
     *
     * @return year followed by week of the year
     */
    private static String currentWeekKey() {
        // The week number is not padded, so a key is the year digits followed by one or two week
        // digits; processAfterSent appends the key and getNextNotify looks it up.
        Calendar cal = Calendar.getInstance();
        return String.valueOf(cal.get(Calendar.YEAR)) + cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Rotate the list so that it starts at the given position.
     *
     * @param src   list to rotate
     * @param start position of the new first item
     * @return the rotated list, or src if start is out of range
     */
    private static List<Collection> rotateList(List<Collection> src, int start) {
        // Start 0 or -1, an empty list or a start at or past the end returns src itself. Example:
        // [A,B,C,D] with start 2 becomes [C,D,A,B].
        if (start <= 0 || src.isEmpty() || start >= src.size()) {
            return src;
        }
        List<Collection> items = new ArrayList<>(src.subList(start, src.size()));
        items.addAll(src.subList(0, start));
        return items;
    }

    /**
     * The id string is parsed as an int; a non-numeric id throws and the catch only logs it.
     * getSystemService(Class) needs API 23, hence the M check.
     */
    private static void cancelJobById(Context context, String jobId) {
        try {
            RingtoneUtils.logErrorMessage("cancelJob jobId: " + jobId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                context.getSystemService(JobScheduler.class).cancel(Integer.valueOf(jobId));
        } catch (Exception ex) {
            RingtoneUtils.logError(ex);
        }
    }

    /**
     * Process after a notify sent
     *
     * @param context   context
     * @param currentId id of the sent notify
     * @param type      type of the sent notify
     */
    public static void processAfterSent(Context context, String currentId, String type) {
        RingtoneUtils.logErrorMessage("processAfterSent rm: " + currentId + " type " + type);
        // remove JOB
        cancelJobById(context, currentId);
        try {
            PrefsManager prefs = PrefsManager.getInstance();
            // Welcome and weekend return early: they log their own RunJob event and do not call
            // scheduleDailyJob.
            if ("welcome".equalsIgnoreCase(type)) {
                prefs.put("hasWelcome", true);
                // send analytic
                Analytics.getInstance().logEvent("RunJob", "1", type, 1);
                return;
            }
            if ("weekend".equalsIgnoreCase(type)) {
                String weekendSentIds = prefs.getStringOrEmpty("weekendSentIds");
                // Appending ",key" builds the comma-joined list that getNextNotify searches for
                // the current week.
                prefs.put("weekendSentIds", weekendSentIds + "," + currentWeekKey());
                // send analytic
                Analytics.getInstance().logEvent("RunJob", "1", type, 1);
                return;
            }
            if (!"collection".equalsIgnoreCase(type)) {
                Set<String> storedString = prefs.getStringSetOrEmpty("storageNotifies");
                for (String ele : storedString) {
                    // A JSON entry is matched by the id in quotes, so id 42 matches an entry
                    // containing the text "42" with its quotes; only the first match is removed.
                    if (ele.contains("\"" + currentId + "\"")) {
                        storedString.remove(ele);
                        break;
                    }
                }
                prefs.putStringSet("storageNotifies", storedString);
            } else {
                // for collection notify
                String collectionNotifies = prefs.getStringOrEmpty("storageCollectionNotifies");
                if (!collectionNotifies.isEmpty()) {
                    List<String> list = new ArrayList<>(Arrays.asList(collectionNotifies.split(";")));
                    StringBuilder builder = new StringBuilder();
                    // Every collection notify has the id "123456", so the sent entry is found by
                    // its hashtag, which storeLastCollection has just stored.
                    String sentHashtag = ",#" + prefs.getStringOrEmpty("lastCollection") + ",";
                    for (String item : list) {
                        // Example: with lastCollection "cats" the entry
                        // "7,#cats,Cats,Title,2h,all" is dropped and the rest are rejoined with
                        // ';'.
                        if (!item.contains(sentHashtag)) {
                            if (builder.length() > 0) builder.append(";");
                            builder.append(item);
                        }
                    }
                    prefs.put("storageCollectionNotifies", builder.toString());
                }
            }

        } catch (Exception ex) {
            RingtoneUtils.logError(ex);
        }
        // Other types reach here even when the removal threw and was logged, so rescheduling still
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // schedule again for daily job
            scheduleDailyJob(context);
        }
        // send analytic
        Analytics.getInstance().logEvent("RunJob", "1", type, 1);
    }

    /**
     * For the collection type the description holds a raw entry in the id,#hashtag,... form. Other
     * types are stored as notify.toString(), the text that getNextNotify parses with Gson.
     */
    public static void addNotification(Notify notify) {
        RingtoneUtils.logErrorMessage("addNotification ............. " + notify.getId() + " " + notify.getDescription());
        PrefsManager prefs = PrefsManager.getInstance();
        if ("collection".equalsIgnoreCase(notify.getType())) {
            // parse collection notify
            String content = notify.getDescription();
            // An empty description or one without a comma has no hashtag field and is ignored.
            if (content.isEmpty() || content.indexOf(",") < 0) return;
            String collectionNotifies = prefs.getStringOrEmpty("storageCollectionNotifies");
            String[] entries = collectionNotifies.split(";");
            // Existing entries whose lowercased text contains the new hashtag, such as "#cats",
            // are dropped, so the new entry replaces them at the end of the list.
            String keyWord = content.split(",")[1].toLowerCase();
            StringBuilder builder = new StringBuilder();
            for (String item : entries) {
                // filter out item has the same hashTag with new item
                if (!item.isEmpty() && !item.toLowerCase().contains(keyWord)) {
                    if (builder.length() > 0) builder.append(";");
                    builder.append(item);
                }
            }
            // add new
            if (builder.length() > 0) builder.append(";");
            builder.append(content);
            prefs.put("storageCollectionNotifies", builder.toString());
        } else {
            // Adding to a set keeps an identical JSON string only once.
            Set<String> storedString = prefs.getStringSetOrEmpty("storageNotifies");
            storedString.add(notify.toString());
            prefs.putStringSet("storageNotifies", storedString);
        }
    }

    /**
     * Rebuilds storageCollectionNotifies from the next scenario in scenario_notify, pairing each
     * of its time codes with an unsent collection. The result overwrites the stored value and is
     * empty when there is no scenario.
     */
    public static void buildOfflineNotification(boolean onlyResult) {
        RingtoneUtils.logErrorMessage("buildOfflineNotification .............");
        PrefsManager prefs = PrefsManager.getInstance();
        StringBuilder builder = new StringBuilder();
        String sentCollection = prefs.getStringOrEmpty("sentCollection");
        String lastCollection = prefs.getStringOrEmpty("lastCollection");
        int cursor = -1;
        Collection lastCollect = null;
        int currentId = prefs.getInt("currentIdScenarioNotify", -1);
        String[] scenarios = prefs.getStringOrEmpty("scenario_notify").split(";");
        // currentIdScenarioNotify advances one step per call, then stays on the last scenario:
        // with 3 scenarios it goes -1, 0, 1, 2 and remains 2. When it equals the count, the stored
        // index is pulled back to the last one, but this call itself uses no scenario.
        if (scenarios.length > currentId + 1) {
            prefs.put("currentIdScenarioNotify", currentId + 1);
            currentId = currentId + 1;
        } else if (currentId == scenarios.length) {
            prefs.put("currentIdScenarioNotify", scenarios.length - 1);
        }
        String content = "";
        if (currentId >= 0 && currentId < scenarios.length) {
            content = scenarios[currentId];
        }
        if (!content.isEmpty()) {
            List<Collection> needProcess = new ArrayList<>();
            for (Collection item : RingtoneUtils.getCollections()) {
                // Collections whose hashtag appears in sentCollection are left out. The one equal
                // to lastCollection is held aside, with cursor marking the position it would have
                // taken.
                if (sentCollection.isEmpty() || !sentCollection.contains(item.getHashtag())) {
                    if (!lastCollection.isEmpty() && item.getHashtag().equals(lastCollection)) {
                        cursor = needProcess.size();
                        lastCollect = item;
                    } else
                        needProcess.add(item);
                }
            }

            // Rotation starts the list just after the last sent collection, and the append below
            // puts that collection last: A,B,[C],D,E with C last sent gives D,E,A,B,C.
            needProcess = rotateList(needProcess, cursor);

            // check if last collection added in
            if ((sentCollection.isEmpty() || !sentCollection.contains(lastCollection)) && lastCollect != null)
                needProcess.add(lastCollect);

            if (!needProcess.isEmpty()) {
                // The i-th time code pairs with the i-th collection; codes beyond the collection
                // count are dropped, as are collections beyond the code count.
                String[] timeScenario = content.split(",");
                for (int i = 0; i < timeScenario.length; i++) {
                    if (i < needProcess.size()) {
                        Collection item = needProcess.get(i);
                        if (builder.length() > 0) builder.append(";");
                        // The entry layout must match what getNextNotify and processAfterSent
                        // parse: id,#hashtag,name,title,time,all.
                        builder.append(item.getId())
                                .append(",#").append(item.getHashtag())
                                .append(",").append(item.getName())
                                .append(",").append(item.getNtfTitle())
                                .append(",").append(timeScenario[i])
                                .append(",all");
                    }
                }
            }
        }
        prefs.put("storageCollectionNotifies", builder.toString());
    }

    /**
     * getPendingJob needs API 24; older versions scan all pending jobs for the id.
     */
    private static boolean isJobPending(JobScheduler scheduler, int checkId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return scheduler.getPendingJob(checkId) != null;
        }
        List<JobInfo> list = scheduler.getAllPendingJobs();

        for (JobInfo job : list) {
            if (job.getId() == checkId) return true;
        }
        return false;
    }

    /**
     * Returns whether a job for this notify may be scheduled. Weekend and collection notifies
     * replace a pending job with the same id; other types keep the pending one and get false.
     */
    private static boolean prepareJobSlot(JobScheduler scheduler, Notify notify) {
        // check if current job with same ID (ntfId) is exist
        int jobId = Integer.valueOf(notify.getId());
        if (isJobPending(scheduler, jobId)) {
            // remove old one
            if ("weekend".equals(notify.getType()) || "collection".equals(notify.getType()))
                scheduler.cancel(jobId);
            else return false;
        }
        return true;
    }

    public static void scheduleDailyJob(Context context) {
        try {
            ComponentName serviceComponent = new ComponentName(context, NotificationJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(60001, serviceComponent);
            // set random builder from 00:05 - 00:57
            int jitter = new Random().nextInt(53) + 5;
            Calendar nextDay = Calendar.getInstance();
            nextDay.add(Calendar.DATE, 1);
            nextDay.set(Calendar.HOUR_OF_DAY, 0);
            nextDay.set(Calendar.MINUTE, jitter);
            long latency = nextDay.getTimeInMillis() - System.currentTimeMillis();
            builder.setMinimumLatency(latency); // start after latency -> run daily
            // The run is pinned to a 30-second window after the latency.
            builder.setOverrideDeadline(latency + 30 * 1000); // deadline 30 seconds later
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            // Analytics is logged only when no daily job was pending.
            if (isJobPending(scheduler, 60001)) {
                scheduler.cancel(60001);
                scheduler.schedule(builder.build());
            } else {
                scheduler.schedule(builder.build());
                Analytics.getInstance().logEvent("scheduleJob", "1", "Daily", 1);
            }
            // Notify and online jobs are planned only when notifications are on; the daily job is
            // kept either way.
            if (PrefsManager.getInstance().isOnNotify()) {
                scheduleNotifyJob(context); // schedule notify job
                scheduleOnlineJob(context); // schedule online job
            }
        } catch (Exception ex) {
            RingtoneUtils.logError(ex);
        }
    }

    private static void scheduleNotifyJob(Context context) {
        // create job to get next notification
        Notify notify = getNextNotify(context);
        if (notify == null) {
            RingtoneUtils.logErrorMessage("notify is NULL");
            return;
        }

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // check if current job with same ID (ntfId) is exist
        boolean isCreateJob = prepareJobSlot(scheduler, notify);
        if (!isCreateJob) { // not create job
            RingtoneUtils.logErrorMessage("isCreateJob is FALSE");
            return;
        }

        // notify.getTime() is minutes from now, as set by getNextNotify.
        long delayMinute = Long.valueOf(notify.getTime());
        // check if this notification send after 10pm -> schedule send in the after day
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, Integer.valueOf(notify.getTime()));
        // A delivery at 22:00 or later moves to 08:01 of the day after it, in line with the 8–22
        // window in showNotification.
        if (cal.get(Calendar.HOUR_OF_DAY) > 21) {
            // schedule send at 8am next day
            cal.add(Calendar.DATE, 1);
            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 1);
            // Example: at 20:30 a 120-minute delay lands at 22:30, so the send moves to 08:01 the
            // next day, about 691 minutes away.
            delayMinute = (cal.getTimeInMillis() - System.currentTimeMillis()) / (60 * 1000);
        }

        RingtoneUtils.logErrorMessage("Schedule Job for ntf " + notify.getId() + " delayMinute " + delayMinute);

        // not pending => create new JOB
        ComponentName serviceComponent = new ComponentName(context, NotificationJobService.class);
        // The job id is the notify id, so all collection notifies share 123456, and a new one
        // replaces the pending one through prepareJobSlot.
        JobInfo.Builder builder = new JobInfo.Builder(Integer.valueOf(notify.getId()), serviceComponent);
        builder.setMinimumLatency(delayMinute * 60 * 1000); // start after builder
        // The latency turns minutes into milliseconds, and the run must start within 5 minutes
        // after it.
        builder.setOverrideDeadline((delayMinute + 5) * 60 * 1000); // deadline 5 minutes later

        PersistableBundle extras = new PersistableBundle();
        // These extras are what NotificationJobService.onStartJob reads to tell a notify job from
        // the daily job and to rebuild the notify.
        extras.putString("ntfJobInfo", notify.toString());
        extras.putBoolean("ntfJob", true);
        builder.setExtras(extras);


        scheduler.schedule(builder.build());
        Analytics.getInstance().logEvent("scheduleJob", "1", notify.getType() + "_" + notify.getTimeOrigin(), 1);
    }


    private static void scheduleOnlineJob(Context context) {
        try {
            // schedule new online job
            PrefsManager prefs = PrefsManager.getInstance();
            // await_send is in minutes, 180 by default, so the default latency is 10,800 seconds,
            // or 3 hours.
            int await_sync_time = prefs != null ? prefs.getInt("await_send", 180) : 180;
            await_sync_time = await_sync_time * 60; // parse await time from minute to second
            ComponentName serviceComponent = new ComponentName(context, NotificationOnlineJobService.class);
            // Job id 0 is reused, so each schedule call replaces a pending fetch instead of adding
            // another.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
            builder.setMinimumLatency(await_sync_time * 1000L); // start after builder
            builder.setOverrideDeadline((await_sync_time + 60) * 1000L); // deadline one minute later
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            scheduler.schedule(builder.build());
        } catch (Exception ex) {
            RingtoneUtils.logError(ex);
        }
    }

    protected static class NotifyTimeComparator implements Comparator<Notify> {

        private boolean ascending = true;

        public NotifyTimeComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Notify first, Notify second) throws ClassCastException {
            if (ascending) {
                return Long.valueOf(first.getTime()).compareTo(Long.valueOf(second.getTime()));
            } else {
                return Long.valueOf(second.getTime()).compareTo(Long.valueOf(first.getTime()));
            }
        }
    }
}
