/*
 * Builds one report image from the fragment arguments, shows it in a draggable view, and lets the
 * user print it over Bluetooth, share it as a JPEG, or remove a contingency NF-e that has not been
 * printed yet. onActivityCreated reads the local printer settings and picks a report generator by
 * tipoRelatorio, leaving the result in mBitmap, which every later step reads. Printing goes
 * through iniciarImpressao, which calls checkBth to get a connection and then imprimir, which
 * sends the image by one of three printer paths chosen by mImpressoraTipo. When no device is
 * known, checkBth opens the device list with code 10; onActivityResult takes the chosen MAC and
 * calls checkBth again, which prints at once if imprimirAgora was set. mFecharJanela, set after
 * printing, makes execAfterBack also leave this screen.
 */
package bee.mobile.form.relatorio;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import bee.mobile.R;
import bee.mobile.form.outros.ListaDispositivosBluetooth;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConexao;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFileProvider;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeNFeContingencia;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.comunicacao.Bluetooth;
import bee.mobile.utils.comunicacao.ESCP;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.internal.ZebraPrinterFactoryHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Set;

public class BeeRelatorio extends BeeFragment {
    /**
     * Activity captured in onActivityCreated; the share listener uses it to read the folder
     * resource and to show toasts.
     */
    private Context cnt;
    /**
     * Shared Bluetooth link. checkBth opens it and closeBth closes it. Printer type 0 writes
     * straight to its output stream, while types 1 and 2 close it before opening their own
     * connection to the printer.
     */
    Bluetooth mBth = new Bluetooth();
    /**
     * Set only for the contingency NF-e report. The remove button and the code that marks the NF-e
     * as printed read its document, and they reach it only when tipoRelatorio is that type.
     */
    private NfeSimplificadaContigencia nfe;
    /**
     * Kept as a field so a successful contingency print can disable it after onActivityCreated has
     * finished.
     */
    private Button btnRemover;

    private BeeConstantes.RELATORIO_TIPO tipoRelatorio;

    /**
     * Rendered report. Null means nothing was generated, so printing and sharing stop early and
     * DrawView draws nothing.
     */
    Bitmap mBitmap = null;
    DrawView mDrawing;

    /**
     * Saved default device, loaded from CONFIGLOCAL. The save dialog writes it as name + ";" +
     * MAC, and iniciarImpressao uses only the text before the first ';'.
     */
    private String mImpressora = null;
    /**
     * Name and MAC of the device to print to. checkBth fills them from a paired device, and
     * onActivityResult fills the MAC from the device list. An open failure clears both.
     */
    private String mImpressoraNome = null;
    private String mImpressoraMac = null;
    /**
     * Passed to every report generator. The value 7 is used only when CONFIGLOCAL has no row.
     */
    private int mImpressoraPapel = 7;
    /**
     * Passed to ESCP.ImageToEsc, so only printer type 0 uses it.
     */
    private int mImpressoraDensidade = 8;
    /**
     * Extra copies after the first print, so 0 prints once and 2 prints three times. Each copy is
     * followed by a pause.
     */
    private int mImpressoraVias = 0;
    /**
     * Chooses the branch in imprimir: 0 writes raw ESC to mBth, 1 uses the Zebra SDK, 2 uses the
     * ESC/POS library. Any other value prints nothing, and imprimir still returns true.
     */
    private int mImpressoraTipo = 0;
    /**
     * Set when iniciarImpressao could not connect. A later successful checkBth, reached from the
     * device list result, then prints at once and clears it.
     */
    private boolean imprimirAgora = false;
    private boolean mImprimirAutomaticamente = false;
    private boolean mNaoMostrarPerguntaSalvarImpressora = false;
    /**
     * Set in each print branch's finally unless the save-device dialog was shown. execAfterBack
     * then also returns from this fragment.
     */
    private boolean mFecharJanela = false;
    /**
     * Set to true when the save-device dialog is shown and never reset in this class, so later
     * prints in the same fragment no longer set mFecharJanela.
     */
    private boolean salvaDispositivo = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up and wired in onActivityCreated.
        return inflater.inflate(R.layout.activity_relatorio, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Impressão/Compartilhamento", "",  0, MainActivity.TIPO_MENU.MENU_BACK);

        cnt = getActivity();

        // Only the first row of CONFIGLOCAL is read. An empty table leaves the field defaults: no
        // saved device, paper 7, density 8, no extra copies, printer type 0.
        Cursor catConfig = BeeDB.getDB3().rawQuery("select * from CONFIGLOCAL", null);
        if (!catConfig.isAfterLast()) {
            catConfig.moveToFirst();

            // The saved default device string, in the name;MAC form that the save dialog writes.
            mImpressora = catConfig.getString(catConfig.getColumnIndex("impressorapadrao"));
            mImpressoraPapel = catConfig.getInt(catConfig.getColumnIndex("impressorapapel"));
            mImpressoraDensidade = catConfig.getInt(catConfig.getColumnIndex("impressoradensidade"));
            mImpressoraVias = catConfig.getInt(catConfig.getColumnIndex("impressoravias"));
            mImpressoraTipo = catConfig.getInt(catConfig.getColumnIndex("impressoratipo"));

        }
        catConfig.close();

        Bundle extras = getArguments();

        // Report kind that selects the generator below. The flags after it come from the same
        // arguments bundle.
        tipoRelatorio = (BeeConstantes.RELATORIO_TIPO) extras.getSerializable("tipoRelatorio");

        mImprimirAutomaticamente = extras.getBoolean("imprimirAutomatico");
        mNaoMostrarPerguntaSalvarImpressora = extras.getBoolean("naoMostrarPerguntaSalvarImpressora");

        if (tipoRelatorio == null) {
            BeeMsg.showAlert(getActivity(), "Tipo de relatório não definido.\nEntre em contato com nosso suporte.");
        }

        if (extras != null) {
            try {

                // Every branch follows the same order: build the generator with the activity, the
                // serialized xConfig and the paper setting, set its inputs, call geraRelatorio,
                // then read getBitmapRelatorio. mBitmap is assigned only at the end, so a failing
                // generator leaves it null.
                if (tipoRelatorio == BeeConstantes.RELATORIO_TIPO.rtPedido) {

                    // Pedido has three sub-kinds chosen by "relatorioEspecifico". If the value
                    // matches none of them, mBitmap stays null and the "no data" toast is shown.
                    if (BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpeRussiaNoivas == (BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO) extras.getSerializable("relatorioEspecifico")) {
                        PedidoRussia r = new PedidoRussia(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                        r.setPedido(extras.getInt("pedidoCodigo"));
                        r.geraRelatorio();
                        mBitmap = r.getBitmapRelatorio();
                    } else if (BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpeSemCabecalhoEmpresa == (BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO) extras.getSerializable("relatorioEspecifico")) {
                        // Same inputs as the standard Pedido below except the company name,
                        // address and city.
                        PedidoSemCabecalhoEmpresa r = new PedidoSemCabecalhoEmpresa(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                        r.setEmpresaDataHora(extras.getString("empresaDataHora"));
                        r.setClienteNome(extras.getString("clienteNome"));
                        r.setClienteCnpj(extras.getString("clienteCnpj"));
                        r.setClienteFone(extras.getString("clienteFone"));
                        r.setDocTipo(extras.getString("docTipo"));
                        r.setDocNro(extras.getString("docNro"));
                        r.setDocCondicao(extras.getString("docCondicao"));
                        r.setDocEspecie(extras.getString("docEspecie"));
                        r.setProdutos((ArrayList) extras.getSerializable("produtos"));
                        r.setSomatorioItens(extras.getString("somatorioItens"));
                        r.setSomatorioQtde(extras.getString("somatorioQtde"));
                        r.setSomatorioTotal(extras.getString("somatorioTotal"));
                        r.setSomatorioDesconto(extras.getString("somatorioDesconto"));
                        r.setSomatorioLiquido(extras.getString("somatorioLiquido"));
                        r.geraRelatorio();
                        mBitmap = r.getBitmapRelatorio();
                    } else if (BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpePadrao == (BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO) extras.getSerializable("relatorioEspecifico")) {
                        Pedido r = new Pedido(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                        r.setEmpresaNome(extras.getString("empresaNome"));
                        r.setEmpresaEndereco(extras.getString("empresaEndereco"));
                        r.setEmpresaCidade(extras.getString("empresaCidade"));
                        r.setEmpresaDataHora(extras.getString("empresaDataHora"));
                        r.setClienteNome(extras.getString("clienteNome"));
                        r.setClienteCnpj(extras.getString("clienteCnpj"));
                        r.setClienteFone(extras.getString("clienteFone"));
                        r.setDocTipo(extras.getString("docTipo"));
                        r.setDocNro(extras.getString("docNro"));
                        r.setDocCondicao(extras.getString("docCondicao"));
                        r.setDocEspecie(extras.getString("docEspecie"));
                        r.setProdutos((ArrayList) extras.getSerializable("produtos"));
                        r.setSomatorioItens(extras.getString("somatorioItens"));
                        r.setSomatorioQtde(extras.getString("somatorioQtde"));
                        r.setSomatorioTotal(extras.getString("somatorioTotal"));
                        r.setSomatorioDesconto(extras.getString("somatorioDesconto"));
                        r.setSomatorioLiquido(extras.getString("somatorioLiquido"));
                        r.geraRelatorio();
                        mBitmap = r.getBitmapRelatorio();
                    }
                } else if (tipoRelatorio == BeeConstantes.RELATORIO_TIPO.rtPrestacaoServico) {
                    PrestacaoContas r = new PrestacaoContas(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                    r.setCarga(extras.getInt("cargaCodigo"));

                    r.geraRelatorio();
                    mBitmap = r.getBitmapRelatorio();
                } else if (tipoRelatorio == BeeConstantes.RELATORIO_TIPO.rtNFeSimplificada) {
                    NfeSimplificada r = new NfeSimplificada(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                    r.setDoceDocto( extras.getStringArrayList("doceDoctos") );
                    r.geraRelatorio();
                    mBitmap = r.getBitmapRelatorio();
                } else if (tipoRelatorio == BeeConstantes.RELATORIO_TIPO.rtNFeSimplificadaContigencia) {
                    // Kept in the field, not a local, because the remove button and the
                    // mark-as-printed step need its document later.
                    nfe = new NfeSimplificadaContigencia(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                    nfe.setDoc( extras.getInt("doc") );
                    nfe.geraRelatorio();
                    mBitmap = nfe.getBitmapRelatorio();
                } else if (tipoRelatorio == BeeConstantes.RELATORIO_TIPO.rtBoleto) {
                    Boletos r = new Boletos(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel,
                            extras.getIntegerArrayList("pedidos"), extras.getString("origem") );
                    r.geraRelatorio();
                    mBitmap = r.getBitmapRelatorio();
                } else if (tipoRelatorio == BeeConstantes.RELATORIO_TIPO.rtTesteImpressao) {
                    TesteImpressao r = new TesteImpressao(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                    r.geraRelatorio();
                    mBitmap = r.getBitmapRelatorio();
                } else if (tipoRelatorio == BeeConstantes.RELATORIO_TIPO.rtRecebimento) {
                    Recebimento r = new Recebimento(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                    r.setIdPessoa( BeeUtils.getExtrasInt(extras, "idCliente") );
                    r.geraRelatorio();
                    mBitmap = r.getBitmapRelatorio();
                } else if (tipoRelatorio == BeeConstantes.RELATORIO_TIPO.rtNFeSimplificadaEBoleto) {
                    NfeSimplificada r = new NfeSimplificada(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                    r.setDoceDocto(extras.getStringArrayList("doceDoctos"));
                    r.geraRelatorio();
                    Bitmap bitNFe = r.getBitmapRelatorio();

                    Boletos b = new Boletos(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel,
                            extras.getIntegerArrayList("pedidos"), extras.getString("origem") );
                    b.geraRelatorio();
                    Bitmap bitBoleto = b.getBitmapRelatorio();

                    mBitmap = combineImages(bitNFe, bitBoleto);
                } else if (tipoRelatorio == BeeConstantes.RELATORIO_TIPO.rtManifestoColeta) {
                    ManifestoColeta r = new ManifestoColeta(getActivity(), (xConfig) extras.getSerializable("CONFIG"), mImpressoraPapel);
                    r.setIdMC(BeeUtils.getExtrasInt(extras, "idMC"));
                    r.geraRelatorio();
                    mBitmap = r.getBitmapRelatorio();
                } else {
                    BeeMsg.showAlert(getActivity(), "Tipo de relatório não definido.\nEntre em contato com nosso suporte.");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                BeeUtils.enviarEmail(getActivity(), "Erro ao montar impressão", ex.getMessage(), ex);
            }
        }

        if (mBitmap == null) {
            BeeMsg.showToast(getActivity(), "Sem dados para imprimir!");
        } else {

            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutImagem);
            Button btnImprimir = (Button) findViewById(R.id.btnImprimir);
            Button btnCompartilhar = (Button) findViewById(R.id.btnCompartilhar);
            btnRemover = (Button)findViewById(R.id.btnRemover);

            // Weight 9 lets the preview take the remaining space in the vertical layout above the
            // buttons.
            mDrawing = new DrawView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 9);
            mDrawing.setLayoutParams(lp);
            layout.addView(mDrawing);

            btnImprimir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iniciarImpressao();
                }
            });

            btnCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mBitmap == null) {
                        BeeMsg.showShortToast(cnt, "Relatório não gerado, favor verificar!");
                        return;
                    }

                    // Always the same file name in the folder from the pastaBeeMobile string, so
                    // each share overwrites the previous image. The URI is built before the file
                    // is written.
                    File file = new File(cnt.getString(R.string.pastaBeeMobile), "relatorio"  + ".jpg" );
                    Uri uri = BeeFileProvider.getUri(getActivity(), file );
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    Intent intentCompartilhar = new Intent(android.content.Intent.ACTION_SEND);
                    intentCompartilhar.setType("image/jpeg");
                    intentCompartilhar.putExtra(Intent.EXTRA_SUBJECT, "Relatório " );
                    intentCompartilhar.putExtra(Intent.EXTRA_STREAM, uri);
                    // Lets the chosen app read the content URI without holding storage permission.
                    intentCompartilhar.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intentCompartilhar, "Compartilhar com:"));
                }
            });

            // Enabled only for a contingency NF-e that is not marked as printed. The && stops
            // before nfe.getDoc() for every other report type, where nfe is null.
            btnRemover.setEnabled( BeeConstantes.RELATORIO_TIPO.rtNFeSimplificadaContigencia.equals(tipoRelatorio) && !BeeNFeContingencia.nfeJaImpressa(nfe.getDoc()) );
            btnRemover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeeMsg.showAlertYesNo(
                            getActivity(),
                            "Enquanto a NF-e em Contingência não é impressa, a mesma pode ser removida.\nDeseja fazer isso?",
                            "Não",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            },
                            "Sim",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Returns to the previous screen whether the removal succeeded
                                    // or not, because the shown image no longer matches stored
                                    // data after a removal.
                                    if(BeeNFeContingencia.removeNFeNaoImpressa(nfe.getDoc())) {
                                        BeeMsg.showShortToast(getActivity(), "NF-e em Contingência removida com sucesso!");
                                    } else {
                                        BeeMsg.showShortToast(getActivity(), "Erro durante remoção da NF-e em Contingência!");
                                    }

                                    fragmentoVoltar();
                                }
                            });
                }
            });

            // When the caller asks for automatic printing, the same path as the Print button runs
            // as soon as the preview is ready.
            if (mImprimirAutomaticamente) {
                iniciarImpressao();
            }

        }

    }

    /**
     * Stacks bitmap2 under bitmap1 on a canvas as wide as bitmap1. For example, 384x1000 and
     * 384x600 give 384x1600 with bitmap2 drawn from y = 1000. A wider bitmap2 is cut on the right,
     * and a narrower one leaves transparent pixels.
     */
    public Bitmap combineImages(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap combined = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight() + bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        canvas.drawBitmap(bitmap1, 0f, 0f, null);
        canvas.drawBitmap(bitmap2, 0f, bitmap1.getHeight(), null);
        return combined;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // 10 is the code that checkBth uses to open the device list, and the list returns the same
        // value as its result code.
        if (resultCode == 10) {
            try {
                String strStatus = data.getExtras().getString("is_connected");

                // The list reports through "is_connected" whether it could connect; "NO" ends here
                // without changing the stored MAC.
                if (strStatus.equals("NO")) {
                    BeeMsg.showShortToast(getActivity(), "Erro ao conectar!");
                    return;
                }

                mImpressoraMac = data.getExtras().getString("MAC");
                String printerName = data.getExtras().getString("NAME");

                // Passes the chosen MAC and name on through setResult with the same code 10.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("MAC", mImpressoraMac);
                resultIntent.putExtra("NAME", printerName);
                setResult(10, resultIntent);

                // A MAC in the expected colon form has 17 characters, for example
                // "00:11:22:33:44:55"; anything else ends handling without calling super.
                if ( mImpressoraMac == null )   { return; }
                if ( mImpressoraMac.contains(":") == false ) { return; }
                if ( mImpressoraMac.length() != 17 )         { return; }

                // mBth is not connected at this point, so checkBth searches the paired devices for
                // this name and opens the link. Because imprimirAgora was set when the first
                // attempt failed, the print then runs from inside checkBth.
                if (printerName != null) {
                    checkBth(printerName);
                    return;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void execAfterBack() {
        // The base class handles the back navigation first; a finished print then also closes this
        // screen.
        super.execAfterBack();

        if (mFecharJanela) { fragmentoVoltar(); }
    }

    private boolean iniciarImpressao() {
        // Turns on Bluetooth through BeeConexao before checkBth looks at the paired devices.
        BeeConexao.HabilitaBluetooth(getActivity());

        String macBluetoothBuscado = "";
        // Keeps the text before the first ';' of the saved default, so "P1;00:11:22:33:44:55"
        // gives "P1". checkBth matches that text against the device names.
        if ( !"".equals(mImpressora) && mImpressora != null) {
            macBluetoothBuscado = mImpressora.split(";")[0];
        }

        // Verifica conexão com a impressora
        if (!checkBth(macBluetoothBuscado) ) {
            // Records that the user asked to print, so that connecting after choosing a device in
            // the list prints without another tap.
            imprimirAgora = true;
            return false;
        }

        // A contingency NF-e is marked as printed only when imprimir reports success, and from
        // then on it can no longer be removed.
        if (imprimir() && BeeConstantes.RELATORIO_TIPO.rtNFeSimplificadaContigencia.equals(tipoRelatorio)) {
            BeeNFeContingencia.marcaVendaComoImpresso(nfe.getDoc());
            btnRemover.setEnabled(false);
        }

        return true;
    }

    /**
     * Sends mBitmap to the printer kind in mImpressoraTipo, prints the extra copies, then may
     * offer to save the device as the default. Returns false on the missing-bitmap guard and on
     * every caught failure, and true otherwise. The loading indicator is cancelled on every exit.
     */
    private boolean imprimir() {

        if (mBitmap  == null) {
            BeeMsg.showMessage(getActivity(), "Atenção", "Sem dados para imprimir!");
            return false;
        }

        try {
            BeeLoading be = new BeeLoading(getActivity(), "Imprimindo...");
            be.handleMsg.start();

            switch (mImpressoraTipo) {
                // Bluetooth Android
                case 0:
                    try {
                        // Writes the image as an ESC raster to the stream that checkBth opened.
                        // The extra copies are sent only if this first write returns true; if it
                        // returns false, nothing more is sent and imprimir still returns true.
                        if (ESCP.ImageToEsc( mBitmap, mBth.Ostream, 8, mImpressoraDensidade )) {

                            try {
                                // These sleeps block the thread that called imprimir: 5 seconds
                                // after the first copy and 10 seconds after each extra copy.
                                Thread.sleep(5000);
                            } catch (Exception et) {
                                // Silent
                            }

                            for (int i=0; i < mImpressoraVias; i++) {
                                ESCP.ImageToEsc( mBitmap, mBth.Ostream, 8, mImpressoraDensidade );
                                try {
                                    Thread.sleep(10000);
                                } catch (Exception et) {
                                    // Silent
                                }
                            }

                            // Offers to save only when a MAC is known, the name;MAC pair differs
                            // from the saved default, and the caller did not turn the question
                            // off. Both answers leave this screen. "Sim" writes the pair into
                            // every configlocal row, since the update has no WHERE clause.
                            if ( !"".equals(mImpressoraMac) && !(mImpressoraNome  + ";" + mImpressoraMac).equals(mImpressora) && !mNaoMostrarPerguntaSalvarImpressora ) {
                                be.cancel();

                                // Marks that the dialog now owns leaving the screen, so the
                                // finally block below does not also set mFecharJanela.
                                salvaDispositivo = true;
                                BeeMsg.showAlertYesNo(
                                        getActivity(),
                                        "Marcar dispositivos como padrão?\n\n" +
                                        "* Isso faz com que o dispositivo seja usado automáticamente na próxima vez que precisar imprimir.\n" +
                                        "Para limpar o dispositivo padrão, vá em 'Configuração local'.",
                                        "Não",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                fragmentoVoltar();
                                            }
                                        },
                                        "Sim",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                BeeDB.getDB3().execSQL("update configlocal set impressorapadrao=?", new Object[]{ mImpressoraNome  + ";" + mImpressoraMac });
                                                BeeMsg.showShortToast(getActivity(), "Dispositivo salvo!");
                                                fragmentoVoltar();
                                            }
                                        });
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        be.cancel();

                        String msg = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
                        BeeMsg.showAlert(getActivity(), msg);
                        BeeUtils.enviarEmail(getActivity(), "Erro ao o imprimir", ex.getMessage(), ex);
                        return false;
                    } finally {
                        closeBth();
                        if (!salvaDispositivo) {
                            mFecharJanela = true;
                        }
                        be.cancel();
                    }

                    break;
                // Zebra
                case 1:

                    com.zebra.sdk.comm.BluetoothConnection zco=null;
                    com.zebra.sdk.comm.Connection zc = null;
                    try {
                        // Frees the shared socket so the Zebra SDK can open its own Bluetooth
                        // connection to the same MAC.
                        mBth.Close();
                        zco = new com.zebra.sdk.comm.BluetoothConnection(mImpressoraMac);
                        zc = zco;

                        zco.open();

                        ZebraPrinter zp;

                        // When BeeTnc.isPaoDoSul() is true, the printer language is fixed to ZPL;
                        // otherwise the SDK factory asks the printer which language it uses.
                        if ( BeeTnc.isPaoDoSul() ) {
                            zp = ZebraPrinterFactoryHelper.getInstance(PrinterLanguage.ZPL, zco);
                        } else {
                            zp = ZebraPrinterFactory.getInstance(zco);
                        }

                        // Two "! U1" line commands are sent raw on the open connection before any
                        // image.
                        zco.write(("! U1 JOURNAL\r\n" + "! U1 SETFF 50 2\r\n").getBytes() );

                        // Prints the whole bitmap at the origin. The last argument false tells the
                        // SDK that the image is not placed inside a format the caller has already
                        // opened.
                        zp.printImage(new ZebraImageAndroid(mBitmap), 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), false);

                        Thread.sleep(5000);

                        for (int i=0; i < mImpressoraVias; i++) {
                            zp.printImage(new ZebraImageAndroid(mBitmap), 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), false);
                            Thread.sleep(10000);
                        }

                        if ( !"".equals(mImpressoraMac) && !(mImpressoraNome  + ";" + mImpressoraMac).equals(mImpressora) && !mNaoMostrarPerguntaSalvarImpressora ) {
                            be.cancel();

                            salvaDispositivo = true;
                            BeeMsg.showAlertYesNo(
                                    getActivity(),
                                    "Marcar dispositivos como padrão?\n\n" +
                                    "* Isso faz com que o dispositivo seja usado automáticamente na próxima vez que precisar imprimir.\n" +
                                    "Para limpar o dispositivo padrão, vá em 'Configuração local'.",
                                    "Não",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            fragmentoVoltar();
                                        }
                                    },
                                    "Sim",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            BeeDB.getDB3().execSQL("update configlocal set impressorapadrao=?", new Object[]{ mImpressoraNome  + ";" + mImpressoraMac });
                                            BeeMsg.showShortToast(getActivity(), "Dispositivo salvo!");
                                            fragmentoVoltar();
                                        }
                                    });
                        }

                    } catch (ConnectionException ex) {
                        ex.printStackTrace();
                        be.cancel();

                        String msg = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
                        BeeMsg.showAlert(getActivity(), msg);
                        BeeUtils.enviarEmail(getActivity(), "Erro ao imprimir", ex.getMessage(), ex);
                        return false;
                    } catch (ZebraPrinterLanguageUnknownException ex) {
                        ex.printStackTrace();
                        be.cancel();

                        String msg = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
                        BeeMsg.showAlert(getActivity(), msg);
                        BeeUtils.enviarEmail(getActivity(), "Erro ao imprimir", ex.getMessage(), ex);
                        return false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        be.cancel();

                        String msg = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
                        BeeMsg.showAlert(getActivity(), msg);
                        BeeUtils.enviarEmail(getActivity(), "Erro ao imprimir", ex.getMessage(), ex);
                        return false;
                    } finally {
                        // zc is null when creating the connection failed, so there is nothing to
                        // close; a failure while closing only shows an alert.
                        try {
                            if (zc != null) {
                                zc.close();
                            }
                        } catch (ConnectionException ex) {
                            ex.printStackTrace();
                            be.cancel();

                            String msg = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
                            BeeMsg.showAlert(getActivity(), msg);
                        }
                        if (!salvaDispositivo) {
                            mFecharJanela = true;
                        }
                        be.cancel();
                    }

                    break;
                // ESC/P
                case 2:
                    BluetoothConnection selectedDevice = null;

                    try {
                        // Lists the paired Bluetooth devices that the ESC/POS library sees as
                        // printers. The loop leaves selectedDevice on the last one in the list.
                        BluetoothPrintersConnections printers = new BluetoothPrintersConnections();

                        BluetoothConnection[] escPrinters = printers.getList();
                        if(escPrinters != null && escPrinters.length > 0){
                            for(BluetoothConnection printer : escPrinters){
                                selectedDevice = printer;
                            }
                        }

                        mBth.Close();

                        try {
                            // A connect failure is only logged, and the printer object below is
                            // built with the same connection anyway.
                            selectedDevice.connect(); // This will connect to bluetooth printer device.
                        } catch (EscPosConnectionException e) {
                            e.printStackTrace();
                        }

                        // The constructor takes the connection, the printer resolution in dpi, the
                        // printable width in millimetres and the number of characters per line.
                        EscPosPrinter printer = new EscPosPrinter(
                                selectedDevice,
                                201,
                                77f,
                                32);

                        // The PNG encode and decode gives a separate decoded copy of the report,
                        // which is the one cut into strips.
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        Bitmap originalImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                        int imageWidth = originalImage.getWidth();
                        int imageHeight = originalImage.getHeight();

                        // Define o tamanho máximo de cada parte (em pixels)
                        int maxPartHeight = 256;
                        int partYStart = 0;
                        int partHeight;

                        StringBuilder imagePartBuilder = new StringBuilder();
                        while (partYStart < imageHeight) {
                            if(partYStart + maxPartHeight >= imageHeight) {
                                partHeight = imageHeight - partYStart;
                            } else {
                                partHeight = maxPartHeight;
                            }

                            Bitmap imagePart = Bitmap.createBitmap(originalImage, 0, partYStart, imageWidth, partHeight);

                            // Each strip becomes one <img> tag holding the library's hexadecimal
                            // form of the image, one tag per line of formatted text.
                            imagePartBuilder.append("<img>")
                                .append(PrinterTextParserImg.bitmapToHexadecimalString(printer, imagePart))
                                .append("</img>\n");

                            partYStart += maxPartHeight;
                        };

                        // Prints all strips as one formatted text job and then feeds paper by 20
                        // mm, converted to printer dots.
                        printer.printFormattedText(imagePartBuilder.toString(), printer.mmToPx(20f));

                        Thread.sleep(5000);

                        // Each extra copy cuts the same strips again and sends an identical job,
                        // with a 5 second pause after each one.
                        for (int i=0; i < mImpressoraVias; i++) {
                            imagePartBuilder.setLength(0);

                            partYStart = 0;
                            while (partYStart < imageHeight) {
                                if(partYStart + maxPartHeight >= imageHeight) {
                                    partHeight = imageHeight - partYStart;
                                } else {
                                    partHeight = maxPartHeight;
                                }

                                Bitmap imagePart = Bitmap.createBitmap(originalImage, 0, partYStart, imageWidth, partHeight);

                                imagePartBuilder.append("<img>")
                                        .append(PrinterTextParserImg.bitmapToHexadecimalString(printer, imagePart))
                                        .append("</img>\n");

                                partYStart += maxPartHeight;
                            };

                            printer.printFormattedText(imagePartBuilder.toString(), printer.mmToPx(20f));

                            if(i < mImpressoraVias) {
                                Thread.sleep(5000);
                            }
                        }

                        if ( !"".equals(mImpressoraMac) && !(mImpressoraNome  + ";" + mImpressoraMac).equals(mImpressora) && !mNaoMostrarPerguntaSalvarImpressora ) {
                            be.cancel();

                            salvaDispositivo = true;
                            BeeMsg.showAlertYesNo(
                                    getActivity(),
                                    "Marcar dispositivos como padrão?\n\n" +
                                    "* Isso faz com que o dispositivo seja usado automáticamente na próxima vez que precisar imprimir.\n" +
                                    "Para limpar o dispositivo padrão, vá em 'Configuração local'.",
                                    "Não",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            fragmentoVoltar();
                                        }
                                    },
                                    "Sim",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            BeeDB.getDB3().execSQL("update configlocal set impressorapadrao=?", new Object[]{ mImpressoraNome  + ";" + mImpressoraMac });
                                            BeeMsg.showShortToast(getActivity(), "Dispositivo salvo!");
                                            fragmentoVoltar();
                                        }
                                    });
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        be.cancel();

                        String msg = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
                        BeeMsg.showAlert(getActivity(), msg);
                        BeeUtils.enviarEmail(getActivity(), "Erro ao o imprimir", ex.getMessage(), ex);
                        return false;
                    } finally {
                        // Closes the ESC/POS connection and the shared link whatever the outcome.
                        if (selectedDevice != null) {
                            selectedDevice.disconnect();
                        }
                        closeBth();
                        if (!salvaDispositivo) {
                            mFecharJanela = true;
                        }
                        be.cancel();
                    }
                    break;
            }
        } catch (Exception ex) {
            BeeUtils.enviarEmail(getActivity(), "Erro ao o imprimir", ex.getMessage(), ex);
            return false;
        }

        // Also reached when mImpressoraTipo is not 0, 1 or 2, and nothing was printed in that
        // case.
        return true;
    }

    /**
     * Returns the result of Close only when the link was open; otherwise returns false without
     * doing anything.
     */
    public boolean closeBth() {
        if (mBth.isConnected() ) {
            return mBth.Close();
        }
        return false;
    }

    /**
     * Ensures mBth is connected and returns true when it is. An open link returns true at once,
     * without searching or printing. Otherwise it enables Bluetooth, finds the device, opens it
     * and prints if imprimirAgora is set. It returns false after showing a message or the
     * device-list prompt.
     */
    public boolean checkBth(String descDispositivoBuscado) {
        // Verifica conexão com a impressora
        if ( !mBth.isConnected() ) {
            if (!mBth.Enable()) {
                Alert("Não foi possível habilitar bluetooth!\nTente habilitar manualmente.");
                return false;
            }
            // The first paired device whose name contains the given text sets both MAC and name.
            // Null or empty text skips the search and keeps any MAC already held, such as one just
            // returned by the device list.
            Set<BluetoothDevice> pairedDevices = mBth.GetBondedDevices();

            if (descDispositivoBuscado != null && descDispositivoBuscado != "") {
                for (BluetoothDevice d : pairedDevices) {
                    if (d.getName().contains(descDispositivoBuscado)) {
                        mImpressoraMac = d.getAddress();
                        mImpressoraNome = d.getName();
                        break;
                    }
                }
            }

            // No device could be resolved. The message names the saved default if there is one,
            // else the text that was searched for, else no device at all; "Sim" opens the device
            // list, whose answer arrives in onActivityResult with code 10.
            if ( mImpressoraMac == null ) {
                String msg;

                if ( mImpressora != null && !"".equals(mImpressora)) {
                    String nomeImpressora[] = mImpressora.split(";");
                    msg = "Não foi possível conectar ao dispositivo ["+  nomeImpressora[0] + " - " + nomeImpressora[1] + "].\n\n" +
                            "Ligue ou conecte o dispositivo e tente novamente.\n" +
                            "Listar dispositivos?";

                } else if ( descDispositivoBuscado != null && !"".equals(descDispositivoBuscado)) {
                    msg = "Dispositivo '" + descDispositivoBuscado + "' não foi encontrado!\n" +
                          "Listar dispositivos?";
                } else {
                    msg = "Nenhum dispositivo foi encontrado!\n" +
                          "Listar dispositivos?";
                }

                BeeMsg.showAlertYesNo(
                        getActivity(),
                        msg,
                        "Não",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Não faz nada
                            }
                        },
                        "Sim",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Vai para tela de seleção de dispositivos bluetooth
                                BeeUtils.navegacao(ListaDispositivosBluetooth.class, null, true, BeeRelatorio.this, 10);
                            }
                        });

                return false;
            } else {
                BeeLoading be = new BeeLoading(getActivity(), "Conectando...");
                be.handleMsg.start();

                // When the open fails, the MAC and name are cleared before retrying with empty
                // text. That retry finds no MAC and shows the device-list prompt, so it recurses
                // only one level.
                if (!mBth.Open(mImpressoraMac)) {
                    mImpressoraMac = null;
                    mImpressoraNome = null;
                    mBth.Close();
                    be.cancel();
                    return checkBth("");
                }

                // Set by an earlier failed iniciarImpressao. Printing here completes that request
                // once the device from the list is connected, and marks a contingency NF-e as
                // printed just as iniciarImpressao does.
                if (imprimirAgora) {
                    imprimirAgora = false;
                    be.cancel();
                    if (imprimir() && BeeConstantes.RELATORIO_TIPO.rtNFeSimplificadaContigencia.equals(tipoRelatorio)) {
                        BeeNFeContingencia.marcaVendaComoImpresso(nfe.getDoc());
                        btnRemover.setEnabled(false);
                    }
                }

                be.cancel();
            }
        }

        return true;
    }

    /**
     * Dialog that cannot be dismissed with Back; its only OK button just closes it.
     */
    public void Alert(String Mensagem) {
        AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        ad.setCancelable(false); // This blocks the 'BACK' button
        ad.setMessage(Mensagem);
        ad.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        ad.show();
    }

    /**
     * The back key returns from this fragment, and true is returned for every key code.
     */
    public boolean   onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }
        return true;
    }

    /**
     * Preview that draws mBitmap at an offset (X, Y) and moves it while a finger is dragged, so a
     * long report can be scrolled by hand.
     */
    private class DrawView extends View {
        private boolean move = false;
        private boolean modeZoom = false;
        /**
         * X and Y are where the bitmap's top-left corner is drawn. iX and iY are the touch point
         * minus that corner, taken when a finger goes down, so the image keeps its place under the
         * finger.
         */
        private int X = 0;
        private int Y = 0;
        private int iX = 0;
        private int iY = 0;

        public DrawView(Context context) {
            super(context);

            setBackgroundResource(R.color.titulo_cinza);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int actionMasked = e.getActionMasked();
            int index = e.getActionIndex();

            boolean handled = false;
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                    // Records the grab offset. With the image at Y = -300 and a touch at y = 500,
                    // iY = 800; moving to y = 400 then gives Y = -400, so the image moves up by
                    // 100.
                    iX = (int)e.getX() - X;
                    iY = (int)e.getY() - Y;

                    invalidate();
                    move = true;

                    handled = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger becomes the new grab point, using its own coordinates at
                    // getActionIndex.
                    int x = (int)e.getX(index);
                    int y = (int)e.getY(index);

                    iX = x - X;
                    iY = y - Y;
                    invalidate();

                    move = true;
                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:

                    int pointerCount = e.getPointerCount();
                    // Every pointer writes X and Y in turn, so the pointer with the highest index
                    // sets the final position.
                    for (int i = 0; i < pointerCount; i++) {
                        // Find the x/y of each pointer
                        int xi = (int) e.getX(i);
                        int yi = (int) e.getY(i);
                        if(move) {
                            X = xi - iX;
                            Y = yi - iY;
                        }
                    }

                    invalidate();
                    handled = true;
                    break;

                case MotionEvent.ACTION_UP:
                    move = false;

                    invalidate();
                    handled = true;
                    break;

                // Lifting any finger stops the drag, and the remaining finger does not move the
                // image until a new touch-down.
                case MotionEvent.ACTION_POINTER_UP:
                    move = false;
                    invalidate();
                    handled = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    move = false;
                    handled = true;
                    break;

                default:
                    break;
            }

            // Reports the event as consumed when this view handled it, even if the base View did
            // not.
            return super.onTouchEvent(e) || handled;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mBitmap != null) {
                Paint p = new Paint();
                p.setColor(Color.BLACK);

                // The offset has no limits, so the image can be dragged fully out of view.
                canvas.drawBitmap(mBitmap, X, Y, p);
            }
        }

    } // End of drawing class

}
