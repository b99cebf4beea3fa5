/*
 * Shows one verse, looked up by its row id, with the note stored for it, and lets the user save
 * new note text, delete the existing note, or leave. A save with non-empty text, or a delete,
 * brings one of four reading screens to the front with the verse position and a "From" code: 1 for
 * saved, 2 for deleted. The singleton keeps the dialog, cursor, database helper and note id in
 * fields that the button handlers and close() read after show() returns.
 */
package bible.with.commentaries.doorkexecute;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.rejoixrmkf.ChildrePriest;
import bible.with.commentaries.rejoixrmkf.GathereThirty;
import bible.with.commentaries.rejoixrmkf.PortrayHjrpf;
import bible.with.commentaries.rejoixrmkf.SixteeBitter;
import bible.with.commentaries.whereasheigh.PreferenceHelper;
import bible.with.commentaries.whereasheigh.DatabaseHelper;

// Carga las notas que tiene un versiculo y permite cambiarlas
// Load the notes of a verse and allows you to change them
public enum VerseNoteDialog {

    /**
     * Single shared instance; its fields belong to the latest show() call.
     */
    INSTANCE;

    private Dialog dialog;
    /**
     * Set only when the verse already has a note, and used as the target of a delete.
     */
    private int notaId = 0;
    private Cursor cursor;
    /**
     * Stored so the click handlers, which run after show() returns, can save or delete notes.
     */
    private DatabaseHelper provider;

    /**
     * clicked is the verse row id passed to getVerseById. sought picks the screen opened after a
     * save or delete.
     */
    public void show(final Context context, final int clicked, final int sought) {

        Activity activity = (AppCompatActivity) context;
        final BaseActivity main = BaseActivity.getInstance();
        this.provider = main.bibleDatabase != null?main.bibleDatabase:main.openDatabase(context);
        // The columns are read from this cursor directly below, with no move call made here.
        cursor = provider.getVerseById(clicked);
        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cursor != null) {
                    cursor.close();
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout dialogView = (FrameLayout) inflater.inflate(R.layout.father_stori, null);

        // The minimum height is 3000 divided by scaledDensity, so it is 1500 px at 2.0.
        dialogView.setMinimumHeight((int) (3000 / context.getResources().getDisplayMetrics().scaledDensity));

        final String versiculo = cursor.getString(cursor.getColumnIndexOrThrow("numero"));
        // lib is the "libro" value parsed as int. It goes into the name lookup, the chapter count
        // and the extras, while the note calls use book, the number that getBookNumberById returns
        // for lib.
        final int lib = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
        final String capitulo = cursor.getString(cursor.getColumnIndexOrThrow("capitulo"));
        String nombreLibro = provider.getBookName(lib);
        final int book = provider.getBookNumberById(lib);
        PreferenceHelper textUtils = main.preferenceHelper;
        String versiculoTexto = textUtils.applyTextMode(cursor.getString(cursor.getColumnIndexOrThrow("texto")), PhilistWorsh.accentMode);
        // Returns null when the verse has no note; otherwise the value is parsed below.
        String notatxt = provider.getNote(book, Integer.parseInt(capitulo), Integer.parseInt(versiculo));

        final TextView textvers = dialogView.findViewById(R.id.hconsumNepht);
        TextView numvers = dialogView.findViewById(R.id.rshilhiPreser);
        TextView capvers = dialogView.findViewById(R.id.aturneAfterwa);
        TextView libvers = dialogView.findViewById(R.id.iburninReproa);

        final EditText editNota = dialogView.findViewById(R.id.pportersPerpet);
        final TextView textNota = dialogView.findViewById(R.id.qxyqgpReturne);
        Button si = dialogView.findViewById(R.id.ok);
        Button no = dialogView.findViewById(R.id.cancel);
        Button delete = dialogView.findViewById(R.id.delete);
        ImageView cancelar = dialogView.findViewById(R.id.uwruxjPrayest);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        editNota.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editNota.setRawInputType(InputType.TYPE_CLASS_TEXT);

        libvers.setText(nombreLibro);
        capvers.setText(capitulo + ":");
        numvers.setText(versiculo);
        textvers.setText(versiculoTexto);
        if (notatxt != null) {
            // Stored note format: text|date|id
            String[] partes = notatxt.split("\\|");
            // For "amen|X|42" the edit box shows "amen" and notaId becomes 42.
            editNota.setText(partes[0]);
            // The middle part is formatted by the preference helper and shown in parentheses
            // beside the note.
            String nota2 = "(" + main.preferenceHelper.formatDate(partes[1]) + ")";
            notaId = Integer.parseInt(partes[2]);
            textNota.setText(nota2);
        } else {
            textNota.setVisibility(View.GONE);
            // With no note there is nothing to delete, so the date line is hidden and the delete
            // button is disabled.
            NoDeleteNote(context, delete);
        }

        dialog.setContentView(dialogView);
        if (!activity.isFinishing()) {
            dialog.show();
        }

        final Intent intent;
        // Values 1, 2 and 3 choose specific screens, and any other value falls back to
        // ChildrePriest.
        switch (sought) {
            case 1:
                intent = new Intent(context, GathereThirty.class);
                break;
            case 2:
                intent = new Intent(context, SixteeBitter.class);
                break;
            case 3:
                intent = new Intent(context, PortrayHjrpf.class);
                break;
            default:
                intent = new Intent(context, ChildrePriest.class);
        }
        // The extras carry lib, not the book number used for notes.
        intent.putExtra("Book", lib);
        intent.putExtra("Chap", Integer.parseInt(capitulo));
        intent.putExtra("ChapQuant", provider.getChapterCount(lib));
        intent.putExtra("BookName", nombreLibro);
        intent.putExtra("Ver", Integer.parseInt(versiculo));

        si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editnota = editNota.getText().toString().trim();
                // Text that is empty or only spaces skips both the save and the navigation, but
                // the dialog still closes.
                if (!editnota.equals("")) {
                    provider.saveNote(book, Integer.parseInt(capitulo), Integer.parseInt(versiculo), editnota);
                    intent.putExtra("From", 1);
                    // setFlags replaces any earlier flags. REORDER_TO_FRONT brings an existing
                    // instance of the target screen forward instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }
                editNota.setCursorVisible(false);
                close();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the id parsed from the stored note; the button is disabled when there
                // was no note.
                provider.deleteNote(notaId);
                intent.putExtra("From", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
                editNota.setCursorVisible(false);
                close();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNota.setCursorVisible(false);
                // Leaves without saving; the edit box text is discarded with the dialog.
                close();
            }
        });
    }

    /**
     * Closes the cursor, then dismisses and cancels the dialog, nulling the field so a repeated
     * call skips that step.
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

    /**
     * Disables the delete button and sets its text color from a resource to show that it is
     * inactive.
     */
    @SuppressLint("ResourceAsColor")
    private void NoDeleteNote(Context context, Button delete) {
        delete.setEnabled(false);
        delete.setTextColor(context.getResources().getColor(R.color.ilikewiGqbtx));
    }
}
