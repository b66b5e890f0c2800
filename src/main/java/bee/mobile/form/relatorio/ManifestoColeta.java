/*
 * Draws a collection manifest as one tall bitmap for a paper roll and stores it in the inherited
 * bitmapRelatorio field. The caller sets the manifest id with setIdMC, then calls geraRelatorio.
 * That method reads the company, the manifest header, its items and a mobile manifest record, then
 * draws them top to bottom on a scratch canvas. Drawing goes through the inherited fields w, h,
 * centro, x, y, margen and size_text, with y as the running baseline. At the end the finished part
 * is copied onto a bitmap whose height is cut to a multiple of 64.
 */
package bee.mobile.form.relatorio;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import bee.mobile.form.relatorio.heranca.HerancaRelatorio;
import bee.mobile.form.x.xConfig;
import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeLoading;
import bee.mobile.utils.BeeUtils;

public class ManifestoColeta extends HerancaRelatorio {
	
	/**
	 * Manifest id used in every query of geraRelatorio; it stays 0 until setIdMC is called, so it
	 * must be set first.
	 */
	private int idMC = 0;
    
    public ManifestoColeta ( Context c, xConfig xCfg, int modoRelatorio ) {
    	
        super ( c, xCfg, modoRelatorio );
        
    }

    public int getIdMC() {
		return idMC;
	}

	public void setIdMC(int idMC) {
		this.idMC = idMC;
	}

	/**
	 * Builds the whole report in one pass; y is never reset here, so drawing starts from whatever
	 * value the base class holds.
	 */
	@Override
    public void geraRelatorio ( ) {
    // Company, manifest header and item rows come from getDB3_user(), while the mobile record and
    // the per-item mobile rows below come from getDB3().
    Cursor cEMP = BeeUtils.getCursor( "select * from empresa_cad e " +
    	                              "where e.id_empresa = " + BeeUtils.getParamEmpresaInt("ID_EMPRESA",BeeDB.getDB3_user()), BeeDB.getDB3_user() );
	Cursor cMC = BeeUtils.getCursor( "select * from MANIFESTOCOLETA where id_manifesto_coleta = " + idMC, BeeDB.getDB3_user());
	Cursor cMCItem = BeeUtils.getCursor( "select * from MANIFESTOCOLETAITEM where id_manifesto_coleta = " + idMC, BeeDB.getDB3_user());		
	Cursor cMCMobile = BeeUtils.getCursor( "select * from MANCOLETA_MOBILE where id_manifesto_coleta = " + idMC, BeeDB.getDB3());
	
	// The loading message runs for the whole drawing pass and is cancelled only on the last line
	// of the method.
	BeeLoading loadDados = new BeeLoading(context, "Gerando relatório...");
	loadDados.handleMsg.start();	
	w = getWidthPapel();
    // Scratch height is ten times the paper width, for example 384 wide gives 3840 rows; anything
    // drawn below that height falls outside the bitmap, and the real height is recomputed at the
    // end.
    h = w * 10;
    centro = w / 2;
	
	Paint paintTitulo = new Paint(Color.BLACK);
	paintTitulo.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	// Title text is 1.2 times the normal size, truncated to int: size_text 20 gives 24.
	paintTitulo.setTextSize((int)( (double)size_text * 1.2 ));
	
	Paint paintTexto = new Paint(Color.BLACK);
	paintTexto.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
	paintTexto.setTextSize(size_text);
		
	Paint paintTextoCentro = new Paint(Color.BLACK);
	paintTextoCentro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
	paintTextoCentro.setTextAlign(Paint.Align.CENTER);
	paintTextoCentro.setTextSize(size_text);
	
	Paint paintTextoDireita = new Paint(Color.BLACK);
	paintTextoDireita.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
	paintTextoDireita.setTextAlign(Paint.Align.RIGHT);
	paintTextoDireita.setTextSize(size_text);
	
	Paint paintNegritoDireita = new Paint(Color.BLACK);
	paintNegritoDireita.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	paintNegritoDireita.setTextAlign(Paint.Align.RIGHT);
	paintNegritoDireita.setTextSize(size_text);
	
	Paint paintNegrito = new Paint(Color.BLACK);
	paintNegrito.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	paintNegrito.setTextSize(size_text);
	
	Paint paintNegritoCentro = new Paint(Color.BLACK);
	paintNegritoCentro.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	paintNegritoCentro.setTextAlign(Paint.Align.CENTER);
	paintNegritoCentro.setTextSize(size_text);
		
	Paint paintLegendaNegrito = new Paint(Color.BLACK);
	paintLegendaNegrito.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
	paintLegendaNegrito.setTextAlign(Paint.Align.CENTER);
	paintLegendaNegrito.setTextSize(size_legend);
	
	// This paint is used for every rule and also as the paint argument when drawing the logo,
	// signature and final copy.
	Paint paintLinha = new Paint(Color.RED);
	paintLinha.setStyle(Paint.Style.STROKE);
	paintLinha.setStrokeWidth(2);
	
	Bitmap bmRel = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888 );
	Canvas ncanvas = new Canvas(bmRel);
	ncanvas.drawColor(Color.WHITE);
		
	// imprime a logo da empresa
		empresaLogo = getEmpresaLogo();
		// The logo is centred by starting it half its width left of centro; with no logo nothing
		// is drawn and y does not move.
		if( empresaLogo != null ){
			ncanvas.drawBitmap(empresaLogo, ( centro - ( empresaLogo.getWidth() / 2) ), y, paintLinha);
			y += size_text + empresaLogo.getHeight();
		}
	
	// Linha em baixo da logo
		ncanvas.drawLine(margen, y, w - margen, y, paintLinha);
		// y is a text baseline, so each step of size_text moves to the next line; the extra 10
		// leaves room under the rule.
		y += size_text + 10;
		
	// imprime dados da empresa
		ncanvas.drawText( BeeUtils.getCursorStr( cEMP, "NM_RAZAO_SOCIAL" ), centro, y, paintLegendaNegrito);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cEMP, "DS_ENDERECO" ), centro, y, paintNegritoCentro);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cEMP, "NM_CIDADE" ), centro, y, paintNegritoCentro);
		y += size_text;
		ncanvas.drawText( "CNPJ " + BeeUtils.getCursorStr( cEMP, "CPF_CNPJ" ), centro, y, paintNegritoCentro);
		y += size_text + 5;

	// data emissao
		ncanvas.drawText( "Data/hora: " + BeeUtils.GetDataFormatada( BeeUtils.getDataAtual()  ) + 
						  " " + BeeUtils.getHoraAtual(), (w - (margen + 10)), y, paintTextoDireita);
		// Subtracting 10 pulls the following rule up close under the date line.
		y += size_text - 10;
		
	// Linha 
		ncanvas.drawLine(margen, y, w - margen, y, paintLinha);
		y += size_text + 10;
		
	// imprime dados do cabecalho do manifesto
		// imprime cliente
		ncanvas.drawText( "CLIENTE:", x, y, paintNegrito);
		y += size_text;
		ncanvas.drawText( BeeUtils.formataId(cMC.getString(cMC.getColumnIndex("ID_CLIENTE" ) )) + " - " + 
				      cMC.getString(cMC.getColumnIndex("NM_CLIENTE" ) ), x, y, paintTexto);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "DS_ENDERECO_CLIENTE") + " - " +
				      BeeUtils.getCursorStr( cMC, "DS_END_NUMERO_CLIENTE" ), x, y, paintTexto);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "DS_BAIRRO_CLIENTE" ), x, y, paintTexto);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "NM_CIDADE_CLIENTE" ) + " - " +
						  BeeUtils.getCursorStr( cMC, "UF_ESTADO_CLIENTE" ), x, y, paintTexto);
		y += size_text;
		// The complement line and its y step happen only when the value is not empty, so later
		// lines move up when it is missing.
		if ( !BeeUtils.verificaVazio( BeeUtils.getCursorStr( cMC, "DS_COMPLEMENTO_CLIENTE" ) )) {
			ncanvas.drawText( BeeUtils.getCursorStr( cMC, "DS_COMPLEMENTO_CLIENTE" ), x, y, paintTexto);
			y += size_text;
		}
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "ID_CPF_CNPJ_CLIENTE" ), x, y, paintTexto);
		y += size_text + 10;
		
		// imprime unidade
		ncanvas.drawText( "UNIDADE:", x, y, paintNegrito);
		y += size_text;
		ncanvas.drawText( BeeUtils.formataId(cMC.getString(cMC.getColumnIndex("ID_UNIDADE" ) )) + " - " + 
				      cMC.getString(cMC.getColumnIndex("NM_UNIDADE" ) ), x, y, paintTexto);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "DS_ENDERECO_UNIDADE") + " - " +
				      BeeUtils.getCursorStr( cMC, "DS_END_NUMERO_UNIDADE" ), x, y, paintTexto);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "DS_BAIRRO_UNIDADE" ), x, y, paintTexto);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "NM_CIDADE_UNIDADE" ) + " - " +
						  BeeUtils.getCursorStr( cMC, "UF_ESTADO_UNIDADE" ), x, y, paintTexto);
		y += size_text;
		if ( !BeeUtils.verificaVazio( BeeUtils.getCursorStr( cMC, "DS_COMPLEMENTO_UNIDADE" ) )) {
			ncanvas.drawText( BeeUtils.getCursorStr( cMC, "DS_COMPLEMENTO_UNIDADE" ), x, y, paintTexto);
			y += size_text;
		}
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "ID_CPF_CNPJ_UNIDADE" ), x, y, paintTexto);
		y += size_text + 10;

		// imprime destino coleta
		ncanvas.drawText( "DESTINO COLETA:", x, y, paintNegrito);
		y += size_text;
		ncanvas.drawText( BeeUtils.formataId(cMC.getString(cMC.getColumnIndex("ID_DESTINOCOLETA" ) )) + " - " + 
				      cMC.getString(cMC.getColumnIndex("NM_DESTINOCOLETA" ) ), x, y, paintTexto);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "ID_CPF_CNPJ_DESTINOCOLETA" ), x, y, paintTexto);
		y += size_text + 10;

		// imprime transportador
		ncanvas.drawText( "TRANSPORTADOR:", x, y, paintNegrito);
		y += size_text;
		ncanvas.drawText( BeeUtils.formataId(cMC.getString(cMC.getColumnIndex("ID_TRANSPORTADOR" ) )) + " - " + 
				      cMC.getString(cMC.getColumnIndex("NM_TRANSPORTADOR" ) ), x, y, paintTexto);
		y += size_text;
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "ID_CPF_CNPJ_TRANSPORTADOR" ), x, y, paintTexto);
		y += size_text + 10;

		// imprime motorista
		ncanvas.drawText( "MOTORISTA:", x, y, paintNegrito);
		y += size_text;
		ncanvas.drawText( BeeUtils.formataId(cMC.getString(cMC.getColumnIndex("ID_MOTORISTA" ) )) + " - " + 
				      cMC.getString(cMC.getColumnIndex("NM_MOTORISTA" ) ), x, y, paintTexto);
		y += size_text;
		// Phone and mobile are joined with " / " only when both exist: "1111" and "2222" give
		// "1111 / 2222", one alone prints alone, and with neither no line is drawn and y does not
		// move.
		if ( !BeeUtils.verificaVazio( BeeUtils.getCursorStr( cMC, "NR_TELEFONE_MOTORISTA" ) )  ||
			 !BeeUtils.verificaVazio( BeeUtils.getCursorStr( cMC, "NR_CELULAR_MOTORISTA" ) )) {
			String smensagem = "";
		
			if( !BeeUtils.verificaVazio(BeeUtils.getCursorStr(cMC, "NR_TELEFONE_MOTORISTA" )) ) {
				smensagem = BeeUtils.getCursorStr(cMC, "NR_TELEFONE_MOTORISTA" );
			}
			
			if ( !BeeUtils.verificaVazio(BeeUtils.getCursorStr(cMC, "NR_CELULAR_MOTORISTA" ) )  ) {
				smensagem += BeeUtils.verificaVazio(smensagem) ? "" : " / ";
				smensagem += BeeUtils.getCursorStr(cMC, "NR_CELULAR_MOTORISTA" );
			}
			
			ncanvas.drawText( smensagem, x, y, paintTexto);
			y += size_text;
		}
		
		ncanvas.drawText( BeeUtils.getCursorStr( cMC, "DS_PLACA_MOTORISTA" ), x, y, paintTexto);
		y += size_text - 10;
		
		// Linha 
		ncanvas.drawLine(margen, y, w - margen, y, paintLinha);
		y += size_text + 10;	
		
	// Imprime os itens do manifesto
		ncanvas.drawText( "EMBALAGENS", centro, y, paintLegendaNegrito);
		y += size_text - 10;
		
		ncanvas.drawLine(margen, y, w - margen, y, paintLinha);
		y += size_text;
		
		// Define as columnas
		int mColDescricao  = margen + 100;
		int mColPesoVolume = mColDescricao + 120;
		
		
		ncanvas.drawText( "Código", x, y, paintNegrito);
		ncanvas.drawText( "Descrição", mColDescricao, y, paintNegrito);
		y += size_text;
		ncanvas.drawText( "Qtde.", mColDescricao, y, paintNegritoDireita);
		ncanvas.drawText( "Peso/Vol.(kg)", mColPesoVolume, y, paintNegritoDireita);
		ncanvas.drawText( "Obs", mColPesoVolume + 20, y, paintNegrito);		

		// A step of only 7 pixels puts the rule just under the second header line.
		y += 7;
		ncanvas.drawLine(margen, y, w - margen, y, paintLinha);
		
		float qtFinal = 0;
		float vlFinal = 0;
		float vlQuantidade = 0;
		float qtQuantidade = 0;
		String Descricao = "";
		String ObsTemp = "";
	
		// Each item starts a new row by advancing y; after its description lines y has already
		// moved, so quantities land on the line after the last description line.
		cMCItem.moveToFirst();
		while ( cMCItem.isAfterLast() == false ) {
			
			y += size_text;
			
			//Codigo do item
			ncanvas.drawText(BeeUtils.formataId(cMCItem.getString(cMCItem.getColumnIndex("ID_EMBALAGEM" ) )), (mColDescricao/2), y, paintTextoCentro);
			
			//Descrição do item
				String Desc1 = "";
				String Desc2 = "";
				
				Descricao = cMCItem.getString(cMCItem.getColumnIndex("DS_EMBALAGEM" ) );
				// The description is cut into 50-character chunks, one per line: 120 characters
				// give lines of 50, 50 and 20; an empty description draws nothing and does not
				// advance y.
				int maxTxt = 50;
				
				while ( "".equals(Descricao) == false ) {
				
					if ( Descricao.length() > maxTxt ) {
						Desc1 = Descricao.substring(0,maxTxt);
						Desc2 = Descricao.substring(maxTxt);
						Descricao = Desc1;
					} else {
						Desc1 = Descricao;
						Desc2 = "";
					}
					
					ncanvas.drawText(Desc1, mColDescricao, y, paintTexto);
					y += size_text;
					Descricao = Desc2;
				}

			//Saldo com o item móbile (Coletados/entregues)
			Cursor cIVItem = BeeUtils.getCursor("select * from MANCOLETAITEM_MOBILE where id_manifesto_coleta = " + idMC +
										            " and id_contrato = " + cMCItem.getString(cMCItem.getColumnIndex("ID_CONTRATO" ) ) +
										            " and id_embalagem = " + cMCItem.getString(cMCItem.getColumnIndex("ID_EMBALAGEM" ) ), 
										            BeeDB.getDB3() );
			
			if ( cIVItem.getCount() > 0 ){
				qtQuantidade = cIVItem.getFloat(cIVItem.getColumnIndex("QT_QUANTIDADE" ) );
				vlQuantidade = cIVItem.getFloat(cIVItem.getColumnIndex("VL_QUANTIDADE" ) );
				ObsTemp      = cIVItem.getString(cIVItem.getColumnIndex("DS_OBSERVACAO" ) );
			} else {
				qtQuantidade = cMCItem.getFloat(cMCItem.getColumnIndex("QT_QUANTIDADE" ) );
				vlQuantidade = cMCItem.getFloat(cMCItem.getColumnIndex("VL_QUANTIDADE" ) );
				ObsTemp      = cMCItem.getString(cMCItem.getColumnIndex("DS_OBSERVACAO" ) );
			}
			// Closed within the loop, so each item opens and releases its own lookup.
			cIVItem.close();
			
			// Both values use a pattern with three fixed decimal places.
			ncanvas.drawText(BeeUtils.formataNumero(qtQuantidade, "#,###,###,##0.000"), mColDescricao, y, paintTextoDireita);
			ncanvas.drawText(BeeUtils.formataNumero(vlQuantidade, "#,###,###,##0.000"), mColPesoVolume, y, paintTextoDireita);
		
			//Observação do item
			if ( ObsTemp != null && !ObsTemp.trim().isEmpty() ){
				
				String ObsTemp1 = "";
				String ObsTemp2 = "";
				String[] Linhas = ObsTemp.split("\n");
				
				for ( int i = 0; i < Linhas.length; i++  ) {
					if ( Linhas[i].length() > 35 ) {
						// Descricao is reused here as the remainder of the note line; it is
						// reassigned from the next item before its next use as a description.
						Descricao = Linhas[i].toString();
						int maxTxtObs = 35;
						
						// quebra a linha da observação em partes de 35 caracteres
						while ( "".equals(Descricao) == false ) {
			
							if ( Descricao.length() > 35 ) {
								ObsTemp1 = Descricao.substring(0,maxTxtObs);
								ObsTemp2 = Descricao.substring(maxTxtObs);
								Descricao = ObsTemp1;
							} else {
								ObsTemp1 = Descricao;
								ObsTemp2 = "";
							}
							
							ncanvas.drawText(ObsTemp1, mColPesoVolume + 20, y, paintTexto);
							y += size_text;
							Descricao = ObsTemp2;
						}						
					} else {
						ncanvas.drawText(Linhas[i].toString(), mColPesoVolume + 20, y, paintTexto);
						y += size_text;
					}
				}				
			}
			
			// Totais
			qtFinal += qtQuantidade;
			vlFinal += vlQuantidade;
			cMCItem.moveToNext();
		}	
		
		y += size_text - 10;
		ncanvas.drawLine(margen, y, w - margen, y, paintLinha);
		
		// Totalização final
		y += size_text;
		ncanvas.drawText(BeeUtils.formataNumero(qtFinal, "#,###,###,##0.000"), mColDescricao, y, paintNegritoDireita);
		// Only the weight total gets the " kg" suffix; the quantity total is bare.
		ncanvas.drawText(BeeUtils.formataNumero(vlFinal, "#,###,###,##0.000") + " kg", mColPesoVolume, y, paintNegritoDireita);
		
	
		
	// imagem assinatura cliente
		if(cMCMobile.getCount() > 0){
					
			y += 20;
			
			// When the blob is null the image is skipped, but the 100-pixel space, signature line
			// and caption are still drawn.
			byte[] imgA = cMCMobile.getBlob(cMCMobile.getColumnIndex("IM_ASSCLIENTE"));
			if(imgA != null){
				// define a area da imagem
				Rect mTArea = new Rect( getPosXPercentual(20), y, getPosXPercentual(80), y + 100 );
				ncanvas.drawBitmap( BeeUtils.getBitmap(imgA), null, mTArea, paintLinha);
			}
			
			y += 100;
				
			ncanvas.drawLine( getPosXPercentual(30), y, getPosXPercentual(70), y, paintLinha);
			y += 18;
			ncanvas.drawText( "CLIENTE", centro, y, paintTextoCentro);
			
		}
		
	// fim do manifesto de coleta
		y += size_text + 10;
		ncanvas.drawLine(margen, y, w - margen, y, paintLinha);
		
	// imprime blank devido ao corte da bobina
		y += 30;
	
	// recalcula o tamanho do bitmap
		h = y/ 64;
	    h = ( h + 1 ) * 64;
	    // Drawing the scratch bitmap at the origin of this shorter canvas keeps only its top h
	    // rows, which becomes the stored report.
	    Bitmap bmRetorno = Bitmap.createBitmap(bmRel.getWidth(), h, Bitmap.Config.ARGB_8888 );
	    Canvas canvasRet = new Canvas( bmRetorno );
	    	   	    
	    canvasRet.drawBitmap(bmRel, 0, 0, paintLinha);
	    bitmapRelatorio = bmRetorno;

		// Cancelled only after bitmapRelatorio has been assigned.
		loadDados.cancel();		
    }

}
