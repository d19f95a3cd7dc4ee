/*
 * Hosts one web page in a WebView and decides, link by link and by URI scheme, whether a link
 * loads in the view or is handed to another app through an intent. onCreate sets up the view,
 * attaches a chrome client for storage quota and geolocation prompts and a view client for
 * navigation and load errors, then loads a navigation page from the intent, saved state or a
 * default string resource. The view client keeps currentUrl and loading, which drive refresh and
 * the refresh menu item, and lastUrl, which a later about:blank navigation uses to retry the last
 * target. A geolocation prompt parks its callback until a rationale dialog or
 * onRequestPermissionsResult with request code 1 answers it.
 */
package com.mivorio.dev849382.app975363;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website_1582029398_e3ae5d3145 extends com.mivorio.dev849382.app975363.MivorioActivity {
	/**
	 * Fine and coarse location are always requested together, and both request paths pass request
	 * code 1, which onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Static, so every instance shares one helper; isParentReachable passes it this activity and
     * "material".
     */
    private static ParentChecker activityHelper = new ParentChecker();

	WebView webView;
	/**
	 * -1 means not yet set, and onCreate only asks AppIdentifiers for a value while it is still
	 * -1.
	 */
	int appId = -1;
    /**
     * Last page URL seen starting other than about:blank; refresh, the Retry button and
     * showOfflineDialog's main-page test all read it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showOfflineDialog only builds a dialog while it is true.
     */
    private boolean resumed;
	private int pendingValue = -1;
	/**
	 * Left false here, so sms and smsto go through launchExternalIntent and other URLs take the
	 * in-WebView branch with its about:blank retry; when true, unmatched URLs are tested with
	 * shouldLoadInWebView and otherwise opened in a browser.
	 */
	private boolean externalSchemesEnabled = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu built mid-load can restart the
     * refresh animation.
     */
    private boolean loading = false;
    MenuItem refreshMenuItem;

    /**
     * While false, every page's location prompt is denied at once and onCreate leaves WebView
     * geolocation off.
     */
    private boolean geolocationEnabled = false;

    /**
     * Set only when a runtime permission request or rationale dialog must answer the prompt later,
     * and cleared once onRequestPermissionsResult has answered it.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;

    protected boolean getHandleCustomWindowColor() {
        return false;
    }


	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website_1582029398_e3ae5d3145_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it; lookup
	 * or call failures are caught, so the call does nothing then, as it does when webView is null.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	private class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimated, so an estimate of 5 MB becomes a quota of
			// 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // retain is false in each answer, so WebView asks again on the next request from that
            // origin.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Both permissions must be held; if either is missing, the prompt falls through to a
            // request.
            if (ContextCompat.checkSelfPermission(Website_1582029398_e3ae5d3145.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Website_1582029398_e3ae5d3145.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // already have location permission
                callback.invoke(origin, true, false);
                return;
            }

            // Kept in fields so the dialog listeners and onRequestPermissionsResult can answer
            // later; a second prompt before the answer replaces the first one.
            pendingGeoCallback = callback;
            pendingGeoOrigin = origin;

            // If the system asks for a rationale for either permission, a dialog explains first:
            // OK requests the permissions, while Cancel or dismissing the dialog denies the
            // origin.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1582029398_e3ae5d3145.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website_1582029398_e3ae5d3145.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String message = getString(R.string.location_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Website_1582029398_e3ae5d3145.this, locationPermissions, 1);
                                break;
                        }
                    }
                };

                // Without this, dismissing the dialog by back or an outside tap would leave the
                // page's prompt unanswered.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                };

                AlertDialog alert = new AlertDialog.Builder(Website_1582029398_e3ae5d3145.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(cancelListener)
                        .create();
                alert.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Website_1582029398_e3ae5d3145.this, locationPermissions, 1);
            }
        }
	}

	final class CustomWebViewClient extends WebViewClient {
		/**
		 * Last URL this client handled or handed to another app; an about:blank navigation reads
		 * it to choose what to retry.
		 */
		String lastUrl = "";

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // showOfflineDialog loads about:blank, so skipping it keeps currentUrl on the failed
            // page for Retry and Refresh.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            startRefreshAnimation();
        }

		@Override
		final public void onPageFinished(WebView view, String url) {
            loading = false;
            // Undoes the expandActionView from startRefreshAnimation.
            if (refreshMenuItem != null) {
                MenuItemCompat.collapseActionView(refreshMenuItem);
            }
			CookieSyncManager.getInstance().sync();
			// Clearing history once the blank error page finishes means canGoBack in onKeyDown
			// finds no earlier pages to step back to.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		/**
		 * Records lastUrl before trying, then returns whether the activity started; on any
		 * exception it shows messageId unless that is 0.
		 */
		private boolean startActivityForUri(String action, Uri uri, int messageId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (messageId != 0) {
					Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

        /**
         * The intent comes from LinkHelper.createIntent for the scheme; any failure shows the
         * generic no-app message and returns false.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = LinkHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

		private void showOfflineDialog(final WebView view, String url) {
			// Only an error for the page in currentUrl counts; a failing image or script whose URL
			// differs changes nothing.
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				// The blank page is still loaded when paused, but a dialog is only built while the
				// activity is resumed and not finishing.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder dbuild = new AlertDialog.Builder(Website_1582029398_e3ae5d3145.this);
					dbuild.setTitle("No Internet connection").setMessage("Please check your connection and try again.").setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							// Redisplay the current url
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dCon = dbuild.create();
					dCon.show();
				}
			}
		}

		/**
		 * Returns true when the navigation is used up here (handed to an app, shown as an error or
		 * retried) and false to let WebView load the URI. Checks run in order: app links, then the
		 * fixed schemes, then either the external-scheme branch or the in-WebView branch.
		 */
		private boolean handleUrlLoading(final WebView view, final Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();

			if (UriHelper.isAppLink(uri)) {
				if (!LinkHelper.openAppLink(Website_1582029398_e3ae5d3145.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}

			if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in, after
				// UriHelper.toDialUri reshapes the URI.
				startActivityForUri(Intent.ACTION_DIAL, UriEncoder.encode(UriHelper.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
            // Only while external schemes are off; with them on, sms links reach the generic
            // external branch.
            if (!externalSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(UriEncoder.encode(uri, 5432), scheme);
                return true;
            }
			if ("mailto".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW, UriEncoder.encode(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW, UriEncoder.encode(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW, UriEncoder.encode(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				startActivityForUri(Intent.ACTION_VIEW, UriEncoder.encode(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			if (externalSchemesEnabled) {
				Uri newUri = null;
				String newUrl = null;

                try {
                    // Returning false lets WebView load the URL itself, with lastUrl already
                    // updated.
                    if (UriHelper.shouldLoadInWebView(uri)) {
                        // Load in the WebView
                        lastUrl = url;
                        return false;
                    }

                    newUri = UriEncoder.toExternalUri(uri);
                    newUrl = newUri.toString();

                    try {
                        LinkHelper.openInBrowser(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException ex) {
                        // No application can handle the link
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = newUrl;
                } catch (Exception e) {
                    // If the URL could load in WebView, its formatted display text is shown; if
                    // conversion had produced newUri, that URI is shown, lastUrl becomes newUrl
                    // and the method returns early; otherwise the raw display URL is shown.
                    String applink;
                    if (UriHelper.shouldLoadInWebView(uri)) {
                        applink = UriHelper.formatDisplayUrl(UriHelper.getDisplayUrl(uri));
                    } else if (newUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayUrl(newUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = newUrl;
                        return true;
                    } else {
                        applink = UriHelper.getDisplayUrl(uri);
                    }

                    // The link could not be opened
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, applink), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
				return true;
			} else {
				// This asset URL is allowed without touching lastUrl.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				}

				// about:blank is shown after a load error; retry the last URL
				if ("about:blank".equalsIgnoreCase(url)) {
					Uri lastUri = Uri.parse(lastUrl);
					boolean external = false;
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
                        // These are schemes handled outside WebView, so after a failure the last
                        // target is sent back through handleUrlLoading to reopen its app rather
                        // than being loaded as a page.
                        external = "mivorio".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme)
                            ;
					}
					if (external) {
						handleUrlLoading(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				} else {
					// Ordinary URLs are recorded and fall through to return false, so WebView
					// loads them.
					lastUrl = url;
				}
			}

			return false;
		}

		@TargetApi(android.os.Build.VERSION_CODES.N)
		@Override
		final public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			// Path used from API 24; both overloads share handleUrlLoading.
			return handleUrlLoading(view, request.getUrl());
		}

		@Override
		final public boolean shouldOverrideUrlLoading(final WebView view, final String urlstring) {
			// A null or empty URL is consumed so WebView does not try to load it.
			if (urlstring == null || urlstring.equals("")) {
				lastUrl = urlstring;
				return true;
			}

			return handleUrlLoading(view, Uri.parse(urlstring));
		}

		@Override
		final public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both error callbacks pass the failing URL to showOfflineDialog, which filters out
			// anything but the main page.
			showOfflineDialog(view, failingUrl);
		}

		@TargetApi(android.os.Build.VERSION_CODES.N)
		@Override
		final public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();

			showOfflineDialog(view, request.getUrl().toString());
		}

		@Override
		final public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

			// The render process is gone; destroy the WebView
			if (webView != null) {
				// A WebView whose renderer has gone cannot be reused. Returning true keeps the app
				// process alive, and webView stays null from here on, which the null checks in
				// refresh, pause, resume, state saving and the back key allow for.
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

			return super.shouldInterceptRequest(view, url);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps an appId already set and only looks it up while it is still -1.
		appId = appId == -1 ? com.mivorio.dev849382.app975363.AppIdentifiers.getAppId(this) : appId;

		setToolbarTitle(R.string.Website_1582029398_e3ae5d3145_activity_title);

        // Creates the sync manager that onPageFinished, onPause and onResume later get through
        // getInstance.
        CookieSyncManager.createInstance(this);

        // Here the layout is expected to contain webView1, and the settings below use webView
        // without a null check.
        webView = (WebView) this.findViewById(R.id.webView1);

		webView.setWebChromeClient(new CustomWebChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the app's package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // Enable HTTPS pages to display data from HTTP sources (such as images, etc.)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Enable third-party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);

        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to any app registered for the URL and MIME type; if none is found,
        // the URL opens in a browser through LinkHelper.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Hand the download to another app
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No application can handle the download
                    LinkHelper.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String navPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which the check below allows
            // for.
            navPage = intent.getStringExtra("com.mivorio.dev849382.app975363.NAVIGATION_PAGE");
        }
        if (navPage != null && !navPage.equals("")) {
            // Load a nav page that was selected
            String pageUrl = "file:///android_asset/Website_1582029398_e3ae5d3145" + navPage;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website_1582029398_e3ae5d3145_webview_content));
		}
		// Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call.
		AdLoader.loadAd(this, ((LinearLayout) findViewById(R.id.contentAdLayout)), com.mivorio.dev849382.app975363.AdSettings.Placement.CONTENT);
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so page callbacks can animate it; if a page is already loading, the animation
        // starts now.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (loading) startRefreshAnimation();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and only falls back to the activity's default
        // once there is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // User has selected a 'Refresh' menu item
                if (webView != null) {
                    // After an error the view shows about:blank, so loading currentUrl retries the
                    // real page where reload would repeat the blank one.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
        // Matches startSync in onResume, so cookies only sync while the activity is in the
        // foreground.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Request code 1 is answered here only if a geolocation prompt is pending;
				// otherwise the result goes to the superclass.
				if (pendingGeoCallback != null && pendingGeoOrigin != null) {
					boolean allGranted = false;
					// An empty result array counts as denied; otherwise every entry must be
					// granted.
					if (grantResults.length > 0) {
						allGranted = true;
						for (int i : grantResults) {
							if (i != PackageManager.PERMISSION_GRANTED) {
								allGranted = false;
								break;
							}
						}
					}

					pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
					// Cleared so a later result cannot answer the same prompt twice.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
				} else {
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (webView != null) {
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Expanding the refresh item's action view serves as the loading indicator; before the menu
	 * exists this does nothing.
	 */
	protected final void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}


	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, ((LinearLayout) findViewById(R.id.contentAdLayout)), com.mivorio.dev849382.app975363.AdSettings.Placement.CONTENT);
	}

	@Override
	protected void setContentView() {
        setContentView(R.layout.webview_main);
	}
}
