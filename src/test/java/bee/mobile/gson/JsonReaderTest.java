/*
 * Checks that BeeUtils.getFileUn7z turns a JSON array of file name, byte count and byte values
 * into a file under xConfig.WorkDir.
 */
package bee.mobile.gson;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeUtils;

@RunWith(RobolectricTestRunner.class)
public class JsonReaderTest {

	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();

	@Test
	public void arquivoRecebidoComoArrayDeBytes() throws Exception {
		xConfig cfg = new xConfig();
		cfg.WorkDir = pasta.getRoot().getPath();
		// nome, tamanho e os bytes, com ou sem sinal
		JsonReader json = new JsonReader(new StringReader("[\"dados.7z\", 4, 1, 255, -1, 127]"));

		File arquivo = BeeUtils.getFileUn7z(json, cfg);

		// Both 255 and -1 end up as byte -1 (0xFF), so unsigned and signed values are written
		// alike.
		assertArrayEquals(new byte[]{1, -1, -1, 127}, Files.readAllBytes(arquivo.toPath()));
	}
}
