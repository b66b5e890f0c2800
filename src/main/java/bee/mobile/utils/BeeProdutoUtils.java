/*
 * Reads the FL_OCULTAR_ESTOQUE company flag once and caches it in static fields. carregado becomes
 * true even when the database is unavailable, so later calls keep returning false without
 * retrying.
 */
package bee.mobile.utils;

import android.database.sqlite.SQLiteDatabase;

public class BeeProdutoUtils{
    public static boolean carregado=false;
    public static boolean ocultarEstoque=false;

    public static boolean getOcultarEstoque(){
        if(!carregado){
            SQLiteDatabase db=null;

            try{
                db= BeeDB.getDB3_user();
            }catch(Exception e){e.printStackTrace();}

            if(db!=null) {
                ocultarEstoque=BeeUtils.getParamEmpresaBol("FL_OCULTAR_ESTOQUE","S",db);
            }
        }
        carregado=true;
        return ocultarEstoque;
    }
}
