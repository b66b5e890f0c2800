package bee.mobile.form.outros;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.task.DownloadCompativelTask;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private TextView lblNomeUsuario = null;
    private TextView lblDataAtualizacao = null;

    private xConfig xconfig = null;

    private String dirdata = "";
    private String dirSD = "";
    private String zipfilename = "";
    private String cVersaoSistema = "1.03";


    /**
     * Loads the one CONFIGLOCAL row into xconfig and opens the user databases. An empty table, or
     * any failure along the way, only shows a toast. In that case xconfig keeps whatever values it
     * already had.
     */
    private void LoadConfig1() {
        try {
            BeeUtils.getObj().setCnt(this);
            BeeUtils.getObj().xconfig = xconfig;
            Cursor cursor = BeeDB.getDB3().rawQuery("select * from CONFIGLOCAL", null);
            // A newly opened cursor sits before the first row, so isAfterLast() is true here only
            // when the query returned no rows.
            if (cursor.isAfterLast()) {
                BeeMsg.showToast(this, "Não há registro de configuração.\nConfigure o aplicativo para poder iniciar o sistema!");
            } else {
                cursor.moveToFirst();
                xconfig.idVendedor = cursor.getInt(cursor.getColumnIndex("ID_VENDEDOR"));
                xconfig.idEmpresa = cursor.getInt(cursor.getColumnIndex("ID_EMPRESA"));
                xconfig.cNomeUsuario = cursor.getString(cursor.getColumnIndex("USUARIO"));
                // Any value other than the string "1" means false. A null column value throws,
                // which lands in the catch block below.
                xconfig.novaComunicacao = cursor.getString(cursor.getColumnIndex("novacomunicacao")).equals("1");
                xconfig.bolUsarConfiguracaoDecimalSistema = cursor.getString(cursor.getColumnIndex("usarconfiguracaodecimalsistema")).equals("1");

                File sdCardRoot = Environment.getExternalStorageDirectory();
                File sdCardRawData = new File(sdCardRoot.getPath());
                xconfig.WorkDir = sdCardRawData.toString() + "/beeMobile/";
                // The three per-user file names are derived from the upper-cased user name. For
                // example, the user "joao" gives ATT_JOAO.DB3, ATT_JOAO_HISTORICO.DB3 and
                // ATT_JOAO_IMG.DB3 under WorkDir.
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
                // These calls come after cNomeDbAtt and the related names are set above, so the
                // databases are opened from the paths just derived.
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
     * Sets the flag to "not configured" first, so it stays true unless an EMPRESA_CAD row is
     * found. LoadConfig1 runs in finally, so it is called even when this method fails.
     */
    private void LoadConfig2() {
        BeeUtils.AppNaoConfigurado = true;
        try {
            // Resets the secondary databases before the user database is reopened, so it is opened
            // again from the current configuration.
            BeeDB.resetaDB3Secundarios();
            SQLiteDatabase dbUser = BeeDB.getDB3_user();
            if (BeeUtils.tabelaExiste(dbUser, "EMPRESA_CAD")) {
                Cursor cursor = dbUser.rawQuery("select * from EMPRESA_CAD", null);
                if (!cursor.isAfterLast()) {
                    cursor.moveToFirst();
                    xconfig.cDataAtt = cursor.getString(cursor.getColumnIndex("DT_ATUALIZACAO"));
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

                    // Depends on cDataAtt, which was read just above from DT_ATUALIZACAO.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 75 is forwarded to the current fragment. A result of type QRCODE is
        // forwarded as well, so a request 75 that also carries QRCODE reaches the fragment twice.
        if (requestCode == 75) {
            Fragment mFrag = getFragment();
            if (mFrag != null) {
                mFrag.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (resultCode == RESULT_OK) {
            if (data != null) {
                String tipo = data.getStringExtra("tipo");
                if ("QRCODE".equals(tipo)) {
                    Fragment mFrag = getFragment();
                    if (mFrag != null) {
                        mFrag.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }

        // With request code 0, data is used without a null check.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this,
                        "Leitura:" + data.getStringExtra("SCAN_RESULT") + " Formato:"
                                + data.getStringExtra("SCAN_RESULT_FORMAT"), Toast.LENGTH_LONG).show();
            }
        }

        // Every activity result reloads the configuration and refreshes the buttons, whatever the
        // request code was.
        Abrir();

        controlaBotoes();
    }

    public void recarregaAtividade() {
        Abrir();
        controlaBotoes();
    }

    /**
     * Fills xconfig with placeholder defaults first, so the label shows "USUARIO" when there is no
     * CONFIGLOCAL row. LoadConfig1 then overwrites those defaults with the stored values.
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
        // The local structure is built on the main database before LoadConfig2 reads the user
        // database. LoadConfig2 then calls LoadConfig1 again, so LoadConfig1 runs twice on each
        // call here.
        xconfig.EstruturaLocal(this, db);

        LoadConfig2();

        // mostra nomes na tela
        this.lblNomeUsuario.setText("Usuário: " + xconfig.cNomeUsuario);
        // Shows "Não atualizado" whenever the date is empty or already equals that sentinel text.
        this.lblDataAtualizacao.setText("Atualização: " + (!isAppNaoConfigurado() ? xconfig.cDataAtt : "Não atualizado"));
    }

    private void verAtualizacaoSdCard() {
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File sdCardRawData = new File(sdCardRoot.getPath());

        // The zip is looked for first in the storage root and then in Download. zipfilename keeps
        // the last path tried, and the delete and unzip steps later act on that path.
        zipfilename = "" + sdCardRawData.toString() + "/r3.zip";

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

                    // Extracts into dirdata. The "/" is appended because unzip joins entry names
                    // without a separator.
                    AtualizaAgoraSDCard(dirdata + "/");
                }
            });
            dialog.show();
        } else {

            zipfilename = "" + sdCardRawData.toString() + "/Download/r3.zip";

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
                        AtualizaAgoraSDCard(dirdata + "/");
                    }
                });
                dialog.show();
            }
        }
    }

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
     * Quietly does nothing if the file is no longer there. A failed delete is always reported,
     * even when mostraMensagens is false.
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

    private void AtualizaAgoraSDCard(String cdirFinal) {
        unzip(zipfilename, cdirFinal);
    }

    private void unzip(String zipFilePath, String destDirectory) {
        util u = new util();
        try {
            FileInputStream fileInputStream = new FileInputStream(zipFilePath);
            ZipInputStream zipInputStream = new  ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry entry;
            File baseDir = new File(destDirectory);
            while ((entry = zipInputStream.getNextEntry()) != null ) {
                // destDirectory must already end with a separator, because the entry name is
                // appended with no separator in between. Both callers pass a path ending in "/".
                String filePath = destDirectory + entry.getName();
                File fileEsta = new File(filePath);
                // Each entry name is joined to destDirectory as raw text, so an entry like
                // "../../x" would land outside it. This check aborts the whole extraction at the
                // first such entry, and files already written stay in place.
                if (!dentroDoDiretorio(baseDir, fileEsta)) {
                    throw new IOException("Entrada fora do diretorio de destino: " + entry.getName());
                }
                // An existing file at the entry path is removed before it is rewritten. If the
                // delete fails, a message is shown and extraction goes on, and the open below then
                // overwrites the file anyway.
                if (fileEsta.exists()){
                    if (!fileEsta.delete()) {
                        u.showmessage(this, "**ATUALIZACAO**", "Não pode deletar arquivo anterior!");
                    }
                }

                if (!entry.isDirectory()) {
                    byte[] bytesIn = new byte[4096];
                    FileOutputStream out = new FileOutputStream(new File(filePath));
                    BufferedOutputStream bos = new BufferedOutputStream(out,bytesIn.length);
                    int read;
                    // Copies the entry in 4096-byte blocks until read returns -1, which marks the
                    // end of the current entry, not the end of the archive.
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

            // The success message and the deletion of the zip run only if every entry was
            // extracted. On any exception the zip is kept, so the update can be retried.
            u.showmessage(this, "**ATUALIZACAO**", "Arquivo descompactado!");
            DeletaAttSdCardAgora(false);

        } catch(Exception e) {
            u.showmessage(this, "**ATUALIZACAO ERR **", "Erro descompactando arquivo " + e.getMessage());
        }
        // Runs after both success and failure, so the configuration and labels are reloaded from
        // whatever was extracted.
        Abrir();
    }

    /**
     * Accepts destino only if its canonical path equals base or lies under base plus a trailing
     * separator. The added separator stops a sibling such as "/sdcard/dataX/a" passing for base
     * "/sdcard/data". Canonical paths resolve ".." and symbolic links first, so "../x" cannot slip
     * through as plain text.
     */
    private static boolean dentroDoDiretorio(File base, File destino) throws IOException {
        String basePath = base.getCanonicalPath();
        String destinoPath = destino.getCanonicalPath();
        if (destinoPath.equals(basePath)) return true;
        if (!basePath.endsWith(File.separator)) basePath += File.separator;
        return destinoPath.startsWith(basePath);
    }

    private void verAtualizacaoSdCard2() {
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File sdCardRawData = new File(sdCardRoot.getPath());

        // The name is tried first with the user name as stored and then upper-cased, for example
        // "ATT_joao.ZIP" and then "ATT_JOAO.ZIP". File names are case-sensitive on the device.
        String cNomeArquivo = ("/ATT_" + xconfig.cNomeUsuario.trim()).trim() + ".ZIP";
        zipfilename = "" + sdCardRawData.toString() + cNomeArquivo;
        // dirSD ends with "/", as unzip requires, and extraction goes into the storage root
        // itself.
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

            // A server version that does not parse as an integer is left at 0. It therefore falls
            // below the floor and is replaced by "205030", so the lookup never asks for anything
            // lower.
            if (nNumVersaoServidor < 205030) {
                cNumVersaoServidor = "205030"; // versao 2.05.030
                versaoServidor = cNumVersaoServidor;
            }

            // Turns the local version into the form searched for in the server reply, for example
            // "1.03" becomes "103" and then "v103".
            String cVersaoAtual = cVersaoSistema.replace(".", "");
            cVersaoAtual = "v" + cVersaoAtual;

            // Blocks the calling thread until the task finishes. A reply that contains the local
            // version tag returns "-". Otherwise the reply itself is returned.
            versaoServidor = (String) new DownloadCompativelTask(cNumVersaoServidor).execute().get();
            if (versaoServidor.contains(cVersaoAtual)) r = "-";
            else r = versaoServidor;
        } catch (Exception e) {
            e.printStackTrace();
            // If the call fails after the floor was applied, the floored value is returned and not
            // the caller's original argument.
            r = versaoServidor;
        }
        return r;
    }

    /**
     * An app counts as not configured when the update date is empty or still equals the
     * placeholder set in Abrir.
     */
    private boolean isAppNaoConfigurado() {
        return BeeUtils.verificaVazio(xconfig.cDataAtt) || "Não atualizado".equals(xconfig.cDataAtt) ;
    }

}
