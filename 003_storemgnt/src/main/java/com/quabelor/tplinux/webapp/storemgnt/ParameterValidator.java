/*
 * Adds the storemgnt-specific form checks on top of ParameterValidatorBase.checkParameter. Once
 * the base check has run, checkParameter adds, replaces or deletes <name>_error parameters, which
 * hold i18n message keys, and often rewrites the "id" parameter to choose the form page that shows
 * the error. The rule that applies is picked from the form id, the page name, the attribute name
 * and flag parameters such as doSave, lastId and hiddensave. Many rules read other fields of the
 * same request or query the database through the caller's connection. The private helpers build
 * and run the barcode-template duplicate query, restore a template's stored field settings after a
 * duplicate is found, and read single values from tables. For the CShvPrinting forms the same call
 * also writes shelfbatch and batches rows.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;
import com.quabelor.tplinux.webapp.base.ParameterValidatorBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.cocoon.environment.Request;
import org.apache.cocoon.environment.Session;

/**
 * Validator for the storemgnt subapplication.
 *
 * <ul>
 * <br><b>Class description</b>
 * <ul>
 * <li>checkOnlyNumbers: checks if the given string contains only numbers</li>
 * <li>checkParameter: Validator for the given application.</li>
 * </ul>
 * </ul>
 */
public class ParameterValidator
{
    static String SVNid="SVN$Id: ParameterValidator.java 9349 2008-09-25 09:46:39Z devuser $";
    /**
     * Method to check whether a string contains only numbers.
     *
     * @param request CRequest - request
     * @param attribute <code>String</code> - Value of parameter
     * @param attributeName <code>String</code> - Name of parameter
     * @param connection <code>Connection</code> - Connection to database
     * 
     * @return CRequest - CRequest object with:<br>
     * - added <attributeName>_error, if the string contains another sign than a number<br>
     * - added leading0Checked, to indicate, this check was performed.<br>
     */
    static CRequest checkOnlyNumbers(CRequest request, String attribute, String attributeName, Connection connection)
    {
        //introduce a key to see whether this check already has been applied
        
        String key = "leading0Checked";
        // The marker is one key for the whole request, not one per attribute. Once any field has
        // passed this check, later calls on the same request skip it for every other field as
        // well. The marker is added only on success, so a field that failed is checked again on
        // the next call.
        if ( request.getParameter(key) != null )
        {
            return request; //Check already done.
        }
        
        // cancel records a failed check. leading0inputnotallowed starts as true, so a leading zero
        // is rejected unless the setting read below explicitly allows it.
        boolean cancel                   = false;
        boolean leading0inputnotallowed  = true;
        
        //Check, whether leading 0 inputs are allowed.
        try
        {
            // Reads the third character of the bits string in the scf row for
            // gstScfParam.uchYesNoSet, index 1. Only a '0' in that position allows a leading zero.
            // A missing row, a null string or a string shorter than three characters keeps the
            // strict default. Example: bits "110" lets "0123" pass, while bits "111" rejects it.
            PreparedStatement pStatement = connection.prepareStatement("select bits from scf where structmember='gstScfParam.uchYesNoSet' and index=1");
            ResultSet         rs         = pStatement.executeQuery();
            if (rs.next()) 
            {
                    String bits = rs.getString(1);
                    if (    bits != null 
                         && bits.length()>2
                         && bits.charAt(2)=='0'
                       )
                    {
                        leading0inputnotallowed=false;
                    }
            }
            rs.close();
            pStatement.close();
        }
        catch (Exception e)
        {
                // Any failure while reading the setting, of whatever type, ends the method with an
                // unchecked exception instead of a validation message, so no error entry is added
                // for the field.
                throw new NullPointerException("can not get parameter for stripLeadingZeros from scf table");
        }
        
        //Check for each char, whether it is a number
        int length = attribute.length();
        // Stops at the first offending character. An empty value passes because the loop body
        // never runs. Character.isDigit also accepts non-ASCII Unicode digits. Example: "12a"
        // fails at index 2, and "0" fails at index 0 when leading zeros are rejected.
        for (int i = 0; i < length; i++)
        {
            char c = attribute.charAt(i);
            
            // The leading-zero rule is tested before the digit rule. Under the strict setting,
            // "0x" therefore fails on the zero and not on the letter. Both rules set the same flag
            // and stop the loop.
            if ( i==0 && leading0inputnotallowed && c=='0')
            {
                cancel = true;//not at the beginning
                break;
            }
            if (!Character.isDigit(c)) //not a number
            {
                cancel = true;
                break;
            }
        }
        
        
        //Add error, if not successful; add leading0Checked key, if successful.
        if (cancel)
        {
            
            // The message depends on the setting, not on which rule failed. Under the strict
            // setting a letter also produces no_0begin_only_digits. When leading zeros are
            // allowed, every failure produces error_int.
            if (leading0inputnotallowed)
            {
                request.addParameter( attributeName+"_error","i18n:no_0begin_only_digits");
            }
            else
            {
                request.addParameter( attributeName+"_error","i18n:error_int");
            }
        }
        else
        {
            // The one-argument addParameter records only the key. Its presence is what the test at
            // the top of this method checks.
            request.addParameter(key);
        }
        
        // The incoming CRequest is returned with at most one parameter added: the error, the
        // marker, or nothing on the early return.
        return request;
    }
    
    
    /**
    * Method checkParameter for subsys storemgnt.
    *
    * @param applicationName <code>String</code> - name of the application
    * @param request <code>Request</code> - HTTP-alike structure holding header and body data
    * @param fieldName <code>String</code> - name of the form field
    * @param mode <code>String</code> - mode of call
    * @param cRequest CRequest - 2nd HTTP-alike structure holding output data
    * @param attributeName <code>String</code> - name of the attribute to test
    * @param attributeValue <code>String</code> - value of the attribute to test
    * @param connection <code>Connection</code> - Connection to database
    * @param locale <code>Locale</code> - locale of client
    * 
    * @return CRequest with(in case of wrong inputs): 
    *  - <attributeName>_error set
    */
    public static CRequest checkParameter (String             applicationName
                                         , Request            request
                                         , String             fieldName
                                         , String             mode
                                         , CRequest           cRequest
                                         , String             attributeName
                                         , String             attributeValue
                                         , Connection         connection
                                         , java.util.Locale   locale    
                                          ) throws SQLException
    {
      // The base validator runs first. Its result, baseRequest, is what this method returns at the
      // end. Some rules below write errors to baseRequest and others to cRequest, so a maintainer
      // changing a rule must keep it writing to the object that the rest of that branch reads.
      CRequest baseRequest = ParameterValidatorBase.checkParameter(
                                                        applicationName
                                                      , request
                                                      , fieldName
                                                      , mode
                                                      , cRequest
                                                      , attributeName
                                                      , attributeValue
                                                      , connection 
                                                      , locale
                                                      );
      // id names the current form and lastId the form shown before it. Together with doSave,
      // hiddensave and the page name, they steer which of the rules below apply.
      String id               = cRequest.getParameter("id");
      String lastId           = cRequest.getParameter("lastId");
      String doSave           = cRequest.getParameter("doSave");
      String pageInSubApp     = cRequest.getPageInSubApp();
      // A snapshot of the error names taken before any rule in this method runs. Errors added
      // later in this call, such as accfunccmd_error just below, are not in the array and so
      // survive the deletion loops that walk over it.
      String[] errorKeys      = cRequest.getParameterNamesLike("_error");
      String hiddenSave       = cRequest.getParameter("hiddensave");
      
      // Setting an empty string lets the hiddenSave.equals comparisons below run without null
      // checks. An absent hiddensave then matches neither "0" nor "1", so rules that require
      // either value stay off.
      if ( hiddenSave == null )
      {
        hiddenSave      = "";
      }
      
      // Rules for KPS forms. First, one-shot flags become messages. Then the method decides which
      // errors to keep, depending on whether the form is being saved and which form was shown
      // before.
      if (id != null && id.startsWith("KPS") )
      {
        // A flag parameter set to "1" becomes a message for its field, and the flag is reset to
        // "0". A repeat call for the same field therefore adds the message again only if the flag
        // is "1" again.
        if ( fieldName.equals("accfunccmd") && cRequest.getParameter("duplicateacc").equals("1"))
        {
          cRequest.addParameter( "accfunccmd_error","i18n:duplicateaccess");
          cRequest.replaceParameter( "duplicateacc","0");
        }
        else if ( fieldName.equals("mediagrpid") && cRequest.getParameter("mednumnotundef").equals("1"))
        {
          cRequest.addParameter( "mediagrpid_error","i18n:mednumnotundef");
          cRequest.replaceParameter( "mednumnotundef","0");
        }
        else if ( fieldName.equals("forcelogoff1") && cRequest.getParameter("alwaysforcelogoff").equals("1"))
        {
          // The message goes to forcelogoff_error even though the field tested is forcelogoff1.
          // Code that looks for this message must use the shorter name.
          cRequest.addParameter( "forcelogoff_error","i18n:alwaysforcelogoff");
          cRequest.replaceParameter( "alwaysforcelogoff","0");
        }
        else if ( fieldName.equals("maxnmbrouttol") && cRequest.getParameter("maxnmbrouttol_error") != null )
        {
          // For declarerpttype "1" or "4", any error already on maxnmbrouttol is dropped, so the
          // field's earlier check does not count for those report types.
          if ( cRequest.getParameter("declarerpttype").equals("1")||
               cRequest.getParameter("declarerpttype").equals("4")
             )
          {
            cRequest.deleteParameter("maxnmbrouttol_error");
          }
        }

        // Case one covers leaving a form without saving (doSave "0") for an unrelated form. In
        // that case every error in the snapshot is dropped. Two forms count as related when either
        // id starts with KPSKeylit, or when one id equals the other plus "A" or "B". Example:
        // lastId "KPSMain" and id "KPSMainA" are related and go to the next case, while id
        // "KPSOther" is unrelated and clears every snapshot error.
        if (    lastId              != null 
             && doSave              != null 
             && doSave.equals("0") 
             && !id.startsWith("KPSKeylit")
             && !lastId.startsWith("KPSKeylit")
             && !(   id.equals(lastId+"A") 
                  || lastId.equals(id+"A") 
                 ) 
             && !(   id.equals(lastId+"B") 
                  || lastId.equals(id+"B") 
             )       
           )
        {
//      Wenn nicht gespeichert wird, gibt es auch keine Fehlermeldung
          for ( int i = 0; i < errorKeys.length; i ++ )
          {
            cRequest.deleteParameter( errorKeys[i] );
          }
        }
        else if( lastId != null         && doSave != null && doSave.equals("0") && 
                 ( id.startsWith("KPSKeylit") || lastId.startsWith("KPSKeylit")
                   || id.equals(lastId+"A") 
                   || lastId.equals(id+"A") 
                   || id.equals(lastId+"B") 
                   || lastId.equals(id+"B") 
                 )
               )
        {
          String appl = cRequest.getSubApp();
          // The table name is built from the sub-application name. Both LIKE patterns match
          // substrings: the field name anywhere in req_par, and ":lastId:" inside the row's id
          // list. A field named price therefore also matches a row whose req_par lists price1.
          PreparedStatement pStatement = connection.prepareStatement("select * from formular_"+appl+" where req_par like ? and id like ?");
          pStatement.setString(1,"%"+fieldName+"%");
          pStatement.setString(2,"%:"+lastId+":%");
          ResultSet rs = pStatement.executeQuery();
        
          // fehlt stays true only when the query returns no row. The loop just tests for a first
          // row and leaves at once.
          boolean fehlt = true;
          while (rs.next())
          {
            fehlt = false;
            break; 
          }
          if ( fehlt )
          {
            // Deletion also matches by substring. For a field named plu, both plu_error and
            // plunmbr_error from the snapshot are removed.
            for ( int i = 0; i < errorKeys.length; i ++ )
            {
              if ( errorKeys[i].indexOf(fieldName)!= -1 )
              {
                cRequest.deleteParameter( errorKeys[i] );
              }
            }
          }  
        }
        else if ( doSave != null && doSave.equals("1") )
        {
          String appl = cRequest.getSubApp();
          PreparedStatement pStatement = connection.prepareStatement("select * from formular_"+appl+" where req_par like ? and id like ?");
          pStatement.setString(1,"%"+fieldName+"%");
          pStatement.setString(2,"%:"+id+":%");
          ResultSet rs = pStatement.executeQuery();
        
          boolean fehlt = true;
          while (rs.next())
          {
            fehlt = false;
            break; 
          }
          if ( fehlt )
          {
            for ( int i = 0; i < errorKeys.length; i ++ )
            {
              if ( errorKeys[i].indexOf(fieldName)!= -1 )
              {
                cRequest.deleteParameter( errorKeys[i] );
              }
            }
          }              
          
        }
      }
      // A Save As of the first barcode template form never reports a bclength error at this stage.
      if( id != null && id.equals("SMPSbarCodeTemplates1SaveAs"))
      {
        String error = cRequest.getParameter("bclength_error");
        if ( error != null )
        {
          cRequest.deleteParameter("bclength_error");
        }
      }
      // bclength_error is kept only on the SMPPbarcodeSave.html page or on the
      // SMPSbarCodeTemplates2 form. On every other page it is removed here.
      if( !pageInSubApp.equals("SMPPbarcodeSave.html") && (id == null || !id.equals("SMPSbarCodeTemplates2") ))
      {
        String error = cRequest.getParameter("bclength_error");
        if ( error != null )
        {
          cRequest.deleteParameter("bclength_error");
        }
      }
      
      // The template type is taken from the request. If it is not there but a template id is, the
      // type is read from the stored template.
      String bctemptype = cRequest.getParameter("bctemptype");
      String bctempid = cRequest.getParameter("bctempid");
      // getBCTempType returns null when no row is found or on any failure, and a null type skips
      // the test below.
      if (bctemptype == null && bctempid != null )
      {
        bctemptype = getBCTempType(bctempid,connection);
      }
      if( bctemptype != null )
      {
        // Any known type other than "128" drops bclength_error. After these three steps the error
        // survives only for type 128 on the pages allowed above.
        if ( !bctemptype.equals("128") )
        {
          String error = cRequest.getParameter("bclength_error");
          if ( error != null )
          {
            cRequest.deleteParameter("bclength_error");
          }
        }
      }

      // From here an else-if chain starts, so only the first matching rule runs. The export forms,
      // and the dbexport and upload pages with outputDevice "1", do not need a file name, so its
      // error is removed.
      if( (pageInSubApp.equals("formular.html") && (id.equals("SMTmasterDataExport") 
                                           || id.equals("SMTposDataExport")
                                           || id.equals("SMTdcfExport")))  
         || ( (pageInSubApp.equals("dbexport1") 
                 || pageInSubApp.equals("dbexport3")
                 || pageInSubApp.equals("FileUpload.html") )
               && cRequest.getParameter("outputDevice").equals("1")))
      {
          cRequest.deleteParameter("filename_error");
      }
      else if( pageInSubApp.equals("formular.html") && (id.equals("SMTmasterDataImport") ||
                                           id.equals("SMTmasterDataLocalImport") ||
                                           id.equals("SMTposDataImport") ||
                                           id.equals("SMTposDataLocalImport")))
      {
         // The import forms, local or not, also drop any file name error.
         cRequest.deleteParameter("filename_error");
      }
      else if( pageInSubApp.equals("formular.html") && id.equals("SMPSbarCodeTemplates1")
               && "0".equals(cRequest.getParameter("bctemptype")))
      {
            // On the first barcode template form, a bctemptype of "0" is accepted by removing its
            // error. "0".equals is written so that an absent parameter does not need a null test.
            cRequest.deleteParameter("bctemptype_error");
      }
      else if( pageInSubApp.equals("dcfexport.html"))
      {
          cRequest.deleteParameter("filename_error");
      }
        else if(  pageInSubApp.startsWith("MEemp_f1Save") && attributeName.startsWith("emploginname"))
        {
            String suffix = "" ;
            if (pageInSubApp.startsWith("MEemp_f1SaveAs"))
            {
                suffix = "_saveas" ;
            }
            // An empty login name is not checked. The query excludes the employee's own number,
            // compared as text through empnmbr::text, so saving an unchanged record again raises
            // nothing.
            if (cRequest.getParameter("emploginname"+suffix).length()>0)
            {
                PreparedStatement pStatement = connection.prepareStatement("select empnmbr from employee where emploginname=? and empnmbr::text !=?");
                pStatement.setString(1,cRequest.getParameter("emploginname"+suffix));
                pStatement.setString(2,cRequest.getParameter("empnmbr"+suffix));
                ResultSet rs = pStatement.executeQuery();
                // Only the first other holder found is reported, and replaceParameter overwrites
                // any earlier error on the field. Example: login "clerk1" held by employee 17
                // gives "i18n:emploginname_used_by:i18n: 17".
                while (rs.next())
                {
                    //add error
                    cRequest.replaceParameter("emploginname"+suffix+"_error","i18n:emploginname_used_by:i18n: "+
                            rs.getString(1)
                            );
                    break;
                }             
            }
            
        }
        
        
      else if (id != null && id.startsWith("MEemp_f") )
      {
          //MEemp
          if ( attributeName.equals("emppin"))
          {
              // Employee forms require the PIN and the password to match their repeat fields. The
              // values are read from baseRequest, not from cRequest.
              String emppin = baseRequest.getParameter("emppin");
              
              if (emppin != null && emppin.length()>0)
              {
                  String emppin2 = baseRequest.getParameter("emppin2");
                  
                  // An absent repeat field (emppin2 null) is not treated as a mismatch, so the
                  // rule only fires when both values were posted.
                  if (emppin2 != null && !emppin2.equals(emppin))
                  {
                      cRequest.replaceParameter("emppin_error","i18n:emppin_not_same");
                  }
              }
              String forcepin = baseRequest.getParameter("forcepin");
              
              // A PIN together with forcepin is rejected. Because replaceParameter is used, this
              // message replaces the mismatch message when both apply.
              if ( forcepin!=null && emppin !=null && emppin.length()>0)
              {
                  cRequest.replaceParameter("emppin_error","i18n:emppin_and_force");
              }
                            
          }
          if ( attributeName.equals("emploginpasswd"))
          {
              String emppin = baseRequest.getParameter("emploginpasswd");
              
              if (emppin != null && emppin.length()>0)
              {
                  String emppin2 = baseRequest.getParameter("emploginpasswd2");
                  
                  if (emppin2 != null && !emppin2.equals(emppin))
                  {
                      cRequest.replaceParameter("emploginpasswd_error","i18n:emploginpasswd_not_same");
                  }
              }             
          }
      }
        
      else if( ( pageInSubApp.equals("formular.html") && (id.equals("MEplu_f1") || id.startsWith("ShvMain")) ) 
             || pageInSubApp.equals("ShelflabelSave.html"))
      {
          // On PLU forms and the shelf-label save page, existing errors on skunmbr and plunmbr are
          // removed first. Only this method's own rules then decide the messages for these two
          // fields.
          if ( attributeName.equals("plunmbr"))
          {
              cRequest.deleteParameter("skunmbr_error");
              cRequest.deleteParameter("plunmbr_error");
              
              String skunmbr = cRequest.getParameter("skunmbr");
              String plunmbr = cRequest.getParameter("plunmbr");
              
              // At least one of SKU and PLU is required. If skunmbr is absent from the request
              // altogether, the both-empty test is skipped.
              if (skunmbr != null && skunmbr.length()==0  && plunmbr.length()==0)
              {
                  cRequest.addParameter("plunmbr_error","i18n:error_sku_or_plu");
              }
              
              
              // A non-empty PLU number must be digits only. checkOnlyNumbers may return at once if
              // its request-wide marker is already set.
              if ( plunmbr.length()!=0)
              {
                  cRequest = checkOnlyNumbers( cRequest, attributeValue, attributeName, connection);
              }
          }
          if ( attributeName.equals("skunmbr"))
          {
              // The SKU number gets the digit check whenever this branch handles it. An empty
              // value passes that check.
              cRequest = checkOnlyNumbers( cRequest, attributeValue, attributeName, connection);              
          }
      
          
      }
      else if( pageInSubApp.equals("formular.html") && id.equals("MEsku_f1") )
      {
          if ( attributeName.equals("skunmbr"))
          {
              // On the SKU form the digit check runs only when the field has no error yet, so a
              // message set earlier is not replaced.
              if (     cRequest.getParameter(attributeName+"_error") == null
                  )
              {
                cRequest = checkOnlyNumbers( cRequest, attributeValue, attributeName, connection);
              }
          }
      }
      else if( pageInSubApp.startsWith("MEplu") && (pageInSubApp.endsWith("Save.html") || pageInSubApp.endsWith("SaveAs.html")) )
      {
          if (attributeName.equals("deptnmbr"))
                {
                  // On PLU save pages the department must exist at level 0. The entered value is
                  // bound as a string.
                  PreparedStatement pStatement = connection.prepareStatement("select * from dept where level=0 and deptnmbr=?");
                  pStatement.setString(1,attributeValue);
                  ResultSet rs = pStatement.executeQuery();
                  
                  boolean fehlt = true;
                  while (rs.next())
                  {
                    fehlt = false;
                    break; 
                  }
                  if ( fehlt )
                  {
                    cRequest.addParameter(attributeName+"_error","i18n:deptnmbr:i18n: :i18n:error_not_existing");
                  }  
                }
          else if (attributeName.equals("plulink"))
                {
                  // An empty plulink skips the existence lookup, but it still takes part in the
                  // trait test below.
                  if ( attributeValue.length()>0)
                  {
                    PreparedStatement pStatement = connection.prepareStatement("select * from plu where plunmbr=?");
                    pStatement.setString(1,attributeValue);
                    ResultSet rs = pStatement.executeQuery();
                    
                    boolean fehlt = true;
                    while (rs.next())
                    {
                      fehlt = false;
                      break; 
                    }
                    if ( fehlt )
                    {
                      cRequest.addParameter(attributeName+"_error","i18n:plunmbr:i18n: :i18n:error_not_existing");
                    }
                  } 

                  // d becomes true if any traitflags value is "1" or "2". With no traitflags
                  // posted, d stays false.
                  String traits[] = cRequest.getParameterValues("traitflags");
                  
                  boolean d = false;
                  
                  if ( traits   != null)
                  {
                    for ( int i  = 0; i<traits.length; i++)
                    {
                        if (traits[i].equals("1")||traits[i].equals("2"))
                        {
                            d = true;
                        }
                    }
                    
                  }
                  
                  // && binds before ||, so the test reads: a link without trait 1 or 2, or trait 1
                  // or 2 without a link. Example: plulink "42" with traitflags {"3"} is an error,
                  // and so is plulink "" with {"1"}. "42" with {"2"} passes.
                  if (    attributeValue.length() > 0 && !d
                       || attributeValue.length() == 0 &&  d
                      )
                  {
                        cRequest.addParameter("traitflags_error","i18n:invalid_plulink");
                  }
          }        
      }
      else if( pageInSubApp.startsWith("MEdept") && (pageInSubApp.endsWith("Save.html") || pageInSubApp.endsWith("SaveAs.html")) )
      {
          if (attributeName.equals("deptlink"))
                {
                  // A department link on department save pages must name a level 1 department. The
                  // stored number is compared as text through ::text, so the entered string must
                  // match its text form exactly.
                  PreparedStatement pStatement = connection.prepareStatement("select * from dept where level=1 and deptnmbr::text=?");
                  pStatement.setString(1,attributeValue);
                  ResultSet rs = pStatement.executeQuery();
                  
                  boolean fehlt = true;
                  while (rs.next())
                  {
                    fehlt = false;
                    break; 
                  }
                  if ( fehlt )
                  {
                    cRequest.addParameter(attributeName+"_error","i18n:deptlink:i18n: :i18n:error_not_existing");
                  }
          }
    
      }
      else if( pageInSubApp.equals("formular.html") && id.equals("MEdept") && attributeName.equals("deptnmbr") )
      {
                  // On the department form itself, errors on deptnmbr are dropped.
                  cRequest.deleteParameter( attributeName+"_error");  
      }
      else if( pageInSubApp.startsWith("MEsku") && (pageInSubApp.endsWith("Save.html") || pageInSubApp.endsWith("SaveAs.html")) )
      {
        
        if (attributeName.equals("plunmbr"))
              {
                 // On SKU save pages the entered PLU number must exist in the plu table.
                 PreparedStatement pStatement = connection.prepareStatement("select * from plu where plunmbr=?");
                 pStatement.setString(1,attributeValue);
                 ResultSet rs = pStatement.executeQuery();

                 boolean fehlt = true;
                 while (rs.next())
                 {
                   fehlt = false;
                   break;
                  }
                 if ( fehlt )
                 {
                    cRequest.addParameter(attributeName+"_error","i18n:plunmbr:i18n: :i18n:error_not_existing");                             
                 }
              }
      }    
      else if (pageInSubApp.startsWith("Cdiscounts1.html") && attributeName.equals("promodatetimeto_ge"))
      {
                  // The discount end must not be before its start. Both values are parsed as long,
                  // and a non-numeric value throws NumberFormatException out of this method.
                  if(Long.parseLong(attributeValue)<Long.parseLong(cRequest.getParameter("promodatetimefrom_le")))
                      cRequest.addParameter(attributeName+"_error",
                          "i18n:error_gele");
      }
      else if  (    pageInSubApp.equals("formular.html") 
        		 && id.startsWith("KPS") 
        		 && attributeName.equals("plunmbr"))
      {
    	  // This branch is reached only for KPS forms that no earlier branch of the chain matched.
    	  // Their plunmbr error is dropped.
    	  cRequest.deleteParameter("plunmbr_error");
      }
      else if  (    pageInSubApp.equals("formular.html") 
                	 && id.equals("MEcoupBctempNew") 
                	 )
      {
    	  cRequest.deleteParameter("bctempdesc_error");
      }
      else if  (	    ( pageInSubApp.equals("formular.html") && id.equals("SMGSselectiveAcc") )
    		        ||  pageInSubApp.equals("SMGSselectiveAccSave.html")
                	 )
      {
    	  // A chartoprint of exactly one blank is accepted by removing its error. Any other value
    	  // keeps its error.
    	  if (" ".equals(cRequest.getParameter("chartoprint")))
      	      {
    	    	  cRequest.deleteParameter("chartoprint_error");
      	      }
      }      
        
      else if( pageInSubApp.equals("formular.html") && id.startsWith("SMGSdataEntrySequence") && attributeName.startsWith("deseltext_")
               && baseRequest.getParameter(attributeName+"_error") != null)
      {
              // On data entry sequence forms, errors on deseltext_ fields are removed from
              // baseRequest.
              baseRequest.deleteParameter(attributeName+"_error");
      }
      else if( id!=null && id.startsWith("SMGSdataEntrySequence") && attributeName.equals("number1"))
      {
          // Rows above the chosen count are cleared, up to row 16. Example: number1 "3" deletes
          // deseltext_4 to deseltext_16 and their errors, and a value of 16 or more deletes
          // nothing. A non-numeric value throws NumberFormatException out of this method.
          int x = Integer.parseInt(attributeValue)+1;
          for (int i = x; i <= 16; i++)
          {
              baseRequest.deleteParameter("deseltext_"+i+"_error");
              baseRequest.deleteParameter("deseltext_"+i);
          
          }
      }
      else if(pageInSubApp.equals("Key.html"))
      {
          if (    attributeName.equals("keybnmbr") 
               && attributeValue.equals("-1")
             )
          {
              // keybnmbr "-1" is accepted on the key page by dropping its error.
              baseRequest.deleteParameter("keybnmbr_error");
          }
      }

	// The rules below run after the chain above, whatever branch of it ran.
	Session session = baseRequest.getSession();
	PreparedStatement pStatement = null; 
	ResultSet         rs         = null;
	boolean           noErrors   = true;
	  
	if (lastId == null) //is null when calling from CHECK status icon
		lastId = id;
	
	// noErrors becomes false if cRequest holds any parameter whose name ends in _error. When
	// lastId ends with SaveAs the scan is skipped and noErrors stays true.
	Enumeration parameterNames = cRequest.getParameterNames();
	if ( !lastId.endsWith("SaveAs") )
	{
		while(parameterNames.hasMoreElements())
		{
			if(parameterNames.nextElement().toString().endsWith("_error"))
			{
				noErrors=false;
				break;
			}
		}
	}
	
	// With the session attribute glaccess set to "on", the method returns here. None of the checks
	// below run, and neither do the shelf-batch writes.
	if (((String)session.getAttribute("glaccess")).equals("on") )
	    return baseRequest;
	    
    // Calls without an id, and attributes whose name contains _keysave_, skip everything below,
    // including the shelf-batch section, and return baseRequest at the very end.
    if (   id != null
        && attributeName.indexOf("_keysave_") == -1  //during non-extended button menu mode 
       )
    {
        // Exceptions from any rule in this try land in the catch at its end, which only prints the
        // trace. That includes the SQLException thrown for an unparsable percent value. The rest
        // of the current rule is then skipped, but the batch rules after the catch still run.
        try
        {
            // None of the field rules in this block run when lastId ends with SaveAs.
            if ( !lastId.endsWith("SaveAs") )
            {
                // Percent values: value1 is parsed with the client's locale and rounded before the
                // range test. Example: with a comma-decimal locale, "100,4" rounds to 100 and
                // passes, while "100,6" rounds to 101 and fails. NumberFormat.parse stops at the
                // first character it cannot use, so "50abc" parses as 50. Only the upper bound is
                // checked here.
                if ( id.startsWith("SMDHandlingRule") && attributeName.equals("value1")
                     && cRequest.getParameter("typecode") != null && cRequest.getParameter("typecode").equals("%") )
                {
                    NumberFormat formatter = NumberFormat.getInstance(locale);
                    double value1;
                    try
                    {
                        value1 = Math.round(formatter.parse(attributeValue).doubleValue());
                    }
                    catch ( ParseException pe )
                    {
                        throw new SQLException ("error at percent parse in ParameterValidator");
                    }
                    if (value1>100)
                    {
                        baseRequest.addParameter(attributeName+"_error", "i18n:error_outOfRangeGE:i18n:: 0 ... 100"  );
                    }
                }
                else if ( id.startsWith("SMDHandlingRule") && attributeName.equals("qualifamount") )
                {
                    NumberFormat formatter = NumberFormat.getInstance(locale);
                    try
                    {
                        // A qualifying amount and a quantity may not both be nonzero, except on
                        // CombiPoolReward rules. Both values are rounded first, so 0.4 counts as
                        // 0. Any parse failure or a missing qty silently skips the rule.
                        double qualifamount = Math.round(formatter.parse(attributeValue).doubleValue());
                        double qty          = Math.round(formatter.parse(cRequest.getParameter("qty")).doubleValue());

                        if ( qualifamount != 0 && qty != 0 && id.startsWith("SMDHandlingRuleCombiPoolReward") == false )
                        {
                            cRequest.addParameter(attributeName+"_error", "i18n:qualif_and_qty_0");
                        }
                    }
                    catch ( Exception e )
                    {
                        //nop
                    }
                }
                else if ( id.startsWith("SMDHandlingPromo") && attributeName.startsWith("promodatetimeto") )
                {
                    // The promotion end must not be before its start. Both fields are read under
                    // fixed names, whichever promodatetimeto attribute triggered the rule. A parse
                    // failure goes to the outer catch.
                    long promodatetimefrom = Long.parseLong(cRequest.getParameter("promodatetimefrom"));
                    long promodatetimeto   = Long.parseLong(cRequest.getParameter("promodatetimeto"  ));

                    if ( promodatetimeto < promodatetimefrom )
                    {
                        baseRequest.addParameter(attributeName+"_error","i18n:error_from_gt_to");
                    }
                }
                else if ( id.startsWith("SMMDpinMntMulti") && attributeName.startsWith("endempnmbr") )
                {
                    String begin = cRequest.getParameter("beginempnmbr");
                    String end   = cRequest.getParameter("endempnmbr");
                    // In the employee range, a begin above the end is an error. Missing or
                    // non-numeric values skip the rule.
                    try
                    {
                        int b = Integer.parseInt(begin);
                        if ( b > Integer.parseInt(end) )
                        {
                            baseRequest.addParameter("endempnmbr_error","i18n:invalidEntry");
                        }
                    }
                    catch ( Exception e )
                    {
                        //nop
                    }
                }
                else if ( !id.startsWith("SMMDempBasicNew") && !id.startsWith("SMMDempBasic1New") || !attributeName.startsWith("repin") )
                {
                    if ( attributeName.startsWith("deptnmbr") && id.startsWith("SMMDitem") )
                    {
                        // An item department may not be "0" or empty. The last character of the id
                        // is replaced by "1", so that "SMMDitem3" becomes "SMMDitem1".
                        if ( attributeValue.equals("0") || attributeValue.equals("") )
                        {
                            baseRequest.addParameter(attributeName+"_error", "i18n:zeroNotAllowed");
                            baseRequest.replaceParameter("id", id.substring(0, id.length()-1)+"1");
                        }
                    }
                    else if ( id.startsWith("SMPSposTermPrint") && attributeName.equals("SMPPPDcrDECIMAL") )
                    {
                        String decimal = cRequest.getParameter(attributeName);
                        // The decimal separator field accepts exactly "," or ".". The value is
                        // read from cRequest, not from attributeValue.
                        if ( !decimal.equals(",") && !decimal.equals(".") )
                        {
                            baseRequest.replaceParameter("id", "SMPSposTermPrint");
                            baseRequest.addParameter(attributeName+"_error", "i18n:only,or.");
                        }
                    }
                    else if ( id.startsWith("SMPSposGroup") && attributeName.equals("condPrintMethod") )
                    {
                        // condPrintMethod may hold several values, which are collected into a
                        // list. Rules: 0 and 1 exclude each other, 2 needs 0 or 1, and 3 or 4 need
                        // condPrinting "1". Example: {"2","3"} with condPrinting "0" raises both
                        // the second and the third error.
                        String[] methods = cRequest.getParameterValues(attributeName);
                        ArrayList<String> list = new ArrayList<String>();
                        if ( methods != null )
                        {
                            for ( int i = 0; i < methods.length; i++ )
                            {
                                list.add(methods[i]);
                            }
                        }
                        if ( list.contains("0") && list.contains("1") )
                        {
                            baseRequest.replaceParameter("id", "SMPSposGroup1");
                            baseRequest.addParameter(attributeName+"_error", "i18n:only0_or_1selection");
                        }
                        else if ( list.contains("2") && !list.contains("0") && !list.contains("1") )
                        {
                            baseRequest.replaceParameter("id", "SMPSposGroup1");
                            baseRequest.addParameter(attributeName+"_error", "i18n:2_onlyif0_or_1selected");
                        }
                        if ( ( list.contains("3") || list.contains("4") )
                             && !cRequest.getParameter("condPrinting").equals("1") )
                        {
                            baseRequest.replaceParameter("id", "SMPSposGroup1");
                            baseRequest.addParameter("condPrinting_error", "i18n:condPrintMust1");
                        }
                    }
                    else if ( id.equals("SMGSselectiveAcc") && attributeName.startsWith("seltype_b")
                              && !attributeName.endsWith("store") )
                    {
                        // Selective access type fields that start with seltype_b reject "0". Their
                        // _store copies are left out of the test.
                        if ( cRequest.getParameter(attributeName).equals("0") )
                        {
                            baseRequest.replaceParameter("id", "SMGSselectiveAcc");
                            baseRequest.addParameter(attributeName+"_error", "i18n:invalidEntry");
                        }
                    }
                    else if ( id.startsWith("SMPSposTermPrint") && attributeName.equals("SMPPPDmltpoForm") )
                    {
                        // SMPPPDmltpoForm must be greater than SMPPPDlnofowtsPrint. Example: with
                        // 5 lines, any value of 5 or less is an error. A non-numeric value goes to
                        // the outer catch.
                        int linesPrint = Integer.parseInt(cRequest.getParameter("SMPPPDlnofowtsPrint"));
                        if ( Integer.parseInt(cRequest.getParameter(attributeName)) <= linesPrint )
                        {
                            baseRequest.replaceParameter("id", "SMPSposTermPrint2");
                            baseRequest.addParameter(attributeName+"_error", "i18n:invalidEntry");
                        }
                    }
                    else if ( id.startsWith("SMPSposMacros") && attributeName.startsWith("commandnmbr2")
                              && !attributeName.equals("commandnmbr21") )
                    {
                        // a macro command must not follow an empty one
                        boolean gap = false;
                        // Only commandnmbr22 to commandnmbr24 are compared with their predecessor,
                        // and higher numbers are not tested. Example: commandnmbr23 "7" with
                        // commandnmbr22 "0" is a gap.
                        if ( attributeName.equals("commandnmbr22") && !cRequest.getParameter(attributeName).equals("0")
                             && cRequest.getParameter("commandnmbr21").equals("0") )
                        {
                            gap = true;
                        }
                        else if ( attributeName.equals("commandnmbr23") && !cRequest.getParameter(attributeName).equals("0")
                                  && cRequest.getParameter("commandnmbr22").equals("0") )
                        {
                            gap = true;
                        }
                        else if ( attributeName.equals("commandnmbr24") && !cRequest.getParameter(attributeName).equals("0")
                                  && cRequest.getParameter("commandnmbr23").equals("0") )
                        {
                            gap = true;
                        }
                        if ( gap )
                        {
                            baseRequest.replaceParameter("id", id);
                            baseRequest.addParameter(attributeName+"_error", "i18n:invalidEntry");
                        }
                    }
                    else if ( !(    id.startsWith("SMPSeftMFCmds")
                                 || id.startsWith("SMPSposMaintenanceCmds")
                                 || id.startsWith("SMPSsalesAssistantCmds")
                                 || id.startsWith("SMPSposMacros")
                                 || id.startsWith("SMPSposPrintCmds")
                                 || id.startsWith("SMPSposTermModeCmds")
                                 || id.startsWith("SMPSuserDefinedMgrCmds") )
                              || !attributeName.equals("commandnmbr") )
                    {
                        if ( cRequest.getParameter("bctemptype") != null
                             && cRequest.getParameter("specnum") != null
                             && cRequest.getParameter("bctemptype").equals("99")
                             && cRequest.getParameter("specnum").trim().length() > 0
                             && chkInteger(cRequest.getParameter("specnum").trim()) && noErrors )
                        {
                            baseRequest.replaceParameter("id", "SMPSbarCodeTemplates1");
                            baseRequest.addParameter("specnum_error", "i18n:invalidEntry");
                        }
                        else if ( id.startsWith("SMPSbarCodeTemplates1SaveAs")
                                  && cRequest.getParameter("bctemptype").equals("99") )
                        {
                            String specnum = cRequest.getParameter("specnum");
                            int count = 0;
                            String[] chars = { "", "", "" };
                            int[] codes = { 0, 0, 0 };
                            // position of the last non blank character
                            for ( int k = 0; k < specnum.length(); k++ )
                            {
                                if ( specnum.substring(k, k+1).trim().length() != 0 )
                                {
                                    count = k;
                                }
                            }
                            // count becomes the last non-blank index plus one when specnum has any
                            // non-blank character, and a single blank also counts as one. Example:
                            // "AB " gives count 2, so chars is {"A","B",""}. "   " gives count 0,
                            // so all three codes come from empty strings.
                            if ( count != 0 || specnum.length() == 1 || specnum.trim().length() > 0 )
                            {
                                count++;
                            }
                            for ( int k = 0; k < count; k++ )
                            {
                                chars[k] = specnum.substring(k, k+1);
                            }
                            // One select returns all three codes in a single row, and the loop
                            // copies them into codes.
                            pStatement = connection.prepareStatement("select ascii(?),ascii(?),ascii(?)");
                            pStatement.setString(1, chars[0]);
                            pStatement.setString(2, chars[1]);
                            pStatement.setString(3, chars[2]);
                            rs = pStatement.executeQuery();
                            while ( rs.next() )
                            {
                                codes[0] = rs.getInt(1);
                                codes[1] = rs.getInt(2);
                                codes[2] = rs.getInt(3);
                            }
                            // The type is inserted as received. A failure of this lookup is
                            // ignored, and then no duplicate error is set.
                            String query = "select bctempid  from bctemp where bctemptype = "
                                    + cRequest.getParameter("bctemptype") + " and auchnum0=" + codes[0]
                                    + " and auchnum1=" + codes[1] + " and auchnum2=" + codes[2];
                            try
                            {
                                pStatement = connection.prepareStatement(query);
                                if ( pStatement.executeQuery().next() )
                                {
                                    baseRequest.replaceParameter("id", "SMPSbarCodeTemplates1");
                                    baseRequest.addParameter("bctemptype_error", "i18n:barcodeexist");
                                }
                            }
                            catch ( Exception e )
                            {
                                //nop
                            }
                        }
                        else if ( id.startsWith("SMPSbarCodeTemplates1SaveAs")
                                  && attributeName.startsWith("bctemptype")
                                  && cRequest.getParameter(attributeName).equals(cRequest.getParameter(attributeName+"_store")) )
                        {
                            // For a Save As with an unchanged bctemptype, compared with its _store
                            // copy, validateBcTempExist looks for any template of the same type
                            // with a matching fixed id.
                            baseRequest = validateBcTempExist(baseRequest, attributeName, connection);
                        }
                        else if ( pageInSubApp.equals("SMPPbarcodeSave.html") && attributeName.startsWith("bctemptype") )
                        {
                            // On the save page, every bctemptype check runs the same lookup.
                            // buildQuery there also excludes the template being saved by its
                            // bctempid.
                            baseRequest = validateBcTempExist(baseRequest, attributeName, connection);
                        }
                        else if ( id.startsWith("SMPSbarCodeTemplates")
                                  && ( attributeName.startsWith("bctemptype") || attributeName.startsWith("specnum") )
                                  && !cRequest.getParameter("bctemptype").equals("0") )
                        {
                            // For other barcode template forms, a changed specnum or a changed
                            // type 99 is checked by character codes, and any other changed type is
                            // checked by type and fixed id. Unchanged values leave query null, and
                            // validateBcTempExist then returns at once.
                            String query = null;
                            boolean build = false;
                            // The grouping is: (type is 99 or the attribute is specnum) and the
                            // value differs from its _store copy.
                            if ( ( attributeName.startsWith("bctemptype") && cRequest.getParameter(attributeName).equals("99")
                                   || attributeName.startsWith("specnum") )
                                 && !cRequest.getParameter(attributeName).equals(cRequest.getParameter(attributeName+"_store")) )
                            {
                                String specnum = cRequest.getParameter("specnum");
                                int count = 0;
                                String[] chars = { "", "", "" };
                                int[] codes = { 0, 0, 0 };
                                // position of the last non blank character
                                for ( int k = 0; k < specnum.length(); k++ )
                                {
                                    if ( specnum.substring(k, k+1).trim().length() != 0 )
                                    {
                                        count = k;
                                    }
                                }
                                if ( count != 0 || specnum.length() == 1 || specnum.trim().length() > 0 )
                                {
                                    count++;
                                }
                                for ( int k = 0; k < count; k++ )
                                {
                                    chars[k] = specnum.substring(k, k+1);
                                }
                                pStatement = connection.prepareStatement("select ascii(?),ascii(?),ascii(?)");
                                pStatement.setString(1, chars[0]);
                                pStatement.setString(2, chars[1]);
                                pStatement.setString(3, chars[2]);
                                rs = pStatement.executeQuery();
                                // rs.next() is called first. Only when noErrors is true are the
                                // codes copied; otherwise they stay 0 for the query below.
                                while ( rs.next() && noErrors )
                                {
                                    codes[0] = rs.getInt(1);
                                    codes[1] = rs.getInt(2);
                                    codes[2] = rs.getInt(3);
                                }
                                // The type is parsed to int here, so a non-numeric value throws
                                // and goes to the outer catch.
                                query = "select bctempid  from bctemp where bctemptype = "
                                        + Integer.parseInt(cRequest.getParameter("bctemptype").trim()) + " and auchnum0=" + codes[0]
                                        + " and auchnum1=" + codes[1] + " and auchnum2=" + codes[2];
                            }
                            else if ( !cRequest.getParameter(attributeName).equals(cRequest.getParameter(attributeName+"_store"))
                                      && attributeName.startsWith("bctemptype") )
                            {
                                query = "select bctempid  from bctemp where bctemptype = "
                                        + Integer.parseInt(cRequest.getParameter(attributeName).trim());
                                // build true makes validateBcTempExist append the fixed-id
                                // conditions and bind their values.
                                build = true;
                            }
                            baseRequest = validateBcTempExist(baseRequest, connection, query, build);
                        }
                        else if ( id.startsWith("SMPSbarCodeTemplates1") && attributeName.equals("number")
                                  && cRequest.getParameter("number").equals("0")
                                  && request.getQueryString() == null
                                  && cRequest.getParameter("tempdesc").equals("2") )
                        {
                            // A field count of "0" posted without a query string is rejected when
                            // tempdesc is "2". The next branch does the same when the last form
                            // was SMPSbarCodeTemplates2. In both cases tempdesc is reset to "1" on
                            // cRequest.
                            baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2");
                            baseRequest.addParameter("number_error", "i18n:invalidEntry");
                            cRequest.replaceParameter("tempdesc", "1");
                        }
                        else if ( id.startsWith("SMPSbarCodeTemplates1") && attributeName.equals("number")
                                  && cRequest.getParameter("number").equals("0")
                                  && request.getQueryString() == null
                                  && cRequest.getParameter("lastId").equals("SMPSbarCodeTemplates2") )
                        {
                            baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2");
                            baseRequest.addParameter("number_error", "i18n:invalidEntry");
                            cRequest.replaceParameter("tempdesc", "1");
                        }
                        else if ( id.startsWith("SMPSbarCodeTemplates") && attributeName.equals("linenum") )
                        {
                            int lines = 0;
                            try
                            {
                                lines = Integer.parseInt(cRequest.getParameter("linenum"));
                            }
                            catch ( Exception e )
                            {
                                // An unparsable line count sets an error and leaves lines at 0, so
                                // no increment is checked after it.
                                baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2_1");
                                baseRequest.addParameter("linenum_error", "i18n:invalidEntry");
                            }
                            TreeSet<String> increments = new TreeSet<String>();
                            for ( int i = 1; i <= lines; i++ )
                            {
                                // TreeSet.add returns false for a value already seen, so the
                                // second and later duplicates are flagged, but only when tempdesc
                                // is "2". Example: lineincrbct_1 and lineincrbct_2 both "5" flag
                                // row 2.
                                if ( cRequest.getParameter("lineincrbct_" + i) != null
                                     && !increments.add(cRequest.getParameter("lineincrbct_" + i))
                                     && cRequest.getParameter("tempdesc").equals("2") )
                                {
                                    baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2_1");
                                    baseRequest.addParameter("lineincrbct_" + i + "_error", "i18n:invalidEntry");
                                }
                            }
                        }
                        else if ( id.startsWith("SMPSbarCodeTemplates") && attributeName.equals("number") )
                        {
                            int number = 0;
                            try
                            {
                                number = Integer.parseInt(cRequest.getParameter("number"));
                            }
                            catch ( Exception e )
                            {
                                // An unparsable field count sets an error and leaves number at 0,
                                // which skips the row loop below.
                                baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2");
                                baseRequest.addParameter("number_error", "i18n:invalidEntry");
                            }
                            // maximum length of the barcode type
                            int maxLen = 13;
                            // The length limit depends on the template type, and unlisted types
                            // keep 13. Type 128 gets 999 and is instead limited by bclength
                            // further down.
                            if ( cRequest.getParameter("bctemptype").equals("201") )
                            {
                                maxLen = 14;
                            }
                            else if ( cRequest.getParameter("bctemptype").equals("202") )
                            {
                                maxLen = 15;
                            }
                            else if ( cRequest.getParameter("bctemptype").equals("205") )
                            {
                                maxLen = 18;
                            }
                            else if ( cRequest.getParameter("bctemptype").equals("182") )
                            {
                                maxLen = 10;
                            }
                            else if ( cRequest.getParameter("bctemptype").equals("185") )
                            {
                                maxLen = 13;
                            }
                            else if ( cRequest.getParameter("bctemptype").equals("128") )
                            {
                                maxLen = 999;
                            }
                            TreeSet<String> fieldTypes = new TreeSet<String>();
                            // A zero field count is refused only with tempdesc "2", and tempdesc
                            // is then set back to "1".
                            if ( number == 0 && cRequest.getParameter("tempdesc").equals("2") )
                            {
                                baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2");
                                baseRequest.addParameter("number_error", "i18n:invalidEntry");
                                cRequest.replaceParameter("tempdesc", "1");
                            }
                            // posError is shared by all rows. Once any row has a position error,
                            // the bclength test below is skipped for the remaining rows, so the
                            // loop raises at most one bclength error.
                            boolean posError = false;
                            for ( int i = 1; i <= number; i++ )
                            {
                                if ( cRequest.getParameter("bctempfieldtype_" + i) != null )
                                {
                                    // Errors for types 125, 126, 127 and 138 send the user to
                                    // SMPSbarCodeTemplates2_1, and all other types to
                                    // SMPSbarCodeTemplates2.
                                    String errorPage = "SMPSbarCodeTemplates2";
                                    String templateType = cRequest.getParameter("bctemptype");
                                    if ( templateType.equals("125") || templateType.equals("126")
                                         || templateType.equals("127") || templateType.equals("138") )
                                    {
                                        errorPage = "SMPSbarCodeTemplates2_1";
                                    }
                                    // Field types below 1 are invalid. A repeated type is flagged
                                    // only when tempdesc is "2". A non-numeric type goes to the
                                    // outer catch.
                                    if ( Integer.parseInt(cRequest.getParameter("bctempfieldtype_" + i)) < 1 )
                                    {
                                        baseRequest.replaceParameter("id", errorPage);
                                        baseRequest.addParameter("bctempfieldtype_" + i + "_error", "i18n:invalidEntry");
                                    }
                                    else if ( !fieldTypes.add(cRequest.getParameter("bctempfieldtype_" + i))
                                              && cRequest.getParameter("tempdesc").equals("2") )
                                    {
                                        baseRequest.replaceParameter("id", errorPage);
                                        baseRequest.addParameter("bctempfieldtype_" + i + "_error", "i18n:invalidEntry");
                                    }
                                    // For the multi-line types, a field's line number must not
                                    // exceed linenum, but only when more than one line exists.
                                    if ( ( cRequest.getParameter("bctemptype").equals("125")
                                           || cRequest.getParameter("bctemptype").equals("126")
                                           || cRequest.getParameter("bctemptype").equals("127")
                                           || cRequest.getParameter("bctemptype").equals("138") )
                                         && Integer.parseInt(cRequest.getParameter("linenum")) > 1
                                         && cRequest.getParameter("bctemplinenum_" + i) != null )
                                    {
                                        int lineNum = Integer.parseInt(cRequest.getParameter("bctemplinenum_" + i));
                                        if ( lineNum > 0 && lineNum > Integer.parseInt(cRequest.getParameter("linenum")) )
                                        {
                                            baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2_1");
                                            baseRequest.addParameter("bctemplinenum_" + i + "_error", "i18n:invalidEntry");
                                        }
                                    }
                                    // The defaults of 1 stay if bctempstartpos_i is not a number.
                                    // The numChar parse is then skipped as well, because it sits
                                    // in the same try.
                                    int startPos = 1;
                                    int numChar  = 1;
                                    try
                                    {
                                        startPos = Integer.parseInt(cRequest.getParameter("bctempstartpos_" + i));
                                        // Type 18 fields hold the fixed text itself, so numChar is
                                        // the length of that text. Other types hold a count, and a
                                        // non-numeric count becomes maxLen + 1 to force the error
                                        // below. Example: type 201 with count "abc" gives numChar
                                        // 15, which is more than 14.
                                        if ( cRequest.getParameter("bctempfieldtype_" + i) != null
                                             && cRequest.getParameter("bctempfieldtype_" + i).equals("18") )
                                        {
                                            numChar = cRequest.getParameter("bctempnumchar_" + i).length();
                                        }
                                        else
                                        {
                                            try
                                            {
                                                numChar = Integer.parseInt(cRequest.getParameter("bctempnumchar_" + i));
                                            }
                                            catch ( Exception e )
                                            {
                                                numChar = maxLen + 1;
                                            }
                                        }
                                    }
                                    catch ( Exception e )
                                    {
                                        //nop
                                    }
                                    // Start position and length are each checked against maxLen
                                    // separately, not as a sum. The message key ends in the limit,
                                    // for example value1_13.
                                    if ( startPos > maxLen )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2_1");
                                        baseRequest.addParameter("bctempstartpos_" + i + "_error", "i18n:value1_" + maxLen);
                                        posError = true;
                                    }
                                    if ( numChar > maxLen )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2_1");
                                        baseRequest.addParameter("bctempnumchar_" + i + "_error", "i18n:value1_" + maxLen);
                                        posError = true;
                                    }
                                    // The type 128 length test applies outside
                                    // SMPSbarCodeTemplates1 and its Save As form, or on the save
                                    // page. Example: bclength 12, start 10 and 4 characters give
                                    // 10+4-1 = 13 > 12, which raises bclength_wrong. It is skipped
                                    // when bclength_error is already present or bclength is not
                                    // numeric.
                                    if ( cRequest.getParameter("bctemptype") != null
                                         && cRequest.getParameter("bctemptype").equals("128")
                                         && ( !id.equals("SMPSbarCodeTemplates1SaveAs")
                                              && !id.equals("SMPSbarCodeTemplates1")
                                              || pageInSubApp.equals("SMPPbarcodeSave.html") ) )
                                    {
                                        try
                                        {
                                            int bclength = new Integer(cRequest.getParameter("bclength")).intValue();
                                            String bclengthError = cRequest.getParameter("bclength_error");
                                            if ( !posError && startPos + numChar - 1 > bclength && bclengthError == null )
                                            {
                                                baseRequest.replaceParameter("id", "SMPSbarCodeTemplates2");
                                                baseRequest.addParameter("bclength_error", "i18n:bclength_wrong");
                                                posError = true;
                                            }
                                        }
                                        catch ( Exception e )
                                        {
                                            //nop
                                        }
                                    }
                                }
                            }
                        }
                        else if ( id.startsWith("SMPSposTerminalMap") && ( attributeName.equals("notabefonline")
                                  || attributeName.equals("autologout") || attributeName.equals("logikeyb") ) )
                        {
                            // A value that starts with "." or "," after trimming, such as ".5", is
                            // rejected, while "0.5" passes.
                            if ( cRequest.getParameter(attributeName).trim().startsWith(".")
                                 || cRequest.getParameter(attributeName).trim().startsWith(",") )
                            {
                                baseRequest.replaceParameter("id", id);
                                baseRequest.addParameter(attributeName+"_error", "i18n:invalidEntry");
                            }
                        }
                        else if ( id.startsWith("SMPSposTerminalMap") && attributeName.equals("offldeptnmbr") )
                        {
                            // The offline department on terminal maps must be a level 0
                            // department. The trimmed value is bound as a string.
                            pStatement = connection.prepareStatement("select * from dept where level=0 and deptnmbr=?");
                            pStatement.setString(1, cRequest.getParameter(attributeName).trim());
                            if ( !pStatement.executeQuery().next() )
                            {
                                baseRequest.replaceParameter("id", id);
                                baseRequest.addParameter(attributeName+"_error", "i18n:invalidEntry");
                            }
                        }
                        else if ( noErrors && id.startsWith("SMPSmsrTemplates")
                                  && ( attributeName.startsWith("msrstartpos") || attributeName.startsWith("msrnumchar")
                                       || attributeName.equals("msrtemptype") ) )
                        {
                            // These rules run only without earlier errors. A msrstartpos or
                            // msrnumchar attribute that already has an error falls through to the
                            // account type tests below.
                            if ( attributeName.startsWith("msrstartpos") && cRequest.getParameter(attributeName+"_error") == null
                                 || attributeName.startsWith("msrnumchar") && cRequest.getParameter(attributeName+"_error") == null )
                            {
                                // suffix is the row part of the name from the first underscore on.
                                // For example, "msrstartpos_3" gives "_3", which is used to find
                                // tracknum_3 and msrstartpos_3.
                                String suffix = attributeName.substring(attributeName.indexOf("_"));
                                int maxTrack1  = 80;
                                int maxTrack2  = 41;
                                int maxTrack3  = 106;
                                int maxNumChar = 255;
                                int minNumChar = 1;
                                // A number of "1" relaxes the limits: zero characters are allowed
                                // and every track is capped at 500.
                                if ( cRequest.getParameter("number").equals("1") )
                                {
                                    minNumChar = 0;
                                    maxTrack3  = 500;
                                    maxTrack2  = 500;
                                    maxTrack1  = 500;
                                }
                                // Per track, the start position must be 1..79, 1..40 or 1..105,
                                // and start plus count must not exceed 80, 41 or 106. Example:
                                // track 2, start 30 and count 12 give 42 > 41, which is an error,
                                // but with number "1" the cap is 500 and it passes. Empty values
                                // are not checked.
                                if ( cRequest.getParameter("tracknum" + suffix).equals("1") )
                                {
                                    if ( attributeName.startsWith("msrstartpos")
                                         && cRequest.getParameter(attributeName).trim().length() != 0
                                         && ( Integer.parseInt(cRequest.getParameter(attributeName)) > 79
                                              || Integer.parseInt(cRequest.getParameter(attributeName)) < 1 ) )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates3");
                                        baseRequest.addParameter(attributeName+"_error", "i18n:min1max79track1");
                                    }
                                    else if ( attributeName.startsWith("msrnumchar")
                                              && cRequest.getParameter(attributeName).trim().length() != 0 )
                                    {
                                        int startPos = Integer.parseInt(cRequest.getParameter("msrstartpos" + suffix));
                                        int numChar  = Integer.parseInt(cRequest.getParameter(attributeName));
                                        if ( startPos + numChar > maxTrack1 || numChar < minNumChar || numChar > maxNumChar )
                                        {
                                            baseRequest.replaceParameter("id", "SMPSmsrTemplates3");
                                            baseRequest.addParameter(attributeName+"_error", "i18n:invalidEntry");
                                        }
                                    }
                                }
                                else if ( cRequest.getParameter("tracknum" + suffix).equals("2") )
                                {
                                    if ( attributeName.startsWith("msrstartpos")
                                         && cRequest.getParameter(attributeName).trim().length() != 0
                                         && ( Integer.parseInt(cRequest.getParameter(attributeName)) > 40
                                              || Integer.parseInt(cRequest.getParameter(attributeName)) < 1 ) )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates3");
                                        baseRequest.addParameter(attributeName+"_error", "i18n:min1max40track2");
                                    }
                                    else if ( attributeName.startsWith("msrnumchar")
                                              && cRequest.getParameter(attributeName).trim().length() != 0 )
                                    {
                                        int startPos = Integer.parseInt(cRequest.getParameter("msrstartpos" + suffix));
                                        int numChar  = Integer.parseInt(cRequest.getParameter(attributeName));
                                        if ( startPos + numChar > maxTrack2 || numChar < minNumChar || numChar > maxNumChar )
                                        {
                                            baseRequest.replaceParameter("id", "SMPSmsrTemplates3");
                                            baseRequest.addParameter(attributeName+"_error", "i18n:invalidEntry");
                                        }
                                    }
                                }
                                else if ( cRequest.getParameter("tracknum" + suffix).equals("3") )
                                {
                                    if ( attributeName.startsWith("msrstartpos")
                                         && cRequest.getParameter(attributeName).trim().length() != 0
                                         && ( Integer.parseInt(cRequest.getParameter(attributeName)) > 105
                                              || Integer.parseInt(cRequest.getParameter(attributeName)) < 1 ) )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates3");
                                        baseRequest.addParameter(attributeName+"_error", "i18n:min1max105track3");
                                    }
                                    else if ( attributeName.startsWith("msrnumchar")
                                              && cRequest.getParameter(attributeName).trim().length() != 0 )
                                    {
                                        int startPos = Integer.parseInt(cRequest.getParameter("msrstartpos" + suffix));
                                        int numChar  = Integer.parseInt(cRequest.getParameter(attributeName));
                                        if ( startPos + numChar > maxTrack3 || numChar < minNumChar || numChar > maxNumChar )
                                        {
                                            baseRequest.replaceParameter("id", "SMPSmsrTemplates3");
                                            baseRequest.addParameter(attributeName+"_error", "i18n:invalidEntry");
                                        }
                                    }
                                }
                            }
                            else if ( cRequest.getParameter("msrtemptype").equals("1")
                                      && cRequest.getParameter("firstaccttype") == null
                                      && cRequest.getParameter("firstaccttype_error") == null
                                      && ( hiddenSave.equals("1") || !id.equals("SMPSmsrTemplates2") ) )
                            {
                                String[] ids = cRequest.getParameterValues("ids");
                                boolean noSelection = true;
                                // a selection is required only when the account-type page is one of the page's forms
                                for ( int i = 0; i < ids.length; i++ )
                                {
                                    noSelection = ids[i].indexOf("SMPSmsrTemplates2") >= 0;
                                    if ( noSelection )
                                        break;
                                }
                                // With an empty ids array the loop never runs and noSelection
                                // stays true, so the error is raised.
                                if ( noSelection )
                                {
                                    baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                    baseRequest.addParameter("firstaccttype_error", "i18n:selectionreq");
                                }
                            }
                            else if ( cRequest.getParameter("msrtemptype").equals("1")
                                      && cRequest.getParameter("firstaccttype_error") == null )
                            {
                                // Each selected account type needs a media group default: type 0
                                // checks mediagrpiddef_a, 1 checks _b and 2 checks _c, and "0"
                                // there is an error. Example: firstaccttype {"1"} with
                                // mediagrpiddef_b "0" raises debitselected.
                                String[] accountTypes = cRequest.getParameterValues("firstaccttype");
                                for ( int i = 0; i < accountTypes.length; i++ )
                                {
                                    if ( accountTypes[i].equals("0")
                                         && cRequest.getParameter("mediagrpiddef_a") != null
                                         && cRequest.getParameter("mediagrpiddef_a").equals("0")
                                         && cRequest.getParameter("mediagrpiddef_a_error") == null )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                        baseRequest.addParameter("mediagrpiddef_a_error", "i18n:creditselected");
                                    }
                                    if ( accountTypes[i].equals("1")
                                         && cRequest.getParameter("mediagrpiddef_b") != null
                                         && cRequest.getParameter("mediagrpiddef_b").equals("0")
                                         && cRequest.getParameter("mediagrpiddef_b_error") == null )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                        baseRequest.addParameter("mediagrpiddef_b_error", "i18n:debitselected");
                                    }
                                    if ( accountTypes[i].equals("2")
                                         && cRequest.getParameter("mediagrpiddef_c") != null
                                         && cRequest.getParameter("mediagrpiddef_c").equals("0")
                                         && cRequest.getParameter("mediagrpiddef_c_error") == null )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                        baseRequest.addParameter("mediagrpiddef_c_error", "i18n:revcreditselected");
                                    }
                                }
                            }
                        }
                        else if ( id.startsWith("SMPSmsrTemplates") && attributeName.startsWith("fieldtype_") && noErrors )
                        {
                            // Field type "1" is allowed only in row 1. The first violation is
                            // flagged, and errors then stops every later test in the loop.
                            // Duplicates are flagged through TreeSet.add while no position error
                            // exists.
                            int number = Integer.parseInt(cRequest.getParameter("number"));
                            TreeSet<String> fieldTypes = new TreeSet<String>();
                            int errors = 0;
                            for ( int i = 1; i <= number; i++ )
                            {
                                if ( errors == 0 && i > 1 && cRequest.getParameter("fieldtype_" + i) != null
                                     && cRequest.getParameter("fieldtype_" + i).equals("1")
                                     && cRequest.getParameter("fieldtype_" + i + "_error") == null )
                                {
                                    baseRequest.replaceParameter("id", "SMPSmsrTemplates3");
                                    baseRequest.addParameter("fieldtype_" + i + "_error", "i18n:accountNoMustFirst");
                                    errors++;
                                }
                                if ( cRequest.getParameter("fieldtype_" + i) != null
                                     && cRequest.getParameter("fieldtype_" + i + "_error") == null
                                     && errors == 0 && !fieldTypes.add(cRequest.getParameter("fieldtype_" + i)) )
                                {
                                    baseRequest.replaceParameter("id", "SMPSmsrTemplates3");
                                    baseRequest.addParameter("fieldtype_" + i + "_error", "i18n:fieldTypeExist");
                                }
                            }
                            // If field type "5" is among the collected types and no secacctype was
                            // posted, a selection error is raised on SMPSmsrTemplates4.
                            if ( errors == 0 )
                            {
                                Iterator iterator = fieldTypes.iterator();
                                boolean secondAccountMissing = false;
                                while ( iterator.hasNext() )
                                {
                                    if ( ((String) iterator.next()).equals("5") )
                                    {
                                        secondAccountMissing = true;
                                        if ( cRequest.getParameterValues("secacctype") != null )
                                        {
                                            secondAccountMissing = false;
                                        }
                                    }
                                }
                                if ( secondAccountMissing && cRequest.getParameterValues("secacctype_error") == null )
                                {
                                    baseRequest.replaceParameter("id", "SMPSmsrTemplates4");
                                    baseRequest.addParameter("secacctype_error", "i18n:selectionreq");
                                }
                            }
                        }
                        else if ( id.startsWith("SMPSmsrTemplates")
                                  && ( attributeName.equals("secacctype") || attributeName.equals("thirdacctype") ) && noErrors )
                        {
                            // The second and third account types get the same media group test as
                            // firstaccttype. Absent arrays are skipped.
                            String[] secondTypes = cRequest.getParameterValues("secacctype");
                            String[] thirdTypes  = cRequest.getParameterValues("thirdacctype");
                            if ( secondTypes != null && secondTypes.length > 0 )
                            {
                                for ( int i = 0; i < secondTypes.length; i++ )
                                {
                                    if ( secondTypes[i].equals("0")
                                         && cRequest.getParameter("mediagrpiddef_a") != null
                                         && cRequest.getParameter("mediagrpiddef_a").equals("0")
                                         && cRequest.getParameter("mediagrpiddef_a_error") == null )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                        baseRequest.addParameter("mediagrpiddef_a_error", "i18n:creditselected");
                                    }
                                    if ( secondTypes[i].equals("1")
                                         && cRequest.getParameter("mediagrpiddef_b") != null
                                         && cRequest.getParameter("mediagrpiddef_b").equals("0")
                                         && cRequest.getParameter("mediagrpiddef_b_error") == null )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                        baseRequest.addParameter("mediagrpiddef_b_error", "i18n:debitselected");
                                    }
                                    if ( secondTypes[i].equals("2")
                                         && cRequest.getParameter("mediagrpiddef_c") != null
                                         && cRequest.getParameter("mediagrpiddef_c").equals("0")
                                         && cRequest.getParameter("mediagrpiddef_c_error") == null )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                        baseRequest.addParameter("mediagrpiddef_c_error", "i18n:revcreditselected");
                                    }
                                }
                            }
                            if ( thirdTypes != null && thirdTypes.length > 0 )
                            {
                                for ( int i = 0; i < thirdTypes.length; i++ )
                                {
                                    if ( thirdTypes[i].equals("0")
                                         && cRequest.getParameter("mediagrpiddef_a") != null
                                         && cRequest.getParameter("mediagrpiddef_a").equals("0")
                                         && cRequest.getParameter("mediagrpiddef_a_error") == null )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                        baseRequest.addParameter("mediagrpiddef_a_error", "i18n:creditselected");
                                    }
                                    if ( thirdTypes[i].equals("1")
                                         && cRequest.getParameter("mediagrpiddef_b") != null
                                         && cRequest.getParameter("mediagrpiddef_b").equals("0")
                                         && cRequest.getParameter("mediagrpiddef_b_error") == null )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                        baseRequest.addParameter("mediagrpiddef_b_error", "i18n:debitselected");
                                    }
                                    if ( thirdTypes[i].equals("2")
                                         && cRequest.getParameter("mediagrpiddef_c") != null
                                         && cRequest.getParameter("mediagrpiddef_c").equals("0")
                                         && cRequest.getParameter("mediagrpiddef_c_error") == null )
                                    {
                                        baseRequest.replaceParameter("id", "SMPSmsrTemplates2");
                                        baseRequest.addParameter("mediagrpiddef_c_error", "i18n:revcreditselected");
                                    }
                                }
                            }
                        }
                        else if ( id.startsWith("SMGStaxRatesTables")
                                  && ( attributeName.equals("rate") || attributeName.equals("threshpercent") ) )
                        {
                            // Rate fields use the range -1 to 99999. State 1 or 2 leads to
                            // largesmall, and 3 leads to invalidDecPos followed by the value from
                            // getPriceMultiplier. Other states add nothing. On an exception, state
                            // stays 0 and only 1charminimum is added.
                            double min = -1, max = 99999;
                            int state = 0, numDigits = 0;
                            try
                            {
                                numDigits = SMUtil.getPriceMultiplier( cRequest, connection, 1 );
                                state     = SMUtil.isNum3FormatOk( baseRequest, connection, attributeValue, min, max );
                            }
                            catch( Exception e3 )
                            {
                                baseRequest.addParameter(attributeName+"_error", "i18n:1charminimum" );
                            }
                            switch( state )
                            {
                                case 1 : // too small
                                case 2 : // too big
                                {
                                    baseRequest.addParameter(attributeName+"_error", "i18n:largesmall" );
                                    baseRequest.replaceParameter( "id","SMGStaxRatesTables");
                                    break;
                                }
                                case 3 : // too many decimal places
                                {
                                    baseRequest.addParameter(attributeName+"_error", "i18n:invalidDecPos" + numDigits );
                                    baseRequest.replaceParameter( "id","SMGStaxRatesTables");
                                    break;
                                }
                            }
                        }
                        else if ( id.startsWith("SMGStaxRatesTables") && attributeName.equals("threshamount") )
                        {
                            // threshamount follows the same scheme with the price format check and
                            // an upper bound of 999999. Exceptions here go to the outer catch.
                            double min = -1, max = 999999;
                            int numDigits = SMUtil.getPriceMultiplier( cRequest, connection, 1 );
                            int state     = SMUtil.isPriceFormatOk( baseRequest, connection, attributeValue, min, max );
                            switch( state )
                            {
                                case 1 : // too small
                                case 2 : // too big
                                {
                                    baseRequest.addParameter(attributeName+"_error", "i18n:largesmall" );
                                    baseRequest.replaceParameter( "id","SMGStaxRatesTables");
                                    break;
                                }
                                case 3 : // too many decimal places
                                {
                                    baseRequest.addParameter(attributeName+"_error", "i18n:invalidDecPos" + numDigits );
                                    baseRequest.replaceParameter( "id","SMGStaxRatesTables");
                                    break;
                                }
                            }
                        }
                        else if ( id.startsWith("SMGStaxRatesTables") && attributeName.startsWith("incr_") )
                        {
                            // For incr_ fields, a negative integer gives value0_99 and a
                            // non-integer gives onlyPositiveInteger. Example: "-3" gives
                            // value0_99, and "x" gives onlyPositiveInteger. No upper bound is
                            // checked.
                            boolean incr_error = false;
                            String msgkey      = "";
                            try
                            {
                                if ( Integer.parseInt(cRequest.getParameter( attributeName )) < 0 )
                                { // too small
                                    incr_error = true;
                                    msgkey = "value0_99";
                                }
                            }
                            catch( Exception e )
                            {
                                incr_error = true;
                                msgkey = "onlyPositiveInteger";
                            }
                            if ( incr_error )
                            {
                                baseRequest.replaceParameter( "id","SMGStaxRatesTables");
                                baseRequest.addParameter(attributeName+"_error", "i18n:"+msgkey);
                            }
                        }
                        else if ( id.equals("SMGSselectiveAcc") && attributeName.startsWith("smallCurr") )
                        {
                            // smallCurr fields are checked only when neither seltype_a nor
                            // seltype_b is "8"; an absent value counts as not "8".
                            if (    (    cRequest.getParameter("seltype_a")==null 
                                      || ! cRequest.getParameter("seltype_a").equals("8")
                                    )
                                 && (    cRequest.getParameter("seltype_b")==null 
                                      || ! cRequest.getParameter("seltype_b").equals("8")
                                    )   
                               )
                            {
                                int ls_pos = 0;
                                try
                                {
                                    ls_pos = Integer.parseInt(cRequest.getParameter( attributeName ));
                                }
                                catch( Exception e )
                                {
                                    baseRequest.replaceParameter( "id","SMGSselectiveAcc");
                                    baseRequest.addParameter(attributeName+"_error", "i18n:onlyPositiveInteger");
                                }
                                // Skipped when baseRequest already holds an error for the field,
                                // including the parse error just set. Example: 0 gives
                                // value1_200low and 250 gives value1_200.
                                if ( baseRequest.getParameter( attributeName+"_error") == null && (ls_pos < 1 || ls_pos > 200))
                                {
                                    StringBuffer msgsuffix = new StringBuffer( "value1_200");
                                    if ( ls_pos < 1 ) msgsuffix.append ("low");
                                    baseRequest.replaceParameter( "id","SMGSselectiveAcc");
                                    baseRequest.addParameter(attributeName+"_error", "i18n:"+msgsuffix.toString());
                                }
                            }
                        }
                        else if ( id != null && id.startsWith("SMGSdataEntrySequence") && attributeName.equals("number") )
                        {
                            // For each entry row, delower must not exceed deupper. Otherwise the
                            // limits depend on the third character returned by
                            // GSCorrection.getPriceAttr: with '1' they are 21 and 20, else 32767
                            // and 32766. Example: with '1', deupper 25 is an error. If deupper is
                            // not numeric both values stay 0, because the parse of delower is then
                            // skipped.
                            int number=Integer.parseInt(cRequest.getParameter("number"));

                            if (number > 0)
                            {
                                for(int i = 1; i <= number; i++)
                                {
                                    int deupper = 0;
                                    int delower = 0;

                                    try
                                    {
                                        deupper = Integer.parseInt(cRequest.getParameter("deupper_"+i));
                                        delower = Integer.parseInt(cRequest.getParameter("delower_"+i));
                                    }
                                    catch(Exception e)
                                    {
                                        //nop
                                    }

                                    StringBuffer bf = new StringBuffer( "00000000");
                                    StringBuffer priceAttr = GSCorrection.getPriceAttr( cRequest.getParameterValues("deinputopt_"+i), bf);

                                    if (delower > deupper)
                                    {
                                        baseRequest.replaceParameter( "id","SMGSdataEntrySequence2");
                                        baseRequest.addParameter("deupper_"+i+"_error", "i18n:invalidEntry" );
                                    }
                                    else if (priceAttr.charAt(2) == '1')
                                    {
                                        if (deupper>21)
                                        {
                                            baseRequest.replaceParameter( "id","SMGSdataEntrySequence2");
                                            baseRequest.addParameter("deupper_"+i+"_error", "i18n:value0to21" );
                                        }
                                        if (delower>20)
                                        {
                                            baseRequest.replaceParameter( "id","SMGSdataEntrySequence2");
                                            baseRequest.addParameter("delower_"+i+"_error", "i18n:value0to20" );
                                        }
                                    }
                                    else
                                    {
                                        if (deupper>32767)
                                        {
                                            baseRequest.replaceParameter( "id","SMGSdataEntrySequence2");
                                            baseRequest.addParameter("deupper_"+i+"_error", "i18n:value0to32767" );
                                        }
                                        if (delower>32766)
                                        {
                                            baseRequest.replaceParameter( "id","SMGSdataEntrySequence2");
                                            baseRequest.addParameter("delower_"+i+"_error", "i18n:value0to32766" );
                                        }
                                    }
                                }
                            }
                        }
                        else if ( id.startsWith("SMGSmerchandiseHierarchy")
                                  && attributeName.startsWith("hierarchytitle") && hiddenSave.equals("0") )
                        {
                            // A blank hierarchy title is refused only when hiddensave is "0".
                            if ( attributeValue.trim().length() == 0 )
                            {
                                baseRequest.replaceParameter( "id","SMGSmerchandiseHierarchy");
                                baseRequest.addParameter(attributeName+"_error", "i18n:1charminimum");
                            }
                        }
                        else if ( id.startsWith("SMGSrestrictedSales") && attributeName.length() < 14 && hiddenSave.equals("0")
                                  && (attributeName.startsWith("funcsetovr_") 
                                      || attributeName.startsWith("beginhour_") 
                                      || attributeName.startsWith("beginminute_") 
                                      || attributeName.startsWith("endhour_") 
                                      || attributeName.startsWith("endminute_")
                                      || attributeName.startsWith("restricted_") ) )
                        {
                            for (int i = 1; i <= 7; i++)
                            {
                                int uncsetovr   = Integer.parseInt(cRequest.getParameter( "funcsetovr_" + i ));
                                int beginhour   = Integer.parseInt(cRequest.getParameter( "beginhour_" + i ));
                                int beginminute = Integer.parseInt(cRequest.getParameter( "beginminute_" + i ));
                                int endhour     = Integer.parseInt(cRequest.getParameter( "endhour_" + i ));
                                int endminute   = Integer.parseInt(cRequest.getParameter( "endminute_" + i ));

                                // a not selected checkbox must not have values different from 0
                                if (cRequest.getParameter( "restricted_" + i ) == null &&
                                    ( uncsetovr > 0 || beginhour > 0 || beginminute > 0 ||
                                      endhour > 0 || endminute > 0) )
                                {
                                    baseRequest.replaceParameter( "id","SMGSrestrictedSales");
                                    baseRequest.addParameter("restricted_" + i + "_error", "i18n:invalidEntry");
                                    cRequest.replaceParameter( "hiddensave","1");
                                    baseRequest.replaceParameter( "hiddensave","1"); //command to cause not to save
                                }
                                else if ( cRequest.getParameter( "restricted_" + i ) != null )
                                {
                                    // For a restricted row, the begin time must not be after the
                                    // end time, comparing hours first and then minutes when the
                                    // hours are equal. Example: 14:30 to 14:10 flags beginminute.
                                    // Any error also sets hiddensave "1" on both requests.
                                    if (beginhour > endhour) 
                                    {
                                        baseRequest.replaceParameter( "id","SMGSrestrictedSales");
                                        baseRequest.addParameter("beginhour_" + i + "_error", "i18n:invalidEntry");
                                        cRequest.replaceParameter( "hiddensave","1");
                                        baseRequest.replaceParameter( "hiddensave","1"); //command to cause not to save
                                    }
                                    else if(beginhour == endhour && beginminute > endminute)
                                    {
                                        baseRequest.replaceParameter( "id","SMGSrestrictedSales");
                                        baseRequest.addParameter("beginminute_" + i + "_error", "i18n:invalidEntry");
                                        cRequest.replaceParameter( "hiddensave","1");
                                        baseRequest.replaceParameter( "hiddensave","1"); //command to cause not to save
                                    }
                                }
                            }
                        }
                        else if ( id.startsWith("SMPS")
                                  && ( id.endsWith("Cmds") || id.endsWith("Macros") )
                                  && attributeName.equals("commandtext") && !cRequest.getParameter(attributeName).equals("")
                                  && cRequest.getParameter(attributeName).trim().equals("") )
                        {
                            // A command text made only of blanks is refused. An empty text passes.
                            baseRequest.replaceParameter("id", id);
                            baseRequest.addParameter(attributeName+"_error", "i18n:invalidEntry");
                        }
                        else if ( attributeName.startsWith("price") && id.startsWith("SMMDextraPLU") )
                        {
                            // The price times the value from getPriceMultiplier must not exceed
                            // 999999999. Example: with a value of 100, 12000000 gives 1.2e9, which
                            // is an error. The last character of the id becomes "2".
                            int numDigits = SMUtil.getPriceMultiplier( cRequest, connection, 2 );
                            if ( Double.parseDouble(attributeValue) * numDigits > 999999999.0 )
                            {
                                baseRequest.addParameter(attributeName+"_error"     ,  "i18n:largesmall" );
                                baseRequest.replaceParameter( "id",id.substring(0,id.length()-1)+"2");
                            }
                        }
                        else if ( attributeName.startsWith("price1") && id.startsWith("SMMDitem") )
                        {
                            // price1 on items must lie in 0..999999999 according to the price
                            // format check. States 1 and 2 are range errors, and other states are
                            // ignored here.
                            int state = SMUtil.isPriceFormatOk ( baseRequest, connection, attributeValue, 0.0, 999999999.0 );
                            if ( state == 1 || state == 2 )
                            {
                                baseRequest.addParameter(attributeName+"_error"     ,  "i18n:largesmall" );
                                baseRequest.replaceParameter( "id",id.substring(0,id.length()-1)+"2");
                            }
                        }
                        else if ( attributeName.startsWith("creditlimit") && id.startsWith("SMMDcustomer") )
                        {
                            // A customer credit limit uses the same range and states, but keeps
                            // the id unchanged.
                            int state = SMUtil.isPriceFormatOk ( baseRequest, connection, attributeValue, 0.0, 999999999.0 );
                            if ( state == 1 || state == 2 )
                            {
                                baseRequest.addParameter(attributeName+"_error"     ,  "i18n:largesmall" );
                                baseRequest.replaceParameter( "id",id);
                            }
                        }
                        else if ( id.startsWith("SMMDitem")
                                  && ( attributeName.equals("traitinfo") || attributeName.equals("plulinkitem") )
                                  && cRequest.getParameter("traitinfo_error") == null )
                        {
                            // Where the trait flags come from: traitinfo if posted. Otherwise the
                            // stored flags are read from the database when neither traitinfo nor
                            // traitinfo_store was posted. In the remaining case, 32 zeros are
                            // used.
                            String [] info       = cRequest.getParameterValues("traitinfo");
                            String [] storedInfo = cRequest.getParameterValues("traitinfo_store");
                            String traits        = null;

                            if (info == null && storedInfo == null )
                            {
                                traits = SMUtil.getItemTraitValue( cRequest, connection, "pluflags", "plu", "plunmbr", cRequest.getParameter("plunmbr") ).toString();
                            }
                            else if ( info == null )
                            {
                                traits = "00000000000000000000000000000000";
                            }

                            String         plunbr         = cRequest.getParameter("plunmbr");
                            boolean        error          = false;
                            boolean        err13          = false;
                            boolean        err14          = false;

                            // The linked PLU comes from plulinkitem_a or, if that is absent, from
                            // the stored plu row.
                            String plulink = cRequest.getParameter("plulinkitem_a");

                            if ( plulink == null )
                            {
                                pStatement = connection.prepareStatement( "select plulink from plu where plunmbr=?" );
                                pStatement.setString(1, plunbr);
                                rs = pStatement.executeQuery();
                                if ( rs.next() )
                                {
                                    plulink = rs.getString("plulink");
                                }
                            }
                            pStatement = connection.prepareStatement( "select plunmbr from plu where plunmbr=?" );
                            pStatement.setString(1, plulink);
                            rs = pStatement.executeQuery();

                            // A link other than empty or "0" must name an existing PLU. rs.next()
                            // is evaluated last, so the row is only consumed when a link is given.
                            if ( plulink != null && ! plulink.equals("") && !plulink.equals("0") && !rs.next() )
                            {
                                baseRequest.addParameter("plulinkitem_error", "i18n:invalidEntry");
                                baseRequest.addParameter("plulinkitem_a_error", "i18n:invalidEntry");
                                baseRequest.replaceParameter( "id",id.substring(0,id.length()-1)+"3");
                            }
                            else
                            {
                                try
                                {
                                    if ( info != null )
                                    {
                                        StringBuffer traitinfoSt = new StringBuffer("00000000000000000000000000000000");
                                        SMUtil.getParamFlags( info, traitinfoSt);
                                        traits = traitinfoSt.toString();
                                    }
                                    // Trait position 13 or 14 (zero-based) needs a link, and a
                                    // link needs trait 13 or 14. Example: flag 13 set with
                                    // plulinkitem_a "0" is an error, and link "555" with neither
                                    // flag is also an error.
                                    if ( ( traits.charAt(13) == '1' || traits.charAt(14) == '1') 
                                          && plulink != null && ( plulink.equals("") || plulink.equals("0")) )
                                    {
                                        baseRequest.addParameter("traitinfo_error", "i18n:invalidTrait13");
                                        baseRequest.replaceParameter( "id",id.substring(0,id.length()-1)+"3");
                                        error = true;
                                    }

                                    if ( traits.charAt(13) == '1' ) err13 = true;
                                    else if ( traits.charAt(14) == '1' ) err14 = true;

                                    if ( error == false )
                                    {
                                        if   ( !err13 && !err14 && plulink !=null && !plulink.equals("") && !plulink.equals("0")  )
                                        {
                                            baseRequest.addParameter("traitinfo_error", "i18n:invalidTrait13");
                                            baseRequest.replaceParameter( "id",id.substring(0,id.length()-1)+"3");
                                        }
                                        else if ( err13 && err14 ) 
                                        {
                                            baseRequest.addParameter("traitinfo_error", "i18n:invalidTrait13");
                                            baseRequest.replaceParameter( "id",id.substring(0,id.length()-1)+"3");
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if ( id.startsWith("SMMDdept") && attributeName.startsWith("deptlinklevel") )
                        {
                            // Active when the scf number for gstBcfParam.uchChar index 4 is
                            // positive. A nonzero link must be a level 1 department, and "0" or
                            // empty is refused. substring(0,8)+"1"+substring(9) sets the character
                            // after "SMMDdept" to "1", so "SMMDdept3" becomes "SMMDdept1".
                            StringBuffer statementss = new StringBuffer();
                            statementss.append("select number from scf where structmember = 'gstBcfParam.uchChar' and index = 4");
                            pStatement = connection.prepareStatement( statementss.toString() );
                            rs = pStatement.executeQuery();
                            if ( rs.next() && rs.getInt(1) > 0 )
                            {
                                if ( !attributeValue.equals("0") && !attributeValue.equals("") )
                                {
                                    pStatement = connection.prepareStatement( "select deptnmbr from dept where level=1 and deptnmbr=?" );
                                    pStatement.setString(1, attributeValue);
                                    if ( !pStatement.executeQuery().next() )
                                    {
                                        baseRequest.addParameter(attributeName+"_error"     ,  "i18n:invalidEntry" );
                                        baseRequest.replaceParameter( "id",id.substring(0,id.length()-1)+"1");
                                    }
                                }
                                else
                                {
                                    baseRequest.addParameter(attributeName+"_error"     ,  "i18n:zeroNotAllowed" );
                                    baseRequest.replaceParameter( "id",id.substring(0,8)+"1"+id.substring(9));
                                }
                            }
                        }
                        else if ( id.startsWith("SMMDdept") && attributeName.equals("deptnmbr") )
                        {
                            // strip leading zeros, a plain 0 is not allowed
                            while (attributeValue.startsWith("0"))
                            {
                                // Each pass strips one zero and writes the shortened value back to
                                // baseRequest. A value that becomes "0" or empty is refused.
                                // Example: "007" ends as "7", while "00" and "0" give
                                // startingWithZero.
                                attributeValue = attributeValue.substring(1);
                                if ( attributeValue.equals("0") || attributeValue.length() == 0 )
                                {
                                    baseRequest.addParameter(attributeName+"_error"     ,  "i18n:startingWithZero" );
                                    baseRequest.replaceParameter( "id",id.substring(0,8)+"1"+id.substring(9));
                                    break;
                                }
                                baseRequest.replaceParameter(attributeName,attributeValue);
                            }
                        }
                        else if ( id.startsWith("SMMDhierarchyLevel") && attributeName.startsWith("deptlink") )
                        {
                            StringBuffer statementss = new StringBuffer();
                            // The level digit follows "SMMDhierarchyLevel", which is 18 characters
                            // long. Example: id "SMMDhierarchyLevel2" is checked only when the scf
                            // number exceeds 2, and then a level 3 department is required.
                            int level = Integer.parseInt(id.substring(18,19));

                            statementss.append("select number from scf where structmember = 'gstBcfParam.uchChar' and index = 4");
                            pStatement = connection.prepareStatement( statementss.toString() );
                            rs = pStatement.executeQuery();
                            try
                            {
                                if (rs.next()&&rs.getInt(1)>level)
                                {
                                    if ( !attributeValue.equals("0") && !attributeValue.equals("") )
                                    {
                                        pStatement = connection.prepareStatement( "select deptnmbr from dept where level=" + (level+1) + " and deptnmbr=?" );
                                        pStatement.setString(1, attributeValue);
                                        if ( !pStatement.executeQuery().next() )
                                        {
                                            baseRequest.addParameter(attributeName+"_error"     ,  "i18n:invalidEntry" );
                                            baseRequest.replaceParameter( "id",id.substring(0,id.length()-1)+"1");
                                        }
                                    }
                                    else
                                    {
                                        baseRequest.addParameter(attributeName+"_error"     ,  "i18n:zeroNotAllowed" );
                                        baseRequest.replaceParameter( "id",id);
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else if ( id.startsWith("SMMDhierarchyLevel") && attributeName.equals("deptnmbr") )
                        {
                            // On hierarchy level forms, a department number with a leading zero is
                            // refused rather than stripped.
                            if ( attributeValue.startsWith("0"))
                            {
                                baseRequest.addParameter(attributeName+"_error"     ,  "i18n:startingWithZero" );
                                baseRequest.replaceParameter( "id",id);
                            }
                        }
                        else if ( id.startsWith("SMMDempBasic") && attributeName.equals("empnmbr") )
                        {
                            // An employee number that starts with "0" is refused, including "0"
                            // itself.
                            if ( attributeValue.startsWith("0"))
                            {
                                baseRequest.addParameter(attributeName+"_error"     ,  "i18n:invalidEntry" );
                                baseRequest.replaceParameter( "id",id);
                            }
                        }
                        else if ( id.startsWith("SMTdcfExport") && attributeName.equals("endCashierNumber") )
                        {
                            try
                            {
                                // begin is 0 if it is missing or not numeric. An empty end means
                                // the highest employee number. Example: begin 50, end empty and a
                                // highest number of 40 give endcashnmbrsmall. The end field's
                                // presence is read from request, its value from cRequest.
                                int     begin   = getIntParameter( cRequest,"beginCashierNumber");
                                String  endValue = request.getParameter("endCashierNumber");
                                int     end     = 0;
                                if ( endValue != null && !endValue.equals("") )
                                {
                                    end = getIntParameter( cRequest, "endCashierNumber");
                                }
                                else
                                {
                                    String query = "select max(empnmbr) from employee";
                                    pStatement = connection.prepareStatement(query);
                                    rs = pStatement.executeQuery();
                                    if ( rs.next() )
                                    {
                                        end = rs.getInt(1);
                                    }
                                }

                                if ( begin > end )
                                {
                                    baseRequest.addParameter(attributeName+"_error", "i18n:endcashnmbrsmall");
                                    baseRequest.replaceParameter( "id",id);
                                }
                            }
                            catch(Exception e)
                            {
                                System.out.println(e);
                            }
                        }
                        else if ( id.startsWith("SMTdcfExport") && attributeName.equals("endTermNumber") )
                        {
                            try
                            {
                                // The same scheme as the cashier range, but an empty end means the
                                // highest terminal number whose used flag is not '0'.
                                int     begin   = getIntParameter( cRequest, "beginTermNumber");
                                String  endValue = request.getParameter("endTermNumber");
                                int     end     = 0;

                                if ( endValue != null && !endValue.equals("") )
                                {
                                    end = getIntParameter( cRequest, "endTermNumber");
                                }
                                else
                                {
                                    String query = "select max(termnmbr) from tcf where used!='0'";
                                    pStatement = connection.prepareStatement(query);
                                    rs = pStatement.executeQuery();
                                    if ( rs.next() )
                                    {
                                        end = rs.getInt(1);
                                    }
                                }

                                if ( begin > end )
                                {
                                    baseRequest.addParameter(attributeName+"_error", "i18n:endtermnmbrsmall");
                                    baseRequest.replaceParameter( "id",id);
                                }
                            }
                            catch(Exception e)
                            {
                                System.out.println(e);
                            }
                        }
                        else if ( id.startsWith("SMTdcfExport") && attributeName.equals("endDateTime") )
                        {
                            String begin = request.getParameter("beginDateTime");
                            String end   = request.getParameter("endDateTime");
                            try
                            {
                                // Both date values are compared as int. A parse failure is only
                                // printed, and no error is set.
                                if ( Integer.parseInt(begin) > Integer.parseInt(end) )
                                {
                                    baseRequest.addParameter(attributeName+"_error", "i18n:endtimesmall");
                                    baseRequest.replaceParameter( "id",id);
                                }
                            }
                            catch ( Exception e2 )
                            {
                                System.out.println(e2);
                            }
                        }
                        else if ( id.startsWith("remoteCommands") && attributeName.equals("termnmbr0") )
                        {
                            // Terminal "0" may not be combined with other terminals. Example:
                            // {"0","3"} is an error, while {"0"} alone passes.
                            String[] terminals = baseRequest.getParameterValues("termnmbr0");
                            boolean allSelected = false;
                            for ( int i = 0; i < terminals.length; i++ )
                            {
                                if ( terminals[i].equals("0") )
                                {
                                    allSelected = true;
                                }
                            }
                            if ( allSelected && terminals.length > 1 )
                            {
                                baseRequest.addParameter( "termnmbr0_error", "i18n:error_termnmbr_all_diff");
                            }
                        }
                        else if ( id.equals("SMPPOSprintDisplay") && attributeName.equals("SMPPPDlnofowtsPrint") )
                        {
                            try
                            {
                                // The value must be below SMPPPDmltpoForm, and the message shows
                                // the allowed range. Example: mltpoForm 8 with value 8 gives "0
                                // ... 7". Parse failures are ignored.
                                int mlpoForm = Integer.parseInt(cRequest.getParameter("SMPPPDmltpoForm"));
                                if ( Integer.parseInt( attributeValue ) >= mlpoForm )
                                {
                                    baseRequest.addParameter( attributeName+"_error", "0 ... " + (mlpoForm-1) );
                                }
                            }
                            catch ( Exception e )
                            {
                                // nop
                            }
                        }
                        else if ( id.startsWith("SMPPpostermmap") && attributeName.equals("offldeptnmbr") )
                        {
                            // Unlike the terminal map rule above, the department may be at any
                            // level here. The message carries a search link.
                            pStatement = connection.prepareStatement ( "select * from dept where deptnmbr = ?" );
                            pStatement.setString( 1, attributeValue );
                            if ( ! pStatement.executeQuery().next() )
                            {
                                cRequest.addParameter( attributeName+"_error",  attributeValue+" :i18n:error_not_found:i18n:, :search:i18n:search:url:../reports/formular.html?id=C007" );
                            }
                        }
                        else if ( id.equals("SMPPposmgrcmdMacros") && attributeName.startsWith("commandnmbr2_") )
                        {
                            // A nonzero command number needs every earlier one to be nonzero. The
                            // error is added once for each earlier zero. Example: commandnmbr2_4
                            // "9" with commandnmbr2_2 "0" is an error.
                            if ( ! attributeValue.equals("0") )
                            {
                                int startpos = Integer.parseInt(attributeName.substring("commandnmbr2_".length()));
                                for ( int i = startpos-1; i>=1; i--)
                                {
                                    if ( cRequest.getParameter("commandnmbr2_"+i).equals("0"))
                                    {
                                        cRequest.addParameter( attributeName+"_error", ":i18n:error_0_before" );
                                    }
                                }
                            }
                        }
                        else if ( id.startsWith("SMPPreceipt") && fieldName.equals("postext")
                                  || id.equals("SMPPvalid") && fieldName.equals("validationtext") )
                        {
                            // Bold text may use half the configured maximum length. Example: a
                            // maximum of 40 gives 20, and 25 bold characters produce "20 (25)
                            // ...". When no length row exists, getMaxLen gives -1, and integer
                            // division then gives 0.
                            int maxSize = getMaxLen( fieldName, connection )/2;

                            // The bold checkbox name is the attribute name with the field name
                            // replaced by "bold". replaceAll treats the field name as a regular
                            // expression. For example, "postext_3" becomes "bold_3".
                            boolean bold = cRequest.getParameter(attributeName.replaceAll(fieldName,"bold")) != null?true:false;

                            if ( bold && attributeValue.length() > maxSize )
                            {
                                cRequest.addParameter(attributeName+"_error", ""+maxSize +" (" + attributeValue.length() + ") :i18n:error_need_less_input:i18n: :i18n:if_bold");
                            }
                        }
                        else if ( id.equals("SMPPrestsalesgrp") && attributeName.startsWith("endhour_") )
                        {
                            // The end hour must not be below the begin hour. The message offers
                            // the range from the begin hour to 23.
                            int n         = Integer.parseInt( attributeName.substring("endhour_".length()) );
                            int endhour   = Integer.parseInt( attributeValue );
                            int beginhour = Integer.parseInt( cRequest.getParameter("beginhour_"+n));

                            if ( endhour < beginhour )
                            {
                                baseRequest.addParameter(attributeName+"_error", ""+beginhour +" ... 23");
                            }
                        }
                        else if ( id.equals("SMPPrestsalesgrp") && attributeName.startsWith("endminute_") )
                        {
                            int n           = Integer.parseInt( attributeName.substring("endminute_".length()) );
                            int endhour     = Integer.parseInt( cRequest.getParameter("endhour_"+n));
                            int endminute   = Integer.parseInt( cRequest.getParameter("endminute_"+n));
                            int beginhour   = Integer.parseInt( cRequest.getParameter("beginhour_"+n));
                            int beginminute = Integer.parseInt( cRequest.getParameter("beginminute_"+n));

                            // On equal hours, the end minute must not be below the begin minute.
                            // The message offers the range from the begin minute to 59.
                            if ( endminute < beginminute && endhour == beginhour)
                            {
                                baseRequest.addParameter(attributeName+"_error", ""+beginminute +" ... 59");
                            }
                        }
                        else if ( id.startsWith("SMPSbarCodeTemplates") && attributeName.equals("hiddendesc") )
                        {
                            // Removes the hiddendesc parameter itself, not an error entry.
                            baseRequest.deleteParameter("hiddendesc");
                        }
                        else if ( id.startsWith("SMPPmsr")
                                  && ( attributeName.startsWith("msrstartpos_") || attributeName.startsWith("msrnumchar_") ) )
                        {
                            // a is the name prefix and n the row number. Track 1 has a limit of 79
                            // and track 2 a limit of 41, and other tracks are not checked.
                            // Too-large values use addParameter, too-small ones replaceParameter.
                            // Example: msrnumchar_2 with value 90 on track 1 is an error.
                            String a = "msrnumchar_"; 

                            if (attributeName.startsWith("msrstartpos_"))
                            {
                                a = "msrstartpos_";
                            }
                            int pos = a.length();  
                            int n  = Integer.parseInt(attributeName.substring(pos));
                            int value = Integer.parseInt(cRequest.getParameter(a+""+n));
                            int value2 = Integer.parseInt(cRequest.getParameter("tracknum_"+n));

                            if ( value2 == 1 )
                            {
                                if ( value > 79 )
                                {
                                    cRequest.addParameter(attributeName+"_error", "i18n:error_outOfRangeGE:i18n:: 1 ... 79"  );
                                }
                                else if ( value < 1 )
                                {
                                    cRequest.replaceParameter(attributeName+"_error", "i18n:error_outOfRangeLE:i18n:: 1 ... 79"  );
                                }
                            } 
                            else if ( value2 == 2 )
                            {
                                if ( value > 41 )
                                {
                                    cRequest.addParameter(attributeName+"_error", "i18n:error_outOfRangeGE:i18n:: 1 ... 41"  );
                                }
                                else if ( value < 1 )
                                {
                                    cRequest.replaceParameter(attributeName+"_error", "i18n:error_outOfRangeLE:i18n:: 1 ... 41"  );
                                }
                            }
                        }
                    }
                    else if ( !cRequest.getParameter(attributeName).trim().equals(cRequest.getParameter(attributeName+"_store"))
                              && !cRequest.getParameter(attributeName).equals("0") )
                    {
                        // command numbers must be unique per language
                        String language = locale.getLanguage();
                        // A changed nonzero number, compared after trimming with its _store copy,
                        // is looked up among commands whose locale starts with the client's
                        // language. For example, the German locale gives "de%".
                        int commandnmbr = Integer.parseInt(cRequest.getParameter(attributeName).trim());
                        pStatement = connection.prepareStatement(new StringBuffer("select commandnmbr from command where commandnmbr = "
                                + commandnmbr + " and locale like '" + language + "%'").toString());
                        if ( pStatement.executeQuery().next() )
                        {
                            baseRequest.replaceParameter("id", id);
                            baseRequest.addParameter(attributeName+"_error", "i18n:cmdnmbrExistEntry");
                        }
                    }
                }
                else
                {
                    // PIN repeat check on new employee forms. When setpin is -1, newpin and repin
                    // must be equal as integers, so "0123" and "123" match. A missing or
                    // non-numeric value skips the check.
                    String np = cRequest.getParameter("newpin");
                    String rp = cRequest.getParameter("repin");
                    String sp = cRequest.getParameter("setpin");
                    try
                    {
                        int int_rp = Integer.parseInt(rp);
                        int int_np = Integer.parseInt(np);
                        int int_sp = Integer.parseInt(sp);
                        if ( int_sp == -1 )
                        {
                            if ( int_np != int_rp )
                            {
                                baseRequest.addParameter("repin_error" ,"i18n:incorrectPin");
                            }
                        }
                    }
                    catch ( Exception f )
                    {
                        //no changes
                    }
                }
            }
        }
        catch ( Exception e )
        {
            // The exception is only printed. Errors added before it stay in the requests.
            e.printStackTrace();
        }

        // Empty filters on the batch printing and batch file forms are not errors.
        if ( id != null && id.equals("CShvBatchPrinting") )
        {
            if(cRequest.getParameter("deptnmbr_eq").equals(""))
                cRequest.deleteParameter("deptnmbr_eq_error");
        }
        else if ( id != null && id.equals("CShvBatchfile") && cRequest.getParameter("filename_like").equals("") )
        {
            cRequest.deleteParameter("filename_like_error");
        }

        // Shelf-label batch: validating b.deptnmbr_eq or printingtime_eq on these forms writes
        // shelfbatch rows for matching PLUs. The rows are tagged with file name "webapp_" + the
        // session's empnmbr. Each PLU's shelftime is then reset to 0 and the count is recorded in
        // batches. This happens on every such call.
        if ( id != null && ( id.equals("CShvPrinting") || id.equals("CShvPrintingTime") )
             && ( attributeName.equals("b.deptnmbr_eq") || attributeName.equals("printingtime_eq") ) )
        {
            PreparedStatement deptStatement   = connection.prepareStatement( "select deptdesc from dept where deptnmbr=? and level=0" );
            PreparedStatement skuStatement    = connection.prepareStatement( "select skunmbr from sku where plunmbr=?" );
            String empnmbr = (String)request.getSession().getAttribute("empnmbr");
            // The insert columns are, in order: plunmbr, skunmbr, description, deptnmbr, deptdesc,
            // bctype, price1, then the file name and the current epoch seconds.
            PreparedStatement insertStatement = connection.prepareStatement( "insert into shelfbatch VALUES (?,?,?,?,?,?,?,'webapp_"+empnmbr+"'"+",extract(epoch from now())::int8)" );
            // Each SKU's existing row for this file is deleted before the insert, keeping one row
            // per SKU and file.
            PreparedStatement deleteStatement = connection.prepareStatement( "delete from shelfbatch where skunmbr=? and filename='webapp_"+empnmbr+"'" );
            PreparedStatement resetStatement  = connection.prepareStatement( "update plu set shelftime=0 where plunmbr=?" );

            boolean ArtikelNummer=false;
            try
            {
                int counter=0;
                StringBuffer queryBuffer=new StringBuffer();
                if(id.equals("CShvPrintingTime"))
                {
                    queryBuffer.append("select * from plu where ");
                    // A printingtime_eq of "-1", or no value, selects PLUs with a negative
                    // shelftime. Any other value selects that exact shelftime.
                    String time=cRequest.getParameter("printingtime_eq");
                    if(time!=null&&!time.equals("-1"))
                    {
                        queryBuffer.append("shelftime=?");
                    }
                    else
                    {
                        queryBuffer.append("shelftime<0");
                    }

                    PreparedStatement pluStatement = connection.prepareStatement( queryBuffer.toString() );

                    if(time!=null&&!time.equals("-1"))
                        pluStatement.setString(1,time);

                    rs = pluStatement.executeQuery();
                    while(rs.next())
                    {
                        // For each PLU, its shelflabel rows give the SKU, the text and the barcode
                        // type. If there are none, each sku row of the PLU is used with the PLU
                        // description and type "10". Here counter counts PLUs, while the
                        // CShvPrinting branch counts inserted rows.
                        ArtikelNummer=false;
                        counter++;
                        String content[]                = new String[7];
                        content[0]                      = rs.getString("plunmbr");
                        content[1]                      = "0";
                        content[2]                      = "0";
                        content[3]                      = rs.getString("deptnmbr");
                        content[4]                      = "no deptdesc";
                        content[5]                      = "10";
                        content[6]                      = rs.getString("price1");
                        // The department description falls back to "no deptdesc" when no level 0
                        // department matches.
                        deptStatement.setString(1,rs.getString("deptnmbr"));
                        ResultSet rs1                   = deptStatement.executeQuery();
                        if(rs1.next())
                        {
                            content[4]                  = rs1.getString(1);
                        }
                        PreparedStatement labelStatement = connection.prepareStatement( "SELECT skunmbr,description,bctype from shelflabel where plunmbr=?" );
                        labelStatement.setString(1,rs.getString("plunmbr"));
                        ResultSet rs2                   = labelStatement.executeQuery();
                        while(rs2.next())
                        {
                            ArtikelNummer               = true;
                            deleteStatement.setString(1,rs2.getString("skunmbr"));
                            deleteStatement.executeUpdate();
                            content[1]                  = rs2.getString("skunmbr");
                            content[2]                  = rs2.getString("description");
                            content[5]                  = rs2.getString("bctype");
                            insertStatement.setString(1,content[0]);
                            insertStatement.setString(2,content[1]);
                            insertStatement.setString(3,content[2]);
                            insertStatement.setString(4,content[3]);
                            insertStatement.setString(5,content[4]);
                            insertStatement.setString(6,content[5]);
                            insertStatement.setString(7,content[6]);
                            insertStatement.executeUpdate();
                        }
                        labelStatement.close();
                        if(!ArtikelNummer)
                        {
                            skuStatement.setString(1,rs.getString("plunmbr"));
                            ResultSet rs3               = skuStatement.executeQuery();
                            while(rs3.next())
                            {
                                deleteStatement.setString(1,rs3.getString("skunmbr"));
                                deleteStatement.executeUpdate();
                                content[1]              = rs3.getString("skunmbr");
                                content[2]              = rs.getString("pludesc");
                                content[5]              = "10";
                                insertStatement.setString(1,content[0]);
                                insertStatement.setString(2,content[1]);
                                insertStatement.setString(3,content[2]);
                                insertStatement.setString(4,content[3]);
                                insertStatement.setString(5,content[4]);
                                insertStatement.setString(6,content[5]);
                                insertStatement.setString(7,content[6]);
                                insertStatement.executeUpdate();
                            }
                        }
                        // Resetting shelftime to 0 means the shelftime!=0 and shelftime<0 filters
                        // no longer select this PLU.
                        resetStatement.setString(1,rs.getString("plunmbr"));
                        resetStatement.executeUpdate();
                    }
                    pluStatement.close();
                }
                else if(id.equals("CShvPrinting"))
                {
                    // An empty department filter is not an error on this form.
                    if(cRequest.getParameter("b.deptnmbr_eq").equals(""))
                        cRequest.deleteParameter("b.deptnmbr_eq_error");
                    // Conditions are appended in the same order in which their values are bound
                    // below, with counter2 tracking the next placeholder.
                    queryBuffer.append("select * from plu where shelftime!=0");
                    String ge=cRequest.getParameter("a.plunmbr_ge");
                    String le=cRequest.getParameter("a.plunmbr_le");
                    String dept=cRequest.getParameter("b.deptnmbr_eq");
                    if(ge!=null&&ge.length()>0)
                    {
                        queryBuffer.append(" and plunmbr>=?");
                    }
                    if(le!=null&&le.length()>0)
                    {
                        queryBuffer.append(" and plunmbr<=?");
                    }
                    if(dept!=null&&dept.length()>0)
                    {
                        queryBuffer.append(" and deptnmbr=?");
                    }

                    PreparedStatement pluStatement = connection.prepareStatement( queryBuffer.toString() );

                    int counter2=1;
                    if(ge!=null&&ge.length()>0)
                    {
                        pluStatement.setString(counter2++,ge);
                    }
                    if(le!=null&&le.length()>0)
                    {
                        pluStatement.setString(counter2++,le);
                    }
                    if(dept!=null&&dept.length()>0)
                    {
                        pluStatement.setString(counter2++,dept);
                    }
                    rs = pluStatement.executeQuery();
                    // labelStatement has two fixed placeholders, plunmbr and the description
                    // pattern. The optional filters are bound from position 3 in the order they
                    // were appended.
                    StringBuffer labelBuffer=new StringBuffer("select * from shelflabel where plunmbr=? and description like ?");
                    String skuGe=cRequest.getParameter("a.skunmbr_ge");
                    String skuLe=cRequest.getParameter("a.skunmbr_le");
                    String lformat=cRequest.getParameter("a.lformat_eq");
                    String copies=cRequest.getParameter("a.nmbrofcopies_eq");
                    if(skuGe!=null&&skuGe.length()>0)
                    {
                        labelBuffer.append(" and skunmbr>=?");
                    }
                    if(skuLe!=null&&skuLe.length()>0)
                    {
                        labelBuffer.append(" and skunmbr<=?");
                    }
                    if(lformat!=null&&lformat.length()>0)
                    {
                        labelBuffer.append(" and lformat=?");
                    }
                    if(copies!=null&&copies.length()>0)
                    {
                        labelBuffer.append(" and nmbrofcopies=?");
                    }
                    PreparedStatement labelStatement = connection.prepareStatement( labelBuffer.toString() );
                    labelStatement.setString(2,"%"+cRequest.getParameter("a.description_like")+"%");
                    counter2=3;
                    if(skuGe!=null&&skuGe.length()>0)
                    {
                        labelStatement.setString(counter2++,skuGe);
                    }
                    if(skuLe!=null&&skuLe.length()>0)
                    {
                        labelStatement.setString(counter2++,skuLe);
                    }
                    if(lformat!=null&&lformat.length()>0)
                    {
                        labelStatement.setString(counter2++,lformat);
                    }
                    if(copies!=null&&copies.length()>0)
                    {
                        labelStatement.setString(counter2++,copies);
                    }
                    while(rs.next())
                    {
                        ArtikelNummer=false;
                        labelStatement.setString(1,rs.getString("plunmbr"));
                        ResultSet rs1               = labelStatement.executeQuery();

                        deptStatement.setString(1,rs.getString("deptnmbr"));
                        ResultSet rs2               = deptStatement.executeQuery();
                        String deptnm               = "no deptdesc";
                        if(rs2.next())
                        {
                            deptnm                  = rs2.getString(1);
                        }
                        while(rs1.next())
                        {
                            ArtikelNummer=true;
                            counter++;
                            deleteStatement.setString(1,rs1.getString("skunmbr"));
                            deleteStatement.executeUpdate();
                            insertStatement.setString(1,rs.getString("plunmbr"));
                            insertStatement.setString(2,rs1.getString("skunmbr"));
                            insertStatement.setString(3,rs1.getString("description"));
                            insertStatement.setString(4,rs.getString("deptnmbr"));
                            insertStatement.setString(5,deptnm);
                            insertStatement.setString(6,rs1.getString("bctype"));
                            insertStatement.setString(7,rs.getString("price1"));
                            insertStatement.executeUpdate();
                        }
                        if(!ArtikelNummer)
                        {
                            skuStatement.setString(1,rs.getString("plunmbr"));
                            ResultSet rs3           = skuStatement.executeQuery();
                            while(rs3.next())
                            {
                                counter++;
                                deleteStatement.setString(1,rs3.getString("skunmbr"));
                                deleteStatement.executeUpdate();
                                insertStatement.setString(1,rs.getString("plunmbr"));
                                insertStatement.setString(2,rs3.getString("skunmbr"));
                                insertStatement.setString(3,rs.getString("pludesc"));
                                insertStatement.setString(4,rs.getString("deptnmbr"));
                                insertStatement.setString(5,deptnm);
                                insertStatement.setString(6,"10");
                                insertStatement.setString(7,rs.getString("price1"));
                                insertStatement.executeUpdate();
                            }
                        }
                        resetStatement.setString(1,rs.getString("plunmbr"));
                        resetStatement.executeUpdate();
                    }
                    labelStatement.close();
                    pluStatement.close();
                }

                // With rows written, an existing batches row for this file gets counter added and
                // its timestamp updated; otherwise a new row is inserted.
                if(counter>0)
                {
                    String query3;
                    if(connection.prepareStatement("Select lastmodified from batches where filename='webapp_"+empnmbr+"';").executeQuery().next())
                        query3 = "update batches set lastmodified=extract(epoch from now())::int8,nmbrofentries=nmbrofentries+'"+counter+"' where filename='webapp_"+empnmbr+"';";
                    else
                        query3 = "insert into batches VALUES ('webapp_"+empnmbr+"',extract(epoch from now())::int8,'"+counter+"','webapp_"+empnmbr+"','0',extract(epoch from now())::int8);";
                    connection.prepareStatement(query3).executeUpdate();
                }
            }
            catch(Exception e3)
            {
                e3.printStackTrace();
            }
            finally
            {
                // Closed in finally, so the statements are released even when writing fails.
                deptStatement.close();
                skuStatement.close();
                insertStatement.close();
                deleteStatement.close();
                resetStatement.close();
            }
        }
        return baseRequest;
    }
    // Reached when id is null or the attribute name contains _keysave_.
    return baseRequest;
}// end checkParameter

private static boolean chkInteger(String areanummer)
{
    boolean test = true;
    
    try
    {
        test = false;
    }
    catch (Exception e)
    {
        //nop
    }

    return test;
}

  /**
   * Returns max_inp_len from the first datatypes_storemgnt row whose colnames contains ":" plus
   * fieldName, or -1 when there is none. The match is by substring, so ":post" also matches
   * ":postext".
   */
  private static int getMaxLen(String fieldName , Connection connection)  throws SQLException 
{

    int i = -1 ;
    
    String q = "select max_inp_len from datatypes_storemgnt where colnames like '%:"+fieldName+"%'";
    PreparedStatement pStatement = connection.prepareStatement(q);
    ResultSet rs = pStatement.executeQuery();
    if (rs.next())
    {
       i = rs.getInt(1);
    }
    
    
    return i ;
}

  /**
   * Parses the named parameter and returns 0 for a missing or non-numeric value, so a real 0
   * cannot be told apart from a missing one.
   */
  static private int getIntParameter ( CRequest request, String param )
{
    int value = 0;
    
    try
    {
        value = Integer.parseInt(request.getParameter(param));
    }catch (Exception e)
    {
        //no correct value
    }
    
    return value;
    
}

/**
 * Appends fixed-id conditions to a bctemp query. setBuildParameters must bind the placeholders in
 * the same order. Only the first field of type "18" among the fields 1 to number counts.
 */
private static String buildQuery ( CRequest request, String query )
{
       
    String numberchar = "number";
    String fieldtype  = "bctempfieldtype_";
    String fieldchar  = "bctempnumchar_";
       
       // extends the query by the fixed id field (type 18) of the template
       String pageInSubApp = request.getPageInSubApp();
       
       int n = new Integer( request.getParameter( numberchar )).intValue();
       
       for ( int i = 1; i<=n; i++ )
       {
           String type = request.getParameter(fieldtype+i);
           
           if ( type.equals("18")   )
           {
               String subquery = "" ;
               
               String fixedId = request.getParameter(fieldchar+i);
               
               // One placeholder is added per fixed-id character, for its prefixes. Example: fixed
               // id "123" gives "?,?,?", bound to "1", "12" and "123", plus LIKE "123%". A
               // template therefore matches when its fixed id is a prefix of the new one or starts
               // with it.
               for ( int k = 0; k < fixedId.length(); k++)
               {
                   subquery = subquery +",?";
               }
               subquery = subquery.substring(1);
               
               // reserved1 is bound to bclength, so a matching template must also have the same
               // length.
               String length = " and reserved1 = ? ";
                             
               length = length + "and exists(select 'Y' from bctemp_remain b where bctemp.bctempid = b.bctempid and b.bctempfieldtype = 18 and (b.bctempnumchar in ("+subquery+") or b.bctempnumchar like ?))";
               
               if ( pageInSubApp.equals("SMPPbarcodeSave.html") )
               {
                   // On the save page, the template itself is excluded by its bctempid.
                   length = length + "and bctempid <> ? ";
               }
               
               return query +" "+length;
           }
       }

  // Without a type 18 field, only templates that have no type 18 field count as duplicates.
  String length1 = "and not exists(select 'Y' from bctemp_remain b where bctemp.bctempid = b.bctempid and b.bctempfieldtype = 18) ";

  if ( pageInSubApp.equals("SMPPbarcodeSave.html") )
  {
    length1 = length1 + "and bctempid <> ?";
  }
       
       return query +" "+length1;
       
}

/**
 * Binds the values in buildQuery's order: bclength, then each prefix of the fixed id, then the
 * LIKE pattern, then bctempid on the save page. bclength and bctempid must be numeric, or
 * NumberFormatException is thrown.
 */
private static void setBuildParameters ( PreparedStatement pStatement, CRequest request ) throws SQLException
{
    int index = 1;
    int n = new Integer( request.getParameter( "number" )).intValue();
    for ( int i = 1; i<=n; i++ )
    {
        if ( request.getParameter("bctempfieldtype_"+i).equals("18") )
        {
            String fixedId = request.getParameter("bctempnumchar_"+i);
            pStatement.setInt(index++, Integer.parseInt(request.getParameter("bclength").trim()));
            for ( int k = 0; k < fixedId.length(); k++)
            {
                pStatement.setString(index++, fixedId.substring(0,k+1));
            }
            pStatement.setString(index++, fixedId+"%");
            break;
        }
    }
    if ( request.getPageInSubApp().equals("SMPPbarcodeSave.html") )
    {
        pStatement.setInt(index++, Integer.parseInt(request.getParameter("bctempid").trim()));
    }
}

private static CRequest validateBcTempExist ( CRequest request, String attributeName,  Connection connection )
{
        // Looks for any template of the requested type, with the fixed-id conditions added. A
        // non-numeric type throws before the query runs.
        return  validateBcTempExist ( request, connection, "select bctempid  from bctemp where bctemptype = "+Integer.parseInt(request.getParameter(attributeName).trim()), true);
}

/**
 * Runs the query and, on the first row found, sets bctemptype_error with a link to that template.
 * It also switches the id and restores the stored fields through reverseBcTempSetting. A null
 * query returns the request unchanged.
 */
private static CRequest validateBcTempExist ( CRequest request, Connection connection, String query, boolean build )
{
    String SQLError = "";
    
    if ( query == null )
    {
        return request;
    }
    
    String query1 = "";
    
    if ( build )
    {
        query1 = buildQuery ( request, query );
    }
    else
    {
      query1 = query;
    }
    
    try
    {
        PreparedStatement pStatement =    connection.prepareStatement( query1 );
        
        if ( build )
        {
            setBuildParameters( pStatement, request );
        }
        
        ResultSet rs = pStatement.executeQuery();
        
        while (rs.next())
        {
            request.replaceParameter("id","SMPSbarCodeTemplates1");
            request.addParameter( "bctemptype_error","i18n:barcodeexistforID"+
                                           ":i18n: :search:"+rs.getString(1)+
                                           ":url:/storemgnt/formular.html?id=SMPSbarCodeTemplates2&bctempid="+rs.getString(1)
                                         );
            request = reverseBcTempSetting ( request );
            return request;
        }
    }
    catch (Exception e3)
    {
        System.out.println("Query Error ::: "+query1);
        // a failing query; a missing bclength (no field of the form posts it) keeps the check skipped
        if ( e3 instanceof SQLException )
        {
            // Only SQLExceptions set a message. Other failures, such as NumberFormatException
            // while binding, leave the request as it was apart from printed output.
            request.replaceParameter("id","SMPSbarCodeTemplates1");
            request.replaceParameter("bctemptype_error","i18n:invalidEntry");
        }
    }
    
    
    return request;
}

/**
 * Restores the barcode template fields from their _orig copies when number_orig is numeric,
 * otherwise from their _store copies, and cuts the count back. With _orig, any missing _orig value
 * falls back to its _store copy. Example: number 5 with number_orig 3 restores fields 1 to 3,
 * deletes 4 and 5, and sets number to "3".
 */
public static CRequest reverseBcTempSetting ( CRequest request ) throws Exception
{
    String fieldtype  = "bctempfieldtype_";
    String fieldchar  = "bctempnumchar_";
    String fieldchar1 = "bctempnumchar1_";
    
    String fieldstart = "bctempstartpos_";
    String number     = "number";
    String length     = "bclength";
    
    String suffix1 = "_orig";
    String suffix2 = "_store";
    String suffix  = "";
    String suffix3 = "";
    
    int n = new Integer(request.getParameter(number+suffix3)).intValue();    
    int n1 = 0;
    try
    {
       n1  = new Integer( request.getParameter( number+suffix1 )).intValue();
        suffix = suffix1;
    }
    catch ( Exception e )
    {
       n1  = new Integer( request.getParameter( number+suffix2 )).intValue();
        suffix = suffix2;
    }
    
    // setfixedid becomes "1" if any restored field type is 18, and stays "0" otherwise.
    request.replaceParameter("setfixedid","0");
    
    for ( int i = 1; i<=n1; i++ )
    {
        if ( request.getParameter(fieldtype+i+suffix).equals("18") )
        {
            request.replaceParameter("setfixedid","1");
        }
        
        // bctempnumchar1_i is removed for every restored row.
        if ( request.getParameter(fieldchar1+i) != null )
        {
            request.deleteParameter(fieldchar1+i);
        }
        
        if ( request.getParameter(fieldtype+i+suffix) != null )
        {
            if ( request.getParameter(fieldtype+i) != null )
            {
                request.replaceParameter(fieldtype+i,request.getParameter(fieldtype+i+suffix));
            }
            else
            {
                request.addParameter(fieldtype+i,request.getParameter(fieldtype+i+suffix));
            }
        }
        else
        {
            if ( suffix.equals(suffix1))
            {
                if ( request.getParameter(fieldtype+i) != null )
                {
                    request.replaceParameter(fieldtype+i,request.getParameter(fieldtype+i+suffix2));
                }
                else
                {
                    request.addParameter(fieldtype+i,request.getParameter(fieldtype+i+suffix2));
                }
            }    
        }
        
        if ( request.getParameter(fieldchar+i+suffix) != null )
        {
            if ( request.getParameter(fieldchar+i) != null )
            {
                request.replaceParameter(fieldchar+i,request.getParameter(fieldchar+i+suffix));
            }
            else
            {
                request.addParameter(fieldchar+i,request.getParameter(fieldchar+i+suffix));
            }
        }else
            if ( suffix.equals(suffix1))
            {
                if ( request.getParameter(fieldchar+i) != null )
                {
                    request.replaceParameter(fieldchar+i,request.getParameter(fieldchar+i+suffix2));
                }
                else
                {
                    request.addParameter(fieldchar+i,request.getParameter(fieldchar+i+suffix2));
                }
            }    
        
        if ( request.getParameter(fieldstart+i+suffix) != null )
        {
            if ( request.getParameter(fieldstart+i) != null )
            {
                request.replaceParameter(fieldstart+i,request.getParameter(fieldstart+i+suffix));
            }
            else
            {
                request.addParameter(fieldstart+i,request.getParameter(fieldstart+i+suffix));
            }
        }else
            if ( suffix.equals(suffix1))
            {
                if ( request.getParameter(fieldstart+i) != null )
                {
                    request.replaceParameter(fieldstart+i,request.getParameter(fieldstart+i+suffix2));
                }
                else
                {
                    request.addParameter(fieldstart+i,request.getParameter(fieldstart+i+suffix2));
                }
            }    
        
    }
    
    // Rows beyond the original count lose their type, characters and start position.
    if ( n > n1 )
    {
        for ( int i = n1+1; i<=n; i++ )
        {
            request.deleteParameter(fieldtype+i);
            request.deleteParameter(fieldchar+i);
            request.deleteParameter(fieldstart+i);
        }
    }
    
    // bclength is replaced only when it is already present, and never added.
    if ( request.getParameter(length+suffix) != null )
    {
        if ( request.getParameter(length) != null )
        {
            request.replaceParameter(length,request.getParameter(length+suffix));
        }
    }else
        if ( suffix.equals(suffix1))
        {
            if ( request.getParameter(length) != null )
            {
                request.replaceParameter(length,request.getParameter(length+suffix2));
            } 
        } 
    
    request.replaceParameter(number,n1+"");
    
    return request;
    
}

/**
 * Returns the stored template type as a string. It returns null when no row is found or on any
 * failure, including a non-numeric id.
 */
private static String getBCTempType ( String id, Connection connection )
{
    try
    {
        String query = "select bctemptype from bctemp where bctempid = ?";
        PreparedStatement pStatement =    connection.prepareStatement( query );
    
        pStatement.setInt(1,new Integer(id));
        ResultSet rs = pStatement.executeQuery();
        
        while (rs.next())
        {
            return rs.getInt(1)+"";
        }
        
    }catch (Exception e)
    {
        e.printStackTrace();
    }
    
    return null;
}

}// end of class ParameterValidator
