/*
 * Message keys for invoice, credit note, SAFT configuration, basic configuration and POS outcomes.
 * Each constant carries an English text that toString returns. The SAFT persist action uses that
 * text as the message shown on the default page and inside SAFTProcessingException.
 */
package com.quabelor.tplinux.webapp.commonpt.misc;

/*
 * Contains i18n message keys.
 * 
 */

public enum I18NMessagesEnum {

    /* Invoice processing */
    INVOICE_PROCESSED ("Invoice correctly processed" ), /*
                                                         * Name of i18n key
                                                         * refers to common_pt
                                                         * expected message for
                                                         * this key is "Invoice
                                                         * correctly processed."
                                                         */
    INVOICE_ERROR_PROCESS ("Error on creating Invoice" ),

    INVOICE_ERROR_NO_CUST_FISCAL_NMBR ("No customer fiscal number" ),

    INVOICE_ERROR_WRONG_FISCAL_NMBR ("Wrong fiscal number" ),

    INVOICE_ERROR_ALREADY_PROCESSED ("Invoice already processed" ),

    INVOICE_ERROR_NOT_EXISTENT ("Invoice not existent" ),
    CREDIT_NOTE_PROCESSED ("Credit note correctly processed" ),
    CREDIT_NOTE_ERROR_PROCESS ("Error on creating Credit note" ),

    /* SAFT configuration */
    SAFT_CONFIG_CORRECTLY_SAVED ("SAFT configuration correctly saved" ),

    /**
     * Shown by the persist action for any failure other than SAFTProcessingException, including
     * bad tax level numbers and SQL errors.
     */
    SAFT_CONFIG_NOT_SAVED ("SAFT configuration was not saved" ),

    /**
     * Thrown by the persist action's doIt when the region parameter is absent or empty, before any
     * row is updated.
     */
    SAFT_CONFIG_REGION_UNDEFINED ("SAFT configuration region is not defined" ),
    
    /*BasicConfigActivation*/
    UPDATE_BASIC_CONFIG_SUCCESSFUL ("Basic configuration update successfully done" ),
    UPDATE_BASIC_CONFIG_UNSUCCESSFUL ("Failed Basic configuration update" ),
    UPDATE_BASIC_CONFIG_AUTHORIZATION_FAILED ("Authorization failed" ),
    UPDATE_BASIC_CONFIG_CLIENT_NOT_ACTIVATED ("Client not activated" ),
    
    /*POS config*/
    WRONG_NUMBER_OF_POSs("Wrong number of POSs"),
    UPDATE_POS_CONFIG_SUCCESSFUL ("POS configuration update successfully done" ),
    UPDATE_POS_CONFIG_UNSUCCESSFUL ("Failed POS configuration update" );



    /* declaration of enum to string */
    private String value;

    /**
     * Stores the text that toString hands back.
     */
    I18NMessagesEnum( String value ) {
        this.value = value;
    }

    /**
     * Returns the stored text rather than the constant name, so callers get the message itself.
     */
    @Override public String toString() {
        return value;
    }

}
