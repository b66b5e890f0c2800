/*
 * Lists purchase orders from the user database in pages of 50 rows, filtered by a search text and
 * a search mode, and lets the user edit or delete an order from a row. onActivityCreated opens
 * both databases, restores the saved sort order, wires the click and swipe handlers and posts a
 * load message. The overrides inserirDadosIniciais and inserirNovosDados fill the list through
 * ListaOrdemCompra, and the mode and sort setters rebuild it from the start. cCodigoOC is shared
 * state: preparaRegistro must set it from a row's view before Altera, excluirOrdem or
 * DeletaOrdemAgora read it.
 */
package bee.mobile.form.lista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.cadastro.OrdemCompraCadForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentOrdemCompraLista;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraLista;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

public class OrdemCompraListaForm extends BeeFragmentOrdemCompraLista{

    /**
     * Holds configlocal and ORDEMCOMPRA_MOBILE, while db_r3Att holds ORDEMCOMPRA and
     * ORDEMCOMPRAITEM, so each query here goes to one of the two.
     */
    private SQLiteDatabase db_r3;
    private SQLiteDatabase db_r3Att;
    private xConfig xconfig;
    /**
     * Code of the selected order, taken from a row view's id by preparaRegistro and used in the
     * edit bundle, the delete SQL and the dialog texts.
     */
    private String cCodigoOC;

    Bundle extras = null;
    /**
     * Appended after any where clause and before the limit; empty means no order by.
     */
    private String strFiltroOrdem = "";
    /**
     * Passed as the first argument of every list item and never changed in this class, so it stays
     * empty.
     */
    private String strParams = "";
    /**
     * Kept between calls so later pages, reloads after editing and pesquisar all reuse the same
     * filter.
     */
    private String mTextoPesquisa = "";

    /**
     * TP_GERAL matches words against supplier name, address and city, TP_CODIGO matches one exact
     * id, and TP_AUTORIZADOS adds no where clause but keeps only orders found in
     * ORDEMCOMPRA_MOBILE.
     */
    private enum TIPO_PESQUISA {
        TP_GERAL,
        TP_CODIGO,
        TP_AUTORIZADOS
    }
    private TIPO_PESQUISA mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;

    /**
     * Request code 1 is passed along, but onActivityResult reloads the list whatever the code or
     * result.
     */
    public void Altera() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putString("CODIGO", String.valueOf(cCodigoOC));
        BeeUtils.navegacao(OrdemCompraCadForm.class, bundle, true,this, 1);
    }

    /**
     * The text is always stored, but the search only runs when BeeUtils.verificaVazio accepts it;
     * otherwise it is used by the next pesquisar call.
     */
    public void setTextoPesquisa(String pesquisa){
        mTextoPesquisa = pesquisa;
        if (BeeUtils.verificaVazio(mTextoPesquisa)){
            pesquisar();
        }
    }

    /**
     * Always clears the list first, so results restart from the first page.
     */
    public boolean pesquisar(){
        ListaOrdemCompra(mTextoPesquisa.toUpperCase(), true);
        return true;
    }

    /**
     * Each mode setter empties the search text, so the first query of the new mode is unfiltered
     * by text.
     */
    public boolean tipoPesquisaGeral(){
        mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean tipoPesquisaCodigo(){
        mTipoPesquisa = TIPO_PESQUISA.TP_CODIGO;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean autorizados(){
        mTipoPesquisa = TIPO_PESQUISA.TP_AUTORIZADOS;
        mTextoPesquisa = "";
        return pesquisar();
    }

    /**
     * Each sort setter saves its choice as 0 or 1 in configlocal so readConfigOrder restores it
     * the next time the screen opens.
     */
    public boolean ordemCodigo(){
        strFiltroOrdem = " order by ID_ORDEMCOMPRA";
        saveConfigOrder(0);
        return pesquisar();
    }

    public boolean ordemFornecedor(){
        strFiltroOrdem = " order by NM_FORNECEDOR";
        saveConfigOrder(1);
        return pesquisar();
    }

    private void saveConfigOrder(int ordem){
        // No where clause, so every row of configlocal gets the new value.
        String sql = "update configlocal set ordemcompralista_ordem = " + ordem;
        db_r3.execSQL(sql);
    }

    /**
     * Returns -1 when configlocal has no rows; a stored value other than 0 or 1 is returned but
     * leaves strFiltroOrdem unchanged.
     */
    public int readConfigOrder(){
        Cursor crs = null;
        int ordem = -1;
        try {
            crs = db_r3.rawQuery("select ordemcompralista_ordem from configlocal", null);
            if (!crs.isAfterLast()) {
                crs.moveToFirst();
                ordem = BeeUtils.getCursorInt(crs, "ordemcompralista_ordem");
                switch (ordem) {
                    case 0:
                        strFiltroOrdem = " order by ID_ORDEMCOMPRA";
                        break;
                    case 1:
                        strFiltroOrdem = " order by NM_FORNECEDOR";
                        break;
                }
            }
        } finally {
            crs.close();
        }
        return ordem;
    }

    /**
     * Reads one page starting at mOffset and appends it to mModel; limpar resets the list first,
     * while paging calls pass false to keep the rows already loaded.
     */
    public void ListaOrdemCompra(String pesquisar, boolean limpar) {

        if (limpar){
            reinicializaLista();
        }

        String nm_fornecedor = BeeUtils.getCampoWhereSemAcento("NM_FORNECEDOR");
        String ds_endereco_fornecedor = BeeUtils.getCampoWhereSemAcento("DS_ENDERECO_FORNECEDOR");
        String nm_cidade_fornecedor = BeeUtils.getCampoWhereSemAcento("NM_CIDADE_FORNECEDOR");

        util utilErro = new util();

        try {

            StringBuilder sbTotalRegistros = new StringBuilder();

            sbTotalRegistros.append("select * from ORDEMCOMPRA");
            // An empty search adds no where clause, so every order is listed.
            if (pesquisar.length() > 0){
                if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_CODIGO)){
                    // Non-numeric text makes Long.parseLong throw, which the catch below turns
                    // into an error message.
                    sbTotalRegistros.append(" where ID_ORDEMCOMPRA = " + Long.parseLong(pesquisar.trim()));
                } else if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_GERAL)){
                    StringBuilder sbOR_Nome = new StringBuilder();
                    StringBuilder sbOR_Endereco = new StringBuilder();
                    StringBuilder sbOR_Cidade = new StringBuilder();
                    // Example: "joao silva" gives (name like '%joao%' and name like '%silva%') or
                    // the same pair on address or on city, so all words must appear in one column.
                    String[] arrayPesquisar = pesquisar.toLowerCase().split(" ");
                    for (int i = 0; i < arrayPesquisar.length; i++) {
                        if (i > 0) {
                            sbOR_Nome.append(" and ");
                            sbOR_Endereco.append(" and ");
                            sbOR_Cidade.append(" and ");
                        }

                        // Each word goes through BeeUtils.semAcento and has its single quotes
                        // doubled so it stays inside the SQL literal.
                        sbOR_Nome.append(nm_fornecedor + " like '%" + BeeUtils.semAcento(arrayPesquisar[i]).replace("'", "''") + "%' ");
                        sbOR_Endereco.append(ds_endereco_fornecedor + " like '%" + BeeUtils.semAcento(arrayPesquisar[i]).replace("'", "''") + "%' ");
                        sbOR_Cidade.append(nm_cidade_fornecedor + " like '%" + BeeUtils.semAcento(arrayPesquisar[i]).replace("'", "''") + "%' ");
                    }

                    sbTotalRegistros.append(" where (");
                    sbTotalRegistros.append("(");
                    sbTotalRegistros.append(sbOR_Nome);
                    sbTotalRegistros.append(")");
                    sbTotalRegistros.append(" or ");
                    sbTotalRegistros.append("(");
                    sbTotalRegistros.append(sbOR_Endereco);
                    sbTotalRegistros.append(")");
                    sbTotalRegistros.append(" or ");
                    sbTotalRegistros.append("(");
                    sbTotalRegistros.append(sbOR_Cidade);
                    sbTotalRegistros.append(")");

                    sbTotalRegistros.append(") ");
                }
            }
            sbTotalRegistros.append(strFiltroOrdem);
            // Saved without the limit, so the total count uses the same filter and order as the
            // pages.
            mSQLTotalRegistros = sbTotalRegistros.toString();

            // Example: after 100 rows have been read, this appends " limit 50 offset 100" and
            // fetches the third page.
            StringBuilder sb = sbTotalRegistros.append(" limit 50 offset " + mOffset);

            Cursor crs = db_r3Att.rawQuery(sb.toString(), null);

            crs.moveToFirst();
            boolean autorizados = mTipoPesquisa.equals(TIPO_PESQUISA.TP_AUTORIZADOS);
            while (!crs.isAfterLast()) {
                int id     = crs.getInt(crs.getColumnIndex("ID_ORDEMCOMPRA"));
                boolean existsOrdemCompraMobile;
                // One extra query per row on db_r3 decides the flag shown on the item and the
                // filter of the authorized mode.
                Cursor crsMobile = BeeUtils.getCursor("select * from ORDEMCOMPRA_MOBILE where ID_ORDEMCOMPRA =" + id, db_r3);
                if (crsMobile.getCount() > 0) {
                    existsOrdemCompraMobile = true;
                } else {
                    existsOrdemCompraMobile = false;
                }
                crsMobile.close();
                // In the authorized mode a page can add fewer than 50 items, or none, even though
                // 50 rows were read.
                if (!autorizados || (autorizados && existsOrdemCompraMobile)) {
                    mModel.add(new ModeloItemOrdemCompraLista(
                            strParams, //[0] - String qualquer.
                            id, //[1] - Id da ordem de compra.
                            BeeUtils.getCursorStr(crs, "NM_FORNECEDOR"), //[2] - Nome do Fornecedor.
                            BeeUtils.getCursorFloat(crs, "VL_TOTALORDEM").floatValue(), //[3] - Valor total da ordem de compra.
                            existsOrdemCompraMobile) //[4] - Se a ordem existe em ORDEMCOMPRA_MOBILE.
                    );
                }
                // mOffset counts every row read, including rows the authorized mode skips, so
                // the next page starts after the rows already read.
                mOffset++;
                crs.moveToNext();
            }

            crs.close();

            // Checked after appending, so the empty notice shows only when no page so far has
            // added an item.
            setSemDadosVisivel(mModel.isEmpty());

            // The total count is fetched through the handler 50 ms later instead of inside this
            // method.
            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);

        } catch (Exception e) {
            // Any failure, including a bad code number, is shown and saved; items added before it
            // stay in the list.
            String Erro = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            utilErro.showmessage(getActivity(), "SQL ERR", Erro.toString());
            utilErro.SaveErrMensagem(Erro);
        }
    }

    @Override
    public void getTotalRegistros(){
        // Counts against db_r3Att, the same database as the list query.
        super.getTotalRegistros(db_r3Att);
    }

    //Método chamado para o preenchimento dos dados na primeira abertura da tela.
    @Override
    public void inserirDadosIniciais() {
        // First load uses an empty search and does not clear, since the list starts empty.
        ListaOrdemCompra("", false);
        notifyDataSetChanged();
    }

    //Quando o usuário atinge o final do scroll, insere novos dados na listagem.
    @Override
    public void inserirNovosDados() {
        //Método que vai adicionar novos dados na listagem.
        ListaOrdemCompra(mTextoPesquisa.toUpperCase(), false);
        //Avisa ao adapter que a lista foi atualizada.
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_ordemcompraform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Title, subtitle, toolbar icon and side menu type go to the base class before any view
        // lookup below.
        super.onActivityCreated(savedInstanceState, "Ordem compra", "Listagem", R.drawable.ic_toolbar_ordemcompra, MainActivity.TIPO_MENU.MENU_LATERAL);

        // Requires a CONFIG argument; the same object is forwarded to the edit form by Altera.
        xconfig   = (xConfig) getArguments().getSerializable("CONFIG");
        db_r3Att = BeeDB.getDB3_user();
        db_r3     = BeeDB.getDB3();

        // Runs before the load message is posted, so the first query already uses the saved order.
        readConfigOrder();

        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Código que é executado quando o item é clicado.
                preparaRegistro(v);
                // The tapped row's code must be read before Altera builds the bundle.
                Altera();
            }
        };

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);

        mRecyclerView = (RecyclerView) findViewById(R.id.lvOrdemCompra);

        mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
        mTotalRegistro = (TextView) findViewById(R.id.totalRegistro);

        configListScroll();

        setExibirProgressbar(true);
        setExibirTotalRegistros(true);

        //Obs: Construtor do swipe para mover item para esquerda ou direita.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new UnderlayButton(OrdemCompraListaForm.this.getActivity(),
                        "Excluir",
                        0,
                        OrdemCompraListaForm.this.getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                View view = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(view);
                                // The position is passed on so the confirmed delete removes the
                                // same item from mModel.
                                excluirOrdem(pos);
                            }
                        }
                ));

                underlayButtons.add(new UnderlayButton(OrdemCompraListaForm.this.getActivity(),
                        "Editar",
                        0,
                        OrdemCompraListaForm.this.getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                View view = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(view);
                                Altera();
                            }
                        }
                ));
            }
        };

        // The first load is posted only after views, listeners and the swipe controller are set
        // up.
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    public void excluirOrdem(int position) {
        AlertDialog.Builder dialogExcluir = new AlertDialog.Builder(this.getActivity());
        dialogExcluir.setTitle("Atenção");
        dialogExcluir.setIcon(R.drawable.ic_icone_msg_excluir);
        // Only the "Sim" button deletes; the text tells the user the order is removed just from
        // the mobile databases.
        dialogExcluir.setMessage("Excluir Ordem de Compra " + cCodigoOC + " ?\nEsse registro será removido apenas do mobile!");
        dialogExcluir.setNegativeButton("Não", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Nada a fazer: o diálogo apenas é fechado.
            }
        });
        dialogExcluir.setPositiveButton("Sim",new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeletaOrdemAgora(position);
            }
        });
        dialogExcluir.show();
    }

    public void DeletaOrdemAgora(int position) {
        // Removes the mobile marker from db_r3, then the order's items and the order row from
        // db_r3Att.
        String sql = "delete from ORDEMCOMPRA_MOBILE where ID_ORDEMCOMPRA = " + cCodigoOC;
        db_r3.execSQL(sql);
        sql = "delete from ORDEMCOMPRAITEM where ID_ORDEMCOMPRA = " + cCodigoOC;
        db_r3Att.execSQL(sql);
        sql = "delete from ORDEMCOMPRA where ID_ORDEMCOMPRA = " + cCodigoOC;
        db_r3Att.execSQL(sql);
        BeeMsg.showMessageWithBtnListener(getActivity(), "Exclusão", "Ordem " + cCodigoOC + " excluída com sucesso!", null);
        // The item is removed from mModel before the adapter is notified, and the next page starts
        // one row earlier, since the deleted row no longer counts.
        mModel.remove(position);
        mOffset--;
        notifyItemRemoved(position);
    }

    private void preparaRegistro(View v) {
        //O código da ordem vem do id da view.
        cCodigoOC = String.valueOf(v.getId());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Reloads from the first page after returning from the edit form so changes show, keeping
        // the current search text.
        ListaOrdemCompra(mTextoPesquisa.toUpperCase(), true);
    }

    /**
     * Returns true for every key, not only back, so all key events end here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }
        return true;
    }
}
