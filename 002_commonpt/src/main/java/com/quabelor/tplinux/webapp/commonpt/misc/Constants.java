/*
 * Shared string constants for the commonpt actions. They cover store option keys, which are looked
 * up together with SUBAPP as the sub-application, request parameter names, header text and page
 * paths, so callers agree on the same literal text.
 */
package com.quabelor.tplinux.webapp.commonpt.misc;

/**
 * Generic constants for common_pt sub application.
 * 
 */
public interface Constants {

    /**
     * The folder, prefix and suffix keys are store options read through BASE.getStoreOption. The
     * SAFT file name is built from prefix + year + suffix inside that folder.
     */
    public static final String SAFT_REPORTS_TABLE = "saft_reports_log";
    public static final String SAFT_REPORTS_FOLDER_KEY = "saftptv2_files_folder";
    public static final String SAFT_REPORTS_FILE_PREFIX_KEY = "saftptv2_files_prefix";
    public static final String SAFT_REPORTS_FILE_SUFFIX_KEY = "saftptv2_files_suffix";
    public static final String SAFT_REPORTS_LIST_ACTION_CREATE_KEY = "saftptv2_action_create";

    /**
     * Sub application name
     */
    public static final String SUBAPP = "commonpt";

    /**
     * Pool name
     */
    public static final String POOL = "webapp";

    public static final String REQUEST_YEAR_PARAM = "year";
    public static final String REQUEST_CREATE_PARAM = "create";
    public static final String FILE_PARAM = "file";
    public static final String PATH_PARAM = "path";
    public static final String MIME_TYPE_PARAM = "mime-type";
    public static final String SAVE_PDF_PARAM = "save";
    public static final String POOL_PARAM = "pool";
    public static final String OK_PARAM = "ok";
    public static final String ID_PARAM = "id";
    public static final String URL_PARAM = "url";
    public static final String STORE_SELECTION_PARAM="storeSelection";
    public static final String SELECTOR_PARAM ="Selector";
    public static final String CONTENT_DISPOSITION_HEADER_PARAM="Content-disposition";
    /**
     * The bare file name is appended directly after this text to form the Content-disposition
     * header value.
     */
    public static final String CONTENT_DISPOSITION_FILE_ATTR="filename=";

    public static final String STORE_XML_FILE = "store.xml";
    
    public static final String CONF_KEY_KEEP_DAYS_PERIOD1 = "KEEP_DAYS_PERIOD_1";

    public static final String CONF_KEY_FUNCTIONALITY_SAVE2FILE_PATH = "save_invoices_path";

    public static final String PGSQL_SUBAPP = "postgresql";
    
    public static final String CONF_KEY_FUNCTIONALITY_SAVE2FILE = "save_invoices_to_file";
    public static final String SQL_INVOICE_NUMBER = "select get_invoice_number(?,?,?)";

    /**
     * Interface fields are implicitly public, static and final, so these two are as visible as the
     * others even without modifiers.
     */
    final static String DEFAULT_PAGE="/commonpt/main.html";
    /**
     * The message text is appended right after the colon. For example, the page becomes
     * "/commonpt/main.html?title=i18n:SAFT configuration correctly saved".
     */
    final static String DEFAULT_PAGE_QUERY_STRING="?title=i18n:"; 

}
