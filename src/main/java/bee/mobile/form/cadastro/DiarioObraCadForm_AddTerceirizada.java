/*
 * Edits one outsourced-company entry of a work diary in the local table OBRA_DO_TERCEIRIZADA,
 * holding a company code and name plus a free-text worker name and function. onActivityCreated
 * reads the diary id and the item id ID_DIARIO_OBRA_ITEM_TERC from the arguments, binds the fields
 * and calls carregaTerceirizada to fill them from a stored row. The company is picked in
 * TerceirizadaListaForm, handled by onActivityResult, or looked up by code in TERCEIRIZADAS
 * through buscarEmpresa. gravarTerceirizada updates the row when the item id is positive and
 * otherwise inserts one under a new item id, then closes with RESULT_OK.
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

import bee.mobile.R;
import bee.mobile.form.lista.TerceirizadaListaForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

public class DiarioObraCadForm_AddTerceirizada extends BeeFragment {

    /**
     * mCodigoTerceirizada is the row key ID_DIARIO_OBRA_ITEM_TERC. It is 0 for a new entry and
     * decides insert versus update. mCodigoEmpresa only records the last company picked from the
     * list, and its sign decides whether the worker and function fields are enabled.
     */
    private int mCodigoDiarioObra, mCodigoEmpresa, mCodigoTerceirizada;
    private LinearLayout layoutAddTerc;
    private EditText codEmp, empresa, funcionario,funcao;
    /**
     * db_r3 holds the diary table read and written here. db_r3Att is read only by buscarEmpresa,
     * for the TERCEIRIZADAS register.
     */
    private SQLiteDatabase db_r3, db_r3Att;
    private ImageView btnTerceirizada;
    private xConfig xconfig;

	/**
	 * Saves only when the company code, company name and worker name are filled and the function
	 * is non-empty. Rows are keyed by item id, not by company, so the insert path places no limit
	 * on how many rows one company has in a diary.
	 */
	public void gravarTerceirizada() {

		if (validaCampos()) {

			if (BeeUtils.verificaVazio(funcao.getText().toString())) {
				BeeMsg.showAlert(getActivity(), "A função deve ser informada!");
				return;
			}

			try {

				ContentValues initialValues = new ContentValues();
				initialValues.put("ID_DIARIO_OBRA", mCodigoDiarioObra);
				initialValues.put("ID_PESSOA", codEmp.getText().toString());
				initialValues.put("NM_PESSOA", empresa.getText().toString());
				initialValues.put("NM_FUNCIONARIO", funcionario.getText().toString());
				initialValues.put("DS_FUNCAO", funcao.getText().toString());

				// When editing an existing item, a stored null or 'U' flag gives 'U'. A row still
				// flagged 'I' keeps 'I'.
				if (mCodigoTerceirizada > 0) {

                    // Verifica se o funcionário já possui a operação de inserção (interna)
                    String sql = " select ID_PESSOA" +
                                 " from OBRA_DO_TERCEIRIZADA" +
                                 " WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra +
                                 " AND ID_DIARIO_OBRA_ITEM_TERC =" + mCodigoTerceirizada +
                                 " AND (FL_OPERACAO IS NULL OR FL_OPERACAO <> 'I')";

                    Cursor cursor = db_r3.rawQuery("" + sql, null);
                    cursor.moveToFirst();

                    if ( cursor.getCount() > 0 ) {
                        initialValues.put("FL_OPERACAO", "U");
                    } else {
                        initialValues.put("FL_OPERACAO", "I");
                    }

                    cursor.close();

					// The update rewrites company, worker and function on the same item id within
					// this diary.
					db_r3.update("OBRA_DO_TERCEIRIZADA", initialValues, "ID_DIARIO_OBRA_ITEM_TERC =" + mCodigoTerceirizada + " AND ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);

				} else {

					// Buscando o próximo código disponível na tabela e atualizando
					// tudo
					String sql_Cod_Max = "select max(ID_DIARIO_OBRA_ITEM_TERC) as CODIGO_MAX from OBRA_DO_TERCEIRIZADA";
					Cursor cursor = db_r3.rawQuery("" + sql_Cod_Max, null);
					cursor.moveToFirst();
					int proximoCodigoTerceirizada = BeeUtils.getCursorInt(cursor, "CODIGO_MAX") + 1;
					initialValues.put("ID_DIARIO_OBRA_ITEM_TERC", proximoCodigoTerceirizada);
					initialValues.put("FL_OPERACAO", "I");
					
					db_r3.insert("OBRA_DO_TERCEIRIZADA", null, initialValues);

					cursor.close();

				}

                BeeUtils.esconderTeclado(getActivity(), getView());
                // The toast shows the company code from the field, not the item id.
                BeeMsg.showToast(getActivity(), "Terceirizada " + codEmp.getText() + " inserido/atualizado com sucesso!");
                fragmentoVoltarComResultado(Activity.RESULT_OK, null);

			} catch (Exception ex) {
                BeeMsg.showAlert(getActivity(), "Ocorreu um erro ao salvar.");
			}
		} else {
			BeeMsg.showAlert(getActivity(), "Favor adicionar empresa terceirizada e funcionário");
		}
	}

	// Método que verifica se todos os campos obrigatórios foram preenchidos
	public boolean validaCampos() {
		
		// The function field is checked separately in gravarTerceirizada so that it gets its own
		// message.
		if (codEmp.getText().length() == 0 || empresa.getText().length() == 0
				|| funcionario.getText().length() == 0) {
            return false;
		}
		
		return true;
	}

	// Método que preenche os campos com os dados da Empresa Terceirizada
	// gravada na Tabela Obra do Terceirizada
	public void carregaTerceirizada() {

        // Runs once, at the end of onActivityCreated. If no row matches this diary and item id,
        // the fields stay blank.
        try {

            String sql = "select ID_PESSOA, NM_PESSOA, NM_FUNCIONARIO, DS_FUNCAO" +
                         " from OBRA_DO_TERCEIRIZADA" +
                         " where ID_DIARIO_OBRA =" + mCodigoDiarioObra +
                         " and ID_DIARIO_OBRA_ITEM_TERC= " + mCodigoTerceirizada;

            Cursor cursor = db_r3.rawQuery("" + sql, null);
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                codEmp.setText(BeeUtils.getCursorStr(cursor, "ID_PESSOA"));
                empresa.setText(BeeUtils.getCursorStr(cursor, "NM_PESSOA"));
                funcionario.setText(BeeUtils.getCursorStr(cursor, "NM_FUNCIONARIO"));
                funcao.setText(BeeUtils.getCursorStr(cursor, "DS_FUNCAO"));
            }

            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();

            String mensagem = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", mensagem);
        }

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // requestCode is not checked, so any OK result is taken as a company pick. A cancelled
        // return leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // Extraindo bundle com o código e o nome da terceirizada
            mCodigoEmpresa = data.getExtras().getInt("CODIGOTERCEIRIZADA");
            String nomeEmpresa = data.getExtras().getString("NOMETERCEIRIZADA");

            codEmp.setText(String.valueOf(mCodigoEmpresa));
            empresa.setText(nomeEmpresa);
            // The worker name and function open only for a positive company code. Code and company
            // name stay disabled.
            funcionario.setEnabled(mCodigoEmpresa>0);
            funcao.setEnabled(mCodigoEmpresa>0);

        }

    }

	// Método que preenche o nome da Empresa Terceirizada de acordo com o
	// Código inserido no EditText
	public void buscarEmpresa() {

        // Fills only the company name; the worker and function fields are left untouched. An empty
        // code, or no match in TERCEIRIZADAS, clears the name.
        if ( codEmp.length() > 0 ) {

            try {

                String sql = "select * from TERCEIRIZADAS where ID_PESSOA = " + codEmp.getText();
                Cursor cursor = db_r3Att.rawQuery("" + sql, null);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    empresa.setText(BeeUtils.getCursorStr(cursor, "NM_PESSOA"));
                } else {
                    empresa.setText("");
                }

                cursor.close();

            } catch (Exception ex) {
                ex.printStackTrace();

                String mensagem = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
                BeeMsg.showMessage(getActivity(), "SQL ERR", mensagem);
            }

        } else {
            empresa.setText("");
        }

	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_diarioobracadform_terceirizada_add, container, false);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        // Passes the toolbar title, subtitle, icon and back-style menu to BeeFragment. The
        // subtitle is replaced below when an existing item is being edited.
        super.onActivityCreated(savedInstanceState, "Diário de Obra", "Terceirizada", R.drawable.ic_toolbar_diarioobra, MainActivity.TIPO_MENU.MENU_BACK);

		final Bundle bundle = getArguments();
		xconfig = (xConfig) bundle.getSerializable("CONFIG");
		mCodigoDiarioObra = bundle.getInt("ID_DIARIO_OBRA");
		// A missing key reads as 0 and marks a new entry. In that case no subtitle is set, and the
		// worker and function fields stay disabled until a company is picked.
		mCodigoTerceirizada = bundle.getInt("ID_DIARIO_OBRA_ITEM_TERC");

        // Alterando subtitle action bar para o cabeçalho do fragmento
        if(mCodigoTerceirizada>0) {
            setActionBarSubTitle("Terceirizada (cód: " + mCodigoTerceirizada + ")");
        }

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        codEmp = (EditText) findViewById(R.id.codigo_emp);
        codEmp.setEnabled(false);

        empresa = (EditText) findViewById(R.id.nome_empresa);
        empresa.setEnabled(false);

        funcionario = (EditText) findViewById(R.id.nome_funcionario);
        funcionario.setEnabled(mCodigoTerceirizada>0);

        funcao = (EditText) findViewById(R.id.funcao_terceirizada);
        funcao.setEnabled(mCodigoTerceirizada>0);

        layoutAddTerc = (LinearLayout) findViewById(R.id.LayoutAddTerceirizada);
        layoutAddTerc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Carregando a empresa com base no código informado
                buscarEmpresa();
            }
        });

        btnTerceirizada = (ImageView) findViewById(R.id.btnTerceirizada);
        // The fragment's own argument bundle is forwarded to the list with request code 1.
        btnTerceirizada.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Abre a lista de terceirizadas
                BeeUtils.navegacao(TerceirizadaListaForm.class, bundle, true, DiarioObraCadForm_AddTerceirizada.this, 1);
            }
        });

        Button btnSalvar = (Button) findViewById(R.id.btnSalvar);
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				gravarTerceirizada();

			}
		});

        Button btnVoltar = (Button) findViewById(R.id.btnVoltar);
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                fragmentoVoltar();

			}
		});

		// This must come after the views are bound, because it writes into them.
		carregaTerceirizada();
	}

	/**
	 * Back closes the fragment. Every key code, back or not, is reported as handled by returning
	 * true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            fragmentoVoltar();
			break;
		}
		
		return true;
	}

}
