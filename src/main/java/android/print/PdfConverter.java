/*
 * Renders an HTML string to a PDF file by loading it into a WebView on the main thread and, once
 * the page has finished, driving the WebView's print adapter by hand through layout and then
 * write. convert stores its inputs in fields of the single shared instance and posts run. The
 * nested callbacks read those fields, and destroy clears them along with the busy flag when the
 * chain finishes or fails. Paper size and margins are read from local parameters on every
 * conversion in getPdfPrintAttrs.
 */
package android.print;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

/**
 * Turns an HTML text into a PDF file through a WebView's print adapter, then runs the callback.
 * It sits in android.print because the layout/write callbacks can only be built from here.
 * Paper and margin come from CONFIGLOCAL impressorapapel (ISO A<n>) and impressorapapel_margem (mm).
 */
public class PdfConverter implements Runnable {

    /**
     * Created lazily by getInstance and shared by every caller, so the fields below describe one
     * conversion at a time.
     */
    private static PdfConverter sInstance;

    private Context mContext;
    private String mHtmlString;
    private File mPdfFile;
    private Runnable mOnConcluido;
    private WebView mWebView;
    /**
     * Set by convert and cleared only by destroy; while it is true, further convert calls return
     * without doing anything.
     */
    private boolean mIsCurrentlyConverting;

    private PdfConverter() {
    }

    /**
     * Synchronized so that threads calling it at the same time all get the same instance.
     */
    public static synchronized PdfConverter getInstance() {
        if (sInstance == null) {
            sInstance = new PdfConverter();
        }
        return sInstance;
    }

    @Override
    public void run() {
        // convert posts this method to the main looper, so the WebView is built and loaded on the
        // UI thread; the field keeps it referenced until destroy.
        mWebView = new WebView(mContext);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The adapter is built only after the page has loaded, so it prints the loaded
                // HTML; a null adapter ends the conversion without calling onConcluido.
                final PrintDocumentAdapter documentAdapter = mWebView.createPrintDocumentAdapter();
                if (documentAdapter == null) {
                    destroy();
                    return;
                }
                final PrintAttributes attrs = getPdfPrintAttrs();
                // The old attributes, the cancellation signal and the extras are passed as null;
                // only the new attributes are supplied.
                documentAdapter.onLayout(null, attrs, null, new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        // Writes every page into the descriptor opened on mPdfFile; a successful
                        // write leads to concluir, and a failed write leads to destroy alone.
                        documentAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, getOutputFileDescriptor(),
                                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                                    @Override
                                    public void onWriteFinished(PageRange[] pages) {
                                        concluir();
                                    }

                                    @Override
                                    public void onWriteFailed(CharSequence error) {
                                        destroy();
                                    }
                                });
                    }

                    @Override
                    public void onLayoutFailed(CharSequence error) {
                        destroy();
                    }
                }, null);
            }
        });
        // Loading completes in onPageFinished above, which starts the print chain.
        mWebView.loadDataWithBaseURL(null, mHtmlString, "text/HTML", "UTF-8", null);
    }

    /**
     * Writes html into file (its folder is created) and calls onConcluido once the file is written.
     * A call made while another conversion runs is ignored.
     */
    public void convert(Context context, String htmlString, File file, Runnable onConcluido) {
        // The three arguments are checked before the busy test, so a bad call throws even while
        // another conversion runs; onConcluido may be null.
        if (context == null)
            throw new IllegalArgumentException("context não pode ser nulo");
        if (htmlString == null)
            throw new IllegalArgumentException("htmlString não pode ser nulo");
        if (file == null)
            throw new IllegalArgumentException("file não pode ser nulo");

        if (mIsCurrentlyConverting)
            return;

        mContext = context;
        mHtmlString = htmlString;
        mPdfFile = file;
        mOnConcluido = onConcluido;
        // The flag is set before posting, so a second call that arrives before run starts is
        // already ignored.
        mIsCurrentlyConverting = true;
        runOnUiThread(this);
    }

    /**
     * destroy runs first, so the busy flag is already false when onConcluido runs and the callback
     * can start another conversion; destroy does not clear mOnConcluido, so it is still available
     * here.
     */
    private void concluir() {
        destroy();
        if (mOnConcluido != null) {
            mOnConcluido.run();
        }
    }

    private ParcelFileDescriptor getOutputFileDescriptor() {
        try {
            File dir = mPdfFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // createNewFile does nothing if the file already exists; MODE_TRUNCATE then empties
            // it, so an older PDF at the same path is overwritten. Any exception is printed and
            // null is returned.
            mPdfFile.createNewFile();
            return ParcelFileDescriptor.open(mPdfFile, ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private PrintAttributes getPdfPrintAttrs() {
        PrintAttributes.MediaSize[] tamanhos = {
                PrintAttributes.MediaSize.ISO_A0, PrintAttributes.MediaSize.ISO_A1, PrintAttributes.MediaSize.ISO_A2,
                PrintAttributes.MediaSize.ISO_A3, PrintAttributes.MediaSize.ISO_A4, PrintAttributes.MediaSize.ISO_A5,
                PrintAttributes.MediaSize.ISO_A6, PrintAttributes.MediaSize.ISO_A7, PrintAttributes.MediaSize.ISO_A8,
                PrintAttributes.MediaSize.ISO_A9, PrintAttributes.MediaSize.ISO_A10};
        PrintAttributes.MediaSize tamanho = PrintAttributes.MediaSize.ISO_A4;
        PrintAttributes.Margins margens = PrintAttributes.Margins.NO_MARGINS;
        try {
            int papel = BeeUtils.getParamLocalInt("impressorapapel", BeeDB.getDB3());
            // The index is the n of ISO A<n>: 4 picks A4 and 10 picks A10. Zero, negatives and
            // values above 10 keep the A4 default, so A0 is never chosen.
            if (papel > 0 && papel < tamanhos.length) {
                tamanho = tamanhos[papel];
            }
            // Converts millimetres to thousandths of an inch, the unit of PrintAttributes.Margins:
            // "10" gives 10 × 1000 / 25.4 = 393.7, cut to 393. The leading "0" and the comma
            // replacement let ",5" parse as 0.5, which gives 19.
            int margem = (int) (Float.parseFloat("0" + BeeUtils.getParamLocalStr("impressorapapel_margem", BeeDB.getDB3()).trim().replace(",", ".")) * 1000 / 25.4f);
            // Zero or negative results keep NO_MARGINS; the one value is applied to all four
            // sides.
            if (margem > 0) {
                margens = new PrintAttributes.Margins(margem, margem, margem, margem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PrintAttributes.Builder()
                .setMediaSize(tamanho)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(margens)
                .build();
    }

    private void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Drops the per-conversion references and clears the busy flag; mOnConcluido is left set.
     */
    private void destroy() {
        mContext = null;
        mHtmlString = null;
        mPdfFile = null;
        mIsCurrentlyConverting = false;
        mWebView = null;
    }
}
