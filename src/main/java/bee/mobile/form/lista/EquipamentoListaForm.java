/*
 * Shows a paged, searchable list of equipment items from the EQUIPAMENTOS table. When a row is
 * tapped, it returns that row's code and description to the host activity as an OK result. Search
 * text and mode come in through setTextoPesquisa and the tipoPesquisa methods, and every search
 * goes through pesquisar into carregaEquipamento. carregaEquipamento builds the SQL, reads up to
 * 50 rows from the current offset and appends them to the base fragment's model. The sort choice
 * lives in the configlocal table of a second database, and readConfigOrder turns it into the ORDER
 * BY clause.
 */
package bee.mobile.form.lista;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderEquipamentoLista;
import bee.mobile.utils.listscroll.list.BeeFragmentEquipamentoLista;
import bee.mobile.utils.listscroll.model.ModeloItemEquipamentoLista;

public class EquipamentoListaForm extends BeeFragmentEquipamentoLista {

    /**
     * Database holding EQUIPAMENTOS; every list query runs against it.
     */
    private SQLiteDatabase db_r3Att;
    /**
     * Database holding configlocal, used only to read and write the saved sort order.
     */
    private SQLiteDatabase db_r3;
    private LinearLayout layoutGeral;
    /**
     * ORDER BY clause appended to every list query. It stays empty, so no order is requested,
     * until readConfigOrder finds a stored 0 or 1.
     */
    private String strFiltroOrdem = "";
    Bundle extras = null;
    private xConfig xconfig;
    private int mCodigoItem;
    private String mNomeItem;
    private String mFuncaoPessoa;

    private enum TIPO_PESQUISA {TP_GERAL, TP_CODIGO}

    private String mTextoPesquisa = "";
    /**
     * Only TP_CODIGO changes the query shape; any other mode uses the word-by-word search over
     * code and description.
     */
    private EquipamentoListaForm.TIPO_PESQUISA mTipoPesquisa = EquipamentoListaForm.TIPO_PESQUISA.TP_GERAL;

    /**
     * Stores the text in every case, but reloads only when BeeUtils.verificaVazio accepts it.
     * Otherwise the text waits for the next pesquisar or inserirNovosDados call.
     */
    public void setTextoPesquisa(String searchText) {
        mTextoPesquisa = searchText;
        if (BeeUtils.verificaVazio(mTextoPesquisa)) {
            pesquisar();
        }
    }

    /**
     * Restarts the list from the first page with the current text upper-cased; always returns
     * true.
     */
    public boolean pesquisar() {
        carregaEquipamento(mTextoPesquisa.toUpperCase(), true);
        return true;
    }

    /**
     * Switching mode clears the text, so the reload that follows lists every item.
     */
    public boolean tipoPesquisaGeral() {
        mTipoPesquisa = EquipamentoListaForm.TIPO_PESQUISA.TP_GERAL;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean tipoPesquisaCodigo() {
        mTipoPesquisa = EquipamentoListaForm.TIPO_PESQUISA.TP_CODIGO;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean ordemCodigo() {
        saveConfigOrder(0);
        return pesquisar();
    }

    public boolean ordemDescricao() {
        saveConfigOrder(1);
        return pesquisar();
    }

    /**
     * Writes the choice to every configlocal row, then rereads it at once so strFiltroOrdem
     * matches before the caller reloads.
     */
    private void saveConfigOrder(int ordem) {
        db_r3.execSQL("update configlocal set equipamentolista_ordem = " + ordem);
        readConfigOrder();
    }

    /**
     * Returns the stored order, or -1 when configlocal has no row. Only 0 (by ID_ITEM) and 1 (by
     * DS_ITEM) set strFiltroOrdem; any other value leaves the previous clause in place.
     */
    public int readConfigOrder() {
        int ordem = -1;
        Cursor cursor = null;
        try {
            cursor = db_r3.rawQuery("select equipamentolista_ordem from configlocal", null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                ordem = BeeUtils.getCursorInt(cursor, "equipamentolista_ordem");
                switch (ordem) {
                    case 0:
                        strFiltroOrdem = " order by ID_ITEM";
                        break;
                    case 1:
                        strFiltroOrdem = " order by DS_ITEM";
                        break;
                }
            }
        } finally {
            cursor.close();
        }
        return ordem;
    }

    /**
     * Appends one page of matching items to mModel. When reinicializar is true, the base's
     * reinicializaLista runs before mOffset is read into the query. Any exception is caught, shown
     * in an "SQL ERR" dialog and saved through util.
     */
    public void carregaEquipamento(String pesquisa, boolean reinicializar) {
        if (reinicializar) {
            reinicializaLista();
        }
        String pesquisaLimite;
        String condNomeCodigo = BeeUtils.getCampoWhereSemAcento("ID_ITEM");
        String condNomeDescricao = BeeUtils.getCampoWhereSemAcento("DS_ITEM");

        util mensagem = new util();

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select * from EQUIPAMENTOS ");

            int qtdTrecho = pesquisa.length();
            if (qtdTrecho > 0) {
                if (!mTipoPesquisa.equals(EquipamentoListaForm.TIPO_PESQUISA.TP_CODIGO)) {

                    StringBuilder condCodigo = new StringBuilder();
                    StringBuilder condDescricao = new StringBuilder();
                    // Every term must appear in the code, or every term in the description. For
                    // "bomba agua" the clause is ((code like '%bomba%' and code like '%agua%') or
                    // (desc like '%bomba%' and desc like '%agua%')), with accents stripped. Two
                    // spaces in a row give an empty term whose '%%' pattern matches any non-null
                    // value.
                    String[] vetPesquisa = pesquisa.toLowerCase().split(" ");
                    for (int i = 0; i < vetPesquisa.length; i++) {
                        if (i > 0) {
                            condCodigo.append(" and ");
                            condDescricao.append(" and ");
                        }

                        // Apostrophes are doubled so the term stays inside the SQL literal
                        String trecho = BeeUtils.semAcento(vetPesquisa[i]).replace("'", "''");
                        condCodigo.append(condNomeCodigo + " like '%" + trecho + "%' ");
                        condDescricao.append(condNomeDescricao + " like '%" + trecho + "%' ");
                    }
                    sql.append(" where (");
                    sql.append("(");
                    sql.append(condCodigo);
                    sql.append(")");
                    sql.append(" or ");
                    sql.append("(");
                    sql.append(condDescricao);
                    sql.append(")");
                    sql.append(") ");
                } else {
                    // Code search needs a whole number: "42" gives where ID_ITEM = 42, while "ab"
                    // throws NumberFormatException and ends in the error dialog.
                    sql.append(" where ID_ITEM = " + Long.parseLong(pesquisa.trim()));
                }
            }

            sql.append(strFiltroOrdem);
            // Pages hold 50 rows; with mOffset at 50 the tail is " limit 50 offset 50", which is
            // the second page.
            pesquisaLimite = " limit 50";
            sql.append(pesquisaLimite + " offset " + mOffset);

            Cursor equipamentocursor = db_r3Att.rawQuery(sql.toString(), null);

            equipamentocursor.moveToFirst();

            int codigo;
            while (!equipamentocursor.isAfterLast()) {
                codigo = equipamentocursor.getInt(equipamentocursor.getColumnIndex("ID_ITEM"));

                mModel.add(new ModeloItemEquipamentoLista("",
                                                          codigo,
                                                          BeeUtils.getCursorStr(equipamentocursor, "DS_ITEM")));
                // Counting each row read moves the offset, so the next call continues right after
                // this page.
                mOffset += 1;
                equipamentocursor.moveToNext();
            }
            equipamentocursor.close();
            // The empty-list state counts rows from earlier pages too, so it shows only when
            // nothing has been loaded at all.
            setSemDadosVisivel(mModel.isEmpty());
        } catch (Exception error) {
            String vsMsg = "*** MENSAGEM DE ERRO *** " + error.getMessage();
            mensagem.showmessage(getActivity(), "SQL ERR", vsMsg.toString());
            mensagem.SaveErrMensagem(vsMsg);
        }
    }

    @Override
    public void inserirDadosIniciais() {
        // Loads a page with no filter, ignoring any stored search text.
        carregaEquipamento("", false);
    }

    @Override
    public void inserirNovosDados() {
        // Fetches the next page for the current search without resetting, so rows are appended,
        // then refreshes the adapter.
        carregaEquipamento(mTextoPesquisa.toUpperCase(), false);
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_equipamentoform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState,
                                "Itens/Equipamentos",
                                "Listagem",
                                R.drawable.ic_toolbar_produto,
                                MainActivity.TIPO_MENU.MENU_BACK,
                                true,
                                null);

        xconfig = (xConfig) getArguments().getSerializable("CONFIG");

        // Both handles are set before readConfigOrder and the first load, which use them.
        db_r3Att = BeeDB.getDB3_user();

        db_r3 = BeeDB.getDB3();

        // Reading the order before the first load makes that first page sorted.
        readConfigOrder();

        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set first, so it is in place when fragmentoVoltar leaves the list.
                preparaRegistro(view);
                fragmentoVoltar();
            }
        };

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvEquipamento);
        configListScroll();

        // Exibir progressing bar
        setExibirProgressbar(true);

        layoutGeral = (LinearLayout) findViewById(R.id.LayoutGeral);
        layoutGeral.setVisibility(View.VISIBLE);

        // Loads the first page directly; the empty message below then reaches the base's
        // mHandlerLoad after 50 ms.
        carregaEquipamento("", false);

        // Carga inicial dos dados
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    /**
     * Takes the holder stored as the tapped view's tag and puts its id and name on the host's
     * intent as CODIGOITEM and NOMEITEM, with RESULT_OK.
     */
    private void preparaRegistro(View view) {
        Bundle bundle = new Bundle();

        Intent intent = getIntent();

        HolderEquipamentoLista tag;

        tag = (HolderEquipamentoLista) view.getTag();
        mCodigoItem = tag.model.getId();
        mNomeItem = tag.model.getNome();

        intent.putExtra("CODIGOITEM", mCodigoItem);
        intent.putExtra("NOMEITEM", mNomeItem);


        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back leaves through fragmentoVoltar; every key, back or not, is reported as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }
        return true;
    }

}
