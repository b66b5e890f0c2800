package bee.mobile.form.outros;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bee.mobile.R;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.GPSTracker;

/**
 * Fragment for entering one order item; checks quantity against consignment or stock balance
 * before the item is saved, then optionally captures GPS first.
 */
public class PedidoItemx extends BeeFragment {

    private Bundle extras;
    private SQLiteDatabase db_r3Att;
    private SQLiteDatabase db_r3;
    private LoadingTask loadGps = null;
    private GPSTracker gps = null;
    private String cPedPedido = "";
    private String cCodigoProdClick;
    private String cPedCliente = "";
    private float nQtdeItem;
    private float nItemQE;
    private float nItemQERef;
    private String cSaldoPed;
    private String cTipoEstoque;
    private int cIdLocalEstoque;
    private int cIdItemGrade;
    private int cIdItemSerial;
    private int cTabelaPreco = 0;
    private String cTipoDoc;
    private String cItemCodigo;
    private int cTabelaPrecoOferta = 0;
    private String cUsouFaixaDesconto = "N";
    private String cTipoPed_select = "";
    private boolean bolgotLocation = false;
    private float nSaldoAltera;
    private boolean tipoOrcamento;
    private double nDescPerc;
    boolean bolAtualizaItemGrade = false;

    /** Atualiza descontos de faixas preço, para os itens que utilizam grade **/
    public void atualizaDescontoFaixaItensGrade(){
        // Runs only when the flag is set; otherwise the call does nothing.
        if (this.bolAtualizaItemGrade) {
            Cursor qrItemPed = null;
            try {
                StringBuilder sql = new StringBuilder();
                sql.append("select pi.* from pedidoitem pi ");
                // The "0" prefix keeps the clause valid SQL when cPedPedido is empty: "pedido = 0"
                // instead of "pedido = ".
                sql.append(" where pi.pedido = 0").append(this.cPedPedido);
                sql.append(" and pi.codigo = 0").append(this.cItemCodigo);
                // Only other grid variants of the same product are touched; the variant being
                // saved (cIdItemGrade) and items without a grid (id_itemgrade 0) are left alone.
                sql.append(" and pi.id_itemgrade > 0 and pi.id_itemgrade <> ").append(this.cIdItemGrade);

                qrItemPed = BeeUtils.getCursor(sql.toString(), this.db_r3);
                if (BeeUtils.getCursorValido(qrItemPed)) {
                    qrItemPed.moveToFirst();
                    while (!qrItemPed.isAfterLast()) {
                        // nDescPerc is concatenated as a Java double, so VLRDESC and VALOR are
                        // rounded to 2 places by SQLite. Example: VLRNORMAL 50.00 and 10% gives
                        // VLRDESC 5.00 and VALOR 45.00.
                        String sSQL = "update pedidoitem" +
                                " set  PERCDESC = " + this.nDescPerc +
                                " ,VLRDESC = round(VLRNORMAL * (" + this.nDescPerc + " / 100), 2) " +
                                " ,VALOR = round(VLRNORMAL - (VLRNORMAL * (" + this.nDescPerc + " / 100)), 2) " +
                                " ,FL_FAIXA_DESCONTO = '" + this.cUsouFaixaDesconto + "'" +
                                "where pedido=" + this.cPedPedido + " and codigo=" + this.cItemCodigo +
                                 " AND ID_ITEMGRADE = " + BeeUtils.getCursorInt(qrItemPed, "ID_ITEMGRADE");

                        this.db_r3.execSQL("" + sSQL);
                        qrItemPed.moveToNext();
                    }
                }
            } finally {
                BeeUtils.closeCursor(qrItemPed);
            }
        }
    }

    /**
     * Returns early, without saving, when the quantity or balance checks fail; pedCons only
     * suppresses the balance message, not the early return.
     */
    public void gravarItem(boolean pedCons){

         // Zero and negative quantities are rejected before any query runs.
         if (nQtdeItem <= 0) {
             mostraMsg("QTDE", "Qtde deve ser maior que zero!");
             return;
         }

         //Verifica se o item tem tabela de preço
         Cursor qrTabelaPrecoProduto = null;

         // Price tables are loaded from the product only once; a nonzero cTabelaPreco is kept as
         // it is.
         if (this.cTabelaPreco == 0) {
            qrTabelaPrecoProduto =  BeeUtils.getCursor("select ID_TABELA_PRECO, ID_TABELA_PRECO_OFERTA from produtos where codigo = " + this.cItemCodigo, this.db_r3Att);
            this.cTabelaPreco = BeeUtils.getCursorInt(qrTabelaPrecoProduto,"ID_TABELA_PRECO");
            this.cTabelaPrecoOferta = BeeUtils.getCursorInt(qrTabelaPrecoProduto,"ID_TABELA_PRECO_OFERTA");

            BeeUtils.closeCursor(qrTabelaPrecoProduto);
        }

         // Balance checks apply to every document type except "EXP", which goes straight to the
         // GPS/save step.
         if (!cTipoDoc.equals("EXP")) {
             // Option 2 checks against consignment: open "CSG" orders of this client plus the
             // quantity already consigned in PEDIDOITEMCONSIG.
             if (BeeUtils.getExtrasInt(this.extras,"OPCAOSELECIONADA") == 2) {
                 StringBuilder sql = new StringBuilder();

                 sql.append(" select ");
                 sql.append("  sum(pi.QTDE) as QTDE ");
                 sql.append(" ,sum(pi.SALDO) as SALDO ");
                 sql.append(" ,sum(pi.qt_devolvido) as DEVOL ");
                 sql.append(" ,(select sum(QTDE) from PEDIDOITEMCONSIG pc where pc.ITEM = pi.codigo and pc.ID_ITEMGRADE = pi.id_itemgrade and pc.ID_ITEMSERIAL = pi.id_itemserial) as QTDC");
                 sql.append(" from pedido p ");
                 sql.append(" left join pedidoitem pi on (pi.PEDIDO = p.PEDIDO) ");
                 sql.append(" where p.FLTIPOPED = 'CSG' ");
                 sql.append(" and   p.FL_STATUS <> 'A' ");
                 sql.append(" and   p.CLIENTE = " + cPedCliente);
                 sql.append(" and   pi.CODIGO = " + cCodigoProdClick);
                 if (cIdItemGrade > 0)
                     sql.append(" and   pi.ID_ITEMGRADE = " + cIdItemGrade);
                 if (cIdItemSerial > 0)
                     sql.append(" and   pi.ID_ITEMSERIAL = " + cIdItemSerial);

                 Cursor qrTotCSG =  BeeUtils.getCursor(sql, this.db_r3);

                 float nSaldoCSG = 0;
                 float nTotQtdeCSG = 0;
                 float nQtdeConsignada = 0;
                 if (qrTotCSG != null) {
                     nSaldoCSG = BeeUtils.getCursorFloat(qrTotCSG, "SALDO");
                     nQtdeConsignada = BeeUtils.getCursorFloat(qrTotCSG, "QTDC");

                     // Available consignment total is remaining order balance plus consigned
                     // quantity. Example: SALDO 8 and QTDC 4 allow up to 12.
                     nTotQtdeCSG = nSaldoCSG + nQtdeConsignada;

                     qrTotCSG.close();
                 }

                 // Exceeding the total blocks saving only when balance control is on, either
                 // through the extras or cSaldoPed "S".
                 if (this.nQtdeItem > nTotQtdeCSG) {
                     if (BeeUtils.getExtrasBol(this.extras, "CTRLSALDO") || cSaldoPed.equals("S")) {
                          mostraMsg("SALDO", "Quantidade informada irá ultrapassar o saldo!");
                         return;
                    }
                 }
            } else {


                // Budgets (tipoOrcamento) skip the stock balance check entirely.
                if ((cSaldoPed.equals("S") || BeeUtils.getExtrasBol(extras,"CTRLSALDO")) && tipoOrcamento == false) {

                    BeeUtils.closeCursor(qrTabelaPrecoProduto);

                    // The comma-separated list of document types that control stock is built once
                    // and reused on later calls, since the field keeps it.
                    if (this.cTipoPed_select == "") {

                        Cursor rsEmpDoc =  BeeUtils.getCursor("select ds_descricao from EMPRESA_DOC e " +
                                "where e.id_empresa = " + BeeUtils.getExtrasInt(this.extras, "ID_EMPRESA") + " " +
                                "and e.fl_controla_saldo_estoque = 'S'", this.db_r3Att);

                        if (!rsEmpDoc.isAfterLast()) {
                            rsEmpDoc.moveToFirst();
                            while (!rsEmpDoc.isAfterLast()) {
                                if (this.cTipoPed_select != "") {
                                    this.cTipoPed_select = this.cTipoPed_select + ",";
                                }
                                this.cTipoPed_select = this.cTipoPed_select +  "'" + BeeUtils.getCursorStr(rsEmpDoc,"DS_DESCRICAO") + "'";
                                rsEmpDoc.moveToNext();
                            }
                        }
                        BeeUtils.closeCursor(rsEmpDoc);
                    }

                    // Quantities from approved orders are multiplied by QEC so they are in the
                    // same unit as stock.
                    Cursor rsPedido = db_r3.rawQuery("select " +
                            "sum(pi.QTDE*QEC) as QTDE, sum(pi.SALDO) as SALDO " +
                            "from pedidoitem pi " +
                            " join pedido p on (p.pedido = pi.pedido and p.FL_STATUS = 'A' and p.tipoped in (" + this.cTipoPed_select + ")) " +
                            " where pi.codigo = 0" + cItemCodigo +
                                    (cIdItemGrade > 0 ? " AND pi.ID_ITEMGRADE = " + cIdItemGrade : "") +
                                    (cIdItemSerial > 0 ? " AND pi.ID_ITEMSERIAL = " + cIdItemSerial : "")
                            , null);

                    float nQtdeAprovada = 0;
                    float nSaldo = 0;
                    if (!rsPedido.isAfterLast()) {
                        rsPedido.moveToFirst();

                        // With option 2 the stored balance is used directly; otherwise the
                        // approved quantity is subtracted from stock below.
                        if (BeeUtils.getExtrasInt(this.extras, "OPCAOSELECIONADA") == 2){
                            nSaldo = rsPedido.getFloat(rsPedido.getColumnIndex("SALDO"));
                        } else {
                            nQtdeAprovada = rsPedido.getFloat(rsPedido.getColumnIndex("QTDE"));
                        }
                    }
                    rsPedido.close();

                    // A zero balance, whether none was found or option 2 was not chosen, makes the
                    // balance be recomputed from stock.
                    if (nSaldo == 0) {
                        float nEstoque = 0;
                        Cursor rsItem = null;

                        // Grid items read stock per grid, serial, type and location from
                        // produtos_estoque; others use the single product stock column.
                        if (this.cIdItemGrade > 0) {
                            String sSQLFiltraEstoque;
                            StringBuilder sSQL = new StringBuilder();
                            sSQL.append("select sum(qt_quantidade) as ESTOQUE\n");
                            sSQL.append("from produtos_estoque\n");
                            sSQL.append("where id_item=" + cItemCodigo + "\n");

                            sSQLFiltraEstoque =  (!this.cTipoEstoque.equals("")) ? " and fl_tipo_estoque = '" + this.cTipoEstoque + "'\n " : "";
                            sSQLFiltraEstoque += (this.cIdLocalEstoque > 0) ? " and id_local_estoque = " + this.cIdLocalEstoque + "\n" : "";
                            sSQLFiltraEstoque += (this.cIdItemGrade > 0) ?    " AND ID_ITEMGRADE = " + this.cIdItemGrade + "\n" : "";
                            sSQLFiltraEstoque += (this.cIdItemSerial > 0) ?    " AND ID_ITEMSERIAL = " + this.cIdItemSerial : "";

                            sSQL.append(sSQLFiltraEstoque);

                            rsItem = db_r3Att.rawQuery(sSQL.toString(), null);
                        } else {
                            rsItem = db_r3Att.rawQuery("select estoque from produtos where codigo=" + this.cItemCodigo, null);
                        }

                        if (!rsItem.isAfterLast()) {
                            rsItem.moveToFirst();
                            nEstoque = rsItem.getFloat(rsItem.getColumnIndex("ESTOQUE"));
                        }
                        rsItem.close();

                        if (this.nItemQE == 0) {
                            this.nItemQE = 1;
                        }

                        // The new quantity is converted with nItemQERef, not nItemQE. Example:
                        // stock 100, nSaldoAltera 0, approved 30, qty 5 with reference 12 gives
                        // 100 - 30 - 60 = 10.
                        float nNovoItem = this.nQtdeItem * nItemQERef;
                        // nSaldoAltera is added back so a quantity already held by this item is
                        // not counted twice when it is edited.
                        nSaldo = (nEstoque + this.nSaldoAltera) - nQtdeAprovada - nNovoItem;
                    }

                    if (nSaldo < 0) {
                        if (BeeUtils.getExtrasBol(this.extras, "CTRLSALDO") || cSaldoPed.equals("S")) {
                             // Items whose flTipoItem is "S" are not blocked by a negative
                             // balance.
                             if (!BeeUtils.getExtrasStr(extras, "flTipoItem").equals("S")) {
                                 if (!pedCons) {
                                      mostraMsg("SALDO", "Quantidade informada irá ultrapassar o saldo!");
                                 }
                                 return;
                             }
                        }
                    }

                    // Missing required details stop the save; the method returns without the GPS
                    // or finishing step.
                    if (!verificaInformouDetalhes()) {
                        return;
                    }

                }
            }
        }

        // captura GPS
        if (utilizaGPS() && !posicaoGPSJaCaptura()) {
            // The location is gathered asynchronously; in that branch saving is not finished here
            // but left to the loading task.
            this.bolgotLocation = false;
            loadGps = new LoadingTask();
            this.gps = new GPSTracker(PedidoItemx.this.getActivity());
            this.gps.canGetLocation();
            loadGps.execute();
        }else{
            // Without GPS, or with a position already captured, the save proceeds immediately.
            beforeFinalizaGravacaoPedido(pedCons);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.activity_pedidoitemx, group, false);
    }

}
