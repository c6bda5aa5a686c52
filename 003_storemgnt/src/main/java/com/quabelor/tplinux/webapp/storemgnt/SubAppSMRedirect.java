/*
 * Routes requests for the store management form pages. It looks up each page family's page ids,
 * table, key column and SQL filter fragment in getPageInfo, then queries that table with the key
 * value from the request. redirect decides whether a request passes through unchanged, moves to
 * the family's list or text page, steps to the next or previous key, or goes back to formular.html
 * or the search page with an error marker. goOnDel chooses the record to show after a delete, and
 * getShow returns "1" or "hidden" from a max, min or count query. All methods are static and share
 * no state: each takes the JDBC connection and calls getPageInfo once per value it needs, which
 * runs one min-key query per call for a known family. Key values are bound through setKeyValue, as
 * numbers when the family's quote string is empty and as text otherwise.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;

import org.apache.cocoon.environment.Request;

/**
 * A holder of static helpers; its static fields are constants only.
 */
public class SubAppSMRedirect
{
	/**
	 * Inside redirect a local of the same name, taken from the request, shadows this field, so the
	 * URLs built there use the request's sub-application.
	 */
	static String subApp = "storemgnt";
	static String SVNid = "SVN$Id: SubAppSMRedirect.java 7706 2008-03-11 08:53:36Z devuser $";

	/**
	 * Returns either oRequest itself, possibly with its id and key parameters changed in place, or
	 * a new CRequest that points elsewhere. Any exception raised inside the try block is caught
	 * and turned into a main.html error request, so only exceptions thrown before that block reach
	 * the caller.
	 */
	public static CRequest redirect( CRequest oRequest, Connection cConn )throws Exception
	{
		// Requests for pages ending in Delete.html are returned untouched, before any database
		// lookup.
		if( oRequest.getPageInSubApp().endsWith( "Delete.html" ))
		{
			return( oRequest );
		}

		String sID_local = oRequest.getParameter( "id" );
		// Starts equal to the submitted id. The page changes, and access is checked, only when a
		// branch below assigns a different id.
		String sID_local_next = sID_local;
		String sContextPath = oRequest.getRequest().getContextPath();
		// Target of the catch block that displays errors.
		String sOrgAppl = sContextPath + "/storemgnt/main.html";
		String subApp = oRequest.getSubApp();
		StringBuffer sUrl = new StringBuffer();
		boolean bSaveAs = false;
		// Set to a non-zero value to print the trace lines to standard output.
		int iDebug = 0;


		// Mode 1 makes getPageInfo match families by id prefix, so the New and numbered variants
		// of an id map to the same family.
		int iMode = 1;

		// Level 3 returns the filter as an " and ..." fragment that follows an existing where
		// condition; level 4 returns it as " where ..." to stand alone. Only sPageWhere is fetched
		// at level 3 here, because every query below appends it after "where key ...".
		int iLevelShort = 3;
		int iLevelFull = 4;

		// Slot indices into the array that getPageInfo fills; they must match the idx constants
		// declared there.
		int idxMain = 0;

		int idxList = 1;
		int idxText = 2;
		int idxForm = 3;
		int idxTextField = 4;

		int idxKey = 5;
		int idxTable = 6;
		int idxQuote = 7;
		int idxWhere = 8;
		int idxSearchPage = 10;

		String sPageMain = null;
		String sPageList = null;
		String sPageText = null;
		String sPageForm = null;
		String sPageTextField = null;
		String sPageKey = "";
		String sPageTable = null;
		String sPageQuote = null;
		String sPageWhere = null;
		String sPageMainPage = null;
		String sNewKeyValue = null;

		String sLocalPageKey = "";

		try
		{
			// With bSaveAs false, this overload returns the same values as the five-argument one.
			sPageMain = getPageInfo( sID_local, idxMain, iMode, iLevelFull, cConn, bSaveAs );
			if( iDebug != 0 )
				System.out.println( "SubAppSMRedirect sPageMain Val = " + sPageMain );


			sPageList = getPageInfo( sID_local, idxList, iMode, iLevelFull, cConn, bSaveAs );
			sPageText = getPageInfo( sID_local, idxText, iMode, iLevelFull, cConn, bSaveAs );
			sPageForm = getPageInfo( sID_local, idxForm, iMode, iLevelFull, cConn );
			sPageTextField = getPageInfo( sID_local, idxTextField, iMode, iLevelFull, cConn );
			sPageKey = getPageInfo( sID_local, idxKey, iMode, iLevelFull, cConn );
			sPageTable = getPageInfo( sID_local, idxTable, iMode, iLevelFull, cConn );
			sPageQuote = getPageInfo( sID_local, idxQuote, iMode, iLevelFull, cConn );
			sPageWhere = getPageInfo( sID_local, idxWhere, iMode, iLevelShort, cConn );
			// Slot 10 holds the search page; for an id of no family it is null, because
			// getPageInfo leaves that slot unset.
			sPageMainPage = getPageInfo( sID_local, idxSearchPage, iMode, iLevelFull, cConn );



			if( iDebug != 0 )
				System.out.println( "SubAppSMRedirect sPageList Val = " + sPageList );

			if( iDebug != 0 )
				System.out.println( "*********** Entering SubAppSMRedirect class is called with id" + sID_local + " Key:" + sPageKey + "********************" );

			// read the key value of the current record
			if( oRequest.getParameter( sPageKey ) != null )
			{
				// Trimmed, so spaces around a typed key do not affect the lookups. When the
				// parameter is missing, the key stays empty.
				sLocalPageKey = oRequest.getParameter( sPageKey ).trim();
			}

			if( iDebug != 0 )
				System.out.println( "*********** SubAppSMRedirect class: keyval" + sLocalPageKey );



			// Because the test uses startsWith, a form id such as SMMDaccountMntNew also enters,
			// since it begins with the list id SMMDaccountMnt. Ids ending in SaveAs skip all
			// routing and are returned as they are.
			if( ( sID_local.startsWith( sPageList ) || sID_local.startsWith( sPageText ) ) && !sID_local.endsWith( "SaveAs" ) )
			{


				// A New page opened without a key shows an empty form (its save without a key is refused below).
				if( sID_local.endsWith( "New" ) && ( ( sLocalPageKey == null ) || sLocalPageKey.equals( "" ) ) && oRequest.getPageInSubApp().equals( "formular.html" ) )
				{
					return( oRequest );
				}

				// Computed once, before the branches, so that both the non-numeric check just
				// below and the duplicate check at the end of this block can use it. For example,
				// an unquoted employee key "abc" gives -1.
				int iValid = isKeyValid( oRequest, cConn, sID_local, sPageForm, sPageKey, sLocalPageKey, sPageTable, sPageQuote, sPageWhere );

				// A non-numeric key typed on the form page of a family with an unquoted key sends
				// the user back to formular.html with the error_int marker on the key field. The
				// reset-cashier family is excluded here; its form id is its main page.
				if( sID_local.equals( sPageForm ) && !( sID_local.startsWith( "SMMDEmpResetCashier" ) ) && !( sLocalPageKey.equals( "" ) ) && iValid == -1 )
				{
					sUrl.append( sContextPath ).append( "/" ).append( subApp ).append( "/formular.html?id=" );
					sUrl.append( sID_local ).append( "&" ).append( sPageKey ).append( "_error=i18n:error_int" );

					CRequest reqReplace = new CRequest( sUrl.toString() );
					Enumeration eNames;
					// Copies every submitted parameter onto the new request, so the form is shown
					// again with what the user typed.
					for( eNames = oRequest.getParameterNames(); eNames.hasMoreElements(); )
					{
						String sName = ( String ) eNames.nextElement();
						reqReplace.replaceParameter( sName, oRequest.getParameter( sName ) );
					}

					reqReplace.replaceParameter( "id", sID_local );
					return( reqReplace );
				}



				if( iDebug != 0 )
					System.out.println( "sPageKey(" + sPageKey + ") Value is " + sLocalPageKey );

				// A listReport parameter sends the request straight to the family's search page
				// with the id. Except for the reset-cashier family, it also adds a newEntryHref
				// link to formular.html for the family's form page.
				if( oRequest.getParameter( "listReport" ) != null )
				{
					sUrl.append( sContextPath ).append( "/" ).append( subApp ).append( "/" );
					sUrl.append( sPageMainPage );

					CRequest reqReplace = new CRequest( sUrl.toString() );
					reqReplace.replaceParameter( "id", sID_local );

					if( !( sID_local.startsWith( "SMMDEmpResetCashier" ) ) )
					{
						reqReplace.addParameter( "newEntryHref", "formular.html?id=" +
							sPageForm + "&redirectClass=com.%2B.SubAppSMRedirect" );
					}
					if( iDebug != 0 )
						System.out.println( "Sending to report Page" + sUrl );

					return( reqReplace );
				}



				// Reached when no key was given but lastId is present. A New id goes back to its
				// form with the invalidEntry marker; any other id goes to the search page with a
				// new-entry link.
				if( ( ( sLocalPageKey == null ) || ( sLocalPageKey.length() == 0 ) ) &&
					( oRequest.getParameter( "lastId" ) != null ) )
				{
					CRequest reqReplace;
					if( sID_local.endsWith( "New" ) )
					{
						sUrl.append( sContextPath ).append( "/" ).append( subApp ).append( "/formular.html?id=" );
						sUrl.append( sID_local ).append( "&" ).append( sPageKey ).append( "_error=i18n:invalidEntry" );

						reqReplace = new CRequest( sUrl.toString() );
						if( iDebug != 0 )
							System.out.println( "Sending to new Page" + sUrl );

						return( reqReplace );
					}
					else
					{
						if( iDebug != 0 )
							System.out.println( "Sending to main Page" + sUrl );
						reqReplace = new CRequest( sContextPath + "/" + subApp + "/" + sPageMainPage );
						reqReplace.replaceParameter( "id", sID_local );
						reqReplace.addParameter( "newEntryHref", "formular.html?id=" +
							sPageForm + "&redirectClass=com.%2B.SubAppSMRedirect" );

						return( reqReplace );
					}
				}

				if( iDebug != 0 )
					System.out.println( "subAppRedirect: keyValue " + sLocalPageKey + "is not null, Val = " + sLocalPageKey );

				// Checks that the key exists, limited by the level 3 filter. For a reset-cashier
				// id this reads "select * from employee where empnmbr= ? and activepos!= 0 ".
				String sQuery1 = "select * from " + sPageTable + " where " + sPageKey + "= ?";
				String sQuery2 = sQuery1 + sPageWhere;

				if( iDebug != 0 )
					System.out.println( "SubAppRedirect: query = " + sQuery2 );

				PreparedStatement pstmt = cConn.prepareStatement( sQuery2 );
				try
				{
				// A binding failure, such as BigDecimal rejecting a non-numeric key for a numeric
				// family, throws here and ends in the catch block, which redirects to main.html.
				setKeyValue( pstmt, 1, sPageQuote, sLocalPageKey );
				ResultSet resultSet = pstmt.executeQuery();

				// If the record exists, the next page is the family's list or text page, whichever
				// subAppNextPage picks by row count. If not, a text-page id moves to the
				// text-field page and a list-page id to the form page. The text test comes first
				// because a text id such as SMMDaccountMnt1 also starts with the list id
				// SMMDaccountMnt. For a form id like SMMDaccountMntNew with an unused key, the
				// list branch yields the same id, so the page does not change.
				if( resultSet.next() )
				{
					sID_local_next = subAppNextPage( oRequest, cConn );

					if( iDebug != 0 )
						System.out.println( "newId will be " + sID_local_next );

					if( iDebug != 0 )
						System.out.println( "key(" + sPageKey + ")in if loop is = " + resultSet.getString( 1 ) );

				}
				else if( sID_local.startsWith( sPageText ) )
				{
					sID_local_next = sPageTextField;
					if( iDebug != 0 )
						System.out.println( "Key " + sLocalPageKey + "Does not exist... Redirecting to " + sID_local_next + "page(TextField)" );

				}
				else if( sID_local.startsWith( sPageList ) )
				{
					sID_local_next = sPageForm;
					if( iDebug != 0 )
						System.out.println( "Key " + sLocalPageKey + "Does not exist... Redirecting to " + sID_local_next + "page(ListBox)" );

				}

				}
				finally
				{
					pstmt.close();
				}

				// Stays null unless direction is next or prev; the neighbour query further down
				// runs only when it is set.
				PreparedStatement pStmtDeDup = null;
				// A missing direction is treated as empty, so no neighbour query is built.
				String direction = oRequest.getParameter( "direction" );

				if( direction == null )
					direction = "";

				StringBuffer query = new StringBuffer( "SELECT " );
				query.append( sPageKey );
				query.append( " from " );
				query.append( sPageTable );

				if( iDebug != 0 )
					System.out.println( "dir is " + direction );

				if( iDebug != 0 )
					System.out.println( "redirectClass is " + oRequest.getParameter( "redirectClass" ) );

				// look up the neighbouring key when browsing forward or backward
				if( direction.equals( "next" ) )
				{
					// Finds the smallest key above the current one. With keys 10, 20 and 30,
					// current 20 gives 30; current 30 gives no row, and the request parameters
					// stay as they were. "order by 1" sorts on the single selected key column.
					query.append( " where " ).append( sPageKey ).append( ">" );
					query.append( "?" );
					query.append( sPageWhere ).append( " order by 1" ).append( " limit 1" );
				}
				else if( direction.equals( "prev" ) )
				{
					// Finds the largest key below the current one, by sorting in descending order
					// and taking one row.
					query.append( " where " ).append( sPageKey ).append( "<" );
					query.append( "?" );
					query.append( sPageWhere ).append( " order by 1" ).append( " desc limit 1" );
				}

				if( direction.equals( "next" ) || direction.equals( "prev" ) )
				{
					pStmtDeDup = cConn.prepareStatement( query.toString() );
					setKeyValue( pStmtDeDup, 1, sPageQuote, sLocalPageKey );
					if( iDebug != 0 )
						System.out.println( "query is " + query );
				}

				String sRedirectClass = null;

				if( pStmtDeDup != null )
				{
					ResultSet rset = pStmtDeDup.executeQuery( );
					if( rset.next() )
					{
						// redirectClass is read before the parameters matched by
						// getParameterNamesLike(null) are deleted, so it can be added back
						// together with the original id and the neighbour key.
						sRedirectClass = oRequest.getParameter( "redirectClass" );

						oRequest.deleteParameter( oRequest.getParameterNamesLike( null ) );
						oRequest.addParameter( "id", sID_local );
						oRequest.addParameter( "redirectClass", sRedirectClass );
						oRequest.addParameter( sPageKey, rset.getString( 1 ) );

						if( iDebug != 0 )
							System.out.println( "Next page values are , key = " + sPageKey + " val = " + rset.getString( 1 ) );

					}
					pStmtDeDup.close();
				}

				if( iDebug != 0 )
					System.out.println( "Before Check access rights... newID = " + sID_local_next + " id = " + sID_local );

				// Access is checked only when the page changes, and it is checked for
				// formular.html with the new id. On refusal the id stays and
				// the key parameter carries the error_not_found marker.
				if( !sID_local_next.equals( sID_local ) )
				{
					Request oReq = oRequest.getRequest();
					CRequest oRegEx = new CRequest( "formular.html" );

					oRegEx.addParameter( "id", sID_local_next );

					// Only the first element of the returned array is read, cast to a Boolean
					// access flag.
					Object[] oResult = com.quabelor.tplinux.webapp.base.BASE.mayAccessURI( cConn, oRegEx, oReq.getSession(), oRequest.getSubApp() );
					if( !( ( Boolean ) oResult[0] ).booleanValue() )
					{

						if( iDebug != 0 )
							System.out.println( "getFromID: no access to url " + oRegEx );
						oRequest.addParameter( sPageKey, "i18n:error_not_found" );

					}
					else
					{
						// The new page id replaces id, and the key as submitted (sLocalPageKey) is
						// added to the request.
						oRequest.replaceParameter( "id", sID_local_next );
						oRequest.addParameter( sPageKey, "" + sLocalPageKey );
					}
				}

				if( iDebug != 0 )
					System.out.println( "After Check access rights... newID = " + sID_local_next + " id = " + sID_local );

				if( iDebug != 0 )
					System.out.println( "After Check Last Id= " + oRequest.getParameter( "lastId" ) );

				// Applies only to a form-page request whose page would change, which means the key
				// was found. With lastId present and iValid -2, the user is sent back to the form
				// with the entryExists marker. On the copy, id is set back to the form id, because
				// the access check above may already have replaced id in oRequest with the list or
				// text page.
				if( ( sID_local.equals( sPageForm ) ) && !sID_local_next.equals( sID_local ) )
				{
					if( ( ( oRequest.getParameter( "lastId" ) ) != null ) && ( iValid == -2 ) )
					{
						sUrl.append( sContextPath ).append( "/" ).append( subApp ).append( "/formular.html?id=" );
						sUrl.append( sID_local ).append( "&" ).append( sPageKey ).append( "_error=i18n:entryExists" );

						CRequest reqReplace = new CRequest( sUrl.toString() );
						Enumeration eNames;
						for( eNames = oRequest.getParameterNames(); eNames.hasMoreElements(); )
						{
							String sName = ( String ) eNames.nextElement();
							reqReplace.replaceParameter( sName, oRequest.getParameter( sName ) );
						}

						reqReplace.replaceParameter( "id", sID_local );
						return( reqReplace );
					}
				}
			}

		}
		catch( Exception e )
		{
			if( iDebug != 0 )
				System.out.println( "Caught the exception. e = " + e );

			// Every exception above ends here. The request is replaced by main.html with the
			// exception text in its title, the original id, an invalidEntry marker on the key
			// field and a back-button label. If the failure came before the key lookup, sPageKey
			// is still "", so the marker parameter is named "_error".
			oRequest = new CRequest( sOrgAppl + "?title=" + "i18n:invalidEntry ..." + e.toString() );
			oRequest.replaceParameter( "id", sID_local );


			oRequest.addParameter( sPageKey + "_error", "i18n:invalidEntry" );
			oRequest.addParameter( "backbutton", "i18n:go-back" );
		}

		if( iDebug != 0 )
			System.out.println( "Returning from subappsm redirect.... id= :" + oRequest.getParameter( "id" ) + ":" );

		return( oRequest );
	}


	/**
	 * Returns "1" when the query's first column is non-null and non-empty, and "hidden" otherwise.
	 * For picr, the outer condition compares the family's current max key with the submitted key.
	 * With keys 1, 5 and 9, key 5 gives MAX 9 and "1". Key 9 fails the condition for every row,
	 * MAX over no rows is NULL, and the result is "hidden". picl works the same way with MIN.
	 */
	public static String getShow( String paramId, CRequest creq, Connection conn ) throws Exception
	{
		String sID_local = creq.getParameter( "id" );

		String ret = "hidden";
		int debug = 0;
		String SHOW_DEFAULT = "0xBEEFDEAD";
		String SHOWPREV = "0xBEEFDEAD";
		String SHOWNEXT = "0xBEEFDEAD";

		String sPageList = "";
		String sPageText = "";

		String sPageKey = "";
		String sPageTable = "";

		String sPageQuote = "";
		String sPageWhere = "";
		String sPageLastWhere = "";

		StringBuffer query = new StringBuffer();

		int iMode = 1;

		int iLevelShort = 3;
		int iLevelFull = 4;

		int idxList = 1;
		int idxText = 2;
		int idxKey = 5;
		int idxTable = 6;
		int idxQuote = 7;
		int idxWhere = 8;

		sPageList = getPageInfo( sID_local, idxList, iMode, iLevelShort, conn );
		sPageText = getPageInfo( sID_local, idxText, iMode, iLevelShort, conn );
		sPageKey = getPageInfo( sID_local, idxKey, iMode, iLevelShort, conn );
		sPageTable = getPageInfo( sID_local, idxTable, iMode, iLevelShort, conn );
		sPageQuote = getPageInfo( sID_local, idxQuote, iMode, iLevelShort, conn );
		sPageWhere = getPageInfo( sID_local, idxWhere, iMode, iLevelShort, conn );
		// The same filter fetched at level 4 (" where ...") for the subquery, which has no
		// condition of its own. sPageWhere, at level 3 (" and ..."), follows the outer "!= ?".
		sPageLastWhere = getPageInfo( sID_local, idxWhere, iMode, iLevelFull, conn );


		if( sID_local.startsWith( sPageText ) || sID_local.startsWith( sPageList ) )
		{
			String sKeyValueLocal = creq.getParameter( sPageKey );

			if( paramId.equals( "picr" ) )
			{
				query.append( "SELECT MAX(" ).append( sPageKey ).append( ") FROM " ).append( sPageTable );
				query.append( " WHERE (SELECT MAX(" ).append( sPageKey ).append( ") " ).append( "FROM " );
				query.append( sPageTable ).append( sPageLastWhere ).append( ") != " );
				query.append( "?" ).append( sPageWhere );
			}
			else if( paramId.equals( "picl" ) )
			{
				query.append( "SELECT MIN(" ).append( sPageKey ).append( ") FROM " ).append( sPageTable );
				query.append( " WHERE (SELECT MIN(" ).append( sPageKey ).append( ") FROM " );
				query.append( sPageTable ).append( sPageLastWhere ).append( ") != " );
				query.append( "?" ).append( sPageWhere );
			}
			else if( paramId.equals( "deptlink" ) || paramId.equals( "deptlink_a" ) )
			{
				// Counts the dept rows at level 2; this query has no placeholder, so no key is
				// bound.
				query.append( "SELECT COUNT(" ).append( sPageKey ).append( ") FROM " ).append( sPageTable );
				query.append( " where level=2" );

			}

			if( debug != 0 )
				System.out.println( "paramId  :" + paramId + ":" );

			if( debug != 0 )
				System.out.println( "showquery is :" + query + ":" );

			PreparedStatement pstmt = conn.prepareStatement( query.toString() );
			// Only the picr and picl queries contain a placeholder to bind.
			if( paramId.equals( "picr" ) || paramId.equals( "picl" ) )
				setKeyValue( pstmt, 1, sPageQuote, sKeyValueLocal );
			ResultSet resultSet = pstmt.executeQuery();

			if( resultSet.next() )
			{
				if( ( resultSet.getString( 1 ) != null ) && !( resultSet.getString( 1 ).equals( "" ) ) )
					ret = "1";
			}
			pstmt.close();
		}

		if( debug != 0 )
			System.out.println( "RETURNING  :" + ret + ":" );

		return ret;
	}

	/**
	 * Builds the request shown after the record whose key was submitted is deleted. It takes the
	 * next higher key if there is one, otherwise the lowest other key, otherwise the family's
	 * search page. Example: with keys 3, 7 and 12, deleting 7 gives 12; deleting 12 finds no
	 * higher key, so the second query returns 3.
	 */
	public static CRequest goOnDel( CRequest oRequest, Connection conn ) throws Exception
	{
		String sID_local_next = "";
		String sContextPath = oRequest.getRequest().getContextPath();
		String sSubApp = oRequest.getSubApp();

		// A relative formular.html request; redirectClass is the only parameter copied over from
		// oRequest.
		CRequest oRequestAll = new CRequest( "formular.html?" );

		String sID_local = oRequest.getParameter( "id" );
		StringBuffer sQuery = new StringBuffer();

		int iDebug = 0;

		String sPageForm = "";

		String sPageKey = "";
		String sPageTable = "";

		String sPageQuote = "";
		String sPageWhere = "";
		String sPageMainPage = "";
		String sPageValue = "";

		int iMode = 1;

		int iLevelShort = 3;
		int iLevelFull = 4;

		int idxForm = 3;
		int idxKey = 5;
		int idxTable = 6;
		int idxQuote = 7;
		int idxWhere = 8;
		int idxSearchPage = 10;

		sPageForm = getPageInfo( sID_local, idxForm, iMode, iLevelShort, conn );
		sPageKey = getPageInfo( sID_local, idxKey, iMode, iLevelShort, conn );
		sPageTable = getPageInfo( sID_local, idxTable, iMode, iLevelShort, conn );
		sPageQuote = getPageInfo( sID_local, idxQuote, iMode, iLevelShort, conn );
		sPageWhere = getPageInfo( sID_local, idxWhere, iMode, iLevelShort, conn );
		sPageMainPage = getPageInfo( sID_local, idxSearchPage, iMode, iLevelFull, conn );

		sPageValue = oRequest.getParameter( sPageKey );


		oRequestAll.copyParameter( oRequest, new String[] {"redirectClass"} );

		// prefer the record following the deleted one
		sQuery.append( "SELECT " ).append( sPageKey ).append( " from " ).append( sPageTable ).append( " where " );
		sQuery.append( sPageKey ).append( ">" ).append( "?" );
		sQuery.append( sPageWhere ).append( " order by 1" ).append( " limit 1" );

		if( iDebug != 0 )
			System.out.println( "SuAppSMRedirect: goOnDel: query = " + sQuery );


		PreparedStatement pstmt = conn.prepareStatement( sQuery.toString() );
		setKeyValue( pstmt, 1, sPageQuote, sPageValue );
		ResultSet resultSet = pstmt.executeQuery();

		if( resultSet.next() )
		{
			// The page id, list or text, comes from subAppNextPage, which counts the family's rows
			// again using the id in oRequest.
			sID_local_next = subAppNextPage( oRequest, conn );

			if( iDebug != 0 )
				System.out.println( "SuAppSMRedirect: goOnDel:Found default record in goOnDel... " );
			oRequestAll.addParameter( "id", sID_local_next );
			oRequestAll.addParameter( sPageKey, resultSet.getString( 1 ) );
		}
		else
		{
			if( iDebug != 0 )
				System.out.println( "SuAppSMRedirect: goOnDel:Looking for another record" );
			// The buffer is cleared and reused. This fallback excludes the deleted key instead of
			// requiring a higher one.
			sQuery.delete( 0, sQuery.length() );

			sQuery.append( "SELECT " ).append( sPageKey ).append( " from " ).append( sPageTable );
			sQuery.append( " where " ).append( sPageKey ).append( "!=" ).append( "?" );
			sQuery.append( sPageWhere ).append( " order by	1" ).append( " limit 1" );

			if( iDebug != 0 )
				System.out.println( "SuAppSMRedirect: goOnDel: another query = " + sQuery );


			PreparedStatement pstmt2 = conn.prepareStatement( sQuery.toString() );
			setKeyValue( pstmt2, 1, sPageQuote, sPageValue );
			ResultSet resultSet2 = pstmt2.executeQuery();

			if( resultSet2.next() )
			{
				if( iDebug != 0 )
					System.out.println( "SuAppSMRedirect: goOnDel:Found another record" );

				oRequestAll.addParameter( "id", subAppNextPage( oRequest, conn ) );
				oRequestAll.addParameter( sPageKey, resultSet2.getString( 1 ) );
			}
			else
			{
				if( iDebug != 0 )
					System.out.println( "SuAppSMRedirect: goOnDel:No Record found..." );

				// No other record is left, so go to the search page with a link for a new entry.
				oRequestAll = new CRequest( sContextPath + "/" + sSubApp + "/" + sPageMainPage + "?newEntryHref=" + "formular.html?id=" + sPageForm );
				oRequestAll.deleteParameter( sPageKey );

			}
			pstmt2.close();
		}

		pstmt.close();
		return oRequestAll;
	}

	/**
	 * Chooses between the family's list page and text page by counting its rows under the level 4
	 * filter and comparing the count with the selectMax store option. For example, with selectMax
	 * 100, 150 rows give the text page and exactly 100 rows give the list page. A non-numeric
	 * option makes Integer.parseInt throw NumberFormatException.
	 */
	public static String subAppNextPage( CRequest oRequest, Connection cConn ) throws SQLException
	{
		String sID_local = oRequest.getParameter( "id" );
		String sNewID = "";


		String sPageList = null;
		String sPageText = null;

		String sPageKey = null;
		String sPageTable = null;

		String sPageWhere = null;

		int iDebug = 0;
		int selectMax = 0;
		int iNoOfRec = 0;

		int iMode = 1;

		int iLevelFull = 4;

		int idxList = 1;
		int idxText = 2;

		int idxKey = 5;
		int idxTable = 6;

		int idxWhere = 8;

		sPageList = getPageInfo( sID_local, idxList, iMode, iLevelFull, cConn );
		sPageText = getPageInfo( sID_local, idxText, iMode, iLevelFull, cConn );

		sPageKey = getPageInfo( sID_local, idxKey, iMode, iLevelFull, cConn );
		sPageTable = getPageInfo( sID_local, idxTable, iMode, iLevelFull, cConn );

		sPageWhere = getPageInfo( sID_local, idxWhere, iMode, iLevelFull, cConn );

		if( iDebug != 0 )
			System.out.println( "*************" + "subAppNextPage in subAppRedirect is called " + sID_local + "***************" );


		selectMax = Integer.parseInt( BASE.getStoreOption( cConn, "selectMax", "base" ) );

		if( iDebug != 0 )
			System.out.println( "subAppNextPage: selectMax = " + selectMax );

		// The level 4 filter starts with " where " because the statement has no condition of its
		// own. COUNT without grouping always yields one row, so the result of next() is not
		// checked.
		PreparedStatement pstmt = cConn.prepareStatement( "SELECT COUNT(" + sPageKey + ") from " + sPageTable + sPageWhere );
		ResultSet resultSet = pstmt.executeQuery();
		resultSet.next();

		iNoOfRec = resultSet.getInt( 1 );

		if( iDebug != 0 )
			System.out.println( "subAppNextPage:No of records = " + iNoOfRec );

		resultSet.close();
		pstmt.close();

		// too many records for a list box: switch to the text field page
		if( iNoOfRec > selectMax )
		{
			sNewID = sPageText;
		}
		else
		{
			sNewID  = sPageList;
		}

		if( iDebug != 0 )
			System.out.println( "*************" + " Returning from subAppNextPage in SubAbbSMRedirect.java " + sID_local + "***************" );

		return sNewID;
	}

	/**
	 * Shortcut that never applies the SaveAs variants.
	 */
	public static String getPageInfo( String sID_local, int iIndex, int iMode, int iLevel, Connection cConnection ) throws SQLException
	{
		return( getPageInfo( sID_local, iIndex, iMode, iLevel, cConnection, false ) );
	}

	// Returns the page, table or SQL fragment stored at iIndex for the page family of sID_local.
	public static String getPageInfo( String sID_local, int iIndex, int iMode, int iLevel, Connection cConnection, boolean bSaveAs ) throws SQLException
	{
		// Twenty slots, of which 0 to 10 are used. Slots 0 to 8 start as "", so an unmatched id
		// returns "" for them, while slots 9 and 10 stay null unless set. An index of 20 or more
		// throws ArrayIndexOutOfBoundsException.
		String[] sPage = new String[20];

		StringBuffer sQueryPrev = new StringBuffer();

		PreparedStatement pStmtDeDup = null;
		ResultSet rset = null;


		// Mode 1 matches by prefix, adding a test on the last character for the numbered item,
		// dept and extraPLU families. Mode 2 matches only the exact list id. Any other mode
		// matches no family.
		int iModeJob = 1;
		int iModeSecond = 2;

		int iLevelShort = 3;

		int idxMain = 0;
		int idxList = 1;
		int idxText = 2;
		int idxForm = 3;
		int idxTextField = 4;
		int idxKey = 5;
		int idxTable = 6;
		int idxQuote = 7;
		int idxWhere = 8;

		int idxResult = 9;
		int idxSearchPage = 10;

		// Each filter comes in two forms. The " and " form is returned at level 3 to follow an
		// existing condition; the " where " form is returned at other levels to stand alone.
		String sNoDelAct = " and activepos!= 0 ";
		String sNoDel = " where activepos!= 0 ";

		String sLevel0Act = " and level=0 ";
		String sLevel0 = " where level=0 ";

		String sLevel1Act = " and level=1 ";
		String sLevel1 = " where level=1 ";

		String sLevel2Act = " and level=2 ";
		String sLevel2 = " where level=2 ";

		String sLevel3Act = " and level=3 ";
		String sLevel3 = " where level=3 ";

		sPage[idxMain] = "";
		sPage[idxList] = "";
		sPage[idxText] = "";
		sPage[idxForm] = "";
		sPage[idxTextField] = "";

		sPage[idxKey] = "";
		sPage[idxTable] = "";
		sPage[idxQuote] = "";
		sPage[idxWhere] = "";


		// The branches are tried in order and the first match wins. In mode 1, SMMDaccountMntNew
		// and SMMDaccountMnt1 both match here and yield table account with the quoted key
		// accountnmbr; in mode 2 only SMMDaccountMnt matches.
		if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDaccountMnt" ) ) ||
			( ( iMode == iModeSecond ) && sID_local.equals( "SMMDaccountMnt" ) ) )
		{
			sPage[idxMain] = "SMMDaccountmain";
			sPage[idxList] = "SMMDaccountMnt";
			sPage[idxText] = "SMMDaccountMnt1";
			sPage[idxForm] = "SMMDaccountMntNew";
			sPage[idxTextField] = "SMMDaccountMnt1New";
			sPage[idxKey] = "accountnmbr";
			sPage[idxTable] = "account";
			sPage[idxQuote] = "\'";
			sPage[idxSearchPage] = "Caccountsearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}
		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDcustomerMnt" ) ) || ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDcustomerMnt" ) ) )
		{
			sPage[idxMain] = "SMMDcustomermain";
			sPage[idxList] = "SMMDcustomerMnt";
			sPage[idxText] = "SMMDcustomerMnt1";
			sPage[idxForm] = "SMMDcustomerMntNew";
			sPage[idxTextField] = "SMMDcustomerMnt1New";
			sPage[idxKey] = "custnmbr";
			sPage[idxTable] = "customer";
			sPage[idxQuote] = "\'";
			sPage[idxSearchPage] = "Ccustomersearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}
		else if( ( ( iMode == iModeJob ) && ( sID_local.startsWith( "SMMDempBasic" ) || sID_local.startsWith( "SMMDempNoDelete" ) ) ) ||
		         ( ( iMode == iModeSecond ) && ( sID_local.equals( "SMMDempBasic" ) || sID_local.equals( "SMMDempNoDelete" ) ) ) )
		{
			sPage[idxMain] = "SMMDempBasicmain";
			sPage[idxList] = "SMMDempBasic";
			sPage[idxText] = "SMMDempBasic1";
			sPage[idxForm] = "SMMDempBasicNew";
			sPage[idxTextField] = "SMMDempBasic1New";
			sPage[idxKey] = "empnmbr";
			sPage[idxTable] = "employee";
			sPage[idxQuote] = "";
			sPage[idxSearchPage] = "Cemployeesearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}
		else if( ( ( iMode == iModeJob ) && ( sID_local.startsWith( "SMMDEmpResetCashier" ) ) ) ||
				 ( ( iMode == iModeSecond ) && ( sID_local.equals( "SMMDEmpResetCashier" ) ) ) )
		{
			sPage[idxMain] = "SMMDEmpResetCashiermain";
			sPage[idxList] = "SMMDEmpResetCashier";
			sPage[idxText] = "SMMDEmpResetCashier1";
			// The form and text-field pages both point to the main page. redirect separately
			// excludes this family from its non-numeric-key error and from the new-entry links it
			// adds.
			sPage[idxForm] = "SMMDEmpResetCashiermain";
			sPage[idxTextField] = "SMMDEmpResetCashiermain";
			sPage[idxKey] = "empnmbr";
			sPage[idxTable] = "employee";
			sPage[idxQuote] = "";
			// Rows with activepos 0 are left out of every lookup for this family, including the
			// min-key query.
			sPage[idxWhere] = iLevel == iLevelShort ? sNoDelAct : sNoDel;
			sPage[idxSearchPage] = "CEmpResetCashierSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] ).append( " where activepos!= 0 " );
		}

		else if( ( ( iMode == iModeJob ) && ( sID_local.startsWith( "SMMDpinMnt" ) ) ) || ( ( iMode == iModeSecond ) && ( sID_local.equals( "SMMDpinMnt" ) ) ) )
		{
			sPage[idxMain] = "SMMDpinMntmain";
			sPage[idxList] = "SMMDpinMnt";
			sPage[idxText] = "SMMDpinMnt1";
			sPage[idxForm] = "SMMDpinMntmain";
			sPage[idxTextField] = "SMMDpinMntmain";
			sPage[idxKey] = "empnmbr";
			sPage[idxTable] = "employee";
			sPage[idxQuote] = "";
			sPage[idxWhere] = "";
			sPage[idxSearchPage] = "CEmpPinMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDhierarchyLevel1" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDhierarchyLevel1s" ) ) )
		{
			sPage[idxMain] = "SMMDhierarchyLevel1main";
			sPage[idxList] = "SMMDhierarchyLevel1s";
			sPage[idxText] = "SMMDhierarchyLevel1n";
			sPage[idxForm] = "SMMDhierarchyLevel1sNew";
			sPage[idxTextField] = "SMMDhierarchyLevel1sNew";
			sPage[idxKey] = "deptnmbr";
			sPage[idxTable] = "dept";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = iLevel == iLevelShort ? sLevel1Act : sLevel1;
			sPage[idxSearchPage] = "ChierarchyLevel1Search.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] ).append( sLevel1 );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDhierarchyLevel2" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDhierarchyLevel2s" ) ) )
		{
			sPage[idxMain] = "SMMDhierarchyLevel2main";
			sPage[idxList] = "SMMDhierarchyLevel2s";
			sPage[idxText] = "SMMDhierarchyLevel2n";
			sPage[idxForm] = "SMMDhierarchyLevel2sNew";
			sPage[idxTextField] = "SMMDhierarchyLevel2nNew";
			sPage[idxKey] = "deptnmbr";
			sPage[idxTable] = "dept";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = iLevel == iLevelShort ? sLevel2Act : sLevel2;
			sPage[idxSearchPage] = "ChierarchyLevel2Search.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] ).append( sLevel2 );
		}
		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDhierarchyLevel3" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDhierarchyLevel3s" ) ) )
		{
			sPage[idxMain] = "SMMDhierarchyLevel3main";
			sPage[idxList] = "SMMDhierarchyLevel3s";
			sPage[idxText] = "SMMDhierarchyLevel3n";
			sPage[idxForm] = "SMMDhierarchyLevel3sNew";
			sPage[idxTextField] = "SMMDhierarchyLevel3nNew";
			sPage[idxKey] = "deptnmbr";
			sPage[idxTable] = "dept";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = iLevel == iLevelShort ? sLevel3Act : sLevel3;
			sPage[idxSearchPage] = "ChierarchyLevel3Search.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] ).append( sLevel3 );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDextraPLU" ) && sID_local.endsWith( "1" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDextraPLUs1" ) ) )
		{
			sPage[idxMain] = "SMMDextraPLUs1";
			sPage[idxList] = "SMMDextraPLUs1";
			sPage[idxText] = "SMMDextraPLUn1";
			sPage[idxForm] = "SMMDextraPLUsNew1";
			sPage[idxTextField] = "SMMDextraPLUnNew1";
			sPage[idxKey] = "plunmbr";
			sPage[idxTable] = "pluext";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = "";
			sPage[idxSearchPage] = "CextraPLUSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDextraPLU" ) && sID_local.endsWith( "2" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDextraPLUs2" ) ) )
		{
			sPage[idxMain] = "SMMDextraPLUs2";
			// With bSaveAs set, the list and text pages fall back to those of set 1, while the
			// form and text-field pages stay those of this set.
			if( bSaveAs )
			{
				sPage[idxList] = "SMMDextraPLUs1";
				sPage[idxText] = "SMMDextraPLUn1";
			}
			else
			{
				sPage[idxList] = "SMMDextraPLUs2";
				sPage[idxText] = "SMMDextraPLUn2";
			}

			sPage[idxForm] = "SMMDextraPLUsNew2";
			sPage[idxTextField] = "SMMDextraPLUnNew2";
			sPage[idxKey] = "plunmbr";
			sPage[idxTable] = "pluext";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = "";
			sPage[idxSearchPage] = "CextraPLUSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDitem" ) && sID_local.endsWith( "1" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDitems1" ) ) )
		{
			// Item ids share the SMMDitem prefix. The final digit picks one of five sets, all on
			// table sku, which differ only in their page ids.
			sPage[idxMain] = "SMMDitemmain";
			sPage[idxList] = "SMMDitems1";
			sPage[idxText] = "SMMDitemn1";
			sPage[idxForm] = "SMMDitemsNew1";
			sPage[idxTextField] = "SMMDitemnNew1";
			sPage[idxKey] = "skunmbr";
			sPage[idxTable] = "sku";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = "";
			sPage[idxSearchPage] = "CItemMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDitem" ) && sID_local.endsWith( "2" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDitems2" ) ) )
		{
			sPage[idxMain] = "SMMDitemmain";
			if( bSaveAs )
			{
				sPage[idxList] = "SMMDitems1";
				sPage[idxText] = "SMMDitemn1";
			}
			else
			{
				sPage[idxList] = "SMMDitems2";
				sPage[idxText] = "SMMDitemn2";
			}
			sPage[idxForm] = "SMMDitemsNew2";
			sPage[idxTextField] = "SMMDitemnNew2";
			sPage[idxKey] = "skunmbr";
			sPage[idxTable] = "sku";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = "";
			sPage[idxSearchPage] = "CItemMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDitem" ) && sID_local.endsWith( "3" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDitems3" ) ) )
		{
			sPage[idxMain] = "SMMDitemmain";
			if( bSaveAs )
			{
				sPage[idxList] = "SMMDitems1";
				sPage[idxText] = "SMMDitemn1";
			}
			else
			{
				sPage[idxList] = "SMMDitems3";
				sPage[idxText] = "SMMDitemn3";
			}
			sPage[idxForm] = "SMMDitemsNew3";
			sPage[idxTextField] = "SMMDitemnNew3";
			sPage[idxKey] = "skunmbr";
			sPage[idxTable] = "sku";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = "";
			sPage[idxSearchPage] = "CItemMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDitem" ) && sID_local.endsWith( "4" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDitems4" ) ) )
		{
			sPage[idxMain] = "SMMDitemmain";
			if( bSaveAs )
			{
				sPage[idxList] = "SMMDitems1";
				sPage[idxText] = "SMMDitemn1";
			}
			else
			{
				sPage[idxList] = "SMMDitems4";
				sPage[idxText] = "SMMDitemn4";
			}
			sPage[idxForm] = "SMMDitemsNew4";
			sPage[idxTextField] = "SMMDitemnNew4";
			sPage[idxKey] = "skunmbr";
			sPage[idxTable] = "sku";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = "";
			sPage[idxSearchPage] = "CItemMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDitem" ) && sID_local.endsWith( "5" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDitems5" ) ) )
		{
			sPage[idxMain] = "SMMDitemmain";
			if( bSaveAs )
			{
				sPage[idxList] = "SMMDitems1";
				sPage[idxText] = "SMMDitemn1";
			}
			else
			{
				sPage[idxList] = "SMMDitems5";
				sPage[idxText] = "SMMDitemn5";
			}
			sPage[idxForm] = "SMMDitemsNew5";
			sPage[idxTextField] = "SMMDitemnNew5";
			sPage[idxKey] = "skunmbr";
			sPage[idxTable] = "sku";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = "";
			sPage[idxSearchPage] = "CItemMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDdept" ) && sID_local.endsWith( "1" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDdepts1" ) ) )
		{
			// The four dept sets all filter table dept to level 0 rows; the hierarchy families
			// above use levels 1 to 3 of the same table.
			sPage[idxMain] = "SMMDdeptmain";
			sPage[idxList] = "SMMDdepts1";
			sPage[idxText] = "SMMDdeptn1";
			sPage[idxForm] = "SMMDdeptsNew1";
			sPage[idxTextField] = "SMMDdeptnNew1";
			sPage[idxKey] = "deptnmbr";
			sPage[idxTable] = "dept";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = iLevel == iLevelShort ? sLevel0Act : sLevel0;
			sPage[idxSearchPage] = "CDeptMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] ).append( sLevel0 );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDdept" ) && sID_local.endsWith( "2" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDdepts2" ) ) )
		{
			sPage[idxMain] = "SMMDdeptmain";
			sPage[idxList] = "SMMDdepts2";
			sPage[idxText] = "SMMDdeptn2";
			sPage[idxForm] = "SMMDdeptsNew2";
			sPage[idxTextField] = "SMMDdeptnNew2";
			sPage[idxKey] = "deptnmbr";
			sPage[idxTable] = "dept";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = iLevel == iLevelShort ? sLevel0Act : sLevel0;
			sPage[idxSearchPage] = "CDeptMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] ).append( sLevel0 );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDdept" ) && sID_local.endsWith( "3" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDdepts3" ) ) )
		{
			sPage[idxMain] = "SMMDdeptmain";
			sPage[idxList] = "SMMDdepts3";
			sPage[idxText] = "SMMDdeptn3";
			sPage[idxForm] = "SMMDdeptsNew3";
			sPage[idxTextField] = "SMMDdeptnNew3";
			sPage[idxKey] = "deptnmbr";
			sPage[idxTable] = "dept";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = iLevel == iLevelShort ? sLevel0Act : sLevel0;
			sPage[idxSearchPage] = "CDeptMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] ).append( sLevel0 );
		}

		else if( ( ( iMode == iModeJob ) && sID_local.startsWith( "SMMDdept" ) && sID_local.endsWith( "4" ) ) ||
				 ( ( iMode == iModeSecond ) && sID_local.equals( "SMMDdepts4" ) ) )
		{
			sPage[idxMain] = "SMMDdeptmain";
			sPage[idxList] = "SMMDdepts4";
			sPage[idxText] = "SMMDdeptn4";
			sPage[idxForm] = "SMMDdeptsNew4";
			sPage[idxTextField] = "SMMDdeptnNew4";
			sPage[idxKey] = "deptnmbr";
			sPage[idxTable] = "dept";
			sPage[idxQuote] = "\'";
			sPage[idxWhere] = iLevel == iLevelShort ? sLevel0Act : sLevel0;
			sPage[idxSearchPage] = "CDeptMntSearch.html";

			sQueryPrev.append( "select min(" ).append( sPage[idxKey] ).append( ") from " );
			sQueryPrev.append( sPage[idxTable] ).append( sLevel0 );
		}

		// An id of no family has no query (and no page info).
		if( sQueryPrev.length() == 0 )
			return sPage[iIndex];
		// One min(key) query runs on every call for a known family, whatever index is asked for.
		// Its result fills slot 9 and is returned only when iIndex is 9. An empty table still
		// gives one row, holding NULL.
		PreparedStatement pstmt = cConnection.prepareStatement( sQueryPrev.toString() );
		ResultSet resultSet = pstmt.executeQuery();

		if( resultSet.next() )
			sPage[idxResult] = resultSet.getString( 1 );
		pstmt.close();

		return sPage[iIndex];
	}


	// Returns 0 if the key is usable and unused, -1 if an unquoted key is not numeric, -2 if the key already exists.
	public static int isKeyValid( CRequest oRequest, Connection cConn, String sID_local,
		String sPageForm, String sPageKey, String sLocalPageKey, String sPageTable, String sPageQuote, String sPageWhere ) throws SQLException
	{
		PreparedStatement pstmt = null;

		ResultSet resultSet = null;
		StringBuffer sQuery = new StringBuffer();
		int iRet = 0;

		// Only families with an empty quote string get the numeric test. Integer.parseInt accepts
		// at most 2147483647, so 3000000000 also gives -1, and so does an empty key.
		if( sPageQuote.equals( "" ) )
		{
			try
			{
				Integer.parseInt( sLocalPageKey );
			}
			catch( Exception e )
			{
				iRet = -1;
			}
		}

		// The existence query is skipped after -1, so -1 takes precedence over -2. The filter is
		// the level 3 " and ..." form that the caller passes in.
		if( iRet == 0 )
		{
			sQuery.append( "select " ).append( sPageKey ).append( " from " );
			sQuery.append( sPageTable ).append( " where " ).append( sPageKey ).append( "=" );
			sQuery.append( "?" ).append( sPageWhere );

			pstmt = cConn.prepareStatement( sQuery.toString() );
			setKeyValue( pstmt, 1, sPageQuote, sLocalPageKey );
			resultSet = pstmt.executeQuery();

			if( resultSet.next() )
				iRet = -2;
			pstmt.close();
		}

		return iRet;
	}

	// Binds a key value: numeric for unquoted keys, text for quoted keys.
	private static void setKeyValue( PreparedStatement pstmt, int iIndex, String sPageQuote, String sValue ) throws SQLException
	{
		// Unquoted keys are bound as a BigDecimal of the trimmed text, so " 42 " binds 42 and
		// "abc" throws NumberFormatException. A null value binds SQL NULL, which matches no row
		// under "=", ">" or "<".
		if( sPageQuote.equals( "" ) )
		{
			if( sValue == null )
				pstmt.setNull( iIndex, Types.NUMERIC );
			else
				pstmt.setBigDecimal( iIndex, new BigDecimal( sValue.trim() ) );
		}
		else
		{
			// Quoted keys are bound as text without trimming; redirect trims the key before it
			// gets here.
			pstmt.setString( iIndex, String.valueOf( sValue ) );
		}
	}
}
