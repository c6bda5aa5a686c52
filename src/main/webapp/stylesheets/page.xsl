<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders the generic pages that base.EngineGenerator describes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:include href="formular.xsl"/>
  <xsl:include href="report.xsl"/>

  <xsl:template match="/page">
    <html>
      <head>
        <title><xsl:value-of select="title"/></title>
        <xsl:if test="forward/@href">
          <meta http-equiv="refresh" content="0; URL={forward/@href}"/>
        </xsl:if>
      </head>
      <body>
        <h1><xsl:value-of select="title"/></h1>
        <xsl:apply-templates select="*[not(self::title)]"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="forward">
    <p><a id="forward" href="{@href}">&gt;&gt;</a></p>
  </xsl:template>

  <xsl:template match="button[@kind='backbutton']">
    <button type="button" onclick="history.back()"><xsl:value-of select="."/></button>
  </xsl:template>

  <xsl:template match="button[@kind='closebutton']">
    <button type="button" onclick="window.close()"><xsl:value-of select="."/></button>
  </xsl:template>

  <xsl:template match="include">
    <script src="{@js}"/>
    <script>window.onload = function () { <xsl:value-of select="@call"/>; };</script>
  </xsl:template>

  <xsl:template match="menu">
    <ul class="menu">
      <xsl:for-each select="entry">
        <li><a href="{@href}"><xsl:value-of select="."/></a></li>
      </xsl:for-each>
    </ul>
  </xsl:template>

  <xsl:template match="button[@kind='go']">
    <button type="button" onclick="location.href='{@href}'"><xsl:value-of select="."/></button>
  </xsl:template>
</xsl:stylesheet>
