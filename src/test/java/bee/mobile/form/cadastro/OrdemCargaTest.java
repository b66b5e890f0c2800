package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;

public class OrdemCargaTest extends AppSincronizado {

	/**
	 * Lists items in ID_ITEM order as "item:quantity:flag", separated by spaces, so the string is
	 * stable for comparison.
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

		// Setting the text alone triggers the lookup; an unknown code only shows a toast.
		codigo.setText("999999");
		assertEquals("Código de barras não encontrado!", ShadowToast.getTextOfLatestToast());
		codigo.setText("789101");
		// Item 2 has no row yet and item 1 stays 'N'. Both become 'S' only once every item has
		// been read.
		assertEquals("1:30.0:N", conferido());
		codigo.setText("789102");
		assertEquals("1:30.0:S 2:50.0:S", conferido());
	}
}
