package bee.mobile.form.outros;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.ui.AppBarConfiguration;
import bee.mobile.R;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.GPSTracker;
import bee.mobile.utils.ItemArquivo;
import bee.mobile.utils.services.VerificaAtualizacao;
import bee.mobile.utils.task.DownloadTask;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import bee.mobile.AtualizarNovoForm;
import bee.mobile.ReceberForm;
import bee.mobile.form.cadastro.ClientesCadastroForm;
import bee.mobile.form.cadastro.ContatosCadForm;
import bee.mobile.form.cadastro.DiarioObraCadForm;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddEquipamento;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddFoto;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddFuncionario;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddTerceirizada;
import bee.mobile.form.cadastro.DiarioObraCadForm_AddVeiculo;
import bee.mobile.form.cadastro.ObraCadForm;
import bee.mobile.form.cadastro.ObraCadForm_AddRequisicao;
import bee.mobile.form.cadastro.ObraCadForm_ItemOrcamento;
import bee.mobile.form.cadastro.ObraCadForm_ItemRequisicao;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.lista.CatalogoForm;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.form.lista.ConsultaPedidosLista;
import bee.mobile.form.lista.ContatosListaForm;
import bee.mobile.form.lista.ControleCaixasListaForm;
import bee.mobile.form.lista.DiarioObraListaForm;
import bee.mobile.form.lista.EquipamentoListaForm;
import bee.mobile.form.lista.FuncionarioListaForm;
import bee.mobile.form.lista.GruposForm;
import bee.mobile.form.lista.NotaListaForm;
import bee.mobile.form.lista.ObraListaForm;
import bee.mobile.form.lista.OrdemCompraListaForm;
import bee.mobile.form.lista.PaginaFotos;
import bee.mobile.form.lista.PedidoListaForm;
import bee.mobile.form.lista.PositivacaoForm;
import bee.mobile.form.lista.ProdutosForm;
import bee.mobile.form.lista.ProdutosGradeListaForm;
import bee.mobile.form.lista.TerceirizadaListaForm;
import bee.mobile.form.lista.VeiculoListaForm;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.utils.BeeTnc;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;
import bee.mobile.ConfiguracaoLocalForm;
import bee.mobile.ConfigurarForm;
import bee.mobile.exception.MacAddressException;
import bee.mobile.form.cadastro.ControleCaixasCadForm;
import bee.mobile.form.cadastro.EntregaRomaneioCadForm;
import bee.mobile.form.cadastro.FechamentoCargaForm;
import bee.mobile.form.lista.CompromissosLista;
import bee.mobile.form.lista.EntregaCanhotoListaForm;
import bee.mobile.form.lista.EntregaRomaneioListaForm;
import bee.mobile.form.lista.ManifestoColetaListaForm;
import bee.mobile.form.lista.OrdemCargaListaForm;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import android.database.sqlite.SQLiteDatabase;
import android.view.Display;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;
import bee.mobile.utils.BeeDebug;
import bee.mobile.utils.BeeGlobal;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.services.VerificaImportacao;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Build;
import androidx.appcompat.widget.AppCompatTextView;
import android.os.Environment;
import bee.mobile.form.x.util;
import bee.mobile.utils.task.DownloadCompativelTask;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import android.os.Handler;
import android.view.KeyEvent;
import bee.mobile.ParticipantesVendaForm;
import bee.mobile.form.cadastro.CompromissoChamadoCadSemOs;
import bee.mobile.form.cadastro.ManifestoColetaCadForm;
import bee.mobile.form.cadastro.OrdemCompraCadForm;
import bee.mobile.form.cadastro.PedidoCadForm_Financeiro;
import bee.mobile.utils.maps.MapJSActivity;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Hosts the navigation fragments and rebuilds the toolbar menu for whichever fragment is on
 * screen. The menu item and search view fields hold the objects from the most recent
 * onPrepareOptionsMenu call and are replaced every time it runs.
 *
 * Main host activity: drives the navigation drawer, the options menu, the floating action buttons
 * and the fragment back stack for the forms it opens.
 */
@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Single configuration object for the activity's life: created in onCreate, filled by
     * LoadConfig1 and LoadConfig2, published through BeeUtils.getObj().xconfig and handed to each
     * navigated form in a Bundle under the key CONFIG. Abrir resets and reloads its fields in
     * place rather than creating a new instance.
     */
    private xConfig xconfig                 = null;
    /**
     * dirdata is the parent of getDatabasePath("."), that is the app's databases directory, and is
     * the unpack target for r3.zip. dirSD is the external storage root with a trailing slash, set
     * by verAtualizacaoSdCard2 as the unpack target for the user's ATT_ zip.
     */
    private String dirdata                  = "", dirSD = "";
    /**
     * Path of the update zip currently being considered. Both storage checks overwrite it while
     * probing candidate locations, and DeletaAttSdCardAgora and AtualizaAgoraSDCard act on
     * whatever path it holds at the moment they run, not on a path passed to them.
     */
    private String zipfilename              = "";
    /**
     * Alias of this activity used as a Context inside anonymous listeners, where this would refer
     * to the listener object instead.
     */
    private Context cnt                     = this;
    /**
     * versao changes meaning by caller: the app version from BeeUtils, the NR_VERSAO value of
     * empresa_cad in versaoServico, or the package file name read from the versao table in
     * versaoExecuta. url and urlSec are the two base addresses given to the update service; urlDw
     * and urlDwSec are the primary and secondary package addresses passed together to
     * DownloadTask.
     */
    private String versao                   = "", url = "", urlSec = "", urlDw = "", urlDwSec = "";
    /**
     * One progress dialog built in onCreate and reused by every DownloadTask; each download
     * overwrites its message and its cancel listener, so cancelling the dialog stops the task that
     * set the listener last.
     */
    private ProgressDialog pDialog;
    /**
     * Action view of the search menu item, fetched again on every onPrepareOptionsMenu; the query
     * listener on it is the one bound by the branch of the fragment that was on screen during the
     * last preparation.
     */
    public SearchView mSearchView;
    public Toolbar mToolbar;
    /**
     * Page size of the backup file picker: loadAtual starts at this value and ProcurarFile raises
     * it by 20 for each tap on the load-more entry.
     */
    private static final int LOAD_MAIS      = 20;
    /**
     * Same text as the sentinel entry that ProcurarFile appends and compares against; that code
     * uses the literal, so the two must change together.
     */
    private static final String MAIS        = "Carregar mais...";
    public NavigationView mNavigationView;
    /**
     * Intent action of an external barcode scanner app; the requestCode 0 branch of
     * onActivityResult reads the SCAN_RESULT and SCAN_RESULT_FORMAT extras that such a scan
     * returns.
     */
    static final String ACTION_SCAN        = "com.google.zxing.client.android.SCAN";
    /**
     * Number of newest backup files ProcurarFile considers. It is never reset, so reopening the
     * picker from the menu keeps the last enlarged size.
     */
    private int loadAtual                   = LOAD_MAIS;
    /**
     * Entries of the backup picker, cleared and refilled on each ProcurarFile call; the dialog's
     * click handler indexes into it by position, so it has to match the dialog that is open.
     */
    private List<ItemArquivo> listaArq = new ArrayList<>();
    /**
     * Timer of the periodic update check, created in versaoAgendaAtualizacao and cancelled either
     * in onStop or by versaoExecuta as soon as a new package is found.
     */
    private Timer timerAtualiza       = null;
    private TimerTask myTimerTask     = null;

    //Variaveis referente a ajustes na interface de users
    private String cVersaoSistema               = "1.03";
    /**
     * Drawer header labels, filled in onCreate and refreshed by Abrir after each configuration
     * reload.
     */
    private TextView lblNomeUsuario             = null;
    private TextView lblDataAtualizacao         = null;
    private TextView lblVersao                  = null;
    /**
     * Replaced by a new GPSTracker on every location menu request.
     */
    private GPSTracker gps                      = null;
    /**
     * Header views of the background image synchronisation: the layout is clickable to retry or
     * report errors, the two labels are updated through setImagemStatusTotal, setImagemStatusTexto
     * and setImagemStatusColor.
     */
    private LinearLayout mLayoutTotalImagens    = null;
    private TextView mImagensSincronizadasTotal = null;
    private TextView mImagensSincronizadasStatus = null;
    /**
     * Toolbar items captured in onPrepareOptionsMenu. They are null until the menu has been
     * prepared once, which is why setVisibleFloatingAction checks them before use.
     */
    public MenuItem miPesquisar, miInserir, miRemover, miLeitor;
    /**
     * Back stack entry name consumed by the next onBackPressed: when it is set, the stack is
     * popped down to and including that entry, then the field is cleared to null.
     */
    public String mNomeBackStack;
    /**
     * Toolbar navigation mode, written only by setMenu; onKeyDown reads it to turn keys no form
     * handled into a back press while in MENU_BACK mode.
     */
    public TIPO_MENU mTipoMenu;

    /**
     * The main button expands or collapses the two sub-buttons in TP_EXIBIR_OPCOES mode;
     * NovoCliente and NovaOperacao are the sub-buttons it reveals.
     */
    public FloatingActionButton mFloatingActionButton;
    public FloatingActionButton mFloatingActionButtonNovoCliente;
    public FloatingActionButton mFloatingActionButtonNovaOperacao;

    /**
     * TP_EXIBIR_OPCOES: the main floating button expands the sub-buttons. TP_FUNCAO_ADD: the add
     * action belongs to the form on screen and is reached through the toolbar insert item, which
     * calls fabClick.
     */
    public enum TIPO_FLOATING_ACTION_BUTTON {
        TP_EXIBIR_OPCOES, TP_FUNCAO_ADD
    }

    /**
     * Changed back to TP_EXIBIR_OPCOES whenever the side menu mode is set.
     *
     * Starts in option-display mode; onNavigationItemSelected resets it to this value on every
     * drawer selection.
     */
    public TIPO_FLOATING_ACTION_BUTTON mTipoFloatingActionButton = TIPO_FLOATING_ACTION_BUTTON.TP_EXIBIR_OPCOES;

    public DrawerLayout mDrawer;
    public AppBarConfiguration mAppBarConfiguration;
    /**
     * Availability of each floating sub-action, recomputed by controlaBotoes from drawer
     * visibility: the client flag follows nav_cliente, the sales flag nav_venda and the CRM flag
     * nav_crm. fabClick shows NovaOperacao when sales or CRM is available, and
     * setVisibleFloatingAction hides the action when all three are false unless forced.
     */
    public boolean mEnabledFloatingActionButtonCliente = true;
    public boolean mEnabledFloatingActionButtonVenda = true;
    public boolean mEnabledFloatingActionButtonCRM = true;

    /**
     * MENU_LATERAL shows the drawer icon with the drawer unlocked; MENU_BACK shows a back arrow
     * that calls onBackPressed while the drawer stays locked closed.
     */
    public enum TIPO_MENU {MENU_LATERAL, MENU_BACK};

    /**
     * Kept so onStop can stop the update-check service; it stays null if versaoServico has not
     * run.
     */
    private Intent intentAtualizacao;

    /**
     * Starts the VerificaAtualizacao service with the app version, the local database name, the
     * server version from empresa_cad and the two base URLs. The service is started only when the
     * empresa_cad query completes; if the table is missing or the user database cannot be read,
     * the exception is swallowed, falha stays true and no update service runs for this session.
     */
    private void versaoServico() {
        BeeUtils.getObj().setCnt(this);
        versao = "1.00";
        versao = BeeUtils.getObj().versao;
        intentAtualizacao = new Intent(getApplicationContext(), VerificaAtualizacao.class);
        intentAtualizacao.putExtra("VERSAO_MOBILE", versao);
        intentAtualizacao.putExtra("DB",xconfig.cNomedbR3);
        boolean falha = true;
        try {
            // On a fresh cursor isAfterLast is true only for an empty result, so NR_VERSAO is read
            // only when empresa_cad has at least one row; otherwise versao keeps the app version
            // set above.
            Cursor cursor = BeeDB.getDB3_user().rawQuery("select nr_versao from empresa_cad", null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                versao = cursor.getString(cursor.getColumnIndex("NR_VERSAO"));
            }
            cursor.close();
            url = "https://www.apphost.example/mobile/";
            urlSec = "https://www.apphost-alt.example/mobile/";
            falha = false;
        }
        catch (Exception e) {}
        // On failure neither the extras nor startService are applied, leaving intentAtualizacao
        // built but unstarted; onStop still calls stopService on it, which then simply returns
        // false.
        if (!falha) {
            intentAtualizacao.putExtra("VERSAO_GE", versao);
            intentAtualizacao.putExtra("URL", url);
            intentAtualizacao.putExtra("URL_SECUNDARIA", urlSec);
            startService(intentAtualizacao);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called on the main thread by the update timer. It reads the versao table of the main
     * database and, when its ATUALIZAR column is exactly "S", takes the APK column as the name of
     * a new package and asks the user whether to download it. Example: APK "app-5.80.apk" gives
     * urlDw ending in /mobile/new/app-5.80.apk?_nc= followed by the current milliseconds, the
     * suffix making each request address distinct.
     */
    public void versaoExecuta() {
        Cursor cursor;
        // Cleared first so that a row without ATUALIZAR = "S", or a failed query, leaves versao
        // empty and no dialog is shown.
        url = ""; versao = "";
        try {
            // getCursorValido guards the read; a missing table throws inside the try and is only
            // printed.
            cursor = BeeUtils.getCursor("select * from versao", BeeDB.getDB3());
            if ((BeeUtils.getCursorValido(cursor)) && ("S".equals(BeeUtils.getCursorStr(cursor, "ATUALIZAR")))) {
                    versao = BeeUtils.getCursorStr(cursor, "APK");
            }
            BeeUtils.closeCursor(cursor);
            if (versao.contains(".apk")) {
                urlDw  = "https://www.apphost.example/mobile/new/" + versao + "?_nc=" + System.currentTimeMillis();
                urlDwSec = "https://www.apphost-alt.example/mobile/new/" + versao + "?_nc=" + System.currentTimeMillis();
            }
        }
        catch (Exception ex) { ex.printStackTrace();}
        if (versao.contains("apk")) {
            // The timer is cancelled as soon as a package is offered, whether or not the user
            // accepts, so this activity instance checks no further.
            timerAtualiza.cancel();
            // Short alert tone, 200 ms at volume 100, to draw attention to the dialog.
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
            new AlertDialog.Builder( this)
                    .setTitle("Atualizar APP")
                    .setMessage("Existe uma versão nova compatível com o sistema (" + versao + "), deseja atualizar agora?")
                    .setCancelable(true)
                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining clears bolAtualizar in the shared configuration;
                                    // versaoAgendaAtualizacao reads that flag to decide whether to
                                    // schedule checks at all.
                                    xconfig.bolAtualizar = false;
                                }
                            })
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    xconfig.bolAtualizar = true;
                                    // The download reuses the shared progress dialog; its cancel
                                    // listener is replaced so that cancelling aborts this task,
                                    // and the primary and secondary addresses are passed to
                                    // DownloadTask in that order.
                                    final DownloadTask downloadTask = new DownloadTask(cnt, pDialog);
                                    pDialog.setMessage("Baixando o arquivo de atualização (" + versao + "), aguarde...");
                                    pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            downloadTask.cancel(true);
                                        }
                                    });
                                    downloadTask.execute(new String[]{urlDw, urlDwSec});
                                }
                            })
                    .show();
        }
    }

    /**
     * The shorter overloads pass null for the subtitle and 0 for the icon before delegating to
     * BeeTitle.setTitle with its flag set to true.
     */
    public void setActionBarTitle(String intTitle) {
        setActionBarTitle(intTitle, null, 0);
    }

    public void setActionBarTitle(String intTitle, String minTitle) {
        setActionBarTitle(intTitle, minTitle, 0);
    }

    public void setActionBarTitle(String intTitle, String minTitle, int idIcone) {
        BeeTitle.setTitle(this, true, intTitle, minTitle, idIcone);
    }

    /**
     * Locks the drawer closed and hides the toolbar up button; unlock reverses both settings.
     */
    public void lock() {
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void unlock() {
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Switches the toolbar navigation button between opening the drawer and going back, then
     * requests a menu rebuild so onPrepareOptionsMenu can choose items for the new state. Only
     * MENU_LATERAL resets the floating-button mode to TP_EXIBIR_OPCOES; MENU_BACK leaves the
     * current mode untouched.
     */
    public void setMenu (TIPO_MENU tp) {
        mTipoMenu = tp;
        switch (tp) {
            case MENU_LATERAL:
                // Icon and click listener are replaced on each call; with its own listener set,
                // the navigation button no longer reaches onOptionsItemSelected as
                // android.R.id.home.
                mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mTipoFloatingActionButton = TIPO_FLOATING_ACTION_BUTTON.TP_EXIBIR_OPCOES;
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDrawer.openDrawer(GravityCompat.START);
                    }
                });
                break;
            case MENU_BACK:
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_voltar));
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                break;
            default:
                break;
        }
        // invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, which
        // re-examines the fragment on screen.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates one menu holding the items of every form; onPrepareOptionsMenu decides which of
        // them are visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Runs before the menu shows and after every invalidateOptionsMenu. It first hides the shared
     * items, then finds the fragment in the navigation host container and shows only that form's
     * items, attaching listeners that cast the captured frag to its form class. Because each
     * listener captures the fragment found at this moment, the menu has to be invalidated after a
     * navigation, otherwise clicks would reach the form that was on screen before.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        {
            // Kept in a field so that setVisibleSearch and the branches below can toggle it later.
            miPesquisar = menu.findItem(R.id.action_search);

            MenuItem miOrder = menu.findItem(R.id.action_order);

            // Local parameter read on every preparation: when it is on, each keystroke runs the
            // search; when it is off, the text is only stored on the form until submit.
            boolean pesquisaTextoDigitar = BeeUtils.getParamLocalBol("habilitapesquisapordigitar", "1", BeeDB.getDB3());

            miInserir = menu.findItem(R.id.action_ins);
            // Insert, remove and scanner items start hidden and route back into this activity
            // through fabClick, remClick and miLeitorClick, which dispatch to the fragment on
            // screen.
            miInserir.setVisible(false);
            miInserir.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    fabClick();
                    return true;
                }
            });

            miRemover = menu.findItem(R.id.action_rem);
            miRemover.setVisible(false);
            miRemover.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    remClick();
                    return true;
                }
            });

            miLeitor = menu.findItem(R.id.action_leitor);
            miLeitor.setVisible(false);
            miLeitor.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    miLeitorClick();
                    return true;
                }
            });

            // Each findItem below assumes its id exists in R.menu.main; the setVisible calls that
            // follow use the results without null checks.
            MenuItem mi_desinstalar = menu.findItem(R.id.action_desistalar);
            MenuItem mi_limparcache = menu.findItem(R.id.action_limparcache);
            MenuItem mi_mac = menu.findItem(R.id.action_mac);
            MenuItem mi_localizacao = menu.findItem(R.id.action_localizacao);
            MenuItem mi_enviarbackup = menu.findItem(R.id.action_enviarbackup);

            MenuItem mi_cliente_lista_geral = menu.findItem(R.id.action_cliente_lista_geral);
            MenuItem mi_cliente_lista_codigo = menu.findItem(R.id.action_cliente_lista_codigo);
            MenuItem mi_cliente_lista_cidades_definidos = menu.findItem(R.id.action_cliente_lista_cidades_definidos);
            MenuItem mi_cliente_lista_rotas_definidos = menu.findItem(R.id.action_cliente_lista_rotas_definidos);
            MenuItem mi_cliente_lista_atributos_definidos = menu.findItem(R.id.action_cliente_lista_atributos_definidos);
            MenuItem mi_cliente_lista_novos = menu.findItem(R.id.action_cliente_lista_novo);
            MenuItem mi_cliente_lista_receber = menu.findItem(R.id.action_cliente_lista_receber);
            MenuItem mi_cliente_lista_pendente = menu.findItem(R.id.action_cliente_lista_pendente);
            MenuItem mi_cliente_lista_todos = menu.findItem(R.id.action_cliente_lista_todos);

            MenuItem mi_produto_lista_geral = menu.findItem(R.id.action_produto_lista_geral);
            MenuItem mi_produto_lista_codigo = menu.findItem(R.id.action_produto_lista_codigo);
            MenuItem mi_produto_lista_grupos_definidos = menu.findItem(R.id.action_produto_lista_grupos_definidos);
            MenuItem mi_produto_lista_marcas_definidos = menu.findItem(R.id.action_produto_lista_marcas_definidos);
            MenuItem mi_produto_lista_tabpreco_definidos = menu.findItem(R.id.action_produto_lista_tabpreco_definidos);

            MenuItem mi_catalogo_lista_todos = menu.findItem(R.id.action_catalogo_lista_todos);

            MenuItem mi_venda_cadastro_imprimir = menu.findItem(R.id.action_venda_cadastro_imprimir);
            MenuItem mi_venda_cadastro_totais = menu.findItem(R.id.action_venda_cadastro_totais);
            MenuItem mi_venda_cadastro_ultimavenda = menu.findItem(R.id.action_venda_cadastro_ultimavenda);
            MenuItem mi_venda_cadastro_sugestaovenda = menu.findItem(R.id.action_venda_cadastro_sugestaovenda);

            MenuItem mi_ordemcompra_lista_geral = menu.findItem(R.id.action_ordemcompra_lista_geral);
            MenuItem mi_ordemcompra_lista_codigo = menu.findItem(R.id.action_ordemcompra_lista_codigo);
            MenuItem mi_ordemcompra_lista_autorizado = menu.findItem(R.id.action_ordemcompra_lista_autorizado);

            MenuItem mi_obra_lista_geral = menu.findItem(R.id.action_obra_lista_geral);
            MenuItem mi_obra_lista_codigo = menu.findItem(R.id.action_obra_lista_codigo);

            MenuItem mi_diarioobra_lista_geral = menu.findItem(R.id.action_diarioobra_lista_geral);
            MenuItem mi_diarioobra_lista_codigo = menu.findItem(R.id.action_diarioobra_lista_codigo);
            MenuItem mi_diarioobra_lista_codigo_obra = menu.findItem(R.id.action_diarioobra_lista_codigo_obra);

            MenuItem mi_diarioobra_lista_data = menu.findItem(R.id.action_diarioobra_lista_data);
            MenuItem mi_diarioobra_lista_data_hoje = menu.findItem(R.id.action_diarioobra_lista_data_hoje);
            MenuItem mi_diarioobra_lista_data_ontem = menu.findItem(R.id.action_diarioobra_lista_data_ontem);
            MenuItem mi_diarioobra_lista_data_estasemana = menu.findItem(R.id.action_diarioobra_lista_data_estasemana);
            MenuItem mi_diarioobra_lista_data_semanapassada = menu.findItem(R.id.action_diarioobra_lista_data_semanapassada);
            MenuItem mi_diarioobra_lista_data_outroperiodo = menu.findItem(R.id.action_diarioobra_lista_data_outroperiodo);

            MenuItem mi_relatoriohistorico_data = menu.findItem(R.id.action_relatoriohistorico_data);
            MenuItem mi_relatoriohistorico_data_hoje = menu.findItem(R.id.action_relatoriohistorico_data_hoje);
            MenuItem mi_relatoriohistorico_data_ontem = menu.findItem(R.id.action_relatoriohistorico_data_ontem);
            MenuItem mi_relatoriohistorico_data_estasemana = menu.findItem(R.id.action_relatoriohistorico_data_estasemana);
            MenuItem mi_relatoriohistorico_data_semanapassada = menu.findItem(R.id.action_relatoriohistorico_data_semanapassada);
            MenuItem mi_relatoriohistorico_data_outroperiodo = menu.findItem(R.id.action_relatoriohistorico_data_outroperiodo);

            MenuItem mi_historico_vendas_aberto = menu.findItem(R.id.action_historico_vendas_aberto);
            MenuItem mi_historico_vendas_faturado = menu.findItem(R.id.action_historico_vendas_faturado);
            MenuItem mi_historico_vendas_todos = menu.findItem(R.id.action_historico_vendas_todos);

            // The sales-history filters are hidden here but their checked state is never cleared,
            // so it survives between preparations and the HistoricoVendasForm branch can read it.
            mi_historico_vendas_aberto.setVisible(false);
            mi_historico_vendas_faturado.setVisible(false);
            mi_historico_vendas_todos.setVisible(false);

            MenuItem mi_diarioobra_lista_todos = menu.findItem(R.id.action_diarioobra_lista_todos);
            MenuItem mi_diarioobra_lista_inclusos = menu.findItem(R.id.action_diarioobra_lista_inclusos);

            MenuItem mi_funcionario_lista_geral = menu.findItem(R.id.action_funcionario_lista_geral);
            MenuItem mi_funcionario_lista_codigo = menu.findItem(R.id.action_funcionario_lista_codigo);
            MenuItem mi_funcionario_lista_nome = menu.findItem(R.id.action_funcionario_lista_nome);

            MenuItem mi_veiculo_lista_geral = menu.findItem(R.id.action_veiculo_lista_geral);
            MenuItem mi_veiculo_lista_codigo = menu.findItem(R.id.action_veiculo_lista_codigo);
            MenuItem mi_veiculo_lista_nome = menu.findItem(R.id.action_veiculo_lista_nome);
            MenuItem mi_veiculo_lista_placa = menu.findItem(R.id.action_veiculo_lista_placa);
            MenuItem mi_veiculo_lista_numero_interno = menu.findItem(R.id.action_veiculo_lista_numerio_interno);

            MenuItem mi_equipamento_lista_geral = menu.findItem(R.id.action_equipamento_lista_geral);
            MenuItem mi_equipamento_lista_codigo = menu.findItem(R.id.action_equipamento_lista_codigo);

            MenuItem mi_terceirizada_lista_geral = menu.findItem(R.id.action_terceirizada_lista_geral);
            MenuItem mi_terceirizada_lista_codigo = menu.findItem(R.id.action_terceirizada_lista_codigo);
            MenuItem mi_terceirizada_lista_nome = menu.findItem(R.id.action_terceirizada_lista_nome);

            MenuItem mi_cliente_order_codigo = menu.findItem(R.id.action_cliente_order_codigo);
            MenuItem mi_cliente_order_fantasia = menu.findItem(R.id.action_cliente_order_fantasia);
            MenuItem mi_cliente_order_nome = menu.findItem(R.id.action_cliente_order_nome);
            MenuItem mi_cliente_order_vencimento = menu.findItem(R.id.action_cliente_order_vencimento);

            MenuItem mi_produto_order_codigo = menu.findItem(R.id.action_produto_order_codigo);
            MenuItem mi_produto_order_descricao = menu.findItem(R.id.action_produto_order_descricao);
            MenuItem mi_produto_order_referencia = menu.findItem(R.id.action_produto_order_referencia);
            MenuItem mi_produto_estoque_maior = menu.findItem(R.id.action_produto_estoque_maior);
            MenuItem mi_produto_estoque_todos = menu.findItem(R.id.action_produto_estoque_todos);

            MenuItem mi_venda_lista_order_codigo = menu.findItem(R.id.action_venda_lista_order_codigo);
            MenuItem mi_venda_lista_order_fantasia = menu.findItem(R.id.action_venda_lista_order_fantasia);
            MenuItem mi_venda_lista_order_nome = menu.findItem(R.id.action_venda_lista_order_nome);
            MenuItem mi_venda_lista_order_documento = menu.findItem(R.id.action_venda_lista_order_documento);

            MenuItem mi_venda_cadastro_order_codigo = menu.findItem(R.id.action_venda_cadastro_order_codigo);
            MenuItem mi_venda_cadastro_order_descricao = menu.findItem(R.id.action_venda_cadastro_order_descricao);
            MenuItem mi_venda_cadastro_order_insercao = menu.findItem(R.id.action_venda_cadastro_order_insercao);

            MenuItem mi_ordemcompra_order_codigo = menu.findItem(R.id.action_ordemcompra_order_codigo);
            MenuItem mi_ordemcompra_order_fantasia = menu.findItem(R.id.action_ordemcompra_order_fantasia);

            MenuItem mi_obra_lista_order_codigo = menu.findItem(R.id.action_obra_lista_order_codigo);
            MenuItem mi_obra_lista_order_nome = menu.findItem(R.id.action_obra_lista_order_nome);
            MenuItem mi_obra_lista_order_cliente = menu.findItem(R.id.action_obra_lista_order_cliente);

            MenuItem mi_diarioobra_lista_order_codigo = menu.findItem(R.id.action_diarioobra_lista_order_codigo);
            MenuItem mi_diarioobra_lista_order_descricao = menu.findItem(R.id.action_diarioobra_lista_order_descricao);
            MenuItem mi_diarioobra_lista_order_data = menu.findItem(R.id.action_diarioobra_lista_order_data);

            MenuItem mi_funcionario_lista_order_codigo = menu.findItem(R.id.action_funcionario_lista_order_codigo);
            MenuItem mi_funcionario_lista_order_nome = menu.findItem(R.id.action_funcionario_lista_order_nome);

            MenuItem mi_veiculo_lista_order_codigo = menu.findItem(R.id.action_veiculo_lista_order_codigo);
            MenuItem mi_veiculo_lista_order_nome = menu.findItem(R.id.action_veiculo_lista_order_nome);

            MenuItem mi_equipamento_lista_order_codigo = menu.findItem(R.id.action_equipamento_lista_order_codigo );
            MenuItem mi_equipamento_lista_order_nome = menu.findItem( R.id.action_equipamento_lista_order_nome );

            MenuItem mi_terceirizada_lista_order_codigo = menu.findItem( R.id.action_terceirizada_lista_order_codigo );
            MenuItem mi_terceirizada_lista_order_nome = menu.findItem( R.id.action_terceirizada_lista_order_nome );

            MenuItem mi_produto_layout_vertical = menu.findItem( R.id.action_layout_vertical );
            MenuItem mi_produto_layout_grid = menu.findItem( R.id.action_layout_grid );

            // Baseline: every form-specific item is hidden before the branch below shows the
            // subset for the current fragment. The period sub-items are not hidden individually;
            // hiding their parents mi_diarioobra_lista_data and mi_relatoriohistorico_data is
            // enough to hide them.
            miPesquisar.setVisible(false);
            mi_desinstalar.setVisible(false);
            mi_limparcache.setVisible(false);
            mi_mac.setVisible(false);
            mi_localizacao.setVisible(false);
            mi_enviarbackup.setVisible(false);
            mi_cliente_lista_geral.setVisible(false);
            mi_cliente_lista_codigo.setVisible(false);
            mi_cliente_lista_cidades_definidos.setVisible(false);
            mi_cliente_lista_rotas_definidos.setVisible(false);
            mi_cliente_lista_atributos_definidos.setVisible(false);
            mi_cliente_lista_novos.setVisible(false);
            mi_cliente_lista_receber.setVisible(false);
            mi_cliente_lista_pendente.setVisible(false);
            mi_cliente_lista_todos.setVisible(false);

            mi_produto_lista_geral.setVisible(false);
            mi_produto_lista_codigo.setVisible(false);
            mi_produto_lista_grupos_definidos.setVisible(false);
            mi_produto_lista_marcas_definidos.setVisible(false);
            mi_produto_lista_tabpreco_definidos.setVisible(false);

            mi_catalogo_lista_todos.setVisible(false);

            mi_venda_cadastro_imprimir.setVisible(false);
            mi_venda_cadastro_totais.setVisible(false);
            mi_venda_cadastro_ultimavenda.setVisible(false);
            mi_venda_cadastro_sugestaovenda.setVisible(false);

            mi_ordemcompra_lista_geral.setVisible(false);
            mi_ordemcompra_lista_codigo.setVisible(false);
            mi_ordemcompra_lista_autorizado.setVisible(false);

            mi_obra_lista_geral.setVisible(false);
            mi_obra_lista_codigo.setVisible(false);

            mi_diarioobra_lista_geral.setVisible(false);
            mi_diarioobra_lista_codigo.setVisible(false);
            mi_diarioobra_lista_codigo_obra.setVisible(false);

            mi_diarioobra_lista_data.setVisible(false);

            mi_diarioobra_lista_todos.setVisible(false);
            mi_diarioobra_lista_inclusos.setVisible(false);

            mi_funcionario_lista_geral.setVisible(false);
            mi_funcionario_lista_codigo.setVisible(false);
            mi_funcionario_lista_nome.setVisible(false);

            mi_veiculo_lista_geral.setVisible(false);
            mi_veiculo_lista_codigo.setVisible(false);
            mi_veiculo_lista_nome.setVisible(false);
            mi_veiculo_lista_placa.setVisible(false);
            mi_veiculo_lista_numero_interno.setVisible(false);

            mi_equipamento_lista_geral.setVisible(false);
            mi_equipamento_lista_codigo.setVisible(false);

            mi_terceirizada_lista_geral.setVisible(false);
            mi_terceirizada_lista_codigo.setVisible(false);
            mi_terceirizada_lista_nome.setVisible(false);

            miOrder.setVisible(false);

            mi_cliente_order_codigo.setVisible(false);
            mi_cliente_order_fantasia.setVisible(false);
            mi_cliente_order_nome.setVisible(false);
            mi_cliente_order_vencimento.setVisible(false);

            mi_produto_order_codigo.setVisible(false);
            mi_produto_order_descricao.setVisible(false);
            mi_produto_order_referencia.setVisible(false);
            mi_produto_estoque_maior.setVisible(false);
            mi_produto_estoque_todos.setVisible(false);

            mi_venda_lista_order_codigo.setVisible(false);
            mi_venda_lista_order_fantasia.setVisible(false);
            mi_venda_lista_order_nome.setVisible(false);
            mi_venda_lista_order_documento.setVisible(false);

            mi_venda_cadastro_order_codigo.setVisible(false);
            mi_venda_cadastro_order_descricao.setVisible(false);
            mi_venda_cadastro_order_insercao.setVisible(false);

            mi_ordemcompra_order_codigo.setVisible(false);
            mi_ordemcompra_order_fantasia.setVisible(false);

            mi_obra_lista_order_codigo.setVisible(false);
            mi_obra_lista_order_nome.setVisible(false);
            mi_obra_lista_order_cliente.setVisible(false);

            mi_diarioobra_lista_order_codigo.setVisible(false);
            mi_diarioobra_lista_order_descricao.setVisible(false);
            mi_diarioobra_lista_order_data.setVisible(false);

            mi_equipamento_lista_order_codigo.setVisible(false);
            mi_equipamento_lista_order_nome.setVisible(false);

            mi_funcionario_lista_order_codigo.setVisible(false);
            mi_funcionario_lista_order_nome.setVisible(false);

            mi_veiculo_lista_order_codigo.setVisible(false);
            mi_veiculo_lista_order_nome.setVisible(false);

            mi_terceirizada_lista_order_codigo.setVisible(false);
            mi_terceirizada_lista_order_nome.setVisible(false);

            mi_produto_layout_vertical.setVisible(false);
            mi_produto_layout_grid.setVisible(false);

            mi_relatoriohistorico_data.setVisible(false);

            // The search item's action view is a SearchView; hint and submit settings are
            // reapplied here because menu clicks below overwrite the hint with search-type
            // specific text.
            mSearchView = (SearchView) miPesquisar.getActionView();

            mSearchView.setQueryHint("Pesquisar...");
            mSearchView.setSubmitButtonEnabled(true);
            mSearchView.setSaveEnabled(true);
            mSearchView.setQueryRefinementEnabled(true);

            // When the container holds the NavHostFragment itself, the branch below treats it like
            // the dashboard.
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment); // Fragmento que está sendo exibido no momento
            if (frag == null) {
                // Sem fragmento: nenhuma opção extra é exibida
            }else if (frag instanceof DashboardForm || frag instanceof NavHostFragment){
                // Dashboard or bare navigation host: only the maintenance actions are offered,
                // namely uninstall, clear cache, device identifier, location and backup sending.
                mi_desinstalar.setVisible(true);
                mi_limparcache.setVisible(true);
                mi_mac.setVisible(true);
                mi_localizacao.setVisible(true);
                mi_enviarbackup.setVisible(true);
            }else if (frag instanceof ClientesForm){
                // ClientesForm: insertion, search with five search-type choices, four list filters
                // and four orderings.
                miInserir.setVisible(true);
                miPesquisar.setVisible(true);
                mi_cliente_lista_geral.setVisible(true);
                mi_cliente_lista_codigo.setVisible(true);
                mi_cliente_lista_cidades_definidos.setVisible(true);
                mi_cliente_lista_rotas_definidos.setVisible(true);
                mi_cliente_lista_atributos_definidos.setVisible(true);
                mi_cliente_lista_novos.setVisible(true);
                mi_cliente_lista_receber.setVisible(true);
                mi_cliente_lista_pendente.setVisible(true);
                mi_cliente_lista_todos.setVisible(true);

                miOrder.setVisible(true);
                mi_cliente_order_codigo.setVisible(true);
                mi_cliente_order_fantasia.setVisible(true);
                mi_cliente_order_nome.setVisible(true);
                mi_cliente_order_vencimento.setVisible(true);

                // All order items are unchecked before one is checked from the form's saved
                // setting: readConfigOrder 0, 1, 2 and 3 check codigo, fantasia, nome and
                // vencimento respectively, and any other value leaves none checked.
                mi_cliente_order_codigo.setChecked(false);
                mi_cliente_order_fantasia.setChecked(false);
                mi_cliente_order_nome.setChecked(false);
                mi_cliente_order_vencimento.setChecked(false);

                switch (((ClientesForm) frag).readConfigOrder()){
                    case 0:
                        mi_cliente_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_cliente_order_fantasia.setChecked(true);
                        break;
                    case 2:
                        mi_cliente_order_nome.setChecked(true);
                        break;
                    case 3:
                        mi_cliente_order_vencimento.setChecked(true);
                        break;
                }

                switch (((ClientesForm) frag).readConfigLista()){
                    case 0:
                        mi_cliente_lista_novos.setChecked(true);
                        break;
                    case 1:
                        mi_cliente_lista_receber.setChecked(true);
                        break;
                    case 2:
                        mi_cliente_lista_todos.setChecked(true);
                        break;
                    case 3:
                        mi_cliente_lista_pendente.setChecked(true);
                        break;
                }

                // Search-type items change only the hint and the form's search mode; the list
                // filter and order items below also mark themselves checked before calling the
                // form.
                mi_cliente_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ClientesForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_cliente_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((ClientesForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_cliente_lista_cidades_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ClientesForm) frag).tipoPesquisaCidadeDefinido();
                    }
                });
                mi_cliente_lista_rotas_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ClientesForm) frag).tipoPesquisaRotaDefinido();
                    }
                });
                mi_cliente_lista_atributos_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ClientesForm) frag).tipoPesquisaAtributoDefinido();
                    }
                });
                mi_cliente_lista_novos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_cliente_lista_novos.setChecked(true);
                        return ((ClientesForm) frag).listaNovos();
                    }
                });
                mi_cliente_lista_receber.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_cliente_lista_receber.setChecked(true);
                        return ((ClientesForm) frag).listaReceber();
                    }
                });
                mi_cliente_lista_pendente.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_cliente_lista_pendente.setChecked(true);
                        return ((ClientesForm) frag).listaPendente();
                    }
                });
                mi_cliente_lista_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_cliente_lista_todos.setChecked(true);
                        return ((ClientesForm) frag).listaTodos();
                    }
                });
                mi_cliente_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_cliente_order_codigo.setChecked(true);
                        return ((ClientesForm) frag).ordemCodigo();
                    }
                });
                mi_cliente_order_fantasia.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_cliente_order_fantasia.setChecked(true);
                        return ((ClientesForm) frag).ordemFantasia();
                    }
                });
                mi_cliente_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_cliente_order_nome.setChecked(true);
                        return ((ClientesForm) frag).ordemRazao();
                    }
                });
                mi_cliente_order_vencimento.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_cliente_order_vencimento.setChecked(true);
                        return ((ClientesForm) frag).ordemVencimento();
                    }
                });
                // Submit hides the keyboard and runs the search; every text change is stored on
                // the form and triggers a search only when pesquisaTextoDigitar is on. The form's
                // return value tells SearchView whether the event was handled. The other list
                // branches bind their search box the same way.
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ClientesForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ClientesForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ClientesForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ControleCaixasListaForm) {
                // ControleCaixasListaForm only gets the search box, wired like the client list.
                miPesquisar.setVisible(true);
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ControleCaixasListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ControleCaixasListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ControleCaixasListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ProdutosForm){
                // ProdutosForm: search, barcode scanner, five search types, three orderings and
                // two stock filters.
                miPesquisar.setVisible(true);
                miLeitor.setVisible(true);
                mi_produto_lista_geral.setVisible(true);
                mi_produto_lista_codigo.setVisible(true);
                mi_produto_lista_grupos_definidos.setVisible(true);
                mi_produto_lista_marcas_definidos.setVisible(true);
                mi_produto_lista_tabpreco_definidos.setVisible(true);
                miOrder.setVisible(true);
                mi_produto_order_codigo.setVisible(true);
                mi_produto_order_descricao.setVisible(true);
                mi_produto_order_referencia.setVisible(true);
                mi_produto_estoque_maior.setVisible(true);
                mi_produto_estoque_todos.setVisible(true);

                mi_produto_order_codigo.setChecked(false);
                mi_produto_order_descricao.setChecked(false);
                mi_produto_order_referencia.setChecked(false);
                mi_produto_estoque_maior.setChecked(false);
                mi_produto_estoque_todos.setChecked(false);

                // readConfigOrder 0, 1 and 2 check codigo, descricao and referencia; other values
                // leave no order checked.
                switch (((ProdutosForm) frag).readConfigOrder()){
                    case 0:
                        mi_produto_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_produto_order_descricao.setChecked(true);
                        break;
                    case 2:
                        mi_produto_order_referencia.setChecked(true);
                        break;
                }

                // readConfigEstoque 0 checks the all-stock item and 1 the stock-greater item; the
                // two were unchecked just above.
                switch (((ProdutosForm) frag).readConfigEstoque()){
                    case 0:
                        mi_produto_estoque_todos.setChecked(true);
                        break;
                    case 1:
                        mi_produto_estoque_maior.setChecked(true);
                        break;
                }

                // Exibe apenas a opção para trocar para o outro layout
                switch (((ProdutosForm) frag).readLayoutLista()){
                    case 0:
                        mi_produto_layout_vertical.setVisible(false);
                        mi_produto_layout_grid.setVisible(true);
                        break;
                    case 1:
                        mi_produto_layout_vertical.setVisible(true);
                        mi_produto_layout_grid.setVisible(false);
                        break;
                }
                mi_produto_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ProdutosForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_produto_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((ProdutosForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_produto_lista_grupos_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ProdutosForm) frag).tipoPesquisaGrupoDefinido();
                    }
                });
                mi_produto_lista_marcas_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ProdutosForm) frag).tipoPesquisaMarcaDefinido();
                    }
                });
                mi_produto_lista_tabpreco_definidos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ProdutosForm) frag).tipoPesquisaTabelaPrecoDefinido();
                    }
                });
                // Ordering and stock items also restore the generic hint before marking themselves
                // checked and calling the form.
                mi_produto_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_order_codigo.setChecked(true);
                        return ((ProdutosForm) frag).ordemCodigo();
                    }
                });
                mi_produto_order_descricao.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_order_descricao.setChecked(true);
                        return ((ProdutosForm) frag).ordemDescricao();
                    }
                });
                mi_produto_order_referencia.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_order_referencia.setChecked(true);
                        return ((ProdutosForm) frag).ordemReferencia();
                    }
                });
                mi_produto_estoque_maior.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_estoque_maior.setChecked(true);
                        return ((ProdutosForm) frag).estoqueMaior();
                    }
                });
                mi_produto_estoque_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_produto_estoque_todos.setChecked(true);
                        return ((ProdutosForm) frag).estoqueTodos();
                    }
                });
                // The two layout items swap each other's visibility directly, so the toolbar shows
                // the right option even before the menu is prepared again.
                mi_produto_layout_vertical.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_produto_layout_vertical.setVisible(false);
                        mi_produto_layout_grid.setVisible(true);
                        return ((ProdutosForm) frag).layoutVertical();
                    }
                });
                mi_produto_layout_grid.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_produto_layout_vertical.setVisible(true);
                        mi_produto_layout_grid.setVisible(false);
                        return ((ProdutosForm) frag).layoutGrade();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ProdutosForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ProdutosForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ProdutosForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof CatalogoForm){
                miPesquisar.setVisible(true);
                mi_catalogo_lista_todos.setVisible(true);

                mi_catalogo_lista_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((CatalogoForm)frag).todos();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((CatalogoForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((CatalogoForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((CatalogoForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof PedidoListaForm){
                // PedidoListaForm: insertion and four orderings; no search item is shown for this
                // form.
                miInserir.setVisible(true);
                miOrder.setVisible(true);
                mi_venda_lista_order_codigo.setVisible(true);
                mi_venda_lista_order_fantasia.setVisible(true);
                mi_venda_lista_order_nome.setVisible(true);
                mi_venda_lista_order_documento.setVisible(true);

                mi_venda_lista_order_codigo.setChecked(false);
                mi_venda_lista_order_fantasia.setChecked(false);
                mi_venda_lista_order_nome.setChecked(false);
                mi_venda_lista_order_documento.setChecked(false);

                // readConfigOrder 0 to 3 check codigo, fantasia, nome and documento.
                switch (((PedidoListaForm) frag).readConfigOrder()){
                    case 0:
                        mi_venda_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_venda_lista_order_fantasia.setChecked(true);
                        break;
                    case 2:
                        mi_venda_lista_order_nome.setChecked(true);
                        break;
                    case 3:
                        mi_venda_lista_order_documento.setChecked(true);
                        break;
                }

                mi_venda_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_lista_order_codigo.setChecked(true);
                        return ((PedidoListaForm) frag).ordemCodigo();
                    }
                });
                mi_venda_lista_order_documento.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_lista_order_documento.setChecked(true);
                        return ((PedidoListaForm) frag).ordemDocumento();
                    }
                });
                mi_venda_lista_order_fantasia.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_lista_order_fantasia.setChecked(true);
                        return ((PedidoListaForm) frag).ordemFantasia();
                    }
                });
                mi_venda_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_lista_order_nome.setChecked(true);
                        return ((PedidoListaForm) frag).ordemRazao();
                    }
                });
            }else if (frag instanceof PedidoCadForm){
                // PedidoCadForm: print, totals, last sale and sale suggestion actions, plus three
                // item orderings.
                mi_venda_cadastro_imprimir.setVisible(true);
                mi_venda_cadastro_totais.setVisible(true);
                mi_venda_cadastro_ultimavenda.setVisible(true);
                mi_venda_cadastro_sugestaovenda.setVisible(true);

                miOrder.setVisible(true);
                mi_venda_cadastro_order_codigo.setVisible(true);
                mi_venda_cadastro_order_descricao.setVisible(true);
                mi_venda_cadastro_order_insercao.setVisible(true);

                mi_venda_cadastro_order_codigo.setChecked(false);
                mi_venda_cadastro_order_descricao.setChecked(false);
                mi_venda_cadastro_order_insercao.setChecked(false);

                // Insert and scanner appear only while the items tab is the current tab; on other
                // tabs they stay hidden from the baseline.
                if ( ((PedidoCadForm) frag).abaAtual == PedidoCadForm.ABAS_PEDIDO.abaItens.ordinal() ){ //Aba itens
                    miInserir.setVisible(true);
                    miLeitor.setVisible(true);
                }

                // readConfigOrder 0, 1 and 2 check codigo, descricao and insercao.
                switch (((PedidoCadForm) frag).readConfigOrder()){
                    case 0:
                        mi_venda_cadastro_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_venda_cadastro_order_descricao.setChecked(true);
                        break;
                    case 2:
                        mi_venda_cadastro_order_insercao.setChecked(true);
                        break;
                }

                // These four actions return the form's result directly and leave the menu state
                // unchanged.
                mi_venda_cadastro_imprimir.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((PedidoCadForm) frag).imprimir();
                    }
                });
                mi_venda_cadastro_totais.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((PedidoCadForm) frag).totais();
                    }
                });
                mi_venda_cadastro_ultimavenda.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((PedidoCadForm) frag).obterUltimaVenda();
                    }
                });
                mi_venda_cadastro_sugestaovenda.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((PedidoCadForm) frag).obterSugestaoVenda();
                    }
                });
                mi_venda_cadastro_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_cadastro_order_codigo.setChecked(true);
                        return ((PedidoCadForm) frag).ordemCodigo();
                    }
                });
                mi_venda_cadastro_order_descricao.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_cadastro_order_descricao.setChecked(true);
                        return ((PedidoCadForm) frag).ordemDescricao();
                    }
                });
                mi_venda_cadastro_order_insercao.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_venda_cadastro_order_insercao.setChecked(true);
                        return ((PedidoCadForm) frag).ordemInsercao();
                    }
                });
            }else if (frag instanceof OrdemCompraListaForm){
                // OrdemCompraListaForm: search, three search-type items (general, code,
                // authorised) and two orderings.
                miPesquisar.setVisible(true);
                miOrder.setVisible(true);
                mi_ordemcompra_lista_geral.setVisible(true);
                mi_ordemcompra_lista_codigo.setVisible(true);
                mi_ordemcompra_lista_autorizado.setVisible(true);
                mi_ordemcompra_order_codigo.setVisible(true);
                mi_ordemcompra_order_fantasia.setVisible(true);

                mi_ordemcompra_order_codigo.setChecked(false);
                mi_ordemcompra_order_fantasia.setChecked(false);

                // 0 checks codigo; 1 checks fantasia, whose listener calls ordemFornecedor.
                switch (((OrdemCompraListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_ordemcompra_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_ordemcompra_order_fantasia.setChecked(true);
                        break;
                }
                mi_ordemcompra_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_ordemcompra_order_codigo.setChecked(true);
                        return ((OrdemCompraListaForm) frag).ordemCodigo();
                    }
                });
                mi_ordemcompra_order_fantasia.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_ordemcompra_order_fantasia.setChecked(true);
                        return ((OrdemCompraListaForm) frag).ordemFornecedor();
                    }
                });
                mi_ordemcompra_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((OrdemCompraListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_ordemcompra_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((OrdemCompraListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_ordemcompra_lista_autorizado.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((OrdemCompraListaForm) frag).autorizados();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((OrdemCompraListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((OrdemCompraListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((OrdemCompraListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ObraListaForm){
                // ObraListaForm: search with general and code types and three orderings.
                miPesquisar.setVisible(true);
                mi_obra_lista_geral.setVisible(true);
                mi_obra_lista_codigo.setVisible(true);
                miOrder.setVisible(true);
                mi_obra_lista_order_codigo.setVisible(true);
                mi_obra_lista_order_nome.setVisible(true);
                mi_obra_lista_order_cliente.setVisible(true);

                mi_obra_lista_order_codigo.setChecked(false);
                mi_obra_lista_order_nome.setChecked(false);
                mi_obra_lista_order_cliente.setChecked(false);

                // readConfigOrder 0, 1 and 2 check codigo, nome and cliente.
                switch (((ObraListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_obra_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_obra_lista_order_nome.setChecked(true);
                        break;
                    case 2:
                        mi_obra_lista_order_cliente.setChecked(true);
                        break;
                }
                mi_obra_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_obra_lista_order_codigo.setChecked(true);
                        return ((ObraListaForm) frag).ordemCodigo();
                    }
                });
                mi_obra_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_obra_lista_order_nome.setChecked(true);
                        return ((ObraListaForm) frag).ordemNome();
                    }
                });
                mi_obra_lista_order_cliente.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_obra_lista_order_cliente.setChecked(true);
                        return ((ObraListaForm) frag).ordemCliente();
                    }
                });
                mi_obra_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((ObraListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_obra_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((ObraListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ObraListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ObraListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ObraListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ObraCadForm){
                // ObraCadForm: only the query listener is bound; the search item stays hidden
                // unless something calls setVisibleSearch.
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((ObraCadForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((ObraCadForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((ObraCadForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof ObraCadForm_ItemOrcamento){

            }else if (frag instanceof ObraCadForm_AddRequisicao){

            }else if (frag instanceof ObraCadForm_ItemRequisicao){

            }else if (frag instanceof DiarioObraListaForm){
                // DiarioObraListaForm: search with three search types, a date-period submenu, two
                // list filters and three orderings.
                miPesquisar.setVisible(true);
                mi_diarioobra_lista_geral.setVisible(true);
                mi_diarioobra_lista_codigo.setVisible(true);
                mi_diarioobra_lista_codigo_obra.setVisible(true);

                mi_diarioobra_lista_data.setVisible(true);

                miOrder.setVisible(true);
                mi_diarioobra_lista_order_codigo.setVisible(true);
                mi_diarioobra_lista_order_descricao.setVisible(true);
                mi_diarioobra_lista_order_data.setVisible(true);

                mi_diarioobra_lista_todos.setVisible(true);
                mi_diarioobra_lista_inclusos.setVisible(true);

                mi_diarioobra_lista_order_codigo.setChecked(false);
                mi_diarioobra_lista_order_descricao.setChecked(false);
                mi_diarioobra_lista_order_data.setChecked(false);

                mi_diarioobra_lista_todos.setChecked(false);
                mi_diarioobra_lista_inclusos.setChecked(false);

                // readConfigOrder 0, 1 and 2 check codigo, descricao and data.
                switch (((DiarioObraListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_diarioobra_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_diarioobra_lista_order_descricao.setChecked(true);
                        break;
                    case 2:
                        mi_diarioobra_lista_order_data.setChecked(true);
                        break;
                }

                switch (((DiarioObraListaForm) frag).readConfigLista()){
                    case 0:
                        mi_diarioobra_lista_todos.setChecked(true);
                        break;
                    case 1:
                        mi_diarioobra_lista_inclusos.setChecked(true);
                        break;
                }
                mi_diarioobra_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_order_codigo.setChecked(true);
                        return ((DiarioObraListaForm) frag).ordemCodigo();
                    }
                });
                mi_diarioobra_lista_order_descricao.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_order_descricao.setChecked(true);
                        return ((DiarioObraListaForm) frag).ordemDescricao();
                    }
                });
                mi_diarioobra_lista_order_data.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_order_data.setChecked(true);
                        return ((DiarioObraListaForm) frag).ordemData();
                    }
                });
                mi_diarioobra_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((DiarioObraListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_diarioobra_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_diarioobra_lista_codigo_obra.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código da obra...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaCodigoObra();
                    }
                });

                // Period items pass a TIPO_PESQUISA_DATA value to the form and describe the chosen
                // period in the hint.
                mi_diarioobra_lista_data_hoje.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(hoje)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_HOJE);
                    }
                });
                mi_diarioobra_lista_data_ontem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(ontem)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_ONTEM);
                    }
                });
                mi_diarioobra_lista_data_estasemana.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(esta semana)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_ESTASEMANA);
                    }
                });
                mi_diarioobra_lista_data_semanapassada.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(semana passada)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_SEMANAPASSADA);
                    }
                });
                mi_diarioobra_lista_data_outroperiodo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(outro período)...");
                        return ((DiarioObraListaForm) frag).tipoPesquisaData(DiarioObraListaForm.TIPO_PESQUISA_DATA.TP_DT_OUTROPERIODO);
                    }
                });

                // List filter items mark themselves checked before switching the form's list mode.
                mi_diarioobra_lista_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_todos.setChecked(true);
                        return ((DiarioObraListaForm)frag).tipoListaTodos();
                    }
                });
                mi_diarioobra_lista_inclusos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_diarioobra_lista_inclusos.setChecked(true);
                        return ((DiarioObraListaForm)frag).tipoListaInclusos();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((DiarioObraListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((DiarioObraListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((DiarioObraListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof DiarioObraCadForm){
                ((DiarioObraCadForm) frag).setVisiblePesquisar();

                // DiarioObraCadForm decides for itself whether search shows, through
                // setVisiblePesquisar just above; queries are bound as for the lists.
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((DiarioObraCadForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((DiarioObraCadForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((DiarioObraCadForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof DiarioObraCadForm_AddEquipamento){

            }else if (frag instanceof DiarioObraCadForm_AddVeiculo){

            }else if (frag instanceof DiarioObraCadForm_AddFuncionario){

            }else if (frag instanceof DiarioObraCadForm_AddTerceirizada){

            }else if (frag instanceof DiarioObraCadForm_AddFoto){

            }else if (frag instanceof FuncionarioListaForm) {
                // FuncionarioListaForm: search with general, code and name types and two
                // orderings.
                miPesquisar.setVisible(true);
                mi_funcionario_lista_geral.setVisible(true);
                mi_funcionario_lista_codigo.setVisible(true);
                mi_funcionario_lista_nome.setVisible(true);
                miOrder.setVisible(true);
                mi_funcionario_lista_order_codigo.setVisible(true);
                mi_funcionario_lista_order_nome.setVisible(true);

                mi_funcionario_lista_order_codigo.setChecked(false);
                mi_funcionario_lista_order_nome.setChecked(false);

                // 0 checks codigo; 1 checks nome, whose listener calls ordemDescricao.
                switch (((FuncionarioListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_funcionario_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_funcionario_lista_order_nome.setChecked(true);
                        break;
                }
                mi_funcionario_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_funcionario_lista_order_codigo.setChecked(true);
                        return ((FuncionarioListaForm) frag).ordemCodigo();
                    }
                });
                mi_funcionario_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_funcionario_lista_order_nome.setChecked(true);
                        return ((FuncionarioListaForm) frag).ordemDescricao();
                    }
                });
                mi_funcionario_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((FuncionarioListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_funcionario_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((FuncionarioListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_funcionario_lista_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por nome..");
                        return ((FuncionarioListaForm) frag).tipoPesquisaNome();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((FuncionarioListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((FuncionarioListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((FuncionarioListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof VeiculoListaForm){
                // VeiculoListaForm: five search types including plate and internal number, and two
                // orderings.
                miPesquisar.setVisible(true);
                mi_veiculo_lista_geral.setVisible(true);
                mi_veiculo_lista_codigo.setVisible(true);
                mi_veiculo_lista_nome.setVisible(true);
                mi_veiculo_lista_placa.setVisible(true);
                mi_veiculo_lista_numero_interno.setVisible(true);
                miOrder.setVisible(true);
                mi_veiculo_lista_order_codigo.setVisible(true);
                mi_veiculo_lista_order_nome.setVisible(true);

                mi_veiculo_lista_order_codigo.setChecked(false);
                mi_veiculo_lista_order_nome.setChecked(false);

                // 0 checks codigo; 1 checks nome, whose listener calls ordemDescricao.
                switch (((VeiculoListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_veiculo_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_veiculo_lista_order_nome.setChecked(true);
                        break;
                }
                mi_veiculo_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_veiculo_lista_order_codigo.setChecked(true);
                        return ((VeiculoListaForm) frag).ordemCodigo();
                    }
                });
                mi_veiculo_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_veiculo_lista_order_nome.setChecked(true);
                        return ((VeiculoListaForm) frag).ordemDescricao();
                    }
                });
                mi_veiculo_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((VeiculoListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_veiculo_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((VeiculoListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_veiculo_lista_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por nome...");
                        return ((VeiculoListaForm) frag).tipoPesquisaNome();
                    }
                });
                mi_veiculo_lista_placa.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por placa...");
                        return ((VeiculoListaForm) frag).tipoPesquisaPlaca();
                    }
                });
                mi_veiculo_lista_numero_interno.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por número interno...");
                        return ((VeiculoListaForm) frag).tipoPesquisaNumeroInterno();
                    }
                });

                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((VeiculoListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((VeiculoListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((VeiculoListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof EquipamentoListaForm){
                // EquipamentoListaForm: search with general and code types and two orderings.
                miPesquisar.setVisible(true);
                mi_equipamento_lista_geral.setVisible(true);
                mi_equipamento_lista_codigo.setVisible(true);
                miOrder.setVisible(true);
                mi_equipamento_lista_order_codigo.setVisible(true);
                mi_equipamento_lista_order_nome.setVisible(true);

                mi_equipamento_lista_order_codigo.setChecked(false);
                mi_equipamento_lista_order_nome.setChecked(false);

                // 0 checks codigo; 1 checks nome, whose listener calls ordemDescricao.
                switch (((EquipamentoListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_equipamento_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_equipamento_lista_order_nome.setChecked(true);
                        break;
                }
                mi_equipamento_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_equipamento_lista_order_codigo.setChecked(true);
                        return ((EquipamentoListaForm) frag).ordemCodigo();
                    }
                });
                mi_equipamento_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_equipamento_lista_order_nome.setChecked(true);
                        return ((EquipamentoListaForm) frag).ordemDescricao();
                    }
                });
                mi_equipamento_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((EquipamentoListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_equipamento_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((EquipamentoListaForm) frag).tipoPesquisaCodigo();
                    }
                });

                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((EquipamentoListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((EquipamentoListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((EquipamentoListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            }else if (frag instanceof TerceirizadaListaForm){
                // TerceirizadaListaForm: search with general, code and name types and two
                // orderings.
                miPesquisar.setVisible(true);
                mi_terceirizada_lista_geral.setVisible(true);
                mi_terceirizada_lista_codigo.setVisible(true);
                mi_terceirizada_lista_nome.setVisible(true);

                miOrder.setVisible(true);
                mi_terceirizada_lista_order_codigo.setVisible(true);
                mi_terceirizada_lista_order_nome.setVisible(true);

                mi_terceirizada_lista_order_codigo.setChecked(false);
                mi_terceirizada_lista_order_nome.setChecked(false);

                // 0 checks codigo; 1 checks nome, whose listener calls ordemNome.
                switch (((TerceirizadaListaForm)frag).readConfigOrder()){
                    case 0:
                        mi_terceirizada_lista_order_codigo.setChecked(true);
                        break;
                    case 1:
                        mi_terceirizada_lista_order_nome.setChecked(true);
                        break;
                }
                mi_terceirizada_lista_order_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_terceirizada_lista_order_codigo.setChecked(true);
                        return ((TerceirizadaListaForm) frag).ordemCodigo();
                    }
                });
                mi_terceirizada_lista_order_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        mi_terceirizada_lista_order_nome.setChecked(true);
                        return ((TerceirizadaListaForm) frag).ordemNome();
                    }
                });
                mi_terceirizada_lista_geral.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar...");
                        return ((TerceirizadaListaForm)frag).tipoPesquisaGeral();
                    }
                });
                mi_terceirizada_lista_codigo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por código...");
                        return ((TerceirizadaListaForm) frag).tipoPesquisaCodigo();
                    }
                });
                mi_terceirizada_lista_nome.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por nome..");
                        return ((TerceirizadaListaForm) frag).tipoPesquisaNome();
                    }
                });
                mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
                    @Override
                    public boolean onQueryTextSubmit(String query) { //Ao sair da pesquisa
                        BeeUtils.esconderTeclado(MainActivity.this);
                        return ((TerceirizadaListaForm) frag).pesquisar();
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        ((TerceirizadaListaForm) frag).setTextoPesquisa(newText);
                        if (pesquisaTextoDigitar)
                            return ((TerceirizadaListaForm) frag).pesquisar();
                        else
                            return true;
                    }
                });
            } else if (frag instanceof PaginaFotos){
                // Insert and remove appear only when permiteInserir allows changes to this photo
                // page.
                if ( ((PaginaFotos)frag).permiteInserir() ) {
                    miInserir.setVisible(true);
                    miRemover.setVisible(true);
                }
            }else if (frag instanceof assinatura){

            }else if (frag instanceof RelatoriosForm || frag instanceof ReceberForm || frag instanceof BeeRelatorio || frag instanceof AtualizarNovoForm){

            }else if (frag instanceof ContatosListaForm){
                // Besides showing insert, this branch calls ListaContatos(true) on the form every
                // time the menu is prepared while it is on screen.
                miInserir.setVisible(true);
                ((ContatosListaForm) frag).ListaContatos(true);
            }else if (frag instanceof ContatosCadForm){

            }else if (frag instanceof ListaDispositivosBluetooth){

            }else if (frag instanceof ClientesCadastroForm){

            }else if (frag instanceof HistoricoClienteForm){

            }else if (frag instanceof HistoricoListaNotasForm){
                // HistoricoListaNotasForm: only the date-period submenu is shown; its items pass
                // TIPO_PESQUISA_DATA values as in the DiarioObraListaForm branch.
                mi_relatoriohistorico_data.setVisible(true);
                mi_relatoriohistorico_data_hoje.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(hoje)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_HOJE);
                    }
                });
                mi_relatoriohistorico_data_ontem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(ontem)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_ONTEM);
                    }
                });
                mi_relatoriohistorico_data_estasemana.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(esta semana)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_ESTASEMANA);
                    }
                });
                mi_relatoriohistorico_data_semanapassada.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(semana passada)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_SEMANAPASSADA);
                    }
                });
                mi_relatoriohistorico_data_outroperiodo.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mSearchView.setQueryHint("Pesquisar por data(outro período)...");
                        return ((HistoricoListaNotasForm) frag).tipoPesquisaData(HistoricoListaNotasForm.TIPO_PESQUISA_DATA.TP_DT_OUTROPERIODO);
                    }
                });
            }else if (frag instanceof HistoricoMesProdForm){

            }else if (frag instanceof HistoricoNotaForm){

            }else if (frag instanceof HistoricoProdutosForm){

            }else if (frag instanceof HistoricoQuemForm){

            }else if (frag instanceof HistoricoVendasForm){
                // HistoricoVendasForm: three status filters whose checked state persists between
                // preparations.
                mi_historico_vendas_aberto.setVisible(true);
                mi_historico_vendas_faturado.setVisible(true);
                mi_historico_vendas_todos.setVisible(true);

                // A default is chosen only when none of the three is checked; which one depends on
                // a BeeTnc check.
                if ( (!mi_historico_vendas_aberto.isChecked()) && (!mi_historico_vendas_faturado.isChecked()) && (!mi_historico_vendas_todos.isChecked())  ) {
                    if ( BeeTnc.isSalgadosCongelados() )
                        mi_historico_vendas_faturado.setChecked(true);
                    else
                        mi_historico_vendas_todos.setChecked(true);
                }

                mi_historico_vendas_aberto.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_historico_vendas_aberto.setChecked(true);
                        mSearchView.setQueryHint("Filtrar registros ABERTOS");
                        return ((HistoricoVendasForm) frag).tipoPesquisa("A");
                    }
                });
                mi_historico_vendas_faturado.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_historico_vendas_faturado.setChecked(true);
                        mSearchView.setQueryHint("Filtrar registros FATURADOS");
                        return ((HistoricoVendasForm) frag).tipoPesquisa("F");
                    }
                });
                mi_historico_vendas_todos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mi_historico_vendas_todos.setChecked(true);
                        mSearchView.setQueryHint("Filtrar todos os registros");
                        return ((HistoricoVendasForm) frag).tipoPesquisa("");
                    }
                });
            }else if (frag instanceof NexusForm){
                //Não faz nada nessa página...
            }else if (frag instanceof NotaListaForm){

            }else if (frag instanceof ConsultaPedidosLista){

            }else if (frag instanceof GruposForm){

            }else if (frag instanceof PositivacaoForm){

            }else if (frag instanceof PedidoItemx){

            }else if (frag instanceof ProdutosGradeListaForm){

            }else{
                // Any fragment not matched above gets the same maintenance items as the dashboard.
                mi_desinstalar.setVisible(true);
                mi_limparcache.setVisible(true);
                mi_mac.setVisible(true);
                mi_localizacao.setVisible(true);
                mi_enviarbackup.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the activity-level items only. Form items get their own click listeners in
     * onPrepareOptionsMenu, and a listener returning true consumes the click before it reaches
     * this method.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Reached only when no custom navigation listener intercepts the toolbar button, as
        // setMenu installs one.
        if (id == android.R.id.home) {
            mDrawer.openDrawer(Gravity.LEFT);
        } else if (id == R.id.action_desistalar) {
            // Uninstall and cache clearing both ask for confirmation; the cancel listener does
            // nothing beyond closing the dialog.
            DialogInterface.OnClickListener confirmar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BeeUtils.desistalarApp(cnt);
                }
            };

            DialogInterface.OnClickListener cancelar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            };
            BeeMsg.showAlertYesNo(cnt, "Desinstalar aplicativo?", cancelar, confirmar);
        } else if (id == R.id.action_limparcache) {
            DialogInterface.OnClickListener confirmar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BeeMsg.showToast(cnt, "O aplicativo pode ser finalizado...");
                    BeeMsg.showToast(cnt, "Reabra e reconfigure-o!");
                    // && short-circuits: data is cleared only after cache clearing succeeds, and a
                    // failure of either one shows the problem message.
                    if (BeeUtils.limparCacheApp(cnt, null) && BeeUtils.limparDadosApp())
                        BeeMsg.showMessage(cnt, "Cache", "Cache/Dados limpos.");
                    else
                        BeeMsg.showMessage(cnt, "Cache", "Ocorreu um problema ao limpar cache/dados!");
                }
            };

            DialogInterface.OnClickListener cancelar = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            };
            String msg = "Limpar cache/dados do aplicativo?";
            msg += "\n\nEsteja ciente que esse procedimento limpa todos os dados...";
            msg += "\n\nO aplicativo vai ser finalizado.\nApós finalizado reabra e reconfigure-o!";
            BeeMsg.showAlertYesNo(cnt, msg, cancelar, confirmar);
        } else if (id == R.id.action_mac) {
            // copiado turns true only after the identifier is read, placed on the clipboard and
            // the toast is shown; any exception on the way leaves it false and the failure message
            // is shown instead.
            boolean copiado = false;
            String guid = "";
            try {
                guid = BeeUtils.getGUID(cnt);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", guid);
                clipboard.setPrimaryClip(clip);
                BeeMsg.showShortToast(cnt, "GUID copiado(clipboard)!");
                copiado = true;
            } catch (MacAddressException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (copiado)
                BeeMsg.showMessage(cnt, "GUID", "Identificador do dispositivo: " + guid + "\n\nEste identificador é exclusivo da instalação deste aplicativo.\nSe reinstalar o aplicativo outro identificador será gerado.\nIsso não ocorre durante atualização do aplicativo.");
            else
                BeeMsg.showMessage(cnt, "GUID", "Ocorreu um problema a obter o identificador!");
        } else if (id == R.id.action_enviarbackup) {
            // Opens the backup picker at its current page size without enlarging it.
            ProcurarFile(false);
        } else if (id == R.id.action_localizacao) {
            // A new tracker is created per request; if no location can be obtained nothing is
            // shown. Otherwise the coordinates are toasted and a map query for them is opened in
            // the maps app, addressed by explicit package and class name.
            gps = new GPSTracker(this);
            if (gps.canGetLocation()) {
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                gps.getAccuracy();
                Toast.makeText(getApplicationContext(), "Sua localização - \nLat: " + latitude + "\nLong: " + longitude, Toast.LENGTH_LONG).show();
                // abre google maps com coordenada
                String url = "http://maps.google.com/maps?q="+latitude+","+longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the current floating-button mode; see the four-argument overload.
     */
    public void setVisibleFloatingAction(boolean visivel, boolean forcar, boolean outro) {
        setVisibleFloatingAction(visivel, mTipoFloatingActionButton, forcar, outro);
    }

    /**
     * Chooses where the add action lives. In TP_EXIBIR_OPCOES the main floating button carries it
     * and the toolbar insert and scanner items are hidden; in TP_FUNCAO_ADD the toolbar items
     * carry it and every floating button is hidden. Example: forcar false and all three
     * availability flags false make habilitado false, so even visivel true hides the action.
     */
    public void setVisibleFloatingAction(boolean visivel, TIPO_FLOATING_ACTION_BUTTON tipoFloatingActionButton, boolean forcar, boolean outro) {
        mTipoFloatingActionButton = tipoFloatingActionButton;
        // sem forcar, so exibe se alguma das opcoes estiver habilitada
        boolean habilitado = forcar || mEnabledFloatingActionButtonCliente || mEnabledFloatingActionButtonVenda || mEnabledFloatingActionButtonCRM;
        if (mTipoFloatingActionButton == TIPO_FLOATING_ACTION_BUTTON.TP_EXIBIR_OPCOES) {
            if (miInserir != null)
                miInserir.setVisible(false);
            if (miLeitor != null)
                miLeitor.setVisible(false);

            mFloatingActionButton.setVisibility(habilitado && visivel ? View.VISIBLE : View.GONE);
            // Resetting the icon and hiding the sub-buttons collapses any open expansion, so the
            // next fabClick expands again.
            mFloatingActionButton.setImageResource(R.drawable.ic_float_add);
            mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
            mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
        } else {
            // The toolbar items are null before the first menu preparation, hence the checks.
            if (miInserir != null)
                miInserir.setVisible(habilitado && visivel);
            if (miLeitor != null)
                miLeitor.setVisible(habilitado && visivel);

            mFloatingActionButton.setVisibility(View.GONE);
            mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
            mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
        }
    }

    /**
     * Depends on onPrepareOptionsMenu having run, since miPesquisar is assigned there.
     */
    public void setVisibleSearch(boolean visivel) {
        miPesquisar.setVisible(visivel);
    }

    /**
     * Replaces the listener NavigationUI installed in onCreate, so drawer taps navigate through
     * BeeUtils.navegacao with xconfig under CONFIG instead of through the NavController graph. The
     * floating buttons are hidden and their mode reset before the switch; only the dashboard case
     * shows the main button again.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Bundle bundle;

        mFloatingActionButton.setVisibility(View.GONE);
        mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
        mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
        mTipoFloatingActionButton = TIPO_FLOATING_ACTION_BUTTON.TP_EXIBIR_OPCOES;
        mFloatingActionButton.setImageResource(R.drawable.ic_float_add);

        switch (item.getItemId()) {
            case R.id.nav_configurar:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ConfiguracaoLocalForm.class, bundle);
                break;
            case R.id.nav_sincronizar:
                // Synchronisation does not navigate with a bundle; it calls
                // AtualizarNovoForm.executa directly with the configuration and false.
                AtualizarNovoForm.executa(MainActivity.this, xconfig, false);
                break;
            case R.id.nav_conexao:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ConfigurarForm.class, bundle);
                break;
            case R.id.nav_cliente:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ClientesForm.class, bundle);
                break;
            case R.id.nav_controlecaixa:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ControleCaixasListaForm.class, bundle);
                break;
            case R.id.nav_crm:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ContatosListaForm.class, bundle);
                break;
            case R.id.nav_entrega_romaneio:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(EntregaRomaneioListaForm.class, bundle);
                break;
            case R.id.nav_entrega_canhoto:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(EntregaCanhotoListaForm.class, bundle);
                break;
            case R.id.nav_manifestocoleta:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ManifestoColetaListaForm.class, bundle);
                break;
            case R.id.nav_venda:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                // DIGITA "N" is passed to the sales and product lists only.
                bundle.putString("DIGITA", "N");
                BeeUtils.navegacao(PedidoListaForm.class, bundle);
                break;
            case R.id.nav_produto:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                bundle.putString("DIGITA", "N");
                BeeUtils.navegacao(ProdutosForm.class, bundle);
                break;
            case R.id.nav_compromisso:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(CompromissosLista.class, bundle);
                break;
            case R.id.nav_ordemcompra:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(OrdemCompraListaForm.class, bundle);
                break;
            case R.id.nav_ordemcarga:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(OrdemCargaListaForm.class, bundle);
                break;
            case R.id.nav_fechacarga:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(FechamentoCargaForm.class, bundle);
                break;
            case R.id.nav_obra:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(ObraListaForm.class, bundle);
                break;
            case R.id.nav_diarioobra:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(DiarioObraListaForm.class, bundle);
                break;
            case R.id.nav_relatorio:
                bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                BeeUtils.navegacao(RelatoriosForm.class, bundle);
                break;
            case R.id.nav_dashboard:
                // The dashboard is opened without a bundle and is the one destination that shows
                // the main floating button.
                BeeUtils.navegacao(DashboardForm.class);
                mFloatingActionButton.setVisibility(View.VISIBLE);
                break;
            // Exit asks first; finish ends this activity only after "Sim", while "Não" has no
            // listener and just closes the dialog.
            case R.id.nav_sair:
                new AlertDialog.Builder(this)
                    .setTitle("Sair")
                    .setMessage("Sair do aplicativo?")
                    .setCancelable(true)
                    .setNegativeButton("Não", null)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                break;
        }

        // The drawer closes for every item, including ids the switch does not handle; returning
        // true marks the item as selected.
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void fragmentoVoltar() {
        onBackPressed();
    }

    /**
     * Named variant: the next back press pops down to and including the entry named nome, leaving
     * several stacked forms at once.
     */
    public void fragmentoVoltar(String nome) {
        mNomeBackStack = nome;
        onBackPressed();
    }

    /**
     * Top of the fragment back stack: the last entry's name is used as a fragment tag, so forms
     * must be added with the same string as tag and back stack name. Returns null when the stack
     * is empty, the entry has no name or no fragment has that tag; a fragment that is found is
     * cast to BeeFragment.
     */
    private BeeFragment getFragment() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            String lastTag = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            if (lastTag != null) {
                Fragment frag = getSupportFragmentManager().findFragmentByTag(lastTag);
                if (frag != null) return (BeeFragment) frag;
            }
        }
        return null;
    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Lets the top BeeFragment veto leaving: if execBeforeBack throws, nothing is popped.
     * Otherwise one entry, or everything down to mNomeBackStack, is popped immediately so the new
     * top is known at once; that fragment refreshes its bar title, hides the keyboard and runs
     * execAfterBack. With an empty back stack the default handling runs instead.
     */
    @Override
    public void onBackPressed() {
        boolean podeVoltar = true;
        BeeFragment fragment = getFragment();
        if (fragment != null) {
            try {
                fragment.execBeforeBack();
            } catch (Exception e) {
                e.printStackTrace();
                podeVoltar = false;
            }
        }
        if (podeVoltar) {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                // POP_BACK_STACK_INCLUSIVE removes the named entry too; example: stack A, B, C
                // with name B leaves only A.
                if (!BeeUtils.verificaVazio(mNomeBackStack)) {
                    getSupportFragmentManager().popBackStackImmediate(mNomeBackStack, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else
                    getSupportFragmentManager().popBackStackImmediate();
                // Cleared after use so the name cannot affect later back presses.
                mNomeBackStack = null;

                fragment = getFragment();
                if (fragment != null)
                    fragment.updateBarTitle();
            } else {
                super.onBackPressed();
            }
            // fragment is the new top after the pop; when the stack was already empty it is null
            // and both calls are skipped.
            if (fragment != null) {
                BeeUtils.esconderTeclado(fragment.getActivity(), fragment.getView());
                fragment.execAfterBack();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before classes from secondary dex files are loaded.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Toolbar scanner item: opens the camera reader of PedidoCadForm or ProdutosForm when one of
     * them is on screen; any other fragment ignores it.
     */
    public void miLeitorClick() {
        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (fr != null) {
            if (fr instanceof PedidoCadForm)
                ((PedidoCadForm) fr).abreLeitorCamera();
            else if (fr instanceof ProdutosForm)
                ((ProdutosForm) fr).abreLeitorCamera();
        }
    }

    /**
     * Toolbar remove item: only PaginaFotos responds, by removing its selected photo.
     */
    public void remClick() {
        Fragment fr = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (fr != null) {
            if (fr instanceof PaginaFotos)
                ((PaginaFotos) fr).removerFotoSelecionada();
        }
    }

    /**
     * Shared handler of the main floating button and the toolbar insert item. In TP_EXIBIR_OPCOES
     * it toggles the sub-buttons, using NovaOperacao's visibility as the open or closed state; in
     * TP_FUNCAO_ADD it calls the add method of the form on screen.
     */
    public void fabClick() {
        switch (mTipoFloatingActionButton) {
            case TP_EXIBIR_OPCOES: {
                if (mFloatingActionButtonNovaOperacao.getVisibility() == View.VISIBLE) {
                    mFloatingActionButton.setImageResource(R.drawable.ic_float_add);
                    mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
                    mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
                } else {
                    mFloatingActionButton.setImageResource(R.drawable.ic_float_menos);
                    // Expanding shows each sub-button only where its availability flag allows;
                    // example: sales and CRM flags false with the client flag true shows only
                    // NovoCliente, while the icon still switches to the minus image.
                    mFloatingActionButtonNovaOperacao.setVisibility(mEnabledFloatingActionButtonVenda || mEnabledFloatingActionButtonCRM ? View.VISIBLE : View.GONE);
                    mFloatingActionButtonNovoCliente.setVisibility(mEnabledFloatingActionButtonCliente ? View.VISIBLE : View.GONE);
                }
            } break;
            // Fragments not listed here ignore the add action.
            case TP_FUNCAO_ADD: {
                Fragment fr = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                if (fr != null) {
                    if (fr instanceof PedidoListaForm)
                        ((PedidoListaForm) fr).IncluirPedido();
                    else if (fr instanceof PedidoCadForm)
                        ((PedidoCadForm) fr).mostrarListaProdutos();
                    else if (fr instanceof ClientesForm)
                        ((ClientesForm) fr).inclui();
                    else if (fr instanceof ContatosListaForm)
                        ((ContatosListaForm) fr).novo();
                    else if (fr instanceof ObraCadForm)
                        ((ObraCadForm) fr).novoDiarioObra();
                    else if (fr instanceof ObraCadForm_ItemOrcamento)
                        ((ObraCadForm_ItemOrcamento) fr).novo();
                    else if (fr instanceof ObraCadForm_ItemRequisicao)
                        ((ObraCadForm_ItemRequisicao) fr).novo();
                    else if (fr instanceof DiarioObraListaForm)
                        ((DiarioObraListaForm) fr).novo();
                    else if (fr instanceof DiarioObraCadForm)
                        ((DiarioObraCadForm) fr).novo();
                    else if (fr instanceof PaginaFotos) {
                        // PaginaFotos has no add logic of its own: the owning form is looked up by
                        // a tag equal to its fully qualified class name and its anexo is called,
                        // so that form must be in the fragment manager under exactly that tag.
                        PaginaFotos frx = (PaginaFotos)fr;
                        if (frx.getTipoImagem() == PaginaFotos.TIPO_IMAGEM.PEDIDO)
                            ((PedidoCadForm)getSupportFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.PedidoCadForm")).anexo();
                        else if (frx.getTipoImagem() == PaginaFotos.TIPO_IMAGEM.CONTROLE_DE_CAIXA)
                            ((ControleCaixasCadForm)getSupportFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.ControleCaixasCadForm")).anexo();
                        else if (frx.getTipoImagem() == PaginaFotos.TIPO_IMAGEM.ENTREGADOCUMENTO)
                            ((EntregaRomaneioCadForm)getSupportFragmentManager().findFragmentByTag("bee.mobile.form.cadastro.EntregaRomaneioCadForm")).anexo();
                    }
                }
            } break;
        }
    }

    /**
     * Order matters here: views and navigation first, then the BeeUtils and BeeDB contexts before
     * any database access, then storage housekeeping and zip checks, configuration and schema,
     * debug seeding, and finally the header, dialogs and services that read the loaded
     * configuration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.mToolbar);

        this.mFloatingActionButton          = findViewById(R.id.fab_add);
        this.mFloatingActionButtonNovaOperacao = findViewById(R.id.fab_novaoperacao);
        this.mFloatingActionButtonNovoCliente = findViewById(R.id.fab_novocliente);

        // The main button shares fabClick with the toolbar insert item.
        this.mFloatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                fabClick();
            }
        });
        // NovaOperacao opens ClientesForm with TIPOMENU_BACK false; both sub-actions hide all
        // floating buttons after navigating.
        this.mFloatingActionButtonNovaOperacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                bundle.putBoolean("TIPOMENU_BACK", false);
                BeeUtils.navegacao(ClientesForm.class, bundle);
                mFloatingActionButton.setVisibility(View.GONE);
                mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
                mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
            }
        });
        this.mFloatingActionButtonNovoCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                // Passes CODIGO "NOVO" instead of a client code.
                bundle.putString("CODIGO", "NOVO");
                BeeUtils.navegacao(ClientesCadastroForm.class, bundle);
                mFloatingActionButton.setVisibility(View.GONE);
                mFloatingActionButtonNovaOperacao.setVisibility(View.GONE);
                mFloatingActionButtonNovoCliente.setVisibility(View.GONE);
            }
        });

        this.mDrawer = findViewById(R.id.drawer_layout);
        this.mNavigationView = findViewById(R.id.nav_view);

        // Every drawer id is listed as top level, so NavigationUI shows the drawer icon rather
        // than an up arrow for each of them.
        this.mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_dashboard,
                R.id.nav_cliente, R.id.nav_produto, R.id.nav_venda,
                R.id.nav_entrega_canhoto, R.id.nav_entrega_romaneio, R.id.nav_crm,
                R.id.nav_ordemcompra,
                R.id.nav_obra, R.id.nav_diarioobra,
                R.id.nav_relatorio, R.id.nav_fechacarga, R.id.nav_ordemcarga, R.id.nav_manifestocoleta,
                R.id.nav_compromisso,
                R.id.nav_sincronizar, R.id.nav_configurar, R.id.nav_conexao,
                R.id.nav_sair)
        .setDrawerLayout(this.mDrawer)
        .build();
        // The navigation host must already be in the inflated layout, hence this lookup after
        // setContentView.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, this.mAppBarConfiguration);
        NavigationUI.setupWithNavController(this.mNavigationView, navController);

        //----------------------------------------------------------------------
        // Sobrecrever o listener para o NavigationView
        //----------------------------------------------------------------------
        this.mNavigationView.setNavigationItemSelectedListener(this);
        // The initial icon matches MENU_LATERAL; setMenu replaces it later.
        this.mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));

        //----------------------------------------------------------------------
        // Setar o contexto
        //----------------------------------------------------------------------
        BeeUtils.getObj().setCnt(this);
        // BeeDB needs its context before getDB3 and the user databases are opened below.
        BeeDB.setContext(this);

        // Stray files are moved into beeMobile before the zip checks, which look in the storage
        // root and in Download.
        movArqDir();

        BeeTitle.setTitle(this, false);

        //----------------------------------------------------------------------
        //  Definie o diretorio de dados da aplicacao
        //----------------------------------------------------------------------
        this.dirdata = this.getDatabasePath(".").getParent();

        // The zip dialogs are only shown here; their button handlers run after onCreate returns,
        // by which time xconfig exists.
        verAtualizacaoSdCard();

        //----------------------------------------------------------------------
        //  Pegar a resolucao
        //----------------------------------------------------------------------
        Display display = this.getWindowManager().getDefaultDisplay();
        // xconfig is created only here and reused for the activity's whole life.
        this.xconfig = new xConfig();
        this.xconfig.DisplayWidth = display.getWidth();
        this.xconfig.DisplayHeight = display.getHeight();

        //----------------------------------------------------------------------
        //  Default config
        //----------------------------------------------------------------------
        this.xconfig.cNomeUsuario = "USUARIO";
        this.xconfig.idVendedor   = 0;
        this.xconfig.idEmpresa    = 0;
        // Defaults remain when CONFIGLOCAL is empty; LoadConfig1 overwrites them from the saved
        // row.
        this.xconfig.cNomedbR3    = "r3.db3";
        this.xconfig.cNomeDbAtt   = "/sdcard/beeMobile/ATT_USUARIO.DB3";
        this.xconfig.cNomeDbAttHis= "/sdcard/beeMobile/ATT_USUARIO_HISTORICO.DB3";
        this.xconfig.cNomeDbImage   = "/sdcard/beeMobile/ATT_USUARIO_IMAGEM.DB3";
        this.xconfig.cDataAtt     = "Não atualizado";

        // Other classes reach the fragment manager through BeeGlobal.
        BeeGlobal.getInstance().setFragmentManager(this.getSupportFragmentManager());

        //----------------------------------------------------------------------
        //  Guardar o dir dados e o zip file
        //----------------------------------------------------------------------
        this.xconfig.dirdata = this.dirdata;
        // zipfilename here is the last path verAtualizacaoSdCard probed, not necessarily a file
        // that exists.
        this.xconfig.zipfilename = this.zipfilename;


        // Published before the schema and configuration steps, which may read it through BeeUtils.
        BeeUtils.getObj().xconfig = this.xconfig;
        // Main local database that EstruturaLocal creates or alters next.
        SQLiteDatabase db3 = BeeDB.getDB3();

        //----------------------------------------------------------------------
        //  Criar e alterar toda a estrutura do database local (r3)
        //----------------------------------------------------------------------
        this.xconfig.EstruturaLocal(this, db3);

        //----------------------------------------------------------------------
        //  Carga de configuracoes parte 1
        //----------------------------------------------------------------------
        LoadConfig1();

        //----------------------------------------------------------------------
        //  Inserir usuario (debug)
        //----------------------------------------------------------------------
        BeeDebug.insereUsuario(this);

        //----------------------------------------------------------------------
        //  Inserir dados (debug)
        //----------------------------------------------------------------------
        BeeDebug.insereDados(this);

        //----------------------------------------------------------------------
        //  Copiar data base
        //----------------------------------------------------------------------
        copyDataBase();

        //----------------------------------------------------------------------
        //  Carga de configuracoes parte 2
        //----------------------------------------------------------------------
        LoadConfig2();

        // The second zip check builds its file name from the user name, so it must follow the
        // configuration loads.
        verAtualizacaoSdCard2();

        //----------------------------------------------------------------------
        // Carregar o header
        //----------------------------------------------------------------------
        View mHeaderView;
        // The header is the first header view of the NavigationView.
        mHeaderView = this.mNavigationView.getHeaderView(0);

        this.lblNomeUsuario = (TextView) mHeaderView.findViewById(R.id.headerNomeUsuario);
        this.lblNomeUsuario.setText("Usuário: " + this.xconfig.cNomeUsuario);

        this.lblDataAtualizacao = (TextView) mHeaderView.findViewById(R.id.headerDataAtualizacao);
        // An unconfigured app shows "Não atualizado" whatever cDataAtt contains.
        this.lblDataAtualizacao.setText("Atualização: " + (isAppNaoConfigurado() ? "Não atualizado" : this.xconfig.cDataAtt));

        this.lblVersao = (TextView) mHeaderView.findViewById(R.id.headerVersao);

        //----------------------------------------------------------------------
        //  Status da sincronizacao de imagens
        //----------------------------------------------------------------------
        this.mLayoutTotalImagens = mHeaderView.findViewById(R.id.LayoutTotalImagens);
        this.mImagensSincronizadasTotal = mHeaderView.findViewById(R.id.totalImagens);
        this.mImagensSincronizadasStatus = mHeaderView.findViewById(R.id.status);

        // Tapping the image-sync status: after a communication failure it offers to e-mail the
        // technical message or to retry; otherwise it starts a synchronisation only when none is
        // running.
        this.mLayoutTotalImagens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // COMUNICACAO is the error period of VerificaImportacao; the two messages shown
                // and mailed are read from it at click time.
                if (VerificaImportacao.getTipoPeriodo() == VerificaImportacao.TIPO_PERIODO.COMUNICACAO) {
                    DialogInterface.OnClickListener enviarMsg = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BeeMsg.showMessageEEmail(MainActivity.this.cnt,
                                    "Erro de comunicação",
                                    "Segue em anexo o erro ocorrido durante sincronização das imagens: ",
                                    VerificaImportacao.getMsgComunicacaoTecnica());
                        }
                    };
                    DialogInterface.OnClickListener verificar = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Started with flags true, false, unlike the false, false start in
                            // importaServico.
                            VerificaImportacao.startService(MainActivity.this, true, false);
                        }
                    };
                    BeeMsg.showAlertYesNo(MainActivity.this.cnt,
                            "Ocorreu um problema durante sincronização das imagens.\n" +
                                    "\n" +
                                    "Mensagem: " + VerificaImportacao.getMsgComunicacaoUsuario() + "\n" +
                                    "\n" +
                                    "O que deseja fazer?",
                            "Enviar msg", enviarMsg,
                            "Verificar", verificar);
                } else if (!VerificaImportacao.isRunningTask()) {
                    VerificaImportacao.startService(MainActivity.this, true, false);
                }
            }
        });

        // Indeterminate horizontal progress that can be cancelled, so its cancel listener can stop
        // a download.
        this.pDialog = new ProgressDialog(this);
        this.pDialog.setMessage("Baixando o arquivo de atualização, aguarde...");
        this.pDialog.setIndeterminate(true);
        this.pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.pDialog.setCancelable(true);

        //----------------------------------------------------------------------
        //  Versao e novidades
        //----------------------------------------------------------------------
        this.versao = BeeUtils.getObj().versao;
        // Chained assignment: cVersaoSistema switches from its initial literal to the app version
        // here, after copyDataBase has already used the old value.
        final String versaoNovidade = this.cVersaoSistema = this.versao;
        this.lblVersao.setText("Versão: " + this.versao + " ");
        // Tapping the version label shows the release notes, with a neutral button that downloads
        // the package compatible with the server version.
        this.lblVersao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes are listed newest first; the first line shows versaoNovidade, the app
                // version captured when this listener was created.
                String msg = "Versão atual [ " + versaoNovidade + " ]";
                msg += "\n °Novidade: Imagens de produtos via URL.";
                msg += "\n\nVersão [ 5.77]";
                msg += "\n °Correção: Impressão automática.";
                msg += "\n\nVersão [ 5.76]";
                msg += "\n °Novidade: CNPJ alfanumérico.";
                msg += "\n\nVersão [ 5.75]";
                msg += "\n °Novidade: Funcionar comunicação ao utilizar Cloudflare Tunnel.";
                msg += "\n\nVersão [ 5.74]";
                msg += "\n °Novidade: Possibilidade de sincronizar utilizando o Id. do servidor.";
                msg += "\n\nVersão [ 5.73]";
                msg += "\n °Correção: Campo do valor estava habilitado quando parâmetro para alterar valor estava desmarcado.";
                msg += "\n\nVersão [ 5.72]";
                msg += "\n °Correção: Realizado ajustes em campos novos que só devem ser consumidos se existirem no servidor.";
                msg += "\n\nVersão [ 5.71]";
                msg += "\n °Correção: A impressão da NFe simplificada deve formatar o código do item de acordo com o maior código.";
                msg += "\n\nVersão [ 5.70]";
                msg += "\n °Correção: Ajustes nas regras de perfil de desconto quando também está parametrizado flex.";
                msg += "\n\nVersão [ 5.69]";
                msg += "\n °Novidade: Ordenação de imagens dos produtos de acordo com ERP.";
                msg += "\n\nVersão [ 5.68]";
                msg += "\n °Correção: Bloqueio parcelamento abaixo do valor minimo.";
                msg += "\n\nVersão [ 5.67]";
                msg += "\n °Correção: Validação para mostrar ou não o Flex no item.";
                msg += "\n\nVersão [ 5.66]";
                msg += "\n °Correção: Bloqueio parcelamento abaixo do valor minimo.";
                msg += "\n\nVersão [ 5.65]";
                msg += "\n °Correção: Limitador de desconto e acréscimo flex.";
                msg += "\n\nVersão [ 5.64]";
                msg += "\n °Correção: Bloqueio parcelamento abaixo do valor minimo.";
                msg += "\n °Correção: Limitador de desconto e acréscimo flex.";
                msg += "\n\nVersão [ 5.63]";
                msg += "\n °Correção: Listagem de produtos no modo grade.";
                msg += "\n\nVersão [ 5.62 ]";
                msg += "\n °Correção: Limitador de desconto e acréscimo flex.";
                msg += "\n °Correção: Bloqueio parcelamento abaixo do valor minimo.";
                msg += "\n\nVersão [ 5.61 ]";
                msg += "\n °Correção: Crédito e limite de crédito.";
                msg += "\n\nVersão [ 5.60 ]";
                msg += "\n °Correção: Limitador de desconto e acréscimo flex.";
                msg += "\n\nVersão [ 5.59 ]";
                msg += "\n °Correção: Bloqueio no parcelamento com tipo de pagamento com pix e dinheiro";
                msg += "\n\nVersão [ 5.58 ]";
                msg += "\n °Novidade: Limitador de desconto e acréscimo flex.";
                msg += "\n\nVersão [ 5.57 ]";
                msg += "\n °Correção: Ajustado problemas de desconto nos itens.";
                msg += "\n °Correção: Validação no valor mínimo ao sair da venda.";
                msg += "\n\nVersão [ 5.56 ]";
                msg += "\n °Correção: Filtro na lista de clientes.";
                msg += "\n\nVersão [ 5.55 ]";
                msg += "\n °Novidade: Bloqueio no parcelamento com tipo de pagamento com pix.";
                msg += "\n\nVersão [ 5.54 ]";
                msg += "\n °Correção: Bloqueio no parcelamento com tipo de pagamento em dinheiro.";
                msg += "\n\nVersão [ 5.53 ]";
                msg += "\n °Correção: Visualização de Saldo e Limite de Crédito na tela de Cadastro de Vendas.";
                msg += "\n\nVersão [ 5.52 ]";
                msg += "\n °Correção: Validações de estoque quando utiliza unidade secundárias.";
                msg += "\n\nVersão [ 5.51 ]";
                msg += "\n °Novidade: Bloqueio no parcelamento com tipo de pagamento em dinheiro.";
                msg += "\n\nVersão [ 5.50 ]";
                msg += "\n °Novidade: Visualização de Saldo e Limite de Crédito na tela de Cadastro de Vendas.";
                msg += "\n\nVersão [ 5.49 ]";
                msg += "\n °Novidade: Visualização de Código de Barras na tela de Produtos.";
                msg += "\n\nVersão [ 5.48 ]";
                msg += "\n °Correção: Relatório não fiscal (bluetooth) da venda quando o nome da empresa possui muitos caracteres.";
                msg += "\n\nVersão [ 5.47 ]";
                msg += "\n °Correção: Ajustes impressão bluetooth.";
                msg += "\n\nVersão [ 5.46 ]";
                msg += "\n °Correção: Impressão do fechamneto de carga quando não possui app de impressão.";
                msg += "\n\nVersão [ 5.45 ]";
                msg += "\n °Correção: Limite de desconto ao reabrir o pedido.";
                msg += "\n\nVersão [ 5.44 ]";
                msg += "\n °Correção: Possibilidade de imprimir boleto BancoExemplo pela lista de cliente após sincronização.";
                msg += "\n\nVersão [ 5.43 ]";
                msg += "\n °Correção: Ajustes impressão bluetooth.";
                msg += "\n\nVersão [ 5.42 ]";
                msg += "\n °Correção: Permitir alterar pedidos já vencidos para algumas empresas.";
                msg += "\n\nVersão [ 5.41 ]";
                msg += "\n °Correção: Validações de estoque ao obter sugestão de venda ou última venda.";
                msg += "\n\nVersão [ 5.40 ]";
                msg += "\n °Correção: Visualização dos valores Flex.";
                msg += "\n\nVersão [ 5.39 ]";
                msg += "\n °Novidade: Parâmetro para deixar informações de estoque ocultas.";
                msg += "\n °Novidade: Possibilidade de aplicar desconto a todas as grades ao mudar o desconto de uma grade.";
                msg += "\n\nVersão [ 5.38 ]";
                msg += "\n °Novidade: Impressão dos boletos BancoExemplo.";
                msg += "\n\nVersão [ 5.37 ]";
                msg += "\n °Novidade: Condição de pagamento e observação no relatório de vendas vindos do histórico.";
                msg += "\n\nVersão [ 5.36 ]";
                msg += "\n °Novidade: O aplicativo vai corrigir o parcelamento personalizado de vendas com forma de pagamento Boleto para evitar problemas de geração do boleto no sistema ERP.";
                msg += "\n\nVersão [ 5.35 ]";
                msg += "\n °Correção: Não permitir alterar condição de pagamento quando a venda já possui boleto impresso.";
                msg += "\n\nVersão [ 5.34 ]";
                msg += "\n °Novidade: Apresentar valor flex que será gerado no item atual.";
                msg += "\n\nVersão [ 5.33 ]";
                msg += "\n °Melhoria: Condição de pagamento no relatório melhorada.";
                msg += "\n\nVersão [ 5.32 ]";
                msg += "\n °Correção: Ajustes nas configurações de relatório.";
                msg += "\n\nVersão [ 5.31 ]";
                msg += "\n °Correção: Ajustes no desconto progressivo.";
                msg += "\n\nVersão [ 5.30 ]";
                msg += "\n °Correção: Ajustes na lista de produtos após inserir um item de grade novo na venda.";
                msg += "\n\nVersão [ 5.29 ]";
                msg += "\n °Melhoria: Desempenho na lista de produtos.";
                msg += "\n\nVersão [ 5.28 ]";
                msg += "\n °Novidade: Novos parâmetros de configuração do relatório de venda.";
                msg += "\n\nVersão [ 5.27 ]";
                msg += "\n °Melhoria: Permitir buscar por CPF/CNPJ sem a necessidade de digitar a pontuação do documento.";
                msg += "\n\nVersão [ 5.26 ]";
                msg += "\n °Correção: Correções no novo formulário de grades.";
                msg += "\n °Correção: Correções na tabela de preço por condição de pagamento.";
                msg += "\n\nVersão [ 5.25 ]";
                msg += "\n °Novidade: Apresentar valor flex que será gerado na venda atual.";
                msg += "\n\nVersão [ 5.24 ]";
                msg += "\n °Novidade: Possibilidade de imprimir pedidos já sincronizados (histórico).";
                msg += "\n\nVersão [ 5.23 ]";
                msg += "\n °Correção: Corrigido problemas ao abrir botão de pesquisa de rota.";
                msg += "\n °Correção: Corrigido problemas ao trocar observação de cliente já existente.";
                msg += "\n\nVersão [ 5.22 ]";
                msg += "\n °Novidade: Parâmetros para configurar relatório da venda.";
                msg += "\n\nVersão [ 5.21 ]";
                msg += "\n °Melhoria: Caso produto possua apenas 1 local de estoque, o botão selecionar já vai vir habilitado.";
                msg += "\n °Correção: Permitir simular preço de produtos com grade através da tela de Produtos.";
                msg += "\n\nVersão [ 5.20 ]";
                msg += "\n °Novidade: Relatório de histórico de vendas por vendedor.";
                msg += "\n\nVersão [ 5.19 ]";
                msg += "\n °Correção: Valor de flex.";
                msg += "\n\nVersão [ 5.18 ]";
                msg += "\n °Melhoria: Lentidão nas listas.";
                msg += "\n\nVersão [ 5.17 ]";
                msg += "\n °Novidade: App de Entregas (romaneio).";
                msg += "\n\nVersão [ 5.16 ]";
                msg += "\n °Correção: Novos ajustes na lista de produtos após inserir um item novo na venda.";
                msg += "\n\nVersão [ 5.15 ]";
                msg += "\n °Correção: Correções impressão bluetooth.";
                msg += "\n\nVersão [ 5.14 ]";
                msg += "\n °Correção: Ajustes no novo formulário de grades.";
                msg += "\n °Correção: Ajustes na lista de produtos após inserir um item novo na venda.";
                msg += "\n\nVersão [ 5.13 ]";
                msg += "\n °Novidade: App de Entregas (canhoto).";
                msg += "\n\nVersão [ 5.12 ]";
                msg += "\n °Novidade: Botão ao lado do campo Rota para pesquisar as rotas do vendedor e inserir no cadastro de cliente.";
                msg += "\n °Novidade: Campo de observação no cadastro de cliente.";
                msg += "\n\nVersão [ 5.11 ]";
                msg += "\n °Correção: Correções relacionadas a emissão de boletos pelo mobile.";
                msg += "\n\nVersão [ 5.10 ]";
                msg += "\n °Novidade: Novo parâmetro para bloquear alteração de data e valor no parcelamento próprio.";
                msg += "\n °Novidade: Novo formulário para inserir grades na venda.";
                msg += "\n\nVersão [ 5.09 ]";
                msg += "\n °Correção: Correções relacionadas a desconto na venda/produtos.";
                msg += "\n\nVersão [ 5.08 ]";
                msg += "\n °Melhoria: Melhorias no CRM.";
                msg += "\n\nVersão [ 5.07 ]";
                msg += "\n °Melhoria: Ajustes específicos para deixar o código de barras maior.";
                msg += "\n\nVersão [ 5.06 ]";
                msg += "\n °Melhoria: Adicionado aceleração de hardware no aplicativo.";
                msg += "\n °Correção: Corrigido problemas ao abrir imagem do produto.";
                msg += "\n\nVersão [ 5.05 ]";
                msg += "\n °Correção: Ajustado problemas com validações no cadastro de pessoa.";
                msg += "\n\nVersão [ 5.04 ]";
                msg += "\n °Melhoria: Impressão de fechamento de carga agora será em PDF ao em vez de HTML.";
                msg += "\n °Melhoria: Impressões em PDF (pedido e fechamento de carga) devem levar em conta as configurações de tipo do papel e tamanho de margem.";
                msg += "\n\nVersão [ 5.03 ]";
                msg += "\n °Correção: Ajustado problemas de descontos nas vendas.";
                msg += "\n\nVersão [ 5.02 ]";
                msg += "\n °Correção: Ajustado problemas com parcelamento personalizado.";
                msg += "\n °Correção: Ajustado problemas com lançamento de produtos com grade.";
                msg += "\n\nVersão [ 5.01 ]";
                msg += "\n °Melhoria: Impressão do pedido agora será em PDF ao em vez de HTML.";
                msg += "\n\nVersão [ 5.00 ]";
                msg += "\n °Melhoria: Pesquisa Geral na listagem de clientes agora irá pesquisar também por CPF/CNPJ.";
                msg += "\n °Melhoria: Criado validação pra não deixar cadastrar clientes com CPF/CNPJ duplicado.";
                msg += "\n °Melhoria: Criado busca de CEP alternativa.";
                msg += "\n\nVersão [ 4.99 ]";
                msg += "\n °Correção: Ajustado totais quando há valor de desconto no boleto.";
                msg += "\n °Correção: Ajustado problemas no fechamento de carga.";
                msg += "\n\nVersão [ 4.98 ]";
                msg += "\n °Correção: Várias correções de conversão de dados.";
                msg += "\n\nVersão [ 4.97 ]";
                msg += "\n °Correção: Corrigido problemas ao emitir relatório do fechamento de carga.";
                msg += "\n °Melhoria: Melhoria em layouts de telas criadas dinamicamente (ex. fechamento de carga).";
                msg += "\n °Correção: Corrigido carregamento do endereço do cliente no Maps.";
                msg += "\n °Correção: Corrigido problemas ao gerar multiplos boletos offline.";
                msg += "\n °Correção: Corrigido problemas relacionados a edição de pedidos ao utilizar boleto offline.";
                msg += "\n\nVersão [ 4.96 ]";
                msg += "\n °Novidade: Boleto SICREDI e SICOOB offline.";
                msg += "\n °Correção: Corrigido problemas no registro de coordenadas geográficas.";
                msg += "\n\nVersão [ 4.95 ]";
                msg += "\n °Novidade: Tabela de preço vinculada às condições de pagamento.";
                msg += "\n\nVersão [ 4.94 ]";
                msg += "\n °Correção: Corrigido problemas com desconto ao mudar quantidade do produto quando está configurado a exportação da tabela faixa de preços.";
                msg += "\n °Correção: Corrigido problemas com desconto aplicados diretamente na venda.";
                msg += "\n °Correção: Corrigido problemas nos campos de COMISSÃO, BONIFICAÇÃO FLEX e DESCONTO BOLETO.";
                msg += "\n\nVersão [ 4.93 ]";
                msg += "\n °Novidade: Ao utilizar a nova configuração de Flex, não há verificação de desconto.";
                msg += "\n\nVersão [ 4.92 ]";
                msg += "\n °Novidade: Desconto boleto.";
                msg += "\n\nVersão [ 4.91 ]";
                msg += "\n °Novidade: Filtros no relatório de histórico de vendas.";
                msg += "\n\nVersão [ 4.90 ]";
                msg += "\n °Novidade: Novidades flex.";
                msg += "\n\nVersão [ 4.89 ]";
                msg += "\n °Correção: Corrigido problemas com valores de tabela de preço.";
                msg += "\n\nVersão [ 4.88 ]";
                msg += "\n °Correção: Corrigido problema ao abrir itens com grade.";
                msg += "\n\nVersão [ 4.87 ]";
                msg += "\n °Novidade: Opção 'Sugestão de itens para venda...' na venda.";
                msg += "\n\nVersão [ 4.86 ]";
                msg += "\n °Correção: Ajustado problemas com endereços antigos.";
                msg += "\n\nVersão [ 4.85 ]";
                msg += "\n °Novidade: Configuração de valor mínimo por tipo de documento.";
                msg += "\n\nVersão [ 4.84 ]";
                msg += "\n °Correção: Corrigido problema no histórico.";
                msg += "\n\nVersão [ 4.83 ]";
                msg += "\n °Correção: Corrigido problema com perfil de desconto no pedido.";
                msg += "\n\nVersão [ 4.82 ]";
                msg += "\n °Novidade: Informação do campo Posição na lista de itens.";
                msg += "\n\nVersão [ 4.81 ]";
                msg += "\n °Novidade: Controle de caixas.";
                msg += "\n\nVersão [ 4.80 ]";
                msg += "\n °Novidade: Permite setar comissão por venda (apenas se for menor que o percentual do perfil de comissão do vendedor).";
                msg += "\n °Novidade: Permite setar comissão por item na venda venda (apenas se for menor que o percentual do perfil de comissão do item).";
                msg += "\n\nVersão [ 4.79 ]";
                msg += "\n °Novidade: Sincronização de porta entre o aplicativo e o servidor.";
                msg += "\n\nVersão [ 4.78 ]";
                msg += "\n °Novidade: Novos campos na listagem de itens da venda.";
                msg += "\n\nVersão [ 4.77 ]";
                msg += "\n °Novidade: Novos campos no cadastro de equipamento.";
                msg += "\n\nVersão [ 4.76 ]";
                msg += "\n °Novidade: Possibilidade de cadastrar equipamento para ser utilizado na venda (ordem de serviço).";
                msg += "\n\nVersão [ 4.75 ]";
                msg += "\n °Novidade: Novos campos do equipamento (ordem de serviço).";
                msg += "\n °Novidade: Ordenação por data de vencimento na lista de clientes.";
                msg += "\n\nVersão [ 4.74 ]";
                msg += "\n °Melhoria: Possibilidade de escanear código de barras do produto para inserir na venda.";
                msg += "\n\nVersão [ 4.73 ]";
                msg += "\n °Melhoria: Impressão do boleto.";
                msg += "\n\nVersão [ 4.72 ]";
                msg += "\n °Novidade: Novos campos para o equipamento na ordem de serviço.";
                msg += "\n\nVersão [ 4.71 ]";
                msg += "\n °Melhoria: Alterado forma com que é adicionado fotos ao documento de venda.";
                msg += "\n °Correção: Não permitir a inserção de venda para cliente recém excluído.";
                msg += "\n\nVersão [ 4.70 ]";
                msg += "\n °Melhoria: Adicionado relatório histórico de vendas.";
                msg += "\n\nVersão [ 4.69 ]";
                msg += "\n °Melhoria: Alterado botão de inserir para funcionar na toolbar.";
                msg += "\n\nVersão [ 4.68 ]";
                msg += "\n °Correção: Corrigido 'última venda para o cliente'.";
                msg += "\n\nVersão [ 4.67 ]";
                msg += "\n °Correção: Corrigido alteração dos pedidos vencidos.";
                msg += "\n\nVersão [ 4.66 ]";
                msg += "\n °Correção: Realizado ajustes de problemas com pedidos importados.";
                msg += "\n\nVersão [ 4.65 ]";
                msg += "\n °Correção: Corrigido coloração dos pedidos vencidos na listagem de vendas.";
                msg += "\n °Correção: Corrigido alteração de data de vencimento nas parcelas das vendas.";
                msg += "\n\nVersão [ 4.64 ]";
                msg += "\n °Melhoria: Realizado diversas melhorias na impressão bluetooth.";
                msg += "\n\nVersão [ 4.63 ]";
                msg += "\n °Novidade: Possibilidade de alterar data dos diários de obras.";
                msg += "\n\nVersão [ 4.62 ]";
                msg += "\n °Correção: Corrigido problemas com GPS.";
                msg += "\n\nVersão [ 4.61 ]";
                msg += "\n °Correção: Corrigido carregamento de imagens no histórico de produtos.";
                msg += "\n\nVersão [ 4.60 ]";
                msg += "\n °Correção: Unificado tipo de impressora: JP-Q2(EscPos)/Leopardo A7 Light.";
                msg += "\n\nVersão [ 4.59 ]";
                msg += "\n °Correção: Corrigido problemas envolvendo desconto manual de valor.";
                msg += "\n\nVersão [ 4.58 ]";
                msg += "\n °Correção: Corrigido problemas referente à desconto automático e carregamento do desconto manual.";
                msg += "\n\nVersão [ 4.57 ]";
                msg += "\n °Melhoria: Melhorias na exportação das imagens dos diários de obra.";
                msg += "\n\nVersão [ 4.56 ]";
                msg += "\n °Melhoria: Melhorias na importação dos anexos, agilizando o processo de sincronização e permitindo importar mais anexos.";
                msg += "\n\nVersão [ 4.55 ]";
                msg += "\n °Melhoria: Grava diário de obra ao mudar de aba.";
                msg += "\n °Correção: Corrigido problema com tubos de ensaio sendo criados infinitamente no diário de obra.";
                msg += "\n °Correção: Corrigido problema com o tamanho das fontes nas listas.";
                msg += "\n\nVersão [ 4.54 ]";
                msg += "\n °Correção: Corrigido consulta de CEP.";
                msg += "\n °Correção: Corrigido problemas no diário de obra.";
                msg += "\n\nVersão [ 4.53 ]";
                msg += "\n °Correção: Corrigido problema ao gravar chamados de compromissos.";
                msg += "\n\nVersão [ 4.52 ]";
                msg += "\n °Correção: Corrigido bloqueio de percentual de desconto.";
                msg += "\n\nVersão [ 4.49 ]";
                msg += "\n °Correção: Corrigido a função 'informar detalhe' nos itens da venda.";
                msg += "\n\nVersão [ 4.48 ]";
                msg += "\n °Novidade: Descrição Especial para nome do cliente da venda.";
                msg += "\n\nVersão [ 4.47 ]";
                msg += "\n °Melhoria: Ajustes nas janelas de Obra.";
                msg += "\n\nVersão [ 4.43 ]";
                msg += "\n °Melhoria: Ajustado mobile para trabalhar com desconto automático do Perfil de Desconto.";
                msg += "\n\nVersão [ 4.42 ]";
                msg += "\n °Novidade: Criado configuração para fazer uso das casas decimais do sistema principal.";
                msg += "\n\nVersão [ 4.41 ]";
                msg += "\n °Melhoria: Ajustado Diário de Obra.";
                msg += "\n\nVersão [ 4.40 ]";
                msg += "\n °Novidade: Status personalizado.";
                msg += "\n\nVersão [ 4.39 ]";
                msg += "\n °Novidade: Recurso de metragem na formulação do preço.";
                msg += "\n\nVersão [ 4.37 ]";
                msg += "\n °Correção: Corrigido problema de grade.";
                msg += "\n\nVersão [ 4.36 ]";
                msg += "\n °Melhoria: Reformulado estrutura de tabelas de preços para melhora de desempenho.";
                msg += "\n\nVersão [ 4.35 ]";
                msg += "\n °Melhoria: Reformulado as janelas de históricos.";
                msg += "\n\nVersão [ 4.34 ]";
                msg += "\n °Novidade: Filtro por Atributo na lista de clientes.";
                msg += "\n °Novidade: Desconto do item informado através da faixa de quantidades configurada no Perfil de Desconto.";
                msg += "\n\nVersão [ 4.33 ]";
                msg += "\n °Novidade: Criado relatório de histórico de documentos.";
                msg += "\n\nVersão [ 4.32 ]";
                msg += "\n °Correções: Ajustes no parcelamento próprio.";
                msg += "\n\nVersão [ 4.31 ]";
                msg += "\n °Novidade: Adicionado check NeoGrid.";
                msg += "\n\nVersão [ 4.30 ]";
                msg += "\n °Melhoria: Lista de documento para cancelamento, agora lista apenas documentos dentro do prazo de cancelamento.";
                msg += "\n\nVersão [ 4.29 ]";
                msg += "\n °Correção: Corrigido problema no recurso liberado 'Obter última venda'.";
                msg += "\n\nVersão [ 4.28 ]";
                msg += "\n °Melhorias: Ajustado permissões do aplicativo e interação com usuário.";
                msg += "\n\nVersão [ 4.27 ]";
                msg += "\n °Novidade: Obter última venda do cliente. Basta fazer uma nova venda, selecionar o tipo de documento, e selecionar o recurso 'Obter última venda'. Os itens dessa última venda serão inseridos automaticamente.";
                msg += "\n\nVersão [ 4.26 ]";
                msg += "\n °Correção: Alterado identificador do mobile de MAC para GUID!";
                msg += "\n\nVersão [ 4.25 ]";
                msg += "\n °Novidade: Cancelamento de NF via mobile!";
                msg += "\n\nVersão [ 4.24 ]";
                msg += "\n °Mensagem: Forma de pagamento da venda X não definida!.";
                msg += "\n °MAC: Exibição do MAC. Recurso disponível nas Opções.";
                msg += "\n °Cache: Limpar cache e dados do aplicativo. Recurso disponível nas Opções.";
                msg += "\n\nVersão [ 4.23 ]";
                msg += "\n °Tema: Ajuste de cores.";
                msg += "\n °Relatório: Ajustes na tela e adicionado relatórios on-line(Nexus).";
                msg += "\n\nVersão [ 4.22 ]";
                msg += "\n °Imagens: Ajustes sincronização de imagens...";
                msg += "\n\nVersão [ 4.21 ]";
                msg += "\n °Obras: Ajustes nas requisições...";
                msg += "\n\nVersão [ 4.20 ]";
                msg += "\n °Diário de obras: Ajustes...";
                msg += "\n\nVersão [ 4.15 ]";
                msg += "\n °Configuração: Criado parametro definir tamanho do papel de impressão.";
                msg += "\n\nVersão [ 4.14 ]";
                msg += "\n °Ordem compra: Adicionado valor de última compra e cotações.";
                msg += "\n\nVersão [ 4.13 ]";
                msg += "\n °Sincronização: Alterado forma que mobile realiza sincronização das imagens. Essa execução agora é em segundo plano.\n" +
                        "Status:\n" +
                        "--Verificando: Significa que mobile esta verificando em que situação a sincronização de imagens se encontra.\n" +
                        "--Sincronizando: Significa que mobile esta baixando imagens.\n" +
                        "--Comunicação: Significa que ouve erro na sincronização.\n" +
                        "--Completado: Significa que todas as imagens foram sincronizadas";
                msg += "\n\nVersão [ 4.08 ]";
                msg += "\n °Ordem de compra: Adicionado preços de cotações e preço definido na obra.";
                msg += "\n °Lista de produtos: Erro ao listar filtro de Marcas/Grupos/Tabelas de Preços quando havia descrição vazia.";
                msg += "\n\nVersão [ 4.07 ]";
                msg += "\n °Lista de produtos: Filtro por tabela de preço.";
                msg += "\n\nVersão [ 4.06 ]";
                msg += "\n °Layout: Ajuste de layout na lista de produtos.";
                msg += "\n\nVersão [ 4.05 ]";
                msg += "\n °Obra: Adicionado Obra e Diário de Obra.";
                msg += "\n\nVersão [ 4.00 ]";
                msg += "\n °Melhoria: Nessa versão o mobile sofreu alterações em seu layout.";
                msg += "\n\nVersão [ 3.32 ]";
                msg += "\n °Correção: Habilitado e ajustado compactação de dados durante sincronização(recomendado uso para internet lenta).";
                msg += "\n\nVersão [ 3.31 ]";
                msg += "\n °Melhoria: Reformulado regras de forma de pagamento e condição de pagamento.";
                msg += "\n\nVersão [ 3.30 ]";
                msg += "\n °Novidade: Controle de crédito durante a venda. Vendedor pode definir se cliente usa ou não crédito.";
                msg += "\n °Novidade: Preço do item utilizando faixa de valores dependendo da quantidade vendida.";
                msg += "\n\nVersão [ 3.29 ]";
                msg += "\n °Novidade: Condição de pagamentos visível por valor mínimo da venda.";
                msg += "\n\nVersão [ 3.28 ]";
                msg += "\n °Novidade: Adicionado novos campos no detalhamento do item(estufa).";
                msg += "\n °Correção: Alterado forma de recuperar MAC do dispositivo(ocorreu após atualização da versão do SDK do android).";
                msg += "\n\nVersão [ 3.27 ]";
                msg += "\n °Novidade: Adicionado anexo(foto) na tela de compromissos.";
                msg += "\n °Melhoria: Alterado Ordem de compra exibir pedido e cliente(configurado).";
                msg += "\n °Correção: Corrigido conversão de data de vencimento na geração do boleto quando era usado parcelamento personalizado na venda.";
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Novidades da versão")
                        .setMessage(msg)
                        .setIcon(R.drawable.ic_title_novidadesversao)
                        .setCancelable(true)
                        .setNeutralButton("Baixar versão compatível", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The two addresses stay empty unless a package file name is
                                // found.
                                String cDownloadVersaoCompativelEspelho    = "";
                                String cDownloadVersaoCompativelHttps   = "";
                                String cDownloadVersaoCompativel        = "";

                                Cursor cr = null;

                                try {
                                    SQLiteDatabase db = BeeDB.getDB3_user();
                                    // The server version comes from NR_VERSAO of the first
                                    // empresa_cad row, or stays empty when the table has no rows.
                                    cr = db.rawQuery("select nr_versao from empresa_cad", null);
                                    if (!cr.isAfterLast()) {
                                        cr.moveToFirst();
                                        cDownloadVersaoCompativel = cr.getString(cr.getColumnIndex("NR_VERSAO"));
                                    } else {
                                        cDownloadVersaoCompativel = "";
                                    }

                                    cr.close();

                                    // retornaVersaoCompativel returns a package name, "-", or on
                                    // failure the server version it was given; null is turned into
                                    // an empty string.
                                    String valor = MainActivity.this.retornaVersaoCompativel(cDownloadVersaoCompativel);
                                    if (valor == null)
                                        valor = "";

                                    cDownloadVersaoCompativel = valor;

                                    // Sem ".apk" o valor retornado e mantido (ex.: "-" = ja na ultima versao)
                                    if (cDownloadVersaoCompativel.contains(".apk")) {
                                        // Both addresses append the package name and a millisecond
                                        // parameter, so each request address is distinct.
                                        cDownloadVersaoCompativelHttps = "https://updates.vendor.example/mobile/new/" + cDownloadVersaoCompativel + "?_nc=" + System.currentTimeMillis();
                                        cDownloadVersaoCompativelEspelho  = "https://mirror.vendor.example/mobile/new/"   + cDownloadVersaoCompativel + "?_nc=" + System.currentTimeMillis();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A package name starts the download with the shared progress
                                // dialog, "-" reports the app is already current, anything else
                                // reports that no compatible version was found.
                                if (cDownloadVersaoCompativel.contains("apk")) {
                                    final DownloadTask downloadTask = new DownloadTask(MainActivity.this, MainActivity.this.pDialog);
                                    MainActivity.this.pDialog.setMessage("Baixando o arquivo de atualização ("+ cDownloadVersaoCompativel +"), aguarde...");
                                    MainActivity.this.pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            downloadTask.cancel(true);
                                        }
                                    });
                                    downloadTask.execute(cDownloadVersaoCompativelHttps, cDownloadVersaoCompativelEspelho);
                                } else if (cDownloadVersaoCompativel.equals("-")) {
                                    BeeMsg.showShortToast(MainActivity.this.cnt, "Seu mobile já está na última versão compatível. (versão: " + MainActivity.this.cVersaoSistema + ")");
                                } else {
                                    BeeMsg.showShortToast(MainActivity.this.cnt, "Versão compatível não encontrada.");
                                }
                            }
                        })
                        .setPositiveButton("Fechar", null)
                        .show();
            }
        });

        controlaBotoes();
        versaoServico();
        versaoAgendaAtualizacao();
        importaServico();


        // Permissions are requested last, after the services have started.
        BeePermissao.requestGeralPermission(this, this.findViewById(android.R.id.content));

    }

    /**
     * The status setters may be called from any thread; runOnUiThread posts the view change to the
     * main thread.
     */
    public void setImagemStatusTexto( final String mTexto ) {
        runOnUiThread( new Runnable() {
            @SuppressWarnings( "ConstantConditions" )
            public void run() {
                mImagensSincronizadasStatus.setText( mTexto );
            }
        } );
    }

    /**
     * Tints the status label by its exact text: "Concluído!", "Comunicação!", "Verificando...",
     * the three working texts, and "Desabilitado!" or "Parado!" each map to one colour; any other
     * text leaves the tint unchanged. On Lollipop and later with an AppCompatTextView the platform
     * tint is set, otherwise the support tint.
     */
    public void setImagemStatusColor( final String mTexto ) {
        runOnUiThread( new Runnable() {
            @SuppressWarnings( "ConstantConditions" )
            public void run() {
                if ( "Concluído!".equals( mTexto ) ) {
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Completado ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Completado ) );
                    }
                } else if ( "Comunicação!".equals( mTexto ) ) {
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Comunicacao ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Comunicacao ) );
                    }
                } else if ( "Verificando...".equals( mTexto ) ) {
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Verificando ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Verificando ) );
                    }
                } else if ( "Download...".equals( mTexto ) || "Exportando...".equals( mTexto ) || "Inserindo...".equals( mTexto ) ) {
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Sincronizando ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Sincronizando ) );
                    }
                } else if ( "Desabilitado!".equals( mTexto ) || "Parado!".equals( mTexto ) ) {
                    if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) && ( mImagensSincronizadasStatus instanceof AppCompatTextView ) ) {
                        mImagensSincronizadasStatus.setBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Desabilitado ) );
                    } else {
                        ( ( AppCompatTextView ) mImagensSincronizadasStatus ).setSupportBackgroundTintList( getResources().getColorStateList( R.color.corFundoStatusSincImagem_Desabilitado ) );
                    }
                }
            }
        } );
    }

    /**
     * Example: a total of 42 shows "Imagens sinc.: 42".
     */
    public void setImagemStatusTotal( final int mTotal ) {
        runOnUiThread( new Runnable() {
            @SuppressLint( "SetTextI18n" )
            public void run() {
                mImagensSincronizadasTotal.setText( "Imagens sinc.: " + mTotal );
            }
        } );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops the update service and cancels the check timer. A cancelled Timer cannot be scheduled
     * again, and versaoAgendaAtualizacao, which creates a new one, is called only from onCreate.
     */
    @Override
    protected void onStop() {
        if ( intentAtualizacao != null ) {
            stopService( intentAtualizacao );
        }
        if ( timerAtualiza != null ) {
            timerAtualiza.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Within this class the image-import service is stopped here alone, so it keeps running
        // while the activity is merely stopped.
        VerificaImportacao.stopService( getApplicationContext() );
        super.onDestroy();
    }

    /**
     * Registers this activity with VerificaImportacao before starting the service with the
     * application context.
     */
    private void importaServico() {
        VerificaImportacao.setActivity( this );
        VerificaImportacao.startService( getApplicationContext(), false, false );
    }

    /**
     * Static yes/no dialog whose positive button opens the store page of the scanner app through a
     * market: URI; when no app handles that URI the ActivityNotFoundException is swallowed and
     * nothing happens. The negative button only closes the dialog.
     */
    public static AlertDialog showDialog( final Activity act, String title, String message, String buttonYesString, String buttonNoString ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( act );
        builder.setTitle( title );
        builder.setMessage( message );
        builder.setPositiveButton( buttonYesString, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                Uri uri = Uri.parse( "market://details?id=com.google.zxing.client.android" );
                Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                try {
                    act.startActivity( intent );
                } catch ( ActivityNotFoundException anfe ) {
                }
            }
        } );
        builder.setNegativeButton( buttonNoString, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
            }
        } );
        return builder.show();
    }

    /**
     * Sets each drawer item's enabled state from BeeUtils.AppNaoConfigurado and its visibility
     * from the two load-mode flags and from whether its table in the user database has rows.
     * Called from onCreate, onActivityResult and recarregaAtividade, it also recomputes the three
     * floating-button availability flags.
     */
    private void controlaBotoes() {
        // Load mode is on when either the local parameter habilitamodocarga is "1" or the company
        // parameter FL_HABILITA_MODO_CARGA is "S"; most data items are hidden in either case.
        boolean lModoCargaLocal = BeeUtils.getParamLocalBol( "habilitamodocarga", "1", BeeDB.getDB3() );
        boolean lModoCargaEmpresa = BeeUtils.getParamEmpresaBol( "FL_HABILITA_MODO_CARGA", "S", BeeDB.getDB3_user(), xconfig.idEmpresa );
        Cursor curAux;
        if ( mNavigationView.getMenu().size() > 0 ) {
            for ( int x = 0; x < mNavigationView.getMenu().size(); x++ ) {
                final MenuItem mMenuItem = mNavigationView.getMenu().getItem( x );
                switch ( mMenuItem.getItemId() ) {
                    case R.id.nav_cliente:
                        // Pattern for data-driven items: hidden first, then shown only outside
                        // load mode when the table exists and its select returns at least one row.
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "CLIENTES" ) ) {
                            curAux = BeeUtils.getCursor( "select * from CLIENTES", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        // The client sub-button follows this item's final visibility.
                        mEnabledFloatingActionButtonCliente = mMenuItem.isVisible();
                        break;
                    case R.id.nav_compromisso:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "COMPROMISSOS" ) ) {
                            curAux = BeeUtils.getCursor( "select * from compromissos", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_controlecaixa:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        // Visibility follows one BeeTnc check alone, ignoring load mode.
                        mMenuItem.setVisible( BeeTnc.isKafDistribuidora() );
                        break;
                    case R.id.nav_crm:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        // nav_crm, nav_produto and nav_venda are only ever hidden here, never set
                        // visible, so when neither load mode nor the BeeTnc checks apply they keep
                        // their current visibility.
                        if ( lModoCargaLocal || lModoCargaEmpresa ) {
                            mMenuItem.setVisible( false );
                        }
                        if ( BeeTnc.isColixResiduos() || BeeTnc.isJRTransportes() ) {
                            mMenuItem.setVisible( false );
                        }
                        // The CRM sub-action follows this item's visibility after both hiding
                        // rules.
                        mEnabledFloatingActionButtonCRM = mMenuItem.isVisible();
                        break;
                    case R.id.nav_diarioobra:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "DIARIO_OBRA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from DIARIO_OBRA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_entrega_romaneio:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        // The romaneio and ordemcarga items ignore load mode; they depend only on
                        // their tables having rows.
                        if ( ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "ENTREGA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from ENTREGA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_entrega_canhoto:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        // The canhoto item is visible exactly when the company load mode is on.
                        mMenuItem.setVisible( lModoCargaEmpresa );
                        break;
                    case R.id.nav_fechacarga:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        // fechacarga needs load mode off, the company flag
                        // FL_CONTROLECAIXA_FECHACARGA = "S" and a positive ID_CARGA_ATUAL.
                        if ( !lModoCargaLocal && !lModoCargaEmpresa ) {
                            if ( ( BeeDB.getDB3_user() != null ) && BeeUtils.getParamEmpresaBol( "FL_CONTROLECAIXA_FECHACARGA", "S", BeeDB.getDB3_user() ) ) {
                                if ( BeeUtils.getParamEmpresaInt( "ID_CARGA_ATUAL", BeeDB.getDB3_user() ) > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_manifestocoleta:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "MANIFESTOCOLETA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from MANIFESTOCOLETA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_obra:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "OBRA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from OBRA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_ordemcarga:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "ORDEMCARGA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from ORDEMCARGA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_ordemcompra:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        mMenuItem.setVisible( false );
                        if ( !lModoCargaLocal && !lModoCargaEmpresa && ( BeeDB.getDB3_user() != null ) && BeeUtils.tabelaExiste( BeeDB.getDB3_user(), "ORDEMCOMPRA" ) ) {
                            curAux = BeeUtils.getCursor( "select * from ORDEMCOMPRA", BeeDB.getDB3_user() );
                            if ( BeeUtils.getCursorValido( curAux ) ) {
                                if ( curAux.getCount() > 0 ) {
                                    mMenuItem.setVisible( true );
                                }
                            }
                        }
                        break;
                    case R.id.nav_produto:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        if ( lModoCargaLocal || lModoCargaEmpresa ) {
                            mMenuItem.setVisible( false );
                        }
                        if ( BeeTnc.isColixResiduos() || BeeTnc.isJRTransportes() ) {
                            mMenuItem.setVisible( false );
                        }
                        break;
                    case R.id.nav_relatorio:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        // Reports are hidden in either load mode.
                        mMenuItem.setVisible( !( lModoCargaLocal || lModoCargaEmpresa ) );
                        break;
                    case R.id.nav_venda:
                        mMenuItem.setEnabled( !BeeUtils.AppNaoConfigurado );
                        if ( lModoCargaLocal || lModoCargaEmpresa ) {
                            mMenuItem.setVisible( false );
                        }
                        if ( BeeTnc.isColixResiduos() || BeeTnc.isJRTransportes() ) {
                            mMenuItem.setVisible( false );
                        }
                        // The sales sub-action follows this item's visibility after both hiding
                        // rules.
                        mEnabledFloatingActionButtonVenda = mMenuItem.isVisible();
                        break;
                }
            }
        }
    }

    /**
     * Records the revision in the main database's VERSAO table: inserts a row when the table is
     * empty, updates it when the stored REVISAO differs, and does nothing when the table is
     * missing or already matches. Errors from the write are ignored.
     */
    private void copyDataBase() {
        String cRevisao = "";
        boolean lInsert = true;
        Cursor cursor;
        SQLiteDatabase dbSql = BeeDB.getDB3();
        if ( BeeUtils.tabelaExiste( dbSql, "VERSAO" ) ) {
            cursor = dbSql.rawQuery( "select * from VERSAO", null );
            // After moveToFirst, isAfterLast is true only for an empty table, which keeps lInsert
            // true.
            cursor.moveToFirst();
            if ( !cursor.isAfterLast() ) {
                cursor.moveToFirst();
                cRevisao = BeeUtils.getCursorStr( cursor, "REVISAO" );
                lInsert = false;
            }
            cursor.close();
            // Equal revision means the write is skipped.
            if ( cRevisao.equals( cVersaoSistema ) ) {
                return;
            }
            try {
                if ( lInsert ) {
                    dbSql.execSQL( "INSERT INTO VERSAO(REVISAO) VALUES('" + cVersaoSistema + "')" );
                } else {
                    dbSql.execSQL( "UPDATE VERSAO SET REVISAO='" + cVersaoSistema + "'" );
                }
            } catch ( Exception ignored ) {
            }
        }
    }


    /**
     * Copies the CONFIGLOCAL row into xconfig: user, vendor and company ids, flags, per-user
     * database paths under external storage and all the layout sizes, then opens the user, image
     * and history databases. An empty table or any exception, for example a missing column, only
     * shows a toast and keeps the values already in xconfig.
     */
    private void LoadConfig1() {
        try {
            BeeUtils.getObj().setCnt(this);
            BeeUtils.getObj().xconfig = xconfig;
            Cursor cursor = BeeDB.getDB3().rawQuery("select * from CONFIGLOCAL", null);
            if (cursor.isAfterLast()) {
                BeeMsg.showToast(this, "Não há registro de configuração.\nConfigure o aplicativo para poder iniciar o sistema!");
            } else {
                cursor.moveToFirst();
                xconfig.idVendedor = cursor.getInt(cursor.getColumnIndex("ID_VENDEDOR"));
                xconfig.idEmpresa = cursor.getInt(cursor.getColumnIndex("ID_EMPRESA"));
                xconfig.cNomeUsuario = cursor.getString(cursor.getColumnIndex("USUARIO"));
                // Flags are stored as text and are true only for exactly "1"; a null column value
                // throws and lands in the catch.
                xconfig.novaComunicacao = cursor.getString(cursor.getColumnIndex("novacomunicacao")).equals("1");
                xconfig.bolUsarConfiguracaoDecimalSistema = cursor.getString(cursor.getColumnIndex("usarconfiguracaodecimalsistema")).equals("1");

                File sdCardRoot = Environment.getExternalStorageDirectory();
                File sdCardRawData = new File(sdCardRoot.getPath());
                xconfig.WorkDir = sdCardRawData.toString() + "/beeMobile/";
                // Paths derive from the upper-cased user name; example: user abc gives WorkDir
                // plus ATT_ABC.DB3, ATT_ABC_HISTORICO.DB3 and ATT_ABC_IMG.DB3.
                xconfig.cNomeDbAtt = xconfig.WorkDir + "ATT_" + xconfig.cNomeUsuario.toUpperCase() + ".DB3";
                xconfig.cNomeDbAttHis = xconfig.WorkDir + "ATT_" + xconfig.cNomeUsuario.toUpperCase() + "_HISTORICO.DB3";
                xconfig.cNomeDbImage = xconfig.WorkDir + "ATT_" + xconfig.cNomeUsuario.toUpperCase() + "_IMG.DB3";

                xconfig.nDifSizeHeight = cursor.getInt(cursor.getColumnIndex("DIFSIZEHEIGHT"));
                xconfig.nBtoAcessWidth = cursor.getInt(cursor.getColumnIndex("XWIDTH"));
                xconfig.nBtoAcessHeight = cursor.getInt(cursor.getColumnIndex("XHEIGHT"));
                xconfig.nBtoFontSize = cursor.getInt(cursor.getColumnIndex("XFONTSIZE"));
                xconfig.nHeightBarraSuperior = cursor.getInt(cursor.getColumnIndex("nHeightBarraSuperior"));
                xconfig.nHeightEditSuperior = cursor.getInt(cursor.getColumnIndex("nHeightEditSuperior"));
                xconfig.nHeightButtonSuperior = cursor.getInt(cursor.getColumnIndex("nHeightButtonSuperior"));
                xconfig.nWidthButtonSuperior = cursor.getInt(cursor.getColumnIndex("nWidthButtonSuperior"));
                xconfig.nSizeFontSuperior = cursor.getInt(cursor.getColumnIndex("nSizeFontSuperior"));
                xconfig.nHeightBarraInferior = cursor.getInt(cursor.getColumnIndex("nHeightBarraInferior"));
                xconfig.nSizeFontInferior = cursor.getInt(cursor.getColumnIndex("nSizeFontInferior"));
                xconfig.nWidthButtonInferior = cursor.getInt(cursor.getColumnIndex("nWidthButtonInferior"));
                xconfig.nHeightButtonInferior = cursor.getInt(cursor.getColumnIndex("nHeightButtonInferior"));
                xconfig.nWidthLetras = cursor.getInt(cursor.getColumnIndex("nWidthLetras"));
                xconfig.nHeightLetras = cursor.getInt(cursor.getColumnIndex("nHeightLetras"));
                xconfig.nSizeFontPrincipal = cursor.getInt(cursor.getColumnIndex("nSizeFontPrincipal"));
                xconfig.nSizeFontSecundaria = cursor.getInt(cursor.getColumnIndex("nSizeFontSecundaria"));
                xconfig.nHeightLinhaPrimaria = cursor.getInt(cursor.getColumnIndex("nHeightLinhaPrimaria"));
                xconfig.nSizeFontDestaca = cursor.getInt(cursor.getColumnIndex("nSizeFontDestaca"));
                xconfig.nSizeFontMonoSpace = cursor.getInt(cursor.getColumnIndex("nSizeFontMonoSpace"));
                xconfig.nWidthButtonDestaca = cursor.getInt(cursor.getColumnIndex("nWidthButtonDestaca"));
                xconfig.nHeightButtonDestaca = cursor.getInt(cursor.getColumnIndex("nHeightButtonDestaca"));
                xconfig.nSizeFontButtonDestaca = cursor.getInt(cursor.getColumnIndex("nSizeFontButtonDestaca"));
                xconfig.nPedidoButtonheight = cursor.getInt(cursor.getColumnIndex("nPedidoButtonheight"));
                xconfig.nPedidoEditHeight = cursor.getInt(cursor.getColumnIndex("nPedidoEditHeight"));
                xconfig.nSizeFontNormal = cursor.getInt(cursor.getColumnIndex("nSizeFontNormal"));
                xconfig.nSizeFontPequena = cursor.getInt(cursor.getColumnIndex("nSizeFontPequena"));
                xconfig.nHeightTexto = cursor.getInt(cursor.getColumnIndex("nHeightTexto"));
                xconfig.nHeightGrid = cursor.getInt(cursor.getColumnIndex("nHeightGrid"));
                xconfig.nSizeColData = cursor.getInt(cursor.getColumnIndex("nSizeColData"));
                xconfig.nSizeColMes = cursor.getInt(cursor.getColumnIndex("nSizeColMes"));
                xconfig.nSizeColQtde = cursor.getInt(cursor.getColumnIndex("nSizeColQtde"));
                xconfig.nSizeColFlag = cursor.getInt(cursor.getColumnIndex("nSizeColFlag"));
                xconfig.nSizeColValor = cursor.getInt(cursor.getColumnIndex("nSizeColValor"));
                xconfig.nSizeColValorUN = cursor.getInt(cursor.getColumnIndex("nSizeColValorUN"));
                xconfig.nSizeColCodigo = cursor.getInt(cursor.getColumnIndex("nSizeColCodigo"));
                xconfig.nSizeColDescricao = cursor.getInt(cursor.getColumnIndex("nSizeColDescricao"));
                xconfig.util_relatorio = cursor.getString(cursor.getColumnIndex("util_relatorio"));

                // abre as bases do usuario
                BeeDB.getDB3_user();
                // Called after the paths above are set; their return values are discarded.
                BeeDB.getDB3_img();
                BeeDB.getDB3_hist();
            }
            cursor.close();
        } catch (Exception e) {
            BeeMsg.showToast(this, "Não há registro de configuração.\nConfigure o aplicativo para poder iniciar o sistema!");
            e.printStackTrace();
        }
    }

    /**
     * Marks the app as unconfigured, resets the secondary databases and reads the first
     * EMPRESA_CAD row for the last update date and decimal places. The flag is cleared only when
     * that row exists and its date is real. LoadConfig1 always runs afterwards from finally, so
     * CONFIGLOCAL values are reapplied even when this part fails.
     */
    private void LoadConfig2() {
        BeeUtils.AppNaoConfigurado = true;
        try {
            BeeDB.resetaDB3Secundarios();
            SQLiteDatabase dbUser = BeeDB.getDB3_user();
            if (BeeUtils.tabelaExiste(dbUser, "EMPRESA_CAD")) {
                Cursor cursor = dbUser.rawQuery("select * from EMPRESA_CAD", null);
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    xconfig.cDataAtt = cursor.getString(cursor.getColumnIndex("DT_ATUALIZACAO"));
                    // Each decimal setting is read here; the checks below replace 0 or negative
                    // values with 2, so 0 becomes 2 while 3 stays 3.
                    xconfig.nrDecimais_ITEM_Qtde = BeeUtils.getCursorInt(cursor, "NR_DECIMAISITEM_QTDE");
                    xconfig.nrDecimais_ITEM_Perc = BeeUtils.getCursorInt(cursor, "NR_DECIMAISITEM_PERC");
                    xconfig.nrDecimais_ITEM_Valor = BeeUtils.getCursorInt(cursor, "NR_DECIMAISITEM_VALOR");
                    xconfig.nrDecimais_VENDA_Qtde = BeeUtils.getCursorInt(cursor, "NR_DECIMAISVENDA_QTDE");
                    xconfig.nrDecimais_VENDA_Perc = BeeUtils.getCursorInt(cursor, "NR_DECIMAISVENDA_PERC");
                    xconfig.nrDecimais_VENDA_Valor = BeeUtils.getCursorInt(cursor, "NR_DECIMAISVENDA_VALOR");

                    // sem valor configurado usa 2 casas decimais
                    if (xconfig.nrDecimais_ITEM_Qtde <= 0) xconfig.nrDecimais_ITEM_Qtde = 2;
                    if (xconfig.nrDecimais_ITEM_Perc <= 0) xconfig.nrDecimais_ITEM_Perc = 2;
                    if (xconfig.nrDecimais_ITEM_Valor <= 0) xconfig.nrDecimais_ITEM_Valor = 2;
                    if (xconfig.nrDecimais_VENDA_Qtde <= 0) xconfig.nrDecimais_VENDA_Qtde = 2;
                    if (xconfig.nrDecimais_VENDA_Perc <= 0) xconfig.nrDecimais_VENDA_Perc = 2;
                    if (xconfig.nrDecimais_VENDA_Valor <= 0) xconfig.nrDecimais_VENDA_Valor = 2;

                    // Configured means a non-empty date other than "Não atualizado"; see
                    // isAppNaoConfigurado.
                    BeeUtils.AppNaoConfigurado = isAppNaoConfigurado();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LoadConfig1();
        }
    }

    /**
     * Forwards some results to the top back-stack fragment and toasts a scanner result for request
     * 0; then, for every result, reloads the configuration and the drawer through Abrir and
     * controlaBotoes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 75 is passed on whatever the result code is.
        if (requestCode == 75) {
            Fragment mFrag = getFragment();
            if (mFrag != null) {
                mFrag.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (resultCode == RESULT_OK) {
            if (data != null) {
                // A successful result whose tipo extra is "QRCODE" is passed on regardless of
                // request code.
                String tipo = data.getStringExtra("tipo");
                if ("QRCODE".equals(tipo)) {
                    Fragment mFrag = getFragment();
                    if (mFrag != null) {
                        mFrag.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }

        // Request 0 with RESULT_OK shows the SCAN_RESULT text and its format.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this,
                        "Leitura:" + data.getStringExtra("SCAN_RESULT") + " Formato:"
                                + data.getStringExtra("SCAN_RESULT_FORMAT"), Toast.LENGTH_LONG).show();
            }
        }

        // Reached for every request and result code, including cancelled ones.
        Abrir();

        controlaBotoes();
    }

    /**
     * Public entry for other classes to trigger the same reload that follows an activity result.
     */
    public void recarregaAtividade() {
        Abrir();
        controlaBotoes();
    }

    /**
     * Reloads the configuration from scratch: resets the identity and path fields of xconfig to
     * defaults, reads CONFIGLOCAL, reapplies the schema with EstruturaLocal, reads EMPRESA_CAD
     * (where LoadConfig2 runs LoadConfig1 again) and refreshes the drawer header. cNomeDbImage and
     * the layout sizes are not reset; they change only when CONFIGLOCAL has a row.
     */
    public void Abrir() {
        xconfig.idVendedor = 0;
        xconfig.idEmpresa = 0;
        xconfig.cNomeUsuario = "USUARIO";
        xconfig.cNomedbR3 = "r3.db3";
        xconfig.cNomeDbAtt = "/sdcard/beeMobile/ATT_USUARIO.DB3";
        xconfig.cNomeDbAttHis = "/sdcard/beeMobile/ATT_USUARIO_HISTORICO.DB3";

        xconfig.cDataAtt = "Não atualizado";

        LoadConfig1();

        xconfig.dirdata = dirdata;
        xconfig.zipfilename = zipfilename;

        SQLiteDatabase db = BeeDB.getDB3();
        xconfig.EstruturaLocal(this, db);

        LoadConfig2();

        // mostra nomes na tela
        this.lblNomeUsuario.setText("Usuário: " + xconfig.cNomeUsuario);
        this.lblDataAtualizacao.setText("Atualização: " + (!isAppNaoConfigurado() ? xconfig.cDataAtt : "Não atualizado"));
    }

    /**
     * Looks for r3.zip in the storage root, then in Download, and asks whether to unpack it into
     * the databases directory; declining leads to a second question about deleting the file. Only
     * the first location found is offered.
     */
    private void verAtualizacaoSdCard() {
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File sdCardRawData = new File(sdCardRoot.getPath());

        // The zip is looked for first in the storage root and then in Download. Each answer puts
        // the asked path back in zipfilename, which verAtualizacaoSdCard2 reuses meanwhile.
        zipfilename = "" + sdCardRawData.toString() + "/r3.zip";

        File file = new File(zipfilename);
        if (file.exists()) {
            final String arquivo = zipfilename;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("ATUALIZAR PELO ARQUIVO => " + zipfilename + " ?");
            dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    zipfilename = arquivo;
                    DeletaAttSDCard();
                }
            });
            dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    zipfilename = arquivo;
                    AtualizaAgoraSDCard(dirdata + "/");
                }
            });
            dialog.show();
        } else {

            zipfilename = "" + sdCardRawData.toString() + "/Download/r3.zip";

            file = new File(zipfilename);
            if (file.exists()) {

                final String arquivo = zipfilename;
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("ATUALIZAR PELO ARQUIVO => " + zipfilename + " ?");
                dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        zipfilename = arquivo;
                        DeletaAttSDCard();
                    }
                });
                dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        zipfilename = arquivo;
                        AtualizaAgoraSDCard(dirdata + "/");
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Second question after declining an update: "Sim" deletes the file at zipfilename and reports
     * the outcome, "Não" keeps it.
     */
    private void DeletaAttSDCard() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Deletar Atualizacao que esta no /sdcard ?");
        dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // nada
            }
        });
        dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeletaAttSdCardAgora(true);
            }
        });
        dialog.show();
    }

    /**
     * Deletes the zip at the current zipfilename if it exists; a failed delete is always reported,
     * success only when mostraMensagens is true.
     */
    private void DeletaAttSdCardAgora(boolean mostraMensagens) {
        util u = new util();
        File file = new File(zipfilename);
        if (file.exists()) {
            if (!file.delete()) {
                u.showmessage(this, "**ATUALIZACAO**", "NÃO PODE DELETAR ARQUIVO " + zipfilename);
            } else {
                if (mostraMensagens) u.showmessage(this, "**ATUALIZACAO**", "Arquivo " + zipfilename + " foi deletado!");
            }
        }
    }

    /**
     * cdirFinal must end with a separator because unzip joins it to entry names by plain
     * concatenation.
     */
    private void AtualizaAgoraSDCard(String cdirFinal) {
        unzip(zipfilename, cdirFinal);
    }

    /**
     * Extracts every entry under destDirectory and stops at the first entry whose canonical path
     * leaves it, showing the error. Existing files are deleted before being rewritten and file
     * data is copied in 4096-byte chunks. On success the zip is deleted without a message. Either
     * way Abrir then reloads the configuration from the extracted files.
     */
    private void unzip(String zipFilePath, String destDirectory) {
        util u = new util();
        try {
            FileInputStream fileInputStream = new FileInputStream(zipFilePath);
            ZipInputStream zipInputStream = new  ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry entry;
            File baseDir = new File(destDirectory);
            while ((entry = zipInputStream.getNextEntry()) != null ) {
                String filePath = destDirectory + entry.getName();
                File fileEsta = new File(filePath);
                // Checked before anything is deleted or written, so an entry such as ../x aborts
                // before touching files outside destDirectory; entries extracted earlier stay in
                // place.
                if (!dentroDoDiretorio(baseDir, fileEsta)) {
                    throw new IOException("Entrada fora do diretorio de destino: " + entry.getName());
                }
                // A file that cannot be deleted is reported, then the write below is still
                // attempted.
                if (fileEsta.exists()){
                    if (!fileEsta.delete()) {
                        u.showmessage(this, "**ATUALIZACAO**", "Não pode deletar arquivo anterior!");
                    }
                }

                // Directory entries are created with mkdirs; a file entry needs its parent folder
                // to exist already, for example from an earlier directory entry, otherwise opening
                // the output throws and extraction stops.
                if (!entry.isDirectory()) {
                    byte[] bytesIn = new byte[4096];
                    FileOutputStream out = new FileOutputStream(new File(filePath));
                    BufferedOutputStream bos = new BufferedOutputStream(out,bytesIn.length);
                    int read;
                    while ((read = zipInputStream.read(bytesIn,0,bytesIn.length)) != -1) {
                        bos.write(bytesIn, 0, read);
                    }
                    bos.flush();
                    bos.close();
                } else {
                    File dir = new File(filePath);
                    dir.mkdirs();
                }
            }
            zipInputStream.close();

            u.showmessage(this, "**ATUALIZACAO**", "Arquivo descompactado!");
            DeletaAttSdCardAgora(false);

        } catch(Exception e) {
            u.showmessage(this, "**ATUALIZACAO ERR **", "Erro descompactando arquivo " + e.getMessage());
        }
        Abrir();
    }

    /**
     * Canonical paths resolve .. and symbolic links before comparing. The trailing separator stops
     * a sibling with the same prefix from passing: base /a/db accepts /a/db/r3.db3 but rejects
     * /a/db2/x and /a/db/../x.
     */
    private static boolean dentroDoDiretorio(File base, File destino) throws IOException {
        String basePath = base.getCanonicalPath();
        String destinoPath = destino.getCanonicalPath();
        if (destinoPath.equals(basePath)) return true;
        if (!basePath.endsWith(File.separator)) basePath += File.separator;
        return destinoPath.startsWith(basePath);
    }

    /**
     * Looks in the storage root for the user's ATT_ zip, first with the name as stored and then
     * upper-cased, and offers to unpack it into the storage root. Example: user abc tries
     * /ATT_abc.ZIP, then /ATT_ABC.ZIP. Its handlers do not put the path back into zipfilename, so
     * they act on whatever path it holds when tapped.
     */
    private void verAtualizacaoSdCard2() {
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File sdCardRawData = new File(sdCardRoot.getPath());

        // The inner and outer trim remove surrounding spaces from the user name; the extension is
        // always upper-case.
        String cNomeArquivo = ("/ATT_" + xconfig.cNomeUsuario.trim()).trim() + ".ZIP";
        zipfilename = "" + sdCardRawData.toString() + cNomeArquivo;
        dirSD = sdCardRawData.toString() + "/";

        File file = new File(zipfilename);
        if (file.exists()) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("ATUALIZAR PELO ARQUIVO => " + zipfilename + " ?");
            dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    DeletaAttSDCard();
                }
            });
            dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    AtualizaAgoraSDCard(dirSD);
                }
            });
            dialog.show();
        } else {

            // The fallback upper-cases the name but does not trim it.
            zipfilename = "" + sdCardRawData.toString() + "/ATT_" + xconfig.cNomeUsuario.toUpperCase() + ".ZIP";

            file = new File(zipfilename);
            if (file.exists()) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("ATUALIZAR PELO ARQUIVO => " + zipfilename + " ?");
                dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DeletaAttSDCard();
                    }
                });
                dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AtualizaAgoraSDCard(dirSD);
                    }
                });
                dialog.show();
            }
        }
    }
    /**
     * Asks DownloadCompativelTask for the package compatible with a server version and returns "-"
     * when the answer already names this app's version. Non-numeric or lower versions are first
     * raised to the floor 205030: "" or "abc" parse to 0 and become "205030". An answer without
     * the current version marker is returned as it is; on failure the, possibly raised, server
     * version is returned.
     */
    private String retornaVersaoCompativel(String versaoServidor) {
        String r = versaoServidor;
        try {
            String cNumVersaoServidor = versaoServidor;
            int nNumVersaoServidor = 0;

            try {
                nNumVersaoServidor = Integer.valueOf(cNumVersaoServidor);
            } catch (Exception e) {
                // nao faz nada
            }

            if (nNumVersaoServidor < 205030) {
                cNumVersaoServidor = "205030"; // versao 2.05.030
                versaoServidor = cNumVersaoServidor;
            }

            // Dots are removed and a "v" prefixed: "5.78" becomes "v578", which the answer is
            // searched for.
            String cVersaoAtual = cVersaoSistema.replace(".", "");
            cVersaoAtual = "v" + cVersaoAtual;

            // get waits for the task to finish before this method continues.
            versaoServidor = (String) new DownloadCompativelTask(cNumVersaoServidor).execute().get();
            if (versaoServidor.contains(cVersaoAtual)) r = "-";
            else r = versaoServidor;
        } catch (Exception e) {
            e.printStackTrace();
            r = versaoServidor;
        }
        return r;
    }

    /**
     * True when cDataAtt is empty or still holds the placeholder text set by the defaults and by
     * Abrir.
     */
    private boolean isAppNaoConfigurado() {
        return BeeUtils.verificaVazio(xconfig.cDataAtt) || "Não atualizado".equals(xconfig.cDataAtt) ;
    }

    /**
     * Gives the key to the fragment on screen when it is one of the listed forms, and that form's
     * result decides whether the key is consumed. Otherwise, in MENU_BACK mode any key press
     * triggers a back navigation; false is returned without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            if (navHostFragment instanceof ClientesForm) {
                return ((ClientesForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ProdutosForm) {
                return ((ProdutosForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ManifestoColetaListaForm) {
                return ((ManifestoColetaListaForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof OrdemCargaListaForm) {
                return ((OrdemCargaListaForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof AtualizarNovoForm) {
                return ((AtualizarNovoForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof PedidoItemx) {
                return ((PedidoItemx) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ParticipantesVendaForm) {
                return ((ParticipantesVendaForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof GruposForm) {
                return ((GruposForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof PedidoCadForm) {
                return ((PedidoCadForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof PedidoCadForm_Financeiro) {
                return ((PedidoCadForm_Financeiro) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof PositivacaoForm) {
                return ((PositivacaoForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof CompromissoChamadoCadSemOs) {
                return ((CompromissoChamadoCadSemOs) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof MapJSActivity) {
                return ((MapJSActivity) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ManifestoColetaCadForm) {
                return ((ManifestoColetaCadForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof EstufaDetalhes) {
                return ((EstufaDetalhes) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof PaginaFotos) {
                return ((PaginaFotos) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ClientesCadastroForm) {
                return ((ClientesCadastroForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof OrdemCompraListaForm) {
                return ((OrdemCompraListaForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof OrdemCompraCadForm) {
                return ((OrdemCompraCadForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ObraListaForm) {
                return ((ObraListaForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ObraCadForm) {
                return ((ObraCadForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ObraCadForm_AddRequisicao) {
                return ((ObraCadForm_AddRequisicao) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ObraCadForm_ItemRequisicao) {
                return ((ObraCadForm_ItemRequisicao) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof DiarioObraCadForm) {
                return ((DiarioObraCadForm) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof ObraCadForm_ItemOrcamento) {
                return ((ObraCadForm_ItemOrcamento) navHostFragment).onKeyDown(keyCode, event);
            }else if (navHostFragment instanceof BeeRelatorio) {
                return ((BeeRelatorio) navHostFragment).onKeyDown(keyCode, event);
            }
            // mTipoMenu is assigned only by setMenu; in MENU_BACK mode any key reaching this
            // point, not just back, pops.
            if (mTipoMenu.equals(TIPO_MENU.MENU_BACK)){
                onBackPressed();
            }
        }
        return false;
    }

    /**
     * Creates beeMobile in the storage root and moves into it each root-level file whose
     * lower-case name contains att_, .db3 or .html; directories are skipped. Example: ATT_ABC.DB3
     * and relatorio.html move, r3.zip stays.
     */
    public void movArqDir() {
        String externalSDCardPath = Environment.getExternalStorageDirectory() + "/beeMobile";
        File dir = new File(externalSDCardPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File sdcard = Environment.getExternalStorageDirectory();
        File directory = new File(sdcard.getPath());
        File[] files = directory.listFiles();
        if(files!= null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory())
                    continue;

                String nome = file.getName();
                // The match is by substring anywhere in the name, not by prefix or extension.
                if (nome.toLowerCase().contains("att_") ||
                        nome.toLowerCase().contains(".db3") ||
                        nome.toLowerCase().contains(".html")) {
                    File origem = new File(file.getPath());
                    String dirLocal = sdcard.getPath()+"/beeMobile";
                    File desc = new File(dirLocal);
                    File newfile = new File(desc, nome);

                    if (origem.renameTo(newfile)) {
                        System.out.println("Arquivo foi movido com sucesso");
                    } else {
                        System.out.println("Nao foi possivel mover o arquivo");
                    }
                }
            }
        }
    }
    /**
     * Schedules versaoExecuta through a Handler created on the main thread, since the Timer runs
     * its task on its own thread and the check shows dialogs. Nothing is scheduled when
     * xconfig.bolAtualizar is false.
     */
    private void versaoAgendaAtualizacao(){
        final Handler handlerAtuliza = new Handler();
        timerAtualiza = new Timer();
        myTimerTask = new TimerTask() {
            @Override
            public void run() {
                handlerAtuliza.post(new Runnable() {
                    @Override
                    public void run() {
                        versaoExecuta();
                    }
                });
            }};

        // Example: 20 * 1000 is 20,000 ms and 2 * 60 * 60 * 1000 is 7,200,000 ms.
        if (xconfig.bolAtualizar) {
            // first check after 20 s, then every 2 h
            timerAtualiza.scheduleAtFixedRate(myTimerTask, 20 * 1000, 2 * 60 * 60 * 1000);
        }
    }
    /**
     * Lists backup databases from beeMobile/bkpDb newest first, limited to loadAtual files, and
     * sends the chosen one with BeeUtils.enviarArquivo; maisItens raises the limit by 20 before
     * reopening. Example: 35 files with loadAtual 20 give 20 entries plus the load-more entry; the
     * next page uses 40 and shows all 35 without it. A missing folder makes listFiles return null
     * and shows a toast.
     */
    public void ProcurarFile(boolean maisItens) {
        File mpath = new File(Environment.getExternalStorageDirectory() + "/beeMobile/bkpDb/");
        File[] files = mpath.listFiles();
        if (files != null) {

            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Comparing f2 to f1 sorts by descending modification time.
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });

            if (maisItens){
                loadAtual = loadAtual + 20;
            }

            int maxAtual = files.length;
            if (maxAtual>loadAtual){
                maxAtual = loadAtual;
            }
            listaArq.clear();
            for (int i = 0; i < maxAtual; i++) {
                File file = files[i];

                // Directories and non-.DB3 files still count toward the limit, so a page can show
                // fewer than loadAtual entries.
                if (file.isDirectory())
                    continue;
                String nome = file.getPath();
                if (nome.toUpperCase().endsWith(".DB3")) {
                    listaArq.add(new ItemArquivo(
                                    BeeUtils.GetDataHoraFormatada(new Date(file.lastModified())) + " (" + file.getName() + ")"
                                    , file.getAbsolutePath())
                    );
                }
            }

            // The load-more entry is added only when at least one file was listed and some were
            // left out.
            if (listaArq.size()>0){
                if (maxAtual!=files.length) {
                    listaArq.add(new ItemArquivo("Carregar mais...","Carregar mais..."));
                }
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Bancos sincronizados(backup):");
            final CharSequence[] dialogList;
            dialogList = new CharSequence[listaArq.size()];

            for (int i = 0; i < listaArq.size(); i++) {
                dialogList[i] = (CharSequence) (listaArq.get(i)).getNomeExibicao();
            }

            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The sentinel is recognised by its path field rather than by its position in
                    // the list.
                    if ("Carregar mais...".equals(listaArq.get(item).getNomeArq())){
                        ProcurarFile(true);
                    }
                    else {
                        BeeUtils.enviarArquivo(MainActivity.this, listaArq.get(item));
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            BeeMsg.showToast(this,"Nenhum arquivo de backup encontrado!");
        }
    }
    /**
     * Permission answers go to BeePermissao, the same helper that requested them in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,   @NonNull String[] permissions,  @NonNull int[] grantResults) {
        BeePermissao.requestPermissionsResult(this, findViewById(android.R.id.content), requestCode, permissions, grantResults);
    }

}
