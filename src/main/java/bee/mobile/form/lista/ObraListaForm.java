/*
 * Lists rows of the OBRA table from a local SQLite database in a paged RecyclerView fragment. It
 * supports a free-text or exact-code search, a sort order saved in configlocal, swipe buttons to
 * edit or delete a row, and a confirmation before deleting. onActivityCreated opens both
 * databases, restores the saved order, wires the views and swipe controller, then posts a delayed
 * message to the inherited load handler. Pages of rows are appended by ListaObra through the
 * inherited mModel and mOffset. Row actions share mCodigoObra, which preparaRegistro must set
 * before editar, excluirPergunta or excluir runs.
 */
package bee.mobile.form.lista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import bee.mobile.form.cadastro.ObraCadForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMaps;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.MenuList;
import bee.mobile.utils.listscroll.holder.HolderCliente;
import bee.mobile.utils.listscroll.holder.HolderObraLista;
import bee.mobile.utils.listscroll.list.BeeFragmentObraLista;
import bee.mobile.utils.listscroll.model.ModeloItemObraLista;
import bee.mobile.utils.maps.MapAPIActivity;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.ArrayList;
import java.util.List;

public class ObraListaForm extends BeeFragmentObraLista {


    private static final String TEXT_BAIRRO = "Bairro: ";
    private static final String TEXT_CIDADE = "Cidade: ";
    private static final String TEXT_ENDERECO = "Endereço: ";
    private static final String TEXT_COMPLEMENTO = "Complemento: ";

    private CharSequence[] items;
    /**
     * Id of the obra the next edit or delete acts on. preparaRegistro sets it from the tapped or
     * swiped row, and cancelaSelecionados resets it to 0.
     */
    private int mCodigoObra;
    /**
     * db_r3Att holds OBRA and OBRAITEM and serves listing, counting and deleting. db_r3 holds
     * configlocal and OBRAITEM_MOBILE.
     */
    private SQLiteDatabase db_r3Att, db_r3;
    private xConfig xconfig;
    private String[] aryParams;
    /**
     * ORDER BY clause appended to every listing query. It stays empty, meaning unordered, when the
     * saved order code matches none of 0, 1 or 2.
     */
    private String strFiltroOrdem = "";
    Bundle extras = null;
    private int opcaoSelecionada = 0;
    private List<MenuList> objMenu = new ArrayList<>();
    private MenuList opcoes = null;
    private String strParams = "";

    private String NomeClienteSel = "";
    private int CodigoClienteSel = 0;
    /**
     * Last search text, reused when scrolling loads further pages so that later pages keep the
     * same filter.
     */
    private String mTextoPesquisa = "";
    /**
     * Chooses between the multi-column LIKE search and the exact ID_OBRA match in ListaObra.
     */
    private TIPO_PESQUISA mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;

    private CharSequence[] items1;
    private CharSequence[] items2;
    private CharSequence[] itens;

    private String cCodigoClie;
    private String cNomeClie;



    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_obraform, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Passes the screen labels, toolbar icon and lateral-menu type to the base-class setup.
        super.onActivityCreated(savedInstanceState, "Obra", "Listagem", R.drawable.ic_toolbar_obra, MainActivity.TIPO_MENU.MENU_LATERAL);

        // The arguments must carry a serializable "CONFIG". It is forwarded to ObraCadForm and to
        // the map activity.
        xconfig = (xConfig) getArguments().getSerializable("CONFIG");

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();
        // Must run after db_r3 is assigned, because it queries configlocal there. It sets
        // strFiltroOrdem before the first page is loaded.
        readConfigOrder();

        // Tapping a row selects its obra and opens it in the edit screen.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparaRegistro(v);
                editar();
            }
        };
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvObra);
        mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
        mTotalRegistro = (TextView) findViewById(R.id.totalRegistro);
        configListScroll();
        setExibirProgressbar(true);
        setExibirTotalRegistros(true);
        // Builds three underlay buttons for every swiped row. Excluir and Editar find the row view
        // through the layout manager by adapter position, then read the obra id from its tag.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(ObraListaForm.this.getActivity(), "Requisição", 0, ObraListaForm.this.getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel3), new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                    }
                }));

                underlayButtons.add(new UnderlayButton(ObraListaForm.this.getActivity(), "Excluir", 0, ObraListaForm.this.getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2), new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                        View v = mLinearLayoutManager.findViewByPosition(pos);
                        preparaRegistro(v);
                        excluirPergunta();
                    }
                }));

                underlayButtons.add(new UnderlayButton(ObraListaForm.this.getActivity(), "Editar", 0, ObraListaForm.this.getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1), new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                        View v = mLinearLayoutManager.findViewByPosition(pos);
                        preparaRegistro(v);
                        editar();
                    }
                }));
            }
        };

        // The 50 ms delay lets this method and the view setup finish before the first load is
        // triggered.
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    /**
     * item indexes objMenu. Only the entry's codigo is kept, in opcaoSelecionada.
     */
    public void executaClick(int item) {
        //Pega o id do menu
        int id = objMenu.get(item).getId();
        opcaoSelecionada = objMenu.get(item).getCodigo();
    }


    /**
     * Opens ObraCadForm with the config and mCodigoObra, as request code 1. mCodigoObra is 0
     * unless preparaRegistro ran first.
     */
    public void editar() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putInt("CODIGO", mCodigoObra);
        BeeUtils.navegacao(ObraCadForm.class, bundle, true, this, 1);
    }

    /**
     * Stores the text and reruns the search only when BeeUtils.verificaVazio returns true for it.
     */
    public void setTextoPesquisa(String texto) {
        mTextoPesquisa = texto;
        if (BeeUtils.verificaVazio(mTextoPesquisa))
            pesquisar();

    }

    /**
     * Always upper-cases the text and clears the list first, so results restart from the first
     * page.
     */
    public boolean pesquisar() {
        ListaObra(mTextoPesquisa.toUpperCase(), false, false, true);
        return true;
    }

    /**
     * Switching the search type also clears the text, so the list reloads unfiltered.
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

    /**
     * Each ordem method sets the clause and stores its code, which matches the readConfigOrder
     * switch: 0 is ID, 1 is name, 2 is client. It then reruns the search.
     */
    public boolean ordemCodigo() {
        strFiltroOrdem = " order by ID_OBRA";
        saveConfigOrder(0);
        return pesquisar();
    }

    public boolean ordemNome() {
        strFiltroOrdem = " order by NM_OBRA";
        saveConfigOrder(1);
        return pesquisar();
    }

    public boolean ordemCliente() {
        strFiltroOrdem = " order by NM_NOME";
        saveConfigOrder(2);
        return pesquisar();
    }

    private void saveConfigOrder(int codigo) {
        // No WHERE clause is used, so every configlocal row gets the code.
        db_r3.execSQL("update configlocal set obralista_ordem = " + codigo);
    }

    /**
     * Reads the first configlocal row and returns its stored code. It returns -1 when the table
     * has no rows, leaving strFiltroOrdem unchanged.
     */
    public int readConfigOrder() {
        Cursor dbCursor = null;
        int retorno = -1;
        try {
            String campo = "obralista_ordem";
            dbCursor = db_r3.rawQuery("select obralista_ordem from configlocal", null);
            if (dbCursor.isAfterLast() == false) {
                dbCursor.moveToFirst();
                retorno = BeeUtils.getCursorInt(dbCursor, campo);
                switch (retorno) {
                    case 0:
                        strFiltroOrdem = " order by ID_OBRA";
                        break;
                    case 1:
                        strFiltroOrdem = " order by NM_OBRA";
                        break;
                    case 2:
                        strFiltroOrdem = " order by NM_NOME";
                        break;

                }
            }
        } finally {
            dbCursor.close();
        }
        return retorno;
    }

    // Duplica aspas simples para uso seguro dentro de literais SQL
    private static String escapaAspas(String texto) {
        // For example, d'agua becomes d''agua, so the term stays inside its quoted LIKE literal.
        // null passes through unchanged.
        return texto == null ? null : texto.replace("'", "''");
    }


    /**
     * Builds one page query, appends the resulting rows to mModel and advances mOffset. When
     * bLimpaLista is true, the inherited list state is reset before querying.
     */
    public void ListaObra(String cPesquisaBusca, boolean bBuscarNovosRegistros, boolean limpar, boolean bLimpaLista) {
        if (bLimpaLista)
            reinicializaLista();

        // The column expressions come from getCampoWhereSemAcento, and every search term goes
        // through BeeUtils.semAcento before it is compared.
        final String campoID = BeeUtils.getCampoWhereSemAcento("ID_OBRA");
        final String campoNome = BeeUtils.getCampoWhereSemAcento("NM_OBRA");
        final String campoCliente = BeeUtils.getCampoWhereSemAcento("NM_NOME");
        final String campoCidade = BeeUtils.getCampoWhereSemAcento("NM_CIDADE");

        util utils = new util();
        try {
            StringBuilder csql = new StringBuilder();
            csql.append("select * from OBRA");
            // An empty search text selects every row, still in the saved order.
            if (cPesquisaBusca.length() > 0) {
                // Code search compares ID_OBRA with the whole text as one escaped, quoted literal.
                if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_CODIGO))
                    csql.append(" where ID_OBRA = " + DatabaseUtils.sqlEscapeString(cPesquisaBusca));
                else {

                    StringBuilder sqlID = new StringBuilder();
                    StringBuilder sqlNome = new StringBuilder();
                    StringBuilder sqlCliente = new StringBuilder();
                    StringBuilder sqlCidade = new StringBuilder();

                    // Splitting on single spaces, "joao centro" gives two terms. Each column group
                    // requires all terms with AND, and the groups are joined with OR, so a row
                    // matches when any one column contains every word. A double space yields an
                    // empty term, which becomes '%%'.
                    String[] aryFiltros = cPesquisaBusca.toLowerCase().split(" ");
                    for (int iCont = 0; iCont < aryFiltros.length; iCont++) {

                        if (iCont > 0) {
                            sqlID.append(" and ");
                            sqlNome.append(" and ");
                            sqlCliente.append(" and ");
                            sqlCidade.append(" and ");
                        }

                        sqlID.append(campoID +
                                " like " + "'%" + escapaAspas(BeeUtils.semAcento(aryFiltros[iCont])) + "%' ");

                        sqlNome.append(campoNome +
                                " like " + "'%" + escapaAspas(BeeUtils.semAcento(aryFiltros[iCont])) + "%' ");

                        sqlCliente.append(campoCliente +
                                " like " + "'%" + escapaAspas(BeeUtils.semAcento(aryFiltros[iCont])) + "%' ");

                        sqlCidade.append(campoCidade +
                                " like " + "'%" + escapaAspas(BeeUtils.semAcento(aryFiltros[iCont])) + "%' ");

                    }

                    // The final shape is: where ((ID terms) or (name terms) or (client terms) or
                    // (city terms)), followed by the order clause.
                    csql.append(" where (");

                    csql.append("(");
                    csql.append(sqlID);
                    csql.append(")");
                    csql.append(" or ");
                    csql.append("(");
                    csql.append(sqlNome);
                    csql.append(")");
                    csql.append(" or ");
                    csql.append("(");
                    csql.append(sqlCliente);
                    csql.append(")");
                    csql.append(" or ");
                    csql.append("(");
                    csql.append(sqlCidade);
                    csql.append(")");

                    csql.append(") ");
                }
            }
            csql.append(strFiltroOrdem);

            // Saved before LIMIT is added, so the total-count query covers every match rather than
            // one page.
            mSQLTotalRegistros = csql.toString();

            // Fetches 50 rows from mOffset. mOffset grows by one per row read, so after a first
            // full page it is 50 and the next call continues at row 50.
            csql.append(" limit 50 offset " + mOffset);
            Cursor cr = db_r3Att.rawQuery(csql.toString(), null);

            cr.moveToFirst();
            int codigo = 0;
            while (cr.isAfterLast() == false) {
                codigo = cr.getInt(cr.getColumnIndex("ID_OBRA"));
                mModel.add(new ModeloItemObraLista(
                                strParams,
                                codigo,
                                BeeUtils.getCursorStr(cr, "NM_OBRA"),
                                BeeUtils.getCursorStr(cr, "NM_NOME"),
                                BeeUtils.getCursorStr(cr, "NM_CIDADE"),
                                BeeUtils.getCursorStr(cr, "DT_CADASTRO"),
                                BeeUtils.getCursorStr(cr, "DT_PREVISAO")
                        )
                );
                mOffset++;
                cr.moveToNext();
            }
            cr.close();
            // The empty-state view is shown only when no rows have been loaded at all.
            setSemDadosVisivel(mModel.isEmpty());
            // Refreshes the total-count display through the inherited handler after the page is
            // added.
            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);

        } catch (Exception ex) {
            String driver = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
            utils.showmessage(getActivity(), "SQL ERR", driver.toString());
            utils.SaveErrMensagem(driver);
        }


    }

    @Override
    public void getTotalRegistros() {
        // Counts on db_r3Att, the same database the listing reads.
        super.getTotalRegistros(db_r3Att);
    }

    @Override //Inicializar pesquisa
    public void inserirDadosIniciais() {
        // The first load ignores the search text and does not clear the list.
        ListaObra("", false, false, false);
        notifyDataSetChanged();
    }

    @Override //Quando scrolar mais registros do mesmo filtro
    public void inserirNovosDados() {
        // Loads the next page with the current text without clearing, then refreshes the adapter.
        ListaObra(mTextoPesquisa.toUpperCase(), false, false, false);
        notifyDataSetChanged();
    }


    /**
     * Only the Sim button deletes. The message names mCodigoObra, so preparaRegistro must have run
     * first.
     */
    public void excluirPergunta() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Atenção");
        alert.setIcon(R.drawable.ic_icone_msg_excluir);
        alert.setMessage("Excluir obra " + mCodigoObra + " ?\nEsse registro será removido apenas do mobile!");
        alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //Chamada metodo excluir
                excluir();
            }
        });
        alert.show();
    }

    public void excluir() {
        // The obra's item rows are removed from both databases before the OBRA row itself.
        db_r3.execSQL("delete from OBRAITEM_MOBILE where id_obra = " + mCodigoObra);

        db_r3Att.execSQL("delete from OBRAITEM where id_obra = " + mCodigoObra);
        db_r3Att.execSQL("delete from OBRA where id_obra = " + mCodigoObra);
        // pesquisar clears the list and reloads it from the first page, so the deleted row
        // disappears.
        pesquisar();
        notifyDataSetChanged();
    }



    private void preparaRegistro(View v) {
        cancelaSelecionados();
        // The row view's tag must be a HolderObraLista. Its model id becomes the target of the
        // next action.
        mCodigoObra = ((HolderObraLista) v.getTag()).model.getId();
    }

    public void cancelaSelecionados() {
        mCodigoObra = 0;
    }


    private enum TIPO_PESQUISA {TP_GERAL, TP_CODIGO}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On the back key it sets result -1 and leaves through fragmentoVoltar. It returns true for
     * every key code.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity();
            setResult(-1, null);
            fragmentoVoltar();
        }
        return true;
    }

    /**
     * Hides the layoutDetalhes panel of each currently attached row view.
     */
    public void removeSelecionado() {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            ((HolderCliente) mRecyclerView.getChildAt(i).getTag()).layoutDetalhes.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the chosen dialog item index to executaClick.
     */
    DialogInterface.OnClickListener handlerDialog = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int indice) {
            executaClick(indice);
        }
    };

    DialogInterface.OnCancelListener handlerCc = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
        }
    };


    /**
     * One click handler serves several views and dispatches on view id. Id 1 searches the tag
     * text, 3 reruns the current text, 4 lists everything with limpar set, 5 searches the literal
     * "#REC" and 6 opens the map. A loading indicator wraps every branch.
     */
    View.OnClickListener handler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BeeLoading mbeeLoading = new BeeLoading(getActivity());
            mbeeLoading.handleMsg.start();

            if (v.getId() == 1) {
                String cTextoPesquisa = (String) v.getTag();
                ListaObra(cTextoPesquisa, true, false, true);
            }
            if (v.getId() == 3) {
                ListaObra(mTextoPesquisa.toUpperCase(), false, false, true);
            }

            if (v.getId() == 4) {
                ListaObra("", false, true, true);
            }

            if (v.getId() == 5) {
                ListaObra("#REC", false, false, true);
            }

            if (v.getId() == 6) {
                Intent intent = new Intent(getActivity(), MapAPIActivity.class);
                //Pegar Variaveis do Tag e passar pra proxima rotina
                String[] aryEndereco = (String[]) v.getTag();

                intent.putExtra("CONFIG", xconfig);
                intent.putExtra("TIPO_MAPA", BeeMaps.TIPO_MAPA.POSICAO.ordinal());

                intent.putExtra("MARKER_TITULO", aryEndereco[0]);
                intent.putExtra("MARKER_ENDERECO", aryEndereco[1]);

                startActivityForResult(intent, 1);
            }
            // The keyboard is hidden after whichever branch ran, and then the loading indicator is
            // closed.
            BeeUtils.esconderTeclado(getActivity(), getView());
            mbeeLoading.cancel();
        }
    };


}
