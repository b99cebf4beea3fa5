/*
 * Home screen that shows a grid of book names from a content URI, loaded through a CursorLoader
 * and chosen by one of three tabs. onCreate reads saved preferences and, when launched from Splash
 * or IntroActivity, counts the run, may schedule a daily alarm and may show tool or rating
 * dialogs. It then calls selectTab with the saved tab, which sets currentUri and queues a delayed
 * scroll, before initLoader, so onCreateLoader queries that URI and onLoadFinished swaps the
 * cursor into the adapter. Tab taps and swipes go through selectTab and then restartLoader, while
 * a book tap saves lastBook and opens WildernRejoici. Menu items and a pending ExtraData value
 * start other screens, and onDestroy dismisses dialogs, removes the scroll callback and resets
 * ExtraData.
 */
package bible.with.commentaries;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import bible.with.commentaries.presbbuyeth.TitledCursorAdapter;
import bible.with.commentaries.rejoixrmkf.AssyriaDistr;
import bible.with.commentaries.rejoixrmkf.GathereThirty;
import bible.with.commentaries.rejoixrmkf.InhabiHimsel;
import bible.with.commentaries.rejoixrmkf.PortrayHjrpf;
import bible.with.commentaries.rejoixrmkf.SixteeBitter;
import bible.with.commentaries.rejoixrmkf.WildernRejoici;
import bible.with.commentaries.whereasheigh.SwipeTouchListener;
import bible.with.commentaries.whereasheigh.NaturEverla;
import bible.with.commentaries.whereasheigh.SanctAbsent;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own loader callback, so the loader queries whatever currentUri holds when
 * onCreateLoader runs; each tab change restarts the loader under LOADER_ID to pick up the new URI.
 */
public class GentileReigned extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Read from the ExtraData preference in onCreate and consumed in onResume; set to null once a
     * matching screen has been started, and again in onDestroy.
     */
    private String pendingExtraData;
    private Dialog exitDialog;
    private Dialog promoDialog;
    /**
     * URI of the active tab, set by selectTab and read by onCreateLoader and swipeTab; it stays
     * null until the first selectTab, and onCreateLoader then falls back to BOOKS_URI.
     */
    private Uri currentUri;
    private int nightMode;
    private int fontSize;
    /**
     * Saved lastBook value; selectTab derives each tab's scroll target from it.
     */
    private int lastBookPosition;
    /**
     * Static and public so selectTab can read the count parsed in onCreate; it is reassigned on
     * every onCreate.
     */
    public static int firstTabBookCount;
    private TextView selectedBookView;
    /**
     * Holds this activity for the loader manager calls in the listeners and for the isFinishing
     * checks.
     */
    private AppCompatActivity activity;
    private GridView gridView;
    private TitledCursorAdapter adapter;
    /**
     * The same id is used by initLoader and every restartLoader call, so a tab switch replaces the
     * single loader instead of adding another.
     */
    public static final int LOADER_ID = 112;
    private TextView tabDefault, tabRight, tabLeft;
    private SharedPreferences.Editor prefsEditor;
    private TitledCursorAdapter.ViewHolder adapterState;
    private TextView titleView;
    // Puntero al Runnable para poder cancelarlo
    private Runnable scrollRunnable;
    private Dialog toolDialog;
    /**
     * Launch source taken from the Ref extra; it stays nulo when the extra is absent, so the
     * equals checks below never run on null.
     */
    private String refSource = "nulo";

    /**
     * Paired by index with toViews: the nombre column fills the fmorninDistres TextView in each
     * grid cell.
     */
    private final String[] fromColumns = {  // columns to map data
            "nombre" };

    private final int[] toViews = {  // the TextView in each item layout to hold a single column
            R.id.fmorninDistres};

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prophe_ninet);
        activity = this;
        preferenceHelper.setupWindow(appContext, getWindow());

        tabDefault = findViewById(R.id.ifmkdbDarkis);
        tabLeft = findViewById(R.id.epleasaStones);
        tabRight = findViewById(R.id.rpossessMeasure);

        firstTabBookCount = Integer.parseInt(appContext.getString(R.string.ppronounTomorro));

        // If items less than 30 don't show tabs
        LinearLayout tabs = findViewById(R.id.dtreasuLevit);

        // firstTabBookCount comes from a string resource; a non-numeric value throws in parseInt above.
        // Under 30 the tab bar is hidden, though tab selection still runs.
        if (firstTabBookCount < 30) {
            tabs.setVisibility(View.GONE);
        }

        // prefs is the default SharedPreferences, used here for verTime and the permission flags;
        // the other reads in this block go through the inherited preferences object.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the static PhilistWorsh.accentMode from the rwithoutStreets preference, defaulting
        // to DEFAULT.
        PhilistWorsh.accentMode = preferences.getString("rwithoutStreets", "DEFAULT");
        fontSize = preferences.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.dswalloGswm)));
        lastBookPosition = preferences.getInt("lastBook", 0);
        String lastTab = preferences.getString("lastTab", "ifmkdbDarkis");
        int runs = preferences.getInt("numRun", 0);
        int isAlarm = preferences.getInt("isAlarm", 0);
        nightMode = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String verTime = prefs.getString("verTime", preferenceHelper.getDefaultAlarmTime());

        pendingExtraData = preferences.getString("ExtraData", "");
        int rateMeNow = preferences.getInt("rateMeNow", 0);
        int rateMeTool = preferences.getInt("rateMeTool", 0);
        // The current permission states are stored as booleans on every onCreate; the overlay flag
        // is false below API 23 because canDrawOverlays is not called there.
        boolean location = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean state = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean overlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(appContext);

        prefs.edit().putBoolean("pref_perm_location", location).apply();
        prefs.edit().putBoolean("pref_perm_state", state).apply();
        prefs.edit().putBoolean("pref_perm_overlay", overlay).apply();

        // With readAgain false, the XML defaults are applied only if they have not been applied
        // before, so values the user already saved are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = preferences.edit();
        // Applies the saved night mode app-wide; the menu toggle later changes it, saves it and
        // recreates the activity.
        AppCompatDelegate.setDefaultNightMode(nightMode);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            refSource = bundle.getString("Ref");
        }

        // A bundle that lacks Ref yields null, which is reset here to nulo.
        if(refSource == null || refSource.isEmpty()){
            refSource = "nulo";
        }

        // Push registration and install-referrer saving run on every onCreate, whatever the launch
        // source.
        preferenceHelper.registerForPushes(appContext.getApplicationContext());
        preferenceHelper.saveInstallReferrer(appContext.getApplicationContext());

        if(analytics != null) {
            analytics.logScreenView(this, "Home");
        }

        // Run counting, alarm setup and rating prompts happen only for these two sources; any
        // other Ref value, including the default nulo, skips the whole block.
        if (refSource.equals("Splash") || refSource.equals("IntroActivity")) {
            runs++;
            preferences.edit().putInt("numRun", runs).apply();

            // The alarm is scheduled at most once: isAlarm becomes 1 afterwards, and scheduling
            // also requires the fgladneCaske string to equal 1.
            if (isAlarm == 0) { // Verse of the day is on, no alarm
                if (getResources().getString(R.string.fgladneCaske).equals("1")) {
                    // verTime is read as hour:minute, and parseInt drops leading zeros, so 07:05
                    // gives hour 7 and minute 5 and the alarm is scheduled with 7:5. A value
                    // without a colon throws on timeParts[1].
                    String[] timeParts = verTime.split(":");
                    int minute = Integer.parseInt(timeParts[1]);
                    int hour = Integer.parseInt(timeParts[0]);

                    preferenceHelper.scheduleAlarm(1, hour + ":" + minute, appContext, "day", "springsmasters.ConsecZachar", 1, "verTime");
                    preferences.edit().putInt("isAlarm", 1).apply();
                }
            }

            // The tool dialog shows on even run counts from 2 upward, such as 2, 4 and 6, for as
            // long as rateMeTool stays 0.
            if (rateMeTool == 0 && runs >= 2) {
                if (runs % 2 == 0) { // Even numbers
                    toolDialog = preferenceHelper.showDialog(appContext, "tool");
                }
            }

            if (rateMeNow == 0) { // 3, 5, 7, 11, 15, 19, 23, 27, 33, 39, 45
                if (runs == 3 || runs == 5 || runs == 7 || runs == 11 || runs == 15 || runs == 19 || runs == 23 || runs == 27 || runs == 33 || runs == 39 || runs == 45) {
                    // On the listed runs the rate dialog also needs an available network and a
                    // non-null analytics object.
                    if(preferenceHelper.isNetworkAvailable(appContext)){
                        if(refSource != null && analytics != null) {
                            promoDialog = preferenceHelper.showRateDialog(appContext, this);
                        }
                    }
                }
            }
        }

        // Custom Action Bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Replaces the plain title with the custom burden_wherei view, which gives titleView a
            // clickable title.
            View custom = LayoutInflater.from(this).inflate(R.layout.burden_wherei, null);
            titleView = custom.findViewById(R.id.oinfidelMoney);
            actionBar.setDisplayShowTitleEnabled(false);// hides action bar title
            actionBar.setCustomView(custom);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            titleView.setText(getResources().getString(R.string.ibeersheBegin));
        }

        gridView = findViewById(R.id.teyesTeach);
        gridView.setTextFilterEnabled(true);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        /*Select last tab visited*/
        selectTab(lastTab, gridView);

        // initLoader comes after selectTab, so onCreateLoader already sees the saved tab's URI.
        LoaderManager.getInstance(activity).initLoader(LOADER_ID, null, this);

        // Built with a null cursor; onLoadFinished supplies the data.
        adapter = new TitledCursorAdapter(appContext, R.layout.timothy_abomina, null, fromColumns, toViews, 2);

        gridView.setAdapter(adapter);

        // Each tab listener saves its id as lastTab, lets selectTab set currentUri and then
        // restarts the loader; restarting before selectTab would query the previous tab's URI.
        tabDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceHelper.growInCells(gridView, 1000);
                prefsEditor.putString("lastTab", "ifmkdbDarkis").apply();
                selectTab("ifmkdbDarkis", gridView);
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, GentileReigned.this);
            }
        });

        tabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceHelper.growInCells(gridView, 1000);
                prefsEditor.putString("lastTab", "epleasaStones").apply();
                selectTab("epleasaStones", gridView);
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, GentileReigned.this);
            }
        });

        tabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceHelper.growInCells(gridView, 1000);
                prefsEditor.putString("lastTab", "rpossessMeasure").apply();
                selectTab("rpossessMeasure", gridView);
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, GentileReigned.this);
            }
        });

        // Tapping a book saves its row id as lastBook, so the next selectTab scrolls back to it,
        // and opens WildernRejoici with that id and the name shown in the cell.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View itemView, int position, long id) {
                selectedBookView = itemView.findViewById(R.id.fmorninDistres);

                String name = selectedBookView.getText().toString();

                // The long row id is cast to int for both the preference and the Book extra.
                prefsEditor.putInt("lastBook", (int) id).apply();

                itemView.setSelected(true);

                Intent intent = new Intent(GentileReigned.this, WildernRejoici.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", name);
                startActivity(intent);
            }
        });

        //---detect tap on the title---
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                analytics.logEvent(appContext,"Home title", "Click", "Play");
                promoDialog = preferenceHelper.showRateDialog(appContext, GentileReigned.this);
            }
        });

        // A right swipe moves to the previous tab and a left swipe to the next; both go through
        // swipeTab's performClick calls, so they save lastTab and restart the loader exactly like
        // a tap.
        gridView.setOnTouchListener(new SwipeTouchListener(GentileReigned.this) {
            public void onSwipeRight() {
                swipeTab("prev");
            }
            public void onSwipeLeft() {
                swipeTab("next");
            }
        });

        preferenceHelper.startToolbarService(PhilistWorsh.getAppContext());
    }

    /**
     * Queues the scroll 500 ms later on the grid. For position 5 it selects item 4 and
     * smooth-scrolls item 3 to the top over 120 ms; a position of 0 or less does nothing. Each
     * call replaces scrollRunnable, so onPause and onDestroy can remove only the most recent one.
     */
    public void scrollToPosition(final GridView list, final int position) {
        if (list != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (position > 0) {
                        list.setSelection(position - 1);
                        list.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            list.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * Highlights one tab, sets currentUri and queues the scroll; it loads nothing itself, so
     * callers init or restart the loader afterwards. An unknown id falls through to the default
     * tab.
     */
    public void selectTab(String tabId, GridView list) {
        switch (tabId) {
            case "ifmkdbDarkis":
            default:
                tabDefault.setBackgroundResource(R.drawable.nothi_prophes);
                tabRight.setBackgroundResource(0);
                tabLeft.setBackgroundResource(0);
                tabDefault.setTextColor(getResources().getColor(R.color.knoneXkuqy));
                tabRight.setTextColor(Color.WHITE);
                tabLeft.setTextColor(Color.WHITE);
                // On the full list the saved position is used unchanged.
                currentUri = NaturEverla.getInstance().BOOKS_URI;
                scrollToPosition(list, lastBookPosition);
                break;
            case "epleasaStones":
                tabLeft.setBackgroundResource(R.drawable.nothi_prophes);
                tabRight.setBackgroundResource(0);
                tabDefault.setBackgroundResource(0);
                tabDefault.setTextColor(Color.WHITE);
                tabRight.setTextColor(Color.WHITE);
                tabLeft.setTextColor(getResources().getColor(R.color.knoneXkuqy));
                currentUri = NaturEverla.getInstance().FIRST_BOOKS_URI;
                // The left tab is chosen when the saved book position is above firstTabBookCount; then
                // the list starts at the top, otherwise at the saved position.
                if (lastBookPosition > GentileReigned.firstTabBookCount) {
                    scrollToPosition(list, 0);
                } else {
                    scrollToPosition(list, lastBookPosition);
                }
                break;
            case "rpossessMeasure":
                tabRight.setBackgroundResource(R.drawable.nothi_prophes);
                tabDefault.setBackgroundResource(0);
                tabLeft.setBackgroundResource(0);
                tabDefault.setTextColor(Color.WHITE);
                tabRight.setTextColor(getResources().getColor(R.color.knoneXkuqy));
                tabLeft.setTextColor(Color.WHITE);
                currentUri = NaturEverla.getInstance().REST_BOOKS_URI;
                // The saved position counts across all tabs, so on the right tab it is shifted by
                // firstTabBookCount. With firstTabBookCount 39 and lastBook 45 the target is 6; any value
                // under 39 scrolls to the top.
                if (lastBookPosition < GentileReigned.firstTabBookCount) {
                    scrollToPosition(list, 0);
                } else {
                    scrollToPosition(list, lastBookPosition - GentileReigned.firstTabBookCount);
                }
                break;
        }
    }

    /**
     * Cycles the three tabs through simulated clicks: next goes default, left, right and back to
     * default, and prev goes the reverse way. The comparisons are by reference, so they match only
     * when currentUri was assigned from these fields; otherwise, or for any other way value,
     * nothing happens.
     */
    public void swipeTab(String way) {
        switch (way) {
            case "next":
                if (currentUri == NaturEverla.getInstance().BOOKS_URI) {
                    tabLeft.performClick();
                } else if (currentUri == NaturEverla.getInstance().FIRST_BOOKS_URI) {
                    tabRight.performClick();
                } else if (currentUri == NaturEverla.getInstance().REST_BOOKS_URI) {
                    tabDefault.performClick();
                }
                break;
            case "prev":
                if (currentUri == NaturEverla.getInstance().BOOKS_URI) {
                    tabRight.performClick();
                } else if (currentUri == NaturEverla.getInstance().FIRST_BOOKS_URI) {
                    tabDefault.performClick();
                } else if (currentUri == NaturEverla.getInstance().REST_BOOKS_URI) {
                    tabLeft.performClick();
                }
                break;
        }
    }

    // Obtain a new or prior loader
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Covers a loader created before any selectTab call.
        if (currentUri == null) {
            currentUri = NaturEverla.getInstance().BOOKS_URI;
        }

        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.

        return new CursorLoader(activity, currentUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is ignored, and the adapter keeps its current data.
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
        }
    }

    // This is called when last Cursor provided to onLoadFinished() above is about to be closed.
    // We need to make sure we are no longer using it.
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the cursor the adapter held, which is closed here once the
            // adapter no longer refers to it.
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Dividers are enabled before inflating; store and video are hidden unless their feature
        // keys are enabled, and the night item gets a different title while night mode is on.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.solomo_israel, menu);

        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if (!preferenceHelper.isFeatureEnabled(appContext, "str")) {
            store.setVisible(false);
        }
        if (!preferenceHelper.isFeatureEnabled(appContext, "vid")) {
            video.setVisible(false);
        }

        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            night.setTitle(getResources().getString(R.string.pravenAnoin));
        }

        return true;
    }

    // Handle actionbar item clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch logs the click when analytics exists and then opens its screen or action;
        // true is returned for every item, including unmatched ones.
        int itemId = item.getItemId();
        if (itemId == R.id.menu_fav) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Favorites");
            }
            startActivity(new Intent(this, GathereThirty.class));
        } else if (itemId == R.id.menu_notes) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Notes");
            }
            startActivity(new Intent(this, SixteeBitter.class));
        } else if (itemId == R.id.menu_high) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Marked");
            }
            startActivity(new Intent(this, PortrayHjrpf.class));
        } else if (itemId == R.id.menu_daily) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            }
            // Reads getDailyVerse by the same fixed indexes as the Daily case in onResume; an
            // empty list opens the screen without extras.
            Intent i = new Intent(this, AssyriaDistr.class);
            ArrayList<String> daily_args = preferenceHelper.getDailyVerse(appContext);
            if (daily_args.size() > 0) {
                int totalChap = Integer.parseInt(daily_args.get(0));
                String v_text = daily_args.get(1);
                int b_id = Integer.parseInt(daily_args.get(2));
                String b_name = daily_args.get(3);
                int v_number = Integer.parseInt(daily_args.get(4));
                int c_number = Integer.parseInt(daily_args.get(5));
                int imgBg = Integer.parseInt(daily_args.get(7));
                i.putExtra("ChapQuant", totalChap);
                i.putExtra("v_text", v_text);
                i.putExtra("b_name", b_name);
                i.putExtra("v_number", v_number);
                i.putExtra("c_number", c_number);
                i.putExtra("b_id", b_id);
                i.putExtra("imgBg", imgBg);
                i.putExtra("from", "daily");
            }
            startActivity(i);
        } else if (itemId == R.id.menu_random) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            }
            startActivity(new Intent(this, AssyriaDistr.class));
        } else if (itemId == R.id.menu_night) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Night");
            }
            // Yes switches to no, no switches to yes, and any other stored mode switches to no.
            // The new mode is saved as modType, and the activity is recreated so it takes effect.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            }
            preferences.edit().putInt("modType", nightMode).apply();
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }
        } else if (itemId == R.id.menu_rateus) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Rate Us");
            }
            preferenceHelper.rateApp(appContext);
        } else if (itemId == R.id.menu_more) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "More apps");
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.pteachinPreac))));
        } else if (itemId == R.id.menu_feedback) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Feedback");
            }
            // Builds a feedback message addressed to a resource string, with the package name in
            // the subject; the message/rfc822 type asks the chooser for apps that handle mail.
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.hgreaterUnblama)});
            Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dfoundatSmoke) + ": " + getPackageName());
            Email.setType("message/rfc822");
            this.startActivity(Intent.createChooser(Email, getResources().getString(R.string.kjfbneBeelzeb)));
        } else if (itemId == R.id.menu_settings) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Settings");
            }
            startActivity(new Intent(this, SanctAbsent.class));
        } else if (itemId == R.id.menu_ads) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Remove ads");
            }
            // InhabiHimsel opens only when both resource strings are non-empty; otherwise the
            // click does nothing.
            if (!getResources().getString(R.string.kwhirlwJeconi).equals("")
                    && !getResources().getString(R.string.amajyvXizyb).equals("")) {
                startActivity(new Intent(this, InhabiHimsel.class));
            }
        } else if (itemId == R.id.menu_share) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Share app");
            }
            Intent appShareIntent = new Intent();
            appShareIntent.setAction(Intent.ACTION_SEND);
            appShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sashdoDecla));
            // The shared text is a resource string followed by a store link built from the package
            // name.
            appShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.yuptSalva) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            appShareIntent.setType("text/plain");
            startActivity(Intent.createChooser(appShareIntent, getResources().getString(R.string.wwrittenWomans)));
        } else if (itemId == R.id.menu_store) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Store");
            }
            // Store and video use the same keys, str and vid, as the visibility checks in
            // onCreateOptionsMenu.
            preferenceHelper.openFeature(appContext, "str");
        } else if (itemId == R.id.menu_video) {
            if(analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Video");
            }
            preferenceHelper.openFeature(appContext, "vid");
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only shows this dialog; each press builds a
        // new dialog and stores it in exitDialog.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.throne_weight, null);
        Button yes = view.findViewById(R.id.yes);
        Button more = view.findViewById(R.id.more);
        Button no = view.findViewById(R.id.no);
        ImageView close = view.findViewById(R.id.uwruxjPrayest);
        exitDialog.setContentView(view);
        // The dialog is shown only while the activity is not finishing.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // Both exit buttons call setActive and then finishAffinity, which closes every
                // activity in this task.
                preferenceHelper.setActive(getApplicationContext(), false);
                finishAffinity();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More opens the pteachinPreac URL and then exits in the same way as yes.
                exitDialog.dismiss();
                exitDialog.cancel();
                analytics.logEvent(appContext,"Exit menu", "Button", "More");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pteachinPreac))));
                preferenceHelper.setActive(getApplicationContext(), false);
                finishAffinity();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No and the close icon only dismiss the dialog and leave the activity open.
                exitDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // When isUpdateRequired returns true the activity finishes here, and the same check
        // repeats in onResume.
        if (preferenceHelper.isUpdateRequired(this)) {
            this.finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (preferenceHelper.isUpdateRequired(this)) {
            this.finish();
        }
        // Builds the scale by placing fontSize after 1. as decimals: fontSize 5 gives the string
        // 1.5f, parsed as 1.5, and 12 gives 1.12. Float.parseFloat accepts the trailing f.
        String scaleText = "1." + fontSize + "f";
        float fontScale = Float.parseFloat(scaleText);
        preferenceHelper.applyFontScale(this, getResources().getConfiguration(), fontScale);
        // Checked on every resume, so a value that matches no case is looked at again the next
        // time.
        if(pendingExtraData != null && !pendingExtraData.equals("")) {
            Intent i = null;
            switch (pendingExtraData) {
                case "Settings":
                    i = new Intent(appContext, SanctAbsent.class);
                    break;
                case "Notes":
                    i = new Intent(appContext, SixteeBitter.class);
                    break;
                case "Favorites":
                    i = new Intent(appContext, GathereThirty.class);
                    break;
                case "Daily":
                    i = new Intent(appContext, AssyriaDistr.class);
                    ArrayList<String> daily_args = preferenceHelper.getDailyVerse(appContext);
                    // The list from getDailyVerse is read by fixed index; index 6 is skipped. A
                    // non-empty list with fewer than eight entries throws
                    // IndexOutOfBoundsException, and a non-numeric entry at 0, 2, 4, 5 or 7 throws
                    // NumberFormatException. An empty list opens the screen with no extras.
                    if (daily_args.size() > 0) {
                        int totalChap = Integer.parseInt(daily_args.get(0));
                        String v_text = daily_args.get(1);
                        int b_id = Integer.parseInt(daily_args.get(2));
                        String b_name = daily_args.get(3);
                        int v_number = Integer.parseInt(daily_args.get(4));
                        int c_number = Integer.parseInt(daily_args.get(5));
                        int imgBg = Integer.parseInt(daily_args.get(7));
                        i.putExtra("ChapQuant", totalChap);
                        i.putExtra("v_text", v_text);
                        i.putExtra("b_name", b_name);
                        i.putExtra("v_number", v_number);
                        i.putExtra("c_number", c_number);
                        i.putExtra("b_id", b_id);
                        i.putExtra("imgBg", imgBg);
                        i.putExtra("from", "daily");
                    }
                    break;
                case "Random":
                    i = new Intent(appContext, AssyriaDistr.class);
                    break;
            }
            // The field and the stored preference are cleared only after a known value has built
            // an intent, so that screen opens once; an unknown value leaves both as they were.
            if(i != null) {
                pendingExtraData = null;
                preferences.edit().putString("ExtraData", "").apply();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    // Quitar tareas pendientes
    @Override
    public void onPause() {
        super.onPause();
        // Quitar cualquier callback pendiente si la actividad no está visible
        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases background work through the helper, then drops the references and dialogs held
        // by this activity.
        preferenceHelper.releaseBackground(false, this);
        pendingExtraData = null;

        // GridView
        if (gridView != null) {
            // Detaching the adapter and swapping in a null cursor leaves neither the grid nor the
            // adapter holding the loaded data.
            gridView.setAdapter(null);
        }

        // El Adaptador de la Lista (TitledCursorAdapter)
        if (adapter != null) {
            // Vaciamos el cursor del adaptador
            adapter.swapCursor(null);
        }

        // Liberar estados
        if (adapterState != null) {
            adapterState = null;
        }

        // Each dialog field holds only the last dialog built for its role and is dismissed if it
        // was ever created.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }

        // ExtraData is reset here in "BiblePreferences" with MODE_MULTI_PROCESS. This file is read
        // separately from preferences.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        prefs.edit().putString("ExtraData", "").apply();
    }
}
