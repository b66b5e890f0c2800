/*
 * Runnable that reads a server URL and version values from its intent, empties the local versao
 * table, asks the versao_new.php endpoint for the current package name, and writes one versao row
 * whose ATUALIZAR column is "S" or "N". setI must be called before run, because run reads every
 * parameter from the stored intent. The loop clears its own flag after one pass, so each run makes
 * at most one request. stop lets another thread clear the flag, and any exception during the check
 * is only logged.
 */
package bee.mobile.utils.services;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.beeComunicaRemoto;

public class AtualizarVersao implements Runnable {

    public static final String TAG = "App";

    /**
     * Volatile so that a stop() call from the service thread is seen by the worker thread running
     * the loop.
     */
    private volatile boolean running;
    private Intent intent;

    public Intent getI() {
        return intent;
    }

    public void setI(Intent intent) {
        this.intent = intent;
    }

    @Override
    public void run() {
        running = true;

        // The intent must already have been set through setI; run reads the URL, both versions and
        // the DB name from its extras.
        Bundle _bParams = this.intent.getExtras();

        String _stURL = BeeUtils.getExtrasStr(_bParams, "URL");
        String _stVM = BeeUtils.getExtrasStr(_bParams, "VERSAO_MOBILE");
        String _stVGE = BeeUtils.getExtrasStr(_bParams, "VERSAO_GE");
        String _stDB = BeeUtils.getExtrasStr(_bParams, "DB");

        // The whole check, including the table wipe, is skipped when VERSAO_GE equals this fixed
        // value.
        if (!_stVGE.equals("10491920")) {

            try {

                int VF = 0;
                SQLiteDatabase DB = null;
                DB = BeeDB.getDB3();
                // The table is emptied before the request, so after an empty response, a null
                // response or an exception it stays empty.
                BeeUtils.execSQL(DB, "delete from versao;");
                try {
                    // If VERSAO_GE is not numeric, VF stays 0 and the floor below applies.
                    VF = Integer.valueOf(_stVGE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Raises the version sent to the server to at least 205030; for example, "150000"
                // is sent as v=205030.
                if(VF <205030) {
                    _stVGE = "205030";
               }

                while (running) {
                    beeComunicaRemoto comunicador = new beeComunicaRemoto();
                    // Strips the dots from the local version, so "2.0.5" becomes "205".
                    _stVM = _stVM.replace(".", "");
                    // VFA is "v" followed by the digits-only local version, for example "v205"; a
                    // response that contains it counts as current.
                    String VFA = "v" + _stVM;
                    String _JSONTabela = comunicador.getJSONFromAPI(_stURL + "versao_new.php?v=" + _stVGE, null,null);

                    if (_JSONTabela != null) {
                        if (!_JSONTabela.equals("")) {
                            // Only the segment between the first and second underscore is
                            // compared; for example, "pkg_v2.0.6" gives PV[1] = "v2.0.6".
                            String[] PV = _JSONTabela.split("_");
                            if (PV.length > 1) {
                                PV[1] = PV[1].replace("v", "");
                                PV[1] = PV[1].replace(".", "");
                                // Three-digit versions get a trailing 0, so both sides compare at
                                // four digits: "206" becomes "2060" and a local "205" becomes
                                // "2050".
                                if (PV[1].length() == 3) {
                                    PV[1] = PV[1] + "0";
                                }
                                if(_stVM.length() == 3){
                                    _stVM = _stVM + "0";
                                }
                                Log.i(TAG, " VGE " + _stVGE+ " VM " + _JSONTabela);

                                ContentValues cv = new ContentValues();
                                cv.put("REVISAO", _stVM);
                                cv.put("VERSAO_MOBILE", _stVM);
                                cv.put("VERSAO_GE", _stVGE);
                                cv.put("APK", _JSONTabela);

                                // No update is flagged if the response contains VFA or the local
                                // number is at least the remote one. With 2050 against 2060,
                                // ATUALIZAR is "S" only when the response mentions "apk". A
                                // non-numeric segment throws here and is caught by the outer
                                // handler, so no row is inserted.
                                if ((_JSONTabela.contains(VFA)) || Integer.valueOf(_stVM) >= Integer.valueOf(PV[1])) {

                                    cv.put("ATUALIZAR", "N");
                                } else {
                                    cv.put("ATUALIZAR", _JSONTabela.contains("apk") ? "S" : "N");
                                }
                                DB.insert("versao", null, cv);

                            }
                        }

                    }
                    BeeUtils.sincronizaPorta();
                    // The flag is cleared at the end of every pass, so the loop body runs once per
                    // run() call.
                    running = false;
                    SystemClock.sleep(1000);
                }

            } catch (Exception e) {

                Log.i(TAG,  "ERRO = "  + e.getMessage() + " VM " + _stDB);
            }
        }

    }

    /**
     * Only clears the flag that the loop condition reads.
     */
    public void stop() {
        this.running = false;
    }

}
