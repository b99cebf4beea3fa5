/*
 * Fills the content area with the settings fragment, shows the Up arrow when an action bar exists,
 * and blanks the stored ExtraData value on every resume.
 */
package bible.with.commentaries.whereasheigh;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.burninghbqsy.SettingsFragment;

/**
 * Settings screen: hosts SettingsFragment, which handles the Up item itself.
 */
public class SanctAbsent extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Blanking it means a pending "Settings" request from the home screen is used up once this
        // screen shows.
        preferences.edit().putString("ExtraData", "").apply();
    }
}
