/*
 * Shows one delivery run (ENTREGA) and its documents from the local SQLite database. It lets the
 * user change a document's status, edit its observation, capture a customer signature or attach a
 * camera photo. onActivityCreated reads ID_ENTREGA and CONFIG from the arguments, fills the header
 * and schedules the first page of ENTREGADOCUMENTO rows. Every row action first calls
 * preparaRegistro, which stores the row's ids in fields; the later writes build their WHERE clause
 * from those fields, so each write goes to the last selected row. Each document update also flags
 * the ENTREGA row with ENVIAR = 'S' and then reloads the list from the start, which clears the
 * selection.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.lista.PaginaFotos;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.outros.assinatura;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMaps;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderEntregaRomaneioCad;
import bee.mobile.utils.listscroll.list.BeeFragmentEntregaRomaneioCad;
import bee.mobile.utils.listscroll.model.ModeloItemEntregaRomaneioCad;
import bee.mobile.utils.maps.MapAPIActivity;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;

import java.io.File;
import java.util.List;

/**
 * List state such as mModel, mOffset, mRecyclerView, mLinearLayoutManager and mHandlerLoad is
 * inherited from the parent class; this class fills it and reacts to clicks and swipes.
 */
public class EntregaRomaneioCadForm extends BeeFragmentEntregaRomaneioCad {

    Context cnt = null;
    private xConfig xconfig;
    /**
     * cCodigoEntrega is set once from the arguments. The other three fields are overwritten by
     * preparaRegistro each time a row is tapped or swiped, and are read by the updates and the
     * photo insert.
     */
    private String cCodigoEntrega, cCodigoDocumento, cCodigoEntregaDocumento, cFlagDocumento;
    private SQLiteDatabase db_r3;
    /**
     * Request code for the signature screen, matched in onActivityResult.
     */
    private final static int RESULT_TELA_ASSINATURA = 1;
    /**
     * Photo file taken from BeePermissao in anexo(), kept until the camera result with request
     * code 75 arrives.
     */
    private static File imageAnexo;
    /**
     * These panels are switched only through setVisibleStatus and setVisibleObservacao.
     */
    LinearLayout LayoutDsObservacao, LayoutButtonsStatus, LayoutButtonsObs;
    EditText edtDsObservacao;
    Button btnAgEntrega, btnEmRota, btnEntregue, btnGravarObs, btnCancelarObs;

    /**
     * Swipe actions. Each one turns the swiped adapter position into its attached view and selects
     * that row before acting.
     */
    private UnderlayButton mUnderlayButtonRota, mUnderlayButtonAnexos,
            mUnderlayButtonObservacao, mUnderlayButtonAssinatura;

    /**
     * With parInicio true, the list and the selected document are reset and loading starts over;
     * with false, the next page of up to 50 rows is appended from mOffset. For example, after a
     * first page of 50 rows mOffset is 50, so the next call queries "limit 50 offset 50".
     */
    public void carregaDadosDocumentos(boolean parInicio) {

        // Only a full reload calls reinicializaLista; paging calls keep the current model and
        // offset.
        if (parInicio) {
            reinicializaLista();
        }

        try {

            Cursor c = null;

            // The selected document is cleared when the list is reset. Until preparaRegistro runs
            // again, getWhereEntregaDocumento matches id_entregadocumento = 0.
            if (parInicio) {
                cCodigoEntregaDocumento = "0";
            }

            // cCodigoEntrega is concatenated unquoted into the SQL, so it is expected to hold a
            // numeric id.
            c = BeeUtils.getCursor("select * from ENTREGADOCUMENTO"
                    + " where " + " ID_ENTREGA = " + cCodigoEntrega
                    + " limit " + 50 + " offset " + mOffset,
                    db_r3);

            // The loop reads from the cursor's current position without calling moveToFirst, so it
            // depends on getCursor returning a cursor already on its first row.
            while (!c.isAfterLast()) {

                mModel.add(new ModeloItemEntregaRomaneioCad(BeeUtils.getCursorInt(c, "ID_ENTREGA"),
                        BeeUtils.getCursorInt(c, "ID_ENTREGADOCUMENTO"),
                        BeeUtils.getCursorInt(c, "ID_DOCUMENTO"),
                        BeeUtils.getCursorStr(c, "FL_DOCUMENTO"),
                        BeeUtils.getCursorStr(c, "DS_DOCUMENTO"),
                        BeeUtils.getCursorInt(c, "NR_NOTA"),
                        BeeUtils.getCursorInt(c, "ID_PESSOADESTINATARIO"),
                        BeeUtils.getCursorStr(c, "NM_PESSOA"),
                        BeeUtils.getCursorStr(c, "ID_CPF_CNPJ"),
                        BeeUtils.getCursorStr(c, "NR_TELEFONE"),
                        BeeUtils.getCursorStr(c, "NR_CELULAR"),
                        BeeUtils.getCursorStr(c, "NM_CONTATO"),
                        BeeUtils.getCursorStr(c, "ROTA_UF_ESTADO"),
                        BeeUtils.getCursorStr(c, "ROTA_NM_CIDADE"),
                        BeeUtils.getCursorStr(c, "ROTA_DS_BAIRRO"),
                        BeeUtils.getCursorStr(c, "ROTA_DS_ENDERECO"),
                        BeeUtils.getCursorStr(c, "ROTA_DS_ENDERECO_NUMERO"),
                        BeeUtils.getCursorStr(c, "ROTA_DS_COMPLEMENTO"),
                        BeeUtils.getCursorStr(c, "DS_OBSERVACAO"),
                        BeeUtils.getCursorStr(c, "DS_OBSERVACAO_DOC"),
                        BeeUtils.getCursorStr(c, "FL_STATUS"),
                        BeeUtils.getCursorStr(c, "DS_STATUS"),
                        BeeUtils.getCursorBlob(c, "IM_ASSCLIENTE")));

                // Counting each row read makes the next page's offset skip exactly the rows
                // already in the model.
                mOffset++;
                c.moveToNext();
            }

            c.close();

            // The "no data" label is driven by the whole model, not by this page, so an empty
            // later page does not show it.
            setSemDadosVisivel(mModel.isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", msg);
        }
    }


    /**
     * Fills the header fields from the single ENTREGA row. When no row matches, the views keep
     * whatever text the layout gave them.
     */
    public void carregaDadosPrincipais() {
        try {

            Cursor c = null;

            c = BeeUtils.getCursor("select * from ENTREGA" +
                            " where ID_ENTREGA = " + cCodigoEntrega,
                    db_r3);

            if (c.getCount() > 0) {

                TextView nm_motorista = (TextView) findViewById(R.id.nm_motorista);
                TextView ds_placaveiculo = (TextView) findViewById(R.id.ds_placaveiculo);
                TextView nm_cidade = (TextView) findViewById(R.id.nm_cidade);
                TextView dt_emissao = (TextView) findViewById(R.id.dt_emissao);
                TextView dt_saida = (TextView) findViewById(R.id.dt_saida);

                nm_motorista.setText(BeeUtils.getCursorStr(c, "NM_MOTORISTA"));
                ds_placaveiculo.setText(BeeUtils.getCursorStr(c, "DS_PLACAVEICULO"));
                nm_cidade.setText(BeeUtils.getCursorStr(c, "NM_CIDADE"));
                dt_emissao.setText(BeeUtils.getCursorStr(c, "DT_EMISSAO"));
                dt_saida.setText(BeeUtils.getCursorStr(c, "DT_SAIDA"));

            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates; every view lookup and listener setup happens in onActivityCreated, once
        // the view exists.
        return inflater.inflate(R.layout.activity_entregaromaneiocadform, container,
                false);
    }


    /**
     * Hides the status buttons and collapses the details of every row currently attached to the
     * RecyclerView. getChildCount covers attached views only, so detached rows keep their own
     * state.
     */
    public void removeSelecionado() {
        setVisibleStatus(false);
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            HolderEntregaRomaneioCad holder = (HolderEntregaRomaneioCad) mRecyclerView.getChildAt(i).getTag();
            holder.layoutDetalhes.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: arguments and the database come first because the loaders read
     * cCodigoEntrega and db_r3. Views and listeners are bound next, then the header is loaded at
     * once and the document list after a 50 ms handler message.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState, "Entrega de documentos", "Cadastro",
                R.drawable.ic_toolbar_ordemcarga, MainActivity.TIPO_MENU.MENU_BACK);

        Bundle bParametros = getArguments();

        xconfig = (xConfig) bParametros.getSerializable("CONFIG");
        cCodigoEntrega = bParametros.getString("ID_ENTREGA");
        setActionBarSubTitle("Cód.: " + cCodigoEntrega);

        db_r3 = BeeDB.getDB3();

        cnt = getActivity();

        mSemDados = (TextView) findViewById(R.id.semDados);
        mRecyclerView = (RecyclerView) findViewById(R.id.EntregaDocumentos);

        LayoutDsObservacao = (LinearLayout) findViewById(R.id.LayoutDsObservacao);

        edtDsObservacao = (EditText) findViewById(R.id.edtDsObservacao);

        LayoutButtonsStatus = (LinearLayout) findViewById(R.id.LayoutButtonsStatus);

        btnAgEntrega = (Button) findViewById(R.id.btnAgEntrega);
        // Button ids are replaced with HANDLE ordinals so the shared handler can map v.getId()
        // back to an action. With the current enum order btnAgEntrega gets 2, btnEmRota 3 and
        // btnEntregue 4; reordering HANDLE changes these ids.
        btnAgEntrega.setId(HANDLE.agEntrega.ordinal());
        btnAgEntrega.setOnClickListener(handler);

        btnEmRota = (Button) findViewById(R.id.btnEmRota);
        btnEmRota.setId(HANDLE.emRota.ordinal());
        btnEmRota.setOnClickListener(handler);

        btnEntregue = (Button) findViewById(R.id.btnEntregue);
        btnEntregue.setId(HANDLE.entregue.ordinal());
        btnEntregue.setOnClickListener(handler);

        LayoutButtonsObs = (LinearLayout) findViewById(R.id.LayoutButtonsObs);

        btnGravarObs = (Button) findViewById(R.id.btnGravarObs);
        btnGravarObs.setId(HANDLE.gravarObs.ordinal());
        btnGravarObs.setOnClickListener(handler);

        btnCancelarObs = (Button) findViewById(R.id.btnCancelarObs);
        btnCancelarObs.setId(HANDLE.cancelarObs.ordinal());
        btnCancelarObs.setOnClickListener(handler);

        // Row tap: closes the observation editor and selects the row. It then collapses every row,
        // and if the tapped row had been collapsed it reopens it together with the status buttons,
        // so tapping an open row just closes it.
        mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setVisibleObservacao(false);
                preparaRegistro(v);

                HolderEntregaRomaneioCad holder = (HolderEntregaRomaneioCad) v.getTag();

                // Read before removeSelecionado, which hides every details panel and would make
                // this always false.
                boolean isExpanded = holder.layoutDetalhes.getVisibility() == View.VISIBLE;
                removeSelecionado();
                if (!isExpanded) {
                    holder.layoutDetalhes.setVisibility(View.VISIBLE);
                    setVisibleStatus(true);
                }

            }
        };

        // preparaRegistro must run before the action so that later writes, and the ids passed to
        // other screens, refer to the swiped row.
        mUnderlayButtonRota = new UnderlayButton(getActivity(), "Rota", R.drawable.ic_manifestocoleta,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                pos -> {
                    View v = mLinearLayoutManager.findViewByPosition(pos);
                    preparaRegistro(v);

                    maps(v);
                });

        mUnderlayButtonAnexos = new UnderlayButton(getActivity(), "Anexos", R.drawable.icone_camera,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                pos -> {
                    View v = mLinearLayoutManager.findViewByPosition(pos);
                    preparaRegistro(v);

                    anexos(v);
                });

        mUnderlayButtonAssinatura = new UnderlayButton(getActivity(), "Ass.", R.drawable.ic_cliente,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel3),
                pos -> {
                    View v = mLinearLayoutManager.findViewByPosition(pos);
                    preparaRegistro(v);

                    assinatura(v);
                });

        mUnderlayButtonObservacao = new UnderlayButton(getActivity(), "Obs.", 0,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel4),
                pos -> {
                    View v = mLinearLayoutManager.findViewByPosition(pos);
                    preparaRegistro(v);

                    observacao(v);
                });

        mUnderlayButtonObservacao = new UnderlayButton(getActivity(), "Obs.", 0,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel4),
                pos -> {
                    View v = mLinearLayoutManager.findViewByPosition(pos);
                    preparaRegistro(v);

                    observacao(v);
                });


        // Every row gets the same four buttons, in the order Rota, Anexos, Ass., Obs.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(mUnderlayButtonRota);
                underlayButtons.add(mUnderlayButtonAnexos);
                underlayButtons.add(mUnderlayButtonAssinatura);
                underlayButtons.add(mUnderlayButtonObservacao);
            }
        };

        configListScroll();
        setExibirProgressbar(true);

        carregaDadosPrincipais();
        // The list load is deferred through the inherited handler rather than run inline like the
        // header.
        mHandlerLoad.sendMessageDelayed(new Message(), 50L);
    }

    /**
     * Handles two results: code 75 for a camera capture and RESULT_TELA_ASSINATURA for the
     * signature screen.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 75: retorno da captura de imagem pela camera
        if (requestCode == 75) {

            if (resultCode == Activity.RESULT_OK) {

                try {

                    int nSeq = 0;

                    // The next ID_SEQ is one above the highest value in the whole attachment
                    // table, not per document; for example, with a current maximum of 7 the new
                    // row gets 8.
                    Cursor c_ = BeeUtils.getCursor("select max(id_seq) as id_seq from ENTREGADOCUMENTO_ANEXO",
                            db_r3);

                    // If no cursor comes back, nSeq stays 0.
                    if (c_ != null) {
                        nSeq = BeeUtils.getCursorInt(c_, "id_seq") + 1;
                    }

                    BeeUtils.closeCursor(c_);

                    // An empty path means no file was prepared, so nothing is inserted.
                    if (!imageAnexo.getPath().equals("")) {
                        ContentValues values = new ContentValues();

                        values.put("ID_DOCUMENTO", cCodigoDocumento);
                        values.put("FL_DOCUMENTO", cFlagDocumento);
                        values.put("ID_SEQ", nSeq);
                        values.put("BL_ANEXO_HDPATH", imageAnexo.getPath());
                        values.put("DS_DESCRICAO", imageAnexo.getName());
                        values.put("ENVIAR", "S");

                        // SQLiteDatabase.insert returns the new row id, or -1 on failure, which
                        // the id > 0 check separates.
                        long id = db_r3.insert("ENTREGADOCUMENTO_ANEXO", null, values);

                        if (id > 0) {

                            BeeMsg.showShortToast(cnt, "Imagem anexada com sucesso ao documento!");

                            // The photo page is found by its tag so its gallery can be refreshed
                            // with the new image.
                            PaginaFotos pagFotos = (PaginaFotos) getFragmentManager()
                                    .findFragmentByTag("bee.mobile.form.lista.PaginaFotos");
                            pagFotos.atualizarImagens();

                            updateEntrega();

                        } else {
                            BeeMsg.showShortToast(cnt, "Problema ao anexar imagem!");
                        }
                    }


                } catch (Exception e) {
                    // Any exception while reading, inserting or refreshing ends here with a toast,
                    // and nothing is rethrown.
                    BeeMsg.showShortToast(cnt, "Ocorreu um problema ao gravar imagem!");
                    return;
                }
            }

        } else if (requestCode == RESULT_TELA_ASSINATURA) {
            // Only a result carrying tipo "CLIENTE" is saved, and the image bytes come from the
            // "img" extra.
            if (data != null) {
                if (data.getStringExtra("tipo") != null) {
                    if (data.getStringExtra("tipo").equals("CLIENTE")) {
                        gravarAssinatura(data.getByteArrayExtra("img"));
                    }
                }
            }
        }
    }

    /**
     * Copies the row's entrega-document id, document id and document flag from the view's holder
     * into the fields that the writes use.
     */
    private void preparaRegistro(View v) {
        cCodigoEntregaDocumento = String.valueOf(((HolderEntregaRomaneioCad) v.getTag()).model.getCodigo());
        cCodigoDocumento = String.valueOf(((HolderEntregaRomaneioCad) v.getTag()).model.getIdDocumento());
        cFlagDocumento = String.valueOf(((HolderEntregaRomaneioCad) v.getTag()).model.getFlDocumento());
    }


    @Override
    public void inserirDadosIniciais() {
        carregaDadosDocumentos(false);
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        carregaDadosDocumentos(false);
        notifyDataSetChanged();
    }

    /**
     * Always reports the key as handled; only Back triggers fragmentoVoltar, and other keys are
     * swallowed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.fragmentoVoltar();
        }
        return true;
    }

    /**
     * Opens the map in position mode with the row's marker title and address taken from the
     * holder.
     */
    public void maps(View v) {
        HolderEntregaRomaneioCad viewHolder = (HolderEntregaRomaneioCad) v.getTag();

        Intent form = new Intent(getActivity(), MapAPIActivity.class);
        form.putExtra("CONFIG", xconfig);
        form.putExtra("TIPO_MAPA", BeeMaps.TIPO_MAPA.POSICAO.ordinal());

        form.putExtra("MARKER_TITULO", viewHolder.mapMarker[0]);
        form.putExtra("MARKER_ENDERECO", viewHolder.mapMarker[1]);

        startActivityForResult(form, 1);
    }

    /**
     * Opens the observation editor filled with the row's current text; setVisibleObservacao(true)
     * also hides the status buttons.
     */
    public void observacao(View v) {
        HolderEntregaRomaneioCad viewHolder = (HolderEntregaRomaneioCad) v.getTag();

        setVisibleObservacao(true);
        edtDsObservacao.setText(viewHolder.model.getObservacao());
    }

    /**
     * Sends the row's current signature to the signature screen; the new image comes back through
     * onActivityResult.
     */
    public void assinatura(View v) {
        HolderEntregaRomaneioCad viewHolder = (HolderEntregaRomaneioCad) v.getTag();

        Bundle parametros = new Bundle();
        parametros.putString("TITULO", "CLIENTE");
        parametros.putByteArray("IMG", viewHolder.model.getAssinatura());

        BeeUtils.navegacao(assinatura.class, parametros, true, this, RESULT_TELA_ASSINATURA);
    }

    /**
     * Hides the keyboard, opens the camera preview and keeps the target file for the result with
     * code 75.
     */
    public void anexo() {
        BeeUtils.esconderTeclado(getActivity(), getView());

        BeePermissao.showCameraPreview(getActivity(), getView());
        imageAnexo = BeePermissao.getImageAnexo();
    }

    /**
     * Opens the photo page for the row's document, typed as an ENTREGADOCUMENTO image.
     */
    public void anexos(View v) {

        HolderEntregaRomaneioCad viewHolder = (HolderEntregaRomaneioCad) v.getTag();

        Bundle parametros = new Bundle();
        parametros.putSerializable("CONFIG", xconfig);
        parametros.putString("CODIGO", String.valueOf(viewHolder.model.getIdDocumento()));
        parametros.putString("FL_DOCUMENTO", String.valueOf(viewHolder.model.getFlDocumento()));
        parametros.putString("DS_DOCUMENTO", String.valueOf(viewHolder.model.getDsDocumento()));
        parametros.putInt("TIPO_IMAGEM", PaginaFotos.TIPO_IMAGEM.ENTREGADOCUMENTO.ordinal());

        BeeUtils.navegacao(PaginaFotos.class, parametros, true);
    }


    public String getWhereEntrega() {
        String sWhere = "";

        sWhere = "id_entrega = " + cCodigoEntrega;

        return sWhere;
    }

    /**
     * Builds the clause for the selected document. For example, with cCodigoEntrega "12" and
     * cCodigoEntregaDocumento "34" it yields "id_entrega = 12 and id_entregadocumento = 34"; after
     * a full reload the second id is "0".
     */
    public String getWhereEntregaDocumento() {
        String sWhere = "";

        sWhere = "id_entrega = " + cCodigoEntrega + " and " +
                "id_entregadocumento = " + cCodigoEntregaDocumento;

        return sWhere;
    }


    /**
     * Saves the edited text as DS_OBSERVACAO for the selected document.
     */
    public void gravarObs() {
        ContentValues values = new ContentValues();

        values.put("DS_OBSERVACAO", edtDsObservacao.getText().toString());

        updateEntregaDocumento(values);
    }

    /**
     * A null image leaves the record unchanged and does not reload the list.
     */
    public void gravarAssinatura(byte[] paraImagem) {
        if (paraImagem != null) {

            ContentValues values = new ContentValues();

            values.put("IM_ASSCLIENTE", paraImagem);

            updateEntregaDocumento(values);
        }
    }

    public void cancelarObs() {
        setVisibleObservacao(false);
    }

    public void setVisibleStatus(Boolean visivel) {
        LayoutButtonsStatus.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    /**
     * Opening the editor also hides the status buttons, so the two panels are never shown together
     * by this call.
     */
    public void setVisibleObservacao(Boolean visivel) {
        LayoutDsObservacao.setVisibility(visivel ? View.VISIBLE : View.GONE);
        LayoutButtonsObs.setVisibility(visivel ? View.VISIBLE : View.GONE);

        if (visivel) setVisibleStatus(false);
    }

    /**
     * Closes the keyboard and both panels, then reloads from the start, which also resets the
     * selected document id.
     */
    public void recolher() {
        BeeUtils.esconderTeclado(getActivity());

        setVisibleObservacao(false);
        setVisibleStatus(false);

        carregaDadosDocumentos(true);
    }

    /**
     * Flags the whole delivery run with ENVIAR = 'S'; the WHERE clause matches every row with this
     * id_entrega.
     */
    public void updateEntrega() {
        // Atualiza entrega
        ContentValues values = new ContentValues();

        values.put("ENVIAR", "S");

        db_r3.update("ENTREGA", values, getWhereEntrega(), null);
    }

    /**
     * The caller's ContentValues object gets ENVIAR added to it. The update runs before recolher
     * because recolher resets cCodigoEntregaDocumento to "0", which would make the WHERE clause
     * miss the row.
     */
    public void updateEntregaDocumento(ContentValues paraValues) {
        ContentValues values = paraValues;

        values.put("ENVIAR", "S");

        db_r3.update("ENTREGADOCUMENTO", values, getWhereEntregaDocumento(), null);

        updateEntrega();

        recolher();
    }

    /**
     * Status codes are paired with their labels: A with "Ag. entrega" here, R with "Em rota" and E
     * with "Entregue" below.
     */
    public void agEntrega() {
        ContentValues values = new ContentValues();

        values.put("FL_STATUS", "A");
        values.put("DS_STATUS", "Ag. entrega");

        updateEntregaDocumento(values);
    }

    public void emRota() {
        ContentValues values = new ContentValues();

        values.put("FL_STATUS", "R");
        values.put("DS_STATUS", "Em rota");

        updateEntregaDocumento(values);
    }

    public void entregue() {
        ContentValues values = new ContentValues();

        values.put("FL_STATUS", "E");
        values.put("DS_STATUS", "Entregue");

        updateEntregaDocumento(values);
    }

    /**
     * The ordinal of each constant is used as a button id, so the declaration order must match the
     * ids assigned in onActivityCreated.
     */
    private enum HANDLE {
        gravarObs, cancelarObs, agEntrega, emRota, entregue;
    }

    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id is used directly as an index into HANDLE.values(), so only buttons whose
            // ids were set to an ordinal can use this listener.
            switch (HANDLE.values()[v.getId()]) {
                case gravarObs:
                    gravarObs();
                    break;
                case cancelarObs:
                    cancelarObs();
                    break;
                case agEntrega:
                    agEntrega();
                    break;
                case emRota:
                    emRota();
                    break;
                case entregue:
                    entregue();
                    break;
            }
        }
    };

}
