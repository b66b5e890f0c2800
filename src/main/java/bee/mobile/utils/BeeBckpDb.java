package bee.mobile.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the local database (r3) to beeMobile/bkpDb before an export, so what was sent can still
 * be sent to support ("Bancos sincronizados(backup)" in the menu lists these .DB3 files).
 */
public class BeeBckpDb {

	public static void geraBckp() {
		try {
			File origem = new File(BeeDB.getDB3().getPath());
			File pasta = new File(Environment.getExternalStorageDirectory() + "/beeMobile/bkpDb/");
			pasta.mkdirs();
			// Locale.US keeps ASCII digits. Names are unique only to the second, so two backups in
			// the same second overwrite one another.
			String nome = "R3_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".DB3";
			InputStream in = new FileInputStream(origem);
			OutputStream out = new FileOutputStream(new File(pasta, nome));
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at end of file, which ends the copy.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			// A failed backup must not stop the export.
			e.printStackTrace();
		}
	}
}
