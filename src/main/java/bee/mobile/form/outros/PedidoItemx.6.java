package bee.mobile.form.outros;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeFragment;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;

public class PedidoItemx extends BeeFragment {
private Intent IntentGrava = null;
	
	//Dados recebidos do Pedido ITEM EDIÇÃO/INCLUSÃO
	private String  cCodigoProdClick, cItemCodigo, cItemDescricao, cGradeDescricao = "", cEspecialDescricao = "",
		    cItemQtde, cItemQE, cItemValor, cValorNormal,cDataEntrega,cNrNota, cItemEmbalagem;
	private float   nQtdeItem, nItemQE;
	private double  nValorItem, nValorNormal, nDescPerc, nDescVlr, nMetragem, nValorNormalMetragem;
	private boolean lPedidoVer;

	//Controle dados adicionais do pedido
	private String  cPedPedido = "",cPedCliente= "", cPedNome = "", cPedEspecie = "", cPedCondicao = "1", cPedObsv1 = "", cPedObsv2 = "";
	private String  cTipoPed, cTipoDoc, cEnviar, cItemUnidade = "", cPedidoExt = "0", cUsouFaixaDesconto = "N",
			cGPSLatitude = "0", cGPSLongitude = "0", cGPSPrecisao = "0";
	private int     cIdLocalEstoque, cIdItemGrade, cIdItemSerial, cTabelaPreco = 0, cTabelaPrecoOferta = 0, cIdPedidoItem;
	private double  nDescPerc_PerfilDesconto = -1, nComissaoAtual = -1;
	private String  cIdBarraSerial, cCodigoBarras;
	private double mLimitePercentualDescontoTabPreco = 0;
	private boolean bolUtilizaDescricaoEspecial = false;
    private SQLiteDatabase db_r3;
    private EditText edtDescricaoEspecial;
	private EditText txtObservacao;

	private Button btnQuantidadeAtual = null;
	private Button btnValorAtual = null;
	private Button btnFreteAtual = null;
	// Inicio campos argumento de telas.
	private Bundle extras;


	/**
	 * Grava o pedido e o item atual e atualiza os totais do pedido.
	 *
	 * @param manterTela se verdadeiro, permanece na tela após a gravação
	 */
	public void  finalizaGravacaoPedido(Boolean manterTela) {
		StringBuilder squery  = new StringBuilder();
		 util erroUtil = new util();

		 try {
			 	Cursor   c = db_r3.rawQuery("select * from PEDIDO where pedido=" + cPedPedido, null);

				//Verifica se é inserção
				if (c.isAfterLast()) {
			 	        squery.append("INSERT INTO PEDIDO( "   );
			 	        squery.append(" PEDIDO "               );
			 	        squery.append(",REGISTRO "             );
			 	        squery.append(",CLIENTE "              );
			 	        squery.append(",NOME "                 );
			 	        squery.append(",ESPECIE "              );
			 	        squery.append(",CONDICAO "             );
			 	        squery.append(",OBSV1 "                );
			 	        squery.append(",OBSV2 "                );
			 	        squery.append(",TRANSMITIR "           );
			 	        squery.append(",DATA "                 );
			 	        squery.append(",HORA "                 );
			 	        squery.append(",SITUACAO "             );
			 	        squery.append(",TROCA "                );
			 	        squery.append(",TIPOPED "              );
			 	        squery.append(",FLTIPOPED "            );
			 	        squery.append(",NRNOTA "               );
			 	        squery.append(",PERCDESC_DOC "         );
			 	        squery.append(",VLRDESC_DOC "          );
			 	        squery.append(",PERCDESC "             );
			 	        squery.append(",VLRDESC "              );
			 	        squery.append(",PERCACRE "             );
			 	        squery.append(",VLRACRE "              );
			 	        squery.append(",VLRLIQUIDO "           );
			 	        squery.append(",ENVIAR "               );
			 	        squery.append(",DATAENTREGA "          );
			 	        squery.append(",GPSLATITUDE "          );
			 	        squery.append(",GPSLONGITUDE "         );
			 	        squery.append(",GPSPRECISAO "          );
			 	        squery.append(",IMPRESSO "             );
			 	        squery.append(",OPCAOSELECIONADA "     );
			 	        squery.append(",FL_STATUS "            );
			 	        squery.append(",FL_DEVOLUCAO "         );
			 	        squery.append(",EMPRESA "              );
			 	        squery.append(",ID_DOC "               );
			 	        squery.append(",FL_DOC "               );
			 	        squery.append(",FL_ENVEMAIL "          );
			 	        squery.append(",FL_SERVICO "           );
						if(BeeUtils.getExtrasInt(extras, "ID_BEM") > 0) squery.append(",ID_BEM "  );
			 	        squery.append(",FL_PARCELAMENTO_PROPRIO "   );
			 	        squery.append(",FL_CREDITO "                );
			 	        squery.append(",FL_NEOGRID "                );
			 	        squery.append(",PE_FLEX_BONIFICACAO "       );
			 	        squery.append(",VL_DESCONTO_BOLETO "        );
			 	        squery.append(") VALUES( "   );
			 	        squery.append(cPedPedido     );
			 	        squery.append(","    + cPedPedido     );
			 	        squery.append(","    + cPedCliente    );
			 	        squery.append(",'"   + cPedNome.replace("'", " "));
			 	        squery.append( "','" +( cTipoDoc.equals("CSG") ? "CART" : cPedEspecie));
			 	        squery.append( "','" +( cTipoDoc.equals("CSG") ? "90" : cPedCondicao ));
			 	        squery.append( "','" + cPedObsv1);
			 	        squery.append( "','" + cPedObsv2);
			 	        squery.append( "',0"  );
			 	        squery.append( ",'" + BeeUtils.GetDataFormatada());
			 	        squery.append( "','" + BeeUtils.GetHoraFormatadaHM());
			 	        squery.append( "',0" );
			 	        squery.append( ",'N'" );
			 	        squery.append( ",'"   + cTipoPed);
			 	        squery.append( "','"   + cTipoDoc);
			 	        squery.append( "','"  + cNrNota );
			 	        squery.append( "',0" );
			 	        squery.append( ",0"  );
			 	        squery.append( ",0" );
			 	        squery.append( ",0" );
			 	        squery.append( ",0"  );
			 	        squery.append( ",0"   );
			 	        squery.append( ",'S" );
			 	        squery.append( "','"  + cDataEntrega );
			 	        squery.append( "','"  + cGPSLatitude );
			 	        squery.append( "','"  + cGPSLongitude );
			 	        squery.append( "','"  + cGPSPrecisao);
			 	        squery.append( "','N'" );
		 	        	squery.append( ","+ BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA"));
			 	        squery.append( ",'A'" );
			 	        squery.append( ",'N'" );
			 	        squery.append( ",0"+ BeeUtils.getExtrasInt(extras, "ID_EMPRESA") );
			 	        squery.append( ","+ BeeUtils.getExtrasInt(extras, "ID_DOC"));		
			 	        squery.append( ",'"+ BeeUtils.getExtrasStr(extras, "FL_DOC") +"' " );				 	        
			 	        squery.append( ",'S' ");
			 	        squery.append( ",'"+ ( BeeUtils.getExtrasStr(extras, "flTipoItem").equals("S") ? 'S' : 'N') +"' ");
						if(BeeUtils.getExtrasInt(extras, "ID_BEM") > 0) squery.append( ",0"+ BeeUtils.getExtrasInt(extras, "ID_BEM") +" ");
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "FL_PARCELAMENTO_PROPRIO") +"' " );
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "FL_CREDITO") +"' " );
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "FL_NEOGRID") +"' " );
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "PE_FLEX_BONIFICACAO") +"' " );
						squery.append( ",'" + BeeUtils.getExtrasStr(extras, "VL_DESCONTO_BOLETO") +"' " );
			 	        squery.append( ")" );
			 	        
			 	        db_r3.execSQL(squery.toString());
				}else{
					  c.moveToFirst();
					  this.cPedidoExt = String.valueOf(BeeUtils.getCursorInt(c, "ID_PEDIDO_EXT"));
					  
					  if (this.cEnviar.equals("") || this.cEnviar.equals("Enviar")) this.cEnviar = "S";

					  squery.append("UPDATE PEDIDO SET ");
							  
		     		  if (cTipoDoc.equals("TRC") && Integer.valueOf(cPedidoExt) > 0) {
		     			         squery.append(" TIPOPED         = '" + cTipoPed+"' ");
		     			         squery.append(",FLTIPOPED       = '" + cTipoDoc  +"' ");
		     			         squery.append(",EMPRESA          = 0" + BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
		     			         squery.append(",OPCAOSELECIONADA = 4");
		     			         squery.append(",ID_DOC           = '" + BeeUtils.getExtrasInt(extras, "ID_DOC") + "'");				 	        
		     			         squery.append(",FL_DOC           = '" + BeeUtils.getExtrasStr(extras, "FL_DOC") + "'");
		     			         if(BeeUtils.getExtrasInt(extras, "ID_BEM") > 0) squery.append(",ID_BEM ='" + BeeUtils.getExtrasInt(extras, "ID_BEM") + "' ");
							
							  }else{
							         squery.append(" REGISTRO        = " + cPedPedido);
							         squery.append(",NOME            = '" + cPedNome.replace("'", " ") + "'");
							         squery.append(",ESPECIE         = '"+ (cTipoDoc.equals("CSG") ? "CART" : cPedEspecie)+"' ");
							         squery.append(",CONDICAO        = '"+ ( cTipoDoc.equals("CSG") ? "90" : cPedCondicao )+"' ");
							         squery.append(",SITUACAO        = 0 ");
							         squery.append(",TROCA           = 'N'");							 
							         squery.append(",CONDICAO        = '" + cPedCondicao + "' ");
							         squery.append(",NRNOTA          = '" + cNrNota      + "' ");
							         squery.append(",TIPOPED         = '" + cTipoPed     + "' ");
							         squery.append(",FLTIPOPED       = '" + cTipoDoc     + "' ");
							         squery.append(",OBSV1           = '" + cPedObsv1    + "' ");
							         squery.append(",OBSV2           = '" + cPedObsv2    + "' ");
							         squery.append(",DATAENTREGA     = '" + cDataEntrega + "' ");
							         squery.append(",EMPRESA         = 0" + BeeUtils.getExtrasInt(extras, "ID_EMPRESA"));
							         squery.append(",ID_DOC          = " + BeeUtils.getExtrasInt(extras, "ID_DOC"));
							         squery.append(",FL_DOC          = '" + BeeUtils.getExtrasStr(extras, "FL_DOC" ) +"' ");
							         if(BeeUtils.getExtrasInt(extras, "ID_BEM") > 0) squery.append(",ID_BEM      = '" + BeeUtils.getExtrasInt(extras, "ID_BEM" ) +"' ");
		     			         	 squery.append(",OPCAOSELECIONADA= "+ BeeUtils.getExtrasInt(extras, "OPCAOSELECIONADA"));
							}
					         
					        squery.append(",GPSLATITUDE  = coalesce(nullIf('" + cGPSLatitude  +"','0'), GPSLATITUDE) " );
					        squery.append(",GPSLONGITUDE = coalesce(nullIf('" + cGPSLongitude +"','0'), GPSLONGITUDE) " );
					        squery.append(",GPSPRECISAO  = coalesce(nullIf('" + cGPSPrecisao  +"','0'), GPSPRECISAO) " );
					        squery.append(",ENVIAR       = '" + cEnviar+"' ");
							squery.append(" where pedido = " + cPedPedido);
		     		  db_r3.execSQL(squery.toString());
					  }

					  c.close();



						// Blocos de inserção / alteração dos dados do Pedido
						lPedidoVer = true;

						cItemQtde = BeeUtils.formataValorDecimalPonto(btnQuantidadeAtual.getText().toString());
						cItemValor = BeeUtils.formataValorDecimalPonto(btnValorAtual.getText().toString());
						
						cValorNormal = BeeUtils.formataValorDecimalPonto(BeeUtils.formataNumero(nValorNormal));
						cEspecialDescricao = edtDescricaoEspecial.getText().toString();
						
						if (nItemQE == 0) nItemQE = 1;
						
						StringBuilder sql = new StringBuilder();
						
						controlaConsignado( "E" );
						
						//Remove o item anterior antes de regravá-lo.
						sql.delete(0, sql.length());
						sql.append( " DELETE FROM PEDIDOITEM WHERE PEDIDO = ");
						sql.append(cPedPedido );
						sql.append(" AND CODIGO = " );
						sql.append(cCodigoProdClick );
						sql.append(!BeeUtils.verificaVazio(cItemUnidade) ?  
								   " AND UNIDADE = '" + cItemUnidade + "' "  : "");
						sql.append(cIdItemGrade  > 0 ? 
								   " AND ID_ITEMGRADE = " + cIdItemGrade : "");
						sql.append(cIdItemSerial > 0 ? 
								   " AND ID_ITEMSERIAL = " + cIdItemSerial : "");

						
						db_r3.execSQL( sql.toString());
						
						//Coleta o próximo id do item de pedido.
				 		cIdPedidoItem = Integer.valueOf(BeeUtils.getSqlParamStr("select max(id_pedidoitem) + 1 as id "
				 										  					 + "  from pedidoitem "
				 										  					 + " where PEDIDO = " + cPedPedido
				 										  					, "id"
				 										  					, db_r3 
				 										  					, "0"));
				 		
				 		//Caso seja 0 já define como primeiro item se não utiliza o retorno da coluna id_pedidoitem + 1.
				 		cIdPedidoItem = cIdPedidoItem == 0 ? 1 : cIdPedidoItem ;
						
				 		
						controlaConsignado( "" );
						
						
						//Atualiza a devolução
						if (cTipoDoc.equals("TRC") && Integer.valueOf(cPedidoExt) > 0) {
							
							sql.delete(0, sql.length());
							sql.append( " UPDATE PEDIDOITEM SET ");
			
							//atualiza o item retorno por item que foi devolvido pela venda
							sql.append( "  QT_DEVOLVIDO = " + BeeUtils.getExtrasFloat(extras, "QTDTROCA"));
							sql.append( " ,ID_PEDIDO_ORIGEM = " + cPedidoExt);
							sql.append( " ,ID_PEDIDO_ITEM_ORIGEM = " + BeeUtils.getExtrasInt(extras, "PEDIDOITEM"));
							sql.append( " ,FL_TROCA = 'N' " );
							sql.append( " where PEDIDO = " + cPedPedido );
							sql.append( " and ID_PEDIDOITEM = " + BeeUtils.getExtrasInt(extras, "PEDIDOITEM"));
							
							db_r3.execSQL( sql.toString());
			
							sql.delete(0, sql.length());
						}
						
						
						//Se está sendo feita a edição então seleciona o ID do Item original
						//para que este seja alterado o item do pedido o qual está sendo alterado.
						String pedido_item = BeeUtils.getExtrasBol(extras, "EDITANDOITEM") ?
											 BeeUtils.getExtrasStr(extras, "PEDIDOITEMORIGEM") :
											 BeeUtils.getExtrasStr(extras, "PEDIDOITEM");
						
						String flTipoItemProduto = BeeUtils.getExtrasStr(extras, "flTipoItem"); 
						
						
						
						//Sem item de origem válido grava null.
						pedido_item = pedido_item.isEmpty() 
										|| BeeUtils.verificaSeInteiroERetorna(pedido_item) <= 0
											? "null" 
											: pedido_item;
						
						flTipoItemProduto = flTipoItemProduto.isEmpty() 
											|| flTipoItemProduto.length() != 1 ?
											"P" : flTipoItemProduto;
						
						/*CONTROLE PARA GRAVAÇÃO DO ITEM DO PEDIDO*/
						sql.delete(0, sql.length());

						sql.append( " INSERT INTO PEDIDOITEM ( " )
						.append(  "  PEDIDO "                            )
						.append(  " ,REGISTRO "                          )
						.append(  " ,ID_PEDIDOITEM "                     )
						.append(  " ,EMPRESA "                           )
						.append(  " ,TROCA "                             )
						.append(  " ,CLIENTE "                           )
						.append(  " ,NOME "                              )
						.append(  " ,ESPECIE "                           )
						.append(  " ,CONDICAO "                          )
						.append(  " ,OBSV1 "                             )
						.append(  " ,OBSV2 "                             )
						.append(  " ,CODIGO "                            )
						.append(  " ,DESCRICAO "                         ) 
						.append(  " ,DESCRICAOGRADE "                    )							
						.append(  " ,ESPECIAL "                          )							
						.append(  " ,UNIDADE "                           )
						.append(  " ,EMBALAGEM "                         )
						.append(  " ,QE,QTDE "                           )
						.append(  " ,VLRNORMAL "                         )
						.append(  " ,VLRNORMAL_METRAGEM "                )
						.append(  " ,VLRMETRAGEM "                       )
						.append(  " ,VLRDESC "                           )
						.append(  " ,PERCDESC "                          )
						.append(  " ,QEC "                               )
						.append(  " ,VALOR "                             )
						.append(  " ,VLRFRETE "                          )
						.append(  " ,ID_LOCALESTOQUE "                   )
						.append(  " ,ID_ITEMGRADE "                      )
						.append(  " ,ID_ITEMSERIAL "                     )
						.append(  " ,ID_CODIGOBARRAS_SERIAL "            )
						.append(  " ,ID_PEDIDO_ORIGEM "                  )
						.append(  " ,ID_PEDIDO_ITEM_ORIGEM "             )
						.append(  " ,ID_TABELAPRECO "                    )
						.append(  " ,SALDO "                             )
						.append(  " ,FL_TROCA "                          )
						.append(  " ,QT_DEVOLVIDO "                      )
						.append(  " ,FL_TIPOITEM "                       )
						.append(  " ,DS_OBSERVACAO "                     )
						.append(  " ,FL_FAIXA_DESCONTO "                 )
						.append(  " ,PERCDESC_PERFIL "                   )
						.append(  " ,PE_COMISSAO "                       )
						.append(  " ,ID_CODIGOBARRAS "                   )
						.append(  " ,PE_DESCONTO_TAB_PRECO "             )
						.append(  " ) VALUES ( " 
								
						).append("'" + cPedPedido                                              
								
						).append("','" + cPedPedido                                             
								                                                               
						).append("','" + cIdPedidoItem                                         
						
						).append("',0" + BeeUtils.getExtrasInt(extras, "ID_EMPRESA")
								
						).append(",'N"                                                     
								                                                                  
						).append("','" + cPedCliente                                           
								
						).append("','" + cPedNome.replace("'", " ")                            
								                                                                  
						).append("','" + cPedEspecie                                           
								                                                               
						).append("','" + cPedCondicao                                          
								                                                               
						).append("','" + cPedObsv1                                             
								
						).append("','" + cPedObsv2                                           
								
						).append("','" + cItemCodigo
								 
						).append("','" + cItemDescricao.replace("'", " "));
						
						
						if(cGradeDescricao == null) cGradeDescricao = "";
						
						
						sql.append("','" + cGradeDescricao.replace("'", " ")
								  ).append("','" + (bolUtilizaDescricaoEspecial ? 
										  			cEspecialDescricao.replace("'", " ") :
										  		    "" )   
						
						).append("','" + cItemUnidade 
						
						).append("','" + cItemEmbalagem
						
						).append("','" + cItemQE                                            
								                                                                  
						).append("','" + cItemQtde                                            
								                                                                 
						).append("','" + nValorNormal
						
					    ).append("','" + nValorNormalMetragem
					    
					    ).append("','" + nMetragem
					    
					    ).append("','" + nDescVlr                                         
					    
					    ).append("','" + nDescPerc        
								                                                               
						).append("','" + BeeUtils.formataValorDecimalPonto(Float.toString(nItemQE))                             
								                                                               
						).append("','" + nValorItem                                           
								    
						).append("','" + BeeUtils.formataValorDecimalPonto(btnFreteAtual.getText().toString())       
								                                                               
						).append("','" + cIdLocalEstoque                                       
								                                                               
						).append("','" + cIdItemGrade                                          
								
						).append("','" + cIdItemSerial                                          
								
						).append("','" + cIdBarraSerial                                          
								
						).append("','" + cPedidoExt
											
						).append("'," +  pedido_item								 

						).append(",'" + (cTipoDoc.equals("OFE") && cTabelaPrecoOferta > 0 ? cTabelaPrecoOferta : cTabelaPreco) 

						).append("','" + (cTipoDoc.equals("CSG") ? cItemQtde : 0)

						).append("','" + (cTipoDoc.equals("TRC") && Integer.valueOf(cPedidoExt) > 0 ? "S" : "N")

						).append("','" + (cTipoDoc.equals("TRC") ? String.valueOf(BeeUtils.getExtrasFloat(extras, "QTDTROCA")) : "0")
								
						).append("','" + flTipoItemProduto

						).append("','" + txtObservacao.getText().toString().replace("'", " ")

						).append("','" + cUsouFaixaDesconto

						).append("'," + (BeeTnc.isComprePronto() ? nDescPerc_PerfilDesconto : -1.0)

						).append("," + (BeeUtils.comissaoEspecifica() ? nComissaoAtual : "null")
								                                                               
						).append(",'" + (cCodigoBarras != null ? cCodigoBarras.replace("'", " ") : "")+ "'"

						).append(",'" + mLimitePercentualDescontoTabPreco + "'"						
						
						).append(")");						

						db_r3.execSQL(sql.toString());	
							
		                //Finaliza a atualização do desconto via faixa.
		                atualizaDescontoFaixaItensGrade();
						

					 db_r3.execSQL("update PEDIDO set VLRITENS = (select sum(VALOR * QTDE) from PEDIDOITEM where PEDIDO = " 
							 + cPedPedido + "), VLRLIQUIDO = ((select sum(VALOR * QTDE) from PEDIDOITEM where PEDIDO = " 
							 + cPedPedido + ") - VLRDESC + VLRACRE) where PEDIDO = " + cPedPedido);
			

					 InsereDetalhesItem();
					 
					 
					// Guarda o resultado no Intent
					 IntentGrava.putExtra("QTDE", nQtdeItem);
					 IntentGrava.putExtra("VLR",  (float)nValorItem );
					
					// Envia resultado de volta
					setResult(100, IntentGrava);
					        
					// Volta à tela anterior
					if(!manterTela) fragmentoVoltar();

				} catch (Exception ex) {
					ex.printStackTrace();
					String msg = "*** MENSAGEM DE ERRO *** " + ex.getMessage();

					mostraMsg("SQL ERR", msg.toString());

					erroUtil.SaveErrMensagem(msg);
					Log.i("MSG", msg);
				} 
			}	
}
