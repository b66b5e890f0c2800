/*
 * Walks a collection manifest. It opens manifest 401 from the full list, changes the plastic box
 * quantity to 8 and sets the collection date and time. It then signs as the client and checks
 * MANCOLETAITEM_MOBILE and MANCOLETA_MOBILE. It goes back to the list and asks the map for the
 * client route, checking the intent sent to MapDirectionActivity.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.maps.MapDirectionActivity;

public class ManifestoColetaTest extends AppSincronizado {

	/** A linha de embalagem cuja etiqueta começa com a chave dada. */
	private View linha(View v, String chave) {
		// Depth-first search returning the first view whose String tag starts with the key, so
		// trailing fields of the tag need not match.
		if (v.getTag() instanceof String && ((String) v.getTag()).startsWith(chave)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View achou = linha(((ViewGroup) v).getChildAt(i), chave);
				if (achou != null) return achou;
			}
		}
		// Returns null when no row matches, so the caller's click would fail right away.
		return null;
	}

	/** Na tela de assinatura aberta, risca o quadro e toca OK. */
	static void assina(View tela) {
		// The drawing surface is the first child of the Assinatura container.
		View quadro = ((ViewGroup) tela.findViewById(R.id.Assinatura)).getChildAt(0);
		// A down then a move draws a stroke from (10,10) to (60,40), so the signature is not blank
		// when OK (id 100) is tapped.
		quadro.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		quadro.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
		tela.findViewById(100).performClick();
	}

	@Test
	public void alteraEmbalagemEAbreRota() {
		View lista = abre(R.id.nav_manifestocoleta).getView();
		lista.findViewById(R.id.btnColetasTodas).performClick();
		// List rows are tagged with the manifest id as a number, unlike the String tags of package
		// rows.
		lista.findViewWithTag(401).performClick();
		lista.findViewById(R.id.btnAlterar).performClick();
		espera();
		View tela = atual().getView();

		View caixa = linha(tela, "401|#|0|#|1|#|"); // CAIXA PLASTICA
		caixa.performClick();
		((EditText) tela.findViewById(R.id.txtEspecificoItemQtde)).setText("8");
		((View) tela.findViewById(R.id.LayoutEspecificacaoItem).getParent()).findViewById(5).performClick(); // Salvar

		Cursor c = BeeDB.getDB3().rawQuery("select QT_QUANTIDADE || '|' || FL_OPERACAO from MANCOLETAITEM_MOBILE where ID_MANIFESTO_COLETA = 401 and ID_EMBALAGEM = 1", null);
		c.moveToFirst();
		// The quantity is stored as a real, so 8 reads back as 8.0, with the operation marked U.
		assertEquals("8.0|U", c.getString(0));
		// Here the date and time buttons have ids 3 and 4; the shared picks give 14/12/2026 15:30.
		ContatosCadFormTest.escolheDataEHora(tela, 3, 4); // data e hora da coleta
		tela.findViewById(2).performClick(); // assinatura do cliente
		espera();
		assina(atual().getView());
		espera();
		// The date is read only from the row whose client signature has been stored.
		c = BeeDB.getDB3().rawQuery("select DT_DATA_COLETA from MANCOLETA_MOBILE where ID_MANIFESTO_COLETA = 401 and IM_ASSCLIENTE is not null", null);
		c.moveToFirst();
		assertEquals("14/12/2026 15:30", c.getString(0));

		// Going back rebuilds the list, so the filter and the selection are tapped again.
		activity.onBackPressed();
		espera();
		lista = atual().getView();
		lista.findViewById(R.id.btnColetasTodas).performClick();
		lista.findViewWithTag(401).performClick();
		lista.findViewById(R.id.btnMapa).performClick();
		// The first item of the map dialog is the client route.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Rota cliente
		Intent mapa = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapDirectionActivity.class.getName(), mapa.getComponent().getClassName());
		assertEquals("[MATRIZ]", mapa.getStringArrayListExtra("DIRECTION_INFOS").toString());
	}
}
