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

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private xConfig xconfig                 = null;
    private String dirdata                  = "", dirSD = "";
    private String zipfilename              = "";
    private Context cnt                     = this;
    private String versao                   = "", url = "", urlSec = "", urlDw = "", urlDwSec = "";
    private ProgressDialog pDialog;
    public SearchView mSearchView;
    public Toolbar mToolbar;
    /**
     * Page size for lists that load in steps, shown to the user as the "Carregar mais..." entry.
     */
    private static final int LOAD_MAIS      = 20;
    private static final String MAIS        = "Carregar mais...";
    public NavigationView mNavigationView;
    static final String ACTION_SCAN        = "com.google.zxing.client.android.SCAN";
    /**
     * Starts at one page of 20 items.
     */
    private int loadAtual                   = LOAD_MAIS;
    private List<ItemArquivo> listaArq = new ArrayList<>();
    private Timer timerAtualiza       = null;
    private TimerTask myTimerTask     = null;

    //Variaveis referente a ajustes na interface de users
    private String cVersaoSistema               = "1.03";
    private TextView lblNomeUsuario             = null;
    private TextView lblDataAtualizacao         = null;
    private TextView lblVersao                  = null;
    private GPSTracker gps                      = null;
    private LinearLayout mLayoutTotalImagens    = null;
    private TextView mImagensSincronizadasTotal = null;
    private TextView mImagensSincronizadasStatus = null;
    public MenuItem miPesquisar, miInserir, miRemover, miLeitor;
    public String mNomeBackStack;
    public TIPO_MENU mTipoMenu;

    public FloatingActionButton mFloatingActionButton;
    public FloatingActionButton mFloatingActionButtonNovoCliente;
    public FloatingActionButton mFloatingActionButtonNovaOperacao;

    public enum TIPO_FLOATING_ACTION_BUTTON {
        TP_EXIBIR_OPCOES, TP_FUNCAO_ADD
    }

    /**
     * Changed back to TP_EXIBIR_OPCOES whenever the side menu mode is set.
     */
    public TIPO_FLOATING_ACTION_BUTTON mTipoFloatingActionButton = TIPO_FLOATING_ACTION_BUTTON.TP_EXIBIR_OPCOES;

    public DrawerLayout mDrawer;
    public AppBarConfiguration mAppBarConfiguration;
    public boolean mEnabledFloatingActionButtonCliente = true;
    public boolean mEnabledFloatingActionButtonVenda = true;
    public boolean mEnabledFloatingActionButtonCRM = true;

    public enum TIPO_MENU {MENU_LATERAL, MENU_BACK};

    private Intent intentAtualizacao;

    private void versaoServico() {
        BeeUtils.getObj().setCnt(this);
        versao = "1.00";
        versao = BeeUtils.getObj().versao;
        // The intent is kept in a field so the same extras travel with the service start below.
        intentAtualizacao = new Intent(getApplicationContext(), VerificaAtualizacao.class);
        intentAtualizacao.putExtra("VERSAO_MOBILE", versao);
        intentAtualizacao.putExtra("DB",xconfig.cNomedbR3);
        // The update service starts only when the query and the URL setup all succeed; any
        // exception leaves falha true, and no service is started.
        boolean falha = true;
        try {
            // An empty empresa_cad leaves versao at the value taken from BeeUtils; only a row
            // found here replaces it.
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
        if (!falha) {
            intentAtualizacao.putExtra("VERSAO_GE", versao);
            intentAtualizacao.putExtra("URL", url);
            intentAtualizacao.putExtra("URL_SECUNDARIA", urlSec);
            startService(intentAtualizacao);
        }
    }

    /**
     * Handling configuration changes here lets the activity keep its state rather than being
     * recreated, as long as the manifest declares them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void versaoExecuta() {
        Cursor cursor;
        url = ""; versao = "";
        try {
            cursor = BeeUtils.getCursor("select * from versao", BeeDB.getDB3());
            // A version name is read only when the first row is valid and ATUALIZAR is exactly
            // "S"; otherwise versao stays empty and no dialog appears.
            if ((BeeUtils.getCursorValido(cursor)) && ("S".equals(BeeUtils.getCursorStr(cursor, "ATUALIZAR")))) {
                    versao = BeeUtils.getCursorStr(cursor, "APK");
            }
            BeeUtils.closeCursor(cursor);
            if (versao.contains(".apk")) {
                // The _nc timestamp makes each download URL unique, for example
                // "...app.apk?_nc=1700000000000", so a cached copy is not served.
                urlDw  = "https://www.apphost.example/mobile/new/" + versao + "?_nc=" + System.currentTimeMillis();
                // The secondary host is passed to DownloadTask alongside the primary one.
                urlDwSec = "https://www.apphost-alt.example/mobile/new/" + versao + "?_nc=" + System.currentTimeMillis();
            }
        }
        catch (Exception ex) { ex.printStackTrace();}
        if (versao.contains("apk")) {
            // Stopping the timer keeps repeated checks from stacking more update dialogs while
            // this one is open.
            timerAtualiza.cancel();
            // ToneGenerator volume ranges from 0 to 100, so 100 is full volume; the tone lasts 200
            // ms.
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
            new AlertDialog.Builder( this)
                    .setTitle("Atualizar APP")
                    .setMessage("Existe uma versão nova compatível com o sistema (" + versao + "), deseja atualizar agora?")
                    .setCancelable(true)
                    .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Refusing records the choice in the shared config instead of
                                    // only dismissing the dialog.
                                    xconfig.bolAtualizar = false;
                                }
                            })
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    xconfig.bolAtualizar = true;
                                    // The task shares pDialog, so the message and cancel listener
                                    // set below belong to the dialog it shows.
                                    final DownloadTask downloadTask = new DownloadTask(cnt, pDialog);
                                    pDialog.setMessage("Baixando o arquivo de atualização (" + versao + "), aguarde...");
                                    pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancelling the progress dialog interrupts the
                                            // running download.
                                            downloadTask.cancel(true);
                                        }
                                    });
                                    // The primary URL comes first and the secondary second.
                                    downloadTask.execute(new String[]{urlDw, urlDwSec});
                                }
                            })
                    .show();
        }
    }

    /**
     * Shorter forms pass a null subtitle and icon id 0.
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
     * Closes and locks the drawer and hides the up arrow, so the user cannot leave the current
     * screen through navigation.
     */
    public void lock() {
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Reverses lock(): the drawer can open again and the up arrow returns.
     */
    public void unlock() {
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sets the toolbar navigation icon to either open the drawer or go back, and stores the mode
     * in mTipoMenu for other screens to read.
     */
    public void setMenu (TIPO_MENU tp) {
        mTipoMenu = tp;
        switch (tp) {
            case MENU_LATERAL:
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
                // Back mode shows the up arrow and keeps the drawer locked closed, so the
                // navigation icon acts only as back.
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
        // Runs onCreateOptionsMenu again so the toolbar items match the new mode.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

}
