/*
 * Shows the ENTREGA_CANHOTO rows as a list of rows built at runtime, and lets the user create a
 * record, open one for editing, delete one after a confirmation, or run a sync. The layout has a
 * template row (LayoutItem with three labels). ListaEntregas writes each cursor row into that
 * template, and Item copies it into a new LinearLayout appended to LayoutContent. Clicking a
 * copied row stores its id in cEntregaClick, which AlterarEntrega, ExcluirEntrega and
 * DeletaEntregaAgora read. Deleting, syncing and returning from the edit screen all rebuild the
 * list.
 */
package bee.mobile.form.lista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.AtualizarNovoForm;
import bee.mobile.R;
import bee.mobile.form.cadastro.EntregaCanhotoCadForm;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeUtils;

import java.util.ArrayList;
import java.util.List;

public class EntregaCanhotoListaForm extends BeeFragment {

    /**
     * db_r3 is the database that every query and delete in this class runs against.
     */
    SQLiteDatabase db_r3, db_r3Att;

    /**
     * Holds one Item per row currently shown; each ListaEntregas call empties and refills it.
     */
    private List<Item> clientes = new ArrayList<>();

    Context cnt = null;
    Bundle extras = null;

    //Todos os componentes da tela principal
    LinearLayout pnlContent = null;
    /**
     * Template row from the layout; Item copies its layout params, orientation, weight sum,
     * padding and tag into each new row.
     */
    LinearLayout pnlItem = null;
    /**
     * Template labels: ListaEntregas writes each row's values here before Item copies their text
     * into new TextViews.
     */
    TextView lblItemDataEntregaLista = null;
    TextView lblItemChaveEntregaLista = null;
    TextView lblItemNumeroEntregaLista = null;
    Button btnExcluir = null;
    Button btnAlterar = null;
    Button btnIncluir = null;
    Button btnSincronizar = null;

    //Outras variaveis
    String strParams = "";
    String[] aryParams;
    /**
     * Id base for new rows; it starts at 0 and afterwards holds the view id of the last clicked
     * row.
     */
    private int cCodigoAtual = 0;

    /**
     * Id of the selected delivery, as text: "0" after a rebuild, "" after cancelaSelecionados,
     * otherwise element 0 of the clicked row's tag split on "|".
     */
    String cEntregaClick;
    xConfig xconfig;

    /**
     * Passes the config and the id to the edit form; IncluirEntrega uses id 0 for a new record.
     */
    public void abreTela(int idEntrega) {
        Bundle params = new Bundle();
        params.putSerializable("CONFIG", xconfig);
        params.putInt("ID_ENTREGA", idEntrega);
        BeeUtils.navegacao(EntregaCanhotoCadForm.class, params, true, this, 1);
    }

    //Incluir entrega
    public void IncluirEntrega() {
        abreTela(0);
    }

    //Alterar entrega
    public void AlterarEntrega() {
        // Prefixing "0" turns an empty selection into "0", so it parses to 0 and shows the warning
        // instead of throwing; "17" becomes "017", parses to 17 and opens that record.
        if (Integer.parseInt("0" + cEntregaClick.trim()) == 0) {
            util nMsg = new util();
            nMsg.showmessage(cnt, "Atencao", "Selecione a entrega de canhoto a ser alterado!");
        } else {
            abreTela(Integer.parseInt(cEntregaClick));
        }
    }

    //Deletar entrega
    public void ExcluirEntrega() {
        // Same empty-or-zero check as AlterarEntrega; only a real id reaches the confirmation
        // dialog.
        if (Integer.parseInt("0" + cEntregaClick.trim()) == 0) {
            util nMsg = new util();
            nMsg.showmessage(cnt, "Atenção", "Selecione a entrega de canhoto a ser excluído!");
        } else {
            final AlertDialog.Builder ad = new AlertDialog.Builder(cnt);
            ad.setMessage("Excluir entrega de canhoto de código " + cEntregaClick + " ?");
            // "Não" only closes the dialog, so nothing is deleted.
            ad.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            ad.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Runs only on "Sim"; cEntregaClick still holds the id shown in the message.
                    DeletaEntregaAgora();
                }
            });
            ad.show();
        }
    }

    /**
     * Rebuilds the list once AtualizarNovoForm.executa returns, so the rows shown match the
     * database after the call.
     */
    public void Sincronizar() {
        //Sincroniza os dados
        AtualizarNovoForm.executa(cnt, xconfig, false);

        //Reinicia lista (na tela principal) de entregas
        ListaEntregas();
    }

    /**
     * Deletes the selected row, with its id placed directly into the SQL text, then rebuilds the
     * list, which also resets the selection and disables Alterar and Excluir.
     */
    public void DeletaEntregaAgora() {
        //Monta e executa o SQL para DELETAR ENTREGA_CANHOTO
        db_r3.execSQL(" delete from ENTREGA_CANHOTO where id_entrega = " + cEntregaClick);
        //Reinicia lista (na tela principal) de entregas
        ListaEntregas();
    }

    /**
     * Clears the selection and restores alternating colors on every child of LayoutContent. The
     * colors follow index parity, the same parity clone uses when it appends a row, so each row
     * gets back the color it was created with.
     */
    public void cancelaSelecionados() {
        cEntregaClick = "";
        for (int i = 0; i < pnlContent.getChildCount(); i++) {
            View view = pnlContent.getChildAt(i);
            if (view != null && view instanceof LinearLayout) {
                pnlItem.setLayoutParams(pnlItem.getLayoutParams());
            }

            // Index 0 gets corLinhaListaRegistroImpar, index 1 gets corLinhaListaRegistroPar, and
            // so on.
            if (i % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            }

        }
    }

    //Lista as entregas cadastradas
    public void ListaEntregas() {

        // botoes(false) enables Excluir, so it must run before the two setEnabled(false) calls
        // below; those leave both buttons off until a row is clicked.
        botoes(false); //Seta os textos dos botoes da tela principal
        btnExcluir.setEnabled(false);
        btnAlterar.setEnabled(false);
        cEntregaClick = "0";

        // Every LinearLayout child except the template is collected first and removed afterwards,
        // because removing inside the index loop would shift later children and skip some of them.
        List<View> viewsToRemove = new ArrayList<>();
        for (int i = 0; i < pnlContent.getChildCount(); i++) {
            View view = pnlContent.getChildAt(i);
            if (view != null && view instanceof LinearLayout) {
                if (view.getId() != R.id.LayoutItem) {
                    viewsToRemove.add(view);
                }
            }
        }
        for (View view : viewsToRemove) {
            pnlContent.removeView(view);
        }

        // Empties the Item list before it is refilled.
        clientes.removeAll(clientes);

        util nError = new util();
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("select ID_ENTREGA,");
            builder.append(" DT_HORA,");
            builder.append(" DS_CHAVE_NOTA,");
            builder.append(" NR_NOTA");
            builder.append(" from ENTREGA_CANHOTO");
            builder.append(" order by ID_ENTREGA");
            // The loop assumes BeeUtils.getCursor returns the cursor on its first row, and reads
            // until isAfterLast.
            Cursor cursor = BeeUtils.getCursor(builder, db_r3);
            if (cursor != null) {
                strParams = "";
                while (!cursor.isAfterLast()) {
                    // Each row is staged in the template first: the template's tag gets the id and
                    // its labels get the row's values, and Item then copies them.
                    pnlItem.setTag(BeeUtils.getCursorStr(cursor, "ID_ENTREGA"));
                    lblItemDataEntregaLista.setText(BeeUtils.getCursorStr(cursor, "DT_HORA"));
                    lblItemChaveEntregaLista.setText(BeeUtils.getCursorStr(cursor, "DS_CHAVE_NOTA"));
                    lblItemNumeroEntregaLista.setText(BeeUtils.getCursorStr(cursor, "NR_NOTA"));
                    // strParams holds the id; the Item constructor sets it as the new row's tag,
                    // which the click handler later splits on "|".
                    strParams = BeeUtils.getCursorStr(cursor, "ID_ENTREGA");
                    aryParams = strParams.split("\\|");
                    // The Item is built before addView, so clone sees the child count without this
                    // row when it picks the stripe color.
                    Item item = new Item(pnlItem, lblItemDataEntregaLista, lblItemChaveEntregaLista, lblItemNumeroEntregaLista);
                    clientes.add(item);
                    pnlContent.addView(item.pnlItem);
                    cursor.moveToNext();
                }
            }
            BeeUtils.closeCursor(cursor);
        } catch (Exception e) {
            // Errors are shown to the user and saved through SaveErrMensagem; rows added before
            // the failure stay on screen.
            String cMensagem = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            nError.showmessage(cnt, "SQL ERR", cMensagem.toString());
            nError.SaveErrMensagem(cMensagem);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On each start, the fragment's context is registered with the shared BeeUtils object.
        BeeUtils.getObj().setCnt(cnt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_entregacanhotolistaform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState,
                "Entregas",
                "Listagem",
                R.drawable.ic_toolbar_camera);

        BeeUtils.getObj().setCnt(getActivity());

        // Locks the screen to its current orientation but still lets the sensor flip within it,
        // for example from landscape to reverse landscape.
        final int screenLayout = getResources().getConfiguration().orientation;
        final Configuration configScreen = getResources().getConfiguration();
        if (screenLayout == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        cnt = getActivity();
        extras = getArguments();

        //Recebe classe de configuração
        xconfig = (xConfig) extras.getSerializable("CONFIG");
        //Verifica banco de dados de trabalho
        db_r3 = BeeDB.getDB3();
        db_r3Att = BeeDB.getDB3_user();

        //Atribuido todos os componentes da tela principal
        pnlContent = (LinearLayout) findViewById(R.id.LayoutContent);
        pnlItem = (LinearLayout) findViewById(R.id.LayoutItem);
        //Botoes principais
        btnIncluir = (Button) findViewById(R.id.btnIncluir);
        // Fixed ids 10, 20, 30 and 31 replace the layout ids so that handler can dispatch on them;
        // after this, R.id lookups no longer find these buttons.
        btnIncluir.setId(10);
        btnIncluir.setOnClickListener(handler);
        btnAlterar = (Button) findViewById(R.id.btnAlterar);
        btnAlterar.setId(20);
        btnAlterar.setOnClickListener(handler);
        btnAlterar.setEnabled(false);
        btnExcluir = (Button) findViewById(R.id.btnExcluir);
        btnExcluir.setId(30);
        btnExcluir.setOnClickListener(handler);
        btnExcluir.setEnabled(false);
        btnSincronizar = (Button) findViewById(R.id.btnSincronizar);
        btnSincronizar.setId(31);
        btnSincronizar.setOnClickListener(handler);
        btnSincronizar.setEnabled(true);
        //Campos modelo da linha da lista principal de entregas
        lblItemDataEntregaLista = (TextView) findViewById(R.id.lblItemDataEntregaLista);
        lblItemChaveEntregaLista = (TextView) findViewById(R.id.lblItemChaveEntregaLista);
        lblItemNumeroEntregaLista = (TextView) findViewById(R.id.lblItemNumeroEntregaLista);

        // With true, only the Excluir text is set; Alterar keeps its layout text until a row is
        // clicked or the list is rebuilt.
        botoes(true); //Seta os textos dos botoes da tela principal

        //Lista todas as entregas (cadastradas)
        ListaEntregas();
    }

    /**
     * Called with false after a rebuild or a click: it enables Excluir and sets the Alterar text.
     * Every call sets the Excluir text and makes Incluir visible (0 is View.VISIBLE).
     */
    public void botoes(boolean val) {
        btnExcluir.setText("Excluir");
        if (!val) {
            btnExcluir.setEnabled(true);
            btnAlterar.setText("Alterar");
        }
        btnIncluir.setVisibility(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Lista todas as entregas (cadastradas)
        ListaEntregas();

        //Animação de transição
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //Trata o clique nos botões principais da tela de entregas
    View.OnClickListener handler = new View.OnClickListener() {
        // Dispatches on the fixed ids set in onActivityCreated; each id goes to exactly one
        // action.
        @Override
        public void onClick(View v) {

            //Incluir entrega
            if (v.getId() == 10) {
                IncluirEntrega();
            }

            //Alterar entrega
            if (v.getId() == 20) {
                AlterarEntrega();
            }

            //Deletar entrega
            if (v.getId() == 30) {
                ExcluirEntrega();
            }

            //Sincronizar tabelas
            if (v.getId() == 31) {
                Sincronizar();
            }
        }
    };

    //Classe responsável por conter todos os campos que podem ser selecionados na lista principal de entregas
    public class Item {

        /**
         * Id base for the copied views, taken from cCodigoAtual when the Item is built.
         */
        private final int incId;

        private TextView lblItemDataEntrega, lblItemChaveEntrega, lblItemNumeroEntrega;
        private LinearLayout pnlItem;

        public Item(LinearLayout LnrLayout, TextView lblDataEntrega, TextView lblChaveEntrega, TextView lblNumeroEntrega) {
            final int incIdTemp = 0;
            // cCodigoAtual does not change during a rebuild, so every row built in that pass gets
            // the same panel id; each label id is the template label's id plus that value.
            this.incId = incIdTemp + EntregaCanhotoListaForm.this.cCodigoAtual;

            clone(LnrLayout, lblDataEntrega, lblChaveEntrega, lblNumeroEntrega);
            pnlItem.addView(lblItemDataEntrega);
            pnlItem.addView(lblItemChaveEntrega);
            pnlItem.addView(lblItemNumeroEntrega);
            // Replaces the tag copied in clone with strParams, the id of the row being built.
            pnlItem.setTag(strParams);
            pnlItem.setId(EntregaCanhotoListaForm.this.cCodigoAtual);

            pnlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Reseta cor padrao da linha da lista que foi clicada
                    cancelaSelecionados();

                    // The tag holds only the id, so split returns one element and element 0 is the
                    // id, for example "17".
                    aryParams = v.getTag().toString().split("\\|");//Separa a tag da linha pelo pipe
                    cEntregaClick = aryParams[0];//Recebe idEntrega selecionada

                    v.setBackgroundColor(getResources().getColor(R.color.corLinhaListaSelecioada)); //Cor da linha selecionada
                    // Stores this row's id, so the rows built by the next rebuild take it as
                    // incId.
                    cCodigoAtual = v.getId();

                    //Habilita o botao Alterar
                    btnAlterar.setEnabled(true);

                    //Atualiza os botoes principais
                    botoes(false);
                }
            });
        }


        //Cria campos clonados da lista principal de entregas
        public void clone(LinearLayout LnrLayout, TextView lblDataEntrega, TextView lblChaveEntrega, TextView lblNumeroEntrega) {
            // Builds a new panel and three new labels from the template's properties, so each row
            // lines up with the template while the template itself is reused for the next row.
            pnlItem = new LinearLayout(cnt);
            pnlItem.setId(incId);
            pnlItem.setTag(LnrLayout.getTag());
            pnlItem.setLayoutParams(LnrLayout.getLayoutParams());

            // The parity of the current child count picks the stripe; with three children already
            // present, the new row gets corLinhaListaRegistroPar.
            if (pnlContent.getChildCount() % 2 == 0) {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroImpar));
            } else {
                pnlItem.setBackgroundColor(getResources().getColor(R.color.corLinhaListaRegistroPar));
            }

            pnlItem.setOrientation(LnrLayout.getOrientation());
            pnlItem.setWeightSum(LnrLayout.getWeightSum());
            pnlItem.setPadding(LnrLayout.getPaddingLeft(), LnrLayout.getPaddingTop(), LnrLayout.getPaddingRight(), LnrLayout.getPaddingBottom());
            pnlItem.setVisibility(View.VISIBLE);

            lblItemDataEntrega = new TextView(cnt);
            lblItemDataEntrega.setId(lblDataEntrega.getId() + incId);
            lblItemDataEntrega.setText(lblDataEntrega.getText());
            lblItemDataEntrega.setLayoutParams(lblDataEntrega.getLayoutParams());
            lblItemDataEntrega.setGravity(lblDataEntrega.getGravity());

            lblItemChaveEntrega = new TextView(cnt);
            lblItemChaveEntrega.setId(lblChaveEntrega.getId() + incId);
            lblItemChaveEntrega.setText(lblChaveEntrega.getText());
            lblItemChaveEntrega.setLayoutParams(lblChaveEntrega.getLayoutParams());
            lblItemChaveEntrega.setGravity(lblChaveEntrega.getGravity());

            lblItemNumeroEntrega = new TextView(cnt);
            lblItemNumeroEntrega.setId(lblNumeroEntrega.getId() + incId);
            lblItemNumeroEntrega.setText(lblNumeroEntrega.getText());
            lblItemNumeroEntrega.setLayoutParams(lblNumeroEntrega.getLayoutParams());
            lblItemNumeroEntrega.setGravity(lblNumeroEntrega.getGravity());
        }
    }
}
