/*
 * Builds a form of labelled fields in code, fills it from the r3 database and the xConfig passed
 * in, and writes the values back on Gravar. Addresses, ports and password go to CONEXOES, while
 * user, company, seller and connection type go to CONFIGLOCAL. Only when both writes succeed is
 * the in-memory xConfig updated, the activity reloaded and the screen closed. Ignorar leaves
 * without saving.
 */
package bee.mobile;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeUtils;

/**
 * Connection screen: server address and port (internet and local), user and password, company
 * and seller, and the connection used (INTERNET or LOCAL). It writes CONEXOES and CONFIGLOCAL in
 * r3, where BeeConexao.getConexao reads them. With ORIGEM_CONFIGURACAO (the user was just changed
 * in ConfiguracaoLocalForm) the password starts empty.
 */
public class ConfigurarForm extends BeeFragment {

	/**
	 * Taken from the arguments; gravar changes its user, company and seller after a successful
	 * save.
	 */
	xConfig xconfig;
	/**
	 * Obtained once in onActivityCreated and used for every read and write on this screen.
	 */
	SQLiteDatabase db_r3;

	EditText txtEndereco, txtPorta, txtEnderecoLocal, txtPortaLocal;
	EditText txtNomeUsuario, txtSenha, txtIdEmpresa, txtIdVendedor;
	Button btnConexao, btnGravar, btnIgnorar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		Context c = inflater.getContext();
		LinearLayout tela = new LinearLayout(c);
		tela.setOrientation(LinearLayout.VERTICAL);
		tela.setPadding(16, 16, 16, 16);

		txtEndereco = campo(tela, "Endereço do servidor (internet)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		txtPorta = campo(tela, "Porta (internet)", InputType.TYPE_CLASS_NUMBER);
		txtEnderecoLocal = campo(tela, "Endereço do servidor (local)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		txtPortaLocal = campo(tela, "Porta (local)", InputType.TYPE_CLASS_NUMBER);
		txtNomeUsuario = campo(tela, "Usuário", InputType.TYPE_CLASS_TEXT);
		txtSenha = campo(tela, "Senha", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txtIdEmpresa = campo(tela, "Empresa", InputType.TYPE_CLASS_NUMBER);
		txtIdVendedor = campo(tela, "Vendedor", InputType.TYPE_CLASS_NUMBER);
		rotulo(tela, "Conexão");
		btnConexao = new Button(c);
		tela.addView(btnConexao);

		LinearLayout botoes = new LinearLayout(c);
		btnGravar = new Button(c);
		btnGravar.setText("Gravar");
		botoes.addView(btnGravar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btnIgnorar = new Button(c);
		btnIgnorar.setText("Ignorar");
		botoes.addView(btnIgnorar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		tela.addView(botoes);

		ScrollView scroll = new ScrollView(c);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.setClickable(true);
		scroll.addView(tela);
		// The root is the ScrollView, white and clickable so that it consumes touches on empty
		// areas.
		return scroll;
	}

	private static TextView rotulo(LinearLayout tela, String texto) {
		TextView lb = new TextView(tela.getContext());
		lb.setText(texto);
		tela.addView(lb);
		return lb;
	}

	/**
	 * Adds a label above the field; every field is single-line with the given input type.
	 */
	private static EditText campo(LinearLayout tela, String rotulo, int tipo) {
		rotulo(tela, rotulo);
		EditText ed = new EditText(tela.getContext());
		ed.setInputType(tipo);
		ed.setSingleLine(true);
		tela.addView(ed);
		return ed;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle, "Conexão");
		xconfig = (xConfig) getArguments().getSerializable("CONFIG");
		db_r3 = BeeDB.getDB3();

		txtEndereco.setText(BeeUtils.getConexaoStr("ENDERECO", db_r3));
		txtPorta.setText(BeeUtils.getConexaoStr("PORTA", db_r3));
		txtEnderecoLocal.setText(BeeUtils.getConexaoStr("ENDERECO_LOCAL", db_r3));
		txtPortaLocal.setText(BeeUtils.getConexaoStr("PORTA_LOCAL", db_r3));
		txtNomeUsuario.setText(xconfig.cNomeUsuario);
		// The flag defaults to false. Without it the saved password is shown; with it the field
		// stays empty and takes focus.
		if (!getArguments().getBoolean("ORIGEM_CONFIGURACAO", false))
			txtSenha.setText(BeeUtils.getConexaoStr("SENHA", db_r3));
		else
			txtSenha.requestFocus();
		// Shown as plain numbers; gravar reads them back through numero.
		txtIdEmpresa.setText(String.valueOf(BeeUtils.getParamLocalInt("ID_EMPRESA", db_r3)));
		txtIdVendedor.setText(String.valueOf(BeeUtils.getParamLocalInt("ID_VENDEDOR", db_r3)));
		// Only the exact text INTERNET selects internet; anything else shows LOCAL, and the button
		// text is what gravar stores.
		btnConexao.setText("INTERNET".equals(BeeUtils.getParamLocalStr("CONEXAO", db_r3)) ? "INTERNET" : "LOCAL");

		btnConexao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnConexao.setText("INTERNET".equals(btnConexao.getText().toString()) ? "LOCAL" : "INTERNET");
			}
		});
		btnGravar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// trim makes a user made only of spaces count as empty; the warning shows and
				// nothing is written.
				if (txtNomeUsuario.getText().toString().trim().equals("")) {
					BeeMsg.showMessage(getActivity(), "Aviso", "Você precisa informar o usuário.");
					return;
				}
				gravar();
			}
		});
		btnIgnorar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fragmentoVoltar();
			}
		});
	}

	/** CONEXOES and CONFIGLOCAL hold one row each: the first save inserts it, later ones update it. */
	public void gravar() {
		String usuario = txtNomeUsuario.getText().toString().trim();
		// Blank or non-numeric entries are saved as 0.
		int idEmpresa = numero(txtIdEmpresa);
		int idVendedor = numero(txtIdVendedor);

		// The order matches the five placeholders of both statements below; the password is kept
		// untrimmed while the other four values are trimmed.
		List<Object> conexao = Arrays.<Object>asList(txtEndereco.getText().toString().trim(), txtPorta.getText().toString().trim(),
				txtEnderecoLocal.getText().toString().trim(), txtPortaLocal.getText().toString().trim(), txtSenha.getText().toString());
		boolean ok;
		// Counting rows picks an insert for an empty table and an update otherwise; the update has
		// no WHERE clause, so it applies to all rows, which under the one-row rule is that row.
		if (BeeUtils.getCount("select * from CONEXOES", db_r3) == 0)
			ok = BeeUtils.execSQL(db_r3, "INSERT INTO CONEXOES (ENDERECO, PORTA, ENDERECO_LOCAL, PORTA_LOCAL, SENHA) VALUES (?,?,?,?,?)", conexao);
		else
			ok = BeeUtils.execSQL(db_r3, "UPDATE CONEXOES SET ENDERECO = ?, PORTA = ?, ENDERECO_LOCAL = ?, PORTA_LOCAL = ?, SENHA = ?", conexao);

		List<Object> local = Arrays.<Object>asList(usuario, idEmpresa, idVendedor, btnConexao.getText().toString());
		// &= does not short-circuit, so the CONFIGLOCAL write runs even after a failed CONEXOES
		// write, and ok ends true only if both succeeded.
		if (BeeUtils.getCount("select * from CONFIGLOCAL", db_r3) == 0)
			ok &= BeeUtils.execSQL(db_r3, "INSERT INTO CONFIGLOCAL (USUARIO, ID_EMPRESA, ID_VENDEDOR, CONEXAO) VALUES (?,?,?,?)", local);
		else
			ok &= BeeUtils.execSQL(db_r3, "UPDATE CONFIGLOCAL SET USUARIO = ?, ID_EMPRESA = ?, ID_VENDEDOR = ?, CONEXAO = ?", local);

		// On failure the screen stays open and xconfig keeps its old values, although one of the
		// two writes may already be stored.
		if (!ok) {
			BeeMsg.showMessage(getActivity(), "Erro", "Não foi possível gravar a conexão.");
			return;
		}
		// Changed only after both writes succeed, so the in-memory values match what was saved.
		xconfig.cNomeUsuario = usuario;
		xconfig.idEmpresa = idEmpresa;
		xconfig.idVendedor = idVendedor;

		BeeMsg.showToast(getActivity(), "Conexão salva com sucesso!");
		((MainActivity) getActivity()).recarregaAtividade();
		// The host, which must be MainActivity, reloads before this screen closes.
		fragmentoVoltar();
	}

	/**
	 * "12" gives 12, " 7 " gives 7 after trimming, and "12a" or a blank field gives 0.
	 */
	private static int numero(EditText ed) {
		try {
			return Integer.parseInt(ed.getText().toString().trim());
		} catch (NumberFormatException n) {
			return 0;
		}
	}
}
