/*
 * Drives the contact form through its UI on a synced app. One test swipes the first client to CRM,
 * types a subject, picks the reminder through the picker dialogs and saves. It checks the MENSAGEM
 * row, syncs, and reads the JSON the ERP received. The other opens an imported visit, blanks its
 * subject and checks that the form stays and nothing is saved. escolheDataEHora is also used by
 * ManifestoColetaTest.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.form.lista.ClientesFormTest;
import bee.mobile.utils.BeeDB;

public class ContatosCadFormTest extends AppSincronizado {

	/**
	 * The condition is pasted into the SQL as is; the cursor is closed before the count is
	 * returned.
	 */
	private int mensagens(String where) {
		Cursor c = BeeDB.getDB3().rawQuery("select * from MENSAGEM where " + where, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Toca o botão de data e escolhe 14/12/2026, depois o de hora e escolhe 15:30. */
	static void escolheDataEHora(View tela, int data, int hora) {
		// Each click opens a picker that becomes the latest dialog, so the click must come before
		// the cast. updateDate takes a zero-based month, so 11 gives December and 14/12/2026.
		tela.findViewById(data).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 14);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tela.findViewById(hora).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(15, 30);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void registraAVisitaEEnviaNaSincronizacao() throws Exception {
		ClientesFormTest.desliza(abre(R.id.nav_cliente), 0, ClientesFormTest.CRM);
		ContatosCadForm contato = atual();
		((EditText) contato.getView().findViewById(R.id.txtAssunto)).setText("APRESENTOU A LINHA NOVA");
		// The reminder's date and time buttons are found by the numeric ids 0 and 1 instead of
		// R.id values.
		escolheDataEHora(contato.getView(), 0, 1); // Lembrar
		contato.getView().findViewById(2).performClick(); // Gravar
		espera();
		// Exactly one row must hold the subject, be marked visited and have its end date set.
		assertEquals(1, mensagens("DS_ASSUNTO = 'APRESENTOU A LINHA NOVA' and FL_VISITADO = 'S' and DT_FIM is not null"));

		// sincronizaAgora returns what the ERP side received as JSON; the sent row is then gone
		// from the local database.
		String recebido = sincronizaAgora();
		assertEquals("enviada e apagada do r3", 0, mensagens("DS_ASSUNTO = 'APRESENTOU A LINHA NOVA'"));
		JsonObject erp = JsonParser.parseString(recebido).getAsJsonObject();
		JsonObject visita = erp.getAsJsonArray("MENSAGEM").get(0).getAsJsonObject();
		assertEquals("APRESENTOU A LINHA NOVA", visita.get("DS_ASSUNTO").getAsString());
		// The chosen reminder travels as separate date and hour fields; joined, they must equal
		// 14/12/2026 15:30.
		assertEquals("14/12/2026 15:30", visita.get("DT_PROXIMA_CONTATO").getAsString() + " " + visita.get("HR_PROXIMA_CONTATO").getAsString());
	}

	@Test
	public void recusaGravarVisitaSemAssunto() {
		abre(R.id.nav_crm);
		// Lets the CRM list's delayed load run before its first row is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		((RecyclerView) atual().getView().findViewById(R.id.lvCRM)).getChildAt(0).performClick(); // visita importada
		espera();

		ContatosCadForm contato = atual();
		EditText assunto = contato.getView().findViewById(R.id.txtAssunto);
		// The first CRM row is an imported visit whose subject prefills the field.
		assertEquals("VISITA MENSAL", assunto.getText().toString());
		// Only spaces must count as an empty subject.
		assunto.setText("  ");
		contato.getView().findViewById(2).performClick();
		espera();
		// The same form instance still being current means saving did not navigate away.
		assertTrue(atual() == contato);
		assertEquals(0, mensagens("ID_CRM = 1"));
	}
}
