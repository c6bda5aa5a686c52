/*
 * Keys for the SAFT configuration rows, request parameters and the result map. toString returns
 * the literal key. SUBAPP is the subapp column value used when updating configtpl.
 */
package com.quabelor.tplinux.webapp.commonpt.saft;

/**
 * Contains SAFT keys from context
 * 
 */
public enum SAFTContextEnum {
    
    DEFAULT_PAGE("defaultpage"),
    REGION_CONFIG("saft_region_config"),
    TAX_LEVEL_0("saft_tax_level_0"),
    TAX_LEVEL_1("saft_tax_level_1"),
    TAX_LEVEL_2("saft_tax_level_2"),
    TAX_LEVEL_3("saft_tax_level_3"),
    TAX_CODE_0("saft_tax_code_0"),
    TAX_CODE_1("saft_tax_code_1"),
    TAX_CODE_2("saft_tax_code_2"),
    TAX_CODE_3("saft_tax_code_3"),
    ID("id"),
    /**
     * Used as the subapp value of every configtpl update in the persist action.
     */
    SUBAPP("commonpt_saft");
    
    /* declaration of enum to string */
    private String value;

    SAFTContextEnum(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return value;
    }

}
