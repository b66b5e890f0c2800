/*
 * Runs one complete mobile sync as a fixed series of numbered steps, all driven from atualizar.
 * The steps are: connectivity checks, authentication, checks on pending local sales that can stop
 * the run, export, removal of load files, import, PDF cleanup and regeneration, copying imported
 * orders, work diaries and deliveries into local tables, and automatic printing. Each step reports
 * itself through addMensBar and is followed by a task.isCancelled() check, so a cancel takes
 * effect at the next step boundary. Two SQLite databases are shared: BeeDB.getDB3 holds local
 * orders and settings (PEDIDO, PARCELA, CONFIGLOCAL), and BeeDB.getDB3_user holds the data brought
 * from the server (PEDIDO_IMP, DADOS_PDF, NFE_DADOS, BOL_DADOS). Export and import failures are
 * collected and e-mailed from the finally block of atualizar.
 */
package bee.mobile.atualiza;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.widget.ProgressBar;

import bee.mobile.atualiza.autenticacao.Autenticacao;
import bee.mobile.atualiza.exportacao.ExportaDados;
import bee.mobile.atualiza.importacao.ImportaDados;
import bee.mobile.conexao.VerificaConexao;
import bee.mobile.db.Conexao;
import bee.mobile.exception.AutenticacaoException;
import bee.mobile.exception.ConexaoException;
import bee.mobile.exception.ExportacaoException;
import bee.mobile.exception.ImportacaoException;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFileProvider;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePedidoUtils;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.ILog;
import bee.mobile.utils.services.VerificaImportacao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Holds the collaborators for one sync run. The constructor leaves task null, so the caller must
 * assign it before atualizar runs: addMensBar calls task.exec and every step boundary calls
 * task.isCancelled().
 */
public class AtualizaDados {

    /**
     * Destination of every user-visible message. Mens writes a log line, with inline markers such
     * as [*N*] or [*FC*][*C*] passed through unchanged, and MensBar updates the status text.
     */
    public ILog log;
    /**
     * Used to start activities, show error dialogs, start the import-check service and send error
     * e-mails, so it must be able to launch activities.
     */
    public Context context;
    /**
     * Passed to authentication, export and import. Its WorkDir is the folder that limparPdf and
     * carregarPdf clear and refill, and it is handed to the report screen when printing.
     */
    public xConfig xconfig;
    /**
     * Server connection used for the server reachability check, authentication, export and import,
     * and as the source of the company id passed to BeePedidoUtils.carregaValorMinimo.
     */
    private Conexao conexao;
    /**
     * Public and null until the caller sets it. Every call to addMensBar and every cancellation
     * check dereferences it.
     */
    public AtualizaTask task = null;
    private CountDownTimer countDownTimerAtualizacaoItem;

    /**
     * Overall progress, with one unit per step. atualizar sets its maximum to 9, and the finally
     * block always leaves it at 9.
     */
    public ProgressBar progressBar;
    /**
     * Per-step progress, with a maximum of 100. addMensBar resets it to 0 at the start of each
     * step, and the finally block resets it again.
     */
    private ProgressBar progressItemBar;

    /**
     * Only stores the references. Nothing is checked or started here, and task still has to be
     * assigned before atualizar is called.
     */
    public AtualizaDados(ILog log, Context context, xConfig xconfig, Conexao conexao, ProgressBar progressBar, ProgressBar progressItemBar, CountDownTimer countDownTimerAtualizacaoItem) {
        this.log = log;
        this.context = context;
        this.xconfig = xconfig;
        this.conexao = conexao;
        this.progressBar = progressBar;
        this.progressItemBar = progressItemBar;
        this.countDownTimerAtualizacaoItem = countDownTimerAtualizacaoItem;
    }

    /**
     * Announces the start of step valor. It clears the item bar, moves the overall bar to valor,
     * shows the text in the log status bar and passes the same text to task.exec. For example,
     * addMensBar(log, 4, 9, "Importando dados") puts the overall bar at 4 of 9 and the item bar at
     * 0.
     */
    private void addMensBar(ILog log, int valor, int total, String mensagem){
        progressItemBar.setProgress(0);
        progressBar.setProgress(valor);
        log.MensBar(mensagem);
        // task.exec is called with every step label, so the task sees the same sequence of
        // messages as the status bar.
        task.exec(mensagem);
    }

    /**
     * Runs the steps in a fixed order. The run stops early on a cancel, when a local validation
     * fails, or when one of the four caught exception types is thrown. In every case the finally
     * block runs: it fills the bar and either e-mails an export or import failure report or drops
     * the cached product list.
     */
    public void atualizar() {
        // These four values are declared outside the try so the finally block can build the e-mail
        // report. At most one of ee and ie is ever set, because each catch ends the try block.
        ExportacaoException ee = null;
        ImportacaoException ie = null;
        String msgExp = null;
        String msgImp = null;
        try {
            // A maximum of 9 covers the steps reported as 0 to 8 through addMensBar plus the final
            // value 9 set in finally.
            progressBar.setMax(9);
            progressBar.setProgress(0);
            progressItemBar.setMax(100);
            // Clears the shared utilizarServico flag on the global BeeUtils object before any
            // other work, and it stays cleared even if the run stops early.
            BeeUtils.getObj().xconfig.utilizarServico = false;
            //Verificando conexoes
            addMensBar(log, 0, 9, "Verificando conexões");
            // The three reachability checks run in order: a general internet probe, device
            // connectivity, then the configured server. A ConexaoException from any of them goes
            // to the first catch, which only logs its message, so no later step runs and no e-mail
            // is sent.
            VerificaConexao.executeCommandGoogle();
            VerificaConexao.executeCommandInternet(context);
            VerificaConexao.executeCommandServidor(conexao);

            // Returning here still runs the finally block, so a cancelled run shows a full bar and
            // clears BeeUtils.getObj().produtos in the same way as a run that completed.
            if (task.isCancelled()) return;

            //Autenticando
            addMensBar(log, 1, 9, "Autenticando");
            // Authentication must succeed before the local checks and the export. An
            // AutenticacaoException is logged with its message and no report is e-mailed.
            Autenticacao autenticacao = new Autenticacao(log, context, xconfig, conexao, task, true, true);
            autenticacao.executar();

            if (task.isCancelled()) return;

            // Three checks run after authentication and before export. Each one logs a cancel
            // banner and returns, so nothing is sent while a pending order is below its type's
            // minimum value, has installments below the species minimum, or uses condition 999
            // with no PARCELA rows. Any query error inside these checks counts as "no problem
            // found".
            if(isPossuiVendaNaoAtingiuLimiteMinimo()) {
                log.Mens("[*N*]SINCRONIZAÇÃO CANCELADA!");
                log.Mens("[*FC*][*C*]Há vendas com total que não atingiu o limite mínimo permitido. Antes de continuar com a sincronização, resolva essas vendas.");
                return;
            }

            // Runs only when the minimum-value check passed. For example, an order of 300.00 split
            // into 4 installments with a species minimum of 100.00 per installment stops the sync
            // here.
            if (isPossuiVendaAbaixoLimiteParcelamento()) {
                log.Mens("[*N*]SINCRONIZAÇÃO CANCELADA!");
                log.Mens("[*FC*][*C*]Há vendas com parcelas abaixo do limite. Antes de continuar com a sincronização, resolva essas vendas.");
                return;
            }

            // Imported orders are stored with ENVIAR 'N', so condition 999 orders that came from
            // the server never trigger this check. Only locally edited orders marked to send can.
            if(isPossuiVendaSemParcelamento()) {
                log.Mens("[*N*]SINCRONIZAÇÃO CANCELADA!");
                log.Mens("[*FC*][*C*]Há vendas com parcelamento personalizado selecionado porém com nenhuma parcela gerada. Antes de continuar com a sincronização, resolva essas vendas.");
                return;
            }

            // Runs after the three checks pass and before export, so the installment due dates
            // sent to the server already match their boletos' due dates.
            ajustarParcelamentoDeAcordoComBoleto();

            // This check applies only when BeeTnc.isPaoVital() is true and MENSAGEM exists in the
            // import database. Any row there with fl_visitado = 'N' blocks the sync.
            if (BeeTnc.isPaoVital() && BeeUtils.tabelaExiste(BeeDB.getDB3_user(),"MENSAGEM")) {
                Cursor cur = BeeDB.getDB3_user().rawQuery("select * from MENSAGEM where fl_visitado = 'N' order by id_crm", null);
                cur.moveToFirst();
                Boolean visitaAberta = cur != null && cur.getCount() > 0;
                cur.close();
                // visitaAberta is decided by the row count alone: one or more unvisited rows
                // cancels the run before export.
                if (visitaAberta) {
                    log.Mens("[*N*]SINCRONIZAÇÃO CANCELADA!");
                    log.Mens("[*FC*][*C*]Existe visita(s) iniciada(s) e não finalizada(s), finalize-a(s) para prosseguir!");
                    return;
                }
            }

            //Exportando dados
            addMensBar(log, 2, 9, "Exportando dados");
            // Read before export and import run, so the decision about deleting load-file PDFs in
            // step 3 uses MENSAGEM as it stood at the start of this sync.
            boolean visitaFechada = isVisitaFechamento();
            ExportaDados exporta = new ExportaDados(log, context, xconfig, conexao, task, true, false);
            // Export runs before import, so pending local orders reach the server before the
            // import tables are refilled. inserirPedidos later deletes only local orders that have
            // ENVIAR 'N'.
            exporta.executar();

            if (task.isCancelled()) return;

            //Excluir notas da pasta...
            addMensBar(log, 3, 9, "Excluindo arquivos de carga");
            // Load-file PDFs are removed only when a MENSAGEM row with subject FECHAR was found.
            // Otherwise they stay in place for the next run.
            if (visitaFechada)
                excluirNotasPasta();

            if (task.isCancelled()) return;

            //Importando dados
            addMensBar(log, 4, 9, "Importando dados");
            // The same ImportaDados call pattern as the export. It fills the import-side tables
            // read later by carregarPdf, inserirRegistrosImportados and imprimirAutomatico.
            ImportaDados importa = new ImportaDados(log, context, xconfig, conexao, task, true, false);
            importa.executar();

            if (task.isCancelled()) return;

            //Excluir arquivos PDF da pasta de trabalho
            addMensBar(log, 5, 9, "Excluindo arquivos PDF");

            // Cleanup must come before carregarPdf. If the order were swapped, the NFE_ and BOL_
            // files just written from DADOS_PDF would be deleted again.
            limparPdf();

            if (task.isCancelled()) return;
            //Carregar arquivos PDF
            addMensBar(log, 6, 9, "Carregando arquivos PDF");
            // Writes the BOL_ files that imprimirAutomatico later parses for boleto ids, so this
            // step must stay ahead of printing.
            carregarPdf();

            if (task.isCancelled()) return;

            addMensBar(log, 7, 9, "Inserindo registros importados");
            // Copies orders, work diaries and deliveries from the import tables into the local
            // database. Any transaction left open by a failing copy is ended without success
            // inside this call.
            inserirRegistrosImportados();

            if (task.isCancelled()) return;

            //Impressão automatica dos boletos e notas
            addMensBar(log, 8, 9, "Impressão automática");
            // The last numbered step. It uses the NF-e and boleto data from the import database
            // and the PDF files written in step 6.
            imprimirAutomatico();

            if (task.isCancelled()) return;

            //Somente para evitar processar esse trecho de codigo caso o usuario tenha cancelado
            //a atualizacao do mobile.
            VerificaImportacao.startService(context);

            //Carrega valor mínimo para pedido
            BeePedidoUtils.carregaValorMinimo(conexao.getIdEmpresa(), true);
        } catch (ConexaoException e) {
            // Connection failures are only logged. The finally block then finds no report and
            // clears the product cache.
            log.Mens(e.getMensagem());
        } catch (AutenticacaoException e) {
            // Authentication failures are printed and logged but not e-mailed, because only export
            // and import failures are recorded for the report.
            e.printStackTrace();
            log.Mens("Falha na autenticação com o servidor:\n" + e.getMensagem());
        } catch (ExportacaoException e) {
            // Kept in ee so the finally block can e-mail it. The user message is passed through
            // BeeMsg.trataMsgException first, and the technical message is logged on its own line.
            ee = e;
            e.printStackTrace();
            msgExp = BeeMsg.trataMsgException(e.getMensagemAll());
            log.Mens("[*FC*][*C*]Falha na exportação dos dados para o servidor.\n" + msgExp);
            log.Mens("[*FC*][*C*][*FS*]Mensagem técnica:\n" + e.getMensagemTecnica());
        } catch (ImportacaoException e) {
            // Kept in ie for the report, handled the same way as an export failure. The report
            // checks ee first, but only one of the two can be set in a run.
            ie = e;
            e.printStackTrace();
            msgImp = BeeMsg.trataMsgException(e.getMensagemAll());
            log.Mens("[*FC*][*C*]Falha na importação dos dados do servidor.\n" + msgImp);
            log.Mens("[*FC*][*C*][*FS*]Mensagem técnica:\n" + e.getMensagemTecnica());
        } finally {
            // Runs on every exit, including the early returns from cancels and failed checks, so
            // the overall bar always ends full and the item bar ends empty.
            progressBar.setProgress(9);
            progressItemBar.setProgress(0);
            StringBuilder sbErrors = new StringBuilder();
            // The report text is the user message, then the technical message, then every stack
            // frame appended with no separators. The failure found is also passed to enviarEmail
            // as its exception argument.
            if (ee != null) {
                sbErrors.append("Falha na exportação dos dados para o servidor: " + msgExp);
                sbErrors.append("Mensagem técnica:\n" + ee.getMensagemTecnica());
                StackTraceElement[] arrEx = ee.getStackTrace();
                for (StackTraceElement stackTraceElement : arrEx) {
                    sbErrors.append(stackTraceElement.toString());
                }
            } else if (ie != null) {
                sbErrors.append("Falha na importação dos dados do servidor: " + msgImp);
                sbErrors.append("Mensagem técnica:\n" + ie.getMensagemTecnica());
                StackTraceElement[] arrEx = ie.getStackTrace();
                for (StackTraceElement stackTraceElement : arrEx) {
                    sbErrors.append(stackTraceElement.toString());
                }
            }
            // An e-mail is sent only when an export or import failure was recorded. Every other
            // ending, including a cancel, a failed check, or a connection or authentication error,
            // instead sets BeeUtils.getObj().produtos to null.
            if (sbErrors.toString().trim().length() > 0)
                BeeUtils.enviarEmail(context, "Erro ao atualizar mobile", sbErrors.toString(), ee != null ? ee : ie);
            else
                BeeUtils.getObj().produtos = null;
        }
    }

    /**
     * Returns true when MENSAGEM in the local database has a row whose DS_ASSUNTO, compared in
     * upper case, equals FECHAR, so 'Fechar' also matches. If the database cannot be opened the
     * result is false. A query error is shown in a dialog, saved through util.SaveErrMensagem, and
     * also gives false.
     */
    private boolean isVisitaFechamento() {
        String sql;
        Cursor cursor = null;
        SQLiteDatabase db3 = null;

        // Failing to get the database is only printed. db3 then stays null, the query block is
        // skipped, and the method answers false.
        try {
            db3 = BeeDB.getDB3();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (db3 != null) {
                sql = "select * from MENSAGEM where UPPER(DS_ASSUNTO)='FECHAR'";
                cursor = db3.rawQuery(sql, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            util f = new util();
            f.showmessage(context, "**ERR**", mensagem.toString());
            f.SaveErrMensagem(mensagem);
        }
        return false;
    }

    /**
     * Deletes the files in the beeMobile folder under external storage whose names start with
     * CRG_NFE_ and end with .PDF, ignoring case. Files in xconfig.WorkDir are handled separately
     * by limparPdf and carregarPdf.
     */
    private void excluirNotasPasta(){
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Both tests use the upper-cased name, so a file named crg_nfe_12.pdf is removed
                // while nfe_12.pdf is kept.
                return name.toUpperCase().startsWith("CRG_NFE_") && name.toUpperCase().endsWith(".PDF");
            }
        };
        File [] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/beeMobile").listFiles(filter);

        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Loads the company's minimum order values. When any is configured, it looks for a pending
     * order (no server id yet, or status other than F and marked to send) whose VLRLIQUIDO is
     * below the minimum for its FLTIPOPED. Only the six types listed can match. Any error makes
     * the method answer false, so the sync continues.
     */
    private boolean isPossuiVendaNaoAtingiuLimiteMinimo() {
        SQLiteDatabase db3 = null;

        try {
            db3 = BeeDB.getDB3();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (db3 != null) {
                // This one-argument call loads the minimums before the check. After a successful
                // import, atualizar reloads them with the two-argument form.
                BeePedidoUtils.carregaValorMinimo(conexao.getIdEmpresa());
                if(BeePedidoUtils.valorMinimoConfigurado()) {
                    // The minimum values are concatenated into the SQL as Java number text. For
                    // example, with valorMinimoNRM at 50.0, an NRM order with VLRLIQUIDO 42.3
                    // matches, and a BNF order of 42.3 matches only if valorMinimoBNF is above
                    // 42.3.
                    String sql =
                            "select * from PEDIDO " +
                                    "where ((id_pedido_ext is null) or (fl_status <> 'F' and enviar = 'S')) " +
                                    "and ((FLTIPOPED = 'NRM' and VLRLIQUIDO < " + BeePedidoUtils.valorMinimoNRM + ") or " +
                                    "  (FLTIPOPED = 'BNF' and VLRLIQUIDO < " + BeePedidoUtils.valorMinimoBNF + ") or " +
                                    "  (FLTIPOPED = 'TRC' and VLRLIQUIDO < " + BeePedidoUtils.valorMinimoTRC + ") or " +
                                    "  (FLTIPOPED = 'CSG' and VLRLIQUIDO < " + BeePedidoUtils.valorMinimoCSG + ") or " +
                                    "  (FLTIPOPED = 'FCS' and VLRLIQUIDO < " + BeePedidoUtils.valorMinimoFCS + ") or " +
                                    "  (FLTIPOPED = 'OFE' and VLRLIQUIDO < " + BeePedidoUtils.valorMinimoOFE + ")) ";

                    Cursor cursor = db3.rawQuery(sql, null);
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        return true;
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * For each pending order it finds the minimum installment value from ESPECIE in the import
     * database, counts the installments and returns true on the first order whose average
     * installment is below that minimum. Orders with no minimum, or not marked to send, are
     * skipped. Any exception ends the scan with the value found so far, which is false at that
     * point.
     */
    private boolean isPossuiVendaAbaixoLimiteParcelamento() {
        boolean ret = false;
        // Orders and installments are read from the local database. ESPECIE, CLIENTES and CONDICAO
        // are read from the import database.
        SQLiteDatabase db3 = null, db3_user = BeeDB.getDB3_user();
        Cursor cursor = null, cursorPed = null;

        try {
            db3 = BeeDB.getDB3();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (db3 != null) {
                // Uses the same pending-order filter as the minimum-value check, so orders already
                // synced and not re-marked to send are never examined.
                String sql = "select * from PEDIDO ";
                sql += "where ((id_pedido_ext is null) or (fl_status <> 'F' and enviar = 'S')) ";//Para não pegar pedidos que já foram sincronizados.

                cursorPed = db3.rawQuery(sql, null);
                if (cursorPed != null && cursorPed.moveToFirst()) {
                    do {
                        // O limite é recalculado para cada pedido
                        double vlrLimiteparcela = 0;
                        int idPedido = cursorPed.getInt(cursorPed.getColumnIndex("PEDIDO"));
                        double vlrTotaVenda = cursorPed.getDouble(cursorPed.getColumnIndex("VLRLIQUIDO"));
                        String cod_especie = cursorPed.getString(cursorPed.getColumnIndex("ESPECIE"));
                        String cod_condicao = cursorPed.getString(cursorPed.getColumnIndex("CONDICAO"));
                        String fl_enviar = "";
                        String ds_forma_pagto = "";
                        Cursor cursorEnviar;
                        Cursor cursorCliente = null;

                        // Reads ENVIAR again for this order number. When the query returns no row,
                        // fl_enviar stays empty and the order fails the 'S' test below.
                        cursorEnviar = db3.rawQuery("select p.ENVIAR from pedido p left join clientes c on (c.codigo = p.cliente) where pedido=" + idPedido, null);
                        if (!cursorEnviar.isAfterLast()) {
                            cursorEnviar.moveToFirst();
                            fl_enviar = cursorEnviar.getString(cursorEnviar.getColumnIndex("ENVIAR"));
                        }

                        // Species 9999 looks up the limit through the client's DS_FORMA_PAGTO
                        // matched against ESPECIE.DESCRICAO. Any other species is matched on
                        // ESPECIE.RESUMIDO.
                        if (cod_especie.equals("9999")) { //Parcelamento personalizado(parcelamento proprio)
                            cursorCliente = db3_user.rawQuery("SELECT * FROM CLIENTES WHERE CODIGO = '"
                                    + BeeUtils.getCursorInt(cursorPed, "CLIENTE") + "'", null);
                            if (cursorCliente != null && cursorCliente.moveToFirst())
                                ds_forma_pagto = cursorCliente.getString(cursorCliente.getColumnIndex("DS_FORMA_PAGTO"));
                            // When the client row is missing, ds_forma_pagto is still the empty
                            // string, so the lookup is made for an ESPECIE with an empty
                            // DESCRICAO.
                            cursor = db3_user.rawQuery("SELECT * FROM ESPECIE WHERE DESCRICAO = ?", new String[]{String.valueOf(ds_forma_pagto)});
                            if (cursor != null && cursor.moveToFirst())
                                vlrLimiteparcela = cursor.getDouble(cursor.getColumnIndex("VALORMINIMOPARC"));
                        } else { //Demais espécies
                            cursor = db3_user.rawQuery("SELECT * FROM ESPECIE WHERE RESUMIDO = ?", new String[]{cod_especie});
                            if (cursor != null && cursor.moveToFirst())
                                vlrLimiteparcela = cursor.getDouble(cursor.getColumnIndex("VALORMINIMOPARC"));
                        }

                        // Both lookup cursors are closed before the installment check, so each
                        // order opens its own set of cursors.
                        if(cursor != null) cursor.close();
                        if(cursorCliente != null) cursorCliente.close();

                        // A limit of 0, meaning none configured or no matching ESPECIE row,
                        // disables the check for this order.
                        if (vlrLimiteparcela > 0 && fl_enviar.equals("S")) {
                            Cursor parcelaCount = null;
                            try {
                                // Existing PARCELA rows give the installment count. Only when
                                // there are none is the count taken from the payment condition.
                                parcelaCount = db3.rawQuery("select * from PARCELA where PEDIDO = " + idPedido, null);
                                int nParcelas = parcelaCount.getCount();
                                if (nParcelas == 0) {
                                    // The count is the number of comma-separated entries in
                                    // ds_dias. For example, "30,60,90" gives 3, and a single "30"
                                    // gives 1. An empty string also gives 1, because Java's split
                                    // returns one element.
                                    String countCond = BeeUtils.getCursorStr(db3_user, "select ds_dias from CONDICAO where codigo = " + cod_condicao);
                                    nParcelas = countCond.split(",").length;
                                }


                                // Guarded by nParcelas > 0 so there is no division by zero.
                                // Example: VLRLIQUIDO 250.0 over 3 installments is 83.33, which is
                                // below a limit of 100.0, so the sync is blocked.
                                if (nParcelas > 0 && (vlrTotaVenda / nParcelas) < vlrLimiteparcela) {
                                    if (parcelaCount != null) parcelaCount.close();
                                    ret = true;
                                    if (cursorEnviar != null) cursorEnviar.close();
                                    return ret;
                                }
                            } finally {
                                if (parcelaCount != null) parcelaCount.close();
                            }
                        }

                        if (cursorEnviar != null) cursorEnviar.close();
                    } while (cursorPed.moveToNext());
                }
            }
        } catch (Exception e) {
        } finally {
            // The order cursor is closed on every path, including the early return and a swallowed
            // exception.
            if (cursorPed != null) cursorPed.close();
        }
        return ret;
    }

    /**
     * Returns true when a local order marked to send (ENVIAR 'S') has CONDICAO '999' and no
     * PARCELA row. Any query error gives false.
     */
    private boolean isPossuiVendaSemParcelamento() {
        SQLiteDatabase db3 = null;

        try {
            db3 = BeeDB.getDB3();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (db3 != null) {
                // Uses NOT EXISTS so a single query decides the answer. Any one matching order is
                // enough to stop the sync.
                String sql = "select 1 from PEDIDO p where p.condicao = '999' and enviar = 'S' and not exists(select 1 from parcela pp where pp.pedido = p.pedido)";

                Cursor cursor = db3.rawQuery(sql, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Before export, overwrites PARCELA due dates with the due date of the matching boleto for
     * orders to send that use condition 999 and a boleto species. Only installments whose first
     * five characters differ from the boleto's are rewritten, and the new value is written in
     * dd/MM/yy form. Errors are swallowed, and there is no transaction, so rows updated before an
     * error keep their new dates.
     */
    private void ajustarParcelamentoDeAcordoComBoleto() {
        SQLiteDatabase db3 = null;

        try {
            db3 = BeeDB.getDB3();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (db3 != null) {
                // An order qualifies only if it has boletos, installments, and at least one
                // installment-boleto pair, joined on order and installment number, whose first
                // five date characters differ. Comparing five characters compares the day and
                // month part of a dd/MM date, not the year.
                String sql =
                        "select distinct p.pedido " +
                                "from PEDIDO p " +
                                "where p.condicao = '999' " +
                                "and p.especie in  ('BOL','BOLT','BOLETO') " +
                                "and enviar = 'S' " +
                                "and exists(select 1 from boleto b where b.id_pedido = p.pedido) " +
                                "and exists(select 1 from parcela pp where pp.pedido = p.pedido) " +
                                "and exists(select 1 from parcela pp join boleto b on (b.id_pedido = pp.pedido and b.id_parcela = pp.parcela) where pp.pedido = p.pedido and " +
                                "  substr(pp.datavenc,1,5) <> substr(b.dt_datavenc,1,5))";

                // The outer cursor lists the qualifying orders. For each one, the inner query
                // selects only the mismatched installments, so matching installments are left
                // untouched.
                Cursor cursor = db3.rawQuery(sql, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Cursor cuParcelas = db3.rawQuery("select pp.parcela, b.dt_datavenc from parcela pp " +
                            "join boleto b on (b.id_pedido = pp.pedido and b.id_parcela = pp.parcela) where pp.pedido = " + BeeUtils.getCursorStr(cursor, "pedido") + " and " +
                            "  substr(pp.datavenc,1,5) <> substr(b.dt_datavenc,1,5)", null);
                    cuParcelas.moveToFirst();
                    while (!cuParcelas.isAfterLast()) {
                        // The boleto date is parsed with StrToDateBR and formatted as dd/MM/yy, so
                        // its first five characters now equal the boleto's and the same
                        // installment no longer qualifies on a later run.
                        db3.execSQL("update parcela set  datavenc = '" + BeeUtils.GetDataHoraFormatada(BeeUtils.StrToDateBR(BeeUtils.getCursorStr(cuParcelas, "dt_datavenc")), "dd/MM/yy") + "' where pedido = " +
                                BeeUtils.getCursorStr(cursor, "pedido") + " and parcela = " + BeeUtils.getCursorStr(cuParcelas, "parcela"));
                        cuParcelas.moveToNext();
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the regular files in xconfig.WorkDir whose names start with NFE_, PED_ or BOL_
     * (case-sensitive) and are longer than 9 characters. Subfolders and other files are kept.
     */
    private void limparPdf(){
        File pdfPasta = new File(xconfig.WorkDir);

        File[] arquivos = pdfPasta.listFiles();

        // Only the top level of WorkDir is scanned. Files inside subfolders are never considered.
        for (int i = 0; i < arquivos.length; i++) {
            // Pegamos o arquivo da posição i
            File arquivo = arquivos[i];

            if (!arquivo.isDirectory()) {
                String nomeArquivo = arquivo.getName();

                // The length test keeps very short names. For example, "NFE_1.pdf" has 9
                // characters and is kept, while "NFE_12.pdf" has 10 and is deleted.
                if (nomeArquivo.length() > 9 && (nomeArquivo.startsWith("NFE_") || nomeArquivo.startsWith("PED_") || nomeArquivo.startsWith("BOL_"))) {
                    arquivo.delete();
                }
            }
        }
    }

    /**
     * Runs only when DADOS_PDF exists in the import database. It deletes every path in WorkDir
     * ending in lower-case .pdf, writes one file per DADOS_PDF row from the PDF_DANFE blob, and
     * then empties DADOS_PDF so the same rows are not written again on the next sync.
     */
    private void carregarPdf(){
        SQLiteDatabase db3_user = BeeDB.getDB3_user();
        int x;
        // Without DADOS_PDF nothing is deleted or written, and the .pdf files in WorkDir stay as
        // limparPdf left them.
        if (BeeUtils.tabelaExiste(db3_user, "DADOS_PDF")) {
            File pdfPasta = new File(xconfig.WorkDir);

            // This removal covers more than limparPdf: any name ending in lower-case .pdf goes,
            // whatever its prefix or length, while .PDF in upper case is kept.
            File[] arquivos = pdfPasta.listFiles();

            for (int i = 0; i < arquivos.length; i++) {
                // Pegamos o arquivo da posição i
                File arquivo = arquivos[i];

                if (arquivo.getPath().endsWith(".pdf")) {
                    arquivo.delete();
                }
            }
            String sql;
            // FL_TIPO is selected only when the column exists, because the type is later read from
            // column index 5, which is present only in that form of the query.
            Boolean possuiFlTipo = BeeUtils.campoExiste(db3_user, "DADOS_PDF", "FL_TIPO");
            if (possuiFlTipo) {
                sql = "SELECT ID_DOC, NR_DOC, PDF_DANFE, ID_PESSOA, DT_RECEBO" +
                        ", FL_TIPO FROM DADOS_PDF";
            } else {
                sql = "SELECT ID_DOC, NR_DOC, PDF_DANFE, ID_PESSOA, DT_RECEBO" +
                        " FROM DADOS_PDF";
            }
            Cursor cursor = db3_user.rawQuery(sql, null);
            cursor.moveToFirst();

            // Enquanto houver itens para percorrer
            while (!cursor.isAfterLast()) {
                // Columns are read by position, matching the order in the SELECT: ID_DOC, NR_DOC,
                // PDF_DANFE, ID_PESSOA, DT_RECEBO, then FL_TIPO when present.
                int idDoc = cursor.getInt(0);
                int nrDoc = cursor.getInt(1);
                byte[] tipo = cursor.getBlob(2);
                int idCliente = cursor.getInt(3);
                String dtRecebo = cursor.getString(4);
                String tipoArquivo = "NFE";
                // A missing, null or empty FL_TIPO keeps the default type NFE.
                if(possuiFlTipo && cursor.getString(5) != null && !cursor.getString(5).isEmpty()) {
                    tipoArquivo = cursor.getString(5);
                }


                String arquivoNome;
                // BOL names put ID_DOC right after the prefix because imprimirAutomatico reads the
                // second underscore-separated part of each BOL file as the boleto id. Other types
                // use the client id, then NR_DOC, each passed through util.strZero with width 6,
                // followed by DT_RECEBO.
                if(tipoArquivo.equals("BOL")){
                    arquivoNome = tipoArquivo+"_"+idDoc+"_"+util.strZero(idCliente, 6)+"_"+dtRecebo+".pdf";
                } else {
                    arquivoNome = tipoArquivo+"_"+util.strZero(idCliente, 6) +"_"+util.strZero(nrDoc, 6)+ "_" + dtRecebo+".pdf";
                }





                // The body runs exactly once per row. A failed write is logged with the document
                // id and file name and does not stop the remaining rows.
                for (x = 0; x < 1; x++) {
                    try {
                        File localArquivo = new File(xconfig.WorkDir + "/" + arquivoNome);
                        FileOutputStream saveIt = new FileOutputStream(localArquivo);
                        saveIt.write(tipo);
                        saveIt.close();
                        log.Mens("PDF criado para o documento: " + idDoc + " ("+arquivoNome+")");
                    } catch (Exception e) {
                        log.Mens("Não foi possível criar o arquivo pdf do documento " + idDoc + " ("+arquivoNome+")" + e.getMessage());
                        log.Mens("Motivo: " + e.getMessage());
                    }
                    if(tipoArquivo.equals("NFE")){
                        arquivoNome = "CRG_"+arquivoNome;
                    }
                }


                cursor.moveToNext();
            }
            // Runs after every row has been handled, whether or not each write succeeded, so a
            // document whose file could not be created is not retried on the next sync.
            db3_user.execSQL("DELETE FROM DADOS_PDF");
        }
    }

    /**
     * Reads the print settings and the last printed NF-e and boleto ids from CONFIGLOCAL. With
     * automatic printing on and printer type 2, it gathers the newer NF-e and boleto ids, opens
     * the report screen for them, and moves the marks forward. With any other setting it only
     * moves the marks to the newest ids so old documents are not printed later. Boleto PDFs in the
     * beeMobile folder with ids above the mark are then opened one by one in a viewing app. Any
     * exception is logged and e-mailed.
     */
    private void imprimirAutomatico(){
        log.Mens("Verificando impressão...");
        // idDocAtual and idBoletoAtual start at the stored marks, so an empty source table
        // rewrites the old mark rather than resetting it to 0.
        int ultimaNfe = 0, ultimoBoleto = 0, idDocAtual = 0, idBoletoAtual = 0;
        boolean imprimirNfeAutomatico = false;
        int tipoImpressora = 0;
        ArrayList<String> listaDocEletronicos = new ArrayList<String>();
        ArrayList<Integer> listaDocBoleto = new ArrayList<Integer>();
        try {
            SQLiteDatabase db3 = BeeDB.getDB3();
            // Only the first CONFIGLOCAL row is read. An empty table leaves printing off, printer
            // type 0 and both marks at 0.
            Cursor cursor = db3.rawQuery("select * from CONFIGLOCAL", null);

            // On a new cursor, isAfterLast is true only for an empty result, which is why
            // moveToFirst can come after this test.
            if(!cursor.isAfterLast()){
                cursor.moveToFirst();
                // Automatic printing is on only when the setting is exactly "1".
                imprimirNfeAutomatico  = (cursor.getString(cursor.getColumnIndex("imprimirnfeautomatico")).equals("1")) ? true : false;
                tipoImpressora = cursor.getInt(cursor.getColumnIndex("impressora"));
                ultimaNfe = cursor.getInt(cursor.getColumnIndex("ultimanfeimpressa"));
                ultimoBoleto = cursor.getInt(cursor.getColumnIndex("ultimoboletoimpresso"));
                idBoletoAtual = ultimoBoleto;
                idDocAtual = ultimaNfe;
            }
            cursor.close();
            SQLiteDatabase db3_user = BeeDB.getDB3_user();
            // Without NFE_DADOS in the import database the NF-e mark is left unchanged and no NF-e
            // is queued.
            if(BeeUtils.tabelaExiste(db3_user, "NFE_DADOS")){
                // Both the NF-e and boleto queues need automatic printing on and printer type 2.
                // Other printer types only advance the marks here, although type 1 is still used
                // for the boleto PDFs further down.
                if(imprimirNfeAutomatico&&tipoImpressora==2){
                    // Rows come in ascending ID_DOC order, so after the loop idDocAtual holds the
                    // highest id. Example: with a mark of 120 and ids 118, 121 and 125, the
                    // documents for 121 and 125 are queued and the mark becomes 125.
                    cursor = db3_user.rawQuery("select * from NFE_DADOS where FL_CONTINGENCIA = 'N' order by ID_DOC", null);
                    log.Mens("Última nota impressa: "+ultimaNfe);
                    log.Mens("Total de NF-e: "+cursor.getCount());
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()){
                        idDocAtual = cursor.getInt(cursor.getColumnIndex("ID_DOC"));
                        // Only documents newer than the last printed one are queued. The key
                        // stored is ID_DOCE_DOCTO, not ID_DOC.
                        if (idDocAtual>ultimaNfe){
                            listaDocEletronicos.add(cursor.getString(cursor.getColumnIndex("ID_DOCE_DOCTO")));
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                    log.Mens("NF-e a imprimir: "+listaDocEletronicos.size());
                    // The mark is written even when no new NF-e was found. In that case it
                    // rewrites the highest id already stored.
                    if(idDocAtual>0){
                        log.Mens("Gravando última NF-e: "+idDocAtual);
                        db3.execSQL("update CONFIGLOCAL set ultimanfeimpressa = " + idDocAtual);
                    }
                } else {
                    log.Mens("Impressão automática não configurada(NF-e)!");
                    // This branch prints nothing, but it moves the mark to the newest
                    // non-contingency NF-e so that turning automatic printing on later does not
                    // print the backlog.
                    cursor = db3_user.rawQuery("select * from NFE_DADOS where FL_CONTINGENCIA = 'N' order by ID_DOC", null);
                    // moveToLast lands on the highest ID_DOC because of the ORDER BY. The count
                    // check skips an empty table.
                    cursor.moveToLast();
                    if(cursor.getCount()>0){
                        idDocAtual = cursor.getInt(cursor.getColumnIndex("ID_DOC"));
                        if(idDocAtual>0){
                            log.Mens("Gravando última NF-e: "+idDocAtual);
                            db3.execSQL("update CONFIGLOCAL set ultimanfeimpressa = " + idDocAtual);
                        }
                    }
                    cursor.close();
                }
            }

            // Handled the same way as the NF-e block, but limited to boletos of one seller and
            // tracked with ultimoboletoimpresso.
            if(BeeUtils.tabelaExiste(db3_user, "BOL_DADOS")){
                // The seller filter is the ID_VENDEDOR value returned by getParamEmpresaInt for
                // the local ID_EMPRESA parameter, concatenated into the SQL. Rows are ordered by
                // ID_BOLETO so the last one read has the highest id.
                String sqlBoleto = "select * from BOL_DADOS where ID_PESSOAVENDEDOR = "+BeeUtils.getParamEmpresaInt("ID_VENDEDOR",db3_user,BeeUtils.getParamLocalInt("ID_EMPRESA",db3))+" order by ID_BOLETO";
                if(imprimirNfeAutomatico&&tipoImpressora==2){
                    cursor = db3_user.rawQuery(sqlBoleto, null);
                    log.Mens("Último boleto impresso: "+ultimoBoleto);
                    log.Mens("Total de Boletos: "+cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        idBoletoAtual =  cursor.getInt(cursor.getColumnIndex("ID_BOLETO"));
                        // Only boletos above the stored mark are queued. The mark then moves to
                        // the last id read, as in the NF-e loop.
                        if(idBoletoAtual>ultimoBoleto){
                            listaDocBoleto.add(cursor.getInt(cursor.getColumnIndex("ID_BOLETO")));
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                    log.Mens("Boletos a imprimir: "+listaDocBoleto.size());
                    if(idBoletoAtual>0){
                        log.Mens("Gravando último boleto: "+idBoletoAtual);
                        db3.execSQL("update CONFIGLOCAL set ultimoboletoimpresso = " + idBoletoAtual);
                    }
                } else {
                    log.Mens("Impressão automática não configurada(Boleto)!");
                    cursor = db3_user.rawQuery(sqlBoleto, null);
                    cursor.moveToLast();
                    if(cursor.getCount()>0){
                        // ultimoBoleto is reassigned here, and it is also the threshold used for
                        // the PDF files below. In this branch, only files newer than the newest
                        // BOL_DADOS row can still be opened.
                        ultimoBoleto = cursor.getInt(cursor.getColumnIndex("ID_BOLETO"));
                        if(ultimoBoleto>0){
                            log.Mens("Gravando último boleto: "+ultimoBoleto);
                            db3.execSQL("update CONFIGLOCAL set ultimoboletoimpresso = " + ultimoBoleto);
                        }
                    }
                    cursor.close();
                }
            }

            // The report screen opens only when something was queued. tipoRelatorio picks the
            // combined, boleto-only or NF-e-only report.
            if (listaDocBoleto.size() > 0 || listaDocEletronicos.size()>0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("CONFIG", xconfig);
                bundle.putBoolean("imprimirAutomatico",true);
                // Both lists non-empty selects the combined NF-e and boleto report. The next two
                // branches cover each list on its own.
                if (listaDocBoleto.size() > 0 && listaDocEletronicos.size()>0) {
                    bundle.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtNFeSimplificadaEBoleto);
                } else if (listaDocBoleto.size() > 0) {
                    bundle.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtBoleto);
                } else if (listaDocEletronicos.size() > 0) {
                    bundle.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtNFeSimplificada);
                }
                // Boleto ids go under "pedidos" with origem ATT and the save-printer question
                // disabled. NF-e keys go under "doceDoctos".
                if (listaDocBoleto.size() > 0) {
                    bundle.putBoolean("naoMostrarPerguntaSalvarImpressora", true);
                    bundle.putIntegerArrayList("pedidos", listaDocBoleto);
                    bundle.putString("origem", "ATT");
                }
                if (listaDocEletronicos.size() > 0) {
                    bundle.putStringArrayList("doceDoctos", listaDocEletronicos);

                }
                BeeUtils.navegacao(BeeRelatorio.class, bundle);
            }

            // carregarPdf empties DADOS_PDF but leaves the table in place, so this part runs
            // whenever DADOS_PDF was present for this sync.
            if (BeeUtils.tabelaExiste(db3_user, "DADOS_PDF")) {
                File folder = new File(Environment.getExternalStorageDirectory() + "/beeMobile");
                // Accepts names starting with BOL and ending with .PDF, ignoring case, so the BOL_
                // files written by carregarPdf match if they sit in this folder.
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.toUpperCase().startsWith("BOL") && name.toUpperCase().endsWith(".PDF");
                    }
                };

                // Only the beeMobile folder under external storage is scanned, not
                // xconfig.WorkDir.
                File[] listOfFiles = folder.listFiles(filter);

                if (listOfFiles.length > 0) {
                    // The starting value is the higher of the last id read from BOL_DADOS and the
                    // current mark, so the mark written afterwards cannot be lower than either.
                    int maiorBoleto = Math.max(idBoletoAtual, ultimoBoleto);
                    for (int i = 0; i < listOfFiles.length; i++) {
                        // Pegamos o arquivo da posição i
                        File arquivo = listOfFiles[i];
                        // The id is the second part of the name split on "_". For example,
                        // "BOL_987_000042_x.pdf" gives 987. A name whose second part is not a
                        // number throws, and the outer catch then stops the remaining files
                        // without writing the mark.
                        idBoletoAtual =  Integer.valueOf(arquivo.getName().split("_")[1]);
                        maiorBoleto = Math.max(maiorBoleto, idBoletoAtual);
                        // A file is opened only when automatic printing is on and its id is above
                        // ultimoBoleto. Each parsed id still counts toward maiorBoleto, even for
                        // files that are not opened.
                        if (!arquivo.isDirectory() && idBoletoAtual > ultimoBoleto && imprimirNfeAutomatico) {
                            Uri localUri = null;
                            localUri = BeeFileProvider.getUri(context, arquivo.getName());
                            try {
                                // The PDF is offered through a FileProvider URI from
                                // BeeFileProvider rather than a file path.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(localUri, "application/pdf");
                                // Printer type 1 sends the file to one fixed print app package,
                                // and any other type to a different one.
                                if (tipoImpressora == 1) {
                                    intent.setPackage("com.dynamixsoftware.printershare");
                                } else {
                                    intent.setPackage("com.dynamixsoftware.printhand.premium");
                                }
                                // When the print app starts, continue skips the chooser fallback
                                // for this file.
                                context.startActivity(intent);
                                continue;
                            } catch (Exception e) {
                            }
                            // Aplicativo de impressão indisponível: abre o seletor de aplicativos
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(localUri, "application/pdf");
                            // The read-permission flag lets whatever app the user picks open the
                            // content URI. NO_HISTORY keeps that activity off the back stack. If
                            // no app can handle the intent, the error is ignored and the next file
                            // is processed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent activity = Intent.createChooser(intent, "Open File");
                            try {
                                context.startActivity(activity);
                            } catch (ActivityNotFoundException e1) {
                            }
                        }
                    }
                    // Stores the highest id seen, so the mark never moves back.
                    if (maiorBoleto > 0) {
                        log.Mens("Gravando último boleto: "+maiorBoleto);
                        db3.execSQL("update CONFIGLOCAL set ultimoboletoimpresso = " + maiorBoleto);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in this step is logged and e-mailed with its message, so it does not
            // reach atualizar's catch blocks.
            log.Mens("Erro ao imprimir: "+e.getMessage());
            BeeUtils.enviarEmail(context,"Erro ao imprimir",e.getMessage(),e);
        }
    }

    /**
     * Runs the three copies in a fixed order: orders, work diaries, deliveries. The finally block
     * ends any transaction still open without marking it successful, which rolls back the work of
     * a copy that failed partway, such as inserirEntregaRomaneio, whose catch leaves its
     * transaction open.
     */
    private void inserirRegistrosImportados() {
        // Both handles are opened with the true argument. The same db3 handle carries each copy's
        // transaction in turn.
        SQLiteDatabase db3 = BeeDB.getDB3(true);
        SQLiteDatabase db3_user = BeeDB.getDB3_user(true);
        try {
            log.Mens("Iniciando importação de registros...");
            inserirPedidos(db3, db3_user);
            inserirDiarioObra(db3, db3_user);
            inserirEntregaRomaneio(db3, db3_user);
            log.Mens("Registros importados com sucesso!");
        } finally {
            // inTransaction is checked first because a copy that committed has already ended its
            // own transaction.
            if (db3.inTransaction()) db3.endTransaction();
            if (db3_user.inTransaction()) db3_user.endTransaction();
        }
    }

    /**
     * Returns "S" only when EMPRESA_CAD allows own installment plans for clients and the client's
     * FL_POSSUIPARCELAMENTOPROPRIO says so. Otherwise it returns "N", or the client's stored flag
     * value. Any error keeps the value reached so far, which is "N" unless the client flag was
     * already read.
     */
    private String getParcelamentoProprioStr(SQLiteDatabase database, int idCliente) {
        String decisao = "N";

        try {
            boolean permitido = false;
            // Only the first EMPRESA_CAD row is read, and of the three columns selected only
            // FL_PARCELAMENTO_PROPRIO_CLI affects the result.
            Cursor cur = database.rawQuery("select FL_PARCELAMENTO_PROPRIO_EMP, FL_PARCELAMENTO_PROPRIO_CLI, FL_PARCELAMENTO_BLOQUEADO from EMPRESA_CAD", null);

            cur.moveToFirst();
            if(!cur.isAfterLast()) {
                permitido = "S".equals(cur.getString(cur.getColumnIndex("FL_PARCELAMENTO_PROPRIO_CLI")));
            }
            BeeUtils.closeCursor(cur);

            // When the company flag is not "S", the client is never queried and the answer stays
            // "N".
            if(permitido) {
                // The client code is concatenated into the SQL. getCursorValido decides whether
                // the row can be read before its flag is taken.
                cur = BeeUtils.getCursor("select FL_POSSUIPARCELAMENTOPROPRIO from CLIENTES where CODIGO=" + idCliente, database);

                if(BeeUtils.getCursorValido(cur)) {
                    decisao = BeeUtils.getCursorStr(cur, "FL_POSSUIPARCELAMENTOPROPRIO");
                }

                BeeUtils.closeCursor(cur);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decisao;
    }

    /**
     * Works in three phases. First it removes the local copies of previously imported orders and
     * their child rows. Then, if the company parameter allows it, it copies each order in
     * PEDIDO_IMP that is not yet present, with its items, estufa details, participants and
     * installments. Finally it deletes the consumed non-RLP rows from the import tables. A failure
     * in the second phase rolls back the copies and skips the third phase.
     */
    private void inserirPedidos(SQLiteDatabase db3, SQLiteDatabase dbImp) {
        // Read once for all orders. A local setting of "1" stores FL_ENVEMAIL "S" on every
        // imported order, and any other value stores "N".
        boolean enviarEspelhoPorEmail = "1".equals(BeeUtils.getParamLocalStr("enviarespelhoporemail", db3));
        String enviarEspelhoPorEmailStr = enviarEspelhoPorEmail ? "S" : "N";

        try {
            // All six deletes commit together, so child rows are never left behind without their
            // order. An exception here is not caught in this method.
            db3.beginTransaction();
            // The child tables are matched on PEDIDO.registro. For imported orders, PEDIDO and
            // REGISTRO hold the same number, so their children are found this way.
            db3.delete("PARCELA", "PARCELA.pedido in (select pedido.registro from PEDIDO where id_pedido_ext is not null and enviar = 'N')", null);
            db3.delete("PARTICIPANTE", "PARTICIPANTE.pedido in (select pedido.registro from PEDIDO where id_pedido_ext is not null and enviar = 'N')", null);
            db3.delete("PEDIDOITEMCONSIG", "PEDIDOITEMCONSIG.pedido in (select pedido.registro from PEDIDO where id_pedido_ext is not null and enviar = 'N')", null);
            db3.delete("PEDIDOITEM", "PEDIDOITEM.pedido in (select pedido.registro from PEDIDO where id_pedido_ext is not null and enviar = 'N')", null);
            db3.delete("ESTUFADETALHES", "ESTUFADETALHES.pedido in (select pedido.registro from PEDIDO where id_pedido_ext is not null and enviar = 'N')", null);
            // Only orders that came from the server and are still ENVIAR 'N' are removed. Orders
            // re-marked locally to send survive and are skipped by the ID_PEDIDO_EXT check below.
            db3.delete("PEDIDO", "id_pedido_ext is not null and enviar = 'N'", null);
            db3.setTransactionSuccessful();
        } finally {
            db3.endTransaction();
        }

        // The whole copy phase depends on the FL_IMPORTAR_PEDIDO company parameter in the import
        // database and on PEDIDO_IMP existing there.
        if (BeeUtils.getParamEmpresaBol("FL_IMPORTAR_PEDIDO", "S", dbImp)) {
            if (BeeUtils.tabelaExiste(dbImp, "PEDIDO_IMP")) {
                try {
                    db3.beginTransaction();

                    Integer m = 0;
                    Integer exists = 0;
                    // The loop reads this cursor without calling moveToFirst, so it relies on
                    // BeeUtils.getCursor returning it already positioned on the first row.
                    Cursor cursor = BeeUtils.getCursor("select * from PEDIDO_IMP", dbImp);

                    // isFirst is false for an empty cursor, so the max lookup runs only when there
                    // is at least one order to import. Otherwise m stays 0.
                    if(cursor.isFirst()) {
                        // New local order numbers continue from the current maximum. For example,
                        // with a maximum of 57 and two new imports, they become 58 and 59.
                        Cursor c = db3.rawQuery("select max(PEDIDO) as m from PEDIDO", null);
                        c.moveToFirst();
                        m = c.getInt(c.getColumnIndex("m"));
                        c.close();
                    }

                    while (!cursor.isAfterLast()) {
                        // An order already present locally with the same ID_PEDIDO_EXT is skipped.
                        // These are typically orders with ENVIAR 'S' that survived the delete
                        // phase.
                        Cursor c = BeeUtils.getCursor("select ID_PEDIDO_EXT from PEDIDO where (ID_PEDIDO_EXT=" + BeeUtils.getCursorStr(cursor, "PEDIDO") + ")", db3);

                        if (c.isAfterLast()) {
                            c.close();

                            ContentValues values = new ContentValues();
                            // m advances only for orders that are actually inserted, so the local
                            // numbers stay consecutive.
                            m = m + 1;

                            Integer idPedidoImport = BeeUtils.getCursorInt(cursor, "PEDIDO");
                            // The own-installment decision uses the client's flags from the import
                            // database and controls ESPECIE, CONDICAO and FL_PARCELAMENTO_PROPRIO
                            // below.
                            String parcelamentoProprioStr = getParcelamentoProprioStr(dbImp, BeeUtils.getCursorInt(cursor, "CLIENTE"));
                            boolean parcelamentoProprio = "S".equals(parcelamentoProprioStr);

                            values.clear();
                            values.put("PEDIDO", m);
                            values.put("REGISTRO", m);
                            values.put("TIPOPED", BeeUtils.getCursorStr(cursor, "TIPOPED"));
                            values.put("NRNOTA", BeeUtils.getCursorStr(cursor, "NRNOTA"));
                            values.put("CLIENTE", BeeUtils.getCursorInt(cursor, "CLIENTE"));
                            values.put("NOME", BeeUtils.getCursorStr(cursor, "NOME"));
                            // Own installment plans force species 9999.
                            values.put("ESPECIE", parcelamentoProprio ? "9999" : BeeUtils.getCursorStr(cursor, "ESPECIE"));
                            // Own plans use condition 9999. Otherwise more than one installment
                            // uses condition 999. Example: NR_PARCELAS 3 stores '999', and the
                            // installments are copied from PEDIDO_PARCELA_IMP further down.
                            values.put("CONDICAO", parcelamentoProprio ? "9999" : (BeeUtils.getCursorInt(cursor, "NR_PARCELAS") > 1 ? "999" : BeeUtils.getCursorStr(cursor, "CONDICAO")));
                            values.put("OBSV1", BeeUtils.getCursorStr(cursor, "OBSV1"));
                            values.put("OBSV2", BeeUtils.getCursorStr(cursor, "OBSV2"));
                            values.put("ID_DOCUMENTOSTATUS", BeeUtils.getCursorInt(cursor, "ID_DOCUMENTOSTATUS"));
                            values.put("TRANSMITIR", BeeUtils.getCursorInt(cursor, "TRANSMITIR"));
                            values.put("DATA", BeeUtils.getCursorStr(cursor, "DATA"));
                            values.put("HORA", BeeUtils.getCursorStr(cursor, "HORA"));
                            // ENVIAR 'N' marks the order as received from the server. That keeps
                            // it out of the pre-export checks and lets the delete phase replace it
                            // on the next sync.
                            values.put("ENVIAR", "N");
                            values.put("SITUACAO", "0");
                            values.put("DBREGISTRO", BeeUtils.getCursorInt(cursor, "DBREGISTRO"));
                            values.put("EMPRESA", BeeUtils.getCursorInt(cursor, "EMPRESA"));
                            values.put("TROCA", BeeUtils.getCursorStr(cursor, "TROCA"));
                            values.put("SIMPLES", BeeUtils.getCursorStr(cursor, "SIMPLES"));
                            values.put("EBONIFICACAO", BeeUtils.getCursorStr(cursor, "EBONIFICACAO"));
                            values.put("PERCDESC", BeeUtils.getCursorFloat(cursor, "PERCDESC"));
                            values.put("VLRDESC", BeeUtils.getCursorFloat(cursor, "VLRDESC"));
                            values.put("VLRLIQUIDO", BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO"));
                            // Stores the server order id so the duplicate check and the next
                            // delete phase can recognise this row.
                            values.put("ID_PEDIDO_EXT", idPedidoImport);
                            values.put("DATAENTREGA", BeeUtils.getCursorStr(cursor, "DATAENTREGA"));
                            values.put("FLTIPOPED", BeeUtils.getCursorStr(cursor, "FL_TIPO_EXP"));
                            // FL_TIPO_EXP also chooses OPCAOSELECIONADA: 4 for TRC, 3 for CSG and
                            // 0 for any other type.
                            if (BeeUtils.getCursorStr(cursor, "FL_TIPO_EXP").equals("TRC")) {
                                values.put("OPCAOSELECIONADA", 4);
                            } else if (BeeUtils.getCursorStr(cursor, "FL_TIPO_EXP").equals("CSG")) {
                                values.put("OPCAOSELECIONADA", 3);
                            } else {
                                values.put("OPCAOSELECIONADA", 0);
                            }
                            values.put("FL_STATUS", BeeUtils.getCursorStr(cursor, "FL_STATUS"));
                            values.put("FL_VENCIDO", BeeUtils.getCursorStr(cursor, "FL_VENCIDO"));
                            values.put("NR_PARCELAS", BeeUtils.getCursorInt(cursor, "NR_PARCELAS"));
                            values.put("VLRACRE", BeeUtils.getCursorFloat(cursor, "VL_ACRESCIMO"));
                            // OSE orders are stored with FL_DOC 'OSE'. Every other type is stored
                            // as 'PED'.
                            if (BeeUtils.getCursorStr(cursor, "FL_TIPO_EXP").equals("OSE")) {
                                values.put("FL_DOC", "OSE");
                            } else {
                                values.put("FL_DOC", "PED");
                            }
                            values.put("ID_BEM", BeeUtils.getCursorInt(cursor, "ID_BEM"));
                            values.put("DS_DEFEITO", BeeUtils.getCursorStr(cursor, "DS_DEFEITO"));
                            values.put("HR_HORAINI", BeeUtils.getCursorStr(cursor, "HR_HORAINI"));
                            values.put("HR_HORAFIM", BeeUtils.getCursorStr(cursor, "HR_HORAFIM"));
                            values.put("FL_ENVEMAIL", enviarEspelhoPorEmailStr);
                            values.put("DS_SERVICOSEXECUTADOS", BeeUtils.getCursorStr(cursor, "DS_SERVICOSEXECUTADOS"));
                            values.put("FL_PARCELAMENTO_PROPRIO", parcelamentoProprioStr);
                            db3.insert("PEDIDO", null, values);
                            values.clear();

                            // Items are looked up by the server order number. Each local row is
                            // written with the new local number m in both PEDIDO and REGISTRO.
                            Cursor it = BeeUtils.getCursor("select * from PEDIDO_ITEM_IMP where PEDIDO=" + idPedidoImport, dbImp);
                            while (!it.isAfterLast()) {
                                values.clear();
                                values.put("PEDIDO", m);
                                values.put("REGISTRO", m);
                                values.put("TROCA", BeeUtils.getCursorStr(it, "TROCA"));
                                values.put("CLIENTE", BeeUtils.getCursorInt(it, "CLIENTE"));
                                values.put("NOME", BeeUtils.getCursorStr(it, "NOME"));
                                values.put("ESPECIE", BeeUtils.getCursorStr(it, "ESPECIE"));
                                values.put("CONDICAO", BeeUtils.getCursorStr(it, "CONDICAO"));
                                values.put("OBSV1", BeeUtils.getCursorStr(it, "OBSV1"));
                                values.put("OBSV2", BeeUtils.getCursorStr(it, "OBSV2"));
                                values.put("CODIGO", BeeUtils.getCursorInt(it, "CODIGO"));
                                values.put("DESCRICAO", BeeUtils.getCursorStr(it, "DESCRICAO"));
                                values.put("DESCRICAOGRADE", BeeUtils.getCursorStr(it, "DESCRICAOGRADE"));
                                values.put("UNIDADE", BeeUtils.getCursorStr(it, "UNIDADE"));
                                values.put("EMBALAGEM", BeeUtils.getCursorStr(it, "EMBALAGEM"));
                                values.put("QE", BeeUtils.getCursorStr(it, "QE"));
                                values.put("QTDE", BeeUtils.getCursorFloat(it, "QTDE"));
                                // VALOR is stored net of the item discount. For example, VALOR
                                // 10.00 with VLRDESC 1.50 is stored as 8.50, and VLRDESC is also
                                // kept in its own column.
                                values.put("VALOR", BeeUtils.getCursorFloat(it, "VALOR") - BeeUtils.getCursorFloat(it, "VLRDESC"));
                                values.put("NORMAL", BeeUtils.getCursorFloat(it, "NORMAL"));
                                values.put("TIPO", BeeUtils.getCursorStr(it, "TIPO"));
                                values.put("CNORMAL", BeeUtils.getCursorFloat(it, "CNORMAL"));
                                values.put("COMISSAO", BeeUtils.getCursorFloat(it, "COMISSAO"));
                                values.put("FALTA", BeeUtils.getCursorFloat(it, "FALTA"));
                                values.put("FLEXTIPO", BeeUtils.getCursorStr(it, "FLEXTIPO"));
                                values.put("FLEXUNITARIO", BeeUtils.getCursorFloat(it, "FLEXUNITARIO"));
                                values.put("FLEXTOTAL", BeeUtils.getCursorFloat(it, "FLEXTOTAL"));
                                values.put("FLEXPAGA", BeeUtils.getCursorFloat(it, "FLEXPAGA"));
                                values.put("preco1", BeeUtils.getCursorFloat(it, "PRECO1"));
                                values.put("preco2", BeeUtils.getCursorFloat(it, "PRECO2"));
                                values.put("preco3", BeeUtils.getCursorFloat(it, "PRECO3"));
                                values.put("preco4", BeeUtils.getCursorFloat(it, "PRECO4"));
                                values.put("ICMSA", BeeUtils.getCursorFloat(it, "ICMSA"));
                                // ML, BASE and DESTACA are not read from the import and are always
                                // written as 0.
                                values.put("ML", 0);
                                values.put("BASE", 0);
                                values.put("DESTACA", 0);
                                values.put("comissao1", BeeUtils.getCursorFloat(it, "COMISSAO1"));
                                values.put("comissao2", BeeUtils.getCursorFloat(it, "COMISSAO2"));
                                values.put("comissao3", BeeUtils.getCursorFloat(it, "COMISSAO3"));
                                values.put("comissao4", BeeUtils.getCursorFloat(it, "COMISSAO4"));
                                values.put("EMPRESA", BeeUtils.getCursorInt(it, "EMPRESA"));
                                values.put("BONIFICACAO", BeeUtils.getCursorStr(it, "BONIFICACAO"));
                                values.put("SIMPLES", BeeUtils.getCursorStr(it, "SIMPLES"));
                                values.put("VBONIFICACAO", BeeUtils.getCursorFloat(it, "VBONIFICACAO"));
                                values.put("VLRNEGOCIADO", BeeUtils.getCursorFloat(it, "VLRNEGOCIADO"));
                                values.put("VLRNORMAL", BeeUtils.getCursorFloat(it, "VLRNORMAL"));
                                values.put("PERCDESC", BeeUtils.getCursorFloat(it, "PERCDESC"));
                                values.put("VLRDESC", BeeUtils.getCursorFloat(it, "VLRDESC"));
                                values.put("QEC", BeeUtils.getCursorFloat(it, "QEC"));
                                values.put("UNIDADE_SECUNDARIA", BeeUtils.getCursorFloat(it, "UNIDADE_SECUNDARIA"));
                                // A SALDO of zero is replaced by the quantity. For example, SALDO
                                // 0 with QTDE 12 stores 12, while SALDO 5 stores 5.
                                values.put("SALDO", ((BeeUtils.getCursorFloat(it, "SALDO").equals(0f)) ? BeeUtils.getCursorFloat(it, "QTDE") : BeeUtils.getCursorFloat(it, "SALDO")));
                                values.put("ID_PEDIDOITEM", BeeUtils.getCursorInt(it, "ID_PEDIDOITEM"));
                                values.put("ID_ITEMGRADE", BeeUtils.getCursorInt(it, "ID_ITEMGRADE"));
                                values.put("ID_ITEMSERIAL", BeeUtils.getCursorInt(it, "ID_ITEMSERIAL"));
                                values.put("ID_CODIGOBARRAS_SERIAL", BeeUtils.getCursorStr(it, "ID_CODIGOBARRAS_SERIAL"));
                                values.put("PE_DEVOLUCAO_REAL", BeeUtils.getCursorStr(it, "PE_DEVOLUCAO_REAL"));
                                values.put("PE_DEVOLUCAO_30", BeeUtils.getCursorStr(it, "PE_DEVOLUCAO_30"));
                                values.put("PE_DEVOLUCAO_60", BeeUtils.getCursorStr(it, "PE_DEVOLUCAO_60"));
                                db3.insert("PEDIDOITEM", null, values);
                                values.clear();

                                // Estufa details are copied per item and only when their import
                                // table exists. Errors are swallowed, so the order and item stay
                                // even if these rows fail.
                                if (BeeUtils.tabelaExiste(dbImp, "PEDIDO_ITEM_ESTUFA_IMP")) {
                                    try {
                                        // Detail rows are matched on the server order and on
                                        // CODIGO equal to the item's ID_PEDIDOITEM, and the same
                                        // value is written to CODIGO locally.
                                        Cursor e = dbImp.rawQuery("select * from PEDIDO_ITEM_ESTUFA_IMP where PEDIDO=" + idPedidoImport + " and CODIGO=" +
                                                BeeUtils.getCursorInt(it, "ID_PEDIDOITEM"), null);
                                        e.moveToFirst();
                                        while (!e.isAfterLast()) {
                                            values.clear();
                                            // Written as 0 for every detail row instead of being
                                            // taken from the import.
                                            values.put("ID_PEDIDOITEM_ESTUFA", 0);
                                            values.put("CODIGO", BeeUtils.getCursorInt(it, "ID_PEDIDOITEM"));
                                            values.put("PEDIDO", m);
                                            values.put("ID_PEDIDO_EXT", idPedidoImport);
                                            values.put("ID_ITEM", e.getFloat(e.getColumnIndex("ID_ITEM")));
                                            values.put("DM_ESTUFA1", e.getFloat(e.getColumnIndex("DM_ESTUFA1")));
                                            values.put("DM_ESTUFA2", e.getFloat(e.getColumnIndex("DM_ESTUFA2")));
                                            values.put("DM_DUTO1", e.getFloat(e.getColumnIndex("DM_DUTO1")));
                                            values.put("DM_DUTO2", e.getFloat(e.getColumnIndex("DM_DUTO2")));
                                            values.put("NR_SERIE", e.getString(e.getColumnIndex("NR_SERIE")));
                                            values.put("QT_CAIXA", e.getFloat(e.getColumnIndex("QT_CAIXA")));
                                            values.put("FL_APARELHO", e.getString(e.getColumnIndex("FL_APARELHO")));
                                            values.put("QT_FORRO", e.getFloat(e.getColumnIndex("QT_FORRO")));
                                            values.put("QT_HASTETERRA", e.getFloat(e.getColumnIndex("QT_HASTETERRA")));
                                            values.put("QT_VENTUINHA", e.getFloat(e.getColumnIndex("QT_VENTUINHA")));
                                            values.put("QT_CUBADAGUA", e.getFloat(e.getColumnIndex("QT_CUBADAGUA")));
                                            values.put("FL_APOIOCANOS", e.getString(e.getColumnIndex("FL_APOIOCANOS")));
                                            values.put("QT_GRADESMEIO", e.getFloat(e.getColumnIndex("QT_GRADESMEIO")));
                                            values.put("QT_GRADESPAREDE", e.getFloat(e.getColumnIndex("QT_GRADESPAREDE")));
                                            values.put("FL_CANTSUPORTEHELICE", e.getString(e.getColumnIndex("FL_CANTSUPORTEHELICE")));
                                            values.put("QT_EXAUSTORLATERAL", e.getFloat(e.getColumnIndex("QT_EXAUSTORLATERAL")));
                                            values.put("QT_FLAPAUTOMATICO", e.getFloat(e.getColumnIndex("QT_FLAPAUTOMATICO")));
                                            values.put("QT_FLAPTRASEIRO", e.getFloat(e.getColumnIndex("QT_FLAPTRASEIRO")));
                                            // The flag is derived from the quantity:
                                            // QT_GRADESMADEIRA 0 gives "N", and any other value
                                            // gives "S".
                                            values.put("FL_GRADESMADEIRA", ((e.getFloat(e.getColumnIndex("QT_GRADESMADEIRA")) == 0) ? "N" : "S"));
                                            values.put("QT_GRADESMADEIRA", e.getFloat(e.getColumnIndex("QT_GRADESMADEIRA")));
                                            values.put("DM_GRADESMADEIRA", e.getFloat(e.getColumnIndex("DM_GRADESMADEIRA")));
                                            values.put("QT_HELICE", e.getFloat(e.getColumnIndex("QT_HELICE")));
                                            values.put("FL_MOTOR", e.getString(e.getColumnIndex("FL_MOTOR")));
                                            values.put("DS_MODELO_CORREIA", e.getString(e.getColumnIndex("DS_MODELO_CORREIA")));
                                            values.put("QT_VEDACAOCORREIA", e.getFloat(e.getColumnIndex("QT_VEDACAOCORREIA")));
                                            values.put("QT_KITFERRAGENS", e.getFloat(e.getColumnIndex("QT_KITFERRAGENS")));
                                            values.put("FL_KITCONSTRUCAO", e.getString(e.getColumnIndex("FL_KITCONSTRUCAO")));
                                            values.put("QT_MANCALPOLIA", e.getFloat(e.getColumnIndex("QT_MANCALPOLIA")));
                                            values.put("FL_PORTACARREGAMENTO", e.getString(e.getColumnIndex("FL_PORTACARREGAMENTO")));
                                            values.put("QT_PORTACARREGAMENTO", e.getFloat(e.getColumnIndex("QT_PORTACARREGAMENTO")));
                                            values.put("QT_JANELADUTO", e.getFloat(e.getColumnIndex("QT_JANELADUTO")));
                                            values.put("FL_JANELAINSPECAO", e.getString(e.getColumnIndex("FL_JANELAINSPECAO")));
                                            values.put("QT_JANELAINSPECAO", e.getFloat(e.getColumnIndex("QT_JANELAINSPECAO")));
                                            values.put("QT_JANELA_AMACIAR", e.getFloat(e.getColumnIndex("QT_JANELA_AMACIAR")));
                                            values.put("FL_SUPORTEHELICE", e.getString(e.getColumnIndex("FL_SUPORTEHELICE")));
                                            values.put("QT_SUPORTEMOTOR", e.getFloat(e.getColumnIndex("QT_SUPORTEMOTOR")));
                                            values.put("FL_TITANIC", e.getString(e.getColumnIndex("FL_TITANIC")));
                                            values.put("QT_CANO_J", e.getFloat(e.getColumnIndex("QT_CANO_J")));
                                            values.put("QT_CANO_H", e.getFloat(e.getColumnIndex("QT_CANO_H")));
                                            values.put("QT_CCF", e.getFloat(e.getColumnIndex("QT_CCF")));
                                            values.put("QT_CFF", e.getFloat(e.getColumnIndex("QT_CFF")));
                                            values.put("QT_CRF", e.getFloat(e.getColumnIndex("QT_CRF")));
                                            values.put("QT_CF", e.getFloat(e.getColumnIndex("QT_CF")));
                                            values.put("QT_CCL", e.getFloat(e.getColumnIndex("QT_CCL")));
                                            values.put("QT_CRL", e.getFloat(e.getColumnIndex("QT_CRL")));
                                            values.put("QT_CL", e.getFloat(e.getColumnIndex("QT_CL")));
                                            values.put("QT_ASPUDO", e.getFloat(e.getColumnIndex("QT_ASPUDO")));
                                            values.put("QT_CANO_E", e.getFloat(e.getColumnIndex("QT_CANO_E")));
                                            values.put("QT_PF2_OCF", e.getFloat(e.getColumnIndex("QT_PF2_OCF")));
                                            values.put("QT_PF3_OCF", e.getFloat(e.getColumnIndex("QT_PF3_OCF")));
                                            values.put("QT_PF2_OM", e.getFloat(e.getColumnIndex("QT_PF2_OM")));
                                            values.put("QT_PF3_OM", e.getFloat(e.getColumnIndex("QT_PF3_OM")));
                                            values.put("FL_ENERGIA", e.getString(e.getColumnIndex("FL_ENERGIA")));
                                            values.put("DS_OBSERVACAO", e.getString(e.getColumnIndex("DS_OBSERVACAO")));
                                            db3.insert("ESTUFADETALHES", null, values);
                                            values.clear();
                                            e.moveToNext();
                                        }
                                        e.close();
                                    } catch (Exception e1) {
                                    }
                                }
                                it.moveToNext();
                            }
                            it.close();

                            // Participants are copied with their import ID and the new local order
                            // number. An error here is swallowed and does not undo the order.
                            if (BeeUtils.tabelaExiste(dbImp, "PEDIDO_RELAC_IMP")) {
                                try {
                                    // Reuses the variable c, whose earlier lookup cursor was
                                    // already closed at the top of this branch.
                                    c = dbImp.rawQuery("select ID,PEDIDO,CLIENTE,TIPO,NOME,TIPODESC from PEDIDO_RELAC_IMP where PEDIDO=" + idPedidoImport, null);
                                    c.moveToFirst();
                                    while (!c.isAfterLast()) {
                                        values.clear();
                                        values.put("ID", c.getInt(c.getColumnIndex("ID")));
                                        values.put("PEDIDO", m);
                                        values.put("CLIENTE", c.getInt(c.getColumnIndex("CLIENTE")));
                                        values.put("TIPO", c.getInt(c.getColumnIndex("TIPO")));
                                        values.put("NOME", c.getString(c.getColumnIndex("NOME")));
                                        values.put("TIPODESC", c.getString(c.getColumnIndex("TIPODESC")));
                                        db3.insert("PARTICIPANTE", null, values);
                                        values.clear();
                                        c.moveToNext();
                                    }
                                    c.close();
                                } catch (Exception e1) {
                                }
                            }
                            // Installments are matched on ID_PEDIDO, not PEDIDO. A failure is
                            // swallowed, so an order with condition 999 can end up with no PARCELA
                            // rows.
                            if (BeeUtils.tabelaExiste(dbImp, "PEDIDO_PARCELA_IMP")) {
                                try {
                                    c = BeeUtils.getCursor("select * from PEDIDO_PARCELA_IMP where ID_PEDIDO=" + idPedidoImport, dbImp);
                                    while (!c.isAfterLast()) {
                                        values.clear();
                                        values.put("ID_PARCELAMENTO", BeeUtils.getCursorInt(c, "ID_PARCELAMENTO"));
                                        values.put("PARCELA", BeeUtils.getCursorInt(c, "NR_PARCELA"));
                                        values.put("PEDIDO", m);
                                        // Dots in the due date are replaced with slashes, matching
                                        // the slash-separated form that
                                        // ajustarParcelamentoDeAcordoComBoleto writes into
                                        // PARCELA.
                                        values.put("DATAVENC", BeeUtils.getCursorStr(c, "DT_VENCIMENTO").replace('.', '/'));
                                        values.put("NRDIAS", BeeUtils.getCursorInt(c, "NR_PRAZOEMDIAS"));
                                        values.put("VLRPARCELA", BeeUtils.getCursorFloat(c, "VL_PARCELA"));
                                        db3.insert("PARCELA", null, values);
                                        values.clear();
                                        c.moveToNext();
                                    }
                                    c.close();
                                } catch (Exception e1) {
                                }
                            }
                        } else {
                            // The order already exists locally. Its lookup cursor is closed and
                            // nothing is copied.
                            c.close();
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // The transaction is committed only after every order is copied. If something
                    // fails before this point, the catch ends it without marking it successful,
                    // so it is rolled back.
                    if (db3.inTransaction()) {
                        // Commits every inserted order, item, detail, participant and installment
                        // together.
                        db3.setTransactionSuccessful();
                        db3.endTransaction();
                    }

                } catch (Exception e) {
                    // Shows the error, saves it through util.SaveErrMensagem and rolls back every
                    // order copied in this phase. The return skips the cleanup below, so the
                    // import rows remain for the next sync.
                    log.Mens("Erro vendas não importado ...");
                    util f = new util();
                    String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
                    f.showmessage(context, "SQL ERR", mensagem.toString());
                    f.SaveErrMensagem(mensagem);
                    // The transaction is ended without setTransactionSuccessful, so none of this
                    // phase's inserts are kept.
                    if (db3.inTransaction()) db3.endTransaction();
                    return;
                }
            }
        }

        // Clears the import tables that were consumed, so the same orders are not offered again.
        // Rows of type RLP and their children are kept.
        try {
            if (dbImp.isOpen()) {
                if (BeeUtils.tabelaExiste(dbImp, "PEDIDO_IMP")) {
                    // Cleanup starts only when at least one non-RLP order exists in PEDIDO_IMP.
                    Cursor t = dbImp.rawQuery("select * from PEDIDO_IMP where fl_tipo_exp <> 'RLP'", null);
                    t.moveToFirst();
                    if (!t.isAfterLast()) {
                        // The child deletes and the parent delete commit together, and the finally
                        // block ends the transaction and closes t on both success and failure.
                        dbImp.beginTransaction();
                        try {
                            if (BeeUtils.tabelaExiste(dbImp, "PEDIDO_ITEM_IMP")) {
                                // Child rows are deleted before PEDIDO_IMP because each EXISTS
                                // condition needs the parent row. If the parent table were cleared
                                // first, these deletes would match nothing.
                                dbImp.delete("PEDIDO_ITEM_IMP", "exists(select * from PEDIDO_IMP p where p.pedido = PEDIDO_ITEM_IMP.pedido and p.fl_tipo_exp <> 'RLP')", null);
                            }
                            if (BeeUtils.tabelaExiste(dbImp, "PEDIDO_RELAC_IMP")) {
                                dbImp.delete("PEDIDO_RELAC_IMP", "exists(select * from PEDIDO_IMP p where p.pedido = PEDIDO_RELAC_IMP.pedido and p.fl_tipo_exp <> 'RLP')", null);
                            }
                            if (BeeUtils.tabelaExiste(dbImp, "PEDIDO_ITEM_ESTUFA_IMP")) {
                                dbImp.delete("PEDIDO_ITEM_ESTUFA_IMP", "exists(select * from PEDIDO_IMP p where p.pedido = PEDIDO_ITEM_ESTUFA_IMP.pedido and p.fl_tipo_exp <> 'RLP')", null);
                            }

                            // The parent rows go last, after every child table that references
                            // them has been cleared.
                            dbImp.delete("PEDIDO_IMP", "fl_tipo_exp <> 'RLP'", null);
                            dbImp.setTransactionSuccessful();
                        } finally {
                            dbImp.endTransaction();
                            t.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Cleanup errors are only logged. Orders already copied stay in place and are skipped
            // next time by the ID_PEDIDO_EXT check.
            log.Mens("Erro vendas não deletados...");
        }
    }

    /**
     * Turns a count query into a flag: it returns "S" when the first column of the first row is
     * above 0 and "N" otherwise, then closes the cursor. For example, a count of 3 gives "S". The
     * cursor must have a row.
     */
    private String returnCountFlag(Cursor cursor){
        String ret = "N";
        cursor.moveToFirst();
        if(cursor.getInt(0)>0)
           ret = "S";
        cursor.close();
        return ret;
    }

    /**
     * Clears every OBRA_DO table and reloads them from the DIARIO_OBRA import tables in one
     * transaction. On error the catch ends the transaction without marking it successful, so it is
     * rolled back and the old rows come back. tabela names the source being read when the error
     * happened.
     */
    private void inserirDiarioObra(SQLiteDatabase db3, SQLiteDatabase dbImp){
        // Updated before each source table is read, so the error message names the table being
        // copied when the failure happened.
        String tabela = "";
        try {
            // The clearing and every insert share this one transaction, so the old rows are gone
            // only if the whole reload succeeds.
            db3.beginTransaction();
            ContentValues values = new ContentValues();
            //Limpa as tabelas antes de importar novamente.
            db3.delete("OBRA_DO_FOTO",null, null);
            db3.delete("OBRA_DO_TERCEIRIZADA",null, null);
            db3.delete("OBRA_DO_FUNCIONARIO",null, null);
            db3.delete("OBRA_DO_TUBOENSAIO",null, null);
            db3.delete("OBRA_DO_VEICULO",null, null);
            db3.delete("OBRA_DO_ITEM",null, null);
            db3.delete("OBRA_DO",null, null);

            // Each source table is optional. When one is missing, its target table simply stays
            // empty after the clear.
            if(BeeUtils.tabelaExiste(dbImp, "DIARIO_OBRA")) {
                // Assigned before the cursor is opened, so a failure in the query itself is also
                // reported under this table name.
                tabela = "DIARIO_OBRA";
                Cursor tabelaC = BeeUtils.getCursor("select * from DIARIO_OBRA", dbImp);
                while (!tabelaC.isAfterLast()) {
                    values.put("ID_DIARIO_OBRA", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"));
                    values.put("ID_OBRA", BeeUtils.getCursorInt(tabelaC, "ID_OBRA"));
                    values.put("NM_OBRA", BeeUtils.getCursorStr(tabelaC, "NM_OBRA"));
                    values.put("DT_CADASTRO", BeeUtils.getCursorStr(tabelaC, "DT_CADASTRO"));
                    values.put("DS_DIARIO_OBRA", BeeUtils.getCursorStr(tabelaC, "DS_DIARIO_OBRA"));
                    // Each child flag is "S" when the import holds at least one child row for this
                    // diary and "N" otherwise. For example, two DIARIO_OBRA_ITEM rows give
                    // FL_ITENS "S". The diary id is concatenated into the SQL.
                    String insetFlag = returnCountFlag(BeeUtils.getCursor("select count(1) from DIARIO_OBRA_ITEM WHERE ID_DIARIO_OBRA =" + BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"), dbImp));
                    values.put("FL_ITENS", insetFlag);
                    insetFlag = returnCountFlag(BeeUtils.getCursor("select count(1) from DIARIO_OBRA_VEICULO WHERE ID_DIARIO_OBRA =" + BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"), dbImp));
                    values.put("FL_VEICULO", insetFlag);
                    insetFlag = returnCountFlag(BeeUtils.getCursor("select count(1) from DIARIO_OBRA_FUNCIONARIO WHERE ID_DIARIO_OBRA =" + BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"), dbImp));
                    values.put("FL_FUNCIONARIO", insetFlag);
                    insetFlag = returnCountFlag(BeeUtils.getCursor("select count(1) from DIARIO_OBRA_TERCEIRIZADA WHERE ID_DIARIO_OBRA =" + BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"), dbImp));
                    values.put("FL_TERCEIRIZADA", insetFlag);
                    values.put("FL_COND_MET_MAT_SOL", BeeUtils.getCursorStr(tabelaC, "FL_COND_MET_MAT_SOL"));
                    values.put("FL_COND_MET_MAT_NUBLADO", BeeUtils.getCursorStr(tabelaC, "FL_COND_MET_MAT_NUBLADO"));
                    values.put("FL_COND_MET_MAT_CHUVAFRACA", BeeUtils.getCursorStr(tabelaC, "FL_COND_MET_MAT_CHUVAFRACA"));
                    values.put("FL_COND_MET_MAT_CHUVAFORTE", BeeUtils.getCursorStr(tabelaC, "FL_COND_MET_MAT_CHUVAFORTE"));
                    values.put("FL_COND_MET_VES_SOL", BeeUtils.getCursorStr(tabelaC, "FL_COND_MET_VES_SOL"));
                    values.put("FL_COND_MET_VES_NUBLADO", BeeUtils.getCursorStr(tabelaC, "FL_COND_MET_VES_NUBLADO"));
                    values.put("FL_COND_MET_VES_CHUVAFRACA", BeeUtils.getCursorStr(tabelaC, "FL_COND_MET_VES_CHUVAFRACA"));
                    values.put("FL_COND_MET_VES_CHUVAFORTE", BeeUtils.getCursorStr(tabelaC, "FL_COND_MET_VES_CHUVAFORTE"));
                    values.put("FL_COND_TRA_MAT_BOM", BeeUtils.getCursorStr(tabelaC, "FL_COND_TRA_MAT_BOM"));
                    values.put("FL_COND_TRA_MAT_REGULAR", BeeUtils.getCursorStr(tabelaC, "FL_COND_TRA_MAT_REGULAR"));
                    values.put("FL_COND_TRA_MAT_RUIM", BeeUtils.getCursorStr(tabelaC, "FL_COND_TRA_MAT_RUIM"));
                    values.put("FL_COND_TRA_VES_BOM", BeeUtils.getCursorStr(tabelaC, "FL_COND_TRA_VES_BOM"));
                    values.put("FL_COND_TRA_VES_REGULAR", BeeUtils.getCursorStr(tabelaC, "FL_COND_TRA_VES_REGULAR"));
                    values.put("FL_COND_TRA_VES_RUIM", BeeUtils.getCursorStr(tabelaC, "FL_COND_TRA_VES_RUIM"));
                    values.put("FL_VISITA_ENGENHEIRO", BeeUtils.getCursorStr(tabelaC, "FL_VISITA_ENGENHEIRO"));
                    values.put("FL_VISITA_LABORATORIO", BeeUtils.getCursorStr(tabelaC, "FL_VISITA_LABORATORIO"));
                    values.put("DS_DESCRICAO_LABORATORIO", BeeUtils.getCursorStr(tabelaC, "DS_DESCRICAO_LABORATORIO"));
                    values.put("FL_VISITA_TOPOGRAFIA", BeeUtils.getCursorStr(tabelaC, "FL_VISITA_TOPOGRAFIA"));
                    values.put("DS_DESCRICAO_TOPOGRAFIA", BeeUtils.getCursorStr(tabelaC, "DS_DESCRICAO_TOPOGRAFIA"));
                    values.put("NR_HORAS_TOPOGRAFIA", BeeUtils.getCursorFloat(tabelaC, "NR_HORAS_TOPOGRAFIA"));
                    values.put("FL_VISITA_TECSEGURANCA", BeeUtils.getCursorStr(tabelaC, "FL_VISITA_TECSEGURANCA"));
                    values.put("DS_DESCRICAO_TECSEGURANCA", BeeUtils.getCursorStr(tabelaC, "DS_DESCRICAO_TECSEGURANCA"));
                    values.put("FL_OBRAPARADA", BeeUtils.getCursorStr(tabelaC, "FL_OBRAPARADA"));
                    values.put("DS_OBRAPARADA", BeeUtils.getCursorStr(tabelaC, "DS_OBRAPARADA"));
                    values.put("FL_ESTAGIO", BeeUtils.getCursorStr(tabelaC, "FL_ESTAGIO"));
                    values.put("DS_OBSERVACAO", BeeUtils.getCursorStr(tabelaC, "DS_OBSERVACAO"));
                    db3.insert("OBRA_DO", null, values);
                    // The shared ContentValues is cleared after every insert, so columns from one
                    // row or table never carry into the next.
                    values.clear();
                    tabelaC.moveToNext();
                }
                tabelaC.close();
            }

            if(BeeUtils.tabelaExiste(dbImp, "DIARIO_OBRA_ITEM")) {
                tabela = "DIARIO_OBRA_ITEM";
                Cursor tabelaC = BeeUtils.getCursor("select * from DIARIO_OBRA_ITEM", dbImp);
                while (!tabelaC.isAfterLast()) {
                    values.put("ID_DIARIO_OBRA", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"));
                    values.put("ID_DIARIO_OBRA_ITEM_ITEM", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA_ITEM_ITEM"));
                    values.put("ID_ITEM", BeeUtils.getCursorInt(tabelaC, "ID_ITEM"));
                    values.put("DS_ITEM", BeeUtils.getCursorStr(tabelaC, "DS_ITEM"));
                    values.put("QT_QUANTIDADE", BeeUtils.getCursorFloat(tabelaC, "QT_QUANTIDADE"));
                    db3.insert("OBRA_DO_ITEM", null, values);
                    values.clear();
                    tabelaC.moveToNext();
                }
                tabelaC.close();
            }

            if(BeeUtils.tabelaExiste(dbImp, "DIARIO_OBRA_VEICULO")) {
                tabela = "DIARIO_OBRA_VEICULO";
                Cursor tabelaC = BeeUtils.getCursor("select * from DIARIO_OBRA_VEICULO", dbImp);
                while (!tabelaC.isAfterLast()) {
                    values.put("ID_DIARIO_OBRA_ITEM_VEICULO", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA_ITEM_VEICULO"));
                    values.put("ID_DIARIO_OBRA", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"));
                    values.put("ID_VEICULO", BeeUtils.getCursorInt(tabelaC, "ID_VEICULO"));
                    values.put("DS_VEICULO", BeeUtils.getCursorStr(tabelaC, "DS_VEICULO"));
                    values.put("ID_PESSOA", BeeUtils.getCursorInt(tabelaC, "ID_PESSOA"));
                    values.put("NM_PESSOA", BeeUtils.getCursorStr(tabelaC, "NM_PESSOA"));
                    values.put("DS_MODELO", BeeUtils.getCursorStr(tabelaC, "DS_MODELO"));
                    values.put("DS_FABRICANTE", BeeUtils.getCursorStr(tabelaC, "DS_FABRICANTE"));
                    values.put("FL_STATUS", BeeUtils.getCursorStr(tabelaC, "FL_STATUS"));
                    values.put("NM_PROPRIETARIO", BeeUtils.getCursorStr(tabelaC, "NM_PROPRIETARIO"));
                    values.put("DS_PLACA", BeeUtils.getCursorStr(tabelaC, "DS_PLACA"));
                    values.put("DS_COR", BeeUtils.getCursorStr(tabelaC, "DS_COR"));
                    values.put("NR_ANOMODELO", BeeUtils.getCursorStr(tabelaC, "NR_ANOMODELO"));
                    values.put("NR_INTERNO", BeeUtils.getCursorStr(tabelaC, "NR_INTERNO"));
                    values.put("FL_TIPO", BeeUtils.getCursorStr(tabelaC, "FL_TIPO"));
                    values.put("NR_TIPO", BeeUtils.getCursorFloat(tabelaC, "NR_TIPO"));
                    db3.insert("OBRA_DO_VEICULO", null, values);
                    values.clear();
                    tabelaC.moveToNext();
                }
                tabelaC.close();
            }
            if(BeeUtils.tabelaExiste(dbImp, "DIARIO_OBRA_FUNCIONARIO")) {
                tabela = "DIARIO_OBRA_FUNCIONARIO";
                Cursor tabelaC = BeeUtils.getCursor("select * from DIARIO_OBRA_FUNCIONARIO", dbImp);
                while (!tabelaC.isAfterLast()) {
                    values.put("ID_DIARIO_OBRA", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"));
                    values.put("ID_PESSOA", BeeUtils.getCursorInt(tabelaC, "ID_PESSOA"));
                    values.put("NM_PESSOA", BeeUtils.getCursorStr(tabelaC, "NM_PESSOA"));
                    values.put("DS_FUNCAO", BeeUtils.getCursorStr(tabelaC, "DS_FUNCAO"));
                    db3.insert("OBRA_DO_FUNCIONARIO", null, values);
                    values.clear();
                    tabelaC.moveToNext();
                }
                tabelaC.close();
            }
            if(BeeUtils.tabelaExiste(dbImp, "DIARIO_OBRA_TUBOENSAIO")) {
                tabela = "DIARIO_OBRA_TUBOENSAIO";
                Cursor tabelaC = BeeUtils.getCursor("select * from DIARIO_OBRA_TUBOENSAIO", dbImp);
                while (!tabelaC.isAfterLast()) {
                    values.put("ID_DIARIO_OBRA", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"));
                    values.put("ID_TUBOENSAIO", BeeUtils.getCursorInt(tabelaC, "ID_TUBOENSAIO"));
                    db3.insert("OBRA_DO_TUBOENSAIO", null, values);
                    values.clear();
                    tabelaC.moveToNext();
                }
                tabelaC.close();
            }
            if(BeeUtils.tabelaExiste(dbImp, "DIARIO_OBRA_TERCEIRIZADA")) {
                tabela = "DIARIO_OBRA_TERCEIRIZADA";
                Cursor tabelaC = BeeUtils.getCursor("select * from DIARIO_OBRA_TERCEIRIZADA", dbImp);
                while (!tabelaC.isAfterLast()) {
                    values.put("ID_DIARIO_OBRA", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"));
                    values.put("ID_DIARIO_OBRA_ITEM_TERC", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA_ITEM_TERC"));
                    values.put("ID_PESSOA", BeeUtils.getCursorInt(tabelaC, "ID_PESSOA"));
                    values.put("NM_PESSOA", BeeUtils.getCursorStr(tabelaC, "NM_PESSOA"));
                    values.put("NM_FUNCIONARIO", BeeUtils.getCursorStr(tabelaC, "NM_FUNCIONARIO"));
                    values.put("DS_FUNCAO", BeeUtils.getCursorStr(tabelaC, "DS_FUNCAO"));
                    db3.insert("OBRA_DO_TERCEIRIZADA", null, values);
                    values.clear();
                    tabelaC.moveToNext();
                }
                tabelaC.close();
            }
            if(BeeUtils.tabelaExiste(dbImp, "DIARIO_OBRA_FOTOS")) {
                tabela = "DIARIO_OBRA_FOTOS";
                Cursor tabelaC = BeeUtils.getCursor("select * from DIARIO_OBRA_FOTOS", dbImp);
                while (!tabelaC.isAfterLast()) {
                    values.put("ID_DIARIO_OBRA_ITEM_FOTO", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA_ITEM_FOTO"));
                    values.put("ID_DIARIO_OBRA", BeeUtils.getCursorInt(tabelaC, "ID_DIARIO_OBRA"));
                    values.put("ID_SEQ", BeeUtils.getCursorInt(tabelaC, "ID_SEQ"));
                    values.put("DS_ASSUNTO", BeeUtils.getCursorStr(tabelaC, "DS_ASSUNTO"));
                    values.put("ID_OBRA_ORCAMENTO", BeeUtils.getCursorInt(tabelaC, "ID_OBRA_ORCAMENTO"));
                    values.put("DS_DIVISAO", BeeUtils.getCursorStr(tabelaC, "DS_DIVISAO"));
                    // The photo is copied as a blob straight from the import row into
                    // OBRA_DO_FOTO.
                    values.put("BL_ARQUIVO", BeeUtils.getCursorBlob(tabelaC, "BL_ARQUIVO"));
                    values.put("FL_TIPO", BeeUtils.getCursorStr(tabelaC, "FL_TIPO"));
                    db3.insert("OBRA_DO_FOTO", null, values);
                    values.clear();

                    tabelaC.moveToNext();
                }
                tabelaC.close();
            }

            // Commits the clearing and every insert as one unit. Without this, the finally block
            // in inserirRegistrosImportados would roll them back.
            if (db3.inTransaction()) {
                db3.setTransactionSuccessful();
                db3.endTransaction();
            }
        } catch (Exception e) {
            // Logs the table recorded in tabela, shows and saves the error, and then rolls back,
            // which restores the rows that were cleared at the start.
            log.Mens("Erro diário de obras não importado...\nTabela com erro: "+tabela);
            util f = new util();
            String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            f.showmessage(context, "SQL ERR", mensagem.toString());
            f.SaveErrMensagem(mensagem);
            // Ending without setTransactionSuccessful is what rolls the transaction back here.
            if (db3.inTransaction()) db3.endTransaction();
        }
    }

    /**
     * Clears ENTREGA and ENTREGADOCUMENTO and reloads both in one transaction. A failure leaves
     * the transaction open and the caller rolls it back.
     */
    private void inserirEntregaRomaneio(SQLiteDatabase db3, SQLiteDatabase dbImp){
        // Records the table being copied, for the error message in the catch.
        String tabela = "";
        try {
            // The clearing of both tables and the reload share this transaction, so a failure
            // restores the old deliveries.
            db3.beginTransaction();
            ContentValues values = new ContentValues();
            //Limpa as tabelas antes de importar novamente.
            db3.delete("ENTREGA",null, null);
            db3.delete("ENTREGADOCUMENTO",null, null);


            // Set before the existence check. The same value is also used as the source table name
            // in the SELECT.
            tabela = "ENTREGA";
            // When ENTREGA is missing from the import database, the local table stays empty after
            // the clear.
            if(BeeUtils.tabelaExiste(dbImp, "ENTREGA")) {
                Cursor tabelaC = BeeUtils.getCursor("select * from "+tabela, dbImp);
                while (!tabelaC.isAfterLast()) {
                    values.put("ID_ENTREGA", BeeUtils.getCursorInt(tabelaC, "ID_ENTREGA"));
                    values.put("DT_EMISSAO", BeeUtils.getCursorStr(tabelaC, "DT_EMISSAO"));
                    values.put("DT_SAIDA", BeeUtils.getCursorStr(tabelaC, "DT_SAIDA"));
                    values.put("HR_SAIDA", BeeUtils.getCursorStr(tabelaC, "HR_SAIDA"));
                    values.put("ID_PESSOAMOTORISTA", BeeUtils.getCursorInt(tabelaC, "ID_PESSOAMOTORISTA"));
                    values.put("NM_MOTORISTA", BeeUtils.getCursorStr(tabelaC, "NM_MOTORISTA"));
                    values.put("ID_VEICULO", BeeUtils.getCursorInt(tabelaC, "ID_VEICULO"));
                    values.put("DS_PLACAVEICULO", BeeUtils.getCursorStr(tabelaC, "DS_PLACAVEICULO"));
                    values.put("ID_CIDADE", BeeUtils.getCursorInt(tabelaC, "ID_CIDADE"));
                    values.put("NM_CIDADE", BeeUtils.getCursorStr(tabelaC, "NM_CIDADE"));
                    values.put("ID_EMPRESA", BeeUtils.getCursorInt(tabelaC, "ID_EMPRESA"));
                    values.put("DS_EMPRESA", BeeUtils.getCursorStr(tabelaC, "DS_EMPRESA"));
                    values.put("VL_TOTAL", BeeUtils.getCursorFloat(tabelaC, "VL_TOTAL"));
                    // Every delivery is stored with ENVIAR 'N', whatever the import row holds.
                    values.put("ENVIAR", "N");
                    db3.insert("ENTREGA", null, values);
                    values.clear();
                    tabelaC.moveToNext();
                }
                tabelaC.close();
            }

            tabela = "ENTREGADOCUMENTO";
            if(BeeUtils.tabelaExiste(dbImp, "ENTREGADOCUMENTO")) {
                Cursor tabelaC = BeeUtils.getCursor("select * from "+tabela, dbImp);
                while (!tabelaC.isAfterLast()) {
                    values.put("ID_ENTREGA", BeeUtils.getCursorInt(tabelaC, "ID_ENTREGA"));
                    values.put("ID_CIDADE", BeeUtils.getCursorInt(tabelaC, "ID_CIDADE"));
                    values.put("ID_ENTREGADOCUMENTO", BeeUtils.getCursorInt(tabelaC, "ID_ENTREGADOCUMENTO"));
                    values.put("ID_DOCUMENTO", BeeUtils.getCursorInt(tabelaC, "ID_DOCUMENTO"));
                    values.put("FL_DOCUMENTO", BeeUtils.getCursorStr(tabelaC, "FL_DOCUMENTO"));
                    values.put("NR_NOTA", BeeUtils.getCursorInt(tabelaC, "NR_NOTA"));
                    values.put("ID_PESSOADESTINATARIO", BeeUtils.getCursorInt(tabelaC, "ID_PESSOADESTINATARIO"));
                    values.put("VL_VOLUME", BeeUtils.getCursorFloat(tabelaC, "VL_VOLUME"));
                    values.put("VL_TOTALDOCUMENTO", BeeUtils.getCursorFloat(tabelaC, "VL_TOTALDOCUMENTO"));
                    values.put("VL_FRETEPAGO", BeeUtils.getCursorFloat(tabelaC, "VL_FRETEPAGO"));
                    values.put("DS_DOCUMENTO", BeeUtils.getCursorStr(tabelaC, "DS_DOCUMENTO"));
                    values.put("NM_PESSOA", BeeUtils.getCursorStr(tabelaC, "NM_PESSOA"));
                    values.put("ID_CPF_CNPJ", BeeUtils.getCursorStr(tabelaC, "ID_CPF_CNPJ"));
                    values.put("NR_TELEFONE", BeeUtils.getCursorStr(tabelaC, "NR_TELEFONE"));
                    values.put("NR_CELULAR", BeeUtils.getCursorStr(tabelaC, "NR_CELULAR"));
                    values.put("NM_CONTATO", BeeUtils.getCursorStr(tabelaC, "NM_CONTATO"));
                    values.put("NM_CIDADE_DOC", BeeUtils.getCursorStr(tabelaC, "NM_CIDADE_DOC"));
                    values.put("DS_STATUSDOCUMENTO", BeeUtils.getCursorStr(tabelaC,    "DS_STATUSDOCUMENTO"));
                    values.put("FL_CLIENTEPAGAFRETE", BeeUtils.getCursorStr(tabelaC,   "FL_CLIENTEPAGAFRETE"));
                    values.put("VL_PESO", BeeUtils.getCursorFloat(tabelaC, "VL_PESO"));
                    values.put("ROTA_UF_ESTADO", BeeUtils.getCursorStr(tabelaC, "ROTA_UF_ESTADO"));
                    values.put("ROTA_NM_CIDADE", BeeUtils.getCursorStr(tabelaC, "ROTA_NM_CIDADE"));
                    values.put("ROTA_DS_BAIRRO", BeeUtils.getCursorStr(tabelaC, "ROTA_DS_BAIRRO"));
                    values.put("ROTA_DS_ENDERECO", BeeUtils.getCursorStr(tabelaC, "ROTA_DS_ENDERECO"));
                    values.put("ROTA_DS_ENDERECO_NUMERO", BeeUtils.getCursorStr(tabelaC, "ROTA_DS_ENDERECO_NUMERO"));
                    values.put("ROTA_DS_COMPLEMENTO", BeeUtils.getCursorStr(tabelaC, "ROTA_DS_COMPLEMENTO"));
                    values.put("FL_ENTREGUE", BeeUtils.getCursorStr(tabelaC, "FL_ENTREGUE"));
                    values.put("DS_OBSERVACAO", BeeUtils.getCursorStr(tabelaC, "DS_OBSERVACAO"));
                    values.put("DS_OBSERVACAO_DOC", BeeUtils.getCursorStr(tabelaC, "DS_OBSERVACAO_DOC"));
                    values.put("FL_STATUS", BeeUtils.getCursorStr(tabelaC, "FL_STATUS"));
                    values.put("DS_STATUS", BeeUtils.getCursorStr(tabelaC, "DS_STATUS"));
                    db3.insert("ENTREGADOCUMENTO", null, values);
                    values.clear();
                    tabelaC.moveToNext();
                }
                tabelaC.close();
            }
            // Commits the reload. This is the only place this method ends its own transaction.
            if (db3.inTransaction()) {
                db3.setTransactionSuccessful();
                db3.endTransaction();
            }
        } catch (Exception e) {
            // The message names the table last assigned to tabela, which is ENTREGADOCUMENTO once
            // the ENTREGA copy has finished, even if that table is absent.
            log.Mens("Erro entrega de romaneio não importado...\nTabela com erro: "+tabela);
            util f = new util();
            String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            f.showmessage(context, "SQL ERR", mensagem.toString());
            f.SaveErrMensagem(mensagem);
        }

    }

}
