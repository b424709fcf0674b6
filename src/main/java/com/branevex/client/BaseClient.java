/*
 * Sends signed HTTP requests to the app's server, turns JSON replies into model objects and
 * reports app installs. Every request method passes its URL builder to setRequestHeaders, which
 * adds the user key and a millisecond timestamp to the query, signs the finished URL with an HMAC
 * of the user's private key and sets identity headers. Replies to postJson, postForm, getJson and
 * postEntity go through applyResponseHeaders, which stores server flags in app settings, and then
 * through getResponseStream and a Gson from createGson. postJson, postForm, postEntity and
 * putBytes return null or false without any network call when server communication is disabled or
 * read-only mode is set; getJson and getBytes skip that check. Most failures are logged and turned
 * into a null or false result rather than thrown.
 */
package com.branevex.client;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.branevex.Utils;
import com.branevex.db.model.AppInstall;
import com.branevex.db.model.User;
import com.branevex.json.DateTypeAdapter;
import com.branevex.utils.AppInstallHelper;
import com.branevex.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BaseClient {

	/**
	 * When non-null, this replaces the user's id as the userKey query value and the User-Key
	 * header, while the user object still supplies the signing key and device id.
	 */
	protected String userKeyOverride;
	/**
	 * May be null: requests then carry an empty user key, an empty Security-Token and no device
	 * headers.
	 */
	User user;

	Context context;
	
	public BaseClient(Context c, User u) {
		context = c;
		user = u;
	}
	
	/**
	 * Returns the Base64 HMAC-SHA256 of the full request URL, query included, keyed by the UTF-8
	 * bytes of the user's private key. With no user, no key, no URL or any crypto error it returns
	 * an empty string, and the request still goes out with that empty token.
	 */
	private String generateChecksum(String url) {
		String privateKey = null;
		if (user != null) {
		    privateKey = user.getPrivateKey();
		}
		
		if (privateKey == null) {
		    Log.w(BaseClient.class.getSimpleName(), "key is null");
		    return "";
		}
		if (url == null) {
		    Log.w(BaseClient.class.getSimpleName(), "data is null");
		    return "";
		}
		try {
		    SecretKeySpec sk = new SecretKeySpec(privateKey.getBytes("UTF-8"), "HmacSHA256");
		    Mac mac = Mac.getInstance("HmacSHA256");
		    mac.init(sk);
		    byte[] result = mac.doFinal(url.getBytes("UTF-8"));
		    return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
		    Log.w(BaseClient.class.getSimpleName(), "Error in generating checksum", e);
		    return "";
		}
	}

	private void applyResponseHeaders(HttpResponse response) {
		// check for if app update required or not
		Header header = response.getFirstHeader("X-MV-Latest-App-Version");
		if (null != header) {
			String version = header.getValue();
			int latestVersion = 0;
			try {
				latestVersion = Integer.parseInt(version);
			} catch (Exception e) {}

			// A missing or unparsable version stays 0 and is ignored; the value is stored only
			// when newer than the installed one, e.g. a header of 57 with installed version 55
			// stores 57, while 55 or 50 store nothing.
			if (latestVersion > 0) {
				if (latestVersion > Utils.getAppVersion(context)) {
					Utils.putInt(context, "moneyview.version.latest", latestVersion);
				}
			}
		}
		
		try {
            // an empty whiz-pay header counts as enabled
            header = response.getFirstHeader("X-MV-Whiz-Pay-Enabled");
            if (null != header) {
                String whizPayHeader = header.getValue();
                boolean whizPayEnabled = true;
                // Boolean.parseBoolean is true only for "true" in any letter case, so a value such
                // as "yes" or "1" stores false; only an empty value gives true.
                if (StringUtils.isNotEmpty(whizPayHeader)) {
                    try {
                        whizPayEnabled = Boolean.parseBoolean(whizPayHeader);
                    } catch (Exception e) {}
                }
                
                Utils.putBoolean(context, "whiz_pay_enabled", whizPayEnabled);
            }
		} catch (Exception e) {}

		try {
            // check for SMS sync enabled or not.
			header = response.getFirstHeader("X-MV-Sync-New-SMS-Enabled");
			if (null != header) {
				String syncNewSMSHeader = header.getValue();
				// Unlike the previous header, an empty value here stores false.
				boolean syncNewSMS = false;
				if (StringUtils.isNotEmpty(syncNewSMSHeader)) {
					try {
						syncNewSMS = Boolean.parseBoolean(syncNewSMSHeader);
					} catch (Exception e) {}
				}
				
				Utils.putBoolean(context, "sync_new_sms", syncNewSMS);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Call only after the path and every query parameter are on the builder: it appends userKey
	 * and st and then signs the URL as built at that moment, so parameters added later would not
	 * be signed. The request's URI is set to that same signed URL.
	 */
	private void setRequestHeaders(HttpRequestBase request, Uri.Builder builder) {
		String userKey = "";
		if (userKeyOverride != null) {
			userKey = userKeyOverride;
		} else {
			if (user != null) {
				userKey = user.getId();
			} else {
				Log.e(BaseClient.class.getSimpleName(), "user is not available");
			}
		}

		builder.appendQueryParameter("userKey", userKey);
		final long timestamp = System.currentTimeMillis();
		builder.appendQueryParameter("st", Long.toString(timestamp));
		String url = builder.build().toString();
		request.setHeader("Security-Token", generateChecksum(url));
		// The same millisecond timestamp is sent twice: as the st query value inside the signature
		// and as an HTTP-date header, which keeps only whole seconds.
		request.setHeader("Security-Timestamp", DateUtils.formatDate(new Date(timestamp)));
		request.setHeader("User-Key", userKey);
		// getResponseStream unwraps gzip bodies.
		request.setHeader("Accept-Encoding", "gzip, deflate");
		
		if (user != null) {
			request.setHeader("X-MV-Device-Id", user.getDeviceId());
			request.setHeader("X-MV-App-Name", Utils.getAppName(context));
			request.setHeader("X-MV-App-Version", Integer.toString(Utils.getAppVersion(context)));
			request.setHeader("X-MV-Device-Model", Build.MODEL);
			request.setHeader("X-MV-Device-Manufacturer", Build.MANUFACTURER);
			request.setHeader("X-MV-Device-SDK", String.valueOf(Build.VERSION.SDK_INT));
		}
		
		request.setURI(URI.create(url));
	}

	/**
	 * Read from app settings on each call, so a change takes effect on the next request.
	 */
	private boolean isReadOnlyMode() {
		return Utils.getBoolean(context, "read_only_mode", false);
	}

	protected static Gson createGson() {
		// A fresh Gson is built for each request; Date values go through the registered
		// DateTypeAdapter.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
		return gsonBuilder.create();
	}

	// Use this method to handle the responses.
	private static InputStream getResponseStream(HttpResponse response) {
		// Returns the body stream, wrapped in a GZIPInputStream when the Content-Encoding value
		// contains gzip; an I/O error while opening it gives null, which callers log as no data.
		if (response == null) {
			return null;
		}

		try {
			HttpEntity entity = response.getEntity();
			Header encoding = entity.getContentEncoding();
			if (encoding != null && encoding.getValue().contains("gzip")) {
				return new GZIPInputStream(entity.getContent());
			}
			return entity.getContent();
		} catch (IOException e) {}

		return null;
	}

    /**
     * Base of every request URL; a missing or empty server_url setting falls back to the fixed
     * service address.
     */
    private String getBaseUrl() {
        // The server's address is a setting: the start and the tests point it at the server they run.
        String serverUrl = Utils.getString(context, "server_url", null);
        if (StringUtils.isNotEmpty(serverUrl)) {
            return serverUrl;
        }
        boolean useSandbox = Utils.getBoolean(context, "use_sandbox", false);

        if (isReadOnlyMode() || useSandbox) {
            return "https://api.service.example/services/api";
        } else {
            return "https://api.service.example/services/api";
        }
    }
	
	/**
	 * Serializes jsonBody, posts it to the base URL plus urlSuffix and parses a 200 reply into
	 * parseType. Returns null when communication is off, in read-only mode, on any other status,
	 * on an unreadable body or on any exception. Response headers are applied whatever the status.
	 */
	public <T> T postJson(String urlSuffix, Object jsonBody, Class<T> parseType) {
	    
		if (!Utils.SERVER_COMMUNICATION_ENABLED) {
			return null;
		}

		if (isReadOnlyMode()) {
			return null;
		}

		T parsedObject = null;
		HttpPost httpPost = new HttpPost();

		Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
		builder.appendEncodedPath(urlSuffix);
		setRequestHeaders(httpPost, builder);
		// Sets the URI again to the same signed URL that setRequestHeaders already set; the
		// builder is unchanged in between, so the query still carries userKey and st.
		httpPost.setURI(URI.create(builder.build().toString()));
		try {
			Gson gson = createGson();

			// Strips every character outside printable ASCII (0x20 to 0x7e) from the serialized
			// JSON, so tabs, newlines and any non-ASCII text inside string values are removed
			// rather than escaped, e.g. a name "Café" is sent as "Caf".
			String json = gson.toJson(jsonBody).replaceAll("[^\\x20-\\x7e]", "");
			Log.e(BaseClient.class.getSimpleName(), "sending data, size: " + json.length());
			HttpClient httpClient = HttpClientFactory.create();
			// The UTF-8 round trip yields the same string; after the stripping above the body is
			// pure ASCII, so the entity's charset does not change its bytes.
			StringEntity entity = new StringEntity(new String(json.getBytes("UTF-8"), "UTF-8"));
			entity.setContentEncoding("UTF-8");
			entity.setContentType("application/json");
			httpPost.addHeader("accept", "application/json");
			httpPost.setEntity(entity);

			HttpResponse response = httpClient.execute(httpPost);
			applyResponseHeaders(response);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = getResponseStream(response);
				if (inputStream != null) {
					JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
					try {
						parsedObject = gson.fromJson(jsonReader, parseType);
					} finally {
						jsonReader.close();
					}
				} else {
					Log.e(BaseClient.class.getSimpleName(), "received no data or error in converting");
				}
			} else {
				// The unread body is consumed so the connection is released before null is
				// returned.
				EntityUtils.consume(response.getEntity());
				Log.e(BaseClient.class.getSimpleName(), "error response from server: " + response.getStatusLine());
			}
		} catch (Exception e) {
			Log.e(BaseClient.class.getSimpleName(), "error in POST", e);
		}
		return parsedObject;
	}

	/**
	 * Same flow and null contract as postJson, but the parameters are sent as a UTF-8 form body
	 * instead of JSON.
	 */
	public <T> T postForm(String urlSuffix, List<NameValuePair> parameters, Class<T> parseType) {
        
        if (!Utils.SERVER_COMMUNICATION_ENABLED) {
            return null;
        }

        if (isReadOnlyMode()) {
            return null;
        }

        T parsedObject = null;
        HttpPost httpPost = new HttpPost();

        Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
        builder.appendEncodedPath(urlSuffix);
        setRequestHeaders(httpPost, builder);
        httpPost.setURI(URI.create(builder.build().toString()));
        try {
            HttpClient httpClient = HttpClientFactory.create();
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
            entity.setContentEncoding(HTTP.UTF_8);
            entity.setContentType("application/x-www-form-urlencoded");
            httpPost.addHeader("accept", "application/json");
            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost);
            applyResponseHeaders(response);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream inputStream = getResponseStream(response);
                if (inputStream != null) {
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
                    try {
                        parsedObject = createGson().fromJson(jsonReader, parseType);
                    } finally {
                        jsonReader.close();
                    }
                } else {
                    Log.e(BaseClient.class.getSimpleName(), "received no data or error in converting");
                }
            } else {
                EntityUtils.consume(response.getEntity());
                Log.e(BaseClient.class.getSimpleName(), "error response from server: " + response.getStatusLine());
            }
        } catch (Exception e) {
            Log.e(BaseClient.class.getSimpleName(), "error in POST", e);
        }
        return parsedObject;
    }
	
	/**
	 * Unlike the POST methods, this checks neither the communication flag nor read-only mode, so
	 * it sends even when those block writes.
	 */
	public <T> T getJson(String urlSuffix, Map<String, Object> parameters, Class<T> parseType) {
		
		HttpClient httpClient = HttpClientFactory.create();
		HttpGet httpGet = new HttpGet();
		
        Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
        builder.appendEncodedPath(urlSuffix);
        // Query parameters are added before setRequestHeaders, so they are covered by the
        // signature. Values are sent through toString, and a null value throws out of this method
        // because the loop runs outside the try.
        if (parameters != null) {
	        for (String key : parameters.keySet()) {
	        	builder.appendQueryParameter(key, parameters.get(key).toString());
	        }
        }
        setRequestHeaders(httpGet, builder);
		
        httpGet.addHeader("accept", "application/json");
		T parsedObject = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			applyResponseHeaders(response);
			HttpEntity entity = response.getEntity();
			// The status code is not checked: any reply with a body is parsed into parseType, and
			// only a reply with no entity is logged as an error response.
			if (entity != null) {
				InputStream inputStream = getResponseStream(response);
				if (inputStream != null) {
					Gson gson = createGson();
					JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
					try {
						parsedObject = gson.fromJson(jsonReader, parseType);
					} finally {
						jsonReader.close();
					}
				} else {
					Log.e(BaseClient.class.getSimpleName(), "received no data or error in converting");
				}
			} else {
				Log.e(BaseClient.class.getSimpleName(), "error response from server: " + response.getStatusLine());
			}
		} catch (Exception e) {
			Log.e(BaseClient.class.getSimpleName(), "error in GET: " + builder.toString(), e);
		}
		return parsedObject;
	}

	/**
	 * Signed POST of a prepared body, such as a backup file, with extra headers. Same contract as
	 * postJson: null when communication is off, on a non-200 status or on any failure.
	 */
	public <T> T postEntity(String urlSuffix, HttpEntity entity, Map<String, String> headers, Class<T> parseType) {
		if (!Utils.SERVER_COMMUNICATION_ENABLED || isReadOnlyMode()) {
			return null;
		}
		HttpPost httpPost = new HttpPost();
		Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
		builder.appendEncodedPath(urlSuffix);
		setRequestHeaders(httpPost, builder);
		// Extra headers are set after signing and with setHeader, so a caller header with the same
		// name as a signing or device header replaces it; the signature itself covers only the
		// URL.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				httpPost.setHeader(header.getKey(), header.getValue());
			}
		}
		httpPost.addHeader("accept", "application/json");
		httpPost.setEntity(entity);
		T parsedObject = null;
		try {
			HttpResponse response = HttpClientFactory.create().execute(httpPost);
			applyResponseHeaders(response);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = getResponseStream(response);
				// A 200 reply whose body cannot be opened returns null with no log line, unlike
				// postJson.
				if (inputStream != null) {
					JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
					try {
						parsedObject = createGson().fromJson(jsonReader, parseType);
					} finally {
						jsonReader.close();
					}
				}
			} else {
				EntityUtils.consume(response.getEntity());
				Log.e(BaseClient.class.getSimpleName(), "error response from server: " + response.getStatusLine());
			}
		} catch (Exception e) {
			Log.e(BaseClient.class.getSimpleName(), "error in POST", e);
		}
		return parsedObject;
	}

	/**
	 * Signed GET of a file's bytes. Null when the file is missing or the call fails.
	 */
	public byte[] getBytes(String urlSuffix) {
		HttpGet httpGet = new HttpGet();
		Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
		builder.appendEncodedPath(urlSuffix);
		// No communication-flag or read-only check here, and response headers are not applied; on
		// a 200 the whole body is read into memory.
		setRequestHeaders(httpGet, builder);
		try {
			HttpResponse response = HttpClientFactory.create().execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toByteArray(response.getEntity());
			}
			EntityUtils.consume(response.getEntity());
			Log.e(BaseClient.class.getSimpleName(), "error response from server: " + response.getStatusLine());
		} catch (Exception e) {
			Log.e(BaseClient.class.getSimpleName(), "error in GET: " + urlSuffix, e);
		}
		return null;
	}

	/**
	 * Signed PUT of a file's bytes. True when the server kept them.
	 */
	public boolean putBytes(String urlSuffix, byte[] data) {
		if (!Utils.SERVER_COMMUNICATION_ENABLED || isReadOnlyMode()) {
			return false;
		}
		HttpPut httpPut = new HttpPut();
		Uri.Builder builder = Uri.parse(getBaseUrl()).buildUpon();
		builder.appendEncodedPath(urlSuffix);
		setRequestHeaders(httpPut, builder);
		httpPut.setEntity(new ByteArrayEntity(data));
		try {
			HttpResponse response = HttpClientFactory.create().execute(httpPut);
			// The body is consumed before the status check so the connection is released either
			// way; any status other than 200, including 201 or 204, returns false.
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (Exception e) {
			Log.e(BaseClient.class.getSimpleName(), "error in PUT: " + urlSuffix, e);
		}
		return false;
	}

	/**
	 * Builds an install report from device identifiers, app and device details and the stored
	 * referrer, then posts it to installs; the reply is read as a String and only logged.
	 * Synchronized on this client instance, so on one instance it and checkInstall do not
	 * interleave their read and write of attribution_sent.
	 */
	public synchronized void registerInstall() {
		AppInstall appInstall = new AppInstall();
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiNumber = telephonyManager.getDeviceId();
		// Identifiers that come back null are left unset on the report.
		if (imeiNumber != null) {
			appInstall.setImeiNumber(imeiNumber);
		}
		String deviceId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		if (deviceId != null) {
			appInstall.setDeviceId(deviceId);
		}

		appInstall.setEmailIds("");

		appInstall.setAppName(Utils.getAppName(context));
		appInstall.setAppVersion(Utils.getAppVersion(context));
		appInstall.setDeviceModel(Build.MODEL);
		appInstall.setDeviceManufacturer(Build.MANUFACTURER);
		appInstall.setDeviceSdk(String.valueOf(Build.VERSION.SDK_INT));

		// The first report from this install, whether from registerInstall or checkInstall, leaves
		// duplicate unset and records attribution_sent; every later one is flagged duplicate. The
		// flag is written before the post, so a report that fails to send still makes the next one
		// a duplicate.
		if (Utils.getBoolean(context, "attribution_sent", false)) {
			appInstall.setDuplicate(true);
		} else {
			Utils.putBoolean(context, "attribution_sent", true);
		}
		
		String referrer = Utils.getString(context, "referrer", null);
		if (referrer != null) {
			Map<String, String> referrerMap = Utils.getParameters(referrer);
			String source = referrerMap.get("utm_source");
			String medium = referrerMap.get("utm_medium");
			String term = referrerMap.get("utm_term");
			String content = referrerMap.get("utm_content");
			String campaign = referrerMap.get("utm_campaign");
			// Each utm value is null when the parsed referrer map lacks it; a missing or empty
			// campaign falls back to the whole raw referrer string.
			if (campaign == null || campaign.length() == 0) {
				campaign = referrer;
			}
			appInstall.setSource(source);
			appInstall.setMedium(medium);
			appInstall.setTerm(term);
			appInstall.setContent(content);
			appInstall.setCampaign(campaign);
		}


		// Runs after every field above is set, so it sees the complete report.
		AppInstallHelper.fillInstall(context, appInstall);

		String response = postJson("installs", appInstall, String.class);
		Log.e(BaseClient.class.getSimpleName(), "install event response: " + response);
	}

    /**
     * Sends the same report as registerInstall, including the attribution_sent update, to
     * installs/check and returns the users in the reply. Returns null, not an empty list, when
     * postJson gives no result, so callers must handle null separately from an empty list.
     */
    public synchronized List<User> checkInstall() {
        AppInstall appInstall = new AppInstall();
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imeiNumber = telephonyManager.getDeviceId();
        if (imeiNumber != null) {
            appInstall.setImeiNumber(imeiNumber);
        }
        String deviceId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        if (deviceId != null) {
            appInstall.setDeviceId(deviceId);
        }

        appInstall.setEmailIds("");

        appInstall.setAppName(Utils.getAppName(context));
        appInstall.setAppVersion(Utils.getAppVersion(context));
        appInstall.setDeviceModel(Build.MODEL);
        appInstall.setDeviceManufacturer(Build.MANUFACTURER);
        appInstall.setDeviceSdk(String.valueOf(Build.VERSION.SDK_INT));

        if (Utils.getBoolean(context, "attribution_sent", false)) {
            appInstall.setDuplicate(true);
        } else {
            Utils.putBoolean(context, "attribution_sent", true);
        }
        
        String referrer = Utils.getString(context, "referrer", null);
        if (referrer != null) {
            Map<String, String> referrerMap = Utils.getParameters(referrer);
            String source = referrerMap.get("utm_source");
            String medium = referrerMap.get("utm_medium");
            String term = referrerMap.get("utm_term");
            String content = referrerMap.get("utm_content");
            String campaign = referrerMap.get("utm_campaign");
            if (campaign == null || campaign.length() == 0) {
                campaign = referrer;
            }
            appInstall.setSource(source);
            appInstall.setMedium(medium);
            appInstall.setTerm(term);
            appInstall.setContent(content);
            appInstall.setCampaign(campaign);
        }


        AppInstallHelper.fillInstall(context, appInstall);

        User[] users = postJson("installs/check", appInstall, User[].class);
        Log.e(BaseClient.class.getSimpleName(), "install check event response: " + ((users != null) ? users.length : 0) + " accounts found");
        
        List<User> accountList = null;
        if (users != null) {
            accountList = Arrays.asList(users);
        }
        
        return accountList;
    }

	/**
	 * Shared formatter whose pattern matches the text that Date.toString produces.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");

}
