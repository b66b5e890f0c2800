/*
 * Connectivity checks that signal failure by throwing ConexaoException. executeCommandInternet
 * fails when BeeConexao rejects the current connection type, and its message includes that type.
 * executeCommandServidor tries a TCP connect to the app server within a timeout.
 */
package bee.mobile.conexao;

import android.content.Context;

import bee.mobile.db.Conexao;
import bee.mobile.exception.ConexaoException;
import bee.mobile.utils.BeeConexao;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class VerificaConexao {

	public static void executeCommandInternet(Context context)
			throws ConexaoException {

		if (!BeeConexao.isTipoInternet(context)) {

			String falha = "Tipo de conexão com internet muito lenta("
					+ BeeConexao.getTipoInternet(context)
					+ "). Tente novamente mais tarde ou com outro tipo de conexão(WI-FI/3G/4G/5G).";

			throw new ConexaoException(falha);
		}

	}

	public static void executeCommandServidor(Conexao conexao)
			throws ConexaoException {

		String falha = "Não foi possível obter a conexão com o servidor do aplicativo";
		// Passed as the connect timeout in milliseconds (ten seconds), not as a port.
		int porta = 10000;

		// A positive idServidor selects the fixed cloud host and port 40001. Otherwise the
		// configured address, with its scheme stripped, and the configured port are used.
		boolean leu = isHostReachable(
				conexao.getIdServidor() > 0 ? "servidor-nuvem.example"
						: conexao.getEndereco(),
				conexao.getIdServidor() > 0 ? 40001 : conexao.getPorta(),
				porta);

		if (!leu) {
			throw new ConexaoException(falha);
		}

	}

	public static void executeCommandGoogle() throws ConexaoException {
	}

	/**
	 * Interruption and I/O errors are printed and reported as false rather than thrown.
	 */
	private static boolean executeCommand(String command)
			throws ConexaoException {

		try {
			Runtime runtime = Runtime.getRuntime();
			// Sends a single ping packet; exit code 0 means a reply arrived.
			command = "/system/bin/ping -c 1 " + command;

			Process pid = runtime.exec(command);

			// Waits for the command to finish.
			int exitCode = pid.waitFor();

			return exitCode == 0;

		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Any IOException, such as a timeout, refused connection or unknown host, is printed and
	 * yields false.
	 */
	private static boolean isHostReachable(String hostname, int portNumber,
			int timeOutMillis) {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, portNumber),
					timeOutMillis);
			if (socket.isConnected()) {
				socket.close();
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
}
