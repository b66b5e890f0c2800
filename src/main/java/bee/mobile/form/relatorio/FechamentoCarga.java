/*
 * Builds an HTML closing report for one load (carga) from two local SQLite databases, converts it
 * to a PDF file and hands that file to a viewer or print app. geraRelatorio writes the company
 * header, then a payment table and a boxes table. For each row it calls getValor, which sums the
 * quantities entered in CARGA_FECHAMENTO_MOBILE and also adds them into infPag or infCax, the
 * figures printed in each table's Total row. The single StringBuilder sb is reused for every
 * query, and the printer choice is read once in the constructor from the local "impressora"
 * parameter.
 */
package bee.mobile.form.relatorio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.print.PdfConverter;

import androidx.fragment.app.FragmentActivity;

import bee.mobile.form.x.util;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeFileProvider;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;

import java.io.File;

public class FechamentoCarga {

	private Context cnt = null;
	private String carga = "";
	private util xutil = null;
	private SQLiteDatabase db_r3Att = null;
	private SQLiteDatabase db_r3 = null;
	/**
	 * Shared query buffer that each query clears first. This is harmless inside geraRelatorio's
	 * loops because the outer cursor has already been obtained from it.
	 */
	private StringBuilder sb = null;
	/**
	 * Running report totals: totPag and totCax come from the sent amounts, infPag and infCax from
	 * getValor; all start at 0 and are only ever added to.
	 */
	private float totPag = 0, infPag = 0, totCax = 0, infCax = 0;
	private int tipoImpressora = 0; //1 - PrinterShare | 0 - PrintHand | outro - seletor do sistema
	private xConfig xconfig;


	public FechamentoCarga(String varCarga, xConfig xConfig){
		setCarga(varCarga);
		cnt = BeeUtils.getObj().cnt;
		xutil = new util();
		xconfig = xConfig;
		db_r3Att = BeeDB.getDB3_user();
		db_r3 = BeeDB.getDB3();
		sb = new StringBuilder();
		tipoImpressora = BeeUtils.getParamLocalInt("impressora", db_r3);
	}

	public String getCarga() {
		return carga;
	}

	public void setCarga(String carga) {
		this.carga = carga;
	}
	/**
	 * Sums QT_INFORMADO over this load's rows with flag tipo, limited to document codigo unless
	 * codigo is empty. Example: two PAG rows of 10.5 and 4.5 give 15, which is added to infPag and
	 * returned through formataNumero; a CAX sum goes through formataInteiro instead. A sum of zero
	 * or less, including no rows at all, returns the literal "0".
	 */
	public String getValor(String codigo, String tipo){
		sb.delete(0, sb.toString().length());
		// tipo is quoted in the SQL text but carga and codigo are not, so those two must be
		// numeric strings.
		sb.append(" select QT_INFORMADO from CARGA_FECHAMENTO_MOBILE cfm where cfm.id_carga = " + carga +
				(!codigo.equals("") ? " and  cfm.id_documento = " + codigo : "") + " and  cfm.fl_tipo = '" + tipo + "'");
		Cursor cursor = BeeUtils.getCursor(sb, db_r3);
		float valor = 0;
		// There is no moveToFirst here; reading starts wherever getCursor leaves the cursor.
		while (!cursor.isAfterLast()){
			valor += BeeUtils.getCursorFloat(cursor, "QT_INFORMADO");
			if(tipo.equals("PAG"))
				infPag = infPag + BeeUtils.getCursorFloat(cursor, "QT_INFORMADO");
			if(tipo.equals("CAX"))
				infCax = infCax + BeeUtils.getCursorFloat(cursor, "QT_INFORMADO");
			cursor.moveToNext();
		}
		BeeUtils.closeCursor(cursor);
		if(valor > 0){
			if(tipo.equals("PAG"))
				return BeeUtils.formataNumero(valor);
			else
				return BeeUtils.formataInteiro(valor);
		}else{
			return "0";
		}
	}

	/**
	 * Writes fechamentoCarga.pdf under beeMobile on external storage and opens it. The loading
	 * indicator is cancelled when this method returns, after convert has been called, whether or
	 * not an IllegalArgumentException was caught.
	 */
	public void geraRelatorio(final FragmentActivity activity){

		final BeeLoading loading = new BeeLoading(cnt, "Gerando relatório...");loading.handleMsg.start();

		final StringBuilder texto = new StringBuilder();

		texto.append("<!DOCTYPE html>");
		texto.append("<html>");
		texto.append("<head>");
		texto.append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />");
		texto.append("<title>FECHAMENTO DA CARGA: " + carga + "</title>");
		texto.append("<style>");
		texto.append("html {");
		texto.append("font-family: Tahoma !important;");
		texto.append("font-size: 10pt !important;");
		texto.append("margin: 0px 0px 0px 0px;");
		texto.append("padding: 0px 0px 0px 0px;");
		texto.append("}");
		texto.append("body {");
		texto.append("margin: 0px 0px 0px 0px;");
		texto.append("padding: 0px 0px 0px 0px;");
		texto.append("}");
		texto.append("table {");
		texto.append("border-top: 1px solid #000;");
		texto.append("border-left: 1px solid #000;");
		texto.append("margin: 0px 0px 0px 0px;");
		texto.append("padding: 0px 0px 0px 0px;");
		texto.append("}");
		texto.append("table tr td {");
		texto.append("border-bottom: 1px solid #000;");
		texto.append("border-right: 1px solid #000;");
		texto.append("margin: 1px 1px 1px 1px;");
		texto.append("padding: 1px 1px 1px 1px;");
		texto.append("}");
		texto.append("table tr th {");
		texto.append("border-bottom: 1px solid #000;");
		texto.append("border-right: 1px solid #000;");
		texto.append("margin: 1px 1px 1px 1px;");
		texto.append("padding: 1px 1px 1px 1px;");
		texto.append("}");
		texto.append(".left {");
		texto.append("float: left;");
		texto.append("width: 50%;");
		texto.append("}");
		texto.append("</style>");
		texto.append("</head>");
		texto.append("<body>");
		texto.append("<div class=left>");
		// Company name, address, city, CNPJ and IE come from company parameters in db_r3Att; the
		// seller name comes from xconfig.
		texto.append("<div align=left><tt><font size=4><strong>EMPRESA: " +BeeUtils.getParamEmpresaStr("NM_RAZAO_SOCIAL", db_r3Att)+ " </tt></strong></font></div>");
		texto.append("<div align=left><tt><strong>ENDERECO:</strong> "+BeeUtils.getParamEmpresaStr("DS_ENDERECO", db_r3Att)+"</tt></div>");
		texto.append("</div>");
		texto.append("<div class=right>");
		texto.append("<div align=right><tt><strong>CIDADE:</strong>"+BeeUtils.getParamEmpresaStr("NM_CIDADE", db_r3Att)+"</tt></div>");
		texto.append("<div align=right><tt><strong>DATA/HORA:</strong> " + BeeUtils.GetDataFormatada() + " - " + BeeUtils.GetHoraFormatadaHM() + "</tt></div>");
		texto.append("</div>");
		texto.append("<div class=left>");
		texto.append("<div align=left><tt><strong>CNPJ:</strong> " + BeeUtils.getParamEmpresaStr("CPF_CNPJ", db_r3Att) + "</tt></div>");
		texto.append("<div align=left><tt>&nbsp;</tt></div>");
		texto.append("</div>");
		texto.append("<div class=right>");
		texto.append("<div align=right><tt><strong>IE:</strong> " + BeeUtils.getParamEmpresaStr("RG_IE", db_r3Att) + "</tt></div>");
		texto.append("<div align=right><tt><strong>Vendedor:</strong> "+ xconfig.cNomeUsuario +"</tt></div>");
		texto.append("</div>");
		texto.append("<hr>");
		texto.append("<div>");
		texto.append("<div align=center><tt><strong>FECHAMENTO DA CARGA Nº: " + carga + " </strong></tt></div>");
		texto.append("</div>");
		texto.append("<hr>");
		texto.append("<div class=left>");
		texto.append("<div>");
		texto.append("<div><tt><strong>VALORES ENVIADOS</strong></tt></div>");
		texto.append("</div>");
		texto.append("</br>");
		texto.append("<table border=0 cellspacing=0>");
		texto.append("<tbody><tr>");
		texto.append("<th>Forma de Pagamento</th>");
		texto.append("<th align=right>Total</th>");
		texto.append("<th align=right>Recebido</th>");
		texto.append("</tr>");
		sb.delete(0, sb.toString().length());
		// The left join keeps every especie row even when it has no closing record for this load.
		// Because the id_carga condition sits in the ON clause, it filters only the joined rows,
		// not the especie list.
		sb.append(" select * from especie e left join CARGA_FECHAMENTO_FINANCEIRO cf on (e.codigo = cf.id_forma_pagto and cf.id_carga = '" + carga + "') ");
		Cursor cursor = BeeUtils.getCursor(sb, db_r3Att);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				texto.append("<tr>");
				texto.append("<td>" + BeeUtils.getCursorStr(cursor, "CODIGO") + " - " + BeeUtils.getCursorStr(cursor, "DESCRICAO") + "</td>");
				// Payment methods whose description contains CARTEIRA show VL_RECEBIDO instead of
				// VL_TOTAL. The totPag update below makes the same choice, so the Total row
				// matches this column.
				texto.append("<td align=right>"+(!BeeUtils.getCursorStr(cursor, "DESCRICAO").contains("CARTEIRA")?BeeUtils.formataNumero(BeeUtils.getCursorFloat(cursor, "VL_TOTAL")):BeeUtils.formataNumero(BeeUtils.getCursorFloat(cursor, "VL_RECEBIDO"))) + "</td>");
				// getValor reuses sb and adds this row's entered amount into infPag.
				texto.append("<td align=right>" + getValor(BeeUtils.getCursorStr(cursor, "CODIGO"), "PAG") + "</td>");
				texto.append("</tr>");
				totPag = totPag + (!BeeUtils.getCursorStr(cursor, "DESCRICAO").contains("CARTEIRA") ?  BeeUtils.getCursorFloat(cursor, "VL_TOTAL") :  BeeUtils.getCursorFloat(cursor, "VL_RECEBIDO"));
				cursor.moveToNext();
			}
			// The expenses row, keyed by document 0, is added only when the payment query returned
			// a cursor. Its sent total is fixed at 0, so it adds to infPag but not to totPag.
			texto.append("<tr>");
			texto.append("<td>0 - DESPESAS</td>");
			texto.append("<td align=right>0</td>");
			texto.append("<td align=right>" + getValor("0", "PAG") + "</td>");
			texto.append("</tr>");
		}
		BeeUtils.closeCursor(cursor);
		texto.append("<tr>");
		texto.append("<td><span style=float:right>Total</span></strong></td>");
		texto.append("<td align=right><strong>" + BeeUtils.formataNumero(totPag) + "</strong></td>");
		texto.append("<td align=right><strong>" + BeeUtils.formataNumero(infPag) + "</strong></td>");
		texto.append("</tr>");
		texto.append("</tbody></table>");
		texto.append("</div>");
		texto.append("<div class=right>");
		texto.append("<div>");
		texto.append("<div><tt><strong>CONTROLE DE CAIXAS</strong></tt></div>");
		texto.append("</div>");
		texto.append("</br>");
		texto.append("<table border=0 cellspacing=0>");
		texto.append("<tbody><tr>");
		texto.append("<th>Caixa</th>");
		texto.append("<th align=right>Quantidade</th>");
		texto.append("<th align=right>Enviadas</th>");
		texto.append("</tr>");
		sb.delete(0, sb.toString().length());
		// Returns one row per box recorded for the load. QT_CAIXA is the count sent and builds
		// totCax, while getValor with CAX supplies the entered count for each ID_CAIXA.
		sb.append("select * from CARGA_FECHAMENTO_CAIXAS cC where cc.id_carga = " + carga);
		cursor = BeeUtils.getCursor(sb, db_r3Att);
		if (cursor != null) {
			while (!cursor.isAfterLast()) {
				texto.append("<tr>");
				texto.append("<td>" + BeeUtils.getCursorStr(cursor, "ID_CAIXA") + " - " + BeeUtils.getCursorStr(cursor, "DS_CAIXA") + "</td>");
				texto.append("<td align=right>" + BeeUtils.formataInteiro(BeeUtils.getCursorFloat(cursor, "QT_CAIXA")) + "</td>");
				texto.append("<td align=right>" + getValor(BeeUtils.getCursorStr(cursor, "ID_CAIXA"), "CAX") + "</td>");
				texto.append("</tr>");
				totCax = totCax + BeeUtils.getCursorFloat(cursor, "QT_CAIXA");
				cursor.moveToNext();
			}
		}
		BeeUtils.closeCursor(cursor);
		texto.append("<tr>");
		texto.append("<td><span style=float:right>Total</span></strong></td>");
		texto.append("<td align=right><strong>" + BeeUtils.formataInteiro(totCax) + "</strong></td>");
		texto.append("<td align=right><strong>" + BeeUtils.formataInteiro(infCax) + "</strong></td>");
		texto.append("</tr>");
		texto.append("</tbody></table>");
		texto.append("</div>");
		texto.append("</body>");
		texto.append("</html>");

		try {
			PdfConverter converter = PdfConverter.getInstance();

			File filePath = Environment.getExternalStorageDirectory();
			File dir = new File(filePath.getPath() + "/beeMobile/");
			File file = new File(dir, "fechamentoCarga.pdf");
			// The callback runs once conversion finishes. It opens the file through a content Uri
			// from BeeFileProvider and grants read permission to the receiving app.
			converter.convert(cnt, texto.toString(), file, () -> {
					Uri path = BeeFileProvider.getUri(activity, "fechamentoCarga.pdf");
					try {
						// Values 1 and 0 target a specific print app package. If that app is
						// missing, startActivity throws and the outer catch falls back to the
						// system chooser.
						if (tipoImpressora == 1) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setPackage("com.dynamixsoftware.printershare");
							intent.setDataAndType(path, "application/pdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							activity.startActivity(intent);
						} else if(tipoImpressora == 0) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setPackage("com.dynamixsoftware.printhand.premium");
							intent.setDataAndType(path, "application/pdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							activity.startActivity(intent);
						}else{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(path, "application/pdf");
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

							// Any other value goes straight to the chooser; if no app can show a
							// PDF, the exception is swallowed and nothing opens.
							Intent intent2 = Intent.createChooser(intent, "Open File");
							try {
								activity.startActivity(intent2);
							} catch (ActivityNotFoundException e) {
								// nenhum aplicativo disponível para abrir o PDF
							}
						}
					} catch (Exception ex) {
						// aplicativo de impressão indisponível: abre pelo seletor do sistema
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

						Intent intent2 = Intent.createChooser(intent, "Open File");
						try {
							activity.startActivity(intent2);
						} catch (ActivityNotFoundException e) {
							// nenhum aplicativo disponível para abrir o PDF
						}
					}
			});
		} catch (IllegalArgumentException e) {
			// A conversion failure that throws IllegalArgumentException is shown as an error
			// message, and no file is opened.
			xutil.showmessage(cnt, "ERR", e.getMessage());
		}
		loading.cancel();
	}
}
