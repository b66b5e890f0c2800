/*
 * Downloads exported data from a remote server and loads it into local SQLite databases.
 * executaServidor calls the proxy's ExportarDados with the request JSON. executar takes the result
 * from the inherited getComunicacaoServidor, reading element 0 as a Reader and element 1 as the
 * HttpClient. The response is streamed: an "autenticacao" object can stop the import, and each
 * "geral" element describes one table. Each table's structure, indices and rows are applied inside
 * one transaction on a database handle cached per name in mapDb.
 */
package bee.mobile.atualiza.importacao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import bee.mobile.atualiza.AtualizaTask;
import bee.mobile.atualiza.Atualizacao;
import bee.mobile.db.Conexao;
import bee.mobile.db.DBUtil;
import bee.mobile.db.EnTipoColuna;
import bee.mobile.exception.ImportacaoException;
import bee.mobile.form.x.xConfig;
import bee.mobile.gson.JsonReader;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.ILog;

import com.lanronia.javaandroid.Base64;
import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.json.JSONException;

public class ImportaDados extends Atualizacao<Object[]> {

	public ImportaDados(ILog log, Context contexto, xConfig xconfig, Conexao conexao, AtualizaTask task, boolean fl_MantemLocal, boolean fl_Estrutura) {
		super(log, contexto, xconfig, conexao, task, fl_MantemLocal, fl_Estrutura);
	}

	/**
	 * Returns the ExportarDados result unchanged; executar relies on its first two elements being
	 * the response Reader and the HttpClient.
	 */
	@Override
	public Object[] executaServidor(DSRESTConnection cNTEP, TJSONObject json) throws DBXException {
		DSProxy.TServerMethods tsm = new DSProxy.TServerMethods(cNTEP);
		Object[] objRetorno = tsm.ExportarDados(json);
		return objRetorno;
	}

	@Override
	public void executar() throws ImportacaoException {
		HttpClient cNTS = null;
		JsonReader reader = null;
		try {
			Object[] objRetorno = getComunicacaoServidor();

			// A result of another shape throws ClassCastException here, which the catch below
			// rethrows as ImportacaoException.
			Reader reaRetorno = (Reader) objRetorno[0];
			cNTS = (HttpClient) objRetorno[1];

			reader = new JsonReader(reaRetorno);

			reader.beginObject();

			// Keys are handled in arrival order, so "autenticacao" must come before "geral" for a
			// failed login to stop the import before any table is written.
			while (reader.hasNext()) {
				String name = reader.nextName();

				if ("autenticacao".equals(name)) {
					reader.beginObject();

					String DS_MENSAGEM = null;
					boolean L_VALIDO = false;

					while (reader.hasNext()) {
						String name1 = reader.nextName();
						if ("valid".equals(name1)) {
							L_VALIDO = reader.nextBoolean();
						} else if ("mensagem".equals(name1)) {
							DS_MENSAGEM = reader.nextString();
						}
					}

					reader.endObject();

					// A missing "valid" key leaves the flag false, which also aborts; the return
					// still runs the finally block that closes the reader and the connection.
					if (!L_VALIDO) {
						if (log != null) {
							log.Mens("Problemas na autenticação: " + DS_MENSAGEM);
						}
						return;
					}
				} else if ("geral".equals(name)) {
					importGeral(reader);
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			// Tables committed by earlier "geral" elements stay committed; only the table being
			// read when the error occurs is rolled back.
			throw new ImportacaoException("Erro ao realizar a importação dos dados do servidor, mensagem de retorno:", e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shutting down the connection manager releases its connections, so this client cannot
			// be reused after one import.
			if (cNTS != null) {
				cNTS.getConnectionManager().closeExpiredConnections();
				cNTS.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
				cNTS.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Cache of open database handles keyed by database name, created on first use; entries are
	 * never removed in this class.
	 */
	private Map<String, SQLiteDatabase> mapDb = null;

	/**
	 * Opening errors are printed and give null, and null is not cached, so a later call retries
	 * the open; callers must check for null.
	 */
	private SQLiteDatabase getDataBase(String strNomeBanco) {
		if (mapDb == null) {
			mapDb = new HashMap<String, SQLiteDatabase>();
		}
		if (!mapDb.containsKey(strNomeBanco)) {
			SQLiteDatabase dataBase = null;

			try {
				dataBase = BeeDB.getDB(strNomeBanco);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (dataBase != null) {
				mapDb.put(strNomeBanco, dataBase);
			}
		}
		return mapDb.get(strNomeBanco);
	}

	private void closeAllDataBase() {
		
	}
	
	/**
	 * Each array element is one table. TABELA, DS_TIPO_DB and FL_MANTERESTRUTURA must come before
	 * ESTRUTURA, which opens the database, starts the transaction and builds the SQL. INDICES and
	 * DADOS use that state, so they must follow ESTRUTURA.
	 */
	private void importGeral(JsonReader reader) throws Exception, IOException, JSONException, NoSuchMethodException, InstantiationException, IllegalAccessException,
			InvocationTargetException {

		try {
			reader.beginArray();
			while (reader.hasNext()) {

				// Dados Importados
				reader.beginObject();

				// Maps each column position to its type in ESTRUTURA order; DADOS rows must list
				// their values in that same order.
				SparseArray<EnTipoColuna> sprTipoColuna = new SparseArray<EnTipoColuna>();

				String strTABELA_LOG = "não definido";
				String strNOMEBANCO = null;
				String strTABELA = null;
				String strSqlInsert = null;
				SQLiteDatabase dataBase = null;
				int tableJustCreated = 0;
				boolean fl_ManterDadosLocal = false;

				try {

					while (reader.hasNext()) {
						String name = reader.nextName();
						if (name == null) {
							continue;
						}
						// TABELA
						if ("TABELA".equals(name)) {
							strTABELA = reader.nextString();
							continue;
						}
						// ALIAS_LOG
						if ("TABELA_LOG".equals(name)) {
							strTABELA_LOG = reader.nextString();
							continue;
						}

						// NOMEBANCO
						if ("DS_TIPO_DB".equals(name)) {
							strNOMEBANCO = reader.nextString();
							continue;
						}

						if ("FL_MANTERESTRUTURA".equals(name)) {
							// Only the exact value "S" keeps the local table; any other value
							// drops and recreates it.
							fl_ManterDadosLocal = "S".equals(reader.nextString());
							continue;
						}

						// Estrutura
						if ("ESTRUTURA".equals(name)) {
							String strMens = " << [Imp] " + strTABELA_LOG;
							if (log != null) {
								log.Mens(strMens);
							}
							if (task != null) {
								task.exec(strMens);
							}

							// The transaction starts only here, so an element without ESTRUTURA
							// leaves dataBase null and runs no transaction.
							dataBase = getDataBase(BeeDB.getDataBaseName(strNOMEBANCO, xconfig));
							if (dataBase == null) {
								throw new Exception("Não foi possível criar o banco de dados no dispositivo.");
							}

							dataBase.beginTransaction();

							StringBuilder createTAB = new StringBuilder();
							createTAB.append("CREATE TABLE ").append(strTABELA).append(" (");

							StringBuilder insert = new StringBuilder(), interrogacao = new StringBuilder();

							// Se for tabela de imagem de produtos pode ser tanto um INSERT quanto um UPDATE
							if ("PRODUTOS_IMG".equals(strTABELA)) {
								// OR REPLACE lets an incoming image row overwrite an existing row
								// with the same key instead of failing.
								insert.append("INSERT OR REPLACE INTO ");
							} else {
								insert.append("INSERT INTO ");
							}

							insert.append(strTABELA).append(" (");
							String DS_TIPO;
							String DS_CAMPO;
							int QT_TAMANHO;
							// Each field is a three-element array of name, type code and size;
							// fields A and B give "INSERT INTO T (A,B) VALUES (?,?)" and a CREATE
							// TABLE with the same two columns.
							reader.beginArray();
							int i = 0;
							while (reader.hasNext()) {
								reader.beginArray();
								DS_CAMPO = reader.nextString();
								DS_TIPO = reader.nextString();
								QT_TAMANHO = reader.nextInt();

								if (i > 0) {
									createTAB.append(",");
									insert.append(",");
									interrogacao.append(",");
								}

								createTAB.append(DS_CAMPO).append(" ").append(DBUtil.getTipoDadoBanco(DS_TIPO, QT_TAMANHO));

								insert.append(DS_CAMPO);
								interrogacao.append("?");

								sprTipoColuna.put(i++, EnTipoColuna.getTipo(DS_TIPO));

								reader.endArray();
							}
							reader.endArray();

							createTAB.append(")");

							insert.append(") VALUES (").append(interrogacao).append(")");
							strSqlInsert = insert.toString();
							// Mantendo a estrutura local, só cria a tabela se ela ainda não existir
							if (fl_ManterDadosLocal) {
								// tableJustCreated tells the INDICES section that this table is
								// new and needs its indexes.
								if (!BeeUtils.tabelaExiste(dataBase, strTABELA)) {
									dataBase.execSQL(createTAB.toString());
									tableJustCreated = 1;
								}
							} else {
								dataBase.execSQL("DROP TABLE IF EXISTS " + strTABELA);
								dataBase.execSQL(createTAB.toString());
							}
							continue;
						}

						// Indices
						if ("INDICES".equals(name)) {
							reader.beginArray();
							while (reader.hasNext()) {
								StringBuilder createIndice = new StringBuilder();
								reader.beginArray();
								createIndice.append("CREATE INDEX ").append(reader.nextString()).append(" ON ").append(strTABELA).append(" ( ").append(reader.nextString())
										.append(" ) ");
								reader.endArray();

								// Mantendo a estrutura local, só cria os índices logo após a tabela ter sido criada
								if (!fl_ManterDadosLocal || tableJustCreated == 1) {
									try {
										dataBase.execSQL(createIndice.toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// The flag is reset so a later INDICES section does not rebuild
							// indexes on a table that already existed.
							tableJustCreated = 0;
							reader.endArray();
							continue;
						}

						// DADOS
						if ("DADOS".equals(name)) {
							reader.beginArray();
							while (reader.hasNext()) {
								Object[] sqlInsert;
								reader.beginArray();
								// A row must carry one value per structure column, matching the
								// "?" placeholders in strSqlInsert.
								sqlInsert = new Object[sprTipoColuna.size()];
								String peek = null;
								int iCol = 0;
								while (reader.hasNext()) {
									peek = reader.peek().toString();
									// JSON null is consumed explicitly because the typed reads
									// below would fail on a null token.
									if (peek.equals(JsonToken.NULL.toString())) {
										reader.nextNull();
										// Valores nulos são gravados como texto vazio
										sqlInsert[iCol] = "";
									} else {
										switch (sprTipoColuna.get(iCol)) {
										case BLOB: {
											try {
												// A BLOB arrives either as a Base64 string with
												// CRLFs removed or, when reading a string fails, as
												// an array holding the length then the bytes;
												// [3,7,8,9] gives a three-byte array. The finally
												// break ends the case on both paths.
												String strJson = reader.nextString().replace("\r\n", "");
												if ((strJson != null) && (strJson.trim() != "")) {
													sqlInsert[iCol] = Base64.decode(strJson);
												}
											} catch (Exception e) {
												reader.beginArray();
												if (reader.hasNext()) {
													byte[] degh = new byte[reader.nextInt()];
													for (int i = 0; i < degh.length; i++) {
														degh[i] = (byte) reader.nextByte();
													}
													sqlInsert[iCol] = degh;
												}
												reader.endArray();
											} finally {
												break;
											}
										}
										case FLOAT:
											sqlInsert[iCol] = reader.nextDouble();
											break;
										case INTEGER:
											sqlInsert[iCol] = reader.nextInt();
											break;
										case STRING:
										default:
											sqlInsert[iCol] = reader.nextString();
											break;
										}
									}
									iCol++;
								}
								// The row values are bound to the placeholders, so no text is
								// pasted into the SQL.
								dataBase.execSQL(strSqlInsert, sqlInsert);
								reader.endArray();
							}
							reader.endArray();
							continue;
						}
					}

					// The table is marked successful only after its whole object has been read. On
					// any exception endTransaction rolls back the table's rows and its
					// DROP/CREATE.
					reader.endObject();

					if (dataBase != null) {
						dataBase.setTransactionSuccessful();
					}

				} finally {
					if (dataBase != null) {
						dataBase.endTransaction();
					}
				}
			}
			reader.endArray();

		} finally {
			closeAllDataBase();
		}
	}

}
