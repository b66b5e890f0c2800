/*
 * Tests recording a delivery stub. A note key arrives from the camera reader, a proof photo is
 * attached, the row lands in ENTREGA_CANHOTO and it then appears in the payload sent by
 * synchronisation. A cancelled photo keeps the save from writing anything, so the test saves
 * twice, first without and then with the attachment.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.comunicacao.LeitorCamera;

public class EntregaCanhotoTest extends AppSincronizado {

	/**
	 * Fixed value returned by the simulated scanner; the stored key and the synchronised key must
	 * match it exactly.
	 */
	private static final String CHAVE = "42261212345678000195550010000012341000012345";

	@Test
	public void lancaCanhotoEscaneadoComFoto() throws Exception {
		// Camera permission is granted first, so pressing Escanear can start the reader activity
		// checked below.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		abre(R.id.nav_entrega_canhoto).getView().findViewById(10).performClick(); // Incluir
		espera();
		View tela = atual().getView();

		tela.findViewById(2).performClick(); // Escanear
		Intent leitor = shadowOf(activity).getNextStartedActivity();
		assertEquals(LeitorCamera.class.getName(), leitor.getComponent().getClassName());
		// The result is fed back as the reader would send it, with the read type and text in the
		// tipo and resultado_leitor extras.
		shadowOf(activity).receiveResult(leitor, Activity.RESULT_OK,
				new Intent().putExtra("tipo", "QRCODE").putExtra("resultado_leitor", CHAVE));

		tela.findViewById(3).performClick(); // Comprovante, com a foto cancelada: o anexo ainda falta
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
		tela.findViewById(0).performClick(); // Gravar
		espera();
		// Nothing is written while the attachment is still missing.
		assertEquals(0, BeeUtils.getCount("select * from ENTREGA_CANHOTO", BeeDB.getDB3()));

		tela.findViewById(3).performClick(); // Comprovante
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		tela.findViewById(0).performClick(); // Gravar
		espera();

		Cursor c = BeeDB.getDB3().rawQuery("select ID_ENTREGA, DS_CHAVE_NOTA, NR_NOTA, BL_ANEXO_HDPATH from ENTREGA_CANHOTO", null);
		c.moveToFirst();
		assertEquals(1, c.getCount());
		// ID, key and note number are joined into one string so one assertion checks all three.
		assertEquals("1|" + CHAVE + "|000001234", c.getInt(0) + "|" + c.getString(1) + "|" + c.getString(2));
		assertEquals(true, c.getString(3).endsWith(".jpg"));

		// sincronizaAgora returns the outgoing JSON; the first ENTREGA_CANHOTO element must carry
		// the same key and number as the local row.
		JsonObject canhoto = JsonParser.parseString(sincronizaAgora()).getAsJsonObject().getAsJsonArray("ENTREGA_CANHOTO").get(0).getAsJsonObject();
		assertEquals(CHAVE + "|000001234", canhoto.get("DS_CHAVE_NOTA").getAsString() + "|" + canhoto.get("NR_NOTA").getAsString());
	}
}
