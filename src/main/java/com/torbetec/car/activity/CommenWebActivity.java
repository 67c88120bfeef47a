/*
 * Shows a URL in a WebView under a header whose title follows each page's title, with a stack of
 * earlier URLs for the header's back button. onCreate reads an optional "url" extra before
 * initView loads curUrl. Link taps push the URL being left. back() pops and loads it, or finishes
 * the activity once the stack is empty.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbetec.car.view.HeaderLayout;

import java.util.Stack;

public class CommenWebActivity extends BaseActivity{
 
	private Context mContext;
	private WebView webView;
	/**
	 * URLs to return to, newest on top.
	 */
	private Stack<String> urlStack = new Stack<String>();
	private String curUrl = "http://www.webhome.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commen_webview); 
		mContext = this;
		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("url")){
			String url = getIntent().getStringExtra("url");
			setCurUrl(url);
		}

		initView();

	}
	public void setCurUrl(String curUrl) {
		this.curUrl = curUrl;
	}
	@Override
	protected void onResume() {
		super.onResume(); 
	}  


    private void initView() {
    	// Placeholder title until onReceivedTitle replaces it with the page's own title.
    	initTitle("跳转");
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				initTitle(title);
			}
		};
		webView = (WebView) findViewById(R.id.fragment_webview);
		webView.setWebChromeClient(wvcc);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// remember the page being left so back() can return to it
				urlStack.push(curUrl);
				curUrl = url;
				// Returning the default result lets the WebView load the link itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
        loadUrl(curUrl);
    }
    private void initTitle(String title) {
    	initTopBarForLeft(title, new HeaderLayout.onLeftImageButtonClickListener() {
			
			@Override
			public void onClick() {
				back();
			}
		});
    	
	}
    
    
    private void loadUrl(String url){
    	if (webView != null) {
    		if(TextUtils.isEmpty(curUrl))
    			urlStack.push(curUrl);
			webView.loadUrl(url);
			// curUrl always names the page last handed to the WebView.
			curUrl = url;
		}
    }
    
    public void back(){
		if(urlStack.size() > 0){
			// The popped URL is loaded directly, so it is not pushed again here.
			loadUrl(urlStack.pop());
		}else{
			finish();
		}
    }
}
