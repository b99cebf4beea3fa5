/*
 * Builds the app's settings screen from a preference XML resource, decides which switches are
 * visible from the SDK level and from ints stored by the helper, and reacts to every preference
 * change through the shared-preferences listener. A text-to-speech engine is created in
 * onCreatePreferences and again in onResume after onPause shuts it down. Its init callback fills
 * the audio language list first and then the voice list, which is filtered by the stored language.
 * Alarm times for daily verses are picked in a spinner dialog on SDK 21 to 23 or a platform
 * TimePickerDialog elsewhere, and are handed to helper.scheduleAlarm with the "verTime" key.
 * Permission switches go through EasyPermissions with request codes 25 and 35, and a denial turns
 * the matching switch back off.
 */
package bible.with.commentaries.burninghbqsy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.doorkexecute.FontSizeDialog;
import bible.with.commentaries.rejoixrmkf.GathereThirty;
import bible.with.commentaries.rejoixrmkf.InhabiHimsel;
import bible.with.commentaries.rejoixrmkf.PortrayHjrpf;
import bible.with.commentaries.rejoixrmkf.SixteeBitter;
import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.HearkeXovbp;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Serves as its own listener for preference changes, time picks, engine init and permission
 * results, so each callback works on the fields below rather than on state passed in.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener,
        TextToSpeech.OnInitListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Null from onPause until the next onResume; loadLanguages and loadVoices both check for null
     * before using it.
     */
    private TextToSpeech tts;
    /**
     * Set in onAttach from getActivity(); used to start screens and to check isFinishing before a
     * dialog is shown.
     */
    private Activity activity;
    /**
     * Set in onAttach and cleared in onDetach; onCreatePreferences falls back to the application
     * context when it is still null.
     */
    private Context context;
    /**
     * Current night-mode value as an AppCompatDelegate constant, loaded in onCreatePreferences and
     * flipped each time the night-mode switch changes.
     */
    private int modType;
    private final PreferenceHelper helper = PreferenceHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Default shared preferences of the context, the store the preference widgets write. The
     * permission callbacks reset switch values here, while toolbar_mode, modType and
     * chinesePermission go to the helper's store.
     */
    private SharedPreferences prefs;
    /**
     * Set once the font-size dialog has been opened, so onStop and onDestroy close that dialog
     * only when it was shown.
     */
    private boolean textSizeOpened;
    /**
     * Becomes true once any of the helper's autostart intents resolves to an activity, and decides
     * whether the autostart switch is shown.
     */
    private boolean autostartAvailable = false;
    /**
     * Spinner-based alarm dialog, built only on SDK 21 to 23 and kept so onDestroy can dismiss it.
     */
    private Dialog popupDialog;
    private SwitchPreference permLocationPref;
    private SwitchPreference permStatePref;
    private SwitchPreference permOverlayPref;
    /**
     * Its value "0", "1" or "2" selects a daily, weekly or never schedule for the verse alarm.
     */
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    /**
     * Alarm time text in "hour:minute" form, split on ':' before use.
     */
    private String verseTime;
    /**
     * Platform picker used outside SDK 21 to 23; kept so onDestroy can dismiss it.
     */
    private TimePickerDialog timePicker;

    /**
     * Inflates the preference tree, then hides or sets widgets from stored ints. A stored 0 for
     * "toolbar" hides the toolbar switch, a stored 0 for "state" hides the caller switches, and on
     * SDK 23 and up a stored 0 for "find" hides the location switch. It also resolves the
     * autostart intents, starts the engine, registers the change listener and wires the click
     * handlers. The nested check at the end hides the permissions category only when all four
     * permission switches exist and are hidden.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {


        int layoutId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The else branch below reads the same keys as CheckBoxPreference, so the pref_low
            // layout used below SDK 21 must declare those toggles as checkboxes.
            layoutId = R.xml.pref;
        } else {
            layoutId = R.xml.pref_low;
        }

        setHasOptionsMenu(true);
        addPreferencesFromResource(layoutId);

        // onAttach normally sets context before this runs; the application context covers the case
        // where it has not.
        if (context == null) {
            context = PhilistWorsh.getAppContext();
        }

        if (getActivity() != null && getActivity().getWindow() != null) {
            helper.setupWindow(context, getActivity().getWindow());
        }

        // Preferences
        SharedPreferences settings = helper.getPreferences(context);
        // Falls back to day mode when no mode was saved.
        modType = settings.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each default is a string resource parsed with Integer.parseInt, so those resources must
        // hold decimal integers.
        int txtSize = settings.getInt("fontSize", Integer.parseInt(context.getString(R.string.dswalloGswm)));
        int caller = settings.getInt("state", Integer.parseInt(context.getString(R.string.isettleMaid)));
        int locationDetector = settings.getInt("find", Integer.parseInt(context.getString(R.string.gmorniAchzib)));

        // Check permissions
        permLocationPref = findPreference("pref_perm_location");
        permStatePref = findPreference("pref_perm_state");
        permOverlayPref = findPreference("pref_perm_overlay");
        SwitchPreference permAutoPref = findPreference("pref_perm_autostart");

        // Daily verses alarm
        dailyVersesPref = findPreference("pref_daily_verses");

        //Language
        audioLangPref = findPreference("pref_audio_lang");

        //Voices
        audioVoicesPref = findPreference("pref_audio_voices");


        // Apply font scale from saved text size
        String textSize = "1." + txtSize + "f";
        // The saved size becomes the digits after "1.": a txtSize of 2 gives the text "1.2f",
        // which Float.parseFloat accepts as 1.2, and a txtSize of 15 gives 1.15.
        float fontScale = Float.parseFloat(textSize);
        helper.applyFontScale(context, getResources().getConfiguration(), fontScale);

        if (permStatePref != null) {
            // The phone-state switch starts hidden on every SDK level; only the pref_caller
            // handler in onSharedPreferenceChanged can show it again.
            permStatePref.setVisible(false);
        }

        // Show toolbar and caller
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            SwitchPreference toolbar = findPreference("pref_toolbar");
            SwitchPreference callerPref = findPreference("pref_caller");
            SwitchPreference nightMode = findPreference("pref_night_mode");

            if (toolbar != null) {
                // A stored value of 0 hides the toolbar switch. Any other value still hides it
                // when the helper reports notifications as blocked.
                int toolbarMode = settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.fmiracleYsxaq)));
                // Show toolbar
                if (toolbarMode == 0) {
                    toolbar.setVisible(false);
                } else if (helper.areNotificationsBlocked(context)) {
                    toolbar.setVisible(false);
                }
            }

            // Hide caller
            if (caller == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (permOverlayPref != null) {
                    permOverlayPref.setVisible(false);
                }
            }

            // Set night mode
            if (modType == AppCompatDelegate.MODE_NIGHT_YES && nightMode != null) {
                // Any saved mode other than MODE_NIGHT_YES, including follow-system values, leaves
                // the switch unchecked.
                nightMode.setChecked(true);
            } else if (nightMode != null) {
                nightMode.setChecked(false);
            }

        } else {

            //noinspection deprecation
            CheckBoxPreference toolbar = findPreference("pref_toolbar");

            //noinspection deprecation
            CheckBoxPreference callerPref = findPreference("pref_caller");

            //noinspection deprecation
            CheckBoxPreference nightMode = findPreference("pref_night_mode");

            // Same logic as the SDK 21 and up branch, but with checkbox preferences; when the
            // caller is off this branch also hides the state switch.
            if (toolbar != null) {
                int toolbarMode = settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.fmiracleYsxaq)));
                // Show toolbar
                if (toolbarMode == 0) {
                    toolbar.setVisible(false);
                } else if (helper.areNotificationsBlocked(context)) {
                    toolbar.setVisible(false);
                }
            }

            // Hide caller
            if (caller == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (permStatePref != null) {
                    permStatePref.setVisible(false);
                }
                if (permOverlayPref != null) {
                    permOverlayPref.setVisible(false);
                }
            }

            // Set night mode
            if (modType == AppCompatDelegate.MODE_NIGHT_YES && nightMode != null) {
                nightMode.setChecked(true);
            } else if (nightMode != null) {
                nightMode.setChecked(false);
            }
        }

        // Hide permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            // Runtime permissions start at SDK 23, so below that level every permission switch and
            // their category are hidden.
            if (permLocationPref != null) {
                permLocationPref.setVisible((false));
            }

            if (permStatePref != null) {
                permStatePref.setVisible((false));
            }

            if (permOverlayPref != null) {
                permOverlayPref.setVisible((false));
            }

            if (permAutoPref != null) {
                permAutoPref.setVisible((false));
            }

            PreferenceCategory permCat = findPreference("pref_permissions");
            if (permCat != null) {
                permCat.setVisible((false));
            }
        } else {

            // Show location if detector enabled
            if (locationDetector == 0) {
                // Only the location switch depends on the stored "find" flag; the other permission
                // switches keep the visibility set above.
                permLocationPref.setVisible((false));
            }
        }

        // Check Autostart for supported devices
        for (Intent autostartIntent : helper.autostartIntents) {
            // MATCH_DEFAULT_ONLY limits the lookup to activities that accept the default category,
            // and the loop stops at the first intent that resolves.
            if (context.getPackageManager().resolveActivity(autostartIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }

        // Show Autostart permission
        if (permAutoPref != null) {
            permAutoPref.setVisible(autostartAvailable);
        }

        // Check TTS
        tts = new TextToSpeech(PhilistWorsh.getAppContext(), this, "com.google.android.tts");

        // Init analytics
        analytics.logScreenView(activity, "Settings");

        // Init SharedPreferences Change Listener
        SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // onResume registers the same listener on the screen's store; registering one listener
        // twice on the same SharedPreferences has no further effect.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Clicks actions
        Preference btndailyVerse = findPreference("btnDateFilter");
        Preference subscribePref = findPreference("pref_subscribe");
        Preference textSizePref = findPreference("pref_text_size");

        // Alarm dialog
        if (btndailyVerse != null) {

            btndailyVerse.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    // Returning false lets the preference's normal click handling continue after
                    // the picker is opened.
                    showTimePicker();
                    return false;
                }
            });
        }

        // Subscribe for no ads
        if (subscribePref != null) {
            subscribePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    startActivity(new Intent(activity, InhabiHimsel.class));
                    return true;
                }
            });
        }

        // Text size
        if (textSizePref != null) {

            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(@NonNull Preference preference) {
                    FontSizeDialog.INSTANCE.show(context, 1, 1, 1, 1, "", 7);
                    // Records that the dialog is open, so onStop and onDestroy close it.
                    textSizeOpened = true;
                    return true;
                }
            });
        }

        // If no detectors and permissions then disable permission category
        if (permStatePref != null && !permStatePref.isVisible()) {
            // A switch that was never found counts as visible here, so the category stays shown
            // unless all four are present and hidden.
            if (permAutoPref != null && !permAutoPref.isVisible()) {
                if (permLocationPref != null && !permLocationPref.isVisible()) {
                    if (permOverlayPref != null && !permOverlayPref.isVisible()) {

                        PreferenceCategory permCat = findPreference("pref_permissions");
                        if (permCat != null) {
                            permCat.setVisible((false));
                        }
                    }
                }
            }
        }
    }


    /**
     * Languages load before voices because loadVoices filters by the stored pref_audio_lang value,
     * which loadLanguages fills in on the first launch.
     */
    @Override
    public void onInit(int status) {
        loadLanguages();

        loadVoices();
    }

    /**
     * Collects each JVM locale for which the engine returns exactly LANG_AVAILABLE. A locale whose
     * country is also supported returns a higher code and is not listed. Each entry's label is the
     * display name with its first letter upper-cased, and its value is the locale's toString, such
     * as "en_US". The entries are sorted by label and installed in the language list.
     */
    private void loadLanguages() {
        // Language locales
        List<LangItem> entries = new ArrayList<>();

        for (Locale locale : Locale.getAvailableLocales()) {
            // A MissingResourceException from any call in this block skips only that locale.
            try {
                if (tts != null) {
                    if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                        String name =
                                locale.getDisplayName().substring(0, 1).toUpperCase() +
                                        locale.getDisplayName().substring(1);
                        entries.add(new LangItem(locale + "", name));
                    }
                }

            } catch (MissingResourceException e) {
            }
        }

        Collections.sort(entries, LangItem.NAME_ORDER);

        // Languages
        int count = entries.size();
        CharSequence[] langName = new CharSequence[count];
        CharSequence[] langValue = new CharSequence[entries.size()];

        for (int id = 0; id < count; id++) {
            langName[id] = entries.get(id).label;
            langValue[id] = entries.get(id).value;
        }

        // Set languages
        if (count > 0) {
            // With no available languages the list keeps whatever entries it already had.
            audioLangPref.setEntries(langName);
            audioLangPref.setEntryValues(langValue);
            audioLangPref.setPersistent(true);
        }

        // If App is launched first time (lang is empty)
        if (prefs.getString("pref_audio_lang", null) == null) {
            // A null stored value means no language was ever chosen. The preference is persistent,
            // so setValue also writes the default to the store where loadVoices reads it.
            audioLangPref.setValue(getString(R.string.xfeebleSucxf));
        }
    }

    /**
     * Lists the engine's voices whose locale text starts with the language part of
     * pref_audio_lang, sorted by raw voice name. Each entry value joins name, locale, quality,
     * latency, network flag and feature set with ';', while the label is reshaped below into a
     * readable form. Called from onInit and again each time pref_audio_lang changes; without an
     * engine, or below SDK 21, it only hides the voice list.
     */
    private void loadVoices() {
        // Voices need TTS and SDK 5.0 or higher
        if (tts == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Voices isn't supported
            audioVoicesPref.setVisible(false);
        } else {

            List<LangItem> voices = new ArrayList<>();


            // Any exception from the engine leaves the voice list empty instead of ending the
            // screen.
            try {
                // Get available voices
                Set<Voice> synthVoices = tts.getVoices();

                // A null voice set opens the platform screen for installing TTS data, and the list
                // stays empty.
                if (synthVoices != null) {

                    // Get language from preferences
                    for (Voice v : synthVoices) {
                        // Only the text before the first '_' is compared: a stored "en_US" becomes
                        // "en", so voices with locales "en_US" and "en_GB" both match.
                        String lang = PreferenceManager.getDefaultSharedPreferences(context)
                                .getString("pref_audio_lang", getString(R.string.xfeebleSucxf));
                        if (lang.contains("_")) {
                            lang = lang.split("_")[0];
                        }

                        // Get only preffered language
                        if (v.getLocale().toString().startsWith(lang)) {
                            // Add voice to entries hash
                            String value = v.getName() + ";" + v.getLocale() + ";" + v.getQuality() + ";" +
                                    v.getLatency() + ";" + v.isNetworkConnectionRequired() + ";" + v.getFeatures();
                            voices.add(new LangItem(value, v.getName()));
                        }
                    }

                } else {
                    // No Voices installed
                    startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
                }
            } catch (Exception e) {
                // No voices available
            }

            // Sorting uses the raw voice name, before the reshaping below.
            Collections.sort(voices, LangItem.NAME_ORDER);

            // Voices
            int count = voices.size();
            CharSequence[] voicesName = new CharSequence[count];
            CharSequence[] voicesValue = new CharSequence[voices.size()];

            for (int id = 0; id < count; id++) {

                // Get voice name
                String voiceName = voices.get(id).label;

                // Replace "-" character from voice name
                if (voiceName.contains("#")) {
                    // Example: "en-us#female_1-local" splits into "en-us" and "female_1-local".
                    // The second part becomes "female 1 local", the first splits into "en" and
                    // "us", and the label becomes "en_US (" plus the helper's capitalizeWords
                    // result for "female 1 local" plus ")".
                    String[] split = voiceName.split("#");
                    String locale = split[1].replace("_", " ").replace("-", " ");
                    split = split[0].split("-");
                    voiceName = split[0] + "_" + split[1].toUpperCase() + " (" + helper.capitalizeWords(locale) + ")";
                }

                if (voiceName.contains("-x-")) {
                    // Example: "en-us-x-abc-local" splits into "en-us" and "abc-local", giving
                    // "en_US (" plus capitalizeWords of "abc local" plus ")". Each part needs a
                    // '-', or split[1] does not exist.
                    String[] split = voiceName.split("-x-");
                    String locale = split[1].replace("-", " ");
                    split = split[0].split("-");
                    voiceName = split[0] + "_" + split[1].toUpperCase() + " (" + helper.capitalizeWords(locale) + ")";
                }

                // Two dash-separated parts give "a (B)" and three give "a_b (C)"; any other count
                // leaves the label unchanged. These checks run one after another, so a label
                // already rebuilt above is split again here if it still holds a dash.
                if (voiceName.contains("-")) {
                    String[] split = voiceName.split("-");
                    if (split.length == 2) {
                        voiceName = split[0] + " (" + helper.capitalizeWords(split[1]) + ")";
                    } else if (split.length == 3) {
                        voiceName = split[0] + "_" + split[1] + " (" + helper.capitalizeWords(split[2]) + ")";
                    }
                }

                voicesName[id] = voiceName;
                voicesValue[id] = voices.get(id).value;
            }

            // Set voice
            if (count > 0) {
                // With no matching voices the list keeps whatever entries it already had.
                audioVoicesPref.setEntries(voicesName);
                audioVoicesPref.setEntryValues(voicesValue);
                audioVoicesPref.setPersistent(true);
            }
        }
    }

    /**
     * Reads the stored alarm time, falling back to the helper's default when it is missing, and
     * shows either a three-spinner dialog on SDK 21, 22 and 23 or the platform TimePickerDialog on
     * other levels. Both paths schedule through the helper only when dailyVersesPref is "0" (day)
     * or "1" (week); for "2" a pick is not scheduled.
     */
    private void showTimePicker() {
        verseTime = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("verTime", helper.getDefaultAlarmTime());

        // A stored "0:00" is handled the same way as a missing time.
        if (verseTime.equals("0:00")) {
            verseTime = helper.getDefaultAlarmTime();
        }

        String[] split = verseTime.split(":");
        // The stored text must contain ':' with integers on both sides, or the split or the parse
        // throws.
        int minute = Integer.parseInt(split[1]);
        int hour = Integer.parseInt(split[0]);
        String ampm = "AM";
        String hourPad;
        String minutePad;

        if (isVersion21To22() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

            // Spinners
            Spinner hours;
            Spinner minutes;
            Spinner amPm;

            // Set hours suffix
            if (hour > 12) {
                hour -= 12;
                ampm = "PM";
            }

            // Add padding
            if (hour < 10) {
                hourPad = "0";
                hourPad += String.valueOf(hour);
            } else {
                hourPad = String.valueOf(hour);
            }
            if (minute < 10) {
                minutePad = "0";
                minutePad += String.valueOf(minute);
            } else {
                minutePad = String.valueOf(minute);
            }

            // Hours
            List<String> hoursList = new ArrayList<>();
            // Hour items run from "00" to "12", thirteen entries, so every hour left after the PM
            // step has a match.
            for (int i = 0; i <= 12; i++) {
                String paddedValue = Integer.toString(i);
                if (i < 10) {
                    paddedValue = "0" + paddedValue;
                }

                // Prepare array
                hoursList.add(paddedValue);
            }

            // Prepate spinner
            ArrayAdapter adapterHours = new ArrayAdapter(context,
                    R.layout.wander_preciou, hoursList);

            // Minutes
            List<String> minutesList = new ArrayList<>();
            // Minute items run from "00" to "59", matching minutePad for any stored minute in
            // range.
            for (int i = 0; i <= 59; i++) {
                String paddedValue = Integer.toString(i);
                if (i < 10) {
                    paddedValue = "0" + paddedValue;
                }

                // Prepare array
                minutesList.add(paddedValue);
            }
            // Prepate spinner
            ArrayAdapter adapterMinutes = new ArrayAdapter(context,
                    R.layout.wander_preciou, minutesList);

            // AM
            List<String> amList = new ArrayList<>();
            amList.add("AM");
            amList.add("PM");

            // Prepate spinner
            ArrayAdapter adapterAmPm = new ArrayAdapter(context,
                    R.layout.wander_preciou, amList);

            // Popup
            popupDialog = new Dialog(context, R.style.popupRationaleStyle);
            popupDialog.setCancelable(true);

            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.lengt_manasse, null);
            hours = dialogLayout.findViewById(R.id.dwmvoIncrea);
            hours.setAdapter(adapterHours);
            minutes = dialogLayout.findViewById(R.id.cstampeShusha);
            minutes.setAdapter(adapterMinutes);
            amPm = dialogLayout.findViewById(R.id.sgivetFinger);
            amPm.setAdapter(adapterAmPm);

            hours.setSelection(adapterHours.getPosition(hourPad));
            minutes.setSelection(adapterMinutes.getPosition(minutePad));
            amPm.setSelection(adapterAmPm.getPosition(ampm));

            // No button
            Button noBtn = dialogLayout.findViewById(R.id.zsaulThyself);
            noBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    popupDialog.dismiss();
                }
            });

            // Save button
            Button saveBtn = dialogLayout.findViewById(R.id.wvdjfkTaught);
            saveBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Converts back to a 24-hour value: "03" with PM gives 15, while "12" stays 12
                    // with either label.
                    int hourInt = Integer.parseInt(hours.getSelectedItem().toString());
                    String am = amPm.getSelectedItem().toString();
                    if (am.equals("PM") && hourInt < 12) {
                        hourInt += 12;
                    }

                    if (dailyVersesPref.getValue().equals("0")) {
                        // The scheduled text joins the 24-hour value with the padded minute item,
                        // such as "15:05". A list value other than "0" or "1" schedules nothing,
                        // but the dialog still closes.
                        helper.scheduleAlarm(1, hourInt + ":" +
                                        minutes.getSelectedItem().toString(),
                                context, "day",
                                "springsmasters.ConsecZachar", 1,
                                "verTime");

                    } else if (dailyVersesPref.getValue().equals("1")) {
                        helper.scheduleAlarm(1, hourInt + ":" +
                                        minutes.getSelectedItem().toString(),
                                context, "week",
                                "springsmasters.ConsecZachar", 1,
                                "verTime");
                    }

                    popupDialog.dismiss();
                }
            });
            popupDialog.setContentView(dialogLayout);

            if (popupDialog.getWindow() != null) {
                popupDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            // The dialog is shown only while the activity exists and is not finishing, since a
            // window cannot attach to a finishing activity.
            if (activity != null && !activity.isFinishing()) {
                popupDialog.show();
            }
        } else {

            // Show Material DateTimePicker
            timePicker = new TimePickerDialog(getActivity(), 0,
                    this, hour, minute, true);

            if (activity != null && !activity.isFinishing()) {
                timePicker.show();
            }
        }
    }

    /**
     * True only on SDK 21 and 22; showTimePicker checks SDK 23 separately.
     */
    private static boolean isVersion21To22() {
        return inSdkRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }


    /**
     * Both bounds are inclusive.
     */
    private static boolean inSdkRange(int fromVersion, int toVersion) {
        return Build.VERSION.SDK_INT >= fromVersion && Build.VERSION.SDK_INT <= toVersion;
    }

    /**
     * Callback of the platform picker, which opens in 24-hour mode, so hourOfDay is already 0 to
     * 23. The minute is appended as an int, so 9:05 is passed as "9:5".
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (dailyVersesPref.getValue().equals("0")) {
            helper.scheduleAlarm(1, hourOfDay + ":" +
                            minute,
                    context, "day",
                    "springsmasters.ConsecZachar", 1,
                    "verTime");

        } else if (dailyVersesPref.getValue().equals("1")) {
            helper.scheduleAlarm(1, hourOfDay + ":" +
                            minute,
                    context, "week",
                    "springsmasters.ConsecZachar", 1,
                    "verTime");
        }

    }

    /**
     * Captures the context and host activity before onCreatePreferences runs, which uses both.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }


    /**
     * Shuts down any live engine and clears the context reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        this.context = null;
    }

    /**
     * Inflates the shared app menu and hides the store and video entries when the helper reports
     * those features as off; the settings entry is hidden no matter what.
     */
    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.iewqb_iniquit, menu);

        MenuItem settings = menu.findItem(R.id.menu_settings);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // Hide store if not enabled
        if (!helper.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }

        // Hide video if not enabled
        if (!helper.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }

        // Hide menu on settings window
        settings.setVisible(false);
    }

    /**
     * Each handled item logs a click event and then opens a screen, a mail chooser or a helper
     * feature, and returns true. The home button triggers back navigation and then, like any
     * unknown item, returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            activity.startActivity(new Intent(activity, GathereThirty.class));

        } else if (item.getItemId() == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            activity.startActivity(new Intent(activity, SixteeBitter.class));

        } else if (item.getItemId() == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            activity.startActivity(new Intent(activity, PortrayHjrpf.class));

        } else if (item.getItemId() == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The send intent carries the recipient from a string resource and a subject with the
            // package name appended; the message/rfc822 type limits the chooser to apps that
            // handle mail.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.hgreaterUnblama)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.dfoundatSmoke) + ": " + context.getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources()
                    .getString(R.string.kjfbneBeelzeb)));

        } else if (item.getItemId() == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            helper.openFeature(context, "str");

        } else if (item.getItemId() == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            helper.openFeature(context, "vid");

        } else if (item.getItemId() == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");

            // The subscription screen opens only when both string resources are non-empty; the
            // item returns true either way.
            if (!context.getResources().getString(R.string.kwhirlwJeconi).equals("")
                    && !context.getResources().getString(R.string.amajyvXizyb).equals("")) {
                Intent s = new Intent(activity, InhabiHimsel.class);
                activity.startActivity(s);
            }

        } else if (item.getItemId() == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            activity.startActivity(new Intent(activity, GentileReigned.class));

        } else if (item.getItemId() == android.R.id.home) {
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);

        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shuts the engine down, after which it cannot speak. onPause calls this and clears the tts
     * field, so that onResume makes a new engine.
     */
    private void stopSpeech(TextToSpeech tts) {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Dispatches on the changed key. Each block reads the new value from the store that was passed
     * in and performs its side effect: a permission request, launching an autostart screen,
     * starting or stopping the toolbar service, showing or hiding the caller switches, toggling
     * night mode, reloading the voices, or rescheduling the alarm. Values this screen keeps for
     * itself go to the helper's store in settings.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        SharedPreferences settings = helper.getPreferences(PhilistWorsh.getAppContext());
        if (sharedPreferences != null) {

            // Location permission
            if (key.equals("pref_perm_location")) {

                // Turning the switch on asks for coarse location only when it is not yet granted;
                // request code 25 is matched again in onPermissionsGranted and
                // onPermissionsDenied.
                if (sharedPreferences.getBoolean("pref_perm_location", true)) {

                    String access_coarse_location = Manifest.permission.ACCESS_COARSE_LOCATION;
                    if (!EasyPermissions.hasPermissions(context, access_coarse_location)) {

                        PermissionRequest request = helper.buildPermissionRequest(
                                context, SettingsFragment.this, 25,
                                        access_coarse_location);

                        EasyPermissions.requestPermissions(request);
                    }
                } else {
                    // Turning the switch off only shows a message; the grant itself stays as it
                    // is.
                    Toast.makeText(context, String.valueOf(getResources()
                            .getText(R.string.kviolenSinneth)), Toast.LENGTH_LONG).show();
                }
            }

            // State permission
            if (key.equals("pref_perm_state")) {

                // Same flow as location, for phone state, with request code 35.
                if (sharedPreferences.getBoolean("pref_perm_state", true)) {

                    String read_phone_state = Manifest.permission.READ_PHONE_STATE;
                    if (!EasyPermissions.hasPermissions(context, read_phone_state)) {

                        PermissionRequest request = helper.buildPermissionRequest(
                                context, SettingsFragment.this, 35,
                                        read_phone_state);

                        EasyPermissions.requestPermissions(request);
                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources()
                            .getText(R.string.kviolenSinneth)), Toast.LENGTH_LONG).show();
                }
            }

            // Overlay permission
            if (key.equals("pref_perm_overlay")) {
                if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                    // onActivityResult rechecks the overlay grant and turns this switch back off
                    // if the grant is missing.
                    helper.requestOverlayPermission(context, SettingsFragment.this);
                }
            }

            // Autostart permission
            if (key.equals("pref_perm_autostart")) {
                // Either value of the switch opens the first autostart screen that resolves, and
                // stores chinesePermission as 1 in the helper's store.
                for (Intent autostartIntent : helper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(autostartIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(autostartIntent);
                        if (settings != null) {
                            settings.edit().putInt("chinesePermission", 1).apply();
                        }
                        break;
                    }
                }
            }

            // Toolbar
            if (key.equals("pref_toolbar")) {
                // The pref_toolbar setting decides the toolbar mode: 2 means closed and 1 means
                // open.
                boolean toolbarEnabled = helper.isToolbarEnabled(context);
                // The enabled state comes from the helper, not from sharedPreferences, and selects
                // between stopping the service and saving mode 2, or saving mode 1 and starting
                // the service.
                if (!toolbarEnabled) {
                    context.stopService(new Intent(context, HearkeXovbp.class));
                    // Set toolbar close state
                    if (settings != null) {
                        settings.edit().putInt("toolbar_mode", 2).apply();
                    }
                } else {
                    // Set toolbar open state
                    if (settings != null) {
                        settings.edit().putInt("toolbar_mode", 1).apply();
                    }
                    helper.startToolbarService(context);
                }

                // GA
                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(toolbarEnabled));
            }

            // Caller
            if (key.equals("pref_caller")) {
                // Show Hide permissions if caller enabled
                boolean caller_enabled = sharedPreferences.getBoolean("pref_caller", true);
                // The phone-state and overlay switches follow the caller switch together, which
                // can show the state switch hidden in onCreatePreferences.
                if (permStatePref != null) {
                    permStatePref.setVisible(caller_enabled);
                }
                if (permOverlayPref != null) {
                    permOverlayPref.setVisible(caller_enabled);
                }
            }

            // Night mode
            if (key.equals("pref_night_mode")) {
                analytics.logEvent(PhilistWorsh.getAppContext(), "Preferences", "Action", "NightMode");

                // Day mode
                if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                    modType = AppCompatDelegate.MODE_NIGHT_NO;
                    // Save mode type
                    if (settings != null) {
                        settings.edit().putInt("modType", modType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

                // Night mode
                else if (modType == AppCompatDelegate.MODE_NIGHT_NO) {
                    modType = AppCompatDelegate.MODE_NIGHT_YES;
                    // Save mode type
                    if (settings != null) {
                        settings.edit().putInt("modType", modType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    modType = AppCompatDelegate.MODE_NIGHT_NO;
                    // Save mode type
                    if (settings != null) {
                        settings.edit().putInt("modType", modType).apply();
                    }
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }

            // Voice
            if (key.equals("pref_audio_voices") && audioVoicesPref != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Writes back the value the preference already holds. SharedPreferences calls
                    // listeners only when a value actually changes, so this write does not loop
                    // back into this handler.
                    sharedPreferences.edit().putString("pref_audio_voices", audioVoicesPref.getValue()).apply();
                }
            }

            // Language was changed
            if (key.equals("pref_audio_lang")) {
                // Rebuilds the voice list for the newly chosen language.
                loadVoices();
            }

            // Daily verses time alarm
            if (key.equals("pref_daily_verses")) {
                if (dailyVersesPref != null) {
                    // Reschedules the stored time with the new frequency. For example, a stored
                    // "7:30" with value "1" calls scheduleAlarm with "7:30" and "week", and value
                    // "2" passes "never". Minutes go through int parsing, so "7:05" is passed on
                    // as "7:5".
                    verseTime = sharedPreferences.getString("verTime", helper.getDefaultAlarmTime());

                    if (verseTime.equals("0:00")) {
                        verseTime = helper.getDefaultAlarmTime();
                    }

                    String[] split = verseTime.split(":");
                    int minute = Integer.parseInt(split[1]);
                    int hour = Integer.parseInt(split[0]);

                    switch (dailyVersesPref.getValue()) {
                        case "0":
                            // day
                            helper.scheduleAlarm(1, hour + ":" + minute, context, "day",
                                    "springsmasters.ConsecZachar", 1, "verTime");

                            //GA
                            analytics.logEvent(context, "Alarm", "Set", "day");
                            break;

                        case "1":
                            // week
                            helper.scheduleAlarm(1, hour + ":" + minute, context, "week",
                                    "springsmasters.ConsecZachar", 1, "verTime");

                            //GA
                            analytics.logEvent(context, "Alarm", "Set", "week");
                            break;

                        case "2":
                            // Never
                            //GA
                            analytics.logEvent(context, "Alarm", "Set", "never");
                            helper.scheduleAlarm(1, hour + ":" + minute, context, "never",
                                    "springsmasters.ConsecZachar", 1, "verTime");
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * Pairs a stored value with a display label for the language and voice lists; both lists are
     * sorted with NAME_ORDER.
     */
    static class LangItem implements Comparable<LangItem> {
        public static Comparator<LangItem> NAME_ORDER = new Comparator<LangItem>() {
            public int compare(LangItem a, LangItem b) {
                // Orders entries by label without regard to case, so "english" sorts before
                // "French".
                return a.getLangName().toUpperCase().compareToIgnoreCase(b.getLangName().toUpperCase());
            }
        };
        /**
         * For languages this holds a locale string; for voices it holds the ';'-joined voice
         * description.
         */
        private final String value;
        private final String label;

        LangItem(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLangName() {
            return label;
        }

        @Override
        public int compareTo(@NonNull LangItem o) {
            return 0;
        }
    }

    /**
     * Forwards the platform result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, SettingsFragment.this);
    }

    /**
     * Only logs the grant; the switch is already on.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 25:
                // GA
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;

            case 35:
                // GA
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    /**
     * Logs the denial, then writes false to the store and unchecks the switch, so the stored value
     * and the switch agree.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case 25:
                // GA
                analytics.logEvent(context, "Permission", "Location", "Denied");

                prefs.edit().putBoolean("pref_perm_location", false).apply();
                permLocationPref.setChecked(false);
                break;

            case 35:
                // GA
                analytics.logEvent(context, "Permission", "State", "Denied");

                prefs.edit().putBoolean("pref_perm_state", false).apply();
                permStatePref.setChecked(false);
                break;
        }

        // This message appears for every denied request code, including codes not handled above.
        Toast.makeText(context, String.valueOf(getResources()
                .getText(R.string.cmighteFullne)), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs for every returned request code. On SDK 23 and up, a missing overlay grant turns the
     * overlay switch off in both the store and the UI and shows a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Check for Marshmallow overlay
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                permOverlayPref.setChecked(false);

                Toast.makeText(context, String.valueOf(getResources()
                        .getText(R.string.cmighteFullne)), Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the listener again after onPause removed it, and recreates the engine that onPause
     * shut down; its onInit then reloads both lists.
     */
    @Override
    public void onResume() {
        super.onResume();
        Objects.requireNonNull(getPreferenceScreen().getSharedPreferences())
                .registerOnSharedPreferenceChangeListener(this);
        if (tts == null) {
            tts = new TextToSpeech(PhilistWorsh.getAppContext(), this, "com.google.android.tts");
        }
    }

    /**
     * While the fragment is paused its listener is unregistered, so preference writes made then
     * run none of the handlers above.
     */
    @Override
    public void onPause() {
        super.onPause();
        Objects.requireNonNull(getPreferenceScreen().getSharedPreferences())
                .unregisterOnSharedPreferenceChangeListener(this);

        // The engine is shut down on every pause, and onResume creates it again.
        stopSpeech(tts);
        tts = null;
    }


    @Override
    public void onStop() {
        super.onStop();

        // Only a dialog that this screen opened is closed.
        if (textSizeOpened) {
            FontSizeDialog.INSTANCE.close();
        }
    }


    @Override
    public void onDestroy() {

        // onPause has already cleared the field by this point, so this call finds no engine. The
        // alarm dialogs are dismissed so their windows do not outlive the activity.
        stopSpeech(tts);

        if (textSizeOpened) {
            FontSizeDialog.INSTANCE.close();
        }

        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog.cancel();
        }
        if (timePicker != null) {
            timePicker.dismiss();
            timePicker.cancel();
        }

        super.onDestroy();

    }

    @Override
    public void onDestroyView() {

        // As in onDestroy, the field is null once onPause has run.
        stopSpeech(tts);

        super.onDestroyView();
    }

}
