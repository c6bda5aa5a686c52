<?xml version="1.0" encoding="UTF-8"?>
<!-- The invoice or credit note of a transaction as XSL-FO, from the rows of the report InvoiceDoc (one row per line:
     doctype, invnmbr, docdate, clientname, clientvatnmbr, clientaddr, zip_code, printchars, linenmbr, pludesc, qty,
     amount); invoicetype is the print label of the document ("Original", "2ª via"). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:param name="invoicetype"/>
  <xsl:variable name="doc" select="/page/report/row[1]/cell"/>

  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="10pt">
          <fo:block font-size="14pt" font-weight="bold">
            <xsl:choose>
              <xsl:when test="$doc[1] &gt; 2">Nota de crédito CRN 001/</xsl:when>
              <xsl:otherwise>Factura FAC 000/</xsl:otherwise>
            </xsl:choose>
            <xsl:value-of select="$doc[2]"/>
          </fo:block>
          <fo:block><xsl:value-of select="$invoicetype"/></fo:block>
          <fo:block>Data: <xsl:value-of select="$doc[3]"/></fo:block>
          <fo:block>Cliente: <xsl:value-of select="$doc[4]"/></fo:block>
          <fo:block>NIF: <xsl:value-of select="$doc[5]"/></fo:block>
          <fo:block><xsl:value-of select="$doc[6]"/><xsl:text> </xsl:text><xsl:value-of select="$doc[7]"/></fo:block>
          <xsl:if test="/page/report/row">
            <fo:table table-layout="fixed" space-before="0.5cm">
              <fo:table-column column-width="11cm"/>
              <fo:table-column column-width="2cm"/>
              <fo:table-column column-width="4cm"/>
              <fo:table-body>
                <xsl:for-each select="/page/report/row">
                  <fo:table-row>
                    <fo:table-cell><fo:block><xsl:value-of select="cell[10]"/></fo:block></fo:table-cell>
                    <fo:table-cell><fo:block text-align="end"><xsl:value-of select="cell[11]"/></fo:block></fo:table-cell>
                    <fo:table-cell><fo:block text-align="end"><xsl:value-of select="cell[12]"/></fo:block></fo:table-cell>
                  </fo:table-row>
                </xsl:for-each>
              </fo:table-body>
            </fo:table>
          </xsl:if>
          <fo:block space-before="0.5cm" font-weight="bold">Total: <xsl:value-of select="format-number(sum(/page/report/row/cell[12]), '0.00')"/></fo:block>
          <fo:block space-before="0.5cm"><xsl:value-of select="$doc[8]"/>-Processado por programa certificado</fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
