/*
 * Tests closing a service call opened from the appointments list. The full test fills status,
 * date, hours, a checklist box, the service text, a serial, a counter, a camera photo and both
 * signatures. It then checks the COMPROMISSO, serial, counter and attachment rows, the status in
 * the user database, and what sync sends to the ERP. The second test sets only the status and
 * checks that saving leaves the form open and writes nothing. Helpers reach views through the
 * numeric ids and tags the form gives them.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class CompromissoChamadoCadTest extends AppSincronizado {

	/**
	 * Root view of the open call form, set by abreChamado and read by the other helpers.
	 */
	private View tela;

	/** Abre, na lista de compromissos, o chamado da OS 1101 (o terceiro). */
	private CompromissoChamadoCad abreChamado() {
		abre(R.id.nav_compromisso);
		ListView lista = atual().getView().findViewById(R.id.listViewLista);
		// Builds the row view at position 2 straight from the adapter; its click runs the listener
		// the adapter attached.
		lista.getAdapter().getView(2, null, lista).performClick();
		espera();
		CompromissoChamadoCad chamado = atual();
		tela = chamado.getView();
		return chamado;
	}

	/**
	 * Depth-first search returning the first EditText in child order, or null.
	 */
	private static EditText primeiroEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = primeiroEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	private void assina(String quem) {
		// The tag opens the signature screen. The drag from (10,10) to (60,30) on its first
		// drawing child leaves a stroke before OK.
		tela.findViewWithTag(quem).performClick();
		espera();
		View quadro = ((ViewGroup) atual().getView().findViewById(R.id.Assinatura)).getChildAt(0);
		quadro.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		quadro.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 30, 0));
		quadro.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 30, 0));
		atual().getView().findViewById(100).performClick(); // OK da assinatura
		espera();
	}

	/**
	 * Toca em Status e escolhe o item da lista. Cada toque na tela abre também um "Aguarde!" que
	 * outra thread mostra quando puder (BeeLoading): o último diálogo nem sempre é o da lista.
	 */
	private void status(int item) {
		tela.findViewById(9).performClick();
		// Scans all shown dialogs and clicks the item only in the one titled "Status ...".
		for (Dialog d : ShadowDialog.getShownDialogs())
			if ("Status ...".equals(String.valueOf(shadowOf(d).getTitle()))) shadowOf((AlertDialog) d).clickOnItem(item);
	}

	private int conta(String sql) {
		Cursor c = BeeDB.getDB3().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void encerraOChamadoComFotoSerialNumeradorEAssinaturas() throws Exception {
		// Granted so that tapping ANEXO launches the camera intent.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		abreChamado();
		// responsável e fone vêm da OS
		assertEquals("JOAO", ((EditText) tela.findViewById(R.id.txtResponsavel)).getText().toString());
		String fone = ((EditText) tela.findViewById(R.id.txtFone)).getText().toString();
		// Only digits are compared, so the phone mask does not matter.
		assertTrue(fone, fone.replaceAll("\\D", "").equals("4733220000"));

		status(2); // ATENDIMENTO FINALIZADO
		tela.findViewById(13).performClick(); // Data atendimento: escolhe 20/12/2026 no calendário
		// Confirms whichever date picker was shown; updateDate takes a zero-based month.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof DatePickerDialog) {
				((DatePickerDialog) d).updateDate(2026, 11, 20);
				((DatePickerDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		((EditText) tela.findViewById(R.id.txtHoraIni)).setText("080000");
		((EditText) tela.findViewById(R.id.txtHoraFim)).setText("093000");
		((CheckBox) tela.findViewById(R.id.chk11)).setChecked(true);
		((EditText) tela.findViewById(R.id.txtServicoExecutado)).setText("TROCA DO TERMOSTATO");
		primeiroEdit(tela.findViewById(R.id.LayoutPecasColunas)).setText("SN-TERMO-77");
		EditText numerador = primeiroEdit(tela.findViewById(R.id.LayoutNumeradorColunas));
		numerador.requestFocus();
		numerador.setText("1600");

		tela.findViewWithTag("ANEXO").performClick(); // foto
		// The next started activity must be image capture. RESULT_OK with null data is then fed
		// back to the form.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		espera();
		assina("CLIENTE");
		assina("TECNICO");

		tela.findViewById(5).performClick(); // Gravar
		espera();
		// Finalized is stored as FL_STATUS 'E', and the date as day.month.year with dots.
		assertEquals(1, conta("select * from COMPROMISSO where ID_ORDEMSERVICO = 1101 and FL_STATUS = 'E' and DT_DATA = '20.12.2026'"
				+ " and DS_SERVICOEXEC = 'TROCA DO TERMOSTATO' and IM_ASSCLIENTE is not null and IM_ASSTECNICO is not null"));
		assertEquals(1, conta("select * from COMPROMISSO_SERIAL where ID_ORDEMSERVICO = 1101 and ID_CODIGOBARRAS = 'SN-TERMO-77'"));
		assertEquals(1, conta("select * from NUMERADORES where ID_ORDEMSERVICO = 1101 and NR_NUMERADOR = 1600"));
		// The attachment is keyed by appointment id 3, the call opened from the third row.
		assertEquals(1, conta("select * from COMPROMISSOANEXO where ID_COMPROMISSO = 3"));
		assertEquals("ATENDIMENTO FINALIZADO", BeeUtils.getCursorStr(
				BeeUtils.getCursor("select DS_STATUS from COMPROMISSOS where ID_COMPROMISSO = 3", BeeDB.getDB3_user()), "DS_STATUS"));

		// First element of the COMPROMISSO array in the payload the ERP received.
		JsonObject enviado = JsonParser.parseString(sincronizaAgora()).getAsJsonObject().getAsJsonArray("COMPROMISSO").get(0).getAsJsonObject();
		assertEquals("1101|E|TROCA DO TERMOSTATO|JOAO|" + fone, enviado.get("ID_ORDEMSERVICO").getAsInt() + "|" + enviado.get("FL_STATUS").getAsString() + "|"
				+ enviado.get("DS_SERVICOEXEC").getAsString() + "|" + enviado.get("DS_RESPONSAVEL").getAsString() + "|" + enviado.get("DS_FONE").getAsString());
	}

	@Test
	public void naoEncerraSemAssinaturasEFoto() {
		CompromissoChamadoCad chamado = abreChamado();
		status(2);
		tela.findViewById(5).performClick();
		espera();
		// The same instance still shown means saving did not leave the form.
		assertTrue(atual() == chamado);
		assertEquals(0, conta("select * from COMPROMISSO"));
	}
}
