/*
 * Holds the server hosts, the storage base and the lang_country code taken from a CommonInfo, and
 * turns them into request URLs. Each inner request type is a RequestUrl whose getUrl appends a
 * String.format of one of the static format strings to a host, mostly passing lang_country, the
 * device id and the installation id as trailing arguments. Most getUrl methods read the host and
 * lang_country from ApiConfig.getInstance() at call time, so they follow whatever singleton init
 * last installed, while the enclosing instance supplies the Context. Storage hosts for file paths
 * are picked by getStorageFor from the site, filtered and base storage values set through the with
 * methods.
 */
package com.welmevan.animal.collections.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.welmevan.animal.collections.MainApplication;
import com.welmevan.animal.collections.model.CommonInfo;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ApiConfig implements Serializable {

    /**
     * Replaced outright by each init call; getInstance builds one from stored preferences only
     * when none exists yet.
     */
    private static ApiConfig instance;
    private Context context;
    String domain;
    private String filteredStorage;
    private String notifyServer;
    private String notifyServerV2;
    private String cltServer;
    private String storage;
    private String siteStorage;
    private String filterText;
    String langCountry;
    /**
     * Records which branch getStorageFor last took: "ByOrigin" when the site or filtered storage
     * was returned, "ByNormal" for the base storage.
     */
    private String storageMode;
    /**
     * Comma-split pieces of filterText; only consulted while filterText is non-empty.
     */
    private List<String> filterTokens;

    /**
     * Shared format and host strings, all empty at start; with an empty format String.format
     * yields "", so a URL is then just its host. Each request type passes its arguments in a fixed
     * order, so the placeholders of a format must follow that order.
     */
    public static String appName = "";
    /**
     * restFallbackDomain and the three storage host fields below are read by HttpLoader when it
     * builds a retry URL, and activeStorage is also swapped there between the primary and
     * secondary host.
     */
    public static String restFallbackDomain = "";
    public static String backupDomain = "";
    public static String activeStorage = "";
    public static String primaryStorageHost = "";
    public static String secondaryStorageHost = "";
    public static String listFormat = "";
    public static String mainPath = "";
    public static String tagIdFormat = "";
    public static String flagFormat = "";
    public static String notifyFormat = "";
    public static String detailFormat = "";
    public static String rankPath = "";
    public static String genericPath = "";
    public static String pagedFormat = "";
    public static String popularPath = "";
    public static String latestPath = "";
    public static String searchFormat = "";
    public static String pairFormat = "";
    public static String shareFormat = "";
    public static String versionFormat = "";
    public static String extraPath = "";
    public static String extraFormat = "";
    public static String defaultDomain = "";
    public static String pathPrefix = "";
    public static String pathSuffix = "";
    public static String extraHost = "";

    /**
     * Starts with empty optional storages and an empty filter, so getStorageFor falls back to the
     * base storage until the with methods are called.
     */
    private ApiConfig(CommonInfo info, String lang, String country) {
        this.filteredStorage = "";
        this.siteStorage = "";
        this.filterText = "";
        this.langCountry = "";
        this.storageMode = "";
        this.filterTokens = new ArrayList<>();
        this.domain = info.getServer();
        this.notifyServer = info.getServerNtf();
        this.notifyServerV2 = info.getServerNtfV2();
        this.cltServer = info.getServerClt();
        // For example lang "en" and country "US" give "en_US".
        this.langCountry = lang + "_" + country;

        String storageUrl = info.getStorage();
        if (storageUrl.indexOf("/ringstorage/") < 0) {
            this.storage = info.isCoordinator() ? storageUrl + country + "/ringstorage/" : storageUrl + "/ringstorage/";
        } else {
            this.storage = storageUrl;
        }

        this.context = MainApplication.getInstance();
    }

    /**
     * Always builds a new instance and installs it as the singleton, so URLs built afterwards
     * through getInstance use the new hosts.
     */
    public static ApiConfig init(CommonInfo info, String lang, String country) {
        instance = new ApiConfig(info, lang, country);
        return instance;
    }

    public static ApiConfig getInstance() {
        // The second null check inside the lock keeps two threads from both building the instance;
        // createFromSettings installs it through init.
        if (instance == null) {
            synchronized (ApiConfig.class) {
                if (instance == null) {
                    createFromSettings();
                }
            }
        }
        return instance;
    }

    /**
     * An empty filter lets every url match; otherwise any token occurring as a substring matches.
     * With filter "a,b", a url containing "b" matches and one containing neither does not.
     */
    private boolean matchesFilter(String url) {
        if (TextUtils.isEmpty(this.filterText)) {
            return true;
        }
        for (String token : filterTokens) {
            if (url.contains(token)) {
                return true;
            }
        }
        return false;
    }

    private static void createFromSettings() {
        // Rebuilds the config from stored preferences, using the device's default language and the
        // stored country.
        PrefsManager prefsManager = PrefsManager.getInstance();
        init(CommonInfo.newCommonInfo(prefsManager), Locale.getDefault().getLanguage(), prefsManager.getCountry());
    }

    public RequestUrl newMainRequest() {
        return new FormattedRequest(mainPath);
    }

    public RequestUrl newRankRequest() {
        return new FormattedRequest(rankPath);
    }

    public RequestUrl newPopularRequest() {
        return new FormattedRequest(popularPath);
    }

    public RequestUrl newLatestRequest() {
        return new FormattedRequest(latestPath);
    }

    public String getOriginStorageUrl() {
        return new VersionRequest().getUrl();
    }

    /**
     * The query becomes the first format argument, ahead of lang_country and the ids.
     */
    public RequestUrl newContentUrl(String query) {
        return new ContentUrlBuilder(this, searchFormat, query);
    }

    /**
     * The primary builder targets notifyServer; the secondary one targets notifyServerV2.
     */
    RequestBuilder newPrimaryBuilder() {
        return new RequestBuilder(true);
    }

    RequestBuilder newSecondaryBuilder() {
        return new RequestBuilder(false);
    }

    public ShareRequest newShareRequest(EncodedParams params) {
        return new ShareRequest(params);
    }

    public TagItemRequest newTagItemRequest() {
        return new TagItemRequest();
    }

    public PagedListBuilder newPagedListBuilder() {
        return new PagedListBuilder();
    }

    public BatchRequest newBatchRequest() {
        return new BatchRequest();
    }

    public SuggestionBuilder newSuggestionBuilder() {
        return new SuggestionBuilder();
    }

    public TaggedRequest newTaggedRequest(String tag) {
        return new TaggedRequest(tag);
    }

    /**
     * Fills the context lazily when it is null; any exception while doing so yields null rather
     * than propagating.
     */
    public Context getContext() {
        try {
            if (this.context == null) {
                this.context = MainApplication.getInstance();
            }
            return this.context;
        } catch (Exception e) {
            return null;
        }
    }

    public String getStorageFor(String url) {
        this.storageMode = "ByOrigin";
        if (url.contains("nhacchuongvn") && !TextUtils.isEmpty(this.siteStorage)) {
            return this.siteStorage;
        }
        if (!TextUtils.isEmpty(this.filteredStorage) && matchesFilter(url)) {
            return this.filteredStorage;
        }
        this.storageMode = "ByNormal";
        return this.storage;
    }

    /**
     * An empty filter clears filterText but leaves the previous tokens in place; matchesFilter
     * ignores them while filterText is empty.
     */
    public void setFilter(String filter) {
        this.filterText = filter;
        if (!TextUtils.isEmpty(filter)) {
            this.filterTokens = Arrays.asList(filter.split(","));
        }
    }

    public ApiConfig withLangCountry(String langCountry) {
        this.langCountry = langCountry;
        return this;
    }

    public String getLangCountry() {
        return this.langCountry;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public ApiConfig withSiteStorage(String siteStorage) {
        this.siteStorage = siteStorage;
        return this;
    }

    /**
     * The empty url never hits the marker check, so this returns filteredStorage when it is set
     * and the filter is empty or has an empty token, or else the base storage.
     */
    public String getStorage() {
        return getStorageFor("");
    }

    public ApiConfig withFilteredStorage(String filteredStorage) {
        this.filteredStorage = filteredStorage;
        return this;
    }

    @Override
    public String toString() {
        try {
            // ConfigBinder supplies the ApiConfig type to Gson; if serialising throws, a
            // hand-built summary of domain, storage, lang_country and device id is returned
            // instead.
            return new Gson().toJson(this, new ConfigBinder(this).getType());
        } catch (Exception e) {
            return "{\n domain:" + this.domain + ",\n storage: " + this.storage + ",\n langCountry: " + this.langCountry + ",\n ANDROID_ID: " + MainApplication.deviceId + "\n}";
        }
    }

    /**
     * Formats take lang_country, device id and installation id in that order, appended to the
     * current singleton's domain rather than this instance's.
     */
    class FormattedRequest extends RequestUrl {
        public String format;

        public FormattedRequest(String fmt) {
            this.format = fmt;
        }

        @Override
        public String getUrl() {
            ApiConfig config = ApiConfig.getInstance();
            return config.domain + String.format(this.format, config.langCountry, MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
        }
    }

    /**
     * Wraps either a ParamRequestBuilder or a NotifyRequest and forwards the setters, so callers
     * fill query, page, tag and sort the same way for both hosts; build returns the wrapped
     * object.
     */
    public class RequestBuilder {
        ParamRequestBuilder builder = null;

        RequestBuilder(boolean primary) {
            this.builder = primary ? new ParamRequestBuilder() : new NotifyRequest();
        }

        public RequestBuilder withQuery(String query) {
            this.builder.setQuery(query);
            return this;
        }

        public ParamRequestBuilder build() {
            return this.builder;
        }

        public RequestBuilder withPage(String page) {
            this.builder.setPage(page);
            return this;
        }

        public RequestBuilder withTag(String tag) {
            this.builder.setTag(tag);
            return this;
        }

        RequestBuilder withSort(String sort) {
            this.builder.setSort(sort);
            return this;
        }
    }

    /**
     * Same arguments as ParamRequestBuilder but sent to notifyServerV2, returning an empty URL
     * when that host is empty.
     */
    private class NotifyRequest extends ParamRequestBuilder {
        private NotifyRequest() {
            super();
        }

        @Override
        public String getUrl() {
            if (TextUtils.isEmpty(notifyServerV2)) return "";
            return notifyServerV2 + String.format(notifyFormat, getLangCountry(), this.query, this.tag, this.sort, this.page, MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
        }
    }

    /**
     * Formats notifyFormat with lang_country, query, tag, sort, page, device id and installation
     * id in that order. Query and tag start null, which %s renders as "null"; page and sort
     * default to "0" and "none".
     */
    public class ParamRequestBuilder extends RequestUrl {
        protected String query;
        protected String tag;
        protected String page = "0";
        protected String sort = "none";

        @Override
        public String getUrl() {
            return notifyServer + String.format(notifyFormat, getLangCountry(), this.query, this.tag, this.sort, this.page, MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
        }

        public void setQuery(String query) {
            this.query = query;
        }

        /**
         * An empty page maps to "0", the same value as the default.
         */
        public void setPage(String page) {
            this.page = page.isEmpty() ? "0" : page;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }
    }

    /**
     * Empty base; the type parameter only names the request type a subclass hands out.
     */
    public abstract class RequestBuilderBase<T extends RequestUrl> {
        public RequestBuilderBase() {
        }
    }

    /**
     * A path gives a file URL on a storage host; an id gives a detail URL on the domain.
     */
    public class DownloadRequest extends RequestUrl {
        private String path = "";
        private String id = null;
        /**
         * Second detailFormat argument; newItemPair overrides it.
         */
        private String type = "down";

        /**
         * Clears path so getUrl goes to the id branch.
         */
        public DownloadRequest() {
            this.path = null;
        }

        public DownloadRequest(String path) {
            this.path = path;
        }

        public DownloadRequest withId(String id) {
            this.id = id;
            return this;
        }

        @Override
        public String getUrl() {
            if (this.path != null && !this.path.isEmpty()) {
                return getStorageFor(this.path) + this.path;
            }
            if (this.id != null && !this.id.isEmpty()) {
                ApiConfig config = ApiConfig.getInstance();
                return config.domain + String.format(detailFormat, this.id, this.type, config.langCountry, MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
            }
            return null;
        }

        DownloadRequest withType(String type) {
            this.type = type;
            return this;
        }
    }

    public class PagedListBuilder extends RequestBuilderBase<PagedListRequest> {
        public PagedListBuilder() {
            super();
        }

        public PagedListRequest newPagedList(String query) {
            return new PagedListRequest(query);
        }
    }

    public class PagedListRequest extends RequestUrl {
        private int page = 1;
        private int limit = 0;
        private int categoryId = -1;
        private String query = "";

        public PagedListRequest(String query) {
            this.query = query;
        }

        public PagedListRequest withLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public PagedListRequest withPage(int page) {
            this.page = page;
            return this;
        }

        @Override
        public String getUrl() {
            // Page is 1-based and the page size never drops below 40: page 3 with limit 10 gives
            // size 40 and offset 80, page 2 with limit 50 gives size 50 and offset 50.
            int pageSize = Math.max(limit, 40);
            int offset = (page - 1) * pageSize;
            ApiConfig config = ApiConfig.getInstance();
            // A positive category fills pagedFormat with category, lang_country, offset, size and
            // ids; otherwise listFormat gets the list type "ringtones", the query, lang_country,
            // offset, size and ids.
            if (categoryId > 0) {
                return config.domain + String.format(pagedFormat, String.valueOf(categoryId), config.langCountry, String.valueOf(offset), String.valueOf(pageSize), MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
            }
            return config.domain + String.format(listFormat, "ringtones", this.query, config.langCountry, String.valueOf(offset), String.valueOf(pageSize), MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
        }
    }

    /**
     * Unlike most request types here, getUrl reads this enclosing instance's domain and
     * lang_country rather than the current singleton's.
     */
    public class TagItemRequest extends RequestUrl {
        private String tag = "";
        private String id = "";
        private boolean statsOnly = false;

        public TagItemRequest() {
        }

        public TagItemRequest withId(String id) {
            this.id = id;
            return this;
        }

        @Override
        public String getUrl() {
            // A non-empty tag wins over an id; both use tagIdFormat with a "tag" or "id" selector.
            // With neither, flagFormat on cltServer gets the stats flag as "true" or "false".
            if (!TextUtils.isEmpty(this.tag)) {
                return getDomain() + String.format(tagIdFormat, "tag", this.tag, langCountry, MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
            }
            if (!TextUtils.isEmpty(this.id)) {
                return getDomain() + String.format(tagIdFormat, "id", this.id, langCountry, MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
            }
            return cltServer + String.format(flagFormat, String.valueOf(this.statsOnly), langCountry, MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
        }

        public TagItemRequest enableStats() {
            this.statsOnly = true;
            return this;
        }

        public TagItemRequest withTag(String tag) {
            this.tag = tag;
            return this;
        }
    }

    private class VersionRequest extends RequestUrl {
        private VersionRequest() {
        }

        @Override
        public String getUrl() {
            ApiConfig config = ApiConfig.getInstance();
            // Only lang_country and the installation id are passed, and no host is prefixed, so
            // the format itself carries the whole address.
            return String.format(versionFormat, config.langCountry, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
        }
    }

    public class SuggestionBuilder extends RequestBuilderBase<SuggestionRequest> {
        public SuggestionRequest newSuggestion(String query) {
            return new SuggestionRequest(query);
        }
    }

    /**
     * Reuses listFormat with the list type "suggestion", a fixed offset of "0" and the limit as
     * size, so it shares the argument order of PagedListRequest's list branch; limit defaults to
     * 1.
     */
    public class SuggestionRequest extends RequestUrl {
        private int limit = 1;
        private String query = "";

        public SuggestionRequest(String query) {
            this.query = query;
        }

        public SuggestionRequest withLimit(int limit) {
            this.limit = limit;
            return this;
        }

        @Override
        public String getUrl() {
            ApiConfig config = ApiConfig.getInstance();
            return config.domain + String.format(listFormat, "suggestion", this.query, config.langCountry, "0", String.valueOf(this.limit), MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
        }
    }

    public class ShareRequest extends RequestUrl {
        private EncodedParams params;

        public ShareRequest(EncodedParams params) {
            this.params = params;
        }

        @Override
        public String getUrl() {
            ApiConfig config = ApiConfig.getInstance();
            // Each share field is percent-encoded by EncodedParams before formatting; the order is
            // type, name, singer, email, then lang_country and the ids.
            return config.getDomain() + String.format(shareFormat, this.params.encodedType(), this.params.encodedName(), this.params.encodedSinger(), this.params.encodedEmail(), config.langCountry, MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
        }
    }

    public class TaggedRequest extends RequestUrl {
        private String tag = "";
        private String value = "";

        public TaggedRequest(String str) {
            this.tag = str;
        }

        public TaggedRequest withValue(String str) {
            this.value = str;
            return this;
        }

        @Override
        public String getUrl() {
            ApiConfig config = ApiConfig.getInstance();
            // Tag and value fill the first two slots of pairFormat.
            return config.domain + String.format(pairFormat, this.tag, this.value, config.langCountry, MainApplication.deviceId, RingtoneUtils.getInstallationId(ApiConfig.this.getContext()));
        }
    }

    public class BatchRequest extends RequestBuilderBase<DownloadRequest> {
        public BatchRequest() {
            super();
        }

        /**
         * Path-based item whose URL points at a storage host.
         */
        public DownloadRequest newItem(String path) {
            return new DownloadRequest(path);
        }

        /**
         * Id-based item; the type replaces the default "down".
         */
        public DownloadRequest newItemPair(String id, String type) {
            DownloadRequest item = new DownloadRequest();
            item.withId(id);
            item.withType(type);
            return item;
        }
    }
}
