/*
 * Starts MainActivity fresh in two scenarios. In the first, the activity asks the update checker
 * to run. The check is then repeated against a local HTTP server that offers a newer apk, and the
 * stored VERSAO row leads to an "Atualizar APP" question. In the second, a packed database copy
 * with a different user and seller is placed in Download. The startup prompt is accepted, and the
 * test checks that the app now uses that user and seller.
 */
package bee.mobile.form.outros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import bee.mobile.AppSincronizado;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.services.AtualizarVersao;
import bee.mobile.utils.services.VerificaAtualizacao;

public class MainActivityTest extends AppSincronizado {

	// Ao abrir, o app pede a checagem de versão com a versão do ERP; a resposta com apk mais novo faz perguntar "Atualizar APP"
	@Test
	public void verificaVersaoNova() throws Exception {
		// A fresh activity runs the startup code that requests the version check.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent servico = null, i;
		// Drains every started service and keeps the intent aimed at VerificaAtualizacao.
		while ((i = shadowOf(activity).getNextStartedService()) != null)
			if (VerificaAtualizacao.class.getName().equals(i.getComponent().getClassName()))
				servico = i;
		assertNotNull(servico);
		assertEquals("10491920", servico.getStringExtra("VERSAO_GE"));
		assertEquals("https://www.apphost.example/mobile/", servico.getStringExtra("URL"));

		// o host do fornecedor fica de fora: a mesma checagem contra um endereço desta máquina
		String[] pedido = new String[1];
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records each request URI and always answers 200 with an apk file name as the body.
		web.createContext("/", ex -> {
			pedido[0] = ex.getRequestURI().toString();
			byte[] b = "bee_v5.99_205030.apk".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		web.start();
		servico.putExtra("URL", "http://127.0.0.1:" + web.getAddress().getPort() + "/");
		// 100 is a lower ERP version than before, so the offered apk counts as newer.
		servico.putExtra("VERSAO_GE", "100");
		AtualizarVersao worker = new AtualizarVersao();
		worker.setI(servico);
		// run() executes on this thread, so the server can be stopped right after it returns.
		worker.run();
		web.stop(0);

		// pedido[0] holds the last request received. Its v parameter is 205030, the number at the
		// end of the apk name in the reply.
		assertEquals("/versao_new.php?v=205030", pedido[0]);
		assertEquals(1, BeeUtils.getCount("select * from VERSAO where ATUALIZAR = 'S' and APK = 'bee_v5.99_205030.apk'", BeeDB.getDB3()));
		// versaoExecuta reads the stored row and asks the question.
		activity.versaoExecuta();
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Atualizar APP", shadowOf(pergunta).getTitle().toString());
		assertTrue(shadowOf(pergunta).getMessage().toString().contains("bee_v5.99_205030.apk"));
	}

	// Um r3.zip em Download é oferecido na abertura e descompactado na pasta dos bancos; o app passa a usar o usuário e o vendedor do pacote
	@Test
	public void carregaPacoteDoCartao() throws Exception {
		// o pacote: um r3 de outro aparelho, com outro usuário e vendedor
		File pacote = new File(activity.getCacheDir(), "r3.db3");
		// "vacuum into" writes a standalone copy of the current database, which becomes the
		// package's database.
		BeeDB.getDB3().execSQL("vacuum into ?", new Object[]{pacote.getPath()});
		SQLiteDatabase db = SQLiteDatabase.openDatabase(pacote.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Distinct user and seller values make the later switch visible.
		db.execSQL("update CONFIGLOCAL set USUARIO = 'FILIAL_NORTE', ID_VENDEDOR = 44");
		db.close();
		File zip = new File(Environment.getExternalStorageDirectory(), "Download/r3.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("r3.db3"));
			z.write(Files.readAllBytes(pacote.toPath()));
			z.closeEntry();
		}

		// A new activity start finds the zip and shows the "ATUALIZAR PELO ARQUIVO" question.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog pergunta = null;
		// Scans every shown dialog instead of only the latest, because startup may show other
		// dialogs as well.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("ATUALIZAR PELO ARQUIVO"))
				pergunta = (AlertDialog) d;
		assertNotNull(pergunta);
		pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera();

		// The zip is removed once it has been loaded.
		assertFalse(zip.exists());
		assertEquals("FILIAL_NORTE", BeeUtils.getObj().xconfig.cNomeUsuario);
		assertEquals(44, BeeUtils.getObj().xconfig.idVendedor);
	}
}
