package bee.mobile.form.cadastro;

import static bee.mobile.form.lista.ClientesFormTest.EDITAR;
import static bee.mobile.form.lista.ClientesFormTest.anda;
import static bee.mobile.form.lista.ClientesFormTest.clica;
import static bee.mobile.form.lista.ClientesFormTest.desliza;
import static bee.mobile.form.lista.ClientesFormTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.utils.BeeDB;

public class ClientesCadastroFormTest extends AppSincronizado {

	@Test
	public void cadastraClienteComBuscaDeCepAlteraEExclui() throws Exception {
		abre(R.id.nav_cliente);
		anda();
		assertTrue(menu(activity, R.id.action_ins));
		anda();
		View cad = ((ClientesCadastroForm) atual()).getView();
		texto(cad, R.id.edtCPFCNPJ, "11.444.777/0001-61");
		texto(cad, R.id.edtEmpresaNome, "MERCEARIA NOVA LTDA");
		texto(cad, R.id.edtFantasia, "MERCEARIA NOVA");
		texto(cad, R.id.edtCEP, "89036-000");
		clica(cad, "Busca CEP");
		TextView cidade = cad.findViewById(R.id.edtCidade);
		for (int i = 0; i < 200 && cidade.length() == 0; i++) {
			Thread.sleep(50);
			anda();
		}
		assertEquals("BLUMENAU", cidade.getText().toString());
		assertEquals("RUA SETE DE SETEMBRO", ((TextView) cad.findViewById(R.id.edtEndereco)).getText().toString());
		clica(cad, "Gravar");
		anda();
		assertEquals("MERCEARIA NOVA|VELHA", cliente(-1));

		// lista dos novos -> Editar -> altera a fantasia
		ClientesForm lista = atual();
		assertTrue(menu(activity, R.id.action_cliente_lista_novo));
		anda();
		desliza(lista, 0, EDITAR);
		cad = ((ClientesCadastroForm) atual()).getView();
		texto(cad, R.id.edtFantasia, "MERCEARIA DO BAIRRO");
		clica(cad, "Gravar");
		anda();
		assertEquals("MERCEARIA DO BAIRRO|VELHA", cliente(-1));

		desliza(lista, 0, EDITAR);
		clica(((ClientesCadastroForm) atual()).getView(), "Excluir");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		anda();
		assertEquals(null, cliente(-1));
	}

	@Test
	public void camposObrigatoriosEmFaltaNaoGravam() {
		abre(R.id.nav_cliente);
		anda();
		assertTrue(menu(activity, R.id.action_ins));
		anda();
		View cad = ((ClientesCadastroForm) atual()).getView();
		texto(cad, R.id.edtEmpresaNome, "MERCEARIA NOVA LTDA");
		clica(cad, "Gravar");
		anda();
		String aviso = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		assertTrue(aviso, aviso.contains("*CNPJ") && aviso.contains("*Fantasia") && aviso.contains("*CEP") && !aviso.contains("*Razão"));
		assertFalse(BeeDB.getDB3().rawQuery("select * from CLIENTES", null).moveToFirst());
	}

	private static void texto(View raiz, int id, String texto) {
		((TextView) raiz.findViewById(id)).setText(texto);
	}

	/** Fantasia|bairro do cliente gravado no terminal, ou null. */
	private static String cliente(int codigo) {
		Cursor c = BeeDB.getDB3().rawQuery("select NOME, BAIRRO from CLIENTES where CODIGO = " + codigo, null);
		String s = c.moveToFirst() ? c.getString(0) + "|" + c.getString(1) : null;
		c.close();
		return s;
	}
}
