/*
 * Holds one service record as public fields that the constructor copies unchanged. The class is
 * serializable so a record can be passed or stored as a whole. The numeradores list is filled
 * last, through getNumeradores, which builds a fresh list on each call.
 */
package bee.mobile.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chamado implements Serializable {
	private static final long serialVersionUID = 1L;

	public int ID_CODIGO;
	public int ID_COMPROMISSO;
	public int ID_ORDEMSERVICO;
	public int ID_STATUS;
	public String DT_DATA;
	public String DS_NUMERADORES;
	public String NR_NUMERADORES;
	public String DS_HORAINI;
	public String DS_HORAFIM;
	public String DS_TEMPOSERV;
	public String DS_INFORMACAO01;
	public String DS_INFORMACAO03;
	public String DS_SERVICOEXEC;
	public String DT_ACEITE;
	public String DS_RESPONSAVEL;
	public String DS_EMAIL;
	public String DS_FONE;
	public String DS_OBS;
	public byte[] IM_ASSTECNICO;
	public byte[] IM_ASSCLIENTE;
	public List<Numeradores> numeradores;

	public Chamado(int id_instituicao, int id_compromisso, int id_OrdemServico, int id_status, String dt_data, String ds_numeradores, String nr_numeradores,
			String ds_horaini, String ds_horafim, String ds_tempoServ, String ds_informacao01, String ds_informacao03, String ds_servicoExec, String dt_aceite,
			String ds_responsavel, String ds_email, String ds_fone, String ds_obs, byte[] im_assTecnico, byte[] im_assCliente) {

		// ID_CODIGO receives the id_instituicao argument; there is no separate code parameter.
		ID_CODIGO = id_instituicao;
		ID_COMPROMISSO = id_compromisso;
		ID_ORDEMSERVICO = id_OrdemServico;
		ID_STATUS = id_status;
		DT_DATA = dt_data;
		DS_NUMERADORES = ds_numeradores;
		NR_NUMERADORES = nr_numeradores;
		DS_HORAINI = ds_horaini;
		DS_HORAFIM = ds_horafim;
		DS_TEMPOSERV = ds_tempoServ;
		DS_INFORMACAO01 = ds_informacao01;
		DS_INFORMACAO03 = ds_informacao03;
		DS_SERVICOEXEC = ds_servicoExec;
		DT_ACEITE = dt_aceite;
		DS_RESPONSAVEL = ds_responsavel;
		DS_EMAIL = ds_email;
		DS_FONE = ds_fone;
		DS_OBS = ds_obs;
		IM_ASSTECNICO = im_assTecnico;
		IM_ASSCLIENTE = im_assCliente;

		// This runs after the field copies. It always gets a new empty ArrayList, so numeradores
		// is non-null right after construction.
		numeradores = getNumeradores();
	}

	/**
	 * Each call builds and returns a new empty list that is separate from the numeradores field.
	 */
	public List<Numeradores> getNumeradores() {
		List<Numeradores> array = new ArrayList<Numeradores>();
		return array;
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing Chamado; its fields are
	 * package-private.
	 */
	public class Numeradores {
		int id_numerador;
		int nr_numerador;
		String ds_numerador;

		public Numeradores(int id_numerador, int nr_numerador, String ds_numerador) {
			this.id_numerador = id_numerador;
			this.nr_numerador = nr_numerador;
			this.ds_numerador = ds_numerador;
		}
	}
}
