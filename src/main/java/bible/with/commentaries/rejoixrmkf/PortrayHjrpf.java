/*
 * Lists the verses behind the provider's MARKED_URI, one row each, showing book name, mark color,
 * optional commentary and note, and per-row open, overflow and share buttons. onCreate builds the
 * action bar, a loading overlay and a header row, then starts one CursorLoader whose results
 * onLoadFinished swaps into an inline adapter subclass. Long presses and the overflow icon open a
 * context menu whose items are set from the row's displayed views. Favourite and mark actions
 * change bibleDatabase and then restart that same loader so the rows redraw. The options menu
 * moves to other screens.
 */
package bible.with.commentaries.rejoixrmkf;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.SimpleCursorAdapter;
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
import bible.with.commentaries.whereasheigh.NaturEverla;
import bible.with.commentaries.whereasheigh.SanctAbsent;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Acts as its own loader callback, so the loader id, onCreateLoader and onLoadFinished together
 * decide what the list shows. The cursor and holder fields are overwritten by getView and by the
 * context-menu handler, so neither field holds a fixed row.
 */
public class PortrayHjrpf extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * One URI is queried by the loader and also notified after a mark toggle in
     * onContextItemSelected, so both places must keep using this same field.
     */
    private final Uri verseUri = NaturEverla.getInstance().MARKED_URI;
    private ListView listView;
    private TextView titleText;
    /**
     * Reassigned by every getView call and by onContextItemSelected. Its row position is whatever
     * the last caller left, so code that reads a column from it must position it first.
     */
    private Cursor cursor;
    /**
     * Holds the holder of the row most recently built by getView. It is only cleared in onDestroy.
     */
    private LayoutSwitchCursorAdapter.ViewHolder holder;
    private RelativeLayout loadingView;
    private ViewGroup contentView;
    /**
     * Background for unmarked rows. onCreateContextMenu compares a row's background to this value
     * to pick the mark item's title, so a mark color equal to it would read as unmarked.
     */
    private int normalColor;
    /**
     * Set only when the note dialog is opened from the context menu, so onDestroy closes the
     * dialog only in that case.
     */
    private boolean notesOpened;
    /**
     * Passed unchanged to ListView.setSelection, where position 0 is the header row added in
     * onCreate.
     */
    private int verseIndex;
    private int fontSize;
    private LayoutSwitchCursorAdapter adapter;
    private AppCompatActivity activity;

    /**
     * Every initLoader and restartLoader call in this class uses this id, so they all act on the
     * one loader.
     */
    public static final int LOADER_ID = 0x0070;

    /**
     * The adapter binds each column into the view id at the same index of toViews, so the two
     * arrays must keep the same length and order.
     */
    String[] fromColumns = {"texto",
            "numero",
            "capitulo"};
    int[] toViews = {
            R.id.hconsumNepht,
            R.id.rshilhiPreser,
            R.id.aturneAfterwa
    };

    /**
     * The steps run in order: window and action bar, shared accent mode, loader start, the loading
     * overlay, the header, then the adapter and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sosthe_wopbi);

        activity = this;

        preferenceHelper.setupWindow(appContext, getWindow());


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Inflated with no parent because the action bar takes the view through setCustomView.
            // The title TextView is looked up inside it.
            @SuppressLint("InflateParams") View customView = LayoutInflater.from(this).inflate(R.layout.burden_wherei, null);
            titleText = customView.findViewById(R.id.oinfidelMoney);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        PhilistWorsh.backPressCount = 0;

        if (analytics != null) {
            analytics.logScreenView(this, "Highlighted");
        }


        titleText.setText(getResources().getString(R.string.olightniIntent));

        // The default font size comes from a string resource parsed as an int. onResume later
        // turns this value into a font scale.
        fontSize = preferences.getInt("fontSize",
                Integer.parseInt(appContext.getString(R.string.dswalloGswm)));
        // The same accentMode value is read by every getView call, so it must be set before the
        // loader delivers rows.
        PhilistWorsh.accentMode = preferences.getString("rwithoutStreets", "DEFAULT");


        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this).forceLoad();

        normalColor = getResources().getColor(R.color.wpharezBlowing);
        contentView = findViewById(android.R.id.content);

        // VER POSITION
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the "Ver" extra is absent, which the end of onCreate treats
            // as "no scroll".
            verseIndex = bundle.getInt("Ver");
        }


        listView = findViewById(R.id.dcubitTrance);
        // Single-choice mode lets the item click handler mark one row as selected at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        //progress spinner
        loadingView = new RelativeLayout(this);
        loadingView.setBackgroundColor(getResources().getColor(R.color.wpharezBlowing));
        ProgressBar progressBar = new ProgressBar(this,
                null,
                android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same ProgressBar is the list's empty view and also a child of loadingView, so
        // ListView shows it while the adapter has no rows, and hiding loadingView hides it too.
        listView.setEmptyView(progressBar);
        // The 100 by 100 size is in pixels, not dp, and the bar is centred in the overlay.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.addView(progressBar, layoutParams);
        // The overlay is added last to android.R.id.content, so it draws above the list until
        // onLoadFinished makes it invisible.
        contentView.addView(loadingView);


        //Add CHAPTER TITLE HEADER
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.olightniIntent));
        textView.setTextSize(34);
        textView.setTextColor(getResources().getColor(R.color.cydmfkZveu));
        // Start, top and bottom padding are 15dp each, turned into pixels by dpToPx. End padding
        // is 0.
        textView.setPadding(
                preferenceHelper.dpToPx(appContext, 15),
                preferenceHelper.dpToPx(appContext, 15),
                0,
                preferenceHelper.dpToPx(appContext, 15)
        );
        textView.setGravity(Gravity.START);
        // Cast the LayoutParams to the correct type
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) textView.getLayoutParams();

        // Check for null and set the layout parameters
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Create new params if null
            params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        textView.setLayoutParams(params);
        // Passing false makes the header unselectable. The header also takes list position 0,
        // which is why onContextItemSelected subtracts 1 before moving the cursor.
        listView.addHeaderView(textView, null, false);

        // For the cursor adapter, specify which columns go into which views

        // Create an empty adapter we will use to display the loaded data.
        adapter = new LayoutSwitchCursorAdapter(this, R.layout.canno_declar, null,
                fromColumns, toViews, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            // CursorAdapter's getView moves the cursor to pos before binding, so the columns read
            // from getCursor() below belong to this row. Text views already filled by super are
            // read back, reformatted and overwritten here.
            @Override
            public View getView(int pos, View inView, ViewGroup parent) {
                View v = super.getView(pos, inView, parent);
                // The cast needs the row's tag to be a LayoutSwitchCursorAdapter.ViewHolder. Other
                // code, including the context menu, reads the same tag.
                holder = (LayoutSwitchCursorAdapter.ViewHolder) v.getTag();
                cursor = getCursor();

                int selectedVerse;
                int chapNumber;
                int bookId;
                int bookNumberKey;

                TextView verseTxt = holder.verseTextView;
                TextView verserNumber = holder.verseNumberView;
                TextView chapterNum = holder.chapterNumberView;
                TextView bName = holder.bookNameView;
                TextView commentaryView = holder.commentaryView;
                TextView noteView = holder.noteView;
                ImageView overFlowMenu = holder.moreButton;
                ImageView shareButton = holder.shareButton;

                // These strings are read from the views super just bound. The parseInt calls below
                // throw NumberFormatException if the chapter or verse text is not a plain integer.
                String cNumber = chapterNum.getText().toString();
                String vNumber = verserNumber.getText().toString();
                String rawVerseText = verseTxt.getText().toString();

                // The raw verse text is passed through applyTextMode with the current accentMode
                // setting before it is rendered as HTML.
                String verseText = preferenceHelper.applyTextMode(rawVerseText, PhilistWorsh.accentMode);
                // The string "0" means the verse is unmarked. Any other value is parsed as an int
                // for the color lookup. For example, "3" goes to getColorName(3) and then to
                // getMarkColor for the background.
                String markValue = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String isBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                chapNumber = Integer.parseInt(cNumber);
                selectedVerse = Integer.parseInt(vNumber);
                // The raw "libro" id feeds the book name, chapter count and openChapter. The key
                // from getBookNumberById is used only for the commentary and note lookups.
                bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                bookNumberKey = bibleDatabase.getBookNumberById(bookId);
                String bookName = bibleDatabase.getBookName(bookId);


                verseTxt.setText(Html.fromHtml(verseText));
                bName.setText(bookName);
                // A chapter of "3" is shown as "3:". onContextItemSelected strips the colon to get
                // the number back.
                chapterNum.setText(String.format("%s:", cNumber));

                // A marked row takes its background from the mark value. Only when modType is
                // MODE_NIGHT_YES are the share icon, overflow icon and labels recolored for that
                // background.
                if (!markValue.equals("0")) {
                    v.setBackgroundColor(preferenceHelper.getMarkColor(appContext,
                            preferenceHelper.getColorName(Integer.parseInt(markValue))));
                    if (preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        shareButton.setColorFilter(appContext.getResources().getColor(R.color.jboldnMust));
                        overFlowMenu.setColorFilter(appContext.getResources().getColor(R.color.knoneXkuqy));
                        chapterNum.setTextColor(appContext.getResources().getColor(R.color.knoneXkuqy));
                        verserNumber.setTextColor(appContext.getResources().getColor(R.color.knoneXkuqy));
                        bName.setTextColor(appContext.getResources().getColor(R.color.knoneXkuqy));
                    }
                } else {
                    // Rows are reused as convertView, so the unmarked branch resets the
                    // background, both icon tints and all three label colors.
                    v.setBackgroundColor(normalColor);
                    shareButton.setColorFilter(appContext.getResources().getColor(R.color.trabshDown));
                    overFlowMenu.setColorFilter(appContext.getResources().getColor(R.color.cydmfkZveu));
                    chapterNum.setTextColor(appContext.getResources().getColor(R.color.jboldnMust));
                    verserNumber.setTextColor(appContext.getResources().getColor(R.color.jboldnMust));
                    bName.setTextColor(appContext.getResources().getColor(R.color.jboldnMust));
                }
                // The "bis" column set to "1" gives italic verse text. Both branches set a
                // typeface so a reused row does not keep the previous row's style.
                if (isBis.equals("1")) {
                    verseTxt.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTxt.setTypeface(null, Typeface.NORMAL);
                }

                // COMMENTARY
                if (getResources().getString(R.string.jpreseMistre).equals("1")) {
                    String comment = bibleDatabase.getComment(bookNumberKey,
                            Integer.parseInt(cNumber),
                            Integer.parseInt(vNumber));

                    if (comment != null) {
                        commentaryView.setVisibility(View.VISIBLE);
                        commentaryView.setText(Html.fromHtml(comment));
                    } else {
                        commentaryView.setVisibility(View.GONE);
                        commentaryView.setText("");
                    }
                } else {
                    commentaryView.setVisibility(View.GONE);
                    commentaryView.setText("");
                }

                // NOTE
                if (getResources().getString(R.string.lshamefWith).equals("1")) {
                    String note = bibleDatabase.getNote(bookNumberKey,
                            Integer.parseInt(cNumber),
                            Integer.parseInt(vNumber));

                    if (note != null) {
                        noteView.setVisibility(View.VISIBLE);
                        noteView.setText(note.split("\\|")[0]);
                    } else {
                        noteView.setVisibility(View.GONE);
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }


                int chapter = chapNumber;
                // A row click opens the verse's chapter through openChapter. It passes the
                // book's chapter count from getChapterCount.
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        preferenceHelper.openChapter(appContext,
                                bookName,
                                chapter, bookId,
                                selectedVerse, bibleDatabase.getChapterCount(bookId), 0);

                    }
                });

                overFlowMenu.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The overflow icon opens the same context menu as a long press.
                        // registerForContextMenu in onCreate covers the list.
                        openContextMenu(v);
                    }
                });

                // verseText here is the string after applyTextMode and before Html.fromHtml. The
                // context-menu share actions read the rendered text from the view instead.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String verseTxt;
                        verseTxt = preferenceHelper.getShareText(appContext, "FB",
                                bookName,
                                cNumber, vNumber, verseText);

                        if (analytics != null) {
                            analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        // The quote is the share text. The content URL is built from
                        // getPackageName() with referrer parameters added after it.
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(verseTxt)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName()
                                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                        + getPackageName()))
                                .build();
                        new ShareDialog(PortrayHjrpf.this).show(linkContent);
                    }
                });
                return v;
            }

        };

        listView.setAdapter(adapter);
        // A long press on a row now calls onCreateContextMenu with an AdapterContextMenuInfo. The
        // later casts depend on that.
        registerForContextMenu(listView);

        // Clicking a row marks it selected and reloads the list through the same loader id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Start the loader here
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, PortrayHjrpf.this);
            }
        });


        // Posting defers the scroll until after onCreate returns and the queued UI work ahead of
        // it has run. A verseIndex of 0 skips the scroll entirely.
        if (verseIndex != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verseIndex);
                }
            });
        }
    }

    //-------LoaderManager.LoaderCallbacks-----------------------------
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        return new CursorLoader(appContext, verseUri,
                null,
                null,
                null,
                null);
    }

    /**
     * The overlay is hidden on every delivery, even a null one. Because the progress bar lives
     * inside the overlay, an empty result shows only the LONG message and no spinner.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        loadingView.setVisibility(View.INVISIBLE);
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            if (data.getCount() == 0) {
                preferenceHelper.showMessage(appContext, contentView, String.valueOf(getResources().getText(R.string.jmwbrnProvi)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        if (adapter != null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //-------CONTEXT MENUS-----------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item visibility and titles are worked out from the long-pressed row's displayed views
        // and background, so they depend on what getView last drew for that row.
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.grievou_finge, menu);
        MenuItem menuFav = menu.findItem(R.id.fav);
        MenuItem menuMark = menu.findItem(R.id.mark);
        MenuItem menuWhats = menu.findItem(R.id.whats);
        MenuItem menuNote = menu.findItem(R.id.note);
        MenuItem menuCopyCom = menu.findItem(R.id.copycom);
        MenuItem menuListen = menu.findItem(R.id.listen);

        // This cast holds because the menu is registered for a ListView, whose context menus carry
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The row layout's root must be a LinearLayout whose tag is the ViewHolder, or these casts
        // throw ClassCastException.
        LinearLayout layout = (LinearLayout) info.targetView;
        LayoutSwitchCursorAdapter.ViewHolder aHolder = (LayoutSwitchCursorAdapter.ViewHolder) layout.getTag();
        TextView commentText = aHolder.commentaryView;
        TextView noteText = aHolder.noteView;

        // info.id is the adapter row id of the long-pressed row. It is used as the verse id for
        // the favourite lookup below.
        String vId = String.valueOf(info.id);
        String sCommentText = String.valueOf(commentText.getText());
        String sNoteText = String.valueOf(noteText.getText());

        // The listen item is hidden in every case.
        menuListen.setVisible(false);
        // The copy-commentary item is hidden when commentary is turned off. It is also hidden when
        // the row's commentary text is empty or equals the jafterNothing string.
        if (getResources().getString(R.string.jpreseMistre).equals("0")) {
            menuCopyCom.setVisible(false);
        }

        if (sCommentText.equals("") || sCommentText.contentEquals(appContext.getResources().getText(R.string.jafterNothing))) {
            menuCopyCom.setVisible(false);
        }

        // When notes are on and the row shows a note other than the bdeathPhara text, the note
        // item is retitled. An extra item with id 7777 and order 9 is also added, and
        // onContextItemSelected copies the note when it is chosen.
        if (getResources().getString(R.string.lshamefWith).equals("0")) {
            menuNote.setVisible(false);
        } else if (!sNoteText.equals("") && !sNoteText.contentEquals(appContext.getResources().getText(R.string.bdeathPhara))) {
            menuNote.setTitle(getResources().getText(R.string.zdescenDrinke));
            menu.add(0, 7777, 9, appContext.getResources().getText(R.string.vequalHumble));
        }

        // The WhatsApp item's visibility is checked again each time the menu opens, so it follows
        // installs and removals.
        menuWhats.setVisible(preferenceHelper.isWhatsAppInstalled(appContext));


        // isVerseBis takes the row id as a string. When it returns true, the favourite item gets
        // its other title.
        if (bibleDatabase.isVerseBis(vId)) {
            menuFav.setTitle(getResources().getText(R.string.xburyStrok));
        }

        // getView always calls setBackgroundColor, which leaves a ColorDrawable background, so
        // this cast holds for rows the adapter built.
        ColorDrawable layoutColor = (ColorDrawable) layout.getBackground();
        if (layoutColor.getColor() == normalColor) {
            menuMark.setTitle(getResources().getText(R.string.kdiscerRebelle));
        } else {//mark
            menuMark.setTitle(getResources().getText(R.string.ifilthinSaok));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles every context-menu action for the long-pressed row. Its text comes from the
        // row's views, and only share-as-image reads a column from the cursor.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;


        cursor = adapter.getCursor();
        // Position 0 in the list is the header view added in onCreate, so list position N maps to
        // cursor row N-1. Tapping verse 1 gives position 1 and cursor row 0.
        cursor.moveToPosition(listPosition - 1);

        if (cursor.getCount() != 0 && cursor != null) {
            LinearLayout layout = (LinearLayout) info.targetView;
            LayoutSwitchCursorAdapter.ViewHolder aHolder = (LayoutSwitchCursorAdapter.ViewHolder) layout.getTag();
            TextView verseNo = aHolder.verseNumberView;
            TextView verseText = aHolder.verseTextView;
            TextView commentText = aHolder.commentaryView;
            TextView noteText = aHolder.noteView;
            TextView chapterNo = aHolder.chapterNumberView;
            TextView bookName = aHolder.bookNameView;

            // The row id is used as the verse id for favourite, mark and the note dialog. The note
            // dialog parses it back to an int.
            String vId = String.valueOf(info.id);
            String sVerseNo = String.valueOf(verseNo.getText());
            // The chapter view shows "N:" (set in getView), so the colon is stripped to get the
            // plain number back.
            String sChapNo = String.valueOf(chapterNo.getText()).replace(":", "");
            String sVerseText = String.valueOf(verseText.getText());
            String sVBookName = String.valueOf(bookName.getText());
            String sCommentText = String.valueOf(commentText.getText());
            String sNoteText = String.valueOf(noteText.getText());


            // All three share texts are built before the action is known. They differ only in the
            // target tag passed to getShareText: "FB", "Other" or "WA".
            String verseTextFB = preferenceHelper.getShareText(appContext, "FB", sVBookName,
                    sChapNo, sVerseNo, sVerseText);

            String verseTextOther = preferenceHelper.getShareText(appContext, "Other", sVBookName,
                    sChapNo, sVerseNo, sVerseText);

            String verseTextWA = preferenceHelper.getShareText(appContext, "WA", sVBookName,
                    sChapNo, sVerseNo, sVerseText);


            int id = item.getItemId();
            // After the favourite is toggled, restarting the loader requeries the list so the rows
            // and menu titles reflect the change.
            if (id == R.id.fav) {

                // toggleBis toggles the favourite. Its boolean result picks which of two
                // messages is shown.
                if (bibleDatabase.toggleBis(vId))
                    preferenceHelper.showMessage(appContext, contentView, String.valueOf(getResources().getText(R.string.renjoyWorkma)), "SHORT", 1);
                else
                    preferenceHelper.showMessage(appContext, contentView, String.valueOf(getResources().getText(R.string.qwivesByfuq)), "SHORT", 1);
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, PortrayHjrpf.this);

                return true;

            } else if (id == R.id.share) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xreignPreemin));
                share.putExtra(Intent.EXTRA_TEXT, verseTextOther);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.itrustetJoash)));
                return true;
            } else if (id == R.id.whats) {
                // The WhatsApp item is shown only when isWhatsAppInstalled is true. The check
                // is repeated here. ActivityNotFoundException is swallowed, so the tap does
                // nothing when the app is missing.
                if (preferenceHelper.isWhatsAppInstalled(appContext)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent waIntent = new Intent();
                        waIntent.setAction(Intent.ACTION_SEND);
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, verseTextWA);
                        waIntent.setType("text/plain");
                        startActivity(waIntent);
                    } catch (ActivityNotFoundException ex) {
                        // WhatsApp not available
                    }
                }
                return true;
            } else if (id == R.id.face) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setQuote(verseTextFB)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                + getPackageName()))
                        .build();

                new ShareDialog(this).show(linkContent);
                return true;
            } else if (id == R.id.note) {
                // Opens the note dialog for this verse id with the argument 3. The flag set next
                // makes onDestroy close it.
                VerseNoteDialog.INSTANCE.show(appContext, Integer.parseInt(vId), 3);
                notesOpened = true;
                return true;
            } else if (id == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseTextOther);
                    clipboard.setPrimaryClip(clip);
                    preferenceHelper.showMessage(appContext, contentView, String.valueOf(getResources().getText(R.string.jafterNothing)), "SHORT", 0);
                }
                return true;
            } else if (id == R.id.copycom) {
                if (!sCommentText.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), sCommentText);
                        clipboard.setPrimaryClip(clip);
                        preferenceHelper.showMessage(appContext, contentView, String.valueOf(getResources().getText(R.string.jafterNothing)), "SHORT", 0);
                    }
                }
                return true;
            } else if (id == 7777) {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), sNoteText);
                    clipboard.setPrimaryClip(clip);
                    preferenceHelper.showMessage(appContext, contentView, String.valueOf(getResources().getText(R.string.jafterNothing)), "SHORT", 0);
                }
                return true;
            } else if (id == R.id.mark) {
                // toggleMark is called with 0 for this verse. The observers are then notified and
                // the loader restarted, so the row color refreshes.
                bibleDatabase.toggleMark(vId, 0);

                preferenceHelper.showMessage(appContext, contentView, String.valueOf(getResources().getText(R.string.karoerImmedia)), "SHORT", 0);
                // Update Verse table
                appContext.getContentResolver().notifyChange(verseUri, null);
                // Start the loader here
                LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, PortrayHjrpf.this);

                return true;
            } else if (id == R.id.share_as_img) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                int chapNumber;
                int bookId;
                int bookChapters;

                String cNumber = sChapNo;
                String vNumber = sVerseNo;

                chapNumber = Integer.parseInt(cNumber);

                int selectedVerse = Integer.parseInt(vNumber);
                // The cursor was moved to this row above, so "libro" belongs to the
                // long-pressed verse.
                bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                bookChapters = bibleDatabase.getChapterCount(bookId);

                Intent imgActivity = new Intent(appContext, AssyriaDistr.class);
                imgActivity.putExtra("ChapQuant", bookChapters);
                imgActivity.putExtra("v_text", sVerseText);
                imgActivity.putExtra("b_name", sVBookName);
                imgActivity.putExtra("v_number", selectedVerse);
                imgActivity.putExtra("c_number", chapNumber);
                imgActivity.putExtra("b_id", bookId);
                imgActivity.putExtra("imgBg", preferenceHelper.getRandomBackground(appContext));
                imgActivity.putExtra("ref", "Verses");
                imgActivity.putExtra("from", "verse");
                // The action is set to the current time in milliseconds, so each Intent built here
                // differs from the last one by its action.
                imgActivity.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(imgActivity);
                return true;
            } else {
                return super.onContextItemSelected(item);
            }

        }
        // Returning super's result reports the item as not handled here.
        return super.onContextItemSelected(item);
    }

    //-------OPTIONS MENUS-----------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Group dividers must be turned on before inflation so the menu's groups are drawn with
        // separators.
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.iewqb_iniquit, menu);

        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideos = menu.findItem(R.id.menu_video);
        MenuItem menuHigh = menu.findItem(R.id.menu_high);

        // The store and video entries appear only when isFeatureEnabled allows "str" and "vid". The
        // highlight entry is always hidden.
        if (!preferenceHelper.isFeatureEnabled(appContext, "str")) {
            menuStore.setVisible(false);
        }
        if (!preferenceHelper.isFeatureEnabled(appContext, "vid")) {
            menuVideos.setVisible(false);
        }
        menuHigh.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each handled branch logs an analytics event when analytics is present, then opens a
        // screen or acts, and falls through to return true.
        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Favorites");
            }

            startActivity(new Intent(this, GathereThirty.class));


        } else if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Notes");
            }
            startActivity(new Intent(this, SixteeBitter.class));
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Feedback");
            }

            // The recipient and subject come from string resources, and the subject ends with the
            // package name. The message/rfc822 type limits the chooser to apps that handle email.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.hgreaterUnblama)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dfoundatSmoke) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.kjfbneBeelzeb)));

        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Settings");
            }

            startActivity(new Intent(this, SanctAbsent.class));

        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Store");
            }
            preferenceHelper.openFeature(appContext, "str");

        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Video");
            }
            preferenceHelper.openFeature(appContext, "vid");

        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Remove ads");
            }

            // The remove-ads screen opens only when both string resources are non-empty. Otherwise
            // the tap is still consumed and nothing happens.
            if (!appContext.getResources().getString(R.string.kwhirlwJeconi).equals("") && !appContext.getResources().getString(R.string.amajyvXizyb).equals("")) {
                Intent removeAdsIntent = new Intent(this, InhabiHimsel.class);
                startActivity(removeAdsIntent);
            }
        } else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(appContext, "High menu", "Click", "Home");
            }

            startActivity(new Intent(this, GentileReigned.class));

        } else if (id == android.R.id.home) {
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

    //------ACTIVITY LIFECYCLE--------------------------
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The note dialog comes back here after a save or delete: reload so the rows show it.
        LoaderManager.getInstance(activity).restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored fontSize of 5 gives the string "1.5f", which parses to 1.5 and is applied as
        // the font scale.
        String sizeNormal = "1." + (fontSize) + "f";
        float normalSize = Float.parseFloat(sizeNormal);
        preferenceHelper.applyFontScale(this, getResources().getConfiguration(), normalSize);
        // The "ExtraData" preference is cleared to an empty string each time this screen resumes.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Detaches the cursor and adapter from the list before the screen goes away, and drops the
        // last holder reference.
        super.onDestroy();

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

        // close is called only if this screen opened the notes dialog.
        if (notesOpened) {
            VerseNoteDialog.INSTANCE.close();
        }
    }

}
