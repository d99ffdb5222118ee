/*
 * Shows one web app full-screen in an AdvancedWebView, with a floating boom menu for switching to
 * the other apps of the same category. All choices come from static state in Common:
 * selected_category builds the menu, selected_app (or selected_offer) sets the status-bar colour,
 * and currentUser's uid is appended to the start URL as subid. Switching apps first saves the
 * current page URL into the departing app's url field. It then repoints selected_app, starts a
 * fresh AppActivity for the new app and finishes this one. A no-internet overlay with a retry
 * action covers the page when loading fails.
 */
package com.valnodor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.valnodor.Utils.ConnectionDetector;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomButtons.TextInsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.nightonke.boommenu.Util;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;

public class AppActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    /**
     * Static so the anonymous menu listeners and setStatusBarColor can reach the running instance;
     * it is assigned at the start of onCreate, before setStatusBarColor reads it.
     */
    static Activity activity;
    /**
     * Public and static, so the same detector stays reachable from outside this activity; it is
     * replaced on every onCreate.
     */
    public static ConnectionDetector connectionDetector;
    TextView try_again_tv;
    RelativeLayout no_internet_rl;
    ProgressBar progressBar1;
    AdvancedWebView myWebView;
    /**
     * Holds the URL loaded at creation, after subid has been appended.
     */
    String prev_url;
    private BoomMenuButton bmb;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        connectionDetector = new ConnectionDetector(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setStatusBarColor();
        setContentView(R.layout.activity_app);
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        myWebView = (AdvancedWebView) findViewById(R.id.webview);
        no_internet_rl = (RelativeLayout) findViewById(R.id.no_internet_rl);
        try_again_tv = (TextView) findViewById(R.id.try_again_tv);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        bmb = (BoomMenuButton) findViewById(R.id.bmb);
        bmb.setNormalColor(getResources().getColor(R.color.colorPrimary));
        bmb.setDraggable(true);
        assert bmb != null;
        bmb.setButtonEnum(ButtonEnum.TextInsideCircle);
        // Without a selected category there is nothing to switch to, so the menu is hidden and no
        // buttons are built.
        if (Common.selected_category == null) {
            bmb.setVisibility(View.GONE);
        } else {
            int size = Common.selected_category.applications.size();
            // The piece layout decides how many buttons the menu shows, and the loop below reads
            // that count back through pieceNumber. A category with more than nine apps still gets
            // the nine-piece layout, so its later apps are left out.
            if (size >= 9) {
                bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_9_3);
                bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_9_1);
            } else if (size == 8) {
                bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_8_3);
                bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_8_1);
            } else if (size == 7) {
                bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_7_3);
                bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_7_1);
            } else if (size == 6) {
                bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_6_3);
                bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_6_1);
            } else if (size == 5) {
                bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_5_3);
                bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_5_1);
            } else if (size == 4) {
                bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_4_2);
                bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_4_1);
            } else if (size == 3) {
                bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_3_3);
                bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_3_1);
            } else if (size == 2) {
                bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_2_2);
                bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_2_1);
            } else if (size == 1) {
                bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_1);
                bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_1);
            }
            AQuery aq = new AQuery(this);
            System.out.println("Size : " + bmb.getPiecePlaceEnum().pieceNumber() + " : " + size);
            // One slot is kept for Home, so at most pieceNumber - 1 app buttons are added, and the
            // currently open app is skipped by name. For a four-piece layout with the open app at
            // index 1: i=0 adds (curr_index 1), i=1 is skipped, i=2 adds (2), i=3 adds (3), then
            // Home makes four.
            for (int i = 0, curr_index = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
                if (!Common.selected_category.applications.get(i).name.equals(Common.selected_app.name) && curr_index < bmb.getPiecePlaceEnum().pieceNumber() - 1) {
                    curr_index++;
                    File file = aq.getCachedFile(Common.selected_category.applications.get(i).icon);
                    // The loop index is copied into a final local so the click listener opens the
                    // app this button was built for.
                    final int app_index = i;
                    final TextInsideCircleButton.Builder builder = new TextInsideCircleButton.Builder().isRound(false).shadowCornerRadius(Util.dp2px(6)).buttonCornerRadius(Util.dp2px(6)).normalText(Common.selected_category.applications.get(i).name).textPadding(new Rect(0, 16, 0, 0)).textGravity(Gravity.CENTER).textSize(10).typeface(Typeface.DEFAULT_BOLD).normalTextColor(Color.BLACK).imagePadding(new Rect(16, 0, 16, 0)).listener(new OnBMClickListener() {
                        @Override
                        public void onBoomButtonClick(int index) {
                            // The page the user is on is saved into the app being left, so
                            // reopening that app can resume from it.
                            String currentURL = myWebView.getUrl();
                            System.out.println(currentURL);
                            Common.selected_app.url = currentURL;
                            Common.selected_app = Common.selected_category.applications.get(app_index);
                            Bundle bundle = new Bundle();
                            bundle.putString("URL", Common.selected_app.name);
                            mFirebaseAnalytics.logEvent("select_content", bundle);
                            // Clearing the offer makes the new activity colour its status bar from
                            // the newly selected app.
                            Common.selected_offer = null;
                            Intent intent = new Intent(activity, AppActivity.class);
                            intent.putExtra("url", Common.selected_app.url);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    });
                    // The icon comes only from AQuery's file cache; if it was never downloaded the
                    // button has no image, and any failure while decoding it is ignored.
                    if (file != null) {
                        try {
                            builder.normalImageDrawable(Drawable.createFromPath(file.getPath())).imageRect(new Rect(Util.dp2px(15), Util.dp2px(10), Util.dp2px(65), Util.dp2px(60)));
                        } catch (Exception e) {
                        }
                    }
                    // A missing card colour means a white button; otherwise the string goes to
                    // Color.parseColor, for example "#FF5722".
                    if (Common.selected_category.applications.get(i).card_color == null) {
                        builder.normalColor(Color.WHITE);
                    } else {
                        builder.normalColor(Color.parseColor(Common.selected_category.applications.get(i).card_color));
                    }
                    bmb.addBuilder(builder);
                }
            }
            // Home saves the current URL into the open app and finishes, returning to whatever
            // activity started this one.
            final TextInsideCircleButton.Builder builder = new TextInsideCircleButton.Builder().isRound(false).shadowCornerRadius(Util.dp2px(6)).buttonCornerRadius(Util.dp2px(6)).normalText("Home").textPadding(new Rect(0, 16, 0, 0)).textGravity(Gravity.CENTER).textSize(10).typeface(Typeface.DEFAULT_BOLD).normalTextColor(Color.BLACK).imagePadding(new Rect(16, 0, 16, 0)).listener(new OnBMClickListener() {
                @Override
                public void onBoomButtonClick(int index) {
                    String currentURL = myWebView.getUrl();
                    System.out.println(currentURL);
                    Common.selected_app.url = currentURL;
                    activity.finish();
                }
            });
            // The icon is tinted with the primary colour; if loading it fails the button stays
            // text-only.
            try {
                Drawable homeIcon = getResources().getDrawable(R.drawable.ic_home_black_24dp);
                homeIcon.setColorFilter(getResources().getColor(R.color.colorPrimary),
                        PorterDuff.Mode.SRC_ATOP);
                builder.normalImageDrawable(homeIcon).imageRect(new Rect(Util.dp2px(15), Util.dp2px(10), Util.dp2px(65), Util.dp2px(60)));
            } catch (Exception e) {
            }
            builder.normalColor(Color.WHITE);
            bmb.addBuilder(builder);
        }
        myWebView.setListener(this, this);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        myWebView.getSettings().setAppCacheEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setSaveFormData(true);
        myWebView.getSettings().setSavePassword(true);
        final ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setEnableSmoothTransition(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.setGeolocationEnabled(true);
        myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Together with the chrome client below, this lets pages open new windows instead of
        // having those requests dropped.
        myWebView.getSettings().setSupportMultipleWindows(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new window's content is routed into a fresh AdvancedWebView through the
                // transport message; returning true tells WebView that a window was supplied.
                AdvancedWebView newWebView = new AdvancedWebView(AppActivity.this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        // The starting intent must carry extras, or getExtras() returns null and this line throws;
        // the "url" extra itself may be absent.
        String url = getIntent().getExtras().getString("url");
        if (url != null && !url.contains("subid")) {
            if (url.contains("?")) {
                url = url + "&subid=" + Common.currentUser.getUid();
            } else {
                url = url + "?subid=" + Common.currentUser.getUid();
            }
        }
        System.out.println(url);
        prev_url = url;
        // The overlay is shown up front only when the detector reports no connection; the page is
        // loaded either way.
        if (connectionDetector.isConnectingToInternet()) {
            no_internet_rl.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
            try_again_tv.setVisibility(View.VISIBLE);
        } else {
            no_internet_rl.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.GONE);
            try_again_tv.setVisibility(View.VISIBLE);
        }
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                if (url != null && url.startsWith("whatsapp://")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No app here handles the link; the web view still does not load it.
                    }
                    handled = true;
                }
                return handled;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error brings back the overlay with its retry action.
                no_internet_rl.setVisibility(View.VISIBLE);
                progressBar1.setVisibility(View.GONE);
                try_again_tv.setVisibility(View.VISIBLE);
            }
        });
        myWebView.loadUrl(url);
        try_again_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When online, the spinner replaces the retry text and the page reloads. The
                // overlay is hidden two seconds later no matter how the reload went; a fresh error
                // shows it again through onReceivedError.
                if (connectionDetector.isConnectingToInternet()) {
                    progressBar1.setVisibility(View.VISIBLE);
                    try_again_tv.setVisibility(View.GONE);
                    myWebView.reload();
                    new CountDownTimer(2000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            no_internet_rl.setVisibility(View.GONE);
                        }
                    }.start();
                } else {
                    // When still offline, the overlay stays and a Snackbar anchored to the web
                    // view explains why.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.webview),
                            "No Internet Connection. Please try again.",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor() {
        // Status-bar colouring needs API 21 or higher; older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            try {
                // The selected app's colour wins and the offer's is the fallback. A null object, a
                // null string or a malformed colour all throw and end in black.
                if (Common.selected_app != null) {
                    window.setStatusBarColor(Color.parseColor(Common.selected_app.status_bar_color));
                } else {
                    window.setStatusBarColor(Color.parseColor(Common.selected_offer.status_bar_color));
                }
            } catch (Exception e) {
                try {
                    window.setStatusBarColor(Color.parseColor("#000000"));
                } catch (Exception ex) {

                }
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        myWebView.onResume();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        // The web view is paused before super.onPause and destroyed before super.onDestroy, so it
        // stops while the activity is still intact.
        myWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        myWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so results from activities the web view started reach it.
        myWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // A false return means the web view used the press itself, for example to go back a page;
        // only otherwise does the default handling close the activity.
        if (!myWebView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Left empty, like the download and external-page callbacks below: these events need no action
     * here.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Load failures are reported to Firebase Analytics under the "select_content" event, with
        // the failing URL, code and description as parameters.
        Bundle bundle = new Bundle();
        bundle.putString("Error", failingUrl);
        bundle.putString("ErrorCode", "" + errorCode);
        bundle.putString("ErrorDescription", description);
        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
