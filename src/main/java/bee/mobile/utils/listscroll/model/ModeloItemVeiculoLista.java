package bee.mobile.utils.listscroll.model;

import bee.mobile.utils.listscroll.ModeloItemView;

/**
 * Linha da lista de veículos. Tipo "S" indica veículo que trabalha com horímetro.
 */
public class ModeloItemVeiculoLista extends ModeloItemView {

    String params;
    int id;
    String nome;
    String modelo;
    String fabricante;
    String placa;
    String numero;
    int ano;
    String cor;
    String tipo;
    int codigoMotorista;
    String nomeMotorista;

    /**
     * tipo is kept as raw text, and callers compare it with "S" to find vehicles with horímetro.
     * The driver code and name are stored as passed, so a vehicle without a driver shows whatever
     * the caller supplied.
     */
    public ModeloItemVeiculoLista(String params, int id, String nome, String modelo, String fabricante, String placa, String numero,
                                  int ano, String cor, String tipo, int codigoMotorista, String nomeMotorista) {
        super();
        this.params = params;
        this.id = id;
        this.nome = nome;
        this.modelo = modelo;
        this.fabricante = fabricante;
        this.placa = placa;
        this.numero = numero;
        this.ano = ano;
        this.cor = cor;
        this.tipo = tipo;
        this.codigoMotorista = codigoMotorista;
        this.nomeMotorista = nomeMotorista;
    }

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getModelo() {
        return modelo;
    }

    public String getFabricante() {
        return fabricante;
    }

    public String getPlaca() {
        return placa;
    }

    public String getNumero() {
        return numero;
    }

    public int getAno() {
        return ano;
    }

    public String getCor() {
        return cor;
    }

    public String getTipo() {
        return tipo;
    }

    public int getCodigoMotorista() {
        return codigoMotorista;
    }

    public String getNomeMotorista() {
        return nomeMotorista;
    }
}
