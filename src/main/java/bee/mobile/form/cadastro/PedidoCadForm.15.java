package bee.mobile.form.cadastro;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import bee.mobile.R;
import bee.mobile.classes.Cliente;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeNFeContingencia;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.beeMask;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import bee.mobile.utils.swipe.SwipeController;
import bee.mobile.utils.swipe.UnderlayButton;
import bee.mobile.utils.swipe.UnderlayButtonClickListener;
import java.util.Date;
import java.util.List;

/**
 * Formulário de cadastro de pedidos de venda
 */
public class PedidoCadForm extends BeeFragmentVendaCad {

    public int abaAtual = ABAS_PEDIDO.abaGeral.ordinal();
    private xConfig xconfig;
    float nComissaoMax;
    Context cnt;
    SQLiteDatabase db_r3;
    SQLiteDatabase db_r3Att;
    SQLiteDatabase db_r3Img;
    Bundle extras;
    private byte[] byteCli;
    private boolean configuracaoFlex;
    private LinearLayout LayoutVendaFlex;
    private TextView lblVendaFlex;
    private TextView lblVendaFlexInfo;
    Doc cTipoDoc;
    String cPedidoExt;
    String cCodigoNovo;
    String cCodigoPedido;
    String flStatus;
    String flEnvEmail;
    String flEnviar;
    String flOsInterna;
    private String cSaldoPed;
    boolean flBloqAltParcelamento;
    Date dataAtual;
    Date dataVencConsignato;
    double nCredVlrTotal;
    double nLimiteCredito;
    double nLimiteCreditoEmUso;
    double nLimiteCreditoSaldo;
    boolean bolClienteDescricaoEspecial;
    boolean mUsarCredito;
    boolean mHabilitaCampoCredito;
    int opcaoSelecionada;
    private int idEmpresa;
    private int idEquipamento;
    boolean bolAnexoEmpresaRelatorio;//define se haverá anexo de empresa no relatório de pedido
    boolean bolAnexoItemRelatorio;//define se haverá anexo de item no relatório de pedido
    boolean bolObservacaoRelatorio;//define se haverá observação no relatório de pedido
    boolean bolTotalizadorRelatorio;//define se haverá totalizador no relatório de pedido
    boolean bolPesoRelatorio;//define se haverá peso bruto no relatório de pedido
    boolean bolCondicaoRelatorio;//define se haverá condicao no relatório de pedido
    boolean bolPossuiParcelamento;
    boolean bolParcelamentoProprio;
    boolean bolPermiteConsignado;
    boolean mClienteFinanceiroBloqueado;
    boolean mTipoParticipantesCadastrados;
    boolean bolPedVencido;
    private boolean bolParcelaPersonalizada;
    private LinearLayout pnlEquipamento;
    private LinearLayout pnlDefeito;
    private LinearLayout pnlEmpresa;
    private LinearLayout pnlConfig;
    private LinearLayout pnlHorario;
    private LinearLayout pnlStatusDoc;
    private LinearLayout pnlTipoDocNrNota;
    private LinearLayout pnlNeoGrid;
    private LinearLayout pnlSerialEquip;
    private LinearLayout pnlServicoExecutado;
    private LinearLayout pnlInfoEquipamento;
    private LinearLayout pnlInfoEquipamentoNbTech;
    private LinearLayout pnlComissao;
    private LinearLayout pnlFlex;
    private LinearLayout pnlDescontoBoleto;
    private ScrollView scrollContentTop;
    private FrameLayout mFrameLayoutProdutos;
    LinearLayout pnlParcelaProprio;
    TextView lblCodigoCliente;
    TextView lblNomeCliente;
    TextView lblInfoCliente;
    Switch swtNeoGrid;
    TextView lblTotal;
    TextView lblTotalItens;
    LinearLayout LayoutTotal;
    TextView lblEnviarPedido;
    TextView lblNrNota;
    TextView lblParcelaPriprio;
    private TextView lblSerialEquipamento;
    private TextView lblObservacao;
    LinearLayout pnlAba;
    private EditText txtHoraIni;
    private EditText txtHoraFim;
    private EditText txtServicoExecutado;
    LinearLayout pnlCondicao;
    private EditText txtTensaoEntrada;
    private EditText txtTensaoSaida;
    private EditText txtNominal;
    private EditText txtTensaoCarregador;
    private EditText txtCorrenteSaida;
    private EditText txtDS_TENSAO_ENTRADA_RS;
    private EditText txtDS_TENSAO_ENTRADA_RT;
    private EditText txtDS_TENSAO_ENTRADA_ST;
    private EditText txtDS_TENSAO_ENTRADA_RN;
    private EditText txtDS_TENSAO_ENTRADA_SN;
    private EditText txtDS_TENSAO_ENTRADA_TN;
    private EditText txtDS_TENSAO_SAIDA_RS;
    private EditText txtDS_TENSAO_SAIDA_RT;
    private EditText txtDS_TENSAO_SAIDA_ST;
    private EditText txtDS_TENSAO_SAIDA_RN;
    private EditText txtDS_TENSAO_SAIDA_SN;
    private EditText txtDS_TENSAO_SAIDA_TN;
    private EditText txtDS_CORRENTE_SAIDA_R;
    private EditText txtDS_CORRENTE_SAIDA_S;
    private EditText txtDS_CORRENTE_SAIDA_T;
    private EditText txtDS_INTERNO_TENSAO;
    private EditText txtDS_INTERNO_MODELO;
    private RadioGroup radFL_INTERNO_TIPO;
    private EditText txtQT_INTERNO_QTD;
    private EditText txtDS_INTERNO_DATA;
    private EditText txtDS_INTERNO_MARCA;
    private EditText txtDS_EXTERNO_TENSAO;
    private EditText txtDS_EXTERNO_MODELO;
    private RadioGroup radFL_EXTERNO_TIPO;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class receives the title, subtitle, toolbar icon, back menu and the add
        // floating button.
        super.onActivityCreated(savedInstanceState, "Venda", "Novo", R.drawable.ic_toolbar_venda, MainActivity.TIPO_MENU.MENU_BACK, true, MainActivity.TIPO_FLOATING_ACTION_BUTTON.TP_FUNCAO_ADD);
        abaAtual = ABAS_PEDIDO.abaGeral.ordinal();
        dataAtual = BeeUtils.getDataAtual();

        // Pega os argumentos passados para o fragment:
        extras = getArguments();
        xconfig = (xConfig) extras.getSerializable("CONFIG");

        cnt = getActivity();

        Cliente.getInstance().id = BeeUtils.getExtrasStr(extras, "CODIGO");
        Cliente.getInstance().nome = BeeUtils.getExtrasStr(extras, "NOME");
        // A client code that does not parse as a non-negative integer is taken as a client not yet
        // registered.
        cClienteNovo = BeeUtils.verificaSeInteiroERetorna(Cliente.getInstance().id) < 0;
        //PEDIDO pode ter dois valores:
        //1)NOVO - novo pedido de venda
        //2)NUMERO INTEIRO - significa que é um pedido de venda existente
        //Se for um inteiro uma venda existente, esta String recebe o valor em cPedidoExt
        String cPedidoExt = BeeUtils.getExtrasStr(extras, "PEDIDO");
        opcaoSelecionada = BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA");
        bolPossuiParcelamento = extras.getBoolean("PARCELA");
        lblSerialEquipamento = (TextView) findViewById(R.id.lblSerialEquipamento);
        lblObservacao = (TextView) findViewById(R.id.lblObservacao);
        btnEquipamento = (Button) findViewById(R.id.btnEquipamento);//Equipamento da venda
        // Each control's id is replaced by a HANDLE ordinal, so the shared handler can tell clicks
        // apart by id.
        btnEquipamento.setId(HANDLE.equipamento.ordinal());
        btnEquipamento.setOnClickListener(handler);

        //Assinatura
        btnAssinatura = (ImageView) findViewById(R.id.btnAssinatura);
        btnAssinatura.setId(HANDLE.assinatura.ordinal());
        btnAssinatura.setOnClickListener(handler);

        //Anexo
        btnAnexo = (ImageView) findViewById(R.id.btnAnexo);
        btnAnexo.setId(HANDLE.anexo.ordinal());
        btnAnexo.setOnClickListener(handler);

        //Participantes
        btnParticipantesVenda = (ImageView) findViewById(R.id.btnParticipantesVenda);
        btnParticipantesVenda.setId(HANDLE.participantes.ordinal());
        btnParticipantesVenda.setOnClickListener(handler);

        //Equipamento Cadastro
        btnEquipamentoCad = (ImageView) findViewById(R.id.btnEquipamentoCad);
        btnEquipamentoCad.setId(HANDLE.equipamentoCad.ordinal());
        btnEquipamentoCad.setOnClickListener(handler);

        pnlAba = (LinearLayout) findViewById(R.id.LayoutTopBotaoAba);

        btnGeral = (Button) findViewById(R.id.btnGeral);
        btnGeral.setId(HANDLE.abaGeral.ordinal());
        btnGeral.setOnClickListener(handler);

        btnBItens = (Button) findViewById(R.id.btnbItens);
        btnBItens.setId(HANDLE.abaItens.ordinal());
        btnBItens.setOnClickListener(handler);

        //Abas
        //Por padrão o primeiro aba começa selecionada, mudando a cor dos textos
        btnGeral.setTextColor(getResources().getColor(R.color.corTextoAbaAtual));
        btnBItens.setTextColor(getResources().getColor(R.color.corTextoAba));

        scrollContentTop = (ScrollView) findViewById(R.id.ScrollContentTop);

        //Espelho do pedido por email
        chkEspelhoEmail = (CheckBox) findViewById(R.id.chkEspelhoEmail);
        chkEspelhoEmail.setOnCheckedChangeListener((compoundButton, b) -> flEnvEmail = b ? "S" : "N");

        //Ordem de Serviço Interna
        chkOsInterna = (CheckBox) findViewById(R.id.chkOsInterna);
        chkOsInterna.setOnCheckedChangeListener((compoundButton, b) -> flOsInterna = b ? "S" : "N");

        txtDefeito = (EditText) findViewById(R.id.txtDefeito);
        txtConfig = (EditText) findViewById(R.id.txtConfig);
        txtHoraIni = (EditText) findViewById(R.id.txtHoraIni);
        txtHoraFim = (EditText) findViewById(R.id.txtHoraFim);
        txtServicoExecutado = (EditText) findViewById(R.id.txtServicoExecutado);
        // Both time fields use an hh:mm:ss mask.
        txtHoraFim.addTextChangedListener(beeMask.insert("##:##:##", txtHoraFim));
        txtHoraIni.addTextChangedListener(beeMask.insert("##:##:##", txtHoraIni));

        txtTensaoEntrada = (EditText) findViewById(R.id.txtTensaoEntrada);
        txtTensaoSaida = (EditText) findViewById(R.id.txtTensaoSaida);
        txtNominal = (EditText) findViewById(R.id.txtNominal);
        txtTensaoCarregador = (EditText) findViewById(R.id.txtTensaoCarregador);
        txtCorrenteSaida = (EditText) findViewById(R.id.txtCorrenteSaida);

        txtDS_TENSAO_ENTRADA_RS = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_RS);
        txtDS_TENSAO_ENTRADA_RT = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_RT);
        txtDS_TENSAO_ENTRADA_ST = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_ST);
        txtDS_TENSAO_ENTRADA_RN = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_RN);
        txtDS_TENSAO_ENTRADA_SN = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_SN);
        txtDS_TENSAO_ENTRADA_TN = (EditText) findViewById(R.id.txtDS_TENSAO_ENTRADA_TN);

        //Saída
        txtDS_TENSAO_SAIDA_RS = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_RS);
        txtDS_TENSAO_SAIDA_RT = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_RT);
        txtDS_TENSAO_SAIDA_ST = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_ST);
        txtDS_TENSAO_SAIDA_RN = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_RN);
        txtDS_TENSAO_SAIDA_SN = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_SN);
        txtDS_TENSAO_SAIDA_TN = (EditText) findViewById(R.id.txtDS_TENSAO_SAIDA_TN);

        //Saída
        txtDS_CORRENTE_SAIDA_R = (EditText) findViewById(R.id.txtDS_CORRENTE_SAIDA_R);
        txtDS_CORRENTE_SAIDA_S = (EditText) findViewById(R.id.txtDS_CORRENTE_SAIDA_S);
        txtDS_CORRENTE_SAIDA_T = (EditText) findViewById(R.id.txtDS_CORRENTE_SAIDA_T);

        // Bateria Interna
        txtDS_INTERNO_TENSAO = (EditText) findViewById(R.id.txtDS_INTERNO_TENSAO);
        txtDS_INTERNO_MODELO = (EditText) findViewById(R.id.txtDS_INTERNO_MODELO);
        radFL_INTERNO_TIPO = (RadioGroup) findViewById(R.id.radFL_INTERNO_TIPO);
        txtQT_INTERNO_QTD = (EditText) findViewById(R.id.txtQT_INTERNO_QTD);
        txtDS_INTERNO_DATA = (EditText) findViewById(R.id.txtDS_INTERNO_DATA);
        txtDS_INTERNO_MARCA = (EditText) findViewById(R.id.txtDS_INTERNO_MARCA);

        // Bateria Externa
        txtDS_EXTERNO_TENSAO = (EditText) findViewById(R.id.txtDS_EXTERNO_TENSAO);
        txtDS_EXTERNO_MODELO = (EditText) findViewById(R.id.txtDS_EXTERNO_MODELO);
        radFL_EXTERNO_TIPO = (RadioGroup) findViewById(R.id.radFL_EXTERNO_TIPO);
        txtQT_EXTERNO_QTD = (EditText) findViewById(R.id.txtQT_EXTERNO_QTD);
        txtDS_EXTERNO_DATA = (EditText) findViewById(R.id.txtDS_EXTERNO_DATA);
        txtDS_EXTERNO_MARCA = (EditText) findViewById(R.id.txtDS_EXTERNO_MARCA);

        // Medição de Carregador
        txtDS_MEDICAO_CARREGADOR = (EditText) findViewById(R.id.txtDS_MEDICAO_CARREGADOR);

        // Medição de Recarga
        txtDS_MEDICAO_RECARGA = (EditText) findViewById(R.id.txtDS_MEDICAO_RECARGA);

        // Medição de Descarga
        txtDS_MEDICAO_DESCARGA = (EditText) findViewById(R.id.txtDS_MEDICAO_DESCARGA);

        pnlCondicao = (LinearLayout) findViewById(R.id.LayoutCondicao);

        LayoutVendaFlex = (LinearLayout) findViewById(R.id.LayoutVendaFlex);
        lblVendaFlex = (TextView) findViewById(R.id.lblVendaFlex);
        lblVendaFlexInfo = (TextView) findViewById(R.id.lblVendaFlexInfo);

        //funcao para abir a BD
        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();
        db_r3Img = BeeDB.getDB3_img();

        cSaldoPed = "N";

        // The saldo_pedido setting is read before anything else. If configlocal cannot be read,
        // the whole screen setup stops here.
        try {
            String cString = "select * from configlocal";
            Cursor csqlite = db_r3.rawQuery(cString, null);
            if (!csqlite.isAfterLast()) {
                csqlite.moveToFirst();
                String cEntrega = csqlite.getString(csqlite.getColumnIndex("saldo_pedido"));
                // Only the exact value "1" turns on order balance. Any other value keeps "N".
                if (cEntrega.equals("1")) {
                    cSaldoPed = "S";
                }
            }
            csqlite.close();
        } catch (Exception E) {
            String cMsg = "*** MENSAGEM DE ERRO (configuracaolocal) *** " + E.getMessage();
            BeeMsg.showMessage(cnt, "SQL ERR", cMsg.toString());
            return;
        }

        // Any failure reading these report options leaves the remaining flags at false. The
        // item-attachment flag also needs the PRODUTOS_IMG table in the image database.
        try {
            bolAnexoEmpresaRelatorio = (BeeUtils.getParamLocalStr("anexoempresarelatorio", db_r3).equals("1"));
            bolAnexoItemRelatorio = (BeeUtils.getParamLocalStr("anexoitemrelatorio", db_r3).equals("1")) && BeeUtils.tabelaExiste(db_r3Img, "PRODUTOS_IMG");
            bolObservacaoRelatorio = (BeeUtils.getParamLocalStr("observacaorelatorio", db_r3).equals("1"));
            bolTotalizadorRelatorio = (BeeUtils.getParamLocalStr("totalizadorrelatorio", db_r3).equals("1"));
            bolPesoRelatorio = (BeeUtils.getParamLocalStr("pesorelatorio", db_r3).equals("1"));
            bolCondicaoRelatorio = (BeeUtils.getParamLocalStr("condicaorelatorio", db_r3).equals("1"));
        } catch (Exception e) {
            //falhas ao ler os parâmetros de configlocal são ignoradas
        }

        BeeNFeContingencia.config(db_r3Att, db_r3, getActivity());

        idEmpresa = BeeUtils.getParamLocalInt("ID_EMPRESA", db_r3);

        // This is the default for new orders. An existing order overwrites it with its stored
        // FL_ENVEMAIL value.
        flEnvEmail = ("1".equals(BeeUtils.getParamLocalStr("enviarespelhoporemail", db_r3)) ? "S" : "N");
        flOsInterna = "N";

        idEquipamento = 0;

        //funcao para carregar do pedido existente
        if (BeeUtils.verificaSeInteiroERetorna("0" + cPedidoExt.trim()) > 0) {
            try {
                String cString = "select p.PEDIDO,p.CLIENTE,coalesce(p.NOME,c.NOME,c.RAZAO) as NOME,p.ENVIAR,p.ID_PEDIDO_EXT,p.FL_VENCIDO,p.ID_DOC,p.FL_DOC,p.EMPRESA,p.DS_DEFEITO,p.ID_BEM,p.DS_EQUIPAMENTO,p.FL_PARCELA_PERSONALIZADA," +
                        "p.IM_ASSCLIENTE,p.HR_HORAINI,p.HR_HORAFIM,p.fl_status,p.FL_ENVEMAIL,p.DS_SERVICOSEXECUTADOS,p.NR_TENSAO_ENTRADA,p.NR_TENSAO_SAIDA,p.NR_NOMINAL,p.NR_TENSAO_CARREGADOR,p.NR_CORRENTESAIDA," +
                        "p.DS_TENSAO_ENTRADA_RS,p.DS_TENSAO_ENTRADA_RT,p.DS_TENSAO_ENTRADA_ST,p.DS_TENSAO_ENTRADA_RN,p.DS_TENSAO_ENTRADA_SN,p.DS_TENSAO_ENTRADA_TN," +
                        "p.DS_TENSAO_SAIDA_RS,p.DS_TENSAO_SAIDA_RT,p.DS_TENSAO_SAIDA_ST,p.DS_TENSAO_SAIDA_RN,p.DS_TENSAO_SAIDA_SN,p.DS_TENSAO_SAIDA_TN," +
                        "p.DS_CORRENTE_SAIDA_R,p.DS_CORRENTE_SAIDA_S,p.DS_CORRENTE_SAIDA_T,p.DS_INTERNO_TENSAO,p.DS_INTERNO_MODELO,p.FL_INTERNO_TIPO," +
                        "p.QT_INTERNO_QTD,p.DS_INTERNO_DATA,p.DS_INTERNO_MARCA,p.DS_EXTERNO_TENSAO,p.DS_EXTERNO_MODELO,p.FL_EXTERNO_TIPO,p.QT_EXTERNO_QTD," +
                        "p.DS_EXTERNO_DATA,p.DS_EXTERNO_MARCA,p.DS_MEDICAO_CARREGADOR,p.DS_MEDICAO_RECARGA,p.DS_MEDICAO_DESCARGA,p.FL_OSINTERNA from pedido p " +
                        "      left join clientes c on (c.codigo = p.cliente)" +
                        "  where pedido=" + cPedidoExt;

                Cursor mCursor = db_r3.rawQuery("" + cString, null);
                if (!mCursor.isAfterLast()) {
                    mCursor.moveToFirst();
                    cCodigoPedido = mCursor.getString(mCursor.getColumnIndex("PEDIDO"));
                    Cliente.getInstance().id = mCursor.getString(mCursor.getColumnIndex("CLIENTE"));
                    Cliente.getInstance().nome = mCursor.getString(mCursor.getColumnIndex("NOME"));
                    flEnviar = mCursor.getString(mCursor.getColumnIndex("ENVIAR"));
                    // This is the field, not the local. It holds the external order id read from
                    // the row, while the local cPedidoExt keeps the internal order number used in
                    // the queries below.
                    this.cPedidoExt = BeeUtils.getCursorStr(mCursor, "ID_PEDIDO_EXT");
                    bolPedVencido = BeeUtils.getCursorStr(mCursor, "FL_VENCIDO").equals("S");

                    //CAMPOS EQUIPAMENTO
                    txtHoraIni.setText(BeeUtils.getCursorStr(mCursor, "HR_HORAINI"));
                    txtHoraFim.setText(BeeUtils.getCursorStr(mCursor, "HR_HORAFIM"));

                    cTipoDoc.idDoc = BeeUtils.getCursorInt(mCursor, "ID_DOC");
                    cTipoDoc.doc = BeeUtils.getCursorStr(mCursor, "FL_DOC");
                    // The order's company replaces the configured ID_EMPRESA only when the stored
                    // value is positive. Company parameters read later, such as commission and
                    // flex, then use the order's company.
                    if (BeeUtils.getCursorInt(mCursor, "EMPRESA") > 0) {
                        idEmpresa = BeeUtils.getCursorInt(mCursor, "EMPRESA");
                    }

                    txtDefeito.setText(BeeUtils.getCursorStr(mCursor, "DS_DEFEITO"));
                    txtConfig.setText(BeeUtils.getCursorStr(mCursor, "DS_EQUIPAMENTO"));
                    idEquipamento = BeeUtils.getCursorInt(mCursor, "ID_BEM");
                    //Parcelamento Personalizado
                    bolParcelaPersonalizada = BeeUtils.getCursorStr(mCursor, "FL_PARCELA_PERSONALIZADA").equals("S");
                    //Assinatura do cliente
                    byteCli = BeeUtils.getCursorBlob(mCursor, "IM_ASSCLIENTE");

                    flStatus = BeeUtils.getCursorStr(mCursor, "FL_STATUS");
                    flEnvEmail = BeeUtils.getCursorStr(mCursor, "FL_ENVEMAIL");
                    flOsInterna = BeeUtils.getCursorStr(mCursor, "FL_OSINTERNA");
                    txtServicoExecutado.setText(BeeUtils.getCursorStr(mCursor, "DS_SERVICOSEXECUTADOS"));

                    // An order without an external id gets "0". The subtitle check later treats
                    // "0" as not positive, so such an order falls through to the "Venda interna"
                    // title.
                    if (this.cPedidoExt.equals("")) {
                        this.cPedidoExt = "0";
                    }

                    txtTensaoEntrada.setText(BeeUtils.getCursorStr(mCursor, "NR_TENSAO_ENTRADA"));
                    txtTensaoSaida.setText(BeeUtils.getCursorStr(mCursor, "NR_TENSAO_SAIDA"));
                    txtNominal.setText(BeeUtils.getCursorStr(mCursor, "NR_NOMINAL"));
                    txtTensaoCarregador.setText(BeeUtils.getCursorStr(mCursor, "NR_TENSAO_CARREGADOR"));
                    txtCorrenteSaida.setText(BeeUtils.getCursorStr(mCursor, "NR_CORRENTESAIDA"));

                    txtDS_TENSAO_ENTRADA_RS.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_RS"));
                    txtDS_TENSAO_ENTRADA_RT.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_RT"));
                    txtDS_TENSAO_ENTRADA_ST.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_ST"));
                    txtDS_TENSAO_ENTRADA_RN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_RN"));
                    txtDS_TENSAO_ENTRADA_SN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_SN"));
                    txtDS_TENSAO_ENTRADA_TN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_ENTRADA_TN"));

                    txtDS_TENSAO_SAIDA_RS.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_RS"));
                    txtDS_TENSAO_SAIDA_RT.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_RT"));
                    txtDS_TENSAO_SAIDA_ST.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_ST"));
                    txtDS_TENSAO_SAIDA_RN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_RN"));
                    txtDS_TENSAO_SAIDA_SN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_SN"));
                    txtDS_TENSAO_SAIDA_TN.setText(BeeUtils.getCursorStr(mCursor, "DS_TENSAO_SAIDA_TN"));

                    txtDS_CORRENTE_SAIDA_R.setText(BeeUtils.getCursorStr(mCursor, "DS_CORRENTE_SAIDA_R"));
                    txtDS_CORRENTE_SAIDA_S.setText(BeeUtils.getCursorStr(mCursor, "DS_CORRENTE_SAIDA_S"));
                    txtDS_CORRENTE_SAIDA_T.setText(BeeUtils.getCursorStr(mCursor, "DS_CORRENTE_SAIDA_T"));

                    txtDS_INTERNO_TENSAO.setText(BeeUtils.getCursorStr(mCursor, "DS_INTERNO_TENSAO"));
                    txtDS_INTERNO_MODELO.setText(BeeUtils.getCursorStr(mCursor, "DS_INTERNO_MODELO"));
                    // A stored type of 0 selects VRLA. Any other value, including a missing one,
                    // selects EST. The external battery group follows the same rule.
                    radFL_INTERNO_TIPO.check(BeeUtils.getCursorInt(mCursor, "FL_INTERNO_TIPO") == 0 ? R.id.radFL_INTERNO_TIPO_VRLA : R.id.radFL_INTERNO_TIPO_EST);
                    txtQT_INTERNO_QTD.setText(BeeUtils.getCursorStr(mCursor, "QT_INTERNO_QTD"));
                    txtDS_INTERNO_DATA.setText(BeeUtils.getCursorStr(mCursor, "DS_INTERNO_DATA"));
                    txtDS_INTERNO_MARCA.setText(BeeUtils.getCursorStr(mCursor, "DS_INTERNO_MARCA"));

                    txtDS_EXTERNO_TENSAO.setText(BeeUtils.getCursorStr(mCursor, "DS_EXTERNO_TENSAO"));
                    txtDS_EXTERNO_MODELO.setText(BeeUtils.getCursorStr(mCursor, "DS_EXTERNO_MODELO"));
                    radFL_EXTERNO_TIPO.check(BeeUtils.getCursorInt(mCursor, "FL_EXTERNO_TIPO") == 0 ? R.id.radFL_EXTERNO_TIPO_VRLA : R.id.radFL_EXTERNO_TIPO_EST);
                    txtQT_EXTERNO_QTD.setText(BeeUtils.getCursorStr(mCursor, "QT_EXTERNO_QTD"));
                    txtDS_EXTERNO_DATA.setText(BeeUtils.getCursorStr(mCursor, "DS_EXTERNO_DATA"));
                    txtDS_EXTERNO_MARCA.setText(BeeUtils.getCursorStr(mCursor, "DS_EXTERNO_MARCA"));

                    txtDS_MEDICAO_CARREGADOR.setText(BeeUtils.getCursorStr(mCursor, "DS_MEDICAO_CARREGADOR"));
                    txtDS_MEDICAO_RECARGA.setText(BeeUtils.getCursorStr(mCursor, "DS_MEDICAO_RECARGA"));
                    txtDS_MEDICAO_DESCARGA.setText(BeeUtils.getCursorStr(mCursor, "DS_MEDICAO_DESCARGA"));

                }
                mCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível criar a atividade da venda existente.", e);
                return;
            }
        }

        LayoutTotal = (LinearLayout) findViewById(R.id.LayoutTotal);
        LayoutTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Totais();
            }
        });

        pnlEmpresa = (LinearLayout) findViewById(R.id.LayoutEmpresa);
        pnlEquipamento = (LinearLayout) findViewById(R.id.LayoutEquipamento);
        pnlDefeito = (LinearLayout) findViewById(R.id.LayoutDefeito);
        pnlConfig = (LinearLayout) findViewById(R.id.LayoutConfig);
        pnlParcelaProprio = (LinearLayout) findViewById(R.id.LinearLayoutParcelamento);
        pnlHorario = (LinearLayout) findViewById(R.id.LayoutHorarios);
        pnlStatusDoc = (LinearLayout) findViewById(R.id.LayoutStatusDoc);
        pnlTipoDocNrNota = (LinearLayout) findViewById(R.id.LayoutPedidoETipoDoc);
        pnlNeoGrid = (LinearLayout) findViewById(R.id.LayoutPedidoNeoGrid);
        pnlSerialEquip = (LinearLayout) findViewById(R.id.LayoutSerialEquipamento);
        pnlServicoExecutado = (LinearLayout) findViewById(R.id.LayoutServicoExec);
        pnlInfoEquipamento = (LinearLayout) findViewById(R.id.LayoutInfoEquipamento);
        pnlInfoEquipamentoNbTech = (LinearLayout) findViewById(R.id.LayoutInfoEquipamentoNbTech);

        lblParcelaPriprio = (TextView) findViewById(R.id.lblParcelamento);
        lblTotal = (TextView) findViewById(R.id.lblTotalGeral);
        lblTotalItens = (TextView) findViewById(R.id.lblTotalItens);
        lblCodigoCliente = (TextView) findViewById(R.id.lblCodigoCliente);
        lblNomeCliente = (TextView) findViewById(R.id.lblNomeCliente);
        lblNrNota = (TextView) findViewById(R.id.lblNumeroNota);

        //Data da Entrega
        btnDataEntrega = (Button) findViewById(R.id.btnDataDeEntrega);
        btnDataEntrega.setId(HANDLE.dataEntrega.ordinal());
        btnDataEntrega.setOnClickListener(handler);
        alteraDataEntrega();

        txtNota = (EditText) findViewById(R.id.txtNumeroNota);
        txtObservacao = (EditText) findViewById(R.id.txtObservacao);
        lblEnviarPedido = (TextView) findViewById(R.id.lblEnviarPedido);

        pnlComissao = (LinearLayout) findViewById(R.id.LayoutComissao);
        txtComissao = (EditText) findViewById(R.id.txtComissao);
        // The company's maximum commission is also the starting value of the commission field.
        nComissaoMax = BeeUtils.getParamEmpresaFloat("PE_COMISSAO", db_r3Att, idEmpresa);
        txtComissao.setText(BeeUtils.floatToString(nComissaoMax));
        pnlComissao.setVisibility((BeeUtils.comissaoEspecifica() ? View.VISIBLE : View.GONE));

        //Venda Flex
        configuracaoFlex = (BeeUtils.getParamEmpresaInt("ID_FLEX_CFG", db_r3Att, idEmpresa) > 0);
        pnlFlex = (LinearLayout) findViewById(R.id.LayoutFlex);
        txtFlex = (EditText) findViewById(R.id.txtFlex);
        float nFlexBonificacao = BeeUtils.getParamEmpresaFloat("PE_FLEX_BONIFICACAO", db_r3Att, idEmpresa);
        txtFlex.setText(BeeUtils.floatToString(nFlexBonificacao));

        pnlDescontoBoleto = (LinearLayout) findViewById(R.id.LayoutDescontoBoleto);
        txtDescontoBoleto = (EditText) findViewById(R.id.txtDescontoBoleto);

        btnTipoDocto = (Button) findViewById(R.id.btnTipoDoc);
        btnTipoDocto.setId(HANDLE.tipoDocumento.ordinal());
        btnTipoDocto.setOnClickListener(handler);

        lblEspecie = (TextView) findViewById(R.id.lblEspecieDocto);
        btnEspecie = (Button) findViewById(R.id.btnEspecieDocto);
        btnEspecie.setId(HANDLE.especie.ordinal());
        btnEspecie.setOnClickListener(handler);

        btnCondicao = (Button) findViewById(R.id.btnCondicao);
        btnCondicao.setId(HANDLE.condicao.ordinal());
        btnCondicao.setOnClickListener(handler);

        txtObservacao = (EditText) findViewById(R.id.txtObservacao);

        pnlStatusPersonalizado = (LinearLayout) findViewById(R.id.LayoutStatusPersonalizado);
        btnStatusPersonalizado = (Button) findViewById(R.id.btnStatusPersonalizado);
        btnStatusPersonalizado.setId(HANDLE.status_personalizado.ordinal());
        btnStatusPersonalizado.setOnClickListener(handler);

        btnEmpresas = (Button) findViewById(R.id.btnEmpresa);
        btnEmpresas.setId(HANDLE.empresas.ordinal());
        btnEmpresas.setOnClickListener(handler);

        btnStatusDoc = (Button) findViewById(R.id.btnSatusDoc);
        btnStatusDoc.setId(HANDLE.statusDocumento.ordinal());
        btnStatusDoc.setOnClickListener(handler);

        //Crédito Pagar
        mUsarCredito = BeeUtils.getParamEmpresaBol("FL_PED_CREDITO_PAG", "M", db_r3Att, idEmpresa);
        mHabilitaCampoCredito = (!BeeUtils.getParamEmpresaBol("FL_PED_CREDITO_PAG", "N", db_r3Att, idEmpresa));

        lblInfoCliente = (TextView) findViewById(R.id.lblInfoCliente);
        swtNeoGrid = (Switch) findViewById(R.id.swtNeoGrid);

        //Inicializa o TextView com o código, nome e informações do cliente
        lblCodigoCliente.setText(Cliente.getInstance().id + " - ");
        lblNomeCliente.setText(Cliente.getInstance().nome);

        txtObservacao.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the notes field switches to landscape. The Done action below
                // switches back to portrait and clears focus.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return false;
            }
        });

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
        mFrameLayoutProdutos = (FrameLayout) findViewById(R.id.flProdutos);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvVendaItem);

        // Tapping an item picks its action from tipoOpcaoAlterar: alter, exchange or return. Users
        // without edit permission only get a snackbar.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparaRegistro(v);

                if (enabledEditar) {
                    switch (tipoOpcaoAlterar) {
                        case TP_ALTERAR:
                            AlteraItem();
                            break;
                        case TP_TROCAR:
                            trocarItens();
                            break;
                        case TP_DEVOLVER:
                            devolucaoItens();
                            break;
                    }
                } else
                    BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
            }
        };

        configListScroll();

        // The swipe buttons apply the same permission check as a tap. "Excluir" calls
        // AlteraItem(true), and "Editar" repeats the tap action.
        mSwipeController = new SwipeController(getActivity(), mRecyclerView, 0) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new UnderlayButton(getActivity(), "Excluir", 0, getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel2),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(v);

                                if (enabledEditar)
                                    AlteraItem(true);
                                else
                                    BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
                            }
                        }));

                underlayButtons.add(new UnderlayButton(getActivity(), "Editar", 0, getActivity().getResources().getColor(R.color.corFundoUnderlayButtonNivel1),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                View v = mLinearLayoutManager.findViewByPosition(pos);
                                preparaRegistro(v);

                                if (enabledEditar) {
                                    switch (tipoOpcaoAlterar) {
                                        case TP_ALTERAR:
                                            AlteraItem();
                                            break;
                                        case TP_TROCAR:
                                            trocarItens();
                                            break;
                                        case TP_DEVOLVER:
                                            devolucaoItens();
                                            break;
                                    }
                                } else
                                    BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
                            }
                        }));
            }
        };

        //carrega os dados e o crédito do cliente
        try {
            Cursor csqlite = null;
            // The credit-in-use column is optional in the clients table. The query selects it only
            // when it exists, so older databases do not fail on an unknown column.
            if (BeeUtils.campoExiste(db_r3Att, "clientes", "VL_LIMITE_CREDITO_EM_USO")) {
                csqlite = db_r3Att.rawQuery("select RAZAO, ENDERECO, BAIRRO, NOMECIDADE, ESTADO, NUMERO, CEP, CONTATO1, CONTATO2, CGC, FONE1, FONE2, FL_PERMIRI_PED_CONSIGNADO, DT_VENCTO_PED_CONSIGNADO, VL_CREDITO_EM_ABERTO, FL_NEOGRID, FL_DESCRICAOESPECIAL,LIMITE, VL_LIMITE_CREDITO_EM_USO from clientes where codigo=" + Cliente.getInstance().id, null);
            } else {
                csqlite = db_r3Att.rawQuery("select RAZAO, ENDERECO, BAIRRO, NOMECIDADE, ESTADO, NUMERO, CEP, CONTATO1, CONTATO2, CGC, FONE1, FONE2, FL_PERMIRI_PED_CONSIGNADO, DT_VENCTO_PED_CONSIGNADO, VL_CREDITO_EM_ABERTO, FL_NEOGRID, FL_DESCRICAOESPECIAL,LIMITE from clientes where codigo=" + Cliente.getInstance().id, null);
            }

            if (!csqlite.isAfterLast()) {
                csqlite.moveToFirst();

                bolClienteDescricaoEspecial = "S".equals(csqlite.getString(csqlite.getColumnIndex("FL_DESCRICAOESPECIAL")));
                //Inicializa o TextView com o código, nome e informações do cliente
                lblCodigoCliente.setText(Cliente.getInstance().id + " - ");

                String nome = csqlite.getString(csqlite.getColumnIndex("RAZAO"));
                // For clients with a special description, a name passed in or already edited takes
                // priority over the registered company name. Empty names fall back to RAZAO.
                if (bolClienteDescricaoEspecial && !BeeUtils.verificaVazio(Cliente.getInstance().nome))
                    nome = Cliente.getInstance().nome;

                lblNomeCliente.setText(nome);

                //Informações do cliente para serem usadas para compor o texto sobre o cliente
                Cliente.informaCliente(Cliente.getInstance().id,
                        nome,
                        csqlite.getString(csqlite.getColumnIndex("ENDERECO")),
                        csqlite.getString(csqlite.getColumnIndex("CGC")),
                        csqlite.getString(csqlite.getColumnIndex("FONE1")),
                        csqlite.getString(csqlite.getColumnIndex("FONE2")),
                        csqlite.getString(csqlite.getColumnIndex("NUMERO")),
                        csqlite.getString(csqlite.getColumnIndex("CEP")),
                        csqlite.getString(csqlite.getColumnIndex("BAIRRO")),
                        csqlite.getString(csqlite.getColumnIndex("NOMECIDADE")),
                        csqlite.getString(csqlite.getColumnIndex("ESTADO")),
                        csqlite.getString(csqlite.getColumnIndex("CONTATO1")),
                        csqlite.getString(csqlite.getColumnIndex("CONTATO2")),
                        null);

                bolPermiteConsignado = csqlite.getString(csqlite.getColumnIndex("FL_PERMIRI_PED_CONSIGNADO")).equals("S");
                dataVencConsignato = BeeUtils.StrToDate(csqlite.getString(csqlite.getColumnIndex("DT_VENCTO_PED_CONSIGNADO")));
                nCredVlrTotal = csqlite.getDouble(csqlite.getColumnIndex("VL_CREDITO_EM_ABERTO"));
                nLimiteCredito = csqlite.getDouble(csqlite.getColumnIndex("LIMITE"));

                // These labels show the credit limit and the remaining balance computed below.
                TextView lblSaldoCredito = (TextView) findViewById(R.id.saldoCredito);
                TextView lblLimiteCredito = (TextView) findViewById(R.id.limiteCredito);

                //Se não existir a coluna de limite de crédito em uso o limite de crédito será escondido.

                if (BeeUtils.campoExiste(db_r3Att, "CLIENTES", "VL_LIMITE_CREDITO_EM_USO")) {
                    this.nLimiteCreditoEmUso = csqlite.getDouble(csqlite.getColumnIndex("VL_LIMITE_CREDITO_EM_USO"));
                    this.nLimiteCreditoSaldo = this.nLimiteCredito - this.nLimiteCreditoEmUso;
                    lblSaldoCredito.setText("Saldo Crédito: " + BeeUtils.formataNumeroVendaValor(this.nLimiteCreditoSaldo));
                    lblLimiteCredito.setText("Limite Crédito: " + BeeUtils.formataNumeroVendaValor(this.nLimiteCredito));
                } else {
                    this.nLimiteCreditoEmUso = 0;
                    this.nLimiteCreditoSaldo = 0;
                    lblSaldoCredito.setVisibility(View.GONE);
                    lblLimiteCredito.setVisibility(View.GONE);
                }

                //Informações do cliente para ser exibido em lblInfoCliente
                lblInfoCliente.setText(Cliente.getInformacoes());

                if (bolClienteDescricaoEspecial) {
                    // Tapping the client code, name or info opens an inline editor. When the
                    // editor loses focus, it writes the typed text back to the shared client
                    // instance and hides itself again.
                    View.OnClickListener clickDescricaoEspecial = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout clienteDescricaoEspecial = (LinearLayout) findViewById(R.id.LayoutClienteDescricaoEspecial);

                            EditText txtClienteDescricaoEspecial = (EditText) findViewById(R.id.txtClienteDescricaoEspecial);
                            txtClienteDescricaoEspecial.setText(Cliente.getInstance().nome);

                            clienteDescricaoEspecial.setVisibility(View.VISIBLE);

                            txtClienteDescricaoEspecial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (!hasFocus) {
                                        Cliente.getInstance().nome = txtClienteDescricaoEspecial.getText().toString();
                                        lblNomeCliente.setText(Cliente.getInstance().nome);

                                        clienteDescricaoEspecial.setVisibility(View.GONE);
                                    }
                                }
                            });

                        }
                    };

                    lblCodigoCliente.setOnClickListener(clickDescricaoEspecial);
                    lblNomeCliente.setOnClickListener(clickDescricaoEspecial);
                    lblInfoCliente.setOnClickListener(clickDescricaoEspecial);
                }

                swtNeoGrid.setChecked("S".equals(csqlite.getString(csqlite.getColumnIndex("FL_NEOGRID"))));
            }

            csqlite.close();

            //Quando está recebendo o parâmetro cPedidoExt do tipo integer indica que será exibida uma venda já existente
            //Senão indica que é uma nova venda e a string recebe "Novo"
            if (BeeUtils.verificaSeInteiroERetorna("0" + cPedidoExt.trim()) > 0) {
                cCodigoNovo = cPedidoExt;
            } else {
                cCodigoNovo = "Novo";
            }

            // The participant-types table is optional. When it is absent, the flag keeps its
            // previous value. When it exists but has no rows, or the query throws, the flag
            // becomes false.
            if (BeeUtils.tabelaExiste(db_r3Att, "CLIENTE_RELACIONADO_TIPO")) {
                try {
                    csqlite = db_r3Att.rawQuery("select * from CLIENTE_RELACIONADO_TIPO", null);
                    this.mTipoParticipantesCadastrados = !csqlite.isAfterLast();
                } catch (Exception e) {
                    this.mTipoParticipantesCadastrados = false;
                } finally {
                    csqlite.close();
                }
            }

            mClienteFinanceiroBloqueado = false;
            String campoBloqueado = "BLOQUEADO";

            String cString = "select " + campoBloqueado + " from clientes where codigo=" + Cliente.getInstance().id;

            csqlite = db_r3Att.rawQuery("" + cString, null);
            if (!csqlite.isAfterLast()) {
                csqlite.moveToFirst();
                mClienteFinanceiroBloqueado = csqlite.getString(csqlite.getColumnIndex(campoBloqueado)).equals("S");
            }
            csqlite.close();
            carregaTipoDocumento();
            carregaCondicao("");
            carregaStatusPersonalizado(0);
            // The blocked-client notice is shown after the document types load, so it can tell
            // whether any document types are still offered to this client.
            if (mClienteFinanceiroBloqueado) {
                String cMsg = "Cliente bloqueado. Consulte o setor financeiro!";
                if (aTipoDoc.size() > 0) cMsg += "\n\nObs: Liberado apenas alguns tipos de documentos!";
                BeeMsg.showMessage(getActivity(), "Bloqueado", cMsg);
            }
            carregaEspecie("");
            // Both lists start with "Novo" and stay index-aligned. aPedido2 holds bare order
            // numbers, and aPedido1 holds the matching "number date time" labels.
            aPedido1.clear();
            aPedido2.clear();
            aPedido2.add("Novo");
            aPedido1.add("Novo");
            csqlite = db_r3.rawQuery("select * from PEDIDO where cliente=" + Cliente.getInstance().id, null);
            csqlite.moveToFirst();
            while (!csqlite.isAfterLast()) {
                aPedido2.add(csqlite.getString(csqlite.getColumnIndex("PEDIDO")));
                aPedido1.add(csqlite.getString(csqlite.getColumnIndex("PEDIDO")) + " " +
                        csqlite.getString(csqlite.getColumnIndex("DATA")) + " " +
                        csqlite.getString(csqlite.getColumnIndex("HORA")));
                csqlite.moveToNext();
            }
            csqlite.close();

            setEspecie();
            setCondicao();
            setStatusPersonalizado();

            //Quando está recebendo o parâmetro cPedidoExt do tipo integer indica que será exibida uma venda já existente
            if (BeeUtils.verificaSeInteiroERetorna("0" + cPedidoExt.trim()) > 0) {
                cCodigoNovo = cPedidoExt;
                AbrePedido();
            }
        } catch (Exception e) {
            e.printStackTrace();
            BeeMsg.showMessageEEmail(getActivity(), "Erro", "Não foi possível criar a atividade.", e);

            return;
        }

        txtObservacao.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    txtObservacao.clearFocus();
                }

                return false;
            }
        });

        // The text watchers are attached only after the stored values are loaded into the fields,
        // so loading an existing order does not trigger them.
        txtObservacao.addTextChangedListener(this.watcherObservacao);
        txtNota.addTextChangedListener(this.watcherNota);
        txtComissao.addTextChangedListener(this.watcherComissao);
        txtFlex.addTextChangedListener(this.watcherFlex);
        txtDescontoBoleto.addTextChangedListener(this.watcherDescontoBoleto);

        // Only an existing order reaches this block. A new order keeps its document, species and
        // term controls in their default state.
        if (this.cCodigoNovo != "Novo") {
            carregaTipoDoc();

            verificaBloqImpressao();//define se é possível imprimir o pedido
            //tipo de documento CSG: habilita espécie e prazo
            if (cTipoDoc.docTipo.equals("CSG")) {
                habilitaEspecie(true);
                habilitaPrazo(true);
            }

            pnlFlex.setVisibility(configuracaoFlex && cTipoDoc.docTipo.equals("BNF") ? View.VISIBLE : View.GONE);
        }

        carregaBotoes();

        utilizaParcelamentoProprio();

        //somente usado para pedido novo
        if (BeeUtils.verificaSeInteiroERetorna("0" + cPedidoExt.trim()) == 0) {
            if (this.bolParcelamentoProprio && !this.bolParcelaPersonalizada)//Se existir configuração de parcelamento se o pedido não for personalizado
                carregaPadroesParcelamentoProprio();//SE EXISTIR CONFIGURAÇÃO, PADRONIZAR...
        }

        atualizaParcelamentoProprio();//funcao para atualizar parcelamento das linhas pedido

        // The subtitle follows the selected option: 4 for exchange, 3 for return, 2 for billing a
        // consignment and 1 for a consignment order. Otherwise it uses a positive external id, and
        // failing that a positive internal number.
        if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 4 /*Troca*/)
            setActionBarSubTitle("Troca da venda: " + this.cPedidoExt);
        else if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 3 /*Devolução*/)
            setActionBarSubTitle("Devolução da venda: " + this.cPedidoExt);
        else if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 2 /*Faturar consignado*/)
            setActionBarSubTitle("Faturar consignado");
        else if (BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA") == 1 /*Pedido Consignado*/)
            setActionBarSubTitle("Pedido consignado: " + this.cPedidoExt);
        else if (this.cPedidoExt != null && BeeUtils.verificaSeInteiroERetorna(this.cPedidoExt) > 0)
            setActionBarSubTitle("Venda externa: " + this.cPedidoExt);
        else if (this.cCodigoNovo != null && BeeUtils.verificaSeInteiroERetorna(this.cCodigoNovo) > 0)
            setActionBarSubTitle("Venda interna: " + this.cCodigoNovo);

        setInvisibleFloatingAction();

        carregaEmpresas();
        carregaEquipamentos();
        // The saved equipment is selected after the equipment list loads. For a new order
        // idEquipamento is still 0.
        carregaEquipamentoSelecionado(idEquipamento);
        if (BeeTnc.isNbTech() || BeeTnc.isClimaar()) {
            lblObservacao.setText("Pendências");
        }

        // This flag is read at the end because idEmpresa may have been changed by the loaded
        // order.
        this.flBloqAltParcelamento = BeeUtils.getParamEmpresaBol("FL_BLOQ_ALT_PARCELAMENTO", "S", db_r3Att, idEmpresa);


        BeeUtils.esconderTeclado(getActivity(), getView());
    }
}
