package bee.mobile.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content URIs for files handed to other apps, through GenericFileProvider
 * (authority <package>.fileproviderAethos, paths in res/xml/provider_paths.xml).
 */
public class BeeFileProvider {

    public static Uri getUri(Context context, File arquivo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".fileproviderAethos", arquivo);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(arquivo);
    }

    /**
     * A file of the beeMobile folder on the external storage, where the PDFs are written.
     */
    public static Uri getUri(Context context, String nomeArquivo) {
        // The file doesn't need to exist to build the URI.
        return getUri(context, new File(Environment.getExternalStorageDirectory().getPath() + "/beeMobile/", nomeArquivo));
    }
}
