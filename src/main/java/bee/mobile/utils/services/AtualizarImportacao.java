/*
 * Runs one synchronization cycle as a Runnable: it checks connectivity, authenticates, optionally
 * downloads data, copies the downloaded product image records into the main database, and exports
 * local data. The static flags and status setters of VerificaImportacao act as shared state.
 * isRunningTask gates the whole run and is checked again between steps, so stop() makes the cycle
 * skip its remaining steps instead of interrupting the current one. Every step uses the same
 * Conexao built at the start. The status string from the insert step, or "E" from a caught
 * exception, picks the period, text and color shown in the finally block, which also clears the
 * running flags once the guard has passed.
 */
package bee.mobile.utils.services;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import bee.mobile.atualiza.autenticacao.Autenticacao;
import bee.mobile.atualiza.exportacao.ExportaDados;
import bee.mobile.atualiza.importacao.ImportaDados;
import bee.mobile.conexao.VerificaConexao;
import bee.mobile.db.Conexao;
import bee.mobile.exception.AutenticacaoException;
import bee.mobile.exception.ConexaoException;
import bee.mobile.exception.ExportacaoException;
import bee.mobile.exception.ImportacaoException;
import bee.mobile.exception.MacAddressException;
import bee.mobile.utils.BeeConexao;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

/**
 * Its instance state is only the Activity and the export-only flag; everything else is read from
 * BeeUtils.getObj() and VerificaImportacao.
 */
public class AtualizarImportacao implements Runnable {
	
    public static final String TAG = "IMPORT_IMG";

    private Activity mActivity;

    /**
     * When true, the next run skips the download and insert steps and only exports; run() resets
     * it after a successful export.
     */
    private boolean apenasExportar = false;

    public AtualizarImportacao(Activity activity){
        mActivity = activity;
    }

    public void setApenasExportar(boolean apenasExportar) {
        this.apenasExportar = apenasExportar;
    }

    @Override
    public void run() {
        // The run is skipped when a cycle is already marked as running, and the flag is set right
        // after the check so later runs see it.
        if (!VerificaImportacao.isRunningTask()) {
            VerificaImportacao.setRunningTask(true);
            // "V" stays when the import step is skipped (export-only or stopped). In that case
            // finally goes back to "Verificando...". A caught exception sets "E".
            String statusImport = "V";

            try {
                // Marks the config as being used by the service for the length of this run; the
                // finally block always sets it back to false.
                BeeUtils.getObj().xconfig.utilizarServico = true;

                Conexao conexao= BeeConexao.getConexao(BeeUtils.getObj().xconfig, BeeUtils.getObj().cnt, VerificaImportacao.isUsaConexaoInternet());
                if (VerificaImportacao.isRunningTask()) {
                    // The checks run in this order before authentication; a stop requested during
                    // them is only noticed at the next isRunningTask test.
                    VerificaConexao.executeCommandGoogle();
                    VerificaConexao.executeCommandInternet(BeeUtils.getObj().cnt);
                    VerificaConexao.executeCommandServidor(conexao);

                    if (VerificaImportacao.isRunningTask()) {
                        //Autenticacao
                        new Autenticacao(null, BeeUtils.getObj().cnt, BeeUtils.getObj().xconfig, conexao, null, false, false).executar();

                        if (VerificaImportacao.isRunningTask()) {
                            // The color is set before the export-only branch, so an export-only
                            // run also shows the download color while its text goes straight to
                            // "Exportando...".
                            VerificaImportacao.setStatusColor("Download...");
                            VerificaImportacao.setRunningInsertImage(true);
                            if (!apenasExportar) {
                                VerificaImportacao.setStatusTexto("Download...");
                                //Importar dados
                                new ImportaDados(null, BeeUtils.getObj().cnt, BeeUtils.getObj().xconfig, conexao, null, false, false).executar();

                                VerificaImportacao.setStatusTexto("Inserindo...");
                                // The returned "N", "C" or "E" replaces "V" and later drives the
                                // finally block.
                                statusImport = InsereDadosProdudosAnexos();
                            }

                            VerificaImportacao.setStatusTexto("Exportando...");
                            //Exportar dados
                            new ExportaDados(null, BeeUtils.getObj().cnt, BeeUtils.getObj().xconfig, conexao, null, false, false).executar();

                            // Reached only when the export finished without an exception, so a
                            // failed export-only run keeps the flag set and the next run again
                            // skips the download.
                            apenasExportar = false;
                        }
                    }
                }
            } catch (ConexaoException e) {
                // Each catch block follows the same pattern: the user message is passed through
                // trataMsgException and then removePersonalizacaoMsgException, the exception
                // itself is kept for technical detail, and the communication period and status are
                // shown. The finally block applies the same "E" status again.
                statusImport = "E";
                e.printStackTrace();

                VerificaImportacao.MsgComunicacaoUsuario = BeeMsg.removePersonalizacaoMsgException(BeeMsg.trataMsgException(e.getMensagem()));
                VerificaImportacao.MsgComunicacaoTecnica = e;

                Log.i(TAG, e.getMensagem());

                VerificaImportacao.setTempo(VerificaImportacao.TIPO_PERIODO.COMUNICACAO);
                VerificaImportacao.setStatusTexto("Comunicação!");
                VerificaImportacao.setStatusColor("Comunicação!");
            } catch (AutenticacaoException e) {
                statusImport = "E";
                e.printStackTrace();

                VerificaImportacao.MsgComunicacaoUsuario = BeeMsg.removePersonalizacaoMsgException(BeeMsg.trataMsgException(e.getMensagem()));
                VerificaImportacao.MsgComunicacaoTecnica = e;

                Log.i(TAG, "Falha na autenticação com o servidor:\n"+ e.getMensagem());

                VerificaImportacao.setTempo(VerificaImportacao.TIPO_PERIODO.COMUNICACAO);
                VerificaImportacao.setStatusTexto("Comunicação!");
                VerificaImportacao.setStatusColor("Comunicação!");
            } catch (ExportacaoException e) {
                statusImport = "E";
                e.printStackTrace();

                VerificaImportacao.MsgComunicacaoUsuario = BeeMsg.removePersonalizacaoMsgException(BeeMsg.trataMsgException(e.getMensagem()));
                VerificaImportacao.MsgComunicacaoTecnica = e;

                Log.i(TAG, "Falha na exportação dos dados para o servidor.\n"+e.getMensagem());

                VerificaImportacao.setTempo(VerificaImportacao.TIPO_PERIODO.COMUNICACAO);
                VerificaImportacao.setStatusTexto("Comunicação!");
                VerificaImportacao.setStatusColor("Comunicação!");
            } catch (ImportacaoException e) {
                statusImport = "E";
                e.printStackTrace();

                VerificaImportacao.MsgComunicacaoUsuario = BeeMsg.removePersonalizacaoMsgException(BeeMsg.trataMsgException(e.getMensagem()));
                VerificaImportacao.MsgComunicacaoTecnica = e;

                Log.i(TAG, "Falha na exportação dos dados para o servidor.\n"+e.getMensagem());

                VerificaImportacao.setTempo(VerificaImportacao.TIPO_PERIODO.COMUNICACAO);
                VerificaImportacao.setStatusTexto("Comunicação!");
                VerificaImportacao.setStatusColor("Comunicação!");
            } finally {
                BeeUtils.getObj().xconfig.utilizarServico = false;

                // These statuses are applied after the catch blocks have run. A caught exception
                // sets "E", so the "Comunicação!" status is kept.
                if (statusImport.equals("V")) {
                    VerificaImportacao.setTempo(VerificaImportacao.TIPO_PERIODO.BAIXANDO);
                    VerificaImportacao.setStatusTexto("Verificando...");
                    VerificaImportacao.setStatusColor("Verificando...");
                } else if (statusImport.equals("C")) {
                    VerificaImportacao.setTempo(VerificaImportacao.TIPO_PERIODO.VERIFICANDO);
                    VerificaImportacao.setStatusTexto("Concluído!");
                    VerificaImportacao.setStatusColor("Concluído!");
                } else if (statusImport.equals("N")) {
                    VerificaImportacao.setTempo(VerificaImportacao.TIPO_PERIODO.BAIXANDO);
                    VerificaImportacao.setStatusTexto("Verificando...");
                    VerificaImportacao.setStatusColor("Verificando...");
                } else if (statusImport.equals("E")) {
                    VerificaImportacao.setTempo(VerificaImportacao.TIPO_PERIODO.COMUNICACAO);
                    VerificaImportacao.setStatusTexto("Comunicação!");
                    VerificaImportacao.setStatusColor("Comunicação!");
                } else {
                    VerificaImportacao.setTempo(VerificaImportacao.TIPO_PERIODO.COMUNICACAO);
                    VerificaImportacao.setStatusTexto("Parado!");
                    VerificaImportacao.setStatusColor("Parado!");
                }

                // The flags are cleared last, after the status is published, so a new run can only
                // start once this one has reported its result.
                VerificaImportacao.setStatusTotal();
                VerificaImportacao.setRunningTask(false);
                VerificaImportacao.setRunningInsertImage(false);
            }
        }
    }

    /**
     * Only clears the shared flag; the step in progress finishes and the following isRunningTask
     * checks skip the rest. The finally block in run() clears the flag as well.
     */
    public void stop() {
        VerificaImportacao.setRunningTask(false);
    }

    /**
     * Looks up the main database for a row with this id_item and nr_seq; any exception is printed
     * and treated as "not found", so the caller will try to insert.
     */
    private boolean verificaExisteRegistro(Integer id, Integer seq, SQLiteDatabase dbx) {
        boolean result = false;
        String sql = "";
        Cursor cursor = null;
        try {
            sql = "select id_item from PRODUTOS_IMG where id_item = " + id + " and nr_seq = " + seq;
            cursor = dbx.rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
                result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Returns "N" without touching the databases when no task is running, "C" when the records
     * were copied and the end marker was present, "N" when the marker was missing, and "E" when an
     * exception occurred.
     */
    public String InsereDadosProdudosAnexos() {
        String status = "N";
        if (VerificaImportacao.isRunningTask()) {
            SQLiteDatabase dbx = null;
            SQLiteDatabase dbx_img = null;
            Cursor cursor = null;
            try {
                String guid = "";
                status = "C";
                // The main database and the separate image database are opened here, and both take
                // part in the transactions below.
                dbx = BeeDB.getDB3(true);
                dbx_img = BeeDB.getDB3_img();

                // Only rows still flagged N or D that carry image data and have a positive CODIGO
                // are copied.
                String script = "select CODIGO, NR_SEQ, FL_OP from PRODUTOS_IMG where FL_OP in ('N', 'D') and BL_IMG is not null and BL_IMG <> '' and CODIGO > 0";
                cursor = BeeUtils.getCursor(script, dbx_img);
                cursor.moveToFirst();
                try {
                    // When the GUID cannot be read, the exception is printed and the rows are
                    // written with the initial value of guid.
                    guid = BeeUtils.getGUID(BeeUtils.getObj().cnt);
                } catch (MacAddressException e) {
                    e.printStackTrace();
                }

                try {
                    dbx.beginTransaction();
                    dbx_img.beginTransaction();
                    // One ContentValues is reused and cleared for each row, so ID_ITEM is present
                    // only when that row is actually inserted.
                    ContentValues cv  = new ContentValues();
                    while (!cursor.isAfterLast()) {
                        cv.clear();
                        Integer codigo = BeeUtils.getCursorInt(cursor, "CODIGO");
                        if (codigo > 0) {
                            Integer nr_seq = BeeUtils.getCursorInt(cursor, "NR_SEQ");

                            cv.put("DS_GUID", guid);
                            cv.put("NR_SEQ", nr_seq);
                            // A D row is removed from the image database, but the existence check
                            // and insert below still run for it, the same as for N rows.
                            if("D".equals(BeeUtils.getCursorStr(cursor, "FL_OP")))
                                dbx_img.delete("PRODUTOS_IMG", "codigo = " + codigo + " and nr_seq = " + nr_seq, null );
                            boolean reg_acc = verificaExisteRegistro(codigo, nr_seq, dbx);
                            if (reg_acc == false) {//se não está na acc
                                cv.put("ID_ITEM", codigo);
                                dbx.insert("PRODUTOS_IMG", null, cv);
                            }
                        }
                        cursor.moveToNext();
                    }

                    cursor.close();
                    // Removes every D row in one statement, including any the loop skipped because
                    // CODIGO was not positive.
                    dbx_img.delete("PRODUTOS_IMG", "FL_OP = 'D'", null);
                    // the 999999999 marker row tells whether the download finished
                    cursor = BeeUtils.getCursor("select * from PRODUTOS_IMG where fl_op = 'F' and codigo = 999999999 and nr_seq = 999999999", dbx_img);
                    cursor.moveToFirst();
                    if(cursor.getCount() <= 0)
                        status = "N";
                    cursor.close();
                    // The marker row is deleted after it is read, so each download must write a
                    // new one for the next check to give "C".
                    dbx_img.delete("PRODUTOS_IMG", "fl_op = 'F' and codigo = 999999999 and nr_seq = 999999999", null);
                    cv.clear();
                    cv.put("FL_OP", "O");
                    // Every remaining row that is not yet O is marked O, so the next call does not
                    // copy it again.
                    dbx_img.update("PRODUTOS_IMG", cv, "FL_OP <> 'O'", null);
                    dbx.setTransactionSuccessful();
                    dbx_img.setTransactionSuccessful();
                } finally {
                    // endTransaction runs whether or not setTransactionSuccessful was reached;
                    // without it the changes of that database are rolled back.
                    if (dbx.inTransaction())
                        dbx.endTransaction();
                    if (dbx_img.inTransaction())
                        dbx_img.endTransaction();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A disk-full SQLite message gets its own user text; any other failure gets a
                // generic image-insert message, and both return "E".
                if (ex.getMessage().contains("database or disk is full"))
                    VerificaImportacao.MsgComunicacaoUsuario = "Dispositivo sem espaço de armazenamento!" + "\n" + "Para continuar libere espaço.";
                else
                    VerificaImportacao.MsgComunicacaoUsuario = "Problema ao inserir dados das imagens!";
                status = "E";
            }
        }
        return status;
    }
}
