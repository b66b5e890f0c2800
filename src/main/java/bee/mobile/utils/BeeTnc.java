/*
 * Identifies the active tenant configuration by reading the DS_TNC company parameter and comparing
 * it with fixed codes. Each is-method calls getTNC again and does an exact, case-sensitive match
 * against one code. Nothing is cached, so every check repeats the parameter lookups. The two
 * methods at the end combine pairs of these checks.
 */
package bee.mobile.utils;

public final class BeeTnc {

    public static String getTNC() {
        // Without a user database there is no parameter to read, so the empty string is returned;
        // no code below is empty, so every check is then false.
        if (BeeDB.getDB3_user() == null) {
            return "";
        }
        // The company id comes from the local ID_EMPRESA parameter, and DS_TNC is looked up for
        // that company in the user database.
        return BeeUtils.getParamEmpresaStr("DS_TNC", BeeDB.getDB3_user(),
                BeeUtils.getParamLocalInt("ID_EMPRESA", BeeDB.getDB3()));
    }

    public static boolean isNitrosul() {
        // The literal is the receiver of equals, so a null from getTNC gives false rather than an
        // exception; every check below uses the same form.
        return "TNCNITROSUL".equals(getTNC());
    }
    
    public static boolean isColixResiduos() {
        return "TNCCOLIXRESIDUOS".equals(getTNC());
    }
    
    public static boolean isJRTransportes() {
        return "TNCJRTRANSPORTES".equals(getTNC());
    }
    
    public static boolean isCentralFlores() {
        return "TNCCENTRALFLORES".equals(getTNC());
    }

    public static boolean isRussiaNoivas() {
        return "TNCRUSSIANOIVAS".equals(getTNC());
    }

    public static boolean isLkmDistribuidora() {
        return "TNCLKMDISTRIBUIDORA1760".equals(getTNC());
    }

    public static boolean isMassasDaBoa() {
        return "TNCMASSASDABOA".equals(getTNC());
    }

    public static boolean isSulFrios() {
        return "TNCSULFRIOS1049".equals(getTNC());
    }

    public static boolean isSaEletronicos() {
        return "TNCSAELETRONICOS1884".equals(getTNC());
    }

    public static boolean isPaoDoSul() {
        return "TNCPAODOSUL2032".equals(getTNC());
    }

    public static boolean isFruitSulPolpas() {
        return "TNCFRUITSULPOLPAS2299".equals(getTNC());
    }

    public static boolean isSalgadosCongelados() {
        return "TNCSALGADOSCONGELADOS2386".equals(getTNC());
    }

    public static boolean isAMC() {
        return "TNCAMC797".equals(getTNC());
    }

    public static boolean isIcaraBrindes() {
        return "TNCICARABRINDES2428".equals(getTNC());
    }

    public static boolean isComprePronto() {
        return "TNCCOMPREPRONTO2499".equals(getTNC());
    }

    public static boolean isScremin() {
        return "TNCSCREMINCAMPOBOM2550".equals(getTNC());
    }

    public static boolean isNbTech() {
        return "TNCNBTECH2485".equals(getTNC());
    }

    public static boolean isClimaar() {
        return "TNCCLIMAARENGENHARIA2880".equals(getTNC());
    }

    public static boolean isVerdFacil() {
        return "TNCVERDFACIL2387".equals(getTNC());
    }

    public static boolean isKafDistribuidora() {
        return "TNCKAFDISTRIBUIDORA2834".equals(getTNC());
    }

    public static boolean isDuana() {
        return "TNCDUANA2968".equals(getTNC());
    }

    public static boolean isSupelpack() {
        return "TNCSUPELPACK476".equals(getTNC());
    }

    public static boolean isBeneTu() {
        return "TNCBENETUCONFECCOES3097".equals(getTNC());
    }

    public static boolean isJlRacoes() {
        return "TNCJLRACOES3245".equals(getTNC());
    }

    public static boolean isAgroMoura() {
        return "TNCAGROMOURA3202".equals(getTNC());
    }

    public static boolean isDicaseiros() {
        return "TNCDICASEIROS2022".equals(getTNC());
    }

    public static boolean isPaoVital() {
        return "TNCPAOVITAL".equals(getTNC());
    }

    public static boolean isDFDuarte() {
        return "TNCDFDUARTE3328".equals(getTNC());
    }

    public static boolean isDuos() {
        return "TNCSCOOTER547".equals(getTNC());
    }

    /**
     * Short-circuit OR that calls getTNC once for each operand it evaluates, so it does up to two
     * full parameter lookups.
     */
    public static boolean isTncPodeAlterarDocumento() {
        return isMassasDaBoa() || isPaoDoSul();
    }

    /**
     * Same short-circuit OR pattern as above, over a different pair of tenant checks.
     */
    public static boolean isTncPodeAlterarVencido() {
        return isKafDistribuidora() || isDuos();
    }
}
