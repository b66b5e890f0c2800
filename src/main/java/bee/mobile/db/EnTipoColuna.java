package bee.mobile.db;

/**
 * Enumerador que converte o tipo do banco de dados para especifico para o sqlite
 */
public enum EnTipoColuna {

	DEFAULT, STRING, INTEGER, FLOAT, BLOB;

	/**
	 * Função convert o tipo em str para o tipo especifico para o banco de dados
	 * 
	 * @param tipo a ser genrenciado pela função
	 * 
	 * @return o nome do tipo no SQLITE
	 */
	public static EnTipoColuna getTipo(String tipo) {
		// SMALLINT maps to INTEGER, and anything unrecognized, including null, maps to DEFAULT
		// rather than failing.
		if ("STRING".equalsIgnoreCase(tipo)) {
			return STRING;
		} else if ("INTEGER".equalsIgnoreCase(tipo)
				|| "SMALLINT".equalsIgnoreCase(tipo)) {
			return INTEGER;
		} else if ("FLOAT".equalsIgnoreCase(tipo)) {
			return FLOAT;
		} else if ("BLOB".equalsIgnoreCase(tipo)) {
			return BLOB;
		} else {
			return DEFAULT;
		}
	}
}
