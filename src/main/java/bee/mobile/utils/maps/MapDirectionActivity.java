/*
 * Shows a driving route on a Google map, using route addresses and flags passed in the intent.
 * Once the map is ready, a delayed handler message calls requestDirection, which geocodes the
 * addresses and sends an asynchronous request through GoogleDirection. onDirectionSuccess then
 * draws markers and polylines for each leg and fits the camera. When adding is enabled, the first
 * map tap stores a point in addMarker and sends the handler message again, so the whole route is
 * rebuilt with that point as the new destination. The googleMap, load and addMarker fields are
 * shared between these steps.
 */
package bee.mobile.utils.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import bee.mobile.R;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeMaps;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.GPSTracker;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.config.GoogleDirectionConfiguration;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MapDirectionActivity extends FragmentActivity implements OnMapReadyCallback, DirectionCallback {

	//Configurações
	private xConfig config;
	/**
	 * Server key read from the config in onCreate and passed to every direction request; when it
	 * is empty, only a warning toast is shown and the request is still sent.
	 */
	private String mKey = "";

	//GoogleMaps
	private GoogleMap googleMap;
	/**
	 * Point picked by tapping the map. It is set at most once, because the click listener only
	 * accepts a tap while it is null, and it then replaces the destination.
	 */
	private LatLng addMarker;
	private BeeLoading load;
	/**
	 * Address strings: the first is the origin unless posicaoAtual is set, the last is the
	 * destination, and the ones in between become waypoints.
	 */
	private List<String> rotas;
	/**
	 * Set only while requestDirection runs synchronously; the direction callback arrives later,
	 * after the finally block has already reset it.
	 */
	private boolean requestExecuting = false;

	//Variaveis do Intent
	private boolean posicaoAtual;
	/**
	 * Enables the map-tap listener that adds one extra destination point.
	 */
	private boolean add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transit_direction);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives asynchronously in onMapReady, which starts the first request; googleMap
		// stays null until then.
		mapFragment.getMapAsync(this);

		Bundle extras = getIntent().getExtras();
		config = (xConfig) getIntent().getSerializableExtra("CONFIG");
		posicaoAtual = extras.getBoolean("DIRECTION_POSICAOATUAL");
		add = extras.getBoolean("DIRECTION_ADD");
		rotas = extras.getStringArrayList("DIRECTION_ROTAS");

		mKey = BeeMaps.getKeyGoogleAPI(config);

		if(BeeUtils.verificaVazio(mKey))
			BeeMsg.showToast(this, "A key para consultar o google maps não esta definida.\nSuas rotas podem não funcionar conforme esperado!");

		BeeTitle.setTitle(this, "Mapa(API)", "Rota");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Runs requestDirection on the main thread and turns any exception (geocoding, GPS, map calls)
	 * into a toast instead of a crash.
	 */
	private Handler instantHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(!requestExecuting){
				try{
					requestExecuting = true;
					requestDirection();
				}catch (Exception e){
					BeeMsg.showToast(MapDirectionActivity.this, "Ocorreu um problema durante requisição do mapa.\nMais detalhes: "+e.getMessage());
					e.printStackTrace();
				}finally {
					requestExecuting = false;
					if(load != null)
						load.cancel();
				}
			}
		}
	};

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// The first request is posted 500 ms after the map is ready, not run inside the callback.
		instantHandler.sendMessageDelayed(new Message(),500);
	}

	private LatLng getLocal(String loc){
		return BeeMaps.getLocalizacaoEndereco(MapDirectionActivity.this, loc);
	}

	/**
	 * Resets and configures the map, validates the address list, resolves the origin, waypoints
	 * and destination, then sends the request with this activity as callback. Example with
	 * posicaoAtual false and [A,B,C,D]: origin A, waypoints B and C, destination D. With
	 * posicaoAtual true and [A,B]: origin is the GPS fix, waypoints [A], destination B.
	 */
	public void requestDirection() {
		load = new BeeLoading(MapDirectionActivity.this, "Roteando...");
		load.handleMsg.start();

		GoogleDirectionConfiguration.getInstance().setLogEnabled(true);

		// Clearing is needed because a tap reruns this method, and the previous markers and
		// polylines would otherwise stay on the map.
		googleMap.clear();
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.getUiSettings().setMapToolbarEnabled(true);
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setRotateGesturesEnabled(true);
		googleMap.getUiSettings().setZoomGesturesEnabled(true);

		CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(this);
		googleMap.setInfoWindowAdapter(customInfoWindow);

		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if(add && addMarker == null){
					addMarker = latLng;
					instantHandler.sendMessageDelayed(new Message(),500);
				}
			}
		});

		// With posicaoAtual the GPS supplies the origin, so one address is enough; otherwise at
		// least two are required.
		if(rotas == null || rotas.size() == 0 || (!posicaoAtual && rotas.size() < 2)){
			BeeMsg.showToast(this, "Para definir uma rota, deve ser informado pelo menos 2 pontos!");
			finish();
			return;
		}

		LatLng origem = null;

		if(posicaoAtual){
			GPSTracker gps = new GPSTracker(this);
			Location location = gps.getLocation();
			origem = new LatLng(location.getLatitude(), location.getLongitude());
		}else
			origem = getLocal(rotas.get(0));

		List<LatLng> wayPoints = new ArrayList<>();

		// The waypoint slice skips the last element (the destination) and, without posicaoAtual,
		// also the first (the origin); for [A,B] without posicaoAtual the condition is false and
		// no waypoints are added.
		if(rotas.size() > (posicaoAtual ? 1 : 2))
			for(String rota : rotas.subList((posicaoAtual ? 0 : 1), rotas.size()-1)){
				wayPoints.add(getLocal(rota));
			}

		LatLng destination = getLocal(rotas.get(rotas.size()-1));

		// A tapped point becomes the final destination and the old destination is appended as the
		// last waypoint; optimizeWaypoints(true) lets the service reorder the waypoints.
		if(addMarker != null){
			wayPoints.add(destination);
			destination = addMarker;
		}

		GoogleDirection.withServerKey(mKey)
				.from(origem)
				.and(wayPoints)
				.to(destination)
				.optimizeWaypoints(true)
				.transportMode("driving")
				.execute(this);
	}

	/**
	 * Draws str in bold black on a copy of a blank marker drawable (red when marker is true,
	 * yellow otherwise), with text size 14 scaled by screen density. The text baseline is 10 px
	 * plus the text height, and x right-aligns the text with a 15 px margin, or 20 px for "1".
	 */
	public Bitmap makeBitmap(Context c, String str, boolean marker) {

		Resources resources = c.getResources();
		float scale = resources.getDisplayMetrics().density;
		Bitmap bitmap;

		if(marker)
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.marker_red_blank);
		else
			bitmap = BitmapFactory.decodeResource(resources, R.drawable.marker_yellow_blank);

		// decodeResource can return an immutable bitmap, and a Canvas needs a mutable one, so the
		// image is copied first.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);

		paint.setTextSize((float) (14 * scale));
		paint.setFakeBoldText(true);

		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
		Rect bounds = new Rect();
		paint.getTextBounds(str, 0, str.length(), bounds);
		int x = 15;
		int y = 10;

		y += bounds.height();

		if (str.length() > 1)
			x = bitmap.getWidth() - bounds.width() - 15;
		else if (str.equals("1"))
			x = bitmap.getWidth() - bounds.width() - 20;
		else
			x = bitmap.getWidth() - bounds.width() - 15;

		canvas.drawText(str, x, y, paint);
		return bitmap;
	}

	@Override
	public void onDirectionSuccess(Direction direction, String rawBody) {

		try{
			// Only the first route is used. Each leg adds a marker at its start: green for leg 0,
			// and a numbered yellow bitmap for later legs. The last leg also adds an end marker.
			if(direction.isOK()) {
				BeeMsg.showToast(this, "Direcionamento: " + direction.getStatus());
				Route route = direction.getRouteList().get(0);

				int legCount = route.getLegList().size();
				Log.e("onDirectionSuccess", route.getLegList().toString());

				// Numbering applies only with two or more legs; a single leg gets a green start
				// marker and a default red end marker.
				boolean numbered = (legCount > 1);

				for (int index = 0; index < legCount; index++){

					Leg leg = route.getLegList().get(index);
					MarkerOptions options = new MarkerOptions();
					options.position(leg.getStartLocation().getCoordination());
					options.alpha(0.7f);


					if(index == 0)
						options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
					else {
						if(numbered)
							options.icon(BitmapDescriptorFactory.fromBitmap(makeBitmap(this, String.valueOf(index), false)));
					}

					Marker m = googleMap.addMarker(options);
					if(index == 0)
						m.setTitle("Sua posição atual");
					else
						m.setTitle("Rota "+ BeeUtils.formataNumero(index, "00"));

					m.setSnippet("Endereço: "+leg.getStartAddress());
					m.setDraggable(false);

					InfoWindowData info = new InfoWindowData();
					info.setDistancia("Distância: "+leg.getDistance().getText());
					info.setDuracao("Duração: "+leg.getDuration().getText());
					m.setTag(info);

					if(index == (legCount - 1)){

						// Example: with 3 legs and no tapped point, the markers are green, 1, 2
						// and a red bitmap marker numbered 3. With a tapped point, the end marker
						// is plain red and titled as the next destination.
						boolean last = numbered && addMarker == null;

						options = new MarkerOptions().position(leg.getEndLocation().getCoordination());
						options.alpha(0.7f);

						if(last)
							options.icon(BitmapDescriptorFactory.fromBitmap(makeBitmap(this, String.valueOf(index+1), true)));
						else
							options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
						m = googleMap.addMarker(options);

						if(last)
							m.setTitle("Rota "+BeeUtils.formataNumero(index+1, "00"));
						else
							m.setTitle("Sue próximo destino!");

						m.setSnippet("Endereço: "+leg.getEndAddress());
						m.setDraggable(false);

						info = new InfoWindowData();
						// The end marker shows the same distance and duration as the last leg.
						info.setDistancia("Distância: "+leg.getDistance().getText());
						info.setDuracao("Duração: "+leg.getDuration().getText());
						m.setTag(info);
					}

					ArrayList<PolylineOptions> polylineOptionList = DirectionConverter.createTransitPolyline(this, leg.getStepList(),
							2,
							getResources().getColor(R.color.corMapaLinhaRota),
							2,
							Color.RED);

					for (PolylineOptions polylineOption : polylineOptionList) {
						// The first leg is drawn green, the last leg red when a tapped point
						// exists, and other legs keep the colour resource.
						if(index == 0)
							polylineOption.color(Color.GREEN);
						else if(index == (legCount - 1) && addMarker != null)
							polylineOption.color(Color.RED);

						googleMap.addPolyline(polylineOption);
					}
				}

				setCameraWithCoordinationBounds(route);

			} else {
				BeeMsg.showToast(this, "Direcionamento: [" + direction.getStatus() +"] - "+direction.getErrorMessage());
			}
		}finally {
			if(load != null)
				load.cancel();
		}
	}

	@Override
	public void onDirectionFailure(Throwable t) {
		if(load != null)
			load.cancel();
		BeeMsg.showToast(this, "Direcionamento falhou: "+t.getMessage());
	}

	private void setCameraWithCoordinationBounds(Route route) {
		LatLng southwest = route.getBound().getSouthwestCoordination().getCoordination();
		LatLng northeast = route.getBound().getNortheastCoordination().getCoordination();
		LatLngBounds bounds = new LatLngBounds(southwest, northeast);

		// Fits the route's bounding box on screen with 100 px padding.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
	}

}
