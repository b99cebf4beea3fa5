/*
 * Shows one chapter as a list of verses and lets the user mark, favourite, annotate, copy, share
 * and listen to them. onCreate reads the book, chapter and verse from the intent extras, builds
 * the bottom bar and ad slot, and starts loader 112, whose cursor feeds an adapter made by
 * createVerseAdapter that styles each row from its mark and bis columns. Edits go through
 * bibleDatabase and then restart loader 112, so rows redraw from fresh data. Speech uses a static
 * TextToSpeech held in a SoftReference: startSpeech builds it, and speakChapter or speakVerse
 * queue the text. Moving to another chapter starts a new instance of this activity with new
 * extras.
 */
package bible.with.commentaries.rejoixrmkf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.with.commentaries.GentileReigned;
import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.doorkexecute.ChapterPickerDialog;
import bible.with.commentaries.doorkexecute.FontSizeDialog;
import bible.with.commentaries.doorkexecute.VerseNoteDialog;
import bible.with.commentaries.presbbuyeth.SimpleRowCursorAdapter;
import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.SwipeTouchListener;
import bible.with.commentaries.whereasheigh.VerseLinkMovementMethod;
import bible.with.commentaries.whereasheigh.NaturEverla;
import bible.with.commentaries.whereasheigh.SanctAbsent;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The activity is its own search text listener and the callback for loader 112. The fields
 * preferences, preferenceHelper, bibleDatabase, analytics and appContext are used throughout but
 * not declared here, so they are inherited.
 */
public class ChildrePriest extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

// ------------------------------
// # CONSTANTS
// ------------------------------

	// The columns we are interested in from the database
	private final String[] verseColumns = new String[] {
			"numero",
			"texto"
		};

	// The views that should be used to display the columns
	private final int[] rowViewIds = new int[] {
			R.id.othirtiLikewis,
			R.id.hconsumNepht
		};

	/**
	 * Only posts the delayed message built in onNewIntent. onPause and onDestroy remove that
	 * callback, so a pending message is dropped when the screen pauses or is destroyed.
	 */
	private final ChapterHandler handler = new ChapterHandler(this);

// ------------------------------
// # VARIABLES
// ------------------------------

	private static SoftReference<TextToSpeech> ttsRef;

	private String bookName;
	private String language;
	private String voicesString;
	private String referer;

	private double speechPitch;
	private double speechRate;

	/**
	 * Suppresses the interstitial check in onResume. It is set by an orientation change seen in
	 * onCreate, by onNewIntent and by onRestart, and it is not set back to false anywhere in this
	 * class.
	 */
	private boolean needReload;
	/**
	 * The web banner's client sets this on a load error and clears it when a page starts.
	 * onPageFinished hides the WebView while it is still set.
	 */
	private boolean pageError;
	private boolean purchased;
	/**
	 * Static like ttsRef. It becomes true only after a successful engine init, and releaseSpeech,
	 * an init error or an utterance error clear it. While it is false, the sound controls call
	 * startSpeech instead of speaking directly.
	 */
	private static boolean ttsReady;
	/**
	 * True while the search field is expanded or holds text. speakChapter and speakVerse show the
	 * error toast instead of speaking while it is set.
	 */
	private boolean searchActive;
	/**
	 * These three display switches are read from preferences in onCreate, and toggleOption flips
	 * and saves them. createVerseAdapter gets a copy of each, and a row shows an optional part
	 * only when both the copy and the field are true.
	 */
	private boolean showComments;
	private boolean showNotes;
	private boolean showNumbers;
	/**
	 * Each flag records that a dialog singleton was opened from this screen, so the lifecycle
	 * methods call close on it. Notes close in onDestroy, the chapter picker in onPause and
	 * onDestroy, and the font dialog in onStop and onDestroy.
	 */
	private boolean notesChanged;
	private boolean chaptersShown;
	private boolean textSizeChanged;

	/**
	 * bookId keys the verse query and navigation. bookNumber, set in onCreate from
	 * bibleDatabase.getBookNumberById, keys the subheading, comment and note lookups.
	 */
	private int bookId;
	/**
	 * The target verse from the extras, or 0 when there is none. A non-zero value scrolls the list
	 * to that verse and tints its row, and on a daily launch that row gets inverted colours.
	 */
	private int verse;
	private int fontSize;
	/**
	 * Total number of books from the bookTotal preference, 0 when unset. navigateChapter does not
	 * go past it, so with the default 0, "next" on the last chapter of any book does nothing.
	 */
	private int bookCount;
	private int chapter;
	private int chapterCount;
	/**
	 * Equals 1 for a daily launch. onCreate then saves the chapter as last read and cancels a
	 * notification, and getView gives the target row the daily colours. navigateChapter finishes
	 * this instance whenever the value is non-zero.
	 */
	private int dailyFlag;
	private int bookNumber;
	private int nightMode;
	/**
	 * ttsIndex counts the Chapter utterances that have finished since the last reset, and ttsCount
	 * is the row count of the cursor last queued. speakChapter starts at row ttsIndex, so a
	 * non-zero index skips the header and the rows already counted.
	 */
	private int ttsIndex;
	private int ttsCount;
	private int textColor;
	/**
	 * highlightColor is the plain row background that getView gives unmarked rows.
	 * onCreateContextMenu compares a row's background against it to choose the mark item's title.
	 */
	private int highlightColor;
	private int highlightTextColor;
	private int verseTextColor;
	private int numberTextColor;
	/**
	 * Picked once per screen by preferenceHelper.getRandomBackground and passed to AssyriaDistr
	 * when a verse is shared as an image.
	 */
	private int imageBackground;
	/**
	 * Counts attempts across the ad fallback chain, starting at 1. Most give-up paths increment
	 * it, and once it is above 6 the next step goes to loadWebBanner.
	 */
	private int adAttempt = 1;

	private TextView titleView;
	private TextView emptyView;
	private ImageView commentsButton;
	private ImageView notesButton;
	private ImageView numbersButton;
	private ImageView soundButton;
	private Menu optionsMenu;
	private NativeAd nativeAd;
	private UtteranceProgressListener utteranceListener;
	private ViewGroup rootView;
	private LinearLayout bottomBar;
	private LinearLayout adContainer;
	private LinearLayout nativeBannerView;
	private NativeAdLayout nativeAdLayout;

	/**
	 * Holds the holder of the row most recently bound in getView; onDestroy clears it.
	 */
	private SimpleRowCursorAdapter.ViewHolder lastHolder;
	private SimpleRowCursorAdapter adapter;
	private Dialog exitDialog;
	private ProgressDialog progressDialog;
	private ListView listView;
	/**
	 * The row click handler, the context menu handler and getView all reassign this field.
	 * onDestroy closes whatever cursor it last held.
	 */
	private Cursor cursor;
	private NativeBannerAd nativeBannerAd;
	private NativeAdView nativeAdView;
	private BottomSheetDialog bottomSheet;
	/**
	 * Built in onNewIntent and removed from the handler in onPause and onDestroy.
	 */
	private Runnable pendingToast;
	private AdView bannerAdView;
	/**
	 * Set only when loadWebBanner finds its view. It is paused, resumed and destroyed along with
	 * the activity.
	 */
	private WebView webView;
	private AppCompatActivity activity;
	/**
	 * An overlay with a spinner, added over the content in onCreate and hidden when the first
	 * cursor arrives.
	 */
	private RelativeLayout loadingLayout;

// ------------------------------
// # LIFE CYCLE
// ------------------------------

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Initialize ----------------------------------------
		super.onCreate(savedInstanceState);

		setContentView(R.layout.believe_josep);

		// The first orientation seen is kept in a static field. A later instance starting in a
		// different orientation sets needReload, which suppresses the onResume call on
		// preferenceHelper.showInterstitialIfDue for this instance.
		int orientation = getResources().getConfiguration().orientation;

		if (PhilistWorsh.lastOrientation == 0) PhilistWorsh.lastOrientation = orientation;
		else if (PhilistWorsh.lastOrientation != orientation) {
			needReload = true;
			PhilistWorsh.lastOrientation = orientation;
		}

		// Kept as a field so inner listeners can hand the activity to LoaderManager and check
		// isFinishing.
		this.activity = this;

		ActionBar actionBar = getSupportActionBar();

		// The push registration and install referrer calls receive the application context rather
		// than the activity.
		preferenceHelper.setupWindow(this.appContext, getWindow());

		preferenceHelper.registerForPushes(this.appContext.getApplicationContext());
		preferenceHelper.saveInstallReferrer(this.appContext.getApplicationContext());

		rootView = findViewById(android.R.id.content);
		bottomBar = findViewById(R.id.qcongrDrinki);
		adContainer = findViewById(R.id.gburdensFcmg);
		emptyView = findViewById(android.R.id.empty);

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			@SuppressLint("InflateParams") View customTitleBar = LayoutInflater.from(this).inflate(
					R.layout.burden_wherei, null);

			titleView = customTitleBar.findViewById(R.id.oinfidelMoney);
			actionBar.setCustomView(customTitleBar);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Getting Shared Preferences ------------------------
		fontSize = preferences.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.dswalloGswm)));
		// With no bookTotal saved this is 0, which both greys the next button at a book's last
		// chapter and blocks crossing into the next book.
		bookCount = preferences.getInt("bookTotal", 0);
		showComments = preferences.getBoolean("showComments", true);
		showNotes = preferences.getBoolean("showNotes", true);
		showNumbers = preferences.getBoolean("showNumbers", true);
		// noBanner and isPurchased each turn ads off. Both are checked again below to collapse the
		// slot.
		boolean ads = preferences.getBoolean("noBanner", false);
		// Defaults to MODE_NIGHT_NO and is applied further down through setDefaultNightMode.
		nightMode = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
		purchased = preferences.getBoolean("isPurchased", false);

		// A static counter shared with other screens, incremented once per chapter screen created.
		PhilistWorsh.chapterScreenCount++;

		// Copied into a static field for other classes to read, with DEFAULT when the preference
		// is missing.
		PhilistWorsh.accentMode = preferences.getString("rwithoutStreets", "DEFAULT");

		if (analytics != null) analytics.logScreenView(this, "Verses");

		// Setting up Ads! -----------------------------------
		LinearLayout linearLayout = findViewById(R.id.contenido);

		// Ads load only when preferenceHelper.isNetworkAvailable passes and neither the noBanner preference
		// nor the purchase flag is set. Type 0 collapses the slot. Other types start the fallback
		// chain at different points.
		if (preferenceHelper.isNetworkAvailable(appContext) && !ads && !purchased) {
			int adType = preferenceHelper.getAdType(this);

			// Type 1 starts at the Facebook native banner, 2 at the AdMob native ad, 3 at the web
			// banner and 4 at the AdMob banner. Any other value leaves the slot as the layout
			// defines it.
			switch (adType) {
				case 1:
					loadFacebookNativeBanner();
					break;
				case 2:
					loadAdmobNative();
					break;
				case 3:
					loadWebBanner();
					break;
				case 4:
					loadAdmobBanner();
					break;
				case 0:
					if(adContainer != null) {
						adContainer.removeAllViews();
						adContainer.setVisibility(View.GONE);
						linearLayout.setPadding(0, 0, 0, 0);
					}
			}
		}

		// Runs whatever the network state, so an opted-out or paying user gets the slot collapsed
		// and its padding removed.
		if (ads || purchased) {
			if (adContainer != null) {
				adContainer.setVisibility(View.GONE);
				linearLayout.setPadding(0, 0, 0, 0);
			}
		}

		// The colours are read once. getView and the mark handlers compare row backgrounds against
		// these values.
		highlightColor = getResources().getColor(R.color.wpharezBlowing);
		verseTextColor = getResources().getColor(R.color.jboldnMust);
		textColor = getResources().getColor(R.color.cydmfkZveu);
		highlightTextColor = getResources().getColor(R.color.knoneXkuqy);
		numberTextColor = getResources().getColor(R.color.gtestiSeed);

		AppCompatDelegate.setDefaultNightMode(nightMode);

		// Vars ----------------------------------------------
		Bundle extra = getIntent().getExtras();

		// Missing int extras read as 0 and missing strings as null, so without extras the loader
		// queries chapter 0 of book 0 and the title shows the book name as "null".
		if (extra != null) {
			this.bookId = extra.getInt("Book");
			this.chapter = extra.getInt("Chap");
			this.verse = extra.getInt("Ver");
			this.chapterCount = extra.getInt("ChapQuant");
			this.bookName = extra.getString("BookName");
			this.dailyFlag = extra.getInt("Daily");
			this.referer = extra.getString("Referer");

			if (dailyFlag == 1) {
				SharedPreferences.Editor prefEditor = preferences.edit();
				// The key is "last" plus the book name, the same key navigateChapter writes. A
				// daily launch for chapter 3 stores "3" under that key.
				prefEditor.putString("last" + bookName, String.valueOf(chapter));
				prefEditor.putInt("lastBook", bookId);
				prefEditor.apply();
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager != null) notificationManager.cancel(3010);
			}
		}

		// The list uses single choice so the tapped row stays selected after mark and colour
		// actions.
		listView = findViewById(android.R.id.list);

		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(scrollListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.color.byourConvin);
		// The overlay spinner sits centred in a 100 by 100 box and is added to the content root on
		// top of the list.
		loadingLayout = new RelativeLayout(appContext);

		loadingLayout.setBackgroundColor(getResources().getColor(R.color.wpharezBlowing));

		ProgressBar progressBar = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);

		// The same spinner is also the list's empty view, so it shows whenever the adapter has no
		// rows.
		listView.setEmptyView(progressBar);

		RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(100, 100);
		loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(progressBar, loadingLayoutParams);

		rootView.addView(loadingLayout);

		// initLoader calls onCreateLoader straight away when loader 112 does not exist yet, and
		// that method reads chapter and bookId. Those fields must therefore be set from the extras
		// before this point. forceLoad starts the query at once.
		LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();

		titleView.setText(MessageFormat.format("{0} {1}", bookName, chapter));

		// Setting up adapter --------------------------------
		bookNumber = bibleDatabase.getBookNumberById(bookId);

		// The adapter starts with no cursor and gets one in onLoadFinished.
		adapter = createVerseAdapter(showComments, showNotes, showNumbers);

		listView.setAdapter(adapter);

		// Scroll to Verse -----------------------------------
		if (verse != 0) listView.post(new Runnable() {
			@Override
			public void run() {
			  	try {
					listView.smoothScrollToPositionFromTop((verse - 1), 0, 120);
					listView.setSelection(verse - 1);
				} catch (Exception ignored) {}
			}
		});

		// Declaring Buttons ---------------------------------
		ImageView homeButton = findViewById(R.id.home);
		ImageView prevButton = findViewById(R.id.prev);
		ImageView nextButton = findViewById(R.id.next);

		// Book 1, chapter 1 has nothing before it, so the previous button is tinted with the
		// disabled colour.
		if (bookId == 1 && chapter == 1) prevButton.setColorFilter(getResources().getColor(R.color.nframeCattl));
		else prevButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));

		// The next button greys only on the last chapter of book bookCount, so it depends on the
		// bookTotal preference being saved.
		if (bookId == bookCount && chapter == chapterCount)nextButton.setColorFilter(getResources().getColor(R.color.nframeCattl));
		else nextButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));

		// Button Listeners ----------------------------------
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(ChildrePriest.this, GentileReigned.class));
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				navigateChapter("prev");
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				navigateChapter("next");
			}
		});

		// Acts as a toggle. A speaking engine is stopped; otherwise a ready engine speaks the
		// chapter from the adapter's cursor, and a missing or unready one is built by startSpeech
		// with action 1, which speaks once init succeeds.
		soundButton = findViewById(R.id.sound);
		soundButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
					ttsRef.get().stop();
					soundButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
				} else {
					if (ttsReady) speakChapter(adapter.getCursor());
					else startSpeech(1,"","");
				}

			}
		});

		commentsButton = findViewById(R.id.comments);

		// A resource value of "0" hides the comments control completely. Otherwise its tint shows
		// the saved state and a click flips it through toggleOption(1).
		if (getResources().getString(R.string.jpreseMistre).equals("0")) commentsButton.setVisibility(View.GONE);
		else {
			if (showComments) commentsButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
			else commentsButton.setColorFilter(getResources().getColor(R.color.ilikewiGqbtx));

			commentsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleOption(1);
				}
			});
		}

		notesButton = findViewById(R.id.notes);

		// Same pattern as comments, with toggleOption(2) and its own resource switch.
		if (getResources().getString(R.string.lshamefWith).equals("0")) notesButton.setVisibility(View.GONE);
		else {
			if (showNotes) notesButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
			else notesButton.setColorFilter(getResources().getColor(R.color.ilikewiGqbtx));

			notesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleOption(2);
				}
			});
		}

		numbersButton = findViewById(R.id.numbers);

		if (showNumbers) numbersButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
		else numbersButton.setColorFilter(getResources().getColor(R.color.ilikewiGqbtx));

		numbersButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleOption(3);
				}
			});

		// The font dialog receives enough of this screen's state to reopen it. textSizeChanged
		// makes onStop and onDestroy close that dialog.
		ImageView textSizeButton = findViewById(R.id.text);
		textSizeButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
		textSizeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (analytics != null) analytics.logEvent(appContext, "Chapter", "Click", "Font");
				FontSizeDialog.INSTANCE.show(appContext, verse, bookId, chapter, chapterCount, bookName, dailyFlag);

				textSizeChanged = true;
			}
		});

		// Listeners -----------------------------------------
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A mark of "0" means unmarked, so the colour sheet opens and mshobaMsg handles
				// the choice later. Any other value clears the mark at once and fades the row back
				// to the plain background.
				cursor = (Cursor) adapter.getItem(position);

				if (cursor != null) {
					String id2, verseNumber, verse2;
					SimpleRowCursorAdapter.ViewHolder mHolder = (SimpleRowCursorAdapter.ViewHolder) view.getTag();
					TextView verseView = mHolder.verseTextView;
					TextView numberView = mHolder.verseNumberView;
					id2 = String.valueOf(id);
					verse2 = String.valueOf(verseView.getText());
					verseNumber = String.valueOf(numberView.getText());
					String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
					// The cast relies on the row background being a ColorDrawable. getView calls
					// setBackgroundColor on every row in every branch, which gives it one.
					int priorColor = ((ColorDrawable) view.getBackground()).getColor();

					if (mark.equals("0")) showColorSheet(id2, position, priorColor, verseNumber, verse2);
					else {
						bibleDatabase.toggleMark(id2, 0);
						preferenceHelper.animateBackgroundColor(appContext, view, priorColor, highlightColor, 300, dailyFlag);
						preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.karoerImmedia)), "SHORT", 3);
					}

					view.setSelected(true);

					// Restarting loader 112 queries the chapter again, so the row redraws from the
					// updated mark column.
					LoaderManager.getInstance(activity).restartLoader(112, null, ChildrePriest.this);
				}
			}
		});

		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				// An empty constraint keeps the current cursor. A single character runs
				// bibleDatabase.getVersesOfChapter, which takes no text. Two or more characters run
				// bibleDatabase.searchVerses with the text.
				if ((constraint == null) || constraint.length() == 0) return adapter.getCursor();

				if (constraint.length() > 1) return bibleDatabase.searchVerses(bookId, chapter, constraint.toString());
				else return bibleDatabase.getVersesOfChapter(bookId, chapter);
			}
		});

		// Tapping the title opens the chapter picker, and chaptersShown makes onPause and
		// onDestroy close it.
		titleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChapterPickerDialog.INSTANCE.show(appContext, bookId, chapterCount, bookName);
				chaptersShown = true;
			}
		});

		// Horizontal swipes change chapter, right for previous and left for next. Vertical swipes
		// hide or show the bottom bar.
		listView.setOnTouchListener(new SwipeTouchListener(appContext) {
			public void onSwipeRight() {
				navigateChapter("prev");
			}

			public void onSwipeLeft() {
				navigateChapter("next");
			}

			public void onSwipeTop() {
				bottomBar.setVisibility(View.GONE);
			}

			public void onSwipeBottom() {
				bottomBar.setVisibility(View.VISIBLE);
			}
		});

		// Chosen once here and reused for every share-as-image launch from this screen.
		imageBackground = preferenceHelper.getRandomBackground(appContext);
	}

	/**
	 * Builds the per-row menu and adjusts it from what the row view shows at that moment, not from
	 * the cursor: commentary and note text, the favourite state from bibleDatabase, and the
	 * background colour.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getMenuInflater().inflate(R.menu.grievou_finge, menu);

		MenuItem item_fav = menu.findItem(R.id.fav);
		MenuItem item_mark = menu.findItem(R.id.mark);
		MenuItem item_whats = menu.findItem(R.id.whats);
		MenuItem item_note = menu.findItem(R.id.note);
		MenuItem item_cc = menu.findItem(R.id.copycom);

		// The menu is registered on the ListView, so menuInfo is an AdapterContextMenuInfo. Its id
		// is the row id, which serves as the verse id in every database call.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout rowLayout = (LinearLayout) info.targetView;
		SimpleRowCursorAdapter.ViewHolder mHolder = (SimpleRowCursorAdapter.ViewHolder) rowLayout.getTag();
		TextView commentView = mHolder.commentaryView;
		TextView notesTV = mHolder.noteView;

		String id2 = String.valueOf(info.id);
		String comms = String.valueOf(commentView.getText());
		String notes = String.valueOf(notesTV.getText());

		if (getResources().getString(R.string.jpreseMistre).equals("0")) item_cc.setVisible(false);
		// The copy-commentary item is hidden when comments are off by resource, when the row has
		// no commentary, or when the view holds the jafterNothing text.
		if (comms.equals("") || comms.contentEquals(appContext.getResources().getText(R.string.jafterNothing))) item_cc.setVisible(false);

		if (getResources().getString(R.string.lshamefWith).equals("0")) item_note.setVisible(false);
		else if (!notes.equals("") && !notes.contentEquals(appContext.getResources().getText(R.string.bdeathPhara))) {
			item_note.setTitle(getResources().getText(R.string.zdescenDrinke));
			menu.add(0, 7777, 9, appContext.getResources().getText(R.string.vequalHumble));
		}

		// The send-to-app item shows only when preferenceHelper.isWhatsAppInstalled passes.
		item_whats.setVisible(preferenceHelper.isWhatsAppInstalled(appContext));

		// Retitles the favourites item when bibleDatabase.isVerseBis reports the verse already
		// set.
		if (bibleDatabase.isVerseBis(id2)) item_fav.setTitle(getResources().getText(R.string.xburyStrok));

		// An unmarked row's background equals highlightColor, so the mark item offers one title
		// for plain rows and another for coloured ones.
		int color = ((ColorDrawable) rowLayout.getBackground()).getColor();

		if (color == highlightColor) item_mark.setTitle(getResources().getText(R.string.kdiscerRebelle));
		else item_mark.setTitle(getResources().getText(R.string.ifilthinSaok));
	}

	/**
	 * Reads the row's visible texts and builds three share strings, one each for the FB, Other and
	 * WA targets, before branching on the item id. Ids not handled here go to super.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		int color, pos;
		String id, vn, verse, comment, notes;
		int itemId = item.getItemId();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		pos = info.position;
		cursor = adapter.getCursor();

		if (cursor.getCount() == 0 || cursor == null) return super.onContextItemSelected(item);

		LinearLayout rowLayout = (LinearLayout) info.targetView;
		SimpleRowCursorAdapter.ViewHolder mHolder = (SimpleRowCursorAdapter.ViewHolder) rowLayout.getTag();
		TextView vn2 = mHolder.verseNumberView;
		TextView verse2 = mHolder.verseTextView;
		TextView comment2 = mHolder.commentaryView;
		TextView notes2 = mHolder.noteView;
		id = String.valueOf(info.id);
		vn = String.valueOf(vn2.getText());
		verse = String.valueOf(verse2.getText());
		comment = String.valueOf(comment2.getText());
		notes = String.valueOf(notes2.getText());

		// All three share strings are built on every selection, even for items that use none of
		// them.
		String facebookShareText = preferenceHelper.getShareText(appContext, "FB", bookName, String.valueOf(chapter), vn, verse);
		String shareText = preferenceHelper.getShareText(appContext, "Other", bookName, String.valueOf(chapter), vn, verse);
		String whatsappShareText = preferenceHelper.getShareText(appContext, "WA", bookName, String.valueOf(chapter), vn, verse);

		// toggleBis returns which state it set, and the message reflects it. The loader restart
		// then redraws the row's italic style.
		if (itemId == R.id.fav) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Favorites");

			if (bibleDatabase.toggleBis(id)) preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.renjoyWorkma)), "SHORT", 1);
			else preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.qwivesByfuq)), "SHORT", 1);

			LoaderManager.getInstance(activity).restartLoader(112, null, this);
    	} else if (itemId == R.id.mark) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Mark");

			color = ((ColorDrawable) rowLayout.getBackground()).getColor();

			// Moves the shared cursor to the tapped row before reading its mark column. pos is the
			// list position from the menu info.
			cursor.moveToPosition(pos);
			String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));

			if (mark.equals("0")) {
				showColorSheet(id, pos, color, vn, verse);
			} else {
				bibleDatabase.toggleMark(id, 0);
				preferenceHelper.animateBackgroundColor(appContext, rowLayout, color, highlightColor, 300, 0);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.karoerImmedia)), "SHORT", 3);
			}

			LoaderManager.getInstance(activity).restartLoader(112, null, this);
		} else if (itemId == R.id.listen) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Listen");

			// The same stop-or-speak toggle as the sound button, but for one verse. startSpeech
			// with action 2 carries the verse text and number on to speakVerse after init.
			if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
				ttsRef.get().stop();
				soundButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
			} else {
				if (ttsReady) speakVerse(verse, vn);
				else startSpeech(2, verse, vn);
			}
		} else if (itemId == R.id.note) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Notes");

			// The dialog receives the verse id parsed from the row id. notesChanged makes
			// onDestroy close it.
			VerseNoteDialog.INSTANCE.show(appContext, Integer.parseInt(id), 0);
			notesChanged = true;
		} else if (itemId == 7777) {
			ClipboardManager clipMan = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			if (clipMan != null) {
				clipMan.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), notes));
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jafterNothing)), "SHORT", 0);
			}
		} else if (itemId == R.id.whats) {
			// The send intent targets one package directly. If no activity can receive it,
			// ActivityNotFoundException is caught and nothing happens.
			if (preferenceHelper.isWhatsAppInstalled(appContext)) {
				try {
					if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");

					Intent whatsapp = new Intent();
					whatsapp.setAction(Intent.ACTION_SEND);
					whatsapp.setPackage("com.whatsapp");
					whatsapp.putExtra(Intent.EXTRA_TEXT, whatsappShareText);
					whatsapp.setType("text/plain");
					startActivity(whatsapp);
				} catch (android.content.ActivityNotFoundException ignored) { }
			}
		} else if (itemId == R.id.share) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share");

			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xreignPreemin));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			sharingIntent.setType("text/plain");
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.itrustetJoash)));
		} else if (itemId == R.id.face) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");

			// Shares the FB text as a quote, with a store link whose referrer parameters are built
			// from this package name.
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setQuote(facebookShareText)
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
					.build();

			new ShareDialog(this).show(content);
		} else if (itemId == R.id.copy) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Copy");

			ClipboardManager clipMan = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			if (clipMan != null) {
				clipMan.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareText));
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jafterNothing)), "SHORT", 0);
			}
		} else if (itemId == R.id.copycom) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Copy commentary");

			// Copies only when the row shows some commentary text.
			if (!comment.equals("")) {
    			ClipboardManager clipMan = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

				if (clipMan != null) {
					clipMan.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comment));
					preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jafterNothing)), "SHORT", 0);
				}
			}
		} else if (itemId == R.id.share_as_img) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");

			// Passes everything the image screen needs. Setting the action to the current time
			// gives each launch a distinct action string.
			Intent i = new Intent(appContext, AssyriaDistr.class);
			i.putExtra("ChapQuant", chapterCount);
			i.putExtra("v_text", verse);
			i.putExtra("b_name", bookName);
			i.putExtra("v_number", Integer.parseInt(vn));
			i.putExtra("c_number", chapter);
			i.putExtra("b_id", bookId);
			i.putExtra("imgBg", imageBackground);
			i.putExtra("ref", "Verses");
			i.putExtra("from", "verse");
			i.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(i);
		} else return super.onContextItemSelected(item);

		return true;
	}

	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri contentUri = NaturEverla.getInstance().VERSES_URI;

		// The provider receives the chapter as the selection string and the book id as the
		// sort-order string. Both are plain numbers, for example "3" and "1".
		return new CursorLoader(appContext, contentUri, null, String.valueOf(chapter), null, String.valueOf(bookId));
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
		// The overlay is hidden even when the cursor is null or closed, and in that case the
		// adapter keeps its previous cursor.
		loadingLayout.setVisibility(View.INVISIBLE);

		if (cursor != null && !cursor.isClosed()) {
			// Positions the cursor at the first row before the adapter takes it over.
			cursor.moveToFirst();
			adapter.swapCursor(cursor);
		}
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		// Detaches the cursor before the loader drops it and closes the cursor the adapter
		// returns.
		if (adapter != null) {
			Cursor oldCursor = adapter.swapCursor(null);
			if (oldCursor != null) oldCursor.close();
		}
	}

	/**
	 * opcion 1 flips comments, 2 notes and 3 numbers. Each flip updates the bottom-bar tint, the
	 * options menu title once the menu exists, and the saved preference. A new adapter is always
	 * built afterwards, because the old one captured the old flags, and then loader 112 reloads.
	 */
	private void toggleOption(int opcion) {
		MenuItem commentsItem = null, notesItem = null, numbersItem = null;

		// Hides the search empty view so it does not cover the rebuilt list.
		emptyView.setVisibility(View.GONE);

		if (optionsMenu != null) {
			commentsItem = optionsMenu.findItem(R.id.comen);
			notesItem = optionsMenu.findItem(R.id.note);
			numbersItem = optionsMenu.findItem(R.id.numbers);
		}

		switch (opcion) {
			case 1:
				if (showComments) {
					showComments = false;
					commentsButton.setColorFilter(getResources().getColor(R.color.ilikewiGqbtx));
					if (commentsItem != null) commentsItem.setTitle(getResources().getString(R.string.pnursedGyuhs));
				} else {
					showComments = true;
					commentsButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
					if (commentsItem != null) commentsItem.setTitle(getResources().getString(R.string.ysacrifiWeapo));
				}

				preferences.edit().putBoolean("showComments", showComments).apply();
				break;
			case 2:
				// With no notes stored, the switch keeps its state and only a message shows. The
				// adapter below is still rebuilt.
				if (bibleDatabase.getNotes().getCount() == 0) preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.rmourneMoment)), "LONG", 2);
				else {
					if (showNotes) {
						showNotes = false;
						notesButton.setColorFilter(getResources().getColor(R.color.ilikewiGqbtx));
						if (notesItem != null) notesItem.setTitle(getResources().getString(R.string.fdrivenDrink));
					} else {
						showNotes = true;
						notesButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
						if (notesItem != null) notesItem.setTitle(getResources().getString(R.string.xportiRever));
					}

					preferences.edit().putBoolean("showNotes", showNotes).apply();
				}
				break;
			case 3:
				if (showNumbers) {
					showNumbers = false;
					numbersButton.setColorFilter(getResources().getColor(R.color.ilikewiGqbtx));
					if (numbersItem != null) numbersItem.setTitle(getResources().getString(R.string.ybpfuhEquit));
				} else {
					showNumbers = true;
					numbersButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
					if (numbersItem != null) numbersItem.setTitle(getResources().getString(R.string.jnothinCompass));
				}

				preferences.edit().putBoolean("showNumbers", showNumbers).apply();
		}

		// The new adapter replaces the old one on the list. The loader restart then hands it a
		// cursor through onLoadFinished.
		adapter = createVerseAdapter(showComments, showNotes, showNumbers);

		listView.setAdapter(adapter);

		LoaderManager.getInstance(activity).restartLoader(112, null, this);

		// The rows fade in over 650 ms while the reload runs.
		preferenceHelper.fadeInRows(listView, 650);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Top menu dispatcher. Each branch logs an analytics event and then opens a screen, shows a
	 * dialog, toggles an option or switches night mode. Ids not handled go to super.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.init) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Home");
			startActivity(new Intent(this, GentileReigned.class));
		} else if (itemId == R.id.favorites) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Favorites");
			startActivity(new Intent(this, GathereThirty.class));
		} else if (itemId == R.id.notes) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Notes");
			startActivity(new Intent(this, SixteeBitter.class));
		} else if (itemId == R.id.highlighted) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Highlighted");
			startActivity(new Intent(this, PortrayHjrpf.class));
		} else if (itemId == R.id.chapters) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Chap modal");
			ChapterPickerDialog.INSTANCE.show(appContext, bookId, chapterCount, bookName);
			chaptersShown = true;
		} else if (itemId == R.id.listen) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Listen");

			if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
				ttsRef.get().stop();
				soundButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
			} else {
				if (ttsReady) speakChapter(adapter.getCursor());
				else startSpeech(1, "", "");
			}
		} else if (itemId == R.id.comen) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Show comments");
			toggleOption(1);
		}  else if (itemId == R.id.note) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Show notes");
			toggleOption(2);
		}  else if (itemId == R.id.numbers) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Show numbers");
			toggleOption(3);
		} else if (itemId == R.id.menu_daily) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Daily");

			Intent intent = new Intent(this, AssyriaDistr.class);
			ArrayList<String> dailyVerse = preferenceHelper.getDailyVerse(appContext);

			if (dailyVerse.size() > 0) {
				int chapQuant = Integer.parseInt(dailyVerse.get(0));
				String verse_text = dailyVerse.get(1);
				int bookId = Integer.parseInt(dailyVerse.get(2));
				String bookName = dailyVerse.get(3);
				int verseNumber = Integer.parseInt(dailyVerse.get(4));
				int chapterNumber = Integer.parseInt(dailyVerse.get(5));
				int imgBg = Integer.parseInt(dailyVerse.get(7));

				intent.putExtra("ChapQuant", chapQuant);
				intent.putExtra("v_text", verse_text);
				intent.putExtra("b_name", bookName);
				intent.putExtra("v_number", verseNumber);
				intent.putExtra("c_number", chapterNumber);
				intent.putExtra("b_id", bookId);
				intent.putExtra("imgBg", imgBg);
				intent.putExtra("from", "daily");
			}

			startActivity(intent);
		} else if (itemId == R.id.menu_random) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Random");
			startActivity(new Intent(this, AssyriaDistr.class));
		} else if (itemId == R.id.text_size) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Text size");
			FontSizeDialog.INSTANCE.show(appContext, verse, bookId, chapter, chapterCount, bookName, dailyFlag);

			textSizeChanged = true;
		} else if (itemId == R.id.menu_ads) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Remove ads");

			startActivity(new Intent(this, InhabiHimsel.class));
		} else if (itemId == R.id.menu_settings) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Settings");

			startActivity(new Intent(this, SanctAbsent.class));
		} else if (itemId == R.id.menu_night) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Top Menu", "Night");

			// Flips between yes and no. Any other stored mode, such as follow-system, switches to
			// no.
			if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				nightMode = AppCompatDelegate.MODE_NIGHT_NO;
			} else if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				nightMode = AppCompatDelegate.MODE_NIGHT_YES;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				nightMode = AppCompatDelegate.MODE_NIGHT_NO;
			}

			// Saved under modType, the key onCreate reads, so the choice holds for later screens.
			preferences.edit().putInt("modType", nightMode).apply();

			// releaseSpeech runs before recreate so the static engine is shut down before a new
			// instance takes over.
			if (activity != null && !activity.isFinishing()) {
				releaseSpeech();
				activity.recreate();
			}
		} else return super.onOptionsItemSelected(item);

		return true;
	}

	/**
	 * Inflates two menu resources into one menu and wires the search field to this activity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.david_transg, menu);
		inflater.inflate(R.menu.discip_affrigh, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchItem = menu.findItem(R.id.gmorniAchzib);
		SearchView searchView = (SearchView) searchItem.getActionView();
		// The hint names the current book and chapter, because the filter searches within that
		// chapter only.
		searchView.setQueryHint(getResources().getString(R.string.jqdgNumberi) + " " + bookName + " " + chapter + "...");

		// The searchable info and the query listener are attached only when the SearchManager
		// service is available.
		if (searchManager != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setSubmitButtonEnabled(true);
			searchView.setOnQueryTextListener(this);
		}

		MenuItem commentsItem = menu.findItem(R.id.comen);
		MenuItem notesItem = menu.findItem(R.id.note);
		MenuItem numbersItem = menu.findItem(R.id.numbers);
		MenuItem nightItem = menu.findItem(R.id.menu_night);

		// Titles change only for switches that are on; when a switch is off, its title comes from
		// the menu resource.
		if (showComments) commentsItem.setTitle(getResources().getString(R.string.ysacrifiWeapo));
		if (showNotes) notesItem.setTitle(getResources().getString(R.string.xportiRever));
		if (showNumbers) numbersItem.setTitle(getResources().getString(R.string.jnothinCompass));
		if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) nightItem.setTitle(getResources().getString(R.string.pravenAnoin));

		// Expanding the search marks searchActive and greys the sound button, because speech is
		// refused while searching. Collapsing reverses both and hides the empty view.
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			public boolean onMenuItemActionExpand(MenuItem item) {
				if (analytics != null) analytics.logEvent(appContext, "Chapter", "Click", "Search");

				searchActive = true;

				soundButton.setColorFilter(getResources().getColor(R.color.ilikewiGqbtx));

				return true;
			}

			public boolean onMenuItemActionCollapse(MenuItem item) {
				searchActive = false;

				emptyView.setVisibility(View.INVISIBLE);

				soundButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));

				return true;
			}
		});

		// Kept so toggleOption can retitle the menu items later.
		optionsMenu = menu;

		return true;
	}

	/**
	 * Returning false lets the SearchView take its default submit action. Filtering happens only
	 * in onQueryTextChange.
	 */
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Any non-empty text shows the empty view and runs the adapter filter, which calls the
	 * FilterQueryProvider set in onCreate.
	 */
	public synchronized boolean onQueryTextChange(String newText) {
		if (newText != null && !newText.equals("")) emptyView.setVisibility(View.VISIBLE);

		searchActive = true;

		// Clearing the text runs the filter with "", which keeps the current cursor, then ends
		// search mode and reloads loader 112 to bring back the full chapter.
		if (newText != null && newText.equals("")) {
			adapter.getFilter().filter("");
			searchActive = false;
			LoaderManager.getInstance(activity).restartLoader(112, null, this);
		} else {
			adapter.getFilter().filter(newText);
		}

		return true;
	}

	/**
	 * Both callbacks are empty, so the listener leaves scrolling unchanged.
	 */
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView v, int s) {
			/* Do nothing */
		}

		public void onScroll(AbsListView v, int f, int v2, int v3) {
			/* Do nothing */
		}
	};

	/**
	 * Usual first step of the ad chain. Within the attempt limit it loads a native banner when
	 * preferenceHelper.isFacebookInstalled passes and PhilistWorsh.facebookAdsEnabled is set. A
	 * missing precondition or a load error counts an attempt and moves to loadAdmobNative. Past
	 * the limit it goes to loadWebBanner.
	 */
	private void loadFacebookNativeBanner() {
		// adAttempt starts at 1, so up to six steps of the chain run before the web banner takes
		// over.
		if (adAttempt <= 6) {
			if (preferenceHelper.isFacebookInstalled(this) && PhilistWorsh.facebookAdsEnabled) {
				if (adContainer != null) {
					nativeBannerAd = new NativeBannerAd(this.appContext, getString(R.string.uhillsKidneys));

					NativeAdListener nativeAdListener = new NativeAdListener() {
						@Override
						public void onMediaDownloaded(Ad ad) {
							/* Do nothing */
						}

						@Override
						public void onError(Ad ad, AdError adError) {
							if (analytics != null) analytics.logEvent(appContext,"Facebook", "Native", "Error: " + adError.getErrorMessage());
							adContainer.removeView(nativeBannerView);

							incrementAdAttempt();
							loadAdmobNative();
						}

						@Override
						public void onAdLoaded(Ad ad) {
							// This branch moves on to loadAdmobNative without counting an attempt.
							if (nativeBannerAd == null) {
								if (analytics != null) analytics.logEvent(appContext,"Facebook", "Native", "Error: null onAdLoaded");
								adContainer.removeView(nativeBannerView);
								loadAdmobNative();
								return;
							}

							// Unregisters views bound earlier before binding the fresh layout.
							if (nativeBannerAd != null) nativeBannerAd.unregisterView();

							nativeAdLayout = findViewById(R.id.yescapedMyugo);

							if (nativeAdLayout != null) {
								nativeAdLayout.setVisibility(View.VISIBLE);
								// The banner layout is inflated against nativeAdLayout without
								// attaching and is added just below, only when both views exist.
								nativeBannerView = (LinearLayout) LayoutInflater.from(ChildrePriest.this).inflate(R.layout.offend_languag, nativeAdLayout, false);
							}

							if (nativeBannerView != null && nativeAdLayout != null) {
								nativeAdLayout.addView(nativeBannerView);

								MediaView iconView = nativeBannerView.findViewById(R.id.vinterprHeshb);
								TextView nativeAdTitle = nativeBannerView.findViewById(R.id.jhousehLevites);
								TextView nativeAdBody = nativeBannerView.findViewById(R.id.goffereFeari);
								Button nativeAdCallToAction = nativeBannerView.findViewById(R.id.strumpetWounded);

								nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
								nativeAdBody.setText(nativeBannerAd.getAdBodyText());
								nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
								// The ad options icon goes into its own container, cleared first
								// so repeated loads do not stack icons.
								LinearLayout adChoicesContainer = findViewById(R.id.sprospArmor);
								AdOptionsView adOptionsView = new AdOptionsView(ChildrePriest.this, nativeBannerAd, nativeAdLayout);
								adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.cydmfkZveu));
								adOptionsView.setSingleIcon(true);
								adOptionsView.setIconSizeDp(14);

								adChoicesContainer.removeAllViews();
								adChoicesContainer.addView(adOptionsView, 0);
								List<View> clickableViews = new ArrayList<>();
								clickableViews.add(iconView);
								clickableViews.add(nativeAdTitle);
								clickableViews.add(nativeAdBody);
								clickableViews.add(nativeAdCallToAction);

								// The icon, title, body and call-to-action become clickable, and
								// iconView is passed as the media view.
								nativeBannerAd.registerViewForInteraction(
										nativeBannerView,
										iconView,
										clickableViews);
							}
						}

						@Override
						public void onAdClicked(Ad ad) {
							if (analytics != null) analytics.logEvent(appContext, "Facebook", "Native", "Click");
						}

						@Override
						public void onLoggingImpression(Ad ad) {
							/* Do nothing */
						}
					};

					nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
				} else {
					incrementAdAttempt();
					loadAdmobNative();
				}
			} else {
				incrementAdAttempt();
				loadAdmobNative();
			}
		} else loadWebBanner();
	}

	/**
	 * Within the limit it needs PhilistWorsh.adMobAdsEnabled and the ad container. A missing
	 * precondition counts an attempt and returns to loadFacebookNativeBanner, and a load failure
	 * counts one and moves to loadAdmobBanner.
	 */
	@SuppressLint("InflateParams")
	private void loadAdmobNative() {
		if (adAttempt <= 6) {
			if (PhilistWorsh.adMobAdsEnabled) {
				if (adContainer != null) {
					// When preferenceHelper.getAdMobNativeSwitch is not 1, the chain skips to
					// loadAdmobBanner without counting an attempt.
					if (preferenceHelper.getAdMobNativeSwitch(appContext) == 1) {
						AdLoader.Builder builder = new AdLoader.Builder(this.appContext, getString(R.string.vchangedWaxed));

						builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
							// OnLoadedListener implementation.
							@Override
							public void onNativeAdLoaded(@NotNull NativeAd nativeAd) {
								// isDestroyed exists only from API 17. On older devices only the
								// finishing and configuration-change states are checked.
								boolean canCheckDestroyed = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);

								if ((!canCheckDestroyed || !isDestroyed()) && !isFinishing() && !isChangingConfigurations()) {
									// The previous native ad is destroyed before it is replaced.
									// If the activity is going away, the new ad is destroyed
									// instead of shown.
									if (ChildrePriest.this.nativeAd != null) ChildrePriest.this.nativeAd.destroy();

									ChildrePriest.this.nativeAd = nativeAd;
									nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.treas_deliv, null);
									preferenceHelper.populateNativeAdView(nativeAd, nativeAdView, false);
									adContainer.removeAllViews();
									adContainer.addView(nativeAdView);
								} else nativeAd.destroy();
							}
						});

						// Video in the native ad starts muted.
						VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
						NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
						builder.withNativeAdOptions(adOptions);
						AdRequest.Builder requestBuilder = new AdRequest.Builder();

						AdLoader adLoader = builder.withAdListener(new AdListener() {
							@Override
							public void onAdFailedToLoad(@NotNull LoadAdError loadAdError) {
								adContainer.removeView(nativeAdView);
								if (analytics != null) analytics.logEvent(appContext,"Admob", "Native", "Error: " + loadAdError);
								incrementAdAttempt();
								loadAdmobBanner();
							}

							@Override
							public void onAdClosed() {
								if (analytics != null) analytics.logEvent(appContext, "Admob", "Native", "Closed");
							}

							@Override
							public void onAdClicked() {
								if (analytics != null) analytics.logEvent(appContext, "Admob", "Native", "Click");
							}
						}).build();

						adLoader.loadAd(requestBuilder.build());
					} else loadAdmobBanner();
				} else {
					incrementAdAttempt();
					loadFacebookNativeBanner();
				}
			} else {
				incrementAdAttempt();
				loadFacebookNativeBanner();
			}
		} else loadWebBanner();
	}

	/**
	 * Adds an AdView, sized by preferenceHelper.getBannerAdSize, to the centred container and
	 * loads it. On failure it removes the view, counts an attempt and returns to
	 * loadFacebookNativeBanner. A missing precondition goes back to loadFacebookNativeBanner
	 * without counting.
	 */
	private void loadAdmobBanner() {
		if (adAttempt <= 6) {
			if (PhilistWorsh.adMobAdsEnabled) {
				if (adContainer != null) {
					bannerAdView = new AdView(this.appContext);
					bannerAdView.setAdSize(preferenceHelper.getBannerAdSize(appContext, activity));
					bannerAdView.setAdUnitId(getString(R.string.lhxeHollow));
					adContainer.setGravity(Gravity.CENTER);
					AdRequest.Builder builder = new AdRequest.Builder();

					adContainer.addView(bannerAdView);

					bannerAdView.loadAd(builder.build());
					bannerAdView.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							/* Do nothing */
						}
						@Override
						public void onAdFailedToLoad(@NotNull LoadAdError loadAdError) {
							adContainer.removeView(bannerAdView);
							if (analytics!= null) analytics.logEvent(appContext, "Admob", "Banner", "Error: " + loadAdError);
							incrementAdAttempt();
							loadFacebookNativeBanner();
						}

						@Override
						public void onAdOpened() {
							/* Do nothing */
						}

						@Override
						public void onAdClosed() {
							if (analytics != null) analytics.logEvent(appContext, "Admob", "Banner", "Closed");
						}

						@Override
						public void onAdClicked() {
							if (analytics != null) analytics.logEvent(appContext, "Admob", "Banner", "Click");
						}
					});
				} else loadFacebookNativeBanner();
			} else loadFacebookNativeBanner();
		} else loadWebBanner();
	}

	/**
	 * The end of the chain, reached once adAttempt passes 6 or chosen directly as ad type 3. It
	 * needs a network and the ybreathBaptis WebView, and it has no fallback of its own.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebBanner() {
		if (preferenceHelper.isNetworkAvailable(this)) {
			webView = findViewById(R.id.ybreathBaptis);

			if (webView != null) {
				webView.setVisibility(View.VISIBLE);

				int apiVersion = Build.VERSION.SDK_INT;
				// Uses a hardware layer from KitKat on and a software layer on older versions.
				if (apiVersion >= Build.VERSION_CODES.KITKAT) webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				else webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				WebSettings webSettings = webView.getSettings();

				// setAcceptThirdPartyCookies exists only from Lollipop, so older versions skip it.
				if (apiVersion >= Build.VERSION_CODES.LOLLIPOP) CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setAppCacheEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setSupportMultipleWindows(true);

				// The client tracks load errors for the current page and sends outbound links
				// elsewhere, as described inside.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						pageError = false;
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						pageError = true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						if (pageError) webView.setVisibility(View.INVISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Plain web and market links leave the WebView and go to
						// preferenceHelper.openUrl, which consumes the load. Pages ending in
						// ".banner.html", and any other scheme, load inside the WebView.
						if (url!= null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
							preferenceHelper.openUrl(appContext, url);
							return true;
						}

						return false;
					}
				});

				// The address is a resource prefix plus "a/" plus this package name plus
				// ".banner.html". Because it ends in ".banner.html", shouldOverrideUrlLoading lets
				// it load inside the WebView.
				webView.loadUrl(getResources().getString(R.string.ovezmhRdvfy)  +"a/" + getPackageName() + ".banner.html");
			}
		}
	}

	/**
	 * Saves the chosen verse's id, list position, prior colour, number and text to preferences,
	 * then shows the colour sheet. mshobaMsg reads these keys back when a sheet button is pressed,
	 * so the keys here and there must match. The work runs through runOnUiThread because it builds
	 * a dialog.
	 */
	public void showColorSheet(String id, final int position, final int priorColor, String vn, String verse) {
		runOnUiThread(new Runnable() {
			public void run() {
				int sheetView;

				SharedPreferences.Editor prefEditor = preferences.edit();

				prefEditor.putString("ver_id_color", id);
				prefEditor.putInt("ver_position_color", position);
				prefEditor.putInt("ver_prior_color", priorColor);
				prefEditor.putString("rshilhiPreserber", vn);
				prefEditor.putString("ver_text", verse);
				prefEditor.apply();

				// Picks a different sheet layout before Lollipop.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) sheetView = R.layout.witne_shiloh;
				else sheetView = R.layout.scatter_answeri;

				View bottomSheetLayout = getLayoutInflater().inflate(sheetView, null);

				// Each call creates a new sheet, which the bottomSheet field holds. onPause,
				// onResume, navigateChapter and mshobaMsg dismiss it and clear the field.
				bottomSheet = new BottomSheetDialog(ChildrePriest.this);
				bottomSheet.setContentView(bottomSheetLayout);

				// The sheet is not shown when the activity is finishing.
				if (activity != null && !activity.isFinishing()) bottomSheet.show();
			}
		});
	}

	private void incrementAdAttempt() {
		adAttempt++;
	}

	/**
	 * Click handler for the colour sheet's buttons, dispatched on the clicked view's id. It closes
	 * the sheet first and then reads back the verse saved by showColorSheet. Without saved values
	 * the defaults are id "1", verse number "1", position 0 and the plain background as prior
	 * colour.
	 */
	public void mshobaMsg(View v) {
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		int posInList, priorColor;
		String id, vn, verse;

		id = preferences.getString("ver_id_color", "1");
		vn = preferences.getString("rshilhiPreserber", "1");
		verse = preferences.getString("ver_text", "");
		posInList = preferences.getInt("ver_position_color", 0);
		priorColor = preferences.getInt("ver_prior_color", highlightColor);

		// Finds the row view at the saved position for the colour animation.
		View viewToHighlight = preferenceHelper.getRowView(posInList, listView);

		String shareText = preferenceHelper.getShareText(appContext, "Other", bookName, String.valueOf(chapter), vn, verse);

		// For each colour, toggleMark returns true when it set the mark, and the row fades from
		// its prior colour to the mark colour. A false result fades the other way, back to the
		// prior colour.
		if (v.getId() == R.id.gray) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftGray"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftGray"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftGray"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.blue) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftBlue"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftBlue"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftBlue"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.pink) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftPink"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftPink"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftPink"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.skyblue) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftSkyblue"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftSkyblue"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftSkyblue"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.marineblue) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftMarineblue"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftMarineblue"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftMarineblue"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.yellow) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftYellow"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftYellow"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftYellow"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.orange) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftOrange"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftOrange"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftOrange"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.violet) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftViolet"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftViolet"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftViolet"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.green) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftGreen"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftGreen"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftGreen"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.brown) {
			if (bibleDatabase.toggleMark(id, preferenceHelper.getColorId("SoftBrown"))) {
				preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, priorColor, preferenceHelper.getMarkColor(appContext, "SoftBrown"), 300, dailyFlag);
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.beoxpkForgi)), "SHORT", 3);
			} else preferenceHelper.animateBackgroundColor(appContext, viewToHighlight, preferenceHelper.getMarkColor(appContext, "SoftBrown"), priorColor, 300, dailyFlag);
	    } else if (v.getId() == R.id.gspoonsLiars || v.getId() == R.id.txt_favorites) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");

			// Same favourite toggle as the context menu. toggleBis's result picks the message.
			if (bibleDatabase.toggleBis(id)) preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.renjoyWorkma)), "SHORT", 1);
			else preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.qwivesByfuq)), "SHORT", 1);
	    } else if (v.getId() == R.id.fmanasRefrai || v.getId() == R.id.txt_note) {
			// Opens the note dialog for the saved verse id. notesChanged makes onDestroy close it.
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
			VerseNoteDialog.INSTANCE.show(appContext, Integer.parseInt(id),0);
			notesChanged = true;
		} else if (v.getId() == R.id.tcraftsKinsme || v.getId() == R.id.txt_copy) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Copy");

			// Copies only the saved verse text, unlike the context menu's copy item, which copies
			// the built share text.
			ClipboardManager clipMan = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			if (clipMan != null) {
				clipMan.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verse));
				preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jafterNothing)), "SHORT", 0);
			}
		} else if (v.getId() == R.id.wconsecrFirstli || v.getId() == R.id.cneriaNatio) {
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share");

			// Shares the text built from the saved verse number and text.
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xreignPreemin));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
			sharingIntent.setType("text/plain");
			startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.itrustetJoash)));
		} else if (v.getId() == R.id.btittleBetrot || v.getId() == R.id.txt_img) {
			// Builds the same extras as the context menu's share-as-image item, but from the saved
			// verse.
			if (analytics != null) analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
			Intent intent2 = new Intent(appContext, AssyriaDistr.class);
			intent2.putExtra("ChapQuant", chapterCount);
			intent2.putExtra("v_text", verse);
			intent2.putExtra("b_name", bookName);
			intent2.putExtra("v_number", Integer.parseInt(vn));
			intent2.putExtra("c_number", chapter);
			intent2.putExtra("b_id", bookId);
			intent2.putExtra("imgBg", imageBackground);
			intent2.putExtra("ref", "Verses");
			intent2.putExtra("from", "verse");
			intent2.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(intent2);
		}

		// Marks the clicked button selected, then reloads the chapter so every row reflects the
		// change.
		v.setSelected(true);

		LoaderManager.getInstance(activity).restartLoader(112, null, this);
	}

	/**
	 * Speech is released first, so any back press stops audio. A static counter counts back
	 * presses across chapter screens. From the tenth press on, an exit dialog replaces the normal
	 * back action until one of its buttons resets the counter.
	 */
	public void onBackPressed() {
		releaseSpeech();

		if (++PhilistWorsh.backPressCount >= 10) {
	        exitDialog = new Dialog(ChildrePriest.this, R.style.popupRationaleStyle);

	        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // The dialog can be cancelled. That leaves the counter unchanged, so the next back
	        // press shows the dialog again.
	        exitDialog.setCancelable(true);
			@SuppressLint("InflateParams") LinearLayout dialogBox = (LinearLayout) LayoutInflater.from(ChildrePriest.this).inflate(R.layout.throne_weight, null);

	        Button dialogYes = dialogBox.findViewById(R.id.yes);
	        Button dialogMore = dialogBox.findViewById(R.id.more);
	        Button dialogNo = dialogBox.findViewById(R.id.no);
	        exitDialog.setContentView(dialogBox);
	        if (activity != null && !activity.isFinishing()) exitDialog.show();

			// "Yes" resets the counter, clears PhilistWorsh.readerVisible, marks the app inactive
			// through preferenceHelper.setActive, and closes every activity in the task.
			dialogYes.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
               		exitDialog.dismiss();
	            	exitDialog.cancel();

					PhilistWorsh.backPressCount = 0;
					PhilistWorsh.readerVisible = false;

					preferenceHelper.setActive(getApplicationContext(), false);

					finishAffinity();
	            }
	        });

	        // "More" opens the address held in a string resource before closing every activity in
	        // the task.
	        dialogMore.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
               		exitDialog.dismiss();
	            	exitDialog.cancel();
					PhilistWorsh.backPressCount = 0;

					if (analytics != null) analytics.logEvent(appContext, "Exit menu", "Button", "More");

					Intent more_intent = new Intent(Intent.ACTION_VIEW);
					more_intent.setData(Uri.parse(getString(R.string.pteachinPreac)));
					startActivity(more_intent);

					preferenceHelper.setActive(getApplicationContext(), false);

					finishAffinity();
	            }
	        });

	        dialogNo.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
      				PhilistWorsh.backPressCount = 0;
               		exitDialog.dismiss();
					// Calls the superclass back handler directly, which skips this override's
					// counter logic.
					ChildrePriest.super.onBackPressed();
	            }
	        });
		} else super.onBackPressed();
	}

	/**
	 * The up arrow behaves like back, counter included.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();

		return true;
	}

	/**
	 * Stops speech but keeps the engine, so ttsReady stays true and the next request speaks
	 * without init.
	 */
	private void stopSpeech() {
		if (ttsRef != null && ttsRef.get() != null) ttsRef.get().stop();
	}

	/**
	 * Shuts down and drops the static engine and clears ttsReady, so the next speech request goes
	 * through startSpeech again. It also restores the sound button tint.
	 */
	private void releaseSpeech() {
		if (ttsRef != null && ttsRef.get() != null) {
			ttsRef.get().stop();
			ttsRef.get().shutdown();
			ChildrePriest.ttsRef = null;
			ttsReady = false;
		}

		if (utteranceListener != null) {
			utteranceListener = null;
		}

		if (soundButton != null) soundButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
	}

	/**
	 * Each call returns a new adapter. Its getView binds the numero and texto columns and then
	 * styles the row from the shared cursor and from bibleDatabase lookups. Comments, notes and
	 * numbers show only when both the captured flag and the matching current field are true.
	 */
	public SimpleRowCursorAdapter createVerseAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
		return new SimpleRowCursorAdapter(appContext, R.layout.daugh_yrmwp, null, verseColumns, rowViewIds, 2) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// CursorAdapter's getView moves the cursor to this row. The mark and bis reads
				// below therefore follow super.getView.
				cursor = getCursor();

				View v = super.getView(position, convertView, parent);

				// The holder set on the row view gives direct access to its child views without
				// findViewById.
				lastHolder = (SimpleRowCursorAdapter.ViewHolder) v.getTag();

				final TextView verseView = lastHolder.verseTextView;
				final TextView numberView = lastHolder.verseNumberView;
				final TextView subheadingView = lastHolder.subheadingView;
				final TextView commentView = lastHolder.commentaryView;
				final TextView notesTV = lastHolder.noteView;

				ImageView moreIV = lastHolder.moreButton;
				ImageView sharebtn = lastHolder.shareButton;

				String mVerse = String.valueOf(verseView.getText());

				// Renders the bound text through Html.fromHtml so any markup in the column shows
				// formatted. mVerse keeps the raw text for the share button.
				verseView.setText(Html.fromHtml(mVerse));

				moreIV.setColorFilter(appContext.getResources().getColor(R.color.cydmfkZveu));
				sharebtn.setColorFilter(appContext.getResources().getColor(R.color.trabshDown));

				// mark is "0" for a plain row and otherwise a colour id; bis is "1" when the verse
				// shows in italics.
				String markValue = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
				String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
				// The verse number comes from the bound numero text, so a non-numeric value
				// throws.
				int verseNumber = Integer.parseInt(numberView.getText().toString());
				final int verseId = (int) adapter.getItemId(position);

				// A value of "1" for this resource enables the per-verse subheading line. Any other
				// value hides it.
				if (appContext.getResources().getString(R.string.vyearsJusti).equals("1")) {
					String subheading = bibleDatabase.getSubheading(bookNumber, chapter, verseNumber);

					if (subheading != null) {
						subheadingView.setVisibility(View.VISIBLE);
						subheadingView.setText(subheading);
					} else subheadingView.setVisibility(View.GONE);
				} else subheadingView.setVisibility(View.GONE);

				// Comments need the resource switch set to "1" and both flags true. A missing
				// comment hides the view.
				if (appContext.getResources().getString(R.string.jpreseMistre).equals("1") && showComments) {
					commentView.setMovementMethod(VerseLinkMovementMethod.getInstance());

					String com = bibleDatabase.getComment(bookNumber, chapter, verseNumber);

					if (com != null && ChildrePriest.this.showComments) {
						commentView.setVisibility(View.VISIBLE);
						commentView.setText(Html.fromHtml(com));
					} else commentView.setVisibility(View.GONE);
				} else commentView.setVisibility(View.GONE);

				// Notes follow the same rule with their own resource switch.
				if (appContext.getResources().getString(R.string.lshamefWith).equals("1") && showNotes) {
					String notes = bibleDatabase.getNote(bookNumber, chapter, verseNumber);

					if (notes != null && ChildrePriest.this.showNotes) {
						notesTV.setVisibility(View.VISIBLE);

						// Only the text before the first "|" is shown, so "note|extra" displays
						// "note".
						notesTV.setText(notes.split("\\|")[0]);
					} else notesTV.setVisibility(View.GONE);
				} else notesTV.setVisibility(View.GONE);

				// The daily verse row applies only to an unmarked row that matches the target
				// verse. A marked daily verse shows its mark colour instead.
				if (dailyFlag == 1 && (verseNumber == verse) && markValue.equals("0")) {
					// Daily verse row
					v.setBackgroundColor(textColor);
					verseView.setTextColor(highlightColor);
					numberView.setTextColor(highlightTextColor);
					moreIV.setColorFilter(highlightTextColor);
					subheadingView.setTextColor(highlightTextColor);
					sharebtn.setColorFilter(appContext.getResources().getColor(R.color.ryhrwbDays));
				} else {
					v.setBackgroundColor(highlightColor);
					verseView.setTextColor(verseTextColor);
					numberView.setTextColor(textColor);
					moreIV.setColorFilter(textColor);
					subheadingView.setTextColor(numberTextColor);
					sharebtn.setColorFilter(appContext.getResources().getColor(R.color.trabshDown));

					// Parsed before the check below, so it must hold a number even when it is "0".
					int markColorId = Integer.parseInt(markValue);

					if (!markValue.equals("0")) {
						v.setBackgroundColor(preferenceHelper.getMarkColor(appContext, preferenceHelper.getColorName(markColorId)));
						// In night mode a marked row's number, subheading and icons switch to
						// fixed colours, because the mark colour replaces the dark background.
						if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
							subheadingView.setTextColor(appContext.getResources().getColor(R.color.knoneXkuqy));
							sharebtn.setColorFilter(appContext.getResources().getColor(R.color.jboldnMust));
							moreIV.setColorFilter(appContext.getResources().getColor(R.color.knoneXkuqy));
							numberView.setTextColor(appContext.getResources().getColor(R.color.knoneXkuqy));
						}
					} else {
						// An unmarked target verse gets its own tint. Verse 0 matches no row, so
						// nothing is tinted when no verse was given.
						if (verseNumber == verse) v.setBackgroundColor(getResources().getColor(R.color.sdreamRepenta));
						else v.setBackgroundColor(highlightColor);
					}
				}

				if (bis.equals("1")) {
					verseView.setTypeface(null, Typeface.ITALIC);
				} else verseView.setTypeface(null, Typeface.NORMAL);

				// With numbers off, the number column shrinks to 10 dp and is hidden but still
				// takes that space.
				if (!showNumbers && !ChildrePriest.this.showNumbers) {
					numberView.setWidth(preferenceHelper.dpToPx(appContext, 10.0F));
					numberView.setVisibility(View.INVISIBLE);
				}

				// Tapping a note opens the note dialog for this row's verse id.
				notesTV.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						VerseNoteDialog.INSTANCE.show(appContext, verseId, 0);
						notesChanged = true;
					}
				});

				// The more button opens the row's context menu, the same menu a long press shows.
				moreIV.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							openContextMenu(v);
					}
				});

				// Shares this row to Facebook with the raw verse text and a store link built from
				// the package name.
				sharebtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String facebookShareText = preferenceHelper.getShareText(appContext, "FB", bookName, String.valueOf(chapter), String.valueOf(verseNumber), mVerse);

						if (analytics != null) analytics.logEvent(appContext, "Verse", "Menu", "Facebook");

						ShareLinkContent content = new ShareLinkContent.Builder()
						.setQuote(facebookShareText)
						.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
						.build();

						new ShareDialog(ChildrePriest.this).show(content);
					}
				});

				return v;
			}
		};
	}

	/**
	 * Creates a new engine and defers the speaking to its init callback. Action 1 speaks the
	 * chapter, 2 speaks the given verse, and anything else just closes the progress dialog. A
	 * non-empty vn gives the progress dialog its verse title.
	 */
	private void startSpeech(final int action, final String verse, final String vn) {
		progressDialog = new ProgressDialog(this.appContext);

		if (vn != null && !vn.equals("")) progressDialog.setTitle(getResources().getString(R.string.lratherPharis));
		else progressDialog.setTitle(getResources().getString(R.string.kseemedJehora));

		progressDialog.setMessage(getResources().getString(R.string.vgqofSgdub));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		if (activity != null && !activity.isFinishing()) progressDialog.show();

		// Audio settings come from the default shared preferences, read here each time an engine
		// is built.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		language = prefs.getString("pref_audio_lang", getString(R.string.xfeebleSucxf));
		voicesString = prefs.getString("pref_audio_voices", null);
		speechRate = prefs.getInt("pref_audio_speed", 0);
		speechPitch = prefs.getInt("pref_audio_voice", 0);

		// A stored 0 means unset and gives a rate of 1.1. Otherwise the value is in tenths, so 15
		// becomes 1.5. Pitch follows the same rule, with 0.8 when unset.
		if (speechRate == 0) speechRate = 1.1;
		else speechRate = (float) speechRate / 10f;

		if (speechPitch == 0) speechPitch = 0.8;
		else speechPitch = (float) speechPitch / 10f;

		// The engine is held through a static SoftReference, so every use below checks both the
		// reference and its referent for null. The init callback runs later. It reads language,
		// pitch and rate from the fields set just above, so those must be assigned before this
		// call. An engine made earlier is shut down before it is replaced.
		if (ttsRef != null && ttsRef.get() != null) ttsRef.get().shutdown();
		// The engine is built on the application context with a named engine package, and replaces
		// any earlier engine.
		ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), status -> {
			// onInit method
			if (status == TextToSpeech.SUCCESS) {
				try {
					if (ttsRef != null && ttsRef.get() != null) {
						// Locale tags use hyphens, so a stored "pt_BR" becomes "pt-BR" before
						// forLanguageTag.
						ttsRef.get().setLanguage(Locale.forLanguageTag(language.replace("_", "-")));
						ttsRef.get().setPitch((float) speechPitch);
						ttsRef.get().setSpeechRate((float) speechRate);
					}

					// The saved voice is a record separated by ";" and read by position: 0 name, 1
					// locale as language_country, 2 quality, 3 latency, 4 network-required flag,
					// and 5 the feature list. Voice objects need Lollipop.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && voicesString != null && voicesString.contains(";") && voicesString.length() > 1) {
						String[] voicesList = voicesString.split(";");

						if (voicesList.length > 1) {
							String[] voicesLang = voicesList[1].split("_");

							// One character is removed from each end of the feature field before
							// splitting on commas, so "[a,b]" gives the features a and b.
							String featureString = voicesList[5].substring(1,(voicesList[5].length()-1));
							String[] featureNames = featureString.split(",");

							Set<String> features = new HashSet<>(Arrays.asList(featureNames));

							// The word "male" also occurs inside "female", so "female" is looked for
							// first.
							if (voicesList[0].contains("female")) features.add("female");
							else if (voicesList[0].contains("male")) features.add("male");

							// Builds the Voice from the parsed parts. Quality and latency must
							// parse as ints and the network flag as a boolean.
							Voice v = new Voice(
									voicesList[0],
									new Locale(voicesLang[0], voicesLang[1]),
									Integer.parseInt(voicesList[2]),
									Integer.parseInt(voicesList[3]),
									Boolean.parseBoolean(voicesList[4]),
									features);

							if (ttsRef != null && ttsRef.get() != null) ttsRef.get().setVoice(v);
						}
					}

					// Marked ready only after language, pitch, rate and voice are applied, so the
					// first utterance uses them.
					ttsReady = true;

					if (action == 1) speakChapter(adapter.getCursor());
					else if (action == 2) speakVerse(verse, vn);
					else progressDialog.dismiss();
				} catch (NullPointerException ignored) {}
			} else if (status == TextToSpeech.ERROR) {
				// On init failure the progress dialog closes and the first entry of the error
				// string array is shown.
				ttsReady = false;
				progressDialog.dismiss();
				Toast.makeText(activity, getResources().getStringArray(R.array.bsanctiRefine)[0], Toast.LENGTH_LONG).show();
			}
		},"com.google.android.tts"));

		// The listener is attached right after construction, before init finishes, so it is in
		// place for the first utterance.
		if (ttsRef.get() != null) {
			utteranceListener = new UtteranceProgressListener() {
				@Override
				public void onRangeStart(String utteranceId, int start, int end, int frame) {
					// Whichever callback comes first closes the progress dialog.
					progressDialog.dismiss();
				}

				@Override
				public void onStart(String utteranceId) {
					progressDialog.dismiss();
				}

				@Override
				public void onDone(String utteranceId) {
					progressDialog.dismiss();

					// ttsIndex advances once per finished verse of the chapter and resets to 0 when
					// it reaches ttsCount, or when the finished utterance is a single verse.
					// Reaching either end restores the sound button colour.
					if (ttsIndex == ttsCount || utteranceId.equals("Verse")) {
						listView.post(new Runnable() {
							public void run() {
								try {
									soundButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));
								} catch (Exception ignored) {}
							}
						});

						ttsIndex = 0;
					} else if (utteranceId.equals("Chapter")) ttsIndex++;
				}

				@Override
				public void onError(String utteranceId) {
					// Any utterance error resets progress and readiness, so the next request
					// builds a new engine. The toast goes through runOnUiThread because these
					// callbacks may arrive off the UI thread.
					ttsIndex = 0;
					ttsReady = false;
					progressDialog.dismiss();
					runOnUiThread(() -> Toast.makeText(activity, getResources().getStringArray(R.array.bsanctiRefine)[0], Toast.LENGTH_LONG).show());
				}
			};

			ttsRef.get().setOnUtteranceProgressListener(utteranceListener);
		}
	}

	/**
	 * Queues the chapter from row ttsIndex onward with QUEUE_ADD. A fresh start adds a
	 * book-and-chapter header and one second of silence, then each row adds an optional subheading
	 * with 900 ms of silence and its verse with 800 ms. Verses carry the id Chapter so the
	 * listener can count them.
	 */
	private void speakChapter(Cursor cursor) {
		if (analytics != null) analytics.logEvent(appContext, "Chapter", "TTS", bookName + " " + chapter);

		if (ttsReady && !searchActive) {
			if (ttsRef != null && ttsRef.get() != null) {
				HashMap<String, String> params = utteranceParams("Chapter");
				HashMap<String, String> paramsHeader = utteranceParams("Header");
				HashMap<String, String> paramsSilence = utteranceParams("Silence");

				String subheading, verse, vn;

				// The hint message is shown only when preferenceHelper.shouldShowTtsHint allows
				// it.
				if (preferenceHelper.shouldShowTtsHint(appContext)) preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jjournWorks)), "SHORT", 4);

				// The active tint on the sound button marks speech in progress. The listener
				// restores the normal tint at the end.
				soundButton.setColorFilter(getResources().getColor(R.color.jboldnMust));

				if (ttsIndex == 0) {
					ttsRef.get().speak(bookName + " " + chapter, TextToSpeech.QUEUE_ADD, paramsHeader);
					ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSilence);
				}

				if (cursor != null && !cursor.isClosed()) {
					// ttsCount is the row count, so with 20 rows the listener resets once the
					// twentieth verse finishes and ttsIndex reaches 20.
					ttsCount = cursor.getCount();

					// An index beyond the last row makes moveToPosition fail, and no verses are
					// queued.
					if (cursor.moveToPosition(ttsIndex)) {
						do {
							vn = cursor.getString(cursor.getColumnIndexOrThrow("numero"));

							// Subheading
							subheading = bibleDatabase.getSubheading(bookNumber, chapter, Integer.parseInt(vn));

							// Subheadings are queued without parameters, so they carry no
							// utterance id.
							if (subheading != null && !subheading.equals("")) {
								ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
								ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSilence);
							}

							verse = cursor.getString(cursor.getColumnIndexOrThrow("texto"));

							// Verse
							if (verse != null && !verse.equals("")) {
								ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, params);
								ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, paramsSilence);
							}
						} while (cursor.moveToNext());
					}

					ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, params);
				}
			}
		} else Toast.makeText(activity, getResources().getStringArray(R.array.bsanctiRefine)[0], Toast.LENGTH_LONG).show();
	}

	/**
	 * Speaks one verse: a header naming book, chapter and verse, one second of silence, an
	 * optional subheading, then the verse. The verse carries the id Verse, which makes the
	 * listener reset progress when it finishes.
	 */
	public void speakVerse(String verse, String vn) {
		if (ttsReady && !searchActive && ttsRef != null && ttsRef.get() != null) {
			HashMap<String, String> params = utteranceParams("Verse");
			HashMap<String, String> paramsHeader = utteranceParams("Header");
			HashMap<String, String> paramsSilence = utteranceParams("Silence");

			if (preferenceHelper.shouldShowTtsHint(appContext)) preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(R.string.jjournWorks)), "SHORT", 4);

			soundButton.setColorFilter(getResources().getColor(R.color.jboldnMust));

			ttsRef.get().speak(bookName + " " + chapter + " " + vn, TextToSpeech.QUEUE_ADD, paramsHeader);
			ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSilence);

			String subheading = bibleDatabase.getSubheading(bookNumber, chapter, Integer.parseInt(vn));

			if (subheading != null && !subheading.equals("")) {
				ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
				ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSilence);
			}

			ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, params);

			ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, params);
		} else Toast.makeText(activity, getResources().getStringArray(R.array.bsanctiRefine)[0], Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds the HashMap parameter form that speak and playSilence take, holding only the
	 * utterance id the listener reads back. The key matches
	 * TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID.
	 */
	private HashMap<String, String> utteranceParams(String id) {
		HashMap<String, String> hm = new HashMap<>();
		hm.put("utteranceId", id);
		return hm;
	}

	/**
	 * Runs when an intent reaches an existing instance. It replaces what getIntent returns and
	 * sets needReload, but the book, chapter and verse fields keep their old values.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);

		needReload = true;

		Bundle extras = intent.getExtras();

		if (extras != null) {
			int from = extras.getInt("From");

			// A non-zero From reloads the current chapter and, 300 ms later, shows one message for
			// 1 and another for any other value.
			if (from != 0) {
				// Refreshing
				LoaderManager.getInstance(activity).restartLoader(112, null, this);

				final int messageId = from == 1 ? R.string.xgileadPortio : R.string.wwastedTime;

				pendingToast = new Runnable() {
					public void run() {
						preferenceHelper.showMessage(appContext, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 2);
					}
				};

				handler.postDelayed(pendingToast, 300L);
			}
		}
	}

	/**
	 * Adds nothing to the superclass behaviour.
	 */
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stops speech but keeps the engine, clears the visible flag and the listener field, and
	 * destroys the native ad.
	 */
	protected void onStop() {
		stopSpeech();

		PhilistWorsh.readerVisible = false;

		if (utteranceListener != null) {
			utteranceListener = null;
		}

		if (soundButton != null) soundButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));

		if (nativeAd != null) nativeAd.destroy();

		super.onStop();

		// Closes the font dialog only if this screen opened it.
		if (textSizeChanged) FontSizeDialog.INSTANCE.close();
	}

	/**
	 * Stops speech and pauses the web banner and the AdMob banner. It also drops the pending
	 * message and any colour sheet so they do not outlive the visible screen.
	 */
	public void onPause() {
		super.onPause();

		PhilistWorsh.readerVisible = false;

		stopSpeech();

		if (utteranceListener != null) {
			utteranceListener = null;
		}

		if (soundButton != null) soundButton.setColorFilter(getResources().getColor(R.color.cydmfkZveu));

		if (preferenceHelper.isNetworkAvailable(this) && webView != null) webView.onPause();

		// Closes the chapter picker only if this screen opened it.
		if (chaptersShown) ChapterPickerDialog.INSTANCE.close();

		if (bannerAdView != null) bannerAdView.pause();

		if (handler != null && pendingToast != null) handler.removeCallbacks(pendingToast);

		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	/**
	 * Returning to a stopped screen counts as a reload, which suppresses the interstitial check in
	 * onResume.
	 */
	public void onRestart() {
		super.onRestart();

		needReload = true;
	}

	public void onResume() {
		super.onResume();

		PhilistWorsh.readerVisible = true;

		// The scale is built as text: fontSize 3 gives "1.3f", which is 1.3, and fontSize 10 gives
		// "1.10f", which is 1.1. Float.parseFloat accepts the trailing f.
		String size = "1." + fontSize + "f";

		preferenceHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(size));

		if (bannerAdView != null) bannerAdView.resume();

		if (preferenceHelper.isNetworkAvailable(this) && webView != null) webView.onResume();

		// Any colour sheet left open is dismissed on return, so a stored selection is not acted on
		// later.
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		// navigateChapter sets Referer to "Ver" on the intents it builds. The interstitial is
		// considered only then, and only when the screen is not a reload and nothing was
		// purchased.
		if (referer != null && referer.equals("Ver") && !needReload && !purchased) preferenceHelper.showInterstitialIfDue(appContext, activity);
	}

	/**
	 * Tears down in order: speech, ads, web view, list and adapter, the handler callback, the
	 * cursor, the dialogs, the dialog singletons this screen opened, and the visible flag, then
	 * calls super.
	 */
	public void onDestroy() {
		releaseSpeech();

		if (nativeBannerAd != null) nativeBannerAd.destroy();

		if (nativeAd != null) nativeAd.destroy();

		if (bannerAdView != null) bannerAdView.destroy();

		if (webView != null) webView.destroy();

		if (adContainer != null) adContainer.removeAllViews();

		if (lastHolder != null) lastHolder = null;

		if (listView != null) listView.setAdapter(null);

		if (handler != null && pendingToast != null) handler.removeCallbacks(pendingToast);

		// Detaching the adapter's cursor first means the list no longer reads from the cursor
		// closed next.
		if (adapter != null) adapter.swapCursor(null);

		if (cursor != null) cursor.close();

		if (exitDialog != null) {
	        exitDialog.dismiss();
	        exitDialog.cancel();
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}

		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		// Each dialog singleton is closed only when its flag shows this screen opened it.
		if (notesChanged) VerseNoteDialog.INSTANCE.close();

		if (chaptersShown) ChapterPickerDialog.INSTANCE.close();

		if (textSizeChanged) FontSizeDialog.INSTANCE.close();

		PhilistWorsh.readerVisible = false;

		super.onDestroy();
	}

	/**
	 * Uses Handler's no-argument constructor, so it posts to the looper of the thread that builds
	 * the activity. It adds no message handling of its own.
	 */
	private static class ChapterHandler extends Handler {
		public ChapterHandler(ChildrePriest c) {
			new WeakReference<ChildrePriest>(c);
	   	}
	}

	/**
	 * Opens the neighbouring chapter as a new instance of this activity. It first closes any
	 * colour sheet and stops speech, then saves the target chapter under "last" plus its book
	 * name. The intent carries Book, Chap, ChapQuant, BookName and Referer "Ver". Unknown
	 * directions do nothing.
	 */
	public void navigateChapter(String direction) {
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		String book;
		int newBookId, bookChapterCount;

		switch (direction) {
	  		case "next":
					stopSpeech();

					// On the last chapter, "next" goes to chapter 1 of the following book, for
					// example from the last chapter of book 5 to book 6, chapter 1.
					if (chapter == chapterCount) {
						newBookId = bookId + 1;

						// Past the last book nothing happens. The bound comes from the bookTotal
						// preference, so with no preference saved no book is crossed.
						if (newBookId <= bookCount) {
							book = bibleDatabase.getBookName(newBookId);

							bookChapterCount = bibleDatabase.getChapterCount(newBookId);

							SharedPreferences.Editor prefEditor = preferences.edit();
							prefEditor.putString("last" + book, String.valueOf(1));
							prefEditor.apply();

							Intent intent = new Intent(ChildrePriest.this,	ChildrePriest.class);

							intent.putExtra("Book", newBookId);
							intent.putExtra("Chap", 1);
							intent.putExtra("ChapQuant", bookChapterCount);
							intent.putExtra("BookName", book);
							intent.putExtra("Referer", "Ver");
							// A daily-launched screen finishes before the next one starts. Other
							// screens stay on the back stack.
							if (dailyFlag != 0) finish();
							startActivity(intent);

							// "next" and "prev" use opposite transition animations.
							overridePendingTransition(R.anim.heaven_spoile, R.anim.surely_fourfol);
						}
					} else {
						SharedPreferences.Editor prefEditor = preferences.edit();
						prefEditor.putString("last" + bookName, String.valueOf(chapter + 1));
						prefEditor.apply();
						Intent intent = new Intent(ChildrePriest.this,	ChildrePriest.class);
						intent.putExtra("Book", bookId);
						intent.putExtra("Chap", (chapter + 1));
						intent.putExtra("ChapQuant", chapterCount);
						intent.putExtra("BookName", bookName);
						intent.putExtra("Referer", "Ver");
						if (dailyFlag != 0) finish();
						startActivity(intent);

						overridePendingTransition(R.anim.heaven_spoile, R.anim.surely_fourfol);
					}
				break;
	  		case "prev":
					stopSpeech();

					// From chapter 1, "prev" opens the previous book at its last chapter: from
					// book 2 it goes to book 1, chapter getChapterCount(1). From book 1 the new id
					// is 0 and nothing happens.
					if (chapter == 1) {
						newBookId = bookId - 1;

						if (newBookId != 0) {
							book = bibleDatabase.getBookName(newBookId);

							bookChapterCount = bibleDatabase.getChapterCount(newBookId);

							SharedPreferences.Editor prefEditor = preferences.edit();

							// The previous book is saved at its last chapter, which is also passed
							// as both Chap and ChapQuant.
							prefEditor.putString("last" + book, String.valueOf(bookChapterCount));
							prefEditor.apply();
							Intent intent = new Intent(ChildrePriest.this,	ChildrePriest.class);
							intent.putExtra("Book", newBookId);
							intent.putExtra("Chap", bookChapterCount);
							intent.putExtra("ChapQuant", bookChapterCount);
							intent.putExtra("BookName", book);
							intent.putExtra("Referer", "Ver");
							if (dailyFlag != 0) finish();
							startActivity(intent);

							overridePendingTransition(R.anim.megiddo_sauls, R.anim.winds_consume);
						}
					} else {
						// Within a book, "prev" keeps the book and its chapter count and steps the
						// chapter down by one.
						SharedPreferences.Editor prefEditor = preferences.edit();
						prefEditor.putString("last" + bookName, String.valueOf(chapter - 1));
						prefEditor.apply();

						Intent intent = new Intent(ChildrePriest.this,	ChildrePriest.class);
						intent.putExtra("Book", bookId);
						intent.putExtra("Chap", (chapter - 1));
						intent.putExtra("ChapQuant", chapterCount);
						intent.putExtra("BookName", bookName);
						intent.putExtra("Referer", "Ver");
						if (dailyFlag != 0) finish();
						startActivity(intent);

						overridePendingTransition(R.anim.megiddo_sauls, R.anim.winds_consume);
					}
				break;
		}

	}
}
