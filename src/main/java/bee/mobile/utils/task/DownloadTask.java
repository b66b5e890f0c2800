package bee.mobile.utils.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import bee.mobile.utils.BeeFileProvider;
import bee.mobile.utils.BeeMsg;

/**
 * Downloads the new APK into beeMobile/ from the first URL, or from the second when the first
 * fails, showing the progress in the caller's dialog, then opens the installer. Returns the error
 * message, or null on success.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private ProgressDialog pDialog;
	private File arquivo;

	public DownloadTask(Context context, ProgressDialog pDialog) {
		this.context = context;
		this.pDialog = pDialog;
	}

	@Override
	protected void onPreExecute() {
		// The dialog stays indeterminate until the first progress update. That update only comes
		// when the server reports a content length.
		pDialog.setIndeterminate(true);
		pDialog.setMax(100);
		pDialog.show();
	}

	@Override
	protected String doInBackground(String... urls) {
		String erro = null;
		for (String url : urls) {
			// Null and empty URLs are skipped. After a cancel, the remaining URLs are skipped as
			// well.
			if (url == null || url.isEmpty() || isCancelled())
				continue;
			// Stops at the first successful download. Otherwise the error from the last attempt is
			// the result.
			erro = baixar(url);
			if (erro == null)
				break;
		}
		return erro;
	}

	private String baixar(String endereco) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(endereco);
			// The file name is the last path segment, so a URL ending in /apk/app.apk saves
			// app.apk. An existing file with that name is overwritten.
			String nome = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
			File pasta = new File(Environment.getExternalStorageDirectory() + "/beeMobile/");
			pasta.mkdirs();
			arquivo = new File(pasta, nome);

			conn = (HttpURLConnection) url.openConnection();
			// 15 s limit each for connecting and for every read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "Servidor retornou HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage();

			// -1 when the server sends no length. No percentage is then published, and the dialog
			// stays indeterminate.
			int tamanho = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(arquivo);
			try {
				byte[] buf = new byte[4096];
				long total = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (isCancelled()) {
						// Cancelling removes the partial file, so a cut download is never
						// installed.
						arquivo.delete();
						return "Download cancelado";
					}
					total += n;
					// Example: 2,000,000 of 4,000,000 bytes gives 50. total is a long, so total ×
					// 100 does not overflow on large files.
					if (tamanho > 0)
						publishProgress((int) (total * 100 / tamanho));
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return null;
		} catch (Exception e) {
			// Any exception, including a malformed URL, becomes its text as the error, and the
			// next URL is tried.
			e.printStackTrace();
			return e.toString();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progresso) {
		pDialog.setIndeterminate(false);
		pDialog.setProgress(progresso[0]);
	}

	@Override
	protected void onCancelled(String erro) {
		// After cancel(), this runs instead of onPostExecute, so there is no toast and the
		// installer is not opened.
		pDialog.dismiss();
	}

	@Override
	protected void onPostExecute(String erro) {
		pDialog.dismiss();
		if (erro != null) {
			BeeMsg.showToast(context, "Erro no download: " + erro);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// arquivo is the file from the last call to baixar, the one that succeeded.
		intent.setDataAndType(BeeFileProvider.getUri(context, arquivo), "application/vnd.android.package-archive");
		// The read grant lets the installer open the file through the content URI. NEW_TASK allows
		// the start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
