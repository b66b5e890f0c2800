/*
 * Client registration screen: a fragment that loads one client by the code passed in its
 * arguments, shows it in editable fields, validates the form and writes an INSERT or UPDATE into
 * the terminal database (db_r3). The code NOVO opens a blank form; any other code is looked up
 * first in the terminal database, and a non-negative code falls back to the imported database
 * (db_r3Att) when the terminal has no row. Every clickable control gets its HANDLE ordinal as view
 * id and shares one listener, which dispatches on that id. The person-type button text
 * (Jurídica/Física) drives labels, masks and which registration field is active through
 * alternaTipoPessoa, while the Sim/Não button texts become S/N flags only at save time. After a
 * save or delete, the client list fragment is refreshed and the screen goes back.
 */
package bee.mobile.form.cadastro;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bee.mobile.R;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeClientesUtil;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.MaskedWatcher;
import bee.mobile.utils.beeComunicaRemoto;

import java.util.Calendar;
import java.util.List;

/**
 * The form keeps its state almost entirely in widget texts: button captions stand for choices and
 * are read back by gravar, so the captions set during loading and by the toggles must match the
 * constants below exactly.
 */
public class ClientesCadastroForm extends BeeFragment {

    /**
     * These strings are both displayed captions and the values that equals() compares against when
     * choosing codes, so changing one changes what gets stored (J/F, P/R/S, S/N).
     */
    private final String TIPOPESSOA_JURIDICA            = "Jurídica";
    private final String TIPOPESSOA_FISICA              = "Física";
    /**
     * Written into IERG or IE_FISICA when the client is exempt; a field holding exactly this text
     * is disabled on load and by alternaTipoPessoa.
     */
    private final String ISENTO                         = "ISENTO";
    private final String REGIMETRIBUTARIO_SUPERSIMPLES  = "SuperSimples";
    private final String REGIMETRIBUTARIO_PRESUMIDO     = "Lucro Presumido";
    private final String REGIMETRIBUTARIO_REAL          = "Lucro Real";
    private final String SIM                            = "Sim";
    private final String NAO                            = "Não";
    /**
     * Deserialized from the CONFIG argument in onActivityCreated.
     */
    public  xConfig xconfig;
    private util    xutil    = null;

    private int day, month, year;
    /**
     * loadCep and strCep are shared between BuscaCEP and TaskBuscaCep: the task dismisses loadCep
     * when it finishes and quotes strCep in its error messages.
     */
    private BeeLoading loadCep;
    private String strCep;
    private BeeClientesUtil cliUtil = new BeeClientesUtil();

    /**
     * db_r3 is the terminal database: every record is read from it first, and every insert, update
     * and delete in this class goes to it. db_r3Att is the imported database, which this class
     * only queries.
     */
    public SQLiteDatabase db_r3;
    public SQLiteDatabase db_r3Att;
    public SQLiteDatabase db_r3AttHis; //Banco de histórico

    /**
     * Holds "NOVO" for a new client, a code starting with "-" for a client created on the device,
     * or any other code for an imported client; it is concatenated directly into several SQL
     * strings.
     */
    public String     cCodigoCliente ;
    /**
     * True only when the screen was opened with NOVO; excluir does nothing while it is true.
     */
    public boolean    lNovo ;

    public String cTxtOld ;
    /**
     * Set by verificaTipoCadastro from EMPRESA_CAD; when true, the CPF/CNPJ length check, the
     * duplicate-document check and the length check in verificaeGrava are skipped.
     */
    public boolean bolCadastroBasico = false;

    /**
     * Ordinals of these constants are assigned as view ids with setId, and the shared handler
     * compares v.getId() against them, so a new clickable control needs both a setId call and a
     * matching branch in the handler.
     */
    private enum HANDLE {gravar, excluir, tipoPessoa, regimeTributario, st, iss, ir, email, cep, dataNascimento, isentoIERG, isentoIE, rota}

    /**
     * mask is the watcher last installed by addMascara (CPF/CNPJ and birth date); maskFone and
     * maskCel are swapped between the 10-digit and 11-digit phone patterns.
     */
    private MaskedWatcher mask = null;
    private MaskedWatcher maskCel = null;
    private MaskedWatcher maskFone = null;

    private Button   btnGravar = null;
    private Button   btnExcluir = null;
    private Button   btnTipoPessoa = null;
    private Button   btnRegimeTributario = null;
    private Button   btnST = null;
    private Button   btnISS = null;
    private Button   btnIR = null;
    private ImageView  btnEmail = null;
    private ImageView  btnBuscaCEP = null;
    private Button btnIsentoIERG = null;
    private Button btnIsentoIE = null;
    private TextView lblTitulo = null;
    private TextView lblCpfCnpj = null;
    private ScrollView ScrollContent = null;
    private LinearLayout pnlContent = null;
    private LinearLayout LayoutIE = null;

    private TextView lblRazao = null;
    private TextView lblFantasia = null;
    private TextView lblIERG = null;

    private EditText edtCpfCnpj = null;
    private EditText edtIERG = null;
    private EditText edtIE = null;
    private EditText edtRazao = null;
    private EditText edtFantasia = null;
    private EditText edtCEP = null;
    private EditText edtBairro = null;
    private EditText edtEndereco = null;
    private EditText edtComplemento = null;
    private EditText edtCidade = null;
    private EditText edtEstado = null;
    private EditText edtTelefone = null;
    private EditText edtCelular = null;
    private EditText edtContato = null;
    private EditText edtNumero = null;
    private EditText edtEmail = null;
    private EditText edtRota = null;
    private ImageView btnBuscaRota = null;
    private EditText edtSequencia = null;
    private EditText edtDataNascimento = null;
    private EditText edtDsObservacao = null;
    /**
     * One flag shared by both exemption buttons; it is set on load from whichever registration
     * field matches the person type, and each exemption click flips it.
     */
    private boolean isento = false;

    /**
     * Hands the current activity to the BeeUtils singleton each time the fragment becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        BeeUtils.getObj().setCnt(getActivity());

    }

    public ClientesCadastroForm() {
        // Required empty public constructor
    }

    /**
     * Only inflates the layout; all view lookups and listeners are set up later in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_clientescadastroform, container, false);
    }

    /**
     * Order matters here: arguments and databases first, then verificaTipoCadastro so
     * bolCadastroBasico is ready before the CPF/CNPJ focus listener can fire, then every view is
     * bound before the load branch below fills them and calls alternaTipoPessoa.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState, "Clientes", "Cadastro", R.drawable.ic_toolbar_cliente, MainActivity.TIPO_MENU.MENU_BACK);
        Bundle bundle = this.getArguments();
        // The arguments bundle must carry CONFIG and CODIGO; a missing bundle or a null CODIGO
        // makes the equals("NOVO") test below fail.
        xconfig = (xConfig) bundle.getSerializable("CONFIG");
        xutil         = new util();

        cCodigoCliente = bundle.getString("CODIGO");

        db_r3Att = BeeDB.getDB3_user();
        db_r3AttHis = BeeDB.getDB3_hist();

        db_r3 = BeeDB.getDB3();

        //Verifica o tipo de cadastro de cliente
        verificaTipoCadastro();

        //Buscar CEP
        btnBuscaCEP = (ImageView) findViewById(R.id.btnBuscaCEP);
        // Each view is looked up by its layout id first and only then given the HANDLE ordinal, so
        // the lookup must stay before setId.
        btnBuscaCEP.setId(HANDLE.cep.ordinal());
        btnBuscaCEP.setOnClickListener(handler);

        ScrollContent = (ScrollView) findViewById(R.id.ScrollContent);
        pnlContent = (LinearLayout) findViewById(R.id.LayoutContent);
        LayoutIE = (LinearLayout) findViewById(R.id.LayoutIE);

        //TITULO - CNPJ
        lblTitulo = (TextView)  findViewById(R.id.lblTituloCadastro);
        lblCpfCnpj = (TextView)  findViewById(R.id.lblCNPJeCPF);
        edtCpfCnpj = (EditText) findViewById(R.id.edtCPFCNPJ);
        edtCpfCnpj.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        // On leaving the document field, the masked length is checked: the CPF mask ###.###.###-##
        // yields 14 characters for 11 digits and the CNPJ mask yields 18 for 14 digits, so a
        // shorter entry is cleared with a warning.
        edtCpfCnpj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                //Valida CGC/CPF com tamanho
                if (!bolCadastroBasico) {
                    if (!hasFocus) {
                        EditText edt = (EditText) v;
                        Editable txt = edt.getText();

                        if (btnTipoPessoa.getText().equals(TIPOPESSOA_FISICA)) {
                            if (txt.length() < 14) {
                                BeeMsg.showMessage(getActivity(), "Aviso", "Preencha por completo todos os 11 dígitos do campo CPF!");
                                edt.setText("");
                            }
                        } else {
                            if (txt.length() < 18) {
                                BeeMsg.showMessage(getActivity(), "Aviso", "Preencha por completo todos os 14 dígitos do campo CNPJ!");
                                edt.setText("");
                            }
                        }

                        // Re-read because the length check may just have cleared the field; an
                        // empty field skips both duplicate lookups.
                        txt = edt.getText();
                        if (txt.length() > 0) {

                            //Verica se já existe o cgc/cpf/cnpj cadastrado.
                            String filter = "";
                            if (!cCodigoCliente.equals("NOVO"))
                                filter = " and codigo <> " + cCodigoCliente;

                            // In the imported database a company's document is in cgc and a
                            // person's is in cpf. In the terminal database it is cnpj, and that is
                            // where a device client's CPF is also stored, in both CNPJ and CPF.
                            String sql = "select codigo from CLIENTES where (cgc = ? or cpf = ?)" + filter;
                            // The masked text is bound to both placeholders, so a match needs the
                            // stored value to carry the same formatting as the field, for example
                            // 123.456.789-09.
                            Cursor cursor = db_r3Att.rawQuery(sql, new String[] { txt.toString(), txt.toString() });
                            cursor.moveToFirst();
                            Boolean resultado = cursor.getCount() > 0;
                            if (resultado) {
                                BeeMsg.showMessage(getActivity(), "Aviso", "Já existe um cliente cadastrado com esse documento!");
                                edt.setText("");
                            }
                            BeeUtils.closeCursor(cursor);

                            //Verica no banco do terminal.
                            if (!resultado) {
                                sql = "select codigo from CLIENTES where cnpj = ?" + filter;
                                cursor = db_r3.rawQuery(sql, new String[] { txt.toString() });
                                cursor.moveToFirst();
                                resultado = cursor.getCount() > 0;
                                if (resultado) {
                                    BeeMsg.showMessage(getActivity(), "Aviso", "Já existe um cliente cadastrado com esse documento!");
                                    edt.setText("");
                                }
                                BeeUtils.closeCursor(cursor);
                            }
                        }
                    }
                }
            }
        });
        lblIERG = (TextView)  findViewById(R.id.lblIERG);
        edtIERG = (EditText) findViewById(R.id.edtIERG);
        edtIE = (EditText) findViewById(R.id.edtIE);

        //Razão Social
        lblRazao = (TextView)  findViewById(R.id.lblEmpresaNome);
        edtRazao = (EditText) findViewById(R.id.edtEmpresaNome);

        //Fantasia
        lblFantasia = (TextView)  findViewById(R.id.lblFantasia);
        edtFantasia = (EditText) findViewById(R.id.edtFantasia);

        //Endereço
        edtCEP = (EditText) findViewById(R.id.edtCEP);
        edtBairro = (EditText) findViewById(R.id.edtBairro);
        edtEndereco = (EditText) findViewById(R.id.edtEndereco);
        edtComplemento = (EditText) findViewById(R.id.edtComplemento);
        edtCidade = (EditText) findViewById(R.id.edtCidade);
        edtEstado = (EditText) findViewById(R.id.edtEstado);

        //Telefone
        edtTelefone = (EditText) findViewById(R.id.edtTelefone);
        // Starts with the pattern used for a 10-digit number; the focus listener below switches
        // patterns once the digit count is known.
        maskFone = new MaskedWatcher("(##) ####-#####");
        edtTelefone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //Ao sair do campo, ajusta a máscara conforme a quantidade de dígitos
                if (!hasFocus) {
                    EditText etFone = (EditText) v;
                    String fone = etFone.getText().toString();
                    if (maskFone != null)
                        etFone.removeTextChangedListener(maskFone);

                    if (getCharsFone(fone) > 10) {
                        maskFone = new MaskedWatcher("(##) #####-####");
                    } else
                        maskFone = new MaskedWatcher("(##) ####-#####");

                    etFone.addTextChangedListener(maskFone);
                    // The bare digits from getFone are written back so the newly attached watcher
                    // formats them from scratch in its own pattern.
                    etFone.setText(getFone(fone));
                }
            }
        });

        //Celular
        edtCelular = (EditText) findViewById(R.id.edtCelular);
        maskCel = new MaskedWatcher("(##) ####-#####");
        edtCelular.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Same remasking as the phone field, using maskCel so the two fields keep separate
                // watchers.
                if (!hasFocus) {
                    EditText etCel = (EditText) v;
                    String cel = etCel.getText().toString();
                    if (maskCel != null)
                        etCel.removeTextChangedListener(maskCel);

                    if (getCharsFone(cel) > 10) {
                        maskCel = new MaskedWatcher("(##) #####-####");
                    } else
                        maskCel = new MaskedWatcher("(##) ####-#####");

                    etCel.addTextChangedListener(maskCel);
                    etCel.setText(getFone(cel));
                }
            }
        });


        edtContato = (EditText) findViewById(R.id.edtContato);
        edtNumero = (EditText) findViewById(R.id.edtNro);
        btnEmail = (ImageView) findViewById(R.id.btnEmail);
        // The email button's tag carries the address used by the send intent; it is filled only
        // when a record is loaded (empty for a new client), not from later edits to the field.
        btnEmail.setId(HANDLE.email.ordinal());
        btnEmail.setOnClickListener(handler);
        edtEmail = (EditText) findViewById(R.id.edtEmail);

        //Tipo Pessoa
        btnTipoPessoa = (Button) findViewById(R.id.btnPessoa);
        edtRota = (EditText) findViewById(R.id.edtRota);
        btnBuscaRota = (ImageView) findViewById(R.id.btnBuscaRota);
        btnBuscaRota.setId(HANDLE.rota.ordinal());
        btnBuscaRota.setOnClickListener(handler);

        edtSequencia = (EditText) findViewById(R.id.edtSequencia);
        edtDataNascimento = (EditText) findViewById(R.id.edtDataNascimento);
        // The birth date field gets the ##/##/#### mask through addMascara, which also makes it
        // the owner of the shared mask watcher until alternaTipoPessoa installs the document mask.
        edtDataNascimento.setId(HANDLE.dataNascimento.ordinal());
        addMascara("##/##/####", edtDataNascimento);
        edtDataNascimento.setOnClickListener(handler);
        //Regime tributário
        btnRegimeTributario = (Button) findViewById(R.id.btnRegime);
        edtDsObservacao = (EditText) findViewById(R.id.edtDsObservacao);
        //Supersimples
        btnST = (Button) findViewById(R.id.btnST);
        btnISS = (Button) findViewById(R.id.btnRetemISS);
        btnIR = (Button) findViewById(R.id.btnRetemIR);


        btnTipoPessoa.setId(HANDLE.tipoPessoa.ordinal());
        btnTipoPessoa.setOnClickListener(handler);
        btnTipoPessoa.setText(btnTipoPessoa.getText());

        btnRegimeTributario.setId(HANDLE.regimeTributario.ordinal());
        btnRegimeTributario.setOnClickListener(handler);
        btnRegimeTributario.setText(btnRegimeTributario.getText());

        btnST = (Button) findViewById(R.id.btnST);
        btnST.setId(HANDLE.st.ordinal());
        btnST.setOnClickListener(handler);

        btnISS.setId(HANDLE.iss.ordinal());
        btnISS.setOnClickListener(handler);

        btnIR.setId(HANDLE.ir.ordinal());
        btnIR.setOnClickListener(handler);

        btnGravar = (Button) findViewById(R.id.btnGravar);
        btnGravar.setId(HANDLE.gravar.ordinal());
        btnGravar.setOnClickListener(handler);

        btnExcluir = (Button) findViewById(R.id.btnExcluir);
        btnExcluir.setId(HANDLE.excluir.ordinal());
        btnExcluir.setOnClickListener(handler); //Excluir.

        btnIsentoIERG = (Button) findViewById(R.id.btnIsentoIERG);
        btnIsentoIERG.setId(HANDLE.isentoIERG.ordinal());
        btnIsentoIERG.setOnClickListener(handler);

        btnIsentoIE = (Button) findViewById(R.id.btnIsentoIE);
        btnIsentoIE.setId(HANDLE.isentoIE.ordinal());
        btnIsentoIE.setOnClickListener(handler);

        // lNovo is reset here and set to true only in the NOVO branch.
        lNovo         = false;
        util xutil    = new util();


        // New client defaults: Jurídica, SuperSimples, ST and IR set to Sim, ISS keeping its
        // layout caption; alternaTipoPessoa then applies the CNPJ labels and mask, and delete
        // stays disabled.
        if (cCodigoCliente.equals("NOVO"))
        {
            //Cliente novo
            lNovo = true;
            edtCpfCnpj.setText("");
            edtIERG.setText("");
            edtIE.setText("");
            edtRazao.setText("");
            edtFantasia.setText("");
            edtCEP.setText("");
            edtBairro.setText("");
            edtEndereco.setText("");
            edtComplemento.setText("");
            edtCidade.setText("");
            edtEstado.setText("");
            edtTelefone.setText("");
            edtCelular.setText("");
            edtContato.setText("");
            edtNumero.setText("");
            edtEmail.setText("");
            btnEmail.setTag("");
            edtCpfCnpj.setText("");
            edtRota.setText("");
            edtSequencia.setText("");
            btnTipoPessoa.setText(TIPOPESSOA_JURIDICA);
            btnRegimeTributario.setText(REGIMETRIBUTARIO_SUPERSIMPLES);
            btnST.setText(SIM);
            btnISS.setText(btnISS.getText());
            btnIR.setText(SIM);
            lblTitulo.setText("Novo cliente");
            alternaTipoPessoa();
            btnExcluir.setEnabled(false);
        }
        else
        {

            // A leading minus sign marks a device-created client; only the terminal database is
            // searched for it.
            if (cCodigoCliente.trim().substring(0,1).equals("-")) //Código negativo: cliente cadastrado no aparelho
            {
                try
                {

                    final String sql =  "select * from clientes where codigo="+cCodigoCliente;
                    Cursor cursor = db_r3.rawQuery(""+sql,null);
                    // On a freshly opened cursor isAfterLast is true only when the query returned
                    // no rows, so this tests that the record exists.
                    if (!cursor.isAfterLast()){
                        lblTitulo.setText("Alteração/Inclusão");
                        cursor.moveToFirst();

                        // The phone mask is chosen from the stored value before setText, so the
                        // stored digits are formatted by the matching pattern; a null column
                        // counts as 0 digits and gets the 10-digit pattern.
                        edtTelefone.removeTextChangedListener(maskFone);
                        if (getCharsFone(cursor.getString(cursor.getColumnIndex("TELEFONE"))) > 10)
                            maskFone = new MaskedWatcher("(##) #####-####");
                        else
                            maskFone = new MaskedWatcher("(##) ####-#####");
                        edtTelefone.addTextChangedListener(maskFone);

                        edtCelular.removeTextChangedListener(maskCel);
                        if (getCharsFone(cursor.getString(cursor.getColumnIndex("CELULAR"))) > 10)
                            maskCel = new MaskedWatcher("(##) #####-####");
                        else
                            maskCel = new MaskedWatcher("(##) ####-#####");
                        edtCelular.addTextChangedListener(maskCel);

                        // A registration field stored as ISENTO is shown but disabled, matching
                        // the state the exemption buttons produce.
                        edtIERG.setText(cursor.getString(cursor.getColumnIndex("IERG")));
                        edtIERG.setEnabled(!ISENTO.equals(cursor.getString(cursor.getColumnIndex("IERG"))));

                        edtIE.setText(cursor.getString(cursor.getColumnIndex("IE_FISICA")));
                        edtIE.setEnabled(!ISENTO.equals(cursor.getString(cursor.getColumnIndex("IE_FISICA"))));

                        edtRazao.setText(cursor.getString(cursor.getColumnIndex("RAZAO")));
                        edtFantasia.setText(cursor.getString(cursor.getColumnIndex("NOME")));
                        edtCEP.setText(cursor.getString(cursor.getColumnIndex("CEP")));
                        edtBairro.setText(cursor.getString(cursor.getColumnIndex("BAIRRO")));
                        edtEndereco.setText(cursor.getString(cursor.getColumnIndex("ENDERECO")));
                        edtComplemento.setText(cursor.getString(cursor.getColumnIndex("COMPLEMENTO")));
                        edtCidade.setText(cursor.getString(cursor.getColumnIndex("CIDADE")));
                        edtEstado.setText(cursor.getString(cursor.getColumnIndex("ESTADO")));
                        edtTelefone.setText(cursor.getString(cursor.getColumnIndex("TELEFONE")));
                        edtCelular.setText(cursor.getString(cursor.getColumnIndex("CELULAR")));
                        edtContato.setText(cursor.getString(cursor.getColumnIndex("CONTATO")));
                        edtNumero.setText(cursor.getString(cursor.getColumnIndex("NUMERO")));
                        edtEmail.setText(cursor.getString(cursor.getColumnIndex("EMAIL")));
                        // Caches the loaded address in the email button's tag for the send intent.
                        btnEmail.setTag(edtEmail.getText().toString());

                        edtRota.setText(cursor.getString(cursor.getColumnIndex("ROTA")));
                        edtSequencia.setText(cursor.getString(cursor.getColumnIndex("SEQUENCIA")));
                        // Terminal records convert DATANASC with numberEnToDateSec, whereas
                        // imported records below use numberEnToDate.
                        edtDataNascimento.setText(BeeUtils.numberEnToDateSec(BeeUtils.getCursorStr(cursor, "DATANASC")));
                        edtDsObservacao.setText(cursor.getString(cursor.getColumnIndex("DS_OBSERVACAO")));

                        // Only "J" means a company and reads the CNPJ column; any other value,
                        // including null, is treated as a person and reads CPF, and isento follows
                        // the registration field for that type.
                        if ("J".equals(cursor.getString(cursor.getColumnIndex("PESSOA")))){
                            btnTipoPessoa.setText(TIPOPESSOA_JURIDICA);
                            edtCpfCnpj.setText(cursor.getString(cursor.getColumnIndex("CNPJ")));
                            isento = ISENTO.equals(cursor.getString(cursor.getColumnIndex("IERG")));
                        }
                        else
                        {
                            btnTipoPessoa.setText(TIPOPESSOA_FISICA);
                            edtCpfCnpj.setText(cursor.getString(cursor.getColumnIndex("CPF")));
                            isento = ISENTO.equals(cursor.getString(cursor.getColumnIndex("IE_FISICA")));
                        }
                        // Called after the type caption and document text are set, so the mask
                        // that alternaTipoPessoa installs reformats the loaded document.
                        alternaTipoPessoa();
                        // REGIME P and R map to their captions and anything else falls back to
                        // SuperSimples; the three flag columns below show Sim only for "S".
                        if ("P".equals(cursor.getString(cursor.getColumnIndex("REGIME")))){
                            btnRegimeTributario.setText(REGIMETRIBUTARIO_PRESUMIDO);
                        }
                        else if ("R".equals(cursor.getString(cursor.getColumnIndex("REGIME")))){
                            btnRegimeTributario.setText(REGIMETRIBUTARIO_REAL);
                        }
                        else
                        {
                            btnRegimeTributario.setText(REGIMETRIBUTARIO_SUPERSIMPLES);
                        }

                        if ("S".equals(cursor.getString(cursor.getColumnIndex("DESTACAST")))){
                            btnST.setText(SIM);
                        }
                        else
                        {
                            btnST.setText(NAO);
                        }

                        if ("S".equals(cursor.getString(cursor.getColumnIndex("RETEMISS")))){
                            btnISS.setText(SIM);
                        }
                        else
                        {
                            btnISS.setText(NAO);
                        }

                        if ("S".equals(cursor.getString(cursor.getColumnIndex("RETEMIR")))){
                            btnIR.setText(SIM);
                        }
                        else
                        {
                            btnIR.setText(NAO);
                        }
                        cursor.close();
                    }

                }
                catch (Exception e)
                {
                    // Any failure while loading is shown to the user and logged through util; the
                    // form stays open with whatever was filled before the error.
                    final String cErro = "*** MENSAGEM DE ERRO *** " + e.getMessage(); // quando ocorre exceção
                    xutil.showmessage(getActivity(),"SQL ERR",cErro.toString());
                    xutil.SaveErrMensagem(cErro);
                }
            }
            else
            {
                // A non-negative code is looked up in the terminal database first, because saving
                // an imported client inserts a copy there under the same code, and that copy holds
                // the latest edits.
                try
                {
                    final String sql =  "select * from clientes where codigo="+cCodigoCliente;
                    Cursor cursor = db_r3.rawQuery(""+sql,null);
                    if (!cursor.isAfterLast()){
                        lblTitulo.setText("Alteração/Inclusão");
                        cursor.moveToFirst();

                        edtTelefone.removeTextChangedListener(maskFone);
                        if (getCharsFone(cursor.getString(cursor.getColumnIndex("TELEFONE"))) > 10)
                            maskFone = new MaskedWatcher("(##) #####-####");
                        else
                            maskFone = new MaskedWatcher("(##) ####-#####");
                        edtTelefone.addTextChangedListener(maskFone);

                        edtCelular.removeTextChangedListener(maskCel);
                        if (getCharsFone(cursor.getString(cursor.getColumnIndex("CELULAR"))) > 10)
                            maskCel = new MaskedWatcher("(##) #####-####");
                        else
                            maskCel = new MaskedWatcher("(##) ####-#####");
                        edtCelular.addTextChangedListener(maskCel);

                        edtIERG.setText(cursor.getString(cursor.getColumnIndex("IERG")));
                        edtIERG.setEnabled(!ISENTO.equals(cursor.getString(cursor.getColumnIndex("IERG"))));

                        edtIE.setText(cursor.getString(cursor.getColumnIndex("IE_FISICA")));
                        edtIE.setEnabled(!ISENTO.equals(cursor.getString(cursor.getColumnIndex("IE_FISICA"))));

                        edtRazao.setText(cursor.getString(cursor.getColumnIndex("RAZAO")));
                        edtFantasia.setText(cursor.getString(cursor.getColumnIndex("NOME")));
                        edtCEP.setText(cursor.getString(cursor.getColumnIndex("CEP")));
                        edtBairro.setText(cursor.getString(cursor.getColumnIndex("BAIRRO")));
                        edtEndereco.setText(cursor.getString(cursor.getColumnIndex("ENDERECO")));
                        edtComplemento.setText(cursor.getString(cursor.getColumnIndex("COMPLEMENTO")));
                        edtCidade.setText(cursor.getString(cursor.getColumnIndex("CIDADE")));
                        edtEstado.setText(cursor.getString(cursor.getColumnIndex("ESTADO")));
                        edtTelefone.setText(cursor.getString(cursor.getColumnIndex("TELEFONE")));
                        edtCelular.setText(cursor.getString(cursor.getColumnIndex("CELULAR")));
                        edtContato.setText(cursor.getString(cursor.getColumnIndex("CONTATO")));
                        edtNumero.setText(cursor.getString(cursor.getColumnIndex("NUMERO")));
                        edtEmail.setText(cursor.getString(cursor.getColumnIndex("EMAIL")));
                        btnEmail.setTag(edtEmail.getText().toString());

                        edtRota.setText(cursor.getString(cursor.getColumnIndex("ROTA")));
                        edtSequencia.setText(cursor.getString(cursor.getColumnIndex("SEQUENCIA")));
                        edtDataNascimento.setText(BeeUtils.numberEnToDateSec(BeeUtils.getCursorStr(cursor, "DATANASC")));
                        edtDsObservacao.setText(cursor.getString(cursor.getColumnIndex("DS_OBSERVACAO")));

                        if ("J".equals(cursor.getString(cursor.getColumnIndex("PESSOA")))){
                            btnTipoPessoa.setText(TIPOPESSOA_JURIDICA);
                            edtCpfCnpj.setText(cursor.getString(cursor.getColumnIndex("CNPJ")));
                            isento = ISENTO.equals(cursor.getString(cursor.getColumnIndex("IERG")));
                        }
                        else
                        {
                            btnTipoPessoa.setText(TIPOPESSOA_FISICA);
                            edtCpfCnpj.setText(cursor.getString(cursor.getColumnIndex("CPF")));
                            isento = ISENTO.equals(cursor.getString(cursor.getColumnIndex("IE_FISICA")));
                        }
                        alternaTipoPessoa();

                        if ("P".equals(cursor.getString(cursor.getColumnIndex("REGIME")))){
                            btnRegimeTributario.setText(REGIMETRIBUTARIO_PRESUMIDO);
                        }
                        else if ("R".equals(cursor.getString(cursor.getColumnIndex("REGIME")))){
                            btnRegimeTributario.setText(REGIMETRIBUTARIO_REAL);
                        }
                        else
                        {
                            btnRegimeTributario.setText(REGIMETRIBUTARIO_SUPERSIMPLES);
                        }

                        if ("S".equals(cursor.getString(cursor.getColumnIndex("DESTACAST")))){
                            btnST.setText(SIM);
                        }
                        else
                        {
                            btnST.setText(NAO);
                        }

                        if ("S".equals(cursor.getString(cursor.getColumnIndex("RETEMISS")))){
                            btnISS.setText(SIM);
                        }
                        else
                        {
                            btnISS.setText(NAO);
                        }

                        if ("S".equals(cursor.getString(cursor.getColumnIndex("RETEMIR")))){
                            btnIR.setText(SIM);
                        }
                        else
                        {
                            btnIR.setText(NAO);
                        }

                        cursor.close();
                    }
                    else
                    {
                        //Não existe no banco do terminal: carrega do banco de clientes importados
                        lblTitulo.setText("Alteração cliente");
                        cursor.close();

                        final String sqlAtt = "select * from clientes where codigo="+cCodigoCliente;
                        Cursor cursorAtt = db_r3Att.rawQuery(""+sqlAtt,null);
                        if (!cursorAtt.isAfterLast()){
                            cursorAtt.moveToFirst();

                            edtTelefone.removeTextChangedListener(maskFone);
                            if (getCharsFone(cursorAtt.getString(cursorAtt.getColumnIndex("FONE1"))) > 10)
                                maskFone = new MaskedWatcher("(##) #####-####");
                            else
                                maskFone = new MaskedWatcher("(##) ####-#####");
                            edtTelefone.addTextChangedListener(maskFone);

                            edtCelular.removeTextChangedListener(maskCel);
                            if (getCharsFone(cursorAtt.getString(cursorAtt.getColumnIndex("FONE2"))) > 10)
                                maskCel = new MaskedWatcher("(##) #####-####");
                            else
                                maskCel = new MaskedWatcher("(##) ####-#####");
                            edtCelular.addTextChangedListener(maskCel);

                            edtIERG.setText(cursorAtt.getString(cursorAtt.getColumnIndex("IERG")));
                            edtIERG.setEnabled(!ISENTO.equals(cursorAtt.getString(cursorAtt.getColumnIndex("IERG"))));

                            edtIE.setText(cursorAtt.getString(cursorAtt.getColumnIndex("IE_FISICA")));
                            edtIE.setEnabled(!ISENTO.equals(cursorAtt.getString(cursorAtt.getColumnIndex("IE_FISICA"))));

                            edtRazao.setText(cursorAtt.getString(cursorAtt.getColumnIndex("RAZAO")));
                            edtFantasia.setText(cursorAtt.getString(cursorAtt.getColumnIndex("NOME")));
                            edtCEP.setText(cursorAtt.getString(cursorAtt.getColumnIndex("CEP")));
                            edtBairro.setText(cursorAtt.getString(cursorAtt.getColumnIndex("BAIRRO")));
                            edtEndereco.setText(cursorAtt.getString(cursorAtt.getColumnIndex("ENDERECO")));
                            edtComplemento.setText(cursorAtt.getString(cursorAtt.getColumnIndex("COMPLEMENTO")));
                            edtCidade.setText(cursorAtt.getString(cursorAtt.getColumnIndex("NOMECIDADE")));
                            edtEstado.setText(cursorAtt.getString(cursorAtt.getColumnIndex("ESTADO")));
                            edtTelefone.setText(cursorAtt.getString(cursorAtt.getColumnIndex("FONE1")));
                            edtCelular.setText(cursorAtt.getString(cursorAtt.getColumnIndex("FONE2")));
                            edtContato.setText(cursorAtt.getString(cursorAtt.getColumnIndex("CONTATO1")));
                            edtNumero.setText(cursorAtt.getString(cursorAtt.getColumnIndex("NUMERO")));
                            edtEmail.setText(cursorAtt.getString(cursorAtt.getColumnIndex("EMAIL")));
                            btnEmail.setTag(edtEmail.getText().toString());

                            edtRota.setText(cursorAtt.getString(cursorAtt.getColumnIndex("ROTA")));
                            edtSequencia.setText(cursorAtt.getString(cursorAtt.getColumnIndex("SEQUENCIA")));
                            edtDataNascimento.setText(BeeUtils.numberEnToDate(BeeUtils.getCursorStr(cursorAtt, "DATANASC")));
                            // The imported schema may lack DS_OBSERVACAO, so the column is read
                            // only after campoExiste confirms it.
                            if (BeeUtils.campoExiste(db_r3Att, "CLIENTES", "DS_OBSERVACAO")) {
                                edtDsObservacao.setText(cursorAtt.getString(cursorAtt.getColumnIndex("DS_OBSERVACAO")));
                            }

                            if ("J".equals(cursorAtt.getString(cursorAtt.getColumnIndex("PESSOA")))){
                                btnTipoPessoa.setText(TIPOPESSOA_JURIDICA);
                                edtCpfCnpj.setText(cursorAtt.getString(cursorAtt.getColumnIndex("CGC")));
                                isento = ISENTO.equals(cursorAtt.getString(cursorAtt.getColumnIndex("IERG")));
                            }
                            else
                            {
                                btnTipoPessoa.setText(TIPOPESSOA_FISICA);
                                edtCpfCnpj.setText(cursorAtt.getString(cursorAtt.getColumnIndex("CPF")));
                                isento = ISENTO.equals(cursorAtt.getString(cursorAtt.getColumnIndex("IE_FISICA")));
                            }
                            alternaTipoPessoa();

                            if ("P".equals(cursorAtt.getString(cursorAtt.getColumnIndex("REGIME")))){
                                btnRegimeTributario.setText(REGIMETRIBUTARIO_PRESUMIDO);
                            }
                            else if ("R".equals(cursorAtt.getString(cursorAtt.getColumnIndex("REGIME")))){
                                btnRegimeTributario.setText(REGIMETRIBUTARIO_REAL);
                            }
                            else
                            {
                                btnRegimeTributario.setText(REGIMETRIBUTARIO_SUPERSIMPLES);
                            }

                            if ("S".equals(cursorAtt.getString(cursorAtt.getColumnIndex("DESTACAST")))){
                                btnST.setText(SIM);
                            }
                            else
                            {
                                btnST.setText(NAO);
                            }

                            if ("S".equals(cursorAtt.getString(cursorAtt.getColumnIndex("RETEMISS")))){
                                btnISS.setText(SIM);
                            }
                            else
                            {
                                btnISS.setText(NAO);
                            }

                            if ("S".equals(cursorAtt.getString(cursorAtt.getColumnIndex("RETEMIR")))){
                                btnIR.setText(SIM);
                            }
                            else
                            {
                                btnIR.setText(NAO);
                            }

                            // A client that exists only in the imported database cannot be deleted
                            // from this screen; once saved, the terminal branch above leaves
                            // delete enabled.
                            btnExcluir.setEnabled(false);
                        }
                        cursorAtt.close();
                    }

                }
                catch (Exception e)
                {
                    final String cErro = "*** MENSAGEM DE ERRO *** " + e.getMessage(); // quando ocorre exceção
                    xutil.showmessage(getActivity(),"SQL ERR",cErro.toString());
                    xutil.SaveErrMensagem(cErro);
                }

            }
        }

    }

    /**
     * Single click listener for all controls; each branch tests a distinct HANDLE ordinal, so at
     * most one branch runs per click.
     */
    View.OnClickListener handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == HANDLE.gravar.ordinal()) {
                // Moving focus to the save button makes the field being edited lose focus first,
                // which runs its focus listener (document check or phone remask) before
                // verificaeGrava reads the texts.
                Button b = (Button) v;
                b.setFocusableInTouchMode(true);
                b.requestFocus();
                verificaeGrava();
            }

            if (v.getId() == HANDLE.excluir.ordinal()) {
                excluir();
            }

            // Switching type moves the registration number between fields: to Física the IERG
            // value goes to IE and IERG is emptied for the RG; to Jurídica the IE value goes back
            // to IERG and the IE row is hidden by alternaTipoPessoa.
            if (v.getId() == HANDLE.tipoPessoa.ordinal()) {
                if (btnTipoPessoa.getText().equals(TIPOPESSOA_JURIDICA))
                {
                    btnTipoPessoa.setText(TIPOPESSOA_FISICA);
                    edtIE.setText(edtIERG.getText());
                    alternaTipoPessoa();
                    edtIERG.setText("");
                    edtIERG.setEnabled(true);
                }
                else
                {
                    btnTipoPessoa.setText(TIPOPESSOA_JURIDICA);
                    edtIERG.setText(edtIE.getText());
                    alternaTipoPessoa();
                }
            }

            if (v.getId() == HANDLE.regimeTributario.ordinal()) {
                ShowRegimeTributario();
            }

            // ST, ISS and IR toggle between Sim and the literal "Não", which equals NAO, so gravar
            // maps them to S or N.
            if (v.getId() == HANDLE.st.ordinal()) {
                if (btnST.getText().equals(SIM))
                {
                    btnST.setText("Não");
                }
                else
                    btnST.setText(SIM);
            }

            if (v.getId() == HANDLE.iss.ordinal()) {
                if (btnISS.getText().equals(SIM))
                    btnISS.setText("Não");

                else
                    btnISS.setText(SIM);
            }

            if (v.getId() == HANDLE.ir.ordinal()) {
                if (btnIR.getText().equals(SIM))
                    btnIR.setText("Não");

                else
                    btnIR.setText(SIM);
            }

            // Opens the system chooser with an ACTION_SEND intent whose EXTRA_EMAIL is the address
            // cached in the button's tag.
            if (v.getId() == HANDLE.email.ordinal()) {
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");

                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[] { v.getTag().toString() });

                startActivity(Intent.createChooser(emailIntent, "Enviar email..."));
            }

            if (v.getId() == HANDLE.cep.ordinal()) {
                BuscaCEP();
            }

            // Toggles the shared exemption flag: when exempt, IERG shows ISENTO and is locked;
            // otherwise it is emptied and editable.
            if (v.getId() == HANDLE.isentoIERG.ordinal()) {
                isento = !isento;
                edtIERG.setEnabled(!isento);
                if (isento)
                    edtIERG.setText(ISENTO);
                else
                    edtIERG.setText("");
            }

            // Same toggle for the IE field shown for Física clients.
            if (v.getId() == HANDLE.isentoIE.ordinal()) {
                isento = !isento;
                edtIE.setEnabled(!isento);
                if (isento)
                    edtIE.setText(ISENTO);
                else
                    edtIE.setText("");
            }

            if (v.getId() == HANDLE.rota.ordinal()) {
                BuscaRota();
            }
        }
    };

    /**
     * Lets the user pick a route from the imported ROTA table, which must exist; each entry is
     * shown as "CODIGO - DESCRICAO", and only the code part is written to the route field.
     */
    public void BuscaRota()
    {
        if(BeeUtils.tabelaExiste(db_r3Att, "ROTA")) {

            String sql = "select distinct(CODIGO), DESCRICAO from ROTA order by CODIGO";

            Cursor cursor = db_r3Att.rawQuery(sql, null);

            // No routes: a snackbar is shown and no dialog opens.
            if (cursor.getCount() == 0) {
                BeeMsg.showSnackBar(getView(), "Nenhuma rota cadastrada!");
                return;
            } else {
                //Cria o array que será exibido na lista
                final CharSequence[] items = new CharSequence[cursor.getCount()];
                cursor.moveToFirst();
                int i = 0;
                //preenche o array com os registros
                while (!cursor.isAfterLast()) {
                    items[i] = cursor.getString(cursor.getColumnIndex("CODIGO")) + " - " + cursor.getString(cursor.getColumnIndex("DESCRICAO"));
                    i++;
                    cursor.moveToNext();
                }

                cursor.close();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Rotas...");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String strRota = String.valueOf(items[which]);
                        // Keeps the text before the first " - ", so picking "12 - Centro" writes
                        // "12".
                        strRota = strRota.substring(0, strRota.indexOf(" - "));
                        edtRota.setText(strRota);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        else{
            BeeMsg.showSnackBar(getView(), "Habilite a exportação de Rotas antes de usar este recurso!");
        }
    }

    /**
     * Strips the dash and requires at least 8 characters before searching, e.g. 01310-100 becomes
     * 01310100 (8) and proceeds; a loading indicator runs until TaskBuscaCep finishes.
     */
    public void BuscaCEP() {
        strCep = edtCEP.getText().toString().replace("-", "");
        if (strCep.length() < 8)
            xutil.showmessage(getActivity(), "Erro", "Informe corretamente o CEP para poder buscar o endereço.");
        else {
            loadCep = new BeeLoading(getActivity(), "Aguarde Buscando Endereço...");
            loadCep.handleMsg.start();
            new TaskBuscaCep().execute(strCep);
        }
    }

    /**
     * Runs the postal-code lookup off the main thread through cliUtil.buscaCep and applies the
     * result on the main thread in onPostExecute.
     */
    private class TaskBuscaCep extends AsyncTask<String, Integer, List<beeComunicaRemoto.jsonDados>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<beeComunicaRemoto.jsonDados> doInBackground(String... params) {
            return cliUtil.buscaCep(params[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }


        @Override
        protected void onPostExecute(List<beeComunicaRemoto.jsonDados> response) {
            super.onPostExecute(response);

            // The four address fields are cleared first, so a failed or empty lookup leaves them
            // blank rather than showing the previous address.
            try {
                edtBairro.setText("");
                edtCidade.setText("");
                edtEndereco.setText("");
                edtEstado.setText("");

                // A null response is reported as a lookup error and an empty list as not found,
                // both quoting strCep.
                if (response == null)
                    xutil.showmessage(getActivity(), "Erro", "Erro ao tentar buscar o CEP. (" + strCep + ")");
                else if (response.size() <= 0)
                    xutil.showmessage(getActivity(), "Erro", "O CEP informado não foi encontrado. (" + strCep + ")");
                else {

                    //Percorre os itens e preenche o campo respectivo ao retorno da busca do CEP
                    for (int i = 0; i < response.get(0).listaJsonItens.size(); i++) {
                        String nomeItem = response.get(0).listaJsonItens.get(i).dsNome;
                        String valorItem = response.get(0).listaJsonItens.get(i).dsValor.toUpperCase();

                        if (nomeItem.equals("bairro"))
                            edtBairro.setText(valorItem);

                        else if (nomeItem.equals("cidade"))
                            edtCidade.setText(valorItem);

                        else if (nomeItem.equals("endereco") || nomeItem.equals("logradouro"))
                            edtEndereco.setText(valorItem);

                        else if (nomeItem.equals("estado") || nomeItem.equals("uf"))
                            edtEstado.setText(valorItem);
                    }
                }

            } catch (Exception e) {
                // Any exception while applying the response, such as a missing value, shows the
                // connection message instead.
                xutil.showmessage(getActivity(), "Erro", "Não foi possivel comunicar com o servidor, verifique o acesso a internet e tente novamente.");
            }

            // Runs after both the normal path and the catch, so the loading indicator is always
            // dismissed once the task completes.
            loadCep.cancel();
        }
    }

    /**
     * Reads the basic-registration flag from the first EMPRESA_CAD row: "S" enables basic mode,
     * while no row leaves the field unchanged and any exception (for example a missing table or
     * column) forces it off.
     */
    public void verificaTipoCadastro() {
        try {
            String sql = "select FL_CADASTRO_BASICO_PESSOA from EMPRESA_CAD";
            Cursor cursor = db_r3Att.rawQuery(sql, null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                bolCadastroBasico = "S".equals(cursor.getString(cursor.getColumnIndex("FL_CADASTRO_BASICO_PESSOA")));
            }
            cursor.close();
        } catch (Exception e) {
            bolCadastroBasico = false;
        }
    }

    /**
     * Offers the three regimes as a list; the chosen caption is put on the button, and gravar maps
     * it back to P, R or S.
     */
    public void ShowRegimeTributario() {
        final CharSequence[] items = {REGIMETRIBUTARIO_SUPERSIMPLES, REGIMETRIBUTARIO_PRESUMIDO, REGIMETRIBUTARIO_REAL};

        ContextThemeWrapper def = new ContextThemeWrapper(getActivity(), 4);

        AlertDialog.Builder builder = new AlertDialog.Builder(def);
        builder.setTitle("Escolha o Regime tributário:");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                 btnRegimeTributario.setText(items[item]);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the S/N, J/F and P/R/S codes from the button captions, decides the client code, then
     * runs an INSERT or UPDATE on the terminal database and leaves the screen on success.
     */
    public void gravar() {

        String         cPessoa;
        String         cST;
        String         cISS;
        // IR starts as S and becomes N only when the caption is not Sim.
        String         cIR         = "S";
        String         cRegime;
        boolean        lCodigoNovo = true;

        float   nuCodigo;

        if (btnTipoPessoa.getText().equals(TIPOPESSOA_JURIDICA))
        {
            cPessoa = "J";
        }
        else
            cPessoa = "F";

        if (btnRegimeTributario.getText().equals(REGIMETRIBUTARIO_PRESUMIDO))
        {
            cRegime = "P";
        }
        else if (btnRegimeTributario.getText().equals(REGIMETRIBUTARIO_REAL))
        {
            cRegime = "R";
        }
        else
            cRegime = "S";

        if (btnST.getText().equals(SIM))
        {
            cST = "S";
        }
        else
            cST = "N";

        if (btnISS.getText().equals(SIM))
        {
            cISS = "S";
        }
        else
            cISS = "N";

        if (!btnIR.getText().equals(SIM))
        {
            cIR = "N";
        }

        // NOVO gives 0, which means a new code; "-3" parses to -3.0; other codes are parsed as
        // integers with a leading "0", so "15" becomes 15 and a code of 0 is also treated as new.
        if (cCodigoCliente.equals("NOVO"))
            nuCodigo = 0;
        else {
            if (cCodigoCliente.trim().substring(0,1).equals("-"))
                nuCodigo = Float.parseFloat(cCodigoCliente);
            else
                nuCodigo = Integer.parseInt("0"+cCodigoCliente.trim());

            if (nuCodigo != 0)
                lCodigoNovo = false;
        }

        xutil = new util();
        try
        {
            StringBuilder sql=new StringBuilder();
            Object[] valores;

            // Searches downward from -1 for the first code not yet in the terminal CLIENTES table;
            // if -1 and -2 exist, the new client gets -3.
            if (lCodigoNovo)
            {
                nuCodigo = -1;
                boolean bolAchou = true;

                //procura o primeiro código negativo ainda não usado
                while (bolAchou)
                {
                    // Float.toString writes codes such as "-1.0", a numeric literal that SQLite
                    // compares by value with integer codes.
                    final String sqlval = "select * from CLIENTES where codigo="+Float.toString(nuCodigo);
                    Cursor result = db_r3.rawQuery(sqlval,null);
                    if (result.isAfterLast())
                        bolAchou= false;
                    else
                        nuCodigo = nuCodigo - 1.0f;
                    result.close();
                }
            }

            // The INSERT/UPDATE choice depends only on the terminal database, so an imported
            // client with a positive code is inserted there as a copy on its first save.
            final String sqlval = "select * from CLIENTES where codigo="+Float.toString(nuCodigo);
            Cursor result = db_r3.rawQuery(sqlval,null);
            boolean bolExiste = !result.isAfterLast();
            result.close();

            if (!bolExiste)
            {
                // The values array must follow this column list in order after CODIGO, which is
                // written as a literal: document, registration fields, names, address, phone,
                // contact, number, email, document again, route data, codes, cell phone, two
                // company parameters, date and notes.
                sql.append("INSERT INTO CLIENTES(CODIGO,CNPJ,IERG,IE_FISICA,RAZAO,NOME,");
                sql.append("CEP,BAIRRO,ENDERECO,COMPLEMENTO,CIDADE,ESTADO,TELEFONE,CONTATO,NUMERO,EMAIL,CPF,");
                sql.append("ROTA,SEQUENCIA,PESSOA,REGIME,DESTACAST,RETEMISS,RETEMIR,");
                sql.append("CELULAR,CONDICAO,ESPECIE,DATANASC,DS_OBSERVACAO)");

                sql.append(" VALUES(" + Float.toString(nuCodigo) +
                        ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ? )");

                // CONDICAO and ESPECIE are filled from the company parameters DS_DIASPARCELAMENTO
                // and DS_FORMA_PGTO_PADRAO only when inserting; the date is stored with dots, e.g.
                // 05/03/1990 becomes 05.03.1990.
                valores = new Object[] {
                        edtCpfCnpj.getText().toString(),
                        edtIERG.getText().toString(),
                        edtIE.getText().toString(),
                        edtRazao.getText().toString(),
                        edtFantasia.getText().toString(),
                        edtCEP.getText().toString(),
                        edtBairro.getText().toString(),
                        edtEndereco.getText().toString(),
                        edtComplemento.getText().toString(),
                        edtCidade.getText().toString(),
                        edtEstado.getText().toString(),
                        edtTelefone.getText().toString(),
                        edtContato.getText().toString(),
                        edtNumero.getText().toString(),
                        edtEmail.getText().toString(),
                        edtCpfCnpj.getText().toString(),
                        edtRota.getText().toString(),
                        edtSequencia.getText().toString(),
                        cPessoa,
                        cRegime,
                        cST,
                        cISS,
                        cIR,
                        edtCelular.getText().toString(),
                        BeeUtils.getParamEmpresaStr("DS_DIASPARCELAMENTO", db_r3Att),
                        BeeUtils.getParamEmpresaStr("DS_FORMA_PGTO_PADRAO", db_r3Att),
                        edtDataNascimento.getText().toString().replace("/", "."),
                        edtDsObservacao.getText().toString() };
            }
            else
            {
                // The UPDATE order differs from the INSERT: CONTATO comes after RETEMIR, and
                // CONDICAO and ESPECIE are not touched, so the values array below must be kept
                // aligned with this list and not with the INSERT one.
                sql.append("UPDATE CLIENTES SET CNPJ        =?,"+
                        "IERG        =?,"+
                        "IE_FISICA   =?,"+
                        "RAZAO       =?,"+
                        "NOME        =?,"+
                        "CEP         =?,"+
                        "BAIRRO      =?,"+
                        "ENDERECO    =?,"+
                        "COMPLEMENTO =?,"+
                        "CIDADE      =?,"+
                        "ESTADO      =?,"+
                        "TELEFONE    =?,"+
                        "NUMERO      =?,"+
                        "EMAIL       =?,"+
                        "CPF         =?,"+
                        "ROTA        =?,"+
                        "SEQUENCIA   =?,"+
                        "PESSOA      =?,"+
                        "REGIME      =?,"+
                        "DESTACAST   =?,"+
                        "RETEMISS    =?,"+
                        "RETEMIR     =?,"+
                        "CONTATO     =?,"+
                        "CELULAR     =?,"+
                        "DATANASC    =?, "+
                        "DS_OBSERVACAO =? ");
                // The code is written as a float literal, e.g. "where codigo=15.0" for code 15.
                sql.append(" where codigo=" + Float.toString(nuCodigo));

                valores = new Object[] {
                        edtCpfCnpj.getText().toString(),
                        edtIERG.getText().toString(),
                        edtIE.getText().toString(),
                        edtRazao.getText().toString(),
                        edtFantasia.getText().toString(),
                        edtCEP.getText().toString(),
                        edtBairro.getText().toString(),
                        edtEndereco.getText().toString(),
                        edtComplemento.getText().toString(),
                        edtCidade.getText().toString(),
                        edtEstado.getText().toString(),
                        edtTelefone.getText().toString(),
                        edtNumero.getText().toString(),
                        edtEmail.getText().toString(),
                        edtCpfCnpj.getText().toString(),
                        edtRota.getText().toString(),
                        edtSequencia.getText().toString(),
                        cPessoa,
                        cRegime,
                        cST,
                        cISS,
                        cIR,
                        edtContato.getText().toString(),
                        edtCelular.getText().toString(),
                        edtDataNascimento.getText().toString().replace("/", "."),
                        edtDsObservacao.getText().toString() };
            }


            db_r3.execSQL(sql.toString(), valores);

            // Reached only when execSQL succeeds; after a failure the error is shown and logged
            // and the form stays open with its contents.
            ignorar();

        }
        catch (Exception e)
        {
            final String cErro = "*** MENSAGEM DE ERRO *** " + e.getMessage(); // quando ocorre exceção
            xutil.showmessage(getActivity(),"SQL ERR",cErro.toString());
            xutil.SaveErrMensagem(cErro);

        }
    }

    /**
     * Shared exit path after a save or delete: refresh the client list first, then return to the
     * previous fragment.
     */
    public void ignorar()
    {
        atualizarLista();
        fragmentoVoltar();
    }

    /**
     * Asks for confirmation before deleting; "Não" only closes the dialog and "Sim" runs
     * ExcluirAgora. Nothing happens for a new client.
     */
    public void excluir()
    {
        if (!lNovo)
        {
            AlertDialog.Builder xBuilder=new AlertDialog.Builder(getActivity());
            xBuilder.setMessage("Excluir cliente?");
            xBuilder.setNegativeButton("Não", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            xBuilder.setPositiveButton("Sim", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    ExcluirAgora();
                }
            });
            xBuilder.show();
        }
    }

    public void ExcluirAgora()
    {
        util      xutil     = new util();

        // For device-created clients, any row in PEDIDO or in mensagem for this client blocks the
        // delete with a warning.
        if (cCodigoCliente.trim().substring(0,1).equals("-")) //Cliente cadastrado no aparelho
        {
            final String sql = "select * from PEDIDO where cliente="+cCodigoCliente;
            Cursor result = db_r3.rawQuery(""+sql,null);
            if (!result.isAfterLast()){
                xutil.showmessage(getActivity(),"Atenção","Tem pedido digitado com esse cliente. Não pode excluir!");
                return;
            }
            final String sql1 = "select * from mensagem where id_pessoa_para = "+cCodigoCliente;
            result = db_r3.rawQuery(""+sql1,null);
            if (!result.isAfterLast()){
                xutil.showmessage(getActivity(),"Atenção","Existe CRM(Visita) lançado com esse cliente. Não pode ser excluído!");
                return;
            }
        }

        // Deletes only from the terminal database; for a positive code this removes the local
        // copy, and the imported record in db_r3Att is left as it is.
        final String sql = "delete from clientes where codigo=" + cCodigoCliente;
        db_r3.execSQL(""+sql);

        this.ignorar();
    }

    /**
     * Finds the client list fragment by its class-name tag and asks it to reload; if the list is
     * not in the fragment manager, nothing happens.
     */
    private void atualizarLista() {
        Fragment f = getFragmentManager().findFragmentByTag(ClientesForm.class.getName());
        if (f != null) {
            ClientesForm clientesForm = (ClientesForm) f;
            clientesForm.atualizarLista();
        }
    }

    /**
     * Applies the current person type to the form: labels, keyboard type and document mask, which
     * exemption controls are visible, and whether the active registration field is locked because
     * it holds ISENTO.
     */
    public void alternaTipoPessoa()
    {
        if (btnTipoPessoa.getText().equals(TIPOPESSOA_JURIDICA))
        {
            lblCpfCnpj.setText("CNPJ: ");
            // Company documents use a capitalizing text keyboard and the CNPJ mask; the IE row is
            // hidden because IERG holds the company IE.
            edtCpfCnpj.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            addMascara("@@.@@@.@@@/@@@@-##", edtCpfCnpj);
            lblRazao.setText("Razão: ");
            lblFantasia.setText("Fantasia: ");
            lblIERG.setText("IE:");
            btnIsentoIERG.setVisibility(View.VISIBLE);
            LayoutIE.setVisibility(View.GONE);
            edtIERG.setEnabled(!ISENTO.equals(edtIERG.getText().toString()));
        }
        else
        {
            lblCpfCnpj.setText("CPF: ");
            // People get the phone keypad and the CPF mask; IERG becomes the RG, and the IE row
            // with its own exemption button is shown.
            edtCpfCnpj.setInputType(InputType.TYPE_CLASS_PHONE);
            addMascara("###.###.###-##", edtCpfCnpj);
            lblRazao.setText("Nome: ");
            lblFantasia.setText("Apelido: ");
            lblIERG.setText("RG:");
            btnIsentoIERG.setVisibility(View.GONE);
            LayoutIE.setVisibility(View.VISIBLE);
            edtIE.setEnabled(!ISENTO.equals(edtIE.getText().toString()));
        }
    }

    /**
     * Removes the previously installed shared watcher from the given field, installs a new one for
     * the pattern, and re-sets the current text so the existing content is reformatted by the new
     * mask.
     */
    public void addMascara(String mascara, EditText edt) {
        if (mask != null)
            edt.removeTextChangedListener(mask);

        mask = new MaskedWatcher(mascara);

        edt.addTextChangedListener(mask);
        edt.setText(edt.getText());
    }

    /**
     * Clears focus from EditTexts in the content panel and in LinearLayouts one level below it;
     * fields nested deeper are not reached.
     */
    public void limpaFocos() {
        for (int i = 0; i < pnlContent.getChildCount(); i++) {//for percorrendo cada componente 1º nivel
            View child = pnlContent.getChildAt(i); //criando uma variável do tipo view recebendo cada componente para poder ser avaliado
            if (child != null) { //se dentro do layout principal encontrar algum componente
                if (child instanceof LinearLayout) { //se o componente for um linearlayout, percorre seus filhos

                    for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {//for percorrendo cada componente 2º nivel
                        View child2 = ((ViewGroup) child).getChildAt(j);
                        if (child2 != null) {
                            if (child2 instanceof EditText) {
                                child2.clearFocus();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects every missing field into one message so the user sees all problems at once, and
     * calls gravar only when none is missing.
     */
    public void verificaeGrava()
    {
        Boolean bolOk = true;
        String strMsg = "Faltou preencher os campos: ";

        if (!bolCadastroBasico)
        {
            // The masked-length thresholds match the focus check: 14 characters for a full CPF and
            // 18 for a full CNPJ.
            if (btnTipoPessoa.getText().equals(TIPOPESSOA_FISICA))
            {
                if (edtCpfCnpj.getText().toString().trim().length() < 14) {
                    bolOk = false;
                    strMsg = strMsg + "\n *CPF";
                }
            }
            else
            {
                if (edtCpfCnpj.getText().toString().trim().length() < 18) {
                    bolOk = false;
                    strMsg = strMsg + "\n *CNPJ";
                }
            }
        }


        // Companies need both Fantasia and Razão; people need only the name, which lives in the
        // same edtRazao field.
        if (!btnTipoPessoa.getText().equals(TIPOPESSOA_FISICA) && (edtFantasia.getText().toString().trim().length() == 0)) {
            bolOk = false;
            strMsg = strMsg + "\n *Fantasia";
        }

        if (!btnTipoPessoa.getText().equals(TIPOPESSOA_FISICA) && (edtRazao.getText().toString().trim().length() == 0)) {
            bolOk = false;
            strMsg = strMsg + "\n *Razão";
        }
        if (btnTipoPessoa.getText().equals(TIPOPESSOA_FISICA) && (edtRazao.getText().toString().trim().length() == 0)) {
            bolOk = false;
            strMsg = strMsg + "\n *Nome";
        }
        if (edtEndereco.getText().toString().trim().length() == 0) {
            bolOk = false;
            strMsg = strMsg + "\n *Endereço";
        }
        if (edtBairro.getText().toString().trim().length() == 0) {
            bolOk = false;
            strMsg = strMsg + "\n *Bairro";
        }
        if (edtCEP.getText().toString().trim().length() == 0) {
            bolOk = false;
            strMsg = strMsg + "\n *CEP";
        }
        if (edtCidade.getText().toString().trim().length() == 0) {
            bolOk = false;
            strMsg = strMsg + "\n *Cidade";
        }
        if (edtEstado.getText().toString().trim().length() == 0) {
            bolOk = false;
            strMsg = strMsg + "\n *Estado";
        }

        // When the BeeTnc check is true, a birth date and at least one phone number with digits
        // (landline or cell) are also required.
        if (BeeTnc.isAgroMoura())
        {
            if (edtDataNascimento.getText().toString().trim().length() == 0) {
                bolOk = false;
                strMsg = strMsg + "\n *Data de nascimento";
            }
            if (getCharsFone(edtTelefone.getText().toString().trim()) == 0 && getCharsFone(edtCelular.getText().toString().trim()) == 0) {
                bolOk = false;
                strMsg = strMsg + "\n *Fone";
            }
        }

        if (bolOk)
            gravar();
        else
            BeeMsg.showMessage(getActivity(), "Aviso", strMsg);
    }

    /**
     * Counts the characters left after removing parentheses, dashes and spaces; null counts as 0.
     * Example: "(11) 3456-7890" becomes "1134567890", 10 characters, so the landline pattern is
     * kept.
     */
    public int getCharsFone(String fone) {
        if (fone == null)
            return 0;
        fone = fone.replace("(", "");
        fone = fone.replace(")", "");
        fone = fone.replace("-", "");
        fone = fone.replace(" ", "");

        return fone.length();
    }

    /**
     * Same stripping as getCharsFone but returns the text; the argument must not be null, and
     * callers pass field text.
     */
    public String getFone(String fone) {
        fone = fone.replace("(", "");
        fone = fone.replace(")", "");
        fone = fone.replace("-", "");
        fone = fone.replace(" ", "");

        return fone;
    }

    public void setDataNasc(String data)
    {
        final Calendar c = Calendar.getInstance();

        int anoHoje = c.get(Calendar.YEAR);
        int mesHoje = c.get(Calendar.MONTH);
        int diaHoje = c.get(Calendar.DAY_OF_MONTH);

        if ((data != null) && (!data.equals(""))) {
            int ano = 0;
            int mes = 0;
            int dia = 0;

            if (data.indexOf(".") > -1) {
                ano = Integer.valueOf(data.substring(6, 10));
                mes = Integer.valueOf(data.substring(3, 5));
                dia = Integer.valueOf(data.substring(0, 2));
            }
            else {
                ano = Integer.valueOf(data.substring(0, 4));
                mes = Integer.valueOf(data.substring(5, 7));
                dia = Integer.valueOf(data.substring(8, 10));
            }
        }
    }

  private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // chamado quando uma data é escolhida no diálogo
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            String vData = (util.strZero(ClientesCadastroForm.this.day,2)) + "/" +
                    (util.strZero(ClientesCadastroForm.this.month + 1,2)) + "/" +
                    (util.strZero(ClientesCadastroForm.this.year,4));

            edtDataNascimento.setText(vData);

        }
    };

    /**
     * Back goes to the previous fragment; true is returned for every key, marking each one as
     * handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }
        return true;
    }
}
