package bible.with.commentaries.whereasheigh;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.burninghbqsy.SettingsFragment;
import bible.with.commentaries.rejoixrmkf.AssyriaDistr;
import bible.with.commentaries.rejoixrmkf.ChildrePriest;
import bible.with.commentaries.rejoixrmkf.JudgmenStumbli;
import bible.with.commentaries.wgbksgyvta.TwelvTogeth;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * The app's central helper: preferences, alarms, the toolbar service, sharing, colours, ads and
 * device facts. App settings live in "BiblePreferences"; the settings screen's keys (pref_*,
 * verTime, verFreq) in the default preferences.
 */
public enum PreferenceHelper {
    /**
     * The single INSTANCE and its cached fields (appContext, last background bitmap) are shared by
     * every caller in the process.
     */
    INSTANCE;

    /** OEM screens where the user allows the app to start on boot. */
    public final Intent[] autostartIntents = {
            autostart("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            autostart("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            autostart("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            autostart("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            autostart("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            autostart("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            autostart("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            autostart("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            autostart("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")
    };

    /** Mark colours; a verse's mark id is the position here plus one (0 = none). */
    private static final String[] COLOUR_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * Same length and order as COLOUR_NAMES; mark id n uses index n - 1 in both.
     */
    private static final int[] COLOURS = {0xFFE0E0E0, 0xFFBBDEFB, 0xFFF8BBD0, 0xFFB3E5FC,
            0xFF9FA8DA, 0xFFFFF59D, 0xFFFFCC80, 0xFFD1C4E9, 0xFFC8E6C9, 0xFFD7CCC8};
    /** Message styles 1-4 (0 keeps the theme's colour). */
    private static final int[] MESSAGE_COLOURS = {0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A, 0xFF1565C0};
    /** Built-in verse backgrounds; downloaded images (BackgroundImageDownloader) follow them. */
    private static final int[] BACKGROUNDS = {0xFF1A2980, 0xFF614385, 0xFF134E5E, 0xFF7B1F2A,
            0xFF232526, 0xFF2E5E1F};
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private Context appContext;
    private Bitmap lastBackground;
    private String lastBackgroundFile;

    private static Intent autostart(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    // ---- Application start ----

    public void setAppContext(Context context) {
        // Must run before getRequesterId, which reads this context.
        appContext = context;
    }

    /** Starts the analytics clients; the Facebook one only once its SDK is up. */
    public void initialize(Context context) {
        AnalyticsTracker.INSTANCE.initFirebaseAnalytics(context);
        if (FacebookSdk.isInitialized()) {
            AnalyticsTracker.INSTANCE.initFacebookLogger(context);
        }
    }

    /** Marks the ad networks usable unless the user has bought the ad-free version. */
    public void setupAds(Context context) {
        // A purchase turns off both networks; Facebook ads also need one of the Facebook apps
        // installed.
        boolean ads = !getPreferences(context).getBoolean("isPurchased", false);
        PhilistWorsh.adMobAdsEnabled = ads;
        PhilistWorsh.facebookAdsEnabled = ads && isFacebookInstalled(context);
    }

    /** Registers for pushes when there is no token yet or the app was updated since. */
    public void registerForPushes(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Registers again when no token is stored or the stored appVersion differs from this
        // build's version code, and only with a network.
        if (isNetworkAvailable(context) && (prefs.getString("registration_id", "").isEmpty()
                || prefs.getInt("appVersion", 0) != getVersionCode(context))) {
            TwelvTogeth.getInstance().registerToken(context);
        }
    }

    /** Stores the Play install referrer once, as installRef. */
    public void saveInstallReferrer(final Context context) {
        final SharedPreferences prefs = getPreferences(context);
        // Once installRef is stored this returns at once; a failed read stores nothing, so a later
        // call tries again.
        if (prefs.contains("installRef")) return;
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        prefs.edit().putString("installRef", client.getInstallReferrer().getInstallReferrer()).apply();
                    } catch (Exception e) {
                        AnalyticsTracker.INSTANCE.logEvent(context, "Referrer", "Read", "Error: " + e);
                    }
                }
                // Ends the connection after every setup result, also when the read failed.
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    // ---- Preferences and flags ----

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** Whether a screen of the app is in use (false after exit or task removal). */
    public void setActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("appActive", active).apply();
    }

    public boolean isActive(Context context) {
        return getPreferences(context).getBoolean("appActive", false);
    }

    /** Whether the splash shows the app-open ad (same setting PhilistWorsh reads). */
    public boolean isSplashEnabled(Context context) {
        // The default comes from a resource that must parse as an integer; any value other than 0
        // means on.
        return getPreferences(context).getInt("splash",
                Integer.parseInt(context.getString(R.string.iuhkxsEvilmer))) != 0;
    }

    /** Network available: gate for ads, analytics, purchases, pushes and downloads. */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service can be null, which counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- Toolbar notification ----

    /** The user's toolbar setting. */
    public boolean isToolbarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", true);
    }

    /** The toolbar can't show while the app's notifications are blocked. */
    public boolean areNotificationsBlocked(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void setToolbarRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    public boolean isToolbarRunning(Context context) {
        return getPreferences(context).getBoolean("toolbarRunning", false);
    }

    /** Starts the toolbar service when the feature is on for this app and for the user. */
    public void startToolbarService(Context context) {
        int feature = getPreferences(context).getInt("toolbar",
                Integer.parseInt(context.getString(R.string.fmiracleYsxaq)));
        // Needs the app-level switch, the user's pref_toolbar and allowed notifications; any one
        // missing skips the start.
        if (feature == 0 || !isToolbarEnabled(context) || areNotificationsBlocked(context)) return;
        try {
            ContextCompat.startForegroundService(context, new Intent(context, HearkeXovbp.class));
        } catch (IllegalStateException e) {
            // Android 12+ refuses foreground starts from the background; a later call retries
            AnalyticsTracker.INSTANCE.logEvent(context, "Tool service", "Start", "Error: " + e);
        }
    }

    // ---- Daily verse alarm ----

    public int[] getDefaultAlarmHourMinute() {
        return new int[]{8, 0};
    }

    /** Default alarm time "H:M". */
    public String getDefaultAlarmTime() {
        // The minute is not padded ("8:0"); scheduleAlarm parses both parts with Integer.parseInt,
        // so it accepts this form.
        return getDefaultAlarmHourMinute()[0] + ":" + getDefaultAlarmHourMinute()[1];
    }

    /**
     * Schedules broadcast action {@code action} to the receiver (a class name relative to the app
     * package) at time "H:M", daily or weekly; "never" cancels it. Time and frequency are kept in
     * the default preferences under {@code key} and "verFreq".
     */
    public void scheduleAlarm(int action, String time, Context context, String frequency,
                            String receiver, int requestCode, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, time).putString("verFreq", frequency).apply();

        // The action is the number as text; the receiver has to filter for that same string.
        Intent intent = new Intent(String.valueOf(action));
        intent.setClassName(context, PhilistWorsh.class.getPackage().getName() + "." + receiver);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, and Android 12 rejects a PendingIntent without a
        // mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first makes every call replace the previous alarm; it matches only with the
        // same requestCode, action and receiver.
        alarmManager.cancel(pending);
        if (frequency.equals("never")) return;

        // time must be "H:M"; without a colon parts[1] throws.
        String[] parts = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already past, or equal to now, moves to tomorrow: at 9:30 the time "8:0" first
        // fires tomorrow at 8:00.
        if (!next.after(Calendar.getInstance())) next.add(Calendar.DAY_OF_MONTH, 1);
        // Any frequency other than "week" (and "never") repeats daily.
        long interval = frequency.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        // RTC_WAKEUP wakes the device; from API 19 setRepeating is inexact, so firing can drift.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
    }

    /**
     * The last daily verse (pref dailyVerse "bID|book_number|chap|verse|imgBg|ChapQuant|name|text")
     * as [ChapQuant, text, book id, name, verse, chapter, book number, imgBg]; empty when none.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        ArrayList<String> verse = new ArrayList<>();
        // Limit 8 keeps any '|' inside the verse text in the last field; fewer than 8 fields, as
        // with an empty preference, gives an empty list.
        String[] f = getPreferences(context).getString("dailyVerse", "").split("\\|", 8);
        if (f.length == 8) {
            verse.addAll(Arrays.asList(f[5], f[7], f[0], f[6], f[3], f[2], f[1], f[4]));
        }
        return verse;
    }

    /** After a call ends, shows a verse when the caller option is on and allowed. */
    public void handleCallStateChange(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) return;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephony.getCallState();
        SharedPreferences prefs = getPreferences(context);
        // The previous state is kept so only the change into idle, the end of a call, triggers the
        // verse.
        int last = prefs.getInt("callState", TelephonyManager.CALL_STATE_IDLE);
        // Stored before the checks so the state stays current even while the feature is off.
        prefs.edit().putInt("callState", state).apply();

        boolean feature = prefs.getInt("state", Integer.parseInt(context.getString(R.string.isettleMaid))) != 0;
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true);
        // Below API 23 drawing over other apps is granted at install.
        boolean overlay = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        if (state == TelephonyManager.CALL_STATE_IDLE && last != TelephonyManager.CALL_STATE_IDLE
                && feature && enabled && overlay) {
            Intent intent = new Intent(context, AssyriaDistr.class);
            intent.putExtra("from", "call");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // ---- Screens ----

    /** Opens the keyboard hidden; in night mode the status bar turns black. */
    public void setupWindow(Context context, Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && getPreferences(context).getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
            window.setStatusBarColor(Color.BLACK);
        }
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // scaledDensity is set with fontScale so sp sizes follow the new scale at once: scale 1.2
        // at density 2.0 gives 2.4.
        metrics.scaledDensity = scale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    /** Opens the reader at a verse. */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse,
                               int chapterCount, int daily) {
        Intent intent = new Intent(context, ChildrePriest.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        // Starting an activity from a context that is not an Activity needs NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Text for the display mode: DEFAULT as stored, NOACCENTS without diacritics. */
    public String applyTextMode(String text, String mode) {
        if ("NOACCENTS".equals(mode)) {
            // NFD splits accented letters into base letter plus combining marks, which \p{M}
            // removes: "é" becomes "e".
            return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        }
        return text;
    }

    /** "yyyy-MM-dd HH:mm:ss" in the user's date format. */
    public String formatDate(String date) {
        try {
            // Input is parsed with a fixed pattern in Locale.US, output uses the device locale;
            // unparsable input comes back unchanged.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** Share text; kind FB (the link goes as content), WA or Other. */
    public String getShareText(Context context, String kind, String book, String chapter, String verse, String text) {
        // HTML tags are stripped so shared text is plain.
        String plain = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
        String reference = book + " " + chapter + ":" + verse;
        String link = STORE + context.getPackageName();
        // The Facebook form leaves out the store link.
        if (kind.equals("FB")) return "\"" + plain + "\" " + reference;
        if (kind.equals("WA")) return "*" + reference + "*\n\"" + plain + "\"\n\n" + link;
        return reference + "\n\"" + plain + "\"\n\n" + context.getString(R.string.app_name) + ": " + link;
    }

    /** Snackbar on the view; style 1-4 tints it. */
    public void showMessage(Context context, View view, String message, String length, int style) {
        Snackbar snackbar = Snackbar.make(context, view, message,
                length.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        // Style 0 or out of range keeps the default Snackbar colour.
        if (style > 0 && style < MESSAGE_COLOURS.length) snackbar.setBackgroundTint(MESSAGE_COLOURS[style]);
        snackbar.show();
    }

    /** Fades the view's background from one colour to another. */
    public void animateBackgroundColor(Context context, final View view, int from, int to, int duration, int delay) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(animation -> view.setBackgroundColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /** ARGB of a mark colour, darkened in night mode so that the light verse text stays readable. */
    public int getMarkColor(Context context, String name) {
        int id = getColorId(name);
        if (id == 0) return Color.TRANSPARENT;
        boolean night = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Night mode blends 60% toward black.
        return night ? ColorUtils.blendARGB(COLOURS[id - 1], Color.BLACK, 0.6f) : COLOURS[id - 1];
    }

    public int getColorId(String name) {
        // An unknown name gives indexOf -1, so id 0 (no mark).
        return Arrays.asList(COLOUR_NAMES).indexOf(name) + 1;
    }

    public String getColorName(int id) {
        return id > 0 && id <= COLOUR_NAMES.length ? COLOUR_NAMES[id - 1] : "";
    }

    /** The row at a list position, on screen or freshly built. */
    public View getRowView(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        // Rows on screen are returned as they are; any other position gets a new, unattached view
        // from the adapter.
        if (position >= first && position < first + listView.getChildCount()) {
            return listView.getChildAt(position - first);
        }
        return listView.getAdapter().getView(position, null, listView);
    }

    public int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Rows fade in. */
    public void fadeInRows(ListView listView, int duration) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(duration);
        listView.setLayoutAnimation(new LayoutAnimationController(fade, 0.1f));
        listView.scheduleLayoutAnimation();
    }

    /** Cells grow in, row by row. */
    public void growInCells(GridView gridView, int duration) {
        ScaleAnimation grow = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(duration);
        gridView.setLayoutAnimation(new GridLayoutAnimationController(grow, 0.1f, 0.1f));
        gridView.scheduleLayoutAnimation();
    }

    /** Verse text size (sp): smaller for longer verses. */
    public float getVerseTextSize(int size, String verse) {
        int length = verse.length();
        // A 300-character verse at size 20 gets 16; checks run longest first.
        if (length > 400) return size * 0.7f;
        if (length > 250) return size * 0.8f;
        if (length > 150) return size * 0.9f;
        return size;
    }

    /** Shows the text-to-speech hint the first three times. */
    public boolean shouldShowTtsHint(Context context) {
        SharedPreferences prefs = getPreferences(context);
        int shown = prefs.getInt("ttsHint", 0);
        // The counter grows on every call; calls one to three return true.
        prefs.edit().putInt("ttsHint", shown + 1).apply();
        return shown < 3;
    }

    public String capitalizeWords(String text) {
        StringBuilder label = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            label.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(' ');
        }
        return label.toString().trim();
    }

    // ---- Backgrounds and images ----

    private File[] backgroundFiles(Context context) {
        // Sorted by name so an index points to the same image across calls.
        File[] files = context.getFilesDir().listFiles((dir, name) -> name.startsWith("img_") && name.endsWith(".nomedia"));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    public int getRandomBackground(Context context) {
        // Ranges over built-ins then files: 6 colours and 2 images give 0 to 7.
        return new Random().nextInt(BACKGROUNDS.length + backgroundFiles(context).length);
    }

    /** Background {@code index}: a built-in solid colour, or a downloaded image after them. */
    public Drawable getBackgroundDrawable(Context context, int index) {
        File[] files = backgroundFiles(context);
        // Indexes past the built-ins pick a file; 6 colours and index 7 pick the second file.
        int image = index - BACKGROUNDS.length;
        if (image >= 0 && image < files.length) {
            String path = files[image].getPath();
            // Only the last decoded bitmap is kept; the same path is not decoded again.
            if (!path.equals(lastBackgroundFile)) {
                lastBackground = BitmapFactory.decodeFile(path);
                lastBackgroundFile = path;
            }
            if (lastBackground != null) return new BitmapDrawable(context.getResources(), lastBackground);
        }
        // Used when the index names no file or decoding failed; abs keeps a negative index in
        // range.
        return new ColorDrawable(BACKGROUNDS[Math.abs(index) % BACKGROUNDS.length]);
    }

    /** Drops the cached background bitmap unless asked to keep it or only rotating. */
    public void releaseBackground(boolean keep, Activity activity) {
        // Rotation keeps the cached bitmap so the recreated screen reuses it.
        if (!keep && !activity.isChangingConfigurations()) {
            lastBackground = null;
            lastBackgroundFile = null;
        }
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        // Colour drawables report -1 for intrinsic size, hence the 600x300 fallback.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 600;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 300;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Snapshot of a view. */
    public Bitmap viewToBitmap(View view) {
        // The view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the image to the gallery (Pictures/folder/name) for sharing; null when not asked to
     * save or when saving fails.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean save, String title, String text,
                           String name, String folder, boolean jpeg) {
        if (!save) return null;
        ContentResolver resolver = context.getContentResolver();
        try {
            // Before Android 10 insertImage picks the folder; RELATIVE_PATH exists only from API
            // 29.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String uri = MediaStore.Images.Media.insertImage(resolver, bitmap, name, title + " " + text);
                return uri == null ? null : Uri.parse(uri);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + (jpeg ? ".jpg" : ".png"));
            values.put(MediaStore.MediaColumns.MIME_TYPE, jpeg ? "image/jpeg" : "image/png");
            values.put(MediaStore.Images.Media.DESCRIPTION, title + " " + text);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + (folder.isEmpty() ? "" : "/" + folder));
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return null;
            OutputStream out = resolver.openOutputStream(uri);
            // Quality 90 applies to JPEG only; PNG ignores it.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return uri;
        } catch (Exception e) {
            AnalyticsTracker.INSTANCE.logEvent(context, "Share image", "Save", "Error: " + e);
            return null;
        }
    }

    /** Downloaded images bundled with the app under the same name need no download. */
    public boolean isBundledImage(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0;
    }

    public boolean fileExists(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    /** POST "request" of the image download: who asks (device id). */
    public String getRequesterId() {
        return getDeviceId(appContext);
    }

    public int randomBetween(int min, int max) {
        // Both ends included: randomBetween(1, 3) gives 1, 2 or 3; max below min throws.
        return min + new Random().nextInt(max - min + 1);
    }

    // ---- Other apps and links ----

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookInstalled(Context context) {
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android") || isPackageInstalled(context, "com.facebook.lite");
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AnalyticsTracker.INSTANCE.logEvent(context, "Open url", "No app", url);
        }
    }

    private void openStore(Context context, String packageName) {
        // Opens the store app; without one, the https store page opens instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, STORE + packageName);
        }
    }

    /** Rate us: the store page; no rating prompt shows again. */
    public void rateApp(Context context) {
        openStore(context, context.getPackageName());
        // All three prompt keys are set so no rating prompt shows again.
        getPreferences(context).edit().putInt("rateMeNow", 1).putInt("rateMeTool", 1)
                .putInt("rateMeCall", 1).apply();
        PhilistWorsh.hasRated = true;
    }

    /** Store ("str") and video ("vid") menu items: shown when their address is configured. */
    public boolean isFeatureEnabled(Context context, String kind) {
        // An empty url resource hides the menu item.
        return !featureUrl(context, kind).isEmpty();
    }

    public void openFeature(Context context, String kind) {
        openUrl(context, featureUrl(context, kind));
    }

    private String featureUrl(Context context, String kind) {
        return context.getString(kind.equals("vid") ? R.string.video_url : R.string.store_url);
    }

    /** An update is required: this version is below the minimum the app was told about. */
    public boolean isUpdateRequired(Context context) {
        // minVersion defaults to 0, so no update is required until a minimum is stored.
        return getPreferences(context).getInt("minVersion", 0) > getVersionCode(context);
    }

    /** Shows the store page of a package ("" = this app) for the update. */
    public void showUpdate(Context context, String packageName) {
        openStore(context, packageName.isEmpty() ? context.getPackageName() : packageName);
    }

    // ---- Dialogs ----

    /** Rating prompt from the home ("tool") or chapter ("dial") screen. */
    public Dialog showDialog(Context context, String kind) {
        // context must be an Activity or the cast throws; any kind other than "dial" uses
        // rateMeTool.
        return ratePrompt(context, kind.equals("dial") ? "rateMeCall" : "rateMeTool", (Activity) context);
    }

    /** Rating prompt on chosen runs and on a tap on the home title. */
    public Dialog showRateDialog(Context context, Activity activity) {
        return ratePrompt(context, "rateMeNow", activity);
    }

    /** Rate now, later (ask again) or never (key set to 1). */
    private Dialog ratePrompt(final Context context, final String key, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.menu_rateus, (d, which) -> rateApp(context))
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_no, (d, which) ->
                        getPreferences(context).edit().putInt(key, 1).apply())
                .create();
        // A finishing activity's window may be gone, so the dialog is not shown then.
        if (!activity.isFinishing()) dialog.show();
        return dialog;
    }

    public PermissionRequest buildPermissionRequest(Context context, SettingsFragment fragment, int requestCode, String permission) {
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /** Asks for drawing over other apps (API 23+); SettingsFragment checks the result. */
    public void requestOverlayPermission(Context context, SettingsFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())), 45);
        }
    }

    // ---- Ads ----

    /** 0 none, 1 Facebook native, 2 AdMob native, 3 web banner, 4 AdMob banner. */
    public int getAdType(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Purchase or noBanner wins over every network setting.
        if (prefs.getBoolean("isPurchased", false) || prefs.getBoolean("noBanner", false)) return 0;
        if (PhilistWorsh.facebookAdsEnabled) return 1;
        // Facebook is preferred; AdMob chooses native or banner by device; with neither network
        // enabled the web banner is used.
        if (PhilistWorsh.adMobAdsEnabled) return getAdMobNativeSwitch(context) == 1 ? 2 : 4;
        return 3;
    }

    /** 1 when AdMob native ads suit the device (not a low-RAM one). */
    public int getAdMobNativeSwitch(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Low-RAM devices and those below API 21 get 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !manager.isLowRamDevice() ? 1 : 0;
    }

    /** Fills the native ad view; the body only in the large variant. */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean large) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button action = adView.findViewById(R.id.ad_call_to_action);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);
        if (large && nativeAd.getBody() != null) {
            body.setText(nativeAd.getBody());
            adView.setBodyView(body);
        } else {
            // GONE frees the body's space; a missing call to action is only INVISIBLE, so the
            // layout keeps its size.
            body.setVisibility(View.GONE);
        }
        if (nativeAd.getCallToAction() != null) {
            action.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(action);
        } else {
            action.setVisibility(View.INVISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /** A 50 dp banner as wide as the window. */
    public AdSize getBannerAdSize(Context context, AppCompatActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // AdSize takes dp: 1080 px at density 3.0 gives a 360 x 50 banner.
        return new AdSize((int) (metrics.widthPixels / metrics.density), 50);
    }

    /** Every third chapter change shows the interstitial if one is loaded, else loads one. */
    public void showInterstitialIfDue(Context context, AppCompatActivity activity) {
        if (!isNetworkAvailable(context) || !PhilistWorsh.facebookAdsEnabled || activity.isFinishing()
                || PhilistWorsh.chapterScreenCount % 3 != 0) return;
        // When none is ready, one is loaded for the next turn.
        if (!FacebookInterstitial.INSTANCE.showIfReady(activity)) {
            FacebookInterstitial.INSTANCE.loadAd(context.getApplicationContext());
        }
    }

    // ---- Device and app facts (push registration) ----

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? "" : telephony.getNetworkCountryIso();
        // Network country first, then SIM, then the locale; the result is upper-cased.
        if ((country == null || country.isEmpty()) && telephony != null) country = telephony.getSimCountryIso();
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        return country.toUpperCase(Locale.US);
    }

    public int getVersionCode(Context context) {
        // The long version code is cut to an int.
        return (int) PackageInfoCompat.getLongVersionCode(packageInfo(context));
    }

    public int getRegistrationVersionCode(Context context) {
        return getVersionCode(context);
    }

    public String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e); // the app's own package is always there
        }
    }

    /** Installer package ("" when installed by hand). */
    public String getInstallerPackage(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    /** 1 when Facebook, Twitter, Instagram, WhatsApp or Chrome (1-5) is installed, else 0. */
    public int getSocialAppFlag(int app, Context context) {
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android",
                "com.whatsapp", "com.android.chrome"};
        // app must be 1 to 5; other values throw ArrayIndexOutOfBoundsException.
        return isPackageInstalled(context, packages[app - 1]) ? 1 : 0;
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Purchase info as Base64 for storing and sending. */
    public String encodePurchaseInfo(String info) {
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(info.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }
    // ---- Chapter screen ----

    /** The last chapter read in a book, kept under "last" plus the book name. */
    public String getLastChapter(Context context, String bookName) {
        // null when the book has no saved chapter.
        return getPreferences(context).getString("last" + bookName, null);
    }

    /** 1 when the launcher takes pinned shortcuts, else 0; compared with "ShorcutInstalled". */
    public int getShortcutStatus(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context) ? 1 : 0;
    }

    public boolean isShortcutNeeded(Context context) {
        return getShortcutStatus(context) == 1;
    }

    /** Asks the launcher for a shortcut to the app and records that it was asked. */
    public void createShortcut(Context context) {
        Intent intent = new Intent(context, JudgmenStumbli.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(intent).build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        // Stores launcher support, not whether the user accepted the pin.
        getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutStatus(context)).apply();
    }
}
