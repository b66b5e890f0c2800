/*
 * Builds the Conexao used to reach the app's server from values stored in the local r3 database,
 * and reports on the device's network and Bluetooth. getConexao reads address and port from one of
 * two key pairs, chosen by whether the internet or the local network is used. Text ports pass
 * through toInt, so a missing or malformed value becomes 0. The network queries all go through
 * getRede. With no connectivity service or no active network they give their fallback: false,
 * tcOutra, true for speed, or the text "sem conexão".
 */
package bee.mobile.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import bee.mobile.db.Conexao;
import bee.mobile.form.x.xConfig;

/**
 * Conexao com o servidor do aplicativo, montada das configuracoes locais (r3: CONEXOES e
 * CONFIGLOCAL), e o estado da rede e do Bluetooth do aparelho.
 */
public class BeeConexao {

    /**
     * Endereco e porta da internet (ENDERECO/PORTA) ou da rede local (ENDERECO_LOCAL/PORTA_LOCAL);
     * usuario de CONFIGLOCAL.USUARIO, senha de CONEXOES.SENHA; servidor da EMPRESA_CAD.
     */
    public static Conexao getConexao(xConfig xconfig, Context cnt, boolean usaConexaoInternet) {
        // r3 is opened or created through BeeDB's cache, so repeated calls share one connection.
        SQLiteDatabase db = BeeDB.getDB3();
        Conexao conexao = new Conexao();
        // true reads ENDERECO and PORTA, false reads ENDERECO_LOCAL and PORTA_LOCAL. The image
        // port, passwords, user and ids come from the same keys either way.
        conexao.setEndereco(BeeUtils.getConexaoStr(usaConexaoInternet ? "ENDERECO" : "ENDERECO_LOCAL", db));
        conexao.setPorta(toInt(BeeUtils.getConexaoStr(usaConexaoInternet ? "PORTA" : "PORTA_LOCAL", db)));
        conexao.setPortaImg(toInt(BeeUtils.getConexaoStr("PORTA_IMG", db)));
        conexao.setSenhaUsuario(BeeUtils.getConexaoStr("SENHA", db));
        conexao.setSenhaMaster(BeeUtils.getConexaoStr("SENHA_MASTER", db));
        conexao.setNomeUsuario(BeeUtils.getParamLocalStr("USUARIO", db));
        conexao.setIdEmpresa(BeeUtils.getParamLocalInt("ID_EMPRESA", db));
        conexao.setIdVendedor(BeeUtils.getParamLocalInt("ID_VENDEDOR", db));
        // The server id arrives as text from BeeUtils and is parsed the same way as the ports.
        conexao.setIdServidor(toInt(BeeUtils.getIdServidor()));
        return conexao;
    }

    private static int toInt(String valor) {
        try {
            // The value is trimmed first, so " 8080 " gives 8080; null, empty or "80a" throw and
            // end up as 0.
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static NetworkInfo getRede(Context cnt) {
        ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With nothing connected the active network can be null, and every caller checks for that.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isConected(Context cnt) {
        NetworkInfo rede = getRede(cnt);
        // A network that exists but is still connecting or already disconnected counts as not
        // connected.
        return rede != null && rede.isConnected();
    }

    public static BeeConstantes.TIPO_CONEXAO tipoConexaoInternet(Context cnt) {
        NetworkInfo rede = getRede(cnt);
        // Only Wi-Fi and mobile are recognized; any other type, such as Ethernet, or no network at
        // all gives tcOutra.
        if (rede != null && rede.getType() == ConnectivityManager.TYPE_WIFI)
            return BeeConstantes.TIPO_CONEXAO.tcWIFI;
        if (rede != null && rede.getType() == ConnectivityManager.TYPE_MOBILE)
            return BeeConstantes.TIPO_CONEXAO.tcMovel;
        return BeeConstantes.TIPO_CONEXAO.tcOutra;
    }

    /** Falso quando a rede movel e lenta demais (2G). */
    public static boolean isTipoInternet(Context cnt) {
        NetworkInfo rede = getRede(cnt);
        // Only mobile networks are graded. No network or Wi-Fi counts as fast enough, so true does
        // not mean a connection exists.
        if (rede == null || rede.getType() != ConnectivityManager.TYPE_MOBILE)
            return true;
        // The five listed subtypes are 2G technologies; 3G, 4G or any unlisted subtype returns
        // true.
        switch (rede.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }

    public static String getTipoInternet(Context cnt) {
        NetworkInfo rede = getRede(cnt);
        if (rede == null)
            return "sem conexão";
        // On mobile the subtype name, such as "LTE", is returned in place of the type name. If
        // that subtype name is empty, the type name is used instead.
        if (rede.getType() == ConnectivityManager.TYPE_MOBILE && !BeeUtils.verificaVazio(rede.getSubtypeName()))
            return rede.getSubtypeName();
        return rede.getTypeName();
    }

    /** Pede ao usuario para ligar o Bluetooth, se estiver desligado. */
    public static void HabilitaBluetooth(Activity activity) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A null adapter means the device has no Bluetooth, and then nothing is asked.
            // startActivity does not report the user's answer back to the caller.
            if (adapter != null && !adapter.isEnabled())
                activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        } catch (Exception e) {
            // A failure to reach the adapter or start the request is only logged.
            e.printStackTrace();
        }
    }
}
