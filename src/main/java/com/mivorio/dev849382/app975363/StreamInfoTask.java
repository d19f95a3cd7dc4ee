package com.mivorio.dev849382.app975363;

import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads a live stream server's status from the SHOUTcast v1 page /7.html at the stream's address,
 * whose body is "current,status,peak,max,unique,bitrate,song title". An address that fails gives
 * DownloadResult.none(), and a DownloadCallback first hears it with -1 (no page read) or -3 (no
 * status in the page).
 */
public class StreamInfoTask extends InfoTask<String, DownloadResult> {
	private String url;
	private int error;

	public StreamInfoTask(InfoTask.Listener listener) {
		super(listener);
	}

	@Override
	protected DownloadResult doInBackground(String... urls) {
		url = urls[0];
		String page;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
			// The server sends the status page only to browsers; any other client gets the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				InputStream in = connection.getInputStream();
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				page = scanner.hasNext() ? scanner.next() : "";
				in.close();
				if (stopRead(page.length(), connection.getContentLength())) return DownloadResult.none();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			error = -1;
			return DownloadResult.none();
		}
		// The song title may hold commas, so it is all that follows the sixth one.
		String[] values = Html.fromHtml(page).toString().trim().split(",", 7);
		try {
			if (values.length == 7) {
				return new DownloadResult(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
						Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
						Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6].trim());
			}
		} catch (NumberFormatException e) {
			// Not a status page: handled below.
		}
		error = -3;
		return DownloadResult.none();
	}

	@Override
	protected void onPostExecute(DownloadResult result) {
		if (error != 0 && listener instanceof DownloadCallback) {
			((DownloadCallback) listener).onError(url, error);
		}
		listener.onResult(result);
	}
}
