package bee.mobile.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import bee.mobile.form.x.xConfig;

/**
 * Conexoes com os bancos locais, uma por arquivo, compartilhadas por telas, tarefas e servicos:
 * r3 (banco do aplicativo, na pasta de bancos do app) e os bancos do usuario (dados, historico e
 * imagens), cujos nomes vem do xconfig atual (BeeUtils.getObj().xconfig).
 */
public class BeeDB {

    private static Context cnt;
    /**
     * Keyed by the path string, so the same file reached through two different paths gets two
     * connections.
     */
    private static final Map<String, SQLiteDatabase> conexoes = new HashMap<String, SQLiteDatabase>();
    /** Identidade (dispositivo e inode) do arquivo de cada conexao quando foi aberta. */
    private static final Map<String, Object> arquivos = new HashMap<String, Object>();

    public static synchronized void setContext(Context context) {
        // The application context is kept so this static field doesn't hold an Activity.
        cnt = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static xConfig getConfig() {
        xConfig xconfig = BeeUtils.getObj().xconfig;
        // Never null: without a configuration, an empty xConfig is used.
        return xconfig != null ? xconfig : new xConfig();
    }

    private static Context getContext() {
        return cnt != null ? cnt : BeeUtils.getObj().cnt;
    }

    private static String getCaminhoR3() {
        String nome = getConfig().cNomedbR3;
        // A blank name falls back to "r3.db3" in the app's database folder.
        return getContext().getDatabasePath(BeeUtils.verificaVazio(nome) ? "r3.db3" : nome).getPath();
    }

    private static Object identidade(String caminho) {
        try {
            // fileKey is the device and inode on Unix-like systems; null when the file is missing
            // or the key is unsupported.
            return Files.readAttributes(Paths.get(caminho), BasicFileAttributes.class).fileKey();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Conexao em cache do arquivo, reaberta se foi fechada ou se o arquivo foi apagado e escrito
     * de novo (pacote descompactado). Sem criar, devolve null quando o arquivo nao existe ou nao abre.
     */
    private static synchronized SQLiteDatabase abre(String caminho, boolean criar) {
        // Runs under the class lock, like the reset methods, so the two maps are never changed by
        // two threads at once.
        SQLiteDatabase db = conexoes.get(caminho);
        // A file deleted and written again at the same path gets a new inode. The cached
        // connection still points to the old file, so it is dropped. When both keys are null,
        // equals is true and the cache is kept.
        if (db != null && db.isOpen() && Objects.equals(identidade(caminho), arquivos.get(caminho)))
            return db;
        fecha(db);
        conexoes.remove(caminho);
        File arquivo = new File(caminho);
        try {
            if (criar) {
                // Creates missing folders, so a user database path outside the app folder can be
                // opened.
                if (arquivo.getParentFile() != null)
                    arquivo.getParentFile().mkdirs();
                db = SQLiteDatabase.openOrCreateDatabase(arquivo, null);
            } else {
                if (!arquivo.exists())
                    return null;
                // Without creating, only an existing file is opened, read-write.
                db = SQLiteDatabase.openDatabase(caminho, null, SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed open leaves no cache entry, so the next call tries again.
            return null;
        }
        conexoes.put(caminho, db);
        // The identity is read after opening, so a file created just now is recorded with its key.
        arquivos.put(caminho, identidade(caminho));
        return db;
    }

    public static SQLiteDatabase getDB3() {
        return abre(getCaminhoR3(), true);
    }

    /**
     * O r3 sempre e criado; o parametro so acompanha getDB3_user(boolean).
     */
    public static SQLiteDatabase getDB3(boolean criar) {
        // The parameter is ignored.
        return getDB3();
    }

    /** Banco do usuario (xconfig.cNomeDbAtt); null se ainda nao foi importado. */
    public static SQLiteDatabase getDB3_user() {
        return getDB3_user(false);
    }

    /** Com criar, o banco do usuario e criado se ainda nao existe (gravacao apos importar). */
    public static SQLiteDatabase getDB3_user(boolean criar) {
        return abre(getConfig().cNomeDbAtt, criar);
    }

    public static SQLiteDatabase getDB3_hist() {
        return abre(getConfig().cNomeDbAttHis, false);
    }

    public static SQLiteDatabase getDB3_img() {
        return abre(getConfig().cNomeDbImage, false);
    }

    /** Abre ou cria o banco do caminho; devolve a conexao em cache quando ja esta aberta. */
    public static SQLiteDatabase getDB(String caminho) {
        return abre(caminho, true);
    }

    /**
     * Caminho do banco de destino de uma tabela importada, pelo DS_TIPO_DB enviado pelo servidor:
     * "HIS" historico, "IMG" imagens, "ATT", null ou outro valor o banco do usuario.
     */
    public static String getDataBaseName(String tipoDb, xConfig xconfig) {
        if ("HIS".equals(tipoDb))
            return xconfig.cNomeDbAttHis;
        if ("IMG".equals(tipoDb))
            return xconfig.cNomeDbImage;
        return xconfig.cNomeDbAtt;
    }

    /** Fecha todas as conexoes; a proxima chamada abre de novo. */
    public static synchronized void resetaDB3(Context context) {
        for (SQLiteDatabase db : conexoes.values())
            fecha(db);
        // The stored identities stay; each is replaced on the next open of its path.
        conexoes.clear();
        // A null context keeps the previous one.
        if (context != null)
            setContext(context);
    }

    /**
     * Fecha os bancos que nao sao o r3 nem os do usuario da configuracao atual (troca de usuario);
     * os atuais seguem abertos para as telas que os usam.
     */
    public static synchronized void resetaDB3Secundarios() {
        xConfig xconfig = getConfig();
        List<String> atuais = Arrays.asList(getCaminhoR3(), xconfig.cNomeDbAtt, xconfig.cNomeDbAttHis, xconfig.cNomeDbImage);
        // Only closed inside the loop. Removing from the key set while iterating would throw
        // ConcurrentModificationException.
        for (String caminho : conexoes.keySet())
            if (!atuais.contains(caminho))
                fecha(conexoes.get(caminho));
        // retainAll on the key set removes those entries from the map itself.
        conexoes.keySet().retainAll(atuais);
    }

    private static void fecha(SQLiteDatabase db) {
        // Close errors are only logged, so a reset goes on to the other connections.
        try {
            if (db != null && db.isOpen())
                db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
