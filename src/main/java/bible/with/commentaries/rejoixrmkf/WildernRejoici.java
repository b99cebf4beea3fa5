/*
 * Shows the chapters of one book as a grid of numbered cells and opens a chapter when a cell is
 * tapped. The book id and name arrive as intent extras. onCreate starts a CursorLoader, and
 * onLoadFinished swaps its result into the grid adapter and records the row count as the chapter
 * total sent with each tap. The last chapter viewed is read from preferences on create, written on
 * each tap, and highlighted and scrolled into view. The options menu routes to other screens,
 * sharing and feedback, and toggles night mode, which is saved and applied by recreating the
 * activity.
 */
package bible.with.commentaries.rejoixrmkf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.doorkexecute.BookPickerDialog;
import bible.with.commentaries.presbbuyeth.ChapterGridCursorAdapter;
import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.NaturEverla;
import bible.with.commentaries.whereasheigh.SanctAbsent;

import java.util.ArrayList;

/**
 * Acts as its own loader callback, so the loader registered under LOADER_ID reports back to
 * onLoadFinished and onLoaderReset below.
 */
public class WildernRejoici extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies this screen's loader to LoaderManager; calling initLoader again with the same id
     * reuses the existing loader instead of creating a second one.
     */
    public static final int LOADER_ID = 112;
    private TextView selectedView;
    /**
     * Holds the last visited chapter as text and is compared as text against each cell's label, so
     * "3" matches the cell showing 3.
     */
    private String lastChapter;

    private Integer bookId;
    /**
     * Set only in onLoadFinished from the cursor's row count and forwarded as ChapQuant on every
     * tap.
     */
    private Integer chapterCount;
    private GridView gridView;
    /**
     * Overwritten by every getView call, so it holds only the tag of the most recently built cell.
     */
    private ChapterGridCursorAdapter.ViewHolder holder;
    private Dialog dialog;
    /**
     * One of the AppCompatDelegate night constants, read from the modType preference and flipped
     * by the night menu item.
     */
    private int nightMode;
    private int fontSize;
    private String bookName;
    private TextView titleView;
    private AppCompatActivity activity;
    /**
     * Becomes true on the first title tap and is never reset, so onStop and onDestroy call close
     * on the picker from then on.
     */
    private boolean bookPickerShown;

    private ChapterGridCursorAdapter adapter;
    /**
     * Maps the cursor column capitulo onto the cell's text view; the click handler reads the
     * chapter number back from that same view id.
     */
    String[] fromColumns = {"capitulo"};
    int[] toViews = {R.id.yjohananChase};
    /**
     * Nonzero when the Daily extra was set; a tap then finishes this screen before opening the
     * chapter.
     */
    private Integer daily;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mouth_jehosha);
        activity = this;

        preferenceHelper.setupWindow(appContext,getWindow());


        PhilistWorsh.backPressCount = 0;

        ActionBar actionBar = getSupportActionBar();

        // analytics
        if (analytics != null) {
            analytics.logScreenView(this,"Chapters");
        }
        // Everything that builds the grid runs only when the intent carries extras, since bookId
        // and bookName feed the loader query, the title and the saved-chapter key.
        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            // Bundle.getInt returns 0 for a missing key, so a missing Book gives id 0 and a
            // missing Daily means a normal, non-daily launch.
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");

            //loader
            LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this).forceLoad();
            // The loader was started just above with forceLoad, so the query begins at once; its
            // rows reach the grid only later, through onLoadFinished.
            lastChapter = preferenceHelper.getLastChapter(appContext, bookName);
            // night mode status from preferences
            nightMode = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            // fontSize
            fontSize = preferences.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.dswalloGswm)) );

            int SHcutFlag = preferences.getInt("ShorcutInstalled",0);
            int numRun =  preferences.getInt("numRun", 0);
            int rateMe =  preferences.getInt("rateMeCall", 0);
            // Example: numRun 4 with rateMe 0 shows the dialog; numRun 3, or numRun 4 with rateMe
            // set, goes to the shortcut check; numRun 0 or 1 does neither.
            if (numRun >= 2) {
                if (numRun % 2 == 0 && rateMe == 0) {
                    dialog = preferenceHelper.showDialog(appContext, "dial");
                } else {
                    // A shortcut is created only when the stored ShorcutInstalled flag differs
                    // from the helper's current status and the helper also reports one is needed.
                    if (SHcutFlag != preferenceHelper.getShortcutStatus(appContext)) {
                        if (preferenceHelper.isShortcutNeeded(appContext)) {
                            preferenceHelper.createShortcut(appContext);
                        }
                    }
                }
            }

            if(actionBar!=null){
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // The custom title layout replaces the default title hidden above; it has no
                // parent yet, so null is passed as the root.
                @SuppressLint("InflateParams") View mTitleView = LayoutInflater.from(this).inflate(R.layout.burden_wherei, null);
                titleView = mTitleView.findViewById(R.id.oinfidelMoney);

                actionBar.setCustomView(mTitleView);
                actionBar.setDisplayShowCustomEnabled(true);

                //book name
                titleView.setText(bookName);
            }

            // adapter del GV
            gridView = findViewById(R.id.kikhoJoined);
            // Single choice mode lets setItemChecked in getView mark exactly one cell as checked.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            // pick the last viewed chapter
            adapter = new ChapterGridCursorAdapter(this, R.layout.posse_sayest, null, fromColumns, toViews, 2) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    @SuppressLint("ViewHolder") View v =  super.getView(position, convertView, parent);

                    // marcar ultimo capitulo visto

                    holder =  (ChapterGridCursorAdapter.ViewHolder) v.getTag();
                    if(holder!=null) {
                        TextView tv = holder.chapterNumberView;
                        // Both branches set background and color because cells are recycled;
                        // without the else branch a reused view would keep the highlight of the
                        // last chapter.
                        if (tv.getText().toString().equals(lastChapter)) {
                            gridView.setItemChecked(position, true);
                            tv.setBackground(ContextCompat.getDrawable(appContext,R.drawable.chebar_shoulde));
                            tv.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            tv.setBackground(ContextCompat.getDrawable(appContext,R.drawable.kusha_togethe));
                            tv.setTextColor(getResources().getColor(R.color.jboldnMust));
                        }

                    }
                    return v;
                }
            };
            // Assign adapter to GridView
            gridView.setAdapter(adapter);

            // Este listener abre el contenido
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    selectedView = view.findViewById(R.id.yjohananChase);
                    // The chapter comes from the cell's displayed text, not from position, so the
                    // number shown is the one opened.
                    final Integer chapter = Integer.valueOf(selectedView.getText().toString());

                    // marcar como seleccionado
                    view.setSelected(true);
                    selectedView.setBackgroundResource(R.drawable.concern_dismaye);
                    selectedView.setTextColor(getResources().getColor(android.R.color.white));

                    // put in share prefs ultimo capitulo
                    SharedPreferences.Editor ed = preferences.edit();
                    // The key joins the book name and the chapter, so each book remembers its own
                    // last chapter; for a book named Job and chapter 3 the key is lastJob and the
                    // value "3".
                    ed.putString("last"+bookName, String.valueOf(chapter) );
                    ed.apply();

                    // Va a la ventana del contenido del capitulo
                    Intent i = new Intent(WildernRejoici.this, ChildrePriest.class);
                    i.putExtra("Book", bookId);
                    i.putExtra("Chap", chapter);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);

                    // Finishing before startActivity removes this grid from the back stack, so
                    // back from the chapter does not return here for daily launches.
                    if(daily !=0){
                        finish();
                    }

                    startActivity(i);
                }
            });
        }
        // titleView is only assigned inside the extras and action bar branches, so without them
        // the title has no listener.
        if (titleView != null) titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the book picker for the current book; the flag lets onStop and onDestroy
                // close it later.
                BookPickerDialog.INSTANCE.show(appContext,bookId);
                bookPickerShown = true;
            }
        });

        // Posting the call defers the scroll until the grid has been laid out. Positions start at
        // 0 and chapters at 1, so chapter 5 selects position 4, its own cell.
        if(lastChapter!=null){
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // scroll to the last marked position
                    int last = Integer.parseInt(lastChapter) - 1;
                    gridView.setSelection(last);
                }
            });
        }



    }




    @NonNull @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The query URI comes from the NaturEverla singleton; projection and selection are left
        // null.
        Uri consultaUri = NaturEverla.getInstance().contentUri;

        // The book id travels in the sortOrder argument; what the provider behind the URI does
        // with it is up to that provider.
        return new CursorLoader(
                this,
                consultaUri,
                null,
                null,
                null,
                String.valueOf(bookId)
        );
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {

        // SWAP CURSORS
        if(cursor!=null && !cursor.isClosed()){
            // Closed cursors are skipped, so the grid and chapterCount keep their previous values
            // in that case.
            adapter.swapCursor(cursor);

            // The row count serves as the chapter total, one row per chapter cell.
            chapterCount = cursor.getCount();
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        if(adapter!=null){
            // swapCursor returns the cursor it replaced, which is closed here once the adapter no
            // longer holds it.
            Cursor cursor = adapter.swapCursor(null);
            if(cursor!=null){
                cursor.close();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // habilitar option group row to separate menu options
        MenuCompat.setGroupDividerEnabled(menu, true);

        // Store and video items are hidden when the helper reports those features disabled; home
        // is always made visible.
        getMenuInflater().inflate(R.menu.solomo_israel, menu);

        MenuItem night_mode = menu.findItem(R.id.menu_night);
        MenuItem home = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        home.setVisible(true);

        if(!preferenceHelper.isFeatureEnabled(appContext,"str")){
            store.setVisible(false);
        }
        if(!preferenceHelper.isFeatureEnabled(appContext,"vid")){
            video.setVisible(false);
        }

        // In night mode the toggle item gets the alternate title string, so its label reflects the
        // mode it would switch away from.
        if(nightMode == AppCompatDelegate.MODE_NIGHT_YES){
            night_mode.setTitle(getResources().getString(R.string.pravenAnoin));
        }
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled branch logs a Chapter menu click event when analytics exists and then falls
        // through to return true.
        int id = item.getItemId();

        if (id == R.id.menu_home) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Home");
            }
            startActivity(new Intent(this, GentileReigned.class));
        }
        else if (id == R.id.menu_fav) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Favorites");
            }
            startActivity(new Intent(this, GathereThirty.class));

        }
        else if (id == R.id.menu_notes) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Notes");
            }
            startActivity(new Intent(this, SixteeBitter.class));

        }
        else if (id == R.id.menu_high) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Marked");
            }
            startActivity(new Intent(this, PortrayHjrpf.class));

        }

        else if (id == R.id.menu_daily) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            }
            Intent dialogIntent = new Intent(this, AssyriaDistr.class);
            // get verse text
            ArrayList<String> textArray = preferenceHelper.getDailyVerse(appContext);
            // The helper's list holds fields by position: 0 chapter count, 1 verse text, 2 book
            // id, 3 book name, 4 verse number, 5 chapter number and 7 background; index 6 is not
            // read here.
            if(textArray.size() >0){
                int chapQuant = Integer.parseInt(textArray.get(0));
                String vText = textArray.get(1);
                int bId = Integer.parseInt(textArray.get(2));
                String bName = textArray.get(3);
                int vnumber = Integer.parseInt(textArray.get(4));
                int cnumber = Integer.parseInt(textArray.get(5));
                int imgBg = Integer.parseInt(textArray.get(7));

                dialogIntent.putExtra("ChapQuant", chapQuant);
                dialogIntent.putExtra("v_text", vText);
                dialogIntent.putExtra("b_name", bName);
                dialogIntent.putExtra("v_number", vnumber);
                dialogIntent.putExtra("c_number", cnumber);
                dialogIntent.putExtra("b_id", bId);
                dialogIntent.putExtra("imgBg", imgBg);
                dialogIntent.putExtra("from", "daily");

            }

            // With an empty list AssyriaDistr starts without extras, the same intent the random
            // item sends.
            startActivity(dialogIntent);
        }
        else if (id == R.id.menu_random) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            }
            startActivity(new Intent(this, AssyriaDistr.class));
        }


        else if (id == R.id.menu_night) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Night");
            }
            // YES switches to NO, NO to YES, and any other stored value, such as a follow-system
            // mode, falls back to NO.
            if(nightMode == AppCompatDelegate.MODE_NIGHT_YES){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            }
            else if(nightMode == AppCompatDelegate.MODE_NIGHT_NO){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            }
            // Saving under modType lets onCreate read the new mode back after the recreate below.
            preferences.edit().putInt("modType", nightMode).apply();

            // Recreate the activity to apply the new theme
            if (activity!=null && !activity.isFinishing()) {
                // Recreating rebuilds the activity so the new default night mode takes effect; it
                // is skipped while finishing.
                activity.recreate();
            }

        }



        else if (id == R.id.menu_rateus) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Rate Us");
            }
            preferenceHelper.rateApp(appContext);
        }
        else if (id == R.id.menu_more) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "More apps");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.pteachinPreac)));
            startActivity(intent);
        }

        else if (id == R.id.menu_feedback) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Feedback");
            }
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getResources().getString(R.string.hgreaterUnblama)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dfoundatSmoke) + ": " + getPackageName());
            i.setType("message/rfc822");
            startActivity( Intent.createChooser(i, getResources().getString(R.string.kjfbneBeelzeb)));
        }

        else if (id == R.id.menu_settings) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Settings");
            }
            startActivity(new Intent(this, SanctAbsent.class));
        }

        else if (id == R.id.menu_ads) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Remove ads");
            }
            // The ads screen opens only when both configured strings are non-empty; otherwise the
            // tap does nothing beyond logging.
            if(!appContext.getResources().getString(R.string.kwhirlwJeconi).equals("") &&
                    !appContext.getResources().getString(R.string.amajyvXizyb).equals("")){
                startActivity(new Intent(this, InhabiHimsel.class));
            }
        }

        else if (id == R.id.menu_share) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Share app");
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sashdoDecla));
            // The store link is built from the running package name, so it always points at this
            // app's own listing.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.yuptSalva) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.wwrittenWomans)));
        }

        else if (id == R.id.menu_store) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Store");
            }
            preferenceHelper.openFeature(appContext,"str");

        }
        else if (id == R.id.menu_video) {
            if(analytics!=null){
                analytics.logEvent(appContext, "Chapter menu", "Click", "Video");
            }
            preferenceHelper.openFeature(appContext,"vid");

        }

        else if (id == android.R.id.home) {
            onBackPressed();
            // Returns the superclass result rather than true after triggering the back navigation.
            return super.onOptionsItemSelected(item);
        }

        else {
            // If we got here, the user's action was not recognized.
            // Invoke the superclass to handle it.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }






    @Override
    public void onBackPressed() {

        // Only delegates, so back navigation follows the default activity behavior.
        super.onBackPressed();
    }


    @Override
    public void onRestart() {

        // Finishing and relaunching with the same intent reruns onCreate, so the last chapter,
        // night mode and font size are read afresh whenever the user returns.
        super.onRestart();
        finish();
        startActivity(getIntent());

    }

    @Override
    public void onResume() {
        // fontSize becomes a scale by text concatenation: 5 gives "1.5f", parsed as 1.5; 12 gives
        // 1.12, not 2.2.
        super.onResume();
        // font size changes
        preferenceHelper.applyFontScale(this,this.getResources().getConfiguration() , Float.parseFloat("1."+ fontSize +"f"));

    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();

        // The BookPickerDialog close call runs only after the title was tapped. It can therefore run
        // in both onStop and onDestroy.
        if(bookPickerShown){
            BookPickerDialog.INSTANCE.close();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // Detaching the cursor and then the grid adapter drops the adapter's references to the
            // data and views when the screen goes away.
            adapter.swapCursor(null);
        }
        // Set GridView adapter to null to break the connection
        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (holder != null) {
            holder =null;
        }

        if(bookPickerShown){
            BookPickerDialog.INSTANCE.close();
        }

        // Dismiss the Dialog if it is showing
        if (dialog != null) {
            // Dismiss closes the rating dialog created in onCreate and cancel also fires its
            // cancel handling; dialog stays null when it was never shown.
            dialog.dismiss();
            dialog.cancel();
        }



    }

}
