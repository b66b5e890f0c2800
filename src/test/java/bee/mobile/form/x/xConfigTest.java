/*
 * Tests that xConfig.EstruturaLocal builds the local configuration database, both on a new file
 * and on one whose CONFIGLOCAL table has only two columns. Each test first opens or creates
 * r3.db3. The checks then read back the single CONFIGLOCAL row, the connection settings, and the
 * PEDIDO and PEDIDOITEM tables.
 */
package bee.mobile.form.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bee.mobile.db.DBUtil;
import bee.mobile.utils.BeeUtils;

@RunWith(RobolectricTestRunner.class)
public class xConfigTest {

	private Context cnt;
	private SQLiteDatabase db;

	@Before
	public void abre() {
		cnt = RuntimeEnvironment.getApplication();
		db = cnt.openOrCreateDatabase("r3.db3", Context.MODE_PRIVATE, null);
	}

	@Test
	public void criaBancoLocalComConfiguracaoInicial() {
		new xConfig().EstruturaLocal(cnt, db);
		// A second run must still leave a single CONFIGLOCAL row, as asserted below.
		new xConfig().EstruturaLocal(cnt, db);

		// um unico registro, lido como MainActivity.LoadConfig1 o le ("select *", nomes exatos)
		Cursor c = db.rawQuery("select * from CONFIGLOCAL", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("1", c.getString(c.getColumnIndex("novacomunicacao")));
		assertEquals(40, c.getInt(c.getColumnIndex("nHeightBarraSuperior")));
		c.close();
		assertEquals("LOCAL", BeeUtils.getParamLocalStr("CONEXAO", db));
		assertEquals("", BeeUtils.getConexaoStr("ENDERECO_LOCAL", db));

		// pedido gravado pela venda e exportado com todas as colunas
		db.execSQL("insert into PEDIDO (PEDIDO, CLIENTE, ENVIAR, VLRLIQUIDO) values (?,?,?,?)", new Object[]{1, 10, "S", 9.5});
		// This insert and the one into PEDIDO above succeed only if EstruturaLocal created both
		// tables with these columns.
		db.execSQL("insert into PEDIDOITEM (PEDIDO, CODIGO, QTDE) values (?,?,?)", new Object[]{1, 7, 2});
		assertTrue(DBUtil.getFieldSync("PEDIDO", "ENVIAR", db));
		assertTrue(DBUtil.getFieldSync("PEDIDOITEM", "QTDE", db));
	}

	@Test
	public void completaConfiguracaoDeBancoAntigo() {
		// This CONFIGLOCAL has only USUARIO and ID_EMPRESA. EstruturaLocal has to keep this row
		// and its values and add the missing columns, whose defaults are read at the end.
		db.execSQL("create table CONFIGLOCAL (USUARIO TEXT, ID_EMPRESA INTEGER)");
		db.execSQL("insert into CONFIGLOCAL (USUARIO, ID_EMPRESA) values (?,?)", new Object[]{"joao", 3});

		new xConfig().EstruturaLocal(cnt, db);

		// There is still one row: the existing row is completed rather than joined by a new one.
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "CONFIGLOCAL"));
		assertEquals("joao", BeeUtils.getParamLocalStr("USUARIO", db));
		assertEquals(3, BeeUtils.getParamLocalInt("ID_EMPRESA", db));
		assertTrue(BeeUtils.getParamLocalBol("usarconfiguracaodecimalsistema", "0", db));
		assertEquals(50, BeeUtils.getParamLocalInt("qualidadeanexo", db));
	}
}
