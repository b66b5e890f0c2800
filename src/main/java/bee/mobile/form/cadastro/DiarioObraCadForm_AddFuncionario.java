/*
 * Edits one worker row of a work diary in the local table OBRA_DO_FUNCIONARIO. onActivityCreated
 * reads the diary and worker ids from the fragment arguments, binds the fields and calls
 * carregaFuncionarios to fill them from any stored row. The worker is chosen in
 * FuncionarioListaForm, whose result arrives in onActivityResult, or is looked up by code in
 * FUNCIONARIOS through buscarFuncionario. gravarFuncionario then inserts or updates the row, sets
 * FL_OPERACAO and closes the fragment with RESULT_OK. mCodigoFuncionario is the shared key: it
 * starts from the arguments, is replaced by a list pick, and keys every query on the diary table.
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
import bee.mobile.form.lista.FuncionarioListaForm;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

public class DiarioObraCadForm_AddFuncionario extends BeeFragment {

    /**
     * mCodigoDiarioObra comes only from the arguments. mCodigoFuncionario starts from the
     * arguments and is overwritten by a list pick. It, not the code field's text, keys the
     * existence checks, the load and the update WHERE clause.
     */
    private int mCodigoDiarioObra, mCodigoFuncionario;
    private LinearLayout layoutAddFuncionario,layoutFuncionario;
    private EditText codigoFuncionario,nomeFuncionario,funcaoFuncionario;
    /**
     * db_r3 holds the diary table read and written here. db_r3Att is read only by
     * buscarFuncionario, for the FUNCIONARIOS register.
     */
    private SQLiteDatabase db_r3, db_r3Att;
    private ImageView btnFuncionario;
    private xConfig xconfig;

	/**
	 * Checks come first and in this order: missing code or name, then an empty function. Only
	 * after both pass is the database touched. On success it hides the keyboard and closes with
	 * RESULT_OK. On any exception it shows an alert and the form stays open.
	 */
	public void gravarFuncionario() {

		if (validaCampos()) {

			if (BeeUtils.verificaVazio(funcaoFuncionario.getText().toString())) {
				BeeMsg.showAlert(getActivity(), "A função deve ser informada!");
				return;
			}

			try {

				ContentValues initialValues = new ContentValues();
				initialValues.put("ID_DIARIO_OBRA", mCodigoDiarioObra);
				// ID_PESSOA is written from the code field's text, while the existence check and
				// the update WHERE clause below use mCodigoFuncionario. After a list pick both
				// hold the same value.
				initialValues.put("ID_PESSOA", codigoFuncionario.getText().toString());
				initialValues.put("NM_PESSOA", nomeFuncionario.getText().toString());
				initialValues.put("DS_FUNCAO", funcaoFuncionario.getText().toString());

                // Verifica se o funcionário já está na lista
                String sql = " select ID_PESSOA" +
                             " from OBRA_DO_FUNCIONARIO" +
                             " WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra +
                             " AND ID_PESSOA =" + mCodigoFuncionario;

                Cursor cursor = db_r3.rawQuery("" + sql, null);
                cursor.moveToFirst();

                // An existing row for this diary and worker is updated in place rather than
                // inserted again, so saving the same worker twice rewrites one row.
                if ( cursor.getCount() > 0 ) {

                    // Verifica se o funcionário já possui a operação de inserção (interna)
                    String sqlOperacao = " select ID_PESSOA" +
                                         " from OBRA_DO_FUNCIONARIO" +
                                         " WHERE ID_DIARIO_OBRA =" + mCodigoDiarioObra +
                                         " AND ID_PESSOA =" + mCodigoFuncionario +
                                         " AND (FL_OPERACAO IS NULL OR FL_OPERACAO <> 'I')";

                    Cursor cursorOperacao = db_r3.rawQuery("" + sqlOperacao, null);
                    cursorOperacao.moveToFirst();

                    // A stored FL_OPERACAO of null or 'U' gives 'U'. A stored 'I' keeps 'I', so a
                    // row still flagged for insertion is not turned into an update.
                    if ( cursorOperacao.getCount() > 0 ) {
                        initialValues.put("FL_OPERACAO", "U");
                    } else {
                        initialValues.put("FL_OPERACAO", "I");
                    }

                    cursorOperacao.close();

                    db_r3.update("OBRA_DO_FUNCIONARIO", initialValues, "ID_PESSOA=" + mCodigoFuncionario + " AND ID_DIARIO_OBRA =" + mCodigoDiarioObra, null);

                } else {

                    // A brand-new row is always flagged 'I'.
                    initialValues.put("FL_OPERACAO", "I");
                    db_r3.insert("OBRA_DO_FUNCIONARIO", null, initialValues);

                }

                cursor.close();

                BeeUtils.esconderTeclado(getActivity(), getView());
                BeeMsg.showToast(getActivity(), "Funcionário " + String.valueOf(mCodigoFuncionario) + " inserido/atualizado com sucesso!");
                // No data is returned, so the caller learns only that a save happened, not which
                // worker was saved.
                fragmentoVoltarComResultado(Activity.RESULT_OK, null);

			} catch (Exception ex) {
                BeeMsg.showAlert(getActivity(), "Ocorreu um erro ao salvar.");
			}

		} else {
			BeeMsg.showAlert(getActivity(), "Favor adicionar um funcionário.");
		}
	}

	// Método que verifica se todos os campos obrigatórios foram preenchidos
	public boolean validaCampos() {

        // The function field is checked separately in gravarFuncionario so that it gets its own
        // message.
        if ( codigoFuncionario.getText().length()  == 0 || nomeFuncionario.getText().length()  == 0 ) {
            return false;
        }

		return true;
	}

	// Método que preenche os campos com os dados do Funcionário gravado na
	// Tabela Obra do Funcionário
	public void carregaFuncionarios() {

        // Runs once, at the end of onActivityCreated. If no row matches this diary and worker, the
        // fields stay empty.
        try {

            String sql = "select id_pessoa, nm_pessoa, ds_funcao" +
                         " from OBRA_DO_FUNCIONARIO" +
                         " where ID_DIARIO_OBRA =" + mCodigoDiarioObra +
                         " and ID_PESSOA = " + mCodigoFuncionario;

            Cursor cursor = db_r3.rawQuery("" + sql, null);
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                codigoFuncionario.setText(BeeUtils.getCursorStr(cursor, "ID_PESSOA"));
                nomeFuncionario.setText(BeeUtils.getCursorStr(cursor, "NM_PESSOA"));
                funcaoFuncionario.setText(BeeUtils.getCursorStr(cursor, "DS_FUNCAO"));
            }

            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();

            String mensagem = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
            BeeMsg.showMessage(getActivity(), "SQL ERR", mensagem);
        }

	}

	// Método que preenche o nome e a função de acordo com o Código do
	// Funcionário inserido no EditText
	public void buscarFuncionario() {

        // An empty code clears the name and function without querying. A code with no match in
        // FUNCIONARIOS clears them too.
        if ( codigoFuncionario.length() > 0 ) {

            try {

                String sql = "select nm_funcionario, ds_setor from FUNCIONARIOS where ID_PESSOA = " + codigoFuncionario.getText();

                Cursor cursor = db_r3Att.rawQuery("" + sql, null);
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    nomeFuncionario.setText(BeeUtils.getCursorStr(cursor, "NM_FUNCIONARIO"));
                    funcaoFuncionario.setText(BeeUtils.getCursorStr(cursor, "DS_SETOR"));
                } else {
                    nomeFuncionario.setText("");
                    funcaoFuncionario.setText("");
                }

                cursor.close();

            } catch (Exception ex) {
                ex.printStackTrace();

                String mensagem = "*** MENSAGEM DE ERRO *** " + ex.getMessage();
                BeeMsg.showMessage(getActivity(), "SQL ERR", mensagem);
            }

        } else {

            nomeFuncionario.setText("");
            funcaoFuncionario.setText("");
        }

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result is taken as a worker pick. A cancelled
        // return leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Extraindo bundle com o código, nome e função do funcionário
            mCodigoFuncionario = data.getExtras().getInt("CODIGO");
            String nomeFuncionario = data.getExtras().getString("NOME");
            String nomeFuncao = data.getExtras().getString("FUNCAO");

            codigoFuncionario.setText(String.valueOf(mCodigoFuncionario));
            this.nomeFuncionario.setText(nomeFuncionario);
            funcaoFuncionario.setText(nomeFuncao);
            // Only the function becomes editable, and only for a positive code. Code and name stay
            // disabled, so they change only through the list.
            funcaoFuncionario.setEnabled(mCodigoFuncionario > 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_diarioobracadform_funcionario_add, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Passes the toolbar title, subtitle, icon and back-style menu to BeeFragment. The
        // subtitle is replaced just below when an existing worker is being edited.
        super.onActivityCreated(savedInstanceState, "Diário de Obra", "Funcionário", R.drawable.ic_toolbar_diarioobra, MainActivity.TIPO_MENU.MENU_BACK);

        final Bundle bundle = getArguments();
		xconfig = (xConfig) bundle.getSerializable("CONFIG");
		mCodigoDiarioObra = bundle.getInt("ID_DIARIO_OBRA");
		// A missing ID_PESSOA reads as 0 and marks a new entry. In that case no subtitle is set
		// and the function field starts disabled.
		mCodigoFuncionario = bundle.getInt("ID_PESSOA");

        // Alterando subtitle action bar para o cabeçalho do fragmento
        if(mCodigoFuncionario>0) {
            setActionBarSubTitle("Funcionário (cód: " + mCodigoFuncionario + ")");
        }

        db_r3Att = BeeDB.getDB3_user();
        db_r3 = BeeDB.getDB3();

        codigoFuncionario = (EditText) findViewById(R.id.codigo_func);
        codigoFuncionario.setEnabled(false);

        nomeFuncionario = (EditText) findViewById(R.id.nome_func);
        nomeFuncionario.setEnabled(false);

        funcaoFuncionario = (EditText) findViewById(R.id.funcao_func);
        funcaoFuncionario.setEnabled(mCodigoFuncionario>0);

        layoutFuncionario = (LinearLayout) findViewById(R.id.LayoutFuncionario);

        layoutAddFuncionario = (LinearLayout) findViewById(R.id.LayoutAddFuncionario);
        // Tapping this layout re-reads the name and function from FUNCIONARIOS for the code
        // currently shown.
        layoutAddFuncionario.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buscarFuncionario();
            }
        });

        btnFuncionario = (ImageView) findViewById(R.id.btnFuncionario);
        // The fragment's own argument bundle is forwarded to the list with request code 1.
        btnFuncionario.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Abre a lista de funcionários
                BeeUtils.navegacao(FuncionarioListaForm.class, bundle, true, DiarioObraCadForm_AddFuncionario.this, 1);
            }
        });

        Button btnSalvar = (Button) findViewById(R.id.btnSalvar);
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				gravarFuncionario();

			}
		});

        Button btnVoltar = (Button) findViewById(R.id.btnVoltar);
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                fragmentoVoltar();

			}
		});

		// This must come after the views are bound, because it writes into them.
		carregaFuncionarios();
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
