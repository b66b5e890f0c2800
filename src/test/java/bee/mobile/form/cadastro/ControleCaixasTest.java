/*
 * Tests recording boxes taken back from a client. recolhe opens the box-control list, edits its
 * first row, types a quantity and taps save. registros then reads CONTROLE_DE_CAIXA. A quantity of
 * 4 is saved and shows the signature button; 7 exceeds the balance, is refused with an alert and
 * saves nothing.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;

public class ControleCaixasTest extends AppSincronizado {

	private View recolhe(String quantidade) {
		RecyclerView lista = abre(R.id.nav_controlecaixa).getView().findViewById(R.id.lvCDC);
		// Waits for the list's delayed load so getChildAt(0) finds a row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		lista.getChildAt(0).findViewById(R.id.icone_editar).performClick();
		espera();
		View tela = atual().getView();
		((EditText) tela.findViewById(R.id.txtQuantidadeCDC)).setText(quantidade);
		// Save is the view with id 0 in the edit screen.
		tela.findViewById(0).performClick(); // Gravar
		return tela;
	}

	private int registros() {
		Cursor c = BeeDB.getDB3().rawQuery("select ID_PESSOA_VENDEDOR || '|' || ID_ITEM_CAIXA || '|' || QT_QUANTIDADE from CONTROLE_DE_CAIXA", null);
		// The content is only checked when a row exists, so the refusal test, with no rows, just
		// gets 0 back.
		if (c.moveToFirst()) {
			assertEquals("101|1|4.0", c.getString(0));
		}
		return c.getCount();
	}

	@Test
	public void recolheCaixasDoCliente() {
		View tela = recolhe("4");
		assertEquals(1, registros());
		assertEquals(View.VISIBLE, tela.findViewById(2).getVisibility()); // assinatura liberada
	}

	@Test
	public void recusaQuantidadeMaiorQueOSaldo() {
		recolhe("7");
		assertEquals(0, registros());
		assertEquals("Quantidade recolhida não pode ser maior que o saldo!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
