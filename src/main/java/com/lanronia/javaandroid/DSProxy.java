/*
 * Exposes remote server methods as typed Java calls over a DSRESTConnection. TServerMethods keeps
 * one lazily built parameter-metadata array per remote method. Each public method creates a
 * command from the connection, sets GET or POST, names the remote method and prepares the command
 * with that metadata. It then fills the input values, executes through the connection and, except
 * for pJSONParaArquivo, reads its result from a parameter slot after the inputs. Autenticacao,
 * ImportarDados and ExportarDados pick a different remote name when the connection's isAethosProxy
 * flag is true, while keeping the same metadata.
 */
package com.lanronia.javaandroid;

/**
 * DSProxy has no fields or methods of its own; it only nests TServerMethods.
 */
public class DSProxy {
   /**
    * The connection comes from DSAdmin through getConnection(). Each public method sends one
    * request per call and keeps no per-call state apart from the cached metadata arrays.
    */
   public static class TServerMethods extends DSAdmin {
      /**
       * Each of these fields caches the metadata array for one remote method. Each starts null and
       * is filled on first use by its matching get_..._Metadata method, and that same array is
       * then passed to every later prepare call on this instance.
       */
      private DSRESTParameterMetaData[] TServerMethods_Autenticacao_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_EchoString_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_ExportarDadosTabela_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_ExportarDados_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_GerarRetorno_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_Imagens_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_ImportarDados_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_ReverseString_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_Soma_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_delArq_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_fArquivoParaJSON_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_inicializa_Metadata;
      private DSRESTParameterMetaData[] TServerMethods_pJSONParaArquivo_Metadata;

      /**
       * The connection is handed to DSAdmin, and every call below reads it back with
       * getConnection(), so all commands from this instance share that one connection.
       */
      public TServerMethods(DSRESTConnection connection) {
         super(connection);
      }

      /**
       * Builds the two-entry array once: entry 0 describes the argument named Value and entry 1
       * the unnamed slot that EchoString reads after execution. Because of the null check, later
       * calls return the cached array instead of building a new one.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_EchoString_Metadata() {
         if(this.TServerMethods_EchoString_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[2];
            metadata[0] = new DSRESTParameterMetaData("Value", 1, 26, "string");
            metadata[1] = new DSRESTParameterMetaData("", 4, 26, "string");
            this.TServerMethods_EchoString_Metadata = metadata;
         }

         return this.TServerMethods_EchoString_Metadata;
      }

      /**
       * Sends value as parameter 0 in a GET request and returns the string that execute leaves in
       * parameter 1. prepare must run before getParameter so that the parameter slots exist.
       */
      public String EchoString(String value) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.GET);
         command.setText("TServerMethods.EchoString");
         command.prepare(this.get_TServerMethods_EchoString_Metadata());
         command.getParameter(0).getValue().SetAsString(value);
         // execute fills the result slot of this command; reading parameter 1 before this line
         // would not give the server's answer.
         this.getConnection().execute(command);
         return command.getParameter(1).getValue().GetAsString();
      }

      /**
       * Same layout as the EchoString metadata, but it is stored in its own field, so the two
       * methods never share an array.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_ReverseString_Metadata() {
         if(this.TServerMethods_ReverseString_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[2];
            metadata[0] = new DSRESTParameterMetaData("Value", 1, 26, "string");
            metadata[1] = new DSRESTParameterMetaData("", 4, 26, "string");
            this.TServerMethods_ReverseString_Metadata = metadata;
         }

         return this.TServerMethods_ReverseString_Metadata;
      }

      /**
       * Works like EchoString except for the remote name; the returned string is whatever the
       * server puts in parameter 1.
       */
      public String ReverseString(String value) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.GET);
         command.setText("TServerMethods.ReverseString");
         command.prepare(this.get_TServerMethods_ReverseString_Metadata());
         command.getParameter(0).getValue().SetAsString(value);
         this.getConnection().execute(command);
         return command.getParameter(1).getValue().GetAsString();
      }

      /**
       * Three entries: two named double inputs at indices 0 and 1, and an unnamed slot at index 2
       * from which Soma reads its result.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_Soma_Metadata() {
         if(this.TServerMethods_Soma_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[3];
            metadata[0] = new DSRESTParameterMetaData("Value1", 1, 7, "Double");
            metadata[1] = new DSRESTParameterMetaData("Value2", 1, 7, "Double");
            metadata[2] = new DSRESTParameterMetaData("", 4, 7, "Double");
            this.TServerMethods_Soma_Metadata = metadata;
         }

         return this.TServerMethods_Soma_Metadata;
      }

      /**
       * For example, Soma(2.5, 4.0) writes 2.5 into parameter 0 and 4.0 into parameter 1,
       * executes, and returns the double found in parameter 2. The sum is computed on the server,
       * not here.
       */
      public double Soma(double value1, double value2) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.GET);
         command.setText("TServerMethods.Soma");
         command.prepare(this.get_TServerMethods_Soma_Metadata());
         command.getParameter(0).getValue().SetAsDouble(value1);
         command.getParameter(1).getValue().SetAsDouble(value2);
         this.getConnection().execute(command);
         return command.getParameter(2).getValue().GetAsDouble();
      }

      /**
       * One JSON object in and one JSON object out; the same array serves both remote names that
       * Autenticacao can choose.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_Autenticacao_Metadata() {
         if(this.TServerMethods_Autenticacao_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[2];
            metadata[0] = new DSRESTParameterMetaData("Value", 1, 37, "TJSONObject");
            metadata[1] = new DSRESTParameterMetaData("", 4, 37, "TJSONObject");
            this.TServerMethods_Autenticacao_Metadata = metadata;
         }

         return this.TServerMethods_Autenticacao_Metadata;
      }

      /**
       * Sends the JSON object by POST and returns the object the server places in parameter 1.
       */
      public TJSONObject Autenticacao(TJSONObject value) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.POST);
         String methodName;
         // isAethosProxy() yields a Boolean object and booleanValue() unboxes it, so a null flag
         // would throw NullPointerException here, before any request is sent.
         if(this.getConnection().isAethosProxy().booleanValue()) {
            // Only the remote name differs between the two branches; the metadata, the argument
            // and the handling of the result stay the same.
            methodName = "TdssmGeral.Autenticacao_comercial";
         } else {
            methodName = "TServerMethods.Autenticacao";
         }

         command.setText(methodName);
         command.prepare(this.get_TServerMethods_Autenticacao_Metadata());
         command.getParameter(0).getValue().SetAsJSONValue(value);
         this.getConnection().execute(command);
         // The cast expects a JSON object in parameter 1; any other JSON value type would make
         // this line throw ClassCastException.
         return (TJSONObject)command.getParameter(1).getValue().GetAsJSONValue();
      }

      private DSRESTParameterMetaData[] get_TServerMethods_Imagens_Metadata() {
         if(this.TServerMethods_Imagens_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[2];
            metadata[0] = new DSRESTParameterMetaData("Value", 1, 37, "TJSONObject");
            metadata[1] = new DSRESTParameterMetaData("", 4, 37, "TJSONObject");
            this.TServerMethods_Imagens_Metadata = metadata;
         }

         return this.TServerMethods_Imagens_Metadata;
      }

      /**
       * POST with a single JSON object argument at index 0 and a JSON object result at index 1;
       * there is no alternative remote name.
       */
      public TJSONObject Imagens(TJSONObject value) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.POST);
         command.setText("TServerMethods.Imagens");
         command.prepare(this.get_TServerMethods_Imagens_Metadata());
         command.getParameter(0).getValue().SetAsJSONValue(value);
         this.getConnection().execute(command);
         return (TJSONObject)command.getParameter(1).getValue().GetAsJSONValue();
      }

      private DSRESTParameterMetaData[] get_TServerMethods_delArq_Metadata() {
         if(this.TServerMethods_delArq_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[2];
            metadata[0] = new DSRESTParameterMetaData("Value", 1, 37, "TJSONObject");
            metadata[1] = new DSRESTParameterMetaData("", 4, 37, "TJSONObject");
            this.TServerMethods_delArq_Metadata = metadata;
         }

         return this.TServerMethods_delArq_Metadata;
      }

      /**
       * Follows the same steps as Imagens and differs only in the remote method name.
       */
      public TJSONObject delArq(TJSONObject value) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.POST);
         command.setText("TServerMethods.delArq");
         command.prepare(this.get_TServerMethods_delArq_Metadata());
         command.getParameter(0).getValue().SetAsJSONValue(value);
         this.getConnection().execute(command);
         return (TJSONObject)command.getParameter(1).getValue().GetAsJSONValue();
      }

      private DSRESTParameterMetaData[] get_TServerMethods_ImportarDados_Metadata() {
         if(this.TServerMethods_ImportarDados_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[2];
            metadata[0] = new DSRESTParameterMetaData("Value", 1, 37, "TJSONObject");
            metadata[1] = new DSRESTParameterMetaData("", 4, 37, "TJSONObject");
            this.TServerMethods_ImportarDados_Metadata = metadata;
         }

         return this.TServerMethods_ImportarDados_Metadata;
      }

      /**
       * Like Autenticacao, chooses between two remote names from the connection's isAethosProxy
       * flag, then sends the JSON object and returns the object from parameter 1.
       */
      public TJSONObject ImportarDados(TJSONObject value) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.POST);
         String methodName;
         if(this.getConnection().isAethosProxy().booleanValue()) {
            methodName = "TdssmGeral.Mobile_to_erp_comercial";
         } else {
            methodName = "TServerMethods.ImportarDados";
         }

         command.setText(methodName);
         command.prepare(this.get_TServerMethods_ImportarDados_Metadata());
         command.getParameter(0).getValue().SetAsJSONValue(value);
         this.getConnection().execute(command);
         return (TJSONObject)command.getParameter(1).getValue().GetAsJSONValue();
      }

      /**
       * Unlike the other methods, this one has two result slots after the input: index 1 is read
       * as a reader and index 2 as an HTTP client, so one execution yields two values.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_ExportarDados_Metadata() {
         if(this.TServerMethods_ExportarDados_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[3];
            metadata[0] = new DSRESTParameterMetaData("Value", 1, 37, "TJSONObject");
            metadata[1] = new DSRESTParameterMetaData("", 4, 40, "reader");
            metadata[2] = new DSRESTParameterMetaData("", 4, 41, "httpClient");
            this.TServerMethods_ExportarDados_Metadata = metadata;
         }

         return this.TServerMethods_ExportarDados_Metadata;
      }

      /**
       * Returns a two-element array instead of a single value: element 0 is parameter 1 through
       * GetAsReader and element 1 is parameter 2 through GetAsHttpClient. Callers must cast each
       * element themselves.
       */
      public Object[] ExportarDados(TJSONObject value) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.POST);
         String methodName;
         if(this.getConnection().isAethosProxy().booleanValue()) {
            methodName = "TdssmGeral.Erp_to_mobile_comercial";
         } else {
            methodName = "TServerMethods.ExportarDados";
         }

         command.setText(methodName);
         command.prepare(this.get_TServerMethods_ExportarDados_Metadata());
         command.getParameter(0).getValue().SetAsJSONValue(value);
         this.getConnection().execute(command);
         // Both values are read from the same executed command, so the order in this array must
         // stay in step with the metadata order above.
         return new Object[]{command.getParameter(1).getValue().GetAsReader(), command.getParameter(2).getValue().GetAsHttpClient()};
      }

      /**
       * Two named inputs, whereComp as a string and callMobile as a JSON value, are followed by
       * the result slot at index 2, which is read as a JSON array.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_ExportarDadosTabela_Metadata() {
         if(this.TServerMethods_ExportarDadosTabela_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[3];
            metadata[0] = new DSRESTParameterMetaData("whereComp", 1, 26, "string");
            metadata[1] = new DSRESTParameterMetaData("callMobile", 1, 37, "TCallMobile");
            metadata[2] = new DSRESTParameterMetaData("", 4, 37, "TJSONArray");
            this.TServerMethods_ExportarDadosTabela_Metadata = metadata;
         }

         return this.TServerMethods_ExportarDadosTabela_Metadata;
      }

      /**
       * Sets whereComp as a string at index 0 and callMobile as a JSON value at index 1, executes,
       * then casts parameter 2 to TJSONArray. A result that is not an array would throw
       * ClassCastException at the cast.
       */
      public TJSONArray ExportarDadosTabela(String whereComp, TJSONObject callMobile) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.POST);
         command.setText("TServerMethods.ExportarDadosTabela");
         command.prepare(this.get_TServerMethods_ExportarDadosTabela_Metadata());
         command.getParameter(0).getValue().SetAsString(whereComp);
         command.getParameter(1).getValue().SetAsJSONValue(callMobile);
         this.getConnection().execute(command);
         return (TJSONArray)command.getParameter(2).getValue().GetAsJSONValue();
      }

      /**
       * The only metadata with a single entry and no input, so index 0 is the result slot itself.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_inicializa_Metadata() {
         if(this.TServerMethods_inicializa_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[1];
            metadata[0] = new DSRESTParameterMetaData("", 4, 4, "Boolean");
            this.TServerMethods_inicializa_Metadata = metadata;
         }

         return this.TServerMethods_inicializa_Metadata;
      }

      /**
       * Sends a GET with no arguments and, after execute, returns the boolean read from parameter
       * 0.
       */
      public boolean inicializa() throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.GET);
         command.setText("TServerMethods.inicializa");
         command.prepare(this.get_TServerMethods_inicializa_Metadata());
         this.getConnection().execute(command);
         return command.getParameter(0).getValue().GetAsBoolean();
      }

      /**
       * One string input named dados, followed by a JSON array result slot.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_GerarRetorno_Metadata() {
         if(this.TServerMethods_GerarRetorno_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[2];
            metadata[0] = new DSRESTParameterMetaData("dados", 1, 26, "string");
            metadata[1] = new DSRESTParameterMetaData("", 4, 37, "TJSONArray");
            this.TServerMethods_GerarRetorno_Metadata = metadata;
         }

         return this.TServerMethods_GerarRetorno_Metadata;
      }

      /**
       * Sends the string as parameter 0 in a GET and casts parameter 1 to TJSONArray after
       * execution.
       */
      public TJSONArray GerarRetorno(String dados) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.GET);
         command.setText("TServerMethods.GerarRetorno");
         command.prepare(this.get_TServerMethods_GerarRetorno_Metadata());
         command.getParameter(0).getValue().SetAsString(dados);
         this.getConnection().execute(command);
         return (TJSONArray)command.getParameter(1).getValue().GetAsJSONValue();
      }

      /**
       * A pDirArquivo string input at index 0 and a JSON array result at index 1.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_fArquivoParaJSON_Metadata() {
         if(this.TServerMethods_fArquivoParaJSON_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[2];
            metadata[0] = new DSRESTParameterMetaData("pDirArquivo", 1, 26, "string");
            metadata[1] = new DSRESTParameterMetaData("", 4, 37, "TJSONArray");
            this.TServerMethods_fArquivoParaJSON_Metadata = metadata;
         }

         return this.TServerMethods_fArquivoParaJSON_Metadata;
      }

      /**
       * Follows the same steps as GerarRetorno with a different remote name and argument; the
       * array comes back from parameter 1.
       */
      public TJSONArray fArquivoParaJSON(String pDirArquivo) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.GET);
         command.setText("TServerMethods.fArquivoParaJSON");
         command.prepare(this.get_TServerMethods_fArquivoParaJSON_Metadata());
         command.getParameter(0).getValue().SetAsString(pDirArquivo);
         this.getConnection().execute(command);
         return (TJSONArray)command.getParameter(1).getValue().GetAsJSONValue();
      }

      /**
       * Both entries are named inputs and no unnamed slot follows, which matches pJSONParaArquivo
       * reading nothing back.
       */
      private DSRESTParameterMetaData[] get_TServerMethods_pJSONParaArquivo_Metadata() {
         if(this.TServerMethods_pJSONParaArquivo_Metadata == null) {
            DSRESTParameterMetaData[] metadata = new DSRESTParameterMetaData[2];
            metadata[0] = new DSRESTParameterMetaData("pArquivoJSON", 1, 37, "TJSONArray");
            metadata[1] = new DSRESTParameterMetaData("pDir", 1, 26, "string");
            this.TServerMethods_pJSONParaArquivo_Metadata = metadata;
         }

         return this.TServerMethods_pJSONParaArquivo_Metadata;
      }

      /**
       * Sends the JSON array at index 0 and the string pDir at index 1 in one POST; the order of
       * the two setters must match the metadata order.
       */
      public void pJSONParaArquivo(TJSONArray pArquivoJSON, String pDir) throws DBXException {
         DSRESTCommand command = this.getConnection().CreateCommand();
         command.setRequestType(DSHTTPRequestType.POST);
         command.setText("TServerMethods.pJSONParaArquivo");
         command.prepare(this.get_TServerMethods_pJSONParaArquivo_Metadata());
         command.getParameter(0).getValue().SetAsJSONValue(pArquivoJSON);
         command.getParameter(1).getValue().SetAsString(pDir);
         // No value is read after execute, so the caller learns only whether execute returned or
         // threw.
         this.getConnection().execute(command);
      }
   }
}
