package com.quabelor.tplinux.webapp.commonpt.additionalconfig;

public enum AdditionalConfigContext {
	
	
	// folder containing the generated scripts
	SCRIPTS_FOLDER_KEY ( "config_scripts_folder" ),

	// prefix for the generated configuration scripts; also used for script retrieval
	SCRIPT_PREFIX ( "install" ),
	
	// subapp and subsubapp for the choice of the client
	SUBAPP ( "commonpt" ),
	SUB_SUBAPP ( "commonpt_config" ),
	CONFIG_ACTIVATED_CLIENT_KEY ( "config_activated_client" ),
	
	// global parameters keys
	ID ( "id" ),
	DEFAULT_PAGE ( "defaultpage" ),
	
	
	//==========================================================================================
	// 	parameters related to the configuration of the pools
	POS_NUMBER ( "posnumber" ), // db parameter name whose value is of the number of checkout terminals
	
	
	//==========================================================================================
	// parameters related to the configuration of the database
	UPDATE_DISCOUNT_TABLES ( "update_discount_tables" ), // db parameter name for discount tables
	UPDATE_ACCESS_CONTROL_TABLES ( "update_access_control_tables" ), // db parameter name for access control tables
	UPDATE_BASIC_CONF_TABLES ( "update_basic_conf_tables" ), // db parameter name for basic configuration tables
	
	// authorization code request value
	AUTHORIZATION_CODE ( "authorizationcode" ),
	
	// script for db configuration; key found in the "configtpl" db table and used to retrieve the filename of the
	// script
	CONFIG_DB_CONFIG_SCRIPT_KEY ( "config_db_install_script" ),

	// db config options
	CONFIG_DB_COMMAND_OPTION_POS_NUMBER ( "-gp" ),
	CONFIG_DB_COMMAND_OPTION_EXPORT ( "-aE" ),
	CONFIG_DB_COMMAND_OPTION_IMPORT ( "-aI" ),
	CONFIG_DB_COMMAND_OPTION_TABLES ( "-t" ),
	CONFIG_DB_COMMAND_OPTION_TABLES_DISCOUNTS ( "d" ),
	CONFIG_DB_COMMAND_OPTION_TABLES_ACCESS_CONTROL ( "w" ),
	CONFIG_DB_COMMAND_OPTION_TABLES_BASIC_TABLES ( "c" ),
	CONFIG_DB_COMMAND_OPTION_CLIENT ( "-c" ),
	CONFIG_DB_COMMAND_OPTION_SQL_OUTPUT ( "-mS" ),
	CONFIG_DB_COMMAND_OPTION_LOG ( "-mL" ),
	
	//==========================================================================================
	// parameters related to the configuration of the pos s
	// pos config options
	CONFIG_POS_COMMAND_OPTION_POS_NUMBER ( "-p" ),
	CONFIG_POS_COMMAND_OPTION_POS_ALL ( "A" ),
	CONFIG_POS_COMMAND_OPTION_CLIENT ( "-c" ),
	CONFIG_POS_COMMAND_OPTION_UPDATE ( "-u" ),
	CONFIG_POS_COMMAND_OPTION_UPDATE_LIBS ( "L" ),
	CONFIG_POS_COMMAND_OPTION_UPDATE_MATRIX ( "M" ),
	CONFIG_POS_COMMAND_OPTION_UPDATE_EPT ( "W" ),
	// request parameter names
	CONFIG_POS_REQ_PARAM_LIBS ( "update_pos_libs"),
	CONFIG_POS_REQ_PARAM_MATRIX ( "update_pos_matrix" ),
	CONFIG_POS_REQ_PARAM_EPT ( "update_pos_ept_conf" ),
	CONFIG_POS_SCRIPT_KEY ( "config_pos_install_script" ),
	
	// env variable name
	HOSTNAME ( "HOSTNAME" ),
	HOSTNAME_CLI_SUFFIX ( "_cli" );
	
	
	private String value = "";
	
	private AdditionalConfigContext ( final String s ) {
		
		this.value = s;
	}
	
	
	/**
	 * Returns the string value of this {@link AdditionalConfigContext}. <br>
	 * 
	 */
	public String toString () {
		
		return this.value;
	}
	

}
