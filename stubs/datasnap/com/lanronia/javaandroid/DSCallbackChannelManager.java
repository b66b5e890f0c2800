// Stand-in for the DataSnap REST client library, written from its callers (bee.mobile.atualiza.Atualizacao).
package com.lanronia.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Canal de mensagens do servidor para o dispositivo: uma thread consulta
 * DSAdmin/ConsumeClientChannel/{canal}/{managerId}/ (o servidor segura a consulta até ~1 s) e entrega
 * cada mensagem recebida aos callbacks registrados.
 */
public class DSCallbackChannelManager {

	private static final Random random = new Random();

	private final DSRESTConnection connection;
	private final String channelName;
	private final String managerId;
	private final Map<String, DBXCallback> callbacks = new ConcurrentHashMap<>();
	private volatile boolean ativo;
	private Thread consumidor;

	public DSCallbackChannelManager(DSRESTConnection connection, String channelName, String managerId) {
		this.connection = connection;
		this.channelName = channelName;
		this.managerId = managerId;
	}

	public static String getNewManagerID() {
		return random.nextInt(100000) + "." + random.nextInt(100000);
	}

	public String getManagerID() {
		return managerId;
	}

	public synchronized boolean registerCallback(String id, DBXCallback callback) throws Exception {
		callbacks.put(id, callback);
		if (consumidor == null) {
			ativo = true;
			consumidor = new Thread(this::consome, "canal-" + channelName);
			consumidor.setDaemon(true);
			consumidor.start();
		}
		return true;
	}

	public boolean unregisterCallback(String id) throws Exception {
		return callbacks.remove(id) != null;
	}

	public void stop() {
		Thread t;
		synchronized (this) {
			ativo = false;
			t = consumidor;
			consumidor = null;
		}
		if (t == null)
			return;
		try {
			connection.executaAdmin("CloseClientChannel/" + managerId + "/");
		} catch (Exception e) {
			// servidor fora: a thread termina sozinha
		}
		try {
			t.join(3000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void consome() {
		while (ativo) {
			try {
				JsonArray result = connection.executaAdmin("ConsumeClientChannel/" + channelName + "/" + managerId + "/");
				if (result.size() == 0 || !result.get(0).isJsonArray())
					continue;
				for (JsonElement msg : result.get(0).getAsJsonArray()) {
					for (DBXCallback cb : callbacks.values())
						cb.execute(TJSONValue.de(msg), 0);
				}
			} catch (Exception e) {
				// erros do canal não param a sincronização (só aguardam a próxima tentativa)
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}
}
