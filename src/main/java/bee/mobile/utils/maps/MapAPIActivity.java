/*
 * Shows a Google map in one of two modes, position or route, chosen by an ordinal passed in the
 * launching intent. onCreate requests the map asynchronously, then reads the intent extras and the
 * API key into fields. The map's ready callback runs later on the main thread, so those fields are
 * already set when onMapReady reads them. Only the position mode places anything on the map. The
 * route helpers draw a DirectionsResult as two markers and a polyline, and need onMapReady to have
 * set mMap first.
 */
package bee.mobile.utils.maps;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import bee.mobile.R;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeMaps;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeePermissao;
import bee.mobile.utils.BeeTitle;
import bee.mobile.utils.BeeUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.GeoApiContext;
import com.google.maps.android.PolyUtil;
import com.google.maps.model.DirectionsResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class MapAPIActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private BeeMaps.TIPO_MAPA tipoMapa;
    private xConfig xconfig;
    private String mKey;

    String markerTitulo;
    String markerEndereco;
    String dirOrigem;
    String dirIntermediario;
    String dirDestino;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_api);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_marker);
        mapFragment.getMapAsync(this);

        Bundle bundle = getIntent().getExtras();
        xconfig = (xConfig) getIntent().getSerializableExtra("CONFIG");
        // Maps the stored int to an enum by ordinal. A missing extras bundle throws
        // NullPointerException, and an out-of-range number throws ArrayIndexOutOfBoundsException.
        tipoMapa = BeeMaps.TIPO_MAPA.values()[bundle.getInt("TIPO_MAPA")];
        markerTitulo = bundle.getString("MARKER_TITULO");
        markerEndereco = bundle.getString("MARKER_ENDERECO");
        dirOrigem = bundle.getString("DIRECTION_ORIGEM");
        dirIntermediario = bundle.getString("DIRECTION_INTERMEDIARIO");
        dirDestino = bundle.getString("DIRECTION_DESTINO");
        mKey = BeeMaps.getKeyGoogleAPI(xconfig);

        // An empty key only produces a warning toast; the activity still loads the map.
        if (BeeUtils.verificaVazio(mKey)) {
            BeeMsg.showToast(this, "A key para consultar o google maps não esta definida. Dessa forma suas rotas podem não funcionar conforme esperado!");
        }

        // Any type other than POSICAO gets the subtitle "Rota".
        BeeTitle.setTitle(this, "Mapa(API)", tipoMapa.equals(BeeMaps.TIPO_MAPA.POSICAO) ? "Posição" : "Rota");

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The my-location layer is enabled only when the permission helper reports true.
        if (BeePermissao.getLocalization(this)) {
            mMap.setMyLocationEnabled(true);
        }

        // Only POSICAO places a marker here; for other types the map opens with no markers or
        // camera move.
        if (BeeMaps.TIPO_MAPA.POSICAO.equals(tipoMapa)) {
            LatLng marcador = BeeMaps.getLocalizacaoEndereco(this, markerEndereco);

            // A null result from geocoding the address produces a toast instead of a marker,
            // leaving the camera where it was.
            if (marcador != null) {

                MarkerOptions marker = new MarkerOptions().position(marcador);

                if (!BeeUtils.verificaVazio(markerTitulo)) {
                    marker.title(markerTitulo);
                }

                mMap.addMarker(marker);
                // Zoom 15 centres the camera on the found point at street level.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marcador, 15f));

            } else {
                BeeMsg.showToast(this, "Localização não encontrada!");
            }
        }
    }

    /**
     * Builds a directions client with the activity's key, a limit of 3 queries per second, and
     * 1-second connect, read and write timeouts.
     */
    private GeoApiContext getGeoContext() {
        GeoApiContext.Builder geoApiContext = new GeoApiContext.Builder();
        return geoApiContext
                .apiKey(mKey)
                .queryRateLimit(3)
                .connectTimeout(1, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.SECONDS)
                .writeTimeout(1, TimeUnit.SECONDS)
                .build();
    }

    private void addMarkersToMap(DirectionsResult results) {
        // Reads only the first leg of the first route, so a result with no routes or legs throws
        // ArrayIndexOutOfBoundsException.
        LatLng coordenadas = new LatLng(results.routes[0].legs[0].startLocation.lat, results.routes[0].legs[0].startLocation.lng);
        MarkerOptions markerOptionsAtual = new MarkerOptions();
        markerOptionsAtual.position(coordenadas);
        markerOptionsAtual.flat(true);
        markerOptionsAtual.title(results.routes[0].legs[0].startAddress);
        mMap.addMarker(markerOptionsAtual);

        // The end marker takes its title from the leg's startAddress and puts the trip time and
        // distance in its snippet.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(results.routes[0].legs[0].endLocation.lat, results.routes[0].legs[0].endLocation.lng))
                .title(results.routes[0].legs[0].startAddress)
                .snippet(getEndLocationTitle(results));
        mMap.addMarker(markerOptions);
        // The camera centres on the start point, not the end point.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenadas, 15f));
    }

    private String getEndLocationTitle(DirectionsResult results) {
        // Joins the leg's readable texts; for example, a duration of "12 mins" and a distance of
        // "5 km" give "Time :12 mins Distance :5 km".
        return "Time :" + results.routes[0].legs[0].duration.humanReadable + " Distance :" + results.routes[0].legs[0].distance.humanReadable;
    }

    private void addPolyline(DirectionsResult results) {
        // Decodes the first route's encoded overview path into points and draws them as a single
        // polyline.
        List<LatLng> decodedPath = PolyUtil.decode(results.routes[0].overviewPolyline.getEncodedPath());
        mMap.addPolyline(new PolylineOptions().addAll(decodedPath));
    }
}
