/*
 * Sends fire-and-forget report messages to a configured server script as HTTP GET requests. The
 * URL comes from FrameWorkSettings, HTTPS or plain depending on the environment. It carries the
 * player login, installation id, subsystem-prefixed message and extra text as query parameters.
 * Requests run one at a time on a background thread, and their responses or errors are only
 * logged.
 */
package com.welvoto.framework;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Вспомогательный класс для отправки репортов на сервер по HTTP/HTTPS.
 */
public class HttpReportHelper {

	public static final String SUBSYSTEM_BILLING = "Billing";

	public static final String SUBSYSTEM_AUTHORIZATION = "Authorization";

	public interface IEnvironment {
		boolean isHttpsOnly();

		String getUserLogin();

		String getInstallationId();
	}

	private final IEnvironment environment;
	/**
	 * Single worker thread, so reports go out one at a time in submission order.
	 */
	private ExecutorService executorService;

	public HttpReportHelper(final IEnvironment environment) {
		this.environment = environment;
		executorService = Executors.newSingleThreadExecutor();
	}

	public void reportRawData(final String subsystemName, final String message, final String adding) {
		final String uriString;
		if (environment.isHttpsOnly()) {
			uriString = FrameWorkSettings.SERVER_REPORTS_SCRIPT_URL_HTTPS;
		} else {
			uriString = FrameWorkSettings.SERVER_REPORTS_SCRIPT_URL;
		}
		// A null URL for the chosen scheme disables reporting and nothing is sent.
		if (uriString != null) {
			final Uri uri = Uri.parse(uriString);
			final String stringUri = uri.buildUpon()
					.appendQueryParameter("playerLogin", environment.getUserLogin())
					.appendQueryParameter("installationId", environment.getInstallationId())
					.appendQueryParameter("message", subsystemName + ": " + message)
					.appendQueryParameter("adding", adding)
					.build().toString();
			final URL url;
			// The URL is built on the caller's thread, so a malformed one is logged and dropped
			// before anything is queued.
			try {
				url = new URL(stringUri);
			} catch (final MalformedURLException e) {
				Log.e("LASTLIMIT", "Can not report raw data to server", e);
				return;
			}
			Log.i("LASTLIMIT", "BillingReportHelper Request server " + stringUri);
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					try {
						FrameWork.makeThreadBackgroundInRun();
						final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET");
						connection.connect();
						final InputStream inputStream = connection.getInputStream();
						final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						{
							final byte[] buffer = new byte[1024];
							int c;
							// read returns -1 only at end of stream; zero-length reads are
							// skipped. A 2500-byte body arrives as 1024, 1024 and 452 bytes.
							while ((c = inputStream.read(buffer)) >= 0) {
								if (c > 0) {
									byteArrayOutputStream.write(buffer, 0, c);
								}
							}
						}
						inputStream.close();
						byteArrayOutputStream.flush();
						connection.disconnect();
						final String incomeData = byteArrayOutputStream.toString("UTF-8");
						byteArrayOutputStream.close();
						Log.i("LASTLIMIT", "BillingReportHelper Income network data\n" + incomeData);
					} catch (final Exception e) {
						Log.e("LASTLIMIT", "BillingReportHelper Can not send network request", e);
					}
				}
			});
		}
	}

}
