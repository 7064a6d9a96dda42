/*
 * Sends share-link requests and file downloads to a web service through Retrofit, and manages the
 * WebView login cookie those requests carry. The three link calls check their ids, build a fresh
 * API whose interceptor attaches the login cookie, and report each outcome, bad input and server
 * errors included, as a UrlShareResponse to one ResponseCallback. A download uses the same client
 * without the cookie. It then moves the file work onto an AsyncTask, which names the file from
 * Content-Disposition, writes it to a temp folder and copies it into the downloads folder.
 */
package com.quatenix.office.urlshare;

import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quatenix.office.Logger;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UrlShareController {
	/**
	 * Cookies stored for this address are what isLoggedIn tests and what the link requests send.
	 */
	private static final String LOGIN_URL = "https://nid.naver.com/nidlogin.login";
	
	public interface ResponseCallback {
		void onServerResponse(@NonNull UrlShareResponse response);
	}

	
	/**
	 * Turns each Retrofit outcome into a UrlShareResponse. A 2xx reply passes its parsed body on,
	 * any other reply becomes code "-100", and a transport failure becomes "-200" carrying the
	 * exception's message.
	 */
	private static class CallbackImpl implements Callback<UrlShareResponse> {
		// variables
		private ResponseCallback responseCallback;
				
		// constructors
		CallbackImpl(@NonNull ResponseCallback responseCallback) {
			this.responseCallback = responseCallback;
		}	
		
		// implementation of Callback
		@Override
		public void onResponse(Call<UrlShareResponse> call, Response<UrlShareResponse> response) {
			if (response != null && response.isSuccessful()) {
				responseCallback.onServerResponse(response.body());
				
			} else {
				handleErrorCase("-100", "unknown error 1");
			}
		}

		@Override
		public void onFailure(Call<UrlShareResponse> call, Throwable throwable) {
			String code = "-200";
			handleErrorCase(code, throwable == null ? "unknown error 2" : throwable.getMessage());
		}
		
		// private methods
		private void handleErrorCase(String resultCode, String message) {
			UrlShareResponse res = UrlShareResponse.create(resultCode, message);
			responseCallback.onServerResponse(res);
		}
	}
	
	// public methods
    public void createUrl(
			@Nullable String userId, 
			@Nullable String userIdx, 
			@Nullable String resourceNo, 
			@NonNull ResponseCallback callback) 
	{
		// Bad input is answered at once on the caller's thread, before any request is built.
		// Network results arrive later on Retrofit's callback thread, which is the main thread on
		// Android.
		if (isValidInput(userId, userIdx, resourceNo, callback) == false) {
			return;
		}

		UrlShareApi api = createUrlShareApi(true);
		Call<UrlShareResponse> call = api.createUrl(userId, userIdx, resourceNo);
		CallbackImpl callbackImpl = new CallbackImpl(callback);
		call.enqueue(callbackImpl);
	}
	

	/**
	 * Every id must give false from Util.isEmptyOrSpace. When any fails, this method itself
	 * reports "-300" to the callback, so callers only need to return.
	 */
	private boolean isValidInput(
			@Nullable String userId, 
			@Nullable String userIdx, 
			@Nullable String resourceNo, 
			@NonNull ResponseCallback callback) {
		boolean isValid = (Util.isEmptyOrSpace(userId) == false && Util.isEmptyOrSpace(userIdx) == false && Util.isEmptyOrSpace(resourceNo) == false);
		if (isValid == false) {
			UrlShareResponse res = UrlShareResponse.create("-300", "null input data");
			callback.onServerResponse(res);
		}
		
		return isValid;
	}
    
    /**
     * Same flow as createUrl; only the API method called differs.
     */
    public void removeUrl(
			@Nullable String userId, 
			@Nullable String userIdx, 
			@Nullable String resourceNo, 
			@NonNull ResponseCallback callback) 
	{
    	if (isValidInput(userId, userIdx, resourceNo, callback) == false) {
			return;
		}

		UrlShareApi api = createUrlShareApi(true);
		Call<UrlShareResponse> call = api.removeUrl(userId, userIdx, resourceNo);
		CallbackImpl callbackImpl = new CallbackImpl(callback);
		call.enqueue(callbackImpl);
	}
    
    public void getUrlInfo(
			@Nullable String userId, 
			@Nullable String userIdx, 
			@Nullable String resourceNo, 
			@NonNull ResponseCallback callback) 
	{
    	if (isValidInput(userId, userIdx, resourceNo, callback) == false) {
			return;
		}

		UrlShareApi api = createUrlShareApi(true);
		Call<UrlShareResponse> call = api.getUrlInfo(userId, userIdx, resourceNo);
		CallbackImpl callbackImpl = new CallbackImpl(callback);
		call.enqueue(callbackImpl);
	}
	
	/**
	 * Any non-empty cookie string for the login address counts as logged in. No cookie is checked
	 * by name or expiry, and the server is not asked.
	 */
	public boolean isLoggedIn() {
		CookieManager cookieManager = CookieManager.getInstance();    
		String currCookie = cookieManager.getCookie(LOGIN_URL);
		return currCookie != null && currCookie.isEmpty() == false;
	}
	
	@SuppressWarnings("deprecation")
	public void removeCookie() {
		// From API 22 the store is cleared and flushed directly, passing no completion callback.
		// Older releases use the deprecated calls, where CookieSyncManager.getInstance throws
		// unless CookieSyncManager.createInstance ran earlier.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null);
	        CookieManager.getInstance().flush();
	    } else {
	        CookieManager cookie = CookieManager.getInstance();
	        cookie.setAcceptCookie(true);
	        cookie.removeSessionCookie();
	        cookie.removeAllCookie();
	        CookieSyncManager.getInstance().sync();
	    }
	}

	/**
	 * The url goes to the API as given, with no login cookie. Retrofit delivers the reply on the
	 * main thread, so the body is read and written inside an AsyncTask, and downloadFinished runs
	 * from onPostExecute. A transport failure reports errorCode 100000 with no file.
	 */
	public void downloadFileAsync(
			final String url, 
			final File tempDir, 
			final File downloadDir, 
			final DownloadFileCallback callback) {
		UrlShareApi api = createUrlShareApi(false);
		Call<ResponseBody> call = api.downloadFileAsync(url);
		Callback<ResponseBody> serverCallback = new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {	
				AsyncTask<Object, Integer, DownloadFileCallback.DownloadFileResult> async = new AsyncTask<Object, Integer, DownloadFileCallback.DownloadFileResult>() {
					@Override
					protected DownloadFileCallback.DownloadFileResult doInBackground(Object[] params) {
						return handleDownloadResponse(tempDir, downloadDir, response);
					}
					
					@Override
					protected void onCancelled(DownloadFileCallback.DownloadFileResult fileDownloadResult) {
						fileDownloadResult.errorCode = 100000;
						callback.downloadFinished(fileDownloadResult);
					}
					
					@Override
					protected void onPostExecute(DownloadFileCallback.DownloadFileResult fileDownloadResult) {
						callback.downloadFinished(fileDownloadResult);
						
					}
				};
				
				async.execute();
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable throwable) {
				DownloadFileCallback.DownloadFileResult result = new DownloadFileCallback.DownloadFileResult();
				result.errorCode = 100000;
				callback.downloadFinished(result);
			}
		};
		
		call.enqueue(serverCallback);
	}
	
	// private methods
	private DownloadFileCallback.DownloadFileResult handleDownloadResponse(File tempDir, File downloadDir, Response<ResponseBody> response) {
		// Starts from failure code 100000 and sets 0 plus localFile only once the file has reached
		// downloadDir, so every early return reports failure.
		DownloadFileCallback.DownloadFileResult result = new DownloadFileCallback.DownloadFileResult();
		result.errorCode = 100000;
		if (response == null || response.body() == null || response.isSuccessful() == false) {
			return result;
		}
		
		Headers headers = response.headers();
		Logger.d("headers : %s", headers.toString());
		String header = headers.get("Content-Disposition");
		// Without this header there is no file name. The body is read only so its text reaches the
		// log, and string() also consumes and closes it.
		if (header == null) {
			try {
				String bodyText = response.body().string();
				Logger.d("res body [%s]", bodyText);
			} catch (IOException e) {
				Logger.e(e);
			}
			
			return result;
		}
		
		String fileName = null;

		// The encoded form is tried first. matches() needs the whole header to match, so the name
		// must run to the end with no whitespace: "attachment; filename*=UTF-8''a%20b.pdf" gives
		// "a%20b.pdf".
		Pattern p = Pattern.compile(".*?filename\\*=UTF-8''(\\S+)");
		Matcher m = p.matcher(header);
		if (m.matches()) {
			fileName = m.group(1);
		}
		
		if(fileName == null){
			// Takes the text between the first pair of quotes after filename=, so
			// filename="report.pdf" gives report.pdf, and a name holding a quote is cut there.
			Pattern p1 = Pattern.compile(".*?filename=\"(.*?)\".*?");
			Matcher m1 = p1.matcher(header);
			
			if (m1.matches()) {
				fileName = m1.group(1);
			}
		}
		// A name in neither form can't be read, and the download fails as without the header.
		if (fileName == null) {
			response.body().close();
			return result;
		}
		
		
		// decode fileName
		try {
			// Both forms are percent-decoded, so "a%20b.pdf" becomes "a b.pdf" and a '+' also
			// becomes a space. A malformed escape leaves the name as it was.
			fileName = URLDecoder.decode(fileName, "UTF-8");
		} catch (IllegalArgumentException e) {
		} catch (UnsupportedEncodingException e) {
		}
		
		fileName = getLastPathSegment(fileName);
		
		// The body is written to tempDir first. A failed write, or one whose byte count differs
		// from the declared length, deletes the partial temp file and reports failure.
		File tempFile = Util.getUniqueFile(tempDir, fileName);
		boolean copySuccess = writeResponseBodyToCacheDisk(response.body(), tempFile);
		if (copySuccess == false) {
			if (tempFile.exists()) {
				tempFile.delete();
			}
			
			return result;
		}
		
		// copy temp file to downloads dir
		File downloadFile = Util.getUniqueFile(downloadDir, fileName);
		boolean copiedToDownloads = Util.copyFile(tempFile, downloadFile);
		// The temp file is deleted whether or not the copy worked.
		if (tempFile.exists()) {
			tempFile.delete();
		}
		
		if (copiedToDownloads) {
			result.errorCode = 0;
			result.localFile = downloadFile;
		} else if (downloadFile.exists()) {
			// A copy that failed partway leaves no broken file in the downloads folder.
			downloadFile.delete();
		}
		
		return result;
	}
	
	/**
	 * Drops any folder part the server put in the name. For "dir\\sub/report.pdf", '/' is at 7 and
	 * '\\' at 3, so substring(8) gives "report.pdf". A name ending in a separator yields "".
	 */
	private static String getLastPathSegment(String name) {
		if (name == null) {
			return null;
		}
		
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return index >= 0 ? name.substring(index + 1) : name;
	}
	
	/**
	 * Streams the body in 4096-byte chunks and returns true only when the bytes written equal
	 * body.contentLength(). Any IOException returns false, and both streams are closed on every
	 * path.
	 */
	private boolean writeResponseBodyToCacheDisk(ResponseBody body, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[4096];

            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);

            while (true) {
                int read = inputStream.read(buffer);

                if (read == -1) {
                    break;
                }

                outputStream.write(buffer, 0, read);

                fileSizeDownloaded += read;
            }

            outputStream.flush();

            return fileSizeDownloaded == fileSize;
            
        } catch (IOException e) {
            return false;
            
        } finally {
        	Util.closeQuietly(inputStream);
        	Util.closeQuietly(outputStream);
        }
	}
	
	/**
	 * Builds a new OkHttp client and Retrofit instance on each call. Its Gson parser has
	 * ResultValueObjectAdapterFactory registered, and loginRequired decides whether the
	 * interceptor adds the cookie.
	 */
	private UrlShareApi createUrlShareApi(final boolean loginRequired) {
		Interceptor cookieAdder = new Interceptor() {
			@Override
			public okhttp3.Response intercept(Chain chain) throws IOException {
				Request.Builder builder = chain.request().newBuilder();
				if (loginRequired) {
					// The cookie is read when each request is sent, so a login made after this
					// method ran is still picked up. Without one the server asks for a login.
					String cookie = CookieManager.getInstance().getCookie(LOGIN_URL);
					if (cookie != null) {
						builder.addHeader("Cookie", cookie);
					}
				}
				
				return chain.proceed(builder.build());
			}
		};
		
		
		OkHttpClient client = new OkHttpClient.Builder()
			.addInterceptor(cookieAdder)
			.build();
		
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ResultValueObjectAdapterFactory()).create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(getServerUrl())
				.client(client)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		
		return retrofit.create(UrlShareApi.class);
	}
	
	private String getServerUrl() {
		// A run or a test points the calls at another server (e.g. the stand-in in stubs/) by this property.
		if (System.getProperty("urlshare.server") != null) {
			return System.getProperty("urlshare.server");
		}
		// Debug and release builds share one host; only a preview build uses the alpha host.
		if (ConfigUtil.isDebug()) {
			return "https://cloud.naver.com";
		} else if (ConfigUtil.isPreview()) {
			return "https://alpha.cloud.naver.com";
		} else {
			return "https://cloud.naver.com";
		}
	}
}
