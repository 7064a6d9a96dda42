/*
 * Static helpers that decide how to open a URI the web view does not load itself, and launch it
 * through Android intents. launchByUri first looks up the scheme in mSchemeMap and calls the named
 * handler by reflection; if that yields false, it tries ACTION_VIEW and then ACTION_SEND. Handlers
 * report success as a boolean and turn launch failures into false or a toast instead of throwing.
 * GenericUri splits sms-style URIs into the number part and query pairs for doOpenSMS.
 */
package com.nhn.android.inappwebview.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.nhn.android.searchserviceapi.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class UriActionRunner {
	
	/**
	 * Maps each scheme to a handler name. Each name must be a public static method taking
	 * (Context, String) and returning boolean, because launchByDefaultUri finds it with getMethod
	 * and casts the result to Boolean. Keys are lower-case and matched exactly, so "TEL:" finds no
	 * handler.
	 */
	public static Map<String, String> mSchemeMap = null;
	/**
	 * When a URI's scheme matches this value (ignoring case), doActionView and doActionSend
	 * don't add FLAG_ACTIVITY_NEW_TASK.
	 * Null means the flag is always added.
	 */
	public static String mSelfScheme = null;
	
	static {
		mSchemeMap = new HashMap<String, String>(8);
		mSchemeMap.put("tel", "doActionView");
		mSchemeMap.put("mailto", "doActionView");
		mSchemeMap.put("sms", "doOpenSMS");
		mSchemeMap.put("mms", "doOpenSMS");
		mSchemeMap.put("geo", "doActionView");
		mSchemeMap.put("market", "doActionView");
		mSchemeMap.put("intent", "doOpenNewIntent");
	}
	
	 // 일반 uri가 웹뷰에서 loadable한 uri인가 체크
    public static boolean isLoadableUriByWebView(String url) {
    	return URLUtil.isValidUrl(url);
    }
	
    // 기본적으로 처리하도록 등록된 uri인가 체크
    public static boolean isDefaultScheme(String url) {
		boolean ret = false;
		String scheme = null;
		String act = null;
		// The scheme is the text before the first ':'. "tel:123" gives "tel" and true, while ":x"
		// or a string with no ':' gives false.
		int idx = url.indexOf(':');
		
		if (idx > 0) {
			scheme = url.substring(0, idx);
			act = mSchemeMap.get(scheme);
			
			if (act != null) {
				ret = true;
			}
		}
		return ret;
    }
    
    public static boolean isCustomScheme(String url) {
    	// Anything that is neither a valid URL nor a registered scheme counts as custom.
    	if (isLoadableUriByWebView(url) || isDefaultScheme(url)) {
			return false;
		}
    	return true;
    }
    
    /**
     * True if the telephony feature is declared, or if the phone type is anything other than none.
     */
    public static boolean supportsTelephony(Context context) {
    	PackageManager pm = context.getPackageManager();
    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	boolean isTelephonySystem = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		boolean isPhoneDevice = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		
		return isTelephonySystem || isPhoneDevice;
    }
    
	public static boolean launchGooglePlay(Context activity, String pkgName) {
    	boolean ok = false;

    	try {
    		String marketUrl = "market://details?id=" + pkgName;
    		Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
    		intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		activity.startActivity(intentMarket);
    		
    		ok = true;
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return ok;
    }
    
    public static boolean launchByDefaultUri(Context activity, String url) {
    	boolean ok = false;
		String action = null;
		String scheme = null;
		int idx = url.indexOf(':');
		
		// Unknown schemes return false without any reflection. For known schemes the handler's own
		// boolean is the result, and any reflection or handler exception leaves it false.
		if (idx > 0) {
			scheme = url.substring(0, idx);
			action = mSchemeMap.get(scheme);
			
			if (action == null) {
				return ok;
			}
		
    		Method method;
			try {
				method = UriActionRunner.class.getMethod(action, Context.class, String.class);
				Boolean result = (Boolean) method.invoke(UriActionRunner.class, activity, url);
				ok = result.booleanValue();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
    	return ok;
    }
    
    public static boolean launchByUnknowUri(Context activity, String url) {
    	boolean ok = doActionView(activity, url);
    	if (!ok) {
    		ok = doActionSend(activity, url);
    	}
    	return ok;
    }
    
    /**
     * doOpenNewIntent always returns true, so an intent: URI never reaches the view and send
     * fallback; other handlers can return false and fall through.
     */
    public static boolean launchByUri(Context activity, String url) {
    	boolean ok = launchByDefaultUri(activity, url);
    	if (!ok) {
    		ok = launchByUnknowUri(activity, url);
    	}
    	return ok;
    }
    
    /**
     * Returns false on any exception, including when no activity matches. With mSelfScheme set, a
     * URI without a scheme makes getScheme() return null, the comparison throws, and the result is
     * false.
     */
    public static boolean doActionView(Context activity, String url) {
    	boolean ok = true;
    	Uri uri = null;
    	Intent intent = null;
    	
    	try {
    		uri = Uri.parse(url);
    		intent = new Intent(Intent.ACTION_VIEW, uri);
    		
			if (mSelfScheme == null || !uri.getScheme().equalsIgnoreCase(mSelfScheme)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		}
    		activity.startActivity(intent);
    	} catch (Exception e) {
    		ok = false;
		}
    	
    	return ok;
    }
    
    /**
     * Same as doActionView but with ACTION_SEND; used as the second attempt for unknown URIs.
     */
    public static boolean doActionSend(Context activity, String url) {
    	boolean ok = true;
    	Uri uri = null;
    	Intent intent = null;
    	
    	try {
    		uri = Uri.parse(url);
    		intent = new Intent(Intent.ACTION_SEND, uri);
    		
    		if (mSelfScheme == null || !uri.getScheme().equalsIgnoreCase(mSelfScheme)) {
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		}
    		activity.startActivity(intent);
    	} catch (Exception e) {
    		ok = false;
		}
    	
    	return ok;
    }
    
    /**
     * Parses an intent: URI, adds the browsable category, and clears the component and selector so
     * that only the action, data and package choose the target. Returns true on every path, and
     * shows a toast on bad syntax or when nothing can handle the intent.
     */
    public static boolean doOpenNewIntent(Context activity, String url) {
    	Intent intent = null;
    	try {
    		intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
    		intent.addCategory(Intent.CATEGORY_BROWSABLE);
    		intent.setComponent(null);
    		intent.setSelector(null);

    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		activity.startActivity(intent);
    		return true;
    	}
    	catch (URISyntaxException ex) {
    		ex.printStackTrace();
    		Toast.makeText(activity, R.string.appcore_msg_wrong_uri_scheme_format, Toast.LENGTH_LONG).show();
    		return true;
    	}
    	catch (Exception ex) {
    		// If parseUri itself failed, intent is null here; the inner catch swallows the
    		// resulting exception and the toast below is shown.
    		try {
    			String packageName = intent.getPackage();
    			if (packageName != null) {
    				PackageManager pm = activity.getPackageManager();
    				List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

    				// target app not installed: open its store page
    				if (list == null || list.isEmpty()) {
    					launchGooglePlay(activity, packageName);
    					return true;
    				}
    			}
    		} catch (Exception ex2) {
			}
    	}

    	Toast.makeText(activity, R.string.appcore_msg_no_app_for_uri, Toast.LENGTH_LONG).show();
    	return true;
    }
    
    public static boolean doOpenSMS(Context activity, String url) {
    	boolean ok = false;
    	if (url.startsWith("mms://")) {
    		return doActionView(activity, url);
    	}
    	String body = null;
    	String phonenumuri = "sms:";
    	GenericUri gu = new GenericUri(url);
		String hierPart = gu.getHierPart();
		if (hierPart != null) {
			phonenumuri += hierPart;
		}
		Vector<Pair> queryList = gu.getQueryList();
		if (queryList != null && queryList.size() > 0) {
			Iterator<Pair> it = queryList.iterator();
			while(it.hasNext()) {
				Pair kv = it.next();
				if (kv.first.equals("body") || kv.first.equals("sms_body")) {
					try {
						body = URLDecoder.decode((String)kv.second);
					} catch (Exception e) {
						e.printStackTrace();
						body = (String)kv.second;
					}
				}
			}
		}
    	
    	try {
    		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(phonenumuri));
    		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
    		if (body != null) {
    			sendIntent.putExtra("sms_body", body);
    		}
    		activity.startActivity(sendIntent);
    		ok = true;
    	} catch (Exception e) {
    		
    	}

    	return ok;
    }
    
    public static boolean doMakeCall(Context activity, String url) {
    	boolean ok = true;
    	
    	try {
    		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		activity.startActivity(intent);
    	} catch (Exception e) {
    		ok = false;
		}
    	
    	return ok;
    }
    
    static class GenericUri {
    	String mScheme;
		String mHierPart = null;
		String mQuery = null;
		String mFragment = null;
		Vector<Pair> mParams = null;
    	
    	public GenericUri() {
        }
    	
    	public GenericUri(String uri) {
    		parse(uri);
    	}
    	
		public String getHierPart() {
			return mHierPart;
		}

		public Vector<Pair> getQueryList() {
			return mParams;
		}

    	/**
    	 * Splits at the first ':' and the first '?' after it. "sms:123?body=a&x" gives scheme
    	 * "sms", hier part "123" and the pairs (body, a) and (x, null). Only the text between the
    	 * first and second '=' is kept as a value. With no ':' after the first character, it
    	 * returns false and leaves the fields null; an empty query leaves the list null.
    	 */
    	public boolean parse(String uri){
			int idx = uri.indexOf(':');
			boolean ret = false;

			// scheme
			if (idx > 0) {
				mScheme = uri.substring(0, idx);

				int idx2 = uri.indexOf('?', idx + 1);
				if (idx2 >= 0) { // exist query part
					mHierPart = uri.substring(idx + 1, idx2);
					String argstring = uri.substring(idx2 + 1);

					StringTokenizer st = new StringTokenizer(argstring, "&");
					if (st.hasMoreElements()) {
						mParams = new Vector<Pair>();
					}
					String[] kv;
					while (st.hasMoreTokens()) {
						kv = st.nextToken().split("=");
						mParams.add(new Pair(kv[0], kv.length > 1 ? kv[1] : null));
					}
				} else { // no query part
					mHierPart = uri.substring(idx + 1);
				}
				
				ret = true;
			}

			return ret;
		}
    }
}
