package bee.mobile.utils.task;

import android.os.AsyncTask;

import bee.mobile.utils.beeComunicaRemoto;

/**
 * Asks the update server for the newest APK compatible with the ERP version versaoGE and returns
 * its plain-text answer (an APK name), or "" when it can't be reached.
 */
public class DownloadCompativelTask extends AsyncTask<Void, Void, String> {

	private static final String URL = "https://updates.vendor.example/mobile/";

	private String versaoGE;

	public DownloadCompativelTask(String versaoGE) {
		this.versaoGE = versaoGE;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Runs off the main thread. The server's reply is returned untouched as the task result,
		// so any trimming or checking is left to the caller.
		return new beeComunicaRemoto().getJSONFromAPI(URL + "versao_new.php?v=" + versaoGE, null, null);
	}
}
