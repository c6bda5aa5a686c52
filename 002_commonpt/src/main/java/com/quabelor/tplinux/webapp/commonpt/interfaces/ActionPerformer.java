/*
 * Declares one operation that handles a request for a file id and returns a map.
 */
package com.quabelor.tplinux.webapp.commonpt.interfaces;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.util.Map;

public interface ActionPerformer {
	
	
	
	public Map perform(CRequest request, int fileId) throws Exception;
	


}
