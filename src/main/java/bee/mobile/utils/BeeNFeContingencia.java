/*
 * Builds and manages contingency electronic invoice (NF-e) records in a local SQLite database for
 * a sales order (PEDIDO). gerar picks a series and number, builds a 44-digit access key, and
 * writes the NFE_CONT header, its NFE_CONT_ITEM rows with ICMS and ICMS-ST totals, and its
 * NFE_CONT_PARCELA instalments. All methods share the static fields set by config, so config must
 * run first: company settings and tax rules are read from db_r3Att, while orders and generated
 * notes live in db_r3. The chosen series and number are saved on PEDIDO so a later gerar reuses
 * them, and removeNFeNaoImpressa deletes the note and clears them. Failures are shown through
 * BeeMsg and returned as false.
 */
package bee.mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bee.mobile.classes.Cliente;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BeeNFeContingencia {
	/**
	 * Holds company and tax-rule tables (EMPRESA_CONT, EMPRESA_CAD, CLIENTES_NFE); stays null
	 * until config is called, and every query against it would then fail.
	 */
	private static SQLiteDatabase db_r3Att 	= null;
	/**
	 * Holds orders and generated notes (PEDIDO, PEDIDOITEM, PARCELA, NFE_CONT and its child
	 * tables).
	 */
	private static SQLiteDatabase db_r3 	= null;
	/**
	 * Used only to show error messages through BeeMsg.
	 */
	private static Context ctx				= null;
	
	/**
	 * Must be called before any other method, because all of them read these static fields; a
	 * second call replaces them for every later caller.
	 */
	public static void config(SQLiteDatabase dbAtt, SQLiteDatabase db, Context contexto) {
		db_r3Att = dbAtt;
		db_r3 	 = db;
		ctx		 = contexto;
	}
	
	/**
	 * Returns true only when an NFE_CONT row exists for idDoc and the order's IMPRESSONFE, with
	 * NULL read as '0', equals "1". Any exception is shown to the user and yields false.
	 */
	public static boolean nfeJaImpressa(Integer idDoc) {
		try {
			Boolean impressa = false;
			Boolean achouNfe = false;
			Cursor cursor	 = BeeUtils.getCursor("select * from NFE_CONT where id_doc = "+idDoc, db_r3);
			
			if (cursor != null) {
				// The count check below does not depend on the cursor position; moveToFirst just
				// positions it before any read.
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					achouNfe = true;
				}
				BeeUtils.closeCursor(cursor);
			}
			
			// The PEDIDO flag is consulted only when a note exists, so an order flagged as printed
			// but without an NFE_CONT row still returns false.
			if (achouNfe) {
				cursor = BeeUtils.getCursor("select coalesce(IMPRESSONFE,'0') as IMPRESSONFE from PEDIDO where pedido = "+idDoc, db_r3);
				
				if (cursor != null) {
					cursor.moveToFirst();
					if ("1".equals(BeeUtils.getCursorStr(cursor, "IMPRESSONFE"))) {
						impressa = true;
					}	
					BeeUtils.closeCursor(cursor);	
				}
			}
			
			return impressa;		
		} catch (Exception e) {
			BeeMsg.showMessageEEmail(ctx, "Erro", "Não foi possível recuperar se NF-e em Contingência já foi impressa.", e);
		}
		
		return false;
	}
	
	/**
	 * Sets IMPRESSONFE to 1 on the order; unlike the other methods, it reports no message on error
	 * and just returns false.
	 */
	public static boolean marcaVendaComoImpresso(Integer pedido){
		try
		{
			StringBuilder sql = new StringBuilder();
			Cursor cursor = db_r3.rawQuery("select * from PEDIDO where pedido="+pedido, null);
			// A fresh cursor sits before the first row, so isAfterLast is false exactly when the
			// query returned at least one row. With no matching order nothing is updated, but the
			// method still returns true.
			if(!cursor.isAfterLast()){
				sql = new StringBuilder();
				sql.append("UPDATE PEDIDO SET ");
				sql.append("IMPRESSONFE = 1");
				sql.append(" where pedido="+pedido);
				db_r3.execSQL(sql.toString());
			}
			
			cursor.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Deletes the parcel and item rows before the NFE_CONT header, then clears the order's stored
	 * series, number and printed flag. A later gerar then finds NR_NFE_NUMERO_CONT empty and draws
	 * a new number.
	 */
	public static boolean removeNFeNaoImpressa(Integer idDoc) {
		try {
			BeeUtils.execSQL(db_r3, "delete from NFE_CONT_PARCELA where id_doc = "+idDoc+";");
			BeeUtils.execSQL(db_r3, "delete from NFE_CONT_ITEM where id_doc = "+idDoc+";");
			BeeUtils.execSQL(db_r3, "delete from NFE_CONT where id_doc = "+idDoc+";");
			BeeUtils.execSQL(db_r3, "update PEDIDO set nr_nfe_serie_cont=null, nr_nfe_numero_cont=null, impressonfe=0 where pedido = "+idDoc);
			
			return true;
		} catch (Exception e) {
			BeeMsg.showMessageEEmail(ctx, "Erro", "Não foi possível recuperar as configurações da NF-e em Contingência.", e);
		}
		
		return false;
	}
	
	/**
	 * Runs five stages in order, returning false with a message if any of them fails: read the
	 * contingency settings, take or draw a number, check the range, build the access key, then
	 * write the header, items, totals and parcels. A number already stored on the order is reused,
	 * so calling it again regenerates the same note rather than creating a new one.
	 */
	public static boolean gerar(Integer idEmpresa, Integer idDoc, Cliente cliente) {
		Character	flTipo;
		Integer		nrSerie		 = 0;
		Integer		nrNumeroFim  = 0;
		Integer		nrNumeroIni  = 0;
		Integer		nrDoc 		 = 0;
		Integer 	nrDocTmp	 = 0;
		Integer		idCliente	 = 0;
		Integer		idDocNfe	 = 0;
		String		dsChave		 = "";
		String		etapa		 = "";
		StringBuilder sbNfe		 = null;
		StringBuilder sbNfeItem  = null;
		List<Object>  listNfe	 = null;
		List<Object>  listNfeItem= null;
		Cursor		  cursor	 = null;
		Cursor		  cursor2	 = null;
		
		//CONFIGURACOES DA NFE
		try {
			// Default type when no EMPRESA_CONT cursor is returned; any type other than 'N' skips
			// the range check at the branch further down.
			flTipo = 'S';
			cursor = BeeUtils.getCursor("select * from EMPRESA_CONT where id_empresa = "+idEmpresa, db_r3Att);
			
			if (cursor != null) {
				cursor.moveToFirst();
				flTipo 		= BeeUtils.getCursorChr(cursor, "FL_TIPO");
				nrSerie 	= BeeUtils.getCursorInt(cursor, "NR_SERIE");
				nrNumeroIni = BeeUtils.getCursorInt(cursor, "NR_NUMEROINI");
				nrNumeroFim = BeeUtils.getCursorInt(cursor, "NR_NUMEROFIM");
			}
			BeeUtils.closeCursor(cursor);
		} catch (Exception e) {
			BeeMsg.showMessageEEmail(ctx, "Erro", "Não foi possível recuperar as configurações da NF-e em Contingência.", e);
			return false;
		}
		
		//GERA NUMERO NOVO PARA NFE
		try {
			cursor = BeeUtils.getCursor("select nr_nfe_serie_cont, nr_nfe_numero_cont, cliente, id_doc from PEDIDO where pedido = "+idDoc, db_r3);
			if (cursor != null) {
				cursor.moveToFirst();

				Integer nrSerieCont	 = BeeUtils.getCursorInt(cursor, "NR_NFE_SERIE_CONT");
				
				// A series already stored on the order overrides the configured one, so a
				// regenerated note keeps its original series.
				if (nrSerieCont > 0) nrSerie = nrSerieCont;
				nrDoc   	= BeeUtils.getCursorInt(cursor, "NR_NFE_NUMERO_CONT");
				idCliente 	= BeeUtils.getCursorInt(cursor, "CLIENTE");
				idDocNfe	= BeeUtils.getCursorInt(cursor, "ID_DOC");
			}
			BeeUtils.closeCursor(cursor);
		} catch (Exception e) {
			BeeMsg.showMessageEEmail(ctx, "Erro", "Não foi possível gerar o novo número da NF-e em Contingência.", e);
			return false;
		}
		
		// A new number is drawn only when the order has none stored yet.
		if (nrDoc <= 0) {
			try {
				cursor = BeeUtils.getCursor("select max(nr_doc) as nr_doc_max from NFE_CONT where nr_serie = "+nrSerie, db_r3);
				
				if (cursor != null) {
					cursor.moveToFirst();
					
					nrDocTmp = BeeUtils.getCursorInt(cursor, "nr_doc_max");
					
					// Takes the highest number already used in this series and adds one, but never
					// starts below the configured start. Example: with start 100, a max of 57
					// gives 100, and a max of 120 gives 121.
					if (nrDocTmp < nrNumeroIni) {
						nrDoc = nrNumeroIni;
					} else {
						nrDoc = (nrDocTmp + 1);
					}
					
				}
				BeeUtils.closeCursor(cursor);
			} catch (Exception e) {
				BeeMsg.showMessageEEmail(ctx, "Erro", "Não foi possível gerar o novo número da NF-e em Contingência.", e);
				return false;
			}
		}
		
		// The range is enforced only for type 'N'. Example: with range 100 to 200, number 201
		// under type 'N' goes to the else branch and no note is written, while under any other
		// type it proceeds.
		if (!flTipo.equals('N') || (nrDoc >= nrNumeroIni && nrDoc <= nrNumeroFim)) {
			try {
				cursor = BeeUtils.getCursor("select * from EMPRESA_CAD where id_empresa = "+idEmpresa, db_r3Att);
				if (cursor != null) {
					cursor.moveToFirst();
									
					dsChave = BeeUtils.getCursorStr(cursor, "ID_UF");							//UF
					// Takes the last two characters of the four-digit calendar year, then pads
					// them back to two digits.
					dsChave += String.format("%02d", Integer.parseInt(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(2, 4))); //Ano
					dsChave += String.format("%02d", Calendar.getInstance().get(Calendar.MONTH)+1); //Mês
					// Strips everything but digits from the company's CPF_CNPJ, so a punctuated
					// registration contributes only its digits.
					dsChave += BeeUtils.getCursorStr(cursor, "CPF_CNPJ").replaceAll("[^0-9]", "");	//CNPJ
					dsChave += "55";								//Modelo (default NFe);
					dsChave += String.format("%03d", nrSerie);		//Série
					dsChave += String.format("%09d", nrDoc);		//Nr do documento
					dsChave += "5";									//Tipo de emissão
					// The numeric-code field is the document number plus one, padded to eight
					// digits.
					dsChave += String.format("%08d", (nrDoc + 1));  //Código Numérico
					
					// Dígito verificador: módulo 11 com pesos de 2 a 9
					int total = 0;
					// The loop reads exactly the first 43 characters as digits, starting from the
					// rightmost one with weight 2 and rising to 9 before wrapping back to 2. A
					// shorter key or a non-digit character throws, and the catch below returns
					// false.
					int peso  = 2;
					for(int i = 43; i != 0; i--)
					{
						if (peso > 9) peso = 2;

						total += (Integer.parseInt(dsChave.substring(i-1, i)) * peso);
						peso++;
					}
					
					int modulos = total % 11;
					int dv 		= (11 - modulos);
					
					// The check digit is 11 minus the remainder mod 11, with 10 and 11 both
					// becoming 0. Example: remainder 5 gives 6, while remainders 0 and 1 give 0.
					dsChave += (dv > 9 ? 0 : dv);
				}
				BeeUtils.closeCursor(cursor);
			} catch (Exception e) {
				BeeMsg.showMessageEEmail(ctx, "Erro", "Não foi possível gerar a chave eletrônica da NF-e em Contingência.", e);
				return false;
			}
			
			try {
				// EMPRESA_CAD is queried again to fill the issuer fields. A null cursor ends the
				// method with true and nothing written.
				cursor  = BeeUtils.getCursor("select * from EMPRESA_CAD where id_empresa = "+idEmpresa, db_r3Att);
				
				if (cursor == null) return true;
				cursor.moveToFirst();
				
				//VERIFICA SE JA EXISTE NFE PARA ESSE PEDIDO
				etapa 	= "Verificando se NF-e existe.";
				// Decides between insert and update below; etapa is set before each stage so the
				// final error message can say where it stopped.
				cursor2 = BeeUtils.getCursor("select * from NFE_CONT where id_doc = "+idDoc, db_r3);
				Boolean existe = false;
				if (cursor2 != null) {
					cursor2.moveToFirst();
					
					if (cursor2.getCount() > 0) {
						existe = true;
					}
					BeeUtils.closeCursor(cursor2);
				}
				
				//INSERE/ATUALIZANDO NF-E
				etapa 	  = "Inserindo/atualizando NF-e.";
				sbNfe	  = new StringBuilder();
				listNfe   = new ArrayList<Object>();
				// Both statements list the same 45 values in the same order, with ID_DOC last (as
				// the WHERE key in the update), so one listNfe fits either statement. The order of
				// the adds below must match the column list.
				if (!existe) sbNfe.append("insert or replace into NFE_CONT (NR_DOC, NR_SERIE, FL_TIPO_ENTRDA_SAIDA, DS_CHAVE, DS_PROTOCOLO, ID_CFOP_PADRAO,DS_CFOP, DT_EMISSAO, DT_SAIDA, DS_OBS_CORPONOTA, EMIT_RAZAO_SOCIAL, EMIT_FANTASIA, EMIT_DS_LOGRADOURO, EMIT_DS_NUMERO,EMIT_DS_BAIRRO, EMIT_DS_CIDADE, EMIT_DS_UF, EMIT_CEP, EMIT_CNPJ, EMIT_IE, EMIT_NR_TELEFONE, DEST_ID, DEST_RAZAO_SOCIAL, DEST_FANTASIA, DEST_DS_LOGRADOURO, DEST_DS_NUMERO, DEST_DS_BAIRRO, DEST_DS_CIDADE, DEST_DS_UF, DEST_CEP, DEST_CNPJ, DEST_IE, DEST_NR_TELEFONE, VL_ICMS_BC, VL_ICMS, VL_ICMSST_BC, VL_ICMSST, VL_PRODUTOS, VL_FRETE, VL_SEGURO, VL_DESCONTO, VL_OUTRAS_DESPESAS, VL_IPI, VL_TOTAL_DOCTO, ID_DOC)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
				else		 sbNfe.append("update NFE_CONT set NR_DOC=?, NR_SERIE=?, FL_TIPO_ENTRDA_SAIDA=?, DS_CHAVE=?, DS_PROTOCOLO=?, ID_CFOP_PADRAO=?,DS_CFOP=?, DT_EMISSAO=?, DT_SAIDA=?, DS_OBS_CORPONOTA=?, EMIT_RAZAO_SOCIAL=?, EMIT_FANTASIA=?, EMIT_DS_LOGRADOURO=?, EMIT_DS_NUMERO=?,EMIT_DS_BAIRRO=?, EMIT_DS_CIDADE=?, EMIT_DS_UF=?, EMIT_CEP=?, EMIT_CNPJ=?, EMIT_IE=?, EMIT_NR_TELEFONE=?, DEST_ID=?, DEST_RAZAO_SOCIAL=?, DEST_FANTASIA=?, DEST_DS_LOGRADOURO=?, DEST_DS_NUMERO=?, DEST_DS_BAIRRO=?, DEST_DS_CIDADE=?, DEST_DS_UF=?, DEST_CEP=?, DEST_CNPJ=?, DEST_IE=?, DEST_NR_TELEFONE=?, VL_ICMS_BC=?, VL_ICMS=?, VL_ICMSST_BC=?, VL_ICMSST=?, VL_PRODUTOS=?, VL_FRETE=?, VL_SEGURO=?, VL_DESCONTO=?, VL_OUTRAS_DESPESAS=?, VL_IPI=?, VL_TOTAL_DOCTO=? where ID_DOC=?;");
				
				listNfe.add(nrDoc);														//Numero do doc
				listNfe.add(nrSerie);													//Serie
				listNfe.add("S");														//Tipo de Nota Entrada(E) ou Saida(S)
				listNfe.add(dsChave);													//Chave
				listNfe.add("");														//Protocolo
				// The default CFOP depends on whether the issuer's FL_UF equals the client's
				// state: 5102 when they match, 6102 otherwise.
				listNfe.add(BeeUtils.getCursorStr(cursor, "FL_UF").equals(cliente.estado) ? 5102 : 6102);				//Cfop Padrao
				listNfe.add("VENDA DE MERC.");													//Cfop
				
				Date dt = new Date();
				// Issue date is stored as a dd/MM/yyyy text, and departure as dd/MM/yyyy HH:mm:ss,
				// both taken from the same instant.
				listNfe.add(new SimpleDateFormat("dd/MM/yyyy").format(dt).toString());			//Data Emissao Nota
				listNfe.add(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dt).toString());	//Data Emissao Saida
				listNfe.add("");														//Observacao
				listNfe.add(BeeUtils.getCursorStr(cursor, "NM_RAZAO_SOCIAL"));			//Dados do Emitente - Razao Social
				listNfe.add(BeeUtils.getCursorStr(cursor, "NM_FANTASIA"));				//Dados do Emitente - Nome Fantasia
				listNfe.add(BeeUtils.getCursorStr(cursor, "DS_ENDERECO"));				//Dados do Emitente - Endereco
				listNfe.add(BeeUtils.getCursorStr(cursor, "DS_ENDERECO_NUMERO"));		//Dados do Emitente - Numero
				listNfe.add(BeeUtils.getCursorStr(cursor, "DS_BAIRRO"));				//Dados do Emitente - Bairro
				listNfe.add(BeeUtils.getCursorStr(cursor, "NM_CIDADE"));				//Dados do Emitente - Cidade
				listNfe.add(BeeUtils.getCursorStr(cursor, "FL_UF"));					//Dados do Emitente - UF
				listNfe.add(BeeUtils.getCursorStr(cursor, "ID_CEP_PESSOA"));			//Dados do Emitente - CEP
				listNfe.add(BeeUtils.getCursorStr(cursor, "CPF_CNPJ"));					//Dados do Emitente - CPF_CNPJ
				listNfe.add(BeeUtils.getCursorStr(cursor, "RG_IE"));					//Dados do Emitente - Insc Estadual
				listNfe.add("");														//CHAVETODO: Dados do Emitente - Fone
				listNfe.add(cliente.id);												//Dados do Destinatario - Id
				listNfe.add(cliente.nome);												//Dados do Destinatario - Razao Social
				listNfe.add(cliente.nome);												//Dados do Destinatario - Fantasia
				listNfe.add(cliente.endereco);											//Dados do Destinatario - Endereco
				listNfe.add(cliente.numero);											//Dados do Destinatario - Numero
				listNfe.add(cliente.bairro);											//Dados do Destinatario - Bairro
				listNfe.add(cliente.cidade);											//Dados do Destinatario - Cidade
				listNfe.add(cliente.estado);											//Dados do Destinatario - UF
				listNfe.add(cliente.cep);												//Dados do Destinatario - CEP
				listNfe.add(cliente.cpfCnpj);											//Dados do Destinatario - CPF_CNPJ
				listNfe.add("");														//CHAVETODO: Dados do Destinatario - Insc Estadual
				listNfe.add(cliente.telefone1);											//Dados do Destinatario - Fone
				// All value columns start at zero here; the totals update after the item loop
				// overwrites them.
				listNfe.add(0);															//Valores - Base ICMS
				listNfe.add(0);															//Valores - ICMS
				listNfe.add(0);															//Valores - Base ICMSST
				listNfe.add(0);															//Valores - ICMSST
				listNfe.add(0);															//Valores - Produtos
				listNfe.add(0);															//Valores - Frete
				listNfe.add(0);															//Valores - Seguro
				listNfe.add(0);															//Valores - Desconto
				listNfe.add(0);															//Valores - Outras Despesas
				listNfe.add(0);															//Valores - IPI
				listNfe.add(0);															//Valores - Total Doc
				listNfe.add(idDoc);
				etapa = "Inserindo/atualizando NF-e no DB.";
				BeeUtils.execSQLNoException(db_r3, sbNfe, listNfe);
				BeeUtils.closeCursor(cursor);
				
				//INSERE/ATUALIZA ITEM NF-E
				etapa = "Inserindo/atualizando itens NF-e.";
				// On regeneration the old item rows are removed first, so items dropped from the
				// order do not linger.
				if (existe) {
					BeeUtils.execSQL(db_r3, "delete from NFE_CONT_ITEM where id_doc = "+idDoc+";");
				}
				
				cursor  = BeeUtils.getCursor("select * from PEDIDOITEM where pedido = "+idDoc, db_r3);
				// These accumulate across all items and feed the totals update; vlTotal and
				// vlIcmsProd hold only the current item.
				Float	vlTotal		= 0f;
				Float	vlFrete		= 0f;
				Float   vlTotalNFE	= 0f;
				Float	vlNormal	= 0f;
				Float	vlDesc		= 0f;
				Float	vlIcms      = 0f;	//ICMS
				Float	vlIcmsBc    = 0f;
				Float   vlIcmsSt    = 0f;	//St
				Float   vlIcmsStBc  = 0f;	
				Float   vlIcmsProd  = 0f;	//ICMS do item
				String  dsCfop		= "";
				if (cursor != null) {
					cursor.moveToFirst();
					
					vlTotalNFE	= 0f;
					vlNormal	= 0f;
					vlDesc		= 0f;
					vlFrete		= 0f;
					vlIcms 		= 0f;
					vlIcmsBc 	= 0f;
					vlIcmsProd 	= 0f;
					vlIcmsSt 	= 0f;
					vlIcmsStBc 	= 0f;
					etapa 	  	= "Inserindo/atualizando itens NF-e.";
					dsCfop		= "";
					
					try {
						while (!cursor.isAfterLast()) {
							// Item total is QTDE times VALOR, rounded. Example: 2 times 10.5 gives
							// 21.0, which also goes into the item's VL_TOTAL.
							vlTotal = BeeUtils.round(BeeUtils.getCursorFloat(cursor, "QTDE") * BeeUtils.getCursorFloat(cursor, "VALOR"));
							vlTotalNFE += vlTotal;
							// vlNormal is left unrounded per item and becomes VL_PRODUTOS only
							// after a final round.
							vlNormal   += (BeeUtils.getCursorFloat(cursor, "QTDE") * BeeUtils.getCursorFloat(cursor, "VLRNORMAL"));
							vlDesc	   += BeeUtils.round(BeeUtils.getCursorFloat(cursor, "QTDE") * BeeUtils.getCursorFloat(cursor, "VLRDESC"));
							vlFrete    += BeeUtils.getCursorFloat(cursor, "VLRFRETE");
							sbNfeItem = new StringBuilder();
							listNfeItem = new ArrayList<Object>();
							sbNfeItem.append("insert or replace into NFE_CONT_ITEM (ID_ITEM, DS_ITEM, CST, SG_UNIDADE, QT_ITEM, VL_ITEM,VL_TOTAL, VL_ALIQUOTA, ID_DOC) values (?,?,?,?,?,?,?,?,?);");
							listNfeItem.add(BeeUtils.getCursorInt(cursor, "CODIGO"));
							listNfeItem.add(BeeUtils.getCursorStr(cursor, "DESCRICAO"));
							listNfeItem.add("000");
							listNfeItem.add(BeeUtils.getCursorStr(cursor, "UNIDADE"));
							listNfeItem.add(BeeUtils.getCursorFloat(cursor, "QTDE"));
							listNfeItem.add(BeeUtils.getCursorFloat(cursor, "VALOR"));
							listNfeItem.add(BeeUtils.round(vlTotal));
							listNfeItem.add(0f);
							listNfeItem.add(idDoc);
							etapa = "Inserindo/atualizando itens NF-e no DB.";
							BeeUtils.execSQLNoException(db_r3, sbNfeItem, listNfeItem);

							//Impostos por item
							try {
								// Tax rules are looked up per item by the order's ID_DOC, client
								// and item code. dsCfop is overwritten on each item, so the header
								// ends up with the CFOP of the last item that had a rule row.
								cursor2 = BeeUtils.getCursor("select * from CLIENTES_NFE where id_doc = "+idDocNfe+" and id_pessoa = "+idCliente+" and id_item = "+BeeUtils.getCursorInt(cursor, "CODIGO"), db_r3Att);
								if (cursor2 != null) {
									cursor2.moveToFirst();
								
									dsCfop = BeeUtils.getCursorStr(cursor2, "DS_CFOP");
									vlIcmsProd = 0f;

									//ICMS
									
									if (BeeUtils.getCursorChr(cursor2, "FL_ICMS_DESTACA") == 'S') {
										Float icmsBaseItem 			= vlTotal;
										Float peicmsReducao			= BeeUtils.getCursorFloat(cursor2, "PE_ICMS_REDUCAO");
										char  flIcmsTipoReducao 	= BeeUtils.getCursorChr(cursor2, "FL_ICMS_TIPOREDUCAO");
										
										// Base reduction applies when a percentage is set or the
										// type is 'A'. Type 'A' scales by PE_ICMS /
										// PE_ICMS_INTERNO (e.g. 100 at 12% and 18% gives about
										// 66.67). Types 'I', 'S' and 'V' cut by the percentage
										// (e.g. 20% turns 100 into 80). Any other type keeps the
										// full total.
										if (peicmsReducao > 0 || flIcmsTipoReducao == 'A') {
											if (flIcmsTipoReducao == 'A') {
												icmsBaseItem = vlTotal * BeeUtils.getCursorFloat(cursor2, "PE_ICMS")/ 100;
												icmsBaseItem = icmsBaseItem / BeeUtils.getCursorFloat(cursor2, "PE_ICMS_INTERNO");
												icmsBaseItem = icmsBaseItem * 100;
											} else if (flIcmsTipoReducao == 'I') {
												icmsBaseItem = ((100 - peicmsReducao) * vlTotal) / 100;
											} else if (flIcmsTipoReducao == 'S') {
												icmsBaseItem = ((100 - peicmsReducao) * vlTotal) / 100;
											} else if (flIcmsTipoReducao == 'V') {
												icmsBaseItem = ((100 - peicmsReducao) * vlTotal) / 100;
											}
										}
										
										icmsBaseItem = BeeUtils.round(icmsBaseItem);
										 
										vlIcmsBc = vlIcmsBc + icmsBaseItem;
										
										// vlIcmsProd is reset per item, so when ICMS is not
										// highlighted the ST step below subtracts nothing.
										vlIcmsProd = icmsBaseItem * BeeUtils.getCursorFloat(cursor2, "PE_ICMS")/ 100;
										vlIcms = vlIcms + vlIcmsProd;
									}
			
									//ST
									if (BeeUtils.getCursorChr(cursor2, "FL_ICMSST_DESTACA") == 'S') {
										Float peIvaReducao			= BeeUtils.getCursorFloat(cursor2, "PE_IVA_REDUCAO");
										char  flIcmsTipoReducao 	= BeeUtils.getCursorChr(cursor2, "FL_ICMS_TIPOREDUCAO");
										String flIvaOrdem			= BeeUtils.getCursorStr(cursor2, "FL_IVA_ORDEM");
										boolean blAplicaPeIvaReducao= true;
										
										// Only reduction types 'S' and 'B' also shrink the ST base
										// by PE_ICMS_REDUCAO further down.
										if (flIcmsTipoReducao != 'S' && flIcmsTipoReducao != 'B') {
											blAplicaPeIvaReducao = false;
										}
										
										Float peIva = BeeUtils.getCursorFloat(cursor2, "PE_IVA");
																
										// Orders "RC" and "NR" reduce the IVA before the
										// interstate adjustment, and "CR" reduces it after.
										// Example: IVA 40 with a 25% reduction becomes 30.
										if ("RC".equals(flIvaOrdem) || "NR".equals(flIvaOrdem)) {
											peIva = peIva * (1 - (peIvaReducao / 100));
										}
										
										Float peIcms			= BeeUtils.getCursorFloat(cursor2, "PE_ICMS");
										Float peIcmsFinal		= 0f;
										Float peIcmsInterno		= BeeUtils.getCursorFloat(cursor2, "PE_ICMS_INTERNO");
										Float icmsSt 			= 0f;
										Float icmsStInt 		= 0f;
										Float vlTotalComImposto = 0f;
										
										// The adjustment runs only when the order is not "NR",
										// FL_IVA_AJUSTAR is 'S', the issuer and client states
										// differ, and the rates compare unequal. peIcmsFinal is 0
										// here, so the divisor uses PE_ICMS alone. Example: IVA
										// 40, internal 18, interstate 12 gives 1.4 * 0.82 / 0.88 -
										// 1, about 30.45%.
										if (!"NR".equals(flIvaOrdem) && BeeUtils.getCursorChr(cursor2, "FL_IVA_AJUSTAR") == 'S') {
											if (BeeUtils.getCursorInt(cursor2, "ID_UF_EMITENTE") != BeeUtils.getCursorInt(cursor2, "ID_UF_CLIENTE")) {
												if (peIcms != peIcmsInterno) {
													Float peIcmsRev 	= 0f;
													Float peIvaAjustado = 0f;
													
													peIcmsRev = peIcms + peIcmsFinal;
													peIcmsRev = peIcmsRev / 100;
													
													Float peIcmsProp = peIcmsInterno / 100; 
													
													peIvaAjustado = (((peIva / 100) + 1) * (1 - peIcmsProp)) / (1 - peIcmsRev);
													peIvaAjustado = peIvaAjustado - 1;
													peIvaAjustado = peIvaAjustado * 100;
													 
													peIva = peIvaAjustado;
												}
											}
										}
										
										if ("CR".equals(flIvaOrdem)) {
											peIva = peIva * (1 - (peIvaReducao / 100));
										}
										
										// The ST base is the item total marked up by the IVA; for
										// example, 100 with an IVA of 30.45 gives 130.45.
										vlTotalComImposto = vlTotal * ((peIva / 100) + 1);
										
										if (blAplicaPeIvaReducao) {
											vlTotalComImposto = vlTotalComImposto * ((100 - BeeUtils.getCursorFloat(cursor2, "PE_ICMS_REDUCAO")) / 100);
										}
										
										vlIcmsStBc = vlIcmsStBc + vlTotalComImposto;
										
										icmsStInt = vlTotalComImposto * BeeUtils.getCursorFloat(cursor2, "PE_ICMS_INTERNO")/ 100;
										// ST due is the internal rate applied to the marked-up
										// base, minus this item's own ICMS, floored at zero.
										// Example: 130.45 at 18% is about 23.48, and minus 12
										// gives 11.48.
										icmsSt 	  = icmsStInt - vlIcmsProd;

										if (icmsSt < 0) icmsSt = 0f;
										
										vlIcmsSt = vlIcmsSt + icmsSt;
										// ST is added to the note total, but not to the item's
										// VL_TOTAL row written above.
										vlTotalNFE = vlTotalNFE + icmsSt;
									}
								}
								BeeUtils.closeCursor(cursor2);
							} catch (Exception e1) {
								// Returns false at once. The header and any item rows already
								// written stay in the table, and the order gets no stored number.
								BeeMsg.showMessageEEmail(ctx, "Erro", "Não foi possível calcular os impostos da NF-e em Contingência.", e1);
								BeeUtils.closeCursor(cursor2);
								BeeUtils.closeCursor(cursor);
								return false;
							}
							
							
							cursor.moveToNext();
							etapa = "Inserindo/atualizando itens NF-e no DB.";
						}
					} catch (Exception eItens) {
						BeeUtils.closeCursor(cursor);
						// Closes the item cursor and rethrows, so the outer catch reports the
						// failure with the current etapa.
						throw eItens;
					}
					BeeUtils.closeCursor(cursor);
					
					listNfeItem = new ArrayList<Object>();
					
					// Values must follow the placeholder order of the update below. Seguro, outras
					// despesas and IPI are written as zero. The document total is the items plus
					// ST plus freight; for example, 21 + 1.2 + 3 gives 25.2.
					listNfeItem.add(BeeUtils.round(vlIcmsBc));
					listNfeItem.add(BeeUtils.round(vlIcms));
					listNfeItem.add(BeeUtils.round(vlIcmsStBc));
					listNfeItem.add(BeeUtils.round(vlIcmsSt));
					listNfeItem.add(BeeUtils.round(vlNormal));
					listNfeItem.add(BeeUtils.round(vlFrete));
					listNfeItem.add(0D);
					listNfeItem.add(BeeUtils.round(vlDesc));
					listNfeItem.add(0D);
					listNfeItem.add(0D);
					listNfeItem.add(BeeUtils.round(vlTotalNFE + vlFrete));
					listNfeItem.add(dsCfop);
					listNfeItem.add(idDoc);
					
					BeeUtils.execSQL(db_r3, "update NFE_CONT set vl_icms_bc=?, vl_icms=?, vl_icmsst_bc=?, vl_icmsst=?,vl_produtos=?, vl_frete=?, vl_seguro=?, vl_desconto=?, vl_outras_despesas=?, vl_ipi=?,vl_total_docto=?, ds_cfop=? where id_doc = ?", listNfeItem);
					
					listNfeItem = new ArrayList<Object>();
					listNfeItem.add(nrSerie);
					listNfeItem.add(nrDoc);
					listNfeItem.add(idDoc);
					// Saving series and number on the order lets the next gerar reuse them instead
					// of drawing a new number. This happens only when the item cursor was
					// returned.
					BeeUtils.execSQL(db_r3, "update PEDIDO set nr_nfe_serie_cont=?, nr_nfe_numero_cont=? where pedido = ?;", listNfeItem);
				}
				
				//INSERE/ATUALIZA PARCELAS
				etapa = "Inserindo/atualizando parcelas NF-e.";
				// Old parcels are cleared on regeneration before the current PARCELA rows are
				// copied in one by one.
				if (existe) {
					BeeUtils.execSQL(db_r3, "delete from NFE_CONT_PARCELA where id_doc = "+idDoc);
				}
				
				cursor  = BeeUtils.getCursor("select * from PARCELA where pedido = "+idDoc, db_r3);
				if (cursor != null) {
					cursor.moveToFirst();
					
					while (!cursor.isAfterLast()) {
						sbNfeItem = new StringBuilder();
						listNfeItem = new ArrayList<Object>();
						sbNfeItem.append("insert or replace into NFE_CONT_PARCELA (DS_NR_PARCELA, DT_VENCIMENTO, VL_PARCELA,ID_DOC) values (?,?,?,?);");
						listNfeItem.add(BeeUtils.getCursorStr(cursor, "PARCELA"));
						listNfeItem.add(BeeUtils.getCursorStr(cursor, "DATAVENC"));
						listNfeItem.add(BeeUtils.getCursorFloat(cursor, "VLRPARCELA"));
						listNfeItem.add(idDoc);
						etapa = "Inserindo/atualizando parcelas NF-e no DB.";
						BeeUtils.execSQLNoException(db_r3, sbNfeItem, listNfeItem);
						cursor.moveToNext();
					}
					BeeUtils.closeCursor(cursor);
				}
				
				return true;
			} catch (Exception e) {
				// Appends the last stage reached, taken from etapa, to help locate where the
				// failure happened.
				BeeMsg.showMessageEEmail(ctx, "Erro", new StringBuilder().append("Não foi possível gerar NF-e em contingência.").append(etapa.equals("") ? "" : "\nLog: "+etapa).toString(), e);
			}
		} else {
			// Reached only for type 'N' when the number falls outside the configured range; no
			// rows are written and the method returns false.
			BeeMsg.showMessage(ctx, "Oops!", "Nota em contingência não pode ser gerada, pois número gerado não esta no intervalo de numeração configurado para este usuário."
											+"Entre em contato com o administrador do sistema.");
		}
		
		return false;
	}
}
