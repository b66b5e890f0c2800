/*
 * Shows one construction job (obra) from the local SQLite databases in four tabs: general data,
 * budget items, requisitions and site diaries. onActivityCreated reads the job id from the
 * arguments, replaces the four tab buttons' ids with HANDLE ordinals and loads the general data.
 * The shared click handler then shows one tab's layout and points the inherited list, empty-label
 * and click fields at that tab. The carrega methods load list rows page by page, adding to mModel
 * and advancing mOffset; inserirDadosIniciais and inserirNovosDados pick one of them by whichever
 * layout is visible. Tapping or swiping a row first copies its ids into fields through a prepara
 * method, and the matching editar or excluir method then reads those fields, so that order must be
 * kept.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderObraCad;
import bee.mobile.utils.listscroll.list.BeeFragmentObraCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraCad;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

public class ObraCadForm extends BeeFragmentObraCad {
    /**
     * Deserialized from the CONFIG argument in onActivityCreated and forwarded unchanged as CONFIG
     * to every screen this one opens; carregaObraRequisicao also reads its cNomeUsuario.
     */
    private xConfig xconfig;
    /**
     * The ordinals 0 to 3 become the ids of the four tab buttons in onActivityCreated, and the
     * click handler maps an id back with HANDLE.values(), so reordering the constants changes
     * which tab each button opens; a view with any other id would index outside the array.
     */
    private enum HANDLE {abaGeral, abaOrcamento, abaRequisicao, abaDiarioObra}

    /**
     * Obtained from BeeDB.getDB3; holds OBRA_DO with its child tables and OBRAREQITEM_MOBILE, and
     * is the only database written here.
     */
    private SQLiteDatabase db_r3;
    /**
     * Obtained from BeeDB.getDB3_user; only read here, for OBRA, OBRAITEM and OBRA_REQUISICAO.
     */
    private SQLiteDatabase db_r3Att;
    private Button btnGeral;
    private Button btnOrcamento;
    private Button btnRequisicao;
    private Button btnDiarioObra;
    /**
     * Job id from the CODIGO argument; every query and every child screen is scoped by it.
     */
    private int mCodigoObra;
    /**
     * The fields from here through mCodigoItem hold the row chosen last; the prepara methods fill
     * them and the editar, excluir and novo methods read them.
     */
    private int mCodigoObraOrcamento;
    private String mDescricaoObraOrcamento;
    private int mCodigoRequisicao;
    private String mSituacaoRequisicao;
    private String mDataDiarioObra;
    /**
     * Also overwritten by every diary row that carregaObraDiarioObra reads.
     */
    private String mNomeObra;
    private int mCodigoDiarioObra;
    private int mCodigoItem;
    /**
     * Passed as the first argument of every budget row model and never changed here.
     */
    private String strParams = "";
    /**
     * One-shot flag for carregaObraGeral: once cleared, the general tab is not queried again for
     * this fragment instance.
     */
    private boolean mCarregarObraGeral = true;
    /**
     * Search words used only by the budget tab; the other loaders do not read it.
     */
    private String mTextoPesquisa = "";
    /**
     * Request code handed to every navegacao call and matched in onActivityResult to reload the
     * list.
     */
    private static final int RESULT_TELA_RETORNO = 1;
    /**
     * The four tab containers; their visibility is the only record of which tab is active, read by
     * inserirDadosIniciais, inserirNovosDados and execAfterBack.
     */
    private LinearLayout layoutGeral;
    private LinearLayout layoutOrcamento;
    private LinearLayout layoutRequisicao;
    private LinearLayout layoutDiario;

    /**
     * Stores the text and reloads only when BeeUtils.verificaVazio is true for it, the same
     * condition under which carregaObraOrcamento drops the text filter; other text is stored
     * without a reload here.
     */
    public void setTextoPesquisa(String pTexto) {
        mTextoPesquisa = pTexto;

        if(BeeUtils.verificaVazio(mTextoPesquisa)) {
            pesquisar();
        }
    }

    public boolean pesquisar() {
        // reinicializaLista runs before the load message is posted 50 ms later, the same two-step
        // reload used after deleting a diary and on each list tab; the method always reports true.
        reinicializaLista();
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
        return true;
    }

    /**
     * Copies the budget row's id, name and item code from the view's holder into fields for
     * editarOrcamento and returns whether the row's movement type is exactly "I". A null view, as
     * findViewByPosition gives for a row not laid out, or a holder without orcamento returns false
     * and keeps the old fields; a row of another type still overwrites them but returns false, so
     * the caller shows a toast instead of editing.
     */
    private boolean preparaOrcamento(View view) {
        if (view != null) {
            HolderObraCad holderObraCad = (HolderObraCad) view.getTag();
            if (holderObraCad.orcamento != null) {
                mCodigoObraOrcamento = holderObraCad.orcamento.model.getOrcamento().getId();
                mDescricaoObraOrcamento = holderObraCad.orcamento.model.getOrcamento().getNome();
                mCodigoItem = holderObraCad.orcamento.model.getOrcamento().getCodigoItem();

                return "I".equals(holderObraCad.orcamento.model.getOrcamento().getTipoMovimento());
            }
        }

        return false;
    }

    /**
     * Must follow a preparaOrcamento that returned true; it sends the stored budget id, name and
     * item code together with the job id.
     */
    public void editarOrcamento() {
        Bundle params = new Bundle();
        params.putSerializable("CONFIG", xconfig);
        params.putInt("ID_OBRA", mCodigoObra);
        params.putInt("ID_OBRAORCAMENTO", mCodigoObraOrcamento);
        params.putString("DS_OBRAORCAMENTO", mDescricaoObraOrcamento);
        params.putInt("ID_ITEM", mCodigoItem);

        BeeUtils.navegacao(ObraCadForm_ItemOrcamento.class, params, true, this, RESULT_TELA_RETORNO);
    }

    /**
     * Works on mCodigoDiarioObra as set by preparaDiarioObra, not on pPositionSwipe, which is only
     * passed on to notify the list. Deletion is offered only when that diary has FL_OPERACAO =
     * 'I'; otherwise the count is 0 and the toast is shown instead.
     */
    public void excluirDiarioObra(final int pPositionSwipe) {
        Cursor c = db_r3.rawQuery("" +
                "select * " +
                "from OBRA_DO " +
                "where (FL_OPERACAO is not null and FL_OPERACAO = 'I') " +
                "and ID_DIARIO_OBRA = " + mCodigoDiarioObra,
                null
        );
        // The result of moveToFirst is ignored; only getCount decides, and the cursor is closed
        // before any dialog opens.
        c.moveToFirst();
        boolean bExcluir = (c.getCount() > 0);
        BeeUtils.closeCursor(c);

        if (bExcluir) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Atenção");
            alert.setIcon(R.drawable.ic_icone_msg_excluir);
            alert.setMessage("Excluir diário de obra " + mCodigoDiarioObra + "?");
            alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                // Não closes the dialog and changes nothing.
                public void onClick(DialogInterface dialog, int whichButton) { }
            });

            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Deletes, then restarts the list with reinicializaLista and the delayed load
                    // message so the shown rows are queried again.
                    DeletaDiarioObraAgora(pPositionSwipe);
                    reinicializaLista();
                    mHandlerLoad.sendMessageDelayed(new Message(), 50);
                }
            });

            alert.show();
        } else {
            BeeMsg.showToast(getActivity(), "Apenas pode ser excluído registro inserido pelo mobile antes da sincronização!");
        }
    }

    /**
     * Removes every row with this ID_DIARIO_OBRA from the six child tables and then from OBRA_DO
     * inside one transaction: if any delete throws, setTransactionSuccessful is skipped and
     * endTransaction in finally rolls all of them back.
     */
    public void DeletaDiarioObraAgora(int pPositionSwipe) {
        try {
            db_r3.beginTransaction();

            String sSqlWhere = "ID_DIARIO_OBRA = " + mCodigoDiarioObra;
            db_r3.delete("OBRA_DO_FOTO", sSqlWhere, null);
            db_r3.delete("OBRA_DO_TERCEIRIZADA", sSqlWhere, null);
            db_r3.delete("OBRA_DO_FUNCIONARIO", sSqlWhere, null);
            db_r3.delete("OBRA_DO_TUBOENSAIO", sSqlWhere, null);
            db_r3.delete("OBRA_DO_VEICULO", sSqlWhere, null);
            db_r3.delete("OBRA_DO_ITEM", sSqlWhere, null);
            db_r3.delete("OBRA_DO", sSqlWhere,null);

            db_r3.setTransactionSuccessful();

            // Runs after the transaction is marked successful, so an exception thrown here no
            // longer undoes the deletes; endTransaction still commits them.
            notifyItemRemoved(pPositionSwipe);
        } finally {
            db_r3.endTransaction();
        }
    }


    /**
     * Copies the requisition id and status letter for editarRequisicao; a holder without
     * requisicao leaves the previous values in place.
     */
    private void preparaRequisicao(View view) {
        HolderObraCad holderObraCad = (HolderObraCad) view.getTag();
        if (holderObraCad.requisicao != null) {
            mCodigoRequisicao = holderObraCad.requisicao.model.getRequisicao().getId();
            mSituacaoRequisicao = holderObraCad.requisicao.model.getRequisicao().getSituacaoSigla();
        }
    }

    public void editarRequisicao() {
        Bundle params = new Bundle();
        params.putSerializable("CONFIG", xconfig);
        params.putInt("ID_OBRA_REQUISICAO", mCodigoRequisicao);
        params.putString("FL_SITUACAO", mSituacaoRequisicao);

        // ID_OBRA is sent only for status "S"; the placeholder row that carregaObraRequisicao adds
        // for unsynced items has id 0 and "S" in the position that real rows fill from FL_STATUS.
        if ("S".equals(mSituacaoRequisicao)) {
            params.putInt("ID_OBRA", mCodigoObra);
        }

        BeeUtils.navegacao(ObraCadForm_ItemRequisicao.class, params, true, this, RESULT_TELA_RETORNO);
    }

    /**
     * Copies name, id and date of the diary row; a holder without diarioObra leaves the previous
     * values, which excluirDiarioObra and editarDiarioObra would then use.
     */
    private void preparaDiarioObra(View view) {
        HolderObraCad holderObraCad = (HolderObraCad) view.getTag();
        if (holderObraCad.diarioObra != null) {
            mNomeObra = holderObraCad.diarioObra.model.getDiarioObra().getDescricaoObra();
            mCodigoDiarioObra = holderObraCad.diarioObra.model.getDiarioObra().getId();
            mDataDiarioObra = holderObraCad.diarioObra.model.getDiarioObra().getData();
        }
    }

    /**
     * Opens DiarioObraCadForm for the stored diary, sending the date as the same string the row
     * model was built with.
     */
    public void editarDiarioObra() {
        Bundle params = new Bundle();
        params.putSerializable("CONFIG", xconfig);
        params.putInt("ID_DIARIO_OBRA", mCodigoDiarioObra);
        params.putInt("ID_OBRA", mCodigoObra);
        params.putString("NM_OBRA", mNomeObra);
        params.putString("DT_CADASTRO", mDataDiarioObra);

        BeeUtils.navegacao(DiarioObraCadForm.class, params, true, this, RESULT_TELA_RETORNO);
    }

    //Busca detalhes da obra para o formulário
    private void carregaObraGeral() {
        // The flag is cleared before querying, so a failed or empty query is not retried when the
        // tab is clicked again.
        if (mCarregarObraGeral) {
            mCarregarObraGeral = false;
            util utilErro = new util();
            try {
                String sqlSelect = "select * " +
                        "          from OBRA " +
                        "          where ID_OBRA =" + mCodigoObra;
                // Reads from the user database; the leading empty string adds nothing to the
                // query.
                Cursor query = db_r3Att.rawQuery("" + sqlSelect, null);
                query.moveToFirst();

                // With no OBRA row for the id, the text views keep whatever they already show.
                if (!query.isAfterLast()) {
                    TextView descricao = (TextView) findViewById(R.id.descricao);
                    TextView cliente = (TextView) findViewById(R.id.cliente);
                    TextView cidade = (TextView) findViewById(R.id.cidade);
                    TextView endereco = (TextView) findViewById(R.id.endereco);
                    TextView bairro = (TextView) findViewById(R.id.bairro);
                    TextView complemento = (TextView) findViewById(R.id.complemento);
                    TextView abertura = (TextView) findViewById(R.id.abertura);
                    TextView previsao = (TextView) findViewById(R.id.previsao);

                    descricao.setText(BeeUtils.getCursorStr(query, "NM_OBRA"));
                    cliente.setText(BeeUtils.getCursorStr(query, "NM_NOME"));
                    cidade.setText(BeeUtils.getCursorStr(query, "NM_CIDADE"));
                    endereco.setText(BeeUtils.getCursorStr(query, "DS_ENDERECO"));
                    bairro.setText(BeeUtils.getCursorStr(query, "DS_BAIRRO"));
                    complemento.setText(BeeUtils.getCursorStr(query, "DS_COMPLEMENTO"));

                    // An empty DT_CADASTRO shows a placeholder; otherwise the text is parsed by
                    // StrToDate and rendered again by GetDataFormatada.
                    if(BeeUtils.verificaVazio(BeeUtils.getCursorStr(query, "DT_CADASTRO"))) {
                        abertura.setText("[sem data]");
                    } else {
                        abertura.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(BeeUtils.getCursorStr(query, "DT_CADASTRO"))));
                    }

                    // Same rule for the forecast date, with its own placeholder.
                    if(BeeUtils.verificaVazio(BeeUtils.getCursorStr(query, "DT_PREVISAO"))) {
                        previsao.setText("[sem previsão]");
                    } else {
                        previsao.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(BeeUtils.getCursorStr(query, "DT_PREVISAO"))));
                    }
                }
                query.close();

            } catch (Exception e) {
                // Any failure, such as a missing view or an unparsable date, is printed, shown in
                // a dialog and saved through util.SaveErrMensagem.
                e.printStackTrace();
                String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
                utilErro.showmessage(getActivity(), "SQL ERR", mensagem);
                utilErro.SaveErrMensagem(mensagem);
            }
        }
    }

    /**
     * Appends one page of up to 50 OBRAITEM rows for the job to mModel, filtered by mTextoPesquisa
     * when verificaVazio is false for it. It advances mOffset by the number of rows read, so the
     * next call continues where this one stopped.
     */
    public void carregaObraOrcamento() {
        util utilErro = new util();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select * ");
            sql.append("from OBRAITEM ");
            sql.append("where ID_OBRA =" + mCodigoObra);

            //Cláusula texto
            if (!BeeUtils.verificaVazio(mTextoPesquisa)) {
                // Each of the eight columns is wrapped by getCampoWhereSemAcento and each search
                // word passes through BeeUtils.semAcento, so both sides of every like go through
                // the same accent helpers.
                String sCampoSoId             = BeeUtils.getCampoWhereSemAcento("ID_OBRA");
                String sCampoSoObraOrcamento = BeeUtils.getCampoWhereSemAcento("DS_OBRAORCAMENTO");
                String sCampoSoDescricao     = BeeUtils.getCampoWhereSemAcento("DS_ITEM");
                String sCampoSoObservacao = BeeUtils.getCampoWhereSemAcento("DS_DESCRICAO");
                String sCampoSoObra       = BeeUtils.getCampoWhereSemAcento("NM_OBRA");
                String sCampoSoEndereco   = BeeUtils.getCampoWhereSemAcento("DS_ENDERECO");
                String sCampoSoTecnico    = BeeUtils.getCampoWhereSemAcento("NM_PESSOA");
                String sCampoSoCidade     = BeeUtils.getCampoWhereSemAcento("NM_CIDADE");

                StringBuilder sSoId             = new StringBuilder();
                StringBuilder sSoObraOrcamento = new StringBuilder();
                StringBuilder sSoDescricao     = new StringBuilder();
                StringBuilder sSoObservacao = new StringBuilder();
                StringBuilder sSoObra       = new StringBuilder();
                StringBuilder sSoEndereco   = new StringBuilder();
                StringBuilder sSoTecnico    = new StringBuilder();
                StringBuilder sSoCidade     = new StringBuilder();

                // Aspas simples duplicadas para não quebrar o literal SQL
                String[] aArgs = mTextoPesquisa.toLowerCase().replace("'", "''").split(" ");

                // Words are joined with and inside one column and the columns are joined with or
                // below, so a row matches when a single column contains every word. For "rua 12"
                // the first group is ID_OBRA like '%rua%' and ID_OBRA like '%12%', followed by
                // seven such groups for the other columns.
                for (int i = 0; i < aArgs.length; i++) {
                    if (i > 0) {
                        sSoId.append(" and ");
                        sSoObraOrcamento.append(" and ");
                        sSoDescricao.append(" and ");
                        sSoObservacao.append(" and ");
                        sSoObra.append(" and ");
                        sSoEndereco.append(" and ");
                        sSoTecnico.append(" and ");
                        sSoCidade.append(" and ");
                    }

                    sSoId.append(sCampoSoId + " like '%" + BeeUtils.semAcento(aArgs[i]) + "%' ");
                    sSoObraOrcamento.append(sCampoSoObraOrcamento + " like '%" + BeeUtils.semAcento(aArgs[i]) + "%' ");
                    sSoDescricao.append(sCampoSoDescricao + " like '%" + BeeUtils.semAcento(aArgs[i]) + "%' ");
                    sSoObservacao.append(sCampoSoObservacao + " like '%" + BeeUtils.semAcento(aArgs[i]) + "%' ");
                    sSoObra.append(sCampoSoObra + " like '%" + BeeUtils.semAcento(aArgs[i]) + "%' ");
                    sSoEndereco.append(sCampoSoEndereco + " like '%" + BeeUtils.semAcento(aArgs[i]) + "%' ");
                    sSoTecnico.append(sCampoSoTecnico + " like '%" + BeeUtils.semAcento(aArgs[i]) + "%' ");
                    sSoCidade.append(sCampoSoCidade + " like '%" + BeeUtils.semAcento(aArgs[i]) + "%' ");
                }

                // The whole or-group is parenthesised so it binds to the ID_OBRA condition through
                // a single and.
                sql.append(" and (");
                sql.append("("); sql.append(sSoId); sql.append(")"); sql.append(" or ");
                sql.append("("); sql.append(sSoObraOrcamento); sql.append(")"); sql.append(" or ");
                sql.append("("); sql.append(sSoDescricao); sql.append(")"); sql.append(" or ");
                sql.append("("); sql.append(sSoObservacao); sql.append(")"); sql.append(" or ");
                sql.append("("); sql.append(sSoObra); sql.append(")"); sql.append(" or ");
                sql.append("("); sql.append(sSoEndereco); sql.append(")"); sql.append(" or ");
                sql.append("("); sql.append(sSoTecnico); sql.append(")"); sql.append(" or ");
                sql.append("("); sql.append(sSoCidade); sql.append(")");
                sql.append(") ");
            }

            // mOffset counts rows already added, so with 50 loaded the next page starts at offset
            // 50.
            String strLimit = " limit 50 offset " + mOffset;
            sql.append(strLimit);

            Cursor query = db_r3Att.rawQuery(sql.toString(), null);
            query.moveToFirst();

            while (!query.isAfterLast()) {
                // ID_OBRAORCAMENTO is read through getColumnIndex directly, while the other
                // columns go through the BeeUtils cursor helpers.
                int idObraOrcamento = query.getInt(query.getColumnIndex("ID_OBRAORCAMENTO"));
                float quantidade = BeeUtils.getCursorFloat(query, "QT_QUANTIDADE");
                float realizado = BeeUtils.getCursorFloat(query, "QT_REALIZADO");

                // The seventh argument is the remaining quantity: with QT_QUANTIDADE 10 and
                // QT_REALIZADO 4 it is 6, and it goes negative when more was done than planned.
                mModel.add(new ModeloItemObraCad(TIPO_OBRA_ABA.TIPO_ORCAMENTO,
                new ModeloItemObraCad.Orcamento (
                                strParams, idObraOrcamento, BeeUtils.getCursorInt(query, "ID_ITEM"), BeeUtils.getCursorStr(query, "DS_OBRAORCAMENTO"),
                                quantidade, realizado, (quantidade - realizado), BeeUtils.getCursorInt(query, "NR_NIVEL"), BeeUtils.getCursorStr(query, "DS_NIVEL"),
                                BeeUtils.getCursorStr(query, "FL_TIPO_MOVIMENTO"), BeeUtils.getCursorStr(query, "SG_MEDIDA")
                        )));

                mOffset ++;
                query .moveToNext();
            }
            query.close();

            // The empty label follows the whole accumulated model, not this page, so an empty
            // later page keeps it hidden.
            setSemDadosVisivel(mModel.isEmpty());
        } catch (Exception e) {
            String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            utilErro.showmessage(getActivity(), "SQL ERR", mensagem.toString());
            utilErro.SaveErrMensagem(mensagem);
        }
    }

    /**
     * Appends up to 25 OBRA_REQUISICAO rows from the user database, advancing mOffset per row. It
     * then adds at most one placeholder row standing for requisition items still held in
     * OBRAREQITEM_MOBILE in the local database.
     */
    public void carregaObraRequisicao(){
        util utilErro = new util();
        try {
            String sqlSelect = "select * from OBRA_REQUISICAO where ID_OBRA =" + mCodigoObra;

            String strLimit = " limit 25 offset " + mOffset;

            Cursor query = db_r3Att.rawQuery(sqlSelect + strLimit, null);
            query.moveToFirst();

            while (!query.isAfterLast()) {
                int idObraRequisicao = query.getInt(query.getColumnIndex("ID_OBRA_REQUISICAO"));

                mModel.add(new ModeloItemObraCad(TIPO_OBRA_ABA.TIPO_REQUISICAO,
                        new ModeloItemObraCad.Requisicao(
                                "", idObraRequisicao, BeeUtils.getCursorStr(query, "NM_LOGIN"),
                                BeeUtils.getCursorStr(query, "FL_STATUS_EXT"), BeeUtils.getCursorStr(query, "FL_STATUS"), BeeUtils.getCursorStr(query, "DT_CADASTRO"),
                                BeeUtils.getCursorStr(query, "DT_FINALIZACAO")
                        )));

                mOffset ++;
                query.moveToNext();
            }
            query.close();

            // The secondary query only tests whether unsynced items exist. Once a placeholder is
            // added, mOffsetSecundario becomes 99999, so later pages query past the end of any
            // table with up to 99999 rows and no second placeholder appears. The placeholder does
            // not advance mOffset, so OBRA_REQUISICAO paging is not shifted.
            String strLimitSecundario = " limit 25 offset " + mOffsetSecundario;
            String sqlSecundario = "select * from OBRAREQITEM_MOBILE where ID_OBRA =" + mCodigoObra;
            Cursor queryTemporario = db_r3.rawQuery(sqlSecundario + strLimitSecundario, null);
            queryTemporario.moveToFirst();

            if (queryTemporario.getCount() > 0) {
                // Placeholder row: id 0, the current user's name from xconfig, the status text
                // shown for it and "S" in the status position, which makes editarRequisicao send
                // ID_OBRA.
                mModel.add(new ModeloItemObraCad(TIPO_OBRA_ABA.TIPO_REQUISICAO,
                        new ModeloItemObraCad.Requisicao(
                                "",0, xconfig.cNomeUsuario,
                                "À Sincronizar", "S", null, null
                        )));

                mOffsetSecundario = 99999;
            }
            queryTemporario.close();

            setSemDadosVisivel(mModel.isEmpty());
        } catch (Exception e) {
            String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            utilErro.showmessage(getActivity(), "SQL ERR", mensagem);
            utilErro.SaveErrMensagem(mensagem);
        }
    }

    /**
     * Appends up to 50 diaries for the job from the local database and advances mOffset per row.
     */
    public void carregaObraDiarioObra() {
        util utilErro = new util();
        try {
            // FL_OPERACAO is tested for null explicitly because null <> 'D' is not true in SQL and
            // would hide diaries that have no operation flag; only rows flagged 'D' are left out.
            String sqlSelect = "" +
                    "select * " +
                    "from OBRA_DO " +
                    "where (FL_OPERACAO is null or FL_OPERACAO <> 'D') " +
                    "and ID_OBRA = " + mCodigoObra;

            String strLimit = " limit 50 offset " + mOffset;

            Cursor query = db_r3.rawQuery(sqlSelect + strLimit, null);
            query.moveToFirst();

            while (!query.isAfterLast()) {
                int codigoDiario = query.getInt(query.getColumnIndex("ID_DIARIO_OBRA"));
                // mNomeObra ends up as the NM_OBRA of the last row read, which novoDiarioObra
                // later passes on; with no rows it keeps its earlier value.
                mNomeObra = query.getString(query.getColumnIndex("NM_OBRA"));

                mModel.add(new ModeloItemObraCad(
                        TIPO_OBRA_ABA.TIPO_DIARIOOBRA,
                        new ModeloItemObraCad.DiarioObra(
                                "",
                                codigoDiario,
                                BeeUtils.getCursorStr(query, "DS_DIARIO_OBRA"),
                                BeeUtils.getCursorInt(query, "ID_OBRA"),
                                BeeUtils.getCursorStr(query, "NM_OBRA"),
                                BeeUtils.getCursorStr(query, "DT_CADASTRO")
                        ))
                );

                mOffset ++;
                query.moveToNext();
            }

            query.close();
            setSemDadosVisivel(mModel.isEmpty());
        } catch (Exception e) {
            String mensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            utilErro.showmessage(getActivity(), "SQL ERR", mensagem);
            utilErro.SaveErrMensagem(mensagem);
        }
    }

    /**
     * Shared listener for the four tab buttons, whose ids were replaced by HANDLE ordinals. Every
     * branch recolours the buttons and shows one layout. List tabs also rebind the inherited list
     * fields and build a tap listener and a swipe controller for the rows. They then restart the
     * list and post the delayed load.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BeeLoading loading = new BeeLoading(getActivity());
            loading.handleMsg.start();
            // The floating action button is hidden for every tab and shown again only in the diary
            // branch.
            setInvisibleFloatingAction();

            switch (HANDLE.values()[v.getId()]) {
                case abaGeral:
                    //Tab Geral
                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    btnOrcamento.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnRequisicao.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnDiarioObra.setTextColor(getResources().getColor(R.color.corTextoAba));

                    layoutGeral.setVisibility(View.VISIBLE);
                    layoutOrcamento.setVisibility(View.GONE);
                    layoutRequisicao.setVisibility(View.GONE);
                    layoutDiario.setVisibility(View.GONE);

                    setVisibleSearch(false);
                    // Reloads nothing after the first call because of mCarregarObraGeral.
                    carregaObraGeral();
                    break;
                case abaOrcamento:
                    //Tab Orçamento
                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnOrcamento.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    btnRequisicao.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnDiarioObra.setTextColor(getResources().getColor(R.color.corTextoAba));

                    layoutGeral.setVisibility(View.GONE);
                    layoutOrcamento.setVisibility(View.VISIBLE);
                    layoutRequisicao.setVisibility(View.GONE);
                    layoutDiario.setVisibility(View.GONE);

                    // mSemDados, mRecyclerView and mClickListener are switched to this tab's views
                    // before configListScroll and the swipe controller are set up; the controller
                    // is built on mRecyclerView as just assigned.
                    mSemDados = (TextView) findViewById(R.id.semDadosOrcamento);

                    mRecyclerView = (RecyclerView) findViewById(R.id.lvObraOrcamento);

                    // A plain tap edits only rows for which preparaOrcamento returns true.
                    mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (preparaOrcamento(v)) {
                                editarOrcamento();
                            } else {
                                BeeMsg.showShortToast(getActivity(), "Apenas itens podem ser editados(registros em cinza)!");
                            }
                        }
                    };

                    configListScroll();

                    mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
                        @Override
                        public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                            underlayButtons.add(new UnderlayButton(
                                    getActivity(),
                                    "Editar",
                                    0,
                                    getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                                    new UnderlayButtonClickListener() {
                                        @Override
                                        public void onClick(int pos) {
                                            // findViewByPosition returns null when the row is not
                                            // laid out; preparaOrcamento then returns false and
                                            // the toast appears.
                                            final View view = mLinearLayoutManager.findViewByPosition(pos);

                                            if (preparaOrcamento(view)) {
                                                editarOrcamento();
                                            } else {
                                                BeeMsg.showShortToast(getActivity(), "Apenas itens podem ser editados(registros em cinza)!");
                                            }
                                        }
                                    }
                            ));
                        }
                    };

                    // Search is offered on this tab, and carregaObraOrcamento applies the text.
                    setVisibleSearch(true);

                    reinicializaLista();
                    mHandlerLoad.sendMessageDelayed(new Message(), 50);
                    break;
                case abaRequisicao:
                    //Tab Requisição
                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnOrcamento.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnRequisicao.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    btnDiarioObra.setTextColor(getResources().getColor(R.color.corTextoAba));

                    layoutGeral.setVisibility(View.GONE);
                    layoutOrcamento.setVisibility(View.GONE);
                    layoutRequisicao.setVisibility(View.VISIBLE);
                    layoutDiario.setVisibility(View.GONE);

                    mSemDados = (TextView) findViewById(R.id.semDadosRequisicao);

                    mRecyclerView = (RecyclerView) findViewById(R.id.lvObraRequisicao);

                    mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // preparaRequisicao must run before editarRequisicao, which reads the
                            // fields it sets.
                            preparaRequisicao(v);
                            editarRequisicao();
                        }
                    };

                    configListScroll();

                    mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
                        @Override
                        public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                            underlayButtons.add(new UnderlayButton(
                                    getActivity(),
                                    "Editar",
                                    0,
                                    getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                                    new UnderlayButtonClickListener() {
                                        @Override
                                        public void onClick(int pos) {
                                            final View view = mLinearLayoutManager.findViewByPosition(pos);
                                            preparaRequisicao(view);
                                            editarRequisicao();
                                        }
                                    }
                            ));
                        }
                    };

                    // Search stays hidden here, and carregaObraRequisicao does not read the text.
                    setVisibleSearch(false);

                    reinicializaLista();
                    mHandlerLoad.sendMessageDelayed(new Message(), 50);
                    break;
                case abaDiarioObra:
                    //Tab Diário
                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnOrcamento.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnRequisicao.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnDiarioObra.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));

                    mSemDados = (TextView) findViewById(R.id.semDadosDiario);

                    layoutGeral.setVisibility(View.GONE);
                    layoutOrcamento.setVisibility(View.GONE);
                    layoutRequisicao.setVisibility(View.GONE);
                    layoutDiario.setVisibility(View.VISIBLE);

                    mSemDados = (TextView) findViewById(R.id.semDadosDiario);

                    mRecyclerView = (RecyclerView) findViewById(R.id.lvObraDiario);

                    mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preparaDiarioObra(v);
                            editarDiarioObra();
                        }
                    };

                    configListScroll();

                    // Two swipe buttons, Excluir with the second background colour and Editar;
                    // both first copy the row's ids through preparaDiarioObra.
                    mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
                        @Override
                        public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                            underlayButtons.add(new UnderlayButton(
                                    getActivity(),
                                    "Excluir",
                                    0,
                                    getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                                    new UnderlayButtonClickListener() {
                                        @Override
                                        public void onClick(int pos) {
                                            final View view = mLinearLayoutManager.findViewByPosition(pos);
                                            preparaDiarioObra(view);
                                            // The swipe position is passed on so
                                            // DeletaDiarioObraAgora can notify the adapter about
                                            // the removed row.
                                            excluirDiarioObra(pos);
                                        }
                                    }
                            ));

                            underlayButtons.add(new UnderlayButton(
                                    getActivity(),
                                    "Editar",
                                    0,
                                    getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                                    new UnderlayButtonClickListener() {
                                        @Override
                                        public void onClick(int pos) {
                                            final View view = mLinearLayoutManager.findViewByPosition(pos);
                                            preparaDiarioObra(view);
                                            editarDiarioObra();
                                        }
                                    }
                            ));
                        }
                    };

                    setVisibleSearch(true);
                    // Only this tab shows the floating action button again after it was hidden
                    // above.
                    setVisibleFloatingAction();

                    reinicializaLista();
                    mHandlerLoad.sendMessageDelayed(new Message(), 50);
                    break;
            }

            // Runs after any branch: the keyboard is closed and the loading indicator cancelled,
            // while the list rows arrive later through the delayed message.
            BeeUtils.esconderTeclado(getActivity(), getView());
            loading.cancel();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are looked up later in
        // onActivityCreated.
        return inflater .inflate(R.layout.activity_obracadform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(
                savedInstanceState,
                "Obra",
                "Novo",
                R.drawable.ic_toolbar_obra,
                MainActivity.TIPO_MENU.MENU_BACK,
                false,
                MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD,
                true
        );

        // getArguments must not be null and must carry CONFIG and CODIGO.
        Bundle params = getArguments();
        xconfig = (xConfig) params.getSerializable("CONFIG");

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        mCodigoObra = BeeUtils.getExtrasInt(params, "CODIGO");

        setActionBarSubTitle("Cód.: " + mCodigoObra);

        // Each button's id is replaced by its HANDLE ordinal so the shared handler can switch on
        // getId(); after this the buttons can no longer be found by their R.id values.
        btnGeral = (Button) findViewById(R.id.btnGeral);
        btnGeral.setId(HANDLE.abaGeral.ordinal());
        btnGeral.setOnClickListener(handler);
        btnOrcamento = (Button) findViewById(R.id.btnOrcamento);
        btnOrcamento.setId(HANDLE.abaOrcamento.ordinal());
        btnOrcamento.setOnClickListener(handler);
        btnRequisicao = (Button) findViewById(R.id.btnRequisicao);
        btnRequisicao .setId(HANDLE.abaRequisicao.ordinal());
        btnRequisicao.setOnClickListener(handler);
        btnDiarioObra = (Button) findViewById(R.id.btnDiarioObra);
        btnDiarioObra .setId(HANDLE.abaDiarioObra.ordinal());
        btnDiarioObra.setOnClickListener(handler);

        layoutGeral = (LinearLayout) findViewById(R.id.LayoutGeral);
        layoutOrcamento = (LinearLayout) findViewById(R.id.LayoutOrcamento);
        layoutRequisicao = (LinearLayout) findViewById(R.id.LayoutRequisicao);
        layoutDiario = (LinearLayout) findViewById(R.id.LayoutDiario);

        // Initial state: no floating action, no search, general data loaded; no list tab is set up
        // until a tab button is clicked.
        setInvisibleFloatingAction();
        setVisibleSearch(false);

        carregaObraGeral();
    }

    /**
     * Allows at most one diary per job per day: if OBRA_DO already holds one dated today, a
     * message with its id is shown; otherwise DiarioObraCadForm opens for a new one.
     */
    public void novoDiarioObra() {
        // DT_CADASTRO is stored as dd/MM/yyyy text. The substrings rebuild it as yyyy-MM-dd so
        // that SQLite date() can compare it with today. For example, "05/03/2024" becomes
        // "2024-03-05".
        Cursor c = db_r3.rawQuery("" +
                "select id_diario_obra " +
                "from OBRA_DO " +
                "where id_obra = " + mCodigoObra + " " +
                "and   date(substr(DT_CADASTRO, 7, 4)||'-'||substr(DT_CADASTRO, 4,2)||'-'||substr(DT_CADASTRO, 1,2)) = date('now','localtime')",
                null
        );
        c.moveToFirst();
        boolean bTemDiario = c.getCount() > 0;
        // The id is read only when a row exists; with several matches the first row's id is shown.
        int idDiarioHoje = bTemDiario ? c.getInt(c.getColumnIndex("ID_DIARIO_OBRA")) : 0;
        BeeUtils.closeCursor(c);

        if (bTemDiario) {
            util utilErro = new util();
            utilErro.showmessage(getActivity(), "Não é possível inserir um novo diário de obra.", "Já foi inserido um diário de obra hoje!\n\nDiário: " + idDiarioHoje);
        } else {
            Bundle params = new Bundle();

            params.putSerializable("CONFIG", xconfig);
            params.putInt("ID_OBRA", mCodigoObra);
            // NM_OBRA and ID_OBRAORCAMENTO carry whatever the diary load or selection and the last
            // budget selection left, null and 0 when nothing has set them yet.
            params.putString("NM_OBRA", mNomeObra);
            params.putInt("ID_OBRAORCAMENTO", mCodigoObraOrcamento);

            BeeUtils.navegacao(DiarioObraCadForm.class, params, true, this, RESULT_TELA_RETORNO);
        }
    }

    /**
     * Loads one page for the visible list tab; when the general tab is visible no loader runs and
     * only the adapter is notified.
     */
    @Override
    public void inserirDadosIniciais() {
        if (layoutOrcamento.getVisibility() == View.VISIBLE) {
            carregaObraOrcamento();
        } else if (layoutRequisicao.getVisibility() == View.VISIBLE) {
            carregaObraRequisicao();
        } else if (layoutDiario.getVisibility() == View.VISIBLE) {
            carregaObraDiarioObra();
        }

        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        if (layoutOrcamento.getVisibility() == View.VISIBLE) {
            carregaObraOrcamento();
        } else if (layoutRequisicao.getVisibility() == View.VISIBLE) {
            carregaObraRequisicao();
        } else if (layoutDiario.getVisibility() == View.VISIBLE) {
            carregaObraDiarioObra();
        }

        notifyDataSetChanged();
    }

    /**
     * Returns true for every key, so none reaches other handlers; back also runs fragmentoVoltar.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a child screen opened with RESULT_TELA_RETORNO that returned RESULT_OK triggers a
        // reload; the list is reset and refilled directly, without the 50 ms delayed message.
        if (requestCode == RESULT_TELA_RETORNO && resultCode == Activity.RESULT_OK) {
            reinicializaLista();
            inserirDadosIniciais();
        }
    }

    @Override
    public void execAfterBack() {//Foi chamado o metodo de voltar

        super.execAfterBack();

        // Restores the floating action button only when the diary tab is the visible one, matching
        // the tab handler.
        if (layoutDiario.getVisibility() == View.VISIBLE) {
            setVisibleFloatingAction();
        }
    }
}
