/*
 * Closes a load from the drawer. It checks that the menu item is visible and reads the total shown
 * on screen. It taps Encerrar twice and confirms each dialog: first to fill in from the totals,
 * then to close. It checks the CARGA_FECHAMENTO_MOBILE row, the FECHAR message for load 501 and
 * that printing becomes enabled.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;

public class FechamentoCargaTest extends AppSincronizado {

	/**
	 * Confirms the latest alert, then lets the work it started finish.
	 */
	private void sim() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera();
	}

	/**
	 * Reads the first column of the first row, so the query must return at least one row.
	 */
	private String valor(String sql) {
		Cursor c = BeeDB.getDB3().rawQuery(sql, null);
		c.moveToFirst();
		return c.getString(0);
	}

	/**
	 * Depth-first, in child order, so a label's value is the text collected right after it.
	 */
	private static void textos(View v, List<String> textos) {
		if (v instanceof TextView) textos.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), textos);
	}

	@Test
	public void encerraCargaPreenchendoPelosTotais() {
		assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_fechacarga).isVisible());
		FechamentoCargaForm form = abre(R.id.nav_fechacarga);
		List<String> textos = new ArrayList<>();
		textos(form.getView(), textos);
		// The shown total uses a comma decimal, so 400 appears as 400,00.
		assertEquals("400,00", textos.get(textos.indexOf("TOTAL:") + 1));
		form.btnEncerrar.performClick();
		sim(); // preencher automaticamente
		form.btnEncerrar.performClick();
		sim(); // confirma o encerramento

		// Filling in from the totals writes the 400 as the informed quantity on one PAG line for
		// document 1 of load 501, with status E.
		assertEquals("PAG|1|501|400.0|E", valor("select FL_TIPO || '|' || ID_DOCUMENTO || '|' || ID_CARGA || '|' || QT_INFORMADO || '|' || FL_STATUS from CARGA_FECHAMENTO_MOBILE"));
		assertEquals("501", valor("select ID_DOCUMENTO from MENSAGEM where DS_ASSUNTO = 'FECHAR'"));
		assertTrue(form.btnImprimir.isEnabled());
	}
}
