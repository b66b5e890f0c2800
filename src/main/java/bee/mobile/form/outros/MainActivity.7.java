package bee.mobile.form.outros;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import bee.mobile.AtualizarNovoForm;
import bee.mobile.ParticipantesVendaForm;
import bee.mobile.R;
import bee.mobile.form.cadastro.ClientesCadastroForm;
import bee.mobile.form.cadastro.CompromissoChamadoCadSemOs;
import bee.mobile.form.cadastro.DiarioObraCadForm;
import bee.mobile.form.cadastro.ManifestoColetaCadForm;
import bee.mobile.form.cadastro.ObraCadForm;
import bee.mobile.form.cadastro.ObraCadForm_AddRequisicao;
import bee.mobile.form.cadastro.ObraCadForm_ItemOrcamento;
import bee.mobile.form.cadastro.ObraCadForm_ItemRequisicao;
import bee.mobile.form.cadastro.OrdemCompraCadForm;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.cadastro.PedidoCadForm_Financeiro;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.form.lista.GruposForm;
import bee.mobile.form.lista.ManifestoColetaListaForm;
import bee.mobile.form.lista.ObraListaForm;
import bee.mobile.form.lista.OrdemCargaListaForm;
import bee.mobile.form.lista.OrdemCompraListaForm;
import bee.mobile.form.lista.PaginaFotos;
import bee.mobile.form.lista.PositivacaoForm;
import bee.mobile.form.lista.ProdutosForm;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.ItemArquivo;
import bee.mobile.utils.maps.MapJSActivity;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private xConfig xconfig = null;
    private int loadAtual = 20;
    public TIPO_MENU mTipoMenu;
    public enum TIPO_FLOATING_ACTION_BUTTON {
        TP_EXIBIR_OPCOES,
        TP_FUNCAO_ADD
    }
    public enum TIPO_MENU {
        MENU_LATERAL,
        MENU_BACK
    }
    private List<ItemArquivo> listaArq = new ArrayList<ItemArquivo>();
    private Timer timerAtualiza = null;
    private TimerTask myTimerTask = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the fragment now in the nav host, and that fragment's answer decides
        // whether the key counts as handled. The first instanceof that matches wins, so a subclass
        // must be checked before its parent class or it will never get the event.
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
            // Only reached when no fragment type above matched, because each match returns.
            // mTipoMenu must already be set at this point, since calling equals on a null value
            // throws. The key is still reported as unhandled (false) even after onBackPressed
            // runs.
            if (mTipoMenu.equals(TIPO_MENU.MENU_BACK)){
                onBackPressed();
            }
        }
        return false;
    }

    /**
     * Moves loose files from the storage root into beeMobile. The name test uses contains, not
     * endsWith, so any name holding "att_", ".db3" or ".html" anywhere is moved. Letter case is
     * ignored.
     */
    public void movArqDir() {
        String externalSDCardPath = Environment.getExternalStorageDirectory() + "/beeMobile";
        File dir = new File(externalSDCardPath);
        if (!dir.exists()) {
            // mkdir creates one level only. It works here because the parent is the storage root.
            dir.mkdir();
        }

        File sdcard = Environment.getExternalStorageDirectory();
        File directory = new File(sdcard.getPath());
        File[] files = directory.listFiles();
        if(files!= null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Folders are skipped, so the beeMobile folder itself is never moved into itself.
                if (file.isDirectory())
                    continue;

                String nome = file.getName();
                if (nome.toLowerCase().contains("att_") ||
                        nome.toLowerCase().contains(".db3") ||
                        nome.toLowerCase().contains(".html")) {
                    File origem = new File(file.getPath());
                    String dirLocal = sdcard.getPath()+"/beeMobile";
                    File desc = new File(dirLocal);
                    File newfile = new File(desc, nome);

                    // renameTo returns false when the move fails, for example when a file of that
                    // name is already in beeMobile. The file then stays where it is and the result
                    // is only printed.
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
     * The timer task runs on the timer's own thread. It posts to the Handler so versaoExecuta runs
     * on the thread that called this method. xconfig must be set before this call.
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

        // If bolAtualizar is false, the timer and task are still created but never scheduled.
        if (xconfig.bolAtualizar) {
            // first check after 20 s, then every 2 h
            timerAtualiza.scheduleAtFixedRate(myTimerTask, 20 * 1000, 2 * 60 * 60 * 1000);
        }
    }
    /**
     * Lists .db3 backups in beeMobile/bkpDb, newest first, loadAtual files at a time. maisItens
     * widens the window by 20. loadAtual is never reset here, so the next call keeps the size
     * reached so far. Example: 45 files with loadAtual 20 shows 20 files plus "Carregar mais...".
     * After two clicks, loadAtual is 60, so all 45 show and the extra item is gone.
     */
    public void ProcurarFile(boolean maisItens) {
        File mpath = new File(Environment.getExternalStorageDirectory() + "/beeMobile/bkpDb/");
        File[] files = mpath.listFiles();
        if (files != null) {

            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });

            if (maisItens){
                loadAtual = loadAtual + 20;
            }

            // The window is counted over every entry in the folder, including folders and non-.db3
            // files, so fewer than loadAtual items can be listed.
            int maxAtual = files.length;
            if (maxAtual>loadAtual){
                maxAtual = loadAtual;
            }
            listaArq.clear();
            for (int i = 0; i < maxAtual; i++) {
                File file = files[i];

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

            // The "load more" item is added only when some backup was listed and entries lie past
            // the window. If the window holds no .db3 file, the dialog opens with no items at all.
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
                    // The entry is recognised by this fixed text in the file field. A real entry
                    // holds an absolute path, so the two cannot clash.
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
    @Override
    public void onRequestPermissionsResult(int requestCode,   @NonNull String[] permissions,  @NonNull int[] grantResults) {
        // All permission results go to BeePermissao, which is given the root content view of this
        // activity.
        BeePermissao.requestPermissionsResult(this, findViewById(android.R.id.content), requestCode, permissions, grantResults);
    }
}
