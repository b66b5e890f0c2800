/*
 * Provides static helpers for orders: a per-company cache of minimum billing amounts by document
 * type, removal of an order and its dependent rows, sums of order and exchange values, two checks
 * that keep new sales and load closing in step with the export queue, and the order printout.
 * carregaValorMinimo fills static fields that valorMinimoConfigurado and other readers rely on, so
 * it has to run for the current company first. Imprime reads company, order and client data from
 * the work, user, image and history databases, and uses readConfigOrder to sort the items of an
 * open order. It then either renders HTML, converts it to a PDF and hands that to an external app,
 * or passes the collected values to the BeeRelatorio screen.
 */
package bee.mobile.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PdfConverter;

import androidx.fragment.app.Fragment;

import bee.mobile.atualiza.exportacao.ExportaDadosDAO;
import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.relatorio.modelo.Item;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * All members are static, so the minimum-value fields below exist once per process and are shared
 * by every caller; whichever company carregaValorMinimo loaded last is what every reader sees.
 */
public class BeePedidoUtils {

    /**
     * Company-level minimum billing amount read from the VL_MINIMO_FATURAMENTO company parameter.
     * After a load, when it is positive, it also replaces the NRM, BNF, FCS and OFE minimums
     * wherever their own value is zero or less.
     */
    public static float valorMinimoParam = 0;

    /**
     * Per-document-type minimums keyed by the FL_DOC_TIPO codes of EMPRESA_DOC; each stays 0 until
     * carregaValorMinimo has run with a user database available.
     */
    public static float valorMinimoNRM = 0;
    public static float valorMinimoBNF = 0;
    public static float valorMinimoTRC = 0;
    public static float valorMinimoFCS = 0;
    public static float valorMinimoCSG = 0;
    public static float valorMinimoOFE = 0;

    /**
     * Company whose minimums are currently held. It starts at 0 and is set only at the end of a
     * load that obtained a database, so a failed load leaves it unchanged and the next call tries
     * again.
     */
    private static int idEmpresaCarregada = 0;

    /**
     * True when the six per-type minimums add up to more than zero; for example, only TRC = 50
     * gives true. valorMinimoParam is not summed itself, but a load with a positive parameter has
     * already copied it into four of the types, so the result is then true unless TRC or CSG hold
     * negative values. It reads only the static fields, so it reflects the last completed load.
     */
    public static boolean valorMinimoConfigurado()
    {
        return (valorMinimoNRM +
                valorMinimoBNF +
                valorMinimoTRC +
                valorMinimoFCS +
                valorMinimoCSG +
                valorMinimoOFE) > 0;
    }

    /**
     * Cached form: it returns without touching the fields when the same company was already
     * loaded.
     */
    public static void carregaValorMinimo(int idEmpresa)
    {
        carregaValorMinimo(idEmpresa, false);
    }

    /**
     * Loads the minimums for idEmpresa from the user database into the static fields. Because
     * idEmpresaCarregada starts at 0, a first call with idEmpresa 0 and no reload flag returns at
     * once and leaves every field at 0. Pass reloadIgualEmpresa = true to read again for the
     * company already held.
     */
    public static void carregaValorMinimo(int idEmpresa, boolean reloadIgualEmpresa)
    {
        Cursor c;

        if (idEmpresa == idEmpresaCarregada && !reloadIgualEmpresa)
            return;

        SQLiteDatabase db_user = null;
        String fl_tipo = "";

        try {
            // A failure to open the user database is only logged. db_user then stays null and the
            // whole load below is skipped, so the previous company's values stay in place.
            db_user = BeeDB.getDB3_user();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (db_user != null) {
            // The per-type minimums are reset before loading, so a type missing from
            // EMPRESA_DOC for the new company starts at zero.
            valorMinimoNRM = 0;
            valorMinimoBNF = 0;
            valorMinimoTRC = 0;
            valorMinimoFCS = 0;
            valorMinimoCSG = 0;
            valorMinimoOFE = 0;
            // Read before the per-type rows so that it can fill gaps once they are loaded.
            valorMinimoParam = BeeUtils.getParamEmpresaFloat("VL_MINIMO_FATURAMENTO", db_user, idEmpresa);

            // Both the table and the column are checked first. A database without them keeps every
            // per-type minimum at 0 and relies only on the parameter fallback.
            if (BeeUtils.tabelaExiste(db_user, "EMPRESA_DOC"))
                if (BeeUtils.campoExiste(db_user, "EMPRESA_DOC", "VL_MINIMO_FATURAMENTO")) {
                    // idEmpresa is an int concatenated into the SQL, so only numeric text reaches
                    // the query.
                    String sql = "select FL_DOC_TIPO, VL_MINIMO_FATURAMENTO from EMPRESA_DOC where ID_EMPRESA = " + idEmpresa;

                    c = db_user.rawQuery(sql, null);
                    // On an empty result, moveToFirst leaves the cursor past the end, so the loop
                    // body does not run.
                    c.moveToFirst();

                    while (!c.isAfterLast()) {

                        fl_tipo = c.getString(0);

                        // Codes other than the six listed are ignored. If a type appears in
                        // several rows, the last row read wins, because each case overwrites its
                        // field.
                        switch (fl_tipo) {
                            case "NRM":
                                valorMinimoNRM = c.getFloat(1);
                                break;
                            case "BNF":
                                valorMinimoBNF = c.getFloat(1);
                                break;
                            case "TRC":
                                valorMinimoTRC = c.getFloat(1);
                                break;
                            case "FCS":
                                valorMinimoFCS = c.getFloat(1);
                                break;
                            case "CSG":
                                valorMinimoCSG = c.getFloat(1);
                                break;
                            case "OFE":
                                valorMinimoOFE = c.getFloat(1);
                                break;
                        }
                        c.moveToNext();
                    }
                }

            // The fallback covers only NRM, BNF, FCS and OFE; TRC and CSG keep whatever
            // EMPRESA_DOC gave them, which may be 0. Example: parameter 100, an NRM row of 80, no
            // BNF row and no TRC row give NRM 80, BNF 100 and TRC 0.
            if (valorMinimoParam > 0) {
                valorMinimoNRM = (valorMinimoNRM > 0) ? valorMinimoNRM : valorMinimoParam;
                valorMinimoBNF = (valorMinimoBNF > 0) ? valorMinimoBNF : valorMinimoParam;
                valorMinimoFCS = (valorMinimoFCS > 0) ? valorMinimoFCS : valorMinimoParam;
                valorMinimoOFE = (valorMinimoOFE > 0) ? valorMinimoOFE : valorMinimoParam;
            }

            // The company is marked as loaded only here, after every field has been set.
            idEmpresaCarregada = idEmpresa;
        }
    }

    /**
     * Deletes an order and everything tied to its number from db, and returns consigned quantities
     * to the items they came from. The statements run one at a time on the given connection;
     * grouping them into a transaction is up to the caller. context is used only by the cursor
     * helpers.
     */
    public static void removePedido(int pedido, SQLiteDatabase db, Context context) {
        String sql;

        // pedido is an int, so the concatenated key is always numeric. The header is deleted
        // first, which the orphan cleanup near the end relies on.
        sql = "delete from pedido where pedido=" + pedido;
        db.execSQL("" + sql);

        sql = "delete from pedidoitem where pedido=" + pedido;
        db.execSQL("" + sql);

        // Anexo
        db.delete("PEDIDOANEXO", "id_pedido=" + pedido, null);

        // Estufa
        db.delete("ESTUFADETALHES", "pedido=" + pedido, null);

        // Parcela
        db.delete("NFE_CONT_PARCELA", "id_doc=" + pedido, null);

        // Item
        db.delete("NFE_CONT_ITEM", "id_doc=" + pedido, null);

        // The three NFE_CONT tables all use id_doc = pedido, so the parcels and items go together
        // with their header.
        db.delete("NFE_CONT", "id_doc=" + pedido, null);

        // Boleto
        db.delete("BOLETO", "id_pedido=" + pedido, null);

        // Vendas Consignadas
        StringBuilder sql2 = new StringBuilder();

        // Consignment rows have to be read before they are deleted below, because each one holds
        // the quantity that must be given back to its origin item.
        Cursor cur = BeeUtils.getCursor(context, "select * from PEDIDOITEMCONSIG where pedido = " + pedido, db);

        // For each consignment row, the origin order is found by matching its id_pedido_ext to
        // PEDIDOORIGEM, and the origin item by PEDIDOITEMORIGEM. QTDE is then added back to that
        // item's saldo; for example, QTDE 3 on an origin item with saldo 5 leaves saldo 8.
        while (!cur.isAfterLast()) {
            // The same builder is reused for every row, so it is emptied before each statement is
            // assembled.
            sql2.delete(0, sql2.length());
            sql2.append(" update pedidoitem set ");
            sql2.append(" saldo = (saldo + " + BeeUtils.getCursorStr(context, cur, "QTDE") + ") ");
            sql2.append(" where pedido = (select pedido from pedido where id_pedido_ext = " + BeeUtils.getCursorStr(context, cur, "PEDIDOORIGEM") + ") ");
            sql2.append(" and   id_pedidoitem = " + BeeUtils.getCursorStr(context, cur, "PEDIDOITEMORIGEM"));
            db.execSQL(sql2.toString());

            cur.moveToNext();
        }

        cur.close();

        db.delete("PEDIDOITEMCONSIG", "pedido=" + pedido, null);

        // Itens indevidos
        sql2 = new StringBuilder();
        // Removes the consignment rows of any order whose header no longer exists, not only those
        // of this order, so leftovers from earlier removals are cleared as well.
        sql2.append("delete from PEDIDOITEMCONSIG where not exists(select pedido from pedido where pedido.pedido = PEDIDOITEMCONSIG.pedido);");
        db.execSQL(sql2.toString());

        // Participante
        sql = "delete from participante where pedido=" + pedido;
        db.execSQL("" + sql);
    }

    /**
     * Net value of the exchange items in an order. It sums qtde * valor over the items flagged
     * fl_troca = 'S', then subtracts qt_devolvido * valor of the item in the same order whose
     * ID_PEDIDOITEM equals each one's id_pedido_item_origem. Example: an exchange item of 2 × 10
     * whose origin item returned 1 × 15 gives 20 − 15 = 5. A negative result means more value came
     * back than went out.
     */
    public static float getValorTroca (SQLiteDatabase dbTrabalho, int pedido)
    {
        float retorno = 0;
        float valorNovo = 0;
        float valorVelho = 0;
        String sql = "";

        Cursor cursor;

        // The correlated subquery looks for the origin item only inside the same order (pit.pedido
        // = pi.pedido), so an origin in another order adds nothing to the old value.
        sql = "select sum(pi.qtde * pi.valor) as vl_total_novo";
        sql += ", sum((select sum(pit.qt_devolvido * pit.valor) ";
        sql += " from pedidoitem pit";
        sql += " where pit.pedido = pi.pedido";
        sql += " and pit.ID_PEDIDOITEM = pi.id_pedido_item_origem))";
        sql += " as vl_total_velho";
        sql += " from pedidoitem pi";
        sql += " where pi.pedido = " + pedido;
        sql += " and pi.fl_troca = 'S'";

        cursor = BeeUtils.getCursor(sql, dbTrabalho);

        // A SQL aggregate without GROUP BY returns one row even when no item matches; the else
        // branch only handles a cursor that has no rows at all.
        if (cursor.getCount() > 0) {
            valorNovo = BeeUtils.getCursorFloat(cursor, "vl_total_novo");
            valorVelho = BeeUtils.getCursorFloat(cursor, "vl_total_velho");

            retorno = (float) (valorNovo - valorVelho);
            cursor.close();
        }
        else
            if (cursor != null)
                cursor.close();

        return retorno;
    }

    /**
     * Gross value of the order: the sum of qtde * valor over every item, exchange items included.
     * It returns 0 when the cursor has no rows. Example: items of 2 × 10 and 1 × 5 give 25.
     */
    public static float getValorPedido (SQLiteDatabase dbTrabalho, int pedido)
    {
        float retorno = 0;
        double valorVenda = 0;
        String sql = "";

        Cursor cursor;

        sql = "select sum(pi.qtde * pi.valor) as vl_total";
        sql += " from pedidoitem pi";
        sql += " where pi.pedido = " + pedido;

        cursor = BeeUtils.getCursor(sql, dbTrabalho);

        if (cursor.getCount() > 0) {
            // The sum is held in a double and narrowed back to float for the return.
            valorVenda = BeeUtils.getCursorFloat(cursor, "vl_total");

            retorno = (float) (valorVenda);
            cursor.close();
        }
        else
            if (cursor != null)
                cursor.close();

        return retorno;
    }

    /**
     * Returns false and warns the user when new sales must wait. That happens when the company
     * flag FL_MOB_FECHACARGA_GERAR_DOC is set and a CARGA_FECHAMENTO_DOC record is still in the
     * export list. In every other case it returns true without a message. The company id comes
     * from the work database's local parameters, while the flag is read from the user database.
     */
    public static boolean possoRealizarVendas(SQLiteDatabase dbTrabalho, SQLiteDatabase dbUser, Context context){
        boolean retorno = false;
        int idEmpresa = 0;

        idEmpresa = BeeUtils.getParamLocalInt("ID_EMPRESA", dbTrabalho);

        retorno = BeeUtils.getParamEmpresaBol("FL_MOB_FECHACARGA_GERAR_DOC", "S", dbUser, idEmpresa);

        // The export list is checked only when the flag is on, so with the flag off this method
        // never blocks sales. Here retorno means "blocked", which is why a true value leads to
        // returning false.
        if (retorno) {
            retorno = ExportaDadosDAO.getListaRegistroExporta(context, "CARGA_FECHAMENTO_DOC");
        }

        if (retorno) {
            BeeMsg.showMessage(context,"Atenção","Carga já foi encerrada no mobile.\nRealize a sincronização do encerramento da carga. Só depois pode ser realizado novas vendas.");
            return false;
        }

        return true;
    }

    /**
     * Counterpart of possoRealizarVendas: with the same company flag on, closing the load is
     * refused while any PEDIDO record is still waiting for export. Together the two methods keep
     * the steps in order: the load is closed only after the sales are synced, and selling resumes
     * only after the closing is synced.
     */
    public static boolean possoEncerramentoCarga (SQLiteDatabase dbTrabalho, SQLiteDatabase dbUser, Context context){
        boolean retorno = false;
        int idEmpresa = 0;

        idEmpresa = BeeUtils.getParamLocalInt("ID_EMPRESA", dbTrabalho);

        retorno = BeeUtils.getParamEmpresaBol("FL_MOB_FECHACARGA_GERAR_DOC", "S", dbUser, idEmpresa);

        if (retorno) {
            retorno = ExportaDadosDAO.getListaRegistroExporta(context, "PEDIDO");
        }

        if (retorno) {
            BeeMsg.showMessage(context,"Atenção","Existem vendas para serem sincronizadas.\nRealize o fechamento da carga após a sincronização das vendas.");
            return false;
        }

        return true;
    }

    /**
     * Builds the ORDER BY suffix for the item query in Imprime from configlocal.vendaitem_ordem: 0
     * sorts by codigo, 1 by descricao and 2 by id_pedidoitem. Any other value, or an empty
     * configlocal, yields an empty string, and the items then come back in whatever order SQLite
     * returns them. Each suffix begins with a space because it is appended straight after the
     * where clause; for example, 1 returns " order by descricao".
     */
    public static String readConfigOrder() {
        String retorno = "";
        int particOrdem = -1;

        Cursor cOC = null;

        try {
            cOC = BeeDB.getDB3().rawQuery("select vendaitem_ordem from configlocal", null);
            // On an Android cursor, isAfterLast() is true for an empty result even before the
            // cursor is moved, so this test means the query returned at least one row. The same
            // pattern is used throughout Imprime.
            if (!cOC.isAfterLast()) {
                cOC.moveToFirst();
                particOrdem = BeeUtils.getCursorInt(cOC, "vendaitem_ordem");

                switch (particOrdem) {
                    case 0:
                        retorno = " order by codigo";
                        break;
                    case 1:
                        retorno = " order by descricao";
                        break;
                    case 2:
                        retorno = " order by id_pedidoitem";
                        break;
                }
            }

        }
        finally {
            // Closing in finally releases the cursor even when reading the column throws.
            cOC.close();
        }

        return retorno;
    }

    /**
     * Produces the printout of one order. With isPedido it reads an open order from PEDIDO and
     * PEDIDOITEM in the work database; otherwise it reads an invoiced order from historico rows of
     * tipo 'PED'. The local parameter impressora picks the output: 0 or 1 build HTML, convert it
     * to pedido.pdf and hand it to a print app, 2 passes the values to the BeeRelatorio screen,
     * and any other value produces nothing. htmlLinesCopy supplies the item rows for open orders
     * only. isTemItens must not be null, because the comparison below unboxes it.
     */
    public static void Imprime(final Context context, Fragment fragmentAtual, Boolean isTemItens, String docNumero, boolean isPedido, xConfig config, ArrayList<String> htmlLinesCopy)
    {
        String especie = "";

        Cursor cFontes, curHist, curItens, curCondic, curEstado;

        if(isTemItens == false){
            BeeMsg.showMessage(context,"Atenção","Documento sem itens\ninformado no momento!");
            return;
        }

        util x = new util();
        SQLiteDatabase dbTrabalho, dbUser, dbImagens, dbHistorico;
        // Four separate databases are used: work data, user master data, images and invoiced
        // history. Each query below goes to the one that holds its table.
        dbTrabalho = BeeDB.getDB3();
        dbUser = BeeDB.getDB3_user();
        dbImagens = BeeDB.getDB3_img();
        dbHistorico = BeeDB.getDB3_hist();

        ArrayList<Item> itemLista = new ArrayList<Item>();
        ArrayList<String> htmlLines = new ArrayList<>();

        // Accumulators for the totals box: subtotal_doc sums the gross item values and
        // descontoRecebimento sums the item discounts of every item read.
        float vtotal = 0, totalSemDesconto = 0, descontototal = 0, subtotal_doc = 0, descontoRecebimento = 0;
        int idEmpresa = BeeUtils.getParamLocalInt("ID_EMPRESA", dbTrabalho);
        // Picks the output path near the end of the method: 0 and 1 go to the PDF, 2 to the report
        // screen.
        Integer impressora = BeeUtils.getParamLocalInt("impressora", dbTrabalho);
        // Images are shown only when the local flag is exactly "1" and the image database has
        // PRODUTOS_IMG. The flag also adds a first column to the table header, the item rows and
        // the totals rows, so all of them must follow it together.
        boolean exibirImagem = BeeUtils.getParamLocalStr("anexoitemrelatorio", dbTrabalho).equals("1") && BeeUtils.tabelaExiste(dbImagens, "PRODUTOS_IMG");
        Date dataAtual = BeeUtils.getDataAtual();
        // Layout used when empresa_rel has no row, or when the load below fails before reaching
        // it.
        BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO relatorioEspecifico = BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpePadrao;
        boolean exibirTotalizador = BeeUtils.getParamLocalStr("totalizadorrelatorio", dbTrabalho).equals("1");
        boolean exibirPeso = BeeUtils.getParamLocalStr("pesorelatorio", dbTrabalho).equals("1");
        float total_peso = 0;

        // Linhas de itens em HTML; no pedido faturado recebem uma lista nova
        ArrayList<String> htmlLines2 = htmlLinesCopy;

        // These fields start empty so that any value not found, such as a missing order row or
        // client, prints as blank text rather than null.
        String parcelas = "";
        String DS_CONDICAO = "";
        String empEmail = "";
        String condicaoDias = "";
        String empresaNome = "";
        String tipoDoc = "";
        String dataEntrega = "";
        String empresaEndereco = "";
        String empresaCidade = "";
        String observacao = "";
        String empresaCidadeCampo = "";
        String valorCondicao = "";
        int totqtde = 0, totitens = 0;
        String codigoFormatado = "<TD ALIGN=LEFT class=codigo><TT>";

        // Any exception inside this block is only logged, and it ends the rest of the block. The
        // printout still goes on with whatever was read up to that point; for example, a bad
        // ID_RELATORIO stops the order data from loading, and the totals stay 0.
        try {
            cFontes = dbUser.rawQuery("select * from empresa_cad where id_empresa = " + idEmpresa, null);
            // Only the first empresa_cad row for the company is used. Address parts are joined
            // with spaces, and postal code, city and state with dashes.
            if (!cFontes.isAfterLast()) {
                cFontes.moveToFirst();
                empresaNome = cFontes.getString(cFontes.getColumnIndex("NM_RAZAO_SOCIAL"));
                empresaEndereco = cFontes.getString(cFontes.getColumnIndex("DS_ENDERECO")) + " " + cFontes.getString(cFontes.getColumnIndex("DS_ENDERECO_NUMERO")) + " " + cFontes.getString(cFontes.getColumnIndex("DS_BAIRRO"));
                empresaCidade = cFontes.getString(cFontes.getColumnIndex("ID_CEP_PESSOA")) + " - " + cFontes.getString(cFontes.getColumnIndex("NM_CIDADE")) + " - " + cFontes.getString(cFontes.getColumnIndex("FL_UF"));
                empresaCidadeCampo = cFontes.getString(cFontes.getColumnIndex("NM_CIDADE")) + " - " + cFontes.getString(cFontes.getColumnIndex("FL_UF"));
                empEmail = cFontes.getString(cFontes.getColumnIndex("DS_EMAIL"));
            }
            cFontes.close();

            cFontes = dbUser.rawQuery("select * from empresa_rel", null);
            if (!cFontes.isAfterLast()) {
                cFontes.moveToFirst();
                // ID_RELATORIO is 1-based: 1 selects the first RELATORIO_PEDIDO_ESPECIFICO
                // constant, 2 the second, and so on. A value of 0, or one above the number of
                // constants, throws and ends this try block early.
                relatorioEspecifico = BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.values()[cFontes.getInt(cFontes.getColumnIndex("ID_RELATORIO"))-1];
            }
            cFontes.close();

            String preSQL;

            // A suffix such as " order by codigo", appended to the item query below.
            preSQL = readConfigOrder();

            if (isPedido) {
                // PEDIDO ABERTO
                curHist = dbTrabalho.rawQuery("select * from PEDIDO where pedido = " + docNumero, null);
                // Open order: vtotal is the net value VLRLIQUIDO, totalSemDesconto is that net
                // value plus VLRFRETE, and descontototal is the document discount VLRDESC.
                if (!curHist.isAfterLast()) {
                    curHist.moveToFirst();

                    vtotal = curHist.getFloat(curHist.getColumnIndex("VLRLIQUIDO"));
                    totalSemDesconto = vtotal + curHist.getFloat(curHist.getColumnIndex("VLRFRETE"));
                    descontototal = curHist.getFloat(curHist.getColumnIndex("VLRDESC"));
                    dataEntrega = curHist.getString(curHist.getColumnIndex("DATAENTREGA"));
                    tipoDoc = curHist.getString(curHist.getColumnIndex("TIPOPED"));

                    // The item count and the quantity sum come from separate queries over the
                    // whole order, independent of the item loop below.
                    totitens = BeeUtils.getCursorInt(dbTrabalho, "select count(1) from pedidoitem where pedido = " + docNumero);
                    totqtde = BeeUtils.getCursorInt(dbTrabalho, "select sum(qtde) from pedidoitem where pedido = " + docNumero);

                    observacao = curHist.getString(curHist.getColumnIndex("OBSV1"));

                    // especie and the condition text are looked up in the user database by the
                    // codes stored on the order. valorCondicao is kept as the raw code because it
                    // also chooses the payment layout later: 999, 9999, or a list of days.
                    especie = BeeUtils.getCursorStr(dbUser, "select descricao from ESPECIE where resumido = '" + curHist.getString(curHist.getColumnIndex("ESPECIE")) + "'");
                    valorCondicao = curHist.getString(curHist.getColumnIndex("CONDICAO"));

                    String sqlCondicao = "select descricao from CONDICAO where codigo = " + valorCondicao;
                    DS_CONDICAO = BeeUtils.getCursorStr(dbUser, sqlCondicao);
                    condicaoDias = BeeUtils.getCursorStr(dbUser, "select ds_dias from CONDICAO where codigo = " + valorCondicao);
                }
                curHist.close();


                curItens = dbTrabalho.rawQuery("select * from PEDIDOITEM where pedido=" + docNumero + preSQL, null);

                curItens.moveToFirst();
                while (!curItens.isAfterLast()) {

                    // VALOR holds the unit price after discount and VLRDESC the unit discount, so
                    // the gross unit price is their sum. Example: VALOR 9, VLRDESC 1 and QTDE 3
                    // give a gross price of 10, an item discount of 3, a subtotal of 30 and a net
                    // of 27, which equals VALOR × QTDE.
                    float vlr_desconto = curItens.getFloat(curItens.getColumnIndex("VLRDESC"));
                    float valorComDesconto = curItens.getFloat(curItens.getColumnIndex("VALOR")) + vlr_desconto;
                    float vqtde = curItens.getFloat(curItens.getColumnIndex("QTDE"));
                    float descontoitem = vlr_desconto * vqtde;
                    float subtotalItem = valorComDesconto * vqtde;
                    float liquidoitem = subtotalItem - descontoitem;

                    // Forty spaces are appended to the description, and they are trimmed off again
                    // below when verificaVazio reports it as not empty.
                    String descricao = BeeUtils.getDescricaoItem(curItens) + "                                        ";
                    String obsProduto = curItens.getString(curItens.getColumnIndex("DS_OBSERVACAO"));
                    String vlqtde = BeeUtils.formataNumeroVendaQtde(vqtde);

                    String codigo = BeeUtils.formataId(curItens.getString(curItens.getColumnIndex("CODIGO")));
                    String vlvalorUnitario = BeeUtils.formataNumeroVendaValor(valorComDesconto);
                    // vlvalor is the unit discount, which the report shows in its Vl. Desc.
                    // column.
                    String vlvalor = BeeUtils.formataNumeroVendaValor(vlr_desconto);
                    String vlliquido = BeeUtils.formataNumeroVendaValor(liquidoitem);

                    String SG_Unidade = curItens.getString(curItens.getColumnIndex("UNIDADE"));

                    descontoRecebimento = descontoRecebimento + descontoitem;
                    subtotal_doc = subtotal_doc + subtotalItem;

                    descricao = (BeeUtils.verificaVazio(descricao) == false) ? descricao.trim() : descricao;
                    obsProduto = (BeeUtils.verificaVazio(obsProduto) == false) ? obsProduto.trim() : obsProduto;

                    // The weight of a line is its quantity times the vl_peso of the product's unit
                    // in produtos_unidade. The code matched against id_item is the one returned by
                    // formataId.
                    if (exibirPeso) {
                        total_peso = total_peso + (vqtde * BeeUtils.getCursorFloat(dbUser, "select vl_peso from produtos_unidade where id_item =" + codigo + " and sg_unidade='" + SG_Unidade + "'"));
                    }

                    // These Item entries feed only the report-screen path (impressora 2); the HTML
                    // rows for an open order come from htmlLinesCopy, not from this loop.
                    itemLista.add(new Item(codigo, descricao, obsProduto, SG_Unidade, vlqtde, vlvalorUnitario, vlvalor, vlliquido));
                    curItens.moveToNext();
                }
                curItens.close();

                // fim pedido aberto
            } else {
                // PEDIDO FATURADO
                vtotal = BeeUtils.getCursorFloat(dbHistorico, "select sum(faturado * valor) from historico where tipo = 'PED' and registro = " + docNumero);
                // Invoiced order: the history holds no freight, so the total without discount
                // equals the invoiced sum of faturado × valor over the history rows.
                totalSemDesconto = vtotal;
                descontototal = BeeUtils.getCursorFloat(dbHistorico, "select vl_desconto_documento from historico where tipo = 'PED' and registro = " + docNumero);
                dataEntrega = BeeUtils.getCursorStr(dbHistorico, "select data from historico where tipo = 'PED' and registro = " + docNumero + " limit 1");
                // The document type is fixed here because history rows carry no order type.
                tipoDoc = "PEDIDO";

                totitens = BeeUtils.getCursorInt(dbHistorico, "select count(1) from historico where tipo = 'PED' and registro = " + docNumero);
                totqtde = BeeUtils.getCursorInt(dbHistorico, "select sum(faturado) from historico where tipo = 'PED' and registro = " + docNumero);
                observacao = BeeUtils.getCursorStr(dbHistorico, "select ds_observacao from historico where tipo = 'PED' and registro = " + docNumero + " limit 1");
                // Installment text that the payment table later splits on '|' and '#'.
                parcelas = BeeUtils.getCursorStr(dbHistorico, "select ds_parcelamento from historico where tipo = 'PED' and registro = " + docNumero + " limit 1");

                // A new list replaces the caller's rows, so for invoiced orders the item table is
                // built entirely here.
                htmlLines2 = new ArrayList<>();

                curHist = BeeUtils.getCursor("select * from historico where tipo = 'PED' and registro = " + docNumero, dbHistorico);
                while (!curHist.isAfterLast()) {
                    // History stores the gross unit price and the unit discount separately.
                    // Example: price 10, unit discount 2 and faturado 4 give a subtotal of 40, an
                    // item discount of 8 and a net of 32.
                    float valor = curHist.getFloat(curHist.getColumnIndex("VL_PRECOUNITARIO"));
                    float vl_desc_unit = curHist.getFloat(curHist.getColumnIndex("VL_DESCONTO_UNITARIO"));

                    float vqtde = curHist.getFloat(curHist.getColumnIndex("FATURADO"));
                    float descontoitem = vl_desc_unit * vqtde;
                    float subtotalItem = valor * vqtde;
                    float liquidoitem = subtotalItem - descontoitem;

                    // The description comes from the product master in the user database, looked
                    // up by the raw history code.
                    String descricao = BeeUtils.getDescricaoItem(BeeUtils.getCursor("select * from produtos where codigo = " + curHist.getString(curHist.getColumnIndex("CODIGO")), dbUser)) + "                                        ";

                    String vlqtde = BeeUtils.formataNumeroVendaQtde(vqtde);

                    String codigo = BeeUtils.formataId(curHist.getString(curHist.getColumnIndex("CODIGO")));
                    String vlvalorUnitario = BeeUtils.formataNumeroVendaValor(valor);
                    String vlvalor = BeeUtils.formataNumeroVendaValor(vl_desc_unit);
                    String vlliquido = BeeUtils.formataNumeroVendaValor(liquidoitem);

                    String SG_Unidade = curHist.getString(curHist.getColumnIndex("UNIDADE_SIGLA"));

                    descontoRecebimento = descontoRecebimento + descontoitem;
                    subtotal_doc = subtotal_doc + subtotalItem;

                    descricao = (BeeUtils.verificaVazio(descricao) == false) ? descricao.trim() : descricao;
                    // History rows carry no item observation, so this stays empty.
                    String obsProduto = "";
                    obsProduto = (BeeUtils.verificaVazio(obsProduto) == false) ? obsProduto.trim() : obsProduto;

                    if (exibirPeso) {
                        total_peso = total_peso + (vqtde * BeeUtils.getCursorFloat(dbUser, "select vl_peso from produtos_unidade where id_item =" + codigo + " and sg_unidade='" + SG_Unidade + "'"));
                    }

                    itemLista.add(new Item(codigo, descricao, obsProduto, SG_Unidade, vlqtde, vlvalorUnitario, vlvalor, vlliquido));

                    // The cells follow the header's column order: optional image, code,
                    // description, unit, quantity, unit price, unit discount and net total.
                    htmlLines2.add("<TR>");

                    if (exibirImagem) {
                        try {
                            // The code text is parsed as an int to look up the image. A parse or
                            // decode failure is logged, and that row then gets no image cell.
                            byte[] bImagem = BeeUtils.showImagem(Integer.parseInt(codigo));
                            if (bImagem != null) {
                                // The picture is downsampled toward 100 × 100, recompressed as
                                // JPEG at quality 50 and inlined as a base64 data URI, then shown
                                // at 48 × 48 pixels, which keeps the HTML small.
                                Bitmap bmImagem = BeeUtils.decodeSampledBitmapFromResource(bImagem, 100, 100);
                                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                                bmImagem.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayBitmapStream);
                                byte[] b = byteArrayBitmapStream.toByteArray();
                                byte[] b64 = Base64.encodeBase64(b);
                                htmlLines2.add("<TD ALIGN=CENTER><IMG STYLE='WIDTH: 48px; HEIGHT: 48px' SRC=\"data:image/jpeg;base64, " + new String(b64) + "\"></TD>");
                            } else {
                                // A product without an image gets a fixed inline PNG placeholder,
                                // so its row still has an image cell.
                                htmlLines2.add("<TD ALIGN=CENTER><IMG STYLE='WIDTH: 48px; HEIGHT: 48px' SRC='data:image/png;base64," + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAANSURBVBhXY/j///9/AAn7A/0FQ0XKAAAAAElFTkSuQmCC'>" + "</TD>");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    htmlLines2.add(codigoFormatado + BeeUtils.lpad(codigo, "0", 5) + "</TD></TT>");
                    htmlLines2.add("<TD ALIGN=LEFT class=produto><TT>" + descricao + "</TD></TT>");
                    htmlLines2.add("<TD ALIGN=CENTER><TT>" + SG_Unidade + "</TD></TT>");     // Sigla (un.)
                    htmlLines2.add("<TD ALIGN=RIGHT><TT>" + vlqtde + "</TD></TT>");         // Qtde
                    htmlLines2.add("<TD ALIGN=RIGHT><TT>" + vlvalorUnitario + "</TD></TT>");      // V.Unit. s/ Desc.
                    htmlLines2.add("<TD ALIGN=RIGHT><TT>" + vlvalor + "</TD></TT>");      // V.Desc.
                    htmlLines2.add("<TD ALIGN=RIGHT><TT>" + vlliquido + "</TD></TT>");
                    htmlLines2.add("</TR>");
                    curHist.moveToNext();
                }
                curHist.close();

                // fim pedido faturado
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String imgLogo = "";

        try {
            // The company logo is read from BL_IMG in the image database and kept as base64 text.
            // A missing logo or a read error leaves imgLogo empty, which hides the logo block
            // later.
            byte[] b = BeeUtils.getParamLogo("BL_IMG", dbImagens, idEmpresa);
            if (b != null) {
                byte[] b64 = Base64.encodeBase64(b);
                imgLogo = new String(b64);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String sCampoCodigoCliente = "";

        // The client code is read from the same source as the order data: the work database for
        // open orders and the history for invoiced ones.
        if (isPedido)
            sCampoCodigoCliente = BeeUtils.getCursorStr(dbTrabalho, "select CLIENTE from pedido where pedido = " + docNumero);
        else
            sCampoCodigoCliente = BeeUtils.getCursorStr(dbHistorico, "select CLIENTE from historico where tipo = 'PED' and registro = " + docNumero);


        // The client is looked up first in the user database. If that cursor is not valid or has
        // no rows, the lookup is repeated in the work database.
        Cursor c = BeeUtils.getCursor("select * from clientes where codigo = " + sCampoCodigoCliente, dbUser);

        if (!BeeUtils.getCursorValido(c) || c.getCount() <= 0) {
            c = BeeUtils.getCursor("select * from clientes where codigo = " + sCampoCodigoCliente, dbTrabalho);
        }

        String clienteEmail = "";
        String ierg = "";
        String clienteNome = "";
        String cliEnderecoTotal = "";
        String cliNumero = "";
        String cliBairro = "";
        String cidade = "";
        String cliEstado = "";
        String cliCep = "";
        String complemento = "";
        String cgc = "";
        String fone1 = "", fone2 = "";

        if (BeeUtils.getCursorValido(c) || c.getCount() > 0) {
            clienteEmail = BeeUtils.getCursorStr(c, "EMAIL");
            ierg = BeeUtils.getCursorStr(c, "IERG");
            ierg = (ierg == "") ? BeeUtils.getCursorStr(c, "RAZAO") : ierg;
            // The RAZAO name is preferred, and NOME is used when RAZAO is empty.
            clienteNome = BeeUtils.getCursorStr(c, "RAZAO");
            clienteNome = (clienteNome.isEmpty()) ? BeeUtils.getCursorStr(c, "NOME") : clienteNome;

            cliEnderecoTotal = BeeUtils.getCursorStr(c, "ENDERECO");
            cliNumero = BeeUtils.getCursorStr(c, "NUMERO");
            cliBairro = BeeUtils.getCursorStr(c, "BAIRRO");
            cidade = BeeUtils.getCursorStr(c, "NOMECIDADE");
            cliEstado = BeeUtils.getCursorStr(c, "ESTADO");
            cliCep = BeeUtils.getCursorStr(c, "CEP");

            complemento = BeeUtils.getCursorStr(c, "COMPLEMENTO");

            // getColumnIndex returns -1 for a missing column, so CGC is read only when it sits at
            // an index above 0; otherwise the CNPJ column is read. The same index test chooses
            // FONE1/FONE2 or TELEFONE/CELULAR below.
            cgc = (c.getColumnIndex("CGC") > 0) ? BeeUtils.getCursorStr(c, "CGC") : BeeUtils.getCursorStr(c, "CNPJ");

            if (c.getColumnIndex("FONE1") > 0) {
                fone1 = BeeUtils.getCursorStr(c, "FONE1");
                fone2 = BeeUtils.getCursorStr(c, "FONE2");
            } else {
                fone1 = BeeUtils.getCursorStr(c, "TELEFONE");
                fone2 = BeeUtils.getCursorStr(c, "CELULAR");
            }

        }

        BeeUtils.closeCursor(c);

        // PDF path for printer settings 0 and 1. Both build the same HTML and differ only in the
        // app that receives the file.
        if(impressora.equals(1) || impressora.equals(0)) {

            // The first element must remain the single string that holds the doctype, head, styles
            // and opening body tag. The second-copy loop below skips index 0 so that this part is
            // not repeated.
            htmlLines.clear();
            htmlLines.add("<!DOCTYPE html>" +
                    "<html>" +
                    "   <head>" +
                    "       <meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />" +
                    "       <title>PEDIDO</title>" +
                    "       <style>" +
                    "           html {" +
                    "               font-family: Tahoma !important;" +
                    "               font-size: 10pt !important;" +
                    "           }" +
                    "           table {" +
                    "               border: 0 solid #ccc;" +
                    "               margin: 0;" +
                    "               padding: 0;" +
                    "           }" +
                    "           .codigo {" +
                    "                padding: 0 5px;" +
                    "           }" +
                    "           .resp_primeiravia {" +
                    "               height: 40px;" +
                    "           }" +
                    "           .resplinha_primeiravia{" +
                    "               z-index: 999;" +
                    "               text-align:center;" +
                    "               position:absolute;" +
                    "               left: 40%;" +
                    "               border-top:1px solid #000;" +
                    "               width:250px;" +
                    "           }" +
                    "           .produto {" +
                    "               width: 750px;" +
                    "           }" +
                    "           table td {" +
                    "               border-color: #000;" +
                    "               border-image: none;" +
                    "               border-style: solid none none solid;" +
                    "               border-width: 1px 0 0 1px;" +
                    "               padding: 3px;" +
                    "           }" +
                    "           th:last-child, td:last-child {" +
                    "               border-right: 1px solid #000;" +
                    "           }" +
                    "           tr:last-child td {" +
                    "               border-bottom: 1px solid #000;" +
                    "           }" +
                    "           table th {" +
                    "               border-color: #000;" +
                    "               border-image: none;" +
                    "               border-style: solid none none solid;" +
                    "               border-width: 1px 0 0 1px;" +
                    "           }" +
                    "           .left {" +
                    "               float: left;" +
                    "           }" +
                    "           .assinatura {           }" +
                    "       </style>" +
                    "   </head>" +
                    "   <body>");

            // Installment rows shared by the receipt stub and the installment table of the two
            // BeeTnc layouts; for any other layout the list stays empty.
            ArrayList<String> parcelasPagto = new ArrayList<String>();

            if (BeeTnc.isDuana() || BeeTnc.isScremin()) {
                curEstado = dbTrabalho.rawQuery("select * from PARCELA where PEDIDO = " + docNumero, null);
                // After moveToLast the position is count − 1, so position > 0 means two or more
                // PARCELA rows. Example: 3 rows give position 2, and each row is listed. One row
                // or none (position 0 or −1) produces a single A VISTA row with the full total and
                // the delivery date.
                curEstado.moveToLast();

                if (curEstado.getPosition() > 0) {
                    curEstado.moveToFirst();
                    while (!curEstado.isAfterLast()) {
                        parcelasPagto.add("<TR>");
                        parcelasPagto.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad(curEstado.getString(curEstado.getColumnIndex("PARCELA")), "0", 2) + "</TD></TT>");
                        parcelasPagto.add("<TD ALIGN=LEFT<TT>" + curEstado.getString(curEstado.getColumnIndex("DATAVENC")) + "</TD></TT>");
                        parcelasPagto.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(curEstado.getFloat(curEstado.getColumnIndex("VLRPARCELA"))) + " - " + especie + "</TD></TT>");
                        parcelasPagto.add("</TR>");
                        curEstado.moveToNext();
                    }
                } else {
                    parcelasPagto.add("<TR>");
                    parcelasPagto.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad("A VISTA", "0", 2) + "</TD></TT>");
                    parcelasPagto.add("<TD ALIGN=LEFT<TT>" + dataEntrega + "</TD></TT>");
                    parcelasPagto.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(vtotal) + " - " + especie + "</TD></TT>");
                    parcelasPagto.add("</TR>");
                }

                BeeUtils.closeCursor(curEstado);
            }

            // Receipt stub printed above the order. It shows the company, issue date, total,
            // client address and installment rows, with blank boxes for the receipt date and the
            // signature.
            if (BeeTnc.isDuana()) {

                htmlLines.add("    <div style='border-width: 1px 0 1px 0; border-style: solid'>" +
                        "        RECEBEMOS DE " + empresaNome + " OS PRODUTOS E/OU SERVIÇOS CONSTANTES DO PEDIDO INDICADO ABAIXO,<br>EMISSÃO " + BeeUtils.GetDataFormatada(dataAtual) + " VALOR TOTAL R$ " + BeeUtils.formataNumeroVendaValor(vtotal) + " DESTINATÁRIO: " + clienteNome + " - RUA " + cliEnderecoTotal + ", " + cliNumero + " - " + cliBairro + " - " + cidade + "/" + cliEstado + "<br>VENCIMENTOS: ");
                for (int idy = 0; idy < parcelasPagto.size(); idy++)
                    htmlLines.add(parcelasPagto.get(idy));

                htmlLines.add("      <div style='width: 100%; display: flex;'>" +
                        "            <div style='width: 200px; height: 50px; border-width: 1px 1px 0 0; border-style: solid'>" +
                        "                DATA DE RECEBIMENTO" +
                        "            </div>" +
                        "            <div style='width: 100%; border-width: 1px 0 0 0; border-style: solid'>" +
                        "                IDENTIFICAÇÃO E ASSINATURA DO RECEBEDOR" +
                        "            </div>" +
                        "        </div>" +
                        "    </div><br><br>");
            }

            // The logo block appears only when a logo exists and either a BeeTnc layout is active
            // or anexoempresarelatorio is "1". Its size is 140 × 70 by default, and 200 × 100 or
            // 300 × 150 for the two layouts.
            if (!imgLogo.isEmpty()) {
                if (BeeTnc.isScremin() || BeeTnc.isDuana() || BeeUtils.getParamLocalStr("anexoempresarelatorio", dbTrabalho).equals("1")) {
                    int larguraLogo = 140, alturaLogo = 70;

                    if (BeeTnc.isScremin()) {
                        larguraLogo = 200;
                        alturaLogo = 100;
                    } else if (BeeTnc.isDuana()) {
                        larguraLogo = 300;
                        alturaLogo = 150;
                    }

                    htmlLines.add("     <div class=left>" +
                            "           <img src='data:image/png;base64, " + imgLogo + "' height='" + alturaLogo + "' width='" + larguraLogo + "'>" +
                            "       </div>");
                }
            }

            // Each header variant ends by opening the items table and adding its header row. The
            // item rows, totals row and table close are appended later, so the columns listed here
            // must match those rows. This variant carries the "1ª VIA" marker that the second copy
            // rewrites.
            if (BeeTnc.isScremin()) {
                htmlLines.add("     <div class=left>" +
                        "           <div align=left><tt>" + empresaNome + " </tt></div>" +
                        "           <div align=left><tt>" + empresaEndereco + "</tt></div>" +
                        "           <div align=left><tt>" + empresaCidade + "</tt></div>" +
                        "           <div align=left><tt>" + empEmail + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt>Impressão: " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>" +
                        "           <div align=right><tt>Usuário: " + config.cNomeUsuario + "</tt></div>" +
                        "           <div align=right><tt><font-size=8><strong>1ª VIA</strong></font></tt></div>" +
                        "       </div>" +
                        "       <hr>" +
                        "       <div class=left>" +
                        "           <div align=left><tt>Cliente: " + sCampoCodigoCliente + " - " + clienteNome + "</tt></div>" +
                        "           <div align=left><tt>Endereço: " + cliEnderecoTotal + "          " + cidade + " - " + cliEstado + "          CEP: " + cliCep + "</tt></div>" +
                        "           <div align=left><tt>Telefone: " + fone1 + "          Celular: " + fone2 + "          Vendedor: " + config.cNomeUsuario + "</tt></div>" +
                        "           <div align=left><tt>Complemento: " + complemento + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt>CNPJ: " + cgc + "</tt></div>" +
                        "           <div align=right><tt>IE: " + ierg + "</tt></div>" +
                        "           <div align=right><tt>Data: " + BeeUtils.GetDataFormatada() + "</tt></div>" +
                        "           <div align=right><tt><strong>Entrega:</strong> " + dataEntrega + "</tt></div>" +
                        "       </div>" +
                        "       <br>" +
                        "       <table style='width: 100%' border=0 cellspacing=0>" +
                        "           <tbody>" +
                        "               <tr>" +
                        (exibirImagem ? "                   <th>Img.</th>" : "") +
                        "                   <th>Cód.</th>" +
                        "                   <th>Produtos</th>" +
                        "                   <th>Un.</th>" +
                        "                   <th>Qtde. </th>" +
                        "                   <th>Vl. Unitário</th>" +
                        "                   <th>Vl. Desc.</th>" +
                        "                   <th>Vl. Total</th>" +
                        "               </tr>");
            } else if(BeeTnc.isDuana()) {
                // Same structure as the default header, except that the document type appears in a
                // caption row of the table instead of the TIPO / Nº DOC block.
                htmlLines.add("     <div class=left>" +
                        "           <div align=left><tt><div style='font-size: 16px; max-width: 600px; display: inline-block; white-space: normal;'><strong>EMPRESA: " + empresaNome + " </strong></div></tt></div>" +
                        "           <div align=left><tt><strong>ENDERECO:</strong> " + empresaEndereco + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt><strong>CIDADE:</strong>" + empresaCidade + "</tt></div>" +
                        "           <div align=right><tt><strong>DATA/HORA:</strong> " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>" +
                        "       </div>" +
                        "       <hr>" +
                        "       <div class=left>" +
                        "           <div align=left><tt><font-size=4><strong>CLIENTE.: " + sCampoCodigoCliente + " - " + clienteNome + "</tt></strong></font></div>" +
                        "           <div align=left><tt><strong>CNPJ:</strong> " + cgc + "   </tt></div>" +
                        "           <div align=left><tt><strong>FONE:</strong> " + fone1 + "</tt></div>" +
                        "           <div align=left><tt><strong>VENDEDOR:</strong> " + config.cNomeUsuario + "</tt></div>" +
                        "       </div>" +
                        "       <br>" +
                        "       <table style='width: 100%' border=0 cellspacing=0>" +
                        "           <thead>" +
                        "             <tr>" +
                        "               <th colspan='7'>" + tipoDoc + "</th>" +
                        "             </tr>" +
                        "           </thead>" +
                        "           <tbody>" +
                        "               <tr>" +
                        (exibirImagem ? "                   <th>Img.</th>" : "") +
                        "                   <th>Cód.</th>" +
                        "                   <th>Produtos</th>" +
                        "                   <th>Un.</th>" +
                        "                   <th>Qtde. </th>" +
                        "                   <th>Vl. Unitário</th>" +
                        "                   <th>Vl. Desc.</th>" +
                        "                   <th>Vl. Total</th>" +
                        "               </tr>");
            } else {
                // Default header, which also shows the document type and number on the right.
                htmlLines.add("     <div class=left>" +
                        "           <div align=left><tt><div style='font-size: 16px; max-width: 600px; display: inline-block; white-space: normal;'><strong>EMPRESA: " + empresaNome + " </strong></div></tt></div>" +
                        "           <div align=left><tt><strong>ENDERECO:</strong> " + empresaEndereco + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt><strong>CIDADE:</strong>" + empresaCidade + "</tt></div>" +
                        "           <div align=right><tt><strong>DATA/HORA:</strong> " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>" +
                        "       </div>" +
                        "       <hr>" +
                        "       <div class=left>" +
                        "           <div align=left><tt><font-size=4><strong>CLIENTE.: " + sCampoCodigoCliente + " - " + clienteNome + "</tt></strong></font></div>" +
                        "           <div align=left><tt><strong>CNPJ:</strong> " + cgc + "   </tt></div>" +
                        "           <div align=left><tt><strong>FONE:</strong> " + fone1 + "</tt></div>" +
                        "           <div align=left><tt><strong>VENDEDOR:</strong> " + config.cNomeUsuario + "</tt></div>" +
                        "       </div>" +
                        "       <div class=right>" +
                        "           <div align=right><tt><strong>TIPO: " + tipoDoc + "</strong></tt></div>" +
                        "           <div align=right><tt><strong>Nº DOC: " + docNumero + " </strong></tt></div>" +
                        "       </div>" +
                        "       <br>" +
                        "       <table style='width: 100%' border=0 cellspacing=0>" +
                        "           <tbody>" +
                        "               <tr>" +
                        (exibirImagem ? "                   <th>Img.</th>" : "") +
                        "                   <th>Cód.</th>" +
                        "                   <th>Produtos</th>" +
                        "                   <th>Un.</th>" +
                        "                   <th>Qtde. </th>" +
                        "                   <th>Vl. Unitário</th>" +
                        "                   <th>Vl. Desc.</th>" +
                        "                   <th>Vl. Total</th>" +
                        "               </tr>");
            }

            // Appends the item rows: htmlLinesCopy for open orders, or the rows built above for
            // invoiced ones.
            for (int rem = 0; rem < htmlLines2.size(); rem++) {
                htmlLines.add(htmlLines2.get(rem));
            }

            // Extra row with the document discount, placed before the totals row. The optional
            // empty cell keeps it aligned when the image column is present.
            if (BeeTnc.isDuana()) {
                htmlLines.add("               <tr>" +
                        (exibirImagem ? "                   <td></td>" : "") +
                        "                   <td></td>" +
                        "                   <td><strong><span style=float:right>Desconto doc.</span></strong></td>" +
                        "                   <td></td>" +
                        "                   <td></td>" +
                        "                   <td></td>" +
                        "                   <td align=right><strong>" + BeeUtils.formataNumeroVendaValor(descontototal) + "</strong></td>" +
                        "                   <td></td>" +
                        "               </tr>");
            }

            // Totals row: item count under the description, quantity sum under Qtde and vtotal in
            // the last column. It also closes the items table that the header opened.
            htmlLines.add("               <tr>" +
                    (exibirImagem ? "                   <td></td>" : "") +
                    "                   <td></td>" +
                    "                   <td><strong>" + totitens + " Itens <span style=float:right>Total</span></strong></td>" +
                    "                   <td></td>" +
                    "                   <td align=right><strong>" + BeeUtils.formataNumeroVendaQtde(totqtde) + "</strong></td>" +
                    "                   <td></td>" +
                    "                   <td></td>" +
                    "                   <td align=right><strong>" + BeeUtils.formataNumeroVendaValor(vtotal) + "</strong></td>" +
                    "               </tr>" +
                    "           </tbody>" +
                    "       </table>");

            // The observation is printed only when it is present and the observacaorelatorio flag
            // is "1".
            if (!observacao.isEmpty()) {
                if (BeeUtils.getParamLocalStr("observacaorelatorio", dbTrabalho).equals("1")) {
                    htmlLines.add("<br><div><strong>Observação: </strong>" + observacao + "</div>");
                }
            }

            // Adds the installment table, closing text and signature line, and then a second copy
            // of the whole page.
            if (BeeTnc.isScremin()) {
                htmlLines.add("       <br><table style='width: 100%' border=0 cellspacing=0>" +
                        "           <tbody>" +
                        "               <tr>" +
                        "                   <th>Nº.</th>" +
                        "                   <th>VECTO.</th>" +
                        "                   <th>VALOR</th>" +
                        "               </tr>");

                for (int idy = 0; idy < parcelasPagto.size(); idy++)
                    htmlLines.add(parcelasPagto.get(idy));

                // The empty <fim></fim> tag marks where the second copy inserts the debt
                // acknowledgement text; in the first copy it shows nothing.
                htmlLines.add("           </tbody>" +
                        "           </table><fim></fim>" + (observacao.isEmpty() ? "" : "<br>Obs: " + observacao) +
                        "     <div class='resp_primeiravia'></div>" +
                        "     <div>" +
                        "       <div class='resplinha_primeiravia'>" +
                        "         <div>Ass:</div>" +
                        "       </div>" +
                        "     </div>");

                // Segunda via: copia tudo menos o cabeçalho HTML
                ArrayList<String> copiaPrimeiraVia = new ArrayList<>();

                // Copies every line after the head, replacing "1ª VIA" with "2ª VIA" in the header
                // element and the <fim></fim> marker with the acknowledgement text naming the
                // company's city. The checks exclude each other, so an element holding both
                // markers would get only the first replacement. This runs before the body close is
                // added, so the closing tags appear once, after the copy.
                for (int a = 0; a < htmlLines.size(); a++) {
                    if (a != 0) {
                        if ((htmlLines.get(a)).contains("1ª VIA"))
                            copiaPrimeiraVia.add((htmlLines.get(a).replace("1ª VIA", "2ª VIA")));
                        else if (htmlLines.get(a).contains("<fim></fim>"))
                            copiaPrimeiraVia.add((htmlLines.get(a).replace("<fim></fim>", "<br>Confesso dever e pagarei as parcelas acima no seus respectivos vencimentos. Local de pagamento: " + empresaCidadeCampo)));
                        else
                            copiaPrimeiraVia.add(htmlLines.get(a));
                    }
                }

                // Separator between the two copies.
                htmlLines.add("<br><br><hr><br><br>");

                for (int x1 = 0; x1 < copiaPrimeiraVia.size(); x1++)
                    htmlLines.add(copiaPrimeiraVia.get(x1));

                copiaPrimeiraVia.clear();
            } else {
                // Payment table for the other layouts, added only when condicaorelatorio is "1".
                // Its rows are gathered in copiaHtmlLines2 and then appended under the header row.
                if (BeeUtils.getParamLocalStr("condicaorelatorio", dbTrabalho).equals("1")) {
                    ArrayList<String> copiaHtmlLines2 = new ArrayList<>();
                    htmlLines.add("       <br><table style='width: 100%' border=0 cellspacing=0>" +
                            "           <tbody>" +
                            "               <tr>" +
                            "                   <th>FORMA PAGAMENTO</th>" +
                            "                   <th>Nº DIAS</th>" +
                            "                   <th>VENCTO.</th>" +
                            "                   <th>VALOR</th>" +
                            "               </tr>");

                    if (isPedido) {

                        // Condition code 999 uses the stored PARCELA rows, with the same
                        // two-or-more-rows rule as above. Code 9999 prints one PRÓPRIO row with
                        // the full total. Any other code splits the total evenly across the days
                        // of the condition.
                        if (valorCondicao.equals("999")) {
                            curCondic = dbTrabalho.rawQuery("select * from PARCELA where PEDIDO = " + docNumero, null);
                            curCondic.moveToLast();

                            if (curCondic.getPosition() > 0) {
                                curCondic.moveToFirst();
                                while (!curCondic.isAfterLast()) {
                                    copiaHtmlLines2.add("<TR>");
                                    copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + especie + "</TD></TT>");
                                    copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad(curCondic.getString(curCondic.getColumnIndex("NRDIAS")), "0", 2) + "</TD></TT>");
                                    copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + curCondic.getString(curCondic.getColumnIndex("DATAVENC")) + "</TD></TT>");
                                    copiaHtmlLines2.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(curCondic.getFloat(curCondic.getColumnIndex("VLRPARCELA"))) + "</TD></TT>");
                                    copiaHtmlLines2.add("</TR>");
                                    curCondic.moveToNext();
                                }
                            } else {
                                copiaHtmlLines2.add("<TR>");
                                copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + especie + "</TD></TT>");
                                copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>A VISTA</TD></TT>");
                                copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + dataEntrega + "</TD></TT>");
                                copiaHtmlLines2.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(vtotal) + "</TD></TT>");
                                copiaHtmlLines2.add("</TR>");
                            }
                            BeeUtils.closeCursor(curCondic);
                        } else if (valorCondicao.equals("9999")) {
                            copiaHtmlLines2.add("<TR>");
                            copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + especie + "</TD></TT>");
                            copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>PRÓPRIO</TD></TT>");
                            copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>PRÓPRIO</TD></TT>");
                            copiaHtmlLines2.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(vtotal) + "</TD></TT>");
                            copiaHtmlLines2.add("</TR>");
                        } else {
                            // ds_dias is a comma-separated list of day offsets counted from the
                            // current date, not from the order date. Example: "30,60,90" with
                            // vtotal 300 gives three rows of 100, due in 30, 60 and 90 days. Every
                            // entry must be a plain integer, and an empty list is not allowed
                            // either: Integer.valueOf otherwise throws NumberFormatException,
                            // which this method does not catch.
                            String[] valores = condicaoDias.split("\\,");
                            int qtdeParcelas = valores.length;

                            for (String qtdeDia : valores) {
                                int data = Integer.valueOf(qtdeDia);
                                Date dataFormatada;
                                dataFormatada = BeeUtils.somaData(new Date(), data);

                                copiaHtmlLines2.add("<TR>");
                                copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + especie + "</TD></TT>");
                                copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + BeeUtils.lpad(qtdeDia, "0", 2) + "</TD></TT>");
                                copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + BeeUtils.GetDataFormatada(dataFormatada) + "</TD></TT>");
                                copiaHtmlLines2.add("<TD ALIGN=CENTER><TT>R$ " + BeeUtils.formataNumeroVendaValor(vtotal / qtdeParcelas) + "</TD></TT>");
                                copiaHtmlLines2.add("</TR>");
                            }
                        }

                        // FATURADO
                    } else {
                        // ds_parcelamento holds one installment per '|' segment, each with four
                        // '#'-separated fields: payment form, days, due date and value. Example:
                        // "A#30#D#150,00" prints A, 30, D and R$ 150,00. A segment with fewer than
                        // four fields throws ArrayIndexOutOfBoundsException, which also leaves
                        // this method.
                        String[] valores = parcelas.split("\\|");

                        for (String linha : valores) {
                            String[] colunas = linha.split("\\#");

                            copiaHtmlLines2.add("<TR>");
                            copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + colunas[0] + "</TD></TT>");
                            copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + colunas[1] + "</TD></TT>");
                            copiaHtmlLines2.add("<TD ALIGN=LEFT<TT>" + colunas[2] + "</TD></TT>");
                            copiaHtmlLines2.add("<TD ALIGN=CENTER><TT>R$ " + colunas[3] + "</TD></TT>");
                            copiaHtmlLines2.add("</TR>");
                        }
                    }

                    for (int a = 0; a < copiaHtmlLines2.size(); a++)
                        htmlLines.add(copiaHtmlLines2.get(a));

                    htmlLines.add("           </tbody>" +
                            "           </table>");
                }

                // Signature line. The outer div opened here is closed at the end of this branch,
                // so the weight and totals box sits inside it.
                htmlLines.add("     <div class='resp_primeiravia'></div>" +
                        "     <div>" +
                        "       <div class='resplinha_primeiravia'>" +
                        "         <div>RESPONSÁVEL</div>" +
                        "       </div>");

                // Right-floated box for the weight, the totalizer, or both, each switched by its
                // own local flag.
                if (exibirPeso || exibirTotalizador) {
                    htmlLines.add("<div style='float: right'>\n");

                    if (exibirPeso) {
                        htmlLines.add("               <div><span style=\"font-weight: bold\">Peso:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(total_peso) + "</div>\n" +
                                "               </div>\n");
                    }
                    if (exibirTotalizador) {
                        // Subtotal is the gross sum of the items and Desconto itens the sum of the
                        // item discounts; Desconto doc and Total come from the order header or the
                        // history.
                        htmlLines.add("               <div><span style=\"font-weight: bold\">Subtotal:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(subtotal_doc) + "</div>\n" +
                                "               </div>\n" +
                                "               <div><span style=\"font-weight: bold\">Desconto itens:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(descontoRecebimento) + "</div>\n" +
                                "               </div>\n" +
                                "               <div><span style=\"font-weight: bold\">Desconto doc:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(descontototal) + "</div>\n" +
                                "               </div>\n" +
                                "               <div><span style=\"font-weight: bold\">Total:</span>\n" +
                                "                    <div style='float: right; margin-left: 10px'>" + BeeUtils.formataNumeroVendaValor(vtotal) + "</div>\n" +
                                "               </div>\n");
                    }

                    htmlLines.add("          </div>");
                }
                htmlLines.add("     </div>");
            }

            htmlLines.add("   </body>" +
                    "</html>");

            parcelasPagto.clear();

            // The HTML lines are joined, each preceded by CRLF, and converted to pedido.pdf in the
            // beeMobile folder of external storage. The same file name is overwritten on every
            // print and is looked up again through BeeFileProvider.
            try {
                PdfConverter converter = PdfConverter.getInstance();
                File file = Environment.getExternalStorageDirectory();
                File folder = new File(file.getPath() + "/beeMobile/");
                File outPDFFile = new File(folder, "pedido.pdf");

                String html = "";
                for (int opcoes = 0; opcoes < htmlLines.size(); opcoes++) {
                    html = html + ("\r\n") + htmlLines.get(opcoes);
                }

                // clienteEmail is reassigned above, so it is not effectively final; this copy is
                // what allows the anonymous listener below to capture it.
                final String finalStrEmail = clienteEmail;

                // The lambda runs after the conversion has written the file; only then is the PDF
                // handed to another app.
                converter.convert(context, html, outPDFFile, () -> {
                    try {
                        // Settings 1 and 0 each target a fixed external print app package. If that
                        // app is missing, startActivity throws ActivityNotFoundException, and
                        // control passes to the dialog below.
                        if (impressora.equals(1)) {

                            Uri uri = BeeFileProvider.getUri(context, "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.dynamixsoftware.printershare");
                            intent.setDataAndType(uri, "application/pdf");
                            // The read grant lets the receiving app open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            context.startActivity(intent);
                        } else if (impressora.equals(0)) {
                            Uri uri = BeeFileProvider.getUri(context, "pedido.pdf");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("com.dynamixsoftware.printhand.premium");
                            intent.setDataAndType(uri, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            context.startActivity(intent);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fallback dialog with two choices. Viewing opens the PDF through a
                        // chooser without keeping it in the back stack; sharing sends it with the
                        // client's e-mail as recipient and the document number in the subject.
                        BeeMsg.showAlertYesNo(context, "Escolha uma opção:", "Visualizar",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri path = BeeFileProvider.getUri(context, "pedido.pdf");
                                        Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                                        pdfOpenIntent.setDataAndType(path, "application/pdf");
                                        pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        Intent intentShareFile = Intent.createChooser(pdfOpenIntent, "Abrir arquivo");
                                        try {
                                            context.startActivity(intentShareFile);
                                        } catch (ActivityNotFoundException anfe) {
                                            anfe.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                "Compartilhar",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Uri uri = BeeFileProvider.getUri(context, "pedido.pdf");
                                        Intent e_mail = new Intent(Intent.ACTION_SEND);
                                        e_mail.setType("application/pdf");
                                        e_mail.putExtra(Intent.EXTRA_EMAIL, new String[]{finalStrEmail});
                                        e_mail.putExtra(Intent.EXTRA_SUBJECT, "Doc. Número: " + docNumero);
                                        e_mail.putExtra(Intent.EXTRA_STREAM, uri);

                                        e_mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        context.startActivity(Intent.createChooser(e_mail, "Enviar relatório"));

                                    }
                                }
                        );
                    }
                });
            } catch (IllegalArgumentException e) {
                x.showmessage(context,"ERR", e.getMessage());
            }
        }
        else if(impressora.equals(2)) {
            // Report-screen path: the values collected above travel in a Bundle, and
            // relatorioEspecifico decides which keys are filled. Any layout other than the three
            // named ones gets only CONFIG, relatorioEspecifico and tipoRelatorio.
            Bundle args = new Bundle();
            args.putSerializable("CONFIG", config);
            args.putSerializable("relatorioEspecifico", relatorioEspecifico);
            args.putSerializable("tipoRelatorio", BeeConstantes.RELATORIO_TIPO.rtPedido);

            if(relatorioEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpeRussiaNoivas) {
                // This layout receives only the order number, as an int parsed from docNumero.
                args.putInt("pedidoCodigo", BeeUtils.verificaSeInteiroERetorna(docNumero));
            } else if(relatorioEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpeSemCabecalhoEmpresa) {
                // Same keys as the default layout, except the company name, address and city.
                args.putString("empresaDataHora", BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM());
                args.putString("clienteNome", sCampoCodigoCliente + " - " + clienteNome);
                args.putString("clienteCnpj", cgc);
                args.putString("clienteFone", fone1);
                args.putString("docTipo", tipoDoc);
                args.putString("docNro", docNumero);
                args.putString("docCondicao", DS_CONDICAO);
                args.putString("docEspecie", especie);
                args.putSerializable("produtos", itemLista);
                // Singular label only for exactly one item, as in "1 Item" versus "3 Itens"; zero
                // also gets the plural.
                if (totitens == 1) {
                    args.putString("somatorioItens", totitens + " Item");
                } else {
                    args.putString("somatorioItens", totitens + " Itens");
                }
                args.putString("somatorioQtde", BeeUtils.formataNumeroVendaQtde(totqtde));
                // somatorioTotal carries totalSemDesconto, which is net plus freight for open
                // orders and the invoiced sum otherwise; somatorioLiquido carries vtotal.
                args.putString("somatorioTotal", BeeUtils.formataNumeroVendaValor(totalSemDesconto));
                args.putString("somatorioDesconto", BeeUtils.formataNumeroVendaValor(descontototal));
                args.putString("somatorioLiquido", BeeUtils.formataNumeroVendaValor(vtotal));
            } else if(relatorioEspecifico == BeeConstantes.RELATORIO_PEDIDO_ESPECIFICO.rpePadrao) {
                args.putString("empresaNome", empresaNome);
                args.putString("empresaEndereco", empresaEndereco);
                args.putString("empresaCidade", empresaCidade);

                args.putString("empresaDataHora", BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM());
                args.putString("clienteNome", sCampoCodigoCliente + " - " + clienteNome);
                args.putString("clienteCnpj", cgc);
                args.putString("clienteFone", fone1);
                args.putString("docTipo", tipoDoc);
                args.putString("docNro", docNumero);
                args.putString("docCondicao", DS_CONDICAO);
                args.putString("docEspecie", especie);
                args.putSerializable("produtos", itemLista);
                if (totitens == 1) {
                    args.putString("somatorioItens", totitens + " Item");
                } else {
                    args.putString("somatorioItens", totitens + " Itens");
                }
                args.putString("somatorioQtde", BeeUtils.formataNumeroVendaQtde(totqtde));
                args.putString("somatorioTotal", BeeUtils.formataNumeroVendaValor(totalSemDesconto));
                args.putString("somatorioDesconto", BeeUtils.formataNumeroVendaValor(descontototal));
                args.putString("somatorioLiquido", BeeUtils.formataNumeroVendaValor(vtotal));
            }

            BeeUtils.navegacao(BeeRelatorio.class, args, true, fragmentAtual, 4);
        }
    }
}
