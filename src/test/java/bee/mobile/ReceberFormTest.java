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

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import bee.mobile.form.relatorio.BeeRelatorio;
import bee.mobile.form.relatorio.RelatorioTest;
import bee.mobile.utils.BeeDB;

public class ReceberFormTest extends AppSincronizado {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recebeParcelaSelecionadaEImprimeORecibo() {
		desliza(abre(R.id.nav_cliente), 2, COBRANCA);
		View tela = ((ReceberForm) atual()).getView();
		ViewGroup parcelas = tela.findViewById(R.id.LayoutContent);
		assertEquals(2, parcelas.getChildCount());

		parcelas.getChildAt(0).performClick();
		clica(tela, "Receber");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		anda();

		Cursor c = BeeDB.getDB3().rawQuery("select REGISTRO, FL_TIPO, VL_VALOR from RECEBIDOS where CLIENTE = 103", null);
		c.moveToFirst();
		assertEquals("9002|R|180.0", c.getString(0) + "|" + c.getString(1) + "|" + c.getDouble(2));
		assertEquals(1, c.getCount());
		c.close();

		// impressora tipo 2 (padrão): o recibo abre no relatório, com o desenho na tela
		BeeRelatorio rel = atual();
		assertEquals(1, ((ViewGroup) rel.getView().findViewById(R.id.layoutImagem)).getChildCount());
		assertTrue(RelatorioTest.escuros(rel) > 0);
	}
}
