package bee.mobile.form.cadastro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.ListView;
import bee.mobile.classes.Cliente;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.util.ArrayList;
import java.util.List;

public class PedidoCadForm extends BeeFragmentVendaCad {
    Bundle extras;
    String cCodigoNovo;
    Doc cTipoDoc;
    Especie cEspecie;
    Condicao cCondicao;
    SQLiteDatabase db_r3;
    SQLiteDatabase db_r3Att;
    String cPedidoExt;

    private class VendaItem {
        private int codigo;
        private String descricao;
        private String especie;
        private String unidade;
        private int quantidade;
        private float precoUnitario;
        private float peDesconto;


        public VendaItem(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }

        public VendaItem(int codigo, String descricao, int quantidade, float precoUnitario, float peDesconto, String especie, String unidade) {
            this.codigo = codigo;
            this.quantidade = quantidade;
            this.precoUnitario = precoUnitario;
            this.descricao = descricao;
            this.peDesconto = peDesconto;
            this.especie = especie;
            this.unidade = unidade;
        }
    }
    private String cSaldoPed;
    private CharSequence[] items;
    private List<VendaItem> aUltimaVenda = new ArrayList<>();
    private int idEmpresa;

    public boolean obterSugestaoVenda(){

        // The suggestion reads the HISTORICO table of the history database. Without that table
        // there is nothing to suggest, so the user is told to enable its export.
        if(!BeeUtils.tabelaExiste(BeeDB.getDB3_hist(),"HISTORICO")){
            BeeMsg.showSnackBar(getView(),"Habilite a exportação de Histórico (Cliente) antes de usar este recurso!");
            return false;
        }
        // An empty document type would leave TIPO with no value to match in the history queries.
        if ("".equals(cTipoDoc.docTipo)) {
            BeeMsg.showMessage(getActivity(),"Atenção","Defina o tipo de documento!");
            return false;
        }
        aUltimaVenda.clear();
        // obtém o registro da última venda
        int iUltMax = 0;
        try {
            Cursor cursor = BeeDB.getDB3_hist().rawQuery("select REGISTRO FROM HISTORICO where CLIENTE = " + Cliente.getInstance().id + " and TIPO = '" + cTipoDoc.doc + "' order by DATA desc, HORA desc limit 1;", null);
            // iUltMax stays 0 when the client has no history of this document type. The item
            // lookup is then skipped, and the method ends with the "no sale found" message.
            if (!cursor.isAfterLast()) {cursor.moveToFirst(); iUltMax = cursor.getInt(cursor.getColumnIndex("REGISTRO"));}
            cursor.close();
        } catch (Exception ex) {
            BeeMsg.showMessageEEmail(getActivity(),"Erro","Não foi possível listar a última venda.",ex);
            return false;
        }
        if (iUltMax>0) {
            String cCodigos = "";

            if(!"Novo".equals(cCodigoNovo)){
                // Only a saved order has items to exclude. "Novo" marks an order not yet saved,
                // which has no PEDIDOITEM rows.
                cCodigos = BeeUtils.getSqlParamStr("select GROUP_CONCAT(codigo) as codigos from pedidoitem where PEDIDO = "+cCodigoNovo,"codigos",db_r3,"");
            }
            if (!cCodigos.isEmpty()){
                cCodigos = " and codigo not in ("+cCodigos+")";
            }
            boolean bPeDesc;
            Cursor cursor;
            try {
                // Items already on the current order are filtered out by code, so the suggestion
                // never offers a product twice.
                cursor = BeeDB.getDB3_hist().rawQuery("select CODIGO, UNIDADE_SIGLA, FATURADO, VALOR, ESPECIE, ID_ITEMGRADE, PE_DESCONTO FROM HISTORICO where REGISTRO = " + iUltMax + " and TIPO = '" + cTipoDoc.doc + "'" + cCodigos, null);
                bPeDesc=true;
            } catch (Exception ex) {
                // histórico sem a coluna PE_DESCONTO
                cursor = BeeDB.getDB3_hist().rawQuery("select CODIGO, UNIDADE_SIGLA, FATURADO, VALOR, ESPECIE, ID_ITEMGRADE FROM HISTORICO where REGISTRO = " + iUltMax + " and TIPO = '" + cTipoDoc.doc + "'" + cCodigos, null);
                bPeDesc=false;
            }
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int codigo = BeeUtils.getCursorInt(cursor,"CODIGO");
                    int id_item_grade = BeeUtils.getCursorInt(cursor,"ID_ITEMGRADE");
                    float peDesconto = (bPeDesc)?BeeUtils.getCursorFloat(cursor,"PE_DESCONTO"):0;
                    int faturado = BeeUtils.getCursorInt(cursor, "FATURADO");
                    String especie = BeeUtils.getCursorStr(cursor, "ESPECIE");
                    String und_sigla = BeeUtils.getCursorStr(cursor, "UNIDADE_SIGLA");
                    // The full invoiced quantity of the last sale is tested against stock. Items
                    // that fail are skipped without a message, so the dialog can list fewer items
                    // than the last sale had.
                    if (!verificaSaldo(codigo,id_item_grade,0,faturado)){
                        cursor.moveToNext();
                        continue;
                    }
                    // Description and price come from the current PRODUTOS row, not from the
                    // history. A suggested item is therefore priced at today's sale price, and
                    // only its quantity and discount come from the last sale.
                    Cursor cursor_prod = db_r3Att.rawQuery("select DESCRICAO, VENDA FROM PRODUTOS where CODIGO = " + codigo, null);
                    cursor_prod.moveToFirst();
                    String descricao = BeeUtils.getCursorStr(cursor_prod,"DESCRICAO");
                    float  preco = BeeUtils.getCursorFloat(cursor_prod,"VENDA");
                            aUltimaVenda.add(new VendaItem(codigo, descricao, faturado, preco, peDesconto,especie,und_sigla));
                    cursor.moveToNext();
                }
            }
        }
        if (aUltimaVenda.size()>0) {
            items = new String[aUltimaVenda.size()];
            for (int c = 0 ; c < aUltimaVenda.size(); c++)   {
                items[c] = aUltimaVenda.get(c).descricao;
            }
            // The dialog uses a themed context built from the activity with theme id 4.
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), 4);
            // The array is copied into a final local so the anonymous listeners below can use it.
            final CharSequence[] itens = items;
            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
            builder.setTitle("Sugestão de acordo com última venda");
            // All items start unchecked. The click listener is empty because the checked state is
            // read from the ListView when Insert is pressed.
            builder.setMultiChoiceItems(itens, new boolean[itens.length], new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                }
            });
            builder.setPositiveButton("Inserir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ListView lw = ((AlertDialog) dialog).getListView();
                    // Positions come from the visible child views of the list, and each checked
                    // position indexes aUltimaVenda directly. This depends on the dialog rows
                    // keeping the same order as aUltimaVenda.
                    for (int pos = 0; pos < lw.getChildCount(); pos++) {
                        if (lw.isItemChecked(pos)) {
                            VendaItem vendaItem = aUltimaVenda.get(pos);
                            // A new order is saved before the first item insert so that
                            // cCodigoNovo holds a real order code for the PEDIDOITEM rows. Species
                            // and condition are loaded from the chosen item before that save.
                            if("Novo".equals(cCodigoNovo)){
                                carregaEspecie(vendaItem.especie);
                                setEspecie();setCondicao();
                                SalvaPedido(false);
                            }
                            try{
                                            // The discount amount is the unit price times the
                                            // percentage. Example: price 20.00 and 10% give 2.00,
                                            // and VALOR is stored as 18.00.
                                            float dcAux = vendaItem.precoUnitario*vendaItem.peDesconto/100;

                                            // The next item id is one past the highest id in this
                                            // order. With no items, max() gives null and the query
                                            // falls back to "0", which is then turned into 1.
                                            int iIDPedidoItem = Integer.valueOf(BeeUtils.getSqlParamStr("select max(id_pedidoitem) + 1 as id from pedidoitem where PEDIDO = " + cCodigoNovo,"id",db_r3,"0"));
                                            if (iIDPedidoItem == 0){
                                                iIDPedidoItem = 1;// SE for o primeiro item do pedido.
                                            }
                                        String sql_insPedItem = " INSERT INTO PEDIDOITEM ( " +
                                                "  PEDIDO " +
                                                ",REGISTRO " +
                                                ",ID_PEDIDOITEM " +
                                                ",EMPRESA " +
                                                ",TROCA " +
                                                ",CLIENTE " +
                                                ",NOME " +
                                                ",ESPECIE " +
                                                ",CONDICAO " +
                                                ",OBSV1 " +
                                                ",OBSV2 " +
                                                ",CODIGO " +
                                                ",DESCRICAO " +
                                                ",UNIDADE " +
                                                ",EMBALAGEM " +
                                                ",QE," +
                                                "QTDE " +
                                                ",VLRNORMAL " +
                                                ",VLRDESC " +
                                                ",PERCDESC " +
                                                ",QEC " +
                                                ",VALOR " +
                                                ",VLRFRETE " +
                                                ",ID_LOCALESTOQUE " +
                                                ",ID_ITEMGRADE " +
                                                ",ID_ITEMSERIAL " +
                                                ",ID_CODIGOBARRAS_SERIAL " +
                                                ",ID_PEDIDO_ORIGEM " +
                                                ",ID_PEDIDO_ITEM_ORIGEM " +
                                                ",ID_TABELAPRECO" +
                                                "  " +
                                                ",SALDO" +
                                                ",FL_TROCA" +
                                                ",QT_DEVOLVIDO " +
                                                ",FL_TIPOITEM" +
                                                ",DS_OBSERVACAO" +
                                                " ) " +
                                                "VALUES ( '" +
                                                cCodigoNovo +              "','" +
                                                cCodigoNovo +              "','" +
                                                iIDPedidoItem +            "',0" +
                                                idEmpresa+               ",'N','"+
                                                Cliente.getInstance().id + "','" +
                                                String.valueOf(Cliente.getInstance().nome).replace("'", "''") + "','"+
                                                cEspecie.codigo + "','"+
                                                cCondicao.codigo + "','"+
                                                "','"+"','"+
                                                vendaItem.codigo + "','" +
                                                String.valueOf(vendaItem.descricao).replace("'", "''") + "','"+
                                                vendaItem.unidade + "','"+
                                                vendaItem.unidade + "','"+
                                                "0','"+vendaItem.quantidade + "','"+
                                                vendaItem.precoUnitario + "','"+
                                                dcAux+"','"+
                                                vendaItem.peDesconto + "','0','"+
                                                (vendaItem.precoUnitario-dcAux) + "','"+
                                                "0','0',"+
                                                null +","+
                                                null +","+
                                                null +",'"+
                                                cPedidoExt + "',null,null"+
                                                ",'0','N','0','N','')";
                                        db_r3.execSQL(sql_insPedItem);
                                        // The order is reopened after each inserted item, so the
                                        // form reflects the new row.
                                        AbrePedido();
                                        BeeUtils.esconderTeclado(getActivity(),getView());
                            }catch (Exception e){
                                e.printStackTrace();
                                BeeMsg.showMessage(getActivity(),"Erro","Ocorreu um erro durante o processo!");
                            }
                        }
                    }
                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        } else {
            BeeMsg.showMessage(getActivity(),"Atenção","Nenhuma venda encontrada para esse cliente!");
            return false;
        }
        return true;
    }

    public boolean imprimir() {
        confirmaImpressao();
        return true;
    }

    public boolean totais() {
        Totais();
        return true;
    }

    public boolean verificaSaldo(int id_item, int id_item_grade, int id_item_serial, float quantidade) {
        Cursor cursor;
        float vUnsItem = 0;
        // For an item with a grid, stock is summed from produtos_estoque. The stock type, stock
        // location and serial filters are added only when they hold a value.
        if (id_item_grade>0) {
            String cSql = "select sum(qt_quantidade) as ESTOQUE\n"+
                    "from produtos_estoque\n"+
                    "where id_item="+ id_item +"\n"+
                    ((!cTipoDoc.tipoEstoque.equals(""))?" and fl_tipo_estoque = '" + cTipoDoc.tipoEstoque + "'\n ":"")+
                    ((cTipoDoc.codEstoque>0)  ?" and id_local_estoque = " + cTipoDoc.codEstoque   + "\n":"")+
                    ((id_item_grade>0)  ?" AND ID_ITEMGRADE = "+id_item_grade+"\n":"")+
                    ((id_item_serial>0) ?" AND ID_ITEMSERIAL = "+id_item_serial:"");

            cursor = db_r3Att.rawQuery(cSql, null);
        } else {
            // For an item without a grid, the stock column of PRODUTOS is read. Column lookup
            // ignores case, so "ESTOQUE" below matches both queries.
            cursor = db_r3Att.rawQuery("select estoque from produtos where codigo=" + id_item, null);
        }

        // When no row is found, the stock is taken as 0.
        if (!cursor.isAfterLast()){
            cursor.moveToFirst();
            vUnsItem = cursor.getFloat(cursor.getColumnIndex("ESTOQUE"));
        }
        cursor.close();
        // Stock counts as sufficient when it covers the quantity, or when neither the CTRLSALDO
        // extra nor cSaldoPed "S" asks for a balance check, or when the flTipoItem extra is "S".
        // Example: stock 3, quantity 5, CTRLSALDO on, flTipoItem not "S" gives false.
        return !((vUnsItem-quantidade<0) && (BeeUtils.getExtrasBol(extras, "CTRLSALDO") || cSaldoPed.equals("S"))) || BeeUtils.getExtrasStr(extras, "flTipoItem").equals("S");
    }



}
