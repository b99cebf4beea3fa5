/*
 * Shows a modal grid of one book's chapters, titled with the book name, and highlights the chapter
 * last opened in that book. The last chapter is stored as a string under "last" plus the book
 * name. Tapping a cell saves its number under that key, opens the chapter screen with the book,
 * chapter, chapter count and name, and closes the dialog. The singleton keeps the dialog and
 * cursor in fields that close() and the dismiss listener release.
 */
package bible.with.commentaries.doorkexecute;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.with.commentaries.R;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.presbbuyeth.ChapterGridCursorAdapter;
import bible.with.commentaries.rejoixrmkf.ChildrePriest;
import bible.with.commentaries.whereasheigh.DatabaseHelper;

public enum ChapterPickerDialog {

    /**
     * Single shared instance; the fields hold the dialog and cursor of the latest show() call.
     */
    INSTANCE;

    private Dialog dialog;
    private Cursor cursor;

    /**
     * book selects the chapter rows and is forwarded, chapQuant is only forwarded, and nombreLibro
     * is both the title and the suffix of the preference key.
     */
    public void show(final Context context, final int book, final int chapQuant, final String nombreLibro) {

        Activity activity = (AppCompatActivity) context;
        final BaseActivity main = BaseActivity.getInstance();
        final DatabaseHelper providerLocal = main.bibleDatabase != null?main.bibleDatabase:main.openDatabase(context);
        cursor = providerLocal.getChaptersOfBook(book);
        final SharedPreferences pref = main.getPreferences(context);
        // For the name "Genesis" the key is "lastGenesis". The value is null when no chapter of
        // that book has been opened, which turns off highlighting and scrolling.
        final String lastChap = pref.getString("last"+nombreLibro,null);

        // Creates the dialog
        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.languis_ready, null);
        // Same minimum-height rule as the book grid: 4000 divided by scaledDensity, truncated to
        // int.
        dialogView.setMinimumHeight((int) (4000 / context.getResources().getDisplayMetrics().scaledDensity));
        dialog.setContentView(dialogView);

        TextView bookTitle = dialogView.findViewById(R.id.dvcukhCrowns);
        bookTitle.setText(nombreLibro);
        // Closes the cursor on every kind of dismissal, including the close icon and a back press.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        });

        // Binds the "capitulo" column to the number view of each cell.
        String[] from = {"capitulo"};
        int[] to = {R.id.yjohananChase};
        final GridView gridView = dialogView.findViewById(R.id.fsepulcCalamit);
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Unlike the book picker, the adapter is a local variable, so nothing detaches the cursor
        // before it is closed.
        SimpleCursorAdapter adapter = new ChapterGridCursorAdapter(context, R.layout.posse_sayest,
                null, from, to, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View row = super.getView(position, convertView, parent);
                // The view holder comes from the tag that ChapterGridCursorAdapter sets on each
                // cell.
                final ChapterGridCursorAdapter.ViewHolder holder = (ChapterGridCursorAdapter.ViewHolder) row.getTag();
                final TextView captext = holder.chapterNumberView;
                String capString = captext.getText().toString();
                // Compares the strings, so the stored "3" matches a cell showing "3". Both
                // branches set a background and a color because grid cells are recycled, and
                // otherwise a reused cell would keep the highlight.
                if (capString.equals(lastChap)) {
                    captext.setBackground(ContextCompat.getDrawable(context,R.drawable.chebar_shoulde));
                    captext.setTextColor(context.getResources().getColor (android.R.color.white));
                }
                else{
                    captext.setBackground(ContextCompat.getDrawable(context,R.drawable.kusha_togethe));
                    captext.setTextColor(context.getResources().getColor (R.color.jboldnMust));
                }
                return row;
            }
        };
        gridView.setAdapter(adapter);

        // Responds to user clicking a chapter
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridView, View itemView, int position, long id) {
                ChapterGridCursorAdapter.ViewHolder holder = ((ChapterGridCursorAdapter.ViewHolder) itemView.getTag());
                // The chapter is parsed from the shown text, not taken from the row id.
                // Integer.valueOf throws NumberFormatException if that text is not a number.
                final Integer capitulo = Integer.valueOf(holder.chapterNumberView.getText().toString());

                itemView.setSelected(true);
                SharedPreferences.Editor editor = pref.edit();
                // Stored as a string, in the same form that getView compares with the cell text.
                editor.putString("last"+nombreLibro, String.valueOf(capitulo));
                editor.apply();

                Intent intent = new Intent(context, ChildrePriest.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", book);
                intent.putExtra("Chap", capitulo);
                intent.putExtra("ChapQuant", chapQuant);
                intent.putExtra("BookName", nombreLibro);
                context.startActivity(intent);
                // Closes the cursor and dismisses once the next screen has been started.
                close();
            }

        });

        adapter.swapCursor(cursor);
        // With no stored chapter the grid stays at the top. Otherwise it scrolls after layout to
        // that chapter's position, one less than its number.
        if(lastChap != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(lastChap) - 1);
                }
            });
        }

        // The close icon only dismisses. The listener closes the cursor, but the dialog field
        // keeps its value until close() runs.
        ImageView cancelar = dialogView.findViewById(R.id.uwruxjPrayest);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Skips showing on a finishing activity, which has no usable window for the dialog.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Closes the cursor, then dismisses and cancels the dialog. Nulling the field makes a repeated
     * call skip the dialog step.
     */
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }
}
