/*
 * Sells a subscription through BillingProcessor. Setup runs in onCreate, and the buy button works
 * only after onBillingInitialized has set billingReady. A successful purchase stores an encoded
 * record and marks the app purchased. It then shows a dialog whose button schedules JudgmenStumbli
 * and ends the process.
 */
package bible.with.commentaries.rejoixrmkf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import bible.with.commentaries.PhilistWorsh;
import bible.with.commentaries.R;
import bible.with.commentaries.BaseActivity;
import bible.with.commentaries.wgbksgyvta.TwelvTogeth;
import bible.with.commentaries.whereasheigh.AnalyticsTracker;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

public class InhabiHimsel extends BaseActivity implements BillingProcessor.IBillingHandler {

    private String deviceId;
    private int fontSize;
    private AppCompatActivity hostActivity;
    private boolean billingReady;
    private BillingProcessor billingProcessor;
    /**
     * Static, set in onCreate and read by both click listeners.
     */
    private static String subscriptionSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confoun_kindnes);
        PhilistWorsh.backPressCount = 0;

        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        hostActivity = this;

        preferenceHelper.setupWindow(appContext, getWindow());

        if (analytics!=null) {
            analytics.logScreenView(this, "Subscription");
        }

        subscriptionSku = appContext.getResources().getString(R.string.kwhirlwJeconi);
        String merchantId = appContext.getResources().getString(R.string.amajyvXizyb);

        // A stored purchase disables the buy button at start.
        boolean isPremium = preferences.getBoolean("isPurchased", false);
        deviceId = preferenceHelper.getDeviceId(appContext);
        // Used by onResume to build the font scale. The resource default must parse as an integer.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.dswalloGswm)));

        // Writes removeAds = 1 each time this screen is created.
        preferences.edit().putInt("removeAds", 1).apply();

        billingProcessor = new BillingProcessor(appContext.getApplicationContext(), "YOUR_LICENSE_KEY", merchantId, this);
        // Initialisation finishes asynchronously. onBillingInitialized then sets billingReady,
        // which the buy click checks.
        billingProcessor.initialize();

        Button buyButton = findViewById(R.id.buy);

        if (isPremium) {
            buyButton.setEnabled(false);
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (billingProcessor!=null) {

                    if (preferenceHelper.isNetworkAvailable(appContext)) {

                        // Each check fails silently: with no network, billing not ready, the
                        // service missing, or no subscription-update support, the click does
                        // nothing.
                        if (billingReady && (BillingProcessor.isIabServiceAvailable(appContext.getApplicationContext()))) {

                            if (billingProcessor.isSubscriptionUpdateSupported()) {
                                billingProcessor.subscribe(hostActivity, subscriptionSku);
                            }
                        }
                    }
                }
            }
        });

        TextView manageSubscriptionText = findViewById(R.id.swxdbjCelebra);

        manageSubscriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (preferenceHelper.isNetworkAvailable(appContext)) {
                    // Opens the Play Store subscription page for this SKU and package, only when a
                    // network is available.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + subscriptionSku + "&package=" + appContext.getPackageName()));
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable PurchaseInfo details) {

        // With null details nothing is stored and no dialog appears.
        if (details!=null) {

            long purchaseTime = details.purchaseData.purchaseTime.getTime();
            String purchaseToken = details.purchaseData.purchaseToken;
            String purchaseTimeStr = String.valueOf(details.purchaseData.purchaseTime);
            String signature = details.signature;
            String purchaseTimeUnix = String.valueOf(purchaseTime);

            // Fields joined with "|": device id, product id, token, purchase time as
            // Date.toString(), the same time in epoch milliseconds, and the signature.
            String info = deviceId+"|"+productId+"|"+purchaseToken+"|"+purchaseTimeStr+"|"+purchaseTimeUnix+"|"+signature;

            info = preferenceHelper.encodePurchaseInfo(info);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("purchaseInfo", info);
            // This flag disables the buy button the next time the screen opens.
            editor.putBoolean("isPurchased", true);
            editor.apply();

            TwelvTogeth.getInstance().registerToken(this);

            if (analytics!=null) {
                analytics.logEvent(appContext, "Subscription", "Result", "Success");
            }

            showRestartDialog();
        }
    }


    @Override
    public void onPurchaseHistoryRestored() {}

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

        if (analytics!= null) {
            analytics.logEvent(appContext, "Subscription", "Result", "Error: " + error);
        }

        // Every billing error ends in the same long toast after it is logged.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.pfuvjqAbner), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }


    private void showRestartDialog() {

        Dialog dialog = new Dialog(appContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout messageLayout = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.greates_wicked, null);

        Button okButton = messageLayout.findViewById(R.id.vartfpHonorab);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                // Schedule a relaunch shortly after exiting the process
                Intent intent = new Intent(InhabiHimsel.this, JudgmenStumbli.class);
                PendingIntent pendingIntent;
                // A fixed request code plus FLAG_CANCEL_CURRENT replaces any earlier pending
                // intent made with this code.
                int pendingIntentId = 3432456;

                // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
                // is added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(InhabiHimsel.this, pendingIntentId, intent, (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                } else {
                    pendingIntent = PendingIntent.getActivity(InhabiHimsel.this, pendingIntentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                }

                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (mgr!=null) {
                    // The alarm fires about 100 ms after the wall-clock time. The process exits at
                    // once, so JudgmenStumbli starts a fresh process that reads the saved
                    // purchase.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                }
                System.exit(0);
            }
        });

        dialog.setContentView(messageLayout);
        dialog.setCancelable(false);

        // The dialog is shown only while this activity isn't finishing.
        if (hostActivity!=null && !hostActivity.isFinishing()) {
            dialog.show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    @Override
    public void onDestroy() {

        if (billingProcessor != null) {
            // Released before super.onDestroy. Clearing the field makes a later buy click do
            // nothing.
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {

        super.onResume();

        // Builds the scale from text. Font size 2 gives "1.2f" and 1.2; 15 gives 1.15.
        // Float.parseFloat accepts the trailing "f".
        String sizeString = "1."+fontSize+"f";
        float size = Float.parseFloat(sizeString);
        preferenceHelper.applyFontScale(this, getResources().getConfiguration(), size);

        // Resets the "ExtraData" preference on each resume, as other screens do.
        preferences.edit().putString("ExtraData", "").apply();
    }


    @Override
    public void onPause() {

        super.onPause();
    }


    @Override
    public void onStop() {

        super.onStop();
    }
}
