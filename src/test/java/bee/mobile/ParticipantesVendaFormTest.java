/*
 * Tests adding a participant to a sale with the Venda base's helpers. It opens a sale, sets the
 * document type, adds an item, opens Participantes, creates a row, sets its type, then picks
 * client 101 from the client list and checks the PARTICIPANTE row. Changing the type afterwards
 * must update that same row.
 */
package bee.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.AfterClass;
import org.junit.Test;

import bee.mobile.form.cadastro.PedidoCadForm;
import bee.mobile.form.cadastro.Venda;
import bee.mobile.form.lista.ClientesForm;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class ParticipantesVendaFormTest extends Venda {

	static {
		// o spinner avisa a escolha ao desenhar, como no aparelho, e não já no setSelection
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/**
	 * Clears the property after the class so later test classes in the same JVM get the default
	 * spinner behaviour.
	 */
	@AfterClass
	public static void spinnerPadrao() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Na venda com um item, Participantes, "Novo", tipo COMPRADOR, toca o nome e escolhe o cliente: grava o participante. */
	@Test
	public void incluiParticipanteNaVenda() throws Exception {
		PedidoCadForm venda = iniciaVenda(102);
		// btnTipoDocto is read by reflection to tap it from the test.
		java.lang.reflect.Field campo = PedidoCadForm.class.getDeclaredField("btnTipoDocto");
		campo.setAccessible(true);
		android.view.View tipo = (android.view.View) campo.get(venda);
		tipo.performClick();
		escolhe(0);
		lancaItem();
		activity.findViewById(botao("participantes")).performClick();
		espera();
		ParticipantesVendaForm form = atual();
		form.getView().findViewById(R.id.btnNovo).performClick();
		ViewGroup conteudo = form.getView().findViewById(R.id.LayoutContent);
		// The new participant row is the last child of LayoutContent, and its second child holds
		// the controls: child 0 is the name button, child 1 the type spinner.
		ViewGroup botoes = (ViewGroup) ((ViewGroup) conteudo.getChildAt(conteudo.getChildCount() - 1)).getChildAt(1);
		((Spinner) botoes.getChildAt(1)).setSelection(1);
		// With real spinner selection the choice is reported during drawing, so the looper must
		// run before the name is tapped.
		espera();
		botoes.getChildAt(0).performClick();
		espera();
		assertTrue(atual() instanceof ClientesForm);
		menu(R.id.action_cliente_lista_todos);
		toca(R.id.lvClientes, 101);
		// Picking the client returns to the same form instance.
		assertTrue(atual() == form);
		assertEquals(1, BeeUtils.getCount("select * from PARTICIPANTE where PEDIDO = " + form.cCodigoPedido
				+ " and CLIENTE = 101 and TIPO = 1 and TIPODESC = 'COMPRADOR'", BeeDB.getDB3()));

		// trocar o tipo da linha gravada muda o mesmo participante, não grava outro
		((Spinner) botoes.getChildAt(1)).setSelection(2);
		espera();
		assertEquals(1, BeeUtils.getCount("select * from PARTICIPANTE where PEDIDO = " + form.cCodigoPedido + " and TIPO = 2", BeeDB.getDB3()));
		// One row overall, so the type change did not insert a second participant.
		assertEquals(1, BeeUtils.getCount("select * from PARTICIPANTE", BeeDB.getDB3()));
	}
}
