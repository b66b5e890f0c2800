/*
 * Checks the notes report: it opens Relatórios, picks "Notas" by its label, marks every note and
 * prints. Marking is read back through CARGA.FL_SEL in DB3. Printing is read back through the
 * Intent the activity starts, whose data must point to the PDF file the sync left.
 */
package bee.mobile.form.lista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;


import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class NotaListaFormTest extends AppSincronizado {

	// Relatórios "Notas" lista os PDFs de nota que a sincronização gravou na pasta do aplicativo; "Marcar Todas" marca as
	// notas e habilita "Imprimir", que manda o PDF ao aplicativo de impressão.
	@Test
	public void marcaTodasEImprime() throws Exception {
		abre(R.id.nav_relatorio);
		ListView menu = atual().getView().findViewById(R.id.listview);
		// Matches the entry by its text, so its position in the report menu does not matter;
		// performItemClick gets a null view and the position as its id.
		for (int i = 0; i < menu.getCount(); i++)
			if ("Notas".equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
		espera();

		View notas = atual().getView();
		// View 20, the "Imprimir" of the test comment, is kept before marking so the test can
		// check it becomes enabled; view 10 is "Marcar Todas".
		View imprimir = notas.findViewById(20);
		notas.findViewById(10).performClick();
		assertTrue(imprimir.isEnabled());
		// The marked note is the CARGA row with DOC '1001'.
		assertEquals(1, BeeUtils.getCount("select * from CARGA where FL_SEL = 'S' and DOC = '1001'", BeeDB.getDB3()));

		imprimir.performClick();
		// The started activity is read right after the click, with no espera in between.
		Intent impressao = shadowOf(activity).getNextStartedActivity();
		assertTrue(impressao.getDataString().endsWith("/beeMobile/NFE_000102_001001_20261214.pdf"));
	}
}
