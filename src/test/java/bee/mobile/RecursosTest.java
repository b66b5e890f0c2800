/*
 * Inflates every layout XML that exists under src/main/res/layout inside a real AppCompat activity
 * using the app theme, and collects each failure instead of stopping at the first one.
 */
package bee.mobile;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Cada layout do app (R.layout com arquivo em src/main/res/layout) infla com o tema do app. */
@RunWith(RobolectricTestRunner.class)
public class RecursosTest {

	@Test
	public void todosOsLayoutsInflam() throws Exception {
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
		// The theme is set before setup() runs onCreate, so AppCompat views inflated later resolve
		// the app's theme attributes.
		controller.get().setTheme(R.style.AppTheme_NoActionBar);
		AppCompatActivity activity = controller.setup().get();
		LayoutInflater inflater = activity.getLayoutInflater();

		List<String> falhas = new ArrayList<>();
		int total = 0;
		for (Field f : R.layout.class.getFields()) {
			// The path is relative to the directory the test runs from; R.layout fields without a
			// matching file here are skipped.
			if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists())
				continue; // layouts das bibliotecas
			total++;
			try {
				// A throwaway FrameLayout parent with attachToRoot false lets layout params
				// resolve without attaching the view anywhere.
				inflater.inflate(f.getInt(null), new FrameLayout(activity), false);
			} catch (Throwable e) {
				// Walking to the deepest cause reports the underlying error rather than the outer
				// inflate wrapper.
				Throwable c = e;
				while (c.getCause() != null) c = c.getCause();
				falhas.add(f.getName() + " (" + c + ")");
			}
		}
		// If the relative path did not resolve, every file check would fail, total would stay 0
		// and the empty failure list would pass; this guard catches that.
		assertTrue("nenhum layout do app encontrado", total > 100);
		assertTrue("layouts que não inflam: " + falhas, falhas.isEmpty());
	}
}
