/*
 * Checks that EnTipoColuna.getTipo maps server type names in mixed case to SQLite column types,
 * with SMALLINT becoming INTEGER and null falling back to DEFAULT.
 */
package bee.mobile.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnTipoColunaTest {

	@Test
	public void tiposDoServidorViramTiposDoSqlite() {
		assertEquals(EnTipoColuna.STRING, EnTipoColuna.getTipo("String"));
		assertEquals(EnTipoColuna.INTEGER, EnTipoColuna.getTipo("SMALLINT"));
		assertEquals(EnTipoColuna.FLOAT, EnTipoColuna.getTipo("float"));
		assertEquals(EnTipoColuna.BLOB, EnTipoColuna.getTipo("Blob"));
		assertEquals(EnTipoColuna.DEFAULT, EnTipoColuna.getTipo(null));
	}
}
