/*
 * Tests how BeeDB names, opens, shares and resets the per-user databases. @Before points BeeDB at
 * the application context and gives BeeUtils a shared xConfig. The three database paths in that
 * xConfig are built by usuario and lie in a temporary folder. The tests check that the user
 * databases appear only once opened by path, that one connection is shared, and that changing user
 * closes the old database while the main one stays open.
 */
package bee.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bee.mobile.form.x.xConfig;

@RunWith(RobolectricTestRunner.class)
public class BeeDBTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	private xConfig xconfig;

	@Before
	public void configura() {
		Context cnt = RuntimeEnvironment.getApplication();
		BeeDB.setContext(cnt);
		xconfig = new xConfig();
		// The path ends with a slash because usuario appends file names directly, e.g.
		// .../beeMobile/ATT_MARIA.DB3.
		xconfig.WorkDir = pasta.getRoot().getPath() + "/beeMobile/";
		usuario("MARIA");
		BeeUtils.getObj().xconfig = xconfig;
	}

	private void usuario(String nome) {
		xconfig.cNomeDbAtt = xconfig.WorkDir + "ATT_" + nome + ".DB3";
		xconfig.cNomeDbAttHis = xconfig.WorkDir + "ATT_" + nome + "_HISTORICO.DB3";
		xconfig.cNomeDbImage = xconfig.WorkDir + "ATT_" + nome + "_IMG.DB3";
	}

	@Test
	public void tipoDoBancoDaTabelaImportada() {
		assertEquals(xconfig.cNomeDbAtt, BeeDB.getDataBaseName("ATT", xconfig));
		assertEquals(xconfig.cNomeDbAttHis, BeeDB.getDataBaseName("HIS", xconfig));
		assertEquals(xconfig.cNomeDbImage, BeeDB.getDataBaseName("IMG", xconfig));
		// A null or unknown type falls back to the ATT database.
		assertEquals(xconfig.cNomeDbAtt, BeeDB.getDataBaseName(null, xconfig));
		assertEquals(xconfig.cNomeDbAtt, BeeDB.getDataBaseName("XYZ", xconfig));
	}

	@Test
	public void bancoDoUsuarioSoExisteDepoisDaImportacao() {
		assertNull(BeeDB.getDB3_user());
		assertNull(BeeDB.getDB3_hist());
		assertNull(BeeDB.getDB3_img());

		// a importacao cria o banco pelo caminho e as telas leem a mesma conexao
		SQLiteDatabase importado = BeeDB.getDB(BeeDB.getDataBaseName("ATT", xconfig));
		importado.execSQL("create table EMPRESA_CAD (ID_EMPRESA INTEGER)");
		assertSame(importado, BeeDB.getDB3_user());
		assertSame(importado, BeeDB.getDB(xconfig.cNomeDbAtt));
		assertTrue(BeeUtils.tabelaExiste(BeeDB.getDB3_user(), "EMPRESA_CAD"));

		// uma tela que fecha a conexao compartilhada nao a perde para as demais
		BeeDB.getDB3_user().close();
		assertTrue(BeeDB.getDB3_user().isOpen());
		assertTrue(BeeUtils.tabelaExiste(BeeDB.getDB3_user(), "EMPRESA_CAD"));
	}

	@Test
	public void trocaDeUsuarioReabreOsBancosSecundarios() {
		SQLiteDatabase r3 = BeeDB.getDB3();
		SQLiteDatabase maria = BeeDB.getDB(xconfig.cNomeDbAtt);

		usuario("JOAO");
		// The reset runs after the paths change. The old user file is closed, and the new one is
		// not created until getDB3_user(true) asks for it. The main database keeps the same open
		// instance.
		BeeDB.resetaDB3Secundarios();

		assertTrue(!maria.isOpen());
		assertNull(BeeDB.getDB3_user());
		assertSame(r3, BeeDB.getDB3());
		assertTrue(r3.isOpen());
		assertNotNull(BeeDB.getDB3_user(true));
	}
}
