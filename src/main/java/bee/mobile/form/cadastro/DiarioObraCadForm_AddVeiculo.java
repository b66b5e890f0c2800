/*
 * Edits one vehicle entry of the diary record given by ID_DIARIO_OBRA and stores it in the local
 * OBRA_DO_VEICULO table. onActivityCreated reads the diary id and item id from the arguments,
 * opens two databases, binds the views and then loads any stored row. Vehicle data reaches the
 * shared EditText fields in three ways: a lookup in VEICULOS when the plate or internal-number
 * field loses focus, the bundle returned by the vehicle picker, or the stored row itself. The
 * employee picker replaces only the driver. Saving checks that vehicle and driver are filled,
 * updates or inserts the row with an FL_OPERACAO flag, and returns RESULT_OK to the caller.
 */
package bee.mobile.form.cadastro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bee.mobile.R;
import bee.mobile.form.lista.FuncionarioListaForm;
import bee.mobile.form.lista.VeiculoListaForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

public class DiarioObraCadForm_AddVeiculo extends BeeFragment {
    /**
     * Request codes that onActivityResult uses to tell the vehicle picker's reply from the
     * employee picker's.
     */
    private static final int RESULT_TELA_VEICULO = 1;
    private static final int RESULT_TELA_FUNCIONARIO = 2;
    private EditText codigoVeiculo, numeroVei,descricaoVei,modeloVei,marcaVei,corVei, placaVei,anoVei,tipoTrabalhoVei,numeroTrabalhoVei, codigoPessoa, descricaoPessoa;
    /**
     * Id of the vehicle last chosen by lookup or picker; it is only copied into codigoVeiculo,
     * which is the value that gets saved.
     */
    private int mCodigoVeiculo;
    private xConfig config;
    private LinearLayout layoutAddVeiculo;
    /**
     * Item id of the entry being edited. Zero, which is also what Bundle.getInt gives for a
     * missing key, means a new entry, and that makes gravarVeiculo insert instead of update.
     */
    private int mCodigoVeiculoMobile = 0;
    private TextView numeroTrabalhoVeiTitulo;
    private ImageView btnFuncionario, btnVeiculo;
    /**
     * db_r3Att is read for VEICULOS and FUNCIONARIOS; db_r3 holds OBRA_DO_VEICULO and takes every
     * read and write of the diary entry.
     */
    private SQLiteDatabase db_r3Att, db_r3;
    private int mCodigoDiarioObra;

    /**
     * Writes the form to OBRA_DO_VEICULO and leaves the fragment with RESULT_OK. If validation
     * fails, only an alert is shown and nothing is written.
     */
    public void gravarVeiculo() {
        if (validaCampos() == true) {
            try {
                ContentValues linhaReg = new ContentValues();
                // Every field is stored as the text shown on screen. The id fields are disabled
                // views filled in code, so they hold whatever the lookup, picker or stored row put
                // there.
                linhaReg.put("ID_DIARIO_OBRA", mCodigoDiarioObra);
                linhaReg.put("ID_VEICULO", codigoVeiculo.getText().toString());
                linhaReg.put("DS_VEICULO", descricaoVei.getText().toString());
                linhaReg.put("DS_MODELO", modeloVei.getText().toString());
                linhaReg.put("DS_FABRICANTE", marcaVei.getText().toString());
                linhaReg.put("DS_PLACA", placaVei.getText().toString());
                linhaReg.put("NR_INTERNO", numeroVei.getText().toString());
                linhaReg.put("NR_ANOMODELO", anoVei.getText().toString());
                linhaReg.put("DS_COR", corVei.getText().toString());
                // FL_TIPO comes from the tag, not the visible text. The tag holds the raw
                // FL_TRABALHAHORIMETRO or TIPO flag, while the text shows HORAS or M³. A null tag
                // is stored as null, which reads back as M³.
                linhaReg.put("FL_TIPO", tipoTrabalhoVei.getTag() != null ? tipoTrabalhoVei.getTag().toString() : null);
                linhaReg.put("NR_TIPO", numeroTrabalhoVei.getText().toString());
                linhaReg.put("ID_PESSOA",codigoPessoa.getText().toString());
                linhaReg.put("NM_PESSOA", descricaoPessoa.getText().toString());
                // Existing entry: the row is updated in place, and its FL_OPERACAO is chosen by
                // the query below.
                if (mCodigoVeiculoMobile > 0) {
                    // Looks for this row with FL_OPERACAO null or other than 'I'. If found, the
                    // row is flagged 'U'. Otherwise it gets 'I', so a row still pending as an
                    // insert stays an insert. Example: a row saved earlier as new with 'I' and
                    // edited again keeps 'I'.
                    Cursor rs = db_r3.rawQuery("select ID_VEICULO from OBRA_DO_VEICULO WHERE ID_DIARIO_OBRA ="
                            + mCodigoDiarioObra
                            + " AND ID_DIARIO_OBRA_ITEM_VEICULO ="
                            + mCodigoVeiculoMobile
                            + " AND (FL_OPERACAO IS NULL OR FL_OPERACAO <> 'I')", null);
                    rs.moveToFirst();
                    if (rs.getCount() > 0) {
                        linhaReg.put("FL_OPERACAO", "U");
                    } else {
                        linhaReg.put("FL_OPERACAO", "I");
                    }
                    rs.close();
                    // Both ids must match. If no row matches, the update changes zero rows.
                    db_r3.update("OBRA_DO_VEICULO", linhaReg,
                            "ID_DIARIO_OBRA_ITEM_VEICULO ="
                                    + mCodigoVeiculoMobile
                                    + " AND ID_DIARIO_OBRA ="
                                    + mCodigoDiarioObra,
                            null);
                } else {
                        // New id is the table-wide maximum plus one, across every diary, not per
                        // diary. Example: a highest stored item of 41 gives 42.
                        Cursor rs2 = db_r3.rawQuery("select max(ID_DIARIO_OBRA_ITEM_VEICULO) as CODIGO_MAX from OBRA_DO_VEICULO",
                                null);
                        rs2.moveToFirst();
                        linhaReg.put("ID_DIARIO_OBRA_ITEM_VEICULO", BeeUtils.getCursorInt(rs2, "CODIGO_MAX") + 1);
                        linhaReg.put("FL_OPERACAO", "I");
                        db_r3.insert("OBRA_DO_VEICULO", null, linhaReg);
                        rs2.close();
                }

                // Hides the keyboard while the fragment's view still exists, before going back.
                BeeUtils.esconderTeclado(getActivity(), getView());

                BeeMsg.showToast(getActivity(), "Veículo " + codigoVeiculo.getText() + " inserido/atualizado com sucesso!");

                // No intent is sent back; the caller sees only the result code.
                fragmentoVoltarComResultado(Activity.RESULT_OK, null);
            } catch (Exception ex) {
                BeeMsg.showAlert(getActivity(), "Ocorreu um erro ao salvar.");
            }
        } else {
            BeeMsg.showAlert(getActivity(), "Favor inserir veículo e motorista");
        }
    }

    /**
     * Only vehicle code and name and driver code and name are required. Model, plate, year, color
     * and work quantity may be empty.
     */
    public boolean validaCampos() {
        if(codigoVeiculo.getText().length() == 0
                || descricaoVei.getText().length() == 0
                || codigoPessoa.getText().length() == 0
                || descricaoPessoa.getText().length() == 0 ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears the descriptive fields before a lookup. codigoVeiculo, codigoPessoa and the tag of
     * tipoTrabalhoVei are left as they were. The plate and internal number the user just typed are
     * cleared too and come back only if a vehicle is found.
     */
    public void limparCampos() {
        descricaoVei.setText("");
        modeloVei.setText("");
        marcaVei.setText("");
        placaVei.setText("");
        tipoTrabalhoVei.setText("");
        numeroTrabalhoVei.setText("");
        numeroVei.setText("");
        anoVei.setText("");
        corVei.setText("");
        descricaoPessoa.setText("");
    }

    public void carregaVeiculoNumeroInterno(String numeroInterno) {
        carregaVeiculoDigitacao(numeroInterno, "NI");
    }
    public void carregaVeiculoPlaca(String placa) {
        carregaVeiculoDigitacao(placa, "PL");
    }

    /**
     * tipo "PL" filters by plate and "NI" by internal number. Any other tipo adds no filter and
     * passes null args, so the first active vehicle returned is taken.
     */
    public void carregaVeiculoDigitacao(String valor, String tipo) {
        try {
            limparCampos();

            StringBuilder builder = new StringBuilder();
            builder.append("select v.*, f.NM_FUNCIONARIO from VEICULOS v ");
            // The left join keeps vehicles with no matching employee, whose NM_FUNCIONARIO then
            // comes back null.
            builder.append(" left join FUNCIONARIOS f on (f.ID_PESSOA = v.ID_PESSOAMOTORISTA) ");
            // Only vehicles flagged active ('S') can be found.
            builder.append(" where fl_ativo = 'S'");
            String[] args = null;
            if ("PL".equals(tipo)) {
                // Hyphens are stripped and case is folded on both sides. Example: typing
                // "abc-1234" matches a stored "ABC1234" or "ABC-1234".
                builder.append(" and replace(upper(DS_PLACA), '-', '') = ?");
                args = new String[]{valor.replace("-","").toUpperCase()};
            } else if ("NI".equals(tipo)) {
                builder.append(" and NR_INTERNO = ?");
                args = new String[]{valor};
            }

            Cursor rs = db_r3Att.rawQuery(builder.toString(), args);
            rs.moveToFirst();
            // When several vehicles match, only the first row is used.
            if (rs.getCount() > 0) {
                mCodigoVeiculo = BeeUtils.getCursorInt(rs, "ID_VEICULO");
                codigoVeiculo.setText(String.valueOf(mCodigoVeiculo));
                descricaoVei.setText(BeeUtils.getCursorStr(rs, "DS_VEICULO"));
                modeloVei.setText(BeeUtils.getCursorStr(rs, "DS_MODELO"));
                marcaVei.setText(BeeUtils.getCursorStr(rs, "DS_FABRICANTE"));
                numeroVei.setText(BeeUtils.getCursorStr(rs, "NR_INTERNO"));
                anoVei.setText(String.valueOf(BeeUtils.getCursorInt(rs, "NR_ANOMODELO")));
                corVei.setText(BeeUtils.getCursorStr(rs, "DS_COR"));
                placaVei.setText(BeeUtils.getCursorStr(rs, "DS_PLACA"));
                // The raw FL_TRABALHAHORIMETRO flag goes into the tag for saving. "S" shows HORAS
                // with the title Horas, and every other value, null included, shows M³.
                tipoTrabalhoVei.setTag(BeeUtils.getCursorStr(rs, "FL_TRABALHAHORIMETRO"));
                if ("S".equals(BeeUtils.getCursorStr(rs, "FL_TRABALHAHORIMETRO"))) {
                    tipoTrabalhoVei.setText("HORAS");
                    numeroTrabalhoVeiTitulo.setText("Horas");
                } else {
                    tipoTrabalhoVei.setText("M³");
                    numeroTrabalhoVeiTitulo.setText("M³");
                }
                // The work quantity belongs to the diary entry, not the vehicle, so it is cleared
                // rather than kept from a previous vehicle.
                numeroTrabalhoVei.setText("");
                // The vehicle's registered driver is proposed and can still be replaced through
                // the employee picker.
                codigoPessoa.setText(String.valueOf(BeeUtils.getCursorInt(rs, "ID_PESSOAMOTORISTA")));
                descricaoPessoa.setText(BeeUtils.getCursorStr(rs, "NM_FUNCIONARIO"));
                BeeUtils.esconderTeclado(getActivity(), numeroVei);
            } else {
                BeeMsg.showToast(getActivity(), "Veículo não localizado!");
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form from the stored diary entry. With item id 0 the query searches for item 0
     * and, when nothing is found, leaves the fields as laid out.
     */
    public void carregaVeiculo() {
        try {
            String sql = "select * from OBRA_DO_VEICULO where ID_DIARIO_OBRA =" + mCodigoDiarioObra + " and ID_DIARIO_OBRA_ITEM_VEICULO = " + mCodigoVeiculoMobile;
            Cursor rs = db_r3.rawQuery("" + sql, null);
            rs.moveToFirst();

            if (rs.getCount() > 0) {
                codigoVeiculo.setText(BeeUtils.getCursorStr(rs, "ID_VEICULO"));
                descricaoVei.setText(BeeUtils.getCursorStr(rs, "DS_VEICULO"));
                modeloVei.setText(BeeUtils.getCursorStr(rs, "DS_MODELO"));
                marcaVei.setText(BeeUtils.getCursorStr(rs, "DS_FABRICANTE"));
                placaVei.setText(BeeUtils.getCursorStr(rs, "DS_PLACA"));
                numeroVei.setText(BeeUtils.getCursorStr(rs, "NR_INTERNO"));
                anoVei.setText(String.valueOf(BeeUtils.getCursorInt(rs, "NR_ANOMODELO")));
                corVei.setText(BeeUtils.getCursorStr(rs, "DS_COR"));
                // Here the hours-or-volume flag comes from the stored FL_TIPO copy instead of the
                // vehicle table, using the same "S" rule as the lookup.
                tipoTrabalhoVei.setTag(BeeUtils.getCursorStr(rs, "FL_TIPO"));
                if("S".equals(BeeUtils.getCursorStr(rs, "FL_TIPO"))) {
                    tipoTrabalhoVei.setText("HORAS");
                    numeroTrabalhoVeiTitulo.setText("Horas");
                } else {
                    tipoTrabalhoVei.setText("M³");
                    numeroTrabalhoVeiTitulo.setText("M³");
                }
                // Read as a float, so a stored 5 is shown as "5.0".
                numeroTrabalhoVei.setText(String.valueOf(BeeUtils.getCursorFloat(rs, "NR_TIPO")));
                codigoPessoa.setText(BeeUtils.getCursorStr(rs, "ID_PESSOA"));
                descricaoPessoa.setText(BeeUtils.getCursorStr(rs, "NM_PESSOA"));
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
            String strError = "*** MENSAGEM DE ERRO *** " + e.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", strError);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or other results leave the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // The vehicle picker returns the vehicle and its driver in the extras, and they fill
            // the same fields as a typed lookup. TIPO plays the role of FL_TRABALHAHORIMETRO.
            if (requestCode == RESULT_TELA_VEICULO) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        mCodigoVeiculo = bundle.getInt("CODIGOVEICULO");
                        codigoVeiculo.setText(String.valueOf(mCodigoVeiculo));
                        descricaoVei.setText(bundle.getString("VEICULO"));
                        modeloVei.setText(bundle.getString("MODELO"));
                        marcaVei.setText(bundle.getString("MARCA"));
                        numeroVei.setText(bundle.getString("NUMERO"));
                        anoVei.setText(String.valueOf(bundle.getInt("ANO")));
                        corVei.setText(bundle.getString("COR"));
                        placaVei.setText(bundle.getString("PLACA"));
                        tipoTrabalhoVei.setTag(bundle.getString("TIPO"));
                        if ("S".equals(bundle.getString("TIPO"))) {
                            tipoTrabalhoVei.setText("HORAS");
                            numeroTrabalhoVeiTitulo.setText("Horas");
                        } else {
                            tipoTrabalhoVei.setText("M³");
                            numeroTrabalhoVeiTitulo.setText("M³");
                        }
                        numeroTrabalhoVei.setText("");
                        codigoPessoa.setText(String.valueOf(bundle.getInt("CODIGOMOTORISTA")));
                        descricaoPessoa.setText(bundle.getString("NOMEMOTORISTA"));
                    }
                }
            } else if (requestCode == RESULT_TELA_FUNCIONARIO) {
                int codigo = data.getExtras().getInt("CODIGO");
                String nome = data.getExtras().getString("NOME");
                codigoPessoa.setText(String.valueOf(codigo));
                descricaoPessoa.setText(nome);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_diarioobracadform_veiculo_add, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base class sets the toolbar title, subtitle, icon and back-style menu for this
        // screen.
        super.onActivityCreated(
                savedInstanceState,
                "Diário de Obra",
                "Veículo",
                R.drawable.ic_toolbar_diarioobra,
                MainActivity.TIPO_MENU.MENU_BACK);

        Bundle bundle = this.getArguments();
        // The arguments bundle must be present; CONFIG, ID_DIARIO_OBRA and
        // ID_DIARIO_OBRA_ITEM_VEICULO come from it.
        config = (xConfig)bundle.getSerializable("CONFIG");
         mCodigoDiarioObra = bundle.getInt("ID_DIARIO_OBRA");
        mCodigoVeiculoMobile = bundle.getInt("ID_DIARIO_OBRA_ITEM_VEICULO");

        // Only an existing entry shows its item id in the subtitle.
        if (mCodigoVeiculoMobile > 0) {
            setActionBarSubTitle("Veículo (cód: " + mCodigoVeiculoMobile + ")");
        }

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        // Codes and descriptive fields are read-only and filled in code. Only plate, internal
        // number and work quantity take typing.
        codigoVeiculo = (EditText) findViewById(R.id.codigo_veiculo); codigoVeiculo.setEnabled(false);
        codigoPessoa = (EditText)findViewById(R.id.codigo_motorista); codigoPessoa.setEnabled(false);
        descricaoVei = (EditText) findViewById(R.id.nome_veiculo); descricaoVei.setEnabled(false);
        modeloVei = (EditText) findViewById(R.id.modelo_veiculo); modeloVei.setEnabled(false);
        marcaVei = (EditText) findViewById(R.id.fabricante_veiculo); marcaVei.setEnabled(false);
        placaVei = (EditText) findViewById(R.id.placa_veiculo); placaVei.setEnabled(true);
        // Leaving the plate field starts the lookup, even when the text is empty or unchanged, and
        // that clears the other fields first.
        placaVei.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(! hasFocus) {
                    carregaVeiculoPlaca(((EditText)v).getText().toString());
                }
            }
        });
        numeroVei = (EditText) findViewById(R.id.numero_interno); numeroVei.setEnabled(true);
        // Same rule for the internal number: every loss of focus runs a new lookup.
        numeroVei.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(! hasFocus) {
                   carregaVeiculoNumeroInterno(((EditText)v).getText().toString());
                }
            }
        });
        anoVei = (EditText) findViewById(R.id.anomodelo_veiculo); anoVei.setEnabled(false);
        corVei = (EditText) findViewById(R.id.cor_veiculo); corVei.setEnabled(false);
        descricaoPessoa = (EditText) findViewById(R.id.nome_proprietario); descricaoPessoa.setEnabled(false);
        tipoTrabalhoVei = (EditText) findViewById(R.id.tipo_trabalho_veiculo); tipoTrabalhoVei.setEnabled(false);
        numeroTrabalhoVeiTitulo = (TextView) findViewById(R.id.numero_trabalho);
        numeroTrabalhoVei = (EditText) findViewById(R.id.numero_trabalho_veiculo);
        layoutAddVeiculo = (LinearLayout) findViewById(R.id.LayoutAddVeiculo);

        btnFuncionario = (ImageView) findViewById(R.id.btnFuncionario);
        // The picker receives this fragment's own arguments bundle and replies with
        // RESULT_TELA_FUNCIONARIO.
        btnFuncionario.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeeUtils.navegacao(FuncionarioListaForm.class, bundle, true, DiarioObraCadForm_AddVeiculo.this, RESULT_TELA_FUNCIONARIO);
            }
        });
        btnVeiculo = (ImageView) findViewById(R.id.btnVeiculo);
        btnVeiculo.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vehicle picker replies with RESULT_TELA_VEICULO to onActivityResult.
                BeeUtils.navegacao(VeiculoListaForm.class, bundle, true, DiarioObraCadForm_AddVeiculo.this, RESULT_TELA_VEICULO);
            }
        });

        Button btnSalvar = (Button) findViewById(R.id.btnSalvar);
        btnSalvar.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                gravarVeiculo();
            }
        });

        Button btnVoltar = (Button) findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                fragmentoVoltar();
            }
        });

        // Runs last because it writes into the views bound above.
        carregaVeiculo();
    }

    /**
     * Back goes through fragmentoVoltar. The method returns true for every key code, back or not.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            fragmentoVoltar();
        }

        return true;
    }
}
