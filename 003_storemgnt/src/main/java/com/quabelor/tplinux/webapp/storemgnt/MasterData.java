/*
 * Supplies display values for the store master-data PLU forms and writes edited extra-PLU prices
 * back. The request's id parameter picks the form. For ids starting SMMDextraPLU, getInputValue
 * reads a price from pluext and storeValue writes one, both scaled by a price multiplier from
 * SMUtil. For ids starting SMMDitem, getInputValue reads one PLU row and formats its price,
 * quantity, mix-match or begin/end date and time fields, falling back to the defaults built by
 * getParamValue. Both public methods take the locale from the session attribute locale, and both
 * print exceptions raised in their branches instead of rethrowing them.
 */
package com.quabelor.tplinux.webapp.storemgnt;

import com.quabelor.tplinux.webapp.base.CRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cocoon.i18n.I18nUtils;

public class MasterData {

  static String SVNid =
    "SVN$Id: MasterData.java 7706 2008-03-11 08:53:36Z user1 $";


  /**
   * Returns the text to show for form field a_sParamId. Any exception inside the branches is
   * printed, and the method returns whatever sReturnVal held, usually the empty string; an id
   * matching neither prefix also yields the empty string.
   */
  public static String getInputValue( String a_sParamId,CRequest req,Connection db )
    throws Exception
  {
    String sId = req.getParameter( "id" );
    String sReturnVal = "";
    int nDEBUG = 0;
    int nDEBUG1 = 1;
    
    // nDEBUG is 0 and nDEBUG1 is 1, so every print guarded by this comparison is off; making the
    // two equal turns them on.
    if( nDEBUG == nDEBUG1 )
      System.out.print( "MD: getInputValue: a_sParamId:" + a_sParamId + ":" );

    // The locale is parsed outside the try, so a failure here propagates to the caller instead of
    // being caught below.
    Locale locale = I18nUtils.parseLocale((String)req.getSession().getAttribute("locale"));
    System.out.println("MD: Locale is  " + locale);

    try
    {
      
      
      if( sId.startsWith( "SMMDextraPLU" ) )
      {
        String sPluNumber = req.getParameter( "plunmbr" );
        // decimalSymbol is a pseudo-field answered from the request; any other name is treated as
        // a pluext column, read for this plunmbr and formatted as a price.
        if( a_sParamId.equals("decimalSymbol"))
        {
          sReturnVal =SMUtil.getDecimalSeparator( req );
        }
        else
        {
          sReturnVal = SMUtil.formatPriceDisplay(req,db,SMUtil.getDBDoubleParam( req,db,a_sParamId,"pluext","plunmbr",sPluNumber,"","\'" ));
        }
        System.out.println("in masterdata returning, a_sParamid is" + a_sParamId + " value " + sReturnVal);
      }

      else if( sId.startsWith( "SMMDitem" ) )
      {
        int priceId1 = 1;
        int priceId2 = 2;
        String sPlunbrtoDiff = req.getParameter( "pohidden" );
        String sSelectedPlunbr = req.getParameter( "po" );
        String sPlunmbr = req.getParameter( "plunmbr" );
        String hiddenDatetimeFlag = req.getParameter( "hiddendatetime" );
        StringBuffer sb = new StringBuffer();
        String strPrice1 = "";
        String strPrice2 = "";
        String strQty1   = "";
        String strQty2   = "";
        String strMixmatch="";
        String strPriceattrib = "";
        String strPattern = null;
        SimpleDateFormat sdf = null;
        boolean bDisplayPercentSign = false;

        // Only the last row survives if several share the PLU number. A null column becomes the
        // text null through the string concatenation, and with no row all six strings stay empty,
        // so later parseDouble calls throw into the outer catch.
        sb.append( "SELECT PRICE1, PRICE2, QTY1, QTY2, MIXMATCH, PRICEATTRIB FROM PLU WHERE PLUNMBR=?" );
        PreparedStatement ps = db.prepareStatement( sb.toString() );
        try
        {
        ps.setString( 1, sPlunmbr );
        ResultSet rs = ps.executeQuery();
        while( rs.next() )
        {
          strPrice1 = "" + rs.getString( "price1" );
          strPrice2 = "" + rs .getString( "price2" );
          strQty1 = "" + rs.getString( "qty1" );
          strQty2 = "" + rs .getString( "qty2" );
          strMixmatch = "" + rs.getString( "mixmatch" );
          strPriceattrib = "" + rs.getString( "priceattrib" );
        }
        rs.close();
        }
        finally
        {
          ps.close();
        }

        // taprice, the multiplier for locator 1, sets the fraction digits of nf, while
        // taprice_price2, for locator 2, is the divisor applied to stored prices.
        int taprice = SMUtil.getPriceMultiplier(req,db,priceId1);

         NumberFormat nf = NumberFormat.getInstance( locale );
        DecimalFormat df = (DecimalFormat)DecimalFormat.getCurrencyInstance(locale);
        char chDecimalSeparator = df.getDecimalFormatSymbols().getDecimalSeparator();
        System.out.println("chDecimalSeparator = " + chDecimalSeparator);

       
        nf.setMaximumFractionDigits(taprice);
        nf.setMinimumFractionDigits(taprice);
        nf.setGroupingUsed( false );

        NumberFormat nfTa3 = NumberFormat.getInstance(locale);
        nfTa3.setMaximumFractionDigits( 3 );
        nfTa3.setMinimumFractionDigits( 3 );
        nfTa3.setGroupingUsed( false );
        int f_minimumfraction = taprice;
        // A 1 in the fourth character (index 3) of PRICEATTRIB marks price2 as a percentage, so
        // defaults get three decimals and a % sign; a non-empty attribute shorter than four
        // characters throws here.
        if(strPriceattrib != null && (!strPriceattrib.equals("")) && (strPriceattrib.substring(3,4)).equals("1") )
        {
          bDisplayPercentSign = true;
          f_minimumfraction = 3;
          System.out.println("Percent Sign to be displayed");
        }

        int taprice_price2 = SMUtil.getPriceMultiplier(req,db,priceId2);

        // price1 always comes from the PLU row. The other row-backed fields are used only when the
        // selected option po equals pohidden and the field name ends with that option; otherwise
        // they fall through to the defaults in the final else.
        if( a_sParamId.startsWith( "price1" ) )
        {
          // Example: a stored 1250 with a divisor of 100 and a taprice of 2 shows as 12.50 in an
          // English locale.
          sReturnVal = "" + nf.format( Double.parseDouble( strPrice1 ) / taprice_price2 );
        }
        else if( (a_sParamId.startsWith( "price2" )) && (sSelectedPlunbr != null) && (sSelectedPlunbr.equals(sPlunbrtoDiff)) &&
            (a_sParamId.endsWith(sSelectedPlunbr)) )
        {
          if( (strPriceattrib != null) && ((strPriceattrib.substring(3,4)).equals("1")))
          {
             			
             nf.setMaximumFractionDigits(3);
             nf.setMinimumFractionDigits(3);
             nf.setGroupingUsed( false );
             // Percentage prices are stored in thousandths, so 12500 shows as 12.500%.
             sReturnVal = "" + nf.format( Double.parseDouble(strPrice2) / 1000 )+"%";
          }
          else
          {
             sReturnVal = "" + nf.format( Double.parseDouble( strPrice2 ) / taprice_price2 );
          }

        }
        else if( (a_sParamId.startsWith( "qty1" )) && (sSelectedPlunbr != null) && (sSelectedPlunbr.equals(sPlunbrtoDiff)) &&
            (a_sParamId.endsWith(sSelectedPlunbr)) )
        {
          // Field names ending in 6 or 7 show the stored quantity as is; other quantities are
          // stored in thousandths, so 2500 shows as 2.500.
          if( (a_sParamId.endsWith("6")) || (a_sParamId.endsWith("7")) )
          {
            sReturnVal = "" + strQty1;
          }
          else
          {
            sReturnVal = "" + nfTa3.format( Double.parseDouble( strQty1 ) /1000.0 );
          }
        }
        else if( (a_sParamId.startsWith( "qty2" )) && (sSelectedPlunbr != null) && (sSelectedPlunbr.equals(sPlunbrtoDiff)) &&
            (a_sParamId.endsWith(sSelectedPlunbr)) )
        {
          if( (a_sParamId.endsWith("6")) || (a_sParamId.endsWith("7")) )
          {
            sReturnVal = "" + strQty2;
          }
          else
          {
            sReturnVal = "" + nfTa3.format( Double.parseDouble( strQty2 ) /1000.0 );
          }
        }
        else if( (a_sParamId.startsWith( "mixmatch" )) && (sSelectedPlunbr != null) && (sSelectedPlunbr.equals(sPlunbrtoDiff)) &&
            (a_sParamId.endsWith(sSelectedPlunbr)) )
        {
          sReturnVal = strMixmatch;
        }
        else if( (a_sParamId.startsWith( "begindate" )) && (sSelectedPlunbr != null) && (sSelectedPlunbr.equals(sPlunbrtoDiff)) &&
            (sSelectedPlunbr.equals( "8" )) )
        {
          if( nDEBUG == nDEBUG1 )
          {
            System.out.println( "begin case" );
          }
          // Date and time fields exist only for option 8, where QTY1 holds the begin and QTY2 the
          // end as seconds since the epoch; multiplying by 1000 gives the milliseconds Date
          // expects.
          Date datetime = new Date( Long.parseLong( strQty1 ) * 1000 );
          if( nDEBUG == nDEBUG1 )
          {
            System.out.println( "Date = :" + datetime + ":" );
          }
          // hiddendatetime selects month/day/year (1), day/month/year (2) or year/month/day (3);
          // any other value leaves sdf null, so the format call throws into the outer catch and
          // the field comes back empty.
          if( hiddenDatetimeFlag.equals( "1" ) )
            sdf = new SimpleDateFormat( "MM/dd/yy" );
          else if( hiddenDatetimeFlag.equals( "2" ) )
            sdf = new SimpleDateFormat( "dd/MM/yy" );
          else if( hiddenDatetimeFlag.equals( "3" ) )
            sdf = new SimpleDateFormat( "yy/MM/dd" );
          sReturnVal = sdf.format( datetime );
          if( nDEBUG == nDEBUG1 )
          {
            System.out.println( "sReturnVal = :" + sReturnVal + ":" );
          }
        }
        else if( (a_sParamId.startsWith( "begintime" )) && (sSelectedPlunbr != null) && (sSelectedPlunbr.equals(sPlunbrtoDiff)) &&
            (sSelectedPlunbr.equals( "8" )) )
        {
          Date datetime = new Date( Long.parseLong( strQty1 ) * 1000 );

          // Flag 1 gives a 12-hour clock with AM/PM, and any other flag gives a 24-hour clock.
          if( hiddenDatetimeFlag.equals( "1" ) )
            sdf = new SimpleDateFormat( "hh:mm:ss aa" );
          else
            sdf = new SimpleDateFormat( "HH:mm:ss" );

          sReturnVal = sdf.format( datetime );
        }
        else if( (a_sParamId.startsWith( "enddate" ))  && (sSelectedPlunbr != null) && (sSelectedPlunbr.equals(sPlunbrtoDiff)) &&
            (sSelectedPlunbr.equals( "8" )) )
        {
          Date datetime = new Date( Long.parseLong( strQty2 ) * 1000 );

          if( hiddenDatetimeFlag.equals( "1" ) )
            sdf = new SimpleDateFormat( "MM/dd/yy" );
          else if( hiddenDatetimeFlag.equals( "2" ) )
            sdf = new SimpleDateFormat( "dd/MM/yy" );
          else if( hiddenDatetimeFlag.equals( "3" ) )
            sdf = new SimpleDateFormat( "yy/MM/dd" );

          sReturnVal = sdf.format( datetime );
        }
        else if( (a_sParamId.startsWith( "endtime" )) && (sSelectedPlunbr != null) && (sSelectedPlunbr.equals(sPlunbrtoDiff)) &&
            (sSelectedPlunbr.equals( "8" )) )
        {
          Date datetime = new Date( Long.parseLong( strQty2 ) * 1000 );

          if( hiddenDatetimeFlag.equals( "1" ) )
            sdf = new SimpleDateFormat( "hh:mm:ss aa" );
          else
            sdf = new SimpleDateFormat( "HH:mm:ss" );

          sReturnVal = sdf.format( datetime );
        }
	else if(a_sParamId.equals("decimalSymbol"))
	{
           // Here the separator comes from the locale's currency format, not from the SMUtil call
           // used in the extra-PLU branch.
           sReturnVal = ""+chDecimalSeparator;
	   System.out.println("chDecimalSeparator loop = " + chDecimalSeparator);
	   System.out.println("chDecimalSeparator sReturnVal = " + sReturnVal);
	}
        else
        {
          // When the selected option matches, the default is also written into the request
          // parameters, so later reads of a_sParamId in this request see it; otherwise it is only
          // returned.
          if( (sSelectedPlunbr != null) && (sSelectedPlunbr.equals(sPlunbrtoDiff)) )
          {
            sReturnVal = getParamValue( req,a_sParamId,f_minimumfraction ,bDisplayPercentSign );
            req.replaceParameter( a_sParamId,sReturnVal );
          }
          else
          {
            sReturnVal = getParamValue( req,a_sParamId,f_minimumfraction,bDisplayPercentSign );
          }
        }

      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }

    if( nDEBUG == nDEBUG1 )
      System.out.println( " ReturnVal   :" + sReturnVal + ":" );
    return sReturnVal;
    
    
    
  }

  /**
   * Saves one pluext column for the PLU in plunmbr and returns the update count. It returns -1
   * when the id does not start with SMMDextraPLU or when any step fails, because exceptions are
   * printed and not rethrown.
   */
  public static int storeValue( String a_sParamId,String a_sValue,String s_quantitycode,CRequest req,Connection db )
    throws Exception
  {
    int nResult = -1;

    String sId = req.getParameter( "id" );

    PreparedStatement pstmt = null;
    StringBuffer sb = new StringBuffer();
    NumberFormat nf = NumberFormat.getInstance(I18nUtils.parseLocale((String)req.getSession().getAttribute("locale")));

    System.out.println("MD: storeValue: a_sParamId" + a_sParamId + " value " + a_sValue);
    try
    {
      if( sId.startsWith( "SMMDextraPLU" ) )
      {
        double dprice = 0.0;
        int f_locator = 2;

        //find the value of taprice multiplyer

        int priceMultiplier = 100;
        // If the multiplier lookup fails, the default of 100 stays in effect.
        try
        {
          priceMultiplier = SMUtil.getPriceMultiplier(req,db,f_locator);
        }
        catch( Exception e )
        {
          System.out.println( "priceMultiplier error: " );
          e.printStackTrace();
        }
        String pluno = req.getParameter( "plunmbr" );

        

        // The value is read again from the request parameter named a_sParamId, replacing the
        // argument passed in.
        a_sValue = req.getParameter( a_sParamId );
        if( (a_sValue != null) && (!a_sValue.equals("")) )
        {

          // Example: with a German locale and a multiplier of 100, the input 12,5 parses to 12.5,
          // becomes 1250.0 and is rounded; an empty or missing value stores 0.
          dprice = nf.parse( a_sValue ).doubleValue() * priceMultiplier;
          dprice = Math.round( dprice );
        }

        System.out.println( "dprice = " + dprice + " mult = " + priceMultiplier );
        // The column name is concatenated into the SQL text, so it must pass the identifier check;
        // only the PLU number is bound as a parameter.
        if( !isColumnName( a_sParamId ) )
        {
          throw new IllegalArgumentException( "invalid column name: " + a_sParamId );
        }
        sb.append( "update pluext set " ).append( a_sParamId ).append( "=" ).append( dprice );
        sb.append( " where plunmbr=?" );

        pstmt = db.prepareStatement( sb.toString() );
        pstmt.setString( 1, pluno );
        System.out.println( "Updating DB" + sb );
        nResult = pstmt.executeUpdate();
        System.out.println( "Updated DB" + nResult );
      } // end of pluext
    }
    catch( Exception ex )
    {
      System.out.println( "caught the exception in MasterData.java" + ex );
      ex.printStackTrace();
    }
    finally
    {
      if( pstmt != null )
        pstmt.close();
    }

   
    return nResult;
  }

  /**
   * True for a non-null name that starts with a letter or underscore followed only by letters,
   * digits or underscores; price2 passes and price-2 fails.
   */
  private static boolean isColumnName( String a_sName )
  {
    return a_sName != null && a_sName.matches( "[A-Za-z_][A-Za-z0-9_]*" );
  }

  /**
   * Builds the default shown for a field with no stored value. Branches are tested in order, so a
   * name like qty11 misses the qty16/17/26/27 case and gets the final 1 with three decimals, for
   * example 1.000 in an English locale.
   */
  private static String getParamValue( CRequest req,String a_sParamId,int f_fraction,boolean bDisplayPercentSign )
  {
    String sReturnVal = "";

    String hiddenDatetimeFlag = req.getParameter( "hiddendatetime" );

    SimpleDateFormat sdf = null;
    Locale locale = I18nUtils.parseLocale((String)req.getSession().getAttribute("locale"));

    if( a_sParamId.startsWith( "price2" ) )
    {
      NumberFormat nf = NumberFormat.getInstance( locale );
      nf.setMaximumFractionDigits(f_fraction);
      nf.setMinimumFractionDigits(f_fraction);
      nf.setGroupingUsed( false );
      // Zero with f_fraction decimals, for example 0.000% when the percent flag has set three
      // digits.
      sReturnVal = nf.format( 0 ).toString();
      if(bDisplayPercentSign)
        sReturnVal += "%";

    }
    else if( (a_sParamId.equals( "qty16" )) || (a_sParamId.equals( "qty17" )) || (a_sParamId.equals( "qty26" )) ||
        (a_sParamId.equals( "qty27" )) )
    {
      sReturnVal = "1000";
    }
    else if( a_sParamId.startsWith( "mixmatch" ) )
    {
      sReturnVal = "" + 0;
    }
    else if( a_sParamId.endsWith( "date" ) )
    {
      // Date and time defaults use the current moment, formatted by the same hiddendatetime rules
      // as getInputValue.
      Date datetime = new Date();
      if( hiddenDatetimeFlag.equals( "1" ) )
        sdf = new SimpleDateFormat( "MM/dd/yy" );
      else if( hiddenDatetimeFlag.equals( "2" ) )
        sdf = new SimpleDateFormat( "dd/MM/yy" );
      else if( hiddenDatetimeFlag.equals( "3" ) )
        sdf = new SimpleDateFormat( "yy/MM/dd" );

      sReturnVal = sdf.format( datetime );
    }
    else if( a_sParamId.endsWith( "time" ) )
    {
      Date datetime = new Date();
      if( hiddenDatetimeFlag.equals( "1" ) )
        sdf = new SimpleDateFormat( "hh:mm:ss aa" );
      else
        sdf = new SimpleDateFormat( "HH:mm:ss" );

      sReturnVal = sdf.format( datetime );
    }
    else
    {
      NumberFormat nf3 = NumberFormat.getInstance( locale );
      nf3.setMaximumFractionDigits( 3 );
      nf3.setMinimumFractionDigits( 3 );
      nf3.setGroupingUsed( false );
      sReturnVal = "" + nf3.format( 1 );
    }
    return sReturnVal;

  }

}
