/*
 * The launcher screen: the student portal web app in an AutofillBlockingWebView, with the
 * JavaScript bridge, back handling, voice input and the screen modes the page sets.
 */
package com.fenretra.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.main.ActivityTask;
import app.main.AutofillBlockingWebView;
import app.main.BackCallbackHelper;
import app.main.BackInvokedHandler;
import app.main.DownloadHandler;
import app.main.ExitCallback;
import app.main.InsetsHelper;
import app.main.InsetsListener;
import app.main.JsBridge;
import app.main.LongClickBlocker;
import app.main.SpeechListener;
import app.main.StartupTask;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public static final String APP_URL = "https://webapp.example/app/";

    public AutofillBlockingWebView webView;
    public volatile boolean assistBlocked;
    public boolean ready;
    public TextToSpeech tts;
    public boolean ttsReady;
    /** Queued utterances, each {text, Locale}. */
    public final ArrayDeque<Object[]> pendingQueue = new ArrayDeque<>();
    /** Set while a queued utterance is playing. */
    public boolean speaking;
    /** Id of the utterance now playing. */
    public String utteranceId = "";
    public SpeechRecognizer speechRecognizer;
    public boolean speechIdle = true;
    public String partialSpeech = "";
    public int retryCount;
    public long lastEventTime;
    private String speechLang = "en-GB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 30) InsetsHelper.disableFitsSystemWindows(getWindow());
        FrameLayout root = new FrameLayout(this);
        webView = new AutofillBlockingWebView(this, this);
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View spacer = new View(this);
        FrameLayout.LayoutParams spacerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM);
        root.addView(webView, webParams);
        root.addView(spacer, spacerParams);
        root.setOnApplyWindowInsetsListener(new InsetsListener(this, webParams, spacerParams, spacer));
        setContentView(root);

        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.setDownloadListener(new DownloadHandler(this));
        webView.setOnLongClickListener(new LongClickBlocker());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ready = true;
                view.post(new ActivityTask(MainActivity.this, 0));
            }
        });
        webView.loadUrl(appUrl(getIntent().getStringExtra("route")));

        if (Build.VERSION.SDK_INT >= 33) {
            BackCallbackHelper.registerBackCallback(getOnBackInvokedDispatcher(), new BackInvokedHandler(this));
        }
        for (int kind = 0; kind < 3; kind++) {
            new Thread(new StartupTask(getApplicationContext(), kind)).start();
        }
        InboxJob.scheduleSync(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String route = intent.getStringExtra("route");
        if (route != null) webView.loadUrl(appUrl(route));
    }

    /** The web app's URL at a route path such as /focus. */
    static String appUrl(String route) {
        if (route == null) return APP_URL;
        return APP_URL + (route.startsWith("/") ? route.substring(1) : route);
    }

    public void revealWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    public void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.evaluateJavascript("window.__onBack ? window.__onBack() : false", new ExitCallback(this));
        }
    }

    public void openExternal(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {}
    }

    public void installUpdate() {
        openExternal("market://details?id=" + getPackageName());
    }

    public void applyTheme(boolean dark) {
        getWindow().getDecorView().setBackgroundColor(dark ? 0xFF101418 : 0xFFFFFFFF);
        if (Build.VERSION.SDK_INT < 30) return;
        WindowInsetsController c = getWindow().getInsetsController();
        if (c == null) return;
        if (dark) {
            InsetsHelper.clearLightSystemBars(c);
        } else {
            InsetsHelper.applySystemBarsAppearance(c, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        }
    }

    public void setFullscreen(boolean on) {
        if (Build.VERSION.SDK_INT < 30) return;
        WindowInsetsController c = getWindow().getInsetsController();
        if (c == null) return;
        if (on) {
            c.hide(WindowInsets.Type.systemBars());
            InsetsHelper.setTransientBarsBehavior(c);
        } else {
            c.show(WindowInsets.Type.systemBars());
        }
    }

    public static void setPrivacyMode(MainActivity activity, boolean on) {
        activity.assistBlocked = on;
        if (on) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    // ---- Voice input ----

    public void requestVoiceInput(String lang) {
        speechLang = lang;
        if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO}, 2002);
            return;
        }
        startListening(false);
    }

    /** Starts a recognition session; a retry keeps the retry count. */
    public void startListening(boolean retry) {
        if (!retry) retryCount = 0;
        partialSpeech = "";
        speechIdle = false;
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(new SpeechListener(this));
        }
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, speechLang)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        speechRecognizer.startListening(i);
    }

    public void runScript(String js) {
        runOnUiThread(() -> webView.evaluateJavascript(js, null));
    }

    public void sendSpeechResult(boolean ok, ArrayList<String> matches, String error) {
        runScript("window.__onListenResult && window.__onListenResult(" + ok + ","
                + (matches == null ? "[]" : new JSONArray(matches).toString()) + ","
                + (error == null ? "null" : JSONObject.quote(error)) + ")");
    }

    /** Ends the session with an error code, or with the partial result when one was heard. */
    public static void deliverSpeechResult(MainActivity activity, String error) {
        activity.speechIdle = true;
        if (activity.partialSpeech.isEmpty()) {
            activity.sendSpeechResult(false, null, error);
        } else {
            ArrayList<String> matches = new ArrayList<>();
            matches.add(activity.partialSpeech);
            activity.sendSpeechResult(true, matches, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        webView.post(new ActivityTask(this, 1));
    }
}
