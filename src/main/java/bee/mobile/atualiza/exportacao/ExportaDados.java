/*
 * Sends pending local records to the server, then removes them locally. getParametros adds a
 * DADOS_TABELAS object built from every table in ExportaDadosDAO's list. The list is only
 * PRODUTOS_IMG when xconfig.utilizarServico is set, otherwise the full set. Each table's matching
 * rows are serialized as a column-name array plus one value array per row, and executaServidor
 * sends the parameters to the server's ImportarDados method. executar deletes the exported rows in
 * one transaction, but only when the reply's "retorno" flag is true.
 */
package bee.mobile.atualiza.exportacao;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import bee.mobile.atualiza.AtualizaTask;
import bee.mobile.atualiza.Atualizacao;
import bee.mobile.db.Conexao;
import bee.mobile.db.DBUtil;
import bee.mobile.exception.ExportacaoException;
import bee.mobile.exception.SemDadosExportacaoException;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeBckpDb;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.ILog;

import com.lanronia.javaandroid.Base64;
import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONObject;

public class ExportaDados extends Atualizacao<TJSONObject> {
	
	public ExportaDados(ILog log, Context context, xConfig xconfig, Conexao conexao, AtualizaTask atualizaTask, boolean util, boolean apontador) {
		super(log, context, xconfig, conexao, atualizaTask, util, apontador);
	}
	
	@Override
	public TJSONObject executaServidor(DSRESTConnection connection, TJSONObject parametros) throws DBXException {
		DSProxy.TServerMethods tServerMethods = new DSProxy.TServerMethods(connection);
		return tServerMethods.ImportarDados(parametros);
	}
	
	@Override
	public void executar() throws ExportacaoException {
		TJSONObject returnImportarDados = null;
		try {
			returnImportarDados = this.getComunicacaoServidor();
		} catch (SemDadosExportacaoException e) {
			// nada a exportar
		} catch(Exception e) {
			throw new ExportacaoException("Erro ao realizar a exportação dos dados para o servidor, mensagem de retorno:", e.getMessage());
		}
				
		if(returnImportarDados != null) {
			if(!returnImportarDados.getBoolean("retorno"))
				throw new ExportacaoException("Não foi possível realizar a exportação dos dados para o servidor, mensagem de retorno:", returnImportarDados.getString("msgretorno"));
			// Deletion happens only after the server confirms. It re-evaluates the same
			// conditions, so rows created between export and deletion that match them are removed
			// too.
			excluirRegistros();
		}
	}
	
	@Override
	public TJSONObject getParametros() throws Exception {
		TJSONObject tJSONObject = super.getParametros();
		tJSONObject.addPairs("DADOS_TABELAS",this.getDados());
		return tJSONObject;
	}
	
	/**
	 * Tables with no rows are left out of DADOS_TABELAS. If every table is empty, the exception is
	 * thrown instead of returning an empty object.
	 */
	private TJSONObject getDados() throws SemDadosExportacaoException {
		TJSONObject dadosTabelas = new TJSONObject();
		boolean achou = false;
		TJSONObject dadosTabela;
		SQLiteDatabase db3 = BeeDB.getDB3();
		
		List<EstruturaRegistro> listaEstruturaRegistro;
		ExportaDadosDAO.TIPO_EXPORTA_SERVICO tipoExporta = ExportaDadosDAO.TIPO_EXPORTA_SERVICO.TODOS;
		if(xconfig.utilizarServico)
			tipoExporta = ExportaDadosDAO.TIPO_EXPORTA_SERVICO.PRODUTOS_IMG;

		listaEstruturaRegistro = ExportaDadosDAO.getListaEstruturaRegistro(tipoExporta);

		for (EstruturaRegistro estruturaRegistro : listaEstruturaRegistro) {
			dadosTabela = getDadosTabela(context, estruturaRegistro, db3);
			if(dadosTabela != null) {
				dadosTabelas.addPairs(estruturaRegistro.getTabela(),dadosTabela);
				achou = true;
			}
		}

		// A local database backup is made only when something will be exported and service mode is
		// off.
		if(achou && !xconfig.utilizarServico) {
			BeeBckpDb.geraBckp();
		}

		if(!achou)
			throw new SemDadosExportacaoException();

		return dadosTabelas;
	}
	
	/**
	 * A blank Base64 result becomes JSON null, so the server sees a null rather than an empty
	 * string.
	 */
	private Object getBytes(byte[] imageBytes) {
		Object objBase64Encode = Base64.encode(imageBytes);
		if (objBase64Encode == null || objBase64Encode.toString().trim().equals(""))
			return JSONObject.NULL;
		return objBase64Encode;
	}

	private TJSONObject getDadosTabela(Context context, EstruturaRegistro estruturaRegistro, SQLiteDatabase db3) {

		TJSONObject dadosTabela = new TJSONObject();
		dadosTabela.addPairs("TABELA", estruturaRegistro.getTabela());
		
		TJSONArray estrutura = new TJSONArray();
		TJSONArray registros = new TJSONArray();
		
		Cursor cursor = db3.rawQuery("SELECT * FROM "+estruturaRegistro.getTabela()+
		                             " WHERE "+estruturaRegistro.getWhere(), null);
		try {
		// fotos podem exceder a janela padrao do cursor; amplia para 128 MB
		if(estruturaRegistro.getTabela().equals("OBRA_DO_FOTO")) {
			// Photo rows can exceed the default cursor window, which is raised here to
			// 1024*1024*128 = 134,217,728 bytes. Setting the window size needs API 28 (P) or
			// later, and only applies when the cursor is an SQLiteCursor.
			if(cursor.getCount() > 0) {
				if (cursor instanceof SQLiteCursor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					CursorWindow cw = new CursorWindow(null, 1024 * 1024 * 128);
					((SQLiteCursor) cursor).setWindow(cw);
				}
			}
		}
		
		Object data = JSONObject.NULL;
		byte[] blob;

		// On an empty result, moveToFirst leaves the cursor after the last row. The loop is then
		// skipped and isPrimeiraIteracao stays true.
		cursor.moveToFirst();

		Integer qualidadeAnexo = BeeUtils.getParamLocalInt("qualidadeanexo", db3);
		// An out-of-range JPEG quality falls back to 50. For example, 0 or 150 becomes 50, while
		// 80 is kept.
		if(qualidadeAnexo < 1 || qualidadeAnexo > 100) {
			qualidadeAnexo = 50;
		}

		boolean isPrimeiraIteracao = true;
		while(!cursor.isAfterLast()) {
			TJSONArray jsonRegistro = new TJSONArray();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				String campo = cursor.getColumnName(i);
				
				// Only columns that DBUtil marks for sync are sent. Names go into estrutura on the
				// first row only, so each row array lines up with estrutura by position.
				if(DBUtil.getFieldSync(estruturaRegistro.getTabela(), campo, db3)) {
					int fieldType = DBUtil.getType(cursor, i);
					switch (fieldType) {
						case Cursor.FIELD_TYPE_NULL:
							data = JSONObject.NULL;
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							data = cursor.getInt(i);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							data = cursor.getDouble(i);
							break;
						case Cursor.FIELD_TYPE_STRING:
							// For _HDPATH columns, the string is a file path. The image is
							// decoded, re-encoded as JPEG at qualidadeAnexo, and further reduced
							// for OBRA_DO_FOTO. Any failure along the way, such as a missing file
							// that decodes to null, sends JSON null.
							if (campo.endsWith("_HDPATH")) {
								try {
									String path = cursor.getString(i);
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									Bitmap bitmap = BitmapFactory.decodeFile(path);
									bitmap.compress(Bitmap.CompressFormat.JPEG, qualidadeAnexo, stream);
									byte[] imageBytes = stream.toByteArray();
									if(estruturaRegistro.getTabela().equals("OBRA_DO_FOTO"))
										imageBytes = BeeUtils.fileImageReduce(stream.toByteArray());

									data = getBytes(imageBytes);
								} catch (Exception e) {
									data = JSONObject.NULL;
								}
							} else {
								data = cursor.getString(i);
								// Empty or whitespace-only text is sent as JSON null.
								if (data == null || data.toString().trim().equals(""))
									data = JSONObject.NULL;
							}
							break;
						case Cursor.FIELD_TYPE_BLOB:
							blob = cursor.getBlob(i);
							data = getBytes(blob);
							break;
						default:
							data = cursor.getString(i);
							break;
					}
					
				    jsonRegistro.add(data);
				    
				    if(isPrimeiraIteracao) {
					    estrutura.add(campo);
				    }
				}
			}
			registros.add(jsonRegistro);
			isPrimeiraIteracao = false;
			cursor.moveToNext();
		}
		
		// Still true here only when the query returned no rows, which tells getDados to skip this
		// table.
		if(isPrimeiraIteracao)
			return null;

		dadosTabela.addPairs("ESTRUTURA", estrutura);
		dadosTabela.addPairs("DADOS", registros);
		
		return dadosTabela;
		} finally {
			// closing the cursor also closes the window it adopted
			cursor.close();
		}
	}
	
	/**
	 * Rebuilds the same table list as getDados and deletes in that list order. If any delete
	 * throws, setTransactionSuccessful is never reached, so endTransaction rolls back every delete
	 * in this pass.
	 */
	private void excluirRegistros() {
		SQLiteDatabase db3 = null;
		
		try {
			db3 = BeeDB.getDB3();
			db3.beginTransaction();

			List<EstruturaRegistro> listaEstruturaRegistro = null;

			ExportaDadosDAO.TIPO_EXPORTA_SERVICO tipoExporta = ExportaDadosDAO.TIPO_EXPORTA_SERVICO.TODOS;
			if(xconfig.utilizarServico)
				tipoExporta = ExportaDadosDAO.TIPO_EXPORTA_SERVICO.PRODUTOS_IMG;

			listaEstruturaRegistro = ExportaDadosDAO.getListaEstruturaRegistro(tipoExporta);

			for (EstruturaRegistro estruturaRegistro : listaEstruturaRegistro) {
				String whereDelete = estruturaRegistro.getWhereDelete();
				// A table's own whereDelete, when present, replaces its export condition. Only
				// PEDIDO has one.
				if(whereDelete == null || whereDelete.equals("")) {
					db3.delete(estruturaRegistro.getTabela(), estruturaRegistro.getWhere(), null);
				} else {
					db3.delete(estruturaRegistro.getTabela(), whereDelete, null);
				}
			}
			
			db3.setTransactionSuccessful();
		} finally {
			if(db3 != null)
				db3.endTransaction();
		}
	}
	
}
