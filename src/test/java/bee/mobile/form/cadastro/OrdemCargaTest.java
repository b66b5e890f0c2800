/*
 * Tests checking load order 601 item by item, first by barcode and then by the numeric keypad in
 * summing quantity mode. conferido() reads ORDEMCARGA_MOBILE straight after each step, and
 * digita() taps an item row, types into the keypad dialog and presses one of its bottom buttons by
 * tag.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;

public class OrdemCargaTest extends AppSincronizado {

	/**
	 * Summarises order 601 as item:quantity:flag entries joined by spaces and ordered by item, for
	 * example 1:30.0:S 2:50.0:S.
	 */
	private String conferido() {
		Cursor c = BeeDB.getDB3().rawQuery("select group_concat(ID_ITEM || ':' || QT_QUANTIDADE || ':' || FL_CARGACONFERIDA, ' ')"
				+ " from (select * from ORDEMCARGA_MOBILE where ID_ORDEMCARGA = 601 order by ID_ITEM)", null);
		c.moveToFirst();
		return c.getString(0);
	}

	@Test
	public void confereOrdemPeloCodigoDeBarras() {
		ViewGroup ordens = abre(R.id.nav_ordemcarga).getView().findViewById(R.id.LayoutContent);
		ordens.findViewWithTag("601|#|VALE DO ITAJAI").performClick();
		espera();
		EditText codigo = atual().getView().findViewById(R.id.txtCodigoBarras);

		// Each setText is followed straight by an assertion, so the code lookup is expected to run
		// on the text change itself.
		codigo.setText("999999");
		assertEquals("Código de barras não encontrado!", ShadowToast.getTextOfLatestToast());
		codigo.setText("789101");
		// After the first known code item 1 shows 30.0 but still flag N; only after the second
		// code do both rows carry S.
		assertEquals("1:30.0:N", conferido());
		codigo.setText("789102");
		assertEquals("1:30.0:S 2:50.0:S", conferido());
	}

	/** Toca o item na lista da ordem, digita a quantidade no teclado e toca o botão de baixo. */
	private void digita(ViewGroup itens, String item, String quantidade, String botao) {
		// The trailing separator in the prefix keeps item 1 from also matching item 10 or 11.
		for (int i = 0; i < itens.getChildCount(); i++)
			if (String.valueOf(itens.getChildAt(i).getTag()).startsWith("601|#|" + item + "|#|"))
				itens.getChildAt(i).performClick();
		// The tap on the item opens the keypad, taken here as the latest dialog.
		Dialog teclado = ShadowDialog.getLatestDialog();
		((EditText) teclado.findViewById(R.id.txtNumero)).setText(quantidade);
		ViewGroup botoes = teclado.findViewById(R.id.LayoutBottom);
		// Bottom buttons are found by a tag equal to the label passed, such as OK or Resetar.
		for (int i = 0; i < botoes.getChildCount(); i++)
			if (botao.equals(botoes.getChildAt(i).getTag()))
				botoes.getChildAt(i).performClick();
		espera();
	}

	// No modo quantidade com soma, o OK com o campo vazio confere a quantidade vendida inteira
	@Test
	public void confereNoTecladoSomandoAQuantidade() {
		// Both flags are set straight in CONFIGLOCAL before the screen opens, so it starts in
		// summing quantity mode.
		BeeDB.getDB3().execSQL("update CONFIGLOCAL set habilitamodoquantidade = 1, modoquantidadesoma = 1");
		ViewGroup ordens = abre(R.id.nav_ordemcarga).getView().findViewById(R.id.LayoutContent);
		ordens.findViewWithTag("601|#|VALE DO ITAJAI").performClick();
		espera();
		ViewGroup itens = atual().getView().findViewById(R.id.LayoutContent);

		// Resetar with an empty field puts item 1 in a known state; typing 10 then gives 10.0,
		// still unchecked.
		digita(itens, "1", "", "Resetar");
		digita(itens, "1", "10", "OK");
		assertEquals("1:10.0:N", conferido());
		// An empty OK then brings item 1 to 30.0, the same quantity the barcode test records.
		digita(itens, "1", "", "OK");
		assertEquals("1:30.0:N", conferido());
	}
}
