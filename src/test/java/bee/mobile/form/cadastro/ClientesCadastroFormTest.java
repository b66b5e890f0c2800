/*
 * Tests the client registration form. One test creates a company with CEP lookup, then edits and
 * deletes it through swipe actions on the list of new clients. Another types a CNPJ and a CPF key
 * by key so the mask formats them, and checks that both are stored formatted and reach the ERP on
 * sync. The last refuses to save when required fields are missing. Navigation, swipe and click
 * helpers come from ClientesFormTest.
 */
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
import android.widget.EditText;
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
		preenche(cad, "MERCEARIA NOVA LTDA");
		// City and street were not typed; they come from the Busca CEP step in preenche.
		assertEquals("BLUMENAU", ((TextView) cad.findViewById(R.id.edtCidade)).getText().toString());
		assertEquals("RUA SETE DE SETEMBRO", ((TextView) cad.findViewById(R.id.edtEndereco)).getText().toString());
		clica(cad, "Gravar");
		anda();
		// New clients get negative codes, and this one is -1. The bairro was not typed by the
		// test, so it was filled by the form.
		assertEquals("MERCEARIA NOVA|VELHA", cliente(-1));

		// lista dos novos -> Editar -> altera a fantasia
		ClientesForm lista = atual();
		assertTrue(menu(activity, R.id.action_cliente_lista_novo));
		anda();
		// Swipes the first row and taps its EDITAR button.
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
		// null means no row with code -1 is left.
		assertEquals(null, cliente(-1));
	}

	// Empresa e pessoa com o documento digitado tecla a tecla; gravados formatados, vão na sincronização
	@Test
	public void cadastraEmpresaEPessoaDigitandoODocumentoEEnvia() throws Exception {
		// A 14-digit company document, then an 11-digit personal one.
		for (String doc : new String[] {"11222333000181", "39053344705"}) {
			abre(R.id.nav_cliente);
			anda();
			assertTrue(menu(activity, R.id.action_ins));
			anda();
			View cad = ((ClientesCadastroForm) atual()).getView();
			// The form starts as Jurídica, and tapping the button labelled "Jurídica" switches it.
			if (doc.length() == 11)
				clica(cad, "Jurídica"); // passa a Física
			assertEquals(doc.length() == 11, cad.findViewById(R.id.edtIE).isShown()); // IE de pessoa física
			EditText edt = cad.findViewById(R.id.edtCPFCNPJ);
			for (char c : doc.toCharArray()) // uma tecla por vez, o vigia da máscara corre a cada uma
				edt.getText().append(c);
			preenche(cad, "CLIENTE " + doc);
			clica(cad, "Gravar");
			anda();
		}
		// a pessoa reabre como pessoa física, com a máscara do CPF, e grava o CPF redigitado
		abre(R.id.nav_cliente);
		anda();
		ClientesForm lista = atual();
		assertTrue(menu(activity, R.id.action_cliente_lista_novo));
		anda();
		desliza(lista, 0, EDITAR);
		View cad = ((ClientesCadastroForm) atual()).getView();
		assertTrue(cad.findViewById(R.id.edtIE).isShown());
		EditText edt = cad.findViewById(R.id.edtCPFCNPJ);
		edt.setText("");
		for (char c : "52998224725".toCharArray())
			edt.getText().append(c);
		clica(cad, "Gravar");
		anda();
		// group_concat joins the documents of all negative-code clients with a space.
		Cursor c = BeeDB.getDB3().rawQuery("select group_concat(CNPJ, ' ') from CLIENTES where CODIGO < 0", null);
		c.moveToFirst();
		assertEquals("11.222.333/0001-81 529.982.247-25", c.getString(0));
		c.close();

		// sincronizaAgora returns the ERP's received payload; both formatted documents must appear
		// quoted in it.
		String erp = sincronizaAgora();
		assertTrue(erp, erp.contains("\"11.222.333/0001-81\"") && erp.contains("\"529.982.247-25\""));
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
		// Razão was filled, so only the other required fields may be listed.
		assertTrue(aviso, aviso.contains("*CNPJ") && aviso.contains("*Fantasia") && aviso.contains("*CEP") && !aviso.contains("*Razão"));
		assertFalse(BeeDB.getDB3().rawQuery("select * from CLIENTES", null).moveToFirst());
	}

	/** Razão, fantasia e o CEP, com Busca CEP para endereço e cidade. */
	private static void preenche(View cad, String razao) throws InterruptedException {
		texto(cad, R.id.edtEmpresaNome, razao);
		texto(cad, R.id.edtFantasia, "MERCEARIA NOVA");
		texto(cad, R.id.edtCEP, "89036-000");
		clica(cad, "Busca CEP");
		// Polls up to 200 times, 50 ms apart (10 s), until edtCidade is filled, since the lookup
		// answers later.
		for (int i = 0; i < 200 && ((TextView) cad.findViewById(R.id.edtCidade)).length() == 0; i++) {
			Thread.sleep(50);
			anda();
		}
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
