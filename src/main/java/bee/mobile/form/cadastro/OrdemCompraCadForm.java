/*
 * Shows one purchase order: the supplier header and totals, its items with each item's supplier
 * quotes, and whether the order was authorized on the device. onActivityCreated reads the order
 * code, opens the user database (orders, items, quotes) and the main database
 * (ORDEMCOMPRA_MOBILE), and fills the header and the authorization panel right away. Items are
 * left to the paged load through inserirDadosIniciais and inserirNovosDados. The authorize button
 * saves the order in ORDEMCOMPRA_MOBILE with the current time and redraws the panel. cCodigoOC is
 * spliced into every query, so it must be set before any loader runs.
 */
package bee.mobile.form.cadastro;

import android.content.ContentValues;
import android.content.Context;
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
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentOrdemCompraCad;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraCad;
import bee.mobile.utils.listscroll.model.ModeloItemOrdemCompraCotacaoCad;

import java.util.ArrayList;
import java.util.List;

public class OrdemCompraCadForm extends BeeFragmentOrdemCompraCad {
    private xConfig xconfig;
    /**
     * Order code from the CODIGO argument, used as is in every query's where clause.
     */
    private String cCodigoOC;
    private SQLiteDatabase db_r3Att;
    private SQLiteDatabase db_r3;
    /**
     * Activity context for the dialogs, set in onActivityCreated.
     */
    Context cnt = null;
    /**
     * Passed as the first argument of every item model; it stays empty here.
     */
    private String strParams = "";
    private Button btnAutorizar = null;

    /**
     * Maps a view id to an action: the button's id is replaced by the constant's ordinal, so the
     * handler can index values() with it.
     */
    private enum HANDLE {
        autorizar;
    }

    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For the authorize button the id is 0, so values()[0] picks autorizar. This only
            // works because onActivityCreated reassigned the id.
            switch (HANDLE.values()[v.getId()]) {
                case autorizar:
                    autorizaOrdem();
                    break;
            }
        }
    };

    /**
     * Updates the row if the order is already in ORDEMCOMPRA_MOBILE and inserts it otherwise, so a
     * second tap refreshes DT_DATA_AUTORIZACAO instead of adding a row. It then confirms and
     * redraws the panel.
     */
    public void autorizaOrdem() {
        try {
            ContentValues i = new ContentValues();
            i.put("ID_ORDEMCOMPRA", BeeUtils.formataId(cCodigoOC));
            i.put("DT_DATA_AUTORIZACAO", BeeUtils.GetDataHoraFormatada());

            //neste caso, se a ordem já existe na tabela de autorizadas, deve-se apenas atualizar!
            Cursor c = db_r3.rawQuery("select ID_ORDEMCOMPRA from ORDEMCOMPRA_MOBILE where ID_ORDEMCOMPRA=" + cCodigoOC, null);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                db_r3.update("ORDEMCOMPRA_MOBILE", i, "ID_ORDEMCOMPRA=" + cCodigoOC, null);
            } else {
                db_r3.insert("ORDEMCOMPRA_MOBILE", null, i);
            }
            c.close();
            BeeMsg.showMessageWithBtnListener(cnt, "Autorização", "Ordem " + cCodigoOC + " autorizada com sucesso!", null);
            carregaDadosAutorizacao();
        } catch (Exception e) {
            // Any error, including a failed query, ends in one generic alert.
            BeeMsg.showAlert(cnt, "Ocorreu um erro ao autorizar.");
        }
    }

    /**
     * Appends up to 50 items from mOffset. For each item a second query collects its quotes into a
     * fresh list before the model is built.
     */
    public void carregaDadosItens() {
        try {
            Cursor cursor = BeeUtils.getCursor("select * from ORDEMCOMPRAITEM where ID_ORDEMCOMPRA =" + cCodigoOC + " limit 50 offset " + mOffset, db_r3Att);
            while (!cursor.isAfterLast()) {
                int codigoOrdem = cursor.getInt(cursor.getColumnIndex("ID_ORDEMCOMPRA"));
                List<ModeloItemOrdemCompraCotacaoCad> listaCotacao = new ArrayList<ModeloItemOrdemCompraCotacaoCad>();
                Cursor track = BeeUtils.getCursor("select * from ORDEMCOMPRAITEM_COTACAO where ID_ORDEMCOMPRA =" + codigoOrdem
                        + " and ID_ORDEMCOMPRAITEM =" + BeeUtils.getCursorInt(cursor, "ID_ORDEMCOMPRAITEM"), db_r3Att);
                while (!track.isAfterLast()) {
                    String fornecedor = BeeUtils.getCursorStr(track, "NM_FANTASIA");
                    // Blank trade names fall back to NM_PESSOA.
                    if (BeeUtils.verificaVazio(fornecedor)) {
                        fornecedor = BeeUtils.getCursorStr(track, "NM_PESSOA");
                    }
                    listaCotacao.add(new ModeloItemOrdemCompraCotacaoCad(BeeUtils.getCursorInt(track, "ID_COTACAO"),
                            fornecedor, BeeUtils.getCursorFloat(track, "VL_FORNECEDOR")));
                    track.moveToNext();
                }
                track.close();
                mModel.add(new ModeloItemOrdemCompraCad(strParams,
                        BeeUtils.getCursorInt(cursor, "ID_ITEM"),
                        BeeUtils.getCursorStr(cursor, "DS_ITEM"),
                        BeeUtils.getCursorFloat(cursor, "QT_QUANTIDADE"),
                        BeeUtils.getCursorFloat(cursor, "VL_PRECOUNITARIO"),
                        BeeUtils.getCursorFloat(cursor, "VL_TOTALITEM"),
                        BeeUtils.getCursorFloat(cursor, "VL_ORCADO_OBRA"),
                        listaCotacao,
                        BeeUtils.getCursorStr(cursor, "DT_ULTIMACOMPRA"),
                        BeeUtils.getCursorStr(cursor, "SG_ULTIMACOMPRA"),
                        BeeUtils.getCursorFloat(cursor, "QT_ULTIMACOMPRA"),
                        BeeUtils.getCursorFloat(cursor, "VL_ULTIMACOMPRA")));
                // The offset counts rows, so the next page starts after the last item read.
                mOffset++;
                cursor.moveToNext();
            }
            cursor.close();
            // The model keeps every page, so the empty message shows only when no items were
            // loaded at all.
            setSemDadosVisivel(mModel.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
            final String err = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", err);
        }
    }

    /**
     * Fills the supplier and totals header only when the order row exists; otherwise the views
     * keep their layout contents.
     */
    public void carregaDadosFornecedor() {
        try {
            Cursor cursor = BeeUtils.getCursor("select * from ORDEMCOMPRA where ID_ORDEMCOMPRA =" + cCodigoOC, db_r3Att);
            if (cursor.getCount() > 0) {
                TextView txtNome = (TextView) findViewById(R.id.nome);
                TextView txtCpfCnpj = (TextView) findViewById(R.id.cpfCnpj);
                TextView txtEndereco = (TextView) findViewById(R.id.endereco);
                TextView txtBairro = (TextView) findViewById(R.id.bairro);
                TextView txtCidade = (TextView) findViewById(R.id.cidade);
                TextView txtEstado = (TextView) findViewById(R.id.estado);
                TextView txtPrevisao = (TextView) findViewById(R.id.previsao);
                TextView txtDesconto = (TextView) findViewById(R.id.desconto);
                TextView txtFrete = (TextView) findViewById(R.id.frete);
                TextView txtTotal = (TextView) findViewById(R.id.total);
                txtNome.setText(BeeUtils.getCursorStr(cursor, "NM_FORNECEDOR"));
                txtCpfCnpj.setText(BeeUtils.getCursorStr(cursor, "ID_CPF_CNPJ_FORNECEDOR"));
                txtEndereco.setText(BeeUtils.getCursorStr(cursor, "DS_ENDERECO_FORNECEDOR"));
                txtBairro.setText(BeeUtils.getCursorStr(cursor, "DS_BAIRRO_FORNECEDOR"));
                txtCidade.setText(BeeUtils.getCursorStr(cursor, "NM_CIDADE_FORNECEDOR"));
                txtEstado.setText(BeeUtils.getCursorStr(cursor, "UF_ESTADO_FORNECEDOR"));
                String previsao = BeeUtils.getCursorStr(cursor, "DT_PREVISAOENTREGAPRODUTO");
                // A blank forecast shows "[sem previsão]"; otherwise the stored string is parsed
                // and reformatted as a date.
                if (BeeUtils.verificaVazio(previsao)) {
                    txtPrevisao.setText("[sem previsão]");
                } else {
                    txtPrevisao.setText(BeeUtils.GetDataFormatada(BeeUtils.StrToDate(previsao)));
                }
                // Discount, freight and total are unboxed and formatted as numbers.
                txtDesconto.setText(BeeUtils.formataNumero(BeeUtils.getCursorFloat(cursor, "VL_DESCONTO").floatValue()));
                txtFrete.setText(BeeUtils.formataNumero(BeeUtils.getCursorFloat(cursor, "VL_FRETE").floatValue()));
                txtTotal.setText(BeeUtils.formataNumero(BeeUtils.getCursorFloat(cursor, "VL_TOTALORDEM").floatValue()));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            final String err = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", err);
        }
    }

    /**
     * The panel is hidden first and shown only when the order has a row in ORDEMCOMPRA_MOBILE, so
     * the call after an authorization makes it visible.
     */
    public void carregaDadosAutorizacao() {
        try {
            LinearLayout linearAutorizacao = (LinearLayout) findViewById(R.id.LayoutAutorizacao);
            linearAutorizacao.setVisibility(View.GONE);

            Cursor cursor = BeeUtils.getCursor("select * from ORDEMCOMPRA_MOBILE where ID_ORDEMCOMPRA =" + cCodigoOC, db_r3);
            if (cursor.getCount() > 0) {
                TextView lblAutorizacao = (TextView) findViewById(R.id.lblAutorizacao);
                linearAutorizacao.setVisibility(View.VISIBLE);
                // Shows the stored authorization time with a reminder that syncing is still
                // needed.
                lblAutorizacao.setText("Ordem de compra liberada em " + cursor.getString(cursor.getColumnIndex("DT_DATA_AUTORIZACAO")) + "\nSincronize para autorizar!");
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            final String err = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", err);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.activity_ordemcompracadform, container, false);
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the title, header, icon and back menu through the base class.
        super.onActivityCreated(savedInstanceState, "Ordem compra", "Cadastro", R.drawable.ic_toolbar_ordemcompra, MainActivity.TIPO_MENU.MENU_BACK);

        final Bundle extras = getArguments();
        xconfig = (xConfig) extras.getSerializable("CONFIG");
        cCodigoOC = extras.getString("CODIGO");
        setActionBarSubTitle("Cód.: " + cCodigoOC);
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();
        cnt = getActivity();

        btnAutorizar = (Button) findViewById(R.id.btnAutorizar);
        // The ordinal becomes the view id that the handler indexes with.
        btnAutorizar.setId(HANDLE.autorizar.ordinal());
        btnAutorizar.setOnClickListener(handler);

        mSemDados = (TextView) findViewById(R.id.semDados);
        mRecyclerView = (RecyclerView) findViewById(R.id.OrdemCompraCad);
        configListScroll();
        // The progress bar is turned on before loading.
        setExibirProgressbar(true);
        // Header and panel load right away; items wait for the delayed message below.
        carregaDadosFornecedor();
        carregaDadosAutorizacao();

        // Items are not loaded directly; an empty message is posted to the inherited handler after
        // 50 ms.
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    @Override
    public void inserirDadosIniciais() {
        // Initial and later pages run the same code because mOffset carries the position.
        carregaDadosItens();
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        carregaDadosItens();
        notifyDataSetChanged();
    }

    /**
     * Back leaves through fragmentoVoltar; true is returned for every key, so all keys count as
     * handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }
        return true;
    }

}
