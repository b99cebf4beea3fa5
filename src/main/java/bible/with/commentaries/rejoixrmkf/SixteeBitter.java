/*
 * Shows the user's saved verse rows in a list, loaded from a notes content URI through a
 * CursorLoader and bound by an anonymous LayoutSwitchCursorAdapter subclass that adds the book
 * name, mark color, italic style, commentary and note previews, and click and share handlers to
 * each row. A long press or a row's overflow button opens a context menu. The context menu and a
 * color bottom sheet toggle favorites and marks, open the note editor, copy text and share it.
 * Actions that change stored data restart loader LOADER_ID so the rows rebind. The verse picked
 * for the bottom sheet travels through SharedPreferences from showColorSheet to mshobaMsg. A
 * non-selectable header occupies list position 0, so every cursor row sits one list position below
 * its index.
 */
package bible.with.commentaries.rejoixrmkf;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.doorkexecute.VerseNoteDialog;
import bible.with.commentaries.presbbuyeth.LayoutSwitchCursorAdapter;
import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.NaturEverla;
import bible.with.commentaries.whereasheigh.SanctAbsent;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

/**
 * Implements LoaderCallbacks so that the list's cursor comes from the loader registered in
 * onCreate. The same callbacks run again after every restartLoader call made by the menu handlers.
 */
public class SixteeBitter extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Posts the delayed message scheduled in onNewIntent. onPause and onDestroy remove that
     * runnable from this handler.
     */
    private final MessageHandler handler = new MessageHandler(this);
    /**
     * Paired by index with toViews, so the five column names and five view ids must keep the same
     * order and length. getView parses the chapter and verse numbers back out of the views these
     * columns fill.
     */
    String[] fromColumns = {"texto", "numero", "capitulo", "notas", "date"};
    int[] toViews = {R.id.hconsumNepht, R.id.rshilhiPreser,
            R.id.aturneAfterwa, R.id.pportersPerpet, R.id.qxyqgpReturne};
    /**
     * Last cursor taken from the adapter in getView or onContextItemSelected; onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Holder of the most recently bound row; it is overwritten on every getView call.
     */
    private LayoutSwitchCursorAdapter.ViewHolder holder;
    private AppCompatActivity activity;
    private ListView listView;
    private LayoutSwitchCursorAdapter adapter;
    private TextView titleView;
    private ViewGroup rootView;
    private RelativeLayout loadingLayout;
    /**
     * Font size setting read once in onCreate and turned into a scale factor in onResume.
     */
    private int fontSize;
    /**
     * List position to scroll to, taken from the "Ver" extra; 0 means no scroll is posted.
     */
    private int scrollPosition;
    /**
     * Background given to every unmarked row. onCreateContextMenu compares a row's background with
     * this exact value to tell whether the row is marked, and mshobaMsg falls back to it when no
     * prior color was saved.
     */
    private int highlightColor;
    /**
     * Set whenever the note dialog is opened from here; onDestroy calls
     * VerseNoteDialog.INSTANCE.close() only when it is true.
     */
    private boolean notesChanged;
    /**
     * Message runnable scheduled by onNewIntent, kept so onPause and onDestroy can cancel it.
     */
    private Runnable pendingRunnable;
    /**
     * Non-null only while the color sheet from showColorSheet is alive. mshobaMsg, onPause and
     * onDestroy dismiss it and set it back to null.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Single loader id shared by initLoader and every restartLoader call, so each restart replaces
     * the same query.
     */
    public static final int LOADER_ID = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the window setup and the findViewById calls below, which
        // search the views it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.madnes_garment);
        activity = this;
        preferenceHelper.setupWindow(appContext, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Replaces the default action bar title with a custom view; titleView is assigned only
            // inside this branch.
            View view = LayoutInflater.from(this).inflate(R.layout.burden_wherei, null);
            titleView = view.findViewById(R.id.oinfidelMoney);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        PhilistWorsh.backPressCount = 0;
        if (analytics != null) {
            analytics.logScreenView(this, "Notes");
        }
        titleView.setText(getResources().getString(R.string.iabsalomVision));
        // Falls back to the integer parsed from a string resource when no "fontSize" preference
        // exists; a non-numeric resource would throw NumberFormatException here.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.dswalloGswm)));
        // Stored in a static field shared through PhilistWorsh; every getView call reads it to
        // pick the text mode applied to each verse.
        PhilistWorsh.accentMode = preferences.getString("rwithoutStreets", "DEFAULT");
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        // forceLoad makes the CursorLoader start its query now instead of waiting for a content
        // change. Rows appear only once onLoadFinished swaps the cursor into the adapter.
        loaderManager.initLoader(LOADER_ID, null, this).forceLoad();
        highlightColor = getResources().getColor(R.color.wpharezBlowing);
        rootView = findViewById(android.R.id.content);
        final Bundle b = getIntent().getExtras();
        // A missing "Ver" extra makes getInt return 0, which leaves scrollPosition at "no scroll".
        if (b != null) scrollPosition = b.getInt("Ver");
        listView = findViewById(R.id.dcubitTrance);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Builds a full-screen overlay with a 100 by 100 pixel centered spinner on top of the
        // content root. onLoadFinished hides the overlay, so the spinner covers the list until the
        // first query returns.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.wpharezBlowing));
        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same ProgressBar is also the list's empty view, so the ListView hides or shows it
        // depending on whether the adapter has rows.
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.iabsalomVision));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.cydmfkZveu));
        header.setPadding(preferenceHelper.dpToPx(appContext, 15.0F), preferenceHelper.dpToPx(appContext, 15.0F),
                0, preferenceHelper.dpToPx(appContext, 15.0F));
        header.setGravity(Gravity.START);
        // A TextView created in code has no layout params yet, so getLayoutParams returns null
        // here and the else branch builds the MATCH_PARENT by WRAP_CONTENT params a ListView
        // header needs.
        AbsListView.LayoutParams initParams = (AbsListView.LayoutParams) header.getLayoutParams();
        if (initParams != null) {
            initParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            initParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            initParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(initParams);
        // Passing false makes the header unselectable. It still takes list position 0, which is
        // why onContextItemSelected subtracts 1 before moving the cursor.
        listView.addHeaderView(header, null, false);
        // Starts with a null cursor; data arrives only through swapCursor in onLoadFinished.
        adapter = new LayoutSwitchCursorAdapter(this, R.layout.neither_behol, null,
                fromColumns, toViews, 2, 2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds the row and leaves the cursor on this position. The "mark",
                // "bis" and "libro" reads below depend on that, so they must stay after the super
                // call.
                cursor = getCursor();
                final View v = super.getView(position, convertView, parent);
                holder = (LayoutSwitchCursorAdapter.ViewHolder) v.getTag();
                TextView verse = holder.verseTextView;
                TextView verseNumberView = holder.verseNumberView;
                TextView chapterView = holder.chapterNumberView;
                TextView bookNameView = holder.bookNameView;
                TextView commentView = holder.commentaryView;
                TextView noteView = holder.noteView;
                ImageView overflowButton = holder.moreButton;
                ImageView sharebutton = holder.shareButton;
                String chapterText = chapterView.getText().toString();
                String verseNumberText = verseNumberView.getText().toString();
                // The text mode is applied before HTML rendering, and the share button reuses this
                // transformed string rather than the rendered text.
                String verseText = preferenceHelper.applyTextMode(verse.getText().toString(),
                        PhilistWorsh.accentMode);
                String markstr = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bisstr = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int chapterNumber = Integer.parseInt(chapterText);
                final int verseNumber = Integer.parseInt(verseNumberText);
                final int bookId = Integer.parseInt(
                        cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Two lookups come from the "libro" id: bookNumber keys the commentary and note
                // queries, while bookId keeps the chapter count and the chapter opening.
                final int bookNumber = bibleDatabase.getBookNumberById(bookId);
                final String bookname = bibleDatabase.getBookName(bookId);
                verse.setText(Html.fromHtml(verseText));
                bookNameView.setText(bookname);
                chapterView.setText(String.format("%s:", chapterText));
                // A mark of "0" means the verse is uncolored. Any other value is parsed as a color
                // index, mapped to a color name and then to the row background. For example, "3"
                // becomes getColorName(3) and then that color's mark color.
                if (!markstr.equals("0")) {
                    v.setBackgroundColor(preferenceHelper.getMarkColor(appContext,
                            preferenceHelper.getColorName(Integer.parseInt(markstr))));
                    // Icon and text tints for marked rows change only when the stored "modType"
                    // equals MODE_NIGHT_YES.
                    if (preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        sharebutton.setColorFilter(appContext.getResources().
                                getColor(R.color.jboldnMust));
                        overflowButton.setColorFilter(appContext.getResources().
                                getColor(R.color.knoneXkuqy));
                        chapterView.setTextColor(appContext.getResources().
                                getColor(R.color.knoneXkuqy));
                        verseNumberView.setTextColor(appContext.getResources().
                                getColor(R.color.knoneXkuqy));
                        bookNameView.setTextColor(appContext.getResources().
                                getColor(R.color.knoneXkuqy));
                    }
                } else {
                    // Unmarked rows use exactly highlightColor; onCreateContextMenu relies on this
                    // equality to choose the mark item's title.
                    v.setBackgroundColor(highlightColor);
                    sharebutton.setColorFilter(appContext.getResources().
                            getColor(R.color.trabshDown));
                    overflowButton.setColorFilter(appContext.getResources().
                            getColor(R.color.cydmfkZveu));
                    chapterView.setTextColor(appContext.getResources().
                            getColor(R.color.jboldnMust));
                    verseNumberView.setTextColor(appContext.getResources().
                            getColor(R.color.jboldnMust));
                    bookNameView.setTextColor(appContext.getResources().
                            getColor(R.color.jboldnMust));
                }
                // Both branches set the typeface because convertView is reused, and a row would
                // otherwise keep the previous verse's italic style.
                if (bisstr.equals("1")) {
                    verse.setTypeface(null, Typeface.ITALIC);
                } else {
                    verse.setTypeface(null, Typeface.NORMAL);
                }
                // show the commentary if there is one
                if (getResources().getString(R.string.jpreseMistre).equals("1")) {
                    String comment = bibleDatabase.getComment(bookNumber, chapterNumber, verseNumber);
                    if (comment != null) {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setText(Html.fromHtml(comment));
                    } else {
                        commentView.setVisibility(View.GONE);
                        commentView.setText("");
                    }
                } else {
                    commentView.setVisibility(View.GONE);
                    commentView.setText("");
                }
                // show the note if there is one
                if (getResources().getString(R.string.lshamefWith).equals("1")) {
                    String note = bibleDatabase.getNote(bookNumber, chapterNumber, verseNumber);
                    if (note != null) {
                        noteView.setVisibility(View.VISIBLE);
                        // The note is wrapped in double quotes after the split below. A stored
                        // note "Pray daily|extra" is displayed as "Pray daily" inside quotes.
                        String textMark = "\"%s\"";
                        // Only the text before the first '|' is shown; with no '|' present split
                        // returns the whole string, so the label still shows the full note.
                        note = note.split("\\|")[0];
                        noteView.setText(String.format(textMark, note));
                    } else {
                        noteView.setVisibility(View.GONE);
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }
                // onClick to the chapter
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        preferenceHelper.openChapter(appContext, bookname,
                                chapterNumber, bookId, verseNumber, bibleDatabase.getChapterCount(bookId), 0);
                    }
                });
                overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request bubbles from the button up to the ListView registered for
                        // context menus, which resolves the row holding the button.
                        // onCreateContextMenu therefore receives that row's
                        // AdapterContextMenuInfo.
                        openContextMenu(v);
                    }
                });
                sharebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the chapter text read before ":" was appended, and the text-mode
                        // verse string rather than the rendered HTML.
                        String shareText = preferenceHelper.getShareText(appContext, "FB", bookname,
                                chapterText, verseNumberText, verseText);
                        if (analytics != null)
                            analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        // Builds a Facebook share whose quote is the verse text and whose link is
                        // this app's store page, with the package name inserted twice into the
                        // URL.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName() +
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                        + getPackageName()))
                                .build();
                        ShareDialog.show(SixteeBitter.this, content);
                    }
                });
                return v;
            }
        };
        listView.setAdapter(adapter);
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int pos, long id) {
                // Only marks the tapped view as selected; the row's own click listener set in
                // getView opens the chapter.
                view.setSelected(true);
            }
        });
        if (scrollPosition != 0) {
            // Posting defers setSelection until the list has been laid out. Because the header
            // counts as position 0, an extra "Ver" of 5 selects cursor row 4.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(scrollPosition);
                }
            });
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Passing null for the projection, selection and sort order returns every column of every
        // row in the provider's default order.
        Uri uri = NaturEverla.getInstance().NOTES_URI;
        return new CursorLoader(appContext, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when the cursor is null or closed, so a failed load leaves
        // the list without the spinner.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            // An empty result keeps the list blank and shows a long message instead.
            if (data.getCount() == 0) {
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.rmourneMoment)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Detaches the cursor from the adapter and closes the one swapCursor hands back, so the
        // adapter no longer holds the reset cursor.
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.grievou_finge, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copycomItem = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row's root view must be a LinearLayout whose tag is the adapter's ViewHolder; the
        // casts on this and the next line throw otherwise.
        LinearLayout linearlayout = (LinearLayout) info.targetView;
        LayoutSwitchCursorAdapter.ViewHolder holder = (LayoutSwitchCursorAdapter.ViewHolder) linearlayout.getTag();
        TextView commentView = holder.commentaryView;
        TextView noteView = holder.noteView;
        // info.id is the adapter's row id for the pressed row; it serves as the verse key for the
        // favorite and mark lookups.
        String verseId = String.valueOf(info.id);
        String commentText = String.valueOf(commentView.getText());
        String noteText = String.valueOf(noteView.getText());
        // hide listen item
        listenItem.setVisible(false);
        // hide copy commentary item if commentaries are disabled
        if (getResources().getString(R.string.jpreseMistre).equals("0")) {
            copycomItem.setVisible(false);
        }
        // hide copy commentary item if the commentary text is empty or equals the jafterNothing text
        if (commentText.equals("") || commentText.contentEquals(appContext.getResources().getText(R.string.jafterNothing))) {
            copycomItem.setVisible(false);
        }
        // With notes disabled the note item is hidden. With notes enabled and a note label that
        // has text, the item is retitled and a copy-note item is added.
        if (getResources().getString(R.string.lshamefWith).equals("0")) {
            noteItem.setVisible(false);
        } else {
            if (!noteText.equals("")) {
                noteItem.setTitle(getResources().getText(R.string.zdescenDrinke));
                // Item id 7777 is added by hand rather than from the menu resource, and
                // onContextItemSelected matches the same literal to copy the note text; both
                // numbers must change together.
                menu.add(0, 7777, 9, appContext.getResources()
                        .getText(R.string.vequalHumble));
            }
        }
        // show WhatsApp item only if available
        whatsItem.setVisible(preferenceHelper.isWhatsAppInstalled(appContext));
        // Rows already in the favorites set get the alternative title on the favorite item.
        if (bibleDatabase.isVerseBis(verseId)) {
            favItem.setTitle(getResources().getText(R.string.xburyStrok));
        }
        // getView sets every row background with setBackgroundColor, which leaves a ColorDrawable,
        // so the cast holds for rows bound there. A background equal to highlightColor means the
        // verse is unmarked and gets the title for marking; any other color gets the title for
        // removing the mark.
        int rowColor = ((ColorDrawable) linearlayout.getBackground()).getColor();
        if (rowColor == highlightColor) {
            markItem.setTitle(getResources().getText(R.string.kdiscerRebelle));
        } else {
            markItem.setTitle(getResources().getText(R.string.ifilthinSaok));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int listPosition = info.position;
        cursor = adapter.getCursor();
        // List positions include the header, so list position 1 maps to cursor row 0; the "mark"
        // and "libro" reads in later branches depend on this offset.
        cursor.moveToPosition(listPosition - 1);
        if (cursor.getCount() != 0 && cursor != null) {
            LinearLayout linearlayout = (LinearLayout) info.targetView;
            LayoutSwitchCursorAdapter.ViewHolder holder = (LayoutSwitchCursorAdapter.ViewHolder) linearlayout
                    .getTag();
            // capture holder text views
            TextView verseNumberView = holder.verseNumberView;
            TextView verse = holder.verseTextView;
            TextView commentView = holder.commentaryView;
            TextView noteView = holder.noteView;
            TextView chapterView = holder.chapterNumberView;
            TextView bookNameView = holder.bookNameView;
            String verseId = String.valueOf(info.id);
            String verseNumberText = String.valueOf(verseNumberView.getText());
            // Strips the ":" that getView appended, so "12:" becomes "12" for the share texts and
            // the parseInt calls below.
            String chapterText = String.valueOf(chapterView.getText()).replace(":", "");
            // The label holds rendered HTML, so this is the visible text without markup.
            String verseText = String.valueOf(verse.getText());
            String bookName = String.valueOf(bookNameView.getText());
            String commentText = String.valueOf(commentView.getText());
            String noteText = String.valueOf(noteView.getText());
            String fbText, whatsAppText, shareText;
            // All three share formats are built before the item is known; each branch uses at most
            // one of them.
            fbText = preferenceHelper.getShareText(appContext, "FB", bookName, chapterText, verseNumberText, verseText);
            shareText = preferenceHelper.getShareText(appContext, "Other", bookName, chapterText, verseNumberText, verseText);
            whatsAppText = preferenceHelper.getShareText(appContext, "WA", bookName, chapterText, verseNumberText, verseText);
            int idLibro;
            int id = item.getItemId();
            // fav
            if (id == R.id.fav) {
                // toggleBis returns whether the verse is now a favorite, which picks the message.
                // The loader restart then rebinds rows so the italic style matches.
                if (bibleDatabase.toggleBis(verseId)) {
                    preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.renjoyWorkma)), "SHORT", 1);
                } else {
                    preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.qwivesByfuq)), "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, this);
                return true;
            }
            // shares
            if (id == R.id.share) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xreignPreemin));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources()
                        .getString(R.string.itrustetJoash)));
                return true;
            }
            // whatsapp
            if (id == R.id.whats) {
                // The item is hidden when the app is missing, but the check is repeated here. A
                // missing handler is swallowed and the item still counts as handled.
                if (preferenceHelper.isWhatsAppInstalled(appContext)) {
                    try {
                        if (analytics != null)
                            analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, whatsAppText);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {
                        // ignored
                    }
                }
                return true;
            }
            // facebook
            if (id == R.id.face) {
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(fbText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName() +
                                "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                + getPackageName()))
                        .build();
                ShareDialog.show(this, content);
                return true;
            }
            // notes
            if (id == R.id.note) {
                // Opens the note editor for this verse id; setting notesChanged makes onDestroy
                // close the dialog.
                VerseNoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseId), 2);
                notesChanged = true;
                return true;
            }
            // copy to clipboard
            if (id == R.id.copy) {
                // Copies the "Other" share text, which includes the book reference, not the verse
                // text alone.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
                    clipboard.setPrimaryClip(clip);
                    preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.jafterNothing)), "SHORT", 0);
                }
                return true;
            }
            // copy note
            if (id == R.id.copycom) {
                // The commentary text comes from the row label, so it is the rendered commentary
                // without HTML tags.
                if (!commentText.equals("")) {
                    ClipboardManager clipb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipb != null) {
                        ClipData clipd = ClipData.newPlainText(getResources().getText(R.string.app_name), commentText);
                        clipb.setPrimaryClip(clipd);
                        preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                                .getText(R.string.jafterNothing)), "SHORT", 0);
                    }
                }
                return true;
            }
            // copy note
            if (id == 7777) {
                // noteText is the label text, so the clipboard receives the quoted form cut at the
                // first '|' that getView produced, not the full stored note.
                ClipboardManager clipb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipb != null) {
                    ClipData clipd = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                    clipb.setPrimaryClip(clipd);
                    preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.jafterNothing)), "SHORT", 0);
                }
                return true;
            }
            // Mark
            if (id == R.id.mark) {
                int rowColor = ((ColorDrawable) linearlayout.getBackground()).getColor();
                String markValue;
                // The mark is read from the cursor row found via listPosition - 1, not from the
                // background color. An unmarked verse opens the color sheet, and the database
                // changes only when a color is picked in mshobaMsg; a marked verse is reset to 0
                // and its row animates back to highlightColor.
                markValue = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final int idlibro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                if (markValue.equals("0")) {
                    showColorSheet(verseId, listPosition, rowColor, verseNumberText, verseText,
                            bookName, Integer.parseInt(chapterText), idlibro);
                } else {
                    bibleDatabase.toggleMark(verseId, 0);
                    preferenceHelper.animateBackgroundColor(appContext, linearlayout, rowColor, highlightColor, 300, 0);
                    preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                            .getText(R.string.karoerImmedia)), "SHORT", 3);
                }
                // Runs for both mark paths, including the one that has only opened the sheet;
                // mshobaMsg restarts the loader again after a color is chosen.
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, this);
                return true;
            }
            // img
            if (id == R.id.share_as_img) {
                if (analytics != null)
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                // The book id comes from the cursor because the row views show only the book name.
                idLibro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                Intent intent = new Intent(appContext, AssyriaDistr.class);
                intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(idLibro));
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(verseNumberText));
                intent.putExtra("c_number", Integer.parseInt(chapterText));
                intent.putExtra("b_id", idLibro);
                intent.putExtra("imgBg", preferenceHelper.getRandomBackground(appContext));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // Each launch gets a distinct action string built from the current time.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }
        }
        // Reached for item ids not handled above and whenever the cursor check fails.
        return super.onContextItemSelected(item);
    }

    /**
     * Open bottom tab for colors
     */
    public void showColorSheet(final String verseId, final int listPosition, final int priorColor,
                              final String verseNumberText, final String verseText, final String bookName,
                              final int nchapter, final int idLibro) {
        // Stores the verse's data under fixed preference keys that mshobaMsg reads back after a
        // color is tapped, so the key names here and there must match. apply updates the in-memory
        // preferences at once, so the values are readable before the disk write finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // save verse data to Shared Preferences to be used in bottom tab when applying colors
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", listPosition);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", nchapter);
                editor.putInt("ver_id_libro", idLibro);
                editor.putString("rshilhiPreserber", verseNumberText);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();
                // The sheet layout depends on the SDK level: one layout from Lollipop on, another
                // for older versions.
                int layoutId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ? R.layout.witne_shiloh
                        : R.layout.scatter_answeri;
                View view = getLayoutInflater().inflate(layoutId, null);
                // assign bottom tab
                bottomSheet = new BottomSheetDialog(SixteeBitter.this);
                bottomSheet.setContentView(view);
                // show it
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Actions/handling colors from bottom tab.
     */
    public void mshobaMsg(View v) {
        // Closes the sheet first so each tap acts once, then works only from the values saved in
        // showColorSheet. If those keys are missing, the defaults are verse id "1", list position
        // 0 and highlightColor as the prior color.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // load verse data from Shared Preference
        String verIdColor = preferences.getString("ver_id_color", "1");
        String versNumber = preferences.getString("rshilhiPreserber", "1");
        String versText = preferences.getString("ver_text", "");
        String bookName = preferences.getString("ver_nombre_libro", "");
        int versPosition = preferences.getInt("ver_position_color", 0);
        int initialColor = preferences.getInt("ver_prior_color", highlightColor);
        int numberChapter = preferences.getInt("ver_capitulo", 0);
        int bookId = preferences.getInt("ver_id_libro", 0);
        // versPosition is the list position saved from the context menu, header included, so it
        // locates the visible row to animate.
        View view = preferenceHelper.getRowView(versPosition, listView);
        String shareText = preferenceHelper.getShareText(appContext, "Other",
                bookName, String.valueOf(numberChapter), versNumber, versText);
        int id = v.getId();
        // Each color branch follows the same rule. When toggleMark returns true, the row animates
        // from its prior color to the chosen color and a message shows. When it returns false, the
        // row animates from the chosen color back to the prior one. Adding a color means adding a
        // branch with its view id and color name.
        if (id == R.id.gray) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftGray"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftGray"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper.
                        getMarkColor(appContext, "SoftGray"), initialColor, 300, 0);
            }
        } else if (id == R.id.blue) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftBlue"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftBlue"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper
                        .getMarkColor(appContext, "SoftBlue"), initialColor, 300, 0);
            }
        } else if (id == R.id.pink) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftPink"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftPink"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper
                        .getMarkColor(appContext, "SoftPink"), initialColor, 300, 0);
            }
        } else if (id == R.id.skyblue) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftSkyblue"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftSkyblue"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper
                        .getMarkColor(appContext, "SoftSkyblue"), initialColor, 300, 0);
            }
        } else if (id == R.id.marineblue) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftMarineblue"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftMarineblue"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper
                        .getMarkColor(appContext, "SoftMarineblue"), initialColor, 300, 0);
            }
        } else if (id == R.id.yellow) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftYellow"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftYellow"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper
                        .getMarkColor(appContext, "SoftYellow"), initialColor, 300, 0);
            }
        } else if (id == R.id.orange) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftOrange"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftOrange"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper
                        .getMarkColor(appContext, "SoftOrange"), initialColor, 300, 0);
            }
        } else if (id == R.id.violet) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftViolet"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftViolet"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper
                        .getMarkColor(appContext, "SoftViolet"), initialColor, 300, 0);
            }
        } else if (id == R.id.green) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftGreen"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftGreen"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper
                        .getMarkColor(appContext, "SoftGreen"), initialColor, 300, 0);
            }
        } else if (id == R.id.brown) {
            if (bibleDatabase.toggleMark(verIdColor, preferenceHelper
                    .getColorId("SoftBrown"))) {
                preferenceHelper.animateBackgroundColor(appContext, view, initialColor, preferenceHelper
                        .getMarkColor(appContext, "SoftBrown"), 300, 0);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.beoxpkForgi)), "SHORT", 3);
            } else {
                preferenceHelper.animateBackgroundColor(appContext, view, preferenceHelper
                        .getMarkColor(appContext, "SoftBrown"), initialColor, 300, 0);
            }
        }
        // favorites
        else if (id == R.id.gspoonsLiars) {
            if (analytics != null) analytics.logEvent
                    (appContext, "Chapter", "Bottom menu", "Favorites");
            // Same favorite toggle as the context menu, keyed by the saved verse id.
            if (bibleDatabase.toggleBis(verIdColor)) {
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.renjoyWorkma)), "SHORT", 1);
            } else {
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.qwivesByfuq)), "SHORT", 1);
            }
        }
        // notes
        else if (id == R.id.fmanasRefrai) {
            if (analytics != null) analytics.logEvent
                    (appContext, "Chapter", "Bottom menu", "Notes");
            // The saved verse id must parse as an int; the default "1" is used when none was
            // stored.
            VerseNoteDialog.INSTANCE.show(appContext, Integer.parseInt(verIdColor), 2);
            notesChanged = true;
        }
        // copy
        else if (id == R.id.tcraftsKinsme) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
            // Unlike the context-menu copy, this copies only the saved verse text without the book
            // reference.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), versText);
                clipboard.setPrimaryClip(clip);
                preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources()
                        .getText(R.string.jafterNothing)), "SHORT", 0);
            }
        }
        // share text
        else if (id == R.id.wconsecrFirstli) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter", "Menu", "Share");
            // Shares the "Other" text built from the saved book, chapter, verse number and verse
            // text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xreignPreemin));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent,
                    getResources().getString(R.string.itrustetJoash)));
        }
        // img
        else if (id == R.id.btittleBetrot) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
            Intent intent = new Intent(appContext, AssyriaDistr.class);
            // Chapter count, verse number and chapter come from the saved preferences, so
            // versNumber must be numeric for parseInt.
            intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(bookId));
            intent.putExtra("v_text", versText);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number", Integer.parseInt(versNumber));
            intent.putExtra("c_number", numberChapter);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", preferenceHelper.getRandomBackground(appContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }
        v.setSelected(true);
        // update view
        LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Display divider between buttons
        MenuCompat.setGroupDividerEnabled(menu, true);
        // create menu
        getMenuInflater().inflate(R.menu.iewqb_iniquit, menu);
        MenuItem item_notes = menu.findItem(R.id.menu_notes);
        MenuItem item_market = menu.findItem(R.id.menu_store);
        MenuItem item_videos = menu.findItem(R.id.menu_video);
        // The store and video items stay visible only when their feature flags are enabled; the
        // notes item is always hidden on this screen.
        if (!preferenceHelper.isFeatureEnabled(appContext, "str")) {
            item_market.setVisible(false);
        }
        if (!preferenceHelper.isFeatureEnabled(appContext, "vid")) {
            item_videos.setVisible(false);
        }
        item_notes.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle menu items
        int id = item.getItemId();
        // Handled items fall through to the shared return true at the end; the home-up item and
        // unknown items return the superclass result.
        if (id == R.id.menu_fav) {
            if (analytics != null)
                analytics
                        .logEvent(appContext, "Note menu", "Click",
                                "Favorites");
            startActivity(new Intent(this, GathereThirty.class));
        } else if (id == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(appContext, "Note menu",
                        "Click", "Marked");
            startActivity(new Intent(this, PortrayHjrpf.class));
        }
        // notify feedback/problems
        else if (id == R.id.menu_feedback) {
            if (analytics != null)
                analytics
                        .logEvent(appContext, "Note menu", "Click",
                                "Feedback");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.hgreaterUnblama)});
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.dfoundatSmoke) + ": " + getPackageName());
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string.kjfbneBeelzeb)));
        }
        // settings
        else if (id == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(appContext, "Note menu",
                        "Click", "Settings");
            startActivity(new Intent(this, SanctAbsent.class));
        }
        // store
        else if (id == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(appContext, "Note menu",
                        "Click", "Store");
            preferenceHelper.openFeature(appContext, "str");
        }
        // videos
        else if (id == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(appContext, "Note menu",
                        "Click", "Video");
            preferenceHelper.openFeature(appContext, "vid");
        }
        // Remove ads
        else if (id == R.id.menu_ads) {
            if (analytics != null)
                analytics
                        .logEvent(appContext, "Note menu", "Click",
                                "Remove ads");
            // The purchase screen opens only when both of these string resources are non-empty;
            // otherwise the tap does nothing beyond the analytics event.
            if (!appContext.getResources().getString(R.string.kwhirlwJeconi).equals("") &&
                    !appContext.getResources().getString(R.string.amajyvXizyb).equals("")) {
                Intent intent = new Intent(this,
                        InhabiHimsel.class);
                startActivity(intent);
            }
        }
        // Go to the home page
        else if (id == R.id.menu_home) {
            if (analytics != null)
                analytics.logEvent(appContext, "Note menu",
                        "Click", "Home");
            startActivity(new Intent(this, GentileReigned.class));
        } else if (id == android.R.id.home) {
            // Goes back first, then also lets the superclass handle the same item.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see these new extras instead of the launching
        // intent's.
        setIntent(intent);
        final Bundle b = intent.getExtras();
        if (b != null) {
            // A missing "From" extra reads as 0, which skips both the reload and the message.
            final int msg = b.getInt("From");
            // reload and show a message when a "From" extra is passed
            if (msg != 0) {
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, this);
                // A "From" of 1 picks the first message; any other non-zero value picks the
                // second.
                int messageId = (msg == 1) ? R.string.xgileadPortio
                        : R.string.wwastedTime;
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        preferenceHelper.showMessage(appContext, rootView,
                                String.valueOf(getResources().getText(messageId)), "LONG", 0);
                    }
                };
                // The message is shown 300 ms after the reload is requested and is cancelled by
                // onPause or onDestroy if they run first.
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the font scale as text: fontSize 2 gives "1.2f", which parses to 1.2, and
        // fontSize 15 gives "1.15f", which parses to 1.15. Float.parseFloat accepts the trailing
        // "f".
        String num = "1." + fontSize + "f";
        preferenceHelper.applyFontScale(this, getResources()
                .getConfiguration(), Float.parseFloat(num));
        // Clears "ExtraData" on every resume.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending message from showing while the screen is paused, and closes any open
        // color sheet. The verse data saved in preferences stays behind.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter before closing the stored cursor stops the list from binding rows
        // from a closed cursor.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (holder != null) {
            holder = null;
        }
        if (notesChanged) {
            VerseNoteDialog.INSTANCE.close();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }


    /**
     * Handler subclass with no message handling of its own; it is used only for postDelayed and
     * removeCallbacks. The implicit Handler() super constructor binds it to the looper of the
     * thread that creates the activity.
     */
    private static class MessageHandler extends Handler {
        public MessageHandler(SixteeBitter activity) {
            new WeakReference<>(activity);
        }
    }
}
