/*
 * Lists records from the TERCEIRIZADAS table of the user database for one ID_OBRA, fifty rows at a
 * time, and returns the tapped row to the caller. The search mode and text held in the fields
 * decide the conditions that carregaTerceirizada builds. The sort order is stored in configlocal
 * on the other database and cached in strFiltroOrdem by readConfigOrder. Paging relies on mOffset,
 * which grows by one per loaded row, and on reinicializaLista when a search restarts.
 * onActivityCreated must set the arguments, the databases and the order before the first load.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderTerceirizadaLista;
import bee.mobile.utils.listscroll.list.BeeFragmentTerceirizadaLista;
import bee.mobile.utils.listscroll.model.ModeloItemTerceirizadaLista;

public class TerceirizadaListaForm extends BeeFragmentTerceirizadaLista {
    /**
     * Chooses how carregaTerceirizada turns non-empty search text into a filter; TP_GERAL is the
     * starting mode.
     */
    private enum TIPO_PESQUISA{
        TP_GERAL,       //pesquisa geral
        TP_CODIGO,      //pesquisa por código de pessoa
        TP_NOME,        //pesquisa por nome de pessoa
    }

    private xConfig xconfig;
    private SQLiteDatabase db_r3;
    private SQLiteDatabase db_r3Att;

    private int mCodigoPessoa;
    private String mNomePessoa;
    private int mCodigoObra;
    /**
     * ORDER BY suffix cached by readConfigOrder; it stays empty, so no ordering is added, until
     * configlocal holds 0 or 1.
     */
    private String strFiltroOrdem = "";
    private String mTextoPesquisa = "";
    private TIPO_PESQUISA mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;

    private LinearLayout layoutGeral;

    /**
     * Stores the text but runs a fresh search only when BeeUtils.verificaVazio returns true for
     * it; otherwise the text waits for the next pesquisar or inserirNovosDados call.
     */
    public void setTextoPesquisa(String texto) {
        mTextoPesquisa = texto;
        if(BeeUtils.verificaVazio(mTextoPesquisa)) {
            pesquisar();
        }
    }

    /**
     * Restarts the list from the first page with the stored text in upper case; always returns
     * true.
     */
    public boolean pesquisar() {
        carregaTerceirizada(mTextoPesquisa.toUpperCase(), true);
        return true;
    }

    /**
     * Each mode switch clears the text and reloads from the first page, so the new mode starts
     * unfiltered.
     */
    public boolean tipoPesquisaGeral() {
        mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean tipoPesquisaCodigo() {
        mTipoPesquisa = TIPO_PESQUISA.TP_CODIGO;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean tipoPesquisaNome() {
        mTipoPesquisa = TIPO_PESQUISA.TP_NOME;
        mTextoPesquisa = "";
        return pesquisar();
    }

    /**
     * Order 0 sorts by ID_PESSOA and order 1 by NM_PESSOA; the reload from row one makes the whole
     * list follow the new order.
     */
    public boolean ordemCodigo() {
        saveConfigOrder(0);
        return pesquisar();
    }

    public boolean ordemNome() {
        saveConfigOrder(1);
        return pesquisar();
    }

    /**
     * The UPDATE has no WHERE, so it writes every configlocal row; the re-read refreshes
     * strFiltroOrdem before the caller searches again.
     */
    private void saveConfigOrder(int ordem) {
        db_r3.execSQL("update configlocal set terceirizadalista_ordem = " + ordem);
        readConfigOrder();
    }

    /**
     * Reads only the first configlocal row; values other than 0 or 1 leave strFiltroOrdem as it
     * was. Returns -1 when the table is empty, since a new cursor over no rows already reports
     * isAfterLast.
     */
    public int readConfigOrder() {
        int ordem = -1;
        Cursor cursor = null;
        try {
            cursor = db_r3.rawQuery("select terceirizadalista_ordem from configlocal", null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                ordem = BeeUtils.getCursorInt(cursor, "terceirizadalista_ordem");
                switch (ordem) {
                    case 0:
                        strFiltroOrdem = " order by ID_PESSOA";
                        break;
                    case 1:
                        strFiltroOrdem = " order by NM_PESSOA";
                        break;
                }
            }
        } finally {
            cursor.close();
        }
        return ordem;
    }

    /**
     * Appends up to 50 matching rows to mModel starting at mOffset; refazLista true reinitialises
     * the list first. The obra filter is always added, so only rows whose ID_OBRA equals
     * mCodigoObra appear.
     */
    public void carregaTerceirizada(String texto, boolean refazLista) {
        if(refazLista) {
            reinicializaLista();
        }
        String campoCodigo = BeeUtils.getCampoWhereSemAcento("ID_PESSOA");
        String campoNome = BeeUtils.getCampoWhereSemAcento("NM_PESSOA");

        new util();
        try {
            //Escapa as aspas simples antes de montar o SQL
            texto = texto.replace("'", "''");

            StringBuilder sttpesquisa = new StringBuilder();
            sttpesquisa.append("select * from TERCEIRIZADAS ");

            // Empty text adds no search condition, leaving only the obra filter.
            if (texto.length() > 0) {
                if(mTipoPesquisa.equals(TIPO_PESQUISA.TP_CODIGO)) {
                    // Code mode needs ID_PESSOA to equal the upper-cased text exactly.
                    sttpesquisa.append(" where ID_PESSOA = '" + texto + "'");
                } else if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_NOME)) {
                    sttpesquisa.append(" where NM_PESSOA LIKE '%" + texto + "%'");
                } else {
                    // General mode splits the lower-cased text on single spaces and requires every
                    // word in the code or every word in the name. Example: "JOAO SILVA" gives
                    // (code like '%joao%' and code like '%silva%') or (name like '%joao%' and name
                    // like '%silva%'), each word passed through BeeUtils.semAcento. Two spaces in
                    // a row give an empty word and so like '%%'.
                    StringBuilder condicaoCodigo = new StringBuilder();
                    StringBuilder condicaoNome = new StringBuilder();
                    String[] aTexto = texto.toLowerCase().split(" ");
                    for(int i = 0; i < aTexto.length; i++) {
                        if(i > 0) {
                            condicaoCodigo.append(" and ");
                            condicaoNome.append(" and ");
                        }
                        condicaoCodigo.append(campoCodigo + " like '%" + BeeUtils.semAcento(aTexto[i]) + "%' ");
                        condicaoNome.append(campoNome + " like '%" + BeeUtils.semAcento(aTexto[i]) + "%' ");
                    }
                    sttpesquisa.append(" where (");
                    sttpesquisa.append("(");
                    sttpesquisa.append(condicaoCodigo);
                    sttpesquisa.append(")");
                    sttpesquisa.append(" or ");
                    sttpesquisa.append("(");
                    sttpesquisa.append(condicaoNome);
                    sttpesquisa.append(")");
                    sttpesquisa.append(") ");
                }
            }

            //Adiciona o filtro pela obra
            String strFiltroObra = " ID_OBRA = " + mCodigoObra;
            // Only the search branches add a WHERE, so its presence decides whether the obra
            // filter joins with and or opens the clause.
            if(sttpesquisa.toString().toUpperCase().contains("WHERE")) {
                sttpesquisa.append(" and " + strFiltroObra);
            } else {
                sttpesquisa.append(" where " + strFiltroObra);
            }

            //Adiciona a "order by" e o limite de registros
            sttpesquisa.append(strFiltroOrdem).append(" limit 50 offset " + mOffset);

            // mOffset grows once per row read, so the next call fetches the following 50-row page.
            Cursor cursor_app = db_r3Att.rawQuery(sttpesquisa.toString(),null);
            cursor_app.moveToFirst();
            while (!cursor_app.isAfterLast())
            {
                int codigoObra = cursor_app.getInt(cursor_app.getColumnIndex("ID_PESSOA"));
                String nomeObra = BeeUtils.getCursorStr(cursor_app,"NM_PESSOA");

                mModel.add(new ModeloItemTerceirizadaLista("", codigoObra, nomeObra));

                mOffset++;
                cursor_app.moveToNext();
            }
            cursor_app.close();
            setSemDadosVisivel(mModel.isEmpty());
        }
        catch(Exception e) {
            // Any failure while building or running the query is reported through BeeMsg with the
            // exception; rows added before it stay in mModel.
            BeeMsg.showMessageEEmail(getActivity(),"Erro", "Não foi possível carregar terceirizada.",e);
        }
    }

    @Override
    public void inserirDadosIniciais() {
        carregaTerceirizada("",false);
    }

    /**
     * Loads the next page for the stored text without a reset, then refreshes the adapter so the
     * appended rows show.
     */
    @Override
    public void inserirNovosDados() {
        carregaTerceirizada(mTextoPesquisa.toUpperCase(), false);
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.activity_terceirizadaform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments must hold CONFIG and ID_OBRA, and mCodigoObra must be set before the first
        // load because the query filters on it.
        super.onActivityCreated(savedInstanceState,"Empresa Terceirizada","Listagem",R.drawable.ic_toolbar_terceirizada, MainActivity.TIPO_MENU.MENU_BACK, true, null);

        Bundle params = getArguments();
        xconfig = (xConfig) params.getSerializable("CONFIG");
        mCodigoObra = BeeUtils.getExtrasInt(params, "ID_OBRA");

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        // Reading the saved order here makes the first page come out already sorted.
        readConfigOrder();

        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparaRegistro(view);
                fragmentoVoltar();
            }
        };

        mSemDados = (TextView) findViewById(R.id.semDadosTerceirizadaLista);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvTerceirizada);
        configListScroll();
        setExibirProgressbar(false);

        layoutGeral = (LinearLayout) findViewById(R.id.LayoutGeral);
        layoutGeral.setVisibility(View.VISIBLE);

        // Loads the first page, then posts an empty message to mHandlerLoad after 50 ms.
        carregaTerceirizada("", false);
        mHandlerLoad.sendMessageDelayed(new Message(),50);
    }

    /**
     * Takes the model from the holder in the view tag and returns its id and name as
     * CODIGOTERCEIRIZADA and NOMETERCEIRIZADA on the host intent with RESULT_OK, before onClick
     * leaves the fragment.
     */
    private void preparaRegistro(View view) {
        new Bundle();
        Intent i = this.getIntent();

        HolderTerceirizadaLista holder = (HolderTerceirizadaLista)view.getTag();
        mCodigoPessoa = holder.model.getId();
        mNomePessoa = holder.model.getNome();

        i.putExtra("CODIGOTERCEIRIZADA", mCodigoPessoa);
        i.putExtra("NOMETERCEIRIZADA", mNomePessoa);

        setResult(Activity.RESULT_OK, i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back leaves the fragment; true is returned for every key, so no key event passes on.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            fragmentoVoltar();
        }
        return true;
    }
}
