/*
 * Hosts the app's home screen: a tabbed pager of file sections, a toolbar menu and a search
 * overlay that filters every file the application has collected. onCreate builds the pager, the
 * search result list and the billing setup, and the menu is built later by onCreateOptionsMenu,
 * which creates the SearchView that onQueryTextChange and onBackPressed read. Search runs in two
 * steps: matching on a background thread, then an update on the UI thread that refills the shared
 * filteredFiles list behind searchAdapter. Files picked in the external picker or copied from
 * assets go to ActivityFileList.handleFile as a directory plus a file name. onResume compares the
 * cached isPremium flag with the billing state to hide ad views once a subscription appears.
 */
package com.dalvonex.docreadermain.app;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ads.control.AdHelpMain;
import com.analytics.AnalyticsHelp;
import com.arasthel.asyncjob.AsyncJob;
import com.billing.BillingEnabledActivity;
import com.billing.BillingHelp;
import com.billing.FeatureExplainerBillingActivityNative;
import com.google.android.material.tabs.TabLayout;
import com.rate.RateHelp;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ui.main.FileInstanceRecyclerViewAdapter;
import com.dalvonex.docreadermain.app.ui.main.SectionsPagerAdapter;
import com.utils.UtilsApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class MainActivity extends BillingEnabledActivity implements SearchView.OnQueryTextListener {

    /**
     * Request code passed to the picker in chooseFromDir and checked in onActivityResult; any
     * activity passed to chooseFromDir gets its result under this code.
     */
    public static int EX_FILE_PICKER_RESULT = 100;
    public static String TAG = "MainActivity";
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public ViewPager viewPager;
    TabLayout tabs;

    public SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Icons by tab index, 0 to 2, used by setupTabIcons in the same order as the tabs.
     */
    private int[] tabIcons = {
            R.drawable.home24,
            R.drawable.recent24,
            R.drawable.setting24
    };
    SearchView searchView;
    MenuItem searchMenuItem;
    FileInstanceRecyclerViewAdapter searchAdapter;
    /**
     * Single list instance owned by searchAdapter; onQueryTextChange clears and refills it on the
     * UI thread instead of replacing it, so the adapter and this field always refer to the same
     * list.
     */
    public ArrayList<FileInstanceContent.FileInstance> filteredFiles;
    /**
     * Last subscription state this activity acted on; starts false, so a user who is already
     * premium is seen as a change on the first onResume and has the ads hidden then.
     */
    boolean isPremium = false;
    RecyclerView listOfFiles;
    RelativeLayout searchContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen before setContentView so the inflated views pick up the dark or
        // light style.
        if (DocReaderApplication.isDark) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        AdHelpMain.getInstance().setCurrentActivity(MainActivity.this);

        setContentView(R.layout.activity_main);

        // Create the adapter that will return a fragment for each section of the activity.
        sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager(), false);

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Maps the selected index to its tab title through the tabs_list array, so the
                // array order must match the adapter's page order; only the recents and all-files
                // tabs are reloaded when shown.
                String page = getResources().getStringArray(R.array.tabs_list)[i];
                if (page.equalsIgnoreCase(getResources().getString(R.string.tab_recents))) {
                    sectionsPagerAdapter.refreshRecents();
                } else if (page.equalsIgnoreCase(getResources().getString(R.string.tab_all_pdf_files))) {
                    sectionsPagerAdapter.refreshExtensionFiles();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar elevation is removed so that it and the tab strip below it, given the same
        // background color next, read as one bar.
        getSupportActionBar().setElevation(0);

        if (DocReaderApplication.isDark) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.window_background_dark));
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            tabs.setBackgroundColor(getResources().getColor(R.color.window_background_dark));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.window_background));
            toolbar.setTitleTextColor(getResources().getColor(R.color.black));
            tabs.setBackgroundColor(getResources().getColor(R.color.window_background));
        }

        filteredFiles = new ArrayList<>();
        // The search list starts empty and stays hidden inside searchContainer until a non-blank
        // query arrives.
        searchAdapter = new FileInstanceRecyclerViewAdapter(filteredFiles, MainActivity.this, 1, FileInstanceRecyclerViewAdapter.PURPOSE_DEFAULT);

        listOfFiles = findViewById(R.id.listoffiles);
        listOfFiles.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchContainer = findViewById(R.id.search_result_container);

        listOfFiles.setAdapter(searchAdapter);

        // The benefits list is handed over before init, and init runs only while the billing
        // helper is not yet initialized, so recreating this activity does not initialize it twice.
        if (BillingHelp.isBillingEnabledForApp(getApplicationContext())) {
            // %%%%%%%%%%% Billing : set benefits / features list %%%%%%%%%%%%%
            ArrayList<String> benefits = new ArrayList<>();
            benefits.add("No ads - experience ad free app");
            benefits.add("View & Manage Unlimited Documents");
            benefits.add("All Pro Tools");
            BillingHelp.getInstance().setBenefits(benefits);

            if (!BillingHelp.getInstance().isInitialized()) {
                BillingHelp.getInstance().init(this);
            }
        }

        try {
            // The promotional card is shown only when the premium_available resource is true;
            // tapping it opens the billing explainer screen.
            if (getResources().getBoolean(R.bool.premium_available)) {
                findViewById(R.id.pro_card_home).setVisibility(View.VISIBLE);
                findViewById(R.id.pro_card_home).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "pro_card_home clicked");
                        startActivity(new Intent(MainActivity.this, FeatureExplainerBillingActivityNative.class));
                    }
                });
            } else {
                findViewById(R.id.pro_card_home).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

    }

    private void setupTabIcons() {
        // Requires at least three tabs to exist, since each getTabAt result is used directly.
        tabs.getTabAt(0).setIcon(tabIcons[0]);
        tabs.getTabAt(1).setIcon(tabIcons[1]);
        tabs.getTabAt(2).setIcon(tabIcons[2]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // The search item's action view set up here is the searchView that onBackPressed and the
        // search result callback depend on; both run only after this menu has been created.
        searchMenuItem = menu.findItem(R.id.search);

        MenuItem premiumMenu = menu.findItem(R.id.get_premium);
        if (BillingHelp.isBillingEnabledForApp(getApplicationContext())) {
            premiumMenu.setVisible(true);
        } else {
            premiumMenu.setVisible(false);
        }

        // Even with billing enabled, the premium entry is hidden while billing is being removed,
        // unless the user already holds premium; for example enabled, being removed and not
        // premium leaves it hidden.
        if (BillingHelp.isBillingBeingRemoved(getApplicationContext()) && !BillingHelp.getInstance().isPremium()) {
            premiumMenu.setVisible(false);
        }

        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    /**
     * Static so other screens can open the same picker; the result goes to the passed activity's
     * onActivityResult under EX_FILE_PICKER_RESULT. Only one file of the listed extensions can be
     * chosen, starting from the primary shared storage root.
     */
    public static void chooseFromDir(Activity activity) {
        ExFilePicker exFilePicker = new ExFilePicker();
        exFilePicker.setShowOnlyExtensions("docx", "pdf", "xls", "txt", "html", "ppt", "pptx");
        exFilePicker.setCanChooseOnlyOneItem(true);
        exFilePicker.setNewFolderButtonDisabled(true);
        exFilePicker.setQuitButtonEnabled(true);
        exFilePicker.setSortingType(ExFilePicker.SortingType.NAME_DESC);
        exFilePicker.setStartDirectory("/storage/emulated/0/");
        exFilePicker.setChoiceType(ExFilePicker.ChoiceType.FILES);
        exFilePicker.start(activity, EX_FILE_PICKER_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EX_FILE_PICKER_RESULT) {
            // A missing or empty result, such as when the picker is closed, is ignored; since only
            // one item can be chosen, the first name is the chosen file, and getPath gives its
            // folder.
            ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
            if (result != null && result.getCount() > 0) {
                String path = result.getPath();
                String fileName = result.getNames().get(0);
                Log.d(TAG, "path = " + result.getPath());
                Log.d(TAG, "name = " + result.getNames().get(0));
                ActivityFileList.handleFile(MainActivity.this, path, fileName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_rate_us) {
            RateHelp.Show(MainActivity.this);
        } else if (id == R.id.action_contact_us) {
            // A SENDTO intent with a bare mailto URI limits the handlers to email apps; the
            // recipient and subject go in as extras, and nothing starts if no app can handle it.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_feedback)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Support] " + getResources().getString(R.string.app_name) + " (" + getApplicationContext().getPackageName() + ")");
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            }
        } else if (id == R.id.action_share_us) {
            UtilsApp.shareApp(getApplicationContext());
        } else if (id == R.id.action_privacy_policy) {
            String link = getResources().getString(R.string.privacy_policy);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        } else if (id == R.id.action_refresh_files) {
            try {
                sectionsPagerAdapter.refreshHome();
            } catch (Exception e) {
                Log.e(TAG, "refresh failed", e);
            }

        } else if (id == R.id.action_how_to) {

            AssetManager assetManager = getAssets();

            // The bundled guide is copied into the app's external Documents/howto folder; any
            // earlier copy is deleted first so the asset is always written fresh.
            File outDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "howto");
            if (!outDir.exists()) outDir.mkdirs();

            File outFile = new File(outDir, "howto.pdf");
            if (outFile.exists()) {
                outFile.delete();
            }

            try {
                OutputStream out = new FileOutputStream(outFile);
                InputStream in = assetManager.open("howto.pdf");

                int read;
                // Copies in 1024-byte chunks until read returns -1, then closes both streams
                // before the file is opened.
                byte[] buffer = new byte[1024];
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();

                // The folder is found by removing the file name from the absolute path, e.g. a
                // path ending howto/howto.pdf becomes one ending howto/, and handleFile gets that
                // folder and the name separately.
                ActivityFileList.handleFile(this, outFile.getAbsolutePath().replace(outFile.getName(), ""), outFile.getName());
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (id == R.id.action_choose_from_dir) {
            MainActivity.chooseFromDir(MainActivity.this);
        } else if (id == R.id.get_premium) {
            Log.d(TAG, "premium pressed");
            try {

                Map<String, String> eventProperties = new HashMap<>();
                eventProperties.put("location", "top_menu");

                AnalyticsHelp.getInstance().logEvent(AnalyticsHelp.EVENT_PRO_BUTTON_PRESSED, eventProperties);
            } catch (Exception e) {

            }
            startActivity(new Intent(MainActivity.this, FeatureExplainerBillingActivityNative.class));
        }
        // Every menu item, known or not, is reported as handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView; results already follow each
        // text change.
        return false;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Back steps out in order: first from any tab after the first to the first tab, then out
        // of an open search, and only then to leaving the app.
        if (viewPager.getCurrentItem() >= 1) {
            Log.d(TAG, "current item was other tab");
            viewPager.setCurrentItem(0);
        } else {
            if (searchView != null && !searchView.isIconified()) {
                Log.d(TAG, "searchview was active. press back again");
                searchView.setIconified(true);
                searchView.onActionViewCollapsed();
            } else {
                Log.d(TAG, "showing exit dialog");
                // With control_screen_enabled false, the ad helper's exit dialog is shown instead
                // of the default back behavior.
                if (!getResources().getBoolean(R.bool.control_screen_enabled)) {
                    AdHelpMain.getInstance().showExitDialog(MainActivity.this, null);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        boolean subscriptionStatus = BillingHelp.getInstance().isPremium();
        // Ads are hidden only when the state flips to premium; a flip back to non-premium just
        // updates the flag and does not show them again.
        if (isPremium == subscriptionStatus) {
            Log.d(TAG, "subscription status is same");
        } else {
            Log.d(TAG, "subscription status changed");
            isPremium = !isPremium;
            if (isPremium) {
                hideAllAds();
            }
        }
    }

    private void hideAllAds() {
        try {
            // Each view is looked up and checked, since the ad and card views may be absent from
            // the current layout.
            if (findViewById(R.id.ad1) != null) {
                findViewById(R.id.ad1).setVisibility(View.GONE);
            }
            if (findViewById(R.id.ad2) != null) {
                findViewById(R.id.ad2).setVisibility(View.GONE);
            }
            if (findViewById(R.id.ad3) != null) {
                findViewById(R.id.ad3).setVisibility(View.GONE);
            }

            if (findViewById(R.id.pro_card_home) != null) {
                findViewById(R.id.pro_card_home).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.d(TAG, "onQueryTextChange = " + newText);

        // A null, empty or whitespace-only query hides the results and starts no scan.
        if (newText == null || newText.equalsIgnoreCase("") || newText.trim().length() == 0) {
            searchContainer.setVisibility(View.GONE);
        } else {
            searchContainer.setVisibility(View.VISIBLE);

            AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                @Override
                public void doOnBackground() {
                    ArrayList<FileInstanceContent.FileInstance> filesTillNowOnDevice = DocReaderApplication.getInstance().getAllFiles();
                    // Each query collects its own matches; the shared list changes on the UI thread.
                    ArrayList<FileInstanceContent.FileInstance> matches = new ArrayList<>();

                    for (FileInstanceContent.FileInstance fileInstance : filesTillNowOnDevice) {
                        // Only the title is lowercased, while the path is compared as stored; e.g.
                        // query "Rep" becomes "rep" and matches a title "Report.pdf" under any
                        // folder whose name holds no capitals in "rep".
                        if (fileInstance != null && (fileInstance.path + File.separator + fileInstance.title.toLowerCase()).contains(newText.toLowerCase())) {
                            matches.add(fileInstance);
                        }
                    }
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            // Matches of a query that has been typed over are dropped.
                            if (newText.equals(searchView.getQuery().toString())) {
                                filteredFiles.clear();
                                filteredFiles.addAll(matches);
                                searchAdapter.setValues(filteredFiles);
                                searchAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        // Returning false leaves the SearchView's own handling of the text change in place.
        return false;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The ad and billing helpers are released before the activity itself is torn down.
        AdHelpMain.destroy();
        BillingHelp.getInstance().destroy();
        super.onDestroy();
    }

    public void refreshExtSpecificFiles() {
        // Safe to call before onCreate has built the adapter; the call is then skipped.
        if (sectionsPagerAdapter != null) {
            sectionsPagerAdapter.refreshExtensionFiles();
        }
    }
}
