/*
 * Starts the splash, advances the clock 2 seconds so its delayed hand-off runs, and checks that it
 * started MainActivity and is finishing. It then builds MainActivity from that same intent and
 * checks the drawer on a fresh install. Setup items must be enabled and data items disabled, and
 * the navigation host must show DashboardForm.
 */
package bee.mobile.form.outros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import bee.mobile.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void abreAPrincipalComGavetaEDashboard() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds of looper time let the splash's delayed start fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent proxima = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), proxima.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Building MainActivity from the captured intent keeps any extras the splash added.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, proxima).setup().get();
		// Runs posted work, such as setting up navigation, before the drawer is read.
		shadowOf(Looper.getMainLooper()).idle();
		Menu gaveta = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
		// a new install: configuration, sync and connection are open, the data items wait for the first sync
		assertTrue(gaveta.findItem(R.id.nav_sincronizar).isEnabled());
		assertTrue(gaveta.findItem(R.id.nav_conexao).isEnabled());
		assertTrue(gaveta.findItem(R.id.nav_configurar).isEnabled());
		// nav_produto stands for the items that need synced data.
		assertFalse(gaveta.findItem(R.id.nav_produto).isEnabled());
		// the navigation graph's start destination, inside the NavHostFragment
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
				.getChildFragmentManager().getPrimaryNavigationFragment() instanceof DashboardForm);
	}
}
