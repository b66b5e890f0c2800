// Stand-in for the GoogleDirection library (com.akexorcist.googledirection, a client of Google's
// directions service; not served): called members only. Routes are computed here from the given
// points' coordinates: great-circle distances and straight lines, no road network.
package com.akexorcist.googledirection;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.model.Bound;
import com.akexorcist.googledirection.model.Coordination;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Info;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GoogleDirection {

    private GoogleDirection() {
    }

    /**
     * The key is ignored here; the real client sends it with each request to Google's directions
     * service.
     */
    public static Request withServerKey(String key) {
        return new Request();
    }

    public static final class Request {
        private LatLng origem;
        private LatLng destino;
        private final List<LatLng> pontos = new ArrayList<>();
        private boolean otimizar;
        private String modo = "driving";

        public Request from(LatLng origin) { origem = origin; return this; }
        public Request and(List<LatLng> waypoints) { pontos.addAll(waypoints); return this; }
        public Request to(LatLng destination) { destino = destination; return this; }
        public Request optimizeWaypoints(boolean optimize) { otimizar = optimize; return this; }
        public Request transportMode(String mode) { modo = mode; return this; }

        /** Like the real client, the answer arrives later on the main thread. */
        public void execute(final DirectionCallback callback) {
            // Unlike the real client, which fetches in the background, the route is computed at
            // once on the calling thread and only the callback is posted.
            final Direction direction = calcular();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The raw body here holds only the status, whereas the real client passes the
                    // full JSON answer of the service.
                    callback.onDirectionSuccess(direction, "{\"status\":\"" + direction.getStatus() + "\"}");
                }
            });
        }

        private Direction calcular() {
            List<LatLng> rota = new ArrayList<>();
            rota.add(origem);
            List<LatLng> resto = new ArrayList<>(pontos);
            if (resto.contains(null) || origem == null || destino == null)
                return new Direction("NOT_FOUND", "Ponto da rota sem coordenadas.", Collections.<Route>emptyList());
            // Optimized waypoints: always go on to the nearest point not yet visited.
            while (!resto.isEmpty()) {
                LatLng atual = rota.get(rota.size() - 1);
                LatLng prox = resto.get(0);
                if (otimizar)
                    for (LatLng p : resto)
                        if (distancia(atual, p) < distancia(atual, prox)) prox = p;
                resto.remove(prox);
                rota.add(prox);
            }
            rota.add(destino);

            List<Leg> legs = new ArrayList<>();
            double sul = 90, oeste = 180, norte = -90, leste = -180;
            for (int i = 0; i < rota.size(); i++) {
                LatLng p = rota.get(i);
                sul = Math.min(sul, p.latitude); norte = Math.max(norte, p.latitude);
                oeste = Math.min(oeste, p.longitude); leste = Math.max(leste, p.longitude);
                if (i == 0) continue;
                LatLng a = rota.get(i - 1);
                long metros = Math.round(distancia(a, p));
                // Durations come from fixed mean speeds per mode, unlike the service, which times
                // the route along roads.
                long segundos = Math.round(metros / velocidade());
                legs.add(new Leg(new Coordination(a), new Coordination(p), endereco(a), endereco(p),
                        new Info(metros < 1000 ? metros + " m" : String.format(Locale.US, "%.1f km", metros / 1000.0), metros),
                        new Info(duracao(segundos), segundos)));
            }
            Bound bound = new Bound(new Coordination(new LatLng(sul, oeste)), new Coordination(new LatLng(norte, leste)));
            return new Direction("OK", null, Collections.singletonList(new Route(legs, bound)));
        }

        /** Average speed in metres per second for the transport mode. */
        private double velocidade() {
            if ("walking".equals(modo)) return 5 / 3.6;
            if ("bicycling".equals(modo)) return 15 / 3.6;
            return 40 / 3.6;
        }
    }

    /** Great-circle distance in metres (haversine, mean earth radius). */
    static double distancia(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String endereco(LatLng p) {
        return String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude);
    }

    private static String duracao(long segundos) {
        long min = Math.max(1, (segundos + 59) / 60);
        return min < 60 ? min + " mins" : (min / 60) + " h " + (min % 60) + " mins";
    }
}
