/*
 * Tests BeeConexao in two ways. First, a Conexao built from the local databases must carry the
 * server id, image port, master password and company. Second, a slow mobile network must make
 * VerificaConexao.executeCommandInternet throw ConexaoException. The first test sets the context
 * on BeeDB and the shared xConfig on BeeUtils before opening any database, and creates the
 * configuration tables before updating them.
 */
package bee.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import bee.mobile.conexao.VerificaConexao;
import bee.mobile.db.Conexao;
import bee.mobile.exception.ConexaoException;
import bee.mobile.form.x.xConfig;

@RunWith(RobolectricTestRunner.class)
public class BeeConexaoTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void conexaoLevaOServidorDaEmpresaEAPortaDeImagens() {
		Context cnt = RuntimeEnvironment.getApplication();
		BeeDB.setContext(cnt);
		xConfig xconfig = new xConfig();
		// getDB3_user(true) below opens this path, which stays inside the temporary folder.
		xconfig.cNomeDbAtt = pasta.getRoot().getPath() + "/ATT_MARIA.DB3";
		BeeUtils.getObj().xconfig = xconfig;
		SQLiteDatabase r3 = BeeDB.getDB3();
		xconfig.EstruturaLocal(cnt, r3);
		r3.execSQL("update CONFIGLOCAL set USUARIO = ?, ID_EMPRESA = ?", new Object[]{"MARIA", 3});
		// With no where clause, these updates change every row. The ports are stored as text, and
		// the assertions read them back as numbers, e.g. "40002" as 40002.
		r3.execSQL("update CONEXOES set ENDERECO = ?, PORTA = ?, PORTA_IMG = ?, SENHA_MASTER = ?", new Object[]{"127.0.0.1", "40001", "40002", "mestre"});
		SQLiteDatabase user = BeeDB.getDB3_user(true);
		user.execSQL("create table EMPRESA_CAD (ID_EMPRESA INTEGER, ID_SERVIDOR TEXT)");
		// Company 3 maps to server "12", stored as text, which getIdServidor gives back as the
		// number 12.
		user.execSQL("insert into EMPRESA_CAD values (?, ?)", new Object[]{3, "12"});

		Conexao conexao = BeeConexao.getConexao(xconfig, cnt, true);

		assertEquals(12, conexao.getIdServidor());
		assertEquals(40002, conexao.getPortaImg());
		assertEquals("mestre", conexao.getSenhaMaster());
		assertEquals(3, conexao.getIdEmpresa());
	}

	@Test
	public void redeMovelLentaImpedeASincronizacao() {
		Context cnt = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's shadow makes a connected EDGE (2G) mobile network the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
		try {
			VerificaConexao.executeCommandInternet(cnt);
			// This line is reached only if the call accepts the 2G network without throwing.
			fail("2G aceito");
		} catch (ConexaoException e) {
			assertEquals(BeeConstantes.TIPO_CONEXAO.tcMovel, BeeConexao.tipoConexaoInternet(cnt));
		}
	}
}
