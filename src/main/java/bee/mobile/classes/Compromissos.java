/*
 * Represents one appointment of a service order and reads and writes its data in local databases
 * through BeeUtils and BeeDB. The constructor stores the fields it is given. It then queries the
 * compromisso row for ID_CODIGO and uses that value to build the numerator list, so both queries
 * run on every construction. getNumeradores pairs each OS_NUMERADOR row from the user database
 * with its NUMERADORES row from the DB3 database, and salvaNumerador writes a numerator back to
 * NUMERADORES. getValor and getStatus read a single column or the status list on demand.
 */
package bee.mobile.classes;

import android.database.Cursor;

import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Compromissos implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * id_documento is matched against id_ordemservico in every query here; id_codigo is loaded
	 * from the compromisso row, not passed in.
	 */
	public int id_documento,id_compromisso,id_codigo;
	public String nm_pessoa,ds_endereco,ds_hora,ds_status,ds_data,ds_assunto,ds_contato,ds_setor,fl_documento;
	/**
	 * Parallel arrays filled by getStatus, where dsStatus[i] is the label for idStatus[i]. Both
	 * stay null until getStatus runs with an accepted cursor.
	 */
	public CharSequence[] dsStatus;
	public Integer[] idStatus;
	public List<Numeradores> numeradores;
	
	public Compromissos(int id_documento,String fl_documento,int id_compromisso, String nm_pessoa, String ds_endereco, String ds_hora, String ds_status, String ds_data, String ds_assunto,
			String ds_contato, String ds_setor) {
		
		this.id_documento = id_documento;
		this.fl_documento = fl_documento;
		this.id_compromisso = id_compromisso;
		this.nm_pessoa = nm_pessoa;
		this.ds_endereco = ds_endereco;
		this.ds_hora = ds_hora;
		this.ds_status = ds_status;
		this.ds_data = ds_data;
		this.ds_assunto = ds_assunto;
		this.ds_contato = ds_contato;
		this.ds_setor = ds_setor;
		// Must run after id_documento and id_compromisso are set, since getCursor builds its query
		// from them; the counters below then read id_codigo, so these lines keep this order.
		Cursor cur = getCursor();
		this.id_codigo = BeeUtils.getCursorInt(cur, "ID_CODIGO");
		BeeUtils.closeCursor(cur);
		this.numeradores = getNumeradores();
		
	}
	
	/**
	 * Opens a new cursor on the compromisso row for this order and appointment. The caller owns it
	 * and must close it, as the constructor and getValor do.
	 */
	public Cursor getCursor(){
		return BeeUtils.getCursor("select * from compromisso where id_ordemservico = "+id_documento+" and id_compromisso = "+id_compromisso, BeeDB.getDB3());
	}
	
	public Cursor getCursorOS(){
		return BeeUtils.getCursor("select * from OS_CHAMADOS where id_ordemservico = "+id_documento, BeeDB.getDB3_user());
	}
	
	/**
	 * For each OS_NUMERADOR row of this order, looks up the NUMERADORES row with the same
	 * ID_ORDEMSERVICONUMERADOR and builds one Numeradores from the pair. It also replaces the
	 * numeradores field, and the list stays empty when the first cursor is rejected.
	 */
	public List<Numeradores> getNumeradores(){
		
		Cursor curN = BeeUtils.getCursor("select * from OS_NUMERADOR n where n.id_ordemservico = "+this.id_documento, BeeDB.getDB3_user());
		List<Numeradores> nums = new ArrayList<Numeradores>();
				
		if(BeeUtils.getCursorValido(curN)){
			
			while(!curN.isAfterLast()){
				
				Cursor curN2 = BeeUtils.getCursor(" select * from NUMERADORES n "
												 +" where n.id_ordemservico = "+this.id_documento+" and "
												 +"   n.ID_ORDEMSERVICONUMERADOR = "+BeeUtils.getCursorInt(curN, "ID_ORDEMSERVICONUMERADOR"), BeeDB.getDB3());
				
				// Arguments follow the Numeradores constructor order. NR_NUMERADOR of the
				// OS_NUMERADOR row fills the ID_NUMERADOR slot, NR_NUMERADOR_ANTERIOR becomes the
				// previous reading, and NR_NUMERADOR of the NUMERADORES row becomes the stored
				// value.
				nums.add(new Numeradores(this.id_codigo, this.id_documento, 
										 BeeUtils.getCursorInt(curN, "ID_ORDEMSERVICONUMERADOR"), 
										 BeeUtils.getCursorInt(curN, "NR_NUMERADOR"), 
										 BeeUtils.getCursorInt(curN, "NR_NUMERADOR_ANTERIOR"), 
										 BeeUtils.getCursorStr(curN, "DS_NUMERADOR"), 
										 BeeUtils.getCursorInt(curN2, "NR_NUMERADOR")));
				
				BeeUtils.closeCursor(curN2);
				curN.moveToNext();
				
			}
			
		}
		
		BeeUtils.closeCursor(curN);
		
		this.numeradores = nums;
		
		return nums;
	}
	
	/**
	 * Saves only readings above zero, so a reading of 0 or below leaves the database untouched.
	 * When a NUMERADORES row matches the order, numerator and ID_ORDEMSERVICONUMERADOR it is
	 * updated, otherwise one is inserted, so saving the same key again updates instead of
	 * inserting.
	 */
	public void salvaNumerador(Numeradores num){
		
		if(num.NR_NUMERADOR > 0){
		
			StringBuilder sb;
			Cursor curN2 = BeeUtils.getCursor(" select * from NUMERADORES n "
											 +" where n.id_ordemservico = "+num.ID_ORDEMSERVICO+" and "
											 +"   n.id_numerador = "+num.ID_NUMERADOR+" and "
											 +"   n.ID_ORDEMSERVICONUMERADOR = "+num.ID_ORDEMSERVICONUMERADOR, BeeDB.getDB3());
			
			// quotes doubled so the description stays inside the SQL literal
			String dsNumeradores = num.DS_NUMERADORES == null ? null : num.DS_NUMERADORES.replace("'", "''");
			
			sb = new StringBuilder();
			
			if(BeeUtils.getCursorValido(curN2) && curN2.getCount() > 0){
				sb.append("update NUMERADORES set ");
				sb.append(" ID_ORDEMSERVICO = "+num.ID_ORDEMSERVICO);
				sb.append(",ID_CODIGO = "+num.ID_CODIGO);
				sb.append(",ID_NUMERADOR = "+num.ID_NUMERADOR);
				sb.append(",DS_NUMERADORES = '"+dsNumeradores+"'");
				sb.append(",NR_NUMERADOR = "+num.NR_NUMERADOR);
				sb.append(" where ID_ORDEMSERVICO = "+num.ID_ORDEMSERVICO);
				sb.append(" and   ID_NUMERADOR = "+num.ID_NUMERADOR);
				sb.append(" and   ID_ORDEMSERVICONUMERADOR = "+num.ID_ORDEMSERVICONUMERADOR);
				
			}else{
				sb.append("insert into NUMERADORES (");
				sb.append(" ID_ORDEMSERVICO");
				sb.append(",ID_CODIGO");
				sb.append(",ID_NUMERADOR");
				sb.append(",DS_NUMERADORES");
				sb.append(",NR_NUMERADOR");
				sb.append(",ID_ORDEMSERVICONUMERADOR");				
				sb.append(" ) values (");				
				sb.append(num.ID_ORDEMSERVICO);
				sb.append(","+num.ID_CODIGO);
				sb.append(","+num.ID_NUMERADOR);
				sb.append(",'"+dsNumeradores+"'");
				sb.append(","+num.NR_NUMERADOR);
				sb.append(","+num.ID_ORDEMSERVICONUMERADOR);				
				sb.append(")");				
			}
			
			// The lookup cursor is closed before the write runs.
			BeeUtils.closeCursor(curN2);
			
			BeeUtils.execSQL(BeeDB.getDB3(), sb);
		
		}
		
	}
	
	/**
	 * Reads one named column of the appointment row, with a fresh query on every call.
	 */
	public String getValor(String campo){
		
		Cursor cur = getCursor();
		String valor = BeeUtils.getCursorStr(cur, campo);
		BeeUtils.closeCursor(cur);
		return valor;
		
	}
	/**
	 * Rebuilds dsStatus and idStatus from STATUS_COMPROMISSO, sized to the row count. If the
	 * cursor is rejected, the arrays keep their earlier contents.
	 */
	public void getStatus(){
		
		Cursor cur = BeeUtils.getCursor("select * from STATUS_COMPROMISSO", BeeDB.getDB3_user());
		
		if(BeeUtils.getCursorValido(cur)){
			
			dsStatus = new String[cur.getCount()];
			idStatus = new Integer[cur.getCount()];
			int count = 0;
			while(!cur.isAfterLast()){
				dsStatus[count] = BeeUtils.getCursorStr(cur, "DS_STATUS");
				idStatus[count] = BeeUtils.getCursorInt(cur, "ID_DOCUMENTOSTATUS");
				count++;
				cur.moveToNext();
			}
			
		}
		
		BeeUtils.closeCursor(cur);
		
	}

}
