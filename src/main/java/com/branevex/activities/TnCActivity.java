/*
 * Shows the terms of use by loading the "tnc.html" content, read through the inherited storage
 * object, into a WebView as UTF-8 HTML. The home button and the pin lock are disabled for this
 * screen, and the save action just closes it.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.util.Xml;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.branevex.whizlib.R;

public class TnCActivity extends BaseActivity {

    /**
     * Resolved once when the activity is constructed, from the platform's extension-to-MIME map.
     */
    protected String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
    protected String encoding = Xml.Encoding.UTF_8.toString();
    private WebView tncWebView;

    @Override
    public String getScreenName() {
        return "Terms of Use";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.tnc_view);
    }

    @Override
    public boolean isHomeEnabled() {
        return false;
    }

    @Override
    public boolean isSaveEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Terms of Use");
        tncWebView = (WebView) findViewById(R.id.faq_webview);
        tncWebView.loadDataWithBaseURL("app://tnc", storage.readFile("tnc.html"), mimeType, encoding, "file:///");

    }


    @Override
    protected boolean onSaveMenuItemClicked() {
        finish();
        return true;
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }
}
