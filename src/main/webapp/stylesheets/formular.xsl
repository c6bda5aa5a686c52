<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders formular.html, the form that base.FormularPage describes: a table of label, input and error per field. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="/page[form]" priority="1">
    <html>
      <head>
        <title><xsl:value-of select="form/title"/></title>
      </head>
      <body>
        <xsl:apply-templates select="form"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="form">
    <h1><xsl:value-of select="title"/></h1>
    <form method="post" action="{@action}">
      <xsl:if test="field[@type='file']"><xsl:attribute name="enctype">multipart/form-data</xsl:attribute></xsl:if>
      <xsl:apply-templates select="report"/>
      <table>
        <xsl:apply-templates select="field"/>
      </table>
      <xsl:apply-templates select="hidden"/>
    </form>
  </xsl:template>

  <xsl:template match="hidden">
    <input type="hidden" name="{@name}" value="{@value}"/>
  </xsl:template>

  <xsl:template match="field">
    <tr>
      <td>
        <xsl:if test="@type != 'submit'"><xsl:value-of select="label"/></xsl:if>
      </td>
      <td>
        <xsl:apply-templates select="." mode="input"/>
        <xsl:for-each select="link">
          <a href="{@href}">...</a>
        </xsl:for-each>
        <xsl:if test="fjs">
          <script type="text/javascript"><xsl:value-of select="fjs" disable-output-escaping="yes"/></script>
        </xsl:if>
      </td>
      <td class="error"><xsl:value-of select="error"/></td>
    </tr>
  </xsl:template>

  <!-- the attributes every input takes from the type modifiers -->
  <xsl:template name="modifiers">
    <xsl:if test="@disabled"><xsl:attribute name="disabled">disabled</xsl:attribute></xsl:if>
    <xsl:if test="@size"><xsl:attribute name="size"><xsl:value-of select="@size"/></xsl:attribute></xsl:if>
    <xsl:if test="@callSelf">
      <xsl:attribute name="onchange">this.form.callField.value='<xsl:value-of select="@name"/>';this.form.callFieldValue.value=this.value;this.form.submit()</xsl:attribute>
    </xsl:if>
  </xsl:template>

  <xsl:template match="field[markup]" mode="input" priority="3">
    <xsl:value-of select="markup" disable-output-escaping="yes"/>
  </xsl:template>

  <xsl:template match="field[@noParam]" mode="input" priority="2">
    <xsl:value-of select="value"/>
  </xsl:template>

  <xsl:template match="field[@type='submit']" mode="input" priority="1">
    <button type="submit" name="{@name}" value="{value}">
      <xsl:if test="value != ''"><xsl:attribute name="formaction"><xsl:value-of select="value"/></xsl:attribute></xsl:if>
      <xsl:call-template name="modifiers"/>
      <xsl:value-of select="label"/>
    </button>
  </xsl:template>

  <xsl:template match="field[@type='select']" mode="input" priority="1">
    <select name="{@name}">
      <xsl:if test="@multiple"><xsl:attribute name="multiple">multiple</xsl:attribute></xsl:if>
      <xsl:call-template name="modifiers"/>
      <xsl:for-each select="option">
        <option value="{@value}">
          <xsl:if test="@selected"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>
          <xsl:value-of select="."/>
        </option>
      </xsl:for-each>
    </select>
  </xsl:template>

  <xsl:template match="field[@type='textarea']" mode="input" priority="1">
    <textarea name="{@name}">
      <xsl:call-template name="modifiers"/>
      <xsl:value-of select="value"/>
    </textarea>
  </xsl:template>

  <xsl:template match="field[@type='checkbox']" mode="input" priority="1">
    <input type="checkbox" name="{@name}" value="1">
      <xsl:if test="option"><xsl:attribute name="value"><xsl:value-of select="option/@value"/></xsl:attribute></xsl:if>
      <xsl:call-template name="modifiers"/>
      <xsl:if test="value='1' or value='on' or value='t' or value='true' or option and value=option/@value"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if>
    </input>
  </xsl:template>

  <xsl:template match="field" mode="input">
    <input type="{@type}" name="{@name}" value="{value}">
      <xsl:call-template name="modifiers"/>
    </input>
  </xsl:template>
</xsl:stylesheet>
