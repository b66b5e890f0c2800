/*
 * Shows a paged, searchable list of the budget items of one construction job and returns the
 * chosen item to the fragment that opened it. onActivityCreated reads the job id and config from
 * the arguments, wires the row click and swipe controls, and posts a delayed message to
 * mHandlerLoad. inserirDadosIniciais and inserirNovosDados both call carregaObraOrcamento, which
 * appends up to 50 rows starting at the inherited mOffset and advances that offset by one per row
 * read. A new search goes through pesquisar, which calls reinicializaLista before posting the next
 * load, so results are not appended to the previous list.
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
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderObraOrcamentoLista;
import bee.mobile.utils.listscroll.list.BeeFragmentObraOrcamentoLista;
import bee.mobile.utils.listscroll.model.ModeloItemObraOrcamentoLista;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

/**
 * Formulario com a lista de itens do orçamento da obra
 */
public class ObraOrcamentoListaForm extends BeeFragmentObraOrcamentoLista {
    private xConfig xconfig;
    private SQLiteDatabase db_r3;
    private SQLiteDatabase db_r3Att;
    private String strParams = "";
    /**
     * Search text split on spaces by carregaObraOrcamento; when BeeUtils.verificaVazio reports it
     * empty, no text filter is added to the query.
     */
    private String mTextoPesquisa = "";
    /**
     * Job id read from the "ID_OBRA" argument and concatenated straight into the query's ID_OBRA
     * condition.
     */
    private int mCodigoObra;

    /**
     * The new text is always stored, but pesquisar runs here only when verificaVazio returns true,
     * which is the case in which carregaObraOrcamento adds no filter; in every other case the list
     * keeps its rows until pesquisar is called.
     */
    public void setTextoPesquisa(String pesquisa) {
        mTextoPesquisa = pesquisa;
        if (BeeUtils.verificaVazio(mTextoPesquisa)){
            pesquisar();
        }
    }

    /**
     * reinicializaLista runs first so the load posted 50 ms later starts a fresh list. Always
     * returns true.
     */
    public  boolean pesquisar(){
        reinicializaLista();
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
        return true;
    }


    /**
     * Carrega os itens do orçamento da obra
     */
    public void carregaObraOrcamento() {
        util utilitario = new util();
        try {
            StringBuilder criteria = new StringBuilder();
            // Only rows with an empty or null ID_ITEM for the current job are listed; the search
            // clauses below are ANDed onto this condition.
            criteria.append("select * from OBRAITEM where (ID_ITEM = '' or ID_ITEM is null) and ID_OBRA =" + mCodigoObra);

            if (!BeeUtils.verificaVazio(mTextoPesquisa)) {
                String campoCodigo = BeeUtils.getCampoWhereSemAcento("ID_OBRA");
                String campoNome = BeeUtils.getCampoWhereSemAcento("DS_OBRAORCAMENTO");
                String campoFantasia = BeeUtils.getCampoWhereSemAcento("DS_ITEM");
                String campoCPFCNPJ = BeeUtils.getCampoWhereSemAcento("DS_DESCRICAO");
                String campoEmail = BeeUtils.getCampoWhereSemAcento("NM_OBRA");
                String campoEndereco = BeeUtils.getCampoWhereSemAcento("DS_ENDERECO");
                String campoTelefones = BeeUtils.getCampoWhereSemAcento("NM_PESSOA");
                String campoCidade = BeeUtils.getCampoWhereSemAcento("NM_CIDADE");

                StringBuilder clausulaCodigo = new StringBuilder();
                StringBuilder clausulaNome = new StringBuilder();
                StringBuilder clausulaFantasia = new StringBuilder();
                StringBuilder clausulaCPFCNPJ = new StringBuilder();
                StringBuilder clausulaEmail = new StringBuilder();
                StringBuilder clausulaEndereco = new StringBuilder();
                StringBuilder clausulaTelefones = new StringBuilder();
                StringBuilder clausulaCidade = new StringBuilder();

                // Each word must appear in a single column, and the column groups are ORed. For
                // "rua centro" the first group is (ID_OBRA like '%rua%' and ID_OBRA like
                // '%centro%'), followed by the same group for each of the other seven columns. Two
                // spaces in a row yield an empty word, and '%%' matches any non-null value.
                String[] palavras = mTextoPesquisa.toLowerCase().split(" ");
                for (int i = 0; i < palavras.length; i++) {

                    if (i > 0) {
                        clausulaCodigo.append(" and ");
                        clausulaNome.append(" and ");
                        clausulaFantasia.append(" and ");
                        clausulaCPFCNPJ.append(" and ");
                        clausulaEmail.append(" and ");
                        clausulaEndereco.append(" and ");
                        clausulaTelefones.append(" and ");
                        clausulaCidade.append(" and ");
                    }

                    // aspas simples duplicadas para nao quebrar o literal SQL
                    String palavra = BeeUtils.semAcento(palavras[i]).replace("'", "''");

                    clausulaCodigo.append(campoCodigo + " like '%" + palavra + "%' ");
                    clausulaNome.append(campoNome + " like '%" + palavra + "%' ");
                    clausulaFantasia.append(campoFantasia + " like '%" + palavra + "%' ");
                    clausulaCPFCNPJ.append(campoCPFCNPJ + " like '%" + palavra + "%' ");
                    clausulaEmail.append(campoEmail + " like '%" + palavra + "%' ");
                    clausulaEndereco.append(campoEndereco + " like '%" + palavra + "%' ");
                    clausulaTelefones.append(campoTelefones + " like '%" + palavra + "%' ");
                    clausulaCidade.append(campoCidade + " like '%" + palavra + "%' ");
                }

                criteria.append(" and (");
                criteria.append("(");
                criteria.append(clausulaCodigo);
                criteria.append(")");
                criteria.append(" or ");
                criteria.append("(");
                criteria.append(clausulaNome);
                criteria.append(")");
                criteria.append(" or ");
                criteria.append("(");
                criteria.append(clausulaFantasia);
                criteria.append(")");
                criteria.append(" or ");
                criteria.append("(");
                criteria.append(clausulaCPFCNPJ);
                criteria.append(")");
                criteria.append(" or ");
                criteria.append("(");
                criteria.append(clausulaEmail);
                criteria.append(")");
                criteria.append(" or ");
                criteria.append("(");
                criteria.append(clausulaEndereco);
                criteria.append(")");
                criteria.append(" or ");
                criteria.append("(");
                criteria.append(clausulaTelefones);
                criteria.append(")");
                criteria.append(" or ");
                criteria.append("(");
                criteria.append(clausulaCidade);
                criteria.append(")");
                criteria.append(") ");
            }

            // Fixed page of 50 rows. After two full pages mOffset is 100, so the third call asks
            // for rows 101 to 150.
            criteria.append(" limit " + 50 + " offset " + mOffset);
            Cursor c = db_r3Att.rawQuery(criteria.toString(), null);

            int codigo;
            int id_item;
            float qt_quantidade;
            float qt_realizado;
            float qt_saldo;
            int nr_nivel;
            String ds_item;
            String ds_nivel;
            String fl_tipo_movimento;
            String sg_medida;
            int id_obra_adicional;
            int id_obra_adicional_filha;
            String fl_itensvinculados;

            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            c.moveToFirst();
            while (!c.isAfterLast()) {

                codigo = c.getInt(c.getColumnIndex("ID_OBRAORCAMENTO"));
                qt_quantidade = BeeUtils.getCursorFloat(c, "QT_QUANTIDADE");
                qt_realizado = BeeUtils.getCursorFloat(c, "QT_REALIZADO");
                // Remaining quantity is derived, not read: 10 planned minus 4 realized gives 6.
                qt_saldo = qt_quantidade - qt_realizado;
                id_item = BeeUtils.getCursorInt(c, "ID_ITEM");
                nr_nivel = BeeUtils.getCursorInt(c, "NR_NIVEL");
                ds_item = BeeUtils.getCursorStr(c, "DS_OBRAORCAMENTO");
                ds_nivel = BeeUtils.getCursorStr(c, "DS_NIVEL");
                fl_tipo_movimento = BeeUtils.getCursorStr(c, "FL_TIPO_MOVIMENTO");
                sg_medida = BeeUtils.getCursorStr(c, "SG_MEDIDA");
                id_obra_adicional = BeeUtils.getCursorInt(c, "ID_OBRA_ADICIONAL");
                id_obra_adicional_filha = BeeUtils.getCursorInt(c, "ID_OBRA_ADICIONAL_FILHA");
                fl_itensvinculados = BeeUtils.getCursorStr(c, "FL_ITENSVINCULADO");

                // strParams is "" throughout this class and is passed unchanged into every model.
                mModel.add(new ModeloItemObraOrcamentoLista(strParams, codigo, id_item,
                                                ds_item, qt_quantidade, qt_realizado, qt_saldo,
                                                nr_nivel, ds_nivel, fl_tipo_movimento, sg_medida,
                        id_obra_adicional,id_obra_adicional_filha,fl_itensvinculados));
                // Counts only the rows actually read, so a short last page leaves the next offset
                // exactly past the loaded data.
                mOffset++;
                c.moveToNext();
            }
            c.close();
            // Checks the whole accumulated model, so an empty later page does not show the no-data
            // view once earlier pages filled the list.
            setSemDadosVisivel(mModel.isEmpty());

        } catch (Exception e) {
            // Any failure while building or reading the query is shown in a dialog and also saved
            // through util.SaveErrMensagem. Rows added before the failure stay in mModel.
            String msg_adicional = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            utilitario.showmessage(getActivity(), "SQL ERR", msg_adicional.toString());
            utilitario.SaveErrMensagem(msg_adicional);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_obraorcamentoform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Orçamento Obra", "Listagem", R.drawable.ic_toolbar_obra, MainActivity.TIPO_MENU.MENU_BACK);
        Bundle extrasDoFormulario = getArguments();
        // The arguments must carry a serialized xConfig under "CONFIG"; the cast fails on any
        // other type.
        xconfig = (xConfig) extrasDoFormulario.getSerializable("CONFIG");

        // All queries in this class run on db_r3Att.
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        mCodigoObra = BeeUtils.getExtrasInt(extrasDoFormulario, "ID_OBRA");

        // Each row's view tag must hold its HolderObraOrcamentoLista. Tapping a row returns
        // RESULT_OK with the item's id as ID_OBRA_ORCAMENTO and its name as DS_ASSUNTO, and leaves
        // the fragment.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HolderObraOrcamentoLista vh = (HolderObraOrcamentoLista) v.getTag();
                Intent itRetorno = new Intent();
                itRetorno.putExtra("ID_OBRA_ORCAMENTO", vh.model.getId());
                itRetorno.putExtra("DS_ASSUNTO", vh.model.getNome());
                fragmentoVoltarComResultado(Activity.RESULT_OK, itRetorno);
            }
        };

        mProgressbar = (ProgressBar) findViewById(R.id.progressbarOrcamento);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvObraOrcamento);

        configListScroll();
        setExibirProgressbar(true);

        // Built per swiped row: an "Excluir" button and an "Editar" button, each colored from its
        // own resource.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(ObraOrcamentoListaForm.this.getActivity(), "Excluir", 0,
                                ObraOrcamentoListaForm.this.getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                                new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                        //TODO: ação ao clicar no botão da lista
                    }
                }));

                underlayButtons.add(new UnderlayButton(ObraOrcamentoListaForm.this.getActivity(), "Editar", 0,
                                ObraOrcamentoListaForm.this.getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                                new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                        //TODO: ação ao clicar no botão da lista
                    }
                }));
            }
        };

        // The first page is requested through the handler 50 ms after setup instead of being
        // loaded inside this method.
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    @Override
    public void inserirDadosIniciais() {
        carregaObraOrcamento();
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        carregaObraOrcamento();
        notifyDataSetChanged();
    }

    /**
     * Back leaves the fragment. Every key code, including those not handled, returns true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                fragmentoVoltar();
                break;
        }
        return true;
    }
}
