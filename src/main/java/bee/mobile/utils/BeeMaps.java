/*
 * Turns a free-text address into map coordinates through the platform Geocoder, and reads the
 * company's maps API key from the user database. It also holds string key constants and a
 * two-value map-type enum. Both lookups return null instead of throwing when no result is
 * available.
 */
package bee.mobile.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import bee.mobile.form.x.xConfig;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class BeeMaps {
	public static final String EXTRA_TIPO_MAPA = "TIPO_MAPA";
	//
	// DIRECTION
	//
	public static final String EXTRA_DIRECTION_POSICAOATUAL = "DIRECTION_POSICAOATUAL";
	public static final String EXTRA_DIRECTION_ROTAS = "DIRECTION_ROTAS";
	public static final String EXTRA_DIRECTION_ADD = "DIRECTION_ADD";

	public static final String EXTRA_DIRECTION_ORIGEM = "DIRECTION_ORIGEM";
	public static final String EXTRA_DIRECTION_DESTINO = "DIRECTION_DESTINO";
	public static final String EXTRA_DIRECTION_INTERMEDIARIO = "DIRECTION_INTERMEDIARIO";
	public static final String EXTRA_DIRECTION_INFOS = "DIRECTION_INFOS";

	public static final String EXTRA_MARKER_TITULO = "MARKER_TITULO";
	public static final String EXTRA_MARKER_ENDERECO = "MARKER_ENDERECO";

	public enum TIPO_MAPA {
		POSICAO,
		ROTA
	}	

	/**
	 * Returns null when no Geocoder is present, when the lookup yields nothing, or when it fails
	 * with IOException. Otherwise it returns the latitude and longitude of the first match.
	 */
	public static LatLng getLocalizacaoEndereco(final Context tela,final String endereco) {
		LatLng dados = null;
		
		if(Geocoder.isPresent()){
            Geocoder coder = new Geocoder(tela);
            try {
                List<Address> enderecos = coder.getFromLocationName(endereco,1); 
                if((enderecos != null) && (enderecos.size() != 0)){                    
                    Address local = enderecos.get(0);
                    if(local!=null) {
                    	dados = new LatLng(local.getLatitude(), local.getLongitude());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();    
            }
            
        }
		
		return dados;
	}
	
	public static String getKeyGoogleAPI(final xConfig vars) {
		String apiKey=null;
		
		// Reads the key only when the empresa_cad table has the DS_KEY_API_GOOGLE_MAPS column;
		// otherwise null is returned.
		if(BeeUtils.campoExiste(BeeDB.getDB3_user(),"empresa_cad","DS_KEY_API_GOOGLE_MAPS")) {
			apiKey = BeeUtils.getParamEmpresaStr("DS_KEY_API_GOOGLE_MAPS", BeeDB.getDB3_user(), vars.idEmpresa);
		}
		
		return apiKey;
	}
	
}
