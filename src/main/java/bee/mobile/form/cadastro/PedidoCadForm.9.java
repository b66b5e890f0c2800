package bee.mobile.form.cadastro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import bee.mobile.form.x.util;
import bee.mobile.utils.BeeMsg;
import bee.mobile.utils.BeeTnc;
import bee.mobile.utils.BeeUtils;
import bee.mobile.utils.listscroll.list.BeeFragmentVendaCad;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PedidoCadForm extends BeeFragmentVendaCad {
	private class Equipamento {
		private Integer id;
		private String nome;
		private String numeroSerial;
		private String codigoBarras;
		private String marca;
		private String modelo;
		private String status1;
		private String status2;

		public Equipamento(Integer id, String nome, String numeroSerial, String codigoBarras, String marca, String modelo, String status1, String status2) {
			this.id = id;
			this.nome = nome;
			this.numeroSerial = numeroSerial;
			this.codigoBarras = codigoBarras;
			this.marca = marca;
			this.modelo = modelo;
			this.status1 = status1;
			this.status2 = status2;
		}

		/**
		 * Button text has the form "id - nome", for example "12 - Compressor".
		 */
		public String getTextoParaBotao() {
			return id + " - " + nome;
		}
	}

	private class Condicao {
		private String codigo;
		private String descricao;
		private String dias;
		private Boolean aVista;
		private Double valorMinimo;
		private Double percDescAutomatico;
		private int tabelaPreco;

		public Condicao(String codigo, String descricao, String dias, Boolean aVista, Double valorMinimo,
				Double percDescAutomatico, int tabelaPreco) {
			this.codigo = codigo;
			this.descricao = descricao;
			this.dias = dias;
			this.aVista = aVista;
			this.valorMinimo = valorMinimo;
			this.percDescAutomatico = percDescAutomatico;
			this.tabelaPreco = tabelaPreco;
		}

		public Condicao() {
		}
	}

	private class Especie {
		private String codigo;
		private String descricao;
		private Double minimoParcela;

		public Especie(String codigo, String descricao, Double minimoParcela) {
			this.codigo = codigo;
			this.descricao = descricao;
			this.minimoParcela = minimoParcela;
		}

		public Especie() {
		}
	}

	/**
	 * Process-wide singleton, since `emp` is static. Array sizes are fixed by the first `getEmp`
	 * call, and later sizes are ignored.
	 */
	private static class Empresas {
		private Integer[] id;
		private CharSequence[] nome;
		private static Empresas emp;

		/**
		 * `indice` must be below the size passed to the first `getEmp` call, or the array store
		 * throws.
		 */
		public void setEmpresa(Integer indice, Integer idEmpresa, String nomeEmpresa) {
			emp.id[indice] = idEmpresa;
			emp.nome[indice] = nomeEmpresa;
		}

		public static Empresas getEmp(int tamanho) {
			if (emp == null) {
				emp = new Empresas();
				emp.id = new Integer[tamanho];
				emp.nome = new String[tamanho];
			}
			return emp;
		}
	}

	boolean enabledEditar;
	Doc cTipoDoc;
	List<Doc> aTipoDoc;
	private CharSequence[] itemsStatus;
	String flStatus;
	ArrayList<Especie> aEspecie;
	Especie cEspecie;
	ArrayList<Condicao> aCondicao;
	Condicao cCondicao;
	ArrayList<StatusPersonalizado> aStatusPersonalizados;
	StatusPersonalizado cStatusPersonalizado;
	private Button btnEmpresas;
	private Button btnStatusDoc;
	SQLiteDatabase db_r3Att;
	private LinearLayout pnlFlex;
	Button btnTipoDocto;
	private int idEmpresa;
	Date dataVencConsignato;
	boolean bolParcelamentoProprio;
	boolean bolPermiteConsignado;
	boolean mTipoParticipantesCadastrados;
	private ImageView btnParticipantesVenda;
	boolean bolPedVencido;
	boolean tipoOrcamento;
	private int idEquipamento;
	private boolean flSalvar;
	String cCodigoNovo;
	Date dataAtual;
	boolean bolParcelamentoBloqueado;
	private boolean configuracaoFlex;
	private boolean TipoDocSel;
	private boolean bolParcelaPersonalizada;

	/**
	 * Payment species picker. It exits early if the document type has a fixed payment form, and
	 * does nothing when species are locked for the client or editing is not allowed.
	 */
	public void ShowEspecieDocumento() {
		if (cTipoDoc.codFormaPagto > 0) {
			BeeMsg.showMessage(getActivity(), "Atenção",
					"Consta no sistema que este documento possui forma de pagamento fixo!");
			return;
		}

		if (bolParcelamentoBloqueado) {
			BeeMsg.showMessage(getActivity(), "Atenção",
					"Consta no sistema que este cliente possui parcelamento próprio bloqueado, você não pode alterar a espécie nem o prazo de pagto.");
		} else if (!enabledEditar) {
			BeeMsg.showSnackBar(getView(), "Sem permissão para editar!");
		} else {
			// The array is sized for every species but filled only with those that pass the boleto
			// filter. The copy below trims it to `index` entries so dialog positions match
			// `especieTmp`.
			String[] itemsEspecie = new String[aEspecie.size()];
			final ArrayList<Especie> especieTmp = new ArrayList<Especie>();
			int index = 0;
			for (int i = 0; i < aEspecie.size(); i++) {
				// A species counts as boleto by code BOL/BOLT or by "BOLETO" in its description.
				// Boleto species are listed only when the document type allows boleto.
				boolean boleto = aEspecie.get(i).codigo.equalsIgnoreCase("BOL")
						|| aEspecie.get(i).codigo.equalsIgnoreCase("BOLT")
						|| aEspecie.get(i).descricao.toUpperCase().contains("BOLETO");
				if (!boleto || (boleto && cTipoDoc.permiteBoleto)) {
					especieTmp.add(aEspecie.get(i));
					itemsEspecie[index] = aEspecie.get(i).descricao;
					index++;
				} else if (aEspecie.get(i).codigo.equalsIgnoreCase(cEspecie.codigo)) {
					cEspecie = new Especie("", "", 0.0);
					setEspecie();
				}
			}

			CharSequence[] itemsEspecie2 = Arrays.copyOf(itemsEspecie, index);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Forma de pagamento...");
			builder.setItems(itemsEspecie2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cEspecie = especieTmp.get(which);
					setEspecie();
					// These two adjustments run in order. With boleto the condition becomes the
					// first one that is not à vista. With DIN or PIX it becomes the first à vista
					// one. If no such condition exists, the current one is kept.
					if (cCondicao.aVista
							&& cEspecie.descricao.toUpperCase().contains("BOLETO")) {
						for (int i = 0; i < aCondicao.size(); i++) { // Se a
																		// condição
																		// for à
																		// vista
																		// e a
																		// espécie
																		// for
																		// boleto,
																		// muda
																		// para
																		// uma
																		// condição
																		// a
																		// prazo
							if (!aCondicao.get(i).aVista) {
								cCondicao = aCondicao.get(i);
								setCondicao();
								break;
							}
						}
					}
					if (cEspecie.codigo.equals("DIN") || cEspecie.codigo.equals("PIX")) {
						for (int i = 0; i < aCondicao.size(); i++) {
							if (aCondicao.get(i).aVista) {
								cCondicao = aCondicao.get(i);
								setCondicao();
								break;
							}
						}

					}
					flSalvar = true;
					SalvaPedido(true);
				}
			});
			builder.create().show();
		}
	}

	public void ShowStatusPersonalizado() {
		// The list is reloaded around the current code before building the dialog, so `which`
		// indexes the freshly loaded list.
		carregaStatusPersonalizado(cStatusPersonalizado.codigo);
		String[] items = new String[aStatusPersonalizados.size()];

		for (int i = 0; i < aStatusPersonalizados.size(); i++) {
			items[i] = aStatusPersonalizados.get(i).descricao;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Status Personalizado...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cStatusPersonalizado = aStatusPersonalizados.get(which);
				setStatusPersonalizado();
				flSalvar = true;
				SalvaPedido(true);
			}
		});
		builder.create().show();
	}

	/**
	 * Document type picker. After the pick it re-derives species, condition and flex panel, then
	 * saves the order.
	 */
	public void ShowTipoDocumento() {
		String[] items = new String[aTipoDoc.size()];

		for (int i = 0; i < aTipoDoc.size(); i++) {
			items[i] = aTipoDoc.get(i).descricao;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Tipo Documento...");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cTipoDoc = aTipoDoc.get(which);

				// A true result means the consignment rules block this type. The method stops
				// here, after `cTipoDoc` has already been replaced.
				if (ValidaConsignado()) {
					return;
				}

				String desc = cTipoDoc.descricao; // Atualiza o nome do botao de
													// acordo com o nome do tipo
													// de documento

				if (desc.length() > 20) {
					btnTipoDocto.setText(desc.subSequence(0, 20));
				} else {
					btnTipoDocto.setText(desc);
				}

				TipoDocSel = true; // Verifica se o tipo de documento foi
									// selecionado por meio da lista,
									// nao sendo consultado no banco
				btnTipoDocto.setTag(desc);
				tipoOrcamento = cTipoDoc.doc.equals("ORC");

				if (!cTipoDoc.permiteBoleto) {
					habilitaEspecie(false);
					cEspecie = new Especie("", "", 0.0);
				}
				// A fixed payment form empties both species and condition. Otherwise the defaults
				// come from the company parameter, then from a "DINH" species, then from a "DIN"
				// species.
				if (cTipoDoc.codFormaPagto > 0) {
					cEspecie = new Especie("", "", 0.0);
					setEspecie();
					cCondicao = new Condicao("0", "", "", false, 0.0, 0.0, 0);
					setCondicao();
				} else {
					String codFormPgtoDocPadrao = BeeUtils.getParamEmpresaStr("DS_FORMA_PGTO_PADRAO", db_r3Att, idEmpresa);
					boolean bolParamFormPgtoEmpty = codFormPgtoDocPadrao == null || codFormPgtoDocPadrao.trim().equals("");
					if (bolParcelamentoProprio && !bolParcelaPersonalizada) {
						if (!carregaPadroesParcelamentoProprio()) {
							if (!bolParamFormPgtoEmpty) {
								findEspecieDescricao(codFormPgtoDocPadrao);
							} else if (!defineEspecieDinheiro("DINH")) {
								defineEspecieDinheiro("DIN");
							}
							// Takes the first condition, so `aCondicao` must not be empty here.
							cCondicao = aCondicao.get(0);
							setCondicao();
						}
					} else {
						if (!bolParamFormPgtoEmpty) {
							findEspecieDescricao(codFormPgtoDocPadrao);
						} else if (!defineEspecieDinheiro("DINH")) {
							defineEspecieDinheiro("DIN");
						}
						cCondicao = aCondicao.get(0);
						setCondicao();
					}
				}
				setEspecie();
				setCondicao();
				setStatusPersonalizado();
				pnlFlex.setVisibility(configuracaoFlex && cTipoDoc.docTipo.equals("BNF") ? View.VISIBLE
						: View.GONE);
				if (BeeTnc.isTncPodeAlterarDocumento() && "PRD".equals(cTipoDoc.docTipo) && !bolPedVencido) {
					flSalvar = true;
				}
				// OSE documents are saved with false, every other type with true.
				SalvaPedido(!cTipoDoc.doc.equals("OSE"));
				carregaBotoes();
			}
		});
		builder.create().show();

	}

	/**
	 * Returns true only when the lookup changed the species code. If "DINH" was already selected,
	 * this returns false and the caller tries "DIN" as well.
	 */
	private boolean defineEspecieDinheiro(final String busca) {
		String codEspecieAnterior = cEspecie.codigo;
		findEspecieResumido(busca);
		String codEspecieAtual = cEspecie.codigo;
		return null != codEspecieAtual && !codEspecieAtual.equals(codEspecieAnterior);
	}

	/**
	 * Dialog positions map to flags: 0 gives A (ABERTO), 1 gives E (EXECUTANDO), 2 gives P
	 * (PRONTO).
	 */
	private void ShowStatusDoc() {
		itemsStatus = new String[3];
		itemsStatus[0] = "ABERTO";
		itemsStatus[1] = "EXECUTANDO";
		itemsStatus[2] = "PRONTO";

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Status...");
		builder.setItems(itemsStatus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btnStatusDoc.setText("STATUS: " + String.valueOf(itemsStatus[which]));
				if (which == 0) {
					flStatus = "A";
				} else if (which == 1) {
					flStatus = "E";
				} else if (which == 2) {
					flStatus = "P";
				}
				SalvaPedido(true);
			}
		});
		builder.create().show();
	}

	/**
	 * `getEmp(0)` only returns the existing singleton. The arrays must have been created with the
	 * real company count earlier, or a zero-length list is shown.
	 */
	private void ShowEmpresas() {

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Empresas...");
		builder.setItems(Empresas.getEmp(0).nome, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				idEmpresa = Empresas.getEmp(0).id[which];
				btnEmpresas.setText("EMPRESA: " + String.valueOf(Empresas.getEmp(0).nome[which]));
				// Conditions, document types and delivery date depend on the company, so they are
				// reloaded before saving.
				carregaCondicao("");
				carregaTipoDocumento();
				alteraDataEntrega();
				SalvaPedido(true);
			}
		});
		builder.create().show();
	}

	private void ShowEquipamentos() {

		// With no equipment, only a message is shown and nothing is saved.
		if (Equipamentos.lista.size() > 0) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Equipamentos...");
			builder.setItems(Equipamentos.getNomesEquipamentos(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Equipamento equip = Equipamentos.getEquipamento(which);
					idEquipamento = equip.id;
					Equipamentos.selecionado = equip;
					atualizaEquipamentoVisual();
					SalvaPedido(true);
				}
			});
			builder.create().show();
		} else {
			util u = new util();
			u.showmessage(getActivity(), "ATENÇÃO", "Cliente não possui equipamento vinculado para ser listado!");
		}
	}

	/**
	 * Returns true when a consignment (CSG) must not be generated: the client is not enabled, or a
	 * consignment due date is on or before today. Only when it returns false are species and
	 * delivery date enabled, and only for CSG.
	 */
	public boolean ValidaConsignado() {
		boolean consignado = cTipoDoc.docTipo.equals("CSG");
		boolean edtDataEntregaEnabled = consignado;
		boolean btnFormaPagamentoEnabled = consignado;

		if (consignado) {
			util u = new util();
			if (bolPermiteConsignado) {
				edtDataEntregaEnabled = consignado;

				// Equal dates count as overdue because of the `<= 0` comparison.
				if ((dataVencConsignato != null) && (dataVencConsignato.compareTo(dataAtual) <= 0)) {
					u.showmessage(getActivity(), "ATENÇÃO",
							"Existe consignado vencido para o cliente, não será possível gerar o documento!");
					return true;
				}
			} else {
				u.showmessage(getActivity(), "ATENÇÃO", "Cliente não habilitado para gerar consignado!");
				return true;
			}
		}

		habilitaEspecie(btnFormaPagamentoEnabled);
		habilitaPrazo(edtDataEntregaEnabled);
		return false;
	}

	public void ShowParticipante() {
		// The participants button is only shown when participant types exist and the new code
		// parses as an integer. It is never hidden here.
		if (mTipoParticipantesCadastrados && BeeUtils.verificaSeInteiro(cCodigoNovo)) {
			btnParticipantesVenda.setVisibility(View.VISIBLE);
		}
	}
}
