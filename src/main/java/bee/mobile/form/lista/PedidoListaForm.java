/*
 * Shows the device's sale records from the PEDIDO table in a paged, swipeable RecyclerView and
 * runs the actions on them: add, edit or view, delete or clear, toggle the send flag, and generate
 * a boleto. onActivityCreated reads the arguments and company parameters, builds four swipe
 * buttons and, last of all, posts a delayed load message. ListaPedidos then appends pages of 50
 * rows to mModel, keeps a running total and packs each row's flags into a pipe-separated parameter
 * string. Tapping or swiping a row runs preparaRegistro, which unpacks that string into shared
 * selection fields and calls botoes to recompute which actions are allowed, so it must run before
 * any action method reads those fields. EnviarVenda, DeletaPedidoAgora and CancelaPedido each
 * reload the list from the first page after writing.
 */
package bee.mobile.form.lista;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeBoletoUtil;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePedidoUtils;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderVendaLista;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaLista;
import bee.mobile.utils.listscroll.model.ModeloItemVendaLista;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

public class PedidoListaForm extends BeeFragmentVendaLista {

    Context cnt = null;
    Bundle extras = null;

    TextView lblValorTotalGeral = null;
    /**
     * Running sum of VLRLIQUIDO minus VL_DESCONTO_BOLETO over every row loaded so far; it is reset
     * only when a load starts at offset 0.
     */
    private float fTotalGeral = 0;

    /**
     * The visible flags say whether an action applies to this screen or record, and the enabled
     * flags say whether it is allowed for the selected record. Each swipe handler acts only when
     * both flags of its pair are true, and otherwise shows a snackbar.
     */
    boolean visibleEditar = true;
    boolean visibleExcluir = true;
    boolean visibleBoleto = false;
    boolean visibleEnviar = true;

    boolean enabledEditar = true;
    boolean enabledExcluir = true;
    boolean enabledBoleto = false;
    boolean enabledEnviar = true;

    private UnderlayButton mUnderlayButtonBoleto;
    private UnderlayButton mUnderlayButtonEnviar;
    private UnderlayButton mUnderlayButtonEditar;
    private UnderlayButton mUnderlayButtonExcluir;

    private LinearLayout LayoutTopBotaoAba = null;
    private Button btnImportadas = null;
    private Button btnRealizadas = null;

    /**
     * Fields of the selected row's parameter string split on '|': 0 PEDIDO, 1 FLTIPOPED, 2
     * IMPRESSO, 3 OPCAOSELECIONADA, 4 FL_VENCIDO, 5 ENVIAR, 6 IMPRESSONFE, 7 below-minimum flag.
     * ListaPedidos also overwrites it for each row it loads, so right after a load it holds the
     * last row's values.
     */
    String[] aryParams;
    /**
     * Selected PEDIDO number as text. Both '' and '0' mean no selection, and the '0' + value
     * parses turn either of them into 0.
     */
    String cPedidoClick;
    String strParams = "";
    String cImportaPedidos;
    boolean cPedidoImpresso, cBloqPedidoImpresso, cPedidoImpressoNFeContingencia;
    boolean cPedidoEnviar;
    /**
     * Mode taken from the OPCAOSELECIONADA argument, where 1, 3 and 4 change the labels and the
     * delete behaviour. When the argument is 0, preparaRegistro replaces it with the tapped row's
     * own OPCAOSELECIONADA column.
     */
    int opcaoselecionada = 0;
    /**
     * True when the selected sale already has a row in boleto. botoes sets it, and it makes
     * AlterarPedido open the record read-only.
     */
    boolean bolBoletoImpresso = false;

    /**
     * Chooses the where clause in ListaPedidos: true lists rows with an external id and pedido >
     * 0, false lists local or pending ones.
     */
    Boolean bolVisualizaVendasImportados = false;

    xConfig config;

    private int idEmpresa;

    /**
     * db_r3Att comes from getDB3_user and serves the parameter, especie, condicao and status
     * lookups; db_r3 comes from getDB3 and holds PEDIDO and its related tables.
     */
    SQLiteDatabase db_r3Att, db_r3;

    private int cCodigoClie = 0;

    private String cNomeClie = "";

    /**
     * ORDER BY suffix that readConfigOrder rebuilds and ListaPedidos appends before the limit
     * clause.
     */
    private String strFiltroOrdem = "";

    private boolean enabledIU = true;

    /**
     * Blocks IncluirPedido and AlterarPedido for five seconds after one of them navigates away, so
     * a second tap in that time opens nothing. The other actions ignore this flag.
     */
    public void desabilitarIU() {
        enabledIU = false;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enabledIU = true;
            }
        }, 5000);
    }

    /**
     * Shared click listener that dispatches on view id: 10 adds a sale, and 41 and 42 are the ids
     * onActivityCreated gives the Importadas and Realizadas tab buttons.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == 10) {
                IncluirPedido();
            }
            // Imported tab: highlights this button, hides the send action and reloads from the
            // first page with the imported filter.
            if (view.getId() == 41) {
                btnImportadas.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                btnRealizadas.setTextColor(getResources().getColor(R.color.corTextoAba));

                visibleEnviar = false;
                bolVisualizaVendasImportados = true;

                setActionBarSubTitle("Vendas importadas");
                ListaPedidos(true);
            }
            if (view.getId() == 42) {
                btnImportadas.setTextColor(getResources().getColor(R.color.corTextoAba));
                btnRealizadas.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));

                // On the Realizadas tab the send action shows only when FL_MOB_CONFIRMAR_ENVIO_DOC
                // is 'S', the same rule onActivityCreated applies.
                if (BeeUtils.getParamEmpresaBol("FL_MOB_CONFIRMAR_ENVIO_DOC", "S", db_r3Att, idEmpresa)) {
                    visibleEnviar = true;
                } else {
                    visibleEnviar = false;
                }

                bolVisualizaVendasImportados = false;

                setActionBarSubTitle("Vendas realizadas");
                ListaPedidos(true);
            }
        }
    };

    /**
     * Opens the client list to start a sale, but only when BeePedidoUtils.possoRealizarVendas
     * allows it. It passes ORIGEM_CLIENTE_VENDA as the origin.
     */
    public void IncluirPedido() {
        if (!enabledIU) return;

        if (BeePedidoUtils.possoRealizarVendas(db_r3, db_r3Att, getActivity())) {
            Bundle extras = new Bundle();
            extras.putSerializable("CONFIG", config);
            extras.putBoolean("TIPOMENU_BACK", true);
            extras.putSerializable("ORIGEM_CLIENTE", BeeConstantes.BUNDLE_ORIGEM_CLIENTE_TIPO.ORIGEM_CLIENTE_VENDA);
            desabilitarIU();
            BeeUtils.navegacao(ClientesForm.class, extras, true, this, 1);
        }
    }

    /**
     * Opens PedidoCadForm for the selected sale with its client, number, tab and mode.
     * preparaRegistro must have filled cPedidoClick and aryParams first.
     */
    public void AlterarPedido() {
        if (!enabledIU) return;
        // Prefixing '0' lets an empty selection parse to 0 instead of throwing: '' gives 0, and
        // '123' becomes '0123', which gives 123.
        if (Integer.parseInt("0" + cPedidoClick.trim()) == 0) {
            new util().showmessage(getActivity(), "Atenção", "Selecione o pedido a ser alterado!");
        } else {
            Bundle extras = new Bundle();
            extras.putSerializable("CONFIG", config);

            extras.putInt("CODIGO", cCodigoClie);
            extras.putString("NOME", cNomeClie);
            extras.putString("PEDIDO", cPedidoClick);
            extras.putBoolean("IMPORTADO", bolVisualizaVendasImportados);
            extras.putInt("OPCAOSELECIONADA", opcaoselecionada);

            // Opens read-only in three cases: mode 1 with a CSG row, a DPE row whose FL_VENCIDO is
            // 'S' while BeeTnc forbids the change, or a sale with an existing boleto. Example:
            // params '77|DPE|N|0|S|N|N|N' with isTncPodeAlterarVencido false opens sale 77 for
            // viewing only.
            if ((opcaoselecionada == 1 && aryParams[1].equals("CSG")) ||
                    (aryParams[1].equals("DPE") && aryParams[4].equals("S") && !BeeTnc.isTncPodeAlterarVencido())    // Venda vencida só é editável quando a configuração de TNC permitir
                    || bolBoletoImpresso) {
                extras.putBoolean("VISUALIZAR", true);
            }

            desabilitarIU();
            BeeUtils.navegacao(PedidoCadForm.class, extras, true, this, 1);
        }
    }

    /**
     * Asks for confirmation before calling DeletaPedidoAgora. The wording is 'Limpar' when any
     * mode above 0 is active and 'Excluir' otherwise.
     */
    public void ExcluirPedido() {
        if (Integer.parseInt("0" + cPedidoClick.trim()) == 0) {
            new util().showmessage(getActivity(), "Atenção", "Selecione o pedido a ser excluído!");
        } else {
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
            alt_bld.setTitle("Atenção");
            alt_bld.setIcon(R.drawable.ic_icone_msg_excluir);
            alt_bld.setMessage((opcaoselecionada > 0 ? "Limpar venda de código " : "Excluir venda de código ") + cPedidoClick + " ?");
            alt_bld.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alt_bld.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DeletaPedidoAgora();
                }
            });
            AlertDialog alert = alt_bld.create();
            alert.show();
        }
    }

    /**
     * Writes 'S' to the sale's send flag when enviar is true and 'N' otherwise, then reloads. The
     * Enviar swipe passes the negation of the row's current flag, so each use toggles it.
     */
    public void EnviarVenda(boolean enviar) {

        BeeDB.getDB3().execSQL("update PEDIDO set enviar = " + (enviar ? "'S'" : "'N'") + " where pedido = " + cPedidoClick.trim());
        ListaPedidos(true);
    }

    /**
     * Mode 3 undoes the return: the header goes back to status 'F' with nothing to send, and each
     * item's returned quantity is added back to saldo. Example: saldo 2 and qt_devolvido 3 become
     * saldo 5 and qt_devolvido 0.
     */
    public void DeletaPedidoAgora() {
        if (opcaoselecionada == 3) {
            db_r3.execSQL(" update pedido set fl_status = 'F', fl_devolucao = 'N', enviar = 'N', opcaoselecionada = 0 where pedido = " + cPedidoClick);
            db_r3.execSQL("update pedidoitem set saldo = (coalesce(saldo,0) + coalesce(qt_devolvido,0)), qt_devolvido = 0 where pedido = " + cPedidoClick);
        } else if (opcaoselecionada == 4) {
            db_r3.execSQL("delete from pedidoitem where fl_troca = 'S' and pedido = " + cPedidoClick);
            db_r3.execSQL("UPDATE PEDIDOITEM SET QT_DEVOLVIDO = 0 where PEDIDO= " + cPedidoClick);
            db_r3.execSQL(" update pedido set fl_status = 'F', fl_devolucao = 'N', enviar = 'N', opcaoselecionada = 0 where pedido = " + cPedidoClick);
            db_r3.execSQL(" delete from parcela where pedido = " + cPedidoClick);
        } else {
            BeePedidoUtils.removePedido(Integer.parseInt(cPedidoClick.trim()), db_r3, cnt);
        }
        ListaPedidos(true);
    }

    /**
     * Asks whether to generate the boleto, or whether to reprint it when a boleto row already
     * exists, then hands a yes to BeeBoletoUtil.preparaGeraBoleto.
     */
    public void GerarBoleto() {
        if (Integer.parseInt("0" + cPedidoClick.trim()) == 0) {
            new util().showmessage(getActivity(), "Atenção", "Selecione a venda para gerar o boleto!");
        } else {
            Cursor ocursorBoleto = BeeUtils.getCursor("select b.id_boleto from boleto b where b.id_pedido = " + cPedidoClick, db_r3);
            String msg = "Deseja gerar boleto da venda " + cPedidoClick + " ?";
            if (ocursorBoleto.getCount() > 0)
                msg = "Boleto já gerado para a venda " + cPedidoClick + ", deseja imprimir novamente?";

            // Captured as final so the dialog listener, which runs later, sees whether the boleto
            // existed when the dialog opened.
            final Boolean finalJaGerado = ocursorBoleto.getCount() > 0;
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
            alt_bld.setMessage(msg);
            alt_bld.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alt_bld.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BeeBoletoUtil.preparaGeraBoleto(Integer.valueOf("0" + cPedidoClick), finalJaGerado, getContext(), PedidoListaForm.this, config);
                }
            });
            AlertDialog alert = alt_bld.create();
            alert.show();
        }
    }

    /**
     * Sets the selected row's PEDIDO column to 0, after which that row no longer meets the pedido
     * > 0 condition of the imported tab.
     */
    public void CancelaPedido() {
        ContentValues valores;
        valores = new ContentValues();
        valores.put("PEDIDO", 0);
        db_r3.update("PEDIDO", valores, "pedido=" + cPedidoClick, null);
        ListaPedidos(true);
    }

    /**
     * Clears the selection; '' parses to 0 in the '0' + value checks.
     */
    public void cancelaSelecionados() {
        cPedidoClick = "";
    }

    /**
     * Loads the next page of up to 50 sales at mOffset into mModel. botoes(false) runs first, then
     * every action is disabled until a row is selected again. With reinicializa true,
     * reinicializaLista runs before the query; with false, the rows are appended to the pages
     * already shown.
     */
    public void ListaPedidos(boolean reinicializa) {
        botoes(false);

        enabledEditar = false;
        enabledExcluir = false;
        enabledEnviar = false;
        enabledBoleto = false;

        if (reinicializa) reinicializaLista();

        readConfigOrder();

        // After any load no row is selected.
        cPedidoClick = "0";
        try {
            StringBuilder sql = new StringBuilder();

            sql.append("select ");
            sql.append("PEDIDO, ");
            sql.append("CLIENTE, ");
            sql.append("ESPECIE, ");
            sql.append("CONDICAO, ");
            sql.append("VLRLIQUIDO, ");
            sql.append("NOME, ");
            sql.append("TIPOPED, ");
            sql.append("FLTIPOPED, ");
            sql.append("coalesce(IMPRESSO,'N') as IMPRESSO, ");
            sql.append("coalesce(IMPRESSONFE,'N') as IMPRESSONFE, ");
            sql.append("coalesce(OPCAOSELECIONADA,0) as OPCAOSELECIONADA, ");
            sql.append("coalesce(FL_VENCIDO,'N') as FL_VENCIDO, ");
            sql.append("ENVIAR, ");
            sql.append("NR_NFE_SERIE_CONT, ");
            sql.append("NR_NFE_NUMERO_CONT, ");
            sql.append("ID_PEDIDO_EXT, ");
            sql.append("ID_DOCUMENTOSTATUS, ");
            sql.append("VL_DESCONTO_BOLETO, ");
            sql.append("DATAENTREGA ");

            sql.append("from PEDIDO");
            if (bolVisualizaVendasImportados) { // Tela Vendas Importadas (Clicou no botão 'Importadas')
                sql.append(" where id_pedido_ext is not null and pedido > 0");
            } else // Tela vendas não importadas (Clicou no botão 'Realizadas' ou 'Meus documentos')
                sql.append(" where (id_pedido_ext is null) or (fl_status <> 'F' and enviar = 'S') or (FLTIPOPED = 'CSG' and opcaoselecionada = 3) or (FLTIPOPED = 'TRC' and opcaoselecionada = 4)");

            // Modes 1 and 3 add the same filter: type CSG, status not 'A', and the client from the
            // CLIENTE argument. Mode 4 keeps type TRC with status F, T or empty. These conditions
            // are appended right after the where clause built above.
            int iOpcaoSelecionada = BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA");
            if (iOpcaoSelecionada == 1) { // Consignação
                sql.append(" and FLTIPOPED = 'CSG' ");
                sql.append(" and FL_STATUS <> 'A' "); // Filtro de consignação
                sql.append(" and CLIENTE = '" + BeeUtils.getExtrasStr(extras, "CLIENTE") + "' ");
            } else if (iOpcaoSelecionada == 3) {
                sql.append(" and FLTIPOPED = 'CSG' ");
                sql.append(" and FL_STATUS <> 'A' "); // Filtro de consignação
                sql.append(" and CLIENTE = '" + BeeUtils.getExtrasStr(extras, "CLIENTE") + "' ");
            } else if (iOpcaoSelecionada == 4) {
                sql.append(" and FLTIPOPED = 'TRC' ");
                sql.append(" and FL_STATUS in('F','T','') "); // Filtro de troca
                sql.append(" and CLIENTE = '" + BeeUtils.getExtrasStr(extras, "CLIENTE") + "' ");
            }
            sql.append(strFiltroOrdem);

            // Paging example: the first call uses offset 0 and leaves mOffset at 50 after a full
            // page, so the next call reads rows 50 to 99.
            sql.append(" limit 50 offset " + mOffset);

            Cursor cursor = BeeUtils.getCursor(sql, db_r3);
            if (cursor != null) {

                strParams = "";
                // Only the first page restarts the total; later pages keep adding to it.
                if (mOffset == 0) fTotalGeral = 0;
                boolean valorAbaixoMinimo;
                // Reads the row the cursor stands on before advancing, so each row of the page is
                // added once.
                while (cursor.isAfterLast() == false) {
                    // Keeps the last loaded row's client until preparaRegistro replaces it.
                    cCodigoClie = BeeUtils.getCursorInt(cursor, "CLIENTE");

                    // ESPÉCIE
                    Cursor cursorEspecie = BeeUtils.getCursor("select * from especie where resumido='" + BeeUtils.getCursorStr(cursor, "ESPECIE") + "'", db_r3Att);
                    // The description stays empty when no especie row matches the code; condicao
                    // below works the same way.
                    String cEspecie = BeeUtils.getCursorValido(cursorEspecie) ? BeeUtils.getCursorStr(cursorEspecie, "DESCRICAO") : "";
                    BeeUtils.closeCursor(cursorEspecie);

                    // CONDIÇÃO
                    Cursor cursorCondicao = BeeUtils.getCursor("select * from condicao where codigo='" + BeeUtils.getCursorStr(cursor, "CONDICAO") + "'", db_r3Att);
                    String cCondicao = BeeUtils.getCursorValido(cursorCondicao) ? BeeUtils.getCursorStr(cursorCondicao, "DESCRICAO") : "";
                    BeeUtils.closeCursor(cursorCondicao);

                    // Buscar Status
                    String cStatus = "";
                    int corStatus = 0;
                    // Status text and colour come from STATUS_PERSONALIZADO only when that table
                    // exists; otherwise they stay '' and 0.
                    if (BeeUtils.tabelaExiste(db_r3Att, "STATUS_PERSONALIZADO")) {
                        Cursor cursorStatus = BeeUtils.getCursor("select DS_STATUS, NR_COR from STATUS_PERSONALIZADO where id_documentostatus =" + BeeUtils.getCursorStr(cursor, "ID_DOCUMENTOSTATUS"), db_r3Att);
                        if (BeeUtils.getCursorValido(cursorStatus)) {
                            cStatus = BeeUtils.getCursorStr(cursorStatus, "DS_STATUS");
                            corStatus = BeeUtils.getCursorInt(cursorStatus, "NR_COR");
                        }
                        BeeUtils.closeCursor(cursorStatus);
                    }
                    // Example: VLRLIQUIDO 100.00 and VL_DESCONTO_BOLETO 5.00 add 95.00. The label
                    // is rewritten on every row, so it shows the total so far.
                    fTotalGeral = fTotalGeral + BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO") - BeeUtils.getCursorFloat(cursor, "VL_DESCONTO_BOLETO");
                    lblValorTotalGeral.setText(BeeUtils.formataNumeroVendaValor(fTotalGeral)); // Valor total geral

                    // Reset for each row. Only the six types checked below can be flagged, each
                    // against its own minimum loaded by carregaValorMinimo. Example: an NRM row of
                    // 40.00 with valorMinimoNRM at 50.00 gets 'S'.
                    valorAbaixoMinimo = false;
                    if (BeePedidoUtils.valorMinimoConfigurado()) {
                        if (BeeUtils.getCursorStr(cursor, "FLTIPOPED").equals("NRM") && BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO") < BeePedidoUtils.valorMinimoNRM ||
                                BeeUtils.getCursorStr(cursor, "FLTIPOPED").equals("BNF") && BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO") < BeePedidoUtils.valorMinimoBNF ||
                                BeeUtils.getCursorStr(cursor, "FLTIPOPED").equals("TRC") && BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO") < BeePedidoUtils.valorMinimoTRC ||
                                BeeUtils.getCursorStr(cursor, "FLTIPOPED").equals("CSG") && BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO") < BeePedidoUtils.valorMinimoCSG ||
                                BeeUtils.getCursorStr(cursor, "FLTIPOPED").equals("FCS") && BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO") < BeePedidoUtils.valorMinimoFCS ||
                                BeeUtils.getCursorStr(cursor, "FLTIPOPED").equals("OFE") && BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO") < BeePedidoUtils.valorMinimoOFE)
                            valorAbaixoMinimo = true;
                    }

                    // The last field is always 'S' or 'N', so split never drops trailing empty
                    // fields and indexes 0 to 7 are always present. Example string:
                    // '123|NRM|N|0|N|S|N|N'.
                    strParams = BeeUtils.getCursorStr(cursor, "PEDIDO") + "|" +
                            BeeUtils.getCursorStr(cursor, "FLTIPOPED") + "|" +
                            BeeUtils.getCursorStr(cursor, "IMPRESSO") + "|" +
                            BeeUtils.getCursorStr(cursor, "OPCAOSELECIONADA") + "|" +
                            BeeUtils.getCursorStr(cursor, "FL_VENCIDO") + "|" +
                            BeeUtils.getCursorStr(cursor, "ENVIAR") + "|" +
                            BeeUtils.getCursorStr(cursor, "IMPRESSONFE") + "|" +
                            (valorAbaixoMinimo ? "S" : "N"); // Monta parâmetros
                    aryParams = strParams.split("\\|");

                    mModel.add(new ModeloItemVendaLista(strParams,
                            BeeUtils.getCursorInt(cursor, "PEDIDO"),
                            BeeUtils.getCursorInt(cursor, "ID_PEDIDO_EXT"),
                            BeeUtils.getCursorStr(cursor, "TIPOPED"),
                            BeeUtils.getCursorStr(cursor, "NOME"),
                            cCodigoClie,
                            cCondicao,
                            cEspecie,
                            BeeUtils.getCursorStr(cursor, "DATAENTREGA"),
                            cStatus,
                            corStatus,
                            BeeUtils.getCursorFloat(cursor, "VLRLIQUIDO"),
                            BeeUtils.getCursorStr(cursor, "FLTIPOPED"),
                            BeeUtils.getCursorStr(cursor, "FL_VENCIDO").equals("S")
                    ));

                    // mOffset counts the rows loaded so far and becomes the next page's offset.
                    mOffset++;
                    cursor.moveToNext();
                }
            }
            BeeUtils.closeCursor(cursor);

        } catch (Exception e) {
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar lista de venda.", e);
        }
    }

    /**
     * ordemCodigo, ordemFantasia, ordemRazao and ordemDocumento store codes 0 to 3 and reload from
     * the top. readConfigOrder maps both 1 and 2 to ordering by nome.
     */
    public boolean ordemCodigo() {
        saveConfigOrder(0);
        ListaPedidos(true);
        return true;
    }

    public boolean ordemFantasia() {
        saveConfigOrder(1);
        ListaPedidos(true);
        return true;
    }

    public boolean ordemRazao() {
        saveConfigOrder(2);
        ListaPedidos(true);
        return true;
    }

    public boolean ordemDocumento() {
        saveConfigOrder(3);
        ListaPedidos(true);
        return true;
    }

    /**
     * Updates every configlocal row, because the statement has no where clause.
     */
    private void saveConfigOrder(int paramInt) {
        db_r3.execSQL("update configlocal set venda_ordem = " + paramInt);
    }

    /**
     * Returns the stored order code and sets strFiltroOrdem from it, or returns -1 when
     * configlocal is empty. A code outside 0 to 3 is returned as is but leaves the previous
     * strFiltroOrdem in place.
     */
    public int readConfigOrder() {
        Cursor cur = null;
        int ind;
        try {
            cur = db_r3.rawQuery("select venda_ordem from configlocal", null);
            // A fresh rawQuery cursor sits before its first row, so isAfterLast is false only when
            // it has rows.
            if (cur.isAfterLast() == false) {
                cur.moveToFirst();
                ind = BeeUtils.getCursorInt(cur, "venda_ordem");
                switch (ind) {
                    case 0:
                        strFiltroOrdem = " order by pedido";
                        break;
                    case 1:
                        strFiltroOrdem = " order by nome";
                        break;
                    case 2:
                        strFiltroOrdem = " order by nome";
                        break;
                    case 3:
                        strFiltroOrdem = " order by tipoped";
                        break;
                }
                return ind;
            }
        } finally {
            // finally closes the cursor on both return paths.
            cur.close();
        }
        return -1;
    }

    /**
     * Both paging callbacks append the next page without clearing the list and then refresh the
     * adapter.
     */
    @Override
    public void inserirDadosIniciais() {
        ListaPedidos(false);
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        ListaPedidos(false);
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Points BeeUtils' shared object at the current activity on every start.
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_pedidolistaform, container, false);
    }

    /**
     * Setup order matters here. The arguments and database handles come first because the company
     * parameters need them. The underlay buttons must exist before botoes sets their text.
     * verificaSeImportaPedidos posts the first load last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Vendas", "Listagem", R.drawable.ic_toolbar_venda, MainActivity.TIPO_MENU.MENU_LATERAL, true, MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD);

        extras = getArguments();
        opcaoselecionada = BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA");

        // extras is dereferenced here, so the fragment needs arguments that carry CONFIG.
        config = (xConfig) extras.getSerializable("CONFIG");

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        idEmpresa = BeeUtils.getParamLocalInt("ID_EMPRESA", db_r3);

        // Loads the per-type minimum values that ListaPedidos compares against.
        BeePedidoUtils.carregaValorMinimo(idEmpresa);

        // When sends need no confirmation, the Enviar action is hidden and every local sale
        // without an external id is marked to be sent.
        if (BeeUtils.getParamEmpresaBol("FL_MOB_CONFIRMAR_ENVIO_DOC", "S", db_r3Att, idEmpresa)) {
            visibleEnviar = true;
        } else {
            visibleEnviar = false;
            BeeDB.getDB3().execSQL("update PEDIDO set enviar = 'S' where id_pedido_ext is null;");
        }

        enabledEditar = false;
        enabledExcluir = false;
        enabledBoleto = false;

        LayoutTopBotaoAba = (LinearLayout) findViewById(R.id.LayoutTopBotaoAba);

        btnImportadas = (Button) findViewById(R.id.btnImportadas);
        // Ids 41 and 42 are the values the shared handler dispatches on.
        btnImportadas.setId(41);
        btnImportadas.setOnClickListener(handler);

        btnRealizadas = (Button) findViewById(R.id.btnRealizadas);
        btnRealizadas.setId(42);
        btnRealizadas.setOnClickListener(handler);

        lblValorTotalGeral = (TextView) findViewById(R.id.lblValorTotalGeral);

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvVenda);

        // Tapping a row selects it and opens the editor. preparaRegistro sets enabledEditar to
        // true before the check.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                preparaRegistro(view);

                if (enabledEditar && visibleEditar) {
                    AlterarPedido();
                } else {
                    BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
                }
            }
        };

        // Sets strFiltroOrdem before list scrolling is configured.
        readConfigOrder();
        configListScroll();

        // Each swipe button selects the row at the swiped position through preparaRegistro before
        // it checks its own visible and enabled pair.
        mUnderlayButtonBoleto = new UnderlayButton(
                getActivity(),
                "Boleto",
                0,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel4),
                new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int position) {
                        View v = mLinearLayoutManager.findViewByPosition(position);
                        preparaRegistro(v);
                        if (enabledBoleto && visibleBoleto) {
                            GerarBoleto();
                        } else {
                            BeeMsg.showSnackBar(getView(), "Sem permissão para usar esse recurso!");
                        }
                    }
                });

        mUnderlayButtonEnviar = new UnderlayButton(
                getActivity(),
                "Enviar",
                0,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel3),
                new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int position) {
                        View v = mLinearLayoutManager.findViewByPosition(position);
                        preparaRegistro(v);
                        if (enabledEnviar && visibleEnviar) {
                            EnviarVenda(!cPedidoEnviar);
                        } else {
                            BeeMsg.showSnackBar(getView(), "Sem permissão para usar esse recurso!");
                        }
                    }
                });

        mUnderlayButtonExcluir = new UnderlayButton(
                getActivity(),
                "Excluir",
                0,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int position) {
                        View v = mLinearLayoutManager.findViewByPosition(position);
                        preparaRegistro(v);
                        if (enabledExcluir && visibleExcluir) {
                            ExcluirPedido();
                        } else {
                            BeeMsg.showSnackBar(getView(), "Sem permissão para excluir!");
                        }
                    }
                });

        mUnderlayButtonEditar = new UnderlayButton(
                getActivity(),
                "Editar",
                0,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int position) {
                        View v = mLinearLayoutManager.findViewByPosition(position);
                        preparaRegistro(v);
                        if (enabledEditar && visibleEditar) {
                            AlterarPedido();
                        } else {
                            BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
                        }
                    }
                });

        // Every row shows the same four button instances, in this order.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(mUnderlayButtonBoleto);
                underlayButtons.add(mUnderlayButtonEnviar);
                underlayButtons.add(mUnderlayButtonExcluir);
                underlayButtons.add(mUnderlayButtonEditar);
            }
        };

        // Must follow the button construction above, since botoes calls setText on those buttons.
        botoes(true);
        verificaSeImportaPedidos();
    }

    /**
     * Turns a row view into the current selection. It splits the parameter string carried by the
     * holder's model into aryParams and sets the printed, send and NFe-contingency flags, each
     * true only for '1' or 'S'. It takes the mode from the row unless the screen was opened with
     * one, takes the client code from the view id, and reruns botoes for that row.
     */
    private void preparaRegistro(View view) {
        cancelaSelecionados();
        aryParams = ((HolderVendaLista) view.getTag()).model.getParams().split("\\|");
        cPedidoClick = aryParams[0];
        cPedidoImpresso = aryParams[2].equals("1");
        cPedidoEnviar = aryParams[5].equals("S");
        cPedidoImpressoNFeContingencia = aryParams[6].equals("1");

        // A mode passed in the arguments takes precedence over the row's own value.
        if (Integer.valueOf(BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA")) == 0) {
            opcaoselecionada = Integer.valueOf(aryParams[3]);
        }

        cCodigoClie = view.getId();

        enabledEditar = true;

        botoes(false);
    }

    /**
     * Recomputes the labels and the enabled flags for the current mode and selection. In the
     * default mode, atualizaTitulo true only sets the subtitle and leaves the Editar and Excluir
     * labels as they were.
     */
    public void botoes(boolean atualizaTitulo) {
        bolBoletoImpresso = false;

        // Sending is allowed whenever the send action is visible.
        enabledEnviar = visibleEnviar;
        mUnderlayButtonExcluir.setText("Excluir"); // Título default botão de exclusão

        // Mode 1 hides deletion and relabels Editar as Visualizar. Modes 3 and 4 relabel both
        // actions and allow clearing. All three modes hide the floating add button.
        if (opcaoselecionada == 1) { // Consignação
            if (atualizaTitulo)
                setActionBarSubTitle("Vendas consignadas");

            mUnderlayButtonEditar.setText("Visualizar"); // Consignação não dá pra editar
            visibleExcluir = false;

            setInvisibleFloatingAction();
        } else if (opcaoselecionada == 3) { // Devolução consignação
            if (atualizaTitulo)
                setActionBarSubTitle("Vendas consignadas");

            mUnderlayButtonEditar.setText("Devolver");
            mUnderlayButtonExcluir.setText("Limpar");
            enabledExcluir = true;

            setInvisibleFloatingAction();
        } else if (opcaoselecionada == 4) { // Troca
            if (atualizaTitulo)
                setActionBarSubTitle("Vendas de troca");

            mUnderlayButtonEditar.setText("Trocar");
            mUnderlayButtonExcluir.setText("Limpar");
            enabledExcluir = true;

            setInvisibleFloatingAction();
        } else {
            if (atualizaTitulo) {
                setActionBarSubTitle("Listagem");
            } else {
                if ((cPedidoImpresso && cBloqPedidoImpresso) || cPedidoImpressoNFeContingencia) { // Venda bloqueada se já foi impresso e venda bloqueada quando o DANFE for de contingência
                    enabledExcluir = false;
                    mUnderlayButtonEditar.setText("Visualizar");
                } else {
                    enabledExcluir = true;
                    mUnderlayButtonEditar.setText("Editar");
                }
            }

            // The boleto action stays off unless the checks below find boleto parameters and a
            // sale with a boleto especie.
            visibleBoleto = false;
            enabledBoleto = false;

            if (BeeUtils.tabelaExiste(db_r3Att, "par_mobile_boleto")) {
                Cursor cursorBoleto;

                cursorBoleto = BeeUtils.getCursor("select * from par_mobile_boleto", BeeDB.getDB3_user());
                // Needs a selected number and at least one row in par_mobile_boleto.
                if ((cPedidoClick != null) && !cPedidoClick.equals("") && (cursorBoleto.getCount() > 0)) {
                    BeeUtils.closeCursor(cursorBoleto);
                    // The '0' prefix turns the selected number into a numeric literal such as
                    // 0123, which SQLite reads as 123.
                    Cursor cursorPedido = BeeUtils.getCursor(" select * from pedido p where p.pedido = 0" + cPedidoClick + " and " +
                            " (p.especie = 'BOLT' or p.especie = 'BOLETO' or p.especie = 'BOL')", db_r3);

                    if (cursorPedido.getCount() > 0) {
                        visibleBoleto = true;

                        Cursor cursorBoletoPedido = BeeUtils.getCursor("select * from boleto b where b.id_pedido = " + cPedidoClick, db_r3);
                        // An existing boleto row marks the sale as printed, which later makes
                        // AlterarPedido open it read-only.
                        if (cursorBoletoPedido.getCount() > 0) bolBoletoImpresso = true;

                        enabledBoleto = true;
                        BeeUtils.closeCursor(cursorBoletoPedido);
                    }
                    BeeUtils.closeCursor(cursorPedido);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, whatever its codes, reloads the list from the first page.
        ListaPedidos(true);
    }

    /**
     * Reads the import and printed-lock parameters, decides whether the Importadas/Realizadas tabs
     * show and which tab starts, then posts the first load message.
     */
    public void verificaSeImportaPedidos() {

        try {
            cImportaPedidos = BeeUtils.getParamEmpresaStr("FL_IMPORTAR_PEDIDO", db_r3Att, idEmpresa);
            cBloqPedidoImpresso = BeeUtils.getParamEmpresaBol("FL_BLOQUEAR_PEDIDO_IMPRESSO", "S", db_r3Att, idEmpresa);

        } catch (Exception e) {
            // On a parameter error the message is shown and saved, and the method returns before
            // posting the load message at the end.
            util erroUtil = new util();
            String strErro = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            erroUtil.showmessage(getActivity(), "SQL ERR", strErro.toString());
            erroUtil.SaveErrMensagem(strErro);
            return;
        }
        // The tabs can appear only when some open sale exists that is neither CSG nor TRC and has
        // an external id > 0.
        Cursor ocursor = BeeUtils.getCursor("select max(PEDIDO) as max from PEDIDO where fl_status <> 'F' and FLTIPOPED <> 'CSG' and FLTIPOPED <> 'TRC' and ID_PEDIDO_EXT > 0", db_r3);

        // Consignação, devolução de consignação ou troca
        bolVisualizaVendasImportados = opcaoselecionada == 1 || opcaoselecionada == 3 || opcaoselecionada == 4;

        // For modes 1, 3 and 4 bolVisualizaVendasImportados stays true, so those lists use the
        // imported where clause plus their mode filters, and the tabs show only in mode 0.
        if ("S".equals(cImportaPedidos) && BeeUtils.getCursorInt(ocursor, "max") > 0 && !bolVisualizaVendasImportados) {
            LayoutTopBotaoAba.setVisibility(View.VISIBLE);

            btnImportadas.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
            btnRealizadas.setTextColor(getResources().getColor(R.color.corTextoAba));

            visibleEnviar = false;
            bolVisualizaVendasImportados = true;

            setActionBarSubTitle("Vendas importadas");
        } else {
            LayoutTopBotaoAba.setVisibility(View.GONE);
        }

        // Posted after all the setup above, so the first load finds the swipe buttons and the
        // order filter in place.
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }
}
