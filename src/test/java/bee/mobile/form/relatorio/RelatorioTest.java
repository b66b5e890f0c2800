/*
 * Checks that report classes draw bitmaps sized to the paper, and that boleto bar codes and typed
 * lines come out digit for digit. The escuros helpers count dark pixels to prove that something
 * was drawn. pedido fills a Pedido report with company and client text and a chosen number of
 * identical items, then generates the report and returns its bitmap. After every test,
 * AppSincronizado.esperaAguarde is called.
 */
package bee.mobile.form.relatorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import bee.mobile.AppSincronizado;
import bee.mobile.form.relatorio.modelo.Item;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeBoletoUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelatorioTest {

	@After
	public void esperaAguarde() throws InterruptedException {
		AppSincronizado.esperaAguarde();
	}

	/** Pontos escuros do desenho do relatório (nenhum num relatório em branco). */
	public static int escuros(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int n = 0;
		// A pixel counts when it is more than half opaque and its red channel is below 128. Black
		// 0xFF000000 counts, while white and fully transparent pixels do not; since only red is
		// tested, pure blue also counts.
		for (int c : p)
			if (Color.alpha(c) > 127 && Color.red(c) < 128) n++;
		return n;
	}

	public static int escuros(BeeRelatorio rel) {
		return escuros(rel.mBitmap);
	}

	private Bitmap pedido(int papel, int itens) {
		Context cnt = RuntimeEnvironment.getApplication();
		Pedido r = new Pedido(cnt, new xConfig(), papel);
		r.setEmpresaNome("EMPRESA TESTE");
		r.setEmpresaEndereco("RUA A, 1");
		r.setEmpresaCidade("CIDADE");
		r.setEmpresaDataHora("01/01/2026 10:00");
		r.setClienteNome("CLIENTE");
		ArrayList<Item> produtos = new ArrayList<>();
		for (int i = 0; i < itens; i++) {
			produtos.add(new Item("" + i, "PRODUTO " + i, "", "UN", "1", "10,00", "0,00", "10,00"));
		}
		r.setProdutos(produtos);
		r.setSomatorioItens("Itens: " + itens);
		r.setSomatorioQtde("" + itens);
		// Each item costs 10,00, so appending "0,00" to the count gives the total: 1 item gives
		// "10,00" and 10 items give "100,00".
		r.setSomatorioTotal(itens + "0,00");
		// The bitmap is read only after geraRelatorio has drawn it.
		r.geraRelatorio();
		return r.getBitmapRelatorio();
	}

	// The width comes from the paper (7 = 80 mm roll, 8 = 58 mm roll); the height grows with the
	// items and is rounded to the 64-row bands of the ESC/P driver.
	@Test
	public void pedidoTemLarguraDoPapelEAlturaDasBandas() {
		Bitmap um = pedido(7, 1);
		Bitmap dez = pedido(7, 10);
		assertEquals(576, um.getWidth());
		assertEquals(384, pedido(8, 1).getWidth());
		assertEquals(0, um.getHeight() % 64);
		assertEquals(0, dez.getHeight() % 64);
		assertTrue(dez.getHeight() > um.getHeight());
		assertTrue(escuros(um) > 0);
		assertTrue(escuros(dez) > escuros(um));
	}

	@Test
	public void testeImpressaoSemLogo() {
		TesteImpressao r = new TesteImpressao(RuntimeEnvironment.getApplication(), new xConfig(), 6);
		r.geraRelatorio();
		assertEquals(832, r.getBitmapRelatorio().getWidth());
		assertEquals(0, r.getBitmapRelatorio().getHeight() % 64);
		assertTrue(escuros(r.getBitmapRelatorio()) > 0);
	}

	// Bank 237, due 10/03/2025 (factor 1016, restarted at 1000 on 22/02/2025), R$ 150,75.
	@Test
	public void boletoCodigoDeBarrasELinhaDigitavel() {
		Calendar venc = new GregorianCalendar(2025, Calendar.MARCH, 10);
		// The 25-digit free field (4+2+11+7+1 digits) is passed as text. The expected 44 digits
		// are 237, 9, check digit 3, factor 1016, value 0000015075 and then that free field.
		String cb = BeeBoletoUtil.codigoBarras(237, venc.getTime(), 150.75f, "1234" + "09" + "00000012301" + "0012345" + "0");
		assertEquals("23793101600000150751234090000001230100123450", cb);
		String linha = BeeBoletoUtil.linhaDigitavel(cb);
		assertEquals("23791.23405 90000.001231 01001.234507 3 10160000015075", linha);

		// Boletos turns a 47-digit typed line back into the bar code.
		String d = linha.replace(".", "").replace(" ", "");
		// Without dots and spaces the typed line has 47 digits. Skipping indexes 9, 20 and 31,
		// which are the check digits of its three fields, and moving the 15 digits from index 32
		// (check digit, factor, value) after the first four rebuilds the 44-digit bar code.
		assertEquals(cb, d.substring(0, 4) + d.substring(32, 47) + d.substring(4, 9) + d.substring(10, 20) + d.substring(21, 31));
	}
}
