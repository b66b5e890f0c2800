/*
 * Tests that a fragment opened for a result hands that result back to the fragment that opened it
 * and restores the opener's title. Lista records the arguments of onActivityResult, and Cadastro
 * only sets its own title. The test navigates from Lista to Cadastro with request code 10, then
 * returns RESULT_OK with an intent.
 */
package bee.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BeeFragmentTest {

	public static class Lista extends BeeFragment {
		/**
		 * onActivityResult fills these fields so the test can check what reached this fragment.
		 */
		int requestCode, resultCode;
		Intent data;

		@Override
		public void onActivityCreated(Bundle b) {
			super.onActivityCreated(b, "Lista", "Listagem", 0, MainActivity.TIPO_MENU.MENU_LATERAL);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	public static class Cadastro extends BeeFragment {
		@Override
		public void onActivityCreated(Bundle b) {
			super.onActivityCreated(b, "Cadastro", "Novo", 0, MainActivity.TIPO_MENU.MENU_BACK);
		}
	}

	@Test
	public void voltarEntregaOResultadoATelaQueAbriu() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BeeUtils.navegacao(Lista.class, null, true);
		// Fragments are looked up by their class-name tag only after the main looper has run the
		// pending navigation. Each navigation, and the return, is followed by such an idle.
		shadowOf(Looper.getMainLooper()).idle();
		Lista lista = (Lista) activity.getSupportFragmentManager().findFragmentByTag(Lista.class.getName());
		BeeUtils.navegacao(Cadastro.class, null, true, lista, 10);
		shadowOf(Looper.getMainLooper()).idle();
		Cadastro cadastro = (Cadastro) activity.getSupportFragmentManager().findFragmentByTag(Cadastro.class.getName());
		assertEquals("Cadastro", activity.getTitle().toString());

		Intent data = cadastro.getIntent().putExtra("MAC", "00:11:22:33:44:55");
		cadastro.fragmentoVoltarComResultado(Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(10, lista.requestCode);
		assertEquals(Activity.RESULT_OK, lista.resultCode);
		assertSame(data, lista.data);
		// The host container shows the same Lista instance again, and the activity title is back
		// to Lista's.
		assertSame(lista, activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment));
		assertEquals("Lista", activity.getTitle().toString());
	}
}
