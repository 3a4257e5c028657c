<?xml version="1.0" encoding="UTF-8"?>
<!-- The HTML form shared by all report types: a heading per domain or host, and the report's
     entries below it as nested lists (element name, attributes and text). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/report">
    <html>
      <head><title><xsl:value-of select="name(*[1])"/> report</title></head>
      <body>
        <h1><xsl:value-of select="name(*[1])"/> report</h1>
        <p><xsl:value-of select="@*[1]"/></p>
        <xsl:for-each select="*/domain_component">
          <h2><xsl:value-of select="@path"/>/<xsl:value-of select="@host | @domain"/></h2>
          <ul><xsl:apply-templates select="*"/></ul>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="*">
    <li>
      <b><xsl:value-of select="name()"/></b>
      <xsl:for-each select="@*"> [<xsl:value-of select="name()"/>=<xsl:value-of select="."/>]</xsl:for-each>
      <xsl:if test="text()">: <xsl:value-of select="normalize-space(text())"/></xsl:if>
      <xsl:if test="*"><ul><xsl:apply-templates select="*"/></ul></xsl:if>
    </li>
  </xsl:template>
</xsl:stylesheet>
