/*
 * Shows Google Maps web pages inside a WebView: either a search for one address, or a
 * driving-directions URL built by filling placeholders with the origin, waypoints and destination
 * from the fragment arguments. The map type comes from an ordinal of BeeMaps.TIPO_MAPA.
 * GeoWebViewClient keeps page navigation inside the WebView but hands geo: links to the Maps app,
 * and GeoWebChromeClient asks the user before a page gets the location.
 */
package bee.mobile.utils.maps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bee.mobile.R;
import bee.mobile.form.outros.MainActivity;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeMaps;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.GPSTracker;

@Deprecated
public class MapJSActivity extends BeeFragment {

	private static final String URL_SEARCH = "https://www.google.com/maps/search/?api=1&query=";
	/**
	 * The ::origin::, ::waypoints:: and ::destination:: placeholders are replaced with the raw
	 * argument strings; this code does no URL encoding.
	 */
	private static final String URL_DIRECTION = "https://www.google.com/maps/dir/?api=1&origin=::origin::&waypoints=::waypoints::&destination=::destination::&travelmode=driving";
	private WebView wv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_map_js, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle extras = getArguments();

		xConfig config = (xConfig) extras.getSerializable("CONFIG");

		int idxTp = extras.getInt("TIPO_MAPA");
		// TIPO_MAPA is stored as an ordinal, so an index outside the enum's range throws.
		BeeMaps.TIPO_MAPA tpMapa = BeeMaps.TIPO_MAPA.values()[idxTp];
		String markerTitulo = extras.getString("MARKER_TITULO");
		String markerEnd = extras.getString("MARKER_ENDERECO");

		String routeOrigem = extras.getString("DIRECTION_ORIGEM");
		String routeWayPoint = extras.getString("DIRECTION_INTERMEDIARIO");
		String routeDestino = extras.getString("DIRECTION_DESTINO");

		setActionBarTitle("Mapa(JS)", (tpMapa.equals(BeeMaps.TIPO_MAPA.POSICAO) ? "Posição" : "Rota"), 0, MainActivity.TIPO_MENU.MENU_BACK);

		// Removes one leading "+" or "," from the address before it is used as the search query.
		if(markerEnd != null && (markerEnd.indexOf("+") == 0 || markerEnd.indexOf(",") == 0))
			markerEnd = markerEnd.substring(1, markerEnd.length());

		wv = (WebView) findViewById(R.id.idWV);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.setWebViewClient(new GeoWebViewClient());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setGeolocationEnabled(true);
		wv.setWebChromeClient(new GeoWebChromeClient());

		if(tpMapa.equals(BeeMaps.TIPO_MAPA.POSICAO)){
			wv.loadUrl(URL_SEARCH + markerEnd);
		}else if(tpMapa.equals(BeeMaps.TIPO_MAPA.ROTA)){
			GPSTracker gps = new GPSTracker(getActivity());
			Location loc = gps.getLocation();

			// When no origin is given, the current GPS fix is used, formatted as
			// "latitude,longitude".
			String url = URL_DIRECTION.replace("::origin::", (!BeeUtils.verificaVazio(routeOrigem) ? routeOrigem : loc.getLatitude()+","+loc.getLongitude()))
					.replace("::waypoints::", routeWayPoint)
					.replace("::destination::", routeDestino);

			wv.loadUrl(url);
		}
	}

	/**
	 * Always returns true, so the key is consumed; Back goes to the previous page when the WebView
	 * has history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack())
			wv.goBack();
		return true;
	}

	public class GeoWebChromeClient extends WebChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Locations");
			builder.setMessage(origin + " gostaria de usar seu local atual.")
					.setCancelable(true)
					.setPositiveButton("Permitir", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The third argument keeps the choice, so the prompt is not repeated
							// for the same origin.
							callback.invoke(origin, true, true);
						}
					})
					.setNegativeButton("Não permitir", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							callback.invoke(origin, false, true);
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	public class GeoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// geo: links open only in the Maps app and are dropped when it is not installed;
			// returning true stops the WebView from loading them.
			if (url.contains("geo:")) {
				Uri gmmIntentUri = Uri.parse(url);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");

				if (mapIntent.resolveActivity(getPackageManager()) != null)
					startActivity(mapIntent);

				return true;
			} else {
				// Every other link is loaded in this same WebView instead of an external browser.
				view.loadUrl(url);
				return true;
			}
		}
	}

}
