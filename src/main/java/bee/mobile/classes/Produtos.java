/*
 * Holds one sellable item and, during construction, loads from the user database its available
 * stock and its list of units with prices and discounts. The constructor must set bolGrade,
 * vlVenda, vlPromocao, unidade, embalagem and both price table ids before it calls getEstoque and
 * getUnidades, since those queries and fallbacks read them. getImagens runs separately and on
 * demand: it reads stored image blobs, or downloads them by URL, and decodes them at reduced size.
 * Several methods change fields as they go: getEstoque sets qtEstoque, getUnidades may replace
 * vlVenda and vlPromocao, and getImagens can clear bolImg.
 */
package bee.mobile.classes;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bee.mobile.utils.BeeDB;
import bee.mobile.utils.BeeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Produtos implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public int idItem, idEstoque, idPessoa, idTabelaPreco, idTabelaPrecoOferta;
	public String dsItem, referencia, dsMarca, unidade, embalagem, dsCategoria, estoque, dsCodigoBarras, flTipoEstoque;
	public List<Unidades> unidades;
	public boolean bolImg, bolGrade, bolDisabBtn;
	public float qtPorCaixa, qtEstoque, vlVenda, vlPromocao;
	
	public Produtos(int idItem, String dsItem, String dsMarca, String referencia, String unidade, String embalagem, boolean bolImg, boolean bolGrade, boolean bolDisabBtn, float vlVenda, float vlPromocao, float qtPorCaixa, String dsCategoria, int idPessoa, int idTabelaPreco, int idTabelaPrecoOferta, String dsCodigoBarras){
		
		this.idItem = idItem;
		this.dsItem = dsItem;
		this.dsCodigoBarras = dsCodigoBarras;
		this.dsMarca = dsMarca;
		this.referencia = referencia;
		this.unidade = unidade;
		this.embalagem = embalagem;
		this.bolImg = bolImg;
		this.bolGrade = bolGrade;
		this.bolDisabBtn = bolDisabBtn;
		this.vlVenda = vlVenda;
		this.vlPromocao = vlPromocao;
		this.qtPorCaixa = qtPorCaixa;
		this.dsCategoria = dsCategoria;
		this.idTabelaPreco = idTabelaPreco;
		this.idTabelaPrecoOferta = idTabelaPrecoOferta;
		// idEstoque is still 0 and flTipoEstoque is null here, since the constructor never sets
		// them. So for a grade item, getEstoque sums every positive stock location and every stock
		// type.
		this.estoque = getEstoque();
		this.idPessoa = idPessoa;
		this.unidades = getUnidades(idPessoa);
		
	}
	
	/**
	 * Returns the item's images in display order, or null when bolImg is false, the cursor is
	 * rejected or no row yields bytes. In the last two cases bolImg is set false, so later calls
	 * skip the query.
	 */
	public List<Bitmap> getImagens(){
		
		if(this.bolImg){
			
			// The DS_URL column is checked first, so the query names that column only in image
			// databases that have it.
			boolean hasUrl = BeeUtils.campoExiste(BeeDB.getDB3_img(), "PRODUTOS_IMG", "DS_URL");
			// Rows are ordered by NR_ORDEM, falling back to NR_SEQ where NR_ORDEM is null.
			Cursor cur = BeeUtils.getCursor("select BL_IMG, NR_SEQ"+(hasUrl ? ", DS_URL" : "")+" from PRODUTOS_IMG where codigo = "+this.idItem+" and (BL_IMG is not null and BL_IMG <> ''"+(hasUrl ? " or DS_URL is not null and DS_URL <> ''" : "")+") order by coalesce(NR_ORDEM, NR_SEQ)", BeeDB.getDB3_img());
			
			if(BeeUtils.getCursorValido(cur)){
				
				List<Bitmap> bmps = new ArrayList<Bitmap>();
				
				while(!cur.isAfterLast()){
					
					byte[] foto = BeeUtils.getCursorBlob(cur, "BL_IMG");
					
					// a blob of one byte or less counts as no image
					if(foto != null && foto.length <= 1){
						
						foto = null;
						
					}
					
					// A row without a usable blob falls back to downloading from its URL, but only
					// when the column exists and holds a non-empty value.
					if(foto == null && hasUrl){
						
						String url = BeeUtils.getCursorStr(cur, "DS_URL");
						
						if(url != null && !url.isEmpty()){
							
							foto = BeeUtils.baixarImagemUrl(url);
							
						}
						
					}
					
					if(foto != null){
						
						BitmapFactory.Options options = new BitmapFactory.Options();
						// inSampleSize 2 decodes at half width and half height, a quarter of the
						// pixels; for example, 800x600 becomes 400x300.
						options.inSampleSize = 2;
						bmps.add(BitmapFactory.decodeByteArray(foto, 0, foto.length, options));
						
					}
					
					cur.moveToNext();
						
				}
				
				BeeUtils.closeCursor(cur);
				if(bmps.size() > 0){
					
					return bmps;
					
				}else this.bolImg = false;
				
			}else{
				
				this.bolImg = false;
				BeeUtils.closeCursor(cur);
			}
			
			
		}
		
		return null;
		
		
	}
	
	/**
	 * Sums QT_DISPONIVEL for the item, stores the total in qtEstoque and returns it formatted by
	 * BeeUtils.formataNumero.
	 */
	private String getEstoque(){
		
		String query = "select sum(pe.QT_DISPONIVEL) as QT_QUANTIDADE from produtos_estoque pe where pe.id_item="+idItem;
		
		// Grade items count only grade rows (id_itemgrade > 0). The sum is limited to idEstoque
		// when that is positive, and to flTipoEstoque unless it is null, empty or "ITE". coalesce
		// makes an item with no rows read as 0.
		if(bolGrade){
			
			query = "select coalesce(sum(pe.QT_DISPONIVEL),0) as QT_QUANTIDADE "
					+" from produtos_estoque pe "
					+" where pe.id_item= "+idItem
					+" and id_itemgrade > 0 "
					+(this.idEstoque > 0 ? " and id_local_estoque = "+this.idEstoque : " and id_local_estoque > 0 ")
					+((this.flTipoEstoque != null && !this.flTipoEstoque.equals("") && !this.flTipoEstoque.equals("ITE")) ? " and fl_tipo_estoque='"+this.flTipoEstoque+"' " : "");
			
		}
		
		Cursor cur = BeeUtils.getCursor(query, BeeDB.getDB3_user());
		this.qtEstoque = BeeUtils.getCursorFloat(cur, "QT_QUANTIDADE");
		String estoque = BeeUtils.formataNumero(this.qtEstoque);
		BeeUtils.closeCursor(cur);
		
		return estoque;
		
	}
	
	/**
	 * When FL_UNIDADE_MULTIPLA is enabled (checked against "S"), builds one Unidades per
	 * PRODUTOS_UNIDADE row. Otherwise, or when that cursor is rejected, it falls back to at most
	 * two entries built from the constructor's prices.
	 */
	public List<Unidades> getUnidades(int idPessoa){
		
		boolean bolViewMultiUnidade = BeeUtils.getParamEmpresaBol("FL_UNIDADE_MULTIPLA", "S", BeeDB.getDB3_user());
		
		List<Unidades> unidades = null;
		
		if(bolViewMultiUnidade){
		
			// Each unit takes its price first from a customer table (fl_pessoa 'C') linked to
			// idPessoa. Failing that, it uses a general table (fl_pessoa 'V') linked to person 0
			// and not to idPessoa, and finally the unit's own vl_unidade. PERFILDESCONTO defaults
			// to -1 when neither table matches.
			Cursor cur = BeeUtils.getCursor("select sg_unidade as UNIDADEMEDIDA "
											  +	",nm_medida "
											  +	",coalesce(tbpc.precovenda,tbpv.precovenda,pu.vl_unidade) as PRECOVENDA "
											  +	",qt_unidade as QTUNIDADE "
											  +	",VL_FRETE "
											  +	",coalesce(tbpc.PERFILDESCONTO,tbpv.PERFILDESCONTO,-1) as PERFILDESCONTO "
											  +	",coalesce(tbpc.PE_DESCONTO_FIXO,tbpv.PE_DESCONTO_FIXO) as PE_DESCONTO_FIXO "
											  +	",coalesce(tbpc.VL_DESCONTO_FIXO,tbpv.VL_DESCONTO_FIXO) as VL_DESCONTO_FIXO "
											  +	",coalesce(tbpc.tabelapreco,tbpv.tabelapreco) as ID_TABELAPRECO "
											+"from PRODUTOS_UNIDADE pu "
										  	+"left join PRODUTOS_TABPRECO tbpc on (tbpc.item = pu.id_item and tbpc.unidademedida = pu.sg_unidade and tbpc.fl_pessoa = 'C' and exists(select 1 from produtos_tabpreco_pes tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and tbpcp.pessoa = "+idPessoa+")) "
										    +"left join PRODUTOS_TABPRECO tbpv on (tbpv.item = pu.id_item and tbpv.unidademedida = pu.sg_unidade and tbpv.fl_pessoa = 'V' and exists(select 1 from produtos_tabpreco_pes tbpvp where tbpvp.tabelapreco = tbpv.tabelapreco and tbpvp.pessoa = 0) and not exists(select 1 from produtos_tabpreco_pes tpvp where tpvp.tabelapreco = tbpv.tabelapreco and tpvp.pessoa = "+idPessoa+")) "
									+"where pu.id_item="+this.idItem+" order by sg_unidade", BeeDB.getDB3_user());
			
			if(BeeUtils.getCursorValido(cur)){
			
				unidades = new ArrayList<Unidades>();
				
				while(!cur.isAfterLast()){
					
					unidades.add(new Unidades(
												  BeeUtils.getCursorStr(cur, "UNIDADEMEDIDA")
												, BeeUtils.getCursorStr(cur, "NM_MEDIDA")
												, BeeUtils.getCursorFloat(cur, "PRECOVENDA")
												, BeeUtils.getCursorFloat(cur, "PERFILDESCONTO")
												, BeeUtils.getCursorFloat(cur, "PE_DESCONTO_FIXO")
												, BeeUtils.getCursorFloat(cur, "VL_DESCONTO_FIXO")
												, BeeUtils.getCursorFloat(cur, "QTUNIDADE")
												, BeeUtils.getCursorFloat(cur, "VL_FRETE")
												, BeeUtils.getCursorInt(cur, "ID_TABELAPRECO")
											  )
								  );
					
					
					cur.moveToNext();
					
				}
				
			}
			
			BeeUtils.closeCursor(cur);
			
		}
		
		// The fallback list holds the base unit priced at vlVenda and the packaging unit priced at
		// vlPromocao. Each is added only when its price is above 0, so when both are 0 the list is
		// empty.
		if(unidades == null){
			
			unidades = new ArrayList<Unidades>();
			
			if(this.vlVenda > 0){
				
				// Only one row of the linked price tables is read, and its PRECOVENDA replaces
				// vlVenda only when positive. For example, vlVenda 10 with PRECOVENDA 12 gives 12,
				// while PRECOVENDA 0 keeps 10.
				Cursor cur = BeeUtils.getCursor("select * from produtos_tabpreco tbpc where tbpc.item = "+this.idItem+" and exists(select 1 from produtos_tabpreco_pes tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and tbpcp.pessoa = "+idPessoa+")", BeeDB.getDB3_user());
				float peDesconto = 0.0f, vlDesconto = 0.0f;
				
				if(BeeUtils.getCursorValido(cur) && cur.getCount() > 0){
					
					if(BeeUtils.getCursorFloat(cur, "PRECOVENDA") > 0.0f){
						this.vlVenda = BeeUtils.getCursorFloat(cur, "PRECOVENDA");
					}
					
					peDesconto = BeeUtils.getCursorFloat(cur, "PE_DESCONTO_FIXO");
					vlDesconto = BeeUtils.getCursorFloat(cur, "VL_DESCONTO_FIXO");
					
				}
				
				BeeUtils.closeCursor(cur);

				// The entry has quantity 1, freight 0 and discount profile 0, and the base unit
				// uses idTabelaPreco.
				unidades.add(new Unidades(unidade, unidade, this.vlVenda, 0.0f, peDesconto, vlDesconto, 1.0f, 0.0f, this.idTabelaPreco));
				
			}
			
			if(this.vlPromocao > 0){
				
				// The same lookup, restricted to offer tables (fl_oferta 'S'); the resulting entry
				// is named after embalagem and uses idTabelaPrecoOferta.
				Cursor cur = BeeUtils.getCursor("select * from produtos_tabpreco tbpc where tbpc.fl_oferta = 'S' and tbpc.item = "+this.idItem+" and exists(select 1 from produtos_tabpreco_pes tbpcp where tbpcp.tabelapreco = tbpc.tabelapreco and tbpcp.pessoa = "+idPessoa+")", BeeDB.getDB3_user());
				float peDesconto = 0.0f, vlDesconto = 0.0f;
				
				if(BeeUtils.getCursorValido(cur) && cur.getCount() > 0){
					
					if(BeeUtils.getCursorFloat(cur, "PRECOVENDA") > 0){
						this.vlPromocao = BeeUtils.getCursorFloat(cur, "PRECOVENDA");
					}
					
					peDesconto = BeeUtils.getCursorFloat(cur, "PE_DESCONTO_FIXO");
					vlDesconto = BeeUtils.getCursorFloat(cur, "VL_DESCONTO_FIXO");
					
				}
				
				BeeUtils.closeCursor(cur);
				
				unidades.add(new Unidades(embalagem, embalagem, this.vlPromocao, 0.0f, peDesconto, vlDesconto, 1.0f, 0.0f , this.idTabelaPrecoOferta));
				
			}
			
		}
		
		return unidades;
		
	}
	
}
