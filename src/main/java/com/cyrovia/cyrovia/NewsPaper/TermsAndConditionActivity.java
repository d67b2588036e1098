/*
 * Loads a single web page in a WebView. With the boolean extra "contact" set to true it loads the
 * fixed contact-us address; otherwise it loads the URL passed under Utility.SEND_TnC_URL. The back
 * key first steps back through pages opened from links, while the toolbar's up arrow closes the
 * screen at once.
 */
package com.cyrovia.cyrovia.NewsPaper;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrovia.cyrovia.R;

/**
 * Shows the web page given under Utility.SEND_TnC_URL (privacy policy, terms, about us...). With
 * the extra "contact" set to true it shows the contact-us page instead.
 */
public class TermsAndConditionActivity extends AppCompatActivity {

    private static final String CONTACT_US_URL = "https://www.company.example/home/contact-us/";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The extra is read before the action bar block because both the title and the URL depend
        // on it. Without it, the screen keeps its default title.
        boolean contact = getIntent().getBooleanExtra("contact", false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (contact) {
                getSupportActionBar().setTitle(R.string.ContactUs);
            }
        }

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // If neither the contact flag nor a URL extra is given, nothing is loaded and the WebView
        // stays blank.
        String url = contact ? CONTACT_US_URL : getIntent().getStringExtra(Utility.SEND_TnC_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key walks back through the pages visited in this WebView before the screen
        // closes. webView is assigned in onCreate, so it is set by the time back can be pressed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
