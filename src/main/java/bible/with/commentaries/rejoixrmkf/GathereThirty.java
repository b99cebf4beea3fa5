/*
 * Lists favourite verses with a cursor adapter. The adapter starts with no cursor in onCreate.
 * onResume swaps in a new query and closes the old cursor, and onDestroy swaps in null and closes
 * the last one. Each row is rebound by hand in getView. A click reads the row's columns to open
 * that verse.
 */
package bible.with.commentaries.rejoixrmkf;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.presbbuyeth.LayoutSwitchCursorAdapter;

/**
 * Favourite verses (bis = 1). A tap opens the verse in the reader. The list is read again on every
 * resume, so favourites removed elsewhere leave it.
 */
public class GathereThirty extends BaseActivity {

    private LayoutSwitchCursorAdapter adapter;

    /**
     * Matched to toViews by position: texto, numero and capitulo go to the three ids in the same
     * order.
     */
    String[] fromColumns = {"texto",
            "numero",
            "capitulo"};
    int[] toViews = {
            R.id.hconsumNepht,
            R.id.rshilhiPreser,
            R.id.aturneAfterwa
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sosthe_wopbi);
        preferenceHelper.setupWindow(appContext, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PhilistWorsh.backPressCount = 0;
        PhilistWorsh.accentMode = preferences.getString("rwithoutStreets", "DEFAULT");
        analytics.logScreenView(this, "Favorites");

        ListView listView = findViewById(R.id.dcubitTrance);
        adapter = new LayoutSwitchCursorAdapter(this, R.layout.canno_declar, null, fromColumns, toViews, 0, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base getView moves the cursor to this position and sets the row's ViewHolder
                // tag, so getCursor below reads this row.
                View v = super.getView(position, convertView, parent);
                LayoutSwitchCursorAdapter.ViewHolder holder = (LayoutSwitchCursorAdapter.ViewHolder) v.getTag();
                Cursor cursor = getCursor();
                // Verse text is passed through applyTextMode with the mode read in onCreate, then
                // parsed as HTML.
                String text = preferenceHelper.applyTextMode(
                        cursor.getString(cursor.getColumnIndexOrThrow("texto")), PhilistWorsh.accentMode);
                holder.verseTextView.setText(Html.fromHtml(text));
                // The chapter gets a trailing colon, e.g. "3:".
                holder.chapterNumberView.setText(String.format("%s:", cursor.getString(cursor.getColumnIndexOrThrow("capitulo"))));
                // The "libro" column isn't in fromColumns, but the query must still return it for
                // this lookup and for the click handler.
                holder.bookNameView.setText(bibleDatabase.getBookName(cursor.getInt(cursor.getColumnIndexOrThrow("libro"))));
                // No commentary, note or row menu here
                holder.commentaryView.setVisibility(View.GONE);
                holder.noteView.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                return v;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the adapter's cursor moved to the clicked row.
                Cursor cursor = (Cursor) adapter.getItem(position);
                int bookId = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                preferenceHelper.openChapter(appContext,
                        bibleDatabase.getBookName(bookId),
                        cursor.getInt(cursor.getColumnIndexOrThrow("capitulo")), bookId,
                        cursor.getInt(cursor.getColumnIndexOrThrow("numero")),
                        bibleDatabase.getChapterCount(bookId), 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // swapCursor returns the previous cursor, which is null on the first resume. A non-null
        // one is closed here, since swapCursor doesn't close it.
        Cursor old = adapter.swapCursor(bibleDatabase.getBisVerses());
        if (old != null) {
            old.close();
        }
        // Resets the "ExtraData" preference to empty on every resume.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches and closes the last cursor, so the list holds no open query after the activity
        // ends.
        Cursor old = adapter.swapCursor(null);
        if (old != null) {
            old.close();
        }
    }
}
