<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders the report pages that base.ReportPage describes: one table per report, with its header, rows, subtotals and total. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="/page[report]" priority="1">
    <html>
      <head>
        <title><xsl:value-of select="report[1]/title"/></title>
      </head>
      <body>
        <xsl:apply-templates select="report"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="report">
    <h2><xsl:value-of select="title"/></h2>
    <xsl:apply-templates select="button"/>
    <table class="report" id="{@id}">
      <xsl:apply-templates select="header | row"/>
    </table>
  </xsl:template>

  <!-- check-box cells with a link: the checked boxes are posted to that page -->
  <xsl:template match="report[row/cell[@checkbox and @href]]">
    <h2><xsl:value-of select="title"/></h2>
    <form method="post" action="{row/cell[@checkbox and @href][1]/@href}">
      <table class="report" id="{@id}">
        <xsl:apply-templates select="header | row"/>
      </table>
      <button type="submit">OK</button>
    </form>
  </xsl:template>

  <xsl:template match="header">
    <tr>
      <xsl:for-each select="cell">
        <th><xsl:value-of select="."/></th>
      </xsl:for-each>
    </tr>
  </xsl:template>

  <!-- subtotal and total rows (with a kind) are bold -->
  <xsl:template match="row">
    <tr>
      <xsl:if test="@kind">
        <xsl:attribute name="class"><xsl:value-of select="@kind"/></xsl:attribute>
        <xsl:attribute name="style">font-weight: bold</xsl:attribute>
      </xsl:if>
      <xsl:apply-templates select="cell"/>
    </tr>
  </xsl:template>

  <xsl:template match="cell">
    <td>
      <xsl:if test="@align"><xsl:attribute name="align"><xsl:value-of select="@align"/></xsl:attribute></xsl:if>
      <xsl:if test="@color"><xsl:attribute name="style">color: <xsl:value-of select="@color"/></xsl:attribute></xsl:if>
      <xsl:choose>
        <xsl:when test="@checkbox"><input type="checkbox" name="{@checkbox}"/></xsl:when>
        <xsl:when test="@href"><a href="{@href}"><xsl:apply-templates select="." mode="text"/></a></xsl:when>
        <xsl:otherwise><xsl:apply-templates select="." mode="text"/></xsl:otherwise>
      </xsl:choose>
    </td>
  </xsl:template>

  <!-- format code 16: preformatted -->
  <xsl:template match="cell[@format='16']" mode="text">
    <pre><xsl:value-of select="."/></pre>
  </xsl:template>

  <xsl:template match="cell" mode="text">
    <xsl:value-of select="."/>
  </xsl:template>
</xsl:stylesheet>
