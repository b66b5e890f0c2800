/*
 * Robolectric tests for receiving open instalments on the collection screen reached from the
 * client list. Selected rows are totalled, confirmed through a dialog and stored in RECEBIDOS. A
 * second test checks that receiving them one per pass keeps both records. Each test drives the UI
 * through helpers shared with the client-list tests and then reads the database directly.
 */
package bee.mobile;

import static bee.mobile.form.lista.ClientesFormTest.COBRANCA;
import static bee.mobile.form.lista.ClientesFormTest.anda;
import static bee.mobile.form.lista.ClientesFormTest.clica;
import static bee.mobile.form.lista.ClientesFormTest.desliza;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.relatorio.RelatorioTest;
import bee.mobile.utils.BeeDB;

public class ReceberFormTest extends AppSincronizado {

	/**
	 * Native graphics mode makes the report's bitmap actually drawn, which the dark-pixel check at
	 * the end relies on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recebeParcelasSelecionadasEImprimeORecibo() {
		desliza(abre(R.id.nav_cliente), 2, COBRANCA);
		View tela = ((ReceberForm) atual()).getView();
		ViewGroup parcelas = tela.findViewById(R.id.LayoutContent);
		assertEquals(2, parcelas.getChildCount());

		parcelas.getChildAt(0).performClick();
		parcelas.getChildAt(1).performClick();
		// Both rows are selected, so the label shows their sum: 180 + 300 = 480, formatted with a
		// decimal comma.
		assertEquals("480,00", ((TextView) tela.findViewById(R.id.lblTotalValorSelecionado)).getText().toString());
		clica(tela, "Receber");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		anda();

		// Ordering inside the subquery fixes the group_concat order, so the joined string can be
		// compared exactly.
		Cursor c = BeeDB.getDB3().rawQuery("select group_concat(REGISTRO || '|' || FL_TIPO || '|' || VL_VALOR, ';') from"
				+ " (select * from RECEBIDOS where CLIENTE = 103 order by REGISTRO)", null);
		c.moveToFirst();
		// Each selected instalment becomes its own row with type R and its own value.
		assertEquals("9002|R|180.0;9003|R|300.0", c.getString(0));
		c.close();

		// impressora tipo 2 (padrão): o recibo abre no relatório, com o desenho na tela
		BeeRelatorio rel = atual();
		assertEquals(1, ((ViewGroup) rel.getView().findViewById(R.id.layoutImagem)).getChildCount());
		assertTrue(RelatorioTest.escuros(rel) > 0);
	}

	// Uma parcela recebida depois não apaga o recebimento anterior do cliente
	@Test
	public void recebeUmaParcelaDepoisDaOutra() {
		// Each pass reopens the screen from the client list and selects only one row, first row 0
		// and then row 1, confirming a separate receipt each time.
		for (int linha = 0; linha < 2; linha++) {
			desliza(abre(R.id.nav_cliente), 2, COBRANCA);
			View tela = ((ReceberForm) atual()).getView();
			((ViewGroup) tela.findViewById(R.id.LayoutContent)).getChildAt(linha).performClick();
			clica(tela, "Receber");
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			anda();
		}

		Cursor c = BeeDB.getDB3().rawQuery("select group_concat(REGISTRO, ';') from"
				+ " (select * from RECEBIDOS where CLIENTE = 103 order by REGISTRO)", null);
		c.moveToFirst();
		assertEquals("9002;9003", c.getString(0));
		c.close();
	}
}
