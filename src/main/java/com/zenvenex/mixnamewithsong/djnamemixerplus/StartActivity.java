/*
 * Lists the audio files in a "Merged" folder under external storage, newest first, and lets the
 * user open, share or delete each one. It also shows a Facebook native ad, an interstitial, and a
 * grid of other apps fetched with Volley. The static ringtoneNames list backs the RecyclerView
 * adapter, and mergedDirPath, set while loading that list, is reused to rebuild each file's path.
 * The list is revealed only after storage permission is granted and any loaded interstitial has
 * been dismissed. Returning from MainActivity with RESULT_OK reloads the list.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import androidx.appcompat.app.AlertDialog;
import com.BaseActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ToneGridAdapter;
import com.EchoSettings;
import com.AppLinkItem;
import com.PermissionCallback;
import com.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the tone list and the ads, and is itself the click listener for the new-tone button and
 * the list button bound in bindViews.
 */
public class StartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rebuilt from scratch on every row tap; it only holds path strings while an open intent is
     * being built.
     */
    public StringBuilder uriBuilder;
    public TextView headingText, emptyText;
    public RecyclerView ringtoneRecycler;
    public RingtoneAdapter ringtoneAdapter;
    public FloatingActionButton newFab;

    /**
     * Static, so it refers to the layout of the most recently created instance; the interstitial
     * dismiss callback and the permission callback both make it visible.
     */
    public static @SuppressLint("StaticFieldLeak") LinearLayout recycleRelLayout;
    public RelativeLayout backLayout, topLayout;
    /**
     * Static and shared by every instance; positions match adapter positions, and entries hold
     * names without an extension, with ".mp3" appended whenever a path is rebuilt.
     */
    public static ArrayList<String> ringtoneNames = new ArrayList<>();
    /**
     * Set by the first back press and cleared 2000 ms later, giving the double-press-to-exit
     * window.
     */
    public boolean backPressedOnce = false;

    /**
     * Requested through PermissionHelper before the tone list is revealed.
     */
    public String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    public ImageView ringtoneListButton;
    /**
     * Assigned in loadRingtoneNames; the adapter's open and share handlers build file paths from
     * it.
     */
    public String mergedDirPath;

    public GridView moreAppsGrid;
    public ToneGridAdapter moreAppsAdapter;
    /**
     * Static, so a list fetched once survives activity recreation and onCreate skips the network
     * call while it is non-empty.
     */
    public static ArrayList<AppLinkItem> moreAppsList = new ArrayList<AppLinkItem>();
    public String requestTag;
    public NativeAd nativeAd;
    public InterstitialAd interstitialAd;
    /**
     * Set to 0 when permission is granted; the interstitial dismiss callback reveals the list only
     * while it is 0.
     */
    public int pendingShowFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound before refreshEmptyText runs, since that method touches emptyText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);


        AudienceNetworkAds.initialize(this);
        bindViews();

        // The names are loaded before the adapter is attached, so its first getItemCount already
        // sees the files.
        loadRingtoneNames();
        ringtoneAdapter = new RingtoneAdapter();
        ringtoneRecycler.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        ringtoneRecycler.setLayoutManager(llm);
        ringtoneRecycler.setAdapter(ringtoneAdapter);
        refreshEmptyText();
        loadNativeAd();
        moreAppsAdapter = new ToneGridAdapter(this, moreAppsList);
        moreAppsGrid.setAdapter(moreAppsAdapter);
        // A fresh process fetches the grid; a second launch in the same process reuses the static
        // list and only refreshes the adapter.
        if (moreAppsList.size() == 0) {
            fetchMoreApps();
        } else {
            moreAppsAdapter.notifyDataSetChanged();
        }
        // On a new instance the field is still null, so an interstitial is requested on every
        // creation.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    public final void bindViews() {

        newFab = findViewById(R.id.fabNew);
        headingText = findViewById(R.id.headingMain);

        ringtoneListButton = findViewById(R.id.ringtoneList);
        recycleRelLayout = findViewById(R.id.recycleRel);
        ringtoneRecycler = findViewById(R.id.recyleToneList);
        emptyText = findViewById(R.id.emptyView);
        moreAppsGrid = findViewById(R.id.grid_More_Apps);

        ringtoneListButton.setOnClickListener(this);
        newFab.setOnClickListener(this);

    }

    /**
     * Builds <external storage>/<app_name>/Merged and fills ringtoneNames from its files. If the
     * folder is missing or unreadable, listFiles returns null, Arrays.sort throws
     * NullPointerException, and the catch leaves the list empty.
     */
    public final void loadRingtoneNames() {
        try {
            // Clearing first keeps a reload from onActivityResult from duplicating entries.
            ringtoneNames.clear();
            mergedDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + "Merged";
            File file = new File(mergedDirPath);
            File[] fileAudioFiles = file.listFiles();
            // Sorted newest first: files last modified at 300 and 100 are listed as 300, then 100.
            Arrays.sort(fileAudioFiles, new FileDateComparator());
            for (File audioPath : fileAudioFiles) {
                String fname = audioPath.getName();
                // Names are stored without extension; callers append ".mp3" to rebuild the path.
                fname = EchoSettings.stripExtension(fname);
                ringtoneNames.add(fname);
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onDestroy() {
        // Both ad objects are destroyed with the activity so the SDK can release them.
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Fills the native ad container from the loaded ad. unregisterView runs first so the ad can be
     * registered again on the new layout, and only the title and call-to-action button are passed
     * as clickable views.
     */
    public final void populateNativeAdView(NativeAd nativeAd) {
        nativeAd.unregisterView();
        NativeAdLayout adView = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout adInfoContainer = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, adView, false);
        adView.addView(adInfoContainer);
        LinearLayout adChoicesContainer = adInfoContainer.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, adView);
        adChoicesContainer.removeAllViews();
        // The AdOptionsView is placed at index 0 of the ad choices container after clearing any
        // earlier child.
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView nativeAdIcon = adInfoContainer.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adInfoContainer.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adInfoContainer.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adInfoContainer.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adInfoContainer.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adInfoContainer.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adInfoContainer.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                adInfoContainer,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    /**
     * Requests a native ad for the placement id in the fb_native string; the listener shows the ad
     * on success and falls back to banner_layout on error.
     */
    public final void loadNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.fb_native));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The banner fallback is hidden as soon as any native ad loads, even one that the
                // check below then ignores.
                findViewById(R.id.banner_layout).setVisibility(View.GONE);
                // Only the ad held in the field is rendered, so a callback for a replaced ad
                // object is dropped.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                populateNativeAdView(nativeAd);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On failure the banner layout becomes visible in place of the native ad.
                findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        };
        nativeAd.setAdListener(nativeAdListener);
        nativeAd.loadAd();
    }

    /**
     * Creates the interstitial for the fb_Interstitial placement; after each dismissal it loads
     * the next ad and, when pendingShowFlag is 0, reveals the list.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_Interstitial));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // Reloading right after dismissal lets the next permission grant find an ad ready.
                interstitialAd.loadAd();

                // The list stays hidden while the ad is on screen and appears only once the ad
                // closes.
                if (pendingShowFlag == 0) {
                    newFab.setVisibility(View.VISIBLE);
                    recycleRelLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.loadAd();
        interstitialAd.setAdListener(interstitialAdListener);
    }

    /**
     * Shows emptyText only when ringtoneNames is empty; callers run it after each reload or
     * deletion.
     */
    public void refreshEmptyText() {

        if (ringtoneNames.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);

        }

    }

    /**
     * Fetches a JSON array of objects with apps_name, app_icon and app_links fields into
     * moreAppsList. Entries whose link contains this app's package name are skipped. A network
     * error is only logged, leaving the list as it was.
     */
    public final void fetchMoreApps() {
        JsonArrayRequest appsRequest = new JsonArrayRequest("http://moreapps.example/api/apps.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // Parsing json
                moreAppsList.clear();
                Log.d("DD", response.toString());
                System.out.println("DDDD-" + response);
                try {
                    for (int i = 0; i < response.length(); i++) {
                        AppLinkItem item = new AppLinkItem();
                        JSONObject obj = response.getJSONObject(i);
                        String appName = obj.getString("apps_name");
                        String appIcon = obj.getString("app_icon");
                        String appLink = obj.getString("app_links");
                        item.setIcon(appIcon);
                        item.setName(appName);
                        item.setLink(appLink);
                        // An entry whose app_links value contains this app's own package name is
                        // left out, so the grid never lists this app.
                        if (!appLink.contains(getPackageName())) {
                            moreAppsList.add(item);
                        }
                    }
                    moreAppsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    moreAppsAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DD", "Error: " + error.getMessage());
                VolleyLog.d("DD", "Error: " + error.getMessage());
            }
        });
        // The request goes through the shared AppController queue, tagged with requestTag.
        AppController.getInstance().addToRequestQueue(appsRequest, requestTag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code 11 used when starting MainActivity.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRingtoneNames();
                    ringtoneAdapter.notifyDataSetChanged();
                    refreshEmptyText();
                }
            }, 800);

        }

    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce == true) {
            super.onBackPressed();
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                headingText.setText(R.string.app_name);
                if (recycleRelLayout.getVisibility() == View.VISIBLE) {
                    recycleRelLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                    backLayout.setBackgroundColor(Color.TRANSPARENT);
                    backLayout.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;

            case R.id.fabNew:
                // Request code 11 is the value onActivityResult checks before reloading the list.
                startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 11);
                break;

            case R.id.ringtoneList:

                // No list is shown until storage permission is granted; a denial only shows a
                // toast.
                PermissionHelper.request(this, storagePermissions, null, null, new PermissionCallback() {
                    @Override
                    public void onDenied(Context context, ArrayList<String> arrayList) {
                        Toast.makeText(StartActivity.this, "Allow Permission First !", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        // If an interstitial is loaded it is shown and the list appears on
                        // dismissal; otherwise the list is revealed at once.
                        pendingShowFlag = 0;
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        } else {
                            newFab.setVisibility(View.VISIBLE);
                            recycleRelLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                break;

        }


    }

    /**
     * Orders files by last-modified time, newest first.
     */
    public class FileDateComparator implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {
            return compareByLastModified(file1, file2);
        }

        // Newest files first
        public int compareByLastModified(File file1, File file2) {

            // Explicit comparisons avoid subtracting two long timestamps, which could overflow
            // when narrowed to an int result. Equal times return 0.
            if (file1.lastModified() > file2.lastModified()) {
                return -1;
            } else if (file1.lastModified() < file2.lastModified()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Renders ringtoneNames one row per name; each row opens the file on tap and offers share and
     * delete from an options dialog.
     */
    public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> {

        @Override
        public RingtoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ring_item, null);
            return new RingtoneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RingtoneViewHolder ringtoneViewHolder, @SuppressLint("RecyclerView") final int i) {

            ringtoneViewHolder.titleText.setText(ringtoneNames.get(i));
            ringtoneViewHolder.playPauseLayout.setVisibility(View.VISIBLE);
            ringtoneViewHolder.tickedIcon.setVisibility(View.GONE);
            ringtoneViewHolder.moreButton.setVisibility(View.VISIBLE);
            ringtoneViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    uriBuilder = new StringBuilder();
                    uriBuilder.append("");
                    uriBuilder = new StringBuilder();
                    uriBuilder.append("file://");
                    {
                        uriBuilder.append(mergedDirPath);
                        uriBuilder.append("/");
                        uriBuilder.append(ringtoneNames.get(i));
                        uriBuilder.append(".mp3");
                        uriBuilder.append(Uri.parse(uriBuilder.toString()));
                        Log.d("mixUri", uriBuilder.toString());
                        uriBuilder = new StringBuilder();
                        uriBuilder.append(mergedDirPath);
                        uriBuilder.append("/");
                        uriBuilder.append(ringtoneNames.get(i));
                        uriBuilder.append(".mp3");
                        File newFile = new File(uriBuilder.toString());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);

                        String type = "audio/*";
                        Uri returnUri = null;

                        // From API 24 a file Uri may not leave the app, so a FileProvider Uri
                        // is passed.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            returnUri = Uri.fromFile(newFile);
                        } else {
                            // API 24 and above use a content Uri from FileProvider under the given
                            // authority; older versions pass the file Uri directly.
                            returnUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.djname" + ".provider", newFile);
                        }

                        intent.setDataAndType(returnUri, type);
                        // The read grant lets the receiving app read the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }

                }
            });

            ringtoneViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens a full-width options dialog with share and delete actions for this
                    // row.
                    final Dialog dialog = new Dialog(StartActivity.this, R.style.WideDialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom);
                    TextView textView = dialog.findViewById(R.id.ringtoneName);
                    RelativeLayout deleteRingtone = dialog.findViewById(R.id.deleteRingtone);
                    RelativeLayout shareRingtone = dialog.findViewById(R.id.shareRingtone);
                    shareRingtone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The path goes through Uri.parse and back to a String to build the
                            // File; the FileProvider Uri is used from API 23 here, where the open
                            // handler switches at API 24.
                            Uri uri = Uri.parse(mergedDirPath + "/" + ringtoneNames.get(i) + ".mp3");
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("audio/*");
                            Uri returnUri = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                returnUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.djname" + ".provider", new File(uri + ""));
                            } else {
                                returnUri = Uri.fromFile(new File(uri.toString()));
                            }
                            intent.putExtra(Intent.EXTRA_STREAM, returnUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The chooser lets the user pick the share target; the options dialog
                            // closes once it starts.
                            startActivity(Intent.createChooser(intent, "Share audio File"));
                            dialog.dismiss();
                        }
                    });
                    deleteRingtone.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
                            builder.setTitle(getResources().getString(R.string.dlg_confm_title));
                            builder.setMessage(getResources().getString(R.string.dlg_delete_msg));
                            builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // The path is rebuilt from external storage and app_name, the
                                    // same layout loadRingtoneNames uses for mergedDirPath.
                                    String fpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + "Merged" + "/" + ringtoneNames.get(i) + ".mp3";
                                    File file = new File(fpath);
                                    // If the file cannot be deleted, a toast is shown and the list
                                    // is left unchanged.
                                    if (!file.delete()) {
                                        Toast.makeText(StartActivity.this, getResources().getString(R.string.error_delete), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    EchoSettings.updateMediaStore(StartActivity.this, file, "audio/*");

                                    // Passing the int i removes by position, keeping the list
                                    // aligned with adapter positions.
                                    ringtoneNames.remove(i);
                                    Toast.makeText(StartActivity.this, getResources().getString(R.string.success_file_delete), Toast.LENGTH_SHORT).show();
                                    // A full refresh rebinds every row, so the positions captured
                                    // by other rows' handlers move up after the removal.
                                    notifyDataSetChanged();
                                    refreshEmptyText();
                                }
                            });
                            builder.setNegativeButton(StartActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // The confirmation dialog is shown and the options dialog dismissed;
                            // the list is only changed later, in the positive-button handler.
                            builder.show();
                            dialog.dismiss();

                            notifyDataSetChanged();

                        }
                    });
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count always follows the static list, so any change to ringtoneNames needs a
            // notify call on this adapter.
            return ringtoneNames.size();
        }

        /**
         * Holds a row's title, the play/pause area, the tick icon hidden on bind, the row root
         * that opens the file and the more button that opens the options dialog.
         */
        public class RingtoneViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText;
            public ImageView tickedIcon;
            public RelativeLayout rootLayout, moreButton;
            public RelativeLayout playPauseLayout;

            public RingtoneViewHolder(View itemView) {
                super(itemView);
                rootLayout = itemView.findViewById(R.id.rel);
                playPauseLayout = itemView.findViewById(R.id.playPause);
                titleText = itemView.findViewById(R.id.pretv);
                tickedIcon = itemView.findViewById(R.id.ticked);
                moreButton = itemView.findViewById(R.id.more);

            }
        }
    }
}
