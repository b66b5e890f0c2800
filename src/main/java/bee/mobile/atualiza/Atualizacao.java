/*
 * Base for a server exchange: getComunicacaoServidor builds a REST connection and a JSON request
 * holding getParametros plus callback-manager data, then hands both to the subclass's
 * executaServidor. The finally block unregisters and stops the callback manager, if one was made,
 * and closes the session even when the call throws. The constructor stores the log, context,
 * configuration, connection data and flags that these methods read.
 */
package bee.mobile.atualiza;

import android.content.Context;

import bee.mobile.atualiza.autenticacao.Autenticacao;
import bee.mobile.db.Conexao;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.ILog;
import bee.mobile.utils.comunicacao.ComunicaMensagemCallback;

import com.lanronia.javaandroid.DSCallbackChannelManager;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;
import com.lanronia.javaandroid.TJSONPair;

public abstract class Atualizacao<E> implements IAtualizacao<E> {
	
	protected ILog log;
	protected Context context;
	protected xConfig xconfig;
	protected Conexao conexao;
	protected AtualizaTask task;
	protected boolean addLog;
	protected boolean showIP;
	
	public Atualizacao(ILog log, Context context, xConfig xconfig, Conexao conexao, AtualizaTask task, boolean addLog, boolean showIP) {
		this.log = log;
		this.context = context;
		this.xconfig = xconfig;
		this.conexao = conexao;
		this.task = task;
		this.addLog = addLog;
		this.showIP = showIP;
	}
	
	@Override
	public E getComunicacaoServidor() throws Exception {
		// Both names take a prefix plus an ID from getNewManagerID; the manager created below gets
		// its ID from a separate call.
		String callbackId = "impdad" + DSCallbackChannelManager.getNewManagerID();
		String channelName = "chnameimpdad" + DSCallbackChannelManager.getNewManagerID();
		DSRESTConnection conn = null;
		DSCallbackChannelManager manager = null;
		try {
			TJSONObject _params = new TJSONObject();
			_params.addPairs(new TJSONPair("parametros", getParametros()));
			conn = new DSRESTConnection();
			// With a server id set, the request goes to a fixed gateway host, port and context and
			// carries the id; otherwise it goes straight to the configured address and port.
			if (conexao.getIdServidor() > 0) {
				_params.addPairs("id_servidor", conexao.getIdServidor());
				conn.setHost("servidor.example");
				conn.setPort(40001);
				conn.setContext("api/");
			} else {
				conn.setHost(conexao.getEndereco());
				conn.setPort(conexao.getPorta());
			}
			// Only port 443 selects https; any other port, the gateway's included, uses http.
			if (conn.getPort() == 443) {
				conn.setProtocol("https");
			} else {
				conn.setProtocol("http");
			}
			// 10000 ms, a 10 s connection timeout.
			conn.setConnectionTimeout(10000);
			
			// Logs the configured address even in gateway mode, where that address is not used.
			if (addLog && showIP) {
				log.Mens("IP/PORTA: " + conexao.getEndereco() + "/" + conexao.getPorta());
			}
	
			// Gateway mode sends empty callback fields and creates no manager, so manager stays
			// null and the finally block skips it.
			if (conexao.getIdServidor() > 0) {
				TJSONObject callBob = new TJSONObject();
				callBob.addPairs("managerid", "");
				callBob.addPairs("callbackid", "");
				callBob.addPairs("channelname", "");
				_params.addPairs(new TJSONPair("callbackmanager", callBob));
			} else {
				manager = new DSCallbackChannelManager(conn, channelName, DSCallbackChannelManager.getNewManagerID());
				// Autenticacao gets a callback without the log even when addLog is on, so its
				// server messages are not logged.
				if (addLog && !getClass().equals(Autenticacao.class)) {
					manager.registerCallback(callbackId, new ComunicaMensagemCallback(log));
				} else {
					manager.registerCallback(callbackId, new ComunicaMensagemCallback());
				}
				TJSONObject callBob = new TJSONObject();
				callBob.addPairs("managerid", manager.getManagerID());
				callBob.addPairs("callbackid", callbackId);
				callBob.addPairs("channelname", channelName);
				_params.addPairs(new TJSONPair("callbackmanager", callBob));
			}
	
			return executaServidor(conn, _params);
		} finally {
			if (manager != null) {
				manager.unregisterCallback(callbackId);
				manager.stop();
			}
			if (conn != null) conn.CloseSession();
		}
	}
	
	@Override
	public TJSONObject getParametros() throws Exception {
		TJSONObject _params = new TJSONObject();
		_params.addPairs(new TJSONPair("pessoa", Integer.toString(conexao.getIdVendedor())));
		_params.addPairs(new TJSONPair("empresa", Integer.toString(conexao.getIdEmpresa())));
		_params.addPairs(new TJSONPair("usuario", conexao.getNomeUsuario()));
		_params.addPairs(new TJSONPair("senha", conexao.getSenhaUsuario()));
		_params.addPairs(new TJSONPair("guid", BeeUtils.getGUID(context)));
		_params.addPairs(new TJSONPair("plataforma", "AND"));
		_params.addPairs(new TJSONPair("utilizarLeitor", (xconfig.utilizarLeitor ? "S" : "N")));
		_params.addPairs(new TJSONPair("utilizarServico", (xconfig.utilizarServico ? "S" : "N")));
		_params.addPairs(new TJSONPair("versao", BeeUtils.getObj().versao));

		return _params;
	}
}
