/*
 * Hosts the app's single WebView screen. onCreate shows an intro image, picks the release or
 * development domain, and builds the WebView with a popup-aware chrome client, a URL-routing
 * client and a JavaScript bridge. It then loads the intro page with device query parameters.
 * Device values such as udid, uuid, push_yn, user_id, auto and first live in the default
 * SharedPreferences, and both native code and page script read and write them through the bridge.
 * Image picking runs through openFileChoose, the permission callbacks and the picker result, and
 * ends with a downscaled JPEG handed back to the page as a base64 data URL.
 */
package com.pridarix.babience;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mimeria.webview.BasicWebChromeClient;
import com.pridarix.mimeria.command.AppSchemeOverrideCommand;
import com.pridarix.mimeria.command.BridgePageURLOverrideCommand;
import com.pridarix.mimeria.command.HyperlinkOverrideCommand;
import com.pridarix.mimeria.command.IntentSchemeOverrideCommand;
import com.pridarix.mimeria.command.KakaoPayOverrideCommand;
import com.pridarix.mimeria.command.OpenBrowserOverrideCommand;
import com.pridarix.mimeria.command.SmartXpayOverrideCommand;
import com.pridarix.mimeria.command.interfaces.IOverrideURLCommand;
import com.pridarix.mimeria.util.AppChecker;
import com.pridarix.mimeria.util.BackPressCloseHandler;
import com.pridarix.mimeria.util.CPLogger;
import com.pridarix.mimeria.util.CheckVersionOnServer;
import com.pridarix.mimeria.util.FileUriUtil;
import com.pridarix.mimeria.util.RootingCheckUtil;
import com.pridarix.mimeria.util.URLRequestUtil;
import com.pridarix.mimeria.util.adidCreateAsync;
import com.pridarix.mimeria.util.hashKeyUtil;
import com.soldelor.lgDataManager.EventKey;
import com.soldelor.lgDataManager.LGDataManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split between fields filled during onCreate (DOMAIN, hashKey, mWebView) and preference
 * entries keyed by the public constants below.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Empty until initializeProperties runs. getURLPathWithCode and generateCommands read it, so
	 * both must run after that call.
	 */
	private String DOMAIN = "";
	/**
	 * Set only by checkIntentExtraInfo, and only when the launch intent carries a gcmData extra.
	 */
	private String REDIRECT = "";
	/**
	 * Replaced with the app_name string in initializeWebView. It is the title of the alert and
	 * confirm dialogs shown for page script.
	 */
	public String TITLE_NAME = "appName";

	// For GCM Token
	public static final String UUID = "uuid";
	/**
	 * Each constant is both a preference key and a query or POST parameter name. For example,
	 * GCM_ENABLED stores the push answer and is also sent as push_yn in URLs and in the
	 * registration body.
	 */
	public static final String UDID = "udid";
	public static final String OS_TYPE = "os";
	public static final String OS_VERSION = "os_ver";
	public static final String APP_VERSION = "app_ver";
	public static final String DEVICE_OS = "android";
	public static final String GCM_ENABLED = "push_yn";
	public static final String USER_ID = "user_id";
	private WebView mWebView;
	/**
	 * Stays null if hashKeyUtil throws. String concatenation then puts the text "hashKey=null"
	 * into the intro and push-redirect URLs.
	 */
	private String hashKey;
	private String url;

	private ImageView mIntroView;

	// Image Path
	private static final int FILECHOOSER_RESULTCODE = 4501;
	/**
	 * The longest image side, in pixels, that loadImageWithSampleSize aims for before it picks a
	 * sample size.
	 */
	private static final int ImageSizeBoundary = 500;
	private static final int REQUEST_READ_EXTERNAL_STORAGE_CODE = 101;
	private BackPressCloseHandler mBackPressCloseHander;
	String adidCheck ="N";

	/**
	 * Null until the delayed runnable in onCreate fills it, 2000 ms after launch.
	 */
	String adid;
	private LGDataManager lgDataManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The ADID is read from this object only after the 2000 ms delay below. Whatever it
		// returns then is what gets logged and written to the cookie.
		adidCreateAsync adidCreateAsync = new adidCreateAsync(this.getApplication());

		// 데이터 수집 SDK 매니저
		lgDataManager = LGDataManager.shared();
		// Declared final so the delayed runnable can capture them. They are filled only when the
		// runnable runs.
		final Map<Integer, String> cds = new HashMap<Integer, String>();
		final Map<String, String> event = new HashMap<String, String>();

		// A no-argument Handler binds to the looper of the calling thread. onCreate runs on the
		// main thread, so the runnable also runs there.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				adid = adidCreateAsync.getAdid();

				// CPLogger.release is assigned in initializeProperties, later in onCreate. That is
				// still before this runnable fires, so the runnable sees the final value: "0" in
				// release builds and "T" otherwise.
				cds.put(18,    CPLogger.release ? "0" : "T");		// 서비스의 현재 단계
				cds.put(192,   "생활건강");							// 사업부분류
				cds.put(193,   "베비언스");							// 제품군명
				cds.put(195,   "App");								// App, Web 매체 구분
				cds.put(200,   adid);				// ADID

				lgDataManager.setGlobalCustomDimension(cds);

				event.put(EventKey.CATEGORY, "LGL_BEB_MA_공통");
				event.put(EventKey.ACTION,   "ADID_data");
				event.put(EventKey.LABEL,    adid);
				lgDataManager.sendEventLog(event);

				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.acceptCookie();
				cookieManager.setCookie(".shop.example", "DC_IDFA_ADID="+adid);
				CPLogger.log("adid Cookie SET", "SET");
			}
		}, 2000);




		// The order matters. initializeProperties sets DOMAIN before initializeWebView builds the
		// command list that reads it, and the WebView must exist before requestAppStart loads
		// anything into it.
		initIntro();
		initializeProperties();
		initializeView();
		initializeWebView();
		requestAppStart();
	}

	/**
	 * The intro image is hidden on a fixed 3000 ms timer, whether or not the first page has
	 * finished loading.
	 */
	private void initIntro() {
		final ImageView introView = findViewById(R.id.intro);
		//Loading Intro view
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				introView.setVisibility(View.GONE);
			}
		}, 3000);
	}

	private void requestAppStart() {
		try {
			// Any failure is swallowed and hashKey keeps its previous value, which is null on
			// first launch.
			hashKey = new hashKeyUtil(this).getHashKey();
		} catch (Exception e) {

		}
		checkMarketAppVersionOnServer();
		// getDeviceID may store ANDROID_ID on its first read. When a device id exists but no uuid
		// is stored yet, the registration POST goes out with an empty uuid.
		if (!getDeviceID().isEmpty()) {
			String regid = getDeviceInfo(UUID);
			CPLogger.log("REG_ID", regid);
			if (regid.isEmpty()) {
				sendRegistrationIdToBackend();
			}
		}

		// The intro page load starts first. If checkIntentExtraInfo then finds a push or deep-link
		// intent, its loadUrl replaces that load.
		requestIndexPage();
		checkIntentExtraInfo();
	}

	private void initializeView() {

		mBackPressCloseHander = new BackPressCloseHandler(this);

	}

	private void initializeWebView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of page content is on only when the build is not a release build.
			WebView.setWebContentsDebuggingEnabled(!CPLogger.release);
		}
		mWebView = this.findViewById(R.id.myWebView);
		// Passing true also clears disk-cached files, so every launch fetches page resources
		// again.
		mWebView.clearCache(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportMultipleWindows(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(!CPLogger.release);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Below Lollipop, CookieSyncManager must be created here before onResume, onPause and
			// onPageFinished call getInstance on it.
			CookieSyncManager.createInstance(this);
		} else {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Third-party cookies are enabled for mWebView only. Popup WebViews made in
			// onCreateWindow do not get this call.
			cookieManager.setAcceptThirdPartyCookies(mWebView, true);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		// On a rooted device this finishes the activity and kills the process, so no later setup
		// runs.
		rootingCheck();
		BasicWebChromeClient basicWebChromeClient = new BasicWebChromeClient();

		TITLE_NAME = getString(R.string.app_name);
		mWebView.getSettings().setSupportMultipleWindows(true);


		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				CPLogger.log("webView", "ChromeClient");
				final WebView newWebView = new WebView(view.getContext());
				newWebView.getSettings().setJavaScriptEnabled(true);
				newWebView.getSettings().setSupportZoom(true);
				newWebView.getSettings().setBuiltInZoomControls(true);
				newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
				// With multiple windows off, window.open inside the popup does not open yet
				// another nested WebView.
				newWebView.getSettings().setSupportMultipleWindows(false);

				newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mWebView.addView(newWebView);
				newWebView.setWebChromeClient(new WebChromeClient(){

					@Override
					public void onCloseWindow(WebView window) {
						// Called when popup script runs self.close(). The popup is hidden,
						// detached from mWebView and destroyed.
						window.setVisibility(View.GONE);
						mWebView.removeView(window);
						window.destroy();
					}
				});


				// resultMsg.obj is the WebViewTransport the framework expects. sendToTarget
				// delivers the child so the pending popup load goes into it.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();

				newWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						CPLogger.log("targetWebURL", url);


						if (url.startsWith("intent:")) {
							try {
								// Clearing the component and selector and adding BROWSABLE makes
								// the parsed intent resolve by its action, data and package rather
								// than by an explicit class.
								Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setComponent(null);
								intent.setSelector(null);
								if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
									CPLogger.log("onCreateWind", "on");
									startActivity(intent);
								} else {
									Intent marketIntent = new Intent(Intent.ACTION_VIEW);
									marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
									startActivity(marketIntent);
								}
								return true;
							} catch (Exception e) {
								e.printStackTrace();

								// If parsing or launching fails, the popup is closed and the raw
								// intent URL is handed to the main WebView, whose own routing then
								// handles it.
								view.loadUrl("javascript:self.close();");
								mWebView.loadUrl(url);
								return true;
							}
						} else {
							// 리뷰 작성 팝업은 메인 웹뷰에서 연다
							if (url.contains("/m/mypage/board/reviewForm.jsp?")){
								CPLogger.log("reviewFrom", "check");
								view.loadUrl("javascript:self.close();");
								mWebView.loadUrl(url);
								return true;
							}else {
								CPLogger.log("targetWeb", "popUp");
								CPLogger.log("targetWebURL", url);
								// Any other popup URL is given to whichever app handles
								// ACTION_VIEW for it, and the popup closes itself first.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								view.loadUrl("javascript:self.close();");
								startActivity(intent);
								return true;
							}


						}
					}
				});

				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The page's alert() stays blocked until result.confirm() is called. The only way
				// to close this dialog is its button, which calls confirm.
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());

				// 타이틀을 설정하지 않으면 "자바스크립트 Alert" 라는 타이틀이 출력되므로 타이틀값을 알맞게 설정합니다.
				b.setTitle(TITLE_NAME);
				b.setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});

				// Back 버튼으로 Dialog 창 Dismiss 방지 : setOnKeyListener 로 커스터마이징 할 수 있습니다.
				b.setCancelable(false);

				b.create().show();
				return true;
			}



			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Maps the two buttons to confirm and cancel, so the page's confirm() call returns
				// true or false.
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());

				// 타이틀을 설정하지 않으면 "자바스크립트 Alert" 라는 타이틀이 출력되므로 타이틀값을 알맞게 설정합니다.
				b.setTitle(TITLE_NAME);
				b.setMessage(message).setPositiveButton("네", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});

				// Back 버튼으로 Dialog 창 Dismiss 방지 : setOnKeyListener 로 커스터마이징 할 수 있습니다.
				b.setCancelable(false);

				b.create().show();
				return true;
			}


		});

		mWebView.setWebViewClient(new WebViewClient() {
			// Built when this client is constructed inside initializeWebView, which runs after
			// DOMAIN is set. The list keeps the order from generateCommands.
			List<IOverrideURLCommand> overrideCommands = generateCommands();

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// 주요 보안 오류가 발생한 사실을 알리는 간단한 대화 상자를 만듭니다.
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				// The pending load is held until the user chooses. The first button calls proceed
				// and the second calls cancel.
				builder.setMessage("이 사이트의 보안 인증서는 신뢰하는 보안 인증서가 아닙니다. 계속하시겠습니까?");
				builder.setPositiveButton("계속하기", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				});
				builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});

				builder.create().show();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);
				// Writes cookies to storage after each finished page: CookieSyncManager.sync below
				// Lollipop, CookieManager.flush from Lollipop on.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					CookieSyncManager.getInstance().sync();
				} else {
					CookieManager.getInstance().flush();
				}
			}



			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Routing runs in this order: index page check, intro/setting rewrite, jscall
				// message, then the command list. Only the rewrite, a handled "first" message or a
				// matching command stop the default load.
				CPLogger.log("시작요청", url);
				if(url.indexOf("/index.jsp") > -1){
					// On the index page, the push consent dialog opens while push_yn is still
					// empty. The method then falls through to the default at the end, so the index
					// page still loads.
					if (getDeviceInfo(GCM_ENABLED).isEmpty()) {
						initializeAppValue();
					}
				}else if(url.contains(PAGE.INTRO.getValue()) || url.contains(PAGE.SETTING.getValue())){

					// Reloads the intro or setting page with device parameters appended, giving
					// for example
					// "...?udid=<id>&os=android&push_yn=Y&os_ver=<release>&app_ver=<name>&uuid=<token>".
					view.loadUrl(url + "?" + getDeviceSettingInfo() + "&" + getDeviceUuidInfo());
					CPLogger.log("executeOverride", url + "?" + getDeviceSettingInfo() + "&" + getDeviceUuidInfo());
					CPLogger.log("executeOverride", url + "?" + getDeviceSettingInfo() + "&" + getDeviceUuidInfo());
					return true;
				}else if(url.contains("jscall://")){

					String jsonString = "";
					if(url.indexOf("//?") > 0)
						jsonString = url.substring(url.indexOf("//?")+3);
					else
						jsonString = url.substring(url.indexOf("//")+2);

					if(!"".equals(jsonString) ){

						try {
							JSONObject json = new JSONObject(jsonString);
							String functionName = json.getString("functionname");
							// Storing first=N makes later intro and push URLs send first=N instead
							// of the default Y. Other function names and bad JSON fall through to
							// the default handling.
							if (functionName.equals("first")) {

								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("first", "N");
								editor.commit();
								return true;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					// The first command whose canOverride accepts the URL decides the result, so
					// list order in generateCommands sets priority.
					for (IOverrideURLCommand command : overrideCommands) {
						if (command.canOverride(url)) {
							return command.executeOverride(this, view, url);
						}
					}
				}
				CPLogger.log("기본처리", url);
				// The base WebViewClient returns false here, which lets the WebView load the URL
				// itself.
				return super.shouldOverrideUrlLoading(view, url);
			}

			public boolean onConsoleMessage(ConsoleMessage cm) {
				CPLogger.log("onConsoleMessage", cm.message() + " -- From Line " + cm.lineNumber() + "of" + cm.sourceId());
				return true;
			}

		});




		// Page script reaches these methods under the name in R.string.jsinterface. getDeviceInfo
		// and setDeviceInfo use the same preferences as the activity's own methods, so values
		// written from either side are visible to the other.
		mWebView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void setGCMEnabled(String push_yn) {
				// Upper-casing stores "y" as "Y". requestPushYnAlert compares the stored value
				// with "N".
				setDeviceInfo(GCM_ENABLED, push_yn.toUpperCase());
			}

			@JavascriptInterface
			public void setAppUserID(String mbnm_id) {
				setDeviceInfo(USER_ID, mbnm_id);
			}

			@JavascriptInterface
			public String getDeviceInfo(String key) {
				return getGcmPreferences(getApplicationContext()).getString(key, "");
			}

			@JavascriptInterface
			public void setDeviceInfo(String key, String val) {
				SharedPreferences.Editor editor = getGcmPreferences(getApplicationContext()).edit();
				editor.putString(key, val);
				editor.commit();
			}

			@JavascriptInterface
			public void openFileChoose() {
				CPLogger.log("openFileChoose Come", "come");

				// Below M, the picker opens directly, and on M and above it opens directly when
				// the permission is already granted. Otherwise, after an earlier refusal, a dialog
				// offers the app settings screen, or a permission request is made that continues
				// in onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setMessage(getString(R.string.app_name) + "의 저장공간을 허용해야 이용가능합니다.\n'앱 정보 > 권한'에서 허용 여부를 확인해 주세요.")
									.setCancelable(false)
									.setPositiveButton("설정", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
											startActivity(intent);
											dialog.cancel();
										}
									});
							builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
									REQUEST_READ_EXTERNAL_STORAGE_CODE);
						}
					}else{
						requestFileChooserActivity();
					}
				}else{
					requestFileChooserActivity();
				}

			}

			@JavascriptInterface
			public void appFinish() {
				// Shows a short toast and finishes the activity on request from page script.
				Toast.makeText( getApplicationContext() , "잘못된 접근으로 앱을 종료시킵니다.", Toast.LENGTH_SHORT).show();

				finish();
			}

		}, getString(R.string.jsinterface));
	}

	/**
	 * Joins the current DOMAIN with the page path. It returns only the path if called before
	 * initializeProperties.
	 */
	private String getURLPathWithCode(PAGE page){
		return DOMAIN + page.getValue();
	}

	private void initializeProperties() {
		// CPLogger.release is static and read across this class. Non-release builds also keep the
		// screen on.
		CPLogger.release = AppChecker.getRelease(getApplicationContext());

		if (!CPLogger.release) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		DOMAIN = CPLogger.release ? PAGE.APP_DOMAIN.getValue() : PAGE.DEV_DOMAIN.getValue();
	}

	private void requestFileChooserActivity() {
		// Opens an image picker on external media. The chosen image comes back through
		// onActivityResult under FILECHOOSER_RESULTCODE.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, FILECHOOSER_RESULTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled picks, missing data and other request codes are ignored, so the page receives
		// no callback in those cases.
		if (resultCode == RESULT_OK && intent != null  && requestCode == FILECHOOSER_RESULTCODE){
			Uri selectedImageUri = intent.getData();

			CPLogger.log("파일 선택 완료", selectedImageUri.toString());
			requestUploadImage(selectedImageUri);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is requested, so grantResults[0] is its answer. A denial does
		// nothing further.
		if (requestCode == REQUEST_READ_EXTERNAL_STORAGE_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			requestFileChooserActivity();
		}
	}

	private void requestUploadImage(Uri selectedImageUri) {
		// MEDIA GALLERY
		final String selectedImagePath = FileUriUtil.getPath(this,selectedImageUri);

		if (selectedImagePath == null) {
			Toast.makeText(this, "파일 정보를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}

		final File imageFile = new File(selectedImagePath);
		final String fileName = imageFile.getName();

		Bitmap sourceBitmap = loadImageWithSampleSize(imageFile, ImageSizeBoundary);
		if (sourceBitmap == null) {
			Toast.makeText(this, "파일 정보를 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
			return;
		}
		CPLogger.log("파일 정보", fileName);
		CPLogger.log("파일 정보", sourceBitmap.toString());
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
		// Re-encodes at JPEG quality 80 in memory. NO_WRAP keeps line breaks out of the base64
		// text, which must fit inside a single JavaScript string literal.
		sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);

		byte[] b = byteArrayBitmapStream.toByteArray();

		String base64Encoded = Base64.encodeToString(b, Base64.NO_WRAP);

		// 파일 이름을 자바스크립트 문자열 리터럴로 안전하게 넣는다
		String safeFileName = fileName.replace("\\", "\\\\").replace("'", "\\'");

		// The loaded page must define sendFileData(name, dataUrl) to receive the image.
		String url = "javascript:sendFileData('"+safeFileName+"', 'data:image/jpeg;base64,"+base64Encoded+"');";
		mWebView.loadUrl(url);
	}

	private Bitmap loadImageWithSampleSize(File imageFile, int boundary) {

		// The first pass reads only the image size. The second pass decodes with the sample size
		// worked out from it.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

		int inSampleSize = 1;
		if (Math.max(options.outWidth, options.outHeight) > boundary) {
			// Integer division of the longest side by the boundary. A 1200x900 image gives 2 and
			// decodes to about 600x450. A 4000x3000 image gives 8 and decodes to about 500x375. An
			// image whose longest side is 500 or less keeps a sample size of 1.
			inSampleSize = Math.max(options.outWidth, options.outHeight) / boundary;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		options.inPurgeable = true;
		options.inDither = false;

		// Returns null when the file cannot be decoded. requestUploadImage checks for that.
		return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
	}

	private void checkIntentExtraInfo() {
		Intent intent = getIntent();
		// A push launch loads the push-redirect page with device settings, auto, first, hashKey
		// and the push value as url. A missing extra makes isEmpty throw, which is caught here.
		if (intent.hasExtra("gcmData")) {
			REDIRECT = CPLogger.release ? PAGE.PUSH_REDIRECT.getValue() : PAGE.DEV_PUSH_REDIRECT.getValue();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			try {
				String gcmIntentValue = intent.getStringExtra("gcmData");
				CPLogger.log("CHECK-INTENT-VALUES", gcmIntentValue);
				if (!gcmIntentValue.isEmpty()) {
					requestLoadURL(REDIRECT + "?" + getDeviceSettingInfo() + "&auto=" + getDeviceInfo("auto") + "&first=" + prefs.getString("first", "Y") + "&hashKey=" + hashKey + "&url=" + gcmIntentValue);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else if(Intent.ACTION_VIEW.equals(intent.getAction())){
			// A VIEW deep link is followed only if its query has a url key. The rebuilt parameters
			// are then appended to DOMAIN.
			Map<String, String> paramMap = URLRequestUtil.getParametersFromUrl(intent.getData().toString());
			boolean isServiceW= paramMap.containsKey("url");
			if( isServiceW ){
				String params = URLRequestUtil.getStringFromParameters(paramMap);
				CPLogger.log("EmtyURL", "EmtyURL");
				requestLoadURL(DOMAIN + params);
			}
		}
	}



	private void requestNewWindowActivity(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	private void requestIndexPage() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		requestLoadURL(getURLPathWithCode(PAGE.INTRO) + "?" + getDeviceUuidInfo() + "&" + getDeviceSettingInfo() + "&auto=" + getDeviceInfo("auto") + "&first=" + prefs.getString("first", "Y") + "&hashKey=" + hashKey);
	}

	private void requestLoadURL(final String params) {
		CPLogger.log("openURL주소", params);
		mWebView.loadUrl(params);
	}


	@Override
	public void onBackPressed() {
		// getUrl is null before the first load, so an empty string stands in for the checks below.
		String openedURL = mWebView.getUrl() == null ? "" : mWebView.getUrl();

		// From the order-complete or login-processing page, back reloads the index page instead of
		// stepping back through history.
		if (openedURL.contains(PAGE.ORDER_COMPLETE.getValue()) || openedURL.contains(PAGE.LOGIN_PROC.getValue())) {
			requestLoadURL(getURLPathWithCode(PAGE.INDEX));
		} else {
			// Steps back through history unless there is none or the index page is showing.
			// Otherwise BackPressCloseHandler decides.
			if (mWebView.canGoBack() && !openedURL.contains(PAGE.INDEX.getValue())) {
				mWebView.goBack();
			} else {
				mBackPressCloseHander.onBackPressed();
			}
		}
	}

	// GCM 토큰 갱신 or 등록
	protected void sendRegistrationIdToBackend() {
		// Sends uuid, udid, os, app_ver and push_yn, read from preferences at call time, as a POST
		// to DOMAIN plus the push path.
		CPLogger.log("PUSH-KEY-VALUES", getDeviceInfo(UUID) + " : " + getDeviceID());

		String appVersion = AppChecker.getVersionName(getApplicationContext());

		Map<String, String> param = new HashMap<String, String>();
		param.put(UUID, getDeviceInfo(UUID));
		param.put(UDID, getDeviceID());
		param.put(OS_TYPE, DEVICE_OS);
		param.put(APP_VERSION, appVersion);
		param.put(GCM_ENABLED, getDeviceInfo(GCM_ENABLED));

		URLRequestUtil.postRequest(getURLPathWithCode(PAGE.PUSH), param);
	}

	protected SharedPreferences getGcmPreferences(Context context) {
		// The context argument is not used. The application's default preferences are returned
		// either way.
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	private void checkMarketAppVersion() {
		new AppChecker(this).checkAppUpdate(getPackageName());
	}
	private void checkMarketAppVersionOnServer() {
		new CheckVersionOnServer(this).checkAppUpdate(getPackageName());
	}

	/**
	 * 기기 설정 정보 쿼리 문자열
	 */
	public String getDeviceSettingInfo() {
		// Before push consent is given, push_yn is empty, so the string contains "push_yn=&"
		// followed by the os_ver and app_ver pairs.
		return UDID + "=" + getDeviceID() + "&" + OS_TYPE + "=" + DEVICE_OS + "&" + GCM_ENABLED + "=" + getDeviceInfo(GCM_ENABLED) + "&" + OS_VERSION + "=" + Build.VERSION.RELEASE + "&" + APP_VERSION + "=" + AppChecker.getVersionName(getApplicationContext());
	}

	public String getDeviceUuidInfo() {
		return UUID + "=" + getDeviceInfo(UUID);
	}

	protected String getDeviceID() {
		// Uses the cached udid first. On the first read, ANDROID_ID is fetched and stored so later
		// calls return the same value.
		String androidId = getGcmPreferences(getApplicationContext()).getString(UDID, "");
		if (androidId.isEmpty()) {
			androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!androidId.isEmpty()) {
				setDeviceInfo(UDID, androidId);
			}
		}
		return androidId;
	}

	public String getDeviceInfo(String key) {
		return getGcmPreferences(getApplicationContext()).getString(key, "");
	}



	public void setDeviceInfo(String key, String val) {
		SharedPreferences.Editor editor = getGcmPreferences(getApplicationContext()).edit();
		editor.putString(key, val);
		editor.commit();
    }

	private void rootingCheck() {
		// A rooted device finishes the activity and then kills its own process.
		if (RootingCheckUtil.checkRootingDevice()) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void initializeAppValue() {
		// Both buttons store the answer as Y or N and then show the summary dialog. This opens
		// from the index-page check while push_yn is still empty.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("알림")
				.setCancelable(false)
				.setMessage(getString(R.string.gcm_message))
				.setPositiveButton("허용", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						setDeviceInfo(GCM_ENABLED, "Y");
						requestPushYnAlert();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				setDeviceInfo(GCM_ENABLED, "N");
				requestPushYnAlert();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void requestPushYnAlert() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
		String time = sdf.format(new Date());


		// A stored "N" inserts the negating prefix. The message states consent or non-consent, the
		// app name and today's date as year.month.day.
		String push_state  = getDeviceInfo(GCM_ENABLED).equals("N") ? "미" : "";
		String result      = "광고성 알림(PUSH) 수신에 "+push_state+"동의하였습니다.\n"+getString(R.string.app_name)+" ("+time+")";

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(result);
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Pressing OK sends the registration again, now with the push_yn value just
				// stored.
				sendRegistrationIdToBackend();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}


	/**
	 * 하이브리드 네이티브 처리 프로세스 커맨드
	 */
	private List<IOverrideURLCommand> generateCommands(){
		List<IOverrideURLCommand> commands = new ArrayList<IOverrideURLCommand>();
		BridgePageURLOverrideCommand bridgePageOverrideCommand = new BridgePageURLOverrideCommand();
		// The bridge command is given the intro and setting paths as its bridge list.
		bridgePageOverrideCommand.setBridgeURLList(new String[]{
				PAGE.INTRO.getValue(),
				PAGE.SETTING.getValue()
		});

		AppSchemeOverrideCommand appSchemeOverrideCommand = new AppSchemeOverrideCommand();
		// Receives the current DOMAIN and the app_scheme string, so this list must be built after
		// initializeProperties.
		appSchemeOverrideCommand.setAppInfo(DOMAIN, getString(R.string.app_scheme));

		// Added in priority order. shouldOverrideUrlLoading stops at the first command that
		// accepts a URL.
		commands.add(bridgePageOverrideCommand);
		commands.add(appSchemeOverrideCommand);
		commands.add(new OpenBrowserOverrideCommand());
		commands.add(new HyperlinkOverrideCommand());
		commands.add(new KakaoPayOverrideCommand());
		commands.add(new SmartXpayOverrideCommand());
		commands.add(new IntentSchemeOverrideCommand());
		return commands;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Below Lollipop, cookie syncing runs only while the activity is in the foreground. It
			// relies on the instance created in initializeWebView.
			CookieSyncManager.getInstance().startSync();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Stops the syncing started in onResume, and again only below Lollipop.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}

	}

}
