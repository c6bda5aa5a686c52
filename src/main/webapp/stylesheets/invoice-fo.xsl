<?xml version="1.0" encoding="UTF-8"?>
<!-- The invoice or credit note of a transaction as XSL-FO, from the rows of the report InvoiceDoc (one row per line:
     doctype, invnmbr, docdate, clientname, clientvatnmbr, clientaddr, zip_code, printchars, linenmbr, pludesc, qty,
     amount), followed by the rows of the report InvoiceLayout (param, seq, description: the logo invsrvimg 1 with its width 2
     and height 3, the header lines invsrvln, the middle lines invsrvfooterln, the footer lines invsrvfoot); invoicetype is the
     print label of the document ("Original", "2ª via"). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:param name="invoicetype"/>
  <xsl:variable name="doc" select="/page/report[1]/row[1]/cell"/>
  <xsl:variable name="layout" select="/page/report[@id = 'InvoiceLayout']/row"/>

  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body margin-bottom="2cm"/>
          <fo:region-after extent="2cm"/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:static-content flow-name="xsl-region-after" font-family="Helvetica" font-size="10pt">
          <xsl:for-each select="$layout[cell[1] = 'invsrvfoot']"><fo:block><xsl:value-of select="cell[3]"/></fo:block></xsl:for-each>
        </fo:static-content>
        <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="10pt">
          <xsl:for-each select="$layout[cell[1] = 'invsrvimg' and cell[2] = 1]">
            <fo:block>
              <fo:external-graphic src="{cell[3]}">
                <xsl:if test="$layout[cell[1] = 'invsrvimg' and cell[2] = 2]"><xsl:attribute name="width"><xsl:value-of select="$layout[cell[1] = 'invsrvimg' and cell[2] = 2]/cell[3]"/>px</xsl:attribute></xsl:if>
                <xsl:if test="$layout[cell[1] = 'invsrvimg' and cell[2] = 3]"><xsl:attribute name="height"><xsl:value-of select="$layout[cell[1] = 'invsrvimg' and cell[2] = 3]/cell[3]"/>px</xsl:attribute></xsl:if>
              </fo:external-graphic>
            </fo:block>
          </xsl:for-each>
          <xsl:for-each select="$layout[cell[1] = 'invsrvln']"><fo:block><xsl:value-of select="cell[3]"/></fo:block></xsl:for-each>
          <fo:block font-size="14pt" font-weight="bold" space-before="0.5cm">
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
          <xsl:if test="/page/report[1]/row">
            <fo:table table-layout="fixed" space-before="0.5cm">
              <fo:table-column column-width="11cm"/>
              <fo:table-column column-width="2cm"/>
              <fo:table-column column-width="4cm"/>
              <fo:table-body>
                <xsl:for-each select="/page/report[1]/row">
                  <fo:table-row>
                    <fo:table-cell><fo:block><xsl:value-of select="cell[10]"/></fo:block></fo:table-cell>
                    <fo:table-cell><fo:block text-align="end"><xsl:value-of select="cell[11]"/></fo:block></fo:table-cell>
                    <fo:table-cell><fo:block text-align="end"><xsl:value-of select="cell[12]"/></fo:block></fo:table-cell>
                  </fo:table-row>
                </xsl:for-each>
              </fo:table-body>
            </fo:table>
          </xsl:if>
          <fo:block space-before="0.5cm" font-weight="bold">Total: <xsl:value-of select="format-number(sum(/page/report[1]/row/cell[12]), '0.00')"/></fo:block>
          <xsl:for-each select="$layout[cell[1] = 'invsrvfooterln']"><fo:block><xsl:value-of select="cell[3]"/></fo:block></xsl:for-each>
          <fo:block space-before="0.5cm"><xsl:value-of select="$doc[8]"/>-Processado por programa certificado</fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
