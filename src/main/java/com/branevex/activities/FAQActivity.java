/*
 * Help screen that reads faq/faq.html through the inherited storage object and renders it in a
 * WebView. It also has a helper that opens a help dialog for a given tutorial name.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.util.Xml;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.branevex.help.HelpDialogManager;
import com.branevex.whizlib.R;

public class FAQActivity extends BaseActivity
{
	private WebView faqWebView;
	/**
	 * Both values are resolved once when the activity object is built and are then passed to the
	 * WebView load.
	 */
	protected String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
	protected String encoding = Xml.Encoding.UTF_8.toString();

	@Override
	public String getScreenName() {
		return "FAQ";
	}
	@Override
	protected void initContentView()
	{
		setContentView(R.layout.faq_view);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		faqWebView= (WebView) findViewById(R.id.faq_webview);
		String answer = storage.readFile("faq/faq.html");
		faqWebView.loadDataWithBaseURL("app://faqanswer", answer, mimeType, encoding, "file:///");
		faqWebView.getSettings().setJavaScriptEnabled(true);
	  	setTitle("FAQ");
	}
	public void showMe(String tutorialClass) {
		HelpDialogManager.getInstance().show(this, tutorialClass);
	}
}
