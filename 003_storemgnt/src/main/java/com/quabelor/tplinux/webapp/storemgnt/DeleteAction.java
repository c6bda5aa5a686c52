/*
 * Handles a delete request from the store-maintenance pages. The "id" request parameter selects
 * one branch by its prefix, and that branch either blanks the record in place (zeroing its columns
 * and setting used to '0') or deletes rows outright. In many branches a check* method first scans
 * the tables that can refer to the record; it returns an empty string when nothing does, and the
 * joined refusal messages otherwise. Each branch leaves its final statement in sql, with its bound
 * values in sqlParams, and sets name, next, cur or nextsubapp to steer the return page. A shared
 * tail runs that statement, saves the audit event on success and stores the redirect URL under key
 * "1" of the returned map. returnNextValue finds the next record to show, and getKeyRowAndCol
 * turns a keyboard location into the row and column quoted in messages.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.Audit;
import com.quabelor.tplinux.webapp.base.BASE;
import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.TPConnection;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;
import org.apache.cocoon.environment.SourceResolver;

public class DeleteAction
{
	Map<Object,Object> sqlMap = new HashMap<>();
	/**
	 * One Audit object per action instance; act starts a new event on it for every call and fills
	 * in its key fields. The event is saved only after a delete that changed rows.
	 */
	Audit audit = new Audit();
	static String SVNid="SVN$Id: DeleteAction.java 12858 2009-06-25 09:35:44Z dev $";

	/**
	 * Runs one delete request from start to finish. It dispatches on the id prefix and may run
	 * statements of its own before the shared tail runs the final one. It always answers with a
	 * map whose key "1" holds the next page's URL. Failures inside the main try, such as a missing
	 * id or a non-numeric key parameter, become an error page rather than an exception. Only the
	 * setup steps before the try can throw to the caller.
	 */
	public Map<String,String> act
	(	Redirector redirector,
		SourceResolver resolver,
		Map objectModel,
		String source,
		Parameters params,
		Connection connection)
	throws Exception
	{
		// This local map, not the field of the same name, is what the method returns. Each path
		// through the try stores exactly one final value under key "1".
		Map<String,String> 	sqlMap=new HashMap();
		// Sums the rows changed by statements whose counts are added here and by the final
		// statement. The tail treats any value above zero as a successful delete. Statements that
		// a branch runs without assigning their count, such as the companion-table deletes, do not
		// count.
		int	updated=0;

		Request	request=ObjectModelHelper.getRequest(objectModel);
		CRequest rreq = new CRequest(request); //reconstructed request
		// The event is opened before any database work, so the keys that branches set with setKey
		// belong to this request.
		audit.newEvent(rreq);
		audit.setAction("i18n:delete");

		// Passing false means no new session is created here, so session may be null when the
		// caller had none.
		Session session=request.getSession(false);

		final int debug = 0;
		TPConnection conn=new TPConnection(connection,session);

		// Only the second element of the locale array is used. It scopes the locale-specific
		// tables touched below: the header family, command and postext.
		String locale=(String) (BASE.getLocales(conn,session,params))[1];

		// Chooses the branch. If it is absent, the first startsWith call throws inside the try and
		// the catch block turns that into an error page.
		String id=rreq.getParameter("id");

		String page=rreq.getPageInSubApp();
		// The request the user returns to after a successful delete. Branches add the next
		// record's key or other parameters to it, or replace it entirely.
		CRequest ret = BASE.getReturnRequest(rreq);
		String retpage="/storemgnt/main.html";

		StringBuffer sql=new StringBuffer();
		// values bound to the '?' placeholders of the final statement in sql
		List<String> sqlParams=new ArrayList<>();
		// name is the request parameter that carries the record key, and the tail reuses it as the
		// parameter for the next record. next is that next key, with -1 meaning none. cur is the
		// key to show again when a delete is refused.
		String name=null;
		int next=-1;
		int cur=-1;
		String subApp=rreq.getSubApp();

		// Alternative return page for the case where no sibling record is left; it is used only
		// when next is -1.
		CRequest nextsubapp=null;


		// Holds either a message key or message text. Integrity checks overwrite it with "" when
		// nothing refers to the record, and with their messages otherwise. It stays "no_update" in
		// branches that run no check.
		String noupdate="no_update";
		String pName=null;
		// Never reassigned here, so a successful delete always reports "delete_ok".
		int ok=1; // set to 1 if delete went sucessfull
		// Starts as deletable; a branch sets 0 when a reference was found. The tail then shows the
		// refusal message instead of running sql.
		int canDel=1; // 1 if can be deleted
		// Fragments used to build the department and hierarchy refusal messages, for example "This
		// can not be deleted  as it is referred by the Item: 12,13".
		String canNotDel="This can not be deleted ";
		String str1=" as it is referred by the";
		try
		{

			if (id.startsWith("SMPPpostermmap"))
			{
				// Frees the terminal from its POS group and clears its description without
				// blanking its other settings.
				sql.append("update tcf set termdesc = '', posgrpnmbr=0 where termnmbr=");
				String termnmbr=rreq.getParameter("termnmbr");
				// The value is parsed as a long and written back, so only a number reaches the SQL
				// text. A missing parameter yields "termnmbr=null", which matches no row, so
				// updated stays 0 and the page offers a back button.
				sql.append(termnmbr==null?"null":Long.toString(Long.parseLong(termnmbr.trim())));
			}
			else if (id.startsWith("SMPSposTerminalMap"))
			{
				name="termnmbr";
				// Unlike the terminal-map branch above, a missing or non-numeric termnmbr throws
				// here and ends in the error page.
				cur=Integer.parseInt(rreq.getParameter(name));
				audit.setKey(name,"i18n:"+name,"",null,""+cur);
				// Finds the next terminal above this one that still belongs to a POS group, so the
				// page can move on to it. If none exists, next stays -1 and ret is returned
				// unchanged.
				PreparedStatement sql1=conn.prepareStatement("select termnmbr from tcf where posgrpnmbr!=0 and termnmbr"+">"+cur+" order by 1 limit 1");
				ResultSet res=sql1.executeQuery();
				if (res.next())
				{
					next=res.getInt(1);
				}
				res.close();
				sql1.close();

				// The yesno expression keeps characters 6 and 8 and zeros the rest of the eight.
				// For example, '11111111' becomes '00000101'.
				sql.append("update tcf set servicecharge = 0, used='0', specialmode  = '00000000', termdesc = '',posgrpnmbr = 0, keybnmbr =0,profsupvis = 0,"+
				"profmanager=0,profoffline=0, autologout=0, offldeptnmbr='0',dcfspecmode='00000000',notabefonline=0, logikeyb=0,usexflags='00000000', "+
				"usexchar1=0,usexchar2=0,usexshort1=0,usexshort2=0, yesno = '00000'|| substring(yesno from 6 for 1) || '0' ||substring(yesno from 8 for 1) where termnmbr=");
				sql.append(cur);


			}
			else if (id.startsWith("SMMMmediahandMedia"))
			{
				// A media slot is never deleted; it is reset to neutral values and marked not
				// used, with its description set to an i18n key.
				name="medcurrnmbr";
				sql.append("update media set factexchg=1, rateexchg=1, drateexchg=1, changeval=0, smalldenom=0, diffposval=0, diffnegval=0,"+
				" decpos=0, changeflg=0, denlstflg=0, dpexchg=0, diffflg='00000000', currflags='00000000', dcf='00000000', dectoler=0, roundmethod=0, "+
				"changeallowed=0, delflg=0, medcurrdesc='i18n:not_used', currsym='NU', medflags='00000000', reserved0=0, reserved1=0, reserved2=0, "+
				"pickupwarningamt=0, floatwarningamt=0, mediauserstruct1=0, mediauserstruct2=0, mediauserlong1=0, mediauserlong2=0, mediausershort1=0, "+
				"mediausershort2=0, medgrpused='0', discountgrpident='0', chngmedia=0, swapbits='00000000000000000000000000000000' , locale='', used='0' where medcurrnmbr=");

				 cur=Integer.parseInt(rreq.getParameter(name));
				sql.append(cur);
				audit.setKey(name,"i18n:"+name,"",null,""+cur);
				// the next media in use, else the menu entry's
				next=returnNextValue(name,"media",cur,conn);
				// Falls back to media number 1 when no used media follows the deleted one.
				// Example: with used media 2, 5 and 9, deleting 9 gives -1 from the lookup and so
				// next 1.
				if (next==-1) next=1;
			}
			else if (id.startsWith("SMMMmediahandGroups"))
			{
				name="mediagrpid";
				sql.append("update medgrp set mediagrpdesc='', grouptype=0, dcf='00000000', dcfta='00000000' ,lalo=0, halo=0, fraudlalo=0, fraudhalo=0, changehalo=0, "+
				"idhalo=0, floorhalo=0, lookupaccount=0, amountduebill=0, duebillvalue=0, vatprintbits='00000000000000000000000000000000', mediabits='00000000000000000000000000000000', "+
				"ceilinghalo=0, reserved=0, halo1=0, nostubs=0, uchar0=0, uchar1=0, uchar2=0, uchar3=0, ushort0=0, ushort1=0, ulong0=0, ulong1=0, ulong2=0, "+
				"ulong3=0, ulong4=0, ulong5=0, validation=0, chkprintvalid=0, used='0'  where mediagrpid=");
				cur=Integer.parseInt(rreq.getParameter(name));
				sql.append(cur);
				audit.setKey(name,"i18n:"+name,"",null,""+cur);
				next=returnNextValue(name,"medgrp",cur,conn);
				// Same fallback as for media: if no used group has a higher id, the page shows
				// group 1.
				if (next==-1) next=1;
			}
			else if (id.startsWith("SMPSsmHeader") ||
					id.startsWith("SMPStmHeader") ||
					id.startsWith("SMPSsmTrailer") ||
					id.startsWith("SMPStmTrailer") ||
					id.startsWith("SMPSpromoBanner")||
					id.startsWith("SMPSposGroup"))
			{
				// The first four prefixes live in table header and differ only by htbptype; the
				// promo banner uses pban and the POS group uses posgrp.
				String use_table="header";
				if (id.startsWith("SMPSpromoBanner"))use_table="pban";
				if (id.startsWith("SMPSposGroup"))use_table="posgrp";

				String htbptype=(id.startsWith("SMPSsmHeader"))?"101":
					(id.startsWith("SMPStmHeader"))?"103":
						(id.startsWith("SMPSsmTrailer"))?"102":
							(id.startsWith("SMPStmTrailer"))?"104":
								(id.startsWith("SMPSpromoBanner"))?"105":"111";
				// name is both the request parameter read below and the parameter that carries the
				// next id back; key is only the label for the audit entry.
				name=(id.startsWith("SMPSsmHeader"))?"smHeader":
					(id.startsWith("SMPStmHeader"))?"tmHeader":
						(id.startsWith("SMPSsmTrailer"))?"smTrailer":
							(id.startsWith("SMPStmTrailer"))?"tmTrailer":
								(id.startsWith("SMPSpromoBanner"))?"promoBanner" :"posGroup";
				String key=(id.startsWith("SMPSsmHeader"))?"SMPSsalesModeHeader":
					(id.startsWith("SMPStmHeader"))?"SMPStrainingModeHeader":
						(id.startsWith("SMPSsmTrailer"))?"SMPSsalesModeTrailer":
							(id.startsWith("SMPStmTrailer"))?"SMPStrainingModeTrailer":
								(id.startsWith("SMPSpromoBanner"))?"SMPSpromoBanner" :"SMPSposGroup";


				// Read from the raw request rather than the reconstructed one; a non-numeric value
				// throws into the error page.
				int id1=Integer.parseInt(request.getParameter(name));

			// The last argument tells checkPosGrpIntegrity which kind of record this is. It is
			// htbptype minus 100 (smHeader 1, smTrailer 2, tmHeader 3, tmTrailer 4, posGroup 11),
			// but for the promo banner it is 105 minus 99, giving 6.
			noupdate =checkPosGrpIntegrity(conn,locale,id1,id.startsWith("SMPSpromoBanner")?Integer.parseInt(htbptype)-99:Integer.parseInt(htbptype)-100);
			if (noupdate.equals(""))
					{
					// Only rows with htbpline 0 are considered, so next is the next record of the
					// same type and locale with a higher id, not a later line of this one.
					String query="select htbpid from "+
					use_table +
				"  where locale=? and htbptype = "+htbptype+" and htbpline=0 and  htbpid ";
				PreparedStatement sql1=conn.prepareStatement(query+">"+id1+" order by 1 limit 1");
				sql1.setString(1,locale);
				ResultSet rs=sql1.executeQuery();

				if (rs.next())
				{
					next=rs.getInt(1);
				}
				sql1.close();
				// The companion table with the "_ue" suffix is cleared at once, before the final
				// statement. Its row count is not added to updated.
				sql.append("delete from "+use_table+ "_ue where htbpid =" +
				id1+" and htbptype="+htbptype+" and locale =?");
				PreparedStatement ueps=conn.prepareStatement(sql.toString());
				ueps.setString(1,locale);
				ueps.executeUpdate();
				ueps.close();

				// The buffer is reset so the tail runs only the delete of the main table, with the
				// locale as its single bound value.
				sql= new StringBuffer();
				sql.append("delete from "+use_table+ " where htbpid =" +
				id1+" and htbptype="+htbptype+" and locale =?");
				sqlParams.add(locale);

					audit.setKey(name,"i18n:"+key,"",null,""+id1);
					}
			else 	{
				// cur holds the refused id.
				canDel = 0;
				cur   = id1;
			}
			}//smheader ||......



			else if (id.startsWith("SMGStaxRatesTables"))
			{
			name="taxid";
				// Parsed as a long, then narrowed to int for cur.
				String pst =request.getParameter(name);
				long id1 =
					Long.parseLong(pst);
				cur=(int)id1;
				noupdate=checkTaxRatesIntegrity(conn,id1);
					if(noupdate.equals(""))
				{
					// The next used tax table with a higher id; -1 when none, in which case ret is
					// returned as it was.
					next=returnNextValue("taxid","taxtable",id1,conn);
// Blanks the tax table in place; the row stays and is marked not used.
sql.append("update taxtable set description = '', baserateamt = 0, rate = 0, amttax = 0, numofbreaks =0, tablecycle =0 , tableincrement0 =0,"+
" tableincrement1=0, tableincrement2=0, tableincrement3 =0, tableincrement4=0, tableincrement5 = 0,tableincrement6 = 0, tableincrement7 = 0,"+
" tableincrement8 =0, tableincrement9 = 0, tableincrement10 =0, tableincrement11=0, tableincrement12 =0, tableincrement13=0, tableincrement14 = 0, "+
"tableincrement15 =0, tableincrement16=0, tableincrement17 =0, tableincrement18 =0, tableincrement19=0, type = 0, used='0' where taxid= ");
					sql.append(cur);
					audit.setKey(name,"i18n:"+
				"SMPPtaxrate","",null,pst);
				}
				else	{
					canDel=0;
					cur=(int)id1;
				}
			}//tax rates
			else
			if (id.startsWith("SMPSuserDefinedMgrCmds"))
			{
				name="umc";
				String ns=request.getParameter(name);
				long id1=Long.parseLong(ns);
				// Both checks run, and their messages are joined, so the command can be blanked
				// only when neither a keyboard key nor a macro refers to it.
				noupdate=	checkKey7Integrity(conn,id1);
				noupdate+=	checkIfCommandUsedByMacro(conn,id1,locale);
				if(noupdate.equals(""))
				{
					// User-defined manager commands occupy case numbers 65 to 80. The query
					// returns the lowest other used one, not the next higher one, so the page may
					// go back to an earlier command.
					PreparedStatement sql1=conn.prepareStatement("select case_num from command where commandnmbr!=0 and case_num>=65 and case_num<=80 and locale =?"+" and case_num!="+id1+" order by 1 limit 1");
					sql1.setString(1,locale);
					ResultSet rs=sql1.executeQuery();
					if (rs.next())
					{
					next=rs.getInt(1);
					}
					sql1.close();

				sql.append("update command set commandtext = '', commandnmbr  = 0, auth_level  =0, dcf  = '00000000' , dcfnum  = 0, cmd_attrib = 0, order_by  =0 , used='0' where locale ="+
				"?"+" and case_num= ");
				sql.append(ns);
				sqlParams.add(locale);
				audit.setKey(name,"i18n:"+"SMPSuserDefinedManagerCommands","",null,ns);

				}
				else	{
					canDel=0;
					cur=(int)id1;
				}
			}// user defined mgr commands
			else
			if (id.startsWith("SMPSposMacros"))
			{

				name="macro";
				// ns is appended to the SQL only after Long.parseLong has accepted it.
				String ns=request.getParameter(name);
				long id1=Long.parseLong(ns);
				// Macros are checked only against keyboard keys; checkIfCommandUsedByMacro is not
				// called for them.
				noupdate=	checkKey7Integrity(conn,id1);

				if(noupdate.equals(""))
				{
					// Macros are command rows with id 4 or below. The query picks the lowest other
					// macro that is still set.
					String query="select id from command where commandnmbr!=0 and id<=4 and locale =?"+" and id"+
					"!="+id1+" order by 1 limit 1";
					PreparedStatement sql1=conn.prepareStatement(query);
					sql1.setString(1,locale);
					ResultSet rs=sql1.executeQuery();
					if (rs.next())
					{
					next=rs.getInt(1);
					}
					else
					{
						// When no other macro is left, the user is sent to the macro page of the
						// current sub-application instead.
						nextsubapp=new CRequest("/"+subApp+"/CSMPSposMac.html");
					}
					sql1.close();

				// Besides blanking the row, case_num is set to 0 here, which the other command
				// branches leave unchanged.
				sql.append("update command set commandtext = '', commandnmbr  = 0, case_num = 0, auth_level  =0, dcf  = '00000000' , dcfnum  = 0, cmd_attrib = 0, order_by  =0 , used='0' where locale ="+
				"?"+" and id <=4 and id = ");
				sql.append(ns);
				sqlParams.add(locale);
				audit.setKey(name,"i18n:"+"SMPSposMacros","",null,ns);
				}
				else	{
					canDel=0;
					cur=(int)id1;
				}
			}// pos macros
			else
			if (id.startsWith("SMPSeftMFCmds"))
			{
				name="eftMFCmds";
				String ns=request.getParameter(name);
				long id1=Long.parseLong(ns);
				noupdate=	checkKey7Integrity(conn,id1);
				noupdate+=checkIfCommandUsedByMacro(conn,id1,locale);
				if(noupdate.equals(""))
				{
				// No next record is looked up here, so on success ret is returned without a new
				// key.
				sql.append("update command set commandtext = '', commandnmbr  = 0, auth_level  =0, dcf  = '00000000' , dcfnum  = 0, cmd_attrib = 0, order_by  =0 , used='0' where locale ="+
				"?"+" and case_num= ");
				sql.append(ns);
				sqlParams.add(locale);
				audit.setKey(name,"i18n:"+"SMPSeftMFCmds","",null,ns);
				}
				else	{
					canDel=0;
					cur=(int)id1;
				}
			}// eft mf commands
			else
			if (id.startsWith("SMPSsalesAssistantCmds"))
			{
				name="sac";
				String ns=request.getParameter(name);
				long id1=Long.parseLong(ns);
				noupdate= checkKey7Integrity(conn,id1);
				noupdate+=	checkIfCommandUsedByMacro(conn,id1,locale);
				if(noupdate.equals(""))
				{
				sql.append("update command set commandtext = '', commandnmbr  = 0, auth_level  =0, dcf  = '00000000' , dcfnum  = 0, cmd_attrib = 0, order_by  =0 , used='0' where locale ="+
				"?"+" and case_num= ");
				sql.append(ns);
				sqlParams.add(locale);

					// Sales assistant commands are case numbers 17, 18 and 19. The query finds the
					// lowest other one still set in this locale, else the branch falls back to the
					// sales assistant page.
					String query="select case_num from command where commandnmbr!=0 and case_num in (17,18,19)"+ "  and locale =?"+" and case_num"+
					"!="+id1+" order by 1 limit 1";
					PreparedStatement sql1=conn.prepareStatement(query);
					sql1.setString(1,locale);
					ResultSet rs=sql1.executeQuery();

					if (rs.next())	{
						next=rs.getInt(1);
					}
					else {
						nextsubapp=new CRequest("/"+subApp+"/CSMPSsalesAssCmd.html");
					}
					sql1.close();

				audit.setKey(name,"i18n:"+"SMPSsalesAssistandCmds","",null,ns);
				}
				else	{
					canDel=0;
					cur=(int)id1;
				}
			}// sales assistansCmds
			else
			if (id.startsWith("SMPSposMaintenanceCmds"))
			{
				name="misc";
				String ns=request.getParameter(name);
				long id1=Long.parseLong(ns);
				noupdate=	checkKey7Integrity(conn,id1);
				noupdate+=	checkIfCommandUsedByMacro(conn,id1,locale);
				if(noupdate.equals(""))
				{
				sql.append("update command set commandtext = '', commandnmbr  = 0, auth_level  =0, dcf  = '00000000' , dcfnum  = 0, cmd_attrib = 0, order_by  =0 , used='0' where locale ="+
				"?"+" and id >=6 and case_num = ");
				sql.append(ns);
				sqlParams.add(locale);

					// The listed case numbers are the maintenance commands; the query finds the
					// lowest other one still set, else the branch falls back to the maintenance
					// page.
					String query="select case_num from command where commandnmbr!=0 and case_num in "+
					"(12,15,20,21,24,25,32,43,44,47,48,49,50) and id>=6 "+ " and locale =?"+" and case_num"+
					"!="+id1+" order by 1 limit 1";
					PreparedStatement sql1=conn.prepareStatement(query);
					sql1.setString(1,locale);
					ResultSet rs=sql1.executeQuery();

					if (rs.next())	{
						next=rs.getInt(1);
					}
					else {
						nextsubapp=new CRequest("/"+subApp+"/CSMPSposMntCmd.html");
					}
					sql1.close();
					audit.setKey(name,"i18n:"+"SMPPposmaintCMD","",null,ns);
				}
				else {
					canDel=0;
					cur=(int)id1;
				}
			}// pos maintenance commands
			else
			if (id.startsWith("SMPSposPrintCmds"))
			{
				name="ppc";
				String ns=request.getParameter(name);
				long id1=Long.parseLong(ns);
				noupdate=	checkKey7Integrity(conn,id1);
				noupdate+=	checkIfCommandUsedByMacro(conn,id1,locale);
				if(noupdate.equals(""))
				{
				sql.append("update command set commandtext = '', commandnmbr  = 0, auth_level  =0, dcf  = '00000000' , dcfnum  = 0, cmd_attrib = 0, order_by  =0 , used='0' where locale ="+
				"?"+" and id >=5 and case_num = ");
				sql.append(ns);
				sqlParams.add(locale);

					// The list of case numbers picks out the print commands, and the page moves to
					// the lowest other one still set.
					String query="select case_num from command where commandnmbr!=0 and id>=4 and case_num in "+
					"(4,5,6,7,8,9,10,13,14,16,45)"+ " and locale =?"+" and case_num"+
					"!="+id1 +" order by 1 limit 1";
					PreparedStatement sql1=conn.prepareStatement(query);
					sql1.setString(1,locale);
					ResultSet rs=sql1.executeQuery();

					if (rs.next())	{
						next=rs.getInt(1);
					}
					else {
						nextsubapp=new CRequest("/"+subApp+"/CSMPSposPrn.html");
					}
					sql1.close();
					audit.setKey(name,"i18n:"+"SMPPposmgrcmdPPC","",null,ns);
				}
				else	{
					canDel=0;
					cur=(int)id1;
				}
			}// pos print commands
			else
			if (id.startsWith("SMPSposTermModeCmds"))
			{
				name="ptm";
				String ns=request.getParameter(name);
				long id1=Long.parseLong(ns);
				noupdate=	checkKey7Integrity(conn,id1);
				noupdate+=	checkIfCommandUsedByMacro(conn,id1,locale);
				if(noupdate.equals(""))
				{
				sql.append("update command set commandtext = '', commandnmbr  = 0, auth_level  =0, dcf  = '00000000' , dcfnum  = 0, cmd_attrib = 0, order_by  =0 , used='0' where locale ="+
				"?"+" and id >=7 and case_num = ");
				sql.append(ns);
				sqlParams.add(locale);

					// Terminal mode commands use case numbers 22, 23, 26, 27, 33, 34, 46 and 51;
					// the lowest other set one becomes next.
					String query="select case_num from command where commandnmbr!=0 and id>=7 and case_num in "+
					"(22,23,26,27,33,34,46,51)"+ " and locale =?"+" and case_num"+
					"!="+id1 +" order by 1 limit 1";
					PreparedStatement sql1=conn.prepareStatement(query);
					sql1.setString(1,locale);
					ResultSet rs=sql1.executeQuery();

					if (rs.next())	{
						next=rs.getInt(1);
					}
					else {
						nextsubapp=new CRequest("/"+subApp+"/CSMPSposTMC.html");
					}
					sql1.close();
					audit.setKey(name,"i18n:"+"SMPSposTerminalModeCommands","",null,ns);
				}
				else {
					canDel=0;
					cur=(int)id1;
				}
			}// pos terminal mode commands
			else
			if (id.startsWith("SMGSselectiveAcc"))
			{
				name="selaccu";
				String pst =request.getParameter(name);
				long id1 =
					 Long.parseLong(pst);
				// Selective accumulators are bit positions in several tables; see
				// checkSelAccuIntegrity for how the number maps to a position.
				noupdate=checkSelAccuIntegrity(conn,id1);
					if(noupdate.equals(""))
				{
					// The next used accumulator above this one, or -1.
					next=returnNextValue("selaccu","itemizer",id1,conn);
				sql.append("update itemizer set selaccudesc = '', selaccutype  = 0, ttable  = 0,round  =0, sdoc  =0 , gendesc  ='', specdescr = '', "+
				"code =0, dcf  ='00000000' , expchar1 =0, expchar2  = 0,expchar3  = 0, expchar4  = 0, used='0', stategroup = 0, linktoaccum = 0, taxprtpos = 0 "+
" where selaccu = ");
					sql.append(pst);
					audit.setKey(name,"i18n:"+name,"",null,pst);
				}
				else	{

					canDel=0;
					cur=(int)id1;

				}
			}//selective acc
			else
			if (id.startsWith("SMPSvalidation"))
			{
				name="validation";
				String pst =request.getParameter(name);
				// Parsed before pst is put into the delete text, so a non-numeric value stops the
				// branch before any SQL runs.
				int id1 =
					 Integer.parseInt(pst);
				noupdate=	checkVTSIntegrity(conn,id1);
				if(noupdate.equals(""))
				{
					// A validation text's head row has type 4 and seq 0. The query finds the next
					// one in the locale with a higher id.
					String query="select id from postext where type=4 and seq=0 and locale=? "+
					" and id> "+id1+" order by 1 limit 1";
					PreparedStatement sql1=conn.prepareStatement(query);
					sql1.setString(1,locale);
					ResultSet rs=sql1.executeQuery();


					if (rs.next())
					{
					next=rs.getInt(1);
					}
					sql1.close();
					// Deletes every postext row with this id in the locale, not only the head row
					// found above.
					sql.append("delete from postext where id = "+pst+" and locale = ?");
					sqlParams.add(locale);
					audit.setKey(name,"i18n:"+"SMPPvalid","",null,pst);

				}
				else	{

					canDel=0;
					cur=id1;
				}
			}// validation
			else
			if (id.startsWith("SMGSrestrictedSales"))
			{
				name="restrictid";
				String pst =request.getParameter(name);
				long id1 =
					 Long.parseLong(pst);
				noupdate=	checkRestrictedGrroupIntegrity(conn,id1);
				if(noupdate.equals(""))
				{
					next=returnNextValue("restrictid","restrict",id1,conn);
					// The detail rows in restrict_remain are reset immediately. The final update
					// then blanks the group row itself.
					sql.append("update restrict_remain set restrictbits='00000000',beginhour=0, beginminute =0, endhour =0, endminute =0,funcsetovr =0 where restrictid=").append(id1);
					PreparedStatement sql1=conn.prepareStatement(sql.toString());
					sql1.executeUpdate();
					sql1.close();
					sql=new StringBuffer();
					sql.append("update restrict set restrictdesc = '', used='0'  where restrictid=");
					sql.append(id1);
					audit.setKey(name,"i18n:"+"SMPPrestsalesgrp","",null,pst);

				}
				else	{

					canDel=0;
					cur=(int)id1;


				}
			}// restricted sales group
			else
			if (id.startsWith("SMGSdataEntrySequence"))
			{
				name="dataentseq";
				String pst =request.getParameter(name);
				int id1 =
					 Integer.parseInt(pst);
				noupdate=	checkDESIntegrity(conn,id1);
				if(noupdate.equals(""))
				{
					next=returnNextValue("dataentseq","dataent",id1,conn);
					// The detail rows in dataent_remain are reset at once. The tail then blanks
					// the sequence row, clearing its link to other sequences as well.
					sql.append("update dataent_remain set delower =0, deupper =0, deprompt = '', deprint = '', deinputopt ='00000000' where dataentseq =").append(id1);
					PreparedStatement sql1=conn.prepareStatement(sql.toString());
					sql1.executeUpdate();
					sql1.close();

					sql=new StringBuffer();
					sql.append("update dataent set funcset = 0, dcf = '00000000', deopt = '00000000', dataentseqlink = 0, dedesc = '',denumprompts = 0,used='0' where dataentseq=");
					sql.append(id1);
					audit.setKey(name,"i18n:"+"SMPPdes","",null,pst);

				}
				else	{

					canDel=0;
					cur=id1;
				}
			}// data entry Seq
			else
			if (id.startsWith("SMGShaloLALO"))
			{
				name="halolalo";
				String pst =request.getParameter(name);
				long id1 =
					 Long.parseLong(pst);
				noupdate=checkHaloLalaoIntegrity(conn,id1);
				if(noupdate.equals(""))
				{
					next=returnNextValue("halolalo","halolalo",id1,conn);
					sql.append("update halolalo set used='0', hldesc='',funcset =0 ,  hlamt = 0, "+
"dcf= '00000000',  hlattrib = substring(hlattrib from 1 for 1) || '000' ||substring(hlattrib from 5) where halolalo=");
					sql.append(pst);
					audit.setKey(name,"i18n:"+"SMPPhalolalo","",null,pst);

				}
				else	{
					canDel=0;
					cur=(int)id1;
				}

			}// halolalo
			else
			if (id.startsWith("SMPSbarCodeTemplates"))
			{
				name="bctempid";
				String pst =rreq.getParameter(name);

							// No integrity check runs for bar code templates. Parsing pst here
							// also stops a non-numeric value before it reaches the SQL text.
							next=returnNextValue("bctempid","bctemp",Long.parseLong(pst),conn);
				sql.append("update bctemp set bctempdesc='', bctemptype  = 0, bctempnumlines  = 0, reserved1 =0,bctempflag ='00000000', "+
				"dataentseq =0, dcf = '00000000', bctempid0 =0, bctempid1 = 0, bctempid2 = 0, bctempid3 = 0, bctempid4 = 0, bctempid5 = 0,"+
"auchnum0 = 0,auchnum1 = 0, auchnum2 = 0, auchnum3 = 0, used='0' where bctempid=");
					sql.append(pst);
				// The field rows are reset immediately and unconditionally; only the template row
				// waits for the final statement.
				PreparedStatement st=conn.prepareStatement("update bctemp_remain set  bctempfieldtype =0, bctempstartpos =0,bctempnumchar =0,"+
"bctemplinenum =0  where bctempid ="+pst);
					st.executeUpdate();
					st.close();
					audit.setKey(name,"i18n:"+"SMPPbarcode","",null,pst);
			}// bar code temp
			else
			if (id.startsWith("SMPSmsrTemplates"))
			{

				name="msrtempid";
				String pst =request.getParameter(name);
							// Integer.parseInt on pst runs before pst is used in any statement.
							next=returnNextValue("msrtempid","msrtemp",Integer.parseInt(pst),conn);
				sql.append("update msrtemp set numoffields = 0,used='0', "+
				"msrtempverify = '' ,msrtempdesc = '' , msrtempdisplaydesc = '',msrtempprintdesc= '',"+
" msrtemptype = 0,  funcset = 0, dataentseq = 0,"+
"  validation = 0,  mediaident = 0 where msrtempid=");
					sql.append(pst);

				// The batch holds four account-type updates for subids 0, 1 and 2 and then for all
				// subids. Ten more reset the field limits for subids 0 to 9, making fourteen in
				// one executeBatch.
				String sql1="update msrtemp_remain set accttype = '00000000',v1=0 where msrtempid="+pst+" and type='2acctTypes' and subid=0";
				Statement st=conn.createStatement();
				st.addBatch(sql1);
				sql1="update msrtemp_remain set v1=0 where msrtempid="+pst+" and type='2acctTypes' and subid=1";
				st.addBatch(sql1);
				sql1="update msrtemp_remain set v1=0 where msrtempid="+pst+" and type='2acctTypes' and subid=2";
				st.addBatch(sql1);
				sql1="update msrtemp_remain set accttype='00000000',v1=0 where msrtempid="+pst+" and type='2acctTypes'";
				st.addBatch(sql1);


				for (int i=0;i<10;i++)
				{
					sql1="update msrtemp_remain set v1=0, v2=0, v3=0, v4=0 where "+
					"msrtempid="+pst+" and type='6maxNumFields' and subid="+i ;
					st.addBatch(sql1);
				}
				st.executeBatch();
				st.close();
				audit.setKey(name,"i18n:"+"SMPPmsr","",null,pst);
			}// MSR temp
			else
			if (id.startsWith("SMMDhierarchyLevel")&&(id.endsWith("n")||id.endsWith("s")))
			{
				// Level 1 to 3 map to lvl 0 to 2. The record being deleted sits at level lvl+1,
				// and its children sit at lvl. Example: "SMMDhierarchyLevel2s" looks for children
				// at level 1 and deletes at level 2.
				int lvl=0;
				if (id.startsWith("SMMDhierarchyLevel1"))
				{
					lvl=0;
				}
				else if (id.startsWith("SMMDhierarchyLevel2"))
				{
					lvl=1;
				}
				else if (id.startsWith("SMMDhierarchyLevel3"))
				{
					lvl=2;
				}

				name="deptnmbr";
				String pst =request.getParameter(name);

					sql=new StringBuffer();
					// Children are found through deptlink. Any child blocks the delete, and its
					// number goes into the message.
					sql.append("select deptnmbr, level from dept where deptlink=?");
					sql.append(" and level=").append(lvl);
					sql.append(" order by deptnmbr");
					String query=sql.toString();
					sql=new StringBuffer();
					PreparedStatement sql1=conn.prepareStatement(query);
					sql1.setString(1,pst);
					ResultSet rs=sql1.executeQuery();
					int cnt=0;
					while (rs.next())
					{
						canDel=0;
						if (cnt==0)
						{
							if (lvl==0)
							{
								noupdate=canNotDel+str1+" Department Number: ";
							}
							else
							{
								noupdate=canNotDel+str1+" Hierarchy Level" +
								rs.getString("level")+" Number: ";
							}
						}
						// At most five child numbers are listed, but cnt counts all of them for
						// the "more" suffix below.
						if(cnt<5)
						{
							noupdate=(cnt==0)?noupdate+rs.getString("deptnmbr"):noupdate+","+rs.getString("deptnmbr");
							cnt++;
						}
						else cnt++;
					}
					sql1.close();

					if (canDel!=0)
					{
						// next is set to -1 so that the tail returns to the page chosen by
						// goOnDel.
						nextsubapp = SubAppSMRedirect.goOnDel(rreq ,conn);
					next=-1;
					canDel=1;
					sql.append("delete from dept where deptnmbr=?");
					sqlParams.add(pst);
					sql.append(" and level=").append(lvl+1);
					}
					else if (cnt>5)
					{
						// Example: seven children list five numbers and add " ...has 2 more
						// dependencies"; six children add " ...has 1 more dependency".
						noupdate+=" ...has "+(cnt-5)+" more ";
						noupdate=(cnt>6)?noupdate+"dependencies":noupdate+"dependency";
					}
			}// dept hierarchy
			else
			if (id.startsWith("SMMDdept"))
			{

				name="deptnmbr";
				String pst =request.getParameter(name);
				sql=new StringBuffer();
				// A department with any item (plu) in it cannot be deleted. Up to five item
				// numbers are listed, as in the hierarchy branch.
				sql.append("select plunmbr from plu where deptnmbr=?");
				sql.append(" order by plunmbr");
				String query=sql.toString();
				sql=new StringBuffer();
				PreparedStatement sql1=conn.prepareStatement(query);
				sql1.setString(1,pst);
				ResultSet rs=sql1.executeQuery();
				noupdate=canNotDel+str1+" Item: ";
				int cnt=0;
				while (rs.next())
				{
						canDel=0;
						if(cnt<5)
						{
							noupdate=(cnt==0)?noupdate+rs.getString("plunmbr"):noupdate+","+rs.getString("plunmbr");

						}
						cnt++;
				}
				sql1.close();

				if (canDel!=0)
				{
					// Runs only when no item refers to the department. A keyboard key of type 23
					// or 24 naming this department also blocks the delete, and its message
					// replaces the prefix built above.
					String [] ret1=checkKeyBoardToDeptIntegrity(conn,pst);
					if (Integer.parseInt(ret1[0])>0)
					{
						noupdate=ret1[1];
						canDel=0;
					}
				}
				if (canDel!=0)
					{

					nextsubapp = SubAppSMRedirect.goOnDel(rreq ,conn);
					next=-1;
					canDel=1;
					sql.append("delete from dept where deptnmbr=?");
					sqlParams.add(pst);
					sql.append(" and level=0");
					}
					else if (cnt>5)
					{
						noupdate+=" ...has "+(cnt-5)+" more ";
						noupdate=(cnt>6)?noupdate+"dependencies":noupdate+"dependency";
					}
			}// dept
			else
			if (id.startsWith("SMDHandlingItem"))
			{
				// Two pages share this prefix. "SMDHandlingItemdelete" removes the whole
				// qualifier, and "SMDHandlingItemSeqdelete" removes one sequence. If neither
				// matches, sql stays empty and updated 0.
				if (page.startsWith("SMDHandlingItemdelete"))
				{
					// Detail rows go first and their count seeds updated. Discount lines using the
					// qualifier are then deactivated, and the tail deletes the qualifier head.
					PreparedStatement ps=conn.prepareStatement("delete from disc_iqd where itemqualifier_id=?");
					ps.setString(1,rreq.getParameter("itemqualifierid"));
					updated=ps.executeUpdate();
					ps.close();

					ps=conn.prepareStatement("update disc_lin set activated='0' where itemqualifier_id=?");
					ps.setString(1,rreq.getParameter("itemqualifierid"));
					ps.executeUpdate();
					ps.close();

					sql.append("delete from disc_iq where itemqualifier_id=?");
					sqlParams.add(rreq.getParameter("itemqualifierid"));
					audit.setKey("itemqualifierid","i18n:itemqualifid","",null,rreq.getParameter("itemqualifierid"));
				}
				else
					if (page.startsWith("SMDHandlingItemSeqdelete"))
				{
					PreparedStatement ps=conn.prepareStatement("delete from disc_iqd where itemqualifier_id=? and sequencenumber=?");
					ps.setString(1,rreq.getParameter("itemqualifierid"));
					ps.setString(2,rreq.getParameter("sequencenumber"));
					updated=ps.executeUpdate();
					ps.close();

					int count=1;

					// After removing the sequence, the qualifier head is deleted only if it has no
					// detail rows left; otherwise only the audit keys are set.
					ps=conn.prepareStatement("select count(*) from disc_iqd where itemqualifier_id=?");
					ps.setString(1,rreq.getParameter("itemqualifierid"));
					ResultSet rs=ps.executeQuery();
					rs.next();
					if(rs.getInt(1)==0)
					{
						sql.append("delete from disc_iq where itemqualifier_id=?");
						sqlParams.add(rreq.getParameter("itemqualifierid"));
						audit.setKey("itemqualifierid","i18n:itemqualifid","",null,rreq.getParameter("itemqualifierid"));
					}
					else
					{
						audit.setKey("itemqualifierid","i18n:itemqualifid","",null,rreq.getParameter("itemqualifierid"));
						audit.setKey("currentsequencenumber","i18n:sequence","",null,rreq.getParameter("currentsequencenumber"));
					}
					ps.close();

				}
			} // itemQualifiers
			else
			if (id.startsWith("SMDHandlingRule"))
			{
				StringBuffer del=new StringBuffer("delete from ");

				int rt=Integer.parseInt(rreq.getParameter("ruletypecodeid"));
				// The rule type selects the detail table; see ruletypecodeid2TableName.
				del.append(ruletypecodeid2TableName(rt));
				del.append(" where ruleidentifier_id=?");

				PreparedStatement ps=conn.prepareStatement(del.toString());
				ps.setString(1,rreq.getParameter("ruleidentifierid"));
				updated=ps.executeUpdate();
				ps.close();

				ps=conn.prepareStatement("update disc_lin set activated='0' where ruleidentifier_id=?");
				ps.setString(1,rreq.getParameter("ruleidentifierid"));
				ps.executeUpdate();
				ps.close();

				// The rule head is deleted last, by the tail, once its detail rows are gone and
				// its discount lines are deactivated.
				sql.append("delete from disc_rul where ruletypecode_id=");
				sql.append(rt);
				sql.append(" and ruleidentifier_id=?");
				sqlParams.add(rreq.getParameter("ruleidentifierid"));

				audit.setKey("ruleidentifierid","i18n:ruleidentid","",null,rreq.getParameter("ruleidentifierid"));
				ret.addParameter("ruletypecodeid",rreq.getParameter("ruletypecodeid"));
				// however the rule was reached (menu, arrows, a save's result): the next rule in the arrows' order, else (its page
				// class, MappingTool) the first one left
				ps=conn.prepareStatement("select min(ruleidentifier_id) from disc_rul where ruletypecode_id=? and ruleidentifier_id>?");
				ps.setInt(1,rt);
				ps.setString(2,rreq.getParameter("ruleidentifierid"));
				ResultSet rn=ps.executeQuery();
				if (rn.next() && rn.getString(1)!=null) ret.addParameter("ruleidentifierid",rn.getString(1));
				ps.close();
				// Replaces the class that handles the return page.
				ret.replaceParameter("redirectClass","com.+.MappingTool");
			} // rules
			else
			if (id.startsWith("MEcoupprint"))
			{
				name="printlayout";
				// The print layout rows are deleted at once, and that count seeds updated. The
				// tail then deletes the disc_plm rows for the same id.
				sql.append("delete from disc_pl where printlayout_id=?");
				PreparedStatement ps=conn.prepareStatement(sql.toString());
				ps.setString(1,rreq.getParameter("printlayout"));
				updated=ps.executeUpdate();
				ps.close();

				sql=new StringBuffer("delete from disc_plm where printlayout_id=?");
				sqlParams.add(rreq.getParameter("printlayout"));
				ret.addParameter("printlayout",rreq.getParameter("printlayout"));

				// ret is replaced by whatever formular.goOnDel returns for it.
				ret = formular.goOnDel(ret ,conn);
				audit.setKey("printlayout","i18n:printlayout","",null,rreq.getParameter("printlayout"));
			} // coupon print
			else
			if (id.equals("MEcoupBctemp"))
			{
				name="bctempid";
				// Bar code rows first, then the disc_bcm rows through the tail, with the same
				// steering of ret as the print layout branch.
				sql.append("delete from disc_bc where bctemp_id=?");
				PreparedStatement ps=conn.prepareStatement(sql.toString());
				ps.setString(1,rreq.getParameter("bctempid"));
				updated=ps.executeUpdate();
				ps.close();

				sql=new StringBuffer("delete from disc_bcm where bctemp_id=?");
				sqlParams.add(rreq.getParameter("bctempid"));
				ret.addParameter("bctempid",rreq.getParameter("bctempid"));

				ret = formular.goOnDel(ret ,conn);
				audit.setKey("bctempid","i18n:MEcoupBctemp","",null,rreq.getParameter("bctempid"));
			} // coupon bar code template
			 if(canDel!=0)
			 {
			  if(debug!=0)System.out.println("Final Query: "+sql+" next "+next);
			  // sql is empty when the branch did all its work itself, or when no branch matched.
			  // Then only the counts already in updated decide success.
			  if (sql.length()>0)
			  {
				PreparedStatement fps=conn.prepareStatement(sql.toString());
				// Values are bound in the order the branch added them; each branch adds exactly as
				// many as its final statement has placeholders.
				for (int p=0;p<sqlParams.size();p++)fps.setString(p+1,sqlParams.get(p));
				updated+=fps.executeUpdate();
				fps.close();
			  }

			  if (updated>0)
			  {
			    if(ok!=0)noupdate="delete_ok";
			   else ret.addParameter("backbutton", "i18n:go-back");

			   // A next key takes precedence over nextsubapp. Example: deleting media 5 with used
			   // media 9 sets ret's medcurrnmbr to 9.
			   if (next!=-1)
			   {
				ret.addParameter(name,""+next);
			   }
			   else if (nextsubapp!=null)
			   {
				  ret=nextsubapp;
			   }
				audit.save(conn);
			  }
			 else
			  {
			 ret.addParameter("backbutton", "i18n:go-back");
				sqlMap.put("1",ret.toString());
			 }
			// When the id ends in a digit above 1, the return request's id is rewritten to end in
			// 1; for example "ABC3" becomes "ABC1". A last character that is not a digit makes
			// parseInt throw, which is ignored, so dep stays 0.
			int dep=0;

			try
			{
				dep=Integer.parseInt(id.substring(id.length()-1));
			}catch (Exception e)
			{
			}

			if (dep>1)
			{
				ret.replaceParameter("id",id.substring(0,id.length()-1)+1);
			}

				// The title key is "i18n:delete_ok" after a successful delete. Otherwise it is
				// "i18n:" followed by whatever noupdate holds.
				sqlMap.put("1",BASE.getReturnPresentationSaveDelete(conn,retpage,"i18n:"+noupdate,ret).toString());


			} // if canDel
			 else
			 {
			 	if (cur!=-1)
			 	{
					ret.addParameter(name,""+cur);
			 	}

				// The refusal text goes into the title parameter of the main page URL, so it is
				// URL-encoded first.
				noupdate=URLEncoder.encode(noupdate,"UTF-8");
				CRequest req=new CRequest(retpage+"?"+"title="+noupdate);
				req.addParameter("backbutton", "i18n:go-back");
				sqlMap.put("1",req.toString());
			 }

				 }
			catch (Exception e)
			{
				e.printStackTrace();
				CRequest req=new CRequest(retpage+"?"+"title="+URLEncoder.encode(e.toString(),"UTF-8"));
				req.addParameter("backbutton", "i18n:go-back");
				req.addParameter("closebutton", "i18n:close-window");
				sqlMap.put("1",req.toString());
			}
		return sqlMap;
	}


	 /**
	 * Helper method to get the SQL table corresponding to a rule type code identifier
	 *
	 * @param iRuleTypeCodeId the rule type code identifier
	 *
	 * @return the corresponding SQL table name
	 */
	public static String ruletypecodeid2TableName(int iRuleTypeCodeId)
	{
		String name = "unknown_table_name";

		// Types 1-4 map to disc_rulld, 5-9 to disc_rultd, 10-15 to disc_rulqd and 16-21 to
		// disc_rulcd; for example, 7 gives disc_rultd. Any other value returns
		// "unknown_table_name".
		switch(iRuleTypeCodeId)
		{
			case 1:
			case 2:
			case 3:
			case 4:
				name = "disc_rulld";
				break;

			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				name = "disc_rultd";
				break;

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				name = "disc_rulqd";
				break;

			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
				name = "disc_rulcd";
				break;
		}
		return name;
	}

	 /**
	  * Looks for a keyboard key of type 7 whose long0 value equals the command number, and stops
	  * at the first match. It returns "" when none matches or when id1 is 0, otherwise one message
	  * naming the keyboard and the key's row and column.
	  */
	 public String checkKey7Integrity(Connection conn,long id1) throws Exception
	  {

		PreparedStatement ps=conn.prepareStatement("select a.long0,a.keyloc, b.keybdesc,a.keybnmbr from keys a,  kpsdesc b "+
														  "where keytype=7 and a.keybnmbr=b.keybnmbr");
		ResultSet rs=ps.executeQuery();
		long keynmbr=0;
		int keybnmbr=0, keyloc=0;
		String keybdesc="";
		boolean exists=false;
		String string="";
		while (rs.next())
		{
		   keynmbr=rs.getLong(1);
			if(id1==0)continue;
			if (id1==keynmbr)
			{
			   keyloc =rs.getInt(2);
			   keybdesc=rs.getString(3);
			  keybnmbr=rs.getInt(4);
			  exists=true;
				break;
			}
		};
		ps.close();
		if (exists)
		{
		   int[] ret = getKeyRowAndCol(conn,keybnmbr,keyloc);

		   string="Can not delete this as this is referred  by the keyboard named "+keybdesc+" at the Row:"+ret[0]+" and Column:"+ret[1];
		}
		return string;
	}

	/**
	 * Macros are command rows with id 4 or below. Their case_num, auth_level, dcfnum and
	 * cmd_attrib columns are compared as the macro's command slots one to four. Each matching slot
	 * of each macro adds a message, so one command can produce several. A cmdNum of 0 never
	 * matches.
	 */
	public String checkIfCommandUsedByMacro(Connection c,long cmdNum,String locale)throws Exception
	{
			PreparedStatement ps=c.prepareStatement( "select case_num,auth_level,dcfnum,cmd_attrib, "+
			" commandtext from command where id<=4 and locale = ?");

		ps.setString(1,locale);
		ResultSet rs=ps.executeQuery();
		int case_num=0,auth_level=0,dfcnum=0,cmd_attrib=0;
		String cmdText="";
		StringBuffer buff=new StringBuffer("");
		int count=0;
		while (rs.next())
		{
			count++;
			case_num=rs.getInt(1);
			auth_level=rs.getInt(2);
			dfcnum=rs.getInt(3);
			cmd_attrib=rs.getInt(4);
			cmdText=rs.getString(5);

			if(cmdNum!=0&&cmdNum==case_num)
			{
				buff=buff.append("Can not delete this as this is referred  by the macro named "+
											 cmdText+" as command number one.");
			}
			if(cmdNum!=0&&cmdNum==auth_level)
			{
					buff=buff.append("Can not delete this as it is referred  by the macro named "+
												cmdText+" as command number two.");
			}
			if(cmdNum!=0&&cmdNum==dfcnum)
			{
						buff=buff.append("Can not delete this as this is referred  by the macro named "+
													cmdText+" as command number three.");
			}
			if(cmdNum!=0&&cmdNum==cmd_attrib)
			{
								buff=buff.append("Can not delete this as this is referred  by the macro named "+
															cmdText+" as command number four.");
			}
		}
		ps.close();
				return buff.toString();
	}

	/**
	 * Collects a message for every reference to the number in four places: keys of the listed key
	 * types, department halo/lalo, the euro halo0/halo1 pair and ten limit columns of each media
	 * group. It returns "" when none is found, and always "" for 0.
	 */
	public String checkHaloLalaoIntegrity(Connection conn,long number)throws Exception
	{
	 PreparedStatement ps=conn.prepareStatement( "select a.halo,a.lalo, a.keyloc, b.keybdesc, "+
											   "a.keybnmbr from keys a,  kpsdesc b "+
		"where (a.keytype=30 or a.keytype=31  or a.keytype=90 or a.keytype=111 or a.keytype=113 or a.keytype=150 or a.keytype=151 or a.keytype=152 or a.keytype=153)  and (a.keybnmbr=b.keybnmbr) and (lalo!=0 or halo!=0)");

	 ResultSet rs=ps.executeQuery();
	 long halo =0,  lalo=0;
		 String keybdesc="";
		 int keybnmbr=0,keyloc=0;
		 StringBuffer buff=new StringBuffer("");

		 while (rs.next())
		 {
				halo=rs.getLong(1);
		  lalo=rs.getLong(2);
		  if (number!=0&&(number==halo||number==lalo))
		  {
			 keyloc =rs.getInt(3);
			 keybdesc=rs.getString(4);
			 keybnmbr=rs.getInt(5);
			 int[] ret = getKeyRowAndCol(conn,keybnmbr,keyloc);
			 buff.append("Can not delete this as this is referred  by the keyboard named "+
										keybdesc+" at the Row:"+ret[0]+" and Column:"+ret[1]+".");
		  }
		 }
		 halo=0;lalo=0;
		 ps.close();
		 ps=conn.prepareStatement("select halo, lalo, deptdesc, deptnmbr from dept where  halo!=0 or lalo!=0");
		 rs=ps.executeQuery();
		 keybdesc="";String keybnmbr1="";
		 while (rs.next())
		 {
			   halo=rs.getInt(1);
			  lalo=rs.getInt(2);
		  if (number!=0&&(number==halo||number==lalo))
		  {
			 keybdesc=rs.getString(3);
			 keybnmbr1=rs.getString(4);
			 buff=buff.append("Can not delete this as  it is referred by the dept no:"+keybnmbr1+" with name:"+keybdesc+".");
		  }
		 }

		 ps.close();
		 ps=conn.prepareStatement("select halo0, halo1 from euro where  halo0!=0 or halo1!=0");
		 rs=ps.executeQuery();
		 int halo0=0,halo1=0;
		 while (rs.next())
		 {
		   halo0=rs.getInt(1);
		  halo1=rs.getInt(2);

		  if (number!=0&&(number==halo0||number==halo1))
		  {

			 buff=buff.append("Can not delete this as  it is referred in  media maintenance euro .");
		  }
		 }

	ps.close();
	ps=conn.prepareStatement("select mediagrpid, mediagrpdesc,lalo , halo ,halo1 , fraudlalo , fraudhalo , changehalo , idhalo ,\tfloorhalo , ceilinghalo , amountduebill from medgrp ");

	rs=ps.executeQuery();
	int respodingnmbr=0;
	String description="";
	int lalo1=0, halo2=0, halo3=0, fraudlalo=0, fraudhalo=0,
			changehalo=0, idhalo=0, floorhalo=0, ceilinghalo=0, amountduebill=0;
	while(rs.next()){
					 respodingnmbr=rs.getInt(1);
					 description=rs.getString(2);
			  lalo1=rs.getInt(3);
			 halo2=rs.getInt(4);
			  halo3=rs.getInt(5);
		  fraudlalo=rs.getInt(6);
		 fraudhalo=rs.getInt(7);
		 changehalo=rs.getInt(8);
		 idhalo=rs.getInt(9);
		  floorhalo=rs.getInt(10);
			 ceilinghalo=rs.getInt(11);
					  amountduebill=rs.getInt(12);

		  if (number!=0&&(number==lalo1||number==halo2||number==halo3||number==fraudlalo||
				number==fraudhalo||number==changehalo||number==idhalo||number==floorhalo||
				 number==ceilinghalo||number==amountduebill))
		  {
						buff=buff.append("Can not delete this as  it is referred by the following maintenance media group:"+description+" with no:"+respodingnmbr+".");
		  }
	  }

		ps.close();
		return buff.toString();
	  }


	 /**
	  * Refuses when any department or item has this restricted sales group. Each reference adds
	  * its own message with the name and number.
	  */
	 public String checkRestrictedGrroupIntegrity(Connection c,long id1)    throws Exception
	 {
	   long id=0;
		 StringBuffer buff=new StringBuffer("");
		 PreparedStatement ps=c.prepareStatement("select restrictgrp, deptdesc, deptnmbr from dept where  restrictgrp!=0");
		 ResultSet rs=ps.executeQuery();

		 String desc="",nmbr="";
		 while(rs.next())
		{
			id=rs.getInt(1);
			if (id1!=0&&id1==id)
			{
		   desc=rs.getString(2);
		   nmbr=rs.getString(3);
		   buff=buff.append("Can not delete this as  it is referred by this dept.Name:"+desc+" with no:"+nmbr+".");
			}
		}

	   ps.close();
	   ps=c.prepareStatement(  "select restrictgrp, plunmbr, pludesc from plu where  restrictgrp!=0");

		 rs=ps.executeQuery();
				desc="";nmbr="";
		 while(rs.next())
		{
					 id=rs.getInt(1);
			 if (id1!=0&&id1==id)
				{
		   nmbr=rs.getString(2);
		   desc=rs.getString(3);
		   buff=buff.append("Can not delete this as  it is referred by this item. Name:"+desc+" No:"+nmbr+".");
			}
		}
		 ps.close();
		 return buff.toString();
	}


	/**
	 * ret is the record kind passed by act, and number is the record id. For kinds other than 11,
	 * it looks for POS group definitions in the locale whose htbpnum1 is the kind and htbpnum2 is
	 * the id; for example, smTrailer 3 checks htbpnum1=2 and htbpnum2=3. For kind 11 (a POS
	 * group), it looks for used terminals assigned to that group, without a locale.
	 */
	public String checkPosGrpIntegrity(Connection c,String locale,int number,int ret)throws Exception
	{
		StringBuffer buff=new StringBuffer("");

		String msg="Can not delete this as  it is referred by this Pos Group Definition id :";String sql="select htbpid from posgrp where "+
		"locale=? and htbptype=111 and htbpnum1="+ret+" and htbpnum2 = "+number;
		boolean byLocale=true;

		if(ret==11)
		   {
				msg="Can not delete this as  it is referred by this Pos Terminal Map id :";
				 sql="select termnmbr from tcf where used='1' and posgrpnmbr ="+number;
				 byLocale=false;
		   }

		PreparedStatement ps=c.prepareStatement(sql);
		if(byLocale)ps.setString(1,locale);

		 ResultSet rs=ps.executeQuery();

		while (rs.next())
		{
			buff=buff.append(msg+rs.getString(1)+".");
		}

		ps.close();
		return buff.toString();
	}

	/**
	 * A tax table is referred to by any selective accumulator whose ttable equals its id; each one
	 * adds a message with the accumulator's description.
	 */
	public String checkTaxRatesIntegrity(Connection c,long id1)  throws Exception
		{

			long id=0;
				   StringBuffer buff=new StringBuffer("");
			String desc="";
			PreparedStatement ps=c.prepareStatement("select ttable, selaccu, selaccudesc from itemizer where ttable!=0");
				   ResultSet rs=ps.executeQuery();

			while(rs.next())
				{
						id=rs.getInt(1);
						if(id1!=0&&id1==id)
						{
						desc=rs.getString(3);

						buff=buff.append("Can not delete this as  it is referred by this selective accumulator:"+desc+".");
				}
		}
				ps.close();
				return buff.toString();
		}


	/**
	 * Selective accumulator n is bit n-1 in the bit strings, so accumulator 1 is tested with
	 * charAt(0). It collects messages from keys, departments, items, media groups' VAT print bits
	 * and three scf parameters in that order. It returns at most the first five. If any row is
	 * read, charAt throws for an n of 0 or one past the string length.
	 */
	public String checkSelAccuIntegrity(Connection c,long id1)  throws Exception{


			id1=id1-1l;
		 PreparedStatement ps=c.prepareStatement("select a.itemizer,a.keyloc, b.keybdesc,a.keybnmbr "+
			"from keys a,  kpsdesc b  where a.keybnmbr=b.keybnmbr and a.itemizer!='00000000000000000000000000000000'");
		 ResultSet rs=ps.executeQuery();

	int id=0,keyloc=0,keybnmbr=0;
		String itemizer="",desc="",key="",keydesc="";
		int row=0,col=0;int count=0;
		HashMap hash=new HashMap();

	   while(rs.next())
	   {
			itemizer=rs.getString(1);
			 if (itemizer.charAt((int)id1)=='1')
			{
		   keyloc =rs.getInt(2);
		   keydesc=rs.getString(3);
		   keybnmbr=rs.getInt(4);
		   int[] ret = getKeyRowAndCol(c,keybnmbr,keyloc);
					hash.put(new Integer(count++),new StringBuffer("This can not be deleted as it is referred by the keyboard "+keydesc+" at the Row:"+ret[0]+" and Column:"+ret[1]+"."));
		  }
		 }

		 ps.close();
		 ps=c.prepareStatement("select itmz, deptdesc, deptnmbr from dept where  itmz!='00000000000000000000000000000000'");
		 rs=ps.executeQuery();
		 desc="";key="";
		 while(rs.next())
		{
			  itemizer=rs.getString(1);
			 if (itemizer.charAt((int)id1)=='1')
			 {
				  desc=rs.getString(2);
				  key=rs.getString(3);
				   hash.put(new Integer(count++),new StringBuffer("Can not delete this as  it is referred by this dept.Name:"+desc+" with no:"+key+"."));
			 }
		}
		 ps.close();
		 ps=c.prepareStatement("select itmz, plunmbr, pludesc from plu where   itmz!='00000000000000000000000000000000'");
		 rs=ps.executeQuery();
		 desc="";key="";
		 int key1=0;
		 while(rs.next())
			{
				   itemizer=rs.getString(1);
			 if (itemizer.charAt((int)id1)=='1')
			 {
				   key=rs.getString(2);
			  desc=rs.getString(3);
					hash.put(new Integer(count++),new StringBuffer("Can not delete this as  it is referred by this item. Name:"+desc+" No:"+key+"."));
				}
		}
			 ps.close();
			 ps=c.prepareStatement("select vatprintbits, mediagrpid, mediagrpdesc from medgrp where  vatprintbits!='00000000000000000000000000000000'");
		 rs=ps.executeQuery();
		 desc="";key1=0;
		 while(rs.next())
			{
				   itemizer=rs.getString(1);
			 if (itemizer.charAt((int)id1)=='1')
			 {
				   key1=rs.getInt(2);
			  desc=rs.getString(3);
					hash.put(new Integer(count++),new StringBuffer("Can not delete this as  it is referred by the following maintenance media group:"+desc+" with no:"+key1+"."));
				}
		}
			ps.close();
			ps=c.prepareStatement("select bits from scf where structmember='gstScfParam.ulLong' and( index=8 or index=9 or index=11)");
		 rs=ps.executeQuery();
		 desc="";key1=0;
		 while(rs.next())
			{
				   itemizer=rs.getString(1);
			 if (itemizer.charAt((int)id1)=='1')
			 {


					hash.put(new Integer(count++),new StringBuffer("Can not delete this as  it is referred by the Selective Accumulator adjustor."));
				}
		}
		 ps.close();
		   StringBuffer bt=new StringBuffer("");
		   // Messages are keyed 0, 1, 2... in insertion order, so this joins at most the first
		   // five of them.
		   for (int i=0;i<hash.size()&&i!=5;i++)
		   {
			bt=bt.append((StringBuffer)hash.get(new Integer(i)));
		   }

		return bt.toString();
	}

	/**
	 * Collects references to a data entry sequence from keys on used keyboards, bar code
	 * templates, MSR templates, departments and other sequences that link to it. Only the first
	 * five messages are returned.
	 */
	public String checkDESIntegrity(Connection c,int id) throws Exception
	{

		PreparedStatement ps=c.prepareStatement("select a.des,a.keyloc, b.keybdesc, a.keybnmbr from keys a,  kpsdesc b "+
			"where a.keybnmbr=b.keybnmbr and a.des!=0 and b.used='1'");
		ResultSet rs=ps.executeQuery();
		int des=0,keyloc=0,keybnmbr=0;
		String keybdesc="",key_1="";
		int key=0;
		int row=0,col=0;int count=0;
		HashMap hash=new HashMap();

	   while(rs.next())
	   {
		des=rs.getInt(1);
		if(des!=0)
		if (des==id){
		   keyloc =rs.getInt(2);
		   keybdesc=rs.getString(3);
		   keybnmbr=rs.getInt(4);
				int[] ret = getKeyRowAndCol(c,keybnmbr,keyloc);
		  hash.put(new Integer(count++),new StringBuffer("This can not be deleted as it is referred by the keyboard "+keybdesc+" at the Row:"+ret[0]+" and Column:"+ret[1]+"."));
		}
	   }



		 ps.close();
		 ps=c.prepareStatement("select dataentseq,bctempid,bctempdesc from bctemp  where dataentseq!=0");
		 rs=ps.executeQuery();
		 key_1="";
		 while(rs.next())
		{
			   des=rs.getInt(1);
		 if(des!=0)
		 if (des==id){
			key=rs.getInt(2);
			 keybdesc=rs.getString(3);
			  hash.put(new Integer(count++), new StringBuffer("This can not be deleted as it is referred by the bar code template "+keybdesc+" (id:"+key +").")) ;
			}

		}

	ps.close();
	ps=c.prepareStatement(	"select dataentseq,msrtempid,msrtempdesc from msrtemp  where dataentseq!=0");
		 rs=ps.executeQuery();
		 key_1="";
		 while(rs.next())
			{

				   des=rs.getInt(1);
					 if(des!=0)
					if (des==id)
				{
				key=rs.getInt(2);
				 keybdesc=rs.getString(3);
					hash.put(new Integer(count++), new StringBuffer("This can not be deleted as it is referred by the MSR  template "+keybdesc+" (id:"+key +").")) ;
				}

		}

		 ps.close();
		 ps=c.prepareStatement("select dataentseq, deptdesc, deptnmbr from dept where  dataentseq!=0");
		 rs=ps.executeQuery();
		 key_1="";
		 while(rs.next())
			{

					 des=rs.getInt(1);
					if(des!=0)
				if (des==id)
				{
				  keybdesc=rs.getString(2);
						 key_1=rs.getString(3);
					 hash.put(new Integer(count++),new StringBuffer(" This can not delete this as  it is referred by this dept.Name:"+keybdesc
										+" id("+key_1+")."));
				}
		}

			 ps.close();
			 ps=c.prepareStatement(	"select dataentseqlink,dataentseq from dataent where dataentseqlink!=0");
		 rs=ps.executeQuery();
		while(rs.next())
			{
					des=rs.getInt(1);
		 if(des!=0)
		 if (des==id)
				 {
							// des is reused to hold the linking sequence's number for the message.
							des=rs.getInt(2);
							 hash.put(new Integer(count++), new StringBuffer(" This can not be deleted as  it is referred by the data entry sequence numbered:"+des+"."));
				}
		}
		ps.close();

		StringBuffer bt=new StringBuffer("");
		for (int i=0;i<hash.size()&&i!=5;i++)
		{
		bt=bt.append((StringBuffer)hash.get(new Integer(i)));
		}
		return bt.toString();

	}

	/**
	 * Collects references to a validation number from keyboard keys, the general parameter at scf
	 * index 19, MSR templates, items, departments and three media group columns. As in the other
	 * checks, only the first five messages are joined.
	 */
	public String checkVTSIntegrity(Connection c,int vid)     throws Exception
		 {

				 PreparedStatement ps=c.prepareStatement("select a.validation,a.keyloc, b.keybdesc, a.keybnmbr from keys a,  kpsdesc b "+
						"where a.keybnmbr=b.keybnmbr  and a.validation!=0");
			 ResultSet rs=ps.executeQuery();

			int validation=0,keyloc=0,keybnmbr=0;
			String keybdesc="",key="";
			int row=0,col=0;int count=0;
			HashMap hash=new HashMap();

		   while(rs.next())
			{
					validation=rs.getInt(1);
					if(vid!=0&&vid==validation)
					{
				 keyloc =rs.getInt(2);
			 keybdesc=rs.getString(3);
			keybnmbr=rs.getInt(4);
					int[] ret = getKeyRowAndCol(c,keybnmbr,keyloc);

						hash.put(new Integer(count++),new StringBuffer("This can not be deleted as it is referred by the keyboard "+keybdesc+" at the Row:"+ret[0]+" and Column:"+ret[1]+"."));
					}
			}


	ps.close();
	ps=c.prepareStatement(	"select number from scf where  structmember = 'gstScfParam.uchChar' and index = 19 and number!=0 ");
		 rs=ps.executeQuery();
		while(rs.next())
		{
				   validation=rs.getInt(1);
						 if(vid!=0&&vid==validation)
					{
					hash.put(new Integer(count++),new StringBuffer("This can not be deleted as it is referred  in the pos general system parameters."));
					}
		}

			 ps.close();
			 ps=c.prepareStatement(	"select validation, msrtempdesc from msrtemp where validation!=0");
		 rs=ps.executeQuery();
		 key="";
		while(rs.next())
			{
					 validation=rs.getInt(1);
					 if(vid!=0&&vid==validation)
					{
						 keybdesc=rs.getString(2);
						 hash.put(new Integer(count++),new StringBuffer("This can not be deleted as it is referred by the Msr Template:"+keybdesc+"."));

					}
				}



			 ps.close();
			 ps=c.prepareStatement(	"select validation, plunmbr, pludesc from plu where validation!=0");
		 rs=ps.executeQuery();

		 key="";
		 int key1=0;
		while(rs.next())
			{
				   validation=rs.getInt(1);
				if(vid!=0&&vid==validation)
					{
					 key1=rs.getInt(2);
				  keybdesc=rs.getString(3);
						 hash.put(new Integer(count++),new StringBuffer("This can not be deleted as it is referred by the Item:"+keybdesc+" numbered:"+key1+"."));

			}
		}

			 ps.close();
			 ps=c.prepareStatement(	"select validation, deptnmbr, deptdesc from dept where validation!=0");
		 rs=ps.executeQuery();
		 key="";
		while(rs.next())
			{
				   validation=rs.getInt(1);
				if(vid!=0&&vid==validation)
					{
					 key1=rs.getInt(2);
			 keybdesc=rs.getString(3);
						 hash.put(new Integer(count++),new StringBuffer("This can not be deleted as it is referred by the Dept:"+keybdesc+" numbered:"+key1+"."));
			}
		}
		ps.close();
		ps = c.prepareStatement("select validation, duebillvalue, chkprintvalid, mediagrpid, mediagrpdesc from medgrp ");
		rs = ps.executeQuery();

		keybdesc="";
		int duebillvalue = 0, chkprintvalid = 0;
		while(rs.next())
		{
		  validation = rs.getInt(1);
				duebillvalue = rs.getInt(2);
				chkprintvalid = rs.getInt(3);
						 if((vid!=0&&vid==validation) || (vid!=0&&vid==duebillvalue) || (vid!=0&&vid==chkprintvalid))
					{
						 key1=rs.getInt(4);
						 keybdesc=rs.getString(5);
						 hash.put(new Integer(count++),new StringBuffer("This can not be deleted as it is referred by the media group:"+keybdesc+" numbered:"+key1+"."));

					}
		}
		ps.close();
		StringBuffer bt=new StringBuffer("");
		for (int i=0;i<hash.size()&&i!=5;i++)
		{
				   bt=bt.append((StringBuffer)hash.get(new Integer(i)));
		}
		return bt.toString();

		 }

	/**
	 * Returns the smallest key above val among rows not marked unused, or -1. For example, with
	 * used keys 2, 5 and 9, val 5 gives 9 and val 9 gives -1. The column and table names go
	 * straight into the SQL text; every caller shown here passes literals.
	 */
	public int returnNextValue(String in1,String in,long val,Connection conn)throws SQLException
	{
	  String query="select "+in1+" from "+in+" where used!='0' and "+in1;
	  PreparedStatement ps=conn.prepareStatement(query+">"+val+" order by 1 limit 1");

	  ResultSet rs=ps.executeQuery();


		  int responding_Number=-1;
		if (rs.next())
		{
		   responding_Number=rs.getInt(1);
		}
		 rs.close();
		ps.close();


		return responding_Number;
	}

	/**
	 * Finds keys of type 23 or 24 whose keydesc equals the department number. It returns the match
	 * count as a string in element 0 and up to five messages in element 1. With more than five
	 * matches, the suffix gives the rest; for example, eight matches add " and has 3
	 * dependencies".
	 */
	public  String [] checkKeyBoardToDeptIntegrity(Connection conn, String	keydesc_2)	throws Exception
	{
			   PreparedStatement ps=conn.prepareStatement(	"select a.keyloc, a.keybnmbr, b.keybdesc from keys a, kpsdesc b where (a.keytype= 23 or a.keytype = 24) and a.keydesc = ? and a.keybnmbr=b.keybnmbr");
			   ps.setString(1,keydesc_2);
				ResultSet rs=ps.executeQuery();

				int keyloc=0,keynmbr=0;
				String keybdesc="";
				int count=0;StringBuffer  buff = new StringBuffer("");
				while (rs.next())
				{
					   keyloc=rs.getInt(1);
					   keynmbr=rs.getInt(2);
					   keybdesc=rs.getString(3);

					   if(count<5){
					int[] ret = getKeyRowAndCol(conn,keynmbr,keyloc);
							 buff.append("This can not be deleted as it is referred by the keyboard ");
							 buff.append(keybdesc).append(" at the Row:").append(ret[0]).append(" and Column:");
							 buff.append(ret[1]).append(".");
					   }
					   count++;
				}
				ps.close();

				if (count>5)
				{
				   buff.append(" and has ").append(count-5).append(" dependencies");
				}
				String[] end=new String[2];
				end[0]="" + count;
				end[1]=buff.toString();
				return end;
	}

			/**
			 * Looks up the row and column of the key at keyloc on keyboard keynumber and reads
			 * only the first matching row. If none exists, both elements stay 0, as Java
			 * initialises int arrays to zero.
			 */
			public int[] getKeyRowAndCol(Connection conn, int keynumber,int keyloc1) throws Exception{
							PreparedStatement ps=conn.prepareStatement("select keyrow, keycol from keys   where keybnmbr=? and keyloc=?");
				ps.setInt(1,keynumber);ps.setInt(2,keyloc1);
				ResultSet rs=ps.executeQuery();

				int[] lineOfSelKey = new int[2];
										if (rs.next()){
												   lineOfSelKey[0]=rs.getInt(1);
												   lineOfSelKey[1]=rs.getInt(2);
										}
							   rs.close();
							   ps.close();
							   return lineOfSelKey;
			}

				  }
