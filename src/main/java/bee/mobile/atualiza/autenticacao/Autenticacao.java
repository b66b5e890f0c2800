/*
 * Authenticates the device against the remote server. executar gets the server reply through the
 * inherited getComunicacaoServidor. executaServidor wraps the connection in a
 * DSProxy.TServerMethods proxy and passes the parameters to its Autenticacao method.
 */
package bee.mobile.atualiza.autenticacao;

import android.content.Context;

import bee.mobile.atualiza.AtualizaTask;
import bee.mobile.atualiza.Atualizacao;
import bee.mobile.db.Conexao;
import bee.mobile.exception.AutenticacaoException;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.ILog;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;

public class Autenticacao extends Atualizacao<TJSONObject> {
	
	public Autenticacao(ILog log, Context context, xConfig xconfig, Conexao conexao, AtualizaTask atualizaTask, boolean util, boolean apontador) {
		super(log, context, xconfig, conexao, atualizaTask, util, apontador);
	}
	
	@Override
	public TJSONObject executaServidor(DSRESTConnection connection, TJSONObject parametros) throws DBXException {
		DSProxy.TServerMethods tServerMethods = new DSProxy.TServerMethods(connection);
		return tServerMethods.Autenticacao(parametros);
	}
	
	@Override
	public void executar() throws AutenticacaoException {
		TJSONObject returnAutenticacao = null;
		try {
			returnAutenticacao = this.getComunicacaoServidor();
		} catch (Exception e) {
			// Any failure becomes an AutenticacaoException. A message containing "the target
			// server failed to respond", in any case and with spaces trimmed, is replaced with a
			// friendlier Portuguese text.
			String msgErro = e.getMessage();
			if (msgErro != null && msgErro.toUpperCase().trim().contains("THE TARGET SERVER FAILED TO RESPOND"))
				msgErro = "O servidor não está respondendo. Tente novamente mais tarde!";
			throw new AutenticacaoException("Erro ao realizar a autenticação: " + msgErro);
		}
		
		// A null reply counts as success. Only a reply whose "valid" flag is false raises an
		// error, and it carries the server's "mensagem" text.
		if (returnAutenticacao != null && !returnAutenticacao.getBoolean("valid"))
			throw new AutenticacaoException(returnAutenticacao.getString("mensagem"));
	}
	
}
