/*
 * Shows a paged list of requisition items and controls edit and delete through row clicks and
 * swipe buttons. onActivityCreated reads the requisition, works, item and status keys from the
 * arguments, opens the user and main databases and wires the listeners. Loading goes through
 * inserirDadosIniciais and inserirNovosDados, which both call carregaItens to append the next page
 * to the inherited model. Every action first runs prepara on the touched row, which stores that
 * row's budget code and description in fields that editar, excluir and excluirDB then read, so
 * prepara has to run before any of them. After a delete, or an OK result from the edit screen, the
 * list is reset and reloaded.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderObraRequisicaoItemCad;
import bee.mobile.utils.listscroll.list.BeeFragmentObraRequisicaoItemCad;
import bee.mobile.utils.listscroll.model.ModeloItemObraRequisicaoItemCad;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

/**
 * Fragment listing the items of one works requisition, read from the user database, plus, when the
 * requisition is open ("S"), the mobile-entered items of the same works. Edit and delete are only
 * allowed while it is open and a works code is set, and only for items entered on the device.
 */
public class ObraCadForm_ItemRequisicao extends BeeFragmentObraRequisicaoItemCad {
    /**
     * Passed unchanged to the edit screen in editar.
     */
    private xConfig xconfig;
    /**
     * Requisition key from the arguments; filters OBRA_REQUISICAO_ITEM.
     */
    private int mCodigoRequisicao;
    /**
     * Works key; filters the mobile items and must be above zero before edit or delete is allowed.
     */
    private int mCodigoObra;

    /**
     * Set by prepara from the touched row; a value above zero marks a device-entered item, since
     * requisition rows are built with 0 in that slot.
     */
    private int mCodigoObraOrcamento;
    /**
     * Description of the touched row, sent to the edit screen as DS_OBRAORCAMENTO.
     */
    private String mDescricaoObraOrcamento;

    /**
     * Optional item filter, applied only when above zero.
     */
    private int mCodigoItem;
    /**
     * Requisition status; only "S" adds the mobile rows and allows edit or delete.
     */
    private String mSituacaoRequisicao;

    /**
     * User database, source of the requisition items.
     */
    private SQLiteDatabase db_r3Att;
    /**
     * Main database, which holds OBRAREQITEM_MOBILE; rows are read and deleted here.
     */
    private SQLiteDatabase db_r3;

    /**
     * Each call appends up to 25 requisition rows from mOffset and, if the requisition is open, up
     * to 25 mobile rows from mOffsetSecundario, so one page can add up to 50 rows. The two offsets
     * move separately: if the first call finds 25 and 10 rows, the next call asks for offset 25 in
     * the first table and offset 10 in the second.
     */
    public void carregaItens() {
        util helper = new util();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from OBRA_REQUISICAO_ITEM where ID_OBRA_REQUISICAO =" + mCodigoRequisicao);
            // An item key of 0 leaves out the filter, so every item of the requisition is listed.
            if (mCodigoItem > 0) {
                sb.append(" and ID_ITEM = " + mCodigoItem);
            }
            sb.append(" limit 25 offset " + mOffset);
            Cursor cursor = db_r3Att.rawQuery(sb.toString(), null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // adds nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int codigoRequisicao = BeeUtils.getCursorInt(cursor, "ID_OBRA_REQUISICAO");
                int codigoItemRequisicao = BeeUtils.getCursorInt(cursor, "ID_OBRA_REQUISICAO_ITEM");
                // The 0 passed before ID_ITEM is the slot where mobile rows carry
                // ID_OBRAORCAMENTO, which keeps edit and delete refused for these rows.
                mModel.add(new ModeloItemObraRequisicaoItemCad("", codigoRequisicao, codigoItemRequisicao,
                        BeeUtils.getCursorStr(cursor, "DS_ITEM"),
                        0, BeeUtils.getCursorInt(cursor, "ID_ITEM"),
                        BeeUtils.getCursorFloat(cursor, "QT_REQUISITADA"),
                        BeeUtils.getCursorFloat(cursor, "QT_COTACAO"), 0f,
                        BeeUtils.getCursorFloat(cursor, "QT_TRANSFERIDA"),
                        BeeUtils.getCursorFloat(cursor, "QT_DESCARTADA"),
                        BeeUtils.getCursorFloat(cursor, "QT_SALDO_OBRA"),
                        BeeUtils.getCursorStr(cursor, "DT_INI_ENTREGA"), BeeUtils.getCursorStr(cursor, "DT_FIM_ENTREGA")));
                // The offset counts rows, so the next page resumes right after the last row read.
                mOffset++;
                cursor.moveToNext();
            }
            cursor.close();

            // Mobile rows are listed only while the requisition is open.
            if ("S".equals(mSituacaoRequisicao)) {
                String ini = "select * from OBRAREQITEM_MOBILE where ID_OBRA =" + mCodigoObra;
                String fim = " limit 25 offset " + mOffsetSecundario;
                cursor = db_r3.rawQuery(ini + fim, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Mobile rows have 0 for the requisition and item keys and zero for quote,
                    // transferred and discarded quantities. QT_REQUISITADA fills both the
                    // requested and the balance slots.
                    mModel.add(new ModeloItemObraRequisicaoItemCad("", 0, 0,
                            BeeUtils.getCursorStr(cursor, "DS_OBRAORCAMENTO"),
                            BeeUtils.getCursorInt(cursor, "ID_OBRAORCAMENTO"), 0,
                            BeeUtils.getCursorFloat(cursor, "QT_REQUISITADA"),
                            0f, 0f, 0f, 0f,
                            BeeUtils.getCursorFloat(cursor, "QT_REQUISITADA"),
                            BeeUtils.getCursorStr(cursor, "DT_ENTREGA_INI"),
                            BeeUtils.getCursorStr(cursor, "DT_ENTREGA_FIM")));
                    mOffsetSecundario++;
                    cursor.moveToNext();
                }
                cursor.close();
            }
            // mModel keeps every page loaded so far, so the empty message shows only when no page
            // has added anything.
            setSemDadosVisivel(mModel.isEmpty());
        } catch (Exception e) {
            // Any failure is shown and saved through util. Rows added before the failure stay in
            // the model and the offsets stay advanced.
            final String err = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            helper.showmessage(getActivity(), "SQL ERR", err.toString());
            helper.SaveErrMensagem(err);
        }
    }

    /**
     * Inflates without attaching; the views are looked up in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.activity_obracadform_requisicao, container, false);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Requisição", "Código",
                R.drawable.ic_toolbar_obra, MainActivity.TIPO_MENU.MENU_BACK, true, MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD);

        // Arguments carry CONFIG, ID_OBRA_REQUISICAO, FL_SITUACAO, ID_OBRA and ID_ITEM.
        final Bundle extras = getArguments();
        xconfig = (xConfig) extras.getSerializable("CONFIG");
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        mCodigoRequisicao = BeeUtils.getExtrasInt(extras, "ID_OBRA_REQUISICAO");
        mSituacaoRequisicao = BeeUtils.getExtrasStr(extras, "FL_SITUACAO");
        mCodigoObra = BeeUtils.getExtrasInt(extras, "ID_OBRA");
        mCodigoItem = BeeUtils.getExtrasInt(extras, "ID_ITEM");
        setActionBarSubTitle("Cód.: " + mCodigoRequisicao);

        mSemDados = (TextView) findViewById(R.id.semDadosRequisicao);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvObraRequisicao);

        // A row click checks the status and works first, then runs prepara, then refuses rows
        // without a budget code.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("S".equals(mSituacaoRequisicao) && mCodigoObra > 0) {
                    prepara(v);
                    if (mCodigoObraOrcamento > 0) {
                        editar();
                    } else {
                        BeeMsg.showSnackBar(getView(), "Somente itens lançados no mobile podem ser editados!");
                    }
                } else {
                    BeeMsg.showSnackBar(getView(), "Requisição não esta 'Aberta' para poder ser editada!");
                }
            }
        };
        configListScroll();

        // Two underlay buttons, delete and edit, apply the same status, works and budget-code
        // checks as the row click.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(getActivity(), "Excluir", 0,
                        getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // The touched row is found by adapter position. Here prepara runs
                                // before the status check, so the selection fields change even
                                // when the delete is refused.
                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                prepara(v);
                                if ("S".equals(mSituacaoRequisicao) && mCodigoObra > 0) {
                                    if (mCodigoObraOrcamento > 0) {
                                        excluir();
                                    } else {
                                        BeeMsg.showSnackBar(getView(), "Somente itens lançados no mobile podem ser excluídos!");
                                    }
                                } else {
                                    BeeMsg.showSnackBar(getView(), "Requisição não esta 'Aberta' para poder ser excluída!");
                                }
                            }
                        }
                ));
                underlayButtons.add(new UnderlayButton(getActivity(), "Editar", 0,
                        getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                if ("S".equals(mSituacaoRequisicao) && mCodigoObra > 0) {
                                    prepara(v);
                                    if (mCodigoObraOrcamento > 0) {
                                        editar();
                                    } else {
                                        BeeMsg.showSnackBar(getView(), "Somente itens lançados no mobile podem ser editados!");
                                    }
                                } else {
                                    BeeMsg.showSnackBar(getView(), "Requisição não esta 'Aberta' para poder ser editada!");
                                }
                            }
                        }
                ));
            }
        };
        // Loading is not started directly; an empty message is posted to the inherited handler
        // after 50 ms.
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    /**
     * Reads the holder kept in the row view's tag and overwrites both selection fields, so they
     * always reflect the last row touched.
     */
    private void prepara(View v) {
        HolderObraRequisicaoItemCad holder = (HolderObraRequisicaoItemCad) v.getTag();
        mCodigoObraOrcamento = holder.model.getCodigoObraOrcamento();
        mDescricaoObraOrcamento = holder.model.getDescricao();
    }

    /**
     * Opens ObraCadForm_AddRequisicao with request code 2; onActivityResult reloads the list when
     * it returns OK.
     */
    public void editar() {
        Bundle extras = new Bundle();
        extras.putSerializable("CONFIG", xconfig);
        extras.putInt("ID_OBRA", mCodigoObra);
        extras.putInt("ID_OBRAORCAMENTO", mCodigoObraOrcamento);
        extras.putString("DS_OBRAORCAMENTO", mDescricaoObraOrcamento);
        BeeUtils.navegacao(ObraCadForm_AddRequisicao.class, extras, true, this, 2);
    }

    /**
     * Asks for confirmation; "Não" does nothing and only "Sim" reaches excluirDB.
     */
    public void excluir() {
        AlertDialog.Builder msg = new AlertDialog.Builder(getActivity());
        msg.setTitle("Atenção");
        msg.setIcon(R.drawable.ic_icone_msg_excluir);
        msg.setMessage("Excluir requisição da obra " + mCodigoObraOrcamento + " lançada no mobile?");
        msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                excluirDB();
            }
        });
        msg.show();
    }

    /**
     * Deletes every OBRAREQITEM_MOBILE row whose ID_OBRAORCAMENTO matches the selected code, then
     * rebuilds the list.
     */
    public void excluirDB() {
        db_r3.execSQL("delete from OBRAREQITEM_MOBILE where ID_OBRAORCAMENTO = " + mCodigoObraOrcamento);
        // Reset comes before reload because carregaItens only appends; without it the list would
        // be added after the rows already shown.
        reinicializaLista();
        inserirDadosIniciais();
        BeeMsg.showMessage(getActivity(), "Excluído", "Requisição removida com sucesso!");
    }

    /**
     * Initial and later pages run the same code because the offsets carry the position.
     */
    @Override
    public void inserirDadosIniciais() {
        carregaItens();
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        carregaItens();
        notifyDataSetChanged();
    }

    /**
     * Back returns RESULT_OK to the caller; true is returned for every key, so all keys count as
     * handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltarComResultado(Activity.RESULT_OK, null);
        }
        return true;
    }

    @Override
    public void execBeforeBack() {
        // The OK result is set before the base back handling runs.
        setResult(Activity.RESULT_OK);
        super.execBeforeBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with an OK result reloads from the start, for example after returning
        // from the edit screen.
        if (resultCode == Activity.RESULT_OK) {
            reinicializaLista();
            inserirDadosIniciais();
        }
    }

    /**
     * Items cannot be added here; the message sends the user to the budget screen instead.
     */
    public void novo() {
        BeeMsg.showSnackBar(getView(), "A inserção deve ser feito pelo Orçamento!");
    }
}
