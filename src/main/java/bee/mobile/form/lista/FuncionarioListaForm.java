/*
 * Shows a paged, searchable list of employees from the FUNCIONARIOS table. When a row is tapped,
 * it returns that employee's code, name and sector to the host activity as an OK result. A search
 * mode chosen by the tipoPesquisa methods picks one of three query shapes: exact code, name
 * substring, or a word-by-word match over code, name and sector. Every search goes through
 * pesquisar into carregaFuncionario, which appends up to 50 rows per call from the running offset.
 * The sort choice persists in the configlocal table of a second database, and readConfigOrder
 * turns it into the ORDER BY clause.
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
import bee.mobile.utils.listscroll.holder.HolderFuncionarioLista;
import bee.mobile.utils.listscroll.list.BeeFragmentFuncionarioLista;
import bee.mobile.utils.listscroll.model.ModeloItemFuncionarioLista;

public class FuncionarioListaForm extends BeeFragmentFuncionarioLista {

    /**
     * Database holding FUNCIONARIOS; every list query runs against it.
     */
    private SQLiteDatabase db_r3Att;
    /**
     * Database holding configlocal, used only for the saved sort order.
     */
    private SQLiteDatabase db_r3;
    private LinearLayout layoutGeral;
    /**
     * ORDER BY clause appended to each query. It stays empty, so no order is requested, until a
     * stored 0 or 1 is read.
     */
    private String strFiltroOrdem = "";
    Bundle extras = null;
    private xConfig xconfig;
    private int mCodigoPessoa;
    private String mNomePessoa;
    private String mFuncaoPessoa;

    private enum TIPO_PESQUISA {TP_GERAL, TP_CODIGO, TP_NOME}

    private String mTextoPesquisa = "";
    /**
     * TP_CODIGO and TP_NOME each have their own WHERE clause; TP_GERAL falls into the multi-column
     * search.
     */
    private FuncionarioListaForm.TIPO_PESQUISA mTipoPesquisa = FuncionarioListaForm.TIPO_PESQUISA.TP_GERAL;

    /**
     * Keeps the text always, but reloads only when BeeUtils.verificaVazio accepts it. Otherwise
     * the text is used by the next pesquisar or inserirNovosDados.
     */
    public void setTextoPesquisa(String searchText) {
        mTextoPesquisa = searchText;
        if (BeeUtils.verificaVazio(mTextoPesquisa)) {
            pesquisar();
        }
    }

    /**
     * Restarts from the first page with the text upper-cased; always returns true.
     */
    public boolean pesquisar() {
        carregaFuncionario(mTextoPesquisa.toUpperCase(), true);
        return true;
    }

    /**
     * Each mode switch clears the text, so its reload lists all employees.
     */
    public boolean tipoPesquisaGeral() {
        mTipoPesquisa = FuncionarioListaForm.TIPO_PESQUISA.TP_GERAL;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean tipoPesquisaCodigo() {
        mTipoPesquisa = FuncionarioListaForm.TIPO_PESQUISA.TP_CODIGO;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean tipoPesquisaNome() {
        mTipoPesquisa = FuncionarioListaForm.TIPO_PESQUISA.TP_NOME;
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
     * Updates every configlocal row, then rereads it so strFiltroOrdem is current before the
     * caller's reload.
     */
    private void saveConfigOrder(int ordem) {
        db_r3.execSQL("update configlocal set funcionariolista_ordem = " + ordem);
        readConfigOrder();
    }

    /**
     * Returns the stored value, or -1 when configlocal is empty. Only 0 (ID_PESSOA) and 1
     * (NM_FUNCIONARIO) change strFiltroOrdem; other values keep the earlier clause.
     */
    public int readConfigOrder() {
        int ordem = -1;
        Cursor cursor = null;
        try {
            cursor = db_r3.rawQuery("select funcionariolista_ordem from configlocal", null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                ordem = BeeUtils.getCursorInt(cursor, "funcionariolista_ordem");
                switch (ordem) {
                    case 0:
                        strFiltroOrdem = " order by ID_PESSOA";
                        break;
                    case 1:
                        strFiltroOrdem = " order by NM_FUNCIONARIO";
                        break;
                }
            }
        } finally {
            cursor.close();
        }
        return ordem;
    }

    /**
     * Adds one page of employees to mModel. With reinicializar true, the base's reinicializaLista
     * runs before mOffset goes into the query. Any exception is caught, shown as an "SQL ERR"
     * dialog and saved through util.
     */
    public void carregaFuncionario(String pesquisa, boolean reinicializar) {
        if (reinicializar) {
            reinicializaLista();
        }

        String condNomeCodigo = BeeUtils.getCampoWhereSemAcento("ID_PESSOA");
        String condNomeDescricao = BeeUtils.getCampoWhereSemAcento("NM_FUNCIONARIO");
        String condFuncao = BeeUtils.getCampoWhereSemAcento("DS_SETOR");

        util mensagem = new util();

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select * from FUNCIONARIOS ");

            int qtdTrecho = pesquisa.length();
            if (qtdTrecho > 0) {

                if (mTipoPesquisa.equals(FuncionarioListaForm.TIPO_PESQUISA.TP_CODIGO)) {
                    // The trimmed text must parse as a long: " 7 " gives where ID_PESSOA = 7,
                    // while letters throw NumberFormatException into the catch block.
                    sql.append(" where ID_PESSOA = " + Long.parseLong(pesquisa.trim()));
                }
                else if (mTipoPesquisa.equals(FuncionarioListaForm.TIPO_PESQUISA.TP_NOME)) {
                    // The whole text is one pattern, neither split nor accent-stripped, with
                    // apostrophes doubled. SQLite's default LIKE ignores ASCII case, so the
                    // upper-casing from pesquisar does not narrow the match.
                    sql.append(" where NM_FUNCIONARIO LIKE '%" + pesquisa.replace("'", "''") + "%'");
                } else {
                    StringBuilder condCodigo = new StringBuilder();
                    StringBuilder condDescricao = new StringBuilder();
                    StringBuilder condFuncao1 = new StringBuilder();
                    // Each term must occur in every part of one group: all in the code, or all in
                    // the name, or all in the sector. For "ana rh" the clause is ((code like
                    // '%ana%' and code like '%rh%') or (name ... and ...) or (sector ... and
                    // ...)). A double space adds an empty term, and its '%%' matches any non-null
                    // value.
                    String[] vetPesquisa = pesquisa.toLowerCase().split(" ");
                    for (int i = 0; i < vetPesquisa.length; i++) {
                        if (i > 0) {
                            condCodigo.append(" and ");
                            condDescricao.append(" and ");
                            condFuncao1.append(" and ");
                        }

                        // Apostrophes are doubled so the term stays inside the SQL literal
                        String trecho = BeeUtils.semAcento(vetPesquisa[i]).replace("'", "''");
                        condCodigo.append(condNomeCodigo + " like '%" + trecho + "%' ");
                        condDescricao.append(condNomeDescricao + " like '%" + trecho + "%' ");
                        condFuncao1.append(condFuncao + " like '%" + trecho + "%' ");
                    }
                    sql.append(" where (");
                    sql.append("(");
                    sql.append(condCodigo);
                    sql.append(")");
                    sql.append(" or ");
                    sql.append("(");
                    sql.append(condDescricao);
                    sql.append(")");
                    sql.append(" or ");
                    sql.append("(");
                    sql.append(condFuncao1);
                    sql.append(")");
                    sql.append(") ");
                }
            }

            sql.append(strFiltroOrdem);
            // Fifty rows per page; with mOffset at 100 the tail reads " limit 50 offset 100",
            // which is the third page.
            String pesquisaLimite = " limit 50";
            sql.append(pesquisaLimite + " offset " + mOffset);

            Cursor funcionariocursor = db_r3Att.rawQuery(sql.toString(), null);

            funcionariocursor.moveToFirst();

            int codigo;
            while (!funcionariocursor.isAfterLast()) {
                codigo = funcionariocursor.getInt(funcionariocursor.getColumnIndex("ID_PESSOA"));

                mModel.add(new ModeloItemFuncionarioLista("",
                        codigo,
                        BeeUtils.getCursorStr(funcionariocursor, "NM_FUNCIONARIO"),
                        BeeUtils.getCursorStr(funcionariocursor, "DS_SETOR")));
                // Each row read advances the offset, so the next call resumes after it.
                mOffset += 1;
                funcionariocursor.moveToNext();
            }
            funcionariocursor.close();
            // The empty-list state counts rows from earlier pages too, so it appears only when
            // nothing is loaded.
            setSemDadosVisivel(mModel.isEmpty());
        } catch (Exception error) {
            String vsMsg = "*** MENSAGEM DE ERRO *** " + error.getMessage();
            mensagem.showmessage(getActivity(), "SQL ERR", vsMsg.toString());
            mensagem.SaveErrMensagem(vsMsg);
        }
    }

    @Override
    public void inserirDadosIniciais() {
        // Loads unfiltered rows regardless of any stored search text.
        carregaFuncionario("", false);
    }

    @Override
    public void inserirNovosDados() {
        // Appends the next page for the current search without a reset, then refreshes the
        // adapter.
        carregaFuncionario(mTextoPesquisa.toUpperCase(), false);
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_funcionarioform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState,
                "Funcionários",
                "Listagem",
                R.drawable.ic_toolbar_funcionario,
                MainActivity.TIPO_MENU.MENU_BACK,
                true,
                null);

        xconfig = (xConfig) getArguments().getSerializable("CONFIG");

        // Both databases are opened before readConfigOrder and the first load, which need them.
        db_r3Att = BeeDB.getDB3_user();

        db_r3 = BeeDB.getDB3();

        // Reading the order first makes the initial page sorted.
        readConfigOrder();

        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set first, so it is in place when fragmentoVoltar closes the list.
                preparaRegistro(view);
                fragmentoVoltar();
            }
        };

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvFuncionario);
        configListScroll();

        // Exibir progressing bar
        setExibirProgressbar(true);

        layoutGeral = (LinearLayout) findViewById(R.id.LayoutGeral);
        layoutGeral.setVisibility(View.VISIBLE);

        // Direct first-page load; the empty message below goes to the base's mHandlerLoad after 50
        // ms.
        carregaFuncionario("", false);

        // Carga inicial dos dados
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    /**
     * Reads the tapped view's holder tag and copies its id, name and sector onto the host's intent
     * as CODIGO, NOME and FUNCAO, with RESULT_OK.
     */
    private void preparaRegistro(View view) {
        Bundle bundle = new Bundle();

        Intent intent = getIntent();

        HolderFuncionarioLista tag;

        tag = (HolderFuncionarioLista) view.getTag();
        mCodigoPessoa = tag.model.getId();
        mNomePessoa = tag.model.getNome();
        mFuncaoPessoa = tag.model.getFuncao();

        intent.putExtra("CODIGO", mCodigoPessoa);
        intent.putExtra("NOME", mNomePessoa);
        intent.putExtra("FUNCAO", mFuncaoPessoa);


        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back triggers fragmentoVoltar; true is returned for every key, so each one counts as
     * handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }
        return true;
    }

}
