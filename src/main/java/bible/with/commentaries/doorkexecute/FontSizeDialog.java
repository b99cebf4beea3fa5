/*
 * Lets the user pick a text size with a seek bar while a sample view previews it. The choice is
 * held in a preference editor and applied only when OK is pressed. OK then restarts the calling
 * activity's class with the reading position, unless origen is 7, and closes the dialog. Cancel
 * and the close icon drop the pending value. The singleton keeps only the dialog between show()
 * and close().
 */
package bible.with.commentaries.doorkexecute;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bible.with.commentaries.R;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

public enum FontSizeDialog {

    /**
     * Single shared instance; only the dialog survives between calls.
     */
    INSTANCE;

    private Dialog dialog;

    /**
     * When origen is 7, OK only saves. For any other value, OK reopens the calling activity with
     * the given position. chapterCount is sent as the "ChapQuant" extra.
     */
    public void show(final Context context, final int verse, final int book, final int chap, final int chapterCount, final String libroName, final int origen) {

        final PreferenceHelper prefs = PreferenceHelper.INSTANCE;
        // The cast throws ClassCastException unless the context is an AppCompatActivity.
        Activity activity = (AppCompatActivity) context;
        final SharedPreferences pref = prefs.getPreferences(context);
        // A new editor for each show() call holds the edits. Only OK applies them, so any other
        // exit leaves the stored size unchanged.
        final SharedPreferences.Editor editor = pref.edit();

        // Creates the dialog
        dialog = new Dialog(context, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout dialogView = (FrameLayout) inflater.inflate(R.layout.foreve_righteo, null);
        // The minimum height is 2000 divided by scaledDensity, so it is 1000 px at 2.0.
        dialogView.setMinimumHeight((int) (2000 / context.getResources().getDisplayMetrics().scaledDensity));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // The default comes from a string resource parsed as an int, and a non-numeric resource
        // would throw NumberFormatException.
        int fontSize = pref.getInt("fontSize", Integer.parseInt(context.getString(R.string.dswalloGswm)));
        final TextView textOk = dialogView.findViewById(R.id.ok);
        final TextView textCancel = dialogView.findViewById(R.id.cancel);

        ImageView close = dialogView.findViewById(R.id.uwruxjPrayest);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(dialogView);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        SeekBar seekFontSize = dialogView.findViewById(R.id.ygcqoyThrees);
        // Progress is set before the listener is attached, so the initial value does not write to
        // the editor or resize the preview.
        seekFontSize.setProgress(fontSize);
        seekFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move overwrites the pending value, so only the last position is saved when
                // OK applies it.
                editor.putInt("fontSize", progress);
                TextView dummy = dialogView.findViewById(R.id.dbenhadRigor);
                // The preview size is progress times 4 plus 20, so progress 0 gives 20 and
                // progress 3 gives 32.
                dummy.setTextSize(progress*4+20);
            }

        });

        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.apply();
                if (origen != 7) {
                    // Uses the context's own class, so the current screen is started again and
                    // redraws with the new size.
                    Intent intent = new Intent(context, context.getClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Ver", verse);
                    intent.putExtra("Book", book);
                    intent.putExtra("Chap", chap);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", libroName);
                    // origen is forwarded as "Daily", which lets the restarted screen learn where
                    // it was opened from.
                    intent.putExtra("Daily", origen);
                    context.startActivity(intent);
                    // Replaces the default transition with the app's animation pair for the
                    // restart.
                    activity.overridePendingTransition(R.anim.remembe_thereo, R.anim.month_udawt);
                }
                close();
            }
        });
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without applying, so the size chosen during this session is dropped.
                close();
            }
        });
    }

    /**
     * Dismisses and cancels once; nulling the field makes later calls do nothing.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }
}
