package bee.mobile.db;

import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import bee.mobile.utils.BeeUtils;

/**
 * Classe utilitária com funções faz tratamento do tipo de dados do banco de dados para Smallint,Integer,Float,string,Blob e string
 */
public class DBUtil {

	/**
	 * Função convert o tipo em str para o tipo especifico para o banco de dados
	 * 
	 * @param tipo
	 *            a ser genrenciado pela função
	 * @param size
	 *            associado ao tipo
	 * @return o nome do tipo no SQL
	 */
	public static String getTipoDadoBanco(String tipo, int size) {

		// Unknown or null type names fall back to TEXT.
		String resultado = "TEXT";

		if ("Integer".equalsIgnoreCase(tipo)) {

			resultado = "INTEGER";

		} else if ("Smallint".equalsIgnoreCase(tipo)) {

			resultado = "SMALLINT";

		} else if ("Float".equalsIgnoreCase(tipo)) {

			resultado = "FLOAT";

		} else if ("Blob".equalsIgnoreCase(tipo)) {

			resultado = "BLOB";

		} else if ("String".equalsIgnoreCase(tipo)) {

			// size is only used for String, e.g. String with 60 gives VARCHAR(60).
			resultado = "VARCHAR(" + size + ")";
		}

		return resultado;
	}

	public static int getType(Cursor cursor, final int columnIndex) {
		// The cast throws ClassCastException if the cursor is not an SQLiteCursor; the row read is
		// the cursor's current position.
		final SQLiteCursor sqliteCursor = (SQLiteCursor) cursor;

		final CursorWindow cursorWindow = sqliteCursor
				.getWindow();

		final int position = sqliteCursor.getPosition();

		// Stays -1 if the window reports none of the known types.
		int typeofData = -1;

		if (cursorWindow.isNull(position, columnIndex)) {
			typeofData = Cursor.FIELD_TYPE_NULL;
		} else if (cursorWindow.isLong(position, columnIndex)) {
			typeofData = Cursor.FIELD_TYPE_INTEGER;
		} else if (cursorWindow.isFloat(position, columnIndex)) {
			typeofData = Cursor.FIELD_TYPE_FLOAT;
		} else if (cursorWindow.isString(position, columnIndex)) {
			typeofData = Cursor.FIELD_TYPE_STRING;
		} else if (cursorWindow.isBlob(position, columnIndex)) {
			typeofData = Cursor.FIELD_TYPE_BLOB;
		}

		return typeofData;
	}

	public static boolean getFieldSync(String tabela, String campo,
			SQLiteDatabase db) {
		boolean sync = true;
		Cursor cursor = null;

		try {
			// Column 1 of table_info is the column name and column 2 its declared type.
			String sql = "PRAGMA table_info(" + tabela + ");";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String nomeCampo = cursor.getString(1);
				if (nomeCampo.equals(campo)) {
					// Sync is false only when NOSYNC appears after the first character of the
					// declared type; a type starting with NOSYNC or a null type still counts as
					// synchronized.
					sync = cursor.getString(2) != null
							&& cursor.getString(2).indexOf("NOSYNC") <= 0 ? true
							: false;
					break;
				}
			}
		} finally {
			BeeUtils.closeCursor(cursor);
		}

		// A missing field also leaves sync true.
		return sync;
	}
}
