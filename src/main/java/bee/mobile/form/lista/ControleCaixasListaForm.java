/*
 * Shows a paged, searchable list of CONTROLE_DE_CAIXA rows read from the user database, with sort
 * order and list layout kept in the configlocal table. onCreate takes the CONFIG argument and both
 * database handles; onActivityCreated restores the saved order and layout, binds the views, sets
 * the row edit listener and posts the first load. The base list fragment then calls
 * inserirDadosIniciais and inserirNovosDados, which both go through Lista. Lista builds SQL from
 * the search text and search type and appends one page of rows to mModel. A row click stores its
 * holder and goes through the shared handler to editar; onActivityResult then updates that same
 * holder.
 */
package bee.mobile.form.lista;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.cadastro.ControleCaixasCadForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeConstantes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderControleCaixasLista;
import bee.mobile.utils.listscroll.list.BeeFragmentControleCaixasLista;
import bee.mobile.utils.listscroll.model.ModeloItemControleCaixasLista;

/**
 * Supplies the query, item mapping and actions for a list whose model, offset, loading flag, views
 * and load handlers come from the base list fragment.
 */
public class ControleCaixasListaForm extends BeeFragmentControleCaixasLista {

    private Bundle extras;
    /**
     * Activity captured in onCreate; used for the loading dialog, hiding the keyboard and reading
     * resources.
     */
    private Context cnt;
    private xConfig config;
    /**
     * Holds the configlocal table that stores sort order and layout.
     */
    private SQLiteDatabase db_r3;
    /**
     * Database that list pages are read from and that row totals are counted from.
     */
    private SQLiteDatabase db_r3Att;
    /**
     * Rows per page; it starts at 0 and Lista sets it to 50 on the first call.
     */
    private Integer cCountLimit = 0;
    /**
     * ORDER BY clause added to every list query; it stays empty until a saved order or an order
     * action sets it.
     */
    private String strFiltroOrdem = "";
    /**
     * Holder of the row last clicked; editar reads it and onActivityResult writes to it, so the
     * result lands on the row that opened the edit form.
     */
    private HolderControleCaixasLista mHolder;
    private TIPO_RETORNO mTipoRetorno = TIPO_RETORNO.TP_EDITAR;
    /**
     * Search text kept between calls, so the next page and a re-search use the same filter.
     */
    private String mTextoPesquisa = "";
    /**
     * TP_CODIGO matches ID_PESSOA only; TP_GERAL searches name, id and item description.
     */
    private TIPO_PESQUISA mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
    private boolean lShowMensFiltro;

    //##################### METODOS ##################################
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment's container attaches the returned
        // view.
        return inflater.inflate(R.layout.activity_controlecaixaslistaform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class sets the toolbar title, subtitle and icon; the side menu is its default
        // until the argument below may switch it to a back arrow. getArguments must not be null
        // here, which onCreate also requires.
        super.onActivityCreated(savedInstanceState, "Controle de caixas", "Listagem", R.drawable.ic_toolbar_catalogo, MainActivity.TIPO_MENU.MENU_LATERAL);
        //validando tipo menu
        if (getArguments().getBoolean("TIPOMENU_BACK", false))
            //validando tipo menu
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_BACK);
        else
            //validando tipo menu
            setActionBarTitle(MainActivity.TIPO_MENU.MENU_LATERAL);
        //após identificar o tipo de menu através do parâmetro passado, as configurações são iniciadas
        //ORDEM
        readConfigOrder();
        //LAYOUT
        readLayoutLista();
        // readConfigOrder and readLayoutLista must run before configListScroll and the first load,
        // so that the list is built with the saved layout and the first page is sorted by the
        // saved order.
        try {
            mSemDados = (TextView) findViewById(R.id.semDadosCDC);
            mProgressbar    = (ProgressBar) findViewById(R.id.progressbar);
            mRecyclerView   = (RecyclerView) findViewById(R.id.lvCDC);
            mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
            mTotalRegistro  = (TextView) findViewById(R.id.totalRegistro);
            // The row's tag is its holder. A new View with id 5 carries that tag into the shared
            // handler, so an edit shows the loading dialog, opens the edit form and hides the
            // keyboard like any other action.
            mClickListenerEditar = view -> {
                mHolder = (HolderControleCaixasLista) view.getTag();
                mTipoRetorno = TIPO_RETORNO.TP_EDITAR;
                View v = new View(getActivity());
                v.setId(5);
                v.setTag(view.getTag());
                handler.onClick(v);
            };
            //configurar lista
            configListScroll();
            //configurações quanto a exibicao e progressbar e total de registros
            setExibirProgressbar(false);
            setExibirTotalRegistros(true);
            //chamando o handler de load
            mHandlerLoad.sendMessageDelayed(new Message(), 50);
        } catch (Exception ex) {
            // A failure while binding views or configuring the list shows the message and saves it
            // to the error log; the first load is then never posted.
            StringBuilder strHistorico = new StringBuilder();
            String strMens = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
            strHistorico.insert(0, strMens);
            util u = new util();
            u.showmessage(getActivity(), "SQL ERR", strHistorico.toString());
            u.SaveErrMensagem(strHistorico.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Pegando o ambiente para conseguir ativar os métodos essenciais
        cnt = getActivity();
        //Recuperando o bundle
        extras = getArguments();
        // Kept so that editar can pass the same configuration on to the edit form.
        config = (xConfig) extras.getSerializable("CONFIG");
        // Two handles: db_r3 for local settings and db_r3Att for the list data.
        db_r3 = BeeDB.getDB3();
        db_r3Att = BeeDB.getDB3_user();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //duplica os apóstrofos para que o texto possa ser usado dentro de um literal SQL
    private static String escaparAspas(String texto) {
        // Doubles single quotes so text can sit inside a SQL literal, e.g. d'agua becomes d''agua;
        // null is returned as null.
        return texto == null ? null : texto.replace("'", "''");
    }

    /**
     * Appends one page of rows matching the text to mModel. The search text picks one of four
     * queries: empty text lists everything; TP_CODIGO matches ID_PESSOA; numeric text in general
     * mode matches name, id or item; any other text is matched word by word. Each branch pages
     * with limit and offset, advances mOffset per row, toggles the empty-data view and posts the
     * total-count load. A call made while another is still running returns at once.
     */
    public void Lista(String textoPesquisa, boolean reiniciarPaginacao) {
        //filtro: texto com a informação digitada e boolean com valor para reinicialização
        if (mLoading) return;
        try {
            //mudando o state do loading
            mLoading = true;
            // True starts again from the first page; false continues from the current mOffset,
            // appending the next page to the rows already shown.
            if (reiniciarPaginacao)
                //reinicializando objetos
                reinicializaLista();
            //campos da tabela CONTROLE_DE_CAIXA
            String strCampoid_pessoa = BeeUtils.getCampoWhereSemAcento("id_pessoa");
            String strCampoNm_Pessoa = BeeUtils.getCampoWhereSemAcento("nm_pessoa");
            String strCampods_item = BeeUtils.getCampoWhereSemAcento("ds_item");
            //forçar limite de 50 em cada busca
            if (cCountLimit <= 0)
                cCountLimit = 50;
            //auxiliando
            Cursor c = null;
            // The text is lowercased here, whatever case the caller passed, and its length picks
            // the branch. Empty text always takes the first branch, even when TP_CODIGO is
            // selected.
            String textoPesquisaUpper = textoPesquisa.toLowerCase();
            try {
                //aqui é montado o select e carregada a página atual da lista
                if (!(textoPesquisaUpper.length() > 0)) {
                    // Stored in the base class field without limit and offset, so the query covers
                    // every matching row and not just the page.
                    mSQLTotalRegistros = "select * from CONTROLE_DE_CAIXA p  " + strFiltroOrdem;
                    // Paging example: the first call uses limit 50 offset 0, 50 rows raise mOffset
                    // to 50, and the next call asks for limit 50 offset 50.
                    String ordemConfigurada = " limit " + cCountLimit + " offset " + mOffset;
                    String sql = mSQLTotalRegistros + ordemConfigurada;
                    BeeUtils.closeCursor(c);
                    c = db_r3Att.rawQuery(sql, null);
                    // Each row read increments mOffset, so a page that returns fewer than 50 rows
                    // leaves the offset at the real count.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        //passando as informações para a lista
                        mModel.add(new ModeloItemControleCaixasLista("",
                            BeeUtils.getCursorInt(c, "ID_PESSOA")
                            ,BeeUtils.getCursorStr(c, "NM_PESSOA")
                            ,BeeUtils.getCursorInt(c, "ID_ITEM_CAIXA")
                            ,BeeUtils.getCursorStr(c, "DS_ITEM")
                            ,BeeUtils.getCursorInt(c, "QT_ENTRADA")
                            ,BeeUtils.getCursorInt(c, "QT_SAIDA")
                            ,BeeUtils.getCursorInt(c, "QT_SALDO")));
                        //incremetando o offset
                        mOffset++;
                        c.moveToNext();
                    }
                    //verificando campos vazios
                    setSemDadosVisivel(mModel.isEmpty());
                    //realizando o load dos totais
                    mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
                } else if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_CODIGO)) {
                    // Numeric text is used as is and other text is quoted and escaped, e.g. 12
                    // gives ID_PESSOA = 12 and abc gives ID_PESSOA = 'abc'.
                    String idPesquisa = BeeUtils.verificaSeInteiro(textoPesquisaUpper)
                            ? textoPesquisaUpper
                            : "'" + escaparAspas(textoPesquisaUpper) + "'";
                    mSQLTotalRegistros = "select * from CONTROLE_DE_CAIXA p where ID_PESSOA = " + idPesquisa + " " + strFiltroOrdem;
                    String ordemConfigurada = " limit " + cCountLimit + " offset " + mOffset;
                    String sql = mSQLTotalRegistros + ordemConfigurada;
                    BeeUtils.closeCursor(c);
                    c = db_r3Att.rawQuery(sql, null);
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        //passando as informações para a lista
                        mModel.add(new ModeloItemControleCaixasLista("",
                                BeeUtils.getCursorInt(c, "ID_PESSOA")
                                ,BeeUtils.getCursorStr(c, "NM_PESSOA")
                                ,BeeUtils.getCursorInt(c, "ID_ITEM_CAIXA")
                                ,BeeUtils.getCursorStr(c, "DS_ITEM")
                                ,BeeUtils.getCursorInt(c, "QT_ENTRADA")
                                ,BeeUtils.getCursorInt(c, "QT_SAIDA")
                                ,BeeUtils.getCursorInt(c, "QT_SALDO")));
                        //incremetando o offset
                        mOffset++;
                        c.moveToNext();
                    }
                    //verificando campos vazios
                    setSemDadosVisivel(mModel.isEmpty());
                    //realizando o load dos totais
                    mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
                } else if (BeeUtils.verificaSeInteiro(textoPesquisaUpper)) {
                    // Numeric text in general mode matches a name or description containing the
                    // digits, or an exact ID_PESSOA, e.g. 7 finds pessoa 7 and also items whose
                    // description contains 7.
                    mSQLTotalRegistros = "select * from CONTROLE_DE_CAIXA p where ("
                            + strCampoNm_Pessoa + " like '%" + escaparAspas(BeeUtils.semAcento(textoPesquisaUpper)) + "%' or "
                            + "ID_PESSOA" + "=" + textoPesquisaUpper + " or "
                            + strCampods_item + " like '%" + escaparAspas(BeeUtils.semAcento(textoPesquisaUpper)) + "%')  " + strFiltroOrdem;
                    //realizando os filtros do filtro
                    String ordemConfigurada = " limit " + cCountLimit + " offset " + mOffset;
                    String sql = mSQLTotalRegistros + ordemConfigurada;
                    BeeUtils.closeCursor(c);
                    c = db_r3Att.rawQuery(sql, null);

                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        //passando as informações para a lista
                        mModel.add(new ModeloItemControleCaixasLista("",
                                BeeUtils.getCursorInt(c, "ID_PESSOA")
                                ,BeeUtils.getCursorStr(c, "NM_PESSOA")
                                ,BeeUtils.getCursorInt(c, "ID_ITEM_CAIXA")
                                ,BeeUtils.getCursorStr(c, "DS_ITEM")
                                ,BeeUtils.getCursorInt(c, "QT_ENTRADA")
                                ,BeeUtils.getCursorInt(c, "QT_SAIDA")
                                ,BeeUtils.getCursorInt(c, "QT_SALDO")));
                        //incremetando o offset
                        mOffset++;
                        c.moveToNext();
                    }
                    //verificando campos vazios
                    setSemDadosVisivel(mModel.isEmpty());
                    //realizando o load dos totais
                    mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
                } else {
                    // Each word must appear in the same column. For "ana caixa" the name group
                    // becomes like '%ana%' and like '%caixa%', and the same is built for id and
                    // item.
                    StringBuilder sql = new StringBuilder("select * from CONTROLE_DE_CAIXA p where ");
                    StringBuilder where_nm_pessoa = new StringBuilder();
                    StringBuilder where_nm_cliente = new StringBuilder();
                    StringBuilder where_nm_item = new StringBuilder();
                    //dividindo a entrada de digitação
                    String[] palavra = textoPesquisaUpper.split(" ");
                    //adicionando o select gerado para cada palavra digitada
                    for (int i = 0; i < palavra.length; i++) {
                        // The first word needs no joining and later words are joined with and, so
                        // every word must match.
                        if (i > 0) {
                            where_nm_pessoa.append(" and ");
                            where_nm_cliente.append(" and ");
                            where_nm_item.append(" and ");
                        }
                        where_nm_pessoa.append(strCampoid_pessoa + " like '%" + escaparAspas(BeeUtils.semAcento(palavra[i])) + "%' ");
                        where_nm_cliente.append(strCampoNm_Pessoa + " like '%" + escaparAspas(BeeUtils.semAcento(palavra[i])) + "%' ");
                        where_nm_item.append(strCampods_item + " like '%" + escaparAspas(BeeUtils.semAcento(palavra[i])) + "%' ");
                    }
                    // The three per-column groups are joined with or, so a row is kept when any
                    // one column contains all the words.
                    mSQLTotalRegistros = (sql
                            .append("(")
                            .append("(").append(where_nm_pessoa).append(")").append(" or ")
                            .append("(").append(where_nm_cliente).append(")").append(" or ")
                            .append("(").append(where_nm_item).append(")").append(") ")
                            .append("")
                            .append(" ")
                            .append(strFiltroOrdem)).toString();
                    //realizando os filtros do filtro
                    String ordemConfigurada = " limit " + cCountLimit + " offset " + mOffset;
                    String ssql = mSQLTotalRegistros + ordemConfigurada;
                    BeeUtils.closeCursor(c);
                    c = db_r3Att.rawQuery(ssql, null);
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        //passando as informações para a lista
                        mModel.add(new ModeloItemControleCaixasLista("",
                                BeeUtils.getCursorInt(c, "ID_PESSOA")
                                ,BeeUtils.getCursorStr(c, "NM_PESSOA")
                                ,BeeUtils.getCursorInt(c, "ID_ITEM_CAIXA")
                                ,BeeUtils.getCursorStr(c, "DS_ITEM")
                                ,BeeUtils.getCursorInt(c, "QT_ENTRADA")
                                ,BeeUtils.getCursorInt(c, "QT_SAIDA")
                                ,BeeUtils.getCursorInt(c, "QT_SALDO")));
                        //incremetando o offset
                        mOffset++;
                        c.moveToNext();
                    }
                    //verificando campos vazios
                    setSemDadosVisivel(mModel.isEmpty());
                    //realizando o load dos totais
                    mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
                }
            } catch (Exception ex) {
                // The error is shown with an option to email it; the inner finally closes the
                // cursor and the outer finally clears the loading flag, so later loads are not
                // blocked.
                ex.printStackTrace();
                BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar a lista de controle de caixas.", ex);
            } finally {
                //fechar cursor
                BeeUtils.closeCursor(c);
            }
        } finally {
            //mudando o state do loading
            mLoading = false;
        }
    }

    public void setTextoPesquisa(String textoPesquisa) {
        // Only stores the text; pesquisar or a next-page load puts it into effect.
        mTextoPesquisa = textoPesquisa;
    }

    public boolean pesquisar() {
        // Reloads from the first page with the stored text; the caller always receives true.
        Lista(mTextoPesquisa.toUpperCase(), true);
        return true;
    }

    public boolean tipoPesquisaGeral() {
        // Clearing the text makes the reload list all rows.
        mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean tipoPesquisaCodigo() {
        // The text is cleared too, so this reload lists all rows until code text is searched.
        mTipoPesquisa = TIPO_PESQUISA.TP_CODIGO;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean ordemCodigo() {
        // Writes 0, which readConfigOrder maps back to id_pessoa on the next start.
        strFiltroOrdem = " order by id_pessoa";
        saveConfigOrder(0);
        return pesquisar();
    }

    public boolean ordemDescricao() {
        strFiltroOrdem = " order by nm_pessoa";
        saveConfigOrder(1);
        return pesquisar();
    }

    //SALVA A CONFIGURACAO DE ORDEM DA PESQUISA LEITURA
    private void saveConfigOrder(int cTipo) {
        // Has no where clause, so every configlocal row gets the value.
        db_r3.execSQL("update configlocal set cdc_ordem = " + cTipo);
    }

    public int readConfigOrder() {
        // Returns the stored code, or -1 when configlocal has no row. Codes other than 0, 1 or 2
        // are returned but leave strFiltroOrdem as it was.
        int nRet = -1;
        Cursor cursor = null;
        try {
            cursor = db_r3.rawQuery("select cdc_ordem from configlocal", null);
            // An empty cursor reports after-last, so nothing is read and -1 is kept.
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                int nValue = BeeUtils.getCursorInt(cursor, "cdc_ordem");
                nRet = nValue;
                switch (nValue) {
                    case 0:
                        strFiltroOrdem = " order by id_pessoa";
                        break;
                    case 1:
                        strFiltroOrdem = " order by nm_pessoa";
                        break;
                    case 2:
                        strFiltroOrdem = " order by ds_item";
                        break;
                }
            }
        } finally {
            BeeUtils.closeCursor(cursor);
        }
        return nRet;
    }

    public boolean layoutVertical() {
        // Saves 0, rebuilds the list for the vertical layout and reloads from the first page.
        mTipoListagem = BeeConstantes.TIPO_LISTAGEM.LISTAGEM_VERTICAL;
        saveLayoutLista(0);
        configListScroll();
        return pesquisar();
    }

    public boolean layoutGrade() {
        // Saves 1 and rebuilds as a grid before reloading, so the new layout is used for the
        // reloaded rows.
        mTipoListagem = BeeConstantes.TIPO_LISTAGEM.LISTAGEM_GRADE;
        saveLayoutLista(1);
        //configurações
        configListScroll();
        return pesquisar();
    }

    private void saveLayoutLista(int tipoLista) {
        // Writes the venda_layout column of every configlocal row; readLayoutLista reads that same
        // column.
        db_r3.execSQL("update configlocal set venda_layout = " + tipoLista);
    }

    public int readLayoutLista() {
        // Maps 0 to vertical and 1 to grid; other codes keep the current mTipoListagem, and -1
        // means no configlocal row.
        int nRet = -1;
        Cursor cursor = null;
        try {
            cursor = db_r3.rawQuery("select venda_layout from configlocal", null);
            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                int nValue = BeeUtils.getCursorInt(cursor, "venda_layout");
                nRet = nValue;
                switch (nValue) {
                    case 0:
                        mTipoListagem = BeeConstantes.TIPO_LISTAGEM.LISTAGEM_VERTICAL;
                        break;
                    case 1:
                        mTipoListagem = BeeConstantes.TIPO_LISTAGEM.LISTAGEM_GRADE;
                        break;
                }
            }
        } finally {
            BeeUtils.closeCursor(cursor);
        }
        return nRet;
    }

    @Override
    public void getTotalRegistros() {
        // Gives the base class the user database, the same one the list pages are read from.
        super.getTotalRegistros(db_r3Att);
    }

    @Override
    public void inserirDadosIniciais() {
        // The first page always uses empty text, so the first load shows all rows in the saved
        // order.
        Lista("", false);
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        // Continues paging with the current search text; the false flag keeps the rows already
        // loaded.
        Lista(mTextoPesquisa.toUpperCase(), false);
        notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for an OK result with data; the edit form is opened with request code 3.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                //atualizando devolvido e saldo do item editado
                int qtQuantidade = data.getExtras().getInt("QT_QUANTIDADE");
                mHolder.txtDevolvidoCDC.setText(BeeUtils.formataInteiro(qtQuantidade));
                // Shows the returned quantity as devolvido and takes it from the row's saldo, e.g.
                // saldo 10 with quantity 3 shows 7. The model itself is not changed, and any
                // failure, such as missing extras, is printed and ignored.
                mHolder.txtSaldoCDC.setText(BeeUtils.formataInteiro(mHolder.model.getQtSaldo() - qtQuantidade));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets an OK result and goes back to the previous fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity();
            setResult(Activity.RESULT_OK, null);
            fragmentoVoltar();
        }
        // Returns true for every key, back or not.
        return true;
    }

//####################### HANDLER ##############################
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            //validando botao
            boolean lbtVoltar = (paramView.getId() == 50 || paramView.getId() == 51);
            // Local dialog, separate from the base class's loading flag that Lista checks.
            BeeLoading mLoading = null;
            if (!lbtVoltar) {
                //setando o loading
                mLoading = new BeeLoading(cnt);
                //chamando o thread que irá exibir o loading
                mLoading.handleMsg.start();
            }
            //realizando ação de acordo com o botão pressionado
            if ((paramView.getId() == 1) || (paramView.getId() == 2) ||
                    (paramView.getId() == 3)) {
            } else if (paramView.getId() == 4) {
                //realizando a pesquisa
                Lista(mTextoPesquisa.toUpperCase(), true);
            } else if (paramView.getId() == 5) {
                // Id 5 comes from the row edit listener, which set mHolder just before this call.
                editar();
            }
            //fechando o teclado
            BeeUtils.esconderTeclado(cnt, getView());
            // Cancelled only when it was created, so the same check is needed to avoid using a
            // null dialog.
            if (!lbtVoltar)
                //cancelando o loading da open form
                mLoading.cancel();
        }//fim do onclick
    };

    //###################### FIM DO HANDLER ###########################
    //################################################################################## ACTIONS(BTN AÇÃO) ################################################################
    private enum TIPO_RETORNO {
        /**
         * Set on each row click to record which action the click stands for.
         */
        TP_EDITAR
    }

    private enum TIPO_PESQUISA {
        /**
         * TP_GERAL is the start value.
         */
        TP_GERAL, TP_CODIGO
    }

    //botao editar
    private void editar() {
        // Copies every field of the clicked row's model so the edit form opens filled in; it is
        // opened with request code 3, which brings the answer back to onActivityResult.
        Bundle extras = new Bundle();
        extras.putSerializable("CONFIG", config);
        extras.putInt("ID_PESSOA", mHolder.model.getIdPessoa());
        extras.putString("NM_PESSOA", mHolder.model.getNmPessoa());
        extras.putInt("ID_ITEM_CAIXA", mHolder.model.getIdItemCaixa());
        extras.putString("DS_ITEM", mHolder.model.getDsItem());
        extras.putInt("QT_ENTRADA", mHolder.model.getQtEntrada());
        extras.putInt("QT_SAIDA", mHolder.model.getQtSaida());
        extras.putInt("QT_SALDO", mHolder.model.getQtSaldo());
        //Abrindo form
        BeeUtils.navegacao(ControleCaixasCadForm.class, extras, true, this, 3);
    }

    /**
     * Hidden copy of a letter button that sends its clicks to the shared handler.
     */
    public class Letra {
        private Button btnLetra;

        public Letra(Button paramButton) {
            cloneLetra(paramButton);
        }

        //Método para clonar o botão das letras
        public void cloneLetra(Button paramButton) {
            btnLetra = new Button(getActivity());
            btnLetra.setLayoutParams(paramButton.getLayoutParams());       //herdando parâmetros
            //Herdando o style
            btnLetra.setPadding(paramButton.getPaddingLeft(), paramButton.getPaddingTop(), paramButton.getPaddingRight(), paramButton.getPaddingBottom());
            btnLetra.setText(paramButton.getText());                       //herdando o nome do botão
            btnLetra.setVisibility(View.GONE);                             //ocultando o botão
            btnLetra.setTag(paramButton.getTag());                         //herdando o tag
            btnLetra.setOnClickListener(handler);                          //ouvindo o botão
            btnLetra.setTextSize(TypedValue.COMPLEX_UNIT_PX, cnt.getResources().getDimension(R.dimen.sizeTextButtonFiltroLetra));  //setando o tamanho do texto
            btnLetra.setTextColor(paramButton.getTextColors());            //setando cor
            btnLetra.setBackgroundDrawable(paramButton.getBackground());   //setando o background
            // Id 1 makes a click show and cancel the loading dialog and hide the keyboard, with no
            // other action in the handler.
            btnLetra.setId(1);                                             //definindo a id
        }
    }
    //fim do botão

}
