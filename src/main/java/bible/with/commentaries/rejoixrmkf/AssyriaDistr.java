/*
 * Shows one Bible verse over a background image and lets the user swap the background or share the
 * screen as an image. It also fills an ad container by working through several ad sources in turn.
 * onCreate picks the verse from intent extras, from saved state or from a random database row. It
 * then posts a runnable that sets the verse text size from the ad container's height once layout
 * is done. The click handler and both permission callbacks all end in shareImage, which captures
 * rootLayout as a bitmap when some app can receive the intent. The three ad loaders hand off to
 * each other on failure and share attemptCount; once it passes 6, loadWebBannerAd ends the chain,
 * and the lifecycle methods later pause, resume and release whatever views the loaders stored in
 * fields.
 */
package bible.with.commentaries.rejoixrmkf;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.whereasheigh.StatuFathers;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Verse share screen. It also receives EasyPermissions results, which onRequestPermissionsResult
 * forwards, and turns each request code into a share to one target.
 */
@SuppressWarnings("Convert2Lambda")
public class AssyriaDistr extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    // Layout variables
    private WebView webView;
    /**
     * Admob native ad now on screen. When a newer one loads, this one is destroyed and replaced,
     * and onDestroy destroys whatever is left here.
     */
    private NativeAd nativeAd;
    /**
     * Set only in loadFacebookNativeAd. Its listener inflates largeLayoutRes into nativeAdLayout
     * and registers the inflated views for clicks.
     */
    private com.facebook.ads.NativeAd fbNativeAd;
    /**
     * Facebook ad view inflated in onAdLoaded. The error paths remove it from adContainer, which
     * does nothing while it is still null.
     */
    private LinearLayout fbAdView;
    /**
     * Passed to registerViewForInteraction as the icon view. adMediaLarge goes in the media view
     * slot. Both are destroyed in onDestroy.
     */
    private MediaView adMedia;
    private MediaView adMediaLarge;
    private NativeAdLayout nativeAdLayout;
    /**
     * Inflated from smallLayoutRes for each Admob native ad. The root of that layout must be a
     * NativeAdView, or the cast in onNativeAdLoaded fails.
     */
    private NativeAdView admobNativeView;
    private NativeAdListener fbAdListener;
    private LinearLayout adContainer;
    /**
     * Created inside the banner runnable. onPause, onResume and onDestroy act on it only when it
     * is non-null.
     */
    private AdView bannerAdView;
    /**
     * Holds the background drawable. It is also the view that shareImage turns into the shared
     * bitmap, so everything inside it appears in the image.
     */
    private RelativeLayout rootLayout;
    private StatuFathers titleView;
    private TextView subtitleView;
    /**
     * Row from getRandomBless, read by index: 0 verse number, 1 book id, 2 chapter number, 3 book
     * name, 4 verse text.
     */
    private ArrayList<String> verses;
    /**
     * Last runnable posted to adContainer. The text-size runnable in onCreate and the banner
     * runnable both assign it, so onPause and onDestroy cancel only the later of the two.
     */
    private Runnable layoutRunnable;

    // State flags
    private boolean useLowImage, pageError;

    /**
     * Ad layouts picked by the height band in the layout runnable. Admob native inflates
     * smallLayoutRes and Facebook native inflates largeLayoutRes.
     */
    private int smallLayoutRes, largeLayoutRes;

    /**
     * Held so the click listeners can pass the activity to openChapter.
     */
    private AppCompatActivity activity;

    // Declare variable
    private boolean fromCall;
    /**
     * attemptCount starts at 1 and only incrementAttempt raises it. Every loader checks it against
     * 6, so failed loads stop cycling after a few rounds. fontSize feeds the scale built in
     * onResume. textSize is the base size from the height band.
     */
    private int bookId, chapterNumber, verseNumber, chapterCount, fontSize, imageBg, textSize, attemptCount = 1;
    /**
     * fromValue equal to "call" marks a call screen, which changes how back behaves. refValue is
     * only carried through saved state. imageName names the captured share file.
     */
    private String shareTitle, refValue, imageName, fromValue, verseText, bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initial start
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept for the anonymous listeners, where "this" would be the listener object and not the
        // activity.
        activity = this;

        // Older devices use the low image layout
        final int contentView;
        // From Lollipop on the full layout is used. Older devices get the other layout, and
        // useLowImage later selects the low image icon for the background button.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            contentView = R.layout.ringstr_solemn;
        } else {
            contentView = R.layout.prince_wcnvs;
            useLowImage = true;
        }
        setContentView(contentView);

        // Read before the hide call further down. It may be null, which that call checks for.
        final ActionBar supportActionBar = getSupportActionBar();

        preferenceHelper.setupWindow(appContext, getWindow());

        // Start layout
        rootLayout = findViewById(R.id.xheavensImposs);
        adContainer = findViewById(R.id.nderisiEshcol);
        titleView = findViewById(R.id.msecondJerusa);
        subtitleView = findViewById(R.id.wnojysArqpd);
        final TextView watermark = findViewById(R.id.jmoreoveAccused);
        titleView.setText("");
        subtitleView.setText("");
        watermark.setText("");
        // The watermark ends up showing the package name. The empty text set just before is
        // overwritten at once.
        watermark.setText(appContext.getPackageName());
        // Default banner size
        smallLayoutRes = R.layout.famin_straite;
        // Default layouts, in use until the layout runnable runs. An ad that loads before layout
        // finishes is inflated from these.
        largeLayoutRes = R.layout.howsoev_lawful;

        //hide action bar
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        //Setup Analytics
        if (analytics != null) {
            // analytics may be null here. The same "After" name is used later as the category for
            // share events.
            analytics.logScreenView(this, "After");
        }
        final boolean isPurchased = preferences.getBoolean("isPurchased", false);
        final boolean noBanner = preferences.getBoolean("noBanner", false);
        // The default comes from a string resource parsed with Integer.parseInt, so that resource
        // must hold a whole number.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.dswalloGswm)));

        // Ads configuration...
        PhilistWorsh.backPressCount = 0;
        // Ads load only when preferenceHelper.isNetworkAvailable passes and the user has neither "noBanner"
        // nor "isPurchased" set. Otherwise adContainer keeps only the layout runnable below.
        if (preferenceHelper.isNetworkAvailable(appContext) && !noBanner && !isPurchased) {
            // The stored ad type picks the first source to try. Any value outside 0 to 4 matches
            // no case, so no ad is requested.
            final int bannerType = preferenceHelper.getAdType(appContext);
            switch (bannerType) {
                // 0 = clear ads container, then Facebook Native
                // 1 = Facebook Native
                // 2 = Admob Native
                // 3 = Web banner
                // 4 = Admob Banner
                case 0:
                    //clear ads container and continue below
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                // Case 0 has no break, so after clearing the container it runs the Facebook native
                // load of case 1.
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    loadWebBannerAd();
                    break;
                case 4:
                    loadAdmobBannerAd();
                    break;
            }
        }

        // Fetched before the extras are read, so the call branch below can use this row without a
        // second query.
        verses = bibleDatabase.getRandomBless();

        // Get extra bundle from previous activity
        final Bundle extras = getIntent().getExtras();
        // A "call" screen that is made again, for example when turned, keeps its verse from the
        // saved state instead of picking a new one.
        if (extras != null && !(savedInstanceState != null && "call".equals(extras.getString("from")))) {
            // Get value from previous activity
            fromValue = extras.getString("from");
            // Stored only so onSaveInstanceState can write it back.
            refValue = extras.getString("ref");

            // Check if from call intent
            if (fromValue != null && fromValue.equals("call")) {
                // Use a verse from the database to share
                fromCall = true;
                // When the row is empty, every verse field keeps its default, 0 or null, and
                // imageBg stays 0.
                if (verses.size() > 0) {
                    verseText = verses.get(4);
                    bookName = verses.get(3);
                    verseNumber = Integer.parseInt(verses.get(0));
                    chapterNumber = Integer.parseInt(verses.get(2));
                    bookId = Integer.parseInt(verses.get(1));
                    // Get image background
                    imageBg = preferenceHelper.getRandomBackground(appContext);
                    // Chapter count for the chosen book. It is passed on to openChapter when the
                    // verse is tapped.
                    chapterCount = bibleDatabase.getChapterCount(bookId);
                }
            } else {
                // Default image change
                final ImageView changeImageIcon = findViewById(R.id.pazubahDiminis);
                // Non-call screens show the change image control with the icon that matches the
                // layout picked by SDK level.
                final TextView changeImageLabel = findViewById(R.id.nkeepetMpiag);
                if (useLowImage) {
                    changeImageIcon.setImageResource(R.drawable.ic_low_image);
                } else {
                    changeImageIcon.setImageResource(R.drawable.three_apostle);
                }
                changeImageLabel.setText(R.string.xglorifiMischie);
                // Initialization
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                // This branch also runs for a non-call screen that is being rebuilt, and then the
                // saved background wins over the extra. That keeps a background the user changed
                // before rotating.
                imageBg = savedInstanceState != null ? savedInstanceState.getInt("imgBg") : extras.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {
            // Restore saved state
            verseText = savedInstanceState.getString("v_text");
            // Reached only with saved state and no usable extras, that is, a rebuilt call screen
            // or one opened with no extras. The keys match those written in onSaveInstanceState.
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            imageBg = savedInstanceState.getInt("imgBg");
            refValue = savedInstanceState.getString("ref");
            fromValue = savedInstanceState.getString("from");
            // Restoring fromCall keeps the background button fetching a new verse after a rebuild.
            fromCall = savedInstanceState.getBoolean("fromCall");
        } else {
            // Fallback - use a verse from the database
            fromCall = true;
            // Same as above "if from call" fetch from database to share
            if (verses.size() == 0) {
                // A single retry. The lines below then read indices 0 to 4 with no size check, so
                // the second result must hold at least five entries.
                verses = bibleDatabase.getRandomBless();
            }
            verseText = verses.get(4);
            bookName = verses.get(3);
            verseNumber = Integer.parseInt(verses.get(0));
            chapterNumber = Integer.parseInt(verses.get(2));
            bookId = Integer.parseInt(verses.get(1));
            // Get image background
            imageBg = preferenceHelper.getRandomBackground(appContext);
            // Update chapter count
            chapterCount = bibleDatabase.getChapterCount(bookId);
        }

        // Create image name
        imageName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        // Set background image
        rootLayout.setBackground(preferenceHelper.getBackgroundDrawable(appContext, imageBg));
        // Animate background
        rootLayout.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.remembe_thereo));

        // Set text
        final String quotedVerse = "\"" + verseText + "\"";
        // For example, "Genesis", chapter 1, verse 3 gives "Genesis 1:3". The imageName built
        // above joins the numbers with no separator, so book 1, chapter 2, verse 3 gives the
        // package name plus "_123".
        shareTitle = bookName + " " + chapterNumber + ":" + verseNumber;

        // Text size default
        textSize = 15;

        // The post runs after layout, so adContainer.getHeight() is known. The height, after
        // pxToDp, picks both ad layouts and the base verse text size. For example, 200 falls
        // in the 190 to 250 band, giving size 16. Anything at or below 150 gives 10, and anything
        // above 550 gives 26.
        adContainer.post(layoutRunnable = new Runnable() {
            // Runs once, after adContainer has been laid out. onPause removes it if it is still
            // pending.
            @Override
            public void run() {
                // Set banner size for better view
                final int adContainerHeight = preferenceHelper.pxToDp(appContext, adContainer.getHeight());
                // Check height
                if (adContainerHeight <= 150) {
                    smallLayoutRes = R.layout.chalde_never;
                    largeLayoutRes = R.layout.southwa_jebusi;
                    textSize = 10;
                } else if (adContainerHeight > 150 && adContainerHeight <= 190) {
                    smallLayoutRes = R.layout.famin_straite;
                    largeLayoutRes = R.layout.howsoev_lawful;
                    textSize = 14;
                } else if (adContainerHeight > 190 && adContainerHeight <= 250) {
                    smallLayoutRes = R.layout.ziklag_silverl;
                    largeLayoutRes = R.layout.knowle_appear;
                    textSize = 16;
                } else if (adContainerHeight > 250 && adContainerHeight <= 350) {
                    smallLayoutRes = R.layout.htofq_agains;
                    largeLayoutRes = R.layout.zoumb_rfhza;
                    textSize = 18;
                } else if (adContainerHeight > 350 && adContainerHeight <= 450) {
                    // The bands from 350 to 450, from 450 to 550 and above 550 share the same two
                    // layouts. Only the base text size differs, at 22, 24 and 26.
                    smallLayoutRes = R.layout.quietne_stretch;
                    largeLayoutRes = R.layout.ungod_fruit;
                    textSize = 22;
                } else if (adContainerHeight > 450 && adContainerHeight <= 550) {
                    smallLayoutRes = R.layout.quietne_stretch;
                    largeLayoutRes = R.layout.ungod_fruit;
                    textSize = 24;
                } else {
                    textSize = 26;
                    smallLayoutRes = R.layout.quietne_stretch;
                    largeLayoutRes = R.layout.ungod_fruit;
                }
                // The final size comes from getVerseTextSize with the band's base size and the
                // quoted verse.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferenceHelper.getVerseTextSize(textSize, quotedVerse));
                // Animate text
                titleView.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.remembe_thereo));
                // The title and subtitle get their text only here, so they stay blank until this
                // runnable has run.
                titleView.setText(quotedVerse);
                subtitleView.setText(shareTitle);
            }
        });

        // Tapping the verse or its reference opens the same chapter at this verse, with the
        // chapter count and the constant 1 passed as they are.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceHelper.openChapter(activity, bookName, chapterNumber,
                        bookId, verseNumber, chapterCount, 1);
            }
        });
        subtitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferenceHelper.openChapter(activity, bookName, chapterNumber,
                        bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    /**
     * OnClick function
     */
    public void cvepFaithf(View v) {
        // Dispatches on view id. Several ids share an action, so both qwzupfExpecta and
        // zgirdeSorrows share the image to the "ig" target.
        final int id = v.getId();
        if (id == R.id.qwzupfExpecta) {
            shareImage(rootLayout, true, "ig");
        } else if (id == R.id.nkeepetMpiag || id == R.id.pazubahDiminis) {
            // Change image background
            int newBg = preferenceHelper.getRandomBackground(appContext);
            // imageBg is updated so that onSaveInstanceState keeps the new background across a
            // rebuild.
            imageBg = newBg;
            rootLayout.setBackground(preferenceHelper.getBackgroundDrawable(appContext, newBg));
            rootLayout.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.remembe_thereo));
            // If verse is from call intent
            // Fetch & update a new share verse from database
            if (fromCall) {
                verses = bibleDatabase.getRandomBless();
                if (verses.size() > 0) {
                    verseText = verses.get(4);
                    bookName = verses.get(3);
                    verseNumber = Integer.parseInt(verses.get(0));
                    chapterNumber = Integer.parseInt(verses.get(2));
                    bookId = Integer.parseInt(verses.get(1));
                    chapterCount = bibleDatabase.getChapterCount(bookId);
                    // imageName and shareTitle are rebuilt so that the next capture and share text
                    // refer to the new verse. The text size keeps the value the layout runnable
                    // chose.
                    imageName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                    shareTitle = bookName + " " + chapterNumber + ":" + verseNumber;
                    subtitleView.setText(shareTitle);
                    titleView.setText(verseText);
                }
            }
        } else if (id == R.id.zgirdeSorrows) {
            shareImage(rootLayout, true, "ig");
        } else if (id == R.id.cneriaNatio || id == R.id.wconsecrFirstli) {
            shareImage(rootLayout, true, "all");
        } else if (id == R.id.xreceivSqhmu || id == R.id.aalamothMurmur) {
            shareImage(rootLayout, true, "fb");
        } else if (id == R.id.ocanaanKeepers || id == R.id.cpestiPrisone) {
            shareImage(rootLayout, true, "wp");
        } else if (id == R.id.jprideFqumd || id == R.id.wqdstzManass) {
            // The last pair of ids opens GentileReigned on top of this screen.
            startActivity(new Intent(this, GentileReigned.class));
        }
    }

    /**
     * Functions for get file or image uri
     *
     * @return Uri of image or file
     */
    private Uri captureShareUri(View v, boolean isSaveUri) {
        // Get bitmap from view
        final Bitmap bitmap = preferenceHelper.viewToBitmap(v);
        // The empty string and true are passed to saveShareImage exactly as shown here.
        return preferenceHelper.saveShareImage(appContext, bitmap, isSaveUri, shareTitle,
                verseText, imageName, "", true);
    }

    /**
     * Builds an ACTION_SEND intent carrying the app name and share text. For a named target it
     * limits the intent to that app's package when the app is installed. It attaches a captured
     * image only if some activity can receive the intent, and otherwise sends plain text, then
     * always opens a chooser.
     */
    private void shareImage(final View v, boolean isSaveUri, final String shareIntentPackage) {
        // Get share text
        final String shareText = preferenceHelper.getShareText(appContext, "Other",
                bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        // Build the share intent
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(R.string.app_name));
        // The text extra is attached in every case, so text-only apps still get the verse even
        // when an image is attached.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Set the default type for sharing step by step
        shareIntent.setType("image/jpeg");
        // If intent packages is not null - share to target package
        switch (shareIntentPackage) {
            // "all" sets no package, so the chooser lists every app that accepts the intent.
            case "all":
                // Try using option intent chooser package
                break;
            case "ig":
                // Using Instagram
                if (preferenceHelper.isInstagramInstalled(appContext)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "After", "Share image", "Instagram");
                        }
                        // The package is set only when the installed check passes. If the check
                        // fails, the intent stays open to every app, as with "all".
                        shareIntent.setPackage("com.instagram.android");
                    } catch (ActivityNotFoundException e) {
                        // Catch when Instagram not installed
                    }
                }
                break;
            case "wp":
                // Using Whatsapp
                if (preferenceHelper.isWhatsAppInstalled(appContext)) {
                    try {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "After", "Share image", "Whatsapp");
                        }
                        shareIntent.setPackage("com.whatsapp");
                    } catch (ActivityNotFoundException e) {
                        // Catch when Whatsapp not installed
                    }
                }
                break;
            case "fb":
                // Try using facebook, facebook lite or others
                if (preferenceHelper.isFacebookInstalled(appContext)) {
                    if (analytics != null) {
                        analytics.logEvent(appContext, "After", "Share image", "Facebook");
                    }
                    // Find the official facebook app first
                    if (preferenceHelper.isPackageInstalled(appContext, "com.facebook.katana")) {
                        shareIntent.setPackage("com.facebook.katana");
                    } else if (preferenceHelper.isPackageInstalled(appContext, "com.facebook.orca")) {
                        shareIntent.setPackage("com.facebook.orca");
                    } else if (preferenceHelper.isPackageInstalled(appContext, "com.facebook.android")) {
                        shareIntent.setPackage("com.facebook.android");
                    } else if (preferenceHelper.isPackageInstalled(appContext, "com.facebook.lite")) {
                        shareIntent.setPackage("com.facebook.lite");
                    }
                }
                break;
        }
        // Set & open chooser
        String shareVia = appContext.getResources().getString(R.string.itrustetJoash);
        // Attach the image if any app can receive the intent
        final PackageManager packageManager = getPackageManager();
        // The query uses the current type and any package limit. A limited intent whose app has no
        // matching activity gives an empty list.
        final List<ResolveInfo> activityList = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The view is captured only when at least one activity matches. Otherwise the type becomes
        // text/plain and only the text goes out.
        if (activityList.size() > 0) {
            // Capture the view as an image and get its uri
            Uri imageFileUri = captureShareUri(v, isSaveUri);
            // Set share uri to stream
            if (imageFileUri != null) {
                // When captureShareUri returns null, the intent keeps its image type and carries
                // only the text extra.
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
            }
        } else {
            // Or share as a text
            shareIntent.setType("text/plain");
        }
        //Open share
        try {
            // If no activity can handle the chooser, the exception is caught and no share screen
            // opens.
            startActivity(Intent.createChooser(shareIntent, shareVia));
        } catch (ActivityNotFoundException e) {
            // No activity to handle the chooser, do nothing
        }
    }

    // -----------------------------------------------------------

    /**
     * For retrieving permissions
     *
     * @param requestCode        Request code for permission(s)
     * @param permissionsGranted List of Permission granted
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> permissionsGranted) {
        // Request codes map to targets: 12 all, 13 fb, 14 wp, 15 ig. Any other code is only
        // logged. These paths pass isSaveUri as false, while the click handler passes true.
        analytics.logEvent(appContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(rootLayout, false, "all");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * For retrieving permissions
     *
     * @param requestCode   Request code for permission(s)
     * @param permissionDen List of Permission denied
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> permissionDen) {
        // A denial still shares, with the same code mapping and isSaveUri false. Only the logged
        // label differs from the granted path.
        analytics.logEvent(appContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(rootLayout, false, "all");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * For retrieving permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Facebook Native Ads
     */
    private void loadFacebookNativeAd() {
        // Each loader first checks attemptCount. Once it passes 6, the chain goes to the web
        // banner. For example, three rounds of Facebook then Admob failures raise it from 1 to 7.
        if (attemptCount <= 6) {
            // Needs both an installed Facebook app and the shared enabled flag. Otherwise the
            // attempt counts and Admob native is tried.
            if (preferenceHelper.isFacebookInstalled(appContext) && PhilistWorsh.facebookAdsEnabled) {
                if (adContainer != null) {
                    // Instantiate a NativeAd object.
                    fbNativeAd = new com.facebook.ads.NativeAd(appContext, getString(R.string.uhillsKidneys));
                    // Set a listener to get notified on changes or when the user interact with the ad.
                    fbAdListener = new NativeAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // On a load error the view is removed, the attempt counts and Admob
                            // native is tried next.
                            analytics.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                            adContainer.removeView(fbAdView);
                            incrementAttempt();
                            loadAdmobNativeAd();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // A fresh ad replaces the views of any earlier one, which
                            // unregisterView releases first.
                            if (fbNativeAd != null) {
                                // Unregister last ad
                                fbNativeAd.unregisterView();
                                // Find the native ad layout
                                nativeAdLayout = findViewById(R.id.yescapedMyugo);
                                // Inflate the Ad view.
                                if (nativeAdLayout != null) {
                                    // Inflated with attachToRoot false so that addView below adds
                                    // it exactly once. fbAdView stays null when the layout has no
                                    // nativeAdLayout.
                                    nativeAdLayout.setVisibility(View.VISIBLE);
                                    LayoutInflater inflater = LayoutInflater.from(AssyriaDistr.this);
                                    fbAdView = (LinearLayout) inflater.inflate(largeLayoutRes, nativeAdLayout, false);
                                }
                                if (fbAdView != null && nativeAdLayout != null) {
                                    // Add the Ad view into the ad container.
                                    nativeAdLayout.addView(fbAdView);
                                    // Create native UI using the ad metadata.
                                    adMedia = fbAdView.findViewById(R.id.vinterprHeshb);
                                    final TextView nativeAdTitle = fbAdView.findViewById(R.id.jhousehLevites);
                                    final TextView nativeAdBody = fbAdView.findViewById(R.id.goffereFeari);
                                    adMediaLarge = fbAdView.findViewById(R.id.native_ad_media);
                                    final Button nativeAdCallToAction = fbAdView.findViewById(R.id.strumpetWounded);
                                    // Set values
                                    nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                    nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                    nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
                                    // Create a AdOptionView
                                    final LinearLayout adChoicesContainer = findViewById(R.id.sprospArmor);
                                    // The options icon is built against nativeAdLayout, then
                                    // placed in its own container. removeAllViews runs first so
                                    // that repeated loads do not stack icons.
                                    final AdOptionsView adOptionsView = new AdOptionsView(AssyriaDistr.this, fbNativeAd, nativeAdLayout);
                                    // Set the color (rgb)
                                    adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.cydmfkZveu));
                                    adOptionsView.setSingleIcon(true);
                                    adOptionsView.setIconSizeDp(15);
                                    adChoicesContainer.removeAllViews();
                                    adChoicesContainer.addView(adOptionsView, 0);
                                    // Explicitly define the clickable elements
                                    final List<View> clickableViews = new ArrayList<>();
                                    // Only the media, title, body and call-to-action views respond
                                    // to clicks on the ad. The whole fbAdView is still the
                                    // registered container.
                                    clickableViews.add(adMedia);
                                    clickableViews.add(nativeAdTitle);
                                    clickableViews.add(nativeAdBody);
                                    clickableViews.add(nativeAdCallToAction);
                                    // Register the clickable views to listen for clicks
                                    fbNativeAd.registerViewForInteraction(fbAdView, adMediaLarge, adMedia, clickableViews);
                                }
                            } else {
                                // Unlike onError, this path calls loadAdmobNativeAd without
                                // counting an attempt.
                                analytics.logEvent(appContext, "Facebook", "Native", "Error: null " + "onAdLoaded");
                                adContainer.removeView(fbAdView);
                                loadAdmobNativeAd();
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            analytics.logEvent(appContext, "Facebook", "Native", "Click");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }

                        @Override
                        public void onMediaDownloaded(Ad ad) {

                        }
                    };
                    // Request ad
                    fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbAdListener).build());
                } else {
                    // A missing container still counts an attempt, so the Facebook and Admob pair
                    // cannot loop without end.
                    incrementAttempt();
                    loadAdmobNativeAd();
                }
            } else {
                incrementAttempt();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBannerAd();
        }
    }

    /**
     * Admob Native Ads
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Admob native needs the shared enabled flag and a container. The native switch then
        // decides between native and banner.
        if (attemptCount <= 6) {
            if (PhilistWorsh.adMobAdsEnabled && adContainer != null) {
                // Native ads switch
                final int admobNativeSwitch = preferenceHelper.getAdMobNativeSwitch(appContext);
                // Only the value 1 loads native ads. Any other value goes straight to the banner
                // without counting an attempt.
                if (admobNativeSwitch == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.qfoughtEvil));
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NotNull NativeAd unifiedNativeAd) {
                            // isDestroyed exists only from API 17. Below that, only isFinishing
                            // and isChangingConfigurations are checked.
                            boolean isActivityDestroyed = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isActivityDestroyed = isDestroyed();
                            }
                            // An ad that arrives after the activity is closing or being rebuilt is
                            // destroyed and not shown, so it never attaches to dead views.
                            if (isActivityDestroyed || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // Show the ad.
                            if (nativeAd != null) {
                                // The previous ad is destroyed before the field is overwritten.
                                // Otherwise its reference would be lost.
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;
                            // Inflated with a null parent, so adContainer supplies the layout
                            // params when the view is added.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(smallLayoutRes, null);
                            preferenceHelper.populateNativeAdView(unifiedNativeAd, admobNativeView, true);
                            // Clears anything already in the container, such as a banner or an
                            // earlier native ad, so only one ad shows.
                            adContainer.removeAllViews();
                            adContainer.addView(admobNativeView);
                        }
                    });
                    // Start video ads muted
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(adOptions);
                    final AdRequest.Builder adRequest = new AdRequest.Builder();
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NotNull LoadAdError errorCode) {
                            // On failure the attempt counts and the Admob banner is tried next.
                            adContainer.removeView(admobNativeView);
                            analytics.logEvent(appContext, "Admob", "Native", "Error: " + errorCode);
                            incrementAttempt();
                            loadAdmobBannerAd();
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(appContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(appContext, "Admob", "Native", "Click");
                        }
                    }).build().loadAd(adRequest.build());
                } else {
                    loadAdmobBannerAd();
                }
            } else {
                // With Admob off or no container, the attempt counts and the chain goes back to
                // Facebook native.
                incrementAttempt();
                loadFacebookNativeAd();
            }
        } else {
            loadWebBannerAd();
        }
    }

    /**
     * Admob Banner Ads
     */
    private void loadAdmobBannerAd() {
        if (attemptCount <= 6) {
            if (PhilistWorsh.adMobAdsEnabled && adContainer != null) {
                // Posted so that the container has its measured size. This runnable replaces the
                // reference in layoutRunnable, so pausing cancels it if it has not run yet.
                adContainer.post(layoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Detect Orientation
                        final int orientation = getResources().getConfiguration().orientation;
                        // Set banner size for better view
                        final int adContainerHeight = preferenceHelper.pxToDp(appContext, adContainer.getHeight());
                        final int adContainerWidth = preferenceHelper.pxToDp(appContext, adContainer.getWidth());
                        final int statusBarHeight = preferenceHelper.pxToDp(appContext, preferenceHelper.getStatusBarHeight(appContext));
                        int adContainerFinalWidth = adContainerWidth;
                        // Sizes are first converted by pxToDp. Portrait example: 300 high with
                        // a 24 status bar gives 300 - 24 - 10 = 266, and 360 wide gives 360 - 70 =
                        // 290. In landscape the margins swap: height minus 70, and width minus the
                        // status bar minus 30.
                        int adContainerFinalHeight = adContainerHeight - statusBarHeight;
                        // Check orientation for new size
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            adContainerFinalHeight = adContainerHeight - 70;
                            adContainerFinalWidth = adContainerWidth - statusBarHeight - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            adContainerFinalHeight = adContainerHeight - statusBarHeight - 10;
                            adContainerFinalWidth = adContainerWidth - 70;
                        }
                        // Set the AdSize.
                        AdSize adSize;
                        // Both sides must stay positive. For example, in landscape a height of 60
                        // gives 60 - 70 = -10, so the full-width, auto-height size is used.
                        if (adContainerFinalWidth > 0 && adContainerFinalHeight > 0) {
                            adSize = new AdSize(adContainerFinalWidth, adContainerFinalHeight);
                        } else {
                            // Fallback to default banner
                            adSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
                        }
                        //Ad view
                        bannerAdView = new AdView(appContext);
                        // Add ad size here
                        bannerAdView.setAdSize(adSize);
                        bannerAdView.setAdUnitId(appContext.getString(R.string.lhxeHollow));
                        // Centres the banner, which may be smaller than the container after the
                        // margins are taken off.
                        adContainer.setGravity(Gravity.CENTER);
                        //Ad request
                        final AdRequest.Builder adRequest = new AdRequest.Builder();
                        // The banner is added next to anything already in the container, not in
                        // place of it.
                        adContainer.addView(bannerAdView);
                        bannerAdView.loadAd(adRequest.build());
                        // Set ad listener
                        bannerAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NotNull LoadAdError errorCode) {
                                // On failure the banner is removed, the attempt counts and
                                // Facebook native is tried next.
                                adContainer.removeView(bannerAdView);
                                analytics.logEvent(appContext, "Admob", "Banner", "Error: " + errorCode);
                                incrementAttempt();
                                loadFacebookNativeAd();
                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(appContext, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdClicked() {
                                analytics.logEvent(appContext, "Admob", "Banner", "Click");
                            }
                        });
                    }
                });
            } else {
                // With Admob off or no container, Facebook is tried without counting an attempt
                // here. The Facebook loader counts one if it cannot load either.
                loadFacebookNativeAd();
            }
        } else {
            loadWebBannerAd();
        }
    }

    /**
     * Web Banner Ads
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBannerAd() {
        // The web banner is shown only when isNetworkAvailable passes. Otherwise the ring ends with no
        // ad.
        if (preferenceHelper.isNetworkAvailable(appContext)) {
            // Start load website
            webView = findViewById(R.id.wpbstWsqoj);
            // If the layout has no WebView, the chain ends with no ad shown.
            if (webView != null) {
                // Make it view
                webView.setVisibility(View.VISIBLE);
                // Using hardware acceleration
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Hardware layers from KitKat on, software layers below that.
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings settings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Enable 3rd party cookie acceptance
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                // The banner page may run scripts, open windows and use DOM storage and the app
                // cache. These settings allow all of that.
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setPluginState(WebSettings.PluginState.ON);
                settings.setAppCacheEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                settings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Reset at each page start, so an error on one page does not hide a later
                        // page that loads fine.
                        pageError = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageError = true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (pageError) {
                            // INVISIBLE keeps the WebView's space in the layout, so the
                            // surrounding views do not shift when a failed page is hidden.
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with http, https or market schemes are handed to openUrl and
                        // kept out of the WebView. The banner page itself ends in ".banner.html",
                        // so it still loads inside the view. Any other scheme is left to the
                        // WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) &&
                                !url.endsWith(".banner.html")) {
                            preferenceHelper.openUrl(appContext, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                //load our web banner
                webView.loadUrl(getResources().getString(R.string.ovezmhRdvfy) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * The only place attemptCount changes. Every failure path that should count toward the limit
     * of 6 calls it.
     */
    private void incrementAttempt() {
        attemptCount++;
    }

    // -----------------------------------------------------------

    @Override
    public void onBackPressed() {
        // On a call screen, setActive(false) runs before finishAffinity closes every activity in
        // this task. Any other screen closes only itself.
        super.onBackPressed();
        // When opened with "call", back also calls setActive and closes the whole task through
        // finishAffinity. Otherwise only this activity closes.
        if (fromValue != null && fromValue.equals("call")) {
            preferenceHelper.setActive(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like back, including the call screen rule.
        onBackPressed();
        return true;
    }


    // Save state
    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the same ones read back in onCreate when there are no intent
        // extras or the screen is a "call" one. Renaming one side alone silently loses that field
        // after a restore.
        outState.putInt("ChapQuant", chapterCount);
        // Every verse field is saved together with fromValue and fromCall. onCreate needs all of
        // them to rebuild the same screen.
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", imageBg);
        outState.putString("ref", refValue);
        outState.putString("from", fromValue);
        outState.putBoolean("fromCall", fromCall);
    }

    @Override
    public void onStart() {
        // Only delegates to the superclass.
        super.onStart();
    }

    @Override
    public void onResume() {
        // Builds a scale by string: fontSize 2 gives "1.2f", which parses to 1.2, and fontSize 15
        // gives 1.15. parseFloat accepts the trailing f.
        String fontSizeString = "1." + fontSize + "f";
        // The scale is applied before super.onResume, on each resume.
        preferenceHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeString));
        /*
        Resume Banner Ads
        */
        if (bannerAdView != null) {
            // Resumes the banner that was paused in onPause.
            bannerAdView.resume();
        }
        if (preferenceHelper.isNetworkAvailable(appContext)) {
            if (webView != null) {
                // The WebView is resumed only under the same isNetworkAvailable check that was used to
                // load it.
                webView.onResume();
            }
        }
        // Called after the ad and WebView work is done.
        super.onResume();
    }

    @Override
    public void onPause() {
        // The WebView is paused under the same network check that guards its resume.
        if (preferenceHelper.isNetworkAvailable(appContext)) {
            // The WebView is paused only under the same isNetworkAvailable check that was used to load
            // it.
            if (webView != null) {
                webView.onPause();
            }
        }
        /*
        Pause Banner Ads
        */
        if (bannerAdView != null) {
            // Pauses the banner, which onResume resumes.
            bannerAdView.pause();
        }
        // Cancels a layout or banner runnable that has not run yet, so it cannot run while paused.
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        // Called after the WebView, banner and pending runnable have been handled.
        super.onPause();
    }

    @Override
    public void onStop() {
        // Only delegates to the superclass.
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The superclass runs first, then each ad object, view and runnable this activity made is
        // released.
        super.onDestroy();
        /*
        Destroy Banner Ads
        */
        if (nativeAd != null) {
            // Destroys the last Admob native ad still held.
            nativeAd.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        // Destroys the web banner WebView if one was loaded.
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }
        // Removes every ad view left in the container after the pending runnable is cancelled.
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (fbNativeAd != null) {
            // The Facebook ad is destroyed, unregistered and cleared, so nothing here still refers
            // to it.
            fbNativeAd.destroy();
            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }
        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            // The Facebook layout is emptied and the field cleared.
            nativeAdLayout = null;
        }
        if (fbAdListener != null) {
            // Drops the listener reference held in the field.
            fbAdListener = null;
        }
        if (adMedia != null) {
            // Both media views used by the Facebook ad are destroyed last.
            adMedia.destroy();
        }
        if (adMediaLarge != null) {
            adMediaLarge.destroy();
        }
    }
}
