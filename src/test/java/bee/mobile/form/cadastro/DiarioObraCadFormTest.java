/*
 * Drives the construction-diary screens end to end through the activity that AppSincronizado sets
 * up. Each test opens the imported obra or diary, fills the forms, and then checks rows in DB3 and
 * the JSON returned by sincronizaAgora. The private helpers lista, toca and conta wrap the steps
 * every test repeats: the looper idle, the click followed by espera, and the row count. The tests
 * rely on the imported data: obra 801, diary 901 and budget division 2. After a sync, the sent
 * rows are expected to leave the local tables.
 */
package bee.mobile.form.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import bee.mobile.AppSincronizado;
import bee.mobile.R;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

public class DiarioObraCadFormTest extends AppSincronizado {

	/**
	 * Idles the main looper for 200 ms first, so a list filled after a delay has rows before the
	 * RecyclerView is looked up; callers take getChildAt(0), which is null if nothing was bound
	 * yet.
	 */
	private RecyclerView lista(Fragment tela, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return tela.getView().findViewById(id);
	}

	/**
	 * Clicks the view with the given id inside the fragment, then calls espera so the next step
	 * sees the screen the click leads to.
	 */
	private void toca(Fragment tela, int id) {
		tela.getView().findViewById(id).performClick();
		espera();
	}

	/**
	 * Callers pass whole select statements and get back the number of rows in DB3, not a SQL count
	 * column.
	 */
	private int conta(String sql) {
		return BeeUtils.getCount(sql, BeeDB.getDB3());
	}

	/** Obra importada, aba Diário. */
	private ObraCadForm abreDiariosDaObra() {
		lista(abre(R.id.nav_obra), R.id.lvObra).getChildAt(0).performClick();
		espera();
		ObraCadForm obra = atual();
		// Tab id 3 of ObraCadForm is the diary tab named in the javadoc; the activity-level "+"
		// then adds diaries for this obra.
		toca(obra, 3);
		return obra;
	}

	// Novo diário pela obra, com uma foto da galeria ligada à divisão do orçamento; tudo vai na sincronização.
	@Test
	public void novoDiarioComFotoEEnviaNaSincronizacao() throws Exception {
		abreDiariosDaObra();
		// Because the "+" is pressed from the obra's diary tab, the new diary is tied to ID_OBRA
		// 801, as asserted further down.
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		DiarioObraCadForm diario = atual();
		((EditText) diario.getView().findViewById(R.id.descricao_diario_obra)).setText("ALVENARIA DO BLOCO B");
		toca(diario, 8); // "possui funcionário": grava o diário e mostra as abas
		// A diary with no stage keeps the signature layout hidden, while the imported stage-A
		// diary in alteraDiarioImportado shows it.
		assertEquals("sem estágio, sem assinatura", View.GONE, diario.getView().findViewById(R.id.LayoutAssinatura).getVisibility());
		toca(diario, 5); // aba Fotos
		activity.findViewById(R.id.fab_add).performClick();
		espera();

		DiarioObraCadForm_AddFoto foto = atual();
		((EditText) foto.getView().findViewById(R.id.assunto)).setText("PAREDE LESTE");
		toca(foto, R.id.troca_divisao);
		// The division in row 0 has ID_OBRA_ORCAMENTO 2, the value the photo row and the sent JSON
		// are checked against.
		lista(atual(), R.id.lvObraOrcamento).getChildAt(0).performClick(); // divisão FUNDACAO
		espera();
		// Clears the activities started earlier, so the next getNextStartedActivityForResult
		// returns the gallery pick intent.
		shadowOf(activity).clearNextStartedActivities();
		toca(foto, R.id.imagem_foto);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Galeria
		espera();
		Intent galeria = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		// Writes a real 40 x 30 JPEG to the cache dir, so the file Uri returned as the gallery
		// result points to decodable data and BL_ARQUIVO gets a value.
		File jpg = new File(activity.getCacheDir(), "obra.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		espera();
		toca(foto, R.id.btnSalvar);
		// Both rows are new, so both carry FL_OPERACAO 'I' before the sync.
		assertEquals(1, conta("select * from OBRA_DO_FOTO where DS_ASSUNTO = 'PAREDE LESTE' and ID_OBRA_ORCAMENTO = 2 and BL_ARQUIVO is not null and FL_OPERACAO = 'I'"));
		assertEquals(1, conta("select * from OBRA_DO where DS_DIARIO_OBRA = 'ALVENARIA DO BLOCO B' and ID_OBRA = 801 and FL_OPERACAO = 'I'"));

		String recebido = sincronizaAgora();
		// Sending empties OBRA_DO_FOTO and clears FL_OPERACAO on OBRA_DO, so the two counts added
		// together must be 0.
		assertEquals("enviados", 0, conta("select * from OBRA_DO_FOTO") + conta("select * from OBRA_DO where FL_OPERACAO is not null"));
		JsonObject erp = JsonParser.parseString(recebido).getAsJsonObject();
		assertEquals("ALVENARIA DO BLOCO B", erp.getAsJsonArray("OBRA_DO").get(0).getAsJsonObject().get("DS_DIARIO_OBRA").getAsString());
		JsonObject enviada = erp.getAsJsonArray("OBRA_DO_FOTO").get(0).getAsJsonObject();
		// Joins subject and budget id so one assertion checks both sent fields, e.g. "PAREDE
		// LESTE" and 2 give "PAREDE LESTE 2".
		assertEquals("PAREDE LESTE 2", enviada.get("DS_ASSUNTO").getAsString() + " " + enviada.get("ID_OBRA_ORCAMENTO").getAsInt());
	}

	// O diário importado (estágio A), alterado e assinado pelo encarregado, fica marcado 'U'.
	@Test
	public void alteraDiarioImportado() {
		// Opening from the diary list, not from the obra, loads the imported diary 901, whose
		// description is asserted next.
		lista(abre(R.id.nav_diarioobra), R.id.lvDiarioObra).getChildAt(0).performClick();
		espera();
		DiarioObraCadForm diario = atual();
		assertEquals("CONCRETAGEM DAS SAPATAS", ((EditText) diario.getView().findViewById(R.id.descricao_diario_obra)).getText().toString());
		((EditText) diario.getView().findViewById(R.id.observacao_diario_obra)).setText("CHUVA A TARDE");
		ViewGroup assinatura = diario.getView().findViewById(R.id.LayoutAssinatura);
		assertEquals(View.VISIBLE, assinatura.getVisibility());
		// Child 1 of LayoutAssinatura is the encarregado's signature button; the screen it opens
		// becomes atual().
		assinatura.getChildAt(1).performClick(); // Assinatura Encarregado
		espera();
		// Reuses ManifestoColetaTest.assina on the open signing screen's view so that
		// IM_ASSENCARREGADO gets a value.
		ManifestoColetaTest.assina(atual().getView());
		espera();
		toca(diario, R.id.btnSalvar);
		// An imported row that is edited is marked 'U', not 'I', and keeps its ID_DIARIO_OBRA 901.
		assertEquals(1, conta("select * from OBRA_DO where ID_DIARIO_OBRA = 901 and DS_OBSERVACAO = 'CHUVA A TARDE' and FL_OPERACAO = 'U' and IM_ASSENCARREGADO is not null"));
	}

	// Só um diário por obra por dia: o "+" da obra recusa o segundo.
	@Test
	public void recusaSegundoDiarioNoMesmoDia() {
		ObraCadForm obra = abreDiariosDaObra();
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		// Saving the first new diary returns to the same obra instance, checked by identity below.
		toca(atual(), R.id.btnSalvar);
		assertTrue(atual() == obra);
		// A second "+" on the same day must not open a form: atual() stays the obra and only one
		// 'I' row exists.
		activity.findViewById(R.id.fab_add).performClick();
		espera();
		assertTrue(atual() == obra);
		assertEquals(1, conta("select * from OBRA_DO where FL_OPERACAO = 'I'"));
	}
}
