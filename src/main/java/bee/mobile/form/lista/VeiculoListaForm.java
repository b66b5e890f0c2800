/*
 * Lists active vehicles (fl_ativo = 'S') from VEICULOS in the user database, with the driver's
 * name from FUNCIONARIOS, fifty rows at a time, and returns the tapped vehicle's details to the
 * caller. The search mode and text in the fields decide the extra AND conditions that
 * carregaVeiculo adds. The sort order is stored in configlocal on the other database and cached in
 * strFiltroOrdem by readConfigOrder. Paging relies on mOffset, which grows by one per loaded row,
 * and on reinicializaLista when a search restarts. onActivityCreated must open both databases and
 * read the order before the first page loads.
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
import bee.mobile.utils.listscroll.holder.HolderVeiculoLista;
import bee.mobile.utils.listscroll.list.BeeFragmentVeiculoLista;
import bee.mobile.utils.listscroll.model.ModeloItemVeiculoLista;

public class VeiculoListaForm extends BeeFragmentVeiculoLista {
    /**
     * Picks which column carregaVeiculo matches non-empty text against; TP_GERAL searches six
     * columns at once.
     */
    private enum TIPO_PESQUISA{
        TP_GERAL,               //pesquisa geral
        TP_CODIGO,              //pesquisa por código do veículo
        TP_NOME,                //pesquisa por descrição do veículo
        TP_PLACA,               //pesquisa por placa do veículo
        TP_NUMERO_INTERNO,      //pesquisa por número interno do veículo
    }

    private xConfig xconfig;
    private SQLiteDatabase db_r3;
    private SQLiteDatabase db_r3Att;

    /**
     * ORDER BY suffix cached by readConfigOrder; it stays empty, so rows come unsorted, until
     * configlocal holds 0 or 1.
     */
    private String strFiltroOrdem = "";
    Bundle extras = null;
    private String mTextoPesquisa = "";
    private TIPO_PESQUISA mTipoPesquisa = TIPO_PESQUISA.TP_GERAL;

    private LinearLayout layoutGeral;

    /**
     * Stores the text but runs a fresh search only when BeeUtils.verificaVazio returns true for
     * it; otherwise the text is used by the next pesquisar or inserirNovosDados call.
     */
    public void setTextoPesquisa(String texto) {
        mTextoPesquisa = texto;
        if(BeeUtils.verificaVazio(mTextoPesquisa)) {
            pesquisar();
        }
    }

    /**
     * Restarts from the first page with the stored text in upper case; always returns true.
     */
    public boolean pesquisar() {
        carregaVeiculo(mTextoPesquisa.toUpperCase(), true);
        return true;
    }

    /**
     * Each mode switch clears the text and reloads from the first page, returning true, so the new
     * mode starts unfiltered.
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

    public boolean tipoPesquisaPlaca() {
        mTipoPesquisa = TIPO_PESQUISA.TP_PLACA;
        mTextoPesquisa = "";
        return pesquisar();
    }

    public boolean tipoPesquisaNumeroInterno() {
        mTipoPesquisa = TIPO_PESQUISA.TP_NUMERO_INTERNO;
        mTextoPesquisa = "";
        return pesquisar();
    }

    /**
     * Order 0 sorts by ID_VEICULO; the reload from row one makes the whole list follow the new
     * order.
     */
    public boolean ordemCodigo() {
        saveConfigOrder(0);
        return pesquisar();
    }

    /**
     * Order 1 sorts by DS_VEICULO, with DS_MODELO and then DS_FABRICANTE breaking ties.
     */
    public boolean ordemDescricao() {
        saveConfigOrder(1);
        return pesquisar();
    }

    /**
     * The UPDATE has no WHERE, so it writes every configlocal row; the re-read then refreshes
     * strFiltroOrdem for the caller's search.
     */
    private void saveConfigOrder(int ordem) {
        db_r3.execSQL("update configlocal set veiculolista_ordem = " + ordem);
        readConfigOrder();
    }

    /**
     * Reads only the first configlocal row; values other than 0 or 1 leave strFiltroOrdem
     * unchanged. Returns -1 when the table is empty, because a fresh cursor over no rows already
     * reports isAfterLast.
     */
    public int readConfigOrder() {
        int ordem = -1;
        Cursor cursor = null;
        try {
            cursor = db_r3.rawQuery("select veiculolista_ordem from configlocal", null);

            if (!cursor.isAfterLast()) {
                cursor.moveToFirst();
                ordem = BeeUtils.getCursorInt(cursor, "veiculolista_ordem");

                switch (ordem) {
                    case 0:
                        strFiltroOrdem = " order by ID_VEICULO";
                        break;
                    case 1:
                        strFiltroOrdem = " order by DS_VEICULO, DS_MODELO, DS_FABRICANTE";
                        break;
                }
            }
        } finally {
            // Closes the cursor even when reading the column throws.
            cursor.close();
        }
        return ordem;
    }

    /**
     * Appends up to 50 matching active vehicles to mModel from mOffset; refazLista true
     * reinitialises the list first.
     */
    public void carregaVeiculo(String texto, boolean refazLista) {
        if(refazLista) {
            reinicializaLista();
        }

        // Column expressions for general search, each compared with words passed through
        // BeeUtils.semAcento.
        String campoCodigo = BeeUtils.getCampoWhereSemAcento("ID_VEICULO");
        String campoDescricao = BeeUtils.getCampoWhereSemAcento("DS_VEICULO");
        String campoModelo = BeeUtils.getCampoWhereSemAcento("DS_MODELO");
        String campoFabricante = BeeUtils.getCampoWhereSemAcento("DS_FABRICANTE");
        String campoPlaca = BeeUtils.getCampoWhereSemAcento("DS_PLACA");
        String campoNumeroInterno = BeeUtils.getCampoWhereSemAcento("NR_INTERNO");

        util utilform = new util();
        try {
            //Escapa as aspas simples antes de montar o SQL
            texto = texto.replace("'", "''");

            StringBuilder sttpesquisa = new StringBuilder();
            // The left join keeps vehicles without a matching driver; for them NM_FUNCIONARIO
            // comes back null.
            sttpesquisa.append("select v.*, f.NM_FUNCIONARIO ");
            sttpesquisa.append("from VEICULOS v ");
            sttpesquisa.append(" left join FUNCIONARIOS f on (f.ID_PESSOA = v.ID_PESSOAMOTORISTA) ");

            //Filtro de veículos ativos
            sttpesquisa.append(" where fl_ativo = 'S'");

            // The active filter has already opened the WHERE clause, so every search condition
            // joins it with and; empty text leaves only that filter.
            if (texto.length() > 0) {
                if(mTipoPesquisa.equals(TIPO_PESQUISA.TP_CODIGO)) {
                    // Code and número interno modes need an exact match with the upper-cased text;
                    // name and placa modes use LIKE with wildcards on both sides.
                    sttpesquisa.append(" and ID_VEICULO = '" + texto + "'");
                } else if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_NOME)) {
                    sttpesquisa.append(" and DS_VEICULO LIKE '%" + texto + "%'");
                } else if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_PLACA)) {
                    sttpesquisa.append(" and DS_PLACA LIKE '%" + texto + "%'");
                } else if (mTipoPesquisa.equals(TIPO_PESQUISA.TP_NUMERO_INTERNO)) {
                    sttpesquisa.append(" and NR_INTERNO = '" + texto + "'");
                } else {
                    // General mode matches when any one of the six columns holds every word.
                    // Example: "FIAT UNO" becomes fiat and uno, and the description group reads
                    // description like '%fiat%' and description like '%uno%'. The same group is
                    // built for code, model, manufacturer, plate and internal number, and the six
                    // groups are joined with or. Repeated spaces give empty words and so like
                    // '%%'.
                    StringBuilder condicaoCodigo = new StringBuilder();
                    StringBuilder condicaoDescricao = new StringBuilder();
                    StringBuilder condicaoModelo = new StringBuilder();
                    StringBuilder condicaoFabricante = new StringBuilder();
                    StringBuilder condicaoPlaca = new StringBuilder();
                    StringBuilder condicaoNumeroInterno = new StringBuilder();
                    String[] aTexto = texto.toLowerCase().split(" ");
                    for(int i = 0; i < aTexto.length; i++) {
                        if(i > 0) {
                            condicaoCodigo.append(" and ");
                            condicaoDescricao.append(" and ");
                            condicaoModelo.append(" and ");
                            condicaoFabricante.append(" and ");
                            condicaoPlaca.append(" and ");
                            condicaoNumeroInterno.append(" and ");
                        }
                        condicaoCodigo.append(campoCodigo + " like '%" + BeeUtils.semAcento(aTexto[i]) + "%' ");
                        condicaoDescricao.append(campoDescricao + " like '%" + BeeUtils.semAcento(aTexto[i]) + "%' ");
                        condicaoModelo.append(campoModelo + " like '%" + BeeUtils.semAcento(aTexto[i]) + "%' ");
                        condicaoFabricante.append(campoFabricante + " like '%" + BeeUtils.semAcento(aTexto[i]) + "%' ");
                        condicaoPlaca.append(campoPlaca + " like '%" + BeeUtils.semAcento(aTexto[i]) + "%' ");
                        condicaoNumeroInterno.append(campoNumeroInterno + " like '%" + BeeUtils.semAcento(aTexto[i]) + "%' ");
                    }
                    // The outer parentheses keep the or-groups inside the fl_ativo condition;
                    // without them and would bind first and inactive vehicles could match.
                    sttpesquisa.append(" and (");
                    sttpesquisa.append("(");
                    sttpesquisa.append(condicaoCodigo);
                    sttpesquisa.append(")");
                    sttpesquisa.append(" or ");
                    sttpesquisa.append("(");
                    sttpesquisa.append(condicaoDescricao);
                    sttpesquisa.append(")");
                    sttpesquisa.append(" or ");
                    sttpesquisa.append("(");
                    sttpesquisa.append(condicaoModelo);
                    sttpesquisa.append(")");
                    sttpesquisa.append(" or ");
                    sttpesquisa.append("(");
                    sttpesquisa.append(condicaoFabricante);
                    sttpesquisa.append(")");
                    sttpesquisa.append(" or ");
                    sttpesquisa.append("(");
                    sttpesquisa.append(condicaoPlaca);
                    sttpesquisa.append(")");
                    sttpesquisa.append(" or ");
                    sttpesquisa.append("(");
                    sttpesquisa.append(condicaoNumeroInterno);
                    sttpesquisa.append(")");
                    sttpesquisa.append(") ");
                }
            }

            //Adiciona a "order by" e o limite de registros
            sttpesquisa.append(strFiltroOrdem).append(" limit 50 offset " + mOffset);

            // mOffset grows by one per row read, so the next call starts after the last vehicle
            // loaded.
            Cursor cursor_app = db_r3Att.rawQuery(sttpesquisa.toString(),null);
            cursor_app.moveToFirst();
            while (!cursor_app.isAfterLast()) {
                int codigoVeiculo = cursor_app.getInt(cursor_app.getColumnIndex("ID_VEICULO"));
                int codigoMotorista = BeeUtils.getCursorInt(cursor_app,"ID_PESSOAMOTORISTA");
                String nomeMotorista = BeeUtils.getCursorStr(cursor_app,"NM_FUNCIONARIO");
                String nomeVeiculo =  BeeUtils.getCursorStr(cursor_app,"DS_VEICULO");
                String descricaoModelo =  BeeUtils.getCursorStr(cursor_app,"DS_MODELO");
                String descricaoFabricante =  BeeUtils.getCursorStr(cursor_app,"DS_FABRICANTE");
                String placaVeiculo =  BeeUtils.getCursorStr(cursor_app,"DS_PLACA");
                String numerointerno =  BeeUtils.getCursorStr(cursor_app,"NR_INTERNO");
                int anomodelo = BeeUtils.getCursorInt(cursor_app, "NR_ANOMODELO");
                String cor =  BeeUtils.getCursorStr(cursor_app,"DS_COR");
                String trabalhahorimetro =  BeeUtils.getCursorStr(cursor_app,"FL_TRABALHAHORIMETRO");

                //Adiciona a lista principal, que sera exibido na tela
                mModel.add(new ModeloItemVeiculoLista("", codigoVeiculo, nomeVeiculo, descricaoModelo, descricaoFabricante, placaVeiculo, numerointerno, anomodelo, cor, trabalhahorimetro,
                                                        codigoMotorista, nomeMotorista));
                mOffset++;
                cursor_app.moveToNext();
            }
            cursor_app.close();
            // The empty-data state follows whether mModel holds any row after this load.
            setSemDadosVisivel(mModel.isEmpty());
        }
        catch(Exception e) {
            // Failures are shown under the SQL ERR title and the same prefixed text goes to
            // util.SaveErrMensagem; rows added before the failure stay in the list.
            String m = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            utilform.showmessage(getActivity(),"SQL ERR", m);
            utilform.SaveErrMensagem(m);
        }
    }

    /**
     * First load from the base class: empty text and no reset, so it reads from the current
     * mOffset.
     */
    @Override
    public void inserirDadosIniciais() {
        carregaVeiculo("",false);
    }

    /**
     * Loads the next page for the stored text without a reset, then refreshes the adapter so the
     * appended rows show.
     */
    @Override
    public void inserirNovosDados() {
        carregaVeiculo(mTextoPesquisa.toUpperCase(), false);
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.activity_veiculoform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments must carry CONFIG, and both databases and the saved order must be in place
        // before the first carregaVeiculo call uses them.
        super.onActivityCreated(savedInstanceState, "Veículos", "Listagem", R.drawable.ic_toolbar_veiculo, MainActivity.TIPO_MENU.MENU_BACK, true, null);
        Bundle params = getArguments();
        xconfig = (xConfig) params.getSerializable("CONFIG");

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        readConfigOrder();

        // Tapping a row first stores it as the result, then leaves the fragment.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preparaRegistro(view);
                fragmentoVoltar();
            }
        };

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvVeiculo);
        configListScroll();
        setExibirProgressbar(true);

        layoutGeral = (LinearLayout) findViewById(R.id.LayoutGeral);
        layoutGeral.setVisibility(View.VISIBLE);

        // Loads the first page, then posts an empty message to mHandlerLoad after 50 ms.
        carregaVeiculo("", false);
        mHandlerLoad.sendMessageDelayed(new Message(),50);
    }

    /**
     * Copies eleven values from the tapped row's model, found through the holder in the view tag,
     * into extras on the host intent and sets RESULT_OK. onClick then leaves the fragment, so the
     * caller reads these keys.
     */
    private void preparaRegistro(View view) {
        new Bundle();
        Intent i = this.getIntent();

        //Recupera os dados guardados no adaptador
        HolderVeiculoLista holder = (HolderVeiculoLista)view.getTag();

        i.putExtra("CODIGOVEICULO", holder.model.getId());
        i.putExtra("VEICULO", holder.model.getNome());
        i.putExtra("MODELO", holder.model.getModelo());
        i.putExtra("MARCA", holder.model.getFabricante());
        i.putExtra("NUMERO", holder.model.getNumero());
        i.putExtra("PLACA", holder.model.getPlaca());
        i.putExtra("ANO", holder.model.getAno());
        i.putExtra("COR", holder.model.getCor());
        i.putExtra("TIPO", holder.model.getTipo());
        i.putExtra("CODIGOMOTORISTA", holder.model.getCodigoMotorista());
        i.putExtra("NOMEMOTORISTA", holder.model.getNomeMotorista());

        setResult(Activity.RESULT_OK, i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK result loads another page with empty text and no reset, so the rows are
        // appended after mOffset.
        if (resultCode == Activity.RESULT_OK) {
            carregaVeiculo("", false);
        }
    }

    /**
     * Back leaves the fragment; true is returned for every key code, so no key event passes on.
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
