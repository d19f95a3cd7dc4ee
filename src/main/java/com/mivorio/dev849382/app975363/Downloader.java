package com.mivorio.dev849382.app975363;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file over HTTP. A failed request or a refused content type throws
 * IOException and leaves no file; a transfer the listener stops returns quietly, with no file.
 */
public final class Downloader {
	private Downloader() {
	}

	public static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes, DownloadProgressListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (acceptHeader != null)
				connection.setRequestProperty("Accept", acceptHeader);
			int code = connection.getResponseCode();
			if ((code < 200) || (code > 299))
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
			String type = connection.getContentType();
			String mimeType = (type == null) ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
			if ((unacceptableMimeTypes != null) && unacceptableMimeTypes.contains(mimeType))
				throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
			listener.setTotalBytes(Math.max(connection.getContentLength(), 0));

			// The data goes to a side file first, so the target never holds a partial download.
			File part = new File(toFile.getPath() + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = null;
			boolean written = false;
			try {
				out = new FileOutputStream(part);
				byte[] buffer = new byte[listener.getBufferSize()];
				long count = 0;
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					count += n;
					if (listener.onProgress(count))
						return;
				}
				out.close();
				written = part.renameTo(toFile);
				if (!written)
					throw new IOException("Unable to write " + toFile);
			} finally {
				in.close();
				if (out != null)
					out.close();
				if (!written)
					part.delete();
			}
		} finally {
			connection.disconnect();
		}
	}
}
