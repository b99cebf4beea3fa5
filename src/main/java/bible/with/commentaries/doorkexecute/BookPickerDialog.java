/*
 * Shows a modal grid of books read through the shared database helper and checks the cell whose
 * row id equals the given book id. Tapping a book stores its id as "lastBook" in preferences,
 * opens the reading screen with that id and the tapped title, and closes the dialog. The singleton
 * keeps the adapter, dialog and cursor in fields, so close() and the dismiss listener release
 * whatever the latest show() call created. Each call to show() replaces all three fields.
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

import androidx.appcompat.app.AppCompatActivity;

import bible.with.commentaries.R;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.presbbuyeth.TitledCursorAdapter;
import bible.with.commentaries.rejoixrmkf.WildernRejoici;
import bible.with.commentaries.whereasheigh.DatabaseHelper;

public enum BookPickerDialog {

    /**
     * Single shared instance; its fields always describe the most recently shown dialog.
     */
    INSTANCE;

    /**
     * Kept as a field so the dismiss listener and close() can detach the cursor before it is
     * closed.
     */
    private TitledCursorAdapter adapter;
    private Dialog dialog;
    /**
     * Opened in show() and closed by close() or by the dismiss listener.
     */
    private Cursor cursor;

    /**
     * Shows the grid of books and marks the one whose id equals bookId. The context must be an
     * AppCompatActivity or the cast throws ClassCastException.
     */
    public void show(final Context context, int bookId) {

        Activity activity = (AppCompatActivity) context;
        final BaseActivity main = BaseActivity.getInstance();
        // Reuses the database already open in BaseActivity and opens it only when that field is
        // null.
        final DatabaseHelper providerLocal = main.bibleDatabase != null?main.bibleDatabase:main.openDatabase(context);
        // The cursor is stored in the field rather than a local, because the release code runs
        // later from listeners.
        cursor = providerLocal.getBooksRange(0, 100);
        final int selected = bookId;
        final SharedPreferences pref = main.getPreferences(context);

        // Creates the dialog
        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.westw_thunder, null);
        // The minimum height is 4000 divided by scaledDensity and truncated, so it is 2000 px at
        // 2.0 and 1333 px at 3.0.
        dialogView.setMinimumHeight((int) (4000 / context.getResources().getDisplayMetrics().scaledDensity));
        dialog.setContentView(dialogView);
        // Detaching the cursor before closing it keeps the grid from reading a closed cursor. This
        // also runs when the dialog is dismissed by a back press or outside touch.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adapter != null) {
                    adapter.swapCursor(null);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });

        // Binds the "nombre" column of each book row to the title view in each grid cell.
        String[] from = {"nombre"};
        int[] to = {R.id.fmorninDistres};
        final GridView gridView = dialogView.findViewById(R.id.teyesTeach);
        // Single-choice mode lets setItemChecked below mark exactly one cell.
        gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter starts with no cursor; the data is attached further down, after the
        // listeners are set.
        adapter = new TitledCursorAdapter(context, R.layout.timothy_abomina, null, from, to, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View row = super.getView(position, convertView, parent);
                // Reads the enum field, not this instance. The null check guards the case where
                // that field has not been assigned yet.
                if (adapter != null) {
                    // getItemId returns the cursor row id, so bookId must be a row id and not a
                    // grid position.
                    int book = (int) adapter.getItemId(position);
                    if (book == selected) {
                        gridView.setItemChecked(position, true);
                    }
                }
                return row;
            }
        };
        gridView.setAdapter(adapter);

        // Responds to user clicking a book
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridView, View itemView, int position, long id) {
                // The title comes from the view holder that TitledCursorAdapter stores as the
                // cell's tag.
                TitledCursorAdapter.ViewHolder holder = ((TitledCursorAdapter.ViewHolder) itemView.getTag());
                String nombreLibro = holder.titleView.getText().toString();
                //Saves to preferences the last book read
                SharedPreferences.Editor editor = pref.edit();
                // The row id (the book id) is stored as lastBook. The same value is sent to the next
                // screen.
                editor.putInt("lastBook", (int) id);
                editor.apply();
                itemView.setSelected(true);
                Intent intent = new Intent(context, WildernRejoici.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", nombreLibro);
                context.startActivity(intent);
                // Releases the cursor and dismisses the dialog once the next screen has been
                // started.
                close();
            }
        });

        adapter.swapCursor(cursor);
        gridView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the grid has laid out. For bookId 10 this scrolls to
                // position 8, leaving a row of earlier books visible above the chosen one.
                gridView.setSelection(selected - 2);
            }
        });

        ImageView cancelar = dialogView.findViewById(R.id.uwruxjPrayest);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // Showing a dialog on an activity that is finishing can fail for lack of a valid window,
        // so it is skipped.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Detaches and closes the cursor, then dismisses the dialog. Setting dialog to null makes a
     * repeated call skip the dialog step.
     */
    public void close() {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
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
