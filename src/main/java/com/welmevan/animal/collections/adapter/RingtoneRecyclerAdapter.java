/*
 * Builds one RecyclerView list from three separate backing lists by offsetting positions: each
 * list's rows start where the previous list's rows end, and an optional more-apps ad row sits
 * between the collections and the apps. Row clicks are not wired here. Instead views are tagged
 * with their data, and each bound row is passed to a ViewCallback binder set by the owning screen.
 * Ad rows start their own ad request when their holder is created. The row of the playing ringtone
 * is kept bound to the shared RingtonePlayer.
 */
package com.welmevan.animal.collections.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welmevan.animal.collections.DetailActivity;
import com.welmevan.animal.collections.R;
import com.welmevan.animal.collections.RingtonePlayer;
import com.welmevan.animal.collections.ads.InterstitialAdManager;
import com.welmevan.animal.collections.api.RequestUrl;
import com.welmevan.animal.collections.api.RingtoneRepository;
import com.welmevan.animal.collections.listener.ResultCallback;
import com.welmevan.animal.collections.listener.ViewCallback;
import com.welmevan.animal.collections.model.App;
import com.welmevan.animal.collections.model.Collection;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.network.PagedList;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView list of the home, collections, profile and more-apps screens. Rows come in this
 * order: ringtones (with a "nativeAd" row after every AD_INTERVAL ringtones when native ads are
 * on), collections, one more-apps ad when native ads are on, then apps. Adapter positions of
 * ringtone rows equal their index in getRingtones().
 */
public class RingtoneRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; only
     * these five values are ever produced.
     */
    private static final int TYPE_RINGTONE = 0, TYPE_NATIVE_AD = 1, TYPE_COLLECTION = 2,
            TYPE_MORE_APP_AD = 3, TYPE_APP = 4;
    /**
     * Ten ringtones per ad row. Each block takes AD_INTERVAL + 1 slots, so placeholders land at
     * indices 10, 21, 32 and so on.
     */
    private static final int AD_INTERVAL = 10;
    /**
     * Static like RingtoneAdapter's: every setter below clears it first, so one callback is
     * registered across all adapters.
     */
    private static List<ResultCallback<Ringtone>> callbacks = new ArrayList<>();
    /**
     * Hash of the status icon of the latest in-list play, set by BaseListFragment.playItem.
     */
    public static int playingViewHash;

    Context context;
    /**
     * Neither ad field is assigned anywhere in this class.
     */
    UnifiedNativeAd nativeAd;
    UnifiedNativeAd moreAppAd;
    private LayoutInflater inflater;
    /**
     * Chooses the ringtone row layout and the selected background: "collection_ringtone",
     * "profile_collection", or any other value for the default look.
     */
    private String listType;
    private List<Ringtone> ringtones = new ArrayList<>();
    private List<Collection> collections = new ArrayList<>();
    private List<App> apps = new ArrayList<>();
    /**
     * Source of further pages for loadMore; while it is null, loadMore does nothing.
     */
    private PagedList<Ringtone> pagedList;
    /**
     * Called once per bound row with the row's root view, whose tag is the holder. While it is
     * null, rows get no click handling.
     */
    private ViewCallback ringtoneBinder;
    private ViewCallback collectionBinder;

    public RingtoneRecyclerAdapter(Context context, String listType, List<Ringtone> ringtones) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listType = listType;
        // addRingtones copies the elements into the adapter's own list, so later changes to the
        // caller's list are not seen here. A null list leaves the adapter empty.
        addRingtones(ringtones);
    }

    /**
     * Each field is looked up once from the inflated layout, so all three ringtone layouts need
     * every one of these ids, or the matching field is null.
     */
    public static class RingtoneItemViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public ImageView statusIcon;
        public ProgressBar progressBar;
        public ProgressBar waitingBar;
        public TextView nameText;
        public ImageView favoriteIcon;
        public ImageView detailButton;

        RingtoneItemViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.list_ringtone_layout);
            statusIcon = view.findViewById(R.id.icon_ringtone_status_left);
            progressBar = view.findViewById(R.id.progressBarTimeRingDetail);
            waitingBar = view.findViewById(R.id.progress_bar_waiting);
            nameText = view.findViewById(R.id.ringtone_list_name);
            favoriteIcon = view.findViewById(R.id.img_favorite);
            detailButton = view.findViewById(R.id.btn_click_detail);
        }
    }

    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        public View collectionLayout;
        public View itemLayout;
        TextView nameText;

        CollectionViewHolder(View view) {
            super(view);
            collectionLayout = view.findViewById(R.id.layout_collection_item);
            // itemLayout is the same view as collectionLayout, so tagging either one, as
            // onBindViewHolder does, sets the tag on that single view.
            itemLayout = collectionLayout;
            nameText = view.findViewById(R.id.name_collection);
        }
    }

    /**
     * Only the name is bound here; the click listener is attached to the whole row when the holder
     * is created.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        AppViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.name_app);
        }
    }

    /**
     * An empty frame, hidden until its ad listener shows it, that the loaded-ad listener fills.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout adContainer;

        NativeAdViewHolder(FrameLayout view) {
            super(view);
            adContainer = view;
        }
    }

    /**
     * Adds no members of its own. Its separate class still lets instanceof checks tell the
     * more-apps ad frame apart from an in-list ad frame.
     */
    public static class MoreAppAdViewHolder extends NativeAdViewHolder {
        MoreAppAdViewHolder(FrameLayout view) {
            super(view);
        }
    }

    /**
     * Reports an app click to the server; the answer is ignored.
     */
    public static class TrackAppClickTask extends AsyncTask<RequestUrl, Void, Void> {
        @Override
        protected Void doInBackground(RequestUrl... urls) {
            // Runs on AsyncTask's worker thread. Only urls[0] is sent, so execute needs at least
            // one URL, or this line throws ArrayIndexOutOfBoundsException.
            RingtoneRepository.fetchTextOrEmpty(urls[0], false);
            return null;
        }
    }

    /**
     * Returns the shared static list itself, not a copy. It holds at most one callback: the last
     * one set through any adapter.
     */
    public static List<ResultCallback<Ringtone>> getCallbacks() {
        return callbacks;
    }

    /**
     * Fills the ad view the same way the detail screen does.
     */
    public static void populateAdView(RingtoneRecyclerAdapter adapter, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The adapter argument is not used; all the work is done by
        // DetailActivity.populateNativeAd.
        DetailActivity.populateNativeAd(nativeAd, adView);
    }

    /**
     * Clearing the list before adding keeps it to a single entry, so the long-click, ringtone and
     * update setters each replace the previous callback rather than adding to it.
     */
    private static void setCallback(ResultCallback<Ringtone> callback) {
        callbacks.clear();
        callbacks.add(callback);
    }

    public void setLongClickListener(ResultCallback<Ringtone> callback) {
        setCallback(callback);
    }

    public void setRingtoneListener(ResultCallback<Ringtone> callback) {
        setCallback(callback);
    }

    public void setUpdateListener(ResultCallback<Ringtone> callback) {
        setCallback(callback);
    }

    /**
     * Binder that wires the clicks of each ringtone row.
     */
    public void setStatusBinder(ViewCallback binder) {
        this.ringtoneBinder = binder;
    }

    /**
     * Writes the same field as setStatusBinder, so whichever of the two setters is called last
     * wins.
     */
    public void setItemStatusBinder(ViewCallback binder) {
        this.ringtoneBinder = binder;
    }

    /**
     * Binder that wires the clicks of each collection row.
     */
    public void setClickBinder(ViewCallback binder) {
        this.collectionBinder = binder;
    }

    /**
     * Returns a copy, ad rows included, so callers can change it without touching the adapter.
     */
    public List<Ringtone> getRingtones() {
        return new ArrayList<>(ringtones);
    }

    /**
     * The ringtone (or "nativeAd" placeholder) at an adapter position; null past the ringtone rows.
     */
    public Ringtone getRingtone(int position) {
        return position >= 0 && position < ringtones.size() ? ringtones.get(position) : null;
    }

    /**
     * A null list is ignored. Like RingtoneAdapter, the player's id is reset so rows of the new
     * list do not match the previous ringtone.
     */
    public void setRingtones(List<Ringtone> newRingtones) {
        if (newRingtones != null) {
            // A fresh list replaces the old one, so ad placeholders are counted again from zero
            // for the new items.
            ringtones = new ArrayList<>();
            addRingtones(newRingtones);
            // String.valueOf(-1) is "-1", which matches no numeric ringtone id in bindRingtone. No
            // row is drawn as playing until the player gets a new id.
            RingtonePlayer.getInstance().setRingtoneId(-1);
            notifyDataSetChanged();
        }
    }

    public void setCollections(List<Collection> collections) {
        // The given list is kept as it is, not copied, so later changes made by the caller appear
        // after the next refresh.
        this.collections = collections == null ? new ArrayList<Collection>() : collections;
        notifyDataSetChanged();
    }

    public void setApps(List<App> apps) {
        this.apps = apps == null ? new ArrayList<App>() : apps;
        notifyDataSetChanged();
    }

    public void setPagedList(PagedList<Ringtone> pagedList) {
        this.pagedList = pagedList;
    }

    /**
     * Appends the paged list's next page, if any.
     */
    public void loadMore() {
        if (pagedList != null) {
            List<Ringtone> page = pagedList.loadNextPage();
            // A null page would throw here. An empty page leaves both the list and the views
            // untouched.
            if (!page.isEmpty()) {
                addRingtones(page);
                notifyDataSetChanged();
            }
        }
    }

    private void addRingtones(List<Ringtone> items) {
        if (items == null) {
            return;
        }
        // The native-ad setting is read once per call and applies to the whole batch being added.
        boolean withAds = PrefsManager.getInstance().isSupportNative();
        for (Ringtone ringtone : items) {
            ringtones.add(ringtone);
            // Every AD_INTERVAL ringtones are followed by one ad row.
            if (withAds && ringtones.size() % (AD_INTERVAL + 1) == AD_INTERVAL) {
                ringtones.add(Ringtone.newRingtone("nativeAd", "", ""));
            }
        }
    }

    /**
     * The more-apps ad row appears only when native ads are on and at least one app follows it.
     */
    private boolean hasMoreAppAd() {
        return !apps.isEmpty() && PrefsManager.getInstance().isSupportNative();
    }

    @Override
    public int getItemCount() {
        // Example: 10 ringtones with ads on (11 rows), 2 collections and 3 apps give 11 + 2 + 1 +
        // 3 = 17 rows.
        return ringtones.size() + collections.size() + (hasMoreAppAd() ? 1 : 0) + apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < ringtones.size()) {
            return "nativeAd".equals(ringtones.get(position).getId()) ? TYPE_NATIVE_AD : TYPE_RINGTONE;
        }
        // From here on, position counts from the first collection row. In the 17-row example,
        // position 13 becomes 2, which equals collections.size(), so that row is the more-apps ad.
        // Position 14 becomes 3, which is an app row.
        position -= ringtones.size();
        if (position < collections.size()) {
            return TYPE_COLLECTION;
        }
        return hasMoreAppAd() && position == collections.size() ? TYPE_MORE_APP_AD : TYPE_APP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_RINGTONE) {
            // Only ringtone rows depend on listType.
            int layout = R.layout.ringtone_listview;
            if ("collection_ringtone".equals(listType)) {
                layout = R.layout.ringtone_listview_collection;
            } else if ("profile_collection".equals(listType)) {
                layout = R.layout.ringtone_listview_profile;
            }
            return new RingtoneItemViewHolder(inflater.inflate(layout, parent, false));
        } else if (viewType == TYPE_COLLECTION) {
            return new CollectionViewHolder(inflater.inflate(R.layout.item_collection_row, parent, false));
        } else if (viewType == TYPE_APP) {
            View view = inflater.inflate(R.layout.item_app_row, parent, false);
            // One listener is made per created holder. It reads the App from the row's tag, which
            // is set at bind time, so it stays correct when the row is recycled.
            view.setOnClickListener(new MoreAppClickListener(this));
            return new AppViewHolder(view);
        }
        // Both ad types share this bare frame: full width, wrapped height and GONE to start, so an
        // ad that never loads takes no space in the list.
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.GONE);
        // Each ad row loads its ad once, when its holder is made.
        if (viewType == TYPE_NATIVE_AD) {
            NativeAdViewHolder holder = new NativeAdViewHolder(container);
            loadAd(new NativeAdLoadedListener(this, holder), new NativeAdListener(this, holder));
            return holder;
        }
        // Any view type not handled above reaches this point, and only TYPE_MORE_APP_AD is left.
        MoreAppAdViewHolder holder = new MoreAppAdViewHolder(container);
        loadAd(new MoreAppAdLoadedListener(this, holder), new MoreAppAdListener(this, holder));
        return holder;
    }

    private void loadAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener, AdListener adListener) {
        // In-list ad rows and the more-apps ad row both use the same native ad unit id from
        // resources.
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admod_ad_native_detail_id));
        builder.forUnifiedNativeAd(loadedListener);
        // Each call builds a new AdLoader and sends one request built by InterstitialAdManager.
        builder.withAdListener(adListener).build().loadAd(InterstitialAdManager.getInstance().buildAdRequest());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof RingtoneItemViewHolder) {
            bindRingtone((RingtoneItemViewHolder) viewHolder, position);
        } else if (viewHolder instanceof CollectionViewHolder) {
            CollectionViewHolder holder = (CollectionViewHolder) viewHolder;
            // The index is found by subtracting the ringtone rows. It is valid only because
            // getItemViewType placed this position inside the collection range.
            Collection collection = collections.get(position - ringtones.size());
            holder.nameText.setText(collection.getName());
            // Both click listeners read the Collection from the clicked view's tag.
            holder.collectionLayout.setTag(collection);
            holder.itemLayout.setTag(collection);
            // The row's root view carries the holder, so CollectionListViewBinder can cast the tag
            // back and attach its click listener.
            holder.itemView.setTag(holder);
            if (collectionBinder != null) {
                collectionBinder.onView(holder.itemView);
            }
        } else if (viewHolder instanceof AppViewHolder) {
            AppViewHolder holder = (AppViewHolder) viewHolder;
            // Subtracts the ringtone rows, the collection rows and, when shown, the more-apps ad
            // row. Example: position 14 with 11, 2 and 1 rows before it gives app 0.
            App app = apps.get(position - ringtones.size() - collections.size() - (hasMoreAppAd() ? 1 : 0));
            holder.nameText.setText(app.getName());
            // MoreAppClickListener reads the App from the row's tag.
            holder.itemView.setTag(app);
        }
    }

    /**
     * RingtoneAdapter's row logic. Every clickable view carries the position as its tag and the
     * Ringtone under id_set_tag_save_ringtone; the row root carries the holder for the binder.
     */
    private void bindRingtone(RingtoneItemViewHolder holder, int position) {
        Ringtone ringtone = ringtones.get(position);
        holder.nameText.setText(ringtone.getName());
        holder.statusIcon.setImageResource(ringtone.isOnline() ? R.drawable.icon_normal : R.drawable.icon_download_status);
        // Favourites are parsed again from stored JSON on every bind. Ringtone.equals compares ids
        // only, so a stored copy with the same id counts as a match.
        if (RingtoneUtils.getFavorites(context).contains(ringtone)) {
            holder.favoriteIcon.setImageResource(R.drawable.img_favorited_status);
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.img_favorite_status);
        }
        // A recycled row is reset to idle unless it shows the ringtone being played, which gets
        // the selected look and the player's progress bar and status icon.
        if (String.valueOf(RingtonePlayer.getInstance().getRingtoneId()).equals(ringtone.getId())) {
            if ("collection_ringtone".equals(listType)) {
                holder.layout.setBackgroundResource(R.drawable.bg_ringtone_item_collection_select);
            } else if ("profile_collection".equals(listType)) {
                holder.layout.setBackgroundResource(R.drawable.bg_ringtone_item_profile_select);
            } else {
                holder.layout.setBackgroundResource(R.drawable.bg_ringtone_item_select);
            }
            holder.detailButton.setVisibility(View.VISIBLE);
            // Points the shared player at this row's progress bar and icon. The icon's hash is
            // recorded, so a later bind of the same view to another ringtone can detach the player
            // from it.
            RingtonePlayer.getInstance().bindViews(holder.progressBar, holder.statusIcon);
            playingViewHash = holder.statusIcon.hashCode();
        } else {
            // A recycled row whose icon the player still updates is detached from the player.
            if (holder.statusIcon.hashCode() == playingViewHash) {
                RingtonePlayer.getInstance().bindViews(null, null);
            }
            holder.layout.setBackgroundResource(R.drawable.bg_ringtone_item);
            holder.progressBar.setVisibility(View.GONE);
            holder.detailButton.setVisibility(View.GONE);
            holder.waitingBar.setVisibility(View.GONE);
        }
        // All five views get the same two tags, so a single listener can serve a click on any of
        // them.
        View[] clickable = {holder.layout, holder.statusIcon, holder.nameText, holder.favoriteIcon, holder.detailButton};
        for (View view : clickable) {
            view.setTag(position);
            view.setTag(R.id.id_set_tag_save_ringtone, ringtone);
        }
        holder.itemView.setTag(holder);
        // The binder runs only after every tag is set, so the listeners it attaches can read them.
        if (ringtoneBinder != null) {
            ringtoneBinder.onView(holder.itemView);
        }
    }
}
