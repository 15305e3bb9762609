/*
 * Shows one FAQ web page in a WebView, using the URL and DataBean passed as extras by
 * KarmaFaq.showFaq. onCreate inflates a layout found by name, then reads the extras, builds the
 * web clients and wires the views, in that order because initViews attaches the clients and loads
 * the URL. Links whose URL contains the starting host stay in the WebView; others go to an
 * external browser. Load errors and pages titled 404 Not Found blank the page and swap the scroll
 * layout for an error layout, and that visibility also decides whether back navigates within the
 * page history.
 */
package com.jaltevia.cs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jaltevia.bean.DataBean;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogUtils;

/**
 * FAQ网页展示Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class KarmaFaqActivity extends Activity {
	private String logTag = "KarmaFaqActivity";
	private Resources resources;


	//webview相关
	private WebView webView;
	private String webViewUrl;
	private ScrollView scrollLayout;
	private RelativeLayout errorLayout;
	private WebViewClient webViewClient;
	private WebChromeClient webChromeClient;

	//按钮相关
	private ImageButton backButton;
	private ImageButton serviceButton;
	private DataBean dataBean;
	// 记录最初访问的host地址
	private String currentHost = null;

	@Override
	public void onBackPressed() {
		// 返回统一处理，返回true表示能处理，返回false表示不能处理
		if (!handleBack(true)) {
			super.onBackPressed();
		}
	}

	// 处理back事件
	// fromBackKey true表示从返回键来的，false表示从按钮来的
	private boolean handleBack(boolean fromBackKey) {
		// 如果可以退后，退到上一页面
		if (webView != null && webView.canGoBack()
				&&(scrollLayout!=null && scrollLayout.getVisibility()==View.VISIBLE)) {
			// Going back within the page is allowed only while the scroll layout is visible, so
			// once the error layout is showing, the back key closes the activity instead.
			LogUtils.logErrorWithTag(logTag, "canGoback 可以返回上一层");
			webView.goBack();
			return true;
		}else if(!fromBackKey){
			// From the on-screen button with no history, the activity finishes here. The method
			// still returns false, but only the back-key path in onBackPressed acts on that
			// result.
			finish();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resources = getResources();
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is resolved by name at run time through getIdentifier, so a layout resource
		// named karmafaq must exist in the app package.
		setContentView(inflater.inflate(resources.getLayout(resources.getIdentifier("karmafaq", "layout", getPackageName())), null));
		readExtras();
		initWebClients();
		initViews();
	}

	// 读取启动KarmaFaqActivity的传递的参数
	private void readExtras() {
		// Assumes the launching intent carries extras; without them bundle is null and onCreate
		// throws.
		Bundle bundle = getIntent().getExtras();
		webViewUrl = bundle.getString("webviewUrl");
		dataBean = (DataBean) bundle.getSerializable("userInfo");

		LogUtils.logErrorWithTag(logTag, "dataBean =:"+dataBean);
		// 获取当前的host用于连接接管
		try {
			// A URL that java.net.URL cannot parse leaves currentHost null, which makes
			// shouldOverrideUrlLoading keep every link inside the WebView.
			java.net.URL urlObject = new java.net.URL(webViewUrl);
			currentHost = urlObject.getHost();
			LogUtils.logErrorWithTag(logTag, "current host:" + currentHost);
		} catch (Exception e) {
			currentHost = null;
		}
	}

	private void initWebClients(){
		webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				LogUtils.logErrorWithTag(logTag, "onPageFinished-url:" + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtils.logErrorWithTag(logTag, "onPageStarted-url:" + url);
			}

			@Override
			@Deprecated
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.logErrorWithTag(logTag, "onReceivedError-访问出错:" + errorCode + "," + description + ",failingUrl:" + failingUrl);

				// Loading about:blank replaces the failed page. Hiding the scroll layout also
				// stops handleBack from navigating within the page history.
				view.loadUrl("about:blank");
				if (scrollLayout!=null) {
					scrollLayout.setVisibility(View.GONE);
				}
				if (errorLayout!=null) {
					errorLayout.setVisibility(View.VISIBLE);
				}
			}

			@SuppressLint("NewApi")
			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);

				// HTTP error statuses are only logged; the page stays visible, unlike on the
				// onReceivedError path.
				int errorCode=errorResponse.getStatusCode();
				String description=errorResponse.getReasonPhrase();
				LogUtils.logErrorWithTag(logTag, "onReceivedHttpError-访问出错:" + errorCode + "," + description);
			}

			@SuppressLint("NewApi")
			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				LogUtils.logErrorWithTag(logTag, "shouldOverrideUrlLoading-WebResourceRequest>20:" + webViewUrl);

				// 检查当前的host是否跟浏览器目前的host一致，如果不一致，甩给其他浏览器
				// 否则就直接使用
				if (currentHost == null || request.getUrl().toString().contains(currentHost)) {
					view.loadUrl(request.getUrl().toString());
				} else {
					openInBrowser(request.getUrl());
				}

				return true;
			}

			@Override
			@Deprecated
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 8.0一下的直接拦截，继续操作，大于8.0的if中的代码就不执行
				LogUtils.logErrorWithTag(logTag, "shouldOverrideUrlLoading-url:" + url);
				// From API 26 on, this returns false and leaves the load to the WebView itself.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					view.loadUrl(url);
					return true;
				}
				return false;
			}

		};

		// 添加WebChromeClient
		webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				LogUtils.logErrorWithTag(logTag, "收到标题" + title);
				// A page whose title contains 404 Not Found is treated like a load error, which
				// covers error pages that arrive as normal loads.
				if(title.contains("404 Not Found")){
					view.loadUrl("about:blank");
					if (scrollLayout!=null) {
						scrollLayout.setVisibility(View.GONE);
					}
					if (errorLayout!=null) {
						errorLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}

	private void initViews(){
		ImageButton button;
		try {

			// Views are looked up by resource name. A missing id makes a later call throw; the
			// catch only logs it, and no page loads.
			scrollLayout = (ScrollView)findViewById(resources.getIdentifier("layout_scroll", "id", getPackageName()));
			errorLayout = (RelativeLayout)findViewById(resources.getIdentifier("layout_error", "id", getPackageName()));

			button = (ImageButton) findViewById(resources.getIdentifier("btn_goback", "id", getPackageName()));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleBack(false);
				}
			});
			backButton = button;


			button = (ImageButton) findViewById(resources.getIdentifier("btn_gotoservice", "id", getPackageName()));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The service button opens a conversation through KarmaSDK with the same
					// DataBean this screen received.
					KarmaSDK.getInstance().showCSConversation(KarmaFaqActivity.this, dataBean);
				}
			});
			serviceButton = button;

			webView = (WebView) findViewById(resources.getIdentifier("webView", "id", getPackageName()));
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(webChromeClient);
			// Cache and history are cleared before the first load, so back navigation starts with
			// no earlier pages.
			webView.clearCache(true);
			webView.clearHistory();

			// 设置webview的背景透明
			webView.setBackgroundColor(0);

			// 1. 获取焦点
			webView.getSettings().setNeedInitialFocus(true);
			// 2. Focus设置
			webView.setFocusable(true);
			webView.setFocusableInTouchMode(true);
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setSupportZoom(false); // 关闭缩放
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true); // 自适应屏幕

			// 打开js支持
			webView.getSettings().setJavaScriptEnabled(true);

			// 加载指定页面
			LogUtils.logErrorWithTag(logTag, "loadUrl:" + webViewUrl);
			webView.loadUrl(webViewUrl);
		}catch (Exception e) {
			LogUtils.logError(e.toString());
		}
	}

	//主动跳转到浏览器
	private void openInBrowser(Uri targetUrl) {
		try{
			LogUtils.logErrorWithTag(logTag,"start open new intent with url:"+targetUrl);
			// An ACTION_VIEW intent with no activity to handle it throws; the exception is caught
			// and logged, so the FAQ screen stays open.
			Intent intent = new Intent(Intent.ACTION_VIEW, targetUrl);
			startActivity(intent);
		}catch (Exception e){
			LogUtils.logErrorWithTag(logTag,"occur exception:"+e);
		}
	}
}
