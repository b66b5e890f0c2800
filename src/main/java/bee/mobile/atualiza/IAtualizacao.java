/*
 * Contract for one server exchange returning E: build parameters, run them on a given connection,
 * combine both in getComunicacaoServidor, plus executar.
 */
package bee.mobile.atualiza;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;

public interface IAtualizacao<E> {
	public E getComunicacaoServidor() throws Exception;
	public E executaServidor(DSRESTConnection conn, TJSONObject _params) throws DBXException;
	public TJSONObject getParametros() throws Exception;
	public void executar() throws Exception;
}
