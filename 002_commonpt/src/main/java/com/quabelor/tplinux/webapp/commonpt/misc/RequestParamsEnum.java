/*
 * Request parameter names for customer, business date, terminal, transaction and invoice type
 * data. Each constant's toString returns the literal parameter name to look up.
 */
package com.quabelor.tplinux.webapp.commonpt.misc;

/**
 * Contains request parameters
 * 
 */
public enum RequestParamsEnum {

    MY_CUST_FISCAL_NUMBER ("mycustfiscalnmbr" ),

    MY_CUST_NAME ("mycustname" ),

    MY_CUST_ADDRESS ("mycustaddr" ),

    MY_CUST_ZIPCODE ("mycustzipcode" ),

    MY_CUST_NUMBER ("mycustnmbr" ),

    MY_BUSINESSDATE ("mybdate" ),

    TERMNMBR ("termnmbr" ),

    MY_TRANSNMBR ("mytransnmbr" ),

    INVOICE_TYPE ("invoicetype" );

    /* declaration of enum to string */
    private String value;

    RequestParamsEnum( String value ) {
        this.value = value;
    }

    /**
     * Returns the parameter name, for example "mycustnmbr" for MY_CUST_NUMBER.
     */
    @Override public String toString() {
        return value;
    }
}
