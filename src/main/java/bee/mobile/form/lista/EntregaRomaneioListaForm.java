/*
 * Lists ENTREGA rows page by page in a RecyclerView supplied by the base class, with two tabs:
 * "Importadas" shows rows whose enviar is 'N' and "Realizadas" shows rows with 'S'. Tapping a row,
 * or its swipe "Editar" button, reads the row's code through its holder and opens the edit form
 * for it. Each read appends up to 50 models to mModel and advances mOffset. Switching tabs or
 * returning from the edit form reads again with reinicial true. A 5-second lock keeps repeated
 * taps from opening the form again during that time.
 */
package bee.mobile.form.lista;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.cadastro.EntregaRomaneioCadForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderEntregaRomaneioLista;
import bee.mobile.utils.listscroll.list.BeeFragmentEntregaRomaneioLista;
import bee.mobile.utils.listscroll.model.ModeloItemEntregaRomaneioLista;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.List;

public class EntregaRomaneioListaForm extends BeeFragmentEntregaRomaneioLista {

    SQLiteDatabase db_r3, db_r3Att;

    Context cnt = null;
    Bundle extras = null;

    //Todos os componentes da tela principal
    TextView lblQtdRegistrosCount = null;
    private Button btnImportadas = null;
    private Button btnRealizadas = null;

    //Outras variaveis
    String cCodigoClick;
    /**
     * Holds "id|enviar" for the row being read, for example "8|N", and is stored on its model.
     */
    String strParams = "";
    xConfig xconfig;
    /**
     * True for the Importadas tab, which filters on enviar = 'N'; false for Realizadas, which
     * filters on 'S'.
     */
    Boolean bolVisualizaImportados = true;
    private UnderlayButton mUnderlayButtonEditar;
    /**
     * Set to false for 5 seconds after navigation to the edit form starts; alterarRegistro returns
     * at once while it is false.
     */
    private boolean enabledIU = true;

    public void desabilitarIU() {
        enabledIU = false;
        // Handler() binds to the calling thread's looper, so the flag is reset on that thread 5000
        // ms later.
        Handler handlerTimer = new Handler();
        handlerTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                enabledIU = true;
            }
        }, 5000);
    }

    public void alterarRegistro() {
        if (!enabledIU) {
            return;
        }

        // Same "0" prefix check as the canhoto list: empty text or "0" shows the warning, and "8"
        // parses to 8.
        if (Integer.parseInt("0" + cCodigoClick.trim()) == 0) {
            util nMsg = new util();
            nMsg.showmessage(getActivity(), "Atenção", "Selecione a entrega a ser alterada!");
        } else {
            Bundle params = new Bundle();
            params.putSerializable("CONFIG", xconfig);
            params.putString("ID_ENTREGA", cCodigoClick);
            // The lock is set just before navigating, so a second tap or swipe within 5 s is
            // ignored.
            desabilitarIU();
            BeeUtils.navegacao(EntregaRomaneioCadForm.class, params, true, this, 1);
        }
    }

    public void ListaRegistros(boolean reinicial) {
        // Tab switches and returns from the edit form pass true; inserirDadosIniciais and
        // inserirNovosDados pass false and read from the current mOffset.
        if (reinicial) {
            reinicializaLista();
        }

        // Resets cCodigoClick to "0" on every read.
        cCodigoClick = "0";

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select * ");
            sql.append("from ENTREGA");

            if (bolVisualizaImportados) {
                sql.append(" where enviar = 'N'");
            } else {
                sql.append(" where enviar = 'S'");
            }

            sql.append(" order by id_entrega");
            // Reads 50 rows per page. Starting from mOffset 0, the first call reads 50 rows and
            // leaves mOffset at 50, so the next query uses "offset 50"; a final page of 12 rows
            // would then leave it at 62.
            sql.append(" limit 50 offset " + mOffset);

            Cursor cursor = BeeUtils.getCursor(sql, db_r3);
            if (cursor != null) {
                strParams = "";
                while (!cursor.isAfterLast()) {
                    strParams = BeeUtils.getCursorStr(cursor, "ID_ENTREGA") + "|" + BeeUtils.getCursorStr(cursor, "ENVIAR");
                    mModel.add(new ModeloItemEntregaRomaneioLista(strParams, BeeUtils.getCursorInt(cursor, "ID_ENTREGA"),
                            BeeUtils.getCursorStr(cursor, "NM_MOTORISTA"),
                            BeeUtils.getCursorStr(cursor, "NM_CIDADE"),
                            BeeUtils.getCursorStr(cursor, "DS_PLACAVEICULO"),
                            BeeUtils.getCursorStr(cursor, "DT_EMISSAO"),
                            BeeUtils.getCursorStr(cursor, "DT_SAIDA"),
                            BeeUtils.getCursorFloat(cursor, "VL_TOTAL")));
                    // mOffset advances by one per row read, which moves the next page forward.
                    mOffset++;
                    cursor.moveToNext();
                }
            }

            // The label shows mOffset, the number of rows read so far across all pages.
            lblQtdRegistrosCount.setText(Integer.toString(mOffset));

            BeeUtils.closeCursor(cursor);
        } catch (Exception e) {
            // On failure, BeeMsg shows the message together with the exception; models appended
            // before the failure stay in mModel.
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível carregar lista de entregas.", e);
        }
    }

    @Override
    public void inserirDadosIniciais() {
        // inserirDadosIniciais and inserirNovosDados do the same thing: append a page without
        // reinicial, then notify the adapter.
        ListaRegistros(false);
        notifyDataSetChanged();
    }

    @Override
    public void inserirNovosDados() {
        ListaRegistros(false);
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_entregaromaneiolistaform, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState,
                "Entrega de documentos",
                "Listagem",
                R.drawable.ic_toolbar_ordemcarga,
                MainActivity.TIPO_MENU.MENU_LATERAL);

        extras = getArguments();

        //Recebe classe de configuração
        xconfig = (xConfig) extras.getSerializable("CONFIG");
        //Verifica banco de dados de trabalho
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        //Atribuido todos os componentes da tela principal
        btnImportadas = (Button) findViewById(R.id.btnImportadas);
        // Fixed ids 41 and 42 let handler tell the two tabs apart.
        btnImportadas.setId(41);
        btnImportadas.setOnClickListener(handler);
        btnRealizadas = (Button) findViewById(R.id.btnRealizadas);
        btnRealizadas.setId(42);
        btnRealizadas.setOnClickListener(handler);
        lblQtdRegistrosCount = (TextView) findViewById(R.id.lblQtdRegistrosCount);

        //Defini componentes iniciais
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvEntrega);

        // A tap on a row records its code and then opens the form.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparaRegistro(v);
                alterarRegistro();
            }
        };

        configListScroll();

        mUnderlayButtonEditar = new UnderlayButton(
                getActivity(),
                "Editar",
                0,
                getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                new UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int position) {
                        // The swipe button resolves the adapter position to its row view on
                        // screen, then does the same as a tap.
                        preparaRegistro(mLinearLayoutManager.findViewByPosition(position));
                        alterarRegistro();
                    }
                }
        );

        // Every row gets the single "Editar" underlay button.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(mUnderlayButtonEditar);
            }
        };

        // The initial tab colors and subtitle match bolVisualizaImportados being true.
        btnImportadas.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
        btnRealizadas.setTextColor(getResources().getColor(R.color.corTextoAba));
        setActionBarSubTitle("Entregas importadas");

        //Alimenta lista
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    private void preparaRegistro(View view) {
        // The view's tag must be a HolderEntregaRomaneioLista; cCodigoClick takes its model's
        // code.
        HolderEntregaRomaneioLista holder = (HolderEntregaRomaneioLista) view.getTag();
        cCodigoClick = String.valueOf(holder.model.getCodigo());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the edit form reads the list again with reinicial true, ignoring the
        // request and result codes.
        ListaRegistros(true);
    }

    //Trata o clique nas abas da lista de entregas
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //Aba Importadas
            if (v.getId() == 41) {
                //Redefini cor das abas "Importadas"/"Realizadas"
                btnImportadas.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                btnRealizadas.setTextColor(getResources().getColor(R.color.corTextoAba));
                // Switching tabs flips the enviar filter and reads again with reinicial true.
                bolVisualizaImportados = true;
                setActionBarSubTitle("Entregas importadas");
                ListaRegistros(true);
            }

            //Aba Realizadas
            if (v.getId() == 42) {
                //Cor da aba do "Importadas"
                btnImportadas.setTextColor(getResources().getColor(R.color.corTextoAba));
                //Cor da aba do "Realizadas"
                btnRealizadas.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                // Selects the 'S' filter for the Realizadas tab.
                bolVisualizaImportados = false;
                setActionBarSubTitle("Entregas realizadas");
                ListaRegistros(true);
            }
        }
    };
}
