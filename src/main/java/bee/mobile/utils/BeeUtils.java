/*
 * Static helpers for an Android sales app. They cover number and date formatting and parsing,
 * reading Bundle extras and Cursor columns with fallback defaults, and settings lookups in SQLite
 * tables (configlocal, conexoes, empresa_cad, filtros, par_mobile_boleto). They also load product
 * images from a separate image database, falling back to a download, and handle share intents,
 * fragment navigation and bitmap downsampling. A lazily created singleton from getObj holds the
 * Context, version data and the xConfig that the decimal-aware formatters read, so setCnt and
 * xconfig must be filled before those formatters run. Most readers catch every exception, print
 * the trace and return a default (0, "", null or false) instead of throwing.
 */
package bee.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bee.mobile.R;
import bee.mobile.classes.Produtos;
import bee.mobile.db.Conexao;
import bee.mobile.exception.MacAddressException;
import bee.mobile.form.lista.ProdutosGradeListaForm;
import bee.mobile.form.lista.ProdutosGradeListaNewForm;
import bee.mobile.form.x.xConfig;
import bee.mobile.gson.JsonReader;
import bee.mobile.utils.services.VerificaImportacao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Mixes static helpers with instance state; the instance state is reached only through getObj, so
 * every caller shares one copy.
 */
public class BeeUtils {

    /**
     * Created on the first getObj call and never cleared in this class, so all later calls see the
     * same Context, version fields and xconfig.
     */
    private static BeeUtils utils = null;

    /**
     * Stored by setCnt; the error-report methods pass it to BeeConexao.getConexao to read the
     * current user's connection data.
     */
    public Context cnt;

    /**
     * Package versionName filled by setCnt; it is printed in the error reports, and stays null if
     * setCnt was never called or the lookup failed the first time.
     */
    public String versao;
    public int versao_sdk;
    /**
     * True when the installed package carries FLAG_DEBUGGABLE; sincronizaPorta skips the remote
     * port lookup while it is true.
     */
    public boolean AppDebug;

    public static boolean AppNaoConfigurado = true;

    /**
     * Returns the same instance on every call after the first, so state set through one caller is
     * visible to all the others.
     */
    public static BeeUtils getObj() {
        if (utils == null) {
            utils = new BeeUtils();
        }
        return utils;
    }

    /**
     * Resets versao_sdk and AppDebug before the lookups, so a NameNotFoundException leaves them at
     * 0 and false; versao is then left with whatever value it had before.
     */
    public void setCnt(Context cnt) {
        this.cnt = cnt;
        versao_sdk = 0;
        try {
            AppDebug = false;
            versao = cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionName;
            // Bit test on the application flags: any nonzero result of masking with
            // FLAG_DEBUGGABLE means a debuggable build.
            AppDebug = (0 != (cnt.getPackageManager().getApplicationInfo(cnt.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE));
            versao_sdk = Build.VERSION.SDK_INT;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public xConfig xconfig;

    public List<Produtos> produtos = null;

    /**
     * Receives the loaded ImageView, or null when no image exists, the lookup fails or images are
     * being imported.
     */
    public static interface ImagemCallback {
        void onImagemCarregada(ImageView imageView);
    }

    /**
     * Returns the raw bytes of a product's first image: the stored BL_IMG blob when present,
     * otherwise the bytes downloaded from DS_URL. Returns null while VerificaImportacao reports an
     * image insert in progress, when the table is missing, when no row matches, or on any
     * exception.
     */
    public static byte[] showImagem(int codigo) {
        if (VerificaImportacao.isRunningInsertImage()) {
            return null;
        }
        byte[] bytesImagem = null;
        Cursor cur = null;
        try {
            SQLiteDatabase sqlImages = BeeDB.getDB3_img();
            // Without the PRODUTOS_IMG table there is nothing to query, so the method exits before
            // opening a cursor.
            if (!BeeUtils.tabelaExiste(sqlImages, "PRODUTOS_IMG")) {
                return null;
            }
            // DS_URL may be absent from older image tables; the query text mentions it only when
            // the column exists, because selecting or filtering on a missing column would make the
            // SQL fail.
            boolean temURL = campoExiste(sqlImages, "PRODUTOS_IMG", "DS_URL");
            // Selects at most one row for the product: it must have a non-empty blob or, when the
            // column exists, a non-empty URL. Rows are ordered by NR_ORDEM, falling back to NR_SEQ
            // where NR_ORDEM is null. codigo is an int, so the concatenation inserts only digits.
            cur = sqlImages.rawQuery(
                    "select BL_IMG, NR_SEQ" + (temURL ? ", DS_URL" : "") + " from PRODUTOS_IMG where codigo = " + codigo +
                            " and (BL_IMG is not null and BL_IMG <> ''" + (temURL ? " or DS_URL is not null and DS_URL <> ''" : "") + ") " +
                            "order by coalesce(NR_ORDEM, NR_SEQ) limit 1", null);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                bytesImagem = BeeUtils.getCursorBlob(cur, "BL_IMG");
                // A blob of zero or one byte is treated the same as a missing blob, which sends
                // the lookup to the URL branch.
                if (bytesImagem == null || bytesImagem.length <= 1) {
                    bytesImagem = null;
                    // Se não tem imagem local, tenta buscar via URL
                    if (temURL) {
                        String url = BeeUtils.getCursorStr(cur, "DS_URL");
                        if (url != null && !url.isEmpty()) {
                            // The download runs on the calling thread and can block for up to the
                            // connect and read timeouts set in baixarImagemUrl.
                            bytesImagem = baixarImagemUrl(url);
                        }
                    }
                }
            } else {
                bytesImagem = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            bytesImagem = null;
        } finally {
            // Runs on every path after the query, including the early exits, so the cursor opened
            // here is always released.
            if (cur != null) {
                cur.close();
            }
        }
        return bytesImagem;
    }

    /**
     * Reports the first product image through the callback, mirroring the lookup in showImagem. A
     * stored blob is decoded and delivered immediately on the calling thread. A URL is downloaded
     * in an AsyncTask and delivered in onPostExecute on the main thread. Each branch that finds
     * nothing passes null.
     */
    public static void showImagemAsync(int codigo, Context context, ImagemCallback callback) {
        if (VerificaImportacao.isRunningInsertImage()) {
            callback.onImagemCarregada(null);
            return;
        }
        Cursor cur = null;
        try {
            SQLiteDatabase sqlImages = BeeDB.getDB3_img();
            if (!BeeUtils.tabelaExiste(sqlImages, "PRODUTOS_IMG")) {
                callback.onImagemCarregada(null);
                return;
            }
            // Same column check as in showImagem, so the SQL only mentions DS_URL when the column
            // exists.
            boolean temURL = campoExiste(sqlImages, "PRODUTOS_IMG", "DS_URL");

            cur = sqlImages.rawQuery(
                    "select BL_IMG, NR_SEQ" + (temURL ? ", DS_URL" : "") + " from PRODUTOS_IMG where codigo = " + codigo +
                            " and (BL_IMG is not null and BL_IMG <> ''" + (temURL ? " or DS_URL is not null and DS_URL <> ''" : "") + ") " +
                            "order by coalesce(NR_ORDEM, NR_SEQ) limit 1", null);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                byte[] bytesImagem = getCursorBlob(cur, "BL_IMG");
                if (bytesImagem != null && bytesImagem.length > 1) {
                    ImageView imageView = new ImageView(context);
                    // The bitmap is decoded with a 100x100 request, which keeps memory low by
                    // sampling large images down by powers of two.
                    imageView.setImageBitmap(decodeSampledBitmapFromResource(bytesImagem, 100, 100));
                    callback.onImagemCarregada(imageView);
                } else if (temURL) {
                    // The URL string is read here, before the task starts, because the finally
                    // block closes the cursor right after execute returns; the task only ever sees
                    // the copied string.
                    String url = getCursorStr(cur, "DS_URL");
                    if (url != null && !url.isEmpty()) {
                        new AsyncTask<String, Void, ImageView>() {
                            @Override
                            protected ImageView doInBackground(String... params) {
                                // Runs off the main thread, so the blocking HTTP read and the
                                // bitmap decoding do not hold up the UI.
                                byte[] imgBytes = baixarImagemUrl(params[0]);
                                if (imgBytes != null) {
                                    ImageView imageView = new ImageView(context);
                                    imageView.setImageBitmap(decodeSampledBitmapFromResource(imgBytes, 100, 100));
                                    return imageView;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(ImageView imageView) {
                                // Delivers the result on the main thread, including null when the
                                // download returned no bytes.
                                callback.onImagemCarregada(imageView);
                            }
                        }.execute(url);
                    } else {
                        callback.onImagemCarregada(null);
                    }
                } else {
                    callback.onImagemCarregada(null);
                }
            } else {
                callback.onImagemCarregada(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure before the task starts is reported as null, so the caller is not left
            // waiting for a result.
            callback.onImagemCarregada(null);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    // Função para baixar a imagem através da URL
    public static byte[] baixarImagemUrl(String urlStr) {
        HttpURLConnection urlConnection = null;
        try {
            java.net.URL url = new java.net.URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.connect();
            
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
                java.io.InputStream inputStream = urlConnection.getInputStream();
                int bufferSize = 4096;
                byte[] data = new byte[bufferSize];
                int bytesRead;
                // Copies the body in 4096-byte chunks until read returns -1; the whole image is
                // held in memory before it is returned.
                while ((bytesRead = inputStream.read(data)) != -1) {
                    buffer.write(data, 0, bytesRead);
                }
                return buffer.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, whether the download succeeded, failed or
            // returned a non-200 status.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Synchronous variant that returns a ready ImageView: it decodes the stored blob, or downloads
     * and decodes DS_URL on the calling thread. Returns null when the import is running, no image
     * exists, the download fails or an exception occurs.
     */
    public static ImageView showImagem(int codigo, Context context) {
        if (VerificaImportacao.isRunningInsertImage()) {
            return null;
        }
        ImageView imagem = null;
        Cursor cur = null;
        try {
            SQLiteDatabase sqlImages = BeeDB.getDB3_img();
            if (!BeeUtils.tabelaExiste(sqlImages, "PRODUTOS_IMG")) {
                return null;
            }
            boolean temURL = campoExiste(sqlImages, "PRODUTOS_IMG", "DS_URL");
            cur = sqlImages.rawQuery(
                    "select BL_IMG, NR_SEQ" + (temURL ? ", DS_URL" : "") + " from PRODUTOS_IMG where codigo = " + codigo +
                            " and (BL_IMG is not null and BL_IMG <> ''" + (temURL ? " or DS_URL is not null and DS_URL <> ''" : "") + ") " +
                            "order by coalesce(NR_ORDEM, NR_SEQ) limit 1", null);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                byte[] bytesImagem = BeeUtils.getCursorBlob(cur, "BL_IMG");
                if (bytesImagem != null && bytesImagem.length > 1) {
                    imagem = new ImageView(context);
                    imagem.setImageBitmap(decodeSampledBitmapFromResource(bytesImagem, 100, 100));
                } else if (temURL) {
                    String url = BeeUtils.getCursorStr(cur, "DS_URL");
                    if (url != null && !url.isEmpty()) {
                        // Blocking download on the caller's thread; a null result leaves imagem
                        // null, so the caller gets no view.
                        byte[] downloadedBytes = baixarImagemUrl(url);
                        if (downloadedBytes != null) {
                            imagem = new ImageView(context);
                            imagem.setImageBitmap(decodeSampledBitmapFromResource(downloadedBytes, 100, 100));
                        }
                    }
                }
            } else {
                imagem = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            imagem = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return imagem;
    }

    /**
     * Removes every non-digit character: "12.345-6" becomes "123456"; a null argument throws
     * NullPointerException.
     */
    public static String apenasNumeros(String texto) {
        return texto.replaceAll("\\D+", "");
    }

    /**
     * The double is boxed and goes through the HALF_UP pattern formatter with pattern "0", so 2.5
     * gives "3" and 2.4 gives "2".
     */
    public static String formataInteiro(double vlr_double) {
        return formataNumero(vlr_double, "0");
    }

    /**
     * Parses the text as a float and zero-pads it to five digits: "42" gives "00042". Non-numeric
     * text throws NumberFormatException to the caller.
     */
    public static String formataId(String vlr_str) {
        return formataNumero(Float.parseFloat(vlr_str), "00000");
    }

    /**
     * The default pattern groups thousands and forces two decimals. Separators follow the default
     * locale, so 1234.5 prints as "1,234.50" or "1.234,50" depending on the device.
     */
    public static String formataNumero(float vlr_float) {
        return formataNumero(vlr_float, "#,###,###,##0.00");
    }

    public static String formataNumero(float vlr_float, String vlr_formato) {
        // Widening the float to double carries the float's binary error into the formatter, so a
        // value typed as 2.675f is really slightly below 2.675 when it is rounded.
        return formataNumero(Double.valueOf((double) vlr_float), vlr_formato);
    }

    public static String formataNumero(Double vlr_double) {
        return formataNumero(vlr_double, "#,###,###,##0.00");
    }

    public static String formataNumero4Casas(float vlr_float) {
        return formataNumero(vlr_float, "#,###,###,##0.0000");
    }

    public static String formataNumero4Casas(Double vlr_double) {
        return formataNumero(vlr_double, "#,###,###,##0.0000");
    }

    /**
     * Central pattern formatter; every pattern overload ends here, so the rounding mode from
     * getRoundingMode applies to all of them. Example: 1234.567 with the default pattern gives
     * 1,234.57 in the locale's separators.
     */
    public static String formataNumero(Double vlr_double, String vlr_formato) {
        DecimalFormat nf = new DecimalFormat(vlr_formato);
        nf.setRoundingMode(BeeUtils.getRoundingMode());
        return nf.format(vlr_double);
    }

    /**
     * When the system decimal setting is on, the configured number of quantity digits is used
     * through the int overload; otherwise the fixed two-decimal pattern is used. Requires
     * getObj().xconfig to be set.
     */
    public static String formataNumeroItemQtde(float vlr_float) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(Double.valueOf((double) vlr_float), BeeUtils.getObj().xconfig.nrDecimais_ITEM_Qtde);
        } else {
            return formataNumero(vlr_float);
        }
    }

    /**
     * Configured path is the same as formataNumeroItemQtde; only the fallback differs, using four
     * decimals instead of two.
     */
    public static String formataNumeroItemQtde4Casas(float vlr_float) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(Double.valueOf((double) vlr_float), BeeUtils.getObj().xconfig.nrDecimais_ITEM_Qtde);
        } else {
            return formataNumero4Casas(vlr_float);
        }
    }

    public static String formataNumeroItemQtde(Double vlr_double) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(vlr_double, BeeUtils.getObj().xconfig.nrDecimais_ITEM_Qtde);
        } else {
            return formataNumero(vlr_double);
        }
    }

    /**
     * Item percentages follow the same switch, using nrDecimais_ITEM_Perc when the system setting
     * is on and two decimals otherwise.
     */
    public static String formataNumeroItemPerc(float vlr_float) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(Double.valueOf((double) vlr_float), BeeUtils.getObj().xconfig.nrDecimais_ITEM_Perc);
        } else {
            return formataNumero(vlr_float);
        }
    }

    public static String formataNumeroItemPerc(Double vlr_double) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(vlr_double, BeeUtils.getObj().xconfig.nrDecimais_ITEM_Perc);
        } else {
            return formataNumero(vlr_double);
        }
    }

    /**
     * Item values use nrDecimais_ITEM_Valor under the system setting; otherwise two decimals.
     */
    public static String formataNumeroItemValor(float vlr_float) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(Double.valueOf((double) vlr_float), BeeUtils.getObj().xconfig.nrDecimais_ITEM_Valor);
        } else {
            return formataNumero(vlr_float);
        }
    }

    public static String formataNumeroItemValor(Double vlr_double) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(vlr_double, BeeUtils.getObj().xconfig.nrDecimais_ITEM_Valor);
        } else {
            return formataNumero(vlr_double);
        }
    }

    /**
     * The sale-level variants below use the VENDA digit settings in the same way as the ITEM ones
     * above.
     */
    public static String formataNumeroVendaQtde(float vlr_float) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(Double.valueOf((double) vlr_float), BeeUtils.getObj().xconfig.nrDecimais_VENDA_Qtde);
        } else {
            return formataNumero(vlr_float);
        }
    }

    public static String formataNumeroVendaQtde(Double vlr_double) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(vlr_double, BeeUtils.getObj().xconfig.nrDecimais_VENDA_Qtde);
        } else {
            return formataNumero(vlr_double);
        }
    }

    public static String formataNumeroVendaPerc(float vlr_float) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(Double.valueOf((double) vlr_float), BeeUtils.getObj().xconfig.nrDecimais_VENDA_Perc);
        } else {
            return formataNumero(vlr_float);
        }
    }

    public static String formataNumeroVendaPerc(Double vlr_double) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(vlr_double, BeeUtils.getObj().xconfig.nrDecimais_VENDA_Perc);
        } else {
            return formataNumero(vlr_double);
        }
    }

    /**
     * Sale values use nrDecimais_VENDA_Valor, the same digit count that floatToString uses when
     * the system setting is on.
     */
    public static String formataNumeroVendaValor(float vlr_float) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(Double.valueOf((double) vlr_float), BeeUtils.getObj().xconfig.nrDecimais_VENDA_Valor);
        } else {
            return formataNumero(vlr_float);
        }
    }

    public static String formataNumeroVendaValor(Double vlr_double) {
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            return formataNumero(vlr_double, BeeUtils.getObj().xconfig.nrDecimais_VENDA_Valor);
        } else {
            return formataNumero(vlr_double);
        }
    }

    /**
     * Builds a default-locale DecimalFormat with grouping and sets the minimum and maximum
     * fraction digits to the same count, so the output always has exactly that many decimals.
     * Example: 1.5 with 3 gives "1.500", and with 0 gives "2" (HALF_UP).
     */
    public static String formataNumero(Double vlr_double, int decimal) {
        NumberFormat nf = new DecimalFormat();
        nf.setMinimumFractionDigits(decimal);
        nf.setMaximumFractionDigits(decimal);
        nf.setRoundingMode(BeeUtils.getRoundingMode());
        return nf.format(vlr_double);
    }

    public static double arredonda(double valor) {
        return arredonda(valor, 2);
    }

    /**
     * Rounds by printing the value with the default-locale currency formatter (HALF_UP, at most
     * casasDecimais digits) and parsing it back. Example: 2.456 with 2 prints with two decimals
     * and parses back as 2.46. If parsing fails, the empty catch leaves the result at 0.0.
     */
    public static double arredonda(double valor, int casasDecimais) {
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setRoundingMode(BeeUtils.getRoundingMode());
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(casasDecimais);
        double resultado = 0.00;
        try {
            resultado = nf.parse(nf.format(valor)).doubleValue();
        } catch (ParseException e) {
        }
        return resultado;
    }

    /**
     * Single place that fixes HALF_UP for the formatters and for arredonda; getTruncValor does not
     * call it.
     */
    public static RoundingMode getRoundingMode() {
        return RoundingMode.HALF_UP;
    }

    /**
     * Produces a machine-readable string with '.' as the decimal mark and no grouping, using the
     * configured VENDA value digits or 2. Example: 1234.5 formats as "1,234.50" and loses the
     * commas, or as "1.234,50", which loses the dots and then turns the comma into a dot. Both
     * give "1234.50".
     */
    public static String floatToString(Float vlr_float) {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        char chrSeparador = dfs.getDecimalSeparator();

        int decimais = 2;
        if (BeeUtils.getObj().xconfig.bolUsarConfiguracaoDecimalSistema) {
            decimais = BeeUtils.getObj().xconfig.nrDecimais_VENDA_Valor;
        }
        NumberFormat nf = new DecimalFormat();
        nf.setMinimumFractionDigits(decimais);
        nf.setMaximumFractionDigits(decimais);
        nf.setRoundingMode(BeeUtils.getRoundingMode());
        String nrContato = nf.format(vlr_float);

        if (chrSeparador == '.') {
            nrContato = nrContato.replace(",", "");
        } else {
            nrContato = nrContato.replace(".", "");
            nrContato = nrContato.replace(",", ".");
        }

        return nrContato;
    }

    /**
     * Expects Brazilian notation: "1.234,56" loses the grouping dots, the comma becomes a dot, and
     * the result is 1234.56. A US-style "1234.56" would become 123456.
     */
    public static Double stringToDouble(String vlr_str) {
        Double vlr_double = Double.valueOf(vlr_str.replace(".", "").replace(",", "."));
        return vlr_double;
    }

    /**
     * Expects US notation: grouping commas are dropped, so "1,234.56" gives 1234.56. Unparseable
     * text throws NumberFormatException.
     */
    public static Double stringToDoubleUSA(String vlr_str) {
        Double vlr_double = Double.valueOf(vlr_str.replace(",", ""));
        return vlr_double;
    }

    /**
     * Float twin of stringToDouble with the same Brazilian-notation rule and the same exception on
     * bad input.
     */
    public static Float stringToFloat(String vlr_str) {
        Float vlr_Real = Float.valueOf(vlr_str.replace(".", "").replace(",", "."));
        return vlr_Real;
    }

    /**
     * Float twin of stringToDoubleUSA; editTextToFloat relies on it.
     */
    public static Float stringToFloatUSA(String vlr_str) {
        Float vlr_Real = Float.valueOf(vlr_str.replace(",", ""));
        return vlr_Real;
    }

    /**
     * Normalises a number written with either separator to digits plus one '.', using the last '.'
     * or ',' as the decimal mark. Null gives "0.00", and text without any separator is returned
     * unchanged.
     */
    public static String formataValorDecimalPonto(String vlr_str) {
        if (vlr_str == null) {
            return "0.00";
        } else {
            int tamanhoVariavel = vlr_str.length();
            int pontoPos = vlr_str.lastIndexOf(".");
            int virgulaPos = vlr_str.lastIndexOf(",");

            if (pontoPos < 0 && virgulaPos < 0) {
                // Não tem separador (ponto ou vírgula), então está tudo certo
                return vlr_str;
            } else {
                // All non-digits are stripped, then the dot is reinserted so that the digits after
                // the last separator stay decimals. Example: "1.234,56" has length 8 and its last
                // comma at index 5; the digits "123456" get the dot at 6-(8-5)+1=4, giving
                // "1234.56".
                String valor_temp = vlr_str.replaceAll("[^0-9]", "");
                StringBuilder exibe = new StringBuilder(valor_temp);
                int pos_exibe = valor_temp.length();

                if (pontoPos > virgulaPos) {
                    //Separador Decimal é ponto
                    exibe.insert(pos_exibe - (tamanhoVariavel - pontoPos) + 1, '.');
                } else if (virgulaPos > pontoPos) {
                    //Separador Decimal é vírgula
                    exibe.insert((pos_exibe - (tamanhoVariavel - virgulaPos) + 1), '.');
                }
                vlr_str = exibe.toString();
                vlr_str = vlr_str.replace(",", ".");

                return vlr_str;
            }
        }
    }

    /**
     * Rewrites compact year-month-day digits as day/month/year by position: "12345678" gives
     * "78/56/1234". Shorter input yields partly empty fields.
     */
    public static String numberToDate(String vlr_number) {
        String ano = "";
        String mes = "";
        String dia = "";

        for (int i = 0; i < vlr_number.length(); i++) {
            if (i < 4) {
                ano = ano + vlr_number.charAt(i);
            }
            if (i > 3 && i < 6) {
                mes = mes + vlr_number.charAt(i);
            }
            if (i > 5) {
                dia = dia + vlr_number.charAt(i);
            }
        }
        return dia + "/" + mes + "/" + ano;
    }

    /**
     * Takes dash-separated year-month-day text, skips the dashes and rearranges it by position:
     * "1234-56-78" gives "78/56/1234".
     */
    public static String numberEnToDate(String vlr_number) {
        String ano = "";
        String mes = "";
        String dia = "";

        for (int i = 0; i < vlr_number.length(); i++) {
            if (vlr_number.charAt(i) != '-') {
                if (i < 4) {
                    ano = ano + vlr_number.charAt(i);
                }
                if (i > 4 && i < 7) {
                    mes = mes + vlr_number.charAt(i);
                }
                if (i > 6) {
                    dia = dia + vlr_number.charAt(i);
                }
            }
        }

        return dia + "/" + mes + "/" + ano;
    }

    /**
     * Keeps two-digit day and month and the year by position, skipping the separators at indexes 2
     * and 5. "12-34-5678" gives "12/34/5678", so any separator becomes '/'.
     */
    public static String numberEnToDateSec(String vlr_number) {
        String ano = "";
        String mes = "";
        String dia = "";

        for (int i = 0; i < vlr_number.length(); i++) {
            if (i < 2) {
                dia = dia + vlr_number.charAt(i);
            }
            if (i > 2 && i < 5) {
                mes = mes + vlr_number.charAt(i);
            }
            if (i > 5) {
                ano = ano + vlr_number.charAt(i);
            }
        }

        return dia + "/" + mes + "/" + ano;
    }

    public static String editTextToStr(EditText editText) {
        return String.valueOf(editText.getText());
    }

    //Só pegar conforme quantidade de caracteres
    public static String editTextToStr(EditText editText, int tam) {
        String texto = String.valueOf(editText.getText());
        String str;
        if (BeeUtils.verificaVazio(texto)) {
            str = texto;
        } else {
            str = texto.substring(0, (tam > texto.length() ? texto.length() : tam));
        }
        return str;
    }

    /**
     * Parses with the default-locale currency format, so the text has to match that format,
     * including its currency prefix, or a ParseException yields null. Any fraction is dropped by
     * intValue.
     */
    public static Integer editTextToInt(EditText editText) {
        try {
            return NumberFormat.getCurrencyInstance().parse(editText.getText().toString()).intValue();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads US notation through stringToFloatUSA: "1,234.5" gives 1234.5. Empty or invalid text
     * returns null instead of throwing.
     */
    public static Float editTextToFloat(EditText editText) {
        try {
            return stringToFloatUSA(editText.getText().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Converts a checked state to the "S"/"N" flag; the two Switch overloads below do the same for
     * the other toggle widgets.
     */
    public static String Check(CheckBox check) {
        return (check.isChecked() ? "S" : "N");
    }

    public static String Switch(ToggleButton togg) {
        return (togg.isChecked() ? "S" : "N");
    }

    public static String Switch(Switch chave) {
        return (chave.isChecked() ? "S" : "N");
    }

    /**
     * Prepends chr until the length reaches tam. With a multi-character chr it can overshoot:
     * lpad("7","00",4) goes 1, 3, 5 characters and returns "00007".
     */
    public static String lpad(String str, String chr, int tam) {
        while (str.length() < tam) {
            str = chr + str;
        }

        return str;
    }

    /**
     * Appends chr until the length reaches tam, with the same overshoot rule as lpad for
     * multi-character padding.
     */
    public static String rpad(String str, String chr, int tam) {
        while (str.length() < tam) {
            str = str + chr;
        }

        return str;
    }

    /**
     * Asks a remote service for the current server port and stores it locally. It runs only in
     * release builds, outside the test environment, and when an ID_SERVIDOR is configured.
     */
    public static void sincronizaPorta() {

        String ID_SERVIDOR = getIdServidor();

        Boolean bolAmbienteTeste = getAmbienteTeste();

        if (!getObj().AppDebug && !bolAmbienteTeste && !ID_SERVIDOR.isEmpty()) {

            // Busca no servidor a porta atual e atualiza a conexão local

            String URL_WS = "http://sc.servidor.example:4002/favo/sa/TdssMArquivo/getPortaScServidor/14/" + ID_SERVIDOR;

            beeComunicaRemoto cr = new beeComunicaRemoto();
            // The request runs on the calling thread, so this method blocks until getJSONFromAPI
            // returns.
            String resultado = cr.getJSONFromAPI(URL_WS, null, null);

            if (!resultado.isEmpty()) {
                int posInicio = resultado.indexOf("[");
                int posFinal = resultado.indexOf("]");

                // Takes the text between the first '[' and the first ']': a response "[8080]"
                // gives "8080". If '[' is absent its index is -1, so the text from the start up to
                // ']' is taken. If ']' comes first, the port is "".
                String PortaCorreta = posFinal > posInicio ? resultado.substring(posInicio + 1, posFinal) : "";

                // An empty port or "0" leaves the stored connection untouched.
                if (!PortaCorreta.isEmpty() && !PortaCorreta.equals("0")) {
                    String sql = "UPDATE CONEXOES SET PORTA = ?";
                    // The UPDATE has no WHERE clause, so every row of CONEXOES gets the same port.
                    BeeDB.getDB3().execSQL(sql, new Object[]{PortaCorreta});
                }
            }
        }
    }

    /**
     * Returns "" when the user database is not open. Otherwise the company id comes from
     * configlocal in the main database and ID_SERVIDOR from empresa_cad in the user database.
     */
    public static String getIdServidor() {
        if (BeeDB.getDB3_user() == null)
            return "";

        int ID_EMPRESA = getParamLocalInt("ID_EMPRESA", BeeDB.getDB3());
        return getParamEmpresaStr("ID_SERVIDOR", BeeDB.getDB3_user(), ID_EMPRESA);
    }

    /**
     * True only when the user database is open, empresa_cad has the FL_AMBIENTE_TESTE column, and
     * that column holds "S" for the configured company.
     */
    public static Boolean getAmbienteTeste() {
        Boolean bolAmbienteTeste = false;

        if (BeeDB.getDB3_user() == null)
            return false;
        if (!campoExiste(BeeDB.getDB3_user(), "empresa_cad", "FL_AMBIENTE_TESTE"))
            return false;

        int ID_EMPRESA = getParamLocalInt("ID_EMPRESA", BeeDB.getDB3());
        bolAmbienteTeste = getParamEmpresaBol("FL_AMBIENTE_TESTE", "S", BeeDB.getDB3_user(), ID_EMPRESA);

        return bolAmbienteTeste;
    }

    //**** Dados da tabela "empresa_cad" ****

    @Deprecated
    public static boolean getParamEmpresaBol(String param, String valor, SQLiteDatabase db) {
        boolean ret = false;
        if (tabelaExiste(db, "empresa_cad")) {
            try {
                Cursor cp = db.rawQuery("select * from empresa_cad", null);
                // On a freshly opened cursor isAfterLast is true only when the query returned no
                // rows, so this branch means that at least one row exists.
                if (!cp.isAfterLast()) {
                    cp.moveToFirst();
                    String vlr = cp.getString(getColumnIndex(cp, param));
                    // The second test compares references, which is true when both are null, so
                    // passing a null valor matches a NULL column.
                    ret = ((vlr != null && vlr.equals(valor)) || vlr == valor);
                    cp.close();
                } else
                    cp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Company-filtered form; a missing table, no matching row, or a missing column (index -1 makes
     * getString throw) all return false.
     */
    public static boolean getParamEmpresaBol(String param, String valor, SQLiteDatabase db, int empresa) {
        boolean ret = false;
        if (tabelaExiste(db, "empresa_cad")) {
            try {
                Cursor cp = db.rawQuery("select * from empresa_cad where id_empresa = " + empresa, null);
                if (!cp.isAfterLast()) {
                    cp.moveToFirst();
                    String vlr = cp.getString(getColumnIndex(cp, param));
                    ret = ((vlr != null && vlr.equals(valor)) || vlr == valor);
                    cp.close();
                } else
                    cp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    @Deprecated
    public static int getParamEmpresaInt(String param, SQLiteDatabase db) {
        int ret = 0;
        if (tabelaExiste(db, "empresa_cad")) {
            try {
                Cursor cp = db.rawQuery("select * from empresa_cad", null);
                if (!cp.isAfterLast()) {
                    cp.moveToFirst();
                    ret = cp.getInt(getColumnIndex(cp, param));
                    cp.close();
                } else
                    cp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns 0 for a missing table, no row or a missing column; a NULL column also reads as 0
     * through getInt.
     */
    public static int getParamEmpresaInt(String param, SQLiteDatabase db, int empresa) {
        int ret = 0;
        if (tabelaExiste(db, "empresa_cad")) {
            try {
                Cursor cp = db.rawQuery("select * from empresa_cad where id_empresa = " + empresa, null);
                if (!cp.isAfterLast()) {
                    cp.moveToFirst();
                    ret = cp.getInt(getColumnIndex(cp, param));
                    cp.close();
                } else
                    cp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    @Deprecated
    public static String getParamEmpresaStr(String param, SQLiteDatabase db) {
        String ret = "";
        if (tabelaExiste(db, "empresa_cad")) {
            try {
                Cursor cp = db.rawQuery("select * from empresa_cad", null);
                if (!cp.isAfterLast()) {
                    cp.moveToFirst();
                    ret = cp.getString(getColumnIndex(cp, param));
                    cp.close();
                } else
                    cp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Can return null when the column holds NULL, because the value is returned as read; callers
     * test it with verificaVazio.
     */
    public static String getParamEmpresaStr(String param, SQLiteDatabase db, int empresa) {
        String ret = "";
        if (tabelaExiste(db, "empresa_cad")) {
            try {
                Cursor cp = db.rawQuery("select * from empresa_cad where id_empresa = " + empresa, null);
                if (!cp.isAfterLast()) {
                    cp.moveToFirst();
                    ret = cp.getString(getColumnIndex(cp, param));
                    cp.close();
                } else
                    cp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    @Deprecated
    public static float getParamEmpresaFloat(String param, SQLiteDatabase db) {
        float ret = 0;
        if (tabelaExiste(db, "empresa_cad")) {
            try {
                Cursor cp = db.rawQuery("select * from empresa_cad", null);
                if (!cp.isAfterLast()) {
                    cp.moveToFirst();
                    ret = cp.getFloat(getColumnIndex(cp, param));
                    cp.close();
                } else
                    cp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Float counterpart with the same fallbacks to 0.
     */
    public static float getParamEmpresaFloat(String param, SQLiteDatabase db, int empresa) {
        float ret = 0;
        if (tabelaExiste(db, "empresa_cad")) {
            try {
                Cursor cp = db.rawQuery("select * from empresa_cad where id_empresa = " + empresa, null);
                if (!cp.isAfterLast()) {
                    cp.moveToFirst();
                    ret = cp.getFloat(getColumnIndex(cp, param));
                    cp.close();
                } else
                    cp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reads the named blob column from EMPRESA_IMG for the company's codigo; null on any failure
     * or when the table is absent.
     */
    public static byte[] getParamLogo(String param, SQLiteDatabase db, int empresa) {
        byte[] btLogo = null;
        if (tabelaExiste(db, "empresa_img")) {
            try {
                Cursor cp = db.rawQuery("select * from EMPRESA_IMG where codigo = " + empresa, null);
                if (!cp.isAfterLast()) {
                    cp.moveToFirst();
                    btLogo = cp.getBlob(getColumnIndex(cp, param));
                    cp.close();
                } else
                    cp.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return btLogo;
    }

    /**
     * Today's date as compact yyyyMMdd, the order that StrToDate parses back.
     */
    public static String GetDataDB() {
        Date d = new Date();
        return GetDataDB(d);
    }

    public static String GetDataDB(Date dt) {
        return GetDataHoraFormatada(dt, "yyyyMMdd");
    }

    /**
     * Dotted day.month.year, the same layout that getDataDB(DatePicker) builds by hand.
     */
    public static String GetDataDBPonto(Date dt) {
        return GetDataHoraFormatada(dt, "dd.MM.yyyy");
    }

    public static String GetDataFormatada() {
        Date d = new Date();
        return GetDataFormatada(d);
    }

    public static String GetDataFormatada(Date dt) {
        return GetDataHoraFormatada(dt, "dd/MM/yyyy");
    }

    public static String GetDataFormatada(long date) {
        return GetDataHoraFormatada(new Date(date), "dd/MM/yyyy");
    }

    public static String GetDataHoraFormatada() {
        Date d = new Date();
        return GetDataHoraFormatada(d);
    }

    public static String GetDataHoraFormatada(Date dt) {
        String vlr_formato = "dd/MM/yyyy HH:mm:ss";
        return GetDataHoraFormatada(dt, vlr_formato);
    }

    public static String GetHoraFormatada() {
        Date d = new Date();
        return GetHoraFormatada(d);
    }

    public static String GetHoraFormatada(Date dt) {
        String vlr_formato = "HH:mm:ss";
        return GetDataHoraFormatada(dt, vlr_formato);
    }

    public static String GetHoraFormatadaHM() {
        Date d = new Date();
        return GetHoraFormatadaHM(d);
    }

    public static String GetHoraFormatadaHM(Date dt) {
        String vlr_formato = "HH:mm";
        return GetDataHoraFormatada(dt, vlr_formato);
    }

    /**
     * All the date and time formatters funnel here. Null returns "", otherwise the date is printed
     * with a new SimpleDateFormat in the default locale and time zone.
     */
    public static String GetDataHoraFormatada(Date dt, String vlr_formato) {

        if (dt == null || dt.equals("")) {
            return "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(vlr_formato);
            return sdf.format(dt);
        }
    }

    public static String replaceFormatoData(String vlr_str, String vlr_formato_search, String vlr_formato_replacement) {
        return vlr_str.replace(vlr_formato_search, vlr_formato_replacement);
    }

    public static Date StrToDate(String d) {
        return StrToDate(d, "/");
    }

    /**
     * Accepts year-first dates: "yyyy/MM/dd" (with the separator, possibly followed by a time),
     * compact "yyyyMMdd", or six-digit "yyMMdd", which is read as 20yy. The result is rewritten to
     * "yyyy-MM-dd" and parsed. Null or empty text gives null.
     */
    public static Date StrToDate(String date_str, String vlr_separador) {
        Date data = null;
        if (date_str != null) {
            if (!date_str.equals("")) {
                int tam = 8;
                // indexOf > 0 requires the separator after the first character. After stripping
                // it, anything past 8 characters, such as a trailing time, is cut off.
                if (date_str.indexOf(vlr_separador) > 0) {
                    //Está tudo em um campo e separado por vlr_separador
                    date_str = date_str.replace(vlr_separador, "");

                    //Posso ter a data com hora junto, então não pegar...
                    if (date_str.length() > tam) {
                        date_str = date_str.substring(0, tam).trim();
                    }
                }

                //Posso receber apenas num formato, então vamos formatá-lo...
                if (date_str.length() == tam) {
                    // Once rewritten, the string has 10 characters, so the six-digit branch below
                    // cannot also fire.
                    String yyyy = date_str.substring(0, 4);
                    String mm = date_str.substring(4, 4 + 2);
                    String dd = date_str.substring(6, 6 + 2);
                    date_str = yyyy + "-" + mm + "-" + dd;
                }

                //Posso receber a data com 6 caracteres apenas, portanto, precisa formatá-la...
                if (date_str.length() == 6) {
                    String yyyy = "20" + date_str.substring(0, 2);
                    String mm = date_str.substring(2, 2 + 2);
                    String dd = date_str.substring(4, 4 + 2);
                    date_str = yyyy + "-" + mm + "-" + dd;
                }

                // Text already in "yyyy-MM-dd" matches neither length and is parsed as is;
                // unparseable text ends as null in converte.
                data = BeeUtils.converte(date_str);
            }
        }

        return data;
    }

    public static Date StrToDateBR(String d) {
        return StrToDateBR(d, "/");
    }

    /**
     * Day-first counterpart: "dd/MM/yyyy", compact "ddMMyyyy" or six-digit "ddMMyy" with 20
     * prepended to the year, rewritten to "yyyy-MM-dd" before parsing.
     */
    public static Date StrToDateBR(String date_str, String vlr_separador) {
        Date data = null;
        if (date_str != null) {
            if (!date_str.equals("")) {
                int tam = 8;
                if (date_str.indexOf(vlr_separador) > 0) {
                    //Está tudo em um campo e separado por vlr_separador
                    date_str = date_str.replace(vlr_separador, "");

                    //Posso ter a data com hora junto, então não pegar...
                    if (date_str.length() > tam) {
                        date_str = date_str.substring(0, tam).trim();
                    }
                }

                //Posso receber apenas num formato, então vamos formatá-lo...
                if (date_str.length() == tam) {
                    String dd = date_str.substring(0, 2);
                    String mm = date_str.substring(2, 2 + 2);
                    String yyyy = date_str.substring(4, 4 + 4);
                    date_str = yyyy + "-" + mm + "-" + dd;
                }

                //Posso receber a data com 6 caracteres apenas, portanto, precisa formatá-la...
                if (date_str.length() == 6) {
                    String dd = date_str.substring(0, 2);
                    String mm = date_str.substring(2, 2 + 2);
                    String yyyy = "20" + date_str.substring(4, 4 + 2);
                    date_str = yyyy + "-" + mm + "-" + dd;
                }

                data = BeeUtils.converte(date_str);
            }
        }

        return data;
    }

    public static Date StrToDateTimeBR(String dt) {
        return StrToDateTimeBR(dt, "/");
    }

    /**
     * Expects "dd/MM/yyyy" with the separator, optionally followed by a space and a time starting
     * at index 11. A time of "HH:mm" is extended to "HH:mm:ss"; when there is no ':' the time is
     * midnight.
     */
    public static Date StrToDateTimeBR(String dtHr, String vlr_separador) {
        Date data = null;
        if (dtHr != null) {
            if (!dtHr.equals("")) {
                String date_str = null;
                String hora = null;
                if (dtHr.indexOf(vlr_separador) > 0) {
                    // Removes the separators and keeps the first 8 characters, so the date digits
                    // stay and the time is dropped here.
                    date_str = dtHr.replace(vlr_separador, "").substring(0, 8).trim();
                }

                if (dtHr.indexOf(":") > 0) {
                    hora = dtHr.substring(11, dtHr.length()).trim();
                } else {
                    hora = "00:00:00";
                }

                if (date_str.length() == 8) {
                    String dd = date_str.substring(0, 2);
                    String mm = date_str.substring(2, 2 + 2);
                    String yyyy = date_str.substring(4, 4 + 4);
                    date_str = yyyy + "-" + mm + "-" + dd;
                }

                //Posso receber a data com 6 caracteres apenas, portanto, precisa formatá-la...
                if (dtHr.length() == 6) {
                    String yyyy = "20" + date_str.substring(4, 4 + 2);
                    String mm = date_str.substring(2, 2 + 2);
                    String dd = date_str.substring(0, 2);
                    date_str = yyyy + "-" + mm + "-" + dd;
                }

                if (hora.length() == 5) {
                    hora += ":00";
                }

                // Combines the date and time into the "yyyy-MM-dd HH:mm:ss" layout that
                // converteDateTime parses.
                data = BeeUtils.converteDateTime(date_str + " " + hora);
            }
        }
        return data;
    }

    private static Date converteDateTime(String date_str) {
        String vlr_formato = "yyyy-MM-dd HH:mm:ss";
        return converte(date_str, vlr_formato);
    }

    private static Date converte(String date_str) {
        String vlr_formato = "yyyy-MM-dd";
        return converte(date_str, vlr_formato);
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of failing
     * (month 13 becomes January of the next year). A java.text ParseException returns null, while
     * the runtime android.net.ParseException is rethrown.
     */
    private static Date converte(String date_str, String vlr_formato) {
        Date data = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(vlr_formato);
            data = sdf.parse(date_str);
        } catch (android.net.ParseException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (ParseException ex) {
            ex.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * Calendar handles month and year rollover, and a negative count moves backwards; a null start
     * date throws NullPointerException.
     */
    public static Date somaData(Date dataInicial, int adicionarDias) {
        // Cria um calendário com a data inicial
        Calendar dataFinal = Calendar.getInstance();
        dataFinal.setTime(dataInicial);
        // Soma n dias à data inicial
        dataFinal.add(Calendar.DAY_OF_MONTH, adicionarDias);

        // Devolve a data em formato Date
        return dataFinal.getTime();
    }

    /**
     * Builds today's zero-padded yyyyMMdd and parses it with StrToDate, giving today at midnight.
     * The month is incremented because Calendar months start at 0.
     */
    public static Date getDataAtual() {
        Date data = null;
        try {
            Calendar cal = Calendar.getInstance();
            String month = String.valueOf(cal.get(Calendar.MONTH) + 1); // Note: zero based!
            String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            String year = String.valueOf(cal.get(Calendar.YEAR));

            if (month.length() == 1) {
                month = "0" + month;
            }
            if (day.length() == 1) {
                day = "0" + day;
            }

            String d = year + month + day;
            data = StrToDate(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static String getHoraAtual() {
        String vlr_formato = "HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(vlr_formato);
        String vlr_str_hora = sdf.format(new Date());

        return vlr_str_hora;
    }

    /**
     * Shows a list dialog at once; the click listener receives the index of the chosen option, and
     * the cancel listener runs when the dialog is dismissed without a choice.
     */
    public static void showMenuList(Context cnt, String titulo, CharSequence[] opcoes, DialogInterface.OnClickListener listener,
                                    DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
        builder.setTitle(titulo);
        builder.setOnCancelListener(onCancelListener);
        builder.setItems(opcoes, listener);
        AlertDialog alertList = builder.create();
        alertList.show();
    }

    /**
     * Static handles to the last dialog opened by inputDialog, so the click listener can read the
     * typed text from txtInput and close the dialog.
     */
    public static Dialog inputDialog;
    public static EditText txtInput;

    public static void inputDialog(Context cnt, View.OnClickListener listener, String valorPadrao) {
        BeeUtils.inputDialog = new Dialog(cnt);
        BeeUtils.inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        BeeUtils.inputDialog.setContentView(R.layout.activity_input_dialog);
        Button btnOK = BeeUtils.inputDialog.findViewById(R.id.btnOK);
        Button btnIgnorar = BeeUtils.inputDialog.findViewById(R.id.btnIgnorar);
        BeeUtils.txtInput = (EditText) BeeUtils.inputDialog.findViewById(R.id.txtInput);

        // All three views are given the same id value, so a listener shared with other views must
        // tell them apart by the tags set below rather than by id.
        btnOK.setId(34070);
        btnIgnorar.setId(34070);
        BeeUtils.txtInput.setId(34070);

        btnOK.setTag("OK");
        btnIgnorar.setTag("IGNORAR");
        BeeUtils.txtInput.setTag("INPUT");

        btnOK.setOnClickListener(listener);
        btnIgnorar.setOnClickListener(listener);
        BeeUtils.txtInput.setText(valorPadrao);

        BeeUtils.inputDialog.show();
    }

    /**
     * Returns the picker without showing it; the caller must call show(). Calendar and
     * DatePickerDialog both count months from 0, so mes passes through unchanged.
     */
    public static DatePickerDialog showDialogData(FragmentActivity activity, Date data, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(data);
        int ano = calendario.get(Calendar.YEAR);
        int mes = calendario.get(Calendar.MONTH);
        int dia = calendario.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(activity, R.style.AppTheme_NoActionBar, listener, ano, mes, dia);
    }

    /**
     * Built but not shown, like showDialogData; the last argument makes it a 24-hour picker.
     */
    public static TimePickerDialog showDialogHora(FragmentActivity activity, Date hora, TimePickerDialog.OnTimeSetListener listener) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(hora);
        int horas = calendario.get(Calendar.HOUR_OF_DAY);
        int minutos = calendario.get(Calendar.MINUTE);
        return new TimePickerDialog(activity, R.style.AppTheme_NoActionBar, listener, horas, minutos, true); //true = 24 horas
    }

    /**
     * Returns the extra as text. Strings are returned directly. Integers, and any non-String
     * value, go through getInt and then getFloat, and zero gives "". Example: Integer 5 gives "5";
     * Float 2.5 makes getInt return 0, then getFloat gives "2.5". A missing key or a null Bundle
     * gives "".
     */
    public static String getExtrasStr(Bundle extras, String param) {
        String vlr_exibe = "";
        try {
            if (extras.get(param) instanceof Integer || extras.getString(param) == null) {
                if (extras.getInt(param) != 0) {
                    vlr_exibe = String.valueOf(extras.getInt(param));
                } else if (extras.getFloat(param) != 0) {
                    vlr_exibe = String.valueOf(extras.getFloat(param));
                }
            } else {
                vlr_exibe = extras.getString(param);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_exibe;
    }

    public static Object getExtrasObj(Bundle extras, String param) {
        Object vlr_exibe = null;
        try {
            vlr_exibe = extras.get(param);
        } catch (Exception ex) {
            vlr_exibe = null;
            ex.printStackTrace();
        }
        return vlr_exibe;
    }

    /**
     * A String extra counts as true only when it is exactly "S"; a Boolean extra is returned as
     * is; any other type, a missing key or a null Bundle gives false.
     */
    public static Boolean getExtrasBol(Bundle extras, String param) {
        Boolean vlr_exibe = false;
        try {
            if (extras.get(param) instanceof String) {
                String valor = "S";
                if (valor.equals(extras.getString(param)))
                    vlr_exibe = valor.equals(extras.getString(param));
            } else {
                if (extras.get(param) instanceof Boolean) {
                    vlr_exibe = extras.getBoolean(param);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_exibe;
    }

    /**
     * An Integer is returned directly, and a non-empty String is parsed (non-numeric text is
     * caught and gives 0). For other types Bundle.getInt returns its default 0, so those also end
     * as 0.
     */
    public static Integer getExtrasInt(Bundle extras, String param) {
        Integer vlr_exibe = 0;
        try {
            if (extras.get(param) instanceof Integer) {
                vlr_exibe = extras.getInt(param);
            } else {
                if (extras.get(param) instanceof String) {
                    if (!BeeUtils.verificaVazio(extras.getString(param)))
                        vlr_exibe = Integer.valueOf(extras.getString(param));
                } else {
                    if (extras.getInt(param) > 0)
                        vlr_exibe = extras.getInt(param);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_exibe;
    }

    /**
     * String extras use Brazilian notation through stringToFloat, so "1.234,5" gives 1234.5. Float
     * is taken directly, Double is narrowed, Integer goes through its text; anything else gives 0.
     */
    public static Float getExtrasFloat(Bundle extras, String param) {
        Float vlr_exibe = 0f;
        try {
            if (extras.get(param) instanceof String) {
                if (!BeeUtils.verificaVazio(extras.getString(param)))
                    vlr_exibe = stringToFloat(extras.getString(param));
            } else {
                if (extras.get(param) instanceof Float) {
                    vlr_exibe = extras.getFloat(param);
                } else if (extras.get(param) instanceof Double) {
                        vlr_exibe = (float) extras.getDouble(param);
                } else if (extras.get(param) instanceof Integer) {
                    vlr_exibe = Float.valueOf(String.valueOf(extras.get(param)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_exibe;
    }

    /**
     * Same rules as getExtrasFloat, with the String case parsed by stringToDouble; every failure
     * is caught and returns 0.0.
     */
    public static Double getExtrasDouble(Bundle extras, String param) {
        Double vlr_exibe = 0.0;
        try {
            if (extras.get(param) instanceof String) {
                if (!BeeUtils.verificaVazio(extras.getString(param)))
                    vlr_exibe = stringToDouble(extras.getString(param));
            } else {
                    if (extras.get(param) instanceof Float) {
                    vlr_exibe = (double) extras.getFloat(param);
                } else if (extras.get(param) instanceof Double) {
                    vlr_exibe = extras.getDouble(param);
                } else if (extras.get(param) instanceof Integer) {
                    vlr_exibe = Double.valueOf(String.valueOf(extras.get(param)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_exibe;
    }

    /**
     * Selects one column from configlocal (vlr_param is placed into the SQL as a column name) and
     * compares the first row's text with vlr_sim_nao. A null expected value, no row or a query
     * error all give false.
     */
    public static boolean getParamLocalBol(String vlr_param, String vlr_sim_nao, SQLiteDatabase sql) {
        boolean vlr_vlr = false;
        try {
            Cursor rs = sql.rawQuery("select " + vlr_param + " from configlocal", null);
            if (!rs.isAfterLast()) {
                rs.moveToFirst();

                if (vlr_sim_nao != null) {
                    vlr_vlr = vlr_sim_nao.equals(rs.getString(getColumnIndex(rs, vlr_param)));
                } else {
                    return false;
                }
            } else
                rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_vlr;
    }

    /**
     * First-row integer from configlocal; a NULL value reads as 0, and so do no row or a bad
     * column name. getIdServidor and getAmbienteTeste read ID_EMPRESA through it.
     */
    public static int getParamLocalInt(String vlr_param, SQLiteDatabase sql) {
        int vlr_vlr = 0;
        try {
            Cursor rs = sql.rawQuery("select " + vlr_param + " from configlocal", null);
            if (!rs.isAfterLast()) {
                rs.moveToFirst();

                vlr_vlr = rs.getInt(getColumnIndex(rs, vlr_param));
            } else
                rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_vlr;
    }

    /**
     * First-row text from configlocal; a NULL column is returned as null, and no row or an error
     * gives "". getGUID relies on verificaVazio covering both.
     */
    public static String getParamLocalStr(String vlr_param, SQLiteDatabase sql) {
        String vlr_vlr = "";
        try {
            Cursor rs = sql.rawQuery("select " + vlr_param + " from configlocal", null);
            if (!rs.isAfterLast()) {
                rs.moveToFirst();
                vlr_vlr = rs.getString(getColumnIndex(rs, vlr_param));
            } else
                rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_vlr;
    }

    /**
     * Like getParamLocalStr but reads conexoes and turns a NULL value into "", so callers never
     * receive null.
     */
    public static String getConexaoStr(String vlr_param, SQLiteDatabase sql) {
        String vlr_vlr = "";
        try {
            Cursor rs = sql.rawQuery("select " + vlr_param + " from conexoes", null);
            if (!rs.isAfterLast()) {
                rs.moveToFirst();
                vlr_vlr = rs.getString(getColumnIndex(rs, vlr_param));
                if (vlr_vlr == null) {
                    vlr_vlr = "";
                }
            } else
                rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_vlr;
    }

    /**
     * Runs the query and moves to the first row. An empty result still returns the cursor,
     * positioned where reads fail. The caller owns the cursor and must close it; a query error
     * gives null.
     */
    public static Cursor getCursor(Context cnt, String sql, SQLiteDatabase db) {
        Cursor cp = null;
        try {
            cp = db.rawQuery(sql, null);
            cp.moveToFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
            cp = null;
        }

        return cp;
    }

    public static Cursor getCursor(Context cnt, StringBuilder sql, SQLiteDatabase db) {
        Cursor cp = null;
        try {
            cp = db.rawQuery(sql.toString(), null);

            cp.moveToFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
            cp = null;
        }

        return cp;
    }

    /**
     * Checks only for null; an empty cursor still counts as valid, so callers also test getCount.
     */
    public static Boolean getCursorValido(Cursor cursor) {
        boolean validado = true;
        if (cursor == null) {
            validado = false;
        }
        return validado;
    }

    public static Cursor getCursor(String sql, SQLiteDatabase db) {
        Cursor cp = null;
        try {
            cp = db.rawQuery(sql, null);
            cp.moveToFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
            cp = null;
        }

        return cp;
    }

    public static Cursor getCursor(StringBuilder sql, SQLiteDatabase db) {
        Cursor cp = null;
        try {
            cp = db.rawQuery(sql.toString(), null);
            cp.moveToFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
            cp = null;
        }

        return cp;
    }

    /**
     * Reads the current row and can return null for a NULL column, unlike the two-argument
     * getCursorStr, which turns NULL into "".
     */
    @SuppressWarnings("unused")
    public static String getCursorStr(Context cnt, Cursor cp, String campo) {
        String vlr_vlr = "";
        try {

            if (cp.getCount() > 0) {
                vlr_vlr = cp.getString(getColumnIndex(cp, campo));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr_vlr = "";
        }
        return vlr_vlr;
    }

    /**
     * Reads the first column of the first row and closes the cursor. With no rows, getFloat throws
     * and the catch returns 0, so an empty result and a real 0 look the same.
     */
    public static Float getCursorFloat(SQLiteDatabase db, String sql) {
        Float vlr = 0.0f;
        Cursor cp = null;
        try {
            cp = db.rawQuery(sql, null);
            if (cp.getCount() > 0) {
                cp.moveToFirst();
            }
            vlr = cp.getFloat(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr = 0.0f;
        } finally {
            if (cp != null) {
                cp.close();
            }
        }
        return vlr;
    }

    /**
     * Integer form with the same empty-result rule, usually used for single-value aggregate
     * queries.
     */
    public static int getCursorInt(SQLiteDatabase db, String sql) {
        int vlr = 0;
        Cursor cp = null;
        try {
            cp = db.rawQuery(sql, null);
            if (cp.getCount() > 0) {
                cp.moveToFirst();
            }
            vlr = cp.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr = 0;
        } finally {
            if (cp != null) {
                cp.close();
            }
        }
        return vlr;
    }

    /**
     * Text form; a NULL first column is returned as null, while no rows or an error give "".
     */
    public static String getCursorStr(SQLiteDatabase db, String sql) {
        String vlr = "";
        Cursor cp = null;
        try {
            cp = db.rawQuery(sql, null);
            if (cp.getCount() > 0) {
                cp.moveToFirst();
            }
            vlr = cp.getString(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr = "";
        } finally {
            if (cp != null) {
                cp.close();
            }
        }
        return vlr;
    }

    public static Integer getCursorInt(Context cnt, Cursor cp, String campo) {
        Integer vlr = 0;
        try {
            if (cp.getCount() > 0) {
                vlr = cp.getInt(getColumnIndex(cp, campo));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr = 0;
        }

        return vlr;
    }

    public static Float getCursorFloat(Context cnt, Cursor cp, String campo) {
        Float vlr = 0.0f;
        try {
            if (cp.getCount() > 0) {
                vlr = cp.getFloat(getColumnIndex(cp, campo));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr = 0.0f;
        }

        return vlr;
    }

    /**
     * Reads the current row, which the caller must already have positioned. NULL, a missing column
     * or an empty cursor give "".
     */
    public static String getCursorStr(Cursor cp, String campo) {
        String vlr_vlr = "";
        try {
            if (cp.getCount() > 0) {
                if (cp.getString(getColumnIndex(cp, campo)) != null)
                    vlr_vlr = cp.getString(getColumnIndex(cp, campo));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr_vlr = "";
        }

        return vlr_vlr;
    }

    /**
     * First character of the column; '?' when the value is NULL, empty (charAt throws and is
     * caught) or missing, or when the cursor is empty.
     */
    public static char getCursorChr(Cursor cp, String campo) {
        char vlr_vlr = '?';
        try {
            if (cp.getCount() > 0) {
                if (cp.getString(getColumnIndex(cp, campo)) != null)
                    vlr_vlr = cp.getString(getColumnIndex(cp, campo)).charAt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr_vlr = '?';
        }

        return vlr_vlr;
    }

    public static Integer getCursorInt(Cursor cp, String campo) {
        Integer vlr = 0;
        try {
            if (cp.getCount() > 0) {
                vlr = cp.getInt(getColumnIndex(cp, campo));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr = 0;
        }

        return vlr;
    }

    /**
     * Tries the exact name, then lower case, then upper case, and returns -1 if none is found.
     * Example: "Valor" against a column named "VALOR" misses twice and is found on the third
     * lookup.
     */
    public static int getColumnIndex(Cursor cp, String campo) {
        int pos = cp.getColumnIndex(campo);
        if (pos == -1) {
            if (campo != campo.toLowerCase()) {
                pos = cp.getColumnIndex(campo.toLowerCase());
            }
            if (pos == -1) {
                if (campo != campo.toUpperCase()) {
                    pos = cp.getColumnIndex(campo.toUpperCase());
                }
            }
        }

        return pos;
    }

    public static Float getCursorFloat(Cursor cp, String campo) {
        Float vlr = 0f;
        try {
            if (cp.getCount() > 0) {
                vlr = cp.getFloat(getColumnIndex(cp, campo));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr = 0f;
        }

        return vlr;
    }

    /**
     * Returns the blob of the current row, or null for an empty cursor, a missing column or a read
     * error; the image loaders rely on that null.
     */
    public static byte[] getCursorBlob(Cursor cp, String campo) {
        byte[] imagem = null;
        try {
            if (cp.getCount() > 0) {
                imagem = cp.getBlob(getColumnIndex(cp, campo));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            imagem = null;
        }

        return imagem;
    }

    /**
     * Runs the SQL and reads the named column from the first row. The default is used when the
     * query returns nothing (the read on an empty cursor throws), the column is missing, or the
     * SQL fails.
     */
    public static int getSqlParamInt(String sql, String param, SQLiteDatabase db, int vlr_default) {
        int vlr = vlr_default;
        try {
            Cursor cp = getCursor(sql, db);
            vlr = cp.getInt(getColumnIndex(cp, param));
            cp.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr = vlr_default;
        }

        return vlr;
    }

    /**
     * Like getSqlParamInt, but an empty or NULL text also falls back to the default.
     */
    public static String getSqlParamStr(String sql, String param, SQLiteDatabase db, String vlr_default) {
        String vlr = vlr_default;
        try {
            Cursor cp = getCursor(sql, db);
            vlr = cp.getString(getColumnIndex(cp, param));
            cp.close();

            if (BeeUtils.verificaVazio(vlr))
                vlr = vlr_default;
        } catch (Exception ex) {
            ex.printStackTrace();
            vlr = vlr_default;
        }

        return vlr;
    }

    /**
     * Opens an email chooser that reports an error to the fixed support recipients. The body lists
     * the app version, user, seller id, company id and name, endpoint, port, the error text and,
     * when ex is given, the full stack trace. Requires getObj().xconfig and cnt to be set, because
     * the connection data is read through them.
     */
    public static void enviarEmail(Context cnt, String assunto, String texto, Throwable ex) {
        String[] TO = {"contato.um@suporte-mobile.example", "contato.dois@suporte-mobile.example", "suporte@suporte-mobile.example"};
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Erro mobile: " + assunto);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String stackTrace = null;
        if (ex != null) {
            // Prints the throwable, including causes, into a StringWriter so that the trace can go
            // into the message body.
            final Writer writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            stackTrace = writer.toString();
        }

        String conteudo = "";

        //Para ter as informações do usuário na mensagem
        Conexao conexao = BeeConexao.getConexao(BeeUtils.getObj().xconfig, BeeUtils.getObj().cnt, (VerificaImportacao.isUsaConexaoInternet()));

        SQLiteDatabase db = BeeDB.getDB3_user();
        // Uses the trade name and falls back to the legal name when it is empty.
        String NM_FANTASIA = BeeUtils.getParamEmpresaStr("NM_FANTASIA", db, conexao.getIdEmpresa());
        if (BeeUtils.verificaVazio(NM_FANTASIA))
            NM_FANTASIA = BeeUtils.getParamEmpresaStr("NM_RAZAO_SOCIAL", db, conexao.getIdEmpresa());

        conteudo = "Informações do mobile:";
        conteudo += "\nVersão do APP: " + BeeUtils.getObj().versao + "(versão nova)";
        conteudo += "\n      Usuário: " + conexao.getNomeUsuario();
        conteudo += "\n       Pessoa: " + conexao.getIdVendedor();
        conteudo += "\n      Empresa: " + conexao.getIdEmpresa() + " - " + NM_FANTASIA;
        conteudo += "\n           IP: " + conexao.getEndereco();
        conteudo += "\n        Porta: " + conexao.getPorta();

        conteudo += "\n\n\nErro:" + assunto + "." + "\n\nMensagem técnica:\n" + texto + "."
                + (stackTrace != null ? "\n\n\nStackTrace:\n" + stackTrace.toString() : "");

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, conteudo);
        try {
            // The chooser lets the user pick the mail app; when no app can handle the intent, the
            // ActivityNotFoundException is printed and nothing is sent.
            cnt.startActivity(Intent.createChooser(emailIntent, assunto));
        } catch (android.content.ActivityNotFoundException ex1) {
            ex1.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Asks the user which channel to use and sends the same backup file through the messaging or
     * email variant.
     */
    public static void enviarArquivo(final Context cnt, final ItemArquivo item) {
        BeeMsg.showAlertYesNo(cnt, "Selecione a opção de envio:", "WhatsApp", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enviarWhatsApp(cnt, item);
            }

        }, "E-mail", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enviarEmail(cnt, item);
            }
        });
    }

    /**
     * Attaches the file as a content Uri from BeeFileProvider. FLAG_GRANT_READ_URI_PERMISSION lets
     * the chosen app read it without direct file access.
     */
    public static void enviarEmail(final Context cnt, final ItemArquivo item) {
        String[] TO = {"contato.um@suporte-mobile.example", "contato.dois@suporte-mobile.example", "suporte@suporte-mobile.example"};
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");

        Uri uri = BeeFileProvider.getUri(cnt, new File(item.getNomeArq()));

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Arquivo DB(backup)");
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Segue em anexo arquivo de DB(backup) para o suporte." +
                "\nData/Arquivo: " + item.getNomeExibicao());
        try {
            cnt.startActivity(Intent.createChooser(emailIntent, "Enviar arquivo para suporte..."));
        } catch (android.content.ActivityNotFoundException ex1) {
            ex1.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Locks the intent to the first of two messaging packages that is installed. If neither is
     * present, no package is set and the chooser offers every ACTION_SEND handler.
     */
    public static void enviarWhatsApp(final Context cnt, final ItemArquivo item) {
        Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");

        File arquivo = new File(item.getNomeArq());
        Uri uri = BeeFileProvider.getUri(cnt, arquivo);
        if(verificaAppInstalado(cnt, "com.whatsapp")){
            whatsappIntent.setPackage("com.whatsapp");
        } else if(verificaAppInstalado(cnt, "com.whatsapp.w4b")){
            whatsappIntent.setPackage("com.whatsapp.w4b");
        }
        whatsappIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Arquivo DB(backup)");
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Segue em anexo arquivo de DB(backup) para o suporte." +
                "\nData/Arquivo: " + item.getNomeExibicao());
        try {
            cnt.startActivity(Intent.createChooser(whatsappIntent, "Enviar arquivo para suporte..."));
        } catch (android.content.ActivityNotFoundException ex1) {
            ex1.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Scans the installed applications and returns true only when a package with exactly this name
     * exists and has a launch intent; per-package errors are printed and the scan goes on.
     */
    private static boolean verificaAppInstalado(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_instalado = false;
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            try {
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                    if (uri.equals(packageInfo.packageName)) {
                        app_instalado = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return app_instalado;
    }

    /**
     * Text-only error report. The device and user details, the exception message and one line per
     * stack frame are appended to texto before it is sent through the chosen messaging app.
     */
    public static void enviarWhatsApp(final Context cnt, String assunto, String texto, Exception ex) {

        Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");

        if(verificaAppInstalado(cnt, "com.whatsapp")){
            whatsappIntent.setPackage("com.whatsapp");
        } else if(verificaAppInstalado(cnt, "com.whatsapp.w4b")){
            whatsappIntent.setPackage("com.whatsapp.w4b");
        }
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String conteudo = "";

        //Para ter as informações do usuário na mensagem
        Conexao conexao = BeeConexao.getConexao(BeeUtils.getObj().xconfig, BeeUtils.getObj().cnt, (VerificaImportacao.isUsaConexaoInternet()));

        SQLiteDatabase db = BeeDB.getDB3_user();
        String NM_FANTASIA = BeeUtils.getParamEmpresaStr("NM_FANTASIA", db, conexao.getIdEmpresa());
        if (BeeUtils.verificaVazio(NM_FANTASIA))
            NM_FANTASIA = BeeUtils.getParamEmpresaStr("NM_RAZAO_SOCIAL", db, conexao.getIdEmpresa());

        conteudo = "Informações do mobile:";
        conteudo += "\nVersão do APP: " + BeeUtils.getObj().versao + "(versão nova)";
        conteudo += "\n      Usuário: " + conexao.getNomeUsuario();
        conteudo += "\n       Pessoa: " + conexao.getIdVendedor();
        conteudo += "\n      Empresa: " + conexao.getIdEmpresa() + " - " + NM_FANTASIA;
        conteudo += "\n           IP: " + conexao.getEndereco();
        conteudo += "\n        Porta: " + conexao.getPorta();

        if (conteudo != null && conteudo != "")
            texto += "\n\n" + conteudo;

        if (ex != null) {
            texto += "\n\nMensagem Técnica:\n" + ex.getMessage();

            if (ex.getStackTrace() != null) {
                texto += "\n\nStackTrace:";
                // Each frame is added by string concatenation, so long traces build many
                // intermediate strings; this is acceptable for a one-off report.
                for (StackTraceElement ln : ex.getStackTrace()) {
                    texto += "\n" + ln.toString();
                }
            }
        }

        whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, texto);
        try {
            cnt.startActivity(Intent.createChooser(whatsappIntent, assunto));
        } catch (android.content.ActivityNotFoundException ex1) {
            ex1.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }


    /**
     * Looks the table up in sqlite_master with the name upper-cased before the comparison. A query
     * error is printed and gives false.
     */
    public static boolean tabelaExiste(final SQLiteDatabase database, final String nomeTabela) {
        boolean tabelaExiste = false;
        Cursor cursor = null;

        try {
            final String SQL_CHECK = "select * from sqlite_master where type = 'table' and name = '" + nomeTabela.toUpperCase() + "'";
            cursor = getCursor(SQL_CHECK, database);
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    tabelaExiste = true;
                }
            }
        } catch(final Exception ex){
            ex.printStackTrace();
            return tabelaExiste;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return tabelaExiste;
    }

    /**
     * Decides from the columns of a SELECT * result, but only after a first row is found, so an
     * empty table returns false. A missing table makes the query throw, which also gives false.
     */
    public static boolean campoExiste(final SQLiteDatabase database, final String nomeTabela, final String nomeCampo) {
        boolean campoExiste = false;
        Cursor cursor = null;

        try {
            final String sql = "select * from " + nomeTabela;
            cursor = database.rawQuery(sql, null);
            if(cursor != null) {
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (cursor.getColumnIndex(nomeCampo) > 0) {
                        campoExiste = true;
                    }
                }
            }
        } catch(final Exception ex){
            ex.printStackTrace();
            return false;
        } finally {
            closeCursor(cursor);
        }
        return campoExiste;
    }

    /**
     * Null-safe close used by the helpers that may receive a null cursor from getCursor.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the stored GUID, creating a random UUID the first time it is found empty and saving
     * it to CONFIGLOCAL (every row, as the update has no filter), so later calls return the same
     * value.
     */
    public static String getGUID(Context cnt) throws MacAddressException {
        SQLiteDatabase db = BeeDB.getDB3();

        String GUID = getParamLocalStr("GUID", db);
        if (BeeUtils.verificaVazio(GUID)) {
            GUID = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("GUID", GUID);
            db.update("CONFIGLOCAL", values, null, null);
        }

        return GUID;
    }

    /**
     * True only means the command process was started; the process is not awaited and its exit
     * code is never checked.
     */
    public static boolean limparDadosApp() {
        boolean shouldSucess = false;
        try {
            Runtime.getRuntime().exec("pm clear bee.mobile");
            shouldSucess = true;
        } catch(Exception e) {
            e.printStackTrace();
            shouldSucess = false;
        }
        return shouldSucess;
    }

    /**
     * Deletes depth-first and stops at the first entry that fails to delete. With a null dir the
     * app cache directory is used, and that directory itself is deleted at the end.
     */
    public static boolean limparCacheApp(Context context, File dir) {
        if (dir == null)
            dir = context.getCacheDir();
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = limparCacheApp(context, new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile())
            return dir.delete();
        else
            return false;
    }

    /**
     * Starts the system uninstall screen for this app's own package name through the application
     * context.
     */
    public static void desistalarApp(Context context) {
        Uri packageUri = Uri.parse("package:bee.mobile");
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        context.getApplicationContext().startActivity(uninstallIntent);
    }

    /**
     * Reads a JSON array laid out as [fileName, byteCount, byte1, byte2, ...] and writes the bytes
     * to that name under cfg.WorkDir. It returns null when the array is empty or holds only the
     * name. Bytes are buffered and written in 2 KB blocks.
     */
    public static File getFileUn7z(JsonReader json, xConfig cfg) throws IOException {
        File outFile = null;
        json.beginArray();

        if (json.hasNext()) {
            String vlr_jsonName = json.nextString();

            if (json.hasNext()) {
                outFile = new File(cfg.WorkDir + "/" + vlr_jsonName);
                // The containment check runs before the output stream is opened, so a name such as
                // "../x" is rejected before any file is created outside WorkDir.
                if (!arquivoDentroDoDiretorio(new File(cfg.WorkDir + "/"), outFile)) {
                    throw new IOException("Nome de arquivo inválido: " + vlr_jsonName);
                }
                FileOutputStream fileOutStream = new FileOutputStream(outFile);
                int qtdeBytes = json.nextInt();
                int tam = 2 * 1024;
                byte[] buffer = new byte[tam];
                int contador = 0;
                for(int j=0; j < qtdeBytes; j++) {

                    buffer[contador] = (byte) (json.nextByte());
                    contador++;
                    // Flushes each full 2048-byte block; the leftover partial block is written
                    // after the loop.
                    if (contador == tam) {
                        fileOutStream.write(buffer, 0, contador);
                        buffer = new byte[tam];
                        contador = 0;
                    }
                }
                if (contador > 0) {
                    fileOutStream.write(buffer, 0, contador);
                }
                fileOutStream.close();
            }
        }
        json.endArray();

        return outFile;
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator makes "/work/" fail to match
     * a sibling like "/workOther/file".
     */
    private static boolean arquivoDentroDoDiretorio(File diretorio, File arquivo) throws IOException {
        String caminhoBase = diretorio.getCanonicalPath();
        if (!caminhoBase.endsWith(File.separator)) {
            caminhoBase += File.separator;
        }
        return arquivo.getCanonicalPath().startsWith(caminhoBase);
    }

    /**
     * Parses comma-separated integers into bytes keeping the low 8 bits: "1, 2,255" gives 1, 2,
     * -1. Non-numeric parts throw NumberFormatException to the caller.
     */
    public static byte[] stringToBytes(Object vlr_objStr) {
        String[] vlr_strVetor = vlr_objStr.toString().split(",");

        byte[] vlr_bytes = new byte[vlr_strVetor.length];
        int contador = 0;
        for (String vlr_str : vlr_strVetor) {
            vlr_bytes[contador] = Integer.valueOf(vlr_str.trim()).byteValue();
            contador++;
        }

        return vlr_bytes;
    }

    /**
     * Turns null or empty into a single space, so the value is never empty when stored or printed.
     */
    public static String getStrChar(String valor) {
        if (valor == null || valor.equals("")) {
            valor = " ";
        }
        return valor;
    }

    public static boolean execSQL(SQLiteDatabase db, StringBuilder comando) {
        return execSQL(db, comando, null);
    }

    /**
     * Returns true after a successful execSQL and false when any exception occurs; bindArgs fill
     * the ? placeholders in order.
     */
    public static boolean execSQL(SQLiteDatabase db, StringBuilder comando, List<Object> bindArgs) {
        try {
            if (bindArgs == null) {
                db.execSQL(comando.toString());
            } else {
                db.execSQL(comando.toString(), bindArgs.toArray());
            }
            return true;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static boolean execSQL(SQLiteDatabase db, String comando) {
        return execSQL(db, comando, null);
    }

    public static boolean execSQL(SQLiteDatabase db, String comando, List<Object> bindArgs) {
        try {
            if (bindArgs == null) {
                db.execSQL(comando);
            } else {
                db.execSQL(comando, bindArgs.toArray());
            }
            return true;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static boolean execSQLNoException(SQLiteDatabase db, StringBuilder comando) throws Exception {
        return execSQLNoException(db, comando, null);
    }

    /**
     * No try/catch here: any exception from execSQL reaches the caller, and true is returned only
     * after success.
     */
    public static boolean execSQLNoException(SQLiteDatabase db, StringBuilder comando, List<Object> bindArgs) throws Exception {
        if (bindArgs == null) {
            db.execSQL(comando.toString());
        } else {
            db.execSQL(comando.toString(), bindArgs.toArray());
        }
        return true;
    }

    /**
     * First-row value of the named column from par_mobile_boleto; a NULL value is returned as
     * null, and no row or an error gives "".
     */
    public static String getParamBoletoStr(String vlr_param, SQLiteDatabase db) {
        String vlr_vlr = "";
        try {
            Cursor rs = db.rawQuery("select * from par_mobile_boleto", null);
            if (!rs.isAfterLast()) {
                rs.moveToFirst();
                vlr_vlr = rs.getString(getColumnIndex(rs, vlr_param));
            } else
                rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vlr_vlr;
    }

    /**
     * Builds "dd.MM.yyyy" from the picker, or from today when the picker is null; DatePicker
     * months start at 0, hence the +1.
     */
    public static String getDataDB(DatePicker dt) {
        if (dt == null) {
            String data = null;

            Calendar cal = Calendar.getInstance();
            String dia = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
            String mes = String.format("%02d", cal.get(Calendar.MONTH) + 1);
            String ano = String.valueOf(cal.get(Calendar.YEAR));
            data = dia + "." + mes + "." + ano;

            return data;
        } else {
            String data = null;

            String dia = String.format("%02d", dt.getDayOfMonth());
            String mes = String.format("%02d", dt.getMonth() + 1);
            String ano = String.valueOf(dt.getYear());

            data = dia + "." + mes + "." + ano;

            return data;
        }
    }

    /**
     * Converts slashes to dots: "dd/MM/yyyy" becomes "dd.MM.yyyy"; null is returned as null.
     */
    public static String getDataDB(String data) {

        if (data != null) {
            data = data.replace("/", ".");
        }
        return data;
    }

    /**
     * Combines the picker's date with the current wall-clock time as "dd.MM.yyyy HH:mm:ss".
     */
    public static String getDataHoraDB(DatePicker dt) {

        Calendar cal = Calendar.getInstance();

        String data = "";
        data += getDataDB(dt);
        data += " ";
        data += String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));	//HOUR(12h) / HOUR_of_DAY(24h)
        data += ":";
        data += String.format("%02d", cal.get(Calendar.MINUTE));
        data += ":";
        data += String.format("%02d", cal.get(Calendar.SECOND));

        return data;
    }

    /**
     * Sets the picker from "dd.MM.yyyy" (any '.' present) or "yyyy-MM-dd" by fixed positions,
     * using today for null or empty text. Months are decremented for the picker. If a parse fails,
     * init is skipped and the picker keeps its old date.
     */
    public static DatePicker setDataDB(String data, DatePicker dt) {

        try {
            Calendar cal = Calendar.getInstance();

            int ano = cal.get(Calendar.YEAR);
            int mes = cal.get(Calendar.MONTH);
            int dia = cal.get(Calendar.DAY_OF_MONTH);

            if (data != null) {
                if (!data.equals("")) {
                    if (data.indexOf(".") > -1) {
                        ano = Integer.valueOf(data.substring(6, 10));
                        mes = Integer.valueOf(data.substring(3, 5)) - 1;
                        dia = Integer.valueOf(data.substring(0, 2));
                    } else {
                        ano = Integer.valueOf(data.substring(0, 4));
                        mes = Integer.valueOf(data.substring(5, 7)) - 1;
                        dia = Integer.valueOf(data.substring(8, 10));
                    }
                }
            }

            dt.init(ano, mes, dia, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dt;
    }

    /**
     * Decodes at half resolution in each dimension (a quarter of the pixels); null input gives
     * null.
     */
    public static Bitmap getBitmap(byte[] imagem) {
        Bitmap bmpOriginal = null;
        if (imagem != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bmpOriginal = BitmapFactory.decodeByteArray(imagem, 0, imagem
                    .length, options);
        }
        return bmpOriginal;
    }

    // Grava o valor padrão de um filtro
    public static void setPadrao(String tabela, String campo, String valor) {
        final String SQL = "select * from filtros where arquivo = '" + tabela + "' and campo = '" + campo + "'";
        final Cursor cursor = BeeUtils.getCursor(SQL, BeeDB.getDB3());
        String comandoSql = "";
        List<Object> args;
        if(getCursorValido(cursor) && cursor.getCount() > 0) {
            comandoSql = "update FILTROS set valor = ? where  arquivo = ? and campo = ?";
            args = Arrays.<Object>asList(valor, tabela, campo);
        } else {
            comandoSql = "insert into FILTROS (arquivo, campo, valor) values (?,?,?)";
            args = Arrays.<Object>asList(tabela, campo, valor);
        }
        BeeUtils.execSQL(BeeDB.getDB3(), comandoSql, args);

        BeeUtils.closeCursor(cursor);
    }

    // Recupera o valor padrão de um filtro
    public static String getPadrao(String tabela, String campo) {
        String valor = "";
        final String SQL = "select * from filtros where arquivo = '" + tabela + "' and campo = '" + campo + "'";
        final Cursor cursor = BeeUtils.getCursor(SQL, BeeDB.getDB3());
        if(getCursorValido(cursor)) {
            if(cursor.getCount() > 0) {
                valor = BeeUtils.getCursorStr(cursor, "VALOR");
            }
        }

        BeeUtils.closeCursor(cursor);

        return valor;
    }

    /**
     * Uses the same currency round trip as arredonda but without setting a rounding mode, so the
     * formatter's default HALF_EVEN applies. Example: 2.125 with 2 digits gives 2.12 here but 2.13
     * in arredonda, and 2.129 gives 2.13, so values are rounded, not cut off.
     */
    public static float getTruncValor(double valor, int nrCasas) {
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(nrCasas);
        float resultado = 0f;
        try {
            resultado = nf.parse(nf.format(valor)).floatValue();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return resultado;
    }

    /**
     * Narrows to float first, then rounds to 2 places HALF_UP through round(float, int, int).
     */
    public static float round(double unrounded) {
		return round((float)unrounded, 2);
	}

	public static float round(float unrounded) {
		return round(unrounded, 2, 4);
	}

    public static float round(double unrounded, int precision) {
		return round((float)unrounded, precision, 4);	//4 = ROUND_HALF_UP
	}

    /**
     * BigDecimal.valueOf widens the float to double and uses that decimal text, so float error
     * shows up. Example: 2.675f becomes "2.674999952316284", and HALF_UP at scale 2 returns 2.67.
     */
    public static float round(float unrounded, int precision, int roundingMode) {
		BigDecimal bd = BigDecimal.valueOf(unrounded);
		bd = bd.setScale(precision, roundingMode);
		return bd.floatValue();
	}

    /**
     * Uses the activity's content root as the view whose window token hides the keyboard.
     */
    public static void esconderTeclado(final Activity activity) {
        final View view = activity.findViewById(android.R.id.content);
        esconderTeclado(activity, view);
    }

    /**
     * Hides the keyboard for the view's window, then sets the window to keep it hidden. The
     * context must be an Activity; otherwise the cast throws, and the exception is printed after
     * the keyboard was already hidden.
     */
    public static void esconderTeclado(final Context context, final View view) {
        try {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            //Esconde o teclado usando o token da view, se houver
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } else {
                imm.hideSoftInputFromWindow(null, 0);
            }

            //Força o não aparecimento do teclado
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the row count of the query; a failing query makes getCursor return null, the NPE is
     * caught and 0 is returned.
     */
    public static int getCount(String sql, SQLiteDatabase db) {
        int count = 0;
        try {
            final Cursor cursor = getCursor(sql, db);
            count = cursor.getCount();
        } catch(Exception ex) {
            ex.printStackTrace();
            count = 0;
        }
        return count;
    }

    /**
     * NFD splits accented letters into base letters plus combining marks, and the regex deletes
     * the marks: "ação" becomes "acao".
     */
    public static String semAcento(final String str) {
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    public static String soNumeros(final String str) {
        return str.replaceAll("[^0-9]", "");
    }

    /**
     * Keeps only ASCII letters and digits, so accented letters are dropped rather than converted:
     * "Ação 1" gives "Ao1"; run semAcento first to keep them.
     */
    public static String soAlfaNumerico(final String str) {
        return str.replaceAll("[^0-9A-Za-z]", "");
    }

    /**
     * Only null and "" count as empty; whitespace-only text is not empty.
     */
    public static boolean verificaVazio(final String vlr_valor) {
        if (vlr_valor == null || "".equals(vlr_valor)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean verificaSeInteiro(String vlr_valor) {
        try {
            Integer.parseInt(vlr_valor);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns the parsed value, or 0 for null, blank or non-integer text such as "12a", so a real
     * 0 cannot be told apart from a failure.
     */
    public static int verificaSeInteiroERetorna(String vlr_valor) {
        try {
            return Integer.parseInt(vlr_valor);
        } catch(NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Builds a SQL expression that lower-cases the column and replaces each accented vowel and ç
     * with its plain letter. The searched value must be normalised the same way for the comparison
     * to match. vlr_campo is inserted verbatim into the SQL.
     */
    public static String getCampoWhereSemAcento(String vlr_campo) {
        return "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(" +
                "replace(lower(" + vlr_campo + "), 'á','a'), 'à','a'), 'â','a'), 'ä','a'), 'ã','a'), " +
                "'é','e'), 'è','e'), 'ê','e'), 'ë','e'), " +
                "'í','i'), 'ì','i'), 'î','i'), 'ï','i'), " +
                "'ó','o'), 'ò','o'), 'ô','o'), 'ö','o'), 'õ','o'), " +
                "'ú','u'), 'ù','u'), 'û','u'), 'ü','u'), " +
                "'ç','c') ";
    }

    /**
     * SQL expression that drops '.', '-' and '/' from the column, so "1.2-3/4" compares as "1234".
     */
    public static String getCampoWhereSemPontuacao(String vlr_campo) {
        return "replace(replace(replace(" + vlr_campo + ", '.',''), '-',''), '/','') ";
    }

    /**
     * A non-empty ESPECIAL other than "0" replaces the whole description. Otherwise the grid
     * description, or the plain DESCRICAO when that is empty, gets a " (CB: ...)" suffix. The
     * serial's barcode is used when ID_ITEMSERIAL is positive, otherwise the item barcode when
     * present.
     */
    public static String getDescricaoItem(Cursor cp) {
        String especial = getCursorStr(cp, "ESPECIAL");

        String ID_CODIGOBARRAS = getCursorStr(cp, "ID_CODIGOBARRAS");

        String vlr_descricao = "";
        if (verificaVazio(especial) || especial.equals("0")) {
            vlr_descricao = getCursorStr(cp, "DESCRICAOGRADE");
            if (verificaVazio(vlr_descricao)) {
                vlr_descricao = getCursorStr(cp, "DESCRICAO");
            }

			int ID_ITEMSERIAL = getCursorInt(cp, "ID_ITEMSERIAL");
            if (ID_ITEMSERIAL > 0) {
				vlr_descricao = vlr_descricao + " (CB: " + getCursorStr(cp, "ID_CODIGOBARRAS_SERIAL") + ")";
			} else {
				if (!ID_CODIGOBARRAS.isEmpty()){
                    vlr_descricao = vlr_descricao + " (CB: " + ID_CODIGOBARRAS + ")";
                }
			}
        } else {
            vlr_descricao = especial;
        }

        return vlr_descricao;
    }

    /**
     * Duplicates are detected through equals and hashCode, and a null element is kept at most
     * once.
     */
    public static <T> List<T> removeValoresRepetidosLista(List<T> list) {
        // Remove os duplicados; a ordem original não é mantida
        Set<T> hs = new HashSet<>();
        hs.addAll(list);
        return new ArrayList<>(hs);
    }

    /**
     * Converts pixels to scaled units by dividing by scaledDensity: 42 px at 3.0 gives 14.
     */
    @Deprecated
    public static float transformTextSize(Context context, float valor){
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return (float) (valor / density);
    }

    /**
     * The navegacao overloads fill defaults and call the private form. The class must be a
     * Fragment with a public no-argument constructor; instantiation errors are printed and nothing
     * is shown.
     */
    public static void navegacao(Class<?> vlr_classe) {
        try {
            navegacao(vlr_classe, (Bundle) null, false, null, 0, null, null, null);
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    public static void navegacao(Class<?> vlr_classe, Bundle param_bundle) {
        try {
            navegacao(vlr_classe, param_bundle, false, null, 0, null, null, null);
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    public static void navegacao(Class<?> vlr_classe, Bundle param_bundle, boolean param_addToStagger) {
        try {
            navegacao(vlr_classe, param_bundle, param_addToStagger, null, 0, null, null, null);
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    public static void navegacao(Class<?> vlr_classe, Bundle param_bundle, boolean param_addToStagger, Fragment target,
                                 int requestCode) {
        try {
            navegacao(vlr_classe, param_bundle, param_addToStagger, target, requestCode, null, null, null);
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    public static void navegacao(Class<?> vlr_classe, Bundle param_bundle, boolean param_addToStagger, Fragment target,
                                 int requestCode, String tag, String param_tag_stagger) {
        try {
            navegacao(vlr_classe, param_bundle, param_addToStagger, target, requestCode, tag, param_tag_stagger, null);
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the fragment by reflection, attaches the arguments and target, and commits a
     * transaction on the FragmentManager held by BeeGlobal. Adding keeps the current fragment
     * underneath, while replacing removes it from the container. The transaction always goes on
     * the back stack, so Back returns to the previous screen.
     */
    private static void navegacao(Class<?> vlr_classe, Bundle param_bundle, boolean param_addToStagger, Fragment target,
                                  int requestCode, String tag, String param_tag_stagger, String param_plus) throws InstantiationException, IllegalAccessException {

        Fragment fragment = (Fragment) vlr_classe.newInstance();
        if (param_bundle != null) {
            fragment.setArguments(param_bundle);
        }
        if (target != null) {
            fragment.setTargetFragment(target, requestCode);
        }

        FragmentManager mFragmentManager = BeeGlobal.getInstance().getFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // Without explicit names, the fragment's class name serves both as its tag and as its
        // back-stack entry name.
        if(tag == null) {
            tag = fragment.getClass().getName();
        }

        if(param_tag_stagger == null) {
            param_tag_stagger = fragment.getClass().getName();
        }

        if (param_addToStagger) {
            transaction.add(R.id.nav_host_fragment,fragment,tag);
        } else {
            transaction.replace(R.id.nav_host_fragment,fragment,tag);
        }

        transaction.addToBackStack(param_tag_stagger);
        // commit is asynchronous, so the new fragment is not yet attached when this method
        // returns.
        transaction.commit();
    }

    /**
     * Picks one of the two grid list screens from the BeeTnc check and adds it over the current
     * fragment with request code 1, so the target fragment can receive the result.
     */
    public static void abrirFormGrades(Bundle params, Fragment vlr_TargetFragment) {
        if (BeeTnc.isBeneTu())
            BeeUtils.navegacao(ProdutosGradeListaNewForm.class, params, true, vlr_TargetFragment, 1);
        else
            BeeUtils.navegacao(ProdutosGradeListaForm.class, params, true, vlr_TargetFragment, 1);
    }

	/**
	 * Converts dp to pixels with the display density, truncating: 10 dp at density 2.625 gives 26.
	 */
	public static int dp2px(Context ctx, int dp) {
		Resources r = ctx.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

    public static Bitmap decodeSampledBitmapFromResource(byte[] imageData, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromResource(imageData, reqWidth, reqHeight, false);
    }

    /**
     * Optionally shrinks the encoded bytes first, then decodes in two passes. The first pass reads
     * only the dimensions, and the second decodes with a power-of-two sample size chosen for the
     * requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] imageData, int reqWidth, int reqHeight, boolean bolReduzir) {

        if (bolReduzir)
            imageData = fileImageReduce(imageData);

        // Passo 1: Medir as dimensões da imagem sem carregá-la na memória
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

        // Passo 2: Calcular o valor de inSampleSize com base no tamanho da ImageView
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Passo 3: Decodificar e redimensionar a imagem de acordo com o inSampleSize calculado
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
    }

    /**
     * Applies one 80% resize to the file's image, re-encodes it as JPEG, then runs the byte-array
     * loop to bring it to the size limit.
     */
    public static byte[] fileImageReduce(File file) {
        byte[] byteArray = null;
        try {
            Bitmap originalBitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, null);

            // Reduzir 20% da largura
            int newWidth = (int) (originalBitmap.getWidth() * 0.8);

            // Reduzir 20% da altura
            int newHeight = (int) (originalBitmap.getHeight() * 0.8);

            // Reduzir a imagem
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);

            // Converter o Bitmap reduzido de volta em um array de bytes
            java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = fileImageReduce(stream.toByteArray());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return byteArray;
    }

    /**
     * Repeats until the encoded size is at most 250,000 bytes. Each pass scales both sides by 0.8
     * and re-encodes as JPEG at quality 100, so 4000x3000 goes to 3200x2400, then 2560x1920.
     */
    public static byte[] fileImageReduce(byte[] imageData) {
        while (imageData.length > 250 * 1000) {
            // Converter o array de bytes para um Bitmap
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

            // Reduzir 20% da largura
            int newWidth = (int) (originalBitmap.getWidth() * 0.8);

            // Reduzir 20% da altura
            int newHeight = (int) (originalBitmap.getHeight() * 0.8);

            // Reduzir a imagem
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);

            // Converter o Bitmap reduzido de volta em um array de bytes
            java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            imageData = stream.toByteArray();
        }
        return imageData;
    }

    /**
     * Doubles the sample size while half of each side, divided by it, still reaches the request.
     * Example: a 1000x800 image with a 100x100 request has halves 500x400. Its ratios 500/400,
     * 250/200 and 125/100 pass, then 62/50 stops, giving 8, which decodes to about 125x100.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Altura e largura originais da imagem
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Dobra inSampleSize enquanto as metades continuarem maiores ou iguais ao tamanho pedido
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Delegates to BeeTnc.isIcaraBrindes; callers use the result to choose the commission rule.
     */
    public static boolean comissaoEspecifica() {
	    return BeeTnc.isIcaraBrindes();
    }
}
