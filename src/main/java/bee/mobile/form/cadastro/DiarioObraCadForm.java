/*
 * Edits one OBRA_DO record in a local SQLite database: a general form of S/N flag columns, texts
 * and visit details, plus the child lists kept in OBRA_DO_ITEM, OBRA_DO_VEICULO,
 * OBRA_DO_FUNCIONARIO, OBRA_DO_TERCEIRIZADA and OBRA_DO_FOTO, and a set of OBRA_DO_TUBOENSAIO
 * checkboxes. One click listener, handler, dispatches on view ids that were overwritten with
 * HANDLE ordinals. Switching to a list tab first saves the form through gravarDiarioObra(false),
 * then points the inherited list fields at that tab's views before posting mHandlerLoad. The
 * overrides inserirDadosIniciais and inserirNovosDados pick a carregaDiarioObra* loader from
 * whichever list layout is visible, and each loader pages 50 rows at a time by advancing mOffset.
 * Rows carry an FL_OPERACAO flag ('I', 'U' or 'D'); loaders hide 'D', and deletes remove an 'I'
 * row outright but flag any other row 'D'.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.outros.assinatura;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeComponentes;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.holder.HolderDiarioObraCad;
import bee.mobile.utils.listscroll.list.BeeFragmentDiarioObraCad;
import bee.mobile.utils.listscroll.model.ModeloItemDiarioObraCad;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Reads its arguments once in onActivityCreated. CONFIG is passed on to the child screens, ID_OBRA
 * and NM_OBRA are written into the record on each save, and DT_CADASTRO seeds the date and time
 * buttons. ID_DIARIO_OBRA selects the record to edit, and a value of 0 means a record not yet
 * saved, whose tab bar stays hidden until the first save gives it an id.
 */
public class DiarioObraCadForm extends BeeFragmentDiarioObraCad {

    /**
     * Read from the CONFIG argument and only forwarded in the bundles sent to the five child add
     * and edit screens; the assinatura screen does not receive it.
     */
    private xConfig xconfig;

    /**
     * Database holding OBRA_DO and its child tables OBRA_DO_ITEM, OBRA_DO_VEICULO,
     * OBRA_DO_FUNCIONARIO, OBRA_DO_TERCEIRIZADA, OBRA_DO_FOTO and OBRA_DO_TUBOENSAIO. Every read
     * and write of the record goes through it, and getTotalRegistros hands it to the base class.
     */
    private SQLiteDatabase db_r3;
    /**
     * Second database, used here only for reading: the OBRA_TUBOENSAIO rows that become checkboxes
     * and the FL_PERMISSAO_DATA_DIARIO_OBRA parameter that unlocks the date and time buttons.
     */
    private SQLiteDatabase db_r3Att;

    private TextView txtAssinatura;

    private Button btnGeral;
    private Button btnEquipamento;
    private Button btnVeiculo;
    private Button btnFuncinario;
    private Button btnTerceirizada;
    private Button btnFoto;
    private ImageView btnAssinatura;
    private Switch btnPossuiEquipamento;
    private Switch btnPossuiVeiculo;
    private Switch btnPossuiFuncionario;
    private Switch btnPossuiTerceirizada;
    private LinearLayout lnAssinatura;

    private LinearLayout layoutGeral;
    private LinearLayout layoutEquipamento;
    private LinearLayout layoutVeiculo;
    private LinearLayout layoutFuncionario;
    private LinearLayout layoutTerceirizada;
    private LinearLayout layoutFoto;
    private LinearLayout layoutTopBotaoAba;
    private LinearLayout llVisitaLaboratorioDescricao;
    private LinearLayout llVisitaTecnicaSegurancaDescricao;
    private LinearLayout llVisitaTopografia;
    private LinearLayout layoutObraParada;
    private LinearLayout layoutObraParadaMotivo;

    private Switch visitaEng;
    private Switch visitaLaboratorio;
    private Switch visitaTecnicaSeg;
    private Switch visitaTopografia;
    private CheckBox chkObraParada;
    private CheckBox condMetMsol, condMetMnub, condMetMchuvfraca, condMetMchuvforte;
    private CheckBox condMetVsol, condMetVnub, condMetVchuvfraca, condMetVchuvforte;
    private CheckBox condTrabMbom, condTrabMreg, condTrabMruim, condTrabVbom, condTrabVreg, condTrabVruim;

    private EditText descricaoDiarioObra;
    private EditText observacaoDiarioObra;
    private EditText descVisitaLab;
    private EditText descVisitaTec;
    private EditText horasVisitaTop;
    private EditText descVisitaTop;
    private EditText descObraParada;

    /**
     * Request codes given to BeeUtils.navegacao and matched in onActivityResult. Code 1 serves
     * every child add or edit screen, whose RESULT_OK reloads the current list. Code 5 serves the
     * assinatura screen, whose result carries the image bytes.
     */
    private static final int RESULT_TELA_RETORNO = 1;
    private static final int RESULT_TELA_ASSINATURA = 5;

    /**
     * Id of the record being edited, where 0 means not yet saved. It comes from the ID_DIARIO_OBRA
     * argument, or from max(ID_DIARIO_OBRA) + 1 on the first save. Every child query, insert,
     * update and delete in this class filters on it.
     */
    private int mCodigoDiarioObra;
    private int mCodigoObra;
    /**
     * Scratch ids of the row last tapped or swiped. The prepara* methods write them from the row's
     * holder, and the matching editar* and delete methods read them. They are never cleared, so a
     * holder without a model of that kind leaves the previous row's value in place.
     */
    private int mCodigoEquipamentoMobile;
    private int mCodigoEquipamento;
    private int mCodigoMobile;
    private int mCodigoVeiculoMobile;
    private int mCodigoVeiculo;
    private int mCodigoFuncionarioMobile;
    private int mCodigoFuncionario;
    private int mCodigoTerceirizadaMobile;
    private int mCodigoTerceirizada;
    private int mCodigoFoto;

    /**
     * Requested screen orientation, saved just before the assinatura screen opens.
     * onActivityResult puts it back if the activity's value differs on return.
     */
    private int mOrientation;

    Button btnDataDiario = null;
    Button btnHoraDiario = null;

    /**
     * mData holds the date as dd/MM/yyyy. mHora is HH:mm when cut from the starting value and
     * HH:mm:ss after the time picker. Both pickers join them with a space into mDataDiarioObra.
     */
    private String mData;
    private String mHora;
    private String mNomeObra;

    /**
     * One checkbox per OBRA_TUBOENSAIO row, kept across reloads so carregaTubosEnsaios can skip
     * entries it already added. The dedupe check compares tags, and gravarTuboEnsaio parses the
     * tag back to an int id.
     */
    private ArrayList<CheckBox> mChkTubosEnsaios = new ArrayList<CheckBox>();

    private LinearLayout mLayoutTotalRegistro;

    private boolean mCarregarDiarioObraGeral = true;
    /**
     * Read from the FL_PERMISSAO_DATA_DIARIO_OBRA parameter through getParamEmpresaBol. It enables
     * the date and time buttons and decides whether gravarDiarioObra writes mDataDiarioObra into
     * DT_CADASTRO. When false, edits leave DT_CADASTRO alone and new records get the current date
     * and time.
     */
    private boolean bolPermissaoAlterarData = false;

    /**
     * Record date and time as text: the first ten characters are the dd/MM/yyyy date and
     * characters 11 to 15 the HH:mm time. It starts from the DT_CADASTRO argument, is replaced by
     * the stored DT_CADASTRO when a row is loaded, and is rebuilt from mData and mHora by the
     * pickers.
     */
    private String mDataDiarioObra;

    /**
     * Current search text. An empty value means no filter; any other value adds LIKE clauses to
     * whichever loader runs next.
     */
    private String mTextoPesquisa = "";

    /**
     * Image bytes returned by the assinatura screen. Both start null and change only in
     * onActivityResult. gravarDiarioObra writes each column only when its array is non-null, so a
     * signature not collected in this session leaves the stored column as it is.
     */
    private byte[] byteAssEng = null;
    private byte[] byteAssEnc = null;

    /**
     * Each constant's ordinal is set as the id of the view it serves, and handler maps the clicked
     * id back with HANDLE.values(). Reordering constants is harmless while both sides use
     * ordinal(). A view wired to handler without such an id throws or lands in the wrong case.
     * After setId, findViewById with the layout's R.id no longer finds these views, so the fields
     * keep the references.
     */
    private enum HANDLE {
        abaGeral,
        abaEquipamento,
        abaVeiculo,
        abaFuncionario,
        abaTerceirizada,
        abaFotos,
        abaPossuiEquipamento,
        abaPossuiVeiculo,
        abaPossuiFuncionario,
        abaPossuiTerceirizada,
        assinaturaEncarregado,
        assinaturaEngenheiro,
        obraParada,
        checkLaboratorio,
        dataDiario,
        horaDiario
    }

    /**
     * Shared click listener for tab buttons, 'possui' switches, the signature button,
     * chkObraParada, the tuboensaio checkboxes and the date and time buttons. Every branch except
     * abaGeral, obraParada, checkLaboratorio, dataDiario and horaDiario first saves the form with
     * gravarDiarioObra(false). That way the stored OBRA_DO row matches the form before another
     * list or screen is used.
     */
    private View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A loading indicator runs for the whole branch. It is cancelled at the end, after the
            // keyboard is hidden, whichever case ran.
            BeeLoading loading = new BeeLoading(getActivity());
            loading.handleMsg.start();

            switch (HANDLE.values()[view.getId()]) {
                case abaGeral:
                    // The general tab recolors the tab labels, hides every list layout and the
                    // total row, and reloads the form from OBRA_DO. The reload also recomputes the
                    // four 'possui' switches from child-row counts, so a list emptied on another
                    // tab turns its switch off and hides its tab button.
                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    btnEquipamento.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnVeiculo.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFuncinario.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnTerceirizada.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFoto.setTextColor(getResources().getColor(R.color.corTextoAba));

                    layoutGeral.setVisibility(View.VISIBLE);
                    layoutEquipamento.setVisibility(View.GONE);
                    layoutVeiculo.setVisibility(View.GONE);
                    layoutFuncionario.setVisibility(View.GONE);
                    layoutTerceirizada.setVisibility(View.GONE);
                    layoutFoto.setVisibility(View.GONE);

                    // The total-count row belongs only to the list tabs, so it is hidden here and
                    // shown by each of them.
                    mLayoutTotalRegistro.setVisibility(View.GONE);

                    setVisibleSearch(false);
                    setInvisibleFloatingAction();
                    setExibirTotalRegistros(false);

                    carregaDiarioObraGeral();
                    break;
                case abaEquipamento:
                    // The form is saved before leaving it, so gravarDiarioObra still reads the
                    // general widgets while they hold the user's latest values.
                    gravarDiarioObra(false);

                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnEquipamento.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    btnVeiculo.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFuncinario.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnTerceirizada.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFoto.setTextColor(getResources().getColor(R.color.corTextoAba));

                    layoutGeral.setVisibility(View.GONE);
                    layoutEquipamento.setVisibility(View.VISIBLE);
                    layoutVeiculo.setVisibility(View.GONE);
                    layoutFuncionario.setVisibility(View.GONE);
                    layoutTerceirizada.setVisibility(View.GONE);
                    layoutFoto.setVisibility(View.GONE);

                    mLayoutTotalRegistro.setVisibility(View.VISIBLE);

                    // These inherited fields are shared by all five list tabs. Each tab re-points
                    // them at its own RecyclerView, empty-state label, click listener and swipe
                    // controller before configListScroll and the reload, so only the visible list
                    // is bound at a time.
                    mSemDados = (TextView) findViewById(R.id.semDadosEquipamento);
                    mRecyclerView = (RecyclerView) findViewById(R.id.lvDiarioObraEquipamento);

                    // A plain tap copies the row's ids through preparaEquipamentos, then opens the
                    // OBRA_DO_ITEM child screen with them.
                    mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preparaEquipamentos(v);

                            editarEquipamentos();
                        }
                    };
                    configListScroll();

                    // Swiping a row shows two buttons: Excluir asks for confirmation and then
                    // deletes, and Editar opens the edit screen. Both buttons receive the adapter
                    // position.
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
                                            // The on-screen row view at that position is fetched
                                            // so that prepara* can read its holder tag before the
                                            // delete or edit uses the scratch ids.
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaEquipamentos(vClick);

                                            // excluir_equipamento
                                            excluirEquipamento(pos);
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
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaEquipamentos(vClick);

                                            editarEquipamentos();
                                        }
                                    }
                            ));
                        }
                    };

                    mSwipeController.recoverSwipedItem();

                    setVisibleSearch(true);
                    setVisibleFloatingAction();
                    setExibirTotalRegistros(true);
                    // The list is cleared and an empty message is posted to mHandlerLoad 50 ms
                    // later. The same pair follows every delete and every call to pesquisar.
                    reinicializaLista();
                    mHandlerLoad.sendMessageDelayed(new Message(), 50);
                    break;
                case abaVeiculo:
                    // Vehicle tab, following the same steps as the equipment tab with the
                    // OBRA_DO_VEICULO views. Its edit screen also receives ID_VEICULO from
                    // mCodigoVeiculo.
                    gravarDiarioObra(false);

                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnEquipamento.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnVeiculo.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    btnFuncinario.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnTerceirizada.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFoto.setTextColor(getResources().getColor(R.color.corTextoAba));

                    layoutGeral.setVisibility(View.GONE);
                    layoutEquipamento.setVisibility(View.GONE);
                    layoutVeiculo.setVisibility(View.VISIBLE);
                    layoutFuncionario.setVisibility(View.GONE);
                    layoutTerceirizada.setVisibility(View.GONE);
                    layoutFoto.setVisibility(View.GONE);

                    mLayoutTotalRegistro.setVisibility(View.VISIBLE);

                    mSemDados = (TextView) findViewById(R.id.semDadosVeiculo);
                    mRecyclerView = (RecyclerView) findViewById(R.id.lvDiarioObraVeiculo);

                    mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preparaVeiculo(v);

                            editarVeiculos();
                        }
                    };
                    configListScroll();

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
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaVeiculo(vClick);

                                            // excluir_veiculo
                                            excluirVeiculo(pos);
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
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaVeiculo(vClick);

                                            editarVeiculos();
                                        }
                                    }
                            ));
                        }
                    };

                    mSwipeController.recoverSwipedItem();

                    setVisibleSearch(true);
                    setVisibleFloatingAction();
                    setExibirTotalRegistros(true);
                    reinicializaLista();
                    mHandlerLoad.sendMessageDelayed(new Message(), 50);
                    break;
                case abaFuncionario:
                    // OBRA_DO_FUNCIONARIO tab, with the same steps. Its rows are identified by
                    // ID_PESSOA alone, which preparaFuncionario stores in mCodigoFuncionario for
                    // both edit and delete.
                    gravarDiarioObra(false);

                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnEquipamento.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnVeiculo.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFuncinario.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    btnTerceirizada.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFoto.setTextColor(getResources().getColor(R.color.corTextoAba));

                    layoutGeral.setVisibility(View.GONE);
                    layoutEquipamento.setVisibility(View.GONE);
                    layoutVeiculo.setVisibility(View.GONE);
                    layoutFuncionario.setVisibility(View.VISIBLE);
                    layoutTerceirizada.setVisibility(View.GONE);
                    layoutFoto.setVisibility(View.GONE);

                    mLayoutTotalRegistro.setVisibility(View.VISIBLE);

                    mSemDados = (TextView) findViewById(R.id.semDadosFuncionario);
                    mRecyclerView = (RecyclerView) findViewById(R.id.lvDiarioObraFuncionario);

                    mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preparaFuncionario(v);

                            editarFuncionario();
                        }
                    };
                    configListScroll();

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
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaFuncionario(vClick);

                                            // excluir_funcionario
                                            excluirFuncionario(pos);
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
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaFuncionario(vClick);

                                            editarFuncionario();
                                        }
                                    }
                            ));
                        }
                    };

                    setVisibleSearch(true);
                    setVisibleFloatingAction();
                    setExibirTotalRegistros(true);
                    reinicializaLista();
                    mHandlerLoad.sendMessageDelayed(new Message(), 50);
                    break;
                case abaTerceirizada:
                    // OBRA_DO_TERCEIRIZADA tab, with the same steps. Its rows are identified by
                    // ID_DIARIO_OBRA_ITEM_TERC through mCodigoTerceirizadaMobile.
                    gravarDiarioObra(false);

                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnEquipamento.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnVeiculo.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFuncinario.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnTerceirizada.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
                    btnFoto.setTextColor(getResources().getColor(R.color.corTextoAba));

                    layoutGeral.setVisibility(View.GONE);
                    layoutEquipamento.setVisibility(View.GONE);
                    layoutVeiculo.setVisibility(View.GONE);
                    layoutFuncionario.setVisibility(View.GONE);
                    layoutTerceirizada.setVisibility(View.VISIBLE);
                    layoutFoto.setVisibility(View.GONE);

                    mLayoutTotalRegistro.setVisibility(View.VISIBLE);

                    mSemDados = (TextView) findViewById(R.id.semDadosTerceirizada);
                    mRecyclerView = (RecyclerView) findViewById(R.id.lvDiarioObraTerceirizada);

                    mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preparaTerceirizada(v);

                            editarTerceirizada();
                        }
                    };
                    configListScroll();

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
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaTerceirizada(vClick);

                                            // excluir_terceirizada
                                            excluirTerceirizada(pos);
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
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaTerceirizada(vClick);

                                            editarTerceirizada();
                                        }
                                    }
                            ));
                        }
                    };

                    setVisibleSearch(true);
                    setVisibleFloatingAction();
                    setExibirTotalRegistros(true);
                    reinicializaLista();
                    mHandlerLoad.sendMessageDelayed(new Message(), 50);
                    break;
                case abaFotos:
                    // OBRA_DO_FOTO tab, with the same steps. preparaFoto stores the row id in
                    // mCodigoFoto, and the edit screen also receives ID_OBRA.
                    gravarDiarioObra(false);

                    btnGeral.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnEquipamento.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnVeiculo.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFuncinario.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnTerceirizada.setTextColor(getResources().getColor(R.color.corTextoAba));
                    btnFoto.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));

                    layoutGeral.setVisibility(View.GONE);
                    layoutEquipamento.setVisibility(View.GONE);
                    layoutVeiculo.setVisibility(View.GONE);
                    layoutFuncionario.setVisibility(View.GONE);
                    layoutTerceirizada.setVisibility(View.GONE);
                    layoutFoto.setVisibility(View.VISIBLE);

                    mLayoutTotalRegistro.setVisibility(View.VISIBLE);

                    mSemDados = (TextView) findViewById(R.id.semDadosFoto);
                    mRecyclerView = (RecyclerView) findViewById(R.id.lvDiarioObraFoto);

                    mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            preparaFoto(v);

                            editarFoto();
                        }
                    };
                    configListScroll();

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
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaFoto(vClick);

                                            // excluir_foto
                                            excluirFoto(pos);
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
                                            View vClick = mLinearLayoutManager.findViewByPosition(pos);

                                            preparaFoto(vClick);

                                            editarFoto();
                                        }
                                    }
                            ));
                        }
                    };

                    setVisibleSearch(true);
                    setVisibleFloatingAction();
                    setExibirTotalRegistros(true);
                    reinicializaLista();
                    mHandlerLoad.sendMessageDelayed(new Message(), 50);
                    break;
                // A 'possui' switch click saves the form and shows or hides the matching tab
                // button. Child rows already stored are not touched, and the switch value itself
                // is not saved; load derives it from the row counts.
                case abaPossuiEquipamento:
                    gravarDiarioObra(false);
                    botaoEquipamento();
                    break;
                case abaPossuiVeiculo:
                    gravarDiarioObra(false);
                    botaoVeiculo();
                    break;
                case abaPossuiFuncionario:
                    gravarDiarioObra(false);
                    botaoFuncionario();
                    break;
                case abaPossuiTerceirizada:
                    gravarDiarioObra(false);
                    botaoTerceirizada();
                    break;
                // The signature button's id is set during load from FL_ESTAGIO, so only one of
                // these two cases can run for a given record. onActivityResult stores the returned
                // bytes by comparing the 'tipo' extra with these same two strings.
                case assinaturaEncarregado:
                    gravarDiarioObra(false);
                    assinaturaEncarregado("ENCARREGADO");
                    break;
                case assinaturaEngenheiro:
                    gravarDiarioObra(false);
                    assinaturaEngenheiro("ENGENHEIRO");
                    break;
                case obraParada:
                    // The reason layout and the tinted row follow chkObraParada.
                    // carregaDiarioObraGeral runs the same logic on load, so the row looks the
                    // same either way. The checkbox state reaches FL_OBRAPARADA only through
                    // gravarDiarioObra.
                    layoutObraParadaMotivo.setVisibility(chkObraParada.isChecked() ? View.VISIBLE : View.GONE);
                    if (layoutObraParadaMotivo.getVisibility() == View.VISIBLE) {
                        layoutObraParada.setBackgroundColor(getResources().getColor(R.color.corFundoLinhaDiarioObraParada));
                    } else {
                        layoutObraParada.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    break;
                case checkLaboratorio:
                    // A tuboensaio checkbox writes its new state to OBRA_DO_TUBOENSAIO at once,
                    // without saving the rest of the form.
                    gravarTuboEnsaio(view);
                    break;
                case dataDiario:
                    // The picker opens on the date in mData, parsed with StrToDateBR, or on today
                    // when mData is empty.
                    final Calendar calInicio = Calendar.getInstance();
                    if (!BeeUtils.verificaVazio(mData)) {
                        calInicio.setTime(BeeUtils.StrToDateBR(mData));
                    }
                    BeeUtils.showDialogData(getActivity(), calInicio.getTime(), datePickerListener).show();
                    break;
                case horaDiario:
                    // Seeds the time picker from mData and mHora parsed together with
                    // StrToDateTimeBR, or from now when mHora is empty.
                    final Calendar calFim = Calendar.getInstance();
                    if (!BeeUtils.verificaVazio(mHora)) {
                        calFim.setTime(BeeUtils.StrToDateTimeBR(mData + " " + mHora));
                    }
                    BeeUtils.showDialogHora(getActivity(), calFim.getTime(), timePickerListener).show();
                    break;
            }

            // Runs after every case, including those that only open a dialog.
            BeeUtils.esconderTeclado(DiarioObraCadForm.this.getActivity(), getView());
            loading.cancel();
        }
    };

    /**
     * Accepts a picked date only when no other OBRA_DO row of the same ID_OBRA already has that
     * day. The picker month is zero-based, hence the + 1: selectedMonth 0 and selectedDay 7 give
     * '07/01/' plus the four-digit year for the button, and the year then '-01-07' for the query.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            boolean bolExiste = false;

            int codigoDO = 0;
            String lStringdate = util.strZero(selectedDay, 2) + "/" + util.strZero((selectedMonth + 1), 2) + "/" + util.strZero(selectedYear, 4);
            String sDtDB = util.strZero(selectedYear, 4) + "-" + util.strZero((selectedMonth + 1), 2) + "-" + util.strZero(selectedDay, 2);

            // DT_CADASTRO is stored with the date first as dd/MM/yyyy, so the substr calls rebuild
            // yyyy-MM-dd from characters 7–10, 4–5 and 1–2 for date() to compare by day only. The
            // current record is excluded, so picking its own day again passes.
            Cursor cDados = db_r3.rawQuery("" +
                    " select id_diario_obra " +
                    " from OBRA_DO " +
                    " where id_obra = " + mCodigoObra +
                    " and   date(substr(DT_CADASTRO, 7, 4)||'-'||substr(DT_CADASTRO, 4,2)||'-'||substr(DT_CADASTRO, 1,2)) = date(\"" + sDtDB + "\")" +
                    " and   id_diario_obra <> " + mCodigoDiarioObra, null);
            cDados.moveToFirst();

            if (cDados.getCount() > 0) {
                bolExiste = true;
            }

            // On a clash the button, mData and mDataDiarioObra stay unchanged, and the message
            // shows the id of the first clashing record.
            if (bolExiste) {
                codigoDO = cDados.getInt(cDados.getColumnIndex("ID_DIARIO_OBRA"));
            }

            BeeUtils.closeCursor(cDados);

            if (bolExiste) {
                new util().showmessage(getActivity(), "Não é possível utilizar a data escolhida.", "Já existe um diário de obra para a data escolhida!\n\nDiário: " + codigoDO);
            } else {
                // The new date lives only in memory. It reaches DT_CADASTRO on the next
                // gravarDiarioObra, and only when bolPermissaoAlterarData is true.
                btnDataDiario.setText(lStringdate);

                mData = lStringdate;
                mDataDiarioObra = mData + " " + mHora;
            }
        }
    };

    /**
     * Formats the picked time with seconds fixed at zero, so hour 9 and minute 5 give '09:05:00',
     * then rebuilds mDataDiarioObra. No clash check is made for the time.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

            String lStringTime = util.strZero(selectedHour, 2) + ":" + util.strZero(selectedMinute, 2) + ":00";

            btnHoraDiario.setText(lStringTime);

            mHora = lStringTime;
            mDataDiarioObra = mData + " " + mHora;
        }
    };

    /**
     * Shows the equipment tab button only while its switch is on. The three botao* methods that
     * follow do the same for their own switch and button. All four run after each switch click and
     * after each load.
     */
    public void botaoEquipamento() {
        if (btnPossuiEquipamento.isChecked()) {
            btnEquipamento.setVisibility(View.VISIBLE);
        } else {
            btnEquipamento.setVisibility(View.GONE);
        }
    }

    public void botaoVeiculo() {
        if (btnPossuiVeiculo.isChecked()) {
            btnVeiculo.setVisibility(View.VISIBLE);
        } else {
            btnVeiculo.setVisibility(View.GONE);
        }
    }

    public void botaoFuncionario() {
        if (btnPossuiFuncionario.isChecked()) {
            btnFuncinario.setVisibility(View.VISIBLE);
        } else {
            btnFuncinario.setVisibility(View.GONE);
        }
    }

    public void botaoTerceirizada() {
        if (btnPossuiTerceirizada.isChecked()) {
            btnTerceirizada.setVisibility(View.VISIBLE);
        } else {
            btnTerceirizada.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the general-form widgets and wires the visibility toggles of the three visit switches.
     * It must run before carregaDiarioObraGeral, which fills these widgets, and before any
     * gravarDiarioObra, which reads them.
     */
    private void declararView() {
        condMetMsol = (CheckBox) findViewById(R.id.swtMSol);
        condMetMnub = (CheckBox) findViewById(R.id.swtMNublado);
        condMetMchuvforte = (CheckBox) findViewById(R.id.swtMChuvaForte);
        condMetMchuvfraca = (CheckBox) findViewById(R.id.swtMChuvaFraca);
        condMetVsol = (CheckBox) findViewById(R.id.swtVSol);
        condMetVnub = (CheckBox) findViewById(R.id.swtVNublado);
        condMetVchuvfraca = (CheckBox) findViewById(R.id.swtVChuvaFraca);
        condMetVchuvforte = (CheckBox) findViewById(R.id.swtVChuvaForte);
        condTrabMbom = (CheckBox) findViewById(R.id.swtMBom);
        condTrabMreg = (CheckBox) findViewById(R.id.swtMRegular);
        condTrabMruim = (CheckBox) findViewById(R.id.swtMRuim);
        condTrabVbom = (CheckBox) findViewById(R.id.swtVBom);
        condTrabVreg = (CheckBox) findViewById(R.id.swtVRegular);
        condTrabVruim = (CheckBox) findViewById(R.id.swtVRuim);
        visitaEng = (Switch) findViewById(R.id.swtEngVisitouObra);
        visitaLaboratorio = (Switch) findViewById(R.id.swtVisitaLaboratorio);
        visitaLaboratorio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked(false) does not fire a click listener. So each tube that was checked
                // is also clicked through callOnClick, which sends it through handler to
                // gravarTuboEnsaio and marks its row 'D', or deletes a row still 'I'. Tubes that
                // were not checked are left alone, so no row is created for them.
                llVisitaLaboratorioDescricao.setVisibility(visitaLaboratorio.isChecked() ? View.VISIBLE : View.GONE);
                if (!visitaLaboratorio.isChecked()) {
                    for (CheckBox cb : mChkTubosEnsaios) {
                        boolean bolChecado = cb.isChecked();
                        cb.setChecked(false);
                        if (bolChecado) {
                            cb.callOnClick();
                        }
                    }

                }
            }
        });
        // The safety and topography switches only toggle their detail layouts. Their texts are
        // saved, or nulled, by gravarDiarioObra according to the switch.
        visitaTecnicaSeg = (Switch) findViewById(R.id.swtVisitaTecnicaSeguranca);
        visitaTecnicaSeg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llVisitaTecnicaSegurancaDescricao.setVisibility(visitaTecnicaSeg.isChecked() ? View.VISIBLE : View.GONE);
            }
        });
        visitaTopografia = (Switch) findViewById(R.id.swtVisitaTopografia);
        visitaTopografia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llVisitaTopografia.setVisibility(visitaTopografia.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        descVisitaLab = (EditText) findViewById(R.id.txtVisitaLaboratorioDescricao);
        descVisitaTec = (EditText) findViewById(R.id.txtVisitaTecnicaSegurancaDescricao);
        horasVisitaTop = (EditText) findViewById(R.id.txtVisitaTopografiaHoras);
        descVisitaTop = (EditText) findViewById(R.id.txtVisitaTopografiaDescricao);
        chkObraParada = (CheckBox) findViewById(R.id.swtObraParada);
        descObraParada = (EditText) findViewById(R.id.txtObraParada);
        layoutObraParada = (LinearLayout) findViewById(R.id.llObraParada);
        layoutObraParadaMotivo = (LinearLayout) findViewById(R.id.llObraParadaMotivo);
        descricaoDiarioObra = (EditText) findViewById(R.id.descricao_diario_obra);
        // Default description for a new record. carregaDiarioObraGeral replaces it with
        // DS_DIARIO_OBRA when a stored row is loaded.
        descricaoDiarioObra.setText("Diário mobile " + BeeUtils.GetDataFormatada());
        observacaoDiarioObra = (EditText) findViewById(R.id.observacao_diario_obra);
    }

    /**
     * Reads the holder from the row view's tag and copies its ids into the scratch fields. When
     * the holder has no equipment model the fields keep their earlier values; the other prepara*
     * methods behave the same for their own model kind.
     */
    private void preparaEquipamentos(View v) {
        HolderDiarioObraCad holderDiarioObraItens = (HolderDiarioObraCad) v.getTag();

        if (holderDiarioObraItens.itens != null) {
            mCodigoEquipamentoMobile = holderDiarioObraItens.itens.model.getItens().getIdDo();
            mCodigoEquipamento = holderDiarioObraItens.itens.model.getItens().getCodigoItem();
        }
    }

    private void preparaVeiculo(View v) {
        HolderDiarioObraCad holderDiarioObraVeiculo = (HolderDiarioObraCad) v.getTag();

        if (holderDiarioObraVeiculo.veiculo != null) {
            mCodigoVeiculoMobile = holderDiarioObraVeiculo.veiculo.model.getVeiculo().getIdDo();
            mCodigoVeiculo = holderDiarioObraVeiculo.veiculo.model.getVeiculo().getCodigoVeiculo();
        }
    }

    private void preparaFuncionario(View v) {
        HolderDiarioObraCad holderDiarioObraFuncionario = (HolderDiarioObraCad) v.getTag();

        if (holderDiarioObraFuncionario.funcionario != null) {
            // Only the person id is taken, because delete and edit for this list key on ID_PESSOA
            // together with ID_DIARIO_OBRA.
            mCodigoFuncionario = holderDiarioObraFuncionario.funcionario.model.getFuncionario().getCodigoPessoa();
        }
    }

    private void preparaTerceirizada(View v) {
        HolderDiarioObraCad holderDiarioObraTerceirizada = (HolderDiarioObraCad) v.getTag();

        if (holderDiarioObraTerceirizada.terceirizada != null) {
            mCodigoTerceirizadaMobile = holderDiarioObraTerceirizada.terceirizada.model.getTerceirizada().getIdDo();
            mCodigoTerceirizada = holderDiarioObraTerceirizada.terceirizada.model.getTerceirizada().getCodigoEmpresa();
        }
    }

    private void preparaFoto(View v) {
        HolderDiarioObraCad holderDiarioObraFoto = (HolderDiarioObraCad) v.getTag();

        if (holderDiarioObraFoto.foto != null) {
            mCodigoFoto = holderDiarioObraFoto.foto.model.getFoto().getId();
        }
    }

    /**
     * Opens the OBRA_DO_ITEM child screen for the row chosen by preparaEquipamentos. A RESULT_OK
     * return reloads the list through onActivityResult.
     */
    public void editarEquipamentos() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putInt("ID_DIARIO_OBRA", mCodigoDiarioObra);
        bundle.putInt("ID_DIARIO_OBRA_ITEM_ITEM", mCodigoEquipamentoMobile);

        BeeUtils.navegacao(DiarioObraCadForm_AddEquipamento.class, bundle, true, this, RESULT_TELA_RETORNO);
    }

    /**
     * Same as editarEquipamentos for OBRA_DO_VEICULO, also passing the vehicle id so the child
     * screen has both row and vehicle keys.
     */
    public void editarVeiculos() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putInt("ID_DIARIO_OBRA", mCodigoDiarioObra);
        bundle.putInt("ID_DIARIO_OBRA_ITEM_VEICULO", mCodigoVeiculoMobile);
        bundle.putInt("ID_VEICULO", mCodigoVeiculo);

        BeeUtils.navegacao(DiarioObraCadForm_AddVeiculo.class, bundle, true, this, RESULT_TELA_RETORNO);
    }

    public void editarFuncionario() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putInt("ID_DIARIO_OBRA", mCodigoDiarioObra);
        bundle.putInt("ID_PESSOA", mCodigoFuncionario);

        BeeUtils.navegacao(DiarioObraCadForm_AddFuncionario.class, bundle, true, this, RESULT_TELA_RETORNO);
    }

    public void editarTerceirizada() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putInt("ID_DIARIO_OBRA", mCodigoDiarioObra);
        bundle.putInt("ID_DIARIO_OBRA_ITEM_TERC", mCodigoTerceirizadaMobile);

        BeeUtils.navegacao(DiarioObraCadForm_AddTerceirizada.class, bundle, true, this, RESULT_TELA_RETORNO);
    }

    /**
     * The photo screen is the only child editor that also receives ID_OBRA here; novo passes it to
     * every child screen.
     */
    public void editarFoto() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putInt("ID_OBRA", mCodigoObra);
        bundle.putInt("ID_DIARIO_OBRA", mCodigoDiarioObra);
        bundle.putInt("ID_DIARIO_OBRA_ITEM_FOTO", mCodigoFoto);

        BeeUtils.navegacao(DiarioObraCadForm_AddFoto.class, bundle, true, this, RESULT_TELA_RETORNO);
    }

    /**
     * Asks for confirmation before deleting, and 'Não' just closes the dialog. position serves
     * only the adapter notification, since the row itself is found through the scratch ids. The
     * other excluir* methods follow the same pattern.
     */
    public void excluirEquipamento(final int position) {
        AlertDialog.Builder msg = new AlertDialog.Builder(getActivity());

        msg.setTitle("Atenção");
        msg.setIcon(R.drawable.ic_icone_msg_excluir);
        msg.setMessage("Excluir equipamento do diário de obra " + mCodigoDiarioObra + " ?");

        msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DeletaEquipamentoAgora(position);
            }
        });

        msg.show();
    }

    /**
     * The select skips rows flagged 'I', so it finds the row only when it has no flag or a flag
     * other than 'I'. That row is flagged 'D' and kept, and the loaders then hide it. When nothing
     * is found, the row is either flagged 'I' or absent, and the delete removes it or matches
     * nothing.
     */
    public void DeletaEquipamentoAgora(int position) {
        ContentValues values = new ContentValues();

        Cursor cursor = db_r3.rawQuery("select ID_ITEM from OBRA_DO_ITEM WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra + " AND ID_DIARIO_OBRA_ITEM_ITEM =" + mCodigoEquipamentoMobile + " AND (FL_OPERACAO IS NULL OR FL_OPERACAO <> 'I')", null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            values.put("FL_OPERACAO", "D");

            cursor.close();

            db_r3.update("OBRA_DO_ITEM", values,
                    "ID_DIARIO_OBRA_ITEM_ITEM =" + mCodigoEquipamentoMobile + " AND " +
                            "ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
        } else {
            db_r3.delete("OBRA_DO_ITEM",
                    "ID_DIARIO_OBRA_ITEM_ITEM =" + mCodigoEquipamentoMobile + " AND " +
                            "ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
        }

        // The adapter is told the row is gone, then the list is cleared and reloaded from the
        // database.
        notifyItemRemoved(position);

        reinicializaLista();
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    public void excluirVeiculo(final int position) {
        AlertDialog.Builder msg = new AlertDialog.Builder(getActivity());

        msg.setTitle("Atenção");
        msg.setIcon(R.drawable.ic_icone_msg_excluir);
        msg.setMessage("Excluir veiculo do diário de obra " + mCodigoDiarioObra + " ?");

        msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deletaVeiculoAgora(position);
            }
        });

        msg.show();
    }

    /**
     * Same rule as DeletaEquipamentoAgora, keyed on ID_DIARIO_OBRA_ITEM_VEICULO and
     * ID_DIARIO_OBRA.
     */
    public void deletaVeiculoAgora(int position) {
        ContentValues values = new ContentValues();

        Cursor cursor = db_r3.rawQuery("select ID_VEICULO from OBRA_DO_VEICULO WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra + " AND ID_DIARIO_OBRA_ITEM_VEICULO =" + mCodigoVeiculoMobile + " AND (FL_OPERACAO IS NULL OR FL_OPERACAO <> 'I')", null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            values.put("FL_OPERACAO", "D");

            cursor.close();

            db_r3.update("OBRA_DO_VEICULO", values,
                    "ID_DIARIO_OBRA_ITEM_VEICULO =" + mCodigoVeiculoMobile + " AND " +
                            "ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
        } else {
            db_r3.delete("OBRA_DO_VEICULO",
                    "ID_DIARIO_OBRA_ITEM_VEICULO =" + mCodigoVeiculoMobile + " AND " +
                            "ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
        }

        notifyItemRemoved(position);

        reinicializaLista();
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    public void excluirFuncionario(final int position) {
        AlertDialog.Builder msg = new AlertDialog.Builder(getActivity());

        msg.setTitle("Atenção");
        msg.setIcon(R.drawable.ic_icone_msg_excluir);
        msg.setMessage("Excluir funcionário do diário de obra " + mCodigoDiarioObra + " ?");

        msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deletaFuncionarioAgora(position);
            }
        });

        msg.show();
    }

    /**
     * Same rule, keyed on ID_PESSOA and ID_DIARIO_OBRA; the person is the one preparaFuncionario
     * stored.
     */
    public void deletaFuncionarioAgora(int position) {
        ContentValues values = new ContentValues();

        Cursor cursor = db_r3.rawQuery("select ID_PESSOA from OBRA_DO_FUNCIONARIO WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra + " AND ID_PESSOA =" + mCodigoFuncionario + " AND (FL_OPERACAO IS NULL OR FL_OPERACAO <> 'I')", null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            values.put("FL_OPERACAO", "D");

            cursor.close();

            db_r3.update("OBRA_DO_FUNCIONARIO", values,
                    "ID_PESSOA =" + mCodigoFuncionario + " AND " +
                            "ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
        } else {
            db_r3.delete("OBRA_DO_FUNCIONARIO",
                    "ID_PESSOA =" + mCodigoFuncionario + " AND " +
                            "ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
        }

        notifyItemRemoved(position);

        reinicializaLista();
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    public void excluirTerceirizada(final int position) {
        AlertDialog.Builder msg = new AlertDialog.Builder(getActivity());

        msg.setTitle("Atenção");
        msg.setIcon(R.drawable.ic_icone_msg_excluir);
        msg.setMessage("Excluir terceirizada do diário de obra " + mCodigoDiarioObra + " ?");

        msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deletaTerceirizadaAgora(position);
            }
        });

        msg.show();
    }

    /**
     * Same rule, keyed on ID_DIARIO_OBRA_ITEM_TERC and ID_DIARIO_OBRA.
     */
    public void deletaTerceirizadaAgora(int position) {
        ContentValues values = new ContentValues();

        Cursor cursor = db_r3.rawQuery("select ID_PESSOA from OBRA_DO_TERCEIRIZADA WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra + " AND ID_DIARIO_OBRA_ITEM_TERC =" + mCodigoTerceirizadaMobile + " AND (FL_OPERACAO IS NULL OR FL_OPERACAO <> 'I')", null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            values.put("FL_OPERACAO", "D");

            cursor.close();

            db_r3.update("OBRA_DO_TERCEIRIZADA", values,
                    "ID_DIARIO_OBRA_ITEM_TERC =" + mCodigoTerceirizadaMobile + " AND " +
                            "ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
        } else {
            db_r3.delete("OBRA_DO_TERCEIRIZADA",
                    "ID_DIARIO_OBRA_ITEM_TERC =" + mCodigoTerceirizadaMobile + " AND " +
                            "ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
        }

        notifyItemRemoved(position);

        reinicializaLista();
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    public void excluirFoto(final int position) {
        AlertDialog.Builder msg = new AlertDialog.Builder(getActivity());

        msg.setTitle("Atenção");
        msg.setIcon(R.drawable.ic_icone_msg_excluir);
        msg.setMessage("Excluir foto do diário de obra " + mCodigoDiarioObra + " ?");

        msg.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        msg.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DeletaFotoAgora(position);
            }
        });

        msg.show();
    }

    /**
     * Reads FL_OPERACAO of the photo row first and branches in Java. 'I' deletes the row, and any
     * other value, null included, flags it 'D'. Unlike the other deletes, both statements filter
     * only on ID_DIARIO_OBRA_ITEM_FOTO.
     */
    public void DeletaFotoAgora(int position) {
        String sOperacao = BeeUtils.getCursorStr(BeeUtils.getCursor("select * from OBRA_DO_FOTO where ID_DIARIO_OBRA_ITEM_FOTO =" + mCodigoFoto, db_r3), "FL_OPERACAO");

        if ("I".equals(sOperacao)) {
            db_r3.delete("OBRA_DO_FOTO", "ID_DIARIO_OBRA_ITEM_FOTO = " + mCodigoFoto, null);
        } else {
            ContentValues values = new ContentValues();
            values.put("FL_OPERACAO", "D");

            db_r3.update("OBRA_DO_FOTO", values, "ID_DIARIO_OBRA_ITEM_FOTO = " + mCodigoFoto, null);
        }

        notifyItemRemoved(position);

        reinicializaLista();
        mHandlerLoad.sendMessageDelayed(new Message(), 50);
    }

    /**
     * Stores the search text but runs the search at once only when the text is empty, which brings
     * back the unfiltered list. Non-empty text is applied when pesquisar runs.
     */
    public void setTextoPesquisa(String sPesquisa) {
        mTextoPesquisa = sPesquisa;

        if (BeeUtils.verificaVazio(mTextoPesquisa)) {
            pesquisar();
        }
    }

    /**
     * Clears the list and posts the delayed load message; whichever loader then runs reads
     * mTextoPesquisa. Always returns true.
     */
    public boolean pesquisar() {
        reinicializaLista();

        mHandlerLoad.sendMessageDelayed(new Message(), 50);

        return true;
    }

    /**
     * Adds one checkbox per OBRA_TUBOENSAIO row to llVisitaLaboratorioDescricao. It runs on every
     * load of a saved record, so entries already in mChkTubosEnsaios are skipped, and those keep
     * their current checked state instead of re-reading it. Any exception is only printed.
     */
    private void carregaTubosEnsaios() {
        try {
            Cursor cursor = db_r3Att.rawQuery("" +
                    " select * " +
                    " from OBRA_TUBOENSAIO", null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int codigo = BeeUtils.getCursorInt(cursor, "ID_TUBOENSAIO");

                // The id is the checkLaboratorio ordinal, so handler routes clicks to
                // gravarTuboEnsaio. The tag passed is the tube id as text.
                CheckBox checkBox = BeeComponentes.checkBox(
                        BeeUtils.getCursorStr(cursor, "DS_TUBOENSAIO"),
                        String.valueOf(codigo),
                        HANDLE.checkLaboratorio.ordinal(),
                        "",
                        "",
                        handler,
                        0,
                        0,
                        0,
                        0);

                // A tag match means an earlier load added this entry. On a match the cursor
                // advances inside the loop and the add branch is skipped, so each path moves the
                // cursor exactly once per row.
                boolean bolAdiciona = true;

                for (CheckBox cb : mChkTubosEnsaios) {
                    if (cb.getTag().equals(checkBox.getTag())) {
                        bolAdiciona = false;

                        cursor.moveToNext();

                        break;
                    }
                }

                if (bolAdiciona) {
                    mChkTubosEnsaios.add(checkBox);

                    // A new checkbox starts checked when this record has an OBRA_DO_TUBOENSAIO row
                    // for the tube whose flag is null or anything but 'D'.
                    Cursor c = db_r3.rawQuery("" +
                            " select * " +
                            " from OBRA_DO_TUBOENSAIO " +
                            " where id_diario_obra = " + mCodigoDiarioObra +
                            " and id_tuboensaio = " + codigo +
                            " and (fl_operacao is null or fl_operacao <> 'D')", null);

                    checkBox.setChecked(c.getCount() > 0);

                    c.close();

                    // The checkboxes go inside the layout that the laboratory switch shows and
                    // hides, so they are visible only while that switch is on.
                    llVisitaLaboratorioDescricao.addView(checkBox);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads column 0 of the first row, then closes the cursor. A count(1) of 3 gives true and 0
     * gives false.
     */
    private boolean returnCountBol(Cursor cursor) {
        boolean bolRetorno = false;

        cursor.moveToFirst();

        if (cursor.getInt(0) > 0) {
            bolRetorno = true;
        }

        cursor.close();

        return bolRetorno;
    }

    /**
     * Fills the general form from the OBRA_DO row of mCodigoDiarioObra and does nothing for id 0.
     * Any exception is shown in an 'SQL ERR' dialog and passed to SaveErrMensagem.
     */
    private void carregaDiarioObraGeral() {
        BeeUtils.esconderTeclado(this.getContext(), getView());

        if (mCodigoDiarioObra > 0) {
            String sSQL = "";

            util util = new util();

            try {
                sSQL = "select * from OBRA_DO where ID_DIARIO_OBRA =" + mCodigoDiarioObra;

                Cursor cursor = db_r3.rawQuery("" + sSQL, null);
                cursor.moveToFirst();

                // When no row has this id, the widgets keep what declararView set, and only the
                // tuboensaio checkboxes are still loaded.
                if (!cursor.isAfterLast()) {
                    String FL_COND_MET_MAT_SOL = cursor.getString(cursor.getColumnIndex("FL_COND_MET_MAT_SOL"));
                    String FL_COND_MET_MAT_NUBLADO = cursor.getString(cursor.getColumnIndex("FL_COND_MET_MAT_NUBLADO"));
                    String FL_COND_MET_MAT_CHUVAFRACA = cursor.getString(cursor.getColumnIndex("FL_COND_MET_MAT_CHUVAFRACA"));
                    String FL_COND_MET_MAT_CHUVAFORTE = cursor.getString(cursor.getColumnIndex("FL_COND_MET_MAT_CHUVAFORTE"));
                    String FL_COND_MET_VES_SOL = cursor.getString(cursor.getColumnIndex("FL_COND_MET_VES_SOL"));
                    String FL_COND_MET_VES_NUBLADO = cursor.getString(cursor.getColumnIndex("FL_COND_MET_VES_NUBLADO"));
                    String FL_COND_MET_VES_CHUVAFRACA = cursor.getString(cursor.getColumnIndex("FL_COND_MET_VES_CHUVAFRACA"));
                    String FL_COND_MET_VES_CHUVAFORTE = cursor.getString(cursor.getColumnIndex("FL_COND_MET_VES_CHUVAFORTE"));
                    String FL_COND_TRA_MAT_BOM = cursor.getString(cursor.getColumnIndex("FL_COND_TRA_MAT_BOM"));
                    String FL_COND_TRA_MAT_REGULAR = cursor.getString(cursor.getColumnIndex("FL_COND_TRA_MAT_REGULAR"));
                    String FL_COND_TRA_MAT_RUIM = cursor.getString(cursor.getColumnIndex("FL_COND_TRA_MAT_RUIM"));
                    String FL_COND_TRA_VES_BOM = cursor.getString(cursor.getColumnIndex("FL_COND_TRA_VES_BOM"));
                    String FL_COND_TRA_VES_REGULAR = cursor.getString(cursor.getColumnIndex("FL_COND_TRA_VES_REGULAR"));
                    String FL_COND_TRA_VES_RUIM = cursor.getString(cursor.getColumnIndex("FL_COND_TRA_VES_RUIM"));
                    String FL_VISITA_ENGENHEIRO = cursor.getString(cursor.getColumnIndex("FL_VISITA_ENGENHEIRO"));
                    String FL_VISITA_LABORATORIO = cursor.getString(cursor.getColumnIndex("FL_VISITA_LABORATORIO"));
                    String FL_VISITA_TOPOGRAFIA = cursor.getString(cursor.getColumnIndex("FL_VISITA_TOPOGRAFIA"));
                    String FL_VISITA_TECSEGURANCA = cursor.getString(cursor.getColumnIndex("FL_VISITA_TECSEGURANCA"));
                    String DS_DIARIO_OBRA = cursor.getString(cursor.getColumnIndex("DS_DIARIO_OBRA"));
                    String DS_OBSERVACAO = cursor.getString(cursor.getColumnIndex("DS_OBSERVACAO"));
                    String DS_DESCRICAO_LABORATORIO = cursor.getString(cursor.getColumnIndex("DS_DESCRICAO_LABORATORIO"));
                    String DS_DESCRICAO_TECSEGURANCA = cursor.getString(cursor.getColumnIndex("DS_DESCRICAO_TECSEGURANCA"));
                    float NR_HORAS_TOPOGRAFIA = cursor.getFloat(cursor.getColumnIndex("NR_HORAS_TOPOGRAFIA"));
                    String DS_DESCRICAO_TOPOGRAFIA = cursor.getString(cursor.getColumnIndex("DS_DESCRICAO_TOPOGRAFIA"));
                    String ESTAGIO = cursor.getString(cursor.getColumnIndex("FL_ESTAGIO"));
                    String OBRAPARADA = cursor.getString(cursor.getColumnIndex("FL_OBRAPARADA"));
                    String DS_OBRAPARADA = cursor.getString(cursor.getColumnIndex("DS_OBRAPARADA"));


                    // Counts child rows whose flag is null or anything but 'D'; each count above
                    // zero turns the matching 'possui' switch on.
                    Cursor cEquipamento = BeeUtils.getCursor(
                            "" +
                                    " select count(1) " +
                                    " from OBRA_DO_ITEM " +
                                    " WHERE ID_DIARIO_OBRA=" + mCodigoDiarioObra +
                                    " AND (FL_OPERACAO IS NULL OR Fl_OPERACAO <> 'D')", db_r3);

                    Cursor cVeiculo = BeeUtils.getCursor(
                            "" +
                                    " select count(1) " +
                                    " from OBRA_DO_VEICULO " +
                                    " WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra +
                                    " AND (FL_OPERACAO IS NULL OR Fl_OPERACAO <> 'D')", db_r3);

                    Cursor cFuncionario = BeeUtils.getCursor(
                            "" +
                                    " select count(1) " +
                                    " from OBRA_DO_FUNCIONARIO " +
                                    " WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra +
                                    " AND (FL_OPERACAO IS NULL OR Fl_OPERACAO <> 'D')", db_r3);

                    Cursor cTerceirizada = BeeUtils.getCursor(
                            "" +
                                    " select count(1) " +
                                    " from OBRA_DO_TERCEIRIZADA " +
                                    " WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra +
                                    " AND (FL_OPERACAO IS NULL OR Fl_OPERACAO <> 'D')", db_r3);


                    // The switches are set first so the botao* calls that follow can show or hide
                    // the tab buttons to match.
                    btnPossuiEquipamento.setChecked(returnCountBol(cEquipamento));
                    btnPossuiVeiculo.setChecked(returnCountBol(cVeiculo));
                    btnPossuiFuncionario.setChecked(returnCountBol(cFuncionario));
                    btnPossuiTerceirizada.setChecked(returnCountBol(cTerceirizada));

                    botaoEquipamento();
                    botaoVeiculo();
                    botaoFuncionario();
                    botaoTerceirizada();

                    // Each flag column holds 'S' or 'N'; any other value, null included, leaves
                    // the box unchecked.
                    condMetMsol.setChecked("S".equals(FL_COND_MET_MAT_SOL));
                    condMetMnub.setChecked("S".equals(FL_COND_MET_MAT_NUBLADO));
                    condMetMchuvfraca.setChecked("S".equals(FL_COND_MET_MAT_CHUVAFRACA));
                    condMetMchuvforte.setChecked("S".equals(FL_COND_MET_MAT_CHUVAFORTE));
                    condMetVsol.setChecked("S".equals(FL_COND_MET_VES_SOL));
                    condMetVnub.setChecked("S".equals(FL_COND_MET_VES_NUBLADO));
                    condMetVchuvfraca.setChecked("S".equals(FL_COND_MET_VES_CHUVAFRACA));
                    condMetVchuvforte.setChecked("S".equals(FL_COND_MET_VES_CHUVAFORTE));
                    condTrabMbom.setChecked("S".equals(FL_COND_TRA_MAT_BOM));
                    condTrabMreg.setChecked("S".equals(FL_COND_TRA_MAT_REGULAR));
                    condTrabMruim.setChecked("S".equals(FL_COND_TRA_MAT_RUIM));
                    condTrabVbom.setChecked("S".equals(FL_COND_TRA_VES_BOM));
                    condTrabVreg.setChecked("S".equals(FL_COND_TRA_VES_REGULAR));
                    condTrabVruim.setChecked("S".equals(FL_COND_TRA_VES_RUIM));
                    visitaEng.setChecked("S".equals(FL_VISITA_ENGENHEIRO));
                    visitaLaboratorio.setChecked("S".equals(FL_VISITA_LABORATORIO));
                    visitaTopografia.setChecked("S".equals(FL_VISITA_TOPOGRAFIA));
                    visitaTecnicaSeg.setChecked("S".equals(FL_VISITA_TECSEGURANCA));
                    descricaoDiarioObra.setText(DS_DIARIO_OBRA);
                    observacaoDiarioObra.setText(DS_OBSERVACAO);
                    descVisitaLab.setText(DS_DESCRICAO_LABORATORIO);
                    descVisitaTec.setText(DS_DESCRICAO_TECSEGURANCA);
                    // Shown through String.valueOf on the float, so 2.5 hours appears as '2.5' and
                    // 3 as '3.0'.
                    horasVisitaTop.setText(String.valueOf(NR_HORAS_TOPOGRAFIA));
                    descVisitaTop.setText(DS_DESCRICAO_TOPOGRAFIA);

                    llVisitaLaboratorioDescricao.setVisibility("S".equals(FL_VISITA_LABORATORIO) ? View.VISIBLE : View.GONE);
                    llVisitaTecnicaSegurancaDescricao.setVisibility("S".equals(FL_VISITA_TECSEGURANCA) ? View.VISIBLE : View.GONE);
                    llVisitaTopografia.setVisibility("S".equals(FL_VISITA_TOPOGRAFIA) ? View.VISIBLE : View.GONE);

                    // chkObraParada gets its handler id and listener only in this branch, that is,
                    // once a stored row has been loaded.
                    chkObraParada.setChecked("S".equals(OBRAPARADA));
                    chkObraParada.setId(HANDLE.obraParada.ordinal());
                    chkObraParada.setOnClickListener(handler);
                    descObraParada.setText(DS_OBRAPARADA);

                    layoutObraParadaMotivo.setVisibility(chkObraParada.isChecked() ? View.VISIBLE : View.GONE);
                    if (layoutObraParadaMotivo.getVisibility() == View.VISIBLE) {
                        layoutObraParada.setBackgroundColor(getResources().getColor(R.color.corFundoLinhaDiarioObraParada));
                    } else {
                        layoutObraParada.setBackgroundColor(getResources().getColor(R.color.white));
                    }

                    // FL_ESTAGIO picks which signature the button collects: 'A' sets the
                    // encarregado case, 'E' the engenheiro case, and any other value hides the
                    // signature row. The button id decides which handler case runs.
                    lnAssinatura.setVisibility(View.VISIBLE);
                    if ("A".equals(ESTAGIO)) {
                        btnAssinatura.setId(HANDLE.assinaturaEncarregado.ordinal());
                        txtAssinatura.setText("Assinatura Encarregado");
                    } else if ("E".equals(ESTAGIO)) {
                        btnAssinatura.setId(HANDLE.assinaturaEngenheiro.ordinal());
                        txtAssinatura.setText("Assinatura Engenheiro");
                    } else {
                        lnAssinatura.setVisibility(View.GONE);
                    }

                    // Replaces mDataDiarioObra with the stored DT_CADASTRO, which
                    // onActivityCreated splits into mData and mHora right after this load.
                    mDataDiarioObra = cursor.getString(cursor.getColumnIndex("DT_CADASTRO"));
                    mCarregarDiarioObraGeral = true;
                }

                cursor.close();

                // Runs whenever the id is positive, even when the select found no row.
                carregaTubosEnsaios();
            } catch (Exception e) {
                // Errors are printed, shown in a dialog and saved through SaveErrMensagem; the
                // form keeps whatever was already filled.
                e.printStackTrace();

                String sMensagemErro = "*** MENSAGEM DE ERRO *** " + e.getMessage();

                util.showmessage(getActivity(), "SQL ERR", sMensagemErro);
                util.SaveErrMensagem(sMensagemErro);
            }
        }
    }

    /**
     * Appends the next page of up to 50 OBRA_DO_ITEM rows of this record, skipping rows flagged
     * 'D', to mModel. Each search term must occur in one column, and any column may match.
     * Searching 'pa 12' adds ((ID_ITEM like '%pa%' and ID_ITEM like '%12%') or (DS_ITEM like
     * '%pa%' and DS_ITEM like '%12%')), with columns wrapped by getCampoWhereSemAcento and terms
     * passed through semAcento.
     */
    public void carregaDiarioObraEquipamento() {
        util util = new util();

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select *");
            sb.append(" from OBRA_DO_ITEM");
            sb.append(" where ID_DIARIO_OBRA =" + mCodigoDiarioObra);
            sb.append(" and (FL_OPERACAO is null or FL_OPERACAO <> 'D')");

            if (!BeeUtils.verificaVazio(mTextoPesquisa)) {
                String CamposWhere_ID_ITEM = BeeUtils.getCampoWhereSemAcento("ID_ITEM");
                String CamposWhere_DS_ITEM = BeeUtils.getCampoWhereSemAcento("DS_ITEM");

                StringBuilder sbID_ITEM = new StringBuilder();
                StringBuilder sbDS_ITEM = new StringBuilder();

                // Single quotes are doubled so a term stays inside its SQL string literal. The
                // text is then lowercased and split on single spaces, so two spaces in a row yield
                // an empty term, which becomes like '%%'.
                String[] listaPesquisa = mTextoPesquisa.replace("'", "''").toLowerCase().split(" ");

                for (int i = 0; i < listaPesquisa.length; i++) {
                    if (i > 0) {
                        sbID_ITEM.append(" and ");
                        sbDS_ITEM.append(" and ");
                    }
                    sbID_ITEM.append(CamposWhere_ID_ITEM + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_ITEM.append(CamposWhere_DS_ITEM + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                }

                sb.append(" and (");
                sb.append("(");
                sb.append(sbID_ITEM);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_ITEM);
                sb.append(")");
                sb.append(") ");
            }

            // Saved before the limit is appended, so it holds the unpaged filtered query.
            mSQLTotalRegistros = sb.toString();

            // mOffset counts rows already appended: the first call uses offset 0, and after 50
            // rows the next call asks for offset 50.
            sb.append(" limit 50 offset " + mOffset);

            Cursor cursor = db_r3.rawQuery(sb.toString(), null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int codigoDiarioObra = cursor.getInt(cursor.getColumnIndex("ID_DIARIO_OBRA"));

                mModel.add(
                        new ModeloItemDiarioObraCad(
                                TIPO_DIARIO_OBRA_ABA.TIPO_ITENS,
                                new ModeloItemDiarioObraCad.Itens(
                                        "",
                                        codigoDiarioObra,
                                        BeeUtils.getCursorInt(cursor, "ID_DIARIO_OBRA_ITEM_ITEM"),
                                        BeeUtils.getCursorInt(cursor, "ID_ITEM"),
                                        BeeUtils.getCursorStr(cursor, "DS_ITEM"),
                                        BeeUtils.getCursorStr(cursor, "DS_TIPOITEM"),
                                        BeeUtils.getCursorFloat(cursor, "QT_QUANTIDADE")
                                )
                        )
                );

                // Incremented per row read rather than per page, so a short last page of, say, 12
                // rows moves the offset by 12.
                mOffset++;
                cursor.moveToNext();
            }

            cursor.close();

            // The empty-state label depends on everything in mModel, so it stays hidden once any
            // page has produced a row.
            setSemDadosVisivel(mModel.isEmpty());

            // Posts to mHandlerLoadTotalRegistros after 50 ms; the getTotalRegistros override
            // passes db_r3 to the base class.
            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
        } catch (Exception e) {
            e.printStackTrace();

            String sMensagemErro = "*** MENSAGEM DE ERRO *** " + e.getMessage();

            util.showmessage(getActivity(), "SQL ERR", sMensagemErro);
            util.SaveErrMensagem(sMensagemErro);
        }
    }

    /**
     * Same paging and search pattern over OBRA_DO_VEICULO, with six searchable columns:
     * ID_VEICULO, DS_VEICULO, DS_MODELO, DS_FABRICANTE, DS_PLACA and NR_INTERNO. A row stays when
     * every term occurs within one of them.
     */
    public void carregaDiarioObraVeiculo() {
        util util = new util();

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select *");
            sb.append(" from OBRA_DO_VEICULO");
            sb.append(" where ID_DIARIO_OBRA =" + mCodigoDiarioObra);
            sb.append(" and (FL_OPERACAO is null or FL_OPERACAO <> 'D')");

            if (!BeeUtils.verificaVazio(mTextoPesquisa)) {
                String CamposWhere_ID_VEICULO = BeeUtils.getCampoWhereSemAcento("ID_VEICULO");
                String CamposWhere_DS_VEICULO = BeeUtils.getCampoWhereSemAcento("DS_VEICULO");
                String CamposWhere_DS_MODELO = BeeUtils.getCampoWhereSemAcento("DS_MODELO");
                String CamposWhere_DS_FABRICANTE = BeeUtils.getCampoWhereSemAcento("DS_FABRICANTE");
                String CamposWhere_DS_PLACA = BeeUtils.getCampoWhereSemAcento("DS_PLACA");
                String CamposWhere_NR_INTERNO = BeeUtils.getCampoWhereSemAcento("NR_INTERNO");

                StringBuilder sbID_VEICULO = new StringBuilder();
                StringBuilder sbDS_VEICULO = new StringBuilder();
                StringBuilder sbDS_MODELO = new StringBuilder();
                StringBuilder sbDS_FABRICANTE = new StringBuilder();
                StringBuilder sbDS_PLACA = new StringBuilder();
                StringBuilder sbNR_INTERNO = new StringBuilder();

                String[] listaPesquisa = mTextoPesquisa.replace("'", "''").toLowerCase().split(" ");

                for (int i = 0; i < listaPesquisa.length; i++) {
                    if (i > 0) {
                        sbID_VEICULO.append(" and ");
                        sbDS_VEICULO.append(" and ");
                        sbDS_MODELO.append(" and ");
                        sbDS_FABRICANTE.append(" and ");
                        sbDS_PLACA.append(" and ");
                        sbNR_INTERNO.append(" and ");
                    }
                    sbID_VEICULO.append(CamposWhere_ID_VEICULO + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_VEICULO.append(CamposWhere_DS_VEICULO + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_MODELO.append(CamposWhere_DS_MODELO + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_FABRICANTE.append(CamposWhere_DS_FABRICANTE + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_PLACA.append(CamposWhere_DS_PLACA + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbNR_INTERNO.append(CamposWhere_NR_INTERNO + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                }

                sb.append(" and (");
                sb.append("(");
                sb.append(sbID_VEICULO);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_VEICULO);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_MODELO);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_FABRICANTE);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_PLACA);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbNR_INTERNO);
                sb.append(")");
                sb.append(") ");
            }

            mSQLTotalRegistros = sb.toString();

            sb.append(" limit 50 offset " + mOffset);

            Cursor cursor = db_r3.rawQuery(sb.toString(), null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int idDiarioObra = cursor.getInt(cursor.getColumnIndex("ID_DIARIO_OBRA"));

                mModel.add(
                        new ModeloItemDiarioObraCad(
                                TIPO_DIARIO_OBRA_ABA.TIPO_VEICULO,
                                new ModeloItemDiarioObraCad.Veiculo(
                                        "",
                                        idDiarioObra,
                                        BeeUtils.getCursorInt(cursor, "ID_DIARIO_OBRA_ITEM_VEICULO"),
                                        BeeUtils.getCursorInt(cursor, "ID_VEICULO"),
                                        BeeUtils.getCursorStr(cursor, "DS_VEICULO"),
                                        BeeUtils.getCursorStr(cursor, "DS_MODELO"),
                                        BeeUtils.getCursorInt(cursor, "ID_PESSOA"),
                                        BeeUtils.getCursorStr(cursor, "NM_PESSOA")
                                )
                        )
                );

                mOffset++;
                cursor.moveToNext();
            }

            cursor.close();

            setSemDadosVisivel(mModel.isEmpty());

            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
        } catch (Exception e) {
            e.printStackTrace();

            String sMensagemErro = "*** MENSAGEM DE ERRO *** " + e.getMessage();

            util.showmessage(getActivity(), "SQL ERR", sMensagemErro);
            util.SaveErrMensagem(sMensagemErro);
        }
    }

    /**
     * Same pattern over OBRA_DO_FUNCIONARIO. The search checks ID_PESSOA, NM_FUNCIONARIO and
     * DS_SETOR, while each row shows ID_PESSOA, NM_PESSOA and DS_FUNCAO.
     */
    public void carregaDiarioObraFuncionario() {
        util util = new util();

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select *");
            sb.append(" from OBRA_DO_FUNCIONARIO");
            sb.append(" where ID_DIARIO_OBRA =" + mCodigoDiarioObra);
            sb.append(" and (FL_OPERACAO is null or FL_OPERACAO <> 'D')");

            if (!BeeUtils.verificaVazio(mTextoPesquisa)) {
                String CamposWhere_ID_PESSOA = BeeUtils.getCampoWhereSemAcento("ID_PESSOA");
                String CamposWhere_NM_PESSOA = BeeUtils.getCampoWhereSemAcento("NM_FUNCIONARIO");
                String CamposWhere_DS_FUNCAO = BeeUtils.getCampoWhereSemAcento("DS_SETOR");

                StringBuilder sbID_PESSOA = new StringBuilder();
                StringBuilder sbDS_FUNCIONARIO = new StringBuilder();
                StringBuilder sbDS_SETOR = new StringBuilder();

                String[] listaPesquisa = mTextoPesquisa.replace("'", "''").toLowerCase().split(" ");

                for (int i = 0; i < listaPesquisa.length; i++) {
                    if (i > 0) {
                        sbID_PESSOA.append(" and ");
                        sbDS_FUNCIONARIO.append(" and ");
                        sbDS_SETOR.append(" and ");
                    }
                    sbID_PESSOA.append(CamposWhere_ID_PESSOA + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_FUNCIONARIO.append(CamposWhere_NM_PESSOA + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_SETOR.append(CamposWhere_DS_FUNCAO + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                }

                sb.append(" and (");
                sb.append("(");
                sb.append(sbID_PESSOA);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_FUNCIONARIO);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_SETOR);
                sb.append(")");
                sb.append(") ");
            }

            mSQLTotalRegistros = sb.toString();

            sb.append(" limit 50 offset " + mOffset);

            Cursor cursor = db_r3.rawQuery(sb.toString(), null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int codigoDiarioObra = cursor.getInt(cursor.getColumnIndex("ID_DIARIO_OBRA"));

                mModel.add(
                        new ModeloItemDiarioObraCad(
                                TIPO_DIARIO_OBRA_ABA.TIPO_FUNCIONARIO,
                                new ModeloItemDiarioObraCad.Funcionario(
                                        "",
                                        codigoDiarioObra,
                                        BeeUtils.getCursorInt(cursor, "ID_PESSOA"),
                                        BeeUtils.getCursorStr(cursor, "NM_PESSOA"),
                                        BeeUtils.getCursorStr(cursor, "DS_FUNCAO")
                                )
                        )
                );

                mOffset++;
                cursor.moveToNext();
            }

            cursor.close();

            setSemDadosVisivel(mModel.isEmpty());

            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
        } catch (Exception e) {
            e.printStackTrace();

            String sMensagemErro = "*** MENSAGEM DE ERRO *** " + e.getMessage();

            util.showmessage(getActivity(), "SQL ERR", sMensagemErro);
            util.SaveErrMensagem(sMensagemErro);
        }
    }

    /**
     * Same pattern over OBRA_DO_TERCEIRIZADA, searching ID_PESSOA and NM_PESSOA. Each row keeps
     * ID_DIARIO_OBRA_ITEM_TERC, which preparaTerceirizada later reads for edit and delete.
     */
    public void carregaDiarioObraTerceirizada() {
        util util = new util();

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select *");
            sb.append(" from OBRA_DO_TERCEIRIZADA");
            sb.append(" where ID_DIARIO_OBRA =" + mCodigoDiarioObra);
            sb.append(" and (FL_OPERACAO is null or FL_OPERACAO <> 'D')");

            if (!BeeUtils.verificaVazio(mTextoPesquisa)) {
                String CamposWhere_ID_PESSOA = BeeUtils.getCampoWhereSemAcento("ID_PESSOA");
                String CamposWhere_NM_PESSOA = BeeUtils.getCampoWhereSemAcento("NM_PESSOA");

                StringBuilder sbID_PESSOA = new StringBuilder();
                StringBuilder sbDS_TERCEIRIZADA = new StringBuilder();

                String[] listaPesquisa = mTextoPesquisa.replace("'", "''").toLowerCase().split(" ");

                for (int i = 0; i < listaPesquisa.length; i++) {
                    if (i > 0) {
                        sbID_PESSOA.append(" and ");
                        sbDS_TERCEIRIZADA.append(" and ");
                    }
                    sbID_PESSOA.append(CamposWhere_ID_PESSOA + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_TERCEIRIZADA.append(CamposWhere_NM_PESSOA + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                }

                sb.append(" and (");
                sb.append("(");
                sb.append(sbID_PESSOA);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_TERCEIRIZADA);
                sb.append(")");
                sb.append(") ");
            }

            mSQLTotalRegistros = sb.toString();

            sb.append(" limit 50 offset " + mOffset);

            Cursor cursor = db_r3.rawQuery(sb.toString(), null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int idDiarioObra = cursor.getInt(cursor.getColumnIndex("ID_DIARIO_OBRA"));

                mModel.add(
                        new ModeloItemDiarioObraCad(
                                TIPO_DIARIO_OBRA_ABA.TIPO_TERCEIRIZADA,
                                new ModeloItemDiarioObraCad.Terceirizada(
                                        "",
                                        idDiarioObra,
                                        BeeUtils.getCursorInt(cursor, "ID_DIARIO_OBRA_ITEM_TERC"),
                                        BeeUtils.getCursorInt(cursor, "ID_PESSOA"),
                                        BeeUtils.getCursorStr(cursor, "NM_PESSOA"),
                                        BeeUtils.getCursorStr(cursor, "NM_FUNCIONARIO"),
                                        BeeUtils.getCursorStr(cursor, "DS_FUNCAO")
                                )
                        )
                );

                mOffset++;
                cursor.moveToNext();
            }

            cursor.close();

            setSemDadosVisivel(mModel.isEmpty());

            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
        } catch (Exception e) {
            e.printStackTrace();

            String sMensagemErro = "*** MENSAGEM DE ERRO *** " + e.getMessage();

            util.showmessage(getActivity(), "SQL ERR", sMensagemErro);
            util.SaveErrMensagem(sMensagemErro);
        }
    }

    /**
     * Same pattern over OBRA_DO_FOTO, searching ID_SEQ, DS_ASSUNTO and DS_DIVISAO. Each row also
     * reads the BL_ARQUIVO blob into its model, so every page of up to 50 rows holds those bytes
     * in memory.
     */
    public void carregaDiarioObraFoto() {
        util util = new util();

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select *");
            sb.append(" from OBRA_DO_FOTO");
            sb.append(" where (FL_OPERACAO is null or FL_OPERACAO <> 'D') and ID_DIARIO_OBRA =" + mCodigoDiarioObra);

            if (!BeeUtils.verificaVazio(mTextoPesquisa)) {
                String CamposWhere_ID_SEQ = BeeUtils.getCampoWhereSemAcento("ID_SEQ");
                String CamposWhere_DS_ASSUNTO = BeeUtils.getCampoWhereSemAcento("DS_ASSUNTO");
                String CamposWhere_DS_DIVISAO = BeeUtils.getCampoWhereSemAcento("DS_DIVISAO");

                StringBuilder sbID_SEQ = new StringBuilder();
                StringBuilder sbDS_ASSUNTO = new StringBuilder();
                StringBuilder sbDS_DIVISAO = new StringBuilder();

                String[] listaPesquisa = mTextoPesquisa.replace("'", "''").toLowerCase().split(" ");

                for (int i = 0; i < listaPesquisa.length; i++) {
                    if (i > 0) {
                        sbID_SEQ.append(" and ");
                        sbDS_ASSUNTO.append(" and ");
                        sbDS_DIVISAO.append(" and ");
                    }
                    sbID_SEQ.append(CamposWhere_ID_SEQ + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_ASSUNTO.append(CamposWhere_DS_ASSUNTO + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                    sbDS_DIVISAO.append(CamposWhere_DS_DIVISAO + " like '%" + BeeUtils.semAcento(listaPesquisa[i]) + "%' ");
                }

                sb.append(" and (");
                sb.append("(");
                sb.append(sbID_SEQ);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_ASSUNTO);
                sb.append(")");
                sb.append(" or ");
                sb.append("(");
                sb.append(sbDS_DIVISAO);
                sb.append(")");
                sb.append(") ");
            }

            mSQLTotalRegistros = sb.toString();

            sb.append(" limit 50 offset " + mOffset);

            Cursor cursor = db_r3.rawQuery(sb.toString(), null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int codigoDOFoto = cursor.getInt(cursor.getColumnIndex("ID_DIARIO_OBRA_ITEM_FOTO"));

                mModel.add(
                        new ModeloItemDiarioObraCad(
                                TIPO_DIARIO_OBRA_ABA.TIPO_FOTO,
                                new ModeloItemDiarioObraCad.Foto(
                                        "",
                                        codigoDOFoto,
                                        BeeUtils.getCursorInt(cursor, "ID_SEQ"),
                                        BeeUtils.getCursorStr(cursor, "DS_ASSUNTO"),
                                        BeeUtils.getCursorInt(cursor, "ID_OBRA_ORCAMENTO"),
                                        BeeUtils.getCursorStr(cursor, "DS_DIVISAO"),
                                        BeeUtils.getCursorBlob(cursor, "BL_ARQUIVO"),
                                        BeeUtils.getCursorStr(cursor, "FL_TIPO")
                                )
                        )
                );

                mOffset++;
                cursor.moveToNext();
            }

            cursor.close();

            setSemDadosVisivel(mModel.isEmpty());

            mHandlerLoadTotalRegistros.sendMessageDelayed(new Message(), 50);
        } catch (Exception e) {
            e.printStackTrace();

            String sMensagemErro = "*** MENSAGEM DE ERRO *** " + e.getMessage();

            util.showmessage(getActivity(), "SQL ERR", sMensagemErro);
            util.SaveErrMensagem(sMensagemErro);
        }
    }

    /**
     * Writes the form into OBRA_DO, as an update for a positive id and otherwise as an insert
     * under a new id. With bolFinalizar true it also shows a toast and returns RESULT_OK through
     * fragmentoVoltarComResultado. With false it saves quietly and stays on the screen.
     */
    public void gravarDiarioObra(boolean bolFinalizar) {
        try {
            ContentValues values = new ContentValues();

            values.put("ID_OBRA", mCodigoObra);
            values.put("NM_OBRA", mNomeObra);
            // Description and observation are read with 5000 passed to editTextToStr; the shorter
            // texts below use 500.
            values.put("DS_DIARIO_OBRA", BeeUtils.editTextToStr(descricaoDiarioObra, 5000));
            values.put("DS_OBSERVACAO", BeeUtils.editTextToStr(observacaoDiarioObra, 5000));
            values.put("FL_COND_MET_MAT_SOL", condMetMsol.isChecked() ? "S" : "N");
            values.put("FL_COND_MET_MAT_NUBLADO", condMetMnub.isChecked() ? "S" : "N");
            values.put("FL_COND_MET_MAT_CHUVAFRACA", condMetMchuvfraca.isChecked() ? "S" : "N");
            values.put("FL_COND_MET_MAT_CHUVAFORTE", condMetMchuvforte.isChecked() ? "S" : "N");
            values.put("FL_COND_MET_VES_SOL", condMetVsol.isChecked() ? "S" : "N");
            values.put("FL_COND_MET_VES_NUBLADO", condMetVnub.isChecked() ? "S" : "N");
            values.put("FL_COND_MET_VES_CHUVAFRACA", condMetVchuvfraca.isChecked() ? "S" : "N");
            values.put("FL_COND_MET_VES_CHUVAFORTE", condMetVchuvforte.isChecked() ? "S" : "N");
            values.put("FL_COND_TRA_MAT_BOM", condTrabMbom.isChecked() ? "S" : "N");
            values.put("FL_COND_TRA_MAT_REGULAR", condTrabMreg.isChecked() ? "S" : "N");
            values.put("FL_COND_TRA_MAT_RUIM", condTrabMruim.isChecked() ? "S" : "N");
            values.put("FL_COND_TRA_VES_BOM", condTrabVbom.isChecked() ? "S" : "N");
            values.put("FL_COND_TRA_VES_REGULAR", condTrabVreg.isChecked() ? "S" : "N");
            values.put("FL_COND_TRA_VES_RUIM", condTrabVruim.isChecked() ? "S" : "N");
            values.put("FL_VISITA_ENGENHEIRO", visitaEng.isChecked() ? "S" : "N");
            values.put("FL_VISITA_LABORATORIO", visitaLaboratorio.isChecked() ? "S" : "N");
            // Visit details are stored only while their switch is on. Turning a switch off writes
            // null, so the old text or hours are cleared at the next save.
            values.put("DS_DESCRICAO_LABORATORIO", visitaLaboratorio.isChecked() ? BeeUtils.editTextToStr(descVisitaLab, 500) : null);
            values.put("FL_VISITA_TOPOGRAFIA", visitaTopografia.isChecked() ? "S" : "N");
            values.put("NR_HORAS_TOPOGRAFIA", visitaTopografia.isChecked() ? BeeUtils.editTextToFloat(horasVisitaTop) : null);
            values.put("DS_DESCRICAO_TOPOGRAFIA", visitaTopografia.isChecked() ? BeeUtils.editTextToStr(descVisitaTop, 500) : null);
            values.put("FL_VISITA_TECSEGURANCA", visitaTecnicaSeg.isChecked() ? "S" : "N");
            values.put("DS_DESCRICAO_TECSEGURANCA", visitaTecnicaSeg.isChecked() ? BeeUtils.editTextToStr(descVisitaTec, 500) : null);
            values.put("FL_OBRAPARADA", chkObraParada.isChecked() ? "S" : "N");
            // DS_OBRAPARADA is saved whether or not chkObraParada is checked.
            values.put("DS_OBRAPARADA", BeeUtils.editTextToStr(descObraParada, 500));
            // Signature columns are omitted when no new image was collected, so an update keeps
            // the stored image.
            if (byteAssEnc != null) {
                values.put("IM_ASSENCARREGADO", byteAssEnc);
            }
            if (byteAssEng != null) {
                values.put("IM_ASSENGENHEIRO", byteAssEng);
            }

            boolean isEdicao = mCodigoDiarioObra > 0;

            if (isEdicao) {

                // For an existing record, DT_CADASTRO is rewritten only with date permission;
                // otherwise the stored value stays.
                if (bolPermissaoAlterarData) values.put("DT_CADASTRO", mDataDiarioObra);

                // The flag becomes 'U' when the stored row has no flag or any flag but 'I'. A row
                // still flagged 'I' keeps 'I', so a record inserted here stays an insert however
                // often it is saved.
                Cursor cursor = db_r3.rawQuery("select ID_DIARIO_OBRA from OBRA_DO WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra + " AND (FL_OPERACAO IS NULL OR FL_OPERACAO <> 'I')", null);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    values.put("FL_OPERACAO", "U");
                } else {
                    values.put("FL_OPERACAO", "I");
                }

                cursor.close();

                db_r3.update("OBRA_DO", values, "ID_DIARIO_OBRA=" + mCodigoDiarioObra, null);
            } else {
                // The new id is one above the highest stored: a highest ID_DIARIO_OBRA of 41 gives
                // 42. mCodigoDiarioObra takes it before the insert, so later child writes use it.
                Cursor cursor = db_r3.rawQuery("select max(ID_DIARIO_OBRA) as CODIGO_MAX from OBRA_DO", null);
                cursor.moveToFirst();
                mCodigoDiarioObra = (BeeUtils.getCursorInt(cursor, "CODIGO_MAX") + 1);

                // Without date permission, a new record gets the current date and time from
                // GetDataHoraFormatada, and the picker buttons are disabled in that case.
                if (bolPermissaoAlterarData) values.put("DT_CADASTRO", mDataDiarioObra);
                else values.put("DT_CADASTRO", BeeUtils.GetDataHoraFormatada());

                values.put("ID_DIARIO_OBRA", mCodigoDiarioObra);
                values.put("FL_OPERACAO", "I");
                db_r3.insert("OBRA_DO", null, values);

                cursor.close();

                // With the id now positive, the tab bar appears and the subtitle shows the new id.
                setVisibleAbas();
                setActionBarSubTitle();
            }

            // Only the Salvar button passes true; every handler call passes false.
            if (bolFinalizar) {
                BeeMsg.showToast(getActivity(), "Diário de obra " + mCodigoDiarioObra + " gravado com sucesso!");
                fragmentoVoltarComResultado(Activity.RESULT_OK, null);
            }
        } catch (Exception e) {
            // Any exception shows an alert and sets RESULT_CANCELED; the screen stays open.
            BeeMsg.showAlert(getActivity(), "Ocorreu um erro ao salvar.");

            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Saves one tube checkbox. An existing link still 'I' stays 'I' when checked and is deleted
     * when unchecked; any other existing link is set to 'U' when checked or 'D' when unchecked.
     * A missing link is inserted as 'I', whatever the checkbox state.
     */
    public void gravarTuboEnsaio(View view) {
        try {
            // The tag is the tube id text set in carregaTubosEnsaios, and isChecked already
            // reflects the click being handled.
            int codigoTuboEnsaio = Integer.parseInt(view.getTag().toString());
            boolean Flag = ((CheckBox) view).isChecked();

            ContentValues values = new ContentValues();

            Cursor cursor = db_r3.rawQuery("select ID_TUBOENSAIO, FL_OPERACAO from OBRA_DO_TUBOENSAIO WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra + " AND ID_TUBOENSAIO =" + codigoTuboEnsaio, null);
            cursor.moveToFirst();

            if (cursor.getCount() > 0 && "I".equals(BeeUtils.getCursorStr(cursor, "FL_OPERACAO"))) {
                if (!Flag) {
                    db_r3.delete("OBRA_DO_TUBOENSAIO", "ID_TUBOENSAIO=" + codigoTuboEnsaio + " AND ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
                }
            } else if (cursor.getCount() > 0) {
                if (Flag) {
                    values.put("FL_OPERACAO", "U");
                } else {
                    values.put("FL_OPERACAO", "D");
                }

                db_r3.update("OBRA_DO_TUBOENSAIO", values, "ID_TUBOENSAIO=" + codigoTuboEnsaio + " AND ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);
            } else {
                values.put("ID_DIARIO_OBRA", mCodigoDiarioObra);
                values.put("ID_TUBOENSAIO", codigoTuboEnsaio);
                values.put("FL_OPERACAO", "I");

                db_r3.insert("OBRA_DO_TUBOENSAIO", null, values);
            }
        } catch (Exception e) {
            // Errors are only shown; the checkbox keeps its new state even if nothing was written.
            BeeMsg.showAlert(getActivity(), "Ocorreu um erro ao salvar.");
        }
    }

    /**
     * Opens the add screen for whichever list layout is visible, passing only ID_OBRA and
     * ID_DIARIO_OBRA, so the child screen gets no row id. With the general form visible it does
     * nothing.
     */
    public void novo() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CONFIG", xconfig);
        bundle.putInt("ID_OBRA", mCodigoObra);
        bundle.putInt("ID_DIARIO_OBRA", mCodigoDiarioObra);

        if (layoutEquipamento.getVisibility() == View.VISIBLE) {
            BeeUtils.navegacao(DiarioObraCadForm_AddEquipamento.class, bundle, true, this, RESULT_TELA_RETORNO);
        } else if (layoutVeiculo.getVisibility() == View.VISIBLE) {
            BeeUtils.navegacao(DiarioObraCadForm_AddVeiculo.class, bundle, true, this, RESULT_TELA_RETORNO);
        } else if (layoutFuncionario.getVisibility() == View.VISIBLE) {
            BeeUtils.navegacao(DiarioObraCadForm_AddFuncionario.class, bundle, true, this, RESULT_TELA_RETORNO);
        } else if (layoutTerceirizada.getVisibility() == View.VISIBLE) {
            BeeUtils.navegacao(DiarioObraCadForm_AddTerceirizada.class, bundle, true, this, RESULT_TELA_RETORNO);
        } else if (layoutFoto.getVisibility() == View.VISIBLE) {
            BeeUtils.navegacao(DiarioObraCadForm_AddFoto.class, bundle, true, this, RESULT_TELA_RETORNO);
        }
    }

    //Assinatura
    private void assinaturaEncarregado(String tipo) {
        // The requested orientation is saved so onActivityResult can restore it. The bundle
        // carries the title and the image collected earlier in this session, or null if none.
        mOrientation = getActivity().getRequestedOrientation();
        Bundle bundle = new Bundle();
        bundle.putString("TITULO", tipo);
        bundle.putByteArray("IMG", byteAssEnc);
        BeeUtils.navegacao(assinatura.class, bundle, true, this, RESULT_TELA_ASSINATURA);
    }

    private void assinaturaEngenheiro(String tipo) {
        // Same as assinaturaEncarregado, but passes byteAssEng so that screen can show the
        // engenheiro image collected earlier.
        mOrientation = getActivity().getRequestedOrientation();
        Bundle bundle = new Bundle();
        bundle.putString("TITULO", tipo);
        bundle.putByteArray("IMG", byteAssEng);
        BeeUtils.navegacao(assinatura.class, bundle, true, this, RESULT_TELA_ASSINATURA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_diarioobracadform, container, false);
    }

    /**
     * Setup runs in a fixed order: arguments and databases first, then widgets and handler ids,
     * then declararView, then carregaDiarioObraGeral, and only then the date split. The split must
     * come last because the load may replace mDataDiarioObra with the stored DT_CADASTRO.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState,
                "Diário de Obra",
                "Novo",
                R.drawable.ic_toolbar_diarioobra,
                MainActivity.TIPO_MENU.MENU_BACK,
                true,
                MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD,
                true);

        Bundle extras = getArguments();

        xconfig = (xConfig) extras.getSerializable("CONFIG");

        // db_r3Att comes from getDB3_user and db_r3 from getDB3; both are assigned before any
        // query below.
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        mCodigoObra = BeeUtils.getExtrasInt(extras, "ID_OBRA");
        mNomeObra = BeeUtils.getExtrasStr(extras, "NM_OBRA");
        mDataDiarioObra = BeeUtils.getExtrasStr(extras, "DT_CADASTRO");
        mCodigoDiarioObra = BeeUtils.getExtrasInt(extras, "ID_DIARIO_OBRA");

        setActionBarSubTitle();

        // Each tab button and switch gets its HANDLE ordinal as id so the shared handler can tell
        // them apart. The four list tab buttons start hidden, and a load shows them according to
        // the 'possui' switches. The photo tab button is not hidden here.
        btnGeral = (Button) findViewById(R.id.btnGeral);
        btnGeral.setId(HANDLE.abaGeral.ordinal());
        btnGeral.setOnClickListener(handler);
        btnEquipamento = (Button) findViewById(R.id.btnEquipamento);
        btnEquipamento.setId(HANDLE.abaEquipamento.ordinal());
        btnEquipamento.setOnClickListener(handler);
        btnEquipamento.setVisibility(View.GONE);
        btnVeiculo = (Button) findViewById(R.id.btnVeiculo);
        btnVeiculo.setId(HANDLE.abaVeiculo.ordinal());
        btnVeiculo.setOnClickListener(handler);
        btnVeiculo.setVisibility(View.GONE);
        btnFuncinario = (Button) findViewById(R.id.btnFuncionario);
        btnFuncinario.setId(HANDLE.abaFuncionario.ordinal());
        btnFuncinario.setOnClickListener(handler);
        btnFuncinario.setVisibility(View.GONE);
        btnTerceirizada = (Button) findViewById(R.id.btnTerceirizada);
        btnTerceirizada.setId(HANDLE.abaTerceirizada.ordinal());
        btnTerceirizada.setOnClickListener(handler);
        btnTerceirizada.setVisibility(View.GONE);
        btnFoto = (Button) findViewById(R.id.btnFotos);
        btnFoto.setId(HANDLE.abaFotos.ordinal());
        btnFoto.setOnClickListener(handler);
        btnPossuiEquipamento = (Switch) findViewById(R.id.swtPossuiEquipamento);
        btnPossuiEquipamento.setId(HANDLE.abaPossuiEquipamento.ordinal());
        btnPossuiEquipamento.setOnClickListener(handler);
        btnPossuiVeiculo = (Switch) findViewById(R.id.swtPossuiVeiculo);
        btnPossuiVeiculo.setId(HANDLE.abaPossuiVeiculo.ordinal());
        btnPossuiVeiculo.setOnClickListener(handler);
        btnPossuiFuncionario = (Switch) findViewById(R.id.swtPossuiFuncionario);
        btnPossuiFuncionario.setId(HANDLE.abaPossuiFuncionario.ordinal());
        btnPossuiFuncionario.setOnClickListener(handler);
        btnPossuiTerceirizada = (Switch) findViewById(R.id.swtPossuiTerceirizada);
        btnPossuiTerceirizada.setId(HANDLE.abaPossuiTerceirizada.ordinal());
        btnPossuiTerceirizada.setOnClickListener(handler);
        lnAssinatura = (LinearLayout) findViewById(R.id.LayoutAssinatura);
        btnAssinatura = (ImageView) findViewById(R.id.assinatura);
        // The listener is attached here, but the button's id is set only when a load reads
        // FL_ESTAGIO.
        btnAssinatura.setOnClickListener(handler);
        txtAssinatura = (TextView) findViewById(R.id.assinaturaTexto);

        layoutTopBotaoAba = (LinearLayout) findViewById(R.id.LayoutTopBotaoAba);
        layoutGeral = (LinearLayout) findViewById(R.id.LayoutGeral);
        layoutEquipamento = (LinearLayout) findViewById(R.id.LayoutEquipamento);
        layoutVeiculo = (LinearLayout) findViewById(R.id.LayoutVeiculo);
        layoutFuncionario = (LinearLayout) findViewById(R.id.LayoutFuncionario);
        layoutTerceirizada = (LinearLayout) findViewById(R.id.LayoutTerceirizada);
        layoutFoto = (LinearLayout) findViewById(R.id.LayoutFoto);
        llVisitaLaboratorioDescricao = (LinearLayout) findViewById(R.id.llVisitaLaboratorioDescricao);
        llVisitaTecnicaSegurancaDescricao = (LinearLayout) findViewById(R.id.llVisitaTecnicaSegurancaDescricao);
        llVisitaTopografia = (LinearLayout) findViewById(R.id.llVisitaTopografia);

        mTotalCarregado = (TextView) findViewById(R.id.totalCarregado);
        mTotalRegistro = (TextView) findViewById(R.id.totalRegistro);

        mLayoutTotalRegistro = (LinearLayout) findViewById(R.id.LayoutTotalRegistro);
        // The total row and the floating action start hidden because the general form shows first;
        // the list tabs turn them on.
        mLayoutTotalRegistro.setVisibility(View.GONE);

        setInvisibleFloatingAction();

        // Full save with bolFinalizar true, which reports success and returns RESULT_OK to the
        // caller.
        Button btnSalvar = (Button) findViewById(R.id.btnSalvar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gravarDiarioObra(true);
            }
        });

        Button btnVoltar = (Button) findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentoVoltar();
            }
        });

        // Hides the tab bar while the record has no positive id.
        setVisibleAbas();

        setVisibleSearch(false);

        // Binds the form widgets that carregaDiarioObraGeral is about to fill.
        declararView();

        carregaDiarioObraGeral();

        // When neither the argument nor a stored row supplied a value, the current date and time
        // are used.
        if (BeeUtils.verificaVazio(mDataDiarioObra)) {
            mDataDiarioObra = BeeUtils.GetDataHoraFormatada(new Date());
        }

        // Needs at least 16 characters laid out as 'dd/MM/yyyy HH:mm': characters 0–9 give mData
        // and 11–15 give mHora. A value like 'dd/MM/yyyy HH:mm:ss' yields mHora without seconds,
        // and a shorter string throws StringIndexOutOfBoundsException.
        mData = mDataDiarioObra.substring(0, 10);
        mHora = mDataDiarioObra.substring(11, 16);

        // When false, the date and time buttons below are disabled and saves never write
        // mDataDiarioObra.
        bolPermissaoAlterarData = BeeUtils.getParamEmpresaBol("FL_PERMISSAO_DATA_DIARIO_OBRA", "S", db_r3Att);

        btnDataDiario = (Button) findViewById(R.id.btnDataDiario);
        btnDataDiario.setId(HANDLE.dataDiario.ordinal());
        btnDataDiario.setOnClickListener(handler);
        btnDataDiario.setEnabled(bolPermissaoAlterarData);
        btnDataDiario.setText(mData);

        btnHoraDiario = (Button) findViewById(R.id.btnHoraDiario);
        btnHoraDiario.setId(HANDLE.horaDiario.ordinal());
        btnHoraDiario.setOnClickListener(handler);
        btnHoraDiario.setEnabled(bolPermissaoAlterarData);
        btnHoraDiario.setText(mHora);
    }

    /**
     * Turns search on when a list layout is showing; it never turns search off.
     */
    public void setVisiblePesquisar() {
        if (layoutEquipamento.getVisibility() == View.VISIBLE ||
                layoutVeiculo.getVisibility() == View.VISIBLE ||
                layoutFuncionario.getVisibility() == View.VISIBLE ||
                layoutTerceirizada.getVisibility() == View.VISIBLE ||
                layoutFoto.getVisibility() == View.VISIBLE) {
            setVisibleSearch(true);
        }
    }

    /**
     * Shows the tab bar only for a positive id, since every child row is stored under that id.
     */
    private void setVisibleAbas() {
        layoutTopBotaoAba.setVisibility(mCodigoDiarioObra > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the first page for the visible list layout and refreshes the adapter. With the general
     * form showing, only the refresh happens.
     */
    @Override
    public void inserirDadosIniciais() {
        if (layoutEquipamento.getVisibility() == View.VISIBLE) {
            carregaDiarioObraEquipamento();
        } else if (layoutVeiculo.getVisibility() == View.VISIBLE) {
            carregaDiarioObraVeiculo();
        } else if (layoutFuncionario.getVisibility() == View.VISIBLE) {
            carregaDiarioObraFuncionario();
        } else if (layoutTerceirizada.getVisibility() == View.VISIBLE) {
            carregaDiarioObraTerceirizada();
        } else if (layoutFoto.getVisibility() == View.VISIBLE) {
            carregaDiarioObraFoto();
        }

        notifyDataSetChanged();
    }

    /**
     * Same dispatch for later pages; the loader continues from mOffset and appends to mModel.
     */
    @Override
    public void inserirNovosDados() {
        if (layoutEquipamento.getVisibility() == View.VISIBLE) {
            carregaDiarioObraEquipamento();
        } else if (layoutVeiculo.getVisibility() == View.VISIBLE) {
            carregaDiarioObraVeiculo();
        } else if (layoutFuncionario.getVisibility() == View.VISIBLE) {
            carregaDiarioObraFuncionario();
        } else if (layoutTerceirizada.getVisibility() == View.VISIBLE) {
            carregaDiarioObraTerceirizada();
        } else if (layoutFoto.getVisibility() == View.VISIBLE) {
            carregaDiarioObraFoto();
        }

        notifyDataSetChanged();
    }

    /**
     * The back key goes back through fragmentoVoltar without saving. Returning true consumes every
     * key, not only back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }

        return true;
    }

    /**
     * A child screen that returns OK clears and reloads the current list at once, without the
     * delayed message. The signature request restores orientation whatever the result, then keeps
     * the returned 'img' bytes in the field matching 'tipo'. A cancelled or empty result leaves
     * both images unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentReload) {
        super.onActivityResult(requestCode, resultCode, intentReload);

        if (requestCode == RESULT_TELA_RETORNO && resultCode == Activity.RESULT_OK) {
            reinicializaLista();
            inserirDadosIniciais();
        } else if (requestCode == RESULT_TELA_ASSINATURA) {
            if (mOrientation != getActivity().getRequestedOrientation()) {
                getActivity().setRequestedOrientation(mOrientation);
            }
            if (resultCode == Activity.RESULT_OK && intentReload != null) {
                if (intentReload.getStringExtra("tipo") != null) {
                    if (intentReload.getStringExtra("tipo").equals("ENCARREGADO")) {
                        byteAssEnc = intentReload.getByteArrayExtra("img");
                    } else if (intentReload.getStringExtra("tipo").equals("ENGENHEIRO")) {
                        byteAssEng = intentReload.getByteArrayExtra("img");
                    }
                }
            }
        }
    }

    /**
     * Sets the subtitle only for a saved record. Obra 7 and record 42 give 'Obra: 7 Diário Obra:
     * 42', followed by the formatted date in parentheses when mDataDiarioObra is not empty.
     */
    private void setActionBarSubTitle() {
        String s = "";

        if (!BeeUtils.verificaVazio(mDataDiarioObra)) {
            s = " (" + BeeUtils.GetDataFormatada(BeeUtils.StrToDateBR(mDataDiarioObra)) + ")";
        }

        if (mCodigoDiarioObra > 0) {
            setActionBarSubTitle("Obra: " + mCodigoObra + " Diário Obra: " + mCodigoDiarioObra + s);
        }
    }

    /**
     * Passes db_r3 so the base class counts rows in the same database the loaders query.
     */
    @Override
    public void getTotalRegistros() {
        super.getTotalRegistros(db_r3);
    }
}
